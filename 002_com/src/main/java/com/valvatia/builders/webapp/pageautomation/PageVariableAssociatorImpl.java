package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.pageautomation.content.BeanLeaf;
import com.valvatia.builders.webapp.pageautomation.content.BeanReference;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.ShallowXmlVariableReference;
import com.valvatia.builders.webapp.pageautomation.content.SimpleVariableDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.SimpleVariableReference;
import com.valvatia.builders.webapp.pageautomation.content.WebAppDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.WebAppRuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.XmlDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.XmlVariableReference;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageVariableAssociator;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
    If you wish to customize this behavior, you can override any of the
    following as needed:
    <ul>
    <li>completeElement
    <li>ensureUniqueElementName
    </ul>
    Please see the javadoc for these methods to determine how to override.
**/

public class PageVariableAssociatorImpl extends PageVariableAssociator implements IExemplar
{
   /**
      When true, bean attribute elements are named without the bean class
      name prefix.
   **/
    public static final String SKIP_BEAN_NAME_PREFIX = "SkipBeanNamePrefix";
    protected boolean skipBeanNamePrefix = false;

   /**
      When true, causes the evaluation of the data defintion for the
      variable to be added to the page, even though it could be a bean.
   **/
    public static final String FORCE_DATADEF_EVALUATION = "ForceDataDefEvaluation";

    protected WebApp webApp;
    protected Page page;
    protected PageReference pageReference = null;
    protected Container dataPageReference = null;
    protected BuilderCall builderCall = null;
    protected String name;

    protected Map elementNames = null;
    protected Set parsedNodes = new HashSet();
    protected GenContext genContext = null;


    /**
     * Keys are Java classes and values are schema type names. Byte and char map to "string", long
     * to "integer" and double to "float". Return types missing from this table are skipped as bean
     * attributes.
     */
    protected static Map translateJavaClassToSchemaType;
    static
    {
        Map tMap = new HashMap();
        tMap.put(String.class,    "string");
        tMap.put(Byte.class,      "string");
        tMap.put(byte.class,      "string");
        tMap.put(Character.class, "string");
        tMap.put(char.class,      "string");
        tMap.put(Boolean.class,   "boolean");
        tMap.put(boolean.class,   "boolean");
        tMap.put(Double.class,    "float");
        tMap.put(double.class,    "float");
        tMap.put(Float.class,     "float");
        tMap.put(float.class,     "float");
        tMap.put(Integer.class,   "integer");
        tMap.put(int.class,       "integer");
        tMap.put(Long.class,      "integer");
        tMap.put(long.class,      "integer");
        tMap.put(Object.class,    "string");  // maybe this should throw an exception
        tMap.put(Date.class,      "string");  // maybe this should use "date"
        translateJavaClassToSchemaType = tMap;
    }

    protected static Map translateValvatiaTypeToSchemaType;
    static
    {
        Map tMap = new HashMap();
        tMap.put("Boolean",   "boolean");
        tMap.put("Double",    "float");
        tMap.put("Float",     "float");
        tMap.put("Integer",   "integer");
        tMap.put("Long",      "integer");
        tMap.put("Object",    "string");
        tMap.put("String",    "string");
        translateValvatiaTypeToSchemaType = tMap;
    }


  /**
    Perform the variable association operations.
  **/
  public PageDataContainer associateVariable(    String variableName,
                                                         Page page,
                                                         String dataPageReferenceName,
                                                         String namedNode)
  {
    genContext = webApp.getRegenSettings().getGenContext();

    Collection sels = getVariableSelectors(variableName, webApp);

    IXml node = null;
    if (namedNode != null) {
      node = AutomationHelper.findNamedElementOnPage(page, namedNode);
      if (node != null) {
        reparseNode(node);
        // This runs after reparseNode, which may have rewritten the node's content.
        WebAppUtil.getNamedElementMap(page, true);
        pageReference.setNode(node);
      }
    }

    builderCall = genContext.getCurrentBuilderCall();
    // The name must be unique before the reference is built, because the reference is created
    // under pageReference with this name.
    dataPageReferenceName = ensureUniqueDPRName(dataPageReferenceName);
    dataPageReference = new DataPageReference(webApp, builderCall, pageReference, dataPageReferenceName);
    dataPageReference.setNode(node);

    // The processVariables call below fills the reference's children. The runtime agent sees the
    // reference only after all of them are added.
    dataPageReference.putLocalProperty("GenerateLabels", Boolean.FALSE);

    processVariables(sels);

    RuntimeAgent runtimeAgent = PageAutomationGenHandler.getGlobalRuntimeAgent(genContext);
    if (runtimeAgent != null) {
      runtimeAgent.preprocessDataPageReference(dataPageReference);
    }

    return dataPageReference;
  }

  /**
      Helper method that returns a data page reference name not yet used
      under the pageReference, appending "_<n>" and warning if it is taken.
  **/
  private String ensureUniqueDPRName(String name) {
    List dprs = pageReference.getChildren();
    int unique = 1;
    String tName = name;
    boolean nameConflict = true;
    // Each rename restarts the scan, and the suffix is always added to the original name. If
    // "data" and "data_1" are both taken, "data" becomes "data_1" and then "data_2", with a
    // level-2 warning for each step.
    while (nameConflict) {
      nameConflict = false;
      Iterator iter = dprs.iterator();
      while (iter.hasNext()) {
        Element dpr = (Element)iter.next();
        if (tName.equals(dpr.getName())) {
          nameConflict = true;
          String s = tName;
          tName = StringUtil.strcat(name, "_", Integer.toString(unique++));
          String msg = StringUtil.printf(Res.getString("DataPageBuilder.Name_Conflict_with_name___{0},___changing_to_be___{1}.__38"), s, tName);
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
          break;
        }
      }
    }
    name = tName;
    return name;
  }

