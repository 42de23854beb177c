/*
 * Gives typed access to the named inputs of one builder call bound to the BuilderDefId string
 * below. A nested interface holds the input names, with the literal values that belong to some
 * inputs indented under them. The class pairs many of those names with a getter and a setter. Each
 * getter reads from the inherited builderInputs store, and each setter hands its argument to an
 * inherited setStringInput, setBooleanInput or setXmlInput. A caller builds an instance from a
 * parent BuilderCall and a GenContext, fills inputs through setters and reads them back through
 * getters. The class declares no fields of its own, so all state lives in what it inherits.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Every accessor reaches the inherited builderInputs field or an inherited set*Input method. How
 * values are stored and kept between a set and a later get is therefore decided by BaseBuilderAPI,
 * not here.
 */
public class DataViewPortlet extends BaseBuilderAPI {

    /**
     * Fields declared in an interface are implicitly public static final, so callers can write
     * DataViewPortlet.BuilderStaticValues.Name without an instance. Unindented strings are input
     * names, and indented strings are the value literals grouped under the name above them.
     * Nothing in this class checks a setter argument against those value lists.
     */
    public interface BuilderStaticValues {
        /**
         * Passed to the base constructor as the definition id, so changing it changes the
         * definition every new instance is bound to. It is the only unindented constant whose text
         * differs from its own identifier; every other input name equals its identifier, so
         * BuilderCallCategory is "BuilderCallCategory".
         */
        String BuilderDefId = "com.valvatia.builders.webapp.DataViewPortletBuilder";

        /**
         * The two strings below are the value literals grouped with this input. Since they are
         * ordinary String constants, code comparing a stored value against them should use equals
         * rather than reference comparison.
         */
        String BuilderCallEnabled = "BuilderCallEnabled";
            String BCEVAL_Enabled = "Enabled";
            String BCEVAL_Disabled = "Disabled";

        /**
         * Together with BuilderCallEnabled and BuilderCallComment, this name uses the BuilderCall
         * prefix rather than the DataSource_ or Display_ prefixes that the remaining inputs
         * follow.
         */
        String BuilderCallCategory = "BuilderCallCategory";

        String BuilderCallComment = "BuilderCallComment";

        /**
         * The getter and setter for this input use the literal "Name", which must stay equal to
         * this constant for the two to address the same input.
         */
        String Name = "Name";

        /**
         * The five value literals below are grouped with the data source type. The value
         * "Database" does not match the DB segment that the related input names use: a stored type
         * of "Database" goes with names such as DataSource_DB_Query, not
         * DataSource_Database_Query.
         */
        String DataSource_Type = "DataSource_Type";
            String DSTVAL_WSDL = "WSDL";
            String DSTVAL_HTTP = "HTTP";
            String DSTVAL_Database = "Database";
            String DSTVAL_Variable = "Variable";
            /**
             * "LOCAL" is upper-case while "Variable" and "Database" are mixed case, so a
             * case-sensitive equals against the wrong spelling, such as "Local", will not match.
             */
            String DSTVAL_LOCAL = "LOCAL";

        /**
         * The WSDL and LOCAL groups run in parallel: each has a locator (a URL here, a model name
         * under LOCAL), a Refresh flag, an Operation name and an Arguments input that the
         * accessors treat as XML.
         */
        String DataSource_WSDL_URL = "DataSource_WSDL_URL";

        String DataSource_WSDL_Refresh = "DataSource_WSDL_Refresh";

        String DataSource_WSDL_Operation = "DataSource_WSDL_Operation";

        String DataSource_WSDL_Arguments = "DataSource_WSDL_Arguments";

        /**
         * The LOCAL counterpart of DataSource_WSDL_URL: it takes a model name in its place, and
         * the accessors below read and write it as a plain string.
         */
        String DataSource_LOCAL_ModelName = "DataSource_LOCAL_ModelName";

        String DataSource_LOCAL_Refresh = "DataSource_LOCAL_Refresh";

        String DataSource_LOCAL_Operation = "DataSource_LOCAL_Operation";

        String DataSource_LOCAL_Arguments = "DataSource_LOCAL_Arguments";

        String DataSource_HTTP_URL = "DataSource_HTTP_URL";

        /**
         * The two literals are the HTTP method names grouped with this input. They are upper-case,
         * matching how the GET and POST methods are conventionally written.
         */
        String DataSource_HTTP_RequestType = "DataSource_HTTP_RequestType";
            String DSHTTPRTVAL_GET = "GET";
            String DSHTTPRTVAL_POST = "POST";

        String DataSource_HTTP_Arguments = "DataSource_HTTP_Arguments";

        /**
         * Two value literals belong here, "none" and "convertURLs", both lower-case at the start.
         * The stored text must match that spelling exactly for an equals comparison against these
         * constants to succeed.
         */
        String DataSource_HTTP_PostProcessHTML = "DataSource_HTTP_PostProcessHTML";
            String DSHTTPPPHTMLVAL_none = "none";
            String DSHTTPPPHTMLVAL_convertURLs = "convertURLs";

        /**
         * The DB group spans this name, the query, the column-label flag and, further down, the
         * auto-create, input-parameter, output-parameter, JNDI connection and alternate-access
         * inputs. All of them share the DataSource_DB_ prefix even though the matching type value
         * is "Database".
         */
        String DataSource_DB_JNDI_DataSource = "DataSource_DB_JNDI_DataSource";

        String DataSource_DB_Query = "DataSource_DB_Query";

        String DataSource_DB_UseColumnLabels = "DataSource_DB_UseColumnLabels";

        String DataSource_Variable_Name = "DataSource_Variable_Name";

        String Display_Page_Existing_PageURL = "Display_Page_Existing_PageURL";

        String Display_Page_Existing_AbsoluteURLs = "Display_Page_Existing_AbsoluteURLs";

        String Display_ErrorPageURL = "Display_ErrorPageURL";

        /**
         * Only one value literal, "data", is grouped under this input.
         */
        String Display_Location = "Display_Location";
            String DLVAL_data = "data";

