package com.valvatia.common;

import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.schema.Schema;
import com.valvatia.util.schema.SchemaFactory;

import java.io.IOException;

/**
 * This class represents a parameter
 */
public class Parameter {

    /**
     * Create a Parameter object with the model object.
     * 
     * @param model
     *            the model object.
     */
    public Parameter(Model model) {
        this.model = model;
    }

    /**
     * Return the parameter xpath context. The xpath context is used to support the type checking of the parameter when input
     * the value of the parameter.
     * 
     * @return the parameter xpath context.
     */
    public XPathContext getXPathContext() {
        return xpathContext;
    }

    /**
     * XPathContext context is used to support the type checking of the parameter when input the value of the parameter. Set
     * new XPathContext into the parameter.
     * 
     * @param xpathContext
     *            the new xpath context.
     */
    public void setXPathContext(XPathContext xpathContext) {
        this.xpathContext = xpathContext;
    }

    /**
     * Return the name of this parameter. The parameter name is in the type description.
     * 
     * @return the name of this parameter.
     */
    public String getName() {
        return getTypeInfo().getAttribute("name");
    }

    /**
     * Set the name of this parameter.
     * 
     * @param name
     *            the new name of this parameter.
     */
    public void setName(String name) {
        data = null;
        TaggedData types = model.getParameterDescriptions();
        if (null != types) {
            typeInfo = types.getExactElement(new StringBuffer("parameter[@name=").append(name).append("]").toString());
        }
        if (null == typeInfo) {
            typeInfo = new TaggedData(types, "parameter");
            // Set parameter's name attribute.
            typeInfo.setAttribute("name", name);
        }
    }

    /**
     * Return the type info of the parameter. If this is a new parameter, it will return null. Otherwise, it will return the
     * type info for this filled parameter.
     * 
     * @return the type info of the parameter. Null if it is a new parameter.
     */
    private TaggedData getTypeInfo() {
        return typeInfo;
    }

    /**
     * Set the type info in this parameter data.
     * 
     * @param typeInfo
     *            the new type info of this parameter.
     */
    public void setTypeInfo(TaggedData typeInfo) {
        this.typeInfo = typeInfo;
    }

    /**
     * Return the value of this parameter. If this parameter is new, the there is not parameter data yet. create an empty
     * tagged data for it and return it. Otherwise, return the parameter data back.
     * 
     * @return the parameter value(tagged data ) for this parameter.
     */
    public TaggedData getData() {

        if (data == null) {
            TaggedData params = model.getParameters();
            if (params != null) {
                data = params.getExactElement(getName());
                if (data == null) {
                    data = params.addElement(getName()); /* This is an intentional side effect */
                }
            }
        }
        return data;
    }

    /**
     * Set the value of this parameter.
     * 
     * @param data
     *            the tagged data for the value of this parameter. The tagged data should be the parameter value, not parameter
     *            + value.
     */
    public void setData(TaggedData data) {
        this.data = data;
    }

    /**
     * Return the schema path of this parameter. Schema tells the type of the parameter value.
     * 
     * @return the schema path of this parameter. Null if there is no schema path available.
     */
    public String getSchemaPath() {
        TaggedData typeInfo = getTypeInfo();
        if (typeInfo == null) {
            return null;
        }
        return typeInfo.getAttribute("schemaPath");
    }

    /**
     * Set the schema path of this parameter.
     * 
     * @param schemaPath
     *            the new schema path of this parameter.
     */
    public void setSchemaPath(String schemaPath) {
        TaggedData typeInfo = getTypeInfo();
        typeInfo.setAttribute("schemaPath", schemaPath);
    }

    /**
     * Set the feature id of this parameter.
     * 
     * @param featureID
     *            the new feature id of this parameter.
     */
    public void setFeatureID(String featureID) {
        TaggedData typeInfo = getTypeInfo();
        typeInfo.setAttribute("featureid", featureID);
    }

