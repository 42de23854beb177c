/*
 * Serves database metadata and data-source management requests for a web application, returning
 * XML text or sending an HTTP error. The metadata methods (keys, columns, procedures, tables)
 * share one flow. Each asks the web app whether the data source is valid, reads catalog, schema
 * and name patterns from request variables, and opens a connection through SqlDataSource. It then
 * turns the JDBC metadata result set into XML with toXmlWithMax, adds sanitised database
 * attributes and releases the connection. The request methods invalidate the HTTP session and
 * clear the model's web app cache in a finally block, and most also stamp the request with a
 * processed-page timestamp. The table and data-source actions at the end wrap SqlTableUtil and
 * SqlDataSourceUtil calls in handleRequest, which reports success or the error message inside a
 * Response element.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.Reference;
import javax.sql.DataSource;

/**
 * Holds no instance state; the only shared state is the two static ignore sets, which are filled
 * once when the class initialises and only read afterwards.
 */
public class SqlMetaDataUtil
{
	/**
	 * Request attribute name under which the methods below store the current Date once they have
	 * written or failed a response.
	 */
	static final String VALVATIA_PROCESSED_PAGE = "valvatia.ProcessedPage";
    /**
     * Configuration key for a comma-separated list of full JNDI names that getDataSourceNames
     * leaves out of its result.
     */
    static final String VALVATIA_IGNORED_DATASOURCES = "valvatia.sql.ignoredDataSouces";
    /**
     * Configuration key for a comma-separated list of schema names; rows of getTables whose
     * TABLE_SCHEM is in this list are dropped.
     */
    static final String VALVATIA_IGNORED_SYSTABLES = "valvatia.sql.ignoredSysTableSchemas";
    /**
     * Configuration key for the row cap that getProcedures and getTables apply only when catalog,
     * schema and name pattern are all null; if it is unset, Integer.MAX_VALUE is used, which means
     * no cap.
     */
    static final String VALVATIA_ENTITY_SEARCH_LIMIT = "valvatia.sql.entitySearchLimit";
    
	/**
	 * Content type set on the success paths that return XML text.
	 */
	static final String CONTENT_TYPE_TEXT_XML = "text/xml";
	/**
	 * Compared with equalsIgnoreCase, so a request variable holding "null", "NULL" or "Null" is
	 * taken as no filter rather than as a literal name.
	 */
	static final String NULL = "null";   
    
    private final static Set<String> IGNORED_SYS_TABLES;
    private final static Set<String> IGNORED_DATASOURCES;
    
    static 
    {
        // Both sets are read once when the class is loaded, so later changes to the configuration
        // are not seen by this class; Collections.emptySet() is passed as the default for a
        // missing property.
        IGNORED_SYS_TABLES = BSConfig.getPropertySet(VALVATIA_IGNORED_SYSTABLES, ",", true, Collections.emptySet());
        IGNORED_DATASOURCES = BSConfig.getPropertySet(VALVATIA_IGNORED_DATASOURCES, ",", true, Collections.emptySet());
    }

    /**
     * Checks that the named DataSource can be looked up via JNDI and that a connection
     * can be opened on it. JNDI environment properties are only set when given.
     *  
     * @param contextFactoryClassName The value for java.naming.factory.initial , or null.
     * @param jndiProviderUrl The value for java.naming.provider.url , or null.
     * @param jndiPrincipal The value for java.naming.security.principal, or null.
     * @param jndiCredentials The value for java.naming.security.credentials, or null.
     * @param jndiName The name to jndi 'lookup'.
     * @return null if connected successfully, or a String with the exception stack trace if connection failed.  
     */
    public String validateDataSource(String contextFactoryClassName, String jndiProviderUrl, String jndiPrincipal, String jndiCredentials, String jndiName)
    {
        // Stays null on success; only the catch below replaces it with stack trace text, so a null
        // return is the sole success signal.
        String retVal = null;
        Context parentContext = null;
        try {
            // Only non-blank arguments go into the environment; a null or whitespace-only value is
            // left out rather than passed as an empty property, while a kept value is stored
            // untrimmed.
            Hashtable jndi = new Hashtable();
            if(contextFactoryClassName != null && contextFactoryClassName.trim().length() > 0) {
                jndi.put("java.naming.factory.initial", contextFactoryClassName);
            }
            if(jndiProviderUrl != null && jndiProviderUrl.trim().length() > 0) {
                jndi.put("java.naming.provider.url", jndiProviderUrl);
            }
            if(jndiPrincipal != null && jndiPrincipal.trim().length() > 0) {
                jndi.put("java.naming.security.principal", jndiPrincipal);
            }
            if(jndiCredentials != null && jndiCredentials.trim().length() > 0) {
                jndi.put("java.naming.security.credentials", jndiCredentials);
            }
            Context initialCtx = null;
            // With no entries, the no-argument InitialContext is used, which takes its environment
            // from the JVM defaults such as system properties and jndi.properties.
            if(jndi.size() == 0) {
                initialCtx = new InitialContext();
            } else {
                initialCtx = new InitialContext(jndi);
            }
            // Declared outside the try so the finally block can close it; if InitialContext itself
            // throws, this stays null and the resulting NullPointerException from close is
            // swallowed there.
            parentContext = initialCtx;
            // A bound object that is not a DataSource raises ClassCastException, which the catch
            // reports the same way as a connection failure.
            DataSource ds = (DataSource) initialCtx.lookup(jndiName);
            Connection conn = ds.getConnection();

            // no exception means success
            conn.close();            
        } catch(Throwable t) {
            // Throwable is caught, so errors as well as exceptions become the returned text; 25 is
            // only the starting buffer size, and the writer grows as needed.
            StringWriter sw = new StringWriter(25);
            t.printStackTrace(new PrintWriter(sw));
            retVal = sw.toString();
        } finally {
            try { parentContext.close(); } catch (Exception e){}
        }
        
        return retVal;
    }
    
