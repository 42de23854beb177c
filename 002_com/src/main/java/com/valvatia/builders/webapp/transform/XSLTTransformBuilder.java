package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.transform.api.XSLTTransform;
import com.valvatia.builders.webapp.transform.methods.XSLTTransformHelper;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.xml.core.IXmlBuilder;
import com.valvatia.xml.core.IXmlSAXSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This BuilderDef takes an input IXml object and transforms it into another IXml object, using 
 * a user-defined XSLT.
 * 
 */
public class XSLTTransformBuilder 
	extends SchemaModifyingTransformBuilder 
{
	// interface for a custom transform class used as the LJO
	public static interface IXSLTTransform {
	    /**
	     * Implemented by a class named in ClassName. The generated invokeBase method calls
	     * transform on the LJO instead of a generated transform method.
	     */
	    public IXml transform(WebAppAccess wa, IXml sourceData);
	}
    
	
	
    // sets up extra XSLT specific inputs
    public static class XSLTInputs extends SchemaModifyingInputs 
    {
    	public String xsltAPI;
    	public IXml parameters;
    	
    	public XSLTInputs(BuilderInputs bi, boolean isFromCoordinator) {
    		super(bi, isFromCoordinator);
    		
    		// Defaults to "JAXP". Only "IBM" changes anything: it picks the IBM helper class in
    		// doTransformBuilderCall.
    		xsltAPI = bi.getString("XSLTAPI", "JAXP");
    		// Defaults to an empty "top" element, so with no Parameters input the generated code
    		// builds an empty parameter map.
    		parameters = bi.getXml("Parameters", XmlUtil.create("top"));
    	}
    	/**
    	 * This builder only ever uses an existing result schema, so that is the default mode.
    	 */
    	protected String getDefaultResultSchemaMode(){return "UseExisting";}
    }
    protected Inputs initInputs() {return new XSLTInputs(builderInputs, false);}
    
    
    // do the transform method, using IXmlSAXSource and SAXResult objects
	protected void doTransformBuilderCall() {
	    XSLTInputs myInputs = (XSLTInputs)inputs;

	    // Must run before the transform and invokeBase methods are generated, because both read
	    // resultSchemaPath. In "Inputs" mode, or with no source schema, resultSchemaPath is left
	    // as it is.
	    if (!"Inputs".equals(inputs.transformMode) && (sourceSchemaPath != null)) {
            generateResultSchema();
        }
	    
	    String transformMethodName = null;
	    
	    // With no ClassName, a transform method is generated. Otherwise the LJO's own transform
	    // method is called.
	    if (StringUtil.isEmpty(inputs.className)) {
    	    Method transformMethod = generateTransformMethod(webApp, myInputs, resultSchemaPath);
    	    transformMethodName = transformMethod.getName();
	    }
	    else {
	        // The LJO name may be made unique, so the call string uses the returned variable's
	        // name rather than name + "_LJO".
	        Variable lj = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
	        transformMethodName = lj.getName() + ".transform";
	    }
		
	    Method invokeBaseMethod = generateInvokeBaseMethod(myInputs, transformMethodName);
	    
        // create the invoke method
        generateInvokeMethod(invokeBaseMethod.getName());

	    // add the helper for the Name
        String helperClassNameSuffix = "";
	    // "IBM" selects the helper class named XSLTTransformHelper + "IBM". Every other value,
	    // including the "JAXP" default, uses XSLTTransformHelper.
	    if ("IBM".equals(myInputs.xsltAPI)){
	        helperClassNameSuffix = "IBM";
	    }
	    // The helper is named name + HELPER_SUFFIX. The generated transform code calls
	    // executeTransform on that same name, so both must build it the same way.
	    BuilderHelperUtil bh = new BuilderHelperUtil(webApp, myInputs.name + Constants.HELPER_SUFFIX, XSLTTransformHelper.class.getName() + helperClassNameSuffix, builderInputs);
		bh.setHelperProperty("Name");
        
		// handle the XSLTFile property as an indirect reference
        bh.addIndirectReference("XSLTFile", "String");
		
		// add precompile and revert to jaxp properties
		bh.setHelperProperty("PreCompileXSLT");
		bh.setHelperProperty("RevertToJAXP");
	}
    
    
    
    // set the result schema path
    // for this builder the result schema is never generated, only an existing one is used
	private void generateResultSchema() 
	{
        XSLTInputs myInputs = (XSLTInputs)inputs;

        // Any mode other than UseExisting clears the path, which also turns off the fitToSchema
        // wrapping in invokeBase.
        if ("UseExisting".equals(myInputs.resultSchemaMode)) {
            resultSchemaPath = myInputs.resultSchema;
        }
        else {
            resultSchemaPath = null;
        }
    }

    
    // need to redefine this method in order to report an error for consume and provide
    protected boolean isDataRetriever() 
    {
    	// Consume-and-provide setups are reported with a severity-2 message. The builder still
    	// acts as a consumer, because this method always returns false.
    	if (super.isDataRetriever()) {
    		builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("XSLTTransformBuilder.0")); //$NON-NLS-1$
    	}
    	
    	// always set the result to always be a data consumer, since that's the behavior of XSLT transform
    	return false;
    }


	// wraps the result of the transform call in a SchemaMatcher.fitToSchema call when needed
    protected Method generateInvokeBaseMethod(XSLTInputs inputs, String transformMethodName) 
    {
        // The name is made unique from name + "_invokeBase", so callers must use the returned
        // method's name.
        Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase", IXML_CLASS_SHORT, resultSchemaPath);
        invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        invokeBaseMethod.addArgument("sourceData", IXML_CLASS_SHORT);
        
        CodeFormatter body = new CodeFormatter();
        body.addLine("{"); //$NON-NLS-1$
        body.addLine("IXml result = (IXml)" + getMethodCallString(transformMethodName, "sourceData") + ";"); //$NON-NLS-1$ //$NON-NLS-2$
        // Fitting only happens when there is a result schema and FitToSchema is set. The import
        // below tests the same condition, so the two must change together.
        if((resultSchemaPath != null) && (inputs.fitToSchema)) 
        {
            body.addLine("result = SchemaMatcher.fitToSchema(webAppAccess, \"" + resultSchemaPath + "\", result);"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        body.addLine("return result;"); //$NON-NLS-1$
        body.addLine("}"); //$NON-NLS-1$
        invokeBaseMethod.setBody(body.toString());
        
        if((resultSchemaPath != null) && (inputs.fitToSchema))
            invokeBaseMethod.addImport(SchemaMatcher.class.getName());
        
        return invokeBaseMethod;
    }

    
    // generate the transform method, which calls the helper's executeTransform
    public static Method generateTransformMethod(WebApp webApp, XSLTInputs inputs, String resultSchemaPath) 
    {
    	// create the transform method
    	Method transformMethod = null;
    	// Coordinator callers get a standalone method named "transform" that is not added to the
    	// WebApp. Otherwise a unique "_transform" method is added.
    	if (inputs.isFromCoordinator) {
    	    transformMethod = new MethodImpl("transform");
    	    transformMethod.setReturnType(IXML_CLASS_SHORT);
    	}
    	else {
    		transformMethod = addUniqueMethod(webApp, inputs.name + "_transform", IXML_CLASS_SHORT, resultSchemaPath);
    		transformMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
    	}
        transformMethod.addArgument("sourceData", IXML_CLASS_SHORT);
        
        // add the code in 
    	boolean useSAXInput = true;
    	// The source and result kinds chosen here decide both the generated lines and the imports
    	// added below. Both places test these same flags, so they must stay in step.
    	boolean useSAXOutput = true;
    	
    	CodeFormatter body = new CodeFormatter();
    	body.addLine("{"); //$NON-NLS-1$
    	body.addLine("try {"); //$NON-NLS-1$
    	
    	if (useSAXInput) {
    	    body.addLine("IXmlSAXSource source = new IXmlSAXSource(sourceData);"); //$NON-NLS-1$
    	}
    	else {
    	    body.addLine("StringReader reader = new StringReader(sourceData.toString());"); //$NON-NLS-1$
            body.addLine("StreamSource source = new StreamSource(reader);"); //$NON-NLS-1$
    	}
    	body.addLine(""); //$NON-NLS-1$
    	if (useSAXOutput) {
    	    body.addLine("IXmlBuilder builder = new IXmlBuilder();"); //$NON-NLS-1$
    	    body.addLine("SAXResult result = new SAXResult(builder);"); //$NON-NLS-1$
    	}
    	else {
    	    body.addLine("StringWriter writer = new StringWriter();"); //$NON-NLS-1$
    	    body.addLine("StreamResult result = new StreamResult(writer);"); //$NON-NLS-1$
    	}
    	body.addLine(""); //$NON-NLS-1$
    	body.addLine("Map<String, Object> parameters = new HashMap<String, Object>();"); //$NON-NLS-1$
    	// Each child supplies Name and Value texts. Both go through generateIndirectReference as
    	// String, so the generated put receives expressions rather than the raw text.
    	Iterator<IXml> children = inputs.parameters.getChildren().iterator();
    	while (children.hasNext()) {
    		IXml paramXml = children.next();
    		String paramName = webApp.generateIndirectReference(paramXml.getText("Name"), "String");
    		String paramValue = webApp.generateIndirectReference(paramXml.getText("Value"), "String");
    		body.addLine("parameters.put("+paramName+", "+paramValue+");");
    	}
    	        
        
        // The helper writes its output into the result object. With SAX output, that is the
        // IXmlBuilder read back on the next lines.
        body.addLine("webAppAccess.callMethod(\"" + inputs.name + Constants.HELPER_SUFFIX + ".executeTransform\", source, result, parameters);"); //$NON-NLS-1$
        body.addLine("");
        if (useSAXOutput) {
            body.addLine("return (IXml)builder.getObject();");
        }
        else {
            body.addLine("return XmlUtil.parseXml(writer.toString());");
        }
        // Any Throwable from the transform is rethrown wrapped, so the generated method declares
        // no checked exceptions.
        body.addLine("} catch (Throwable t) {");
        body.addLine("throw new WrappedException(t);");
        body.addLine("}");
        body.addLine("}"); //$NON-NLS-1$
        
        // set the body
        transformMethod.setBody(body.toString());
        
        // add the imports
        if (useSAXInput) {
            transformMethod.addImport(IXmlSAXSource.class.getName());
        }
        else {
            transformMethod.addImport(StringReader.class.getName());
            transformMethod.addImport(StreamSource.class.getName());
        }
    	if (useSAXOutput) {
            transformMethod.addImport(IXmlBuilder.class.getName());
    	    transformMethod.addImport(SAXResult.class.getName());
    	}
    	else {
    	    transformMethod.addImport(StringWriter.class.getName());
            transformMethod.addImport(StreamResult.class.getName());
    	}
    	transformMethod.addImport(Map.class.getName());
    	transformMethod.addImport(HashMap.class.getName());
    	if (!useSAXOutput) {
    	    transformMethod.addImport(XmlUtil.class.getName());
    	}
    	transformMethod.addImport(WrappedException.class.getName());
        
        return transformMethod;
    }

	/**
	 * Classes named in ClassName are expected to implement this interface.
	 */
	public Class<IXSLTTransform> getLJOInterface() {
		return IXSLTTransform.class;
	}

	
	



	// Inner interfaces

    public static interface Constants
        extends XSLTTransform.BuilderStaticValues
    {
        /**
         * Used both when naming the helper and in the generated executeTransform call. Changing it
         * changes both.
         */
        String HELPER_SUFFIX = "Helper";
    }
}