        /**
         * The value literals are "Simple" and "Complex". Every input named
         * Display_Structure_Complex_ carries Complex in its name, which groups it by name with the
         * second value.
         */
        String Display_Type = "Display_Type";
            String DTVAL_Simple = "Simple";
            String DTVAL_Complex = "Complex";

        String Display_Structure_Complex_DoDataPaging = "Display_Structure_Complex_DoDataPaging";

        /**
         * Although the name suggests a count, the accessors below store and return this input as a
         * String, not a number.
         */
        String Display_Structure_Complex_PageSize = "Display_Structure_Complex_PageSize";

        String Display_Structure_Complex_AddPagingButtons = "Display_Structure_Complex_AddPagingButtons";

        String Display_Structure_Complex_CreateTags = "Display_Structure_Complex_CreateTags";

        String Display_StylesheetURL = "Display_StylesheetURL";

        /**
         * Three value literals are grouped here: "Manual", "AutoCreateDistinctVariables" and
         * "AutoCreateXMLVariable". The accessors handle the input as a plain string.
         */
        String DataSource_DB_AutoCreateInputs = "DataSource_DB_AutoCreateInputs";
            String DSDBACIVAL_Manual = "Manual";
            String DSDBACIVAL_AutoCreateDistinctVariables = "AutoCreateDistinctVariables";
            String DSDBACIVAL_AutoCreateXMLVariable = "AutoCreateXMLVariable";

        /**
         * Each indented literal is a type-cast choice for an input parameter. "Automatic" and
         * "Custom" come first, followed by 28 names spelled exactly as the constants of
         * java.sql.Types, from ARRAY through VARCHAR. These are strings, not the int codes
         * java.sql.Types defines, so they can only be compared as text.
         */
        String DataSource_DB_InputParameters = "DataSource_DB_InputParameters";
            String DSDBIPVAL_TypeCast_Automatic = "Automatic";
            String DSDBIPVAL_TypeCast_Custom = "Custom";
            String DSDBIPVAL_TypeCast_ARRAY = "ARRAY";
            String DSDBIPVAL_TypeCast_BIGINT = "BIGINT";
            String DSDBIPVAL_TypeCast_BINARY = "BINARY";
            String DSDBIPVAL_TypeCast_BIT = "BIT";
            String DSDBIPVAL_TypeCast_BLOB = "BLOB";
            String DSDBIPVAL_TypeCast_CHAR = "CHAR";
            String DSDBIPVAL_TypeCast_CLOB = "CLOB";
            String DSDBIPVAL_TypeCast_DATE = "DATE";
            String DSDBIPVAL_TypeCast_DECIMAL = "DECIMAL";
            String DSDBIPVAL_TypeCast_DISTINCT = "DISTINCT";
            String DSDBIPVAL_TypeCast_DOUBLE = "DOUBLE";
            String DSDBIPVAL_TypeCast_FLOAT = "FLOAT";
            String DSDBIPVAL_TypeCast_INTEGER = "INTEGER";
            String DSDBIPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
            String DSDBIPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
            String DSDBIPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
            String DSDBIPVAL_TypeCast_NULL = "NULL";
            String DSDBIPVAL_TypeCast_NUMERIC = "NUMERIC";
            String DSDBIPVAL_TypeCast_OTHER = "OTHER";
            String DSDBIPVAL_TypeCast_REAL = "REAL";
            String DSDBIPVAL_TypeCast_REF = "REF";
            String DSDBIPVAL_TypeCast_SMALLINT = "SMALLINT";
            String DSDBIPVAL_TypeCast_STRUCT = "STRUCT";
            String DSDBIPVAL_TypeCast_TIME = "TIME";
            String DSDBIPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
            String DSDBIPVAL_TypeCast_TINYINT = "TINYINT";
            String DSDBIPVAL_TypeCast_VARBINARY = "VARBINARY";
            String DSDBIPVAL_TypeCast_VARCHAR = "VARCHAR";

        /**
         * Same 28 java.sql.Types spellings as the input list, preceded by "Custom" but without
         * "Automatic". That gives 29 literals against 30 for the input parameters, and code that
         * handles both lists must allow for that gap.
         */
        String DataSource_DB_OutputParameters = "DataSource_DB_OutputParameters";
            String DSDBOPVAL_TypeCast_Custom = "Custom";
            String DSDBOPVAL_TypeCast_ARRAY = "ARRAY";
            String DSDBOPVAL_TypeCast_BIGINT = "BIGINT";
            String DSDBOPVAL_TypeCast_BINARY = "BINARY";
            String DSDBOPVAL_TypeCast_BIT = "BIT";
            String DSDBOPVAL_TypeCast_BLOB = "BLOB";
            String DSDBOPVAL_TypeCast_CHAR = "CHAR";
            String DSDBOPVAL_TypeCast_CLOB = "CLOB";
            String DSDBOPVAL_TypeCast_DATE = "DATE";
            String DSDBOPVAL_TypeCast_DECIMAL = "DECIMAL";
            String DSDBOPVAL_TypeCast_DISTINCT = "DISTINCT";
            String DSDBOPVAL_TypeCast_DOUBLE = "DOUBLE";
            String DSDBOPVAL_TypeCast_FLOAT = "FLOAT";
            String DSDBOPVAL_TypeCast_INTEGER = "INTEGER";
            String DSDBOPVAL_TypeCast_JAVA_OBJECT = "JAVA_OBJECT";
            String DSDBOPVAL_TypeCast_LONGVARBINARY = "LONGVARBINARY";
            String DSDBOPVAL_TypeCast_LONGVARCHAR = "LONGVARCHAR";
            String DSDBOPVAL_TypeCast_NULL = "NULL";
            String DSDBOPVAL_TypeCast_NUMERIC = "NUMERIC";
            String DSDBOPVAL_TypeCast_OTHER = "OTHER";
            String DSDBOPVAL_TypeCast_REAL = "REAL";
            String DSDBOPVAL_TypeCast_REF = "REF";
            String DSDBOPVAL_TypeCast_SMALLINT = "SMALLINT";
            String DSDBOPVAL_TypeCast_STRUCT = "STRUCT";
            String DSDBOPVAL_TypeCast_TIME = "TIME";
            String DSDBOPVAL_TypeCast_TIMESTAMP = "TIMESTAMP";
            String DSDBOPVAL_TypeCast_TINYINT = "TINYINT";
            String DSDBOPVAL_TypeCast_VARBINARY = "VARBINARY";
            String DSDBOPVAL_TypeCast_VARCHAR = "VARCHAR";

