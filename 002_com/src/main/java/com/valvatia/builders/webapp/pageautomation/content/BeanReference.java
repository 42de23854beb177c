/*
 * Represents a container whose data is a bean or a collection of beans. It records the bean class
 * name, a collection flag and the variable it is bound to. That variable also becomes
 * dataSourceOverride, so BeanDataSourceManager resolves the bean as a variable. A collection
 * always counts as repeated. For paging, decoratePagingAssistant adds a linked retriever variable
 * and a hidden init method that fetches a BeanCollectionDataRetriever for this data source, then
 * points the paging assistant at that variable. Row add and remove methods are generated only when
 * the page has no RedirectToPage property.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**
 * A variant which is based on beans
 * rather than some XML variant.
 * <p>
 * It will create and attach a method to help manage cursor support and implement paging.
 *
 */
public class BeanReference extends Container {

    private String classname = null;
    private boolean isCollection = false;
    private String originalVariable = null;

    public BeanReference(WebApp webApp,
                            BuilderCall builderCall,
                            Container parent, String name, String type,
                            String variableName,
                            String classname )
    {
        super(webApp, builderCall, parent, name, type, null);
        this.classname = classname;
        this.dataSourceOverride = variableName;
        this.originalVariable = variableName;
        setDefaultLabel(name);
        // force bean data manager
        putLocalProperty("DataSourceManager",new BeanDataSourceManager());
    }

    /**
     * Builds a Variables reference to the bound variable, so "orders" gives "${Variables/orders}".
     */
    protected String getOriginalVariableReference()
    {
        return "${Variables/"+originalVariable+"}";
    }


    public static final String BEANCURDS_RETRIEVER_CLASS =
        "com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever";

    protected void decoratePagingAssistant(PagingAssistant pa)
    {
        // An assistant named "pager" gets the variable "pager_retriever" and the method
        // "pager_retrieverInit".
        String bcrname = pa.getName() + "_retriever";
        String instantiateMethodName =bcrname + "Init";
        Variable bcr = webApp.addLinkedObjectVariable(bcrname,
                      BEANCURDS_RETRIEVER_CLASS);
        bcr.setInstantiateMethod(instantiateMethodName);
        bcr.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        Method m = webApp.addMethod(instantiateMethodName);
        m.setReturnType(BEANCURDS_RETRIEVER_CLASS);
        StringBuffer sb = new StringBuffer("{\n");
        sb.append("    Object o = BeanCollectionDataRetriever.").
            append("getRetriever( webAppAccess, \"");
        String s = getDataSourceString();
        // With no data source the method returns after adding the variable and the method, but
        // before setting a body or changing the assistant.
        if (s == null) {
            return ;// fail
        }
        // A plain name becomes "${Variables/name}" when the WebApp has such a variable, and
        // "${MethodCall/name}" otherwise. Strings starting with "$" are passed through as they
        // are.
        if (!s.startsWith("$")) {
            if (webApp.getVariable(s) == null) {
                // A method call!
                s = StringUtil.strcat("${MethodCall/", s, "}");
            } else {
                s = StringUtil.strcat("${Variables/", s, "}");
            }
        }
        sb.append(s).append("\");\n");
        sb.append(StringUtil.strcat("    return (", BEANCURDS_RETRIEVER_CLASS, ")o;\n"));
        sb.append("}\n");
        m.setBody(sb.toString());
        m.addImport(BEANCURDS_RETRIEVER_CLASS);
        m.setVisibility(WebAppObject.NEVER_VISIBLE);
        // The assistant now reads from the retriever variable, using the "Custom" source type.
        pa.setDataSource( bcrname);
        pa.setSourceData_Type("Custom");
    }

    protected void addMethodsForAddAndRemoveRow()
    {
        Page page = getPage();
        String autoForward = (String)page.getProperty("RedirectToPage");
        if (autoForward != null)
            return;
        // IsBean defaults to true. When it is false, the plain Container row methods are used
        // instead.
        boolean countAsBean = getBooleanProperty("IsBean", true);

        if (!countAsBean)
        {
            super.addMethodsForAddAndRemoveRow();
        }
        else
        {
            String createRowMethod = getStringProperty("CreateMethod",null);
            if (createRowMethod != null)
            {
                // add the method for creating a row
                addMethodForAddRow();
            }

            // check delete method type - beans only support delete by ordinal

            String deleteMethodType = getStringProperty("DeleteMethodType", "None");
            // "None" (case-insensitive) adds no delete method. "byOrdinalNoRemove" adds one only
            // when DeleteMethod is set and otherwise reports an error. Any other type also reports
            // an error.
            if (!deleteMethodType.equalsIgnoreCase("None"))
            {
                if (deleteMethodType.equalsIgnoreCase("byOrdinalNoRemove"))
                {
                    String deleteMethodName = getStringProperty("DeleteMethod",null);
                    if (deleteMethodName != null)
                    {
                        super.addMethodForRemoveRow();
                    } else {
                        // report error msg
                         builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("BeanReference.Delete_Method_missing._1"));
                    }
                } else {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                        Messages.getString("BeanReference.When_using_Beans,_only___by_Ordinal_(skips_remove_step)___is_supported_2"));
                }
            }
        }

    }

    public void setIsCollection(boolean v)
    {
        isCollection = v;
    }

    public String getClassname()
    {
        return classname;
    }

    public boolean isCollection()
    {
        return isCollection;
    }

    protected String getLoopVarType()
    {
        return "Object";
    }

    public String toString()
    {
        return "BeanReference:  " + (node == null ? "Nodeless!\n" : "Has Node\n") + "class=" + classname +
                                "\n" + super.toString();
    }


    /**
     * A collection of beans is always repeated.
     */
    public boolean isRepeated()
    {
        // A collection counts as repeated even when the superclass does not.
        return isCollection() || super.isRepeated();
    }


    /**
     * Used by parent to determine datasource (if parent repeating) else is called
     * to obtain basic datasource (for current loop variable if repeating)
     */
    public String getRepeatingParentDataSourceString()
    {
        // Delegates to the applied data source, so parents and the loop setup see the same
        // resolved string.
        return getAppliedDataSourceString();
    }

}