    /**
     * Return the type of this parameter. The type is used to tell type of the parameter value. The type is a part of type
     * descriptions. It could be null if there is no type available.
     * 
     * @return the type of this parameter. Null if there is no type available.
     */
    public String getType() {
        TaggedData typeInfo = getTypeInfo();
        if (typeInfo == null) {
            return null;
        }
        return typeInfo.getAttribute("type");
    }

    /**
     * Set the type of this parameter.
     * 
     * @param type
     *            the new type of this parameter.
     */
    public void setType(String type) {
        TaggedData typeInfo = getTypeInfo();
        typeInfo.setAttribute("type", type);
    }

    /**
     * Return the data description of this parameter, made from the schema path and type of this parameter.
     * 
     * @return the data description of this paramter.
     * @throws IOException
     *             if caused by SchemaFactory.
     */
    public DataDescription getDataDescription() throws IOException {
        String schemaPath = getSchemaPath();
        String type = getType();
        Schema schema = SchemaFactory.createSchema(getXPathContext(), schemaPath);
        return schema.getDataDescription(type);
    }

    /**
     * Set the value of this parameter. If the value is not XML, the value will be set to the text node of the parameter
     * value. If the value is XML, the parameter value will be changed totally.
     * 
     * @param val
     *            the value of this paramter.
     * @exception Exception
     *                if caused by this.getDataDescription() call
     */
    public void setValue(String val) throws Exception {
        Exception e = null;

        if (null == val) {
            TaggedData data = getData();
            data.removeChildren();
            data.removeTextNode();
            return;
        }

        DataDescription dd = getDataDescription();
        String typeName = null;
        try {
            typeName = dd.getTypeName();
        } catch (Exception x) {
            e = x;
        }

        if ((typeName == null) || (typeName.equals(""))) {
            // Try seeing if it's XML...
            if (isXML(val)) {
                /*
                 * Get the parameter name. Remove the old parameter value from the parameters list if the old parameter value is
                 * there.
                 */
                TaggedData data = getData();
                if (data != null) {
                    model.getParameters().removeExactChild(data.getElementName());
                }
                /*
                 * Construct the parameter value xml document from the input string. Add the parameter value into the parameters
                 * list of the parameter model.
                 */
                String paramName = getName();
                data = new TaggedData();
                String beginTag = new StringBuffer("<").append(paramName).append(">").toString();
                String endTag = new StringBuffer("</").append(paramName).append(">").toString();
                String paramStr = new StringBuffer(beginTag).append(val).append(endTag).toString();
                data.setFromString(paramStr);
                setData(data);
                model.getParameters().addElement(data);
            } else {
                /*
                 * if the parameter value is not XML, then set the parameter value as the text node of the parameter value data.
                 */
                TaggedData data = getData();
                data.removeChildren();
                data.removeTextNode();
                data.addText(val);
            }
        } else {
            if (dd.isSimpleType()) {
                TaggedData data = getData();
                data.removeChildren();
                data.removeTextNode();
                data.addText(val);
            } else {

                TaggedData value = new TaggedData();
                value.setFromString("<x>" + val + "</x>");
                if (!dd.validate(value)) {
                    throw new RuntimeException("Type Mismatch:" + value.getElementName() + " is not of type '" + getType()
                            + "'");
                }
                TaggedData data = getData();
                data.removeChildren();
                data.removeTextNode();
                data.moveTaggedDataChildren(value);
            }
        }

        if (e != null) {
            throw e;
        }
    }

    /**
     * Check if a string is XML. If the index of "<" is greater than 0, check if all the characters before "<" are white
     * space. if not, then not XML.
     * 
     * @param value
     *            the string to be checked
     * @return the flag of the string
     */
    private boolean isXML(String value) {
        if ((value == null) || (value.length() == 0)) {
            return false;
        }
        int p = value.indexOf("<");
        if (p < 0) {
            return false;
        }
        if (p == 0) {
            return true;
        }
        for (int i = 0; i < p; i++) {
            char ch = value.charAt(i);
            if (!Character.isWhitespace(ch)) {
                return false;
            }
        }
        return true;
    }

    private Model model = null;
    private XPathContext xpathContext = null;
    private TaggedData typeInfo = null;

    /* data is not a copy of the associated data */
    private TaggedData data = null;

};