    // Closes the result set, if any, and gives the connection back to the data source.
    private static void release(WebAppAccess webAppAccess, SqlDataSource sqds, Connection conn, ResultSet resultSet)
    {
        // A failure while closing the result set is ignored so that releaseConnection still runs;
        // callers pass null when the metadata query never produced a result set.
        try { if (resultSet != null) resultSet.close(); } catch (Exception e) {}
        sqds.releaseConnection(webAppAccess, conn);
    }
    
    /**
     * Given a result set, create an IXml document.
     */
    public static IXml toXml(String resultSetElementName, String rowElementName, Object resultSet, Object columns)
    {
        // Delegates with no row cap and no schema filtering, so every row of the result set
        // becomes an element.
        return toXmlWithMax(resultSetElementName, rowElementName, resultSet, columns, Integer.MAX_VALUE, false);
    }
    
    /**
     * Given a result set, create an IXml document, limited to no more than maxRecords .
     * 
     * If filterSysTables is true, rows whose TABLE_SCHEM is one of the ignored
     * system schemas are skipped.
     * 
     * @param resultSetElementName Desired root/parent element name
     * @param rowElementName Desired child element name.
     * @param resultSet The result set in question.
     * @param columns null or a collection of column indexes.
     * @param maxRecords The maximum number to be added to the result xml.
     * @param filterSysTables Whether to skip rows of ignored system schemas.
     * @return The created document.
     */
    protected static IXml toXmlWithMax(String resultSetElementName, String rowElementName, Object resultSet, Object columns, int maxRecords, boolean filterSysTables)
    {
        // The root element is created before the try, so a result set with no rows still yields an
        // empty root element.
        IXml data = XmlUtil.create(resultSetElementName);
        try
        {
            // Both arguments are typed Object; a non-ResultSet here or a non-Integer entry in
            // columns fails with ClassCastException, which the catch wraps in
            // WebAppRuntimeException.
            ResultSet outerRs = (ResultSet) resultSet;
            ResultSetMetaData outerMeta = outerRs.getMetaData();
            Object[] elementsToExtract = null;
            if (columns != null)
            {
                elementsToExtract = ((Collection) columns).toArray(); 
            }
            
            // Two indexing modes. Without a column list, i is the JDBC column number itself and
            // runs from 1 to getColumnCount(). With a list, i indexes the list from 0 to size-1,
            // and the list entry is the JDBC column. For example, a list [1, 2, 3] gives
            // columnStart 0 and columnEnd 2, extracting JDBC columns 1, 2 and 3. An empty list
            // gives columnEnd -1, so each row becomes an empty element.
            int columnStart = (elementsToExtract == null) ? 1 : 0;
            int columnEnd = (elementsToExtract == null) ? outerMeta.getColumnCount() : elementsToExtract.length - 1;
            
            // maxRecords is checked before next(), so a cap of 0 reads no row at all. The cap
            // counts only rows that are added. For example, with cap 2 and rows in schemas A, SYS
            // and B, where SYS is ignored, the output holds A and B, because the skipped row does
            // not decrement the count.
            while (maxRecords > 0 && outerRs.next())
            {
                
                // if necessary, filter out entries of ignored system schemas
                String tableSchema = null;
                if(filterSysTables) {
                    // The schema is read by column label rather than through the column list, so
                    // filtering works even when TABLE_SCHEM is not among the extracted columns;
                    // the result set must therefore have a column with that label, as a JDBC
                    // getTables result does.
                    tableSchema = outerRs.getString("TABLE_SCHEM");
                    if(IGNORED_SYS_TABLES.contains(tableSchema)) {
                        continue;
                    }
                }
                

                IXml rowEl = data.addChildElement(rowElementName);
                for (int i = columnStart; i <= columnEnd; i++)
                {
                    int idxToExtract  = (elementsToExtract == null) ? i : ((Integer) elementsToExtract[i]).intValue();
                                            
                    // Child element names come from the driver's column labels, so the XML names
                    // follow whatever labels the driver reports.
                    String nameOfElementToAdd = outerMeta.getColumnLabel(idxToExtract);
                    Object elementValue = outerRs.getObject(idxToExtract);
                    // A SQL NULL is passed on as null text rather than the string "null"; any
                    // other value uses its toString(), so numbers and dates take Java's default
                    // text form.
                    String elementValueAsString = elementValue == null ? null : elementValue.toString();
                    
                    rowEl.addChildWithText(nameOfElementToAdd, elementValueAsString);
                }
                // Decremented only after a row has been written, which is what lets filtered rows
                // fall outside the cap.
                maxRecords--;
            }
        } catch (Throwable t)
        {
            // Any failure, including a SQLException partway through, discards the partly built
            // document and surfaces as an unchecked WebAppRuntimeException.
            throw new WebAppRuntimeException(t);
        }
        return data;
    }
    
	/**
	 * Stores "UTF-8" in the "Bow_ForcedEncoding" request attribute; it affects only the current
	 * request.
	 */
	public void setUTF8Encoding(WebAppAccess webAppAccess) {
		webAppAccess.getHttpServletRequest().setAttribute("Bow_ForcedEncoding", "UTF-8");
	}
    