        /**
         * This name and the next one belong to the resource-bundle settings of the Complex
         * display, alongside the bundle name, country, language and locale key below.
         */
        String Display_Structure_Complex_CreateResourceBundle = "Display_Structure_Complex_CreateResourceBundle";

        String Display_Structure_Complex_CreateResourceBundleMessage = "Display_Structure_Complex_CreateResourceBundleMessage";

        String Display_Structure_Complex_ResourceBundleName = "Display_Structure_Complex_ResourceBundleName";

        /**
         * Indented under it are 239 two-letter upper-case codes. Their casing matches how
         * java.util.Locale writes a country, while the language list that follows is lower-case.
         */
        String Display_Structure_Complex_Country = "Display_Structure_Complex_Country";
            String DSCCVAL_AF = "AF";
            String DSCCVAL_AL = "AL";
            String DSCCVAL_DZ = "DZ";
            String DSCCVAL_AS = "AS";
            String DSCCVAL_AD = "AD";
            String DSCCVAL_AO = "AO";
            String DSCCVAL_AI = "AI";
            String DSCCVAL_AQ = "AQ";
            String DSCCVAL_AG = "AG";
            String DSCCVAL_AR = "AR";
            String DSCCVAL_AM = "AM";
            String DSCCVAL_AW = "AW";
            String DSCCVAL_AU = "AU";
            String DSCCVAL_AT = "AT";
            String DSCCVAL_AZ = "AZ";
            String DSCCVAL_BS = "BS";
            String DSCCVAL_BH = "BH";
            String DSCCVAL_BD = "BD";
            String DSCCVAL_BB = "BB";
            String DSCCVAL_BY = "BY";
            String DSCCVAL_BE = "BE";
            String DSCCVAL_BZ = "BZ";
            String DSCCVAL_BJ = "BJ";
            String DSCCVAL_BM = "BM";
            String DSCCVAL_BT = "BT";
            String DSCCVAL_BO = "BO";
            String DSCCVAL_BA = "BA";
            String DSCCVAL_BW = "BW";
            String DSCCVAL_BV = "BV";
            String DSCCVAL_BR = "BR";
            String DSCCVAL_IO = "IO";
            String DSCCVAL_BN = "BN";
            String DSCCVAL_BG = "BG";
            String DSCCVAL_BF = "BF";
            String DSCCVAL_BI = "BI";
            String DSCCVAL_KH = "KH";
            String DSCCVAL_CM = "CM";
            String DSCCVAL_CA = "CA";
            String DSCCVAL_CV = "CV";
            String DSCCVAL_KY = "KY";
            String DSCCVAL_CF = "CF";
            String DSCCVAL_TD = "TD";
            String DSCCVAL_CL = "CL";
            String DSCCVAL_CN = "CN";
            String DSCCVAL_CX = "CX";
            String DSCCVAL_CC = "CC";
            String DSCCVAL_CO = "CO";
            String DSCCVAL_KM = "KM";
            String DSCCVAL_CG = "CG";
            String DSCCVAL_CK = "CK";
            String DSCCVAL_CR = "CR";
            String DSCCVAL_CI = "CI";
            String DSCCVAL_HR = "HR";
            String DSCCVAL_CU = "CU";
            String DSCCVAL_CY = "CY";
            String DSCCVAL_CZ = "CZ";
            String DSCCVAL_DK = "DK";
            String DSCCVAL_DJ = "DJ";
            String DSCCVAL_DM = "DM";
            String DSCCVAL_DO = "DO";
            String DSCCVAL_TP = "TP";
            String DSCCVAL_EC = "EC";
            String DSCCVAL_EG = "EG";
            String DSCCVAL_SV = "SV";
            String DSCCVAL_GQ = "GQ";
            String DSCCVAL_ER = "ER";
            String DSCCVAL_EE = "EE";
            String DSCCVAL_ET = "ET";
            String DSCCVAL_FK = "FK";
            String DSCCVAL_FO = "FO";
            String DSCCVAL_FJ = "FJ";
            String DSCCVAL_FI = "FI";
            String DSCCVAL_FR = "FR";
            String DSCCVAL_FX = "FX";
            String DSCCVAL_GF = "GF";
            String DSCCVAL_PF = "PF";
            String DSCCVAL_TF = "TF";
            String DSCCVAL_GA = "GA";
            String DSCCVAL_GM = "GM";
            String DSCCVAL_GE = "GE";
            String DSCCVAL_DE = "DE";
            String DSCCVAL_GH = "GH";
            String DSCCVAL_GI = "GI";
            String DSCCVAL_GR = "GR";
            String DSCCVAL_GL = "GL";
            String DSCCVAL_GD = "GD";
            String DSCCVAL_GP = "GP";
            String DSCCVAL_GU = "GU";
            String DSCCVAL_GT = "GT";
            String DSCCVAL_GN = "GN";
            String DSCCVAL_GW = "GW";
            String DSCCVAL_GY = "GY";
            String DSCCVAL_HT = "HT";
            String DSCCVAL_HM = "HM";
            String DSCCVAL_HN = "HN";
            String DSCCVAL_HK = "HK";
            String DSCCVAL_HU = "HU";
            String DSCCVAL_IS = "IS";
            String DSCCVAL_IN = "IN";
            String DSCCVAL_ID = "ID";
            String DSCCVAL_IR = "IR";
            String DSCCVAL_IQ = "IQ";
            String DSCCVAL_IE = "IE";
            String DSCCVAL_IL = "IL";
            String DSCCVAL_IT = "IT";
            String DSCCVAL_JM = "JM";
            String DSCCVAL_JP = "JP";
            String DSCCVAL_JO = "JO";
            String DSCCVAL_KZ = "KZ";
            String DSCCVAL_KE = "KE";
            String DSCCVAL_KI = "KI";
            String DSCCVAL_KP = "KP";
            String DSCCVAL_KR = "KR";
            String DSCCVAL_KW = "KW";
            String DSCCVAL_KG = "KG";
            String DSCCVAL_LA = "LA";
            String DSCCVAL_LV = "LV";
            String DSCCVAL_LB = "LB";
            String DSCCVAL_LS = "LS";
            String DSCCVAL_LR = "LR";
            String DSCCVAL_LY = "LY";
            String DSCCVAL_LI = "LI";
            String DSCCVAL_LT = "LT";
            String DSCCVAL_LU = "LU";
            String DSCCVAL_MO = "MO";
            String DSCCVAL_MK = "MK";
            String DSCCVAL_MG = "MG";
            String DSCCVAL_MW = "MW";
            String DSCCVAL_MY = "MY";
            String DSCCVAL_MV = "MV";
            String DSCCVAL_ML = "ML";
            String DSCCVAL_MT = "MT";
            String DSCCVAL_MH = "MH";
            String DSCCVAL_MQ = "MQ";
            String DSCCVAL_MR = "MR";
            String DSCCVAL_MU = "MU";
            String DSCCVAL_YT = "YT";
            String DSCCVAL_MX = "MX";
            String DSCCVAL_FM = "FM";
            String DSCCVAL_MD = "MD";
            String DSCCVAL_MC = "MC";
            String DSCCVAL_MN = "MN";
            String DSCCVAL_MS = "MS";
            String DSCCVAL_MA = "MA";
            String DSCCVAL_MZ = "MZ";
            String DSCCVAL_MM = "MM";
            String DSCCVAL_NA = "NA";
            String DSCCVAL_NR = "NR";
            String DSCCVAL_NP = "NP";
            String DSCCVAL_NL = "NL";
            String DSCCVAL_AN = "AN";
            String DSCCVAL_NC = "NC";
            String DSCCVAL_NZ = "NZ";
            String DSCCVAL_NI = "NI";
            String DSCCVAL_NE = "NE";
            String DSCCVAL_NG = "NG";
            String DSCCVAL_NU = "NU";
            String DSCCVAL_NF = "NF";
            String DSCCVAL_MP = "MP";
            String DSCCVAL_NO = "NO";
            String DSCCVAL_OM = "OM";
            String DSCCVAL_PK = "PK";
            String DSCCVAL_PW = "PW";
            String DSCCVAL_PA = "PA";
            String DSCCVAL_PG = "PG";
            String DSCCVAL_PY = "PY";
            String DSCCVAL_PE = "PE";
            String DSCCVAL_PH = "PH";
            String DSCCVAL_PN = "PN";
            String DSCCVAL_PL = "PL";
            String DSCCVAL_PT = "PT";
            String DSCCVAL_PR = "PR";
            String DSCCVAL_QA = "QA";
            String DSCCVAL_RE = "RE";
            String DSCCVAL_RO = "RO";
            String DSCCVAL_RU = "RU";
            String DSCCVAL_RW = "RW";
            String DSCCVAL_KN = "KN";
            String DSCCVAL_LC = "LC";
            String DSCCVAL_VC = "VC";
            String DSCCVAL_WS = "WS";
            String DSCCVAL_SM = "SM";
            String DSCCVAL_ST = "ST";
            String DSCCVAL_SA = "SA";
            String DSCCVAL_SN = "SN";
            String DSCCVAL_SC = "SC";
            String DSCCVAL_SL = "SL";
            String DSCCVAL_SG = "SG";
            String DSCCVAL_SK = "SK";
            String DSCCVAL_SI = "SI";
            String DSCCVAL_SB = "SB";
            String DSCCVAL_SO = "SO";
            String DSCCVAL_ZA = "ZA";
            String DSCCVAL_GS = "GS";
            String DSCCVAL_ES = "ES";
            String DSCCVAL_LK = "LK";
            String DSCCVAL_SH = "SH";
            String DSCCVAL_PM = "PM";
            String DSCCVAL_SD = "SD";
            String DSCCVAL_SR = "SR";
            String DSCCVAL_SJ = "SJ";
            String DSCCVAL_SZ = "SZ";
            String DSCCVAL_SE = "SE";
            String DSCCVAL_CH = "CH";
            String DSCCVAL_SY = "SY";
            String DSCCVAL_TW = "TW";
            String DSCCVAL_TJ = "TJ";
            String DSCCVAL_TZ = "TZ";
            String DSCCVAL_TH = "TH";
            String DSCCVAL_TG = "TG";
            String DSCCVAL_TK = "TK";
            String DSCCVAL_TO = "TO";
            String DSCCVAL_TT = "TT";
            String DSCCVAL_TN = "TN";
            String DSCCVAL_TR = "TR";
            String DSCCVAL_TM = "TM";
            String DSCCVAL_TC = "TC";
            String DSCCVAL_TV = "TV";
            String DSCCVAL_UG = "UG";
            String DSCCVAL_UA = "UA";
            String DSCCVAL_AE = "AE";
            String DSCCVAL_GB = "GB";
            String DSCCVAL_US = "US";
            String DSCCVAL_UM = "UM";
            String DSCCVAL_UY = "UY";
            String DSCCVAL_UZ = "UZ";
            String DSCCVAL_VU = "VU";
            String DSCCVAL_VA = "VA";
            String DSCCVAL_VE = "VE";
            String DSCCVAL_VN = "VN";
            String DSCCVAL_VG = "VG";
            String DSCCVAL_VI = "VI";
            String DSCCVAL_WF = "WF";
            String DSCCVAL_EH = "EH";
            String DSCCVAL_YE = "YE";
            String DSCCVAL_YU = "YU";
            String DSCCVAL_ZR = "ZR";
            String DSCCVAL_ZM = "ZM";
            String DSCCVAL_ZW = "ZW";

