/*
 * Builds the data-source strings that bean-backed page elements use to read their values, and
 * generates the Java that copies submitted values back into beans. The constructor makes "." the
 * separator between data-source parts. getAppliedDataSourceString picks a builder by element kind.
 * For a leaf it yields a ${Java/...} call of a WebApp method on the parent bean with the attribute
 * name. For a bean reference it yields a variable lookup or a cast plus accessor on the parent,
 * and any other element gets its plain data-source string, wrapped when it starts with a reference
 * type. Leaf and bean-reference strings are built from the parent's applied string, so resolution
 * walks up the container tree.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.ReferenceGenerator;

/**
 * Util methods to manage and construct DataSource strings for bean based
 * data, where the parts of a data source are separated by ".".
 */
public class BeanDataSourceManager extends WebAppDataSourceManager
{

    public BeanDataSourceManager()
    {
        super();
        setDataSourceSeparator(".");
        setLoopVarType(1);
    }

    /**
     * Appends to the context buffer the code that fetches this container's bean from the variables
     * and then runs the children's save code against it. The generated local is the container name
     * with its first letter lowercased, so "Order" gives "order". Returns false and appends
     * nothing when the children produce no save code.
     */
    protected boolean addDataSaveCodeForNormalContainer(Container s,
                                CodeGenerationContext context,
                                String dataRootName, String requestInputsSuffix)
    {
            boolean result = false;
            String varName = s.getDataSourceString();
            String elemName = s.getName();
            elemName= StringUtil.lcFirstChar(elemName);
            // A repeated container hands its children the name "<elem>_Suffix", which the
            // generated loop below declares per row, so each row reads its own request inputs.
            if (s.isRepeated())
                requestInputsSuffix = elemName + "_Suffix";

            // pass on the repeat-morphing
        String childrenCode = s.getChildrenDataSaveCode(context,elemName,
                            requestInputsSuffix,true);
        if (childrenCode != null)
        {
        StringBuffer buffer = context.getBuffer();
        // The cast assumes every container reaching this point is a BeanReference; any other
        // Container fails here with ClassCastException during generation.
        BeanReference beanRef = (BeanReference)s ;
        String classname =  beanRef.getClassname();
        // For a collection the generated code iterates the collection variable and casts each
        // element to the bean class. The index starts at 1 and is post-incremented, so rows get
        // the suffixes "_1", "_2" and so on.
        if ( beanRef.isCollection())
        {
            // must iterate and fill
            buffer.append("\n    java.util.Collection ").append(elemName);
            buffer.append("Coll = (java.util.Collection)variables.getObject(\"")
                .append(varName);
            buffer.append("\");\n    java.util.Iterator ").append(elemName)
               .append("Iter = ");
            buffer.append(elemName).append(
                "Coll.iterator();\n    int ").append(elemName) ;
            buffer.append("Index = 1;\n    while (").append(elemName);
            buffer.append("Iter.hasNext()) {\n        ").append(classname) ;
            buffer.append(" ").append(elemName).append(
                           " = (").append(classname).append(")") ;
            buffer.append(elemName).append("Iter.next();\n        String ") ;
            buffer.append(elemName).append(
             "_Suffix = \"_\" + ").append(elemName).append("Index++;\n");
            // Indented twice, once for the method body and once for the while loop body.
            childrenCode = context.indent(childrenCode);
            childrenCode = context.indent(childrenCode);
            buffer.append(childrenCode);
            buffer.append("}\n");
        } else {
            // cast it.
            buffer.append("\n    ").append(classname);
            buffer.append(" "+elemName+" = ("+classname+")");
            buffer.append("variables.getObject(\"").append(varName).append("\");\n");
            // check for null. If null... trouble. throw exception.
            buffer.append("    if (").append(elemName).append(
                                            " == null)\n    {\n");
            buffer.append("        throw new IllegalArgumentException(\"" +
                        "target object in variable "+varName+
                            " (class="+classname+") is null\");\n");
            buffer.append("    }\n");
            childrenCode = context.indent(childrenCode);
            buffer.append(childrenCode);
        }
            result = true;
        }
        return result;
    }

     /**
     * Get the ongoing value for this element, using the DataSource.
     *
     * @param element the target data source
     * @return ongoing
     */
    public String getAppliedDataSourceString(Element element)
    {
        String result = null;
        if (element instanceof Leaf)
            result = getLeafAppliedDataSourceString((Leaf)element);
        else if (element instanceof BeanReference)
            result = getBeanRefAppliedDataSourceString((BeanReference)element);
        else
            result = getStandardAppliedDataSourceString(element);
        return result;
    }

    /**
     * A non-null data source that ReferenceGenerator accepts as starting with a reference type
     * becomes "${" + source + "()}". Null and all other strings are returned unchanged.
     */
    protected String getStandardAppliedDataSourceString(Element element)
    {
        String result = element.getDataSourceString();
        if (result != null && ReferenceGenerator.startsWithLegalRefType( result )) {
            result = StringUtil.strcat("${", result, "()}" );
        }
        return result;
    }

