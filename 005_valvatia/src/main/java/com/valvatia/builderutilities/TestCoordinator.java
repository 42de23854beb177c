/*
 * Implements a Coordinator that alternates builder inputs between all shown and partly hidden each
 * time an input changes. setContext must run before processInputChange, which uses the stored
 * context and definition list.
 */
package com.valvatia.builderutilities;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

public class TestCoordinator implements Coordinator {
	
	CoordinatorContext context;
	List builderInputDefs;
	BuilderInputs builderinputs;
	boolean someInvis = false;
	String suffix = "";

	/**
	 * Parsed only while still null, so after a failed parse the next constructor call tries again.
	 */
	private static IXml edNode = null;
	
	public TestCoordinator() {
	     if (edNode == null) {
	      
	         try {
	             edNode = XmlUtil.parseXml("<Editor><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
	         }
	         catch (Exception ex) {
	            ex.printStackTrace();
	         }
	     }
	 }

	
	
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		this.context = context;
		this.builderInputDefs = builderInputDefs;
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		return null;
	}
	
	/**
	 * Alternately shows all inputs (adding a new one) and hides some of them.
	 * @param changed The input definition that changed
	 * @return boolean
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		 
		// Each call flips someInvis to switch between the two halves of the cycle, and always
		// returns true.
		if(someInvis) {
			someInvis = false;
			Iterator iter = builderInputDefs.iterator();
			while(iter.hasNext()) {		
				DynamicBuilderInputDefinition biDef = (DynamicBuilderInputDefinition)iter.next();
				biDef.setVisible(true);
			}
			 
			// The suffix gains one letter on each showing pass, so the added ids run inputz,
			// inputzz and so on.
			suffix = suffix + "z";
			context.addInputDefinition("input" + suffix, "Input " + suffix, "", 0, 1);
			
		} else {		
			someInvis = true;
			Iterator iter = builderInputDefs.iterator();
			if(iter.hasNext()) {
				iter.next();
			}
			// After the first definition is skipped, each pass reads two and hides the second:
			// A,B,C,D,E hides C and E, while A,B,C,D hides C and D because a lone last one is
			// hidden.
			while(iter.hasNext()) {		
				DynamicBuilderInputDefinition biDef = (DynamicBuilderInputDefinition)iter.next();
				if(iter.hasNext()) {
					biDef = (DynamicBuilderInputDefinition)iter.next();
				}
				biDef.setVisible(false);
			}	 
		}	
		return true;
	}
		
	public void terminate() {
	}
}