        /**
         * Indented under it are 139 two-letter lower-case codes, cased the way java.util.Locale
         * writes a language. They form the language half of the pair whose country half is the
         * list above.
         */
        String Display_Structure_Complex_Language = "Display_Structure_Complex_Language";
            String DSCLVAL_ab = "ab";
            String DSCLVAL_om = "om";
            String DSCLVAL_aa = "aa";
            String DSCLVAL_af = "af";
            String DSCLVAL_sq = "sq";
            String DSCLVAL_am = "am";
            String DSCLVAL_ar = "ar";
            String DSCLVAL_hy = "hy";
            String DSCLVAL_as = "as";
            String DSCLVAL_ay = "ay";
            String DSCLVAL_az = "az";
            String DSCLVAL_ba = "ba";
            String DSCLVAL_eu = "eu";
            String DSCLVAL_bn = "bn";
            String DSCLVAL_dz = "dz";
            String DSCLVAL_bh = "bh";
            String DSCLVAL_bi = "bi";
            String DSCLVAL_br = "br";
            String DSCLVAL_bg = "bg";
            String DSCLVAL_my = "my";
            String DSCLVAL_be = "be";
            String DSCLVAL_km = "km";
            String DSCLVAL_ca = "ca";
            String DSCLVAL_zh = "zh";
            String DSCLVAL_co = "co";
            String DSCLVAL_hr = "hr";
            String DSCLVAL_cs = "cs";
            String DSCLVAL_da = "da";
            String DSCLVAL_nl = "nl";
            String DSCLVAL_en = "en";
            String DSCLVAL_eo = "eo";
            String DSCLVAL_et = "et";
            String DSCLVAL_fo = "fo";
            String DSCLVAL_fj = "fj";
            String DSCLVAL_fi = "fi";
            String DSCLVAL_fr = "fr";
            String DSCLVAL_fy = "fy";
            String DSCLVAL_gl = "gl";
            String DSCLVAL_ka = "ka";
            String DSCLVAL_de = "de";
            String DSCLVAL_el = "el";
            String DSCLVAL_kl = "kl";
            String DSCLVAL_gn = "gn";
            String DSCLVAL_gu = "gu";
            String DSCLVAL_ha = "ha";
            String DSCLVAL_he = "he";
            String DSCLVAL_hi = "hi";
            String DSCLVAL_hu = "hu";
            String DSCLVAL_is = "is";
            String DSCLVAL_id = "id";
            String DSCLVAL_ia = "ia";
            String DSCLVAL_ie = "ie";
            String DSCLVAL_iu = "iu";
            String DSCLVAL_ik = "ik";
            String DSCLVAL_ga = "ga";
            String DSCLVAL_it = "it";
            String DSCLVAL_ja = "ja";
            String DSCLVAL_jw = "jw";
            String DSCLVAL_kn = "kn";
            String DSCLVAL_ks = "ks";
            String DSCLVAL_kk = "kk";
            String DSCLVAL_rw = "rw";
            String DSCLVAL_ky = "ky";
            String DSCLVAL_rn = "rn";
            String DSCLVAL_ko = "ko";
            String DSCLVAL_ku = "ku";
            String DSCLVAL_lo = "lo";
            String DSCLVAL_la = "la";
            String DSCLVAL_lv = "lv";
            String DSCLVAL_ln = "ln";
            String DSCLVAL_lt = "lt";
            String DSCLVAL_mk = "mk";
            String DSCLVAL_mg = "mg";
            String DSCLVAL_ms = "ms";
            String DSCLVAL_ml = "ml";
            String DSCLVAL_mt = "mt";
            String DSCLVAL_mi = "mi";
            String DSCLVAL_mr = "mr";
            String DSCLVAL_mo = "mo";
            String DSCLVAL_mn = "mn";
            String DSCLVAL_na = "na";
            String DSCLVAL_ne = "ne";
            String DSCLVAL_no = "no";
            String DSCLVAL_oc = "oc";
            String DSCLVAL_or = "or";
            String DSCLVAL_ps = "ps";
            String DSCLVAL_fa = "fa";
            String DSCLVAL_pl = "pl";
            String DSCLVAL_pt = "pt";
            String DSCLVAL_pa = "pa";
            String DSCLVAL_qu = "qu";
            String DSCLVAL_rm = "rm";
            String DSCLVAL_ro = "ro";
            String DSCLVAL_ru = "ru";
            String DSCLVAL_sm = "sm";
            String DSCLVAL_sg = "sg";
            String DSCLVAL_sa = "sa";
            String DSCLVAL_gd = "gd";
            String DSCLVAL_sr = "sr";
            String DSCLVAL_sh = "sh";
            String DSCLVAL_st = "st";
            String DSCLVAL_tn = "tn";
            String DSCLVAL_sn = "sn";
            String DSCLVAL_sd = "sd";
            String DSCLVAL_si = "si";
            String DSCLVAL_ss = "ss";
            String DSCLVAL_sk = "sk";
            String DSCLVAL_sl = "sl";
            String DSCLVAL_so = "so";
            String DSCLVAL_es = "es";
            String DSCLVAL_su = "su";
            String DSCLVAL_sw = "sw";
            String DSCLVAL_sv = "sv";
            String DSCLVAL_tl = "tl";
            String DSCLVAL_tg = "tg";
            String DSCLVAL_ta = "ta";
            String DSCLVAL_tt = "tt";
            String DSCLVAL_te = "te";
            String DSCLVAL_th = "th";
            String DSCLVAL_bo = "bo";
            String DSCLVAL_ti = "ti";
            String DSCLVAL_to = "to";
            String DSCLVAL_ts = "ts";
            String DSCLVAL_tr = "tr";
            String DSCLVAL_tk = "tk";
            String DSCLVAL_tw = "tw";
            String DSCLVAL_ug = "ug";
            String DSCLVAL_uk = "uk";
            String DSCLVAL_ur = "ur";
            String DSCLVAL_uz = "uz";
            String DSCLVAL_vi = "vi";
            String DSCLVAL_vo = "vo";
            String DSCLVAL_cy = "cy";
            String DSCLVAL_wo = "wo";
            String DSCLVAL_xh = "xh";
            String DSCLVAL_yi = "yi";
            String DSCLVAL_yo = "yo";
            String DSCLVAL_za = "za";
            String DSCLVAL_zu = "zu";

