/*
 * Renders a single HTML checkbox whose state is mirrored into a companion element as text values.
 * Settings arrive through the setters, several of which accept Object and keep only strings.
 * getCheckBox then assembles the INPUT tag from the name, a lazily generated ID, extra attributes
 * minus exclusions, an optional disabled attribute, an onClick script, the initial checked
 * attribute and an optional label. The onClick script writes the checked or unchecked value into
 * the element whose ID is the checkbox ID plus "_wrapper" and fires that element's onchange
 * handler. The ID comes from IDGenerator using the given WebAppAccess or, if none was set, the one
 * on top of the current stack.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CheckBoxButtonMethods 
{
	protected String name = "";
	protected String defaultValue = null;
	protected String checkedValue = null;
	protected String uncheckedValue = null;
	protected String text = null;
	protected String disabledValue = null;
	protected Map additionalAttributes = new HashMap();
	protected List excludedAttrubutes = new ArrayList();
    protected String keyForID = "checkbox"; //$NON-NLS-1$
	protected String id = null;
    protected WebAppAccess webAppAccess;
	
	public CheckBoxButtonMethods()
	{
		super();
	}
	
	public void setName(Object name)
	{
		// Non-string arguments, including null, are ignored and leave the previous value in place;
		// the other Object setters below follow the same rule.
		if (name instanceof String)
			this.name = (String)name; //$NON-NLS-1$
	}
    
	public String getName()
	{
		return name;
	}
    
    public void setDefaultValue(Object defaultValue)
    {
        if (defaultValue instanceof String)
            this.defaultValue = (String)defaultValue; //$NON-NLS-1$
    }
    
    public String getDefaultValue()
    {
        return defaultValue;
    }
	
	public void setCheckedValue(Object checkedValue)
	{
        if (checkedValue instanceof String)
            this.checkedValue = (String)checkedValue; //$NON-NLS-1$
	}
	
	public String getCheckedValue()
	{
		return checkedValue;
	}
	
	public void setUncheckedValue(Object uncheckedValue)
	{
        if (uncheckedValue instanceof String)
            this.uncheckedValue = (String)uncheckedValue; //$NON-NLS-1$
	}
	
	public String getUncheckedValue()
	{
		return uncheckedValue;
	}

	public void setText(Object text)
	{
        if (text instanceof String)
            this.text = (String)text; //$NON-NLS-1$
	}
	
	public String getText()
	{
		return text;
	}
    
    /**
     * Sets checked value, unchecked value and text from a comma separated list.
     */
    public void setExtraData(String extraData)
    {
        if (extraData == null || extraData.length() == 0)
            return;
        
        // StringTokenizer skips empty fields, so "Y,N,Agree" sets checked "Y", unchecked "N" and
        // text "Agree", but ",N" sets the checked value to "N".
        StringTokenizer tokens = new StringTokenizer(extraData, ","); //$NON-NLS-1$
        if (tokens.hasMoreTokens())
            setCheckedValue(tokens.nextToken());

        if (tokens.hasMoreTokens())
            setUncheckedValue(tokens.nextToken());

        if (tokens.hasMoreTokens())
            setText(tokens.nextToken());        
    }
	
	public String getDisabledValue() {
		return disabledValue;
	}

	public void setDisabledValue(String disabledValue) {
		this.disabledValue = disabledValue;
	}
	
	public void setAdditionalAttributes(Map additionalAttributes) {
		// A null map is replaced by an empty one so the attribute loop in getCheckBox still has
		// something to iterate.
		this.additionalAttributes = additionalAttributes != null ? additionalAttributes : Collections.EMPTY_MAP;
	}
	
	public void setAdditionalAttributes(String key, String value) {
		additionalAttributes.put(key, value);
	}

	public List getExcludedAttrubutes() {
		return excludedAttrubutes;
	}

	public void setExcludedAttrubutes(List excludedAttrubutes) {
		this.excludedAttrubutes = excludedAttrubutes != null ? excludedAttrubutes : Collections.EMPTY_LIST;
	}
	
    public String getKeyForID() {
		return keyForID;
	}

	public void setKeyForID(String keyForID) {
		this.keyForID = keyForID;
	}
	
    /**
     * Generated once and cached, so the input's id, the onClick lookup of the "_wrapper" element
     * and the label's for attribute all carry the same value.
     */
    public String getID()
    {
        if (id == null) {
        	// keyForID must be set before the first call to take effect, since the ID is not
        	// regenerated afterwards.
        	id = IDGenerator.getNextID(getWebAppAccess(), keyForID);
        }
        return id;
    }
    
    public void setWebAppAccess(WebAppAccess webAppAccess) {
        this.webAppAccess = webAppAccess;
    }
	
	public String getCheckBox() {
        StringBuffer szInput = new StringBuffer("<INPUT "); //$NON-NLS-1$
        szInput.append("type=\"checkbox\" "); //$NON-NLS-1$
        // The posted field name is prefixed with "cb_", so a name of "agree" submits as
        // "cb_agree".
        szInput.append("name=\"cb_" + name + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
        szInput.append("id=\"" + getID() + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
        
        for (Iterator i = additionalAttributes.keySet().iterator(); i.hasNext(); ) {
        	String attrName = (String) i.next();
        	String attrValue = (String) additionalAttributes.get(attrName);
        	// Attributes named in the exclusion list are dropped; the rest are written as name=
        	// "value" with the value inserted as given.
        	if (!excludedAttrubutes.contains(attrName)) {
        		szInput.append(attrName).append("= \"").append(attrValue).append("\" ");
        	}
		}
        
		// Any non-empty value other than "false" in any case disables the box and is written as
		// the attribute value, e.g. "disabled" gives disabled="disabled".
		if (!StringUtil.isEmpty(disabledValue) && !disabledValue.equalsIgnoreCase("false")) {
			szInput.append("disabled=\"").append(disabledValue).append("\" ");
		}

		// generate JS
        StringBuffer onclick = new StringBuffer("var _el = document.getElementById("); //$NON-NLS-1$

        onclick.append("'"); //$NON-NLS-1$
        onclick.append(getID());
        onclick.append("_wrapper'); if (this.checked) _el.value='"); //$NON-NLS-1$

        // With no checked or unchecked value set, the script writes "true" and "false"; an empty
        // string is written as empty here.
        if (checkedValue != null)
            onclick.append(checkedValue);
        else
            onclick.append("true"); //$NON-NLS-1$

        onclick.append("';"); //$NON-NLS-1$
        onclick.append("else _el.value='"); //$NON-NLS-1$

        if (uncheckedValue != null)
            onclick.append(uncheckedValue);
        else
            onclick.append("false"); //$NON-NLS-1$

        // Calling onchange by hand lets handlers on the companion element react, since setting its
        // value from script does not fire them.
        onclick.append("'; if (_el.onchange) _el.onchange()"); //$NON-NLS-1$
        szInput.append("onClick=\"" + onclick + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
		
        // The initial state compares defaultValue with checkedValue only, never with
        // uncheckedValue.
        szInput.append(getCheckedAttribute(checkedValue, defaultValue));
        
        szInput.append("/>"); //$NON-NLS-1$

        // The label is tied to the input by its ID, so clicking the text toggles the box.
        if (text != null && text.length() > 0)
        {
            String label = StringUtil.strcat("<label for=\"", getID(), "\">", text, "</label>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            szInput.append("&nbsp;" + label); //$NON-NLS-1$
        }
		
        return szInput.toString();
    }
	
    protected String getCheckedAttribute(String valueIfChecked, String initialValue)
    {
        boolean checked = false;
        
        // If the value for checked is specified, then the state of the checkbox depends on the 
        // value.  The string value of the defaultValue parm tells us the value matched with
        // initial state
        if (!StringUtil.isEmpty(valueIfChecked)) {
            // For example, checkedValue "Y" with defaultValue "Y" gives " checked ", while
            // defaultValue "N" gives "".
            checked = StringUtil.equals(initialValue, valueIfChecked);
        }
        else // value for checked is not specified, then the state is denoted by boolean values
        {
            // With no checked value, only a default of "true" in any case checks the box; empty or
            // any other text leaves it unchecked.
            if (!StringUtil.isEmpty(initialValue))
                checked = initialValue.equalsIgnoreCase("true"); //$NON-NLS-1$
        }
        
        return checked ? " checked " : ""; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    private WebAppAccess getWebAppAccess() {
	    if (webAppAccess == null) {
	        // Falls back to the access on top of CurrentWebAppAccessStack and keeps it for later
	        // calls.
	        webAppAccess = CurrentWebAppAccessStack.peek();
	    }
        return webAppAccess;
    }
}
