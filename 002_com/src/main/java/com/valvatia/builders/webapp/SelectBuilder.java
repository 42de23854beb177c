package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.util.ReferenceGenerator;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.io.StringWriter;

/**
 * Select Control builder.
 */
public class SelectBuilder extends BaseWebAppControlBuilder
                           implements IExemplar {
  
  /**
   * Replaces the control's children with JSP scriptlets. These declare a SelectOptions bean, set
   * its properties and print its option list. The element is then renamed to select.
   */
  protected void handleControl(Page page, IXml element) {

    boolean usePageOptions = getBuilderInputs().getBoolean("RetainOptions", true);
    String pageOptions = null;
    // Existing child content is kept only when RetainOptions is true (the default) and the element
    // has children.
    if (usePageOptions && element.getChildren().size() > 0) {
      // we extract the content nodes of the existing control and move them to an "Options" element
      // then we just escape that XML as HTML and use it as one big hard-coded String
      IXml options = XmlUtil.create("Options");
      options.moveContent(element);
      StringWriter sw = new StringWriter();
      try { options.writeHtml(sw); } catch (Exception e) { /* writing to a StringWriter is not expected to fail */ }
      pageOptions = escape(sw.toString());
    }

    // Runs in every case. Content being retained was already moved into the Options element above.
    element.removeChildren();

    String id = getBuilderInputs().getString("Name", "select");
    String options = getBuilderInputs().getString("Options", "");
    WebAppUIHelper.checkVarRefExists(options, webApp, builderCall);
    String textKey = getBuilderInputs().getString("TextKey", null);
    WebAppUIHelper.checkVarRefExists(textKey, webApp, builderCall);
    String valueKey = getBuilderInputs().getString("ValueKey", null);
    WebAppUIHelper.checkVarRefExists(valueKey, webApp, builderCall);
    String selectedValues = getBuilderInputs().getString("SelectedValues", "");
    WebAppUIHelper.checkVarRefExists(selectedValues, webApp, builderCall);

    // These checks use the raw inputs, before the fallback to Value. They only add warnings and
    // never stop the build.
    if (containsSpecialCharacters(options)) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SelectBuilder.SelectData_contains_special_characters")); //$NON-NLS-1$
    }

    if (containsSpecialCharacters(selectedValues)) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SelectBuilder.SelectedValues_contains_special_characters")); //$NON-NLS-1$
    }

    // look for "SelectedValues" and if not there use "Value" instead
    if (selectedValues == null || selectedValues.length() == 0) {
    	selectedValues = getBuilderInputs().getString("Value", "");
    }
    selectedValues = ReferenceGenerator.convertMultipleInputReference(selectedValues);

    // If the developer defined a lookup table to use, then generate the proper java code
    // to look up items from that lookup table.
    String lookupTableName = getBuilderInputs().getString("LookupTable", null);
    // Any LookupTable except "None" (case-insensitive) replaces Options, TextKey and ValueKey. For
    // table "Colors" they become "${MethodCall/ColorsGetLookupTable}",
    // "${MethodCall/ColorsGetLabelTagName}" and "${MethodCall/ColorsGetValueTagName}".
    if (lookupTableName != null && 
        !lookupTableName.equalsIgnoreCase(STATICS.MANUAL)) {
      String getLookupTableMethod = StringUtil.strcat(lookupTableName, "GetLookupTable");
      if (webApp.getMethod(getLookupTableMethod) == null) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
                               Messages.getString("SelectBuilder.LU_not_found")); //$NON-NLS-1$
      } else {
        // we found the lookup table method.
        if (genContext.isDesignTime()) {
          // add association to the existing lookup table if we can find it
          GenElement genElement = WebAppUtil.findControlGenElement(page, element);
          GenElement webAppGenElement = WebAppUtil.getWebAppGenElement(webApp);
          GenElement lookupElement = webAppGenElement.getChildElement("Lookup Table", 
                                                                     lookupTableName);
          // The association is added only when both the control's element and the lookup table's
          // element are found.
          if (genElement != null && lookupElement != null) {
            genElement.addAssociation(lookupElement, builderCall.getBuilderCallID(), 
                                      "uses", Messages.getString("SelectBuilder.0"), 1); //$NON-NLS-1$
          }
        }
      }

      // create inputs for getOptionsBean, textKey, and valueKey
      options = StringUtil.strcat("${MethodCall/", getLookupTableMethod, "}");
      textKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetLabelTagName", "}");
      valueKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetValueTagName", "}");
    }
    
    // Converted before the optional wrapping below, so the merged iterator receives the generated
    // expression.
    options = generateIndirectReference(options, "Object");

    // If the user embedded the OPTION elements inside the select, do not lose them
    // at first during development (but they really should move the OPTIONS into a Lookup Table)
    if (pageOptions != null) {
      String method = "com.valvatia.methods.CollectionUtil.getMergedIterator(";
      // Produces getMergedIterator("<escaped page options>", null, <options expr>, null). The
      // retained page options are the first argument.
      options = StringUtil.strcat(method, "\"", pageOptions, "\", null, ", options, ", null)");
    }
    
    textKey = generateIndirectReference(textKey, "String");
    valueKey = generateIndirectReference(valueKey, "String");

    boolean multiple = getBuilderInputs().getBoolean("Multiple", false);
    
    if (multiple) {
      // A multi-select passes its selection as an Object, a single select as a String.
      selectedValues = generateIndirectReference(selectedValues, "Object");
    }
    else {
      selectedValues = generateIndirectReference(selectedValues, "String");
    }
    
    // open the block and declare the SelectOptions bean:
	// <% { SelectOptions id = new SelectOptions(); %>
	String beanDecl = buildSelectOptionsCode(id);
	// Opens a Java block that the final "<% } %>" closes. All setters must sit between the two,
	// and the block keeps the bean variable local to this control.
	element.addChildElement(XmlUtil.createRawTextElement(beanDecl));

	// <% id.someSetter(someValue); %>
	String setProp;

	// set list elements
	setProp = StringUtil.strcat("<% ", id,                     //$NON-NLS-1$
		".setSourceList(", options, "); %>");    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	element.addChildElement(XmlUtil.createRawTextElement(setProp));

	// set text key name
	if (textKey != null && textKey.length() > 0) {
	  setProp = StringUtil.strcat("<% ", id,                      //$NON-NLS-1$
		  ".setTextKey(", textKey, "); %>");                  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  element.addChildElement(XmlUtil.createRawTextElement(setProp));
	}

	// set value key name
	if (valueKey != null && valueKey.length() > 0) {
	  setProp = StringUtil.strcat("<% ", id,                        //$NON-NLS-1$
		  ".setValueKey(", valueKey, "); %>");                  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  element.addChildElement(XmlUtil.createRawTextElement(setProp));
	}

	// multi-select
	setProp = StringUtil.strcat("<% ", id,                        //$NON-NLS-1$
		".setMultiSelect(" + multiple + "); %>");         //$NON-NLS-1$ //$NON-NLS-2$
	element.addChildElement(XmlUtil.createRawTextElement(setProp));

	// set selected value(s)
	if (selectedValues != null && selectedValues.length() > 0) {
	  setProp = StringUtil.strcat("<% ", id,                          //$NON-NLS-1$
		  ".setSelectedValues(", selectedValues, "); %>");    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  element.addChildElement(XmlUtil.createRawTextElement(setProp));
	}

	// remove duplicates flag
	boolean removeDups = getBuilderInputs().getBoolean("RemoveDuplicateOptions", false);
	setProp = StringUtil.strcat("<% ", id,                          //$NON-NLS-1$
		".setRemoveDuplicateOptions(" + removeDups + "); %>");      //$NON-NLS-1$ //$NON-NLS-2$
	element.addChildElement(XmlUtil.createRawTextElement(setProp));


	// get the output of the options bean with:
	//   getOptionList(): <%= {id}.getOptionList() %>
	String getOpts = StringUtil.strcat("<%= ", id, ".getOptionList() %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	element.addChildElement(XmlUtil.createRawTextElement(getOpts));

	// and end the block after the control:
	// <% } %>
	element.addChildElement(XmlUtil.createRawTextElement("<% } %>"));  //$NON-NLS-1$

	// rename to select
	// and set attributes
	element.setName("select");                   //$NON-NLS-1$
	// Mirrors the Multiple input so the rendered select allows several selections.
	if (multiple)
	  element.setAttribute("multiple", "multiple"); //$NON-NLS-1$ //$NON-NLS-2$
	
  }

	// generate java code for the element:
	// <% { com.valvatia.methods.SelectOptions id = new com.valvatia.methods.SelectOptions(); %>
	protected String buildSelectOptionsCode(String id) {
	  String clsName = "com.valvatia.methods.SelectOptions";
	  // For id "select" this gives "<% { com.valvatia.methods.SelectOptions select = new
	  // com.valvatia.methods.SelectOptions(); %>" followed by a newline.
	  return StringUtil.strcat("<% { ", clsName, " ", id, " = new ", clsName, "(); %>\n");
	}

  // escape the inline xml for use within java string
  private String escape(String xml) {
    // Each character adds at most two, so twice the length is enough capacity. Scriptlets are
    // dropped, line breaks removed and double quotes and backslashes backslash-escaped, so the text fits in a Java
    // string literal. For example, <option value="a">A</option> becomes <option
    // value=\"a\">A</option>.
    StringBuffer sb = new StringBuffer(xml.length() * 2);
    boolean inScriptlet = false;
    
    for (int i = 0; i < xml.length(); i++) {
      char c = xml.charAt(i);

      if (inScriptlet) {
        // The bounds check avoids reading past the end. The i++ skips the '>' of the closing "%>".
        // If no "%>" follows, the rest of the text is dropped.
        if (c == '%' && i < xml.length() - 1 && xml.charAt(i + 1) == '>') {
          inScriptlet = false;
          i++;
        }
        continue;
      }
      
      // Skips the '%' as well, so neither character of "<%" is copied.
      if (c == '<' && i < xml.length() - 1 && xml.charAt(i + 1) == '%') {
        inScriptlet = true;
        i++;
        continue;
      }
      
      if (c == '\n' || c == '\r')
        continue;
      if (c == '"' || c == '\\')
        sb.append("\\");
      
      sb.append(c);
    }
    
    return sb.toString();
  }
  
  interface STATICS extends Select.BuilderStaticValues {
    String MANUAL = "None";            // Create code to populate options manually default
  }

  /**
   * Gives IExemplar a new builder instance with no state carried over from this one.
   */
  public Object newInstance() {
	   return new SelectBuilder();
  }

}
