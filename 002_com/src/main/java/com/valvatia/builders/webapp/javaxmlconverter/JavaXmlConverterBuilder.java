/*
 * Generates, while the model is built, the web app variables, methods and optional events and
 * schema that convert a Java object, or a collection of such objects, to and from XML. The
 * property mapping comes from the MappingData input or from bean introspection of ClassName. Its
 * getter and setter names are resolved to reflected methods held by a JavaXmlConverter, stored as
 * a read-only variable. Java source text is then emitted for the generated methods, which call
 * that converter for each mapped element at run time. A sample XML tree built alongside feeds
 * schema generation, and the schema's element types are then adjusted from the mapped Java types.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

public class JavaXmlConverterBuilder implements WebAppBuilder {

  public void doBuilderCall(
    GenContext genContext,
    WebApp webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs) {
    try {
      String builderName = builderInputs.getString("Name", null);
      // This variable holds the object being converted. It is filled through the generated
      // InitVariable method.
      String objVarName = builderName + "Reference";
      String varName = builderInputs.getString("XMLVariable", null);
      Variable outputVar = null;
      if (varName != null && varName.length() > 0) {
        outputVar = webApp.getVariable(varName);
        // An existing variable with this name is reused rather than added again.
        if (outputVar == null)
          outputVar = webApp.addVariable(varName, "XMLData");
      }
      String ljoName = builderName;
      JavaXmlConverter ljoObj = new JavaXmlConverter(ljoName);
      String ljoClassName = ljoObj.getClass().getName();
      Variable ljo = webApp.addVariable(ljoName, "Object");
      // The converter is built once, at generation time. Generated methods fetch it by ljoName
      // from the variables.
      ljo.setPersistFlag(Variable.PERSIST_READONLY);
      ljo.setValue(ljoObj);
      Map getters = ljoObj.getGetters();
      Map setters = ljoObj.getSetters();
      String convertersVarName = builderName + "Converters";
      // JavaXmlConverter.findConverter reads this map by the same name plus "Converters", so
      // converters put into it at run time override the defaults.
      webApp.addLinkedObjectVariable(convertersVarName, "java.util.HashMap");
      String convertToXmlMethodName = builderName + "ConvertToXML";
      String convertObjectToXmlMethodName = builderName + "ConvertObjectToXML";
      String convertFromXmlMethodName = builderName + "ConvertFromXML";
      String convertObjectFromXmlMethodName = builderName + "ConvertObjectFromXML";
      String objVarInitMethodName = builderName + "InitVariable";

      // refCode is source text, evaluated inside the generated InitVariable method.
      String refCode = webApp.generateIndirectReference(builderInputs.getString("ObjectReference", null), "Object");
      String className = builderInputs.getString("ClassName", null);
      boolean isCollection = builderInputs.getBoolean("IsCollection", false);
      boolean makeSchema = builderInputs.getBoolean("GenerateSchema", true);
      boolean autoInit = builderInputs.getBoolean("AutoInit", true);
      String topTagName = builderInputs.getString("TopTagName", "data");
      // Defaults to "row" for collections. For a single object it defaults to topTagName, so the
      // object's own element is the root.
      String rowTagName = builderInputs.getString("RowTagName", isCollection ? "row" : topTagName);
      IXml mappings = builderInputs.getXml("MappingData", null);
      boolean useCustomMapping = builderInputs.getBoolean("UseCustomMapping", false);
      // Custom MappingData is used only when it is supplied and UseCustomMapping is on. Otherwise
      // the mapping comes from introspection: getName and setName give Element "Name".
      if (mappings == null || !useCustomMapping)
        mappings = getBeanPropertyInfo(className);

      IXml outputXml = XmlUtil.create(topTagName);
      IXml outputRowXml;
      // For a collection the sample tree is data/row/..., while for a single object the row and
      // the top element are the same node.
      if (isCollection)
        outputRowXml = outputXml.addChildElement(rowTagName);
      else
        outputRowXml = outputXml;

      // Throws ClassNotFoundException if ClassName cannot be loaded. Method names with no match
      // leave no entry, so their runtime calls do nothing.
      populateMethodMaps(className, mappings, getters, setters);

      String preFromEvent = builderName + "BeforeConvertFromXML";
      String postFromEvent = builderName + "AfterConvertFromXML";
      String preToEvent = builderName + "BeforeConvertToXML";
      String postToEvent = builderName + "AfterConvertToXML";
      boolean generateEvents = builderInputs.getBoolean("GenerateEvents", false);
      if (generateEvents) {
        // Four events bracket the two conversion directions. Each takes the XML and the object as
        // arguments.
        String[] eventNames = new String[] { preFromEvent, postFromEvent, preToEvent, postToEvent };
        // argument types of the generated events
        String eventArgumentText =
          "<Arguments>"
            + "<Argument><Name>XMLData</Name><Type>IXml</Type></Argument>"
            + "<Argument><Name>object</Name><Type>"
            + className
            + "</Type></Argument>"
            + "</Arguments>";

        IXml eventArgumentTypes;
        try {
          eventArgumentTypes = XmlUtil.parseXml(eventArgumentText);
        } catch (Exception parseError) {
          throw new RuntimeException(StringUtil.printf(Messages.getString("JavaXmlConverterBuilder.Cannot_parse_event_type_XML_-__32"), eventArgumentText)); //$NON-NLS-1$
        }
        // Each event is declared through its own EventDeclaration builder call, sharing one parsed
        // argument definition.
        for (int iEvt = 0; iEvt < eventNames.length; iEvt++) {
          String evtName = eventNames[iEvt];
          EventDeclaration evtDecl = new EventDeclaration(builderCall, genContext);
          evtDecl.setName(evtName);
          evtDecl.setEventName(evtName);
          evtDecl.setArguments(eventArgumentTypes);
          evtDecl.invokeBuilder();
        }
      }

      Method m = webApp.addMethod(objVarInitMethodName);
      m.setReturnType("Object");
      // The emitted body is just "return <refCode>;".
      m.setBody(StringUtil.strcat("{\n" + "  return ", refCode, ";\n" + "}"));

      Variable objVar = webApp.addVariable(objVarName, "Object");
      objVar.setInstantiateMethod(objVarInitMethodName);

      String resetMethodName = builderName + "Reset";
      m = webApp.addMethod(resetMethodName);
      // The generated Reset method sets both the object variable and the XML variable to null.
      m.setBody(
        StringUtil.strcat(
          "{\n" + "  Variables variables = webAppAccess.getVariables();\n" + "  variables.setObject(\"",
          objVarName,
          "\", null);\n" + "  variables.setObject(\"",
          varName,
          "\", null);\n" + "}"));

      m = webApp.addMethod(convertObjectToXmlMethodName);
      m.setReturnType("IXml");
      m.addArgument("obj", className);
      // Each call of the generated ConvertObjectToXML builds a new row element.
      String body = StringUtil.strcat("{\n" + "  IXml el, rv = XmlUtil.create(\"", rowTagName, "\");");
      body =
        StringUtil.strcat(
          body,
          "\n  JavaXmlConverter cvt = (JavaXmlConverter) webAppAccess.getVariables().getObject(\"",
          ljoName,
          "\");");
      if (generateEvents)
        body = StringUtil.strcat(body, "\n  fireTargeted", preToEvent, "(webAppAccess, webAppAccess, rv, obj);");
      // Every mapping adds its element to the sample tree, even when it has no getter. Code is
      // generated only for mappings with a getter: Element "Age" with GetMethod "getAge" yields an
      // addChildElement("Age") followed by cvt.convertToXml(webAppAccess, obj, "getAge", el).
      for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
        String element = mapping.getText("Element");
        outputRowXml.addChildElement(element);
        String method = mapping.getText("GetMethod");
        if (method == null || method.length() == 0)
          continue;
        body = StringUtil.strcat(body, "\n  el = rv.addChildElement(\"", element, "\");");
        body =
          StringUtil.strcat(body, "\n  cvt.convertToXml(webAppAccess, obj, \"", method, "\", el);");
      }
      if (generateEvents)
        body = StringUtil.strcat(body, "\n  fireTargeted", postToEvent, "(webAppAccess, webAppAccess, rv, obj);");
      body = StringUtil.strcat(body, "\n  return rv;\n" + "}");
      m.addImport(ljoClassName);
      m.setBody(body);

      if (outputVar != null && makeSchema) {
        // For a collection, a copy of the row is appended, so the sample holds two identical row
        // elements.
        if (isCollection)
          outputXml.addChildElement(outputRowXml.cloneElement());
        String schemaName = builderName + "Schema";
        String schemaVarName = schemaName + "Data";
        // The namespace is built from the model name and the builder call's readable name.
        String namespace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/generatedSchema";
        IXml schemaData = SchemaSampleData.createSchemaFromSampleData(outputXml, "tns", namespace);
        // The sample data carries no type information, so element types are refined from the
        // mappings afterwards.
        updateSchemaTypes(schemaData, mappings);
        Variable schemaVar = webApp.addVariable(schemaVarName, "XMLData");
        schemaVar.setValue(schemaData);
        Schema schema = new Schema(builderCall, genContext);
        schema.setName(schemaName);
        schema.setURI("${Variables/" + schemaVarName + "}");
        schema.invokeBuilder();
        // The path is the schema name plus the top element name, for example "MySchema/data" with
        // the default top tag.
        outputVar.setSchemaPath(schemaName + "/" + outputXml.getName());
      }

      if (outputVar != null && autoInit) {
        outputVar.setValue(null);
        // The stored value is cleared and ConvertToXML becomes the variable's instantiate method.
        outputVar.setInstantiateMethod(convertToXmlMethodName);
      }

      m = webApp.addMethod(convertToXmlMethodName);
      m.setReturnType("IXml");
      body =
        StringUtil.strcat(
          "{\n" + "  Object refVal = webAppAccess.getVariables().getObject(\"",
          objVarName,
          "\");");
      // In the generated ConvertToXML, a null reference or a single instance goes straight to
      // ConvertObjectToXML. Anything else is iterated as a collection: null items are skipped and
      // an item of another class throws.
      body =
        StringUtil.strcat(
          body,
          "\n  if (refVal == null || refVal instanceof ",
          className,
          ")");
      body =
        StringUtil.strcat(
          body,
          "\n    return ",
          convertObjectToXmlMethodName,
          "(webAppAccess, (",
          className,
          ") refVal);");
      body = StringUtil.strcat(body, "\n" + "  Iterator i = CollectionUtil.getIterator(refVal);");
      body =
        StringUtil.strcat(body, "\n" + "  IXml data = XmlUtil.create(\"", topTagName, "\");");
      body = StringUtil.strcat(body, "\n  while (i.hasNext())\n  {");
      body = StringUtil.strcat(body, "\n" + "    Object o = i.next();");
      body = StringUtil.strcat(body, "\n    if (o == null)\n      continue;");
      body = StringUtil.strcat(body, "\n    if (!(o instanceof ", className, " ))");
      body =
        StringUtil.strcat(
          body,
          "\n        throw new RuntimeException(\"Expected collection to contain ",
          className,
          " but found \" + o.getClass().getName() + \" - \" + o);");
      body =
        StringUtil.strcat(body, "\n" + "    ", className, " obj = (", className, ")o;");
      body =
        StringUtil.strcat(
          body,
          "\n    data.addChildElement(",
          convertObjectToXmlMethodName,
          "(webAppAccess, obj));");
      body = StringUtil.strcat(body, "\n  }\n" + "  return data;\n" + "}");
      m.setBody(body);
      m.addImport("com.valvatia.methods.CollectionUtil");
      m.addImport("java.util.Iterator");

      m = webApp.addMethod(convertObjectFromXmlMethodName);
      m.addArgument("obj", className);
      m.addArgument("data", "IXml");
      // The generated ConvertObjectFromXML returns without change when either the object or the
      // XML is null.
      body = "{\n" + "  IXml el;\n" + "  if (obj == null || data == null)\n" + "   return;";
      body =
        StringUtil.strcat(
          body,
          "\n  JavaXmlConverter cvt = (JavaXmlConverter) webAppAccess.getVariables().getObject(\"",
          ljoName,
          "\");");
      if (generateEvents)
        body = StringUtil.strcat(body, "\n  fireTargeted", preFromEvent, "(webAppAccess, webAppAccess, data, obj);");
      for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
        String element = mapping.getText("Element");
        String method = mapping.getText("SetMethod");
        if (method == null || method.length() == 0)
          continue;
        // findElement searches by element name. When nothing is found, el is null and
        // convertFromXml leaves that property unset.
        body = StringUtil.strcat(body, "\n  el = data.findElement(\"", element, "\");");
        body =
          StringUtil.strcat(
            body,
            "\n  cvt.convertFromXml(webAppAccess, obj, \"",
            method,
            "\", el);");
      }
      if (generateEvents)
        body =
          StringUtil.strcat(body, "\n" + "  fireTargeted", postFromEvent, "(webAppAccess, webAppAccess, data, obj);");
      body = StringUtil.strcat(body, "\n}");
      m.addImport(ljoClassName);
      m.setBody(body);

      m = webApp.addMethod(convertFromXmlMethodName);
      body =
        StringUtil.strcat(
          "{\n" + "  Object refVal = webAppAccess.getVariables().getObject(\"",
          objVarName,
          "\");");
      body = StringUtil.strcat(body, "\n" + "  IXml varVal = webAppAccess.getVariables().getXml(\"", varName, "\");");
      // The generated ConvertFromXML handles a null reference or a single instance through
      // ConvertObjectFromXML with the whole XML variable.
      body = StringUtil.strcat(body, "\n  if (refVal == null || refVal instanceof ", className, ") {");
      body =
        StringUtil.strcat(
          body,
          "\n" + "    ",
          convertObjectFromXmlMethodName,
          "(webAppAccess, (",
          className,
          ") refVal, varVal);");
      body = StringUtil.strcat(body, "\n    return;\n  }");
      body =
        StringUtil.strcat(body, "\n" + "  Iterator i = CollectionUtil.getIterator(refVal);");
      // Collection items are paired with the XML's child elements by position, and the loop stops
      // when either side runs out. With three objects and two row elements, only the first two
      // objects are updated.
      body = StringUtil.strcat(body, "\n" + "  IXml data = varVal == null ? null : varVal.getFirstChildElement();");
      body = StringUtil.strcat(body, "\n  while (data != null && i.hasNext())\n  {");
      body =
        StringUtil.strcat(body, "\n    ", className, " obj = (", className, ")i.next();");
      body =
        StringUtil.strcat(
          body,
          "\n    ",
          convertObjectFromXmlMethodName,
          "(webAppAccess, obj, data);\n    data = data.getNextSiblingElement();\n  }\n}");
      m.setBody(body);
      m.addImport("com.valvatia.methods.CollectionUtil");
      m.addImport("java.util.Iterator");
    } catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  /**
   * Reflect a Java Bean and get the properties data for it.
   */
  public static IXml getBeanPropertyInfo(String bean) throws Exception
  {
    IXml data = XmlUtil.create("Mappings");
    // If the class cannot be loaded, an empty Mappings element is returned.
    Class beanClass = DynamicClassLoader.loadClass(bean);
    if (beanClass == null)
      return data;
    BeanInfo info = Introspector.getBeanInfo(beanClass);
    PropertyDescriptor[] properties = info.getPropertyDescriptors();
    for (int i = 0; i < properties.length; i++)
    {
      PropertyDescriptor prop = properties[i];
      String name = prop.getName();
      // This skips the "class" property that introspection reports for getClass.
      if (name == null || "class".equals(name))
        continue;
      IXml row = data.addChildElement("Mapping");
      row.setText("Element", uppercaseFirst(name));
      String methodName = "";
      java.lang.reflect.Method m = prop.getReadMethod();
      if (m != null)
        methodName = m.getName();
      row.setText("GetMethod", methodName);
      m = prop.getWriteMethod();
      methodName = "";
      // A setter whose parameter type fails isValidSetter is left out, so that property is mapped
      // read-only with an empty SetMethod.
      if (m != null && isValidSetter(m))
        methodName = m.getName();
      row.setText("SetMethod", methodName);
      
      Class type = prop.getPropertyType();
      if (type != null)
        row.setText("Type", type.getName());
    }
    return data;
  }
  
  /**
   * Accepts single-parameter setters taking a String, a primitive or a class in the default
   * converter table. setCount(int) and setWhen(Date) pass; setItems(List) and two-argument setters
   * fail.
   */
  private static boolean isValidSetter(java.lang.reflect.Method m)
  {
    Class[] args = m.getParameterTypes();
    if (args.length != 1)
      return false;
    if (args[0].equals(String.class))
      return true;
    if (args[0].isPrimitive())
      return true;
    if (DefaultConverter.defaultConverters.get(args[0]) != null)
      return true;
    return false;
  }

  private static String uppercaseFirst(String s)
  {
    // Null, empty and one-character names are returned unchanged, so "x" stays "x" while
    // "firstName" becomes "FirstName".
    if (s == null || s.length() < 2)
      return s;
    return s.substring(0, 1).toUpperCase() + s.substring(1);
  }

  /**
   * Matching is by name alone, using public methods only. For overloaded names, whichever method
   * getMethods lists first is taken.
   */
  private void populateMethodMaps(String className, IXml mappings, Map getters, Map setters)
    throws Exception
  {
    Class cls = DynamicClassLoader.loadClass(className);
    if (cls == null)
      throw new ClassNotFoundException(className);

    java.lang.reflect.Method[] methods = cls.getMethods();
    for (IXml mapping = mappings.getFirstChildElement();
      mapping != null;
      mapping = mapping.getNextSiblingElement()) {
      String methodName = mapping.getText("GetMethod");
      if (methodName != null && methodName.length() > 0) {
        for (int i = 0; i < methods.length; i++) {
          if (methodName.equals(methods[i].getName())) {
            getters.put(methodName, methods[i]);
            break;
          }
        }
      }
      methodName = mapping.getText("SetMethod");
      if (methodName != null && methodName.length() > 0) {
        for (int i = 0; i < methods.length; i++) {
          if (methodName.equals(methods[i].getName())) {
            setters.put(methodName, methods[i]);
            break;
          }
        }
      }
    }
  }

  /**
   * Only boolean, double and float types, primitive or boxed, get a new xsd type. All other
   * elements keep the type inferred from the sample data.
   */
  private void updateSchemaTypes(IXml schemaData, IXml mappings) {
    for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
      String element = mapping.getText("Element");
      String type = mapping.getText("Type");
      IXml typeDef = findSchemaDefNode(schemaData, element);
      if (typeDef != null) {
        String newType = null; 
        if ("boolean".equals(type) || "java.lang.Boolean".equals(type))
          newType = "xsd:boolean";
        else if ("double".equals(type) || "java.lang.Double".equals(type))
          newType = "xsd:double";
        else if ("float".equals(type) || "java.lang.Float".equals(type))
          newType = "xsd:float";
        if (newType != null)
          typeDef.setAttribute("type", newType);
      }
    }
  }

  /**
   * Only direct children of the schema root are searched, for an xsd:element whose name attribute
   * equals the mapped element.
   */
  private IXml findSchemaDefNode(IXml schema, String element) {
    for (IXml el = schema.getFirstChildElement(); el != null; el = el.getNextSiblingElement())
    {
      if (el.getName().equals("xsd:element") && element.equals(el.getAttribute("name")))
        return el;
    }
    return null;
  }
}
