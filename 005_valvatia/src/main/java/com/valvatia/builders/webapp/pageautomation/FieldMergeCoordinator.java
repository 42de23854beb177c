/*
 * Prepares the field merge inputs: for a column property page it shows one field input per
 * generated element with separators between them, and it offers the selected container's leaf
 * children as merge choices. initializeInputs sets this up and then hands on to the base class
 * initialization.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FieldMergeCoordinator extends PageAutomationCoordinatorBase {


	InputDefinitions defs =  new InputDefinitions();
	public  String initializeInputs(boolean isNewBuilderCall) {
		defs.mergeInfo = this.context.findInputDefinition("MergeInfo");
		defs.singleField = this.context.findInputDefinition("SingleField");
		 // Column property setup runs only when the property page supplies at least one generated
		 // element.
		 GenElement[] ge = context.getPropertyPageGenElements();
		if (ge != null && ge.length > 0) {
		 	prepareForColumnProperty(ge[0]);
		 }
		return super.initializeInputs(isNewBuilderCall);
	}

	
	 /**
	  * With more than five generated elements only Seperator0 and the MoreThanMaxInstruction are
	  * shown; otherwise three elements show Field0, Seperator0, Field1, Seperator1, Field2, each
	  * Field holding that element's name. Every shown input is moved to the current page.
	  */
	 private void prepareForColumnProperty(GenElement ge) {
		 DynamicBuilderInputDefinition pName = context.findInputDefinition("NewFieldLabel");
		 String pageId = context.getPageId();
		 pName.setPageID(pageId);
		 Element element = PageAutoLayoutListener.getPAElement(ge);
		 // The generated elements are read from the web app's genElements property, reached
		 // through the element of ge.
		 GenElement[] genEls = (GenElement[]) element.getWebApp().getProperty("genElements");
		 int i = 0;
		 DynamicBuilderInputDefinition def;
		 if (genEls.length > 5) {
		 		def = context.findInputDefinition("Seperator"+i);
				def.setVisible(true);
				def.setPageID(pageId);
				def = context.findInputDefinition("MoreThanMaxInstruction");
			 	def.setVisible(true);
			 	def.setPageID(pageId);
		 } else {
				 for (; i < genEls.length-1;i++) {
				 		 def = context.findInputDefinition("Field"+i);
						 def.setVisible(true);
						 def.setPageID(pageId);
						 element = PageAutoLayoutListener.getPAElement(genEls[i]);
						 def.setString(element.getName()); 
						 def = context.findInputDefinition("Seperator"+i);
						 def.setVisible(true);
						 def.setPageID(pageId);			 	
				 }		
				 // After the loop i is the last index, so the final field gets no separator after
				 // it.
				 def = context.findInputDefinition("Field"+i);
				 def.setVisible(true);
				 def.setPageID(pageId);
				 element = PageAutoLayoutListener.getPAElement(genEls[i]);
				 def.setString(element.getName());  
		 }
	 }

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		super.processInputChange(changed);
		return true;
	}
	  /**
	   * The choice list always starts with [Additional Separator] and adds only Leaf children, so
	   * a container with leaves a and b gives "[Additional Separator],a,b".
	   */
	  protected void hideShow() {
			String locator = defs.singleField.getString();
			Element element = helper.findElement(locator);
			String choices = "";
			if (element instanceof Container) {
				Container container = (Container) element;
				StringBuffer buffer = new StringBuffer("[Additional Separator]");
				List children = container.getChildren();

				for (Iterator iterator = children.iterator(); iterator
						.hasNext();) {
					Element child = (Element) iterator.next();
					if (child instanceof Leaf) {
						String name = child.getName();
						buffer.append(",");
						buffer.append(name);
					}
				}
				choices = buffer.toString();
			}
			
			Map arguments = this.defs.mergeInfo.getArguments();
			 IXml eds = (IXml) arguments.get("cellEditors");
			 // The choices go into the first Argument of the first editor, and are republished
			 // only when that node exists.
			 IXml argNode = eds.findElement("Editors/Editor/Argument");
			 if (argNode != null) {
			 		argNode.setText(choices);
					this.defs.mergeInfo.setArgument("celleditors", eds);
			 }
			
	  }
	public void terminate() {
	}
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition singleField ;
		DynamicBuilderInputDefinition mergeInfo;
		
	}

}
