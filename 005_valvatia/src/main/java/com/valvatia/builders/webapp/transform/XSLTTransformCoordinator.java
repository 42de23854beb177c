/*
 * Coordinates the XSLT transform's builder editor and generates its single transform method behind
 * the LJO interface. After the inherited setup, it shows the PreCompileXSLT and RevertToJAXP
 * inputs only while the XSLTAPI input is IBM. That check is repeated on every visibility refresh
 * and whenever XSLTAPI itself changes. The source element, result schema and preview hooks are
 * overridden as no-ops.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.List;

public class XSLTTransformCoordinator extends SchemaModifyingTransformCoordinator {
	protected DynamicBuilderInputDefinition xsltAPIDef;
	protected DynamicBuilderInputDefinition preCompileXSLTDef;
	protected DynamicBuilderInputDefinition revertToJAXPDef;
	protected DynamicBuilderInputDefinition parametersDef;

	protected void initializeDefinitions() {
	    // Runs first so the inherited definitions are set up before this class adds its own.
	    super.initializeDefinitions();
	    xsltAPIDef = context.findInputDefinition("XSLTAPI");
	    preCompileXSLTDef = context.findInputDefinition("PreCompileXSLT");
	    revertToJAXPDef = context.findInputDefinition("RevertToJAXP");
	    parametersDef = context.findInputDefinition("Parameters");
		// Of the four inputs looked up here, only Parameters joins the replaced inputs.
		ljoReplacedInputs.add(parametersDef);
	}

	protected void updateVisibility() {
	    super.updateVisibility(); 
	    xsltAPIChanged();
	}

  protected void sourceElementChanged() {
    // nothing to do
  }

  protected void resultSchemaChanged() {
    // nothing to do
  }

  protected void refreshResultSchemaPreview() {
    // nothing to do
  }

  protected void xsltAPIChanged() {
    String xsltAPI = xsltAPIDef.getString();
    // Exact, case-sensitive match: an empty or null XSLTAPI value hides both inputs.
    setVisible(preCompileXSLTDef, "IBM".equals(xsltAPI));
    setVisible(revertToJAXPDef, "IBM".equals(xsltAPI));
  }

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
	  boolean result = super.processInputChange(changed);
	  // Compared by identity; a change to XSLTAPI forces a true result even if the inherited
	  // handler returned false.
	  if (xsltAPIDef == changed) { xsltAPIChanged(); result = true; }
		return result;
	}

  protected List<Method> generateLJOMethods() {
  	XSLTTransformBuilder.XSLTInputs inputs = new XSLTTransformBuilder.XSLTInputs(context.getBuilderCall().getBuilderInputs(), true);
    Method transformMethod = XSLTTransformBuilder.generateTransformMethod(getWebApp(), inputs, null);

    List<Method> methods = new ArrayList<Method>();
    methods.add(transformMethod);
    return methods;
	}

	protected String getJavadocString(String methodName) {
		if ("transform".equals(methodName)) {
			return "Transforms the data provided in sourceData according to the specified XSLT transform." + 
			StringUtil.newline + "@param sourceData the data to transform" + 
			StringUtil.newline + "@return the result data";
		}
		return null;
	}

	protected Class<XSLTTransformBuilder.IXSLTTransform> getLJOInterface() {
		return XSLTTransformBuilder.IXSLTTransform.class;
	}
}
