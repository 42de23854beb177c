/*
 * Keeps a process-wide registry of editable builder-call clones, mapping each clone both to the
 * model ID it belongs to and to the call it was copied from. Clones are registered on creation and
 * must be released to drop both entries.
 */
package com.valvatia.designer.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EditableBuilderCalls {

	static Map calls = new Hashtable();
	static Map clonesToCalls = new Hashtable();
	
	
	private EditableBuilderCalls() {		
	}

	public static BuilderCall makeEditableCopy(String modelID, BuilderCallInternal call) {
		BuilderCall clone = (BuilderCall)call.clone();
		calls.put(clone, modelID);
		clonesToCalls.put(clone, call);
		return clone;		
	}

	public static void release(BuilderCall call) {
		calls.remove(call);
		clonesToCalls.remove(call);
	}

	/**
	 * Scans every entry and returns a new set, so callers may change it freely.
	 */
	public static Collection getCalls(String modelID) {
		Set selected = new HashSet();
		Iterator entries = calls.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			if (entry.getValue().equals(modelID)) {
				selected.add(entry.getKey());
			}
		}
		return selected;
	}  

	public static BuilderCall getOriginalCall(BuilderCall editableCopy) {
		return (BuilderCall)clonesToCalls.get(editableCopy);
	}

}