        String Display_Structure_Complex_LocaleKey = "Display_Structure_Complex_LocaleKey";

        /**
         * This name and the next three extend the DB group with a context factory, URL, principal
         * and credentials, all handled as plain strings by the accessors below.
         */
        String DataSource_DB_JNDI_ContextFactory = "DataSource_DB_JNDI_ContextFactory";

        String DataSource_DB_JNDI_URL = "DataSource_DB_JNDI_URL";

        String DataSource_DB_JNDI_Principal = "DataSource_DB_JNDI_Principal";

        String DataSource_DB_JNDI_Credentials = "DataSource_DB_JNDI_Credentials";

        String DataSource_SubPath = "DataSource_SubPath";

        String GenerateMainAction = "GenerateMainAction";

        String DataSource_DoLogging = "DataSource_DoLogging";

        String ModelName = "ModelName";

        String SetProfiledInputValues = "SetProfiledInputValues";

        /**
         * The last input name. Its accessors treat it as a boolean, so an unset value reads as
         * false.
         */
        String DataSource_DB_UseAlternateLocalAccess = "DataSource_DB_UseAlternateLocalAccess";


    }

    /**
     * Null is the default passed to getString, so an input with no stored value comes back as
     * null. Callers must check for null before using the result.
     */
    public String getName() {
    return builderInputs.getString("Name", null);
    }
    /**
     * The argument goes to setStringInput under the same literal key the getter reads. No trimming
     * or checking happens here, so null or empty text is passed on as given.
     */
    public void setName(String value) {
    setStringInput("Name", value);
    }

