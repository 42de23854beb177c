/*
 * Converts between Java values and SOAP-encoded XML held as JDOM elements. For output, an instance
 * built from two configuration flags supplies the schema namespace declarations (getNamespaces)
 * and the matching xsi:type attributes for a Java type name (getStandardTypes). It always emits
 * the 2001 schema entries, and the 2000/11 and 1999 entries only when their flag is on. For input,
 * static methods take an element and follow a local href to its target. They then use xsi:type,
 * SOAP-ENC:arrayType or a caller-supplied type name to treat it as an array, a complex element or
 * a leaf, and parse leaf text into wrapper objects, byte arrays, Hex values or UTC dates. Three
 * lookup tables tie type names to classes, and their row order decides which match wins.
 */
package com.valvatia.xml.soap;

import com.valvatia.BSConfig;
import org.apache.soap.encoding.Hex;
import org.apache.soap.encoding.soapenc.Base64;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.util.JDOMNamespaceUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Only getNamespaces and getStandardTypes use instance state; every reading and lookup method is
 * static and depends only on the constant tables.
 */
public class TypeMapping
{
    /**
     * The three xsi namespace URIs; reading looks for a type attribute under each of them, so
     * input typed against any of the three drafts is understood.
     */
    public final static String XSD_INSTANCE_2001 = "http://www.w3.org/2001/XMLSchema-instance";

    public final static String XSD_INSTANCE_2000_11 = "http://www.w3.org/2000/11/XMLSchema-instance";

    public final static String XSD_INSTANCE_1999 = "http://www.w3.org/1999/XMLSchema-instance";

    /**
     * Prefixes that getNamespaces declares for the xsi namespaces.
     */
    public final static String XSD_INSTANCE_PREFIX_2001 = "xsi";

    private final static String XSD_INSTANCE_PREFIX_2000_11 = "xsi_2000_11";

    private final static String XSD_INSTANCE_PREFIX_1999 = "xsi_1999";

    /**
     * These carry the type attributes that getStandardTypes builds, one attribute per enabled
     * schema version.
     */
    private final static Namespace XSD_INSTANCE_NS_2001 = Namespace.getNamespace(
        XSD_INSTANCE_PREFIX_2001, XSD_INSTANCE_2001);

    private final static Namespace XSD_INSTANCE_NS_2000 = Namespace.getNamespace(
        XSD_INSTANCE_PREFIX_2000_11, XSD_INSTANCE_2000_11);

    private final static Namespace XSD_INSTANCE_NS_1999 = Namespace.getNamespace(
        XSD_INSTANCE_PREFIX_1999, XSD_INSTANCE_1999);

    /**
     * getXSDType accepts a prefixed xsi:type value only when its prefix resolves to one of these
     * three namespaces or to the SOAP encoding namespace.
     */
    public final static String XSD_2001 = "http://www.w3.org/2001/XMLSchema";

    public final static String XSD_2000_11 = "http://www.w3.org/2000/11/XMLSchema";

    public final static String XSD_1999 = "http://www.w3.org/1999/XMLSchema";

    /**
     * getStandardTypes hard-codes these same prefixes inside attribute values (for example
     * "xsd_1999:int"), so those values resolve only where the declarations from getNamespaces are
     * in scope.
     */
    private final static String XSD_PREFIX_2001 = "xsd";

    private final static String XSD_PREFIX_2000_11 = "xsd_2000_11";

    private final static String XSD_PREFIX_1999 = "xsd_1999";

    private final static Namespace XSD_NS_2001 = Namespace.getNamespace(XSD_PREFIX_2001,
        XSD_2001);

    private final static Namespace XSD_NS_2000 = Namespace.getNamespace(
        XSD_PREFIX_2000_11, XSD_2000_11);

    private final static Namespace XSD_NS_1999 = Namespace.getNamespace(XSD_PREFIX_1999,
        XSD_1999);

    public final static String XSD_DATATYPES_2001 = "http://www.w3.org/2001/XMLSchema-datatypes";

    public final static String XSD_DATATYPES_2000_11 = "http://www.w3.org/2000/11/XMLSchema-datatypes";

    public final static String XSD_DATATYPES_1999 = "http://www.w3.org/1999/XMLSchema-datatypes";

    public final static String SOAP_ENC_NS_URI = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * Built without a prefix; lookups of arrayType and root and the namespace comparison in
     * getXSDType go by URI, so the prefix used in the document does not matter.
     */
    public final static Namespace SOAP_ENC_NS = Namespace.getNamespace(SOAP_ENC_NS_URI);

    public final static String SOAP_ENC_PREFIX = "SOAP-ENC";

    /**
     * An element counts as an array when its xsi:type resolves to this local name in the SOAP
     * encoding namespace.
     */
    public final static String ARRAY = "Array";

    /**
     * Its value, such as "xsd:int[3]", names the element type before the last '[' and an optional
     * length inside the brackets.
     */
    public final static String ARRAY_TYPE = "arrayType";

