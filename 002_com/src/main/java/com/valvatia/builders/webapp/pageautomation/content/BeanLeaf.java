/*
 * Models a page field backed by one bean property. The constructor uses reflection to look for a
 * public method named "set" + ucAttr on the bean class. If it finds one, it records the method's
 * name and first parameter type; if not, the leaf becomes read-only. addAssignmentCode later uses
 * the recorded setter to emit the statement that stores a submitted string in the bean. The JSP
 * read method set through setWebAppMethodForJSP is what BeanDataSourceManager places in the leaf's
 * display expression.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.lang.reflect.Method;

/**
 * A modification of WebAppLeaf which uses a bean as the
 * underlying data source.
 */
public class BeanLeaf extends Leaf
{

    private String setterName = null;
    private Class setterArgClass = null;
    private Class clazz = null;
    private String ucAttr = null;
    private String webappJSPMethod = null;

    /**
     * @return the WebApp method used by the JSP to read the attribute
     */

    public String getWebappJSPMethod()
    {
        return webappJSPMethod;
    }




    /**
     * Creates the leaf and looks up the bean setter for the attribute.
     *
     */
    public BeanLeaf(WebApp webApp, BuilderCall builderCall, Container parent,
                                                    String name, String type,
                                                    Class clazz,
                                                    String ucAttr )
    {
        super(webApp, builderCall, parent, name, type);
        this.clazz = clazz;
        this.ucAttr = ucAttr;
        putLocalProperty("DataSourceManager",new BeanDataSourceManager());
        putLocalProperty("NoAssignIfValidationError", new Boolean(true));
        // findSetter returns the first public method whose name matches, in the order
        // Class.getMethods lists them. Parameter types are not compared.
        Method setter = findSetter(clazz, StringUtil.strcat("set",ucAttr));
        if (setter != null)
        {
            setterName = setter.getName();
            setterArgClass = setter.getParameterTypes()[0];
        } else {
            // no setter: output only, nothing to save.
            setIsReadOnly(true);
            setInputOutputType(1);
        }
    }

    /**
     * Emits "    <dataRootName>.<setter>(<value>);" with the value converted to the setter's
     * argument type. Nothing is emitted when no setter was found.
     */
    protected void addAssignmentCode(StringBuffer buffer,
                                    String dataRootName, String valueStr)
    {
        String value = valueStr;
        String classname = null;
        // first convert my type
        Class c = getSetterArgClass();
        if (c == null) return;
        classname = c.getName();

        // For java.util.Date, a null or empty string becomes null and anything else goes to new
        // java.util.Date(...); valueStr appears three times in that expression. Other non-String
        // types go through DataConverter.to<Type> with any "java.lang." prefix removed, so
        // java.lang.Integer gives toInteger(...) and int gives toint(...).
        if (!classname.equals(String.class.getName()))
        {
            // convert the string value to the setter's argument type
            StringBuffer sb = new StringBuffer();
            if (classname.equals("java.util.Date"))
            {
                sb.append(valueStr).append(" == null || ");
                sb.append(valueStr).append(".length() == 0 ? null : ");
                sb.append("new java.util.Date(").append(valueStr).append(")");
            } else {
                sb.append("com.valvatia.webapp.DataConverter.to");
                String s = getSetterArgClass().getName();
                if (s.startsWith("java.lang."))
                    s = s.substring(10);
                sb.append( s ).append("(").append(valueStr).append(")");
            }
            value = sb.toString();
        }

        {
            buffer.append("    ").append(dataRootName).append(".");
            buffer.append(getSetterName()).append("(").append(value);
            buffer.append(");\n");
        }
    }

    private Method findSetter(Class clazz, String mName)
    {
        // Names not starting with "set" yield null, which the constructor treats as no setter.
        if (mName == null || ! mName.startsWith("set"))
            return null;
        Method[] m = clazz.getMethods();
        int i;
        for (i=0; i<m.length; i++)
            if (m[i].getName().equals(mName))
                return m[i];
        return null;
    }

    /**
     * The PutAssignInTryCatch property counts as validation even when the superclass reports none.
     */
    public boolean hasValidation()
    {
        // PutAssignInTryCatch also counts as validation
        return super.hasValidation() || getBooleanProperty("PutAssignInTryCatch", false);
    }

    public Class getSetterArgClass()
    {
        return setterArgClass;
    }


    public void setWebAppMethodForJSP(String methodname)
    {
        webappJSPMethod = methodname;
    }

    public String getSetterName()
    {
        return setterName;
    }


      public boolean generateJSP(GenContext genContext, String nameMorphSuffix)
    {
        return super.generateJSP(genContext, nameMorphSuffix );
    }

    public Object clone()
    {
        // The copy is created with a null parent and repeats the setter lookup. It then receives
        // the JSP method and the remaining state through copyTo.
        BeanLeaf result = new BeanLeaf(webApp, builderCall, null,
                                                               name, type,
                                                                       clazz,
                                                                    ucAttr );
        result.setWebAppMethodForJSP(getWebappJSPMethod());
        copyTo(result);
        return result;
    }

}