    /**
     * Returns the stored text without mapping it to any constant. A type set from DSTVAL_Database
     * reads back as "Database", so compare it with equals against the DSTVAL_ values.
     */
    public String getDataSource_Type() {
    return builderInputs.getString("DataSource_Type", null);
    }
    /**
     * Accepts any string, including ones outside the five DSTVAL_ literals. Nothing here rejects,
     * say, "DB" or "database".
     */
    public void setDataSource_Type(String value) {
    setStringInput("DataSource_Type", value);
    }

    /**
     * Returns the URL exactly as stored, or null when unset. The getter does no URL parsing.
     */
    public String getDataSource_WSDL_URL() {
    return builderInputs.getString("DataSource_WSDL_URL", null);
    }
    public void setDataSource_WSDL_URL(String value) {
    setStringInput("DataSource_WSDL_URL", value);
    }

    /**
     * Like the other string getters, this returns null when no operation has been stored.
     */
    public String getDataSource_WSDL_Operation() {
    return builderInputs.getString("DataSource_WSDL_Operation", null);
    }
    public void setDataSource_WSDL_Operation(String value) {
    setStringInput("DataSource_WSDL_Operation", value);
    }

    /**
     * Read through getXml rather than getString, with null as the default. A caller has to test
     * for null before walking the XML.
     */
    public IXml getDataSource_WSDL_Arguments() {
    return builderInputs.getXml("DataSource_WSDL_Arguments", null);
    }
    /**
     * Passes the IXml to setXmlInput. This is one of the five inputs this class handles as XML:
     * the WSDL, LOCAL and HTTP arguments and the DB input and output parameters.
     */
    public void setDataSource_WSDL_Arguments(IXml value) {
    setXmlInput("DataSource_WSDL_Arguments", value);
    }

    /**
     * Read as a plain string and null when unset. It is the LOCAL counterpart of
     * getDataSource_WSDL_URL.
     */
    public String getDataSource_LOCAL_ModelName() {
    return builderInputs.getString("DataSource_LOCAL_ModelName", null);
    }
    public void setDataSource_LOCAL_ModelName(String value) {
    setStringInput("DataSource_LOCAL_ModelName", value);
    }

    public String getDataSource_LOCAL_Operation() {
    return builderInputs.getString("DataSource_LOCAL_Operation", null);
    }
    public void setDataSource_LOCAL_Operation(String value) {
    setStringInput("DataSource_LOCAL_Operation", value);
    }

    /**
     * Like the WSDL arguments, this is read as XML with a null default. Code that handles both
     * data source types can treat the two results the same way.
     */
    public IXml getDataSource_LOCAL_Arguments() {
    return builderInputs.getXml("DataSource_LOCAL_Arguments", null);
    }
    public void setDataSource_LOCAL_Arguments(IXml value) {
    setXmlInput("DataSource_LOCAL_Arguments", value);
    }

    public String getDataSource_HTTP_URL() {
    return builderInputs.getString("DataSource_HTTP_URL", null);
    }
    public void setDataSource_HTTP_URL(String value) {
    setStringInput("DataSource_HTTP_URL", value);
    }

    /**
     * Returns the stored method text, such as "GET" or "POST" from the DSHTTPRTVAL_ constants, or
     * null when unset. No default method is filled in here.
     */
    public String getDataSource_HTTP_RequestType() {
    return builderInputs.getString("DataSource_HTTP_RequestType", null);
    }
    public void setDataSource_HTTP_RequestType(String value) {
    setStringInput("DataSource_HTTP_RequestType", value);
    }

    /**
     * Returns the HTTP arguments as XML, or null when none are stored.
     */
    public IXml getDataSource_HTTP_Arguments() {
    return builderInputs.getXml("DataSource_HTTP_Arguments", null);
    }
    public void setDataSource_HTTP_Arguments(IXml value) {
    setXmlInput("DataSource_HTTP_Arguments", value);
    }

