/*
 * Converts between JNDI directory data and DSML-style TaggedData trees, and applies DSML change
 * requests to a directory. Searches run through the paged-search helper when one was supplied,
 * otherwise straight on the context, and each result becomes a dsml:entry carrying its full dn
 * plus objectclass and attribute value elements. Modify requests are routed per entry by a
 * bowdsml:change-type value to create, destroy or attribute-modify calls, with a password variant
 * that re-encodes unicodePwd values and can switch to a separate secure context. getSchema walks
 * the schema tree into class and attribute-type elements, flattening each class's required and
 * optional attributes across its ancestors. Values move as plain text or, for byte arrays, as
 * whitespace-tolerant base64 marked with an encoding attribute.
 */
package com.valvatia.services.ldap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.dir.BSInitialLdapContext;
import com.valvatia.dir.DirectoryConnection;
import com.valvatia.dir.DirectoryConnectionException;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class  DSMLUtils
{
	public static final String strBOWDSML = "bowdsml:";
	public static final String strDSML = "dsml:";
	/**
	 * Element-name constants all carry the dsml: prefix so they match the namespace declared on
	 * the root element built by search and getSchema.
	 */
	public static final String strDSMLdsmlElement = strDSML + "dsml";
	public static final String strDSMLObjects = strDSML + "directory-entries";
	public static final String strDSMLObject = strDSML + "entry";
	public static final String strDSMLAttribute = strDSML + "attr";
	public static final String strDSMLValue = strDSML + "value";
	public static final String strDSMLName = strDSML + "name";
	public static final String strDSMLObjectClass = strDSML + "objectclass";
	public static final String strDSMLOCValue = strDSML + "oc-value";
	// Schema tags
	public static final String strDSMLSchema = strDSML + "directory-schema";
	/**
	 * Same value as strDSMLName; entry output and schema output share the one tag.
	 */
	public static final String strDSMLSchemaName = strDSML + "name";
	public static final String strDSMLDescription = strDSML + "description";
	public static final String strDSMLOID = strDSML + "object-identifier";
	public static final String strDSMLClass = strDSML + "class";
	public static final String strDSMLId = strDSML + "id";
	public static final String strDSMLSuperior = strDSML + "superior";
	public static final String strDSMLType = strDSML + "type";
	public static final String strDSMLRequired = strDSML + "required";
	public static final String strDSMLClassAttribute = strDSML + "attribute";
	public static final String strDSMLAttributeType = strDSML + "attribute-type";
	public static final String strDSMLSyntax = strDSML + "syntax";
	public static final String strDSMLEquality = strDSML + "equality";
	public static final String strDSMLOrdering = strDSML + "ordering";
	public static final String strDSMLSubstring = strDSML + "substring";
	public static final String strDSMLSup = strDSML + "sup";
	public static final String strDSMLObsolete = strDSML + "obsolete";
	public static final String strDSMLSingleValue = strDSML + "single-value";
	public static final String strDSMLUserModification = strDSML + "user-modification";
	/**
	 * The only constant using the bowdsml: prefix; read from both entry elements and attribute
	 * elements to choose the operation.
	 */
	public static final String strDSMLChangeType = strBOWDSML + "change-type";
	/**
	 * Change-type words are compared case-insensitively, so "ADD" and "add" select the same
	 * branch.
	 */
	public static final String strDSMLAdd = "add";
	public static final String strDSMLDelete = "delete";
	public static final String strDSMLReplace = "replace";
	public static final String strDSMLModify = "modify";
	/**
	 * Attribute name and value pair that addValues writes on byte-array values and getAttribute
	 * checks to decide whether to decode.
	 */
	public static final String strDSMLValueEncoding = "encoding";
	public static final String strDSMLBase64Value = "base64";
	public static final String strDsmlURL = "http://www.dsml.org/DSML";
	public static final String strBowDsmlURL = "http://www.valvatia.com/DSML/2000/08/02";
	public static final String strClassDefinition = "ClassDefinition";
	public static final String strAttributeDefinition = "AttributeDefinition";
	public static final String NO_ATTRS = "1.1";

    private static final int SSL_MAX_CONNECT_RETRIES = 5;

	/**
	 * Context used for every directory call except password changes when the secure connection is
	 * required.
	 */
	private DirContext ctx;
	/**
	 * Stays null with the one-argument constructor, which makes search call ctx directly and skip
	 * updateResults.
	 */
	private LDAPPagedSearch lps;
	// for logging
    public static final long LOG_ERR_FLAGS = 16778248L;

    public static final long LOG_DBG_FLAGS = 16778242L;
	/**
	 * Static, so it is shared by all instances; either constructor sets it to true when the
	 * configured LDAP type matches, and nothing in this class sets it back to false.
	 */
	private static boolean isServerActiveDirectory = false;

	public DSMLUtils(DirContext ctx)
	{
		this.ctx = ctx;
		this.lps = null;

        if (BSConfig.getProperty("valvatia.directory.LDAPType").equalsIgnoreCase("Microsoft Active Directory")) {
            isServerActiveDirectory=true;
        }
	}

	/**
	 * Supplying a paged-search helper makes search delegate the query to it and report paging
	 * state into the output afterwards.
	 */
	public DSMLUtils(DirContext ctx, LDAPPagedSearch lps)
	{
		this.ctx = ctx;
		this.lps = lps;

        if (BSConfig.getProperty("valvatia.directory.LDAPType").equalsIgnoreCase("Microsoft Active Directory")) {
            isServerActiveDirectory=true;
        }
	}
	/**
	 * Overload that only widens OutputTaggedData to TaggedData so callers holding the output type
	 * reach the same search.
	 */
	public TaggedData search(OutputTaggedData outputs, int scope, String strFilter, String strSearchContext, String[] strAttributesList)
		throws NamingException
	{
		return search((TaggedData)outputs, scope, strFilter, strSearchContext,
			strAttributesList);
	}

	/**
	 * Returns the dsml:directory-entries element, not the dsml:dsml root, so callers can append to
	 * the entry list directly.
	 */
	public TaggedData search(TaggedData outputs, int scope, String strFilter, String strSearchContext, String[] strAttributesList)
		throws NamingException
	{
		TaggedData root = outputs.addElement(strDSMLdsmlElement);

		root.setAttribute("xmlns:dsml",strDsmlURL);

		root = root.addElement(strDSMLObjects);

		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(scope);
		// an empty attribute list (or a single empty item) requests no attributes
		if ((strAttributesList != null) && (strAttributesList.length == 0 || (strAttributesList.length == 1) && (strAttributesList[0].length() == 0)))
			strAttributesList = new String[] { NO_ATTRS }; // 1.1 is the OID for "no attrs"
		// A null attribute list is passed through unchanged, which under JNDI returns all
		// attributes of each entry.
		constraints.setReturningAttributes(strAttributesList);

		NamingEnumeration results;
		if (lps != null) {
			results = lps.search( strSearchContext, strFilter, constraints );
		}
		else {
			results = ctx.search( strSearchContext, strFilter, constraints );
		}

		// The null check covers a helper that yields no enumeration; hasMore may throw
		// NamingException, which propagates and leaves a partly filled output tree.
		while (results != null && results.hasMore())
		{
			SearchResult si = (SearchResult)results.next();
			TaggedData tdLDAPObj = root.addElement(strDSMLObject);
			// figure out the fully qualified name and set it on the "dn" metadata attribute on the dsml:entry element
			String dn = si.getName();
			// Search results carry names relative to the search base; for example name "cn=a"
			// under base "ou=x,dc=y" becomes "cn=a,ou=x,dc=y", and an empty name (the base entry
			// itself) becomes "ou=x,dc=y".
			if (strSearchContext != null && strSearchContext.length() > 0)
			{
				if ( dn.length() > 0 )
					dn = dn + "," + strSearchContext;
				else
					dn = strSearchContext;
			}
			tdLDAPObj.setAttribute("dn",dn);

			Attributes attrs = si.getAttributes();
			if (attrs != null)
			{
				NamingEnumeration ae = attrs.getAll();

				while (ae.hasMoreElements())
				{
					Attribute attr = (Attribute)ae.next();
					String attrName = attr.getID();
					// objectclass values get their own element with oc-value children, matching
					// the branch getAttribute uses when reading input back.
					if (attrName.equalsIgnoreCase("objectclass"))
					{	TaggedData tdAttr = tdLDAPObj.addElement(strDSMLObjectClass);
						addValues(tdAttr,attr,strDSMLOCValue);
					}
					else
					{
						TaggedData tdAttr = tdLDAPObj.addElement(strDSMLAttribute);
						// Names are lowercased on output, so callers matching on attribute names
						// must use lowercase.
						tdAttr.setAttribute("name", attrName.toLowerCase());
						addValues(tdAttr, attr, strDSMLValue);
					}
				}
			}
		}
		// Called only after every result has been read, so the helper sees the fully consumed
		// enumeration before writing into outputs.
		if (lps != null) {
			lps.updateResults(outputs);
		}
		return root;
	}

	/**
	 * Each child of tdObjects is one entry; its change type comes from bowdsml:change-type, falls
	 * back to strDefaultChangeType, and any value other than add or delete is treated as a modify.
	 * Entries are applied in order with no rollback, so an exception stops the loop with earlier
	 * changes already in the directory and their result elements already added.
	 */
	public void modify(TaggedData tdObjects, TaggedData tdResults, String strDefaultChangeType)
		throws NamingException, AttributeModificationException
	{
		for (TaggedData tdObject=tdObjects.getFirstElementChild(); tdObject != null; tdObject = tdObject.getNextElementSibling())
		{
			String strChangeType = tdObject.getAttribute(strDSMLChangeType);
			if (strChangeType.length() == 0)
				strChangeType = strDefaultChangeType;

			String dn = tdObject.getAttribute("dn");
			// A blank dn aborts the whole batch at this entry.
			if (dn.length() == 0)
				throw new NamingException("Missing 'dn' from " + strDSMLObject);

			if (strChangeType.equalsIgnoreCase(strDSMLAdd))
			{	addObject(tdObject);
				tdResults.addElementWithText("Added",dn);
			}
			else if (strChangeType.equalsIgnoreCase(strDSMLDelete))
			{	deleteObject(tdObject);
				tdResults.addElementWithText("Deleted",dn);
			}
			else
			{	modifyObject(tdObject);
				tdResults.addElementWithText("Modified",dn);
			}
		}
	}

	/**
	 * Same routing as modify, but add and modify pass through password encoding and the optional
	 * secure context; delete is unchanged.
	 */
	public void modifyObjectsWithPassword(TaggedData tdObjects, TaggedData tdResults, String strDefaultChangeType)
		throws  NamingException,
                AttributeModificationException,
                UnsupportedEncodingException,
                DirectoryConnectionException

	{
		for (TaggedData tdObject=tdObjects.getFirstElementChild(); tdObject != null; tdObject = tdObject.getNextElementSibling())
		{
			String strChangeType = tdObject.getAttribute(strDSMLChangeType);
			if (strChangeType.length() == 0)
				strChangeType = strDefaultChangeType;

			String dn = tdObject.getAttribute("dn");
			if (dn.length() == 0)
				throw new NamingException("Missing 'dn' from " + strDSMLObject);

			if (strChangeType.equalsIgnoreCase(strDSMLAdd))
			{	addObjectWithPassword(tdObject);
				tdResults.addElementWithText("Added",dn);
			}
			else if (strChangeType.equalsIgnoreCase(strDSMLDelete))
			{	deleteObject(tdObject);
				tdResults.addElementWithText("Deleted",dn);
			}
			else
			{	modifyObjectWithPassword(tdObject);
				tdResults.addElementWithText("Modified",dn);
			}
		}
	}

	// Returns the directory schema as DSML
	// with the attribute names preserved
	public TaggedData getSchema()
		throws NamingException
	{
		// Create a data package for output
		TaggedData root = new TaggedData(strDSMLdsmlElement);
		root.setAttribute("xmlns:dsml",strDsmlURL);

		// Split into classes and attributes
		TaggedData dsmlSchemaTD = root.addElement(strDSMLSchema);

		// An empty name asks for the schema root of ctx; when it is null the result is a root with
		// an empty directory-schema element.
		DirContext schema = ctx.getSchema("");
		if (schema == null)
			return root;

		NamingEnumeration bds = schema.list("");
		while (bds.hasMore())
		{
			Object obj = bds.next();
			String strName = ((NameClassPair)obj).getName();

			// Both checks run for every listed name, so classes and attribute types are appended
			// in whatever order the schema lists the two containers.
			if (strName.equalsIgnoreCase(strClassDefinition))
				buildClasses(schema, dsmlSchemaTD);
			if (strName.equalsIgnoreCase(strAttributeDefinition))
				buildAttributes(schema,dsmlSchemaTD);
		}
		return root;
	}


	/**
	 * Adds each child entry in order; the first failure stops the rest.
	 */
	protected void addObjects(TaggedData tdObjects)
		throws NamingException
	{
		for (TaggedData tdObject=tdObjects.getFirstElementChild(); tdObject != null; tdObject = tdObject.getNextElementSibling())
		{
			addObject(tdObject);
		}
	}

	/**
	 * Each child element becomes one attribute; attributes are case-insensitive
	 * (BasicAttributes(false)), so two children naming the same attribute in different case leave
	 * only the later one.
	 */
	protected void addObject(TaggedData input)
		throws NamingException
	{
		String dn = input.getAttribute("dn");
		Attributes attrs = new BasicAttributes(false);

		for (TaggedData tdAttribute=input.getFirstElementChild(); tdAttribute != null; tdAttribute = tdAttribute.getNextElementSibling())
		{
			Attribute attr = getAttribute(tdAttribute);
			attrs.put(attr);
		}

		if (dn != null && attrs != null)
			ctx.createSubcontext(dn, attrs);
	}

	/**
	 * Removes only the named entry; destroySubcontext does not remove children.
	 */
	protected void deleteObject(TaggedData input)
		throws NamingException
	{
		String dn = input.getAttribute("dn");
		if (dn != null)
			ctx.destroySubcontext(dn);
	}

	/**
	 * The array is sized from the child elements and filled in the same order, so each child maps
	 * to exactly one modification and all are sent in one modifyAttributes call.
	 */
	protected void modifyObject(TaggedData input)
		throws NamingException
	{
		String dn = input.getAttribute("dn");

		ModificationItem[] modItems = new ModificationItem[input.getChildrenElements().length];

		int x=0;
		for (TaggedData tdAttribute=input.getFirstElementChild(); tdAttribute != null; tdAttribute = tdAttribute.getNextElementSibling())
		{
			ModificationItem modItem = getModificationItem(tdAttribute);
			modItems[x++] = modItem;
		}

		ctx.modifyAttributes(dn, modItems);
	}

	/**
	 * Like addObject, but each attribute first passes through encodePasswordAttribute before the
	 * entry is created.
	 */
	protected void addObjectWithPassword(TaggedData input)
		throws NamingException, DirectoryConnectionException, UnsupportedEncodingException
	{
		String dn = input.getAttribute("dn");
		Attributes attrs = new BasicAttributes(false);

		for (TaggedData tdAttribute=input.getFirstElementChild(); tdAttribute != null; tdAttribute = tdAttribute.getNextElementSibling())
		{
			Attribute attr = getAttribute(tdAttribute);
			encodePasswordAttribute(attr);
			attrs.put(attr);
		}

		if (dn != null && attrs != null)
        {
			DirContext modCtx = ctx;

            // The setting is read again in the finally block, and only the context opened by
            // establishSSL is closed there; the shared ctx stays open.
            if (isSSLRequiredForPswdChange()) {
                modCtx = establishSSL();
            }
            try {
			modCtx.createSubcontext(dn, attrs);
            } finally {
            if (isSSLRequiredForPswdChange()){ // disconnect
                modCtx.close();
            }
            }
        }
	}

	/**
	 * Works on the item's attribute in place, so the item itself needs no rebuild after encoding.
	 */
	private void encodePasswordAttribute(ModificationItem mod)
		throws UnsupportedEncodingException, NamingException
	{
		Attribute attr = mod.getAttribute();
		encodePasswordAttribute( attr);
	}

	/**
	 * Acts only when the directory-type flag is set and the attribute id is unicodePwd in any
	 * case; every other attribute is returned untouched.
	 */
	private void encodePasswordAttribute(Attribute attr)
		throws NamingException, UnsupportedEncodingException
	{
		// If it's Active Directory, encode for Unicode
		// If it's an unicodePwd value, encode the value
		if (isServerActiveDirectory && attr.getID().equalsIgnoreCase("unicodePwd"))
		{	String attrValue = (String)attr.get();
			// Only the first value is taken and replaced, so a multi-valued unicodePwd keeps its
			// other values as given.
			attr.remove(attrValue);

			// surround the password in quotation marks and encode in Unicode
			String newpassword = "\"" + attrValue +"\"";
			// UnicodeLittleUnmarked is UTF-16 little-endian with no byte-order mark; for example
			// the password abc becomes the five characters "abc" wrapped in quotes and so ten
			// bytes.
			byte [] bytes = newpassword.getBytes("UnicodeLittleUnmarked");

			// Reset the value to the Unicode values
			attrValue = new String(bytes);
			// The byte array, not a string, is stored so the directory receives the raw encoded
			// bytes.
			attr.add(bytes);
		}

	}

	/**
	 * Encodes each modification before any is sent, then applies them all in one call on either
	 * ctx or a fresh secure context.
	 */
	protected void modifyObjectWithPassword(TaggedData input)
		throws NamingException, UnsupportedEncodingException, DirectoryConnectionException
	{
		String dn = input.getAttribute("dn");

		ModificationItem[] modItems = new ModificationItem[input.getChildrenElements().length];

		int x=0;
		for (TaggedData tdAttribute=input.getFirstElementChild(); tdAttribute != null; tdAttribute = tdAttribute.getNextElementSibling())	{
			ModificationItem modItem = getModificationItem(tdAttribute);
			encodePasswordAttribute(modItem);
			modItems[x++] = modItem;

        }
        DirContext modCtx = ctx;
        if (isSSLRequiredForPswdChange()) {
            modCtx = establishSSL();
        }

        try {
        modCtx.modifyAttributes(dn, modItems);
        } finally {
        if (isSSLRequiredForPswdChange()){
            modCtx.close();
        }
        }
	}

    /**
     * Read from configuration on every call rather than cached.
     */
    boolean isSSLRequiredForPswdChange() {
        return BSConfig.getPropertyBoolean("valvatia.directory.ldap.requireSSLOnPwdChange");
    }

    /**
     * Builds a new context from a copy of ctx's environment with only the provider URL and, when
     * known, the socket factory changed; the caller owns the returned context and must close it.
     */
    private DirContext establishSSL()
        throws NamingException, DirectoryConnectionException
    {
        DirectoryConnection dirConn = null;
        String secureUrl = BSConfig.getProperty("valvatia.directory.ldap.secure.providerUrl");
        // Fails before any connection attempt when the secure URL is unset, so no password change
        // is sent over the plain context.
        if (secureUrl == null || secureUrl.length() == 0) {
            String msg = "LDAP Modify Password Failed: configuration requires SSL, but secure providerUrl is null";
            throw new NamingException (msg);
        }

        // Copying into a new Properties keeps the change from touching ctx's own environment map.
        Properties sslHT = new Properties();
        sslHT.putAll(ctx.getEnvironment());
        sslHT.put(javax.naming.Context.PROVIDER_URL, secureUrl);


        // get the socket factory for ssl; this may be null.
        String sslSocketFactory = BSConfig.getProperty("valvatia.directory.sslSocketFactory");
        // when none is configured, default to the WebLogic SSL socket factory on BEA containers
        if (sslSocketFactory == null || sslSocketFactory.length() == 0) {
            String containerProvider = BSConfig.getProperty("runtime.container.provider");
            if ( containerProvider != null && containerProvider.equals("BEA"))
                sslSocketFactory="weblogic.security.SSL.SSLSocketFactory";
            else
                sslSocketFactory=null;
        }
        // When no factory name is configured and the container provider is not the one checked,
        // the property is left out and the copied environment's setting, if any, stays in effect.
        if (sslSocketFactory != null)
            sslHT.put("java.naming.ldap.factory.socket",sslSocketFactory);

        DirContext dc = null;

        dc =  BSInitialLdapContext.allocInitialLdapContext(sslHT, null);
        return dc;
    }

	/**
	 * For each listed class, the first buildClass call fills the class's own details and returns
	 * its superior; the loop then calls buildClass for each ancestor in turn, merging their MUST
	 * and MAY lists, until an ancestor returns null or an empty name.
	 */
	private void buildClasses(DirContext schema, TaggedData root) throws NamingException{
		DirContext classesSchema = (DirContext)schema.lookup(strClassDefinition);

		NamingEnumeration enumeration = classesSchema.list("");
		while (enumeration.hasMore() == true) {
			Object schemaClass = enumeration.next();

			String strClassName= ((NameClassPair)schemaClass).getName();

			// Make the class name for entry
			TaggedData tdClass = root.addElement(strDSMLClass);
			// Class ids are lowercased, while buildAttributes keeps attribute-type ids as listed.
			tdClass.setAttribute(strDSMLId, strClassName.toLowerCase());

			String strSuperior = buildClass(schema, strClassName,tdClass);

			while (strSuperior != null && strSuperior.length() > 0)
				strSuperior = buildClass(schema, strSuperior,tdClass);
		}
	}

	/**
	 * Returns the next ancestor name to visit. The dsml:superior attribute on tdClass tells the
	 * calls apart: it is still empty on the first call, which writes the superior, type, name,
	 * description and OID; later calls only read SUP and merge attributes. For example, for class
	 * person with SUP top, the first call sets superior to "#top" and returns "top"; if top has no
	 * SUP, the next call returns null and the walk stops.
	 */
	private String buildClass(DirContext schema, String strClassName, TaggedData tdClass) throws NamingException
	{

		DirContext schemaClass = (DirContext)schema.lookup(strClassDefinition + "/" + strClassName);
		Attributes attrs = schemaClass.getAttributes("");

		String strSuperior = tdClass.getAttribute(strDSMLSuperior);

		// Ancestor visit: only the next SUP is needed, and a missing SUP ends the walk.
		if (strSuperior != null && strSuperior.length() != 0) {
			Attribute attr = attrs.get("SUP");
			if (attr != null)
			{
				strSuperior = (String)attr.get();
			}
			else
				strSuperior = null;	// Terminate ancestry
		}
		else {
			Attribute attr = attrs.get("SUP");
			if (attr != null) {
				strSuperior = (String)attr.get();
				// If the class has no SUP, dsml:superior stays empty, the returned value is empty
				// and buildClasses makes no ancestor calls.
				if (strSuperior != null && strSuperior.length() > 0)
					tdClass.setAttribute("dsml:superior", "#" + strSuperior.toLowerCase());
			}

			// ABSTRACT wins over AUXILIARY; a class with neither set to "true" is reported as
			// structural.
			attr = attrs.get("ABSTRACT");
			if (attr != null && ((String)attr.get()).equals("true")) {
				// This overrides everything
				tdClass.setText("dsml:type", "abstract");
			}
			else {
				attr = attrs.get("AUXILIARY");
				if (attr != null && ((String)attr.get()).equals("true"))
					tdClass.setText("dsml:type", "auxiliary");
				else
					tdClass.setText("dsml:type", "structural");
			}

			attr = attrs.get("NAME");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdClass.setText("dsml:name", strValue);
			}

			attr = attrs.get("DESC");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdClass.setText("dsml:description",strValue);
			}

			attr = attrs.get("NUMERICOID");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdClass.setText("dsml:object-identifier",strValue);
			}
		}

		Attribute attr = attrs.get("MUST");
		if (attr != null) {
			Enumeration vals = attr.getAll();
			while (vals.hasMoreElements()) {
				String strValue = (String)vals.nextElement();
				// Check that we don't already have it
				TaggedData tdAttribute = tdClass.getExactElement("dsml:attribute[@ref=#" + strValue + "]");
				// The first listing wins: a class's own MUST entries are added before its MAY
				// entries and before any ancestor's, so an attribute required by the class and
				// optional in an ancestor stays marked required.
				if (tdAttribute == null) {
					tdAttribute = tdClass.addElement("dsml:attribute");
					tdAttribute.setAttribute("ref", "#" + strValue);
					tdAttribute.setAttribute("required", "true");
				}
			}
		}

		// Same merge as MUST, so optional attributes from ancestors are added only when the class
		// and nearer ancestors have not already listed them.
		attr = attrs.get("MAY");
		if (attr != null) {
			Enumeration vals = attr.getAll();
			while (vals.hasMoreElements()) {
				String strValue = (String)vals.nextElement();

				// Check that we don't already have it
				TaggedData tdAttribute = tdClass.getExactElement("dsml:attribute[@ref=#" + strValue + "]");
				if (tdAttribute== null) {
					tdAttribute = tdClass.addElement("dsml:attribute");
					tdAttribute.setAttribute("ref", "#"+strValue);
					tdAttribute.setAttribute("required", "false");
				}
			}
		}

		// Holds the SUP value, null when an ancestor visit finds no SUP, or whatever dsml:superior
		// held when the first visit found no SUP.
		return strSuperior;
	}


	/**
	 * Given a TaggedData for an attribute, create an Java Naming Attribute.
	 */
	private Attribute getAttribute(TaggedData tdAttribute)
	{

		Object attrObjValue = null;
		String attrName = null;

		// If getting the objectClass, don't bother looking for name; set it
		// manually.  Otherwise, get the attribute name from the object.
		if ( tdAttribute.getElementName().equalsIgnoreCase(strDSMLObjectClass ) )
			attrName = "objectclass";
		else
			attrName = tdAttribute.getAttribute("name");

		// Each child element of the attribute contributes one value, in document order; an
		// attribute element with no children yields an attribute with no values.
		Attribute attr = new BasicAttribute(attrName);
		for (TaggedData tdValue=tdAttribute.getFirstElementChild(); tdValue != null; tdValue = tdValue.getNextElementSibling())
		{

			String attrValue = tdValue.getElementTextValue();
			String strEncoded = tdValue.getAttribute("encoding");
			// Only an encoding attribute equal to base64 in any case triggers decoding; other
			// encodings are kept as raw text.
			if (strEncoded != null && strEncoded.equalsIgnoreCase("base64"))
			{	try{
					attrObjValue = decodeBase64XMLData(attrValue);
				}
				catch (IOException e) {
							LogEvent.writeLogEntry(LOG_ERR_FLAGS,"Error decoding LDAP attribute for: " + tdValue.getElementName() + "\n\t" + e);
							// A value that fails to decode is logged and skipped, so the attribute
							// is still built from its remaining values.
							continue;
				}
			}
			else {
				attrObjValue = attrValue;
			}
		// Add the (decoded) value to the attribute
			attr.add(attrObjValue);
		}
		return attr;
	}

	/**
	 * Writes one dsml:attribute-type per schema entry; SUP, obsolete, single-value and
	 * user-modification go into XML attributes, while name, description, OID, syntax and matching
	 * rules become child elements.
	 */
	private void buildAttributes(DirContext schema, TaggedData root) throws NamingException{
		DirContext classesSchema = (DirContext)schema.lookup(strAttributeDefinition);

		NamingEnumeration enumeration = classesSchema.list("");
		while (enumeration.hasMore() == true) {
			Object schemaClass = enumeration.next();

			String strAttributeName= ((NameClassPair)schemaClass).getName();

			// Make the attribute type entry
			TaggedData tdAttribute = root.addElement(strDSMLAttributeType);
			tdAttribute.setAttribute(strDSMLId, strAttributeName);

			DirContext SchemaClass = null;
			SchemaClass = (DirContext)schema.lookup(strAttributeDefinition + "/" + strAttributeName);
			Attributes attrs = SchemaClass.getAttributes("");

			Attribute attr = attrs.get("SUP");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdAttribute.setAttribute("dsml:superior", "#" + strValue);
			}

			// Obsolete is not listed as boolean.
			attr = attrs.get("OBSOLETE");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdAttribute.setAttribute("dsml:obsolete", strValue);
			}
			else
				tdAttribute.setAttribute("dsml:obsolete", "false");

			// Single-Value is not listed as boolean
			attr = attrs.get("SINGLE-VALUE");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdAttribute.setAttribute("dsml:single-value", strValue);
			}
			else
				tdAttribute.setAttribute("dsml:single-value", "false");

			// user-modification is not listed as boolean
			attr = attrs.get("USER-MODIFICATION");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdAttribute.setAttribute("dsml:user-modification", strValue);
			}
			else
				tdAttribute.setAttribute("dsml:user-modification", "true");

			attr = attrs.get("NAME");
			if (attr != null) {
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:name", strValue);
			}

			attr = attrs.get("DESC");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:description",strValue);
			}

			attr = attrs.get("NUMERICOID");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:object-identifier",strValue);
			}

			attr = attrs.get("SYNTAX");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:syntax",strValue);
			}

			attr = attrs.get("EQUALITY");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:equality",strValue);
			}

			attr = attrs.get("ORDERING");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:ordering",strValue);
			}

			attr = attrs.get("SUBSTRING");
			if (attr != null)
			{
				String strValue = (String)attr.get();
				tdAttribute.addElementWithText("dsml:substring",strValue);
			}
		}
	}


	/**
	 * Per-attribute change type defaults to replace when absent; anything other than delete or add
	 * also becomes replace. A delete with no value children removes the whole attribute, while one
	 * with values removes just those values.
	 */
	private ModificationItem getModificationItem(TaggedData tdAttribute)
	{
		ModificationItem modItem = null;

		// delete,add,replace
		String strChangeType = tdAttribute.getAttribute(strDSMLChangeType);
		if (strChangeType.length() == 0)
			strChangeType = strDSMLReplace;

		Attribute attr = getAttribute(tdAttribute);
		if (strChangeType.equalsIgnoreCase(strDSMLDelete))
		{	modItem = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,attr);
		}
		else if (strChangeType.equalsIgnoreCase(strDSMLAdd))
		{	modItem = new ModificationItem(DirContext.ADD_ATTRIBUTE,attr);
		}
		else
		{	modItem = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,attr);
		}

		return modItem;
	}

	/**
	 * Add the JAVA Object values to a TaggedData Object
	 * @param tdAttr - The TaggedData to add the to.
	 * @param attr - The JNDI Attribute.
	 * @param strValueTagName - The Tag Name to add
	 */
	private void addValues(TaggedData tdAttr, Attribute attr, String strValueTagName)
		throws NamingException
		{
		// Inverse of getAttribute's value handling: strings become plain text, byte arrays become
		// base64 text tagged with encoding="base64", and any other value type is logged and left
		// out of the output.
		Enumeration vals = attr.getAll();
		while (vals.hasMoreElements()) {
			TaggedData tdo;
			Object ob = vals.nextElement();

			if (ob instanceof String)
			{	tdAttr.addElementWithText(strValueTagName,(String)ob);
			}
			else
			{	String strClassName = ob.getClass().getName();
				// "[B" is the JVM class name for byte[], so this branch catches binary values.
				if (strClassName.equalsIgnoreCase("[B"))
				{	String strEncoded;
					FreeBase64Encoder bse = new FreeBase64Encoder();
					try{
						strEncoded = bse.base64EncodeToString((byte [])ob);
					}
					catch (IOException e) {
							// On an encoding failure the element is still written, empty and
							// marked base64.
							strEncoded = "";
							LogEvent.writeLogEntry(LOG_ERR_FLAGS,"Error encoding LDAP attribute for: " + strValueTagName + "\n\t" + e);
					}

					tdo = tdAttr.addElementWithText(strValueTagName,strEncoded);
					tdo.setAttribute("encoding","base64");
				}
				else
				{	LogEvent.writeLogEntry(16777224L,"Unknown Data Type:" + strClassName);
				}
			}
		}
	}

	/**
	 * Decode an object serialized from the TaggedData Object.
	 */
	private Object decodeBase64XMLData(String source)
	    throws IOException
	{
	    // Base64 sent inside XML may be wrapped or indented; tokenizing on default whitespace and
	    // joining removes spaces, tabs and line breaks, so "ab cd\nef" becomes "abcdef" before
	    // decoding.
	    StringBuffer result = new StringBuffer(source.length());

	    StringTokenizer st = new StringTokenizer(source);

	    while (st.hasMoreTokens())
		result.append(st.nextToken());

	    FreeBase64Decoder bsd = new FreeBase64Decoder();
	    Object theObject = bsd.base64Decode(result.toString());

	    return theObject;
	}
}