  public PageDataContainer associateVariable(Variable variable,
                                             Page page,
                                             String dataPageReferenceName,
                                             String namedNode)
  {
      PageDataContainer result = null;
      if (variable != null) {
          result = associateVariable( variable.getName(),
                                      page,
                                      dataPageReferenceName,
                                      namedNode);
      }
      return result;
  }

    /**
      Make sure that if the target node is not already part of a
      previously parsed node, the content of the node is reparsed to
      separate all of the CDATA content into fully DOM compliant nodes.
    **/
    protected void reparseNode(IXml node) {
      try {
          // If no node has been parsed yet, this stays true and only the CDATA scan below decides.
          boolean needsReparse = true;
          // if the target node is already present within a previously
          // reparsed node, no need to reparse.
          Iterator iter = parsedNodes.iterator();
          while (iter.hasNext()) {
              IXml parsedNode = (IXml)iter.next();
              // A node inside an already reparsed node is skipped, so overlapping requests reparse
              // each subtree once.
              needsReparse = !XmlUtil.isContainedWithin(node, parsedNode);
              if (!needsReparse) {
                  break;
              }
          }
          if (needsReparse) {
              // if any of the contents of this node are CDATA nodes, its
              // contents needs to be reparsed
              XmlTreeWalker tw = new XmlTreeWalker(node);
              IXml tNode = tw.getCurrent();
              while (tNode != null)
              {
                  // Every node the walker yields is cast to XmlElement. The scan stops at the
                  // first CDATA node; if none is found, the flag ends false and nothing is
                  // reparsed.
                  needsReparse = ((XmlElement)tNode).getIsCdata();
                  if (needsReparse) {
                      break;
                  }
                  tNode = tw.getNext();
              }
          }
          if (needsReparse) {
              ImportedPageBuilder.reparseNodeFully(node);
              parsedNodes.add(node);
          }
      }
      catch (Throwable ex) {
          throw new WrappedException(ex);
      }
    }

    /**
        Associates a data source manager and a runtime agent with the page reference.
    **/
    public void setPageReferenceProperties(WebApp webApp, PageReference pageReference)
    {
        WebAppDataSourceManager dataSourceManager = new WebAppDataSourceManager();
        RuntimeAgent runtimeAgent = createRuntimeAgent(webApp);
        pageReference.putBothProperties("DataSourceManager", dataSourceManager);
        pageReference.putBothProperties("RuntimeAgent", runtimeAgent);
    }

    /**
        Creates the RuntimeAgent named by the webapp property, or the
        default one.
    **/
    private RuntimeAgent createRuntimeAgent(WebApp webApp)
    {
        // Look for a property defining the runtime agent class name.
        // If found, create an instance of the runtime agent and return it.
        String runtimeAgentClassName = (String)webApp.getProperty("valvatia.RuntimeAgent.class");
        // Any failure to load, instantiate or cast the named class is reported at level 1, and the
        // default agent is used instead.
        if (!StringUtil.isEmpty(runtimeAgentClassName)) {
            try {
                ClassLoader classLoader = ServiceClassLoader.getInstance();
                Class runtimeAgentClass = classLoader.loadClass(runtimeAgentClassName);
                return (RuntimeAgent)runtimeAgentClass.newInstance();
            }
            catch (Throwable e) {
                String message = Res.getString("PageVariableAssociatorImpl.RuntimeAgentCreationError");
                addMessageToBuilderCall(1, StringUtil.printf(message, runtimeAgentClassName));
            }
        }

        // Otherwise create the default runtime agent.
        return new WebAppRuntimeAgent();
    }

