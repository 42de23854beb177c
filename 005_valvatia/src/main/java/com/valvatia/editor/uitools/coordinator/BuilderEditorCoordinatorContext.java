package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.AbstractError;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.InputDefsListAsBuilderInputs;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.Dialogs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Holds one builder call, its generation container, the editable list of input definitions and the
 * designer for the builder editor and its coordinators. New definitions are built as XML or pseudo
 * definitions and placed in the list after a named input, or appended at the end when no input by
 * that name is found. Messages and exceptions go to the designer's handleException. Errors go into
 * one CoordinatorError whose messages pile up until it is cleared.
 */
public abstract class BuilderEditorCoordinatorContext implements CoordinatorContext {

	protected GenContainer genContainer; 
    protected List<BuilderInputDefinition> builderInputDefs;	
	protected BuilderCall builderCall;
	protected ArrayList<GenElement> propertyPageGenElements = new ArrayList();
		 
	protected CoordinatorError error = new CoordinatorError();
	protected IDesigner designer;
	
	public BuilderEditorCoordinatorContext(GenContainer genContainer, BuilderCall builderCall, List<BuilderInputDefinition> builderInputDefs, IDesigner designer){
		super();
		this.genContainer=genContainer;
		this.builderInputDefs=builderInputDefs;
		this.builderCall=builderCall;
		this.designer=designer;
	}


	public GenContainer getGenContainer() {
		return genContainer;
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}
	