    /**
     * Returns "none", "convertURLs" or whatever other text was stored. A null result means nothing
     * was stored, which is different from the literal "none".
     */
    public String getDataSource_HTTP_PostProcessHTML() {
    return builderInputs.getString("DataSource_HTTP_PostProcessHTML", null);
    }
    public void setDataSource_HTTP_PostProcessHTML(String value) {
    setStringInput("DataSource_HTTP_PostProcessHTML", value);
    }

    public String getDataSource_DB_JNDI_DataSource() {
    return builderInputs.getString("DataSource_DB_JNDI_DataSource", null);
    }
    public void setDataSource_DB_JNDI_DataSource(String value) {
    setStringInput("DataSource_DB_JNDI_DataSource", value);
    }

    /**
     * Returns the query text exactly as stored. No parsing or parameter substitution happens in
     * this getter.
     */
    public String getDataSource_DB_Query() {
    return builderInputs.getString("DataSource_DB_Query", null);
    }
    public void setDataSource_DB_Query(String value) {
    setStringInput("DataSource_DB_Query", value);
    }

    /**
     * The default passed to getBoolean is false, so an input that was never set and one explicitly
     * set to false read back the same. The other boolean getters in this class follow the same
     * rule.
     */
    public boolean getDataSource_DB_UseColumnLabels() {
    return builderInputs.getBoolean("DataSource_DB_UseColumnLabels", false);
    }
    /**
     * Stores the flag through setBooleanInput, which is the typed counterpart of the string and
     * XML setters used by the other accessors.
     */
    public void setDataSource_DB_UseColumnLabels(boolean value) {
    setBooleanInput("DataSource_DB_UseColumnLabels", value);
    }

    /**
     * Returns the variable name used with the "Variable" data source type, or null when unset.
     */
    public String getDataSource_Variable_Name() {
    return builderInputs.getString("DataSource_Variable_Name", null);
    }
    public void setDataSource_Variable_Name(String value) {
    setStringInput("DataSource_Variable_Name", value);
    }

    /**
     * Returns the page URL text, or null when unset. Whether it is read as absolute is held
     * separately by the boolean input below.
     */
    public String getDisplay_Page_Existing_PageURL() {
    return builderInputs.getString("Display_Page_Existing_PageURL", null);
    }
    public void setDisplay_Page_Existing_PageURL(String value) {
    setStringInput("Display_Page_Existing_PageURL", value);
    }

    /**
     * False both when unset and when cleared, so callers cannot tell those two states apart
     * through this getter.
     */
    public boolean getDisplay_Page_Existing_AbsoluteURLs() {
    return builderInputs.getBoolean("Display_Page_Existing_AbsoluteURLs", false);
    }
    public void setDisplay_Page_Existing_AbsoluteURLs(boolean value) {
    setBooleanInput("Display_Page_Existing_AbsoluteURLs", value);
    }

    public String getDisplay_ErrorPageURL() {
    return builderInputs.getString("Display_ErrorPageURL", null);
    }
    public void setDisplay_ErrorPageURL(String value) {
    setStringInput("Display_ErrorPageURL", value);
    }

    /**
     * Returns the stored location text, for example "data" from DLVAL_data, or null when unset.
     */
    public String getDisplay_Location() {
    return builderInputs.getString("Display_Location", null);
    }
    public void setDisplay_Location(String value) {
    setStringInput("Display_Location", value);
    }

    /**
     * Returns "Simple", "Complex" or any other stored text. Code that branches on it should
     * compare against the DTVAL_ constants with equals and handle null.
     */
    public String getDisplay_Type() {
    return builderInputs.getString("Display_Type", null);
    }
    public void setDisplay_Type(String value) {
    setStringInput("Display_Type", value);
    }

    /**
     * The paging flag defaults to false, so paging reads as off until it has been set to true.
     */
    public boolean getDisplay_Structure_Complex_DoDataPaging() {
    return builderInputs.getBoolean("Display_Structure_Complex_DoDataPaging", false);
    }
    public void setDisplay_Structure_Complex_DoDataPaging(boolean value) {
    setBooleanInput("Display_Structure_Complex_DoDataPaging", value);
    }

    /**
     * Returned as text, not as a number. A caller needing a count must parse it, for example
     * Integer.parseInt("10") gives 10. Such code must handle null when the input is unset and
     * NumberFormatException when the text is not numeric, such as "ten".
     */
    public String getDisplay_Structure_Complex_PageSize() {
    return builderInputs.getString("Display_Structure_Complex_PageSize", null);
    }
    /**
     * Takes any string, so nothing stops a non-numeric or negative page size from being stored
     * here.
     */
    public void setDisplay_Structure_Complex_PageSize(String value) {
    setStringInput("Display_Structure_Complex_PageSize", value);
    }

    /**
     * Defaults to false, like the other booleans. Paging buttons read as off until set.
     */
    public boolean getDisplay_Structure_Complex_AddPagingButtons() {
    return builderInputs.getBoolean("Display_Structure_Complex_AddPagingButtons", false);
    }
    public void setDisplay_Structure_Complex_AddPagingButtons(boolean value) {
    setBooleanInput("Display_Structure_Complex_AddPagingButtons", value);
    }

    public boolean getDisplay_Structure_Complex_CreateTags() {
    return builderInputs.getBoolean("Display_Structure_Complex_CreateTags", false);
    }
    public void setDisplay_Structure_Complex_CreateTags(boolean value) {
    setBooleanInput("Display_Structure_Complex_CreateTags", value);
    }

    /**
     * Returns the stylesheet URL text, or null when unset.
     */
    public String getDisplay_StylesheetURL() {
    return builderInputs.getString("Display_StylesheetURL", null);
    }
    public void setDisplay_StylesheetURL(String value) {
    setStringInput("Display_StylesheetURL", value);
    }

    /**
     * Returns the stored mode text, such as "Manual" or "AutoCreateXMLVariable", or null when
     * unset.
     */
    public String getDataSource_DB_AutoCreateInputs() {
    return builderInputs.getString("DataSource_DB_AutoCreateInputs", null);
    }
    public void setDataSource_DB_AutoCreateInputs(String value) {
    setStringInput("DataSource_DB_AutoCreateInputs", value);
    }