    public final static String TYPE = "type";

    /**
     * Local names compared against getXSDType's unprefixed result; XSD_BASE64 is a second name
     * that deserializeElement decodes exactly like base64Binary.
     */
    private final static String XSD_STRING = "string";

    private final static String XSD_INTEGER = "integer";

    private final static String XSD_INT = "int";

    private final static String XSD_DOUBLE = "double";

    private final static String XSD_FLOAT = "float";

    private final static String XSD_LONG = "long";

    private final static String XSD_BOOLEAN = "boolean";

    private final static String XSD_SHORT = "short";

    private final static String XSD_BYTE = "byte";

    private final static String XSD_DECIMAL = "decimal";

    private final static String XSD_DATE = "dateTime";

    private final static String XSD_BASE64BINARY = "base64Binary";

    private final static String XSD_BASE64 = "base64";

    private final static String XSD_HEXBINARY = "hexBinary";

    /**
     * XSD local name to class, searched in order in both directions, so the first matching row
     * wins. Reading "int" gives Integer.class because the wrapper row precedes the primitive one.
     * Writing int.class gives "int" through the primitive row. "integer" reads as Integer, but
     * Integer writes back as "int". There are no rows for dateTime or base64, which
     * deserializeElement and getStandardTypes handle by name.
     */
    private final static Object XSD_JAVA_TYPE_MAPPING[][] = {
        {
            XSD_STRING,
            java.lang.String.class
        },
        {
            XSD_INT,
            java.lang.Integer.class
        },
        {
            XSD_INT,
            Integer.TYPE
        },
        {
            XSD_INTEGER,
            java.lang.Integer.class
        },
        {
            XSD_DOUBLE,
            java.lang.Double.class
        },
        {
            XSD_DOUBLE,
            Double.TYPE
        },
        {
            XSD_FLOAT,
            java.lang.Float.class
        },
        {
            XSD_FLOAT,
            Float.TYPE
        },
        {
            XSD_LONG,
            java.lang.Long.class
        },
        {
            XSD_LONG,
            Long.TYPE
        },
        {
            XSD_BOOLEAN,
            java.lang.Boolean.class
        },
        {
            XSD_BOOLEAN,
            Boolean.TYPE
        },
        {
            XSD_SHORT,
            java.lang.Short.class
        },
        {
            XSD_SHORT,
            Short.TYPE
        },
        {
            XSD_BYTE,
            java.lang.Byte.class
        },
        {
            XSD_DECIMAL,
            java.math.BigDecimal.class
        },
        {
            XSD_HEXBINARY,
            org.apache.soap.encoding.Hex.class
        }
    };

    /**
     * Java type name to class, matched ignoring case, so lowercase names such as "double" or
     * "long" resolve to the wrapper class; "int" also maps to the wrapper Integer.
     */
    private final static Object JAVA_TYPE_MAPPING[][] = {
        {
            "String",
            java.lang.String.class
        },
        {
            "Integer",
            java.lang.Integer.class
        },
        {
            "int",
            java.lang.Integer.class
        },
        {
            "Double",
            java.lang.Double.class
        },
        {
            "Float",
            java.lang.Float.class
        },
        {
            "Long",
            java.lang.Long.class
        },
        {
            "Boolean",
            java.lang.Boolean.class
        },
        {
            "Short",
            java.lang.Short.class
        },
        {
            "Byte",
            java.lang.Byte.class
        },
        {
            "BigDecimal",
            java.math.BigDecimal.class
        },
        {
            "Hex",
            org.apache.soap.encoding.Hex.class
        },
        {
            "Element",
            org.jdom.Element.class
        }
    };

    /**
     * Array component names to classes, matched case-sensitively: lowercase names give primitive
     * components (int[] rather than Integer[]). There is no "byte" row, so byte arrays are never
     * built through this table.
     */
    private final static Object JAVA_ARRAY_TYPE_MAPPING[][] = {
        {
            "String",
            java.lang.String.class
        },
        {
            "Integer",
            java.lang.Integer.class
        },
        {
            "int",
            Integer.TYPE
        },
        {
            "Double",
            java.lang.Double.class
        },
        {
            "double",
            Double.TYPE
        },
        {
            "Float",
            java.lang.Float.class
        },
        {
            "float",
            Float.TYPE
        },
        {
            "Long",
            java.lang.Long.class
        },
        {
            "long",
            Long.TYPE
        },
        {
            "Boolean",
            java.lang.Boolean.class
        },
        {
            "boolean",
            Boolean.TYPE
        },
        {
            "Short",
            java.lang.Short.class
        },
        {
            "short",
            Short.TYPE
        },
        {
            "Byte",
            java.lang.Byte.class
        },
        {
            "BigDecimal",
            java.math.BigDecimal.class
        },
        {
            "Hex",
            org.apache.soap.encoding.Hex.class
        },
        {
            "Element",
            org.jdom.Element.class
        }
    };

