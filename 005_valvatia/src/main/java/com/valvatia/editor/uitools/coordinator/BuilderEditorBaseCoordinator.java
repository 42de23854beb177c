/*
 * Coordinator base class that keeps the dynamic inputs of a builder editor in step with the
 * builder call's definition. setContext must come first: it stores the context and the list of
 * input definitions that every other method reads. findStaticInput splits that list by name into
 * inputs the builder definition already declares and inputs added at edit time, and
 * findDynamicInput creates the missing ones through the context. terminate then reconciles the
 * list with the builder call's Inputs XML and its definition. Errors collect in one
 * CoordinatorError, which each public step clears.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.AbstractError;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class BuilderEditorBaseCoordinator extends DefaultCoordinator {

	protected CoordinatorContext context;
	protected List builderInputDefs;
	protected CoordinatorError error = new CoordinatorError();
	protected Map staticInputs = new HashMap();
	protected Map dynamicInputs = new HashMap();
	
	/**
	* Assigns properties to local variables.
	*/
	public void setContext(CoordinatorContext pc, List bids) {
	    context = pc;
	    builderInputDefs = bids;
	}

	/**
	 * Empties both name caches so the next findStaticInput call partitions builderInputDefs again;
	 * returns null.
	 */
	public String initializeInputs(boolean isCreate) {
	    error.clear();
        staticInputs.clear();
        dynamicInputs.clear();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition definition) {
		error.clear();
	    return false;
	}


	/**
	 * Removes hidden dynamic inputs and registers the visible ones with the builder definition.
	 */
	public void terminate() {
	    error.clear();

        // The context must be a BuilderEditorCoordinatorContext here, or the cast throws
        // ClassCastException.
        BuilderCallInternal bc = (BuilderCallInternal)((BuilderEditorCoordinatorContext)context).getBuilderCall();
        IXml xmlInputs = bc.getXml().findElement("Inputs");
        BuilderDef builderDef = ((BuilderEditorCoordinatorContext)context).getBuilderCall().getBuilderDef();
        // Names declared by the builder definition, so a visible dynamic input is added to it only
        // once.
        Map builderCallInputs = new HashMap();
        for (Iterator bidIter = builderDef.getInputDefinitons().iterator(); bidIter.hasNext();) { 
            BuilderInputDefinition bid = (BuilderInputDefinition) bidIter.next();
            builderCallInputs.put(bid.getName(), bid);
        }
	    // Code that removes hidden dynamic input definitions from the list and the Xml model
        for(Iterator iter = builderInputDefs.iterator(); iter.hasNext();) {
            DynamicBuilderInputDefinition definition = (DynamicBuilderInputDefinition) iter.next();
            String key = definition.getName();
            if(staticInputs.containsKey(key))
                continue;
            // A hidden input leaves both the editor list and the builder call's XML, so it is not
            // saved with the call.
            if(!definition.isVisible()){
                iter.remove();
                IXml input = bc.getXml().findElement("Inputs/Input[@name="+definition.getName() + "]");
                if(input!=null)
                    xmlInputs.removeChildElement(input);
            } else {
                // Visible inputs get an empty string in place of null before being registered with
                // the definition.
                if(definition.getString() == null)
                    definition.setString("");
                if (!builderCallInputs.containsKey(definition.getName()))
                    builderDef.getInputDefinitons().add(definition);
            }
        }
	}

	protected DynamicBuilderInputDefinition findStaticInput(String key) {
		// The partition is built lazily; while staticInputs stays empty, for example when no name
		// matches the definition, it is rebuilt on each call.
		if(staticInputs.isEmpty()) {
            BuilderDef builderDef = ((BuilderEditorCoordinatorContext)context).getBuilderCall().getBuilderDef();
		    for(Iterator iter = builderInputDefs.iterator(); iter.hasNext();) {
		        DynamicBuilderInputDefinition definition = (DynamicBuilderInputDefinition) iter.next();
		        BuilderInputDefinition bid = builderDef.getInputDefinition(definition.getName());
		        if(bid != null) {
		            staticInputs.put(definition.getName(), definition);
		        } else {
		            dynamicInputs.put(definition.getName(), definition);
		        }
		    }
		}
		return (DynamicBuilderInputDefinition) staticInputs.get(key);
	}

	/**
	 * Returns null for a static key; otherwise it returns the cached dynamic input or creates one,
	 * keyed by the full key.
	 */
	protected DynamicBuilderInputDefinition findDynamicInput(String key) {
		DynamicBuilderInputDefinition dynDef = null;
		if(findStaticInput(key) == null) {
		    dynDef = (DynamicBuilderInputDefinition) dynamicInputs.get(key);
		    if(dynDef == null) {
		        // For key "page_title" the prompt is "title" and the help text is the full
		        // "page_title"; the new definition is appended to the context's list.
		        String prompt = removeKeyedName(key);
		        String help = key;
		        dynDef = context.addInputDefinition(key, prompt, help, 0, 1);
		        dynamicInputs.put(key, dynDef);
		    }
		}
		return dynDef;
	}

	protected DynamicBuilderInputDefinition findDynamicInput(Object node) {
		return findDynamicInput(node.toString());
	}
	
	protected String keyDelimiter = "_";
	/**
	 * For key "page" and name "title" this gives "page_title".
	 */
	protected String getKeyedName(String key, String name) {
		return key + keyDelimiter + name;
	}
	
	/**
	 * Only the first delimiter counts: "a_b_c" gives "b_c", and a key with no delimiter comes back
	 * unchanged.
	 */
	protected String removeKeyedName(String key) {
		int i = key.indexOf(keyDelimiter);
		if(i < 0)
			return key;
		i += keyDelimiter.length();
		return key.substring(i);
	}
	
    public com.valvatia.editor.Error getError() {
        return error;
    }
    /**
     * Simple wrapper for showMessageDialog on a parentless JOptionPane
     * @param msg message to print in the dialog
     */
    protected void message(String msg) {
    	JOptionPane.showMessageDialog(null, msg);
    }
    
	/**
	 * Error type for this coordinator; addErrorType replaces any text already mapped to the
	 * number.
	 */
	protected static class CoordinatorError extends AbstractError {
        public static final Integer ERR_COORD_CREATE = new Integer(2);
        public CoordinatorError() {
	        addErrorType(ERR_COORD_CREATE, Messages.getString("BuilderEditorBaseCoordinator.0")); //$NON-NLS-1$
	    }
		public void addErrorType(Integer n, String err) {
		    errors.put(n, err);
		}
        public String getSubsystemName() {
            return "Coordinator"; //$NON-NLS-1$
        }	    
	}
}