    /**
     * Copies the database product name and version onto result as attributes, keeping only letters
     * and digits. For example, a name "ab-c 1" becomes "abc1" and a version "10.4 (x)" becomes
     * "104x". A null meta or result leaves everything untouched, and a null name or version skips
     * only that attribute. A metadata failure is rethrown wrapped in WebAppRuntimeException. The
     * same result object that was passed in is returned.
     */
    public IXml addDatabaseAttributes(DatabaseMetaData meta, IXml result)
    {
        try
        {
            if (meta != null && result != null)
            {
                String databaseProductName = meta.getDatabaseProductName();
                String databaseProductVersion = meta.getDatabaseProductVersion();
                if (databaseProductName != null)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < databaseProductName.length(); i++)
                    {
                        char c = databaseProductName.charAt(i);
                        // Character.isLetterOrDigit is Unicode-aware, so non-ASCII letters and
                        // digits are kept as well.
                        if (Character.isLetterOrDigit(c))
                        {
                            sb.append(c);
                        }
                    }
                    result.setAttribute("DatabaseProductName", sb.toString());
                }
                
                if (databaseProductVersion != null)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < databaseProductVersion.length(); i++)
                    {
                        char c = databaseProductVersion.charAt(i);
                        if (Character.isLetterOrDigit(c))
                        {
                            sb.append(c);
                        }
                    }
                    result.setAttribute("DatabaseProductVersion", sb.toString());
                }
                
            }
        } catch (Throwable t)
        {
            throw new WebAppRuntimeException(t);
        }
        return result;
    }
    
    
    /**
     * Returns the IXml held in request variable verifyDataSource_DataSource_status as text. Three
     * failure cases each return a message and send 204 No Content: the variable is missing, its
     * value is null, or its value is not IXml. Only the IXml case sets text/xml and returns the
     * XML. An unexpected throwable returns its stack trace with content type text/plain.
     */
    public String verifyDataSource(WebAppAccess webAppAccess)
    {
        String retString = null;
        try
        {
            Variable v = webAppAccess.getVariables().getVariable("verifyDataSource_DataSource_status");
            Object status = (v == null) ? null : v.getValue();
            
            // v is tested before status, so a missing variable and a variable holding null produce
            // different messages.
            if (v == null)
            {
                retString = Messages.getString("SqlMetaDataUtil.NoDataSrcVerifMsgGenerated");
                try
                {
                    // The attribute call and the sendError call are each wrapped on their own, so
                    // a failure in either, for example on an already committed response, does not
                    // stop the message from being returned.
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                    webAppAccess.getHttpServletResponse().sendError(javax.servlet.http.HttpServletResponse.SC_NO_CONTENT, retString);
                } catch (Exception e) {}
            } else if (status == null)
            {
                retString = Messages.getString("SqlMetaDataUtil.DataSrcVerifMsgWasNull");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                    webAppAccess.getHttpServletResponse().sendError(javax.servlet.http.HttpServletResponse.SC_NO_CONTENT, retString);
                } catch (Exception e) {}
            } else if (!(status instanceof IXml))
            {
                retString = Messages.getString("SqlMetaDataUtil.DataSrcVerifMsgVarNotXml");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                    webAppAccess.getHttpServletResponse().sendError(javax.servlet.http.HttpServletResponse.SC_NO_CONTENT, retString);
                } catch (Exception e) {}
            } else
            {
                retString = ((IXml) status).toString();
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                // Unlike the calls above, this is not wrapped; if setting the content type throws,
                // the outer catch replaces the XML with a stack trace.
                webAppAccess.getHttpServletResponse().setContentType(CONTENT_TYPE_TEXT_XML);
            }
        } catch (Throwable t)
        {
        	StringWriter stringWriter = new StringWriter();
        	t.printStackTrace(new PrintWriter(stringWriter));
        	// The full stack trace, not just the message, becomes the response body text returned
        	// to the caller.
        	retString = stringWriter.toString();
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            webAppAccess.getHttpServletResponse().setContentType("text/plain");
        } finally {
            // Runs on every path, including after the catch, so each call ends the session and
            // clears the model's cache.
            invalidateSession(webAppAccess);
        }
        
        return retString;
    }
    
    /**
     * Returns the exported-keys XML text, or null when validation fails or any error occurs; in
     * those cases a 204 response carries the message instead.
     */
    public String getExportedKeys(WebAppAccess webAppAccess)
    {
        String exportedKeys = null;
        try
        {
            // The web app's validateDataSource method is invoked by name; a null result means
            // valid, and any other String is the failure text inserted into the DataSourceInvalid
            // message.
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                // StringUtil.printf fills the localized template with the validation text, so the
                // client sees why the data source was rejected.
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            
            } else
            {
                // Decides what "null" in the catalog and schema variables turns into: real null
                // when the useNullForMatchNone property is true, otherwise the empty string. Under
                // JDBC an empty catalog or schema matches only objects without one, while null
                // drops that criterion from the search.
                String noPatternFilterValue = BSConfig.getPropertyBoolean("com.valvatia.builders.webApp.dbUtils.useNullForMatchNone") ? null : "" ;
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                // The four variables must exist; if one is missing, the NullPointerException goes
                // to the outer catch and is reported as a generation failure with status 204.
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String tableNamePattern = (String) v4.getValue();
                
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = noPatternFilterValue;
                // The table value always becomes null, whatever useNullForMatchNone says.
                if (NULL.equalsIgnoreCase(tableNamePattern)) tableNamePattern = null;
                
                // Acquired before the inner try so that its finally releases only a connection
                // that was actually obtained.
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                resultSet = meta.getExportedKeys(catalogName, schemaPattern, tableNamePattern);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // PKTABLE_CAT
                valuesToRetrieve.add(new Integer(2)); // PKTABLE_SCHEM
                valuesToRetrieve.add(new Integer(3)); // PKTABLE_NAME
                valuesToRetrieve.add(new Integer(4)); // PKCOLUMN_NAME
                valuesToRetrieve.add(new Integer(5)); // FKTABLE_CAT
                valuesToRetrieve.add(new Integer(6)); // FKTABLE_SCHEM
                valuesToRetrieve.add(new Integer(7)); // FKTABLE_NAME
                valuesToRetrieve.add(new Integer(8)); // FKCOLUMN_NAME
                
                // Each result row becomes a Key element under a Keys root, with one child per
                // listed column.
                IXml keys = toXml("Keys", "Key", resultSet, valuesToRetrieve);
                // Attributes are added after the rows, so the root carries the sanitised product
                // name and version alongside the Key elements.
                addDatabaseAttributes(meta, keys);
                exportedKeys = keys.toString();
                } finally {
                    // Release runs even when the query or XML building fails, before the outer
                    // catch sends its error.
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            // The stack trace goes to standard error, while the client receives only
            // t.getMessage() inside the localized failure text.
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.TableExpKeyMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        
        return exportedKeys;
    }
    
    /**
     * getSession() creates a session if none exists, so invalidate() always has one to end; the
     * web app cache for this model name is then cleared, so nothing cached for the model outlives
     * the call.
     */
    private void invalidateSession(WebAppAccess webAppAccess) {
        javax.servlet.http.HttpServletRequest hsr = webAppAccess.getHttpServletRequest();
        hsr.getSession().invalidate();
        CacheManager.getCacheManager().clearWebAppCache(webAppAccess.getModelName());
    }
    
    /**
     * Follows the same flow as getExportedKeys but queries DatabaseMetaData.getImportedKeys and
     * uses the imported-key failure message; it returns the XML text or null.
     */
    public String getImportedKeys(WebAppAccess webAppAccess)
    {
        String importedKeys = null;
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
               	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                String noPatternFilterValue = BSConfig.getPropertyBoolean("com.valvatia.builders.webApp.dbUtils.useNullForMatchNone") ? null : "" ;
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String tableNamePattern = (String) v4.getValue();
                
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(tableNamePattern)) tableNamePattern = null;
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                // getImportedKeys returns the foreign keys of the named table that point at other
                // tables' primary keys.
                resultSet = meta.getImportedKeys(catalogName, schemaPattern, tableNamePattern);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // PKTABLE_CAT
                valuesToRetrieve.add(new Integer(2)); // PKTABLE_SCHEM
                valuesToRetrieve.add(new Integer(3)); // PKTABLE_NAME
                valuesToRetrieve.add(new Integer(4)); // PKCOLUMN_NAME
                valuesToRetrieve.add(new Integer(5)); // FKTABLE_CAT
                valuesToRetrieve.add(new Integer(6)); // FKTABLE_SCHEM
                valuesToRetrieve.add(new Integer(7)); // FKTABLE_NAME
                valuesToRetrieve.add(new Integer(8)); // FKCOLUMN_NAME
                
                IXml keys = toXml("Keys", "Key", resultSet, valuesToRetrieve);
                addDatabaseAttributes(meta, keys);
                importedKeys = keys.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.TableImpKeyMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        
        return importedKeys;
    }
    
    /**
     * Uses the same validation and variable handling as the key methods; returns
     * PrimaryKeys/PrimaryKey XML text, or null after sending a 204.
     */
    public String getPrimaryKeys(WebAppAccess webAppAccess)
    {
        // 1. Table catalog
        // 2. Table schema
        // 3. Table name
        // 4. Column name
        // 5. Key sequence
        // 6. Primary key name
        
        String primarKeys = null;
        
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                String noPatternFilterValue = BSConfig.getPropertyBoolean("com.valvatia.builders.webApp.dbUtils.useNullForMatchNone") ? null : "" ;
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String tableNamePattern = (String) v4.getValue();
                
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(tableNamePattern)) tableNamePattern = null;
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                // The table argument is a single table name, and with null the result depends on
                // the driver.
                resultSet = meta.getPrimaryKeys(catalogName, schemaPattern, tableNamePattern);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // tableCatalog
                valuesToRetrieve.add(new Integer(2)); // tableSchema
                valuesToRetrieve.add(new Integer(3)); // tableName
                valuesToRetrieve.add(new Integer(4)); // pkColumnName
                
                IXml keys = toXml("PrimaryKeys", "PrimaryKey", resultSet, valuesToRetrieve);
                addDatabaseAttributes(meta, keys);
                primarKeys = keys.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.TablePrimeKeyMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        
        return primarKeys;
    }
    
    /**
     * Lists parameters and result columns of stored procedures; the procedure name pattern is read
     * from the same getDbMetaData_TablePattern variable that the table methods use.
     */
    public String getProcedureColumns(WebAppAccess webAppAccess)
    {
        // 1. stored procedure catalog
        // 2. stored procedure schema
        // 3. stored procedure name
        // 4. parameter names
        // 5. column type
        // 6. data type
        // 7. type name

        String columns = null;
        
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                String noPatternFilterValue = BSConfig.getPropertyBoolean("com.valvatia.builders.webApp.dbUtils.useNullForMatchNone") ? null : "" ;
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String stpPattern = (String) v4.getValue();
                
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(stpPattern)) stpPattern = null;
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                // The null column-name pattern asks for every parameter and result column of each
                // matching procedure.
                resultSet = meta.getProcedureColumns(catalogName, schemaPattern, stpPattern, null);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // stpCatalog
                valuesToRetrieve.add(new Integer(2)); // stpSchema
                valuesToRetrieve.add(new Integer(3)); // stpName
                valuesToRetrieve.add(new Integer(4)); // parameter names
                valuesToRetrieve.add(new Integer(5)); // column type
                valuesToRetrieve.add(new Integer(6)); // data type
                valuesToRetrieve.add(new Integer(7)); // type name
                
                
                // Every matching procedure column becomes one Column element, with no row cap.
                IXml cols = toXml("Columns", "Column", resultSet, valuesToRetrieve);
                addDatabaseAttributes(meta, cols);
                columns = cols.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.ProcedureColMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        
        return columns;
    }
    
    /**
     * Returns Columns/Column XML for the columns of tables that match the catalog, schema and
     * table pattern, or null after sending a 204.
     */
    public String getColumns(WebAppAccess webAppAccess)
    {
        // 1. Table catalog
        // 2. Table schema
        // 3. Table name
        // 4. Column name
        // 5. Data type
        // 6. Type name
        // 7. Column size
        // 11. Nullable

        String columns = null;
        
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                String noPatternFilterValue = BSConfig.getPropertyBoolean("com.valvatia.builders.webApp.dbUtils.useNullForMatchNone") ? null : "" ;
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String tablePattern = (String) v4.getValue();
                
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = noPatternFilterValue;
                if (NULL.equalsIgnoreCase(tablePattern)) tablePattern = null;
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                // A null column pattern selects every column of each matching table.
                resultSet = meta.getColumns(catalogName, schemaPattern, tablePattern, null);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // tableCatalog
                valuesToRetrieve.add(new Integer(2)); // tableSchema
                valuesToRetrieve.add(new Integer(3)); // tableName
                valuesToRetrieve.add(new Integer(4)); // column name
                valuesToRetrieve.add(new Integer(5)); // column data type
                valuesToRetrieve.add(new Integer(6)); // column type name
                valuesToRetrieve.add(new Integer(7)); // column size
                // Column 11 is NULLABLE in the JDBC getColumns result; columns 8 to 10 are
                // skipped, so each row carries eight values.
                valuesToRetrieve.add(new Integer(11)); // nullable
                
                IXml cols = toXml("Columns", "Column", resultSet, valuesToRetrieve);
                addDatabaseAttributes(meta, cols);
                columns = cols.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.TableColMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        
        return columns;
    }
    
    /**
     * Unlike the key and column methods, here "null" always becomes real null, whatever
     * useNullForMatchNone says, and the entity limit may cap the result.
     */
    public String getProcedures(WebAppAccess webAppAccess)
    {
        // 1.  PROCEDURE_CAT -- procedure catalog (may be null)
        // 2.  PROCEDURE_SCHEM -- procedure schema (may be null)
        // 3.  PROCEDURE_NAME -- procedure name
        // 4.       reserved for future use
        // 5.       reserved for future use
        // 6.       reserved for future use
        // 7.  REMARKS -- explanatory comment on the procedure
        // 8.  PROCEDURE_TYPE -- kind of procedure:
        //       * procedureResultUnknown - Cannot determine if a return value
        //         will be returned
        //       * procedureNoResult - Does not return a return value
        //       * procedureReturnsResult - Returns a return value
        // 9.  SPECIFIC_NAME  - The name which uniquely identifies this 
        // procedure within its schema.

        String procedures = null;
        
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String stpPattern = (String) v4.getValue();
                
                int entityLimit = Integer.MAX_VALUE;
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = null;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = null;
                if (NULL.equalsIgnoreCase(stpPattern)) stpPattern = null;
                
                // The cap applies only to a fully unfiltered search. For example, with all three
                // values null and valvatia.sql.entitySearchLimit set to 500, at most 500 Procedure
                // elements are written; setting any one filter removes the cap.
                if(catalogName == null && schemaPattern == null && stpPattern == null) {
                    entityLimit = BSConfig.getPropertyInt(VALVATIA_ENTITY_SEARCH_LIMIT, Integer.MAX_VALUE);
                }
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                resultSet = meta.getProcedures(catalogName, schemaPattern, stpPattern);
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // PROCEDURE_CAT
                valuesToRetrieve.add(new Integer(2)); // PROCEDURE_SCHEM
                valuesToRetrieve.add(new Integer(3)); // PROCEDURE_NAME
                
                // No schema filtering is done here, so procedures in system schemas are listed
                // too.
                IXml procs = toXmlWithMax("Procedures", "Procedure", resultSet, valuesToRetrieve, entityLimit, false);
                addDatabaseAttributes(meta, procs);                
                procedures = procs.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
            int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.ProcedureMetaDataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}            
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
    
        return procedures;
    }
    
    /**
     * Returns Tables/Table XML with catalog, schema and name for each matching table, dropping
     * rows in ignored system schemas, or null after sending a 204.
     */
    public String getTables(WebAppAccess webAppAccess)
    {
        // 1. TABLE_CAT (String) => table catalog (may be null)
        // 2. TABLE_SCHEM (String) => table schema (may be null)
        // 3. TABLE_NAME (String) => table name
        // 4. TABLE_TYPE (String) => table type. Typical types are "TABLE", "VIEW", "SYSTEM TABLE",
        // "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
        // 5. REMARKS (String) => explanatory comment on the table
        // 6. TYPE_CAT (String) => the types catalog (may be null)
        // 7. TYPE_SCHEM (String) => the types schema (may be null)
        // 8. TYPE_NAME (String) => type name (may be null)
        // 9. SELF_REFERENCING_col_NAME (String) => name of the designated 
        // "identifier" column of a typed table (may be null)
        // 10. REF_GENERATION (String) => specifies how values in SELF_REFERENCING_col_NAME 
        // are created. Values are "SYSTEM", "USER", "DERIVED". (may be null)

        String tables = null;
        
        try
        {
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            
            if(validateDataSourceMsg != null) 
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.DataSourceInvalid"), validateDataSourceMsg);
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                try
                {
                	webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                
                Variable v1 = webAppAccess.getVariables().getVariable("getDbMetaData_DataSource");
                Variable v2 = webAppAccess.getVariables().getVariable("getDbMetaData_CatalogName");
                Variable v3 = webAppAccess.getVariables().getVariable("getDbMetaData_SchemaPattern");
                Variable v4 = webAppAccess.getVariables().getVariable("getDbMetaData_TablePattern");
                
                SqlDataSource sqds = (SqlDataSource) v1.getValue();
                String catalogName = (String) v2.getValue();
                String schemaPattern = (String) v3.getValue();
                String tableNamePattern = (String) v4.getValue();
                
                int entityLimit = Integer.MAX_VALUE;
                if (NULL.equalsIgnoreCase(catalogName)) catalogName = null;
                if (NULL.equalsIgnoreCase(schemaPattern)) schemaPattern = null;
                if (NULL.equalsIgnoreCase(tableNamePattern)) tableNamePattern = null;
                
                if(catalogName == null && schemaPattern == null && tableNamePattern == null) {
                    // Same rule as getProcedures: the configured cap applies only when catalog,
                    // schema and table pattern are all null.
                    entityLimit = BSConfig.getPropertyInt(VALVATIA_ENTITY_SEARCH_LIMIT, Integer.MAX_VALUE);
                }
                
                Connection conn = sqds.acquireConnection(webAppAccess);
                
                ResultSet resultSet = null;
                try {
                DatabaseMetaData meta = conn.getMetaData();
                // A null table-types argument asks the driver for every table type, including
                // system tables; the ignored-schema filter below then removes unwanted rows.
                resultSet = meta.getTables(catalogName, schemaPattern, tableNamePattern, null  /* include all table types */);
                
                // parm1 : catalogName, if selected by the user
                // parm2 : schemaname
                // parm3 : table name
                // parm4 : list of allowed table types, or null for all
                
                // only retrieve these
                ArrayList valuesToRetrieve = new ArrayList();
                valuesToRetrieve.add(new Integer(1)); // TABLE_CAT
                valuesToRetrieve.add(new Integer(2)); // TABLE_SCHEM
                valuesToRetrieve.add(new Integer(3)); // TABLE_NAME
                
                // Filtering reads TABLE_SCHEM by label, which getTables provides; rows are
                // filtered before they count toward the cap, so ignored rows do not use up
                // entityLimit.
                boolean filterSysTables = true;
                IXml tbls = toXmlWithMax("Tables", "Table", resultSet, valuesToRetrieve, entityLimit, filterSysTables);
                addDatabaseAttributes(meta, tbls);
                tables = tbls.toString();
                } finally {
                    release(webAppAccess, sqds, conn, resultSet);
                }
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            // Only t.getMessage() reaches the client; the message may be null for some exceptions.
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.TableMetadataGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
    
        return tables;
    }

    /**
     * Lists the JNDI names of the DataSources bound under the known JNDI paths
     * (except ignored ones), followed by the create-on-demand data source names.
     */
    public IXml getDataSourceNames(WebAppAccess webAppAccess) {
        boolean debug = false;
        
    	// Errors are swallowed throughout, so the method always returns a DataSources element,
    	// which may be empty or partial, and never reports why a name is missing.
    	IXml data = XmlUtil.create("DataSources");
        // Paths are searched in the order listDataSourcePaths gives, so JndiName elements follow
        // that order, with create-on-demand names appended last.
        List dataSourcePaths = listDataSourcePaths();
        Context ctx = null;
        try {
            ctx = new InitialContext();    
            
            // for each path, list its bindings, resolving References,
            // and accumulate the names of the bound DataSources
            Iterator iterator = dataSourcePaths.iterator();
            while(iterator.hasNext()) 
            {
                String jndiPath = (String) iterator.next();
                NamingEnumeration ne = null;
                try {
                    // Each path is listed on its own; a path that does not exist or cannot be
                    // listed throws and is skipped by the catch below without stopping the
                    // remaining paths.
                    ne = ctx.listBindings(jndiPath);
                    while(ne.hasMore()) 
                    {
                        Binding b = (Binding) ne.next();
                        Object obj = b.getObject();
                        // The root path "" yields the bare binding name; any other path is joined
                        // with a slash, so path "jdbc" with binding "orders" gives "jdbc/orders".
                        String fullJndiSrcName = "".equals(jndiPath) ? b.getName() : jndiPath + '/' + b.getName();
                        
                        if(obj instanceof Reference) 
                        {
                            obj = ctx.lookup(fullJndiSrcName);
                        }
                        
                        // essence of this method: accumulate DataSource names
                        if(obj instanceof DataSource && !IGNORED_DATASOURCES.contains(fullJndiSrcName)) 
                        {
                            data.addChildWithText("JndiName", fullJndiSrcName);
                        }
                    }
                } catch (Throwable t) {
                    // paths that cannot be listed are skipped
                } finally {
                    // The enumeration is closed for each path even when listing failed partway
                    // through.
                    try { if (ne != null) ne.close(); } catch (Exception e) {}
                }
            }
            
            // Reached only if InitialContext succeeded; create-on-demand names skip the ignore
            // check and are marked with isCreateOnDemand="true", which sets them apart from bound
            // JNDI names.
            SqlDataSourceUtil util = new SqlDataSourceUtil();
            List<String> codDatasourceNames = util.getCreateOnDemandDatasourceNames();
            Iterator<String> i = codDatasourceNames.iterator();
            while(i.hasNext()) {
            	String codName = i.next();
            	IXml codElement = data.addChildWithText("JndiName", codName);
            	codElement.setAttribute("isCreateOnDemand", "true");
            }
        } catch (Throwable t) {
        } finally {
            // ctx is null if InitialContext failed; the resulting NullPointerException is caught
            // here, so invalidateSession still runs.
            try { ctx.close(); } catch (Exception e){  }
            invalidateSession(webAppAccess);
        }
        
        return data;
    }
    
    /**
     * Returns the source text of the getSchema_TransformSchema web app schema and sets text/xml.
     * Each missing link in the chain sends 204 with its own message and returns null: an invalid
     * data source, no web app, no such schema, no inner schema, or no source.
     */
    public String getSchema(WebAppAccess webAppAccess)
    {
        
        String schemaBody = null;
        try
        {
            WebApp wa = null;
            Schema waSchema = null;
            // Fully qualified to tell this schema type apart from the imported
            // com.valvatia.webapp.Schema.
            com.valvatia.xml.schema.Schema schemaSchema = null;
            
            String validateDataSourceMsg = (String) webAppAccess.callMethod("validateDataSource");
            // Here the validation text is sent as it is, not wrapped in the DataSourceInvalid
            // message that the metadata methods use.
            if(validateDataSourceMsg != null) {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                try  
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}                    
                try
                {
                	 webAppAccess.getHttpServletResponse().sendError(status, validateDataSourceMsg);
                } catch (Exception e) {}
            }   else if ((wa = webAppAccess.getWebApp()) == null)
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = Messages.getString("SqlMetaDataUtil.SchemaGenFailedNullWebApp");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}                    
                try
                {
                	 webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else if ((waSchema = wa.getSchema("getSchema_TransformSchema")) == null)
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = Messages.getString("SqlMetaDataUtil.VerifValidSqlStmnt");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}                    
                try
                {
                	 webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}                
            } else if ((schemaSchema = waSchema.getSchema()) == null)
            {
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = Messages.getString("SqlMetaDataUtil.GetSchemaTransFormVarNull");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}                    
                try
                {
                	 webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}                
            } else if ((schemaBody = schemaSchema.getSchemaSource()) == null)
            {            	
            	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
                String msg = Messages.getString("SqlMetaDataUtil.GetSchemaTransFormNoContent");
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}                    
                try
                {
                	 webAppAccess.getHttpServletResponse().sendError(status, msg);
                } catch (Exception e) {}
            } else
            {
                try
                {
                    webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
                } catch (Exception e) {}
                // Reached only when every link is non-null, so the returned schemaBody is the XML
                // source that the content type describes.
                webAppAccess.getHttpServletResponse().setContentType(CONTENT_TYPE_TEXT_XML);
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        	int status = javax.servlet.http.HttpServletResponse.SC_NO_CONTENT;
            // The thrown message is inserted into the SchemaGenFailed template and sent with
            // status 204.
            String msg = StringUtil.printf(Messages.getString("SqlMetaDataUtil.SchemaGenFailed"), t.getMessage());
            try
            {
                webAppAccess.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            } catch (Exception e) {}                    
            try
            {
            	webAppAccess.getHttpServletResponse().sendError(status, msg);
            } catch (Exception e) {}
        } finally {
            invalidateSession(webAppAccess);
        }
        return schemaBody;
    }
    

    /**
     * This returns a list of javax.naming.Context/sub-context paths that might represent valid
     * datasource identifiers. 
     */
    public List listDataSourcePaths()
    {
        // A new list is built on each call, so callers may change it; "" lists the root of the
        // initial context, and the list order sets the order of the names found.
        ArrayList dataSourcePaths = new ArrayList();
        dataSourcePaths.add("java:comp/env/jdbc");
        dataSourcePaths.add("");
        dataSourcePaths.add("jdbc");
        dataSourcePaths.add("jdbc/v4");
        dataSourcePaths.add("jdbc/v5");
        dataSourcePaths.add("java:");
        dataSourcePaths.add("java:/jdbc");
        return dataSourcePaths;
    }
    
    /**
     * The provider returns the requested XML, throwing on error.  If an error is thrown,
     * the catcher will XML-ize the throwable's message for transport.
     */
    protected interface XmlResultProvider 
    {
        /**
         * Any Throwable may be thrown, so implementations can rethrow an error stored on a helper;
         * handleRequest turns it into an ErrorMessage element.
         */
        IXml getResult(WebAppAccess waa) throws Throwable;
    }
    
    /**
     * Wraps a provider's result in a Response element. Successful is set to "true" before the call
     * and switched to "false" if the provider throws; in that case the provider's element is never
     * added, and the throwable's localized message is added instead. The finally block marks the
     * request processed, sets text/xml and ends the session, whether or not the provider failed.
     */
    public String handleRequest(final WebAppAccess waa, XmlResultProvider provider) {
        IXml ret = XmlUtil.create("Response");
        try {
            ret.setAttribute("Successful", "true");
            // The provider runs inside the try, so anything it throws, checked or not, becomes a
            // failure response rather than escaping.
            ret.addChildElement(provider.getResult(waa));
        } catch(Throwable t) {
            ret.setAttribute("Successful", "false");
            ret.addChildWithText("ErrorMessage", t.getLocalizedMessage());
        } finally {
            // These calls are not individually guarded; an exception here escapes handleRequest
            // after the result has been built.
            waa.getHttpServletRequest().setAttribute(VALVATIA_PROCESSED_PAGE, new Date());
            waa.getHttpServletResponse().setContentType(CONTENT_TYPE_TEXT_XML);
            invalidateSession(waa);
        }
                
        return ret.toString();
    }
    
    
    /**
     * Reports whether the table named by request input xxx_table_name exists in data source
     * ds_DataSourceName, as the text of a tableExists element.
     */
    public String tableExists(final WebAppAccess waa) {
        XmlResultProvider provider = new XmlResultProvider() {
            // This parameter shadows the outer waa; handleRequest passes the same object, so both
            // refer to the same request.
            public IXml getResult(WebAppAccess waa) throws Throwable {
                IXml ret = null;
                ret = XmlUtil.create("tableExists");
                
                RequestInputs inputs = waa.getRequestInputs();
                SqlTableUtil tu = new SqlTableUtil();
                tu.setDataSourceName(inputs.getInputValue("ds_DataSourceName"));
                tu.setTableName(inputs.getInputValue("xxx_table_name"));
                // The text is set before the error check; if SqlTableUtil recorded an error,
                // throwing it makes handleRequest drop this element and report the error, so
                // "false" is returned only when no error was recorded.
                ret.setText(tu.tableExists() ? "true" : "false");
                
                if(tu.getError() != null) {
                    throw tu.getError();
                }
                
                return ret;
            }
        };
        
        return handleRequest(waa, provider);
    }
    
    
    /**
     * Passes the request inputs to SqlTableUtil as the raw strings from the request and reports
     * createTable's boolean result in a createTable element.
     */
    public String createTable(final WebAppAccess waa) {
        XmlResultProvider provider = new XmlResultProvider() {
            public IXml getResult(WebAppAccess waa) throws Throwable {
                IXml ret = null;
                ret = XmlUtil.create("createTable");
                
                RequestInputs inputs = waa.getRequestInputs();
                SqlTableUtil tu = new SqlTableUtil();
                tu.setDataSourceName(inputs.getInputValue("ds_DataSourceName"));
                tu.setTableName(inputs.getInputValue("xxx_table_name"));
                tu.setCreatePrimaryKeyColumn(inputs.getInputValue("xxx_create_primary_key_column"));
                tu.setPrimaryKey(inputs.getInputValue("xxx_primary_key"));
                tu.setSampleData(inputs.getInputValue("xxx_sample_data"));
                tu.setColumnDefs(inputs.getInputValue("xxx_column_defs"));
                tu.setDefaultDateFormat(inputs.getInputValue("xxx_default_date_format"));
                tu.setMaxStringSize(inputs.getInputValue("xxx_max_string_size"));
                // The helper's boolean is reported first, but any error it stored overrides it in
                // the check below.
                ret.setText(tu.createTable() ? "true" : "false");
                
                if(tu.getError() != null) {
                    throw tu.getError();
                }
                
                return ret;
            }
        };
        
        return handleRequest(waa, provider);
        
    }
    
    /**
     * Drops the named table through SqlTableUtil.dropTable and reports the boolean result in a
     * deleteTable element.
     */
    public String deleteTable(final WebAppAccess waa) {
        XmlResultProvider provider = new XmlResultProvider() {
            public IXml getResult(WebAppAccess waa) throws Throwable {
                IXml ret = null;
                ret = XmlUtil.create("deleteTable");
                
                RequestInputs inputs = waa.getRequestInputs();
                SqlTableUtil tu = new SqlTableUtil();
                tu.setDataSourceName(inputs.getInputValue("ds_DataSourceName"));
                tu.setTableName(inputs.getInputValue("xxx_table_name"));
                ret.setText(tu.dropTable() ? "true" : "false");
                
                if(tu.getError() != null) {
                    throw tu.getError();
                }
                
                return ret;
                
            }
        };
        
        return handleRequest(waa, provider);
    }
    
    /**
     * Builds a SqlDataSourceUtil from the request's JNDI name, admin port, user name, password and
     * server name, then reports createDatasource's boolean result in a createDatasource element.
     */
    public String createDatasource(final WebAppAccess waa) {
        XmlResultProvider provider = new XmlResultProvider() {
            public IXml getResult(WebAppAccess waa) throws Throwable {
                IXml ret = null;
                ret = XmlUtil.create("createDatasource");
                
                RequestInputs inputs = waa.getRequestInputs();
                SqlDataSourceUtil dsu = new SqlDataSourceUtil();
                dsu.setJndiName(inputs.getInputValue("xxx_jndi_name"));
                dsu.setAdminPort(inputs.getInputValue("xxx_admin_port"));
                dsu.setUserName(inputs.getInputValue("xxx_user_name"));
                dsu.setPassword(inputs.getInputValue("xxx_password"));
                dsu.setServerName(inputs.getInputValue("xxx_server_name"));
                ret.setText(dsu.createDatasource() ? "true" : "false");
                
                // As in the table actions, an error stored on the helper overrides the boolean
                // text and turns the response into Successful="false" with that error's message.
                if(dsu.getError() != null) {
                    throw dsu.getError();
                }
                
                return ret;
            }
        };
        
        return handleRequest(waa, provider);
    }
    
}