    /**
     * Returns the input parameters as XML, or null when none are stored. The type-cast literals in
     * the interface are plain strings, and nothing in this class checks this XML against them.
     */
    public IXml getDataSource_DB_InputParameters() {
    return builderInputs.getXml("DataSource_DB_InputParameters", null);
    }
    public void setDataSource_DB_InputParameters(IXml value) {
    setXmlInput("DataSource_DB_InputParameters", value);
    }

    /**
     * Returns the output parameters as XML, or null when none are stored. As the interface lists
     * show, "Automatic" is not among the output type-cast literals.
     */
    public IXml getDataSource_DB_OutputParameters() {
    return builderInputs.getXml("DataSource_DB_OutputParameters", null);
    }
    public void setDataSource_DB_OutputParameters(IXml value) {
    setXmlInput("DataSource_DB_OutputParameters", value);
    }

    public String getDisplay_Structure_Complex_ResourceBundleName() {
    return builderInputs.getString("Display_Structure_Complex_ResourceBundleName", null);
    }
    public void setDisplay_Structure_Complex_ResourceBundleName(String value) {
    setStringInput("Display_Structure_Complex_ResourceBundleName", value);
    }

    /**
     * Returns the stored code, for example "DE", or null when unset. It is not converted to a
     * Locale here.
     */
    public String getDisplay_Structure_Complex_Country() {
    return builderInputs.getString("Display_Structure_Complex_Country", null);
    }
    public void setDisplay_Structure_Complex_Country(String value) {
    setStringInput("Display_Structure_Complex_Country", value);
    }

    /**
     * Returns the stored code, for example "de", or null when unset. Combined with a country "DE",
     * that pair would give new Locale("de", "DE"), but this getter builds no Locale itself.
     */
    public String getDisplay_Structure_Complex_Language() {
    return builderInputs.getString("Display_Structure_Complex_Language", null);
    }
    public void setDisplay_Structure_Complex_Language(String value) {
    setStringInput("Display_Structure_Complex_Language", value);
    }

    /**
     * Returns the locale key text, or null when unset. It is stored independently of the country
     * and language inputs.
     */
    public String getDisplay_Structure_Complex_LocaleKey() {
    return builderInputs.getString("Display_Structure_Complex_LocaleKey", null);
    }
    public void setDisplay_Structure_Complex_LocaleKey(String value) {
    setStringInput("Display_Structure_Complex_LocaleKey", value);
    }

    /**
     * This getter and the three after it read the JNDI connection settings as plain strings, each
     * null when unset.
     */
    public String getDataSource_DB_JNDI_ContextFactory() {
    return builderInputs.getString("DataSource_DB_JNDI_ContextFactory", null);
    }
    public void setDataSource_DB_JNDI_ContextFactory(String value) {
    setStringInput("DataSource_DB_JNDI_ContextFactory", value);
    }

    public String getDataSource_DB_JNDI_URL() {
    return builderInputs.getString("DataSource_DB_JNDI_URL", null);
    }
    public void setDataSource_DB_JNDI_URL(String value) {
    setStringInput("DataSource_DB_JNDI_URL", value);
    }

    public String getDataSource_DB_JNDI_Principal() {
    return builderInputs.getString("DataSource_DB_JNDI_Principal", null);
    }
    public void setDataSource_DB_JNDI_Principal(String value) {
    setStringInput("DataSource_DB_JNDI_Principal", value);
    }

    /**
     * Read with getString like every other text input, with null as the default.
     */
    public String getDataSource_DB_JNDI_Credentials() {
    return builderInputs.getString("DataSource_DB_JNDI_Credentials", null);
    }
    public void setDataSource_DB_JNDI_Credentials(String value) {
    setStringInput("DataSource_DB_JNDI_Credentials", value);
    }

    /**
     * Returns the sub-path text, or null when unset.
     */
    public String getDataSource_SubPath() {
    return builderInputs.getString("DataSource_SubPath", null);
    }
    public void setDataSource_SubPath(String value) {
    setStringInput("DataSource_SubPath", value);
    }

    /**
     * Reads the flag with a false default, so an unset input reads as off.
     */
    public boolean getGenerateMainAction() {
    return builderInputs.getBoolean("GenerateMainAction", false);
    }
    public void setGenerateMainAction(boolean value) {
    setBooleanInput("GenerateMainAction", value);
    }

    public boolean getDataSource_DoLogging() {
    return builderInputs.getBoolean("DataSource_DoLogging", false);
    }
    public void setDataSource_DoLogging(boolean value) {
    setBooleanInput("DataSource_DoLogging", value);
    }

    /**
     * The accessors for ModelName use the key "ModelName", which differs from
     * "DataSource_LOCAL_ModelName". Each key addresses its own input.
     */
    public String getModelName() {
    return builderInputs.getString("ModelName", null);
    }
    public void setModelName(String value) {
    setStringInput("ModelName", value);
    }

    /**
     * Reads the flag with a false default. The setter below stores true or false through
     * setBooleanInput.
     */
    public boolean getSetProfiledInputValues() {
    return builderInputs.getBoolean("SetProfiledInputValues", false);
    }
    public void setSetProfiledInputValues(boolean value) {
    setBooleanInput("SetProfiledInputValues", value);
    }

    /**
     * Last accessor pair. It follows the same boolean pattern, with false as the default.
     */
    public boolean getDataSource_DB_UseAlternateLocalAccess() {
    return builderInputs.getBoolean("DataSource_DB_UseAlternateLocalAccess", false);
    }
    public void setDataSource_DB_UseAlternateLocalAccess(boolean value) {
    setBooleanInput("DataSource_DB_UseAlternateLocalAccess", value);
    }


    /**
     * super runs first, as Java requires, binding the instance to the parent call, the generation
     * context and BuilderDefId. setRequiredInputNames is called afterward with an empty array, so
     * this class names no required inputs.
     */
    public DataViewPortlet(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] { });
    }
}