    /**
     * Get the ongoing value for this bean reference, using the DataSource.
     *
     * @param beanRef the target data source
     * @return ongoing
     */
    public String getBeanRefAppliedDataSourceString(BeanReference beanRef)
    {
        String res = null;

        // A non-null dataSourceOverride means the bean is bound directly to a variable, as set by
        // the BeanReference constructor. Otherwise the bean is reached through its parent bean.
        if (beanRef.dataSourceOverride != null)
        {
            res = getStandardAppliedDataSourceString(beanRef);
            // For repeated beans a trailing accessor segment is cut off and a Variables reference
            // is reduced to its bare name. For example "${Variables/a/b}" is chopped to
            // "${Variables/a}" and then stripped to "a". A single-segment "${Variables/a}" skips
            // the chop and becomes "a".
            if (beanRef.isRepeated())
            {
                // ${Java/(webAppAccess.getVariables().getObject("currentCommunity.recentComments"))}
                // chop the name of the last method
                if (res.indexOf("/")>0 && !(res.startsWith("${Variables/")
                        && res.indexOf("/") == res.lastIndexOf("/")))
                    res = res.substring(0,res.lastIndexOf("/")) + "}";
                if (res.startsWith("${Variables/"))
                    res = res.substring(12, res.length()-1);
                // A collection's bare name is turned into a Java expression that fetches that
                // variable.
                if (beanRef.isCollection())
                    res = StringUtil.strcat("${Java/(webAppAccess.getVariables().getObject(\"", res,"\"))}");
            }
        }
        else
        {
            // The parent must be a BeanReference. For a parent of class com.x.Order resolving to
            // "order" and the extension "getItems()", the result is
            // ${Java/((com.x.Order)webAppAccess.getVariables().getObject("order")).getItems()}.
            String parentExpr = beanRef.getParent().getAppliedDataSourceString();
            res = StringUtil.strcat("${Java/((",
                    ((BeanReference)beanRef.getParent()).getClassname(),
                    ")webAppAccess.getVariables().getObject(\"", parentExpr,
                    "\")).", beanRef.getDataSourceExtension(), "}");
        }
        return res;
    }


    /**
     * The leaf is assumed to be a BeanLeaf. The result calls the leaf's WebApp JSP method with the
     * bean object and the attribute name, optionally wraps it in a formatter, and encloses it in
     * ${Java/...}.
     */
    protected String getLeafAppliedDataSourceString(Leaf leaf)
    {

        Container c = leaf.getParent();

        // must be BeanLeaf

        String webappJSPMethod = ((BeanLeaf)leaf).getWebappJSPMethod();
        // Without a BeanAttrName property, the attribute is the leaf name after its first "__", so
        // "customer__email" gives "email". A name without "__" is used whole.
        String attr= leaf.getStringProperty("BeanAttrName",null);
        if (attr == null)
        {
            attr = leaf.getName();
            int pos = attr.indexOf("__");
            if (pos != -1)
            {
                attr = attr.substring(pos+2);
            }
        }
        String s = null ;
        // Inside a repeated parent, the bean is the current loop variable named by the parent's
        // RepeatedRegionLoopVariable property. An empty name is used if that property is unset.
        if (c.isRepeated())
        {
            String p =  c.getStringProperty("RepeatedRegionLoopVariable","");
            p = "webAppAccess.getVariables().getObject(\""+p + "\")";
            s = StringUtil.strcat("webAppAccess.callMethod(\"",
                    webappJSPMethod, "\", ", p, ", \"", attr, "\")");
        } else {
            // take morphing from  above.
            String parentExpr = c.getAppliedDataSourceString();
            String varExpr = null;
            // When the parent already resolves to "${Java/expr}", the 7-character prefix and the
            // closing brace are removed so expr can be nested. Any other parent string is treated
            // as a variable name.
            if (parentExpr.startsWith("${Java/")) {
                // take the expression inside the Java reference
                varExpr = parentExpr.substring(7, parentExpr.length()-1);
            } else {
                varExpr = "webAppAccess.getVariables().getObject(\"" + parentExpr + "\")";
            }
            s = StringUtil.strcat( "webAppAccess.callMethod(\"", webappJSPMethod, "\", ", varExpr, ",\"", attr, "\")");
        }

        // With a format expression set, the raw value goes through
        // JSPSupport.getFormattedStringValue using the leaf's formatter variable.
        if (leaf.formatExpr != null)
        {
            s = StringUtil.strcat("JSPSupport.getFormattedStringValue(webAppAccess, ",
                 s,", false, \"", leaf.formatterVariable,
                    "\", ", leaf.formatExpr,")");

        }
        s = StringUtil.strcat("${Java/",s,"}");
        return s;
    }

}