	public BuilderInputs getBuilderInputs() {
	    return new InputDefsListAsBuilderInputs(builderInputDefs);
	}
	
	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String tooltip, int contextType, int deployType) {
		return  addInputDefinition(name, prompt, null, tooltip, contextType, deployType, null);
	}
	
	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String groupID, String tooltip, int contextType, int deployType, String previousBIName) {
		// The two flags are fixed at false and true for every definition added here, and it reads
		// the builder call's current inputs.
		DynamicBuilderInputDefinition def = new XmlBuilderInputDefinition(name, prompt, groupID, tooltip, contextType, false, true, deployType, null, builderCall.getBuilderInputs());	
		insertBuilderInputDef(def, previousBIName); // default to append
		return def;
	}

	/**
	 * Every element of the list must be a DynamicBuilderInputDefinition, or the cast in the loop
	 * throws.
	 */
	private void insertBuilderInputDef(DynamicBuilderInputDefinition def, String previousBIName) {
		// set default to append
		if (previousBIName == null || previousBIName.length() == 0) {
			((List) builderInputDefs).add(def);
			return;
		}
		// find the index
		int index = builderInputDefs.size(); // append
		for (int i=0; i<builderInputDefs.size(); i++) {
			DynamicBuilderInputDefinition existingDef = (DynamicBuilderInputDefinition) builderInputDefs.get(i);
			String builderName = existingDef.getName();
			if (builderName != null) {
				if (builderName.equals(previousBIName)) {
					index = i;
					break;
				}
			}
		}
		// For list [a, b, c] and previous name "b", index 1 becomes 2, giving [a, b, new, c]; an
		// unknown name leaves index at the size, so the definition is appended.
		if (index < builderInputDefs.size()) { // insert the new input after the previous one
			index++;
		}
		((List) builderInputDefs).add(index, def);
	}

	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String tooltip, int contextType, int deployType, String  
				previousBIName) {
		return addInputDefinition(name, prompt, null, tooltip, contextType, deployType, previousBIName);
	}
	
	public DynamicBuilderInputDefinition addPseudoInputDefinition(DynamicBuilderInputDefinition template, IXml className, String name, 
	        String label, int mapDataToGen, String tooltip, boolean required, IXml enumValues, String previousInputDefName) {
		DynamicBuilderInputDefinition def = new PseudoInputDefinition(template, className, name, label, mapDataToGen, tooltip, 
		        required, enumValues);
		insertBuilderInputDef(def, previousInputDefName); // default to append
		return def;
	}

	/**
	 * Returns the first definition with the given name; a null name throws NullPointerException.
	 */
	public DynamicBuilderInputDefinition findInputDefinition(String name) {
		for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
            if(name.equals(def.getName()))
                return def;
        }
		return null;
	}

	/**
	 * Removes only the first definition with that name, if there is one.
	 */
	public void removeInputDefinition(String name) {
		DynamicBuilderInputDefinition def = findInputDefinition(name);
		if(def != null)
		    builderInputDefs.remove(def);
	}
	
	/**
	 * Compares by name alone against the builder definition's declared inputs, and a null name
	 * matches a null name.
	 */
	public boolean isStaticInput(DynamicBuilderInputDefinition def) {
	    BuilderDef builderDef = getBuilderDef();
	    for(Iterator i = builderDef.getInputDefinitons().iterator(); i.hasNext();) {
	        BuilderInputDefinition bid = (BuilderInputDefinition) i.next();
	        if(Objects.equals(def.getName(), bid.getName()))
	            return true;
	    }
	    return false;
	}
	
	public BuilderDef getBuilderDef() {
		return builderCall.getBuilderDef();
	}
	
	public void messageBox(String message) {
		Dialogs.messageBox(message);
	}
	/**
	 * Reports the message with the details wrapped in a Throwable.
	 */
	public void messageBox(String message,String details){
		// The details text becomes the message of a new Throwable, so it reaches the designer as
		// an exception.
		messageBox(message, new Throwable(details));
	}
	/*
	 * Passes the message and throwable to the designer's exception handler.
	 */
	public void messageBox(String message,Throwable ex){
        designer.handleException(message, ex);
	}

	public IDesigner getDesigner() {
		return designer;
	}
	
	/**
	 * Returns a new array each time, so callers cannot change the stored list through it; with
	 * nothing stored it returns an empty array, not null.
	 */
	public GenElement[] getPropertyPageGenElements() {
		if (propertyPageGenElements.size() != 0) {
			return propertyPageGenElements.toArray(new GenElement[propertyPageGenElements.size()]);
		}
		return new GenElement[0];
	}
	
	/**
	 * Appends rather than replaces, so repeated calls pile up elements; a null array is ignored.
	 */
	public void setPropertyPageGenElements(GenElement[] genElements) {
		if (genElements != null) {
			for (int i=0;i<genElements.length;i++){
				propertyPageGenElements.add(genElements[i]);
			}
		}
	}
	
	/**
	 * The text is added to the message already mapped to ERR_COORD_ERROR, so after the first call
	 * it reads as the standard text, a newline, then n; later calls keep adding lines.
	 */
	public com.valvatia.editor.Error setError(String n) {
        error.addErrorType(CoordinatorError.ERR_COORD_ERROR, n);
        error.setError(CoordinatorError.ERR_COORD_ERROR);
        return error;
    }
    
    public com.valvatia.editor.Error getError() {
        return error;
    }
    
    public String getPageId() {
    	return null;
    }  
    
    protected static class CoordinatorError extends AbstractError {
        public static final Integer ERR_COORD_CREATE = new Integer(2);
        public static final Integer ERR_COORD_ERROR = new Integer(3);
        
        public CoordinatorError() {
            setStandardErrorMappings();
        }
          /**
           * Joins a new message to an existing one with a newline instead of replacing it.
           */
          public void addErrorType(Integer n, String err) {
            String oldErrorString = errors.get(n);
            if (oldErrorString != null) {
            	err = StringUtil.strcat(oldErrorString, "\n", err);
            }
            errors.put(n, err);
        }
        public String getSubsystemName() {
            return "Coordinator"; //$NON-NLS-1$
        }      
        /**
         * Restores the standard messages after clearing, which also drops any text that setError
         * added.
         */
        public void clear() {
            super.clear();
            setStandardErrorMappings();
        }
        protected void setStandardErrorMappings() {
            errors.put(ERR_COORD_CREATE, Messages.getString("BuilderEditorCoordinatorContext.0")); //$NON-NLS-1$ 
            errors.put(ERR_COORD_ERROR, Messages.getString("BuilderEditorCoordinatorContext.1")); //$NON-NLS-1$ 
         }
    }


}