    /**
     * Search order for xsi:type: 2001 first, then 2000/11, then 1999; the first attribute found
     * decides.
     */
    private static String XSD_INSTANCES[] = {
        XSD_INSTANCE_2001, XSD_INSTANCE_2000_11, XSD_INSTANCE_1999
    };

    /**
     * Null until the first getNamespaces call, then the same list is returned on every later call.
     */
    private LinkedList namespaces = null;

    /**
     * Set once in the constructor; when true, each adds one more namespace pair and one more type
     * attribute to everything this instance emits.
     */
    private boolean _using2000 = false;

    private boolean _using1999 = false;

    /**
     * The flags are copied into fields here, so this instance keeps the values the properties had
     * at construction.
     */
    public TypeMapping()
    {
        _using2000 = BSConfig
            .getPropertyBoolean("valvatia.soap.schemaRef.2000");
        _using1999 = BSConfig
            .getPropertyBoolean("valvatia.soap.schemaRef.1999");
    }

    /**
     * Returns the cached list when present, so callers share one list and any change they make to
     * it is seen by later calls.
     */
    public List getNamespaces()
    {
        if (namespaces != null)
        {
            return namespaces;
        }
        // All xsi declarations come before all schema declarations, each group ordered 2001,
        // 2000/11, 1999; with both flags off the list holds just two entries.
        namespaces = new LinkedList();
        namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_2001,
            XSD_INSTANCE_2001));
        if (_using2000)
        {
            namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_2000_11,
                XSD_INSTANCE_2000_11));
        }
        if (_using1999)
        {
            namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_1999,
                XSD_INSTANCE_1999));
        }
        namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_2001, XSD_2001));
        if (_using2000)
        {
            namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_2000_11,
                XSD_2000_11));
        }
        if (_using1999)
        {
            namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_1999, XSD_1999));
        }

        return namespaces;
    }

    /**
     * Returns the xsi:type attributes for a Java type name, for example "Integer" gives
     * xsi:type="xsd:int", plus "xsd_2000_11:int" and "xsd_1999:int" under their own xsi namespaces
     * when those flags are on. A new list is built on each call.
     */
    public List getStandardTypes(String datatype) throws SOAPException
    {
        LinkedList attrs = new LinkedList();
        // Names match exactly, except Short and Byte, which accept any case such as "short". A
        // null datatype throws NullPointerException here.
        if (datatype.equals("String"))
        {
            attrs.add(new Attribute(TYPE, "xsd:string", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:string", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:string", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Integer"))
        {
            attrs.add(new Attribute(TYPE, "xsd:int", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:int", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:int", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Double"))
        {
            attrs.add(new Attribute(TYPE, "xsd:double", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:double", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:double", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Float"))
        {
            attrs.add(new Attribute(TYPE, "xsd:float", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:float", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:float", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Long"))
        {
            attrs.add(new Attribute(TYPE, "xsd:long", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:long", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:long", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Boolean"))
        {
            attrs.add(new Attribute(TYPE, "xsd:boolean", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:boolean", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:boolean", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equalsIgnoreCase("Short"))
        {
            attrs.add(new Attribute(TYPE, "xsd:short", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:short", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:short", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equalsIgnoreCase("Byte"))
        {
            attrs.add(new Attribute(TYPE, "xsd:byte", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:byte", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:byte", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("BigDecimal"))
        {
            attrs.add(new Attribute(TYPE, "xsd:decimal", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:decimal", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:decimal", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Hex"))
        {
            attrs.add(new Attribute(TYPE, "xsd:hexBinary", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:hexBinary",
                    XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:hexBinary", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals("Date"))
        {
            attrs.add(new Attribute(TYPE, "xsd:dateTime", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:dateTime", XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs.add(new Attribute(TYPE, "xsd_1999:dateTime", XSD_INSTANCE_NS_1999));
            }
        }
        else if (datatype.equals(XSD_BASE64BINARY))
        {
            attrs.add(new Attribute(TYPE, "xsd:base64Binary", XSD_INSTANCE_NS_2001));
            if (_using2000)
            {
                attrs.add(new Attribute(TYPE, "xsd_2000_11:base64Binary",
                    XSD_INSTANCE_NS_2000));
            }
            if (_using1999)
            {
                attrs
                    .add(new Attribute(TYPE, "xsd_1999:base64Binary", XSD_INSTANCE_NS_1999));
            }
        }
        else
        {
            // Anything else, including "int", "Element" or a custom type name, is rejected, so
            // callers must handle complex types before calling this.
            throw new SOAPException("unknown_fault_code", "Unknown datatype: "
                + datatype);
        }
        return attrs;
    }

    /**
     * Reports whether param is marked as a SOAP-encoded array, either by an xsi:type of
     * SOAP-ENC:Array or by a non-empty SOAP-ENC:arrayType attribute.
     */
    public static boolean isArrayType(Element param)
    {
        String type = null;
        // Stops at the first xsi version that has a type attribute; a later version's attribute is
        // never examined once one is found.
        for (int i = 0; i < XSD_INSTANCES.length && type == null; i++)
        {
            type = param.getAttributeValue(TYPE, Namespace.getNamespace(XSD_INSTANCES[i]));
        }

        if (type != null)
        {
            int index = type.indexOf(':');
            if (index != -1)
            {
                String prefix = type.substring(0, index);
                String val = type.substring(index + 1);
                // The prefix is resolved through param itself, so an unknown prefix or an
                // unprefixed value such as "Array" does not count as an array type here.
                Namespace ns = param.getNamespace(prefix);
                if (ns != null)
                {
                    String nsURI = ns.getURI();
                    if (nsURI.equals(SOAP_ENC_NS_URI) && ARRAY.equals(val))
                    {
                        return true;
                    }
                }
            }
        }

        // An arrayType attribute in the SOAP encoding namespace also marks an array
        String arrayType = param.getAttributeValue(ARRAY_TYPE, SOAP_ENC_NS);
        // An empty arrayType value is ignored, so it marks nothing.
        if (arrayType != null && arrayType.length() > 0)
        {
            return true;
        }
        return false;
    }

    // Deserialize one SOAP array parameter.
    public static Object deserializeArray(Element root, Element param, String defaultType)
    {
        // Builds a Java array sized to param's child count and fills it by running
        // deserializeElement on each child in document order. The array class comes from the
        // caller's Java type name when it maps to one, otherwise from the element type named in
        // arrayType.
        Object retval = null;
        String typeName = null;

        String defaultElemType;
        // A Java array name drops its "[]", so "int[]" gives "int", which later selects a
        // primitive int array.
        if (defaultType != null && defaultType.endsWith("[]"))
        {
            defaultElemType = defaultType.substring(0, defaultType.length() - 2);
        }
        else
        {
            defaultElemType = defaultType;
        }

        String arrayType = param.getAttributeValue(ARRAY_TYPE, SOAP_ENC_NS);
        // At least one source of the element type is required; with neither arrayType nor
        // defaultType the array cannot be typed.
        if (arrayType == null && defaultElemType == null)
        {
            throw new RuntimeException(
                "Unable to parse incoming array element types - no arrayType found in namespace: "
                    + SOAP_ENC_NS_URI);
        }

        List children = param.getChildren();
        int actualLen = children.size();

        if (arrayType != null)
        {
            // A value without a colon, such as "int[2]", is rejected before the brackets are
            // examined.
            int idx = arrayType.indexOf(':');
            if (idx == -1)
                throw new RuntimeException(
                    "Value of: arrayType must be namespace qualified. Found: " + arrayType);

            // Worked case: "xsd:int[3]" has lb 7 and rb 9, so typeName becomes "xsd:int" and the
            // length text becomes "3".
            int lb = arrayType.lastIndexOf('[');
            int rb = arrayType.lastIndexOf(']');
            if (lb == -1 || rb == -1 || rb < lb)
            {
                throw new RuntimeException("Malformed arrayType value: " + arrayType);
            }

            typeName = arrayType.substring(0, lb);
            // Uses the last bracket pair, so "xsd:int[][2]" leaves typeName "xsd:int[]", which
            // ends in ']' and is rejected.
            if (typeName.endsWith("]"))
            {
                throw new RuntimeException("Arrays of Arrays not supported: " + arrayType);
            }

            // Empty brackets, as in "xsd:string[]", skip the length check. A non-numeric length
            // throws NumberFormatException, and a declared length different from the child count
            // is rejected.
            String explicitLenStr = arrayType.substring(lb + 1, rb);
            if (explicitLenStr != null && explicitLenStr.length() > 0)
            {
                if (explicitLenStr.indexOf(',') != -1)
                {
                    throw new IllegalArgumentException(
                        "Multi-dimensional arrays are not supported: " + arrayType);
                }
                int explicitLen = Integer.parseInt(explicitLenStr);
                if (actualLen != explicitLen)
                {
                    throw new RuntimeException("Specified array length: " + explicitLen
                        + " does not match actual length: " + actualLen);
                }
            }
        }

        // The caller's Java type takes precedence over arrayType. Any name not in the array table,
        // except "byte", yields an IXml array.
        if (defaultElemType != null)
        {
            retval = getArrayForJavaType(defaultElemType, actualLen);
        }
        // The XSD name is used only when the Java type gave nothing. getArrayForType never returns
        // null for a non-null name, because unknown names fall back to IXml.
        if (retval == null && typeName != null)
        {
            retval = getArrayForType(typeName, actualLen);
        }

        // This can happen only when defaultType was "byte" or "byte[]" and no arrayType attribute
        // was present.
        if (retval == null)
        {
            throw new RuntimeException(
                "Unknown array type for incoming SOAP RPC Argument: " + param.getName());
        }

        // Children are read with the caller's element type; without one, the XSD class's simple
        // name is used, for example "xsd:int" gives "Integer". A name with no mapped class leaves
        // childType null, so children are read from their own xsi:type or returned as text.
        String childType = defaultElemType;
        if (childType == null && typeName != null)
        {
            Class c = getClassForXSDType(typeName);
            if (c != null)
            {
                childType = c.getName().substring(c.getName().lastIndexOf('.') + 1);
            }
        }

        // actualLen equals the child count, so every child is visited once and stored at its own
        // index.
        Iterator i = children.iterator();
        int j = 0;
        while (j < actualLen && i.hasNext())
        {
            Element elem = (Element) i.next();
            Object tmp = deserializeElement(root, elem, childType);
            try
            {
                // Array.set rejects values that do not fit the component type, for example a
                // String into an int array. That failure is wrapped with the index and both type
                // names.
                Array.set(retval, j, tmp);
                j++;
            }
            catch (Exception ase)
            {
                throw new WebAppRuntimeException(ase,
                    "SOAP Error deserializing an array of: "
                        + retval.getClass().getComponentType().getName()
                        + " child element [" + j
                        + "] was deserialized as type: " + tmp.getClass().getName());
            }
        }

        return retval;
    }

    /**
     * Turns one element into a Java value. It resolves an href to its target first. An explicit
     * xsi:type decides a leaf's conversion before defaultType does. Arrays go to deserializeArray,
     * elements with children become an Element or an XmlUtil object, and text without a usable
     * type is returned as a String. A null element gives null.
     */
    public static Object deserializeElement(Element root, Element elem, String defaultType)
    {
        try
        {
            if (elem == null)
            {
                return null;
            }

            Element derefElement = null;
            // A referring element carries no value of its own; the referenced element, renamed to
            // elem's name, is read in its place.
            String href = elem.getAttributeValue("href");
            if (href != null)
            {
                derefElement = dereference(root, elem, href);
                if (derefElement == null)
                {
                    throw new RuntimeException(
                        "Error deserializing SOAP parameter: "
                            + elem.getName()
                            + " no element found with attribute id matching href: " + href);
                }
                elem = derefElement;
            }

            // Null when there is no xsi:type or its prefix resolves to a non-schema namespace. An
            // unprefixed value is returned as written and later fails as unknown unless it names a
            // supported type.
            String xsdType = getXSDType(elem);

            boolean isArray = isArrayType(elem);
            // A caller type ending in "[]" forces array handling, except "byte[]" or a base64
            // xsi:type, which decode as a single byte array. For example "String[]" with no
            // arrayType still becomes a String array.
            if (!isArray && defaultType != null && defaultType.endsWith("[]")
                && !defaultType.equalsIgnoreCase("byte[]")
                && (xsdType == null || !xsdType.startsWith("base64")))
            {
                isArray = true;
            }
            if (isArray)
            {
                return deserializeArray(root, elem, defaultType);
            }

            // Any child element makes this a complex value, regardless of xsi:type.
            if (elem.hasChildren())
            {
                // A dereferenced element is already a detached clone. Otherwise namespaces are
                // propagated and the copy is detached, so the result stands apart from the
                // incoming document.
                if (derefElement == null)
                {
                    JDOMNamespaceUtil.propagateNamespaces(elem);
                    Element e2 = (Element) elem.clone();
                    e2.detach();
                    elem = e2;
                }

                // The caller can ask for the raw JDOM element under either its short or its
                // qualified name.
                if ("Element".equals(defaultType) || "org.jdom.Element".equals(defaultType))
                {
                    return elem;
                }

                return XmlUtil.createXml(elem);
            }

            // Leaf conversions parse this text directly. Malformed numbers throw
            // NumberFormatException, and a leaf with a base64 type but malformed content fails in
            // Base64.decode.
            String tmp = elem.getText();
            // An explicit xsi:type wins over defaultType, and an unknown one throws rather than
            // falling back to text.
            if (xsdType != null)
            {
                if (xsdType.equals(XSD_INTEGER) || xsdType.equals(XSD_INT))
                {
                    return new Integer(tmp);
                }
                else if (xsdType.equals(XSD_STRING))
                {
                    return new String(tmp);
                }
                else if (xsdType.equals(XSD_LONG))
                {
                    return new Long(tmp);
                }
                else if (xsdType.equals(XSD_FLOAT))
                {
                    return new Float(tmp);
                }
                else if (xsdType.equals(XSD_DOUBLE))
                {
                    return new Double(tmp);
                }
                else if (xsdType.equals(XSD_BOOLEAN))
                {
                    // new Boolean(String) is true only for "true" in any case; every other text,
                    // including "1", yields false.
                    return new Boolean(tmp);
                }
                else if (xsdType.equals(XSD_SHORT))
                {
                    return new Short(tmp);
                }
                else if (xsdType.equals(XSD_BYTE))
                {
                    return new Byte(tmp);
                }
                else if (xsdType.equals(XSD_DECIMAL))
                {
                    return new BigDecimal(tmp);
                }
                else if (xsdType.equals(XSD_HEXBINARY))
                {
                    return new Hex(tmp);
                }
                else if (xsdType.equals(XSD_DATE))
                {
                    return getDate(tmp);
                }
                else if (xsdType.equals(XSD_BASE64BINARY) || xsdType.equals(XSD_BASE64))
                {
                    return parseBase64Binary(tmp);
                }
                else
                {
                    throw new RuntimeException("Unsupported/Unknown XSD type: '" + xsdType
                        + "'");
                }
            }
            else if (defaultType != null)
            {
                // "String", "Integer", "int" and "BigDecimal" must match exactly, while the other
                // names also accept any case, so "Long" and "long" both give a Long.
                if (defaultType.equals("String"))
                {
                    return tmp;
                }
                else if (defaultType.equals("Integer") || defaultType.equals("int"))
                {
                    return new Integer(tmp);
                }
                else if (defaultType.equalsIgnoreCase("long"))
                {
                    return new Long(tmp);
                }
                else if (defaultType.equalsIgnoreCase("double"))
                {
                    return new Double(tmp);
                }
                else if (defaultType.equalsIgnoreCase("float"))
                {
                    return new Float(tmp);
                }
                else if (defaultType.equalsIgnoreCase("boolean"))
                {
                    return new Boolean(tmp);
                }
                else if (defaultType.equalsIgnoreCase("short"))
                {
                    return new Short(tmp);
                }
                else if (defaultType.equalsIgnoreCase("byte"))
                {
                    return new Byte(tmp);
                }
                else if (defaultType.equalsIgnoreCase("byte[]"))
                {
                    return parseBase64Binary(tmp);
                }
                else if (defaultType.equals("BigDecimal"))
                {
                    return new BigDecimal(tmp);
                }
                else if (defaultType.endsWith("Date"))
                {
                    return getDate(tmp);
                }
                else if (defaultType.equals("Hex"))
                {
                    return new Hex(tmp);
                }
            }
            // Reached with no type at all, or with a defaultType that no branch recognizes, for
            // example a custom class name; the raw text is returned.
            return elem.getText();
        }
        catch (RuntimeException thr)
        {
            throw thr;
        }
    }

    /**
     * Returns the decoded bytes as byte[] typed as Object.
     */
    private static Object parseBase64Binary(String val)
    {
        byte retval[] = Base64.decode(val);
        return retval;
    }

    /**
     * Resolves a same-document reference "#id" against root, returning a detached copy of the
     * target that looks like an inline parameter, or null when no element has that id.
     */
    private static Element dereference(Element root, Element elem, String href)
    {
        // Only fragment references are handled; an empty href or one without a leading '#' throws.
        if (href.length() > 0 && href.charAt(0) == '#')
        {
            href = href.substring(1);
            Element retval = getElementByID(root, href);
            if (retval != null)
            {
                // The copy takes the referring element's name and loses its id and SOAP-ENC:root
                // attributes. The target in root is not renamed, although propagateNamespaces runs
                // on it before it is cloned.
                String tmpName = elem.getName();
                JDOMNamespaceUtil.propagateNamespaces(retval);
                retval = (Element) retval.clone();
                retval.detach();
                retval.setName(tmpName);
                retval.removeAttribute("id");
                Attribute a = retval.getAttribute("root", SOAP_ENC_NS);
                if (a != null)
                {
                    retval.removeAttribute(a);
                }
            }
            return retval;
        }
        throw new RuntimeException(
            "SOAP Parameter deserializatoin error - cannot dereference href=\"" + href
                + "\"");
    }

    /**
     * Depth-first, pre-order search that checks elem itself before its children and returns the
     * first element whose id equals href.
     */
    private static Element getElementByID(Element elem, String href)
    {
        Element retval = null;
        if (elem == null)
        {
            return null;
        }
        String thisId = elem.getAttributeValue("id");
        if (href.equals(thisId))
        {
            retval = elem;
        }
        else
        {
            List elems = elem.getChildren();
            if (elems == null)
            {
                return null;
            }
            Iterator i = elems.iterator();
            while (i.hasNext() && retval == null)
            {
                Element e = (Element) i.next();
                retval = getElementByID(e, href);
            }
        }
        return retval;
    }

    /**
     * Case-insensitive scan of JAVA_TYPE_MAPPING, returning null for unknown names such as "Date".
     * A null javaType throws NullPointerException.
     */
    public static Class getClassForJavaType(String javaType)
    {
        for (int i = 0; i < JAVA_TYPE_MAPPING.length; i++)
        {
            if (javaType.equalsIgnoreCase((String) JAVA_TYPE_MAPPING[i][0]))
            {
                return (Class) JAVA_TYPE_MAPPING[i][1];
            }
        }
        return null;
    }

    /**
     * Case-sensitive, so "int" gives int.class while "Integer" gives Integer.class, and "byte"
     * gives null.
     */
    public static Class getClassForJavaArrayType(String javaType)
    {
        for (int i = 0; i < JAVA_ARRAY_TYPE_MAPPING.length; i++)
        {
            if (javaType.equals((String) JAVA_ARRAY_TYPE_MAPPING[i][0]))
            {
                return (Class) JAVA_ARRAY_TYPE_MAPPING[i][1];
            }
        }
        return null;
    }

    /**
     * Only the literal "xsd:" prefix is stripped. "xsd_1999:int" or "s:int" keep their prefix,
     * fail to match and yield null, which getArrayForType then treats as a custom type.
     */
    public static Class getClassForXSDType(String xsdType)
    {
        if (xsdType.startsWith("xsd:"))
        {
            xsdType = xsdType.substring(4);
        }
        for (int i = 0; i < XSD_JAVA_TYPE_MAPPING.length; i++)
        {
            if (xsdType.equalsIgnoreCase((String) XSD_JAVA_TYPE_MAPPING[i][0]))
            {
                return (Class) XSD_JAVA_TYPE_MAPPING[i][1];
            }
        }
        return null;
    }

    /**
     * The Java type name (as Class.getName gives it) for an XSD type, or null when it has none.
     */
    public static String getJavaTypeForXSDType(String xsdType)
    {
        // For example "xsd:int" gives "java.lang.Integer", and "dateTime" gives null because it
        // has no table row.
        Class cls = getClassForXSDType(xsdType);
        return cls == null ? null : cls.getName();
    }

    /**
     * A string value read as deserializeElement reads the text of an element of the given type.
     */
    public static Object deserializeString(String value, String type)
    {
        // The element has only text and no attributes, so xsdType is null and the type name alone
        // selects the conversion. A type ending in "[]", such as "int[]", yields an empty array
        // because the element has no children.
        Element elem = new Element("value");
        elem.setText(value);
        return deserializeElement(elem, elem, type);
    }

    /**
     * Returns the first row whose class can be assigned to cls, so Integer.class gives "int",
     * Object.class gives "string" from the first row, and Date.class gives null.
     */
    public static String getXSDTypeForClass(Class cls)
    {
        for (int i = 0; i < XSD_JAVA_TYPE_MAPPING.length; i++)
        {
            if (cls.isAssignableFrom((Class) XSD_JAVA_TYPE_MAPPING[i][1]))
            {
                return (String) XSD_JAVA_TYPE_MAPPING[i][0];
            }
        }
        return null;
    }

    /**
     * Unknown XSD names become IXml arrays of the given length; only a null name returns null.
     */
    public static Object getArrayForType(String typeName, int length)
    {
        Class c = null;
        if (typeName != null)
        {
            c = getClassForXSDType(typeName);
        }
        if (c == null && typeName != null) // Must be a custom type
        {
            c = IXml.class;
        }
        if (c != null)
        {
            return Array.newInstance(c, length);
        }
        return null;
    }

    /**
     * Builds the array from the case-sensitive Java table, so "int" gives int[] and "Integer"
     * gives Integer[].
     */
    public static Object getArrayForJavaType(String typeName, int length)
    {
        Class c = null;
        if (typeName != null)
        {
            c = getClassForJavaArrayType(typeName);
        }
        // Unknown names become IXml arrays. "byte" is excluded and returns null so that
        // deserializeArray can fall back to the XSD element type.
        if (c == null && typeName != null && !typeName.equals("byte")) // Must be a
                                                                       // custom type
        {
            c = IXml.class;
        }
        if (c != null)
        {
            return Array.newInstance(c, length);
        }
        return null;
    }

    /**
     * Returns the local name of the first xsi:type whose prefix resolves to a schema or SOAP
     * encoding namespace, for example "xsd:int" gives "int" and "SOAP-ENC:base64" gives "base64".
     */
    public static String getXSDType(Element param)
    {
        for (int i = 0; i < XSD_INSTANCES.length; i++)
        {
            String tmp = param.getAttributeValue(TYPE, Namespace
                .getNamespace(XSD_INSTANCES[i]));
            if (tmp != null)
            {
                int idx = tmp.indexOf(':');
                if (idx != -1)
                {
                    String type = tmp.substring(idx + 1);
                    String prefix = tmp.substring(0, idx);
                    Namespace ns = param.getNamespace(prefix);
                    // A prefix that resolves elsewhere does not end the search; the next xsi
                    // version is still checked, and null results if none qualifies.
                    if (ns != null
                        && (ns.equals(XSD_NS_2001) || ns.equals(XSD_NS_2000)
                            || ns.equals(XSD_NS_1999) || ns.equals(SOAP_ENC_NS)))
                    {
                        return type;
                    }
                }
                else
                {
                    // An unprefixed value is returned unchanged without any namespace check.
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Formats in UTC with milliseconds and a literal Z, for example the epoch gives
     * "1970-01-01T00:00:00.000Z". A null value gives an empty string, and a new formatter is built
     * on each call.
     */
    public static String getDateTimeText(Date value)
    {
        String retval = "";
        SimpleDateFormat sdf_ms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'");
        sdf_ms.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (value != null)
        {
            retval = sdf_ms.format(value);
        }
        return retval;
    }

    /**
     * Parses xsd:dateTime text into a Date. It returns null for null or blank input. It tries the
     * fixed UTC pattern first, then a hand parser that accepts any number of fractional digits and
     * a +hh:mm or -hh:mm offset.
     */
    public static Date getDate(String value)
    {
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (value == null)
        {
            return null;
        }
        value = value.trim();
        if (value.equals(""))
        {
            return null;
        }

        //
        // Try the exact format first. If that fails, parse the
        // ISO format yyyy-mm-dd'T'HH:mm:ss[.f*][+-hh:mm][Z] by hand.
        // If that also fails, throw an IllegalArgumentException.
        //
        try
        {
            // This succeeds for text in the exact pattern, such as "2004-05-06T10:00:00.123Z".
            // Anything else reaches the hand parser below.
            date = sdf.parse(value);
            return date;
        }
        catch (java.text.ParseException pe1)
        { /* fall through */
        }

        // try converting the date, from format, yyyy-MM-dd'T'HH:mm:ss[.f*][zzzz] into a
        // format that Java can read
        try
        {
            // Nineteen characters is the shortest complete "yyyy-MM-ddTHH:mm:ss".
            if (value.length() < 19)
            {
                throw new ParseException("", 0);
            }

            // Parse date/Time
            int pos = 0;
            // Separator positions are checked first, so text such as "2004-5-06T..." is rejected
            // before any digits are parsed.
            if (value.charAt(4) != '-' || value.charAt(7) != '-' || value.charAt(10) != 'T')
            {
                throw new ParseException("", 0);
            }
            if (value.charAt(13) != ':' || value.charAt(16) != ':')
            {
                throw new ParseException("", 0);
            }
            // The whole seconds are read as UTC by appending ".000Z" to the first 19 characters.
            // The fraction and the offset are then added to that instant in milliseconds.
            try
            {
                // milliseconds are handled below
                date = sdf.parse(value.substring(0, 19) + ".000Z");
            }
            catch (Exception e)
            {
                throw new ParseException("", 0);
            }
            pos = 19;

            // Parse milliseconds
            if (pos < value.length() && value.charAt(pos) == '.')
            {
                // On this path ".5" is padded to "500", and ".1235" takes "123" and rounds up on
                // the 5 to 124. A bare "." reads as 0 ms and then continues at the offset.
                int milliseconds = 0;
                pos++;

                // Get all digits, then read first 3 characters of that
                int start = pos;
                while (pos < value.length() && Character.isDigit(value.charAt(pos)))
                    pos++;
                String decimal = value.substring(start, pos);
                if (decimal.length() == 3)
                {
                    milliseconds = Integer.parseInt(decimal);
                }
                else if (decimal.length() < 3)
                {
                    milliseconds = Integer.parseInt((decimal + "000").substring(0, 3));
                }
                else
                {
                    milliseconds = Integer.parseInt(decimal.substring(0, 3));
                    if (decimal.charAt(3) >= '5')
                    {
                        milliseconds++;
                    }
                }
                date.setTime(date.getTime() + milliseconds);
            }

            // Parse Timezone
            if (pos + 5 < value.length()
                && (value.charAt(pos) == '+' || value.charAt(pos) == '-'))
            {
                // An offset must be exactly sign, two digits, colon, two digits.
                if (!Character.isDigit(value.charAt(pos + 1))
                    || !Character.isDigit(value.charAt(pos + 2))
                    || value.charAt(pos + 3) != ':'
                    || !Character.isDigit(value.charAt(pos + 4))
                    || !Character.isDigit(value.charAt(pos + 5)))
                {
                    throw new ParseException("", 0);
                }

                int hours, mins, milliseconds;
                hours = (value.charAt(pos + 1) - '0') * 10 + (value.charAt(pos + 2) - '0');
                mins = (value.charAt(pos + 4) - '0') * 10 + (value.charAt(pos + 5) - '0');
                // The offset becomes signed milliseconds. A '+' offset is subtracted, so
                // "2004-05-06T10:00:00+02:00" yields 08:00 UTC.
                milliseconds = (hours * 60 + mins) * 60 * 1000;
                if (value.charAt(pos) == '+')
                {
                    milliseconds = -milliseconds;
                }
                date.setTime(date.getTime() + milliseconds);
                pos += 6;
            }
            // A trailing Z is accepted after the time or after an offset.
            if (pos < value.length() && value.charAt(pos) == 'Z')
            {
                pos++;
            }
            // Any leftover characters reject the whole value, which then reaches the error below.
            if (pos < value.length())
            {
                throw new ParseException("", 0);
            }

            return date;
        }
        catch (ParseException pe2)
        { /* fall through */
        }

        synchronized (sdf)
        {
            // The message quotes the trimmed input and the fixed pattern that was tried first.
            throw new IllegalArgumentException("String '" + value
                + "' represents no valid " + "Date for this Deserializer; " + "try "
                + sdf.toPattern() + ".");
        }
    }
}