  private void processVariables(Collection varList)
  {
    Iterator iter = varList.iterator();
    while (iter.hasNext()) {
      VariableSelector vSel = (VariableSelector)iter.next();
      String readableName = vSel.label;
      String variableName = vSel.variableName;
      String offset = null;
      String fullVarPath = variableName;
      // The path splits at the first slash. "order/items/item" gives variable "order" and offset
      // "items/item".
      int pos = variableName.indexOf('/');
      if (pos != -1) {
        offset       = variableName.substring(pos+1);
        variableName = variableName.substring(0, pos);
      }

      Element element = null;
      Variable variable = webApp.getVariable(variableName);
      try {
        boolean gotCollection = false;
        BeanReference beanRef = null;
        boolean forceDataDefEvaluation = false;
        if (variable != null) {
            // this retrieves the data definition for a variable (if one exists)
            DataDefinitionElement dataDef = getDataDefinition(webApp, variable);
            // This field is reset for every variable because addBeanSimpleAttributes reads it
            // later. A data definition always suppresses the class name prefix; otherwise the
            // variable's SkipBeanNamePrefix property decides.
            skipBeanNamePrefix = false;
            if (dataDef == null) {
              skipBeanNamePrefix =
                  getBooleanProperty( variable,
                                      SKIP_BEAN_NAME_PREFIX,
                                      false);
            }
            else {
                skipBeanNamePrefix = true;
                forceDataDefEvaluation =
                    getBooleanProperty( variable,
                                        FORCE_DATADEF_EVALUATION,
                                        false);
            }
            String inputObjType = (String)variable.getProperty("inputObjectType");
            String workingClassName = (String)variable.getProperty("beanCollectionClassname");
            String variableClassName = variable.getObjectClassName();
            if (workingClassName == null) {
                workingClassName = variableClassName;
            }
            // only non-XML variables with a class name can be treated as beans
            boolean treatAsBean = ((
                    !forceDataDefEvaluation  &&
                    !"XMLData".equalsIgnoreCase(variable.getType()) &&
                    workingClassName != null
                ));

            if (treatAsBean) {
                treatAsBean =
                    inputObjType != null &&
                    (inputObjType.equals("Bean") || inputObjType.equals("Collection"));
                // When a data definition exists, Map and Collection classes use the schema path
                // instead of bean introspection.
                if (dataDef != null && (isInstanceOfMap(workingClassName) || isInstanceOfCollection(workingClassName))) {
                    treatAsBean = false;
                }
            }
            if (treatAsBean) {
                gotCollection = "Collection".equals(inputObjType);
                String beanValidationStyle = (String)variable.getProperty("BeanValidation");
                beanRef = ljoVariable(variableName, workingClassName, gotCollection, beanValidationStyle, dataDef);
                element = beanRef;
                element.setType(workingClassName);
                element.putLocalProperty("GenerateLabels", Boolean.FALSE);
                if (dataDef != null)
                {
                    // if the variable is based on a specific object type,
                    // then merge the datadef into the beanRef
                    mergeDataDefIntoBeanRef(dataDef, beanRef);
                }
            }
            else if (dataDef != null) {
                if (offset != null) {
                    String[] names = StringUtil.tokenize(offset, "/", false);
                    int i = 0;
                    // The offset may repeat the definition's root name. With root "Order" and
                    // offset "Order/Items", the walk starts at "Items". Any unresolved step leaves
                    // dataDef null and yields the warning below.
                    if (dataDef.getName().equals(names[0]))
                        ++i;
                    for ( ; dataDef != null  &&  i < names.length; ++i)
                        dataDef = dataDef.findDDChild(names[i]);
                }
                if (dataDef != null) {
                    element = schemaBasedVariable(dataDef, fullVarPath);
                    if (! (element instanceof ShallowXmlVariableReference))
                        element.putLocalProperty("GenerateLabels", Boolean.FALSE);
                    if (variableClassName != null) {
                      element.setType(variableClassName);
                    }
                }
                else {
                    // else we could not find the offset into the variable
                    String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.3"), fullVarPath);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }
            }
            else
                element = simpleVariable(variableName, offset);
        }
        else if (builderCall != null) {
          String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.4"), fullVarPath);
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
      }
      catch (Exception ex) {
        String msg = ex.toString();
        if (msg == null) {
          msg = ex.getClass().getName();
        }
        msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.5"), msg, variableName);
        addMessageToBuilderCall(1, msg);
        continue;
      }

      if (element != null) {
        // Only the part before any slash is recorded as VariableName; the offset is not included.
        element.putBothProperties("VariableName", variableName);
        element.setLabel(readableName);
        element.setIsRepeated(false);
      }
    }
  }

  /**
     Retrieves Boolean flags from the variable or returns the default value
     if no such flag exists.
  **/
  private boolean getBooleanProperty
      (Variable variable, String flagID, boolean defaultValue) {
      // A Boolean or a String ("true" in any case) sets the flag. A value of any other type, or
      // none at all, keeps the default.
      Object bValue = variable.getProperty(flagID);
      if (bValue != null) {
          if (bValue instanceof Boolean) {
              defaultValue = ((Boolean)bValue).booleanValue();
          }
          else if (bValue instanceof String) {
              defaultValue = Boolean.valueOf(bValue.toString()).booleanValue();
          }
      }
      return defaultValue;
  }

  /**
      Updates the BeanReference with properties from the data definition.
      Attempts to match up child properties from the data definition and the
      BeanReference and update the properties of those children as well.
  **/
  protected void mergeDataDefIntoBeanRef
       (DataDefinitionElement dataDef, BeanReference beanRef)
  {
      if (dataDef instanceof Container) {
          Container eDataDef = (Container)dataDef;
          eDataDef.copyPropertiesTo(beanRef);

          // map children names to children of BeanReference
          HashMap map = new HashMap();
          Iterator iter = beanRef.getChildren().iterator();
          while (iter.hasNext()) {
              Element element = (Element)iter.next();
              String dse = element.getDataSourceExtension();
              map.put(dse, element);

              // A getter extension is also keyed by its bare and lower-first forms. For example,
              // "getFirstName" is stored under "getFirstName", "FirstName" and "firstName", so a
              // definition child named any of these finds the same bean child.
              if (dse.startsWith("get")) {
                // also map the name without "get" and its lower-case form
                dse = dse.substring(3);
                map.put(dse, element);
                dse = StringUtil.lcFirstChar(dse);
                map.put(dse, element);
              }
          }

          // place data definition elements in beanRef in their proper order
          beanRef.getChildren().clear();
          Iterator i = eDataDef.getChildren().iterator();
          while (i.hasNext()) {
              Element element = (Element)i.next();
              Element target = (Element)map.get(element.getDataSourceExtension());
              if (target != null) {
                  element.copyPropertiesTo(target);
                  beanRef.addChild(target);
              }
          }
      }
  }

  protected BeanReference ljoVariable( String varname,
                                           String classname,
                                           boolean gotCollection,
                                           String beanValidationStyle, DataDefinitionElement dataDef)
  {
    String type = "Object";

    Class clazz = null;
    // A missing class name or an unloadable class is reported, and null is returned instead of a
    // reference.
    if (classname != null && classname.length() != 0) {
      try {
        clazz = DynamicClassLoader.loadClass(classname);
        if (clazz == null) {
          throw new ClassNotFoundException();
        }
      }
      catch (Exception ex) {
        String msg = ex.getMessage();
        if (msg == null)
          msg = ex.getClass().getName();
        msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.7"), msg, classname, varname);
        addMessageToBuilderCall(1, msg);
        return null;
      }
    }
    else {
      addMessageToBuilderCall(1, Res.getString("no_beanCollectionClassname_supplied_1"));
      return null;
    }
    String name = null;
    // Without a data definition, the element name is the simple class name: "com.a.Customer" gives
    // "Customer".
    if (dataDef != null) name = dataDef.getName();
    else name = classname.substring(classname.lastIndexOf(".") + 1, classname.length());
    BeanReference beanReference = new BeanReference(webApp, builderCall, dataPageReference, name, type, varname, classname);
    if (completeElement(dataPageReference, beanReference, name, null, null)) {
      // it is particularly important that we set IsBean to true
      // because this flag is used in webapp.validate
      beanReference.putBothProperties("IsBean", Boolean.TRUE);
      // A collection bean is marked repeating with a maximum of 10 occurrences.
      if (gotCollection) {
        beanReference.setMaxOccurs(10);
        beanReference.setIsCollection(true);
      }
      // Attributes are added only when the bean reference itself was added rather than merged.
      addBeanSimpleAttributes(beanReference, clazz, beanValidationStyle);
    }
    return beanReference;
  }

    private void addMessageToBuilderCall(int level, String str)
  {
    // Messages are dropped when no builder call is set.
    if (builderCall != null)
      builderCall.addMessage(level, str);
  }

  private void addBeanSimpleAttributes(BeanReference container, Class clazz, String beanValidationStyle)
  {
    Method getAttributeValue = null;
    String mname = StringUtil.strcat(container.getName(), "_getAttributeValue");

    // Only create the accessor method if it does not exist yet and the
    // runtime agent (if any) asks for it.
    if (webApp.getAction(mname) == null) {
        RuntimeAgent runtimeAgent = PageAutomationGenHandler.getGlobalRuntimeAgent(getGenContext());
        if (runtimeAgent == null || runtimeAgent.createDataAccessorMethod()) {
            getAttributeValue = webApp.addMethod(mname);
            getAttributeValue.setReturnType("String");
            getAttributeValue.setHidden(true);
            getAttributeValue.addImport(clazz.getName());
            getAttributeValue.addArgument("beanobj", "Object");
            getAttributeValue.addArgument("beanattr", "String");
        }
    }

    StringBuffer sb = new StringBuffer("{\n");
    sb.append("    try\n    {");

    java.lang.reflect.Method[] m = clazz.getMethods();
    for (int i = 0; i < m.length; ++i) {
      String getterName = m[i].getName();
      if (getterName.equals("getClass")) continue;
      if (!getterName.startsWith("get") && !getterName.startsWith("is") && !getterName.equals("hashCode")) continue;
      if (m[i].getParameterTypes().length != 0) continue;
      // Only no-argument getters whose return type is in the schema table become attributes. A
      // getter returning any other class is skipped.
      String type = (String)translateJavaClassToSchemaType.get(m[i].getReturnType());
      if (type == null) continue;
      String attrName = null;
      String ucAttr   = null;
      if (getterName.startsWith("is")) {
        // An "is" getter counts only when it maps to "boolean".
        if (type != "boolean") continue;
        ucAttr =   getterName.substring(2);
        attrName = StringUtil.lcFirstChar(ucAttr);
      }
      else {
        ucAttr =   getterName.substring(3);
        attrName = StringUtil.lcFirstChar(ucAttr);
      }
      // hashCode becomes the "_ID" attribute and is given display mode 0 below.
      if (getterName.equals("hashCode"))
      {
        // hashCode is exposed as the _ID attribute
        ucAttr = "hashCode";
        attrName = "_ID";
      }
      String cname = clazz.getName();
      // With the prefix, getter getName on com.x.Customer gives "Customer__name"; without it, the
      // attribute is just "name".
      String fullAttrName = (skipBeanNamePrefix) ? attrName :
              cname.substring(cname.lastIndexOf(".") + 1) + "__" + attrName;
      BeanLeaf attrLeaf = new BeanLeaf(webApp, builderCall, container, fullAttrName, type, clazz, ucAttr);
      attrLeaf.putLocalProperty("BeanAttrName", attrName);
      // The generated branch and the leaf setup happen only when the attribute name did not merge
      // into an existing element.
      if (completeElement(container, attrLeaf, fullAttrName, getterName, null)) {
        attrLeaf.setWebAppMethodForJSP(mname);
        sb.append("\n    ");
        sb.append("    if (beanattr.equals(\"");
        sb.append(attrName);
        sb.append("\"))\n            return ");
        sb.append("DataConverter.toString(((" + cname + ")beanobj)." + getterName + "());");
        sb.append("\n");

        if (attrName.equals("_ID")) {
          attrLeaf.setDisplayMode(0);
        }
        attrLeaf.setLabel(attrName);
        // Validate, TryCatch and Both make the attribute required. TryCatch and Both also wrap the
        // assignment in try/catch and add the bad value to the error message.
        if ("Validate".equals(beanValidationStyle)
          || "TryCatch".equals(beanValidationStyle)
          || "Both".equals(beanValidationStyle))
        {
          attrLeaf.setMinOccurs(1);
        }
        else {
          attrLeaf.setMinOccurs(0);
        }
        if ("TryCatch".equals(beanValidationStyle)
          || "Both".equals(beanValidationStyle))
        {
          attrLeaf.putLocalProperty("PutAssignInTryCatch", new Boolean(true));
          attrLeaf.putLocalProperty("AppendBadValueToErrorMessage", new Boolean(true));
        }
        attrLeaf.setType(getBeanAttrFormatType(attrLeaf));

      }
    }

    // The body is assembled for every bean but is set only on a method created in this call, so an
    // existing accessor method keeps its body.
    if (getAttributeValue != null) {
        sb.append("\n        return \"unknown attribute:\" + beanattr;\n");
        sb.append("    }\n    catch (Exception e)\n    {\n");
        sb.append("        throw new com.valvatia.util.WrappedException(e.toString());\n    }\n}\n");
        getAttributeValue.setBody(sb.toString());
    }
  }

  /*
    we can't assume the type of a bean attribute from its java class type.  Certain format types can be
    edited by default, which will cause the default JSP to generate edit controls for those attributes.
  */
  private String getBeanAttrFormatType(BeanLeaf leaf)
  {
    // The format type follows the setter's argument class, not the getter's return type. A leaf
    // that reports no setter argument class gets "string".
    Class c = leaf.getSetterArgClass();
    if (c == null) return "string";
    String formatType = null;
    String type = c.getName();
    // Removing the ten-character "java.lang." turns "java.lang.Integer" into "Integer". Primitive
    // names carry no package. Any other class maps to "string".
    if (type.startsWith("java.lang."))
      type = type.substring(10);
    if      (type.equals("int")     || type.equals("Integer"))   formatType = "int";
    else if (type.equals("long")    || type.equals("Long"))      formatType = "long";
    else if (type.equals("boolean") || type.equals("Boolean"))   formatType = "boolean";
    else if (type.equals("float")   || type.equals("Float"))     formatType = "float";
    else if (type.equals("double")  || type.equals("Double"))    formatType = "double";
    else if (type.equals("byte")    || type.equals("Byte"))      formatType = "byte";
    else if (type.equals("short")   || type.equals("Short"))     formatType = "short";
    else formatType = "string";

    return formatType;
  }

  protected Element simpleVariable(String varName, String offset)
  {
    Element result = null;
    Variable var = webApp.getVariable(varName);
    if (var == null) {
      String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.11"), varName);
      addMessageToBuilderCall(1, msg);
    }
    else {
        String fullName = varName;
        if (offset != null) {
            fullName = varName + "/" +offset;
        }
        String type = var.getType();
        // XMLData variables are built from their current value. All other types become a single
        // optional simple reference.
        if ("XMLData".equals(type)) {
            result = unTypedXmlVariable(var, varName, offset);
            if (result != null) {
               result.putLocalProperty("GenerateLabels", Boolean.FALSE);
            }
        }
        else {
            SimpleVariableReference ref;
            ref = new SimpleVariableReference(webApp, builderCall, dataPageReference, varName, type, fullName);
            result = ref;
            ref.putLocalProperty("DataSourceManager", new SimpleVariableDataSourceManager());
            completeElement(dataPageReference, ref, varName, null, null);
            String schType = (String)translateValvatiaTypeToSchemaType.get(type);
            if (schType != null) {
              addTypeInfoToLeaf(ref, schType);
            }
            ref.setMinOccurs(0);
        }
    }
    return result;
  }

  protected Element unTypedXmlVariable(Variable var, String varName, String offset) {
    Element result = null;
    Object obj = var.getValue();

    // A null value and a value that is not IXml each produce only a level-2 warning and return
    // null.
    if (obj != null && obj instanceof IXml) {
      IXml node = (IXml)obj;
      String fullPath = varName;
      if (offset != null) {
          node = node.findElement(offset);
          fullPath = varName + "/" +offset;
      }
      if (node != null) {
        // A node with no child elements becomes one shallow leaf. Otherwise the whole subtree is
        // mapped, reading data from "Variables/<path>".
        if (node.getFirstChildElement() == null) {
          String name = node.getLocalName();
          Leaf ref = new ShallowXmlVariableReference(webApp, builderCall, dataPageReference, name, fullPath);
          result = ref;
          if (completeElement(dataPageReference, ref, name, null, null)) {
            addTypeInfoToLeaf(ref, "string");
            ref.setMinOccurs(0);
          }
        }
        else {
          String name = node.getLocalName();
          XmlVariableReference variableReference = new XmlVariableReference(
                webApp,
                builderCall,
                dataPageReference,
                name,
                null,
                null,
                var.getName());
          result = variableReference;
          if (completeElement(dataPageReference, variableReference, name, null, null)) {
              variableReference.setDataSourceOverride("Variables/" +fullPath );
                  variableReference.putProperty("DataSourceManager", new XmlDataSourceManager());
              addUnTypedXmlChildren(variableReference, node);
          }
        }
      }
    }
    else {
      if (obj == null) {
        String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.14"), var.getName());
        addMessageToBuilderCall(2, msg);
      }
      else {
        String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.15"), var.getName());
        addMessageToBuilderCall(2, msg);
      }
    }
    return result;
  }

  protected void addUnTypedXmlChildren(Container container, IXml parent) {
    Element attrLeaf;
    Map attrs = parent.getAttributes();
    if (attrs != null) {
      Iterator iter = attrs.keySet().iterator();
      while (iter.hasNext()) {
        String attrName = (String)iter.next();
        if (skippableAttribute(attrName)) continue;
        attrLeaf = new Leaf(webApp, builderCall, container, attrName, "string");
        // Attributes become optional string leaves whose extension is "@" plus the attribute name.
        if (completeElement(container, attrLeaf, attrName, "@" + attrName, null)) {
          addTypeInfoToLeaf((Leaf)attrLeaf, "string");
          attrLeaf.setMinOccurs(0);
        }
      }
    }

    String lastNodeName = null;
    Element lastElement = null;

    IXml node = parent.getFirstChildElement();
    while (node != null) {
      String name = node.getLocalName();
      // A sibling that repeats the previous sibling's name adds no element and marks the earlier
      // one as repeating. The check looks only at the immediately preceding sibling.
      if (name.equals(lastNodeName)) {
        // convert the previous element to a collection
        if (lastElement != null) {
          lastElement.setMaxOccurs(10);
        }
      }
      else {
        lastNodeName = name;
        lastElement  = null;
        if (node.getFirstChildElement() != null) {
          Container sub = new Container(webApp, builderCall, container, name, null, null);
          if (completeElement(container, sub, name, name, null)) {
            addUnTypedXmlChildren(sub, node);
            lastElement = sub;
          }
        }
        else {
          // here we handle the special case of a childless node
          // that has attributes.  It will be added to our content
          // tree as a Container with a Leaf of the same name as the
          // node.
          Map nodeAttrs = node.getAttributes();
          boolean specialCase = false;
          if (nodeAttrs != null && nodeAttrs.size() != 0) {
            Iterator iter = nodeAttrs.keySet().iterator();
            while (iter.hasNext()) {
              String attrName = (String)iter.next();
              if (skippableAttribute(attrName)) continue;
              specialCase = true;
              break;
            }
          }
          // For example, <price currency="x">10</price> becomes a container "price" holding leaf
          // "currency" and leaf "price_string", which is labelled "price".
          if (specialCase) {
            Container sub = new Container(webApp, builderCall, container, name, null, null);
            if (completeElement(container, sub, name, name, null)) {
              lastElement = sub;
              addUnTypedXmlChildren(sub, node);
              String leafName = name + "_string";
              Leaf leaf = new Leaf(webApp, builderCall, sub, leafName, "string");
              // this allows us to avoid any conflict with other elements
              completeElement(sub, leaf, leafName, null, null);
              // the readable label is the original XML node name
              leaf.setLabel(name);
              addTypeInfoToLeaf(leaf, "string");
              leaf.setMinOccurs(0);
            }
          }
          else {
            Leaf leaf = new Leaf(webApp, builderCall, container, name, "string");
            if (completeElement(container, leaf, name, name, null)) {
              lastElement = leaf;
              addTypeInfoToLeaf(leaf, "string");
              leaf.setMinOccurs(0);
            }
          }
        }
      }
      node = node.getNextSiblingElement();
    }
  }

  private boolean skippableAttribute(String attrName) {
    // Namespace declarations and xsi:type never become leaves, and they do not trigger the
    // container-with-attributes case.
    return (attrName.startsWith("xmlns") || attrName.equalsIgnoreCase("xsi:type"));
  }

  protected Element schemaBasedVariable(DataDefinitionElement dataDef, String variableName)  {
      Element result;
      // A non-leaf definition is cloned, so the changes below apply to the copy rather than to
      // dataDef.
      if (dataDef instanceof Leaf) {
          result = ShallowXmlVariableReference.createFromDataDef(dataDef, variableName);
      }
      else {
          result = (Element)((Element)dataDef).clone();
      }

      // The result is added directly rather than through completeElement, so it is never merged as
      // a repeat. Its name, and every descendant's name, is still made unique in the walk below.
      dataPageReference.addChild(result);
      variableName = "Variables/" + variableName;
      result.setDataSourceOverride(variableName);
      result.putProperty("DataSourceManager", new XmlDataSourceManager());
      if (builderCall == null)
          builderCall = webApp.getRegenSettings().getGenContext().getCurrentBuilderCall();

      ContentTreeWalker tw = new ContentTreeWalker(result);
      Element element;
      while ((element = tw.getCurrent()) != null)
      {
        element.setBuilderCall(builderCall);
        ensureUniqueElementName(element, element.getName(), element.getParent());
        tw.next();
      }

      return result;
  }

  private void addTypeInfoToLeaf(Leaf leaf, String type)
  {
    // currently records no type information
  }

  /**
    This method is called after definition of a new element, the value of
    which resides at a given node, and will take appropriate steps if
    necessary to prevent name conflicts.  The following occurs:
    <ul>
    <li>The element is assigned its data source extension as given.</li>
    <li>The element is assigned a default label derived from its name.</li>
    <li>Name conflicts are resolved and the element is added
      as a child of the given container.</li>
    </ul>
    @param container    the Container parent of the specified element
    @param element      the element to be modified
    @param name         the name of the element
    @param dataSourceExtension  the data source extension to be added to the element
    @param node         the node creating the element
    @return true if the element was added, false if not.
    @see #ensureUniqueElementName
  **/
  protected boolean completeElement(Container container, Element element, String name, String dataSourceExtension, IXml node)
  {
    boolean result = true;
    if (element != null) {
      element.setDataSourceExtension(dataSourceExtension);
      AutomationHelper.setDefaultLabel(element, name);
      Element found = ensureUniqueElementName(element, name, container);
      // A clash that survives ensureUniqueElementName is treated as a repeat. The existing element
      // becomes repeating and the new one is never added, so callers must skip further setup when
      // this returns false.
      if (found == null) {
        container.addChild(element);
      }
      else {
        found.setMaxOccurs(10);
        result = false;
      }
    }
    return result;
  }

  /**
    Check if the specified name is a duplicate of an existing Element.
    If so, the existing element is returned.
    Otherwise the element is assigned the name.
    Name conflicts are avoided through the following mechanism:
    if the name is already in use, then the new name will be
    concatenated to the parent path of the element, using '_'
    delimiters.
    @param element the element to which to assign the name
    @param name    the name to check
    @param parent  the parent container of the new element
    @return null if no matching element is found, or
     the element found with a matching name.
  **/
  protected Element ensureUniqueElementName(Element element, String name, Container parent)
  {
    // The name is made XML-safe and checked against reserved names before any lookup, so the map
    // keys are always the adjusted names. A reserved-name warning can reach the builder call only
    // at design time.
    name = StringUtil.getSafeXMLName(name);
    name = AutomationHelper.checkReservedName(name, getGenContext().isDesignTime()? builderCall : null);
    Element found = (Element)elementNames.get(name);
    // Each clash prefixes the name with the next ancestor's name, walking upward. For example,
    // "id" under "Order" under "Customer" tries "id", then "Order_id", then "Customer_Order_id".
    // If every ancestor has been used and the name still clashes, the existing element is returned
    // and nothing is registered.
    while (found != null && parent != null) {
      name = StringUtil.strcat(parent.getName(), "_", name);
      found = (Element)elementNames.get(name);
      parent = parent.getParent();
    }

    if (found == null) {
      elementNames.put(name, element);
      element.setName(name);
      // The name is also registered with its first letter's case flipped, so "Name" and "name"
      // count as the same element. A first character that is not a letter registers only the exact
      // name.
      char c = name.charAt(0);
      if (Character.isUpperCase(c)) {
        name = StringUtil.lcFirstChar(name);
        elementNames.put(name, element);
      }
      else if (Character.isLowerCase(c)) {
        name = StringUtil.ucFirstChar(name);
        elementNames.put(name, element);
      }
    }
    return found;
  }

  protected void addExceptionMessage(Exception ex, String filename)
  {
    addFileExceptionMessage(builderCall, ex, filename);
  }

  /**
     Adds a message to the builder call.
     @param builderCall Builder call requesting the method.
     @param ex Exception which occurred.
     @param filename File name involved.
  **/
  public static void addFileExceptionMessage(BuilderCall builderCall, Exception ex, String filename)
  {
    if (builderCall != null) {
      String msg = ex.getMessage();
      if (msg == null)
        msg = ex.getClass().getName();
      msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.17"), msg, filename);
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
  }

    protected void checkTranslateTable()
    {
    }

    /**
        A simple class used for sorting Variables by ordinal.  If the name of
        the Variable, after the matched prefix, is of the form
        <ordinal>_<label>, then <label> will be used as the label
        in the sorted list.
    **/
    protected static class VariableSelector implements Comparable
    {
      public String label;
      public String variableName;
      public int ordinal;

      /**
       * The counter is shared by all selectors. It yields -999 up to -1 and then -1000 before
       * cycling again, so generated ordinals stay negative and sort ahead of parsed non-negative
       * ordinals.
       */
      private static int uniqueOrdinal = -1000;
      private static int nextOrdinal()
      {
        ++uniqueOrdinal;
        // wrap around so generated ordinals stay negative
        if (uniqueOrdinal >= 0)
            uniqueOrdinal = -1000;
        return uniqueOrdinal;
      }

      public VariableSelector(String name, int skipChars)
      {
        // a skipChars of -1 means the name is used as is
        if (skipChars == -1)
        {
          ordinal = nextOrdinal();
          variableName = name;
          label = name;
        }
        else
        {
          variableName = name;
          // The matched prefix is cut off before the ordinal is parsed. With pattern "Addr*"
          // (skipChars 4), variable "Addr2_Street" gives ordinal 2 and label "Street".
          // "AddrStreet" or "Addrx_Street" gets a generated ordinal and keeps its label whole.
          name = name.substring(skipChars);
          int pos = name.indexOf('_');
          if (pos == -1) {
            label = name;
            ordinal = nextOrdinal();
          }
          else {
            try {
              String strOrd = name.substring(0, pos);
              ordinal = Integer.parseInt(strOrd);
              label = name.substring(pos + 1);
            }
            catch (Exception ex) {
              label = name;
              ordinal = nextOrdinal();
            }
          }
        }
        // remove any object containers from the label
        int pos = label.lastIndexOf('/');
        if (pos != -1) {
          label = label.substring(pos+1);
        }
      }

      public boolean equals(Object o)
      {
        // Equality is by ordinal alone. In the TreeSet built by getVariableSelectors, two
        // selectors with the same ordinal collapse, and only the first one added is kept.
        return compareTo(o) == 0;
      }

      public int compareTo(Object o)
      {
        VariableSelector other = (VariableSelector)o;
        return ordinal - other.ordinal;
      }

      public String toString()
      {
        StringBuffer result = new StringBuffer();
        result.append("\nLabel: ");
        result.append(label);
        result.append("    VariableName: ");
        result.append(variableName);
        result.append("    Ordinal: ");
        result.append(ordinal);
        return result.toString();
      }
    }

    public interface Fields extends DataPageBuilder.Fields
    {
    }


  private static boolean isInputType(IXml node)
  {
    String tag = node.getName();
    // Input elements of type button or submit do not count as input fields.
    if (tag.equalsIgnoreCase("input"))
    {
      String type = node.getAttribute("type");
      if (type != null  &&
            (type.equalsIgnoreCase("button")
             || type.equalsIgnoreCase("submit")))
      {
        tag = "";
      }
    }

    return (tag.equalsIgnoreCase("input")
        || tag.equalsIgnoreCase("select")
        || tag.equalsIgnoreCase("textarea"));
  }


  /**
   * @return false if not a simple type */
  public static boolean isSimpleType(Class c)
  {
    // A class is simple exactly when it is a key in the Java-to-schema table.
    Object o = translateJavaClassToSchemaType.get(c);
    if (o == null) {
      return false;
    }
    return true;
  }

  public BuilderCall getBuilderCall()
  {
    return builderCall;
  }

  public Page getPage()
  {
    return page;
  }

  public PageReference getPageReference()
  {
    return pageReference;
  }


  public WebApp getWebApp()
  {
    return webApp;
  }


  public void setBuilderCall(BuilderCall call)
  {
    builderCall = call;
  }


  public void setPage(Page page)
  {
    this.page = page;
  }


  public void setPageReference(PageDataContainer reference)
  {
    pageReference = (PageReference)reference;
    // The name map is shared with the page reference, so names stay unique across every data page
    // reference under it.
    setElementNames(pageReference.getElementNames());
  }


  public void setWebApp(WebApp app)
  {
    webApp = app;
  }


  public void setElementNames(Map map)
  {
    elementNames = map;
  }

    /**
        Utility method to return the list of variables that match a specific
        string pattern.  We allow for the specification of variables that
        match a specific prefix or suffix, as follows:
        <ul>
        <li><code>*</code> : matches all variables</li>
        <li><code>*SUFFIX</code> : matches all variables that end with
            <code>SUFFIX</code></li>
        <li><code>PREFIX*</code> : matches all variables that begin with
            <code>PREFIX</code></li>
        <li><code>PREFIX*SUFFIX</code> : matches all variables that begin with
            the PREFIX and end with the SUFFIX</li>
        </ul>
        A name without an asterisk yields a single selector for that name.
        <P>
        Note: A set of VariableSelector objects is returned.
        @param source The source variable name
        @param webApp Webapp source
        @return a Collection of VariableSelector objects
    **/
    public static Collection getVariableSelectors(String source, WebApp webApp)
    {
        if (source.startsWith("${"))
            source = source.substring(2, source.length() - 1);
        source = cleanUpVariableName(source);
        // The TreeSet orders selectors by ordinal, which sets the order processVariables adds
        // elements in.
        Set result = new TreeSet();
        int starPos = source.indexOf('*');
        if (starPos == -1) {
            // Without an asterisk the name is taken as given, with no ordinal or label parsing,
            // even if no such variable exists.
            result.add(new VariableSelector(source, -1));
        }
        else {
            // For "Order*List", start is "Order" and end is "List". A trailing asterisk leaves end
            // null, so any suffix matches.
            String start = source.substring(0, starPos);
            String end = null;
            if (starPos < source.length() - 1) {
                end = source.substring(starPos + 1);
            }
            Iterator iter = webApp.getVariables();
            while (iter.hasNext()) {
                Variable var = (Variable)iter.next();
                String varName = var.getName();
                if (varName.startsWith(start)) {
                    if (end == null || varName.endsWith(end)) {
                        result.add(new VariableSelector(var.getName(), starPos));
                    }
                }
            }
        }
        return result;
    }

    /**
        Method to get a variable name with all decorators removed.  Removes
        delimiters (if present) from beginning and end of the variable name
        and also removes any "Variables" prefix (if present) from the
        variable name.
    **/
    public static String cleanUpVariableName(String source)
    {
        String result = source;
        if (result.startsWith("${")) {
            result = result.substring(2, result.length() - 1);
        }
        if (result.startsWith("Variables")) {
            // The extra character skipped is the separator. "Variables/order" becomes "order".
            result = result.substring("Variables".length() + 1);
        }
        return result;
    }

    /**
        Method to retrieve the GenContext object associated with this WebApp
        source, fetched lazily from the webapp's regen settings.
    **/
    protected GenContext getGenContext()
    {
        if (genContext == null && webApp != null) {
            genContext = webApp.getRegenSettings().getGenContext();
        }
        return genContext;
    }

    /**
        Used to create a new PageDataContainer instance.  Extended classes
        can override with the proper object, specific to their code
        generation needs.  The default function here returns a PageReference
        object.
    **/
    public PageDataContainer createPageReference(WebApp webApp, BuilderCall builderCall, Page page)
    {
        PageReference result = new PageReference(webApp, builderCall, page);
        setPageReferenceProperties(webApp, result);
        return result;
    }

    public Object newInstance()
    {
        return new PageVariableAssociatorImpl();
    }

  /**
    Return true if the specified class is an instance of class: java.util.Map.
    @param clsName The class name string to check.
    @return true if the class is an instance of java.util.Map, false otherwise.
  */
  public static boolean isInstanceOfMap(String clsName)
  {
    if (clsName == null) {
      return false;
    }
    Class cls;
    try
    {
      // The class is resolved with Class.forName. A class that cannot be loaded that way reports
      // false.
      cls = Class.forName(clsName);

      if (!java.util.Map.class.isAssignableFrom(cls)) {
        return false;
      }
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }

  /**
    Return true if the specified class is an instance of class: java.util.Collection,
    which includes all objects of type List and Set.
    @param clsName The class name string to check.
    @return true if the class is an instance of java.util.Collection, false otherwise.
  */
  public static boolean isInstanceOfCollection(String clsName)
  {
    if (clsName == null) {
      return false;
    }
    Class cls;
    try
    {
      cls = Class.forName(clsName);

      if (!java.util.Collection.class.isAssignableFrom(cls)) {
        return false;
      }
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }

}
