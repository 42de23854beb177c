/*
 * Turns one page element into a generated checkbox. handleControl swaps the element's content for
 * a SPAN holding JSP scriptlets: they declare a CheckBoxButtonMethods variable, call setters built
 * from the builder inputs, and print getCheckBox(). A hidden INPUT carrying the default value and
 * the original element name follows. Each hidden input is paired in insertionPoints with an empty
 * HTMLWRAPPER that sits before the checkbox output. handleModification later walks those pairs and
 * writes setAdditionalAttributes calls into the wrappers, using transferableAttributeName to pick
 * which attributes may move. At design time each call also records the element name in a page
 * property, so a second call on the same name raises a warning.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CheckBoxBuilder extends BaseWebAppControlBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {
  /**
   * Configuration keys for the two attribute pattern lists; when a key is absent, the matching
   * DEFAULT_ constant below is used.
   */
  private static final String CHECKBOX_VISUAL_ATTRIBUTES = "valvatia.builders.checkbox.visual.attributes";
  private static final String CHECKBOX_HIDDEN_ATTRIBUTES = "valvatia.builders.checkbox.hidden.attributes";
  /**
   * Patterns may start or end with '*' as a wildcard, so aria* matches aria-label and *label*
   * matches any name containing label.
   */
  private static final String DEFAULT_VISUAL_ATTRIBUTES = "style,class,disabled,required,tabindex,title,alt,role,wai*,aria*";
  /**
   * Attributes copied from the SPAN wrapper onto the hidden input in handleControl; by default
   * only onchange moves.
   */
  private static final String DEFAULT_HIDDEN_ATTRIBUTES = "onchange";
 
  /**
   * Page property holding a comma-joined list of element names already handled at design time.
   */
  public static final String CHECKBOX_PROPERTY = "checkBoxProperty";

  /**
   * Key is a generated hidden INPUT, value is the empty HTMLWRAPPER that receives its transferred
   * attributes; handleControl fills this map and handleModification reads it.
   */
  private Map<IXml, IXml> insertionPoints = new HashMap<IXml, IXml>();
  /**
   * Set by each handleControl call; handleModification uses this one value for every stored entry.
   */
  private String builderName;

  // move visual attributes found on the hidden inputs into the generated checkbox code
  // as additional attributes
  protected void handleModification() {
  	String transferableAttributes = BSConfig.getProperty(CHECKBOX_VISUAL_ATTRIBUTES, DEFAULT_VISUAL_ATTRIBUTES);
  	for (Iterator iter = insertionPoints.entrySet().iterator(); iter.hasNext();) {
  		Map.Entry insPointEntry = (Map.Entry)iter.next();
  		
  		// The key is the hidden input, whose attributes are scanned; the value is the wrapper that
  		// receives the generated setter call.
  		Map attributes = ((IXml)insPointEntry.getKey()).getAttributes();
  		for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {

  			Map.Entry attr = (Map.Entry)iterator.next();
  			String attrName = (String)attr.getKey();
  			if (transferableAttributeName(transferableAttributes, attrName)) {
  				String value = (String)attr.getValue();
  				// The wrapper sits before the getCheckBox() output in the SPAN, so the setter
  				// scriptlet runs before the checkbox markup is printed.
  				addOneAttrib(builderName, (IXml)insPointEntry.getValue(), attrName, value);
  			}
  		}
  	}
  }
 
  /**
   * Matching is case-insensitive and stops at the first matching pattern, then a fixed deny list
   * is applied. Example: with the default visual list, aria-label matches aria* and is allowed,
   * while onclick matches no pattern.
   */
  private boolean transferableAttributeName(String transferableAttributes, String attrName) {
  	if (attrName == null) {
  		return false;
  	}
  	
  	// Such a name is accepted at once, so the deny list below is never checked for it.
  	if (attrName.startsWith("<%=")) {
  		// this is dynamic code.  We trust the user that this is an additional attribute
  		return true;
  	}
  	
  	boolean transfer = false;
  	
  	attrName = attrName.toLowerCase();
  	// are there any default allowed attributes
  	List allowedAttrs = StringUtil.parseDelimitedList(transferableAttributes);
  	
  	for (Iterator iterator = allowedAttrs.iterator(); !transfer && iterator.hasNext();) {
  		String allowed = ((String)iterator.next()).toLowerCase();
  		// Skipping empty entries also keeps charAt(0) from throwing on an empty pattern.
  		if (allowed.length() == 0) {
  			continue;
  		}
  		// Both flags are read before the stars are stripped. A lone "*" sets both flags and strips
  		// to "", and indexOf("") is 0, so every name matches it.
  		boolean startWildcard = (allowed.charAt(0) == '*');
  		boolean endWildcard = (allowed.charAt(allowed.length() - 1) == '*');
  		
  		while (allowed.length() > 0 && allowed.charAt(0) == '*') {
  			allowed = allowed.substring(1);
  		}
  		
  		while (allowed.length() > 0 && allowed.charAt(allowed.length() - 1) == '*') {
  			allowed = allowed.substring(0, allowed.length() - 1);
  		}
  		if (startWildcard && endWildcard) {
  			transfer = (attrName.indexOf(allowed) != -1);
  		}
  		else if (startWildcard) {
  			transfer = attrName.endsWith(allowed);
  		}
  		else if (endWildcard) {
  			transfer = attrName.startsWith(allowed);
  		}
  		else {
  			// No wildcard means an exact match, e.g. pattern title accepts only title.
  			transfer = attrName.equals(allowed);
  		}
  	}
  	
  	// never transfer name, id, onclick, key handlers, type or value
  	transfer &= !attrName.equals("name") && !attrName.equals("id") &&
  			!attrName.equals("onclick") && !attrName.startsWith("onkey") &&
  			!attrName.equals("type") && !attrName.equals("value") && !attrName.equals("_name_");
  	// Example: onkeyup would match a pattern on*, but the startsWith("onkey") test still rejects
  	// it.
  	return transfer;
  }
  
	/**
	 * The order of the appends to xmlSpanStart matters: the variable declaration comes first, then
	 * the setters, and the block is closed only after every scriptlet that uses the variable.
	 */
	protected void handleControl(Page page, IXml element) {
		// This key is later emitted through setKeyForID so the runtime object can produce its ID.
		String keyForID = IDGenerator.getUniqueRegenID(webApp, "checkBox");
		String defaultValue = getPageIndirectInput("DefaultValue", ""); //$NON-NLS-1$
		// An empty DefaultValue falls back to the Value text input.
		if (defaultValue == null || defaultValue.length() == 0) {
			defaultValue = getPageIndirectText("Value", ""); //$NON-NLS-1$
		}
		String elementName = builderInputs.getString("DynamicControlName", null); //$NON-NLS-1$
		Leaf leaf = (Leaf) builderInputs.getObject("PageAutomationLeaf", null); //$NON-NLS-1$
	    IXml setupTarget = null;

	    IXml labelNode = null;
	    
	    // For page automation, a non-repeating leaf with a label moves the setup scriptlets to the
	    // common ancestor of the label and the element. That keeps the label's getID() call inside
	    // the same brace block as the variable.
	    if (leaf != null && leaf.getLabelNode() != null) {
	    	boolean repeats = AutomationHelper.checkIfRepeats(leaf);
	    	if (!repeats) {
				// walk up to the enclosing LABEL element
	    		labelNode = leaf.getLabelNode();

	    		// Climbs parents until a LABEL is found; if none exists, labelNode ends as null
	    		// and setupTarget stays null.
	    		for (; labelNode != null && !labelNode.getName().equalsIgnoreCase("LABEL"); ) {
	    			labelNode = labelNode.getParentElement();
	    		}

	    		if (labelNode != null) {
	    			setupTarget = XmlUtil.findCommonAncestor(labelNode, element);
	    		}
	    	}
		}
	    if (genContext.isDesignTime()) {
	        String thisPageLocation = element.getAttribute("name"); //$NON-NLS-1$
	        
	        // Example: names a then b give "a,b"; a later call for a warns and leaves the list
	        // unchanged.
	        if (page.getProperty(CHECKBOX_PROPERTY) == null) {
	          page.putProperty(CHECKBOX_PROPERTY, thisPageLocation); //$NON-NLS-1$
	        } else {
	          String checkBoxList = (String)page.getProperty(CHECKBOX_PROPERTY); //$NON-NLS-1$
	          boolean isDuplicate = false;
	          StringTokenizer tokenizer = new StringTokenizer(checkBoxList, ","); //$NON-NLS-1$
	          while (tokenizer.hasMoreElements()) {
	            if (tokenizer.nextToken().equals(thisPageLocation)) {
	              isDuplicate = true;
	              builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.This_BuilderCall_overwrites_the_effect_of_another_BuilderCall.__(This_may_be_intentional,_in_which_case_this_warning_can_be_ignored.)_4")); //$NON-NLS-1$
	              
	            }
	          }
	          if (!isDuplicate) {
	            checkBoxList = checkBoxList + "," + thisPageLocation; //$NON-NLS-1$
	            page.putProperty(CHECKBOX_PROPERTY, checkBoxList); //$NON-NLS-1$
	          }
	            
	        }
	      }
	      builderName = getBuilderInputs().getString("Name", "checkbox"); //$NON-NLS-1$
	      String checkedValue = getPageIndirectInput("CheckedValue", "true"); //$NON-NLS-1$
	      String uncheckedValue = getPageIndirectInput("UncheckedValue", "false"); //$NON-NLS-1$
	      String text = getPageIndirectInput("Text", ""); //$NON-NLS-1$
	      String extraData = getPageIndirectInput("ExtraData", ""); //$NON-NLS-1$
	      String disabledValue = getPageIndirectInput("RenderDisabled", ""); //$NON-NLS-1$

	      // Delegates to the inserter and returns before any markup change, so no insertionPoints
	      // entry is made for this element.
	      if (pageContentInserter != null) {
	        // ModuleContentInserter
	        pageContentInserter.addCheckBox(element, defaultValue, checkedValue, uncheckedValue);
	        return;
	      }
  
	      if (containsSpecialCharacters(text)) {
	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.Label_contains_special_characters"));//$NON-NLS-1$
	      }
	      if (containsSpecialCharacters(defaultValue)) {
	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.DefaultValue_contains_special_characters")); //$NON-NLS-1$
	      }
	      if (containsSpecialCharacters(checkedValue)) {
	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.CheckedValue_contains_special_characters")); //$NON-NLS-1$
	      }
	      if (containsSpecialCharacters(uncheckedValue)) {
	        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.UncheckedValue_contains_special_characters")); //$NON-NLS-1$
	      }
	  
	      IXml xmlSpanStart = XmlUtil.create("HTMLWRAPPER"); //$NON-NLS-1$
	      IXml xmlSpanEnd = XmlUtil.create("HTMLWRAPPER"); //$NON-NLS-1$
	      // Opens a brace block so the generated variable is local; xmlSpanEnd closes it.
	      xmlSpanStart.addCDATASection("<%" + " { " + "%>");  
	      xmlSpanEnd.addCDATASection("<% } %>");
	    
	      String beanDecl = buildCheckBoxButtonMethodsCode(builderName); //$NON-NLS-1$
	      xmlSpanStart.addCDATASection(beanDecl);
	      
	      IXml additionalAttributes = builderInputs.getXml("AdditionalAttributes", null); //$NON-NLS-1$
  
	      // webApp.generateIndirectReference() is needed to handle the "Deferred Binding" feature 
	      // (which allows setting a property value to one of our special indirection strings 
	      //	instead of a literal value).
	      if (elementName == null || elementName.length() == 0) {
	        // With no DynamicControlName input, the element's own name attribute is used.
	        elementName = element.getAttribute("name"); //$NON-NLS-1$
	      }
	      if (elementName != null && elementName.length() > 0) {
	        String inputName = webApp.generateIndirectReference(elementName, "String");   //$NON-NLS-1$
	        String setProp = StringUtil.strcat("<% ", builderName, ".setName(", inputName, "); %>"); //$NON-NLS-1$
	        xmlSpanStart.addCDATASection(setProp);
	      }
	      if (defaultValue != null && defaultValue.length() > 0) {
	        // The default is emitted only if a value is dynamic or it equals the checked or
	        // unchecked value ignoring case. Example: checked true, default TRUE is kept; default
	        // yes with literal true and false only raises the warning.
	        if (defaultValue.startsWith("<%") || checkedValue.startsWith("<%") || uncheckedValue.startsWith("<%") ||  //$NON-NLS-1$
	        	defaultValue.equalsIgnoreCase(checkedValue) || defaultValue.equalsIgnoreCase(uncheckedValue) ) {
	          String setProp = StringUtil.strcat("<% ", builderName, ".setDefaultValue(", getJavaFromJSP(defaultValue), "); %>"); //$NON-NLS-1$
	          xmlSpanStart.addCDATASection(setProp);
	        } else {
	          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxBuilder.Default_value_does_not_match_checked_or_unchecked_value_and_thus_is_not_being_added_to_the_page._36")); //$NON-NLS-1$
	        }
	      }

	      // The whole AdditionalAttributes node is tried first as one name/value pair; when it
	      // lacks either text, each child element is treated as a pair.
	      if (additionalAttributes != null && !addOneAttrib(builderName, xmlSpanStart, additionalAttributes)) { //$NON-NLS-1$
	        for (IXml attr = additionalAttributes.getFirstChildElement(); (attr != null); attr = attr.getNextSiblingElement()) {
	          addOneAttrib(builderName, xmlSpanStart, attr);
	        }
	      }
  
	      if (checkedValue != null && checkedValue.length() > 0) {
	        String setProp = StringUtil.strcat("<% ", builderName, ".setCheckedValue(", getJavaFromJSP(checkedValue), "); %>"); //$NON-NLS-1$
	        xmlSpanStart.addCDATASection(setProp);
	      }
	      if (uncheckedValue != null && uncheckedValue.length() > 0) {
	        String setProp = StringUtil.strcat("<% ", builderName, ".setUncheckedValue(", getJavaFromJSP(uncheckedValue), "); %>");  
	        xmlSpanStart.addCDATASection(setProp);
	      }
	      if (text != null && text.length() > 0) {
	        String setProp = StringUtil.strcat("<% ", builderName, ".setText(", getJavaFromJSP(text), "); %>"); //$NON-NLS-1$
	        xmlSpanStart.addCDATASection(setProp);
	      }
	      if (extraData != null && extraData.length() > 0) {
	        String setProp = StringUtil.strcat("<% ", builderName, ".setExtraData(", getJavaFromJSP(extraData), "); %>"); //$NON-NLS-1$
	        xmlSpanStart.addCDATASection(setProp);
	      }
          if (!StringUtil.isEmpty(disabledValue)) {
            String setProp = StringUtil.strcat("<% ", builderName, ".setDisabledValue(", getJavaFromJSP(disabledValue), "); %>"); //$NON-NLS-1$
            xmlSpanStart.addCDATASection(setProp);
          }
          
	      if (!StringUtil.isEmpty(keyForID)) {
	        String setProp = StringUtil.strcat("<% ", builderName, ".setKeyForID(\"", keyForID, "\"); %>"); //$NON-NLS-1$
	        xmlSpanStart.addCDATASection(setProp);
	      }

	      String setProp = StringUtil.strcat("<% ", builderName, ".setWebAppAccess(webAppAccess); %>");  
	      xmlSpanStart.addCDATASection(setProp);
	      // The start block goes before setupTarget's first child and the closing block after its
	      // last child. xmlSpanStart is nulled so it is not added to the element a second time.
	      if (setupTarget != null && labelNode != null) {
	      	// if this is for automation, put the methods at the top level of this control
	      	setupTarget.insertBefore(xmlSpanStart, setupTarget.getFirstChildElement());
	      	xmlSpanStart = null;
	      	setupTarget.addChildElement(xmlSpanEnd);
  
	      	String checkBoxId = StringUtil.strcat("<%= ", builderName, ".getID()%>");
	      	labelNode.setAttribute("for", checkBoxId);
	      }

	      // replace the original tag's content with a SPAN wrapper holding the generated checkbox
	      element.removeChildren();
	      element.setName("SPAN");
	      if (xmlSpanStart != null) {
	      	element.addChildElement(xmlSpanStart);
	      }
	      // Left empty here; handleModification later fills it with the transferred attribute
	      // setters.
	      IXml insertion = element.addChildElement("HTMLWRAPPER");

	      String getCheckBox = StringUtil.strcat("<%= ", builderName, ".getCheckBox() %>");  //$NON-NLS-1$
	      IXml xmlSpan2 = XmlUtil.create("HTMLWRAPPER");  //$NON-NLS-1$
	      xmlSpan2.addCDATASection(getCheckBox);
	      element.addChildElement(xmlSpan2);
  
	      // Carries defaultValue, which can be the empty string when no default was given.
	      IXml hidden = element.addChildElement("INPUT");
	      hidden.setAttribute("type", "hidden");
	      hidden.setAttribute("value", defaultValue);

	      // Read before the rename below, so tagName keeps the original name.
	      String tagName = element.getAttribute("name");
	      
	      // rename the wrapper so the hidden input can carry the original name
	      String wrapperName = StringUtil.strcat(tagName, "_wrapper");
	      element.setAttribute("name", wrapperName);
	      // _name_ keeps the original tag name whenever the submitted name is missing or differs
	      // from it.
	      if (elementName == null || elementName.length() == 0 || !elementName.equals(tagName)) {
	        hidden.setAttribute("_name_", tagName);
	      }

          hidden.setAttribute("name", getPageIndirectInput(elementName, elementName));

	      // The hidden input's ID is the checkbox's runtime ID plus _wrapper.
	      hidden.setAttribute("id", StringUtil.strcat("<%= ", builderName, ".getID()%>_wrapper"));

	      // transfer any supported common attributes
	      String transferableAttributes = BSConfig.getProperty(CHECKBOX_HIDDEN_ATTRIBUTES, DEFAULT_HIDDEN_ATTRIBUTES);

	      // Scans the SPAN's own attributes after the rename; the deny list keeps name and id from
	      // being copied onto the hidden input.
	      Map attributes = element.getAttributes();
	      for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext(); ) {
	      	Map.Entry entry = (Map.Entry)iter.next();
    		String attr = (String)entry.getKey();
    		if (transferableAttributeName(transferableAttributes, attr)) {
	      		String value = (String)entry.getValue();
	      		hidden.setAttribute(attr, value);
	      	}
	      }
	      
	      // Outside automation the block closes after the hidden input, whose id attribute also
	      // calls getID() on the local variable.
	      if (xmlSpanStart != null) {
	      	element.addChildElement(xmlSpanEnd);
	      }

	      // save for later -- insert the attributes after all other inserts are done
	      insertionPoints.put(hidden, insertion);
	}
    
    /**
     * Example: varName checkbox gives "<%
     * com.valvatia.builders.webapp.methods.CheckBoxButtonMethods checkbox = new
     * com.valvatia.builders.webapp.methods.CheckBoxButtonMethods(); %>" followed by a newline.
     */
    protected String buildCheckBoxButtonMethodsCode(String varName) {
      String clsName = "com.valvatia.builders.webapp.methods.CheckBoxButtonMethods";  //$NON-NLS-1$
      return StringUtil.strcat("<% ", clsName, " ", varName, " = new ", clsName, "(); %>\n"); //$NON-NLS-1$
    }

    /**
     * Returns false when the node lacks a name or value text, which tells the caller to try the
     * node's children instead.
     */
    private boolean addOneAttrib(String id, IXml xmlSpan, IXml additionalAttribute){
    	boolean added = false;
      // add one name/value pair from AdditionalAttributes
      String attrName = additionalAttribute.getText("name");    //$NON-NLS-1$
      String attrValue = additionalAttribute.getText("value");  //$NON-NLS-1$
      if (attrName != null && attrValue != null) {
    	  added = true;
    	  addOneAttrib(id, xmlSpan, attrName, attrValue);
      }
      return added;
    }
    
    /**
     * A "<%= expr %>" name or value is unwrapped by dropping the first three and last two
     * characters, so "<%= x %>" becomes " x ". Literals are quoted: name title and value hi give
     * <% checkbox.setAdditionalAttributes("title", "hi"); %>.
     */
    private void addOneAttrib(String id, IXml xmlSpan, String attrName, String attrValue){
	  if (attrName.startsWith("<%=")) {  //$NON-NLS-1$
		attrName = attrName.substring(3, attrName.length() - 2);
	  }
	  else {
		attrName = "\"" + attrName + "\"";  //$NON-NLS-1$
	  }
	  
	  if (attrValue.startsWith("<%=")) {  //$NON-NLS-1$
		attrValue = attrValue.substring(3, attrValue.length() - 2);
	  }
	  else {
		// escape backslashes, quotes and line breaks for a Java string literal
		attrValue = "\"" + TextBuilder.escapeJavaString(attrValue) + "\"";  //$NON-NLS-1$
	  }
	  
	  String setProp = StringUtil.strcat("<% ", id, ".setAdditionalAttributes(", attrName, ", ", attrValue, "); %>");  //$NON-NLS-1$
	  xmlSpan.addCDATASection(setProp);
    }

  /**
   * Returns a builder with an empty insertionPoints map and no builderName.
   */
  public Object newInstance() {
    return new CheckBoxBuilder();
  }

/**
 * Replaces the node with a sample checkbox labelled by the Text input for the design view, and
 * always reports true.
 */
public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
	String text = builderInputs.getString("Text", ""); //$NON-NLS-1$
	
	ControlHelperForDesignView.createCheckboxSample(node, text);
	
	return true;
}
}
