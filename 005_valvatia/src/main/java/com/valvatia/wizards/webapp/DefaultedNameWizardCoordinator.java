/*
 * Keeps a "Name" input filled with a valid Java identifier: initialization gives an empty Name the
 * subclass default, and a change to any subclass-supplied surrogate input copies its value,
 * sanitized, into Name.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

// Wizard coordinator class that manages a single default name input.
public abstract class DefaultedNameWizardCoordinator extends WebAppBaseCoordinator {

    private static final String NAME = "Name";

    /**
     * getDefaultNameValue
     * @return String
     */
    protected abstract String getDefaultNameValue();

    /**
     * getNameSurragates
     * @return DynamicBuilderInputDefinition[]
     */
    protected abstract DynamicBuilderInputDefinition[] getNameSurragates();

    /**
     * initializeInputs
     * @param isNewBuilderCall boolean
     * @return String
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        DynamicBuilderInputDefinition name = context.findInputDefinition(NAME);
        // Only an empty Name receives the default; it is then dispatched as a change so surrogate
        // handling can see it.
        if (name != null) {
			if (StringUtil.isEmpty(name.getString())) {
				name.setString(getDefaultNameValue());
                processInputChange(name);
			}
		}
        return null;
    }

    /**
	 * processInputChange
	 * @param changed DynamicBuilderInputDefinition
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    	if (changed == null)
    		return true;
    	DynamicBuilderInputDefinition[] surrogates= getNameSurragates();
    	if (surrogates == null)
    		return true;
    	for (int i=0; i<surrogates.length; i++) {
    		// Surrogates are matched by name and the first match wins.
    		if (surrogates[i].getName().equals(changed.getName())) {
    			setNameInput(surrogates[i].getString());
    			return true;
    		}
    	}
    	return true;
	}

    protected void setNameInput(String s) {
    	if (StringUtil.isEmpty(s))
    		return;
    	if (!StringUtil.isJavaIdentifier(s)) {
            StringBuffer newName = new StringBuffer(s.length());
            for (int i=0; i<s.length(); i++) {
	            // Each invalid character becomes '_', keeping the length, e.g. "my order-list"
	            // gives "my_order_list" and "2go" gives "_go".
	            if (i == 0 && Character.isJavaIdentifierStart(s.charAt(i)) || (i > 0 && Character.isJavaIdentifierPart(s.charAt(i))))
	                newName.append(s.charAt(i));
	            else
	                newName.append('_');
	        }
	        s = newName.toString();
    	}
    	DynamicBuilderInputDefinition name = context.findInputDefinition(NAME);
    	if (name != null) {
    		boolean unchanged = s.equals(name.getString());
    		name.setString(s);
    		// Re-dispatched when the value changed, so that a Name input listed among the surrogates
    		// is handled like any other change.
    		if (!unchanged)
    			processInputChange(name);
    	}
    }
}
