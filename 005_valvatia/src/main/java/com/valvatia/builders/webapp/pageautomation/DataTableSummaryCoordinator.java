/*
 * Keeps a per-child summary table in the ChildrenInfo input in step with the children of the
 * container that the SingleField locator selects, and fits the table's row editors to the summary
 * operation chosen in each row. initializeInputs and processInputChange both rebuild the child
 * name list and then reconcile the table rows against it. The listener registered on ChildrenInfo
 * sends cell edits to prepareWidgetFor, which reads the row's Operation, picks the editors that
 * apply, refreshes the column choices and republishes the editors XML as the inputEditors
 * argument. The editors XML, the six editor nodes found in it, currentRow and forceUpdate are the
 * state these paths share.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataTableSummaryCoordinator extends WebAppBaseCoordinator {



	/**
	 * Input definitions looked up once in initializeInputs and used by every later call.
	 */
	protected  InputDefinitions defs = new InputDefinitions();
	/**
	 * Names of the selected container's children, rebuilt by fillChildNames; updateChildrenInfo
	 * consumes entries from it while matching rows, so it must be refilled before being read
	 * again.
	 */
	protected  List childNames;
	/**
	 * Working editors XML for the table rows; the six fields below are nodes inside it, so edits
	 * to them change what is published as inputEditors.
	 */
	protected IXml editors = null ;
	protected IXml currentCol1 = null;
	protected IXml currentCol2 = null;
	/**
	 * Holds the editor named Value (prompt Value to Display), while currentFormat holds the editor
	 * named Argument (prompt Number Format).
	 */
	protected IXml currentArgument = null;
	protected IXml currentFormat = null;
	protected IXml beforeText = null;
	protected IXml afterText = null;
	protected AutomationHelper helper = null;
	/**
	 * Row last passed to prepareWidgetFor; updateChildrenInfo reuses it when rows change.
	 */
	protected int currentRow = 0;
	/**
	 * Set when rows were added or removed, and cleared by prepareWidgetFor, which then republishes
	 * the editors.
	 */
	protected boolean forceUpdate = true;
	
	/**
	 * Comma-joined operation lists; prepareWidgetFor tests membership with indexOf, so an
	 * operation matches when its text appears anywhere in the list.
	 */
	public static final String NEEDS_COLUMNS = "Add two columns,Subtract two columns,Multiply two columns,Divide two columns,Divide and present as percent";
    public static final String NEEDS_ARGUMENT = "Text or Custom Value";
    /**
     * Includes NEEDS_COLUMNS, so every two-column operation also gets the number format editor.
     */
    public static final String NEEDS_FORMAT = "Sum of Values,Average of Values,Count Number of Values,"+NEEDS_COLUMNS;
    public static final String NO_SUMMARY = "No Summary";
	
	/**
	 * Default editors template used when ChildrenInfo supplies no inputEditors XML of its own.
	 */
	private static IXml editorsBase;
	static {
		try {
			IXml temp = XmlUtil.parseXml("<Editors> \r\n" +
                        	"                        <Editor JavaClass=\"com.valvatia.widget.ComboBox\">\r\n" + 
                        	 "                           <Argument name=\"name\">Operation</Argument>\r\n" +
                           "                           <Argument name=\"prompt\">Summary Type</Argument>\r\n" +
                           "                           <Argument name=\"width\">250</Argument> \r\n" +
                           "                           <Argument name=\"isEditable\">false</Argument>\r\n" +
                           "                           <Argument name=\"ListData\">No Summary,Sum of Values,Average of Values,Count Number of Values,Text or Custom Value,"+NEEDS_COLUMNS+"</Argument>\r\n" +
                           "                           <Argument name=\"initialValue\">None</Argument>\r\n" +
                        	 "                        </Editor> \r\n" +

			              "                        <Editor JavaClass=\"com.valvatia.widget.ComboBox\"> \r\n" +
			              "                            <Argument name=\"ListData\">a,b,c,d,e,f</Argument>\r\n" +
                           "                            <Argument name=\"name\">Column1</Argument> \r\n" +
                           "                            <Argument name=\"prompt\">Column 1</Argument> \r\n" +
                           "                            <Argument name=\"isEditable\">false</Argument> \r\n" +
                           "                        </Editor>\r\n" +
			              "                        <Editor JavaClass=\"com.valvatia.widget.ComboBox\"> \r\n" +
			              "                            <Argument name=\"ListData\">z,y,x,w,v,u</Argument>\r\n" +
			              "                            <Argument name=\"name\">Column2</Argument> \r\n" +
			              "                            <Argument name=\"prompt\">Column 2</Argument> \r\n" +
			              "                            <Argument name=\"isEditable\">false</Argument>\r\n" +
			              "                        </Editor>\r\n" + 
										"                       <Editor JavaClass=\"com.valvatia.widget.IndirectValue\">\r\n" +
									  "                            <Argument name=\"name\">Value</Argument>\r\n" +
									  "                            <Argument name=\"prompt\">Value to Display</Argument>\r\n" +
									  "                        </Editor>\r\n" +
										"                        <Editor JavaClass=\"com.valvatia.widget.IndirectValue\">\r\n" +
									  "                            <Argument name=\"name\">Argument</Argument> \r\n" +
									  "                            <Argument name=\"prompt\">Number Format</Argument>\r\n" +
									  "                        </Editor>\r\n" +
										"                        <Editor JavaClass=\"com.valvatia.widget.IndirectValue\">\r\n" +
									  "                           <Argument name=\"name\">TextBefore</Argument>\r\n" +
									  "                           <Argument name=\"prompt\">Text Before Result</Argument>\r\n" +
									  "                        </Editor>\r\n" +
										"                        <Editor JavaClass=\"com.valvatia.widget.IndirectValue\">\r\n" +
									  "                           <Argument name=\"name\">TextAfter</Argument>\r\n" +
									  "                           <Argument name=\"prompt\">Text After Result</Argument>\r\n" +
									  "                        </Editor>\r\n" +
								"                  </Editors>");
			editorsBase = temp;
		} catch (IOException e) {
			// A parse failure is rethrown unchecked, so class initialization fails instead of
			// leaving editorsBase null.
			throw new WrappedException(e);
		}
	}
	
	/**
	 * Wires the definitions, registers the edit listener on ChildrenInfo, selects the editors XML
	 * and then reconciles the rows; fillChildNames has to run before updateChildrenInfo, which
	 * reads childNames.
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = this.context.findInputDefinition("Name");
		defs.singleField = this.context.findInputDefinition("SingleField");
		defs.childrenInfo = this.context.findInputDefinition("ChildrenInfo");
		helper  = new AutomationHelper(getWebApp());
		DTSWidgetEventListener listener = new DTSWidgetEventListener();
		defs.childrenInfo.setArgument("builderWidgetEventListener", listener);
		
		// Uses the builder-supplied inputEditors when it is IXml, otherwise the static template;
		// either way it works on the result of cloneElement.
		Object eds = defs.childrenInfo.getArguments().get("inputEditors");
		if ((eds == null) || !(eds instanceof IXml)) {
			this.editors = editorsBase.cloneElement();
		} else {
			this.editors = ((IXml) eds).cloneElement();
		}
	
		// Each editor is located through an Argument whose text is the editor's name, such as
		// Column1 or Value.
		this.currentCol1  = this.editors.findElement("Editor/[Argument=Column1]/..");
		this.currentCol2 = this.editors.findElement("Editor/[Argument=Column2]/..");
		this.currentArgument  = this.editors.findElement("Editor/[Argument=Value]/..");
		this.currentFormat = this.editors.findElement("Editor/[Argument=Argument]/..");
		this.beforeText = this.editors.findElement("Editor/[Argument=TextBefore]/..");
		this.afterText = this.editors.findElement("Editor/[Argument=TextAfter]/..");
		
		// Forces the first prepareWidgetFor call to republish the editors even if no row changes.
		this.forceUpdate = true;
		
		fillChildNames();
		updateChildrenInfo();	
		return null;
	}

	/**
	 * Any input change may change the selected container, so the child list and rows are rebuilt
	 * each time.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		fillChildNames();
		updateChildrenInfo();
		return true;
	}

	/**
	 * Reconciles rows with children: for existing rows Name A and B and children B and C, row A is
	 * removed, row B stays, and a row C with Operation No Summary is appended.
	 */
	private void updateChildrenInfo() {
		IXml childrenInfo = defs.childrenInfo.getXml();
		if (childrenInfo == null) {
			childrenInfo = XmlUtil.create("top");
		}
		IXml next;
		for (IXml node = childrenInfo.getFirstChildElement(); node != null; node = next) {
			// The next sibling is taken before the current node may be removed, so removal does
			// not break the walk.
			next = node.getNextSiblingElement();
			String name = node.getText("Name");
			// Matching names are removed from childNames so that only children still lacking a row
			// are left for the loop below.
			if (childNames.contains(name)) {
				childNames.remove(name);
			} else {
				childrenInfo.removeChildElement(node);
				forceUpdate = true;
			}
		}
		Iterator iter = childNames.iterator();
		while(iter.hasNext()) {
			String name = (String)iter.next();
			IXml entry = XmlUtil.create("Input");
			entry.addChildWithText("Name", name);
			entry.addChildWithText("Operation", "No Summary");
			childrenInfo.addChildElement(entry);
			forceUpdate = true;
		}
		// Writes the table back even when no row changed, so a newly created top element is
		// stored.
		defs.childrenInfo.setXml(childrenInfo);
		if (forceUpdate) {
			prepareWidgetFor(currentRow, null,null);
		}	
	}

	/**
	 * Leaves childNames empty when SingleField is empty or the located element is not a Container.
	 */
	private void fillChildNames() {
		childNames = new ArrayList();
		String locator = defs.singleField.getString();
		if (locator == null || locator.length() == 0) {
			return;
		}
		 Element element = helper.findElement(locator);
		 if (element instanceof Container) {
		 	Iterator iter =((Container)element).getChildren().iterator();
		 	while (iter.hasNext()) {
		 		Element child = (Element) iter.next();
		 		childNames.add(child.getName());
		 	}
		 }
	}

	public void terminate() {
	}
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition singleField;
		DynamicBuilderInputDefinition childrenInfo;
	}
	
	/**
	 * Prepares the editors for one row; when inputName is given, value is first written into that
	 * row under inputName. Returns quietly if ChildrenInfo has no XML or the row is absent.
	 */
	protected void prepareWidgetFor(int row, String inputName, String value) {

		// Takes and clears the pending forced update so it is applied only once.
		boolean needsUpdate = this.forceUpdate;
		this.forceUpdate = false;
		currentRow = row;
		
        DynamicBuilderInputDefinition ciDef = defs.childrenInfo;
		IXml info = ciDef.getXml();
		if (info == null) {
			return;
		}
		IXml rowData = info.findElement("Input["+row+"]");
		if (rowData == null) {
			return;
		}
		if (inputName != null) {
			rowData.setText(inputName, value);
		}
		
		// A row with no Operation is treated as No Summary.
		String operation = rowData.getText("Operation");
		if (operation == null) operation = NO_SUMMARY;
		// Text or Custom Value is tested first and gets the Value editor; any operation in
		// NEEDS_FORMAT, such as Sum of Values, gets the Number Format editor; anything else gets
		// neither.
		if (NEEDS_ARGUMENT.indexOf(operation) != -1) {
			needsUpdate |= setFieldVisibility(currentArgument, true);
			needsUpdate |= setFieldVisibility(currentFormat, false);
		} else if (NEEDS_FORMAT.indexOf(operation) != -1) {
			needsUpdate |= setFieldVisibility(currentArgument, false);
			needsUpdate |= setFieldVisibility(currentFormat, true);
		} else {
			needsUpdate |= setFieldVisibility(currentArgument, false);
			needsUpdate |= setFieldVisibility(currentFormat, false);
		}
		// Two-column operations get both column editors, filled with the current child names
		// joined by commas, so children a, b and c give "a,b,c".
		if (NEEDS_COLUMNS.indexOf(operation) != -1) {
			needsUpdate |= setFieldVisibility(currentCol1, true);
			needsUpdate |= setFieldVisibility(currentCol2, true);
			// childNames is refilled because updateChildrenInfo may have consumed entries from it.
			fillChildNames();
			StringBuffer sb = new StringBuffer();
			for (Iterator i = childNames.iterator(); i.hasNext();) {
				sb.append(i.next()).append(i.hasNext()? ",":"");
			}
			String names = sb.toString();
			if (this.currentCol1 != null) {
				this.currentCol1.setText("Argument", names);
			}
			if (this.currentCol2 != null) {
				this.currentCol2.setText("Argument", names);
			}
			// The column lists were rewritten, so the editors are always republished in this case.
			needsUpdate = true;
		} else {
			needsUpdate |= setFieldVisibility(currentCol1, false);
			needsUpdate |= setFieldVisibility(currentCol2, false);
		}
		
		// Before and after text editors apply to every operation except No Summary.
		if (NO_SUMMARY.equals(operation)) {
			needsUpdate |= setFieldVisibility(beforeText, false);
			needsUpdate |= setFieldVisibility(afterText, false);
		} else {
			needsUpdate |= setFieldVisibility(beforeText, true);
			needsUpdate |= setFieldVisibility(afterText, true);
		}
		
		// Republishing inputEditors is how the editor changes reach the table.
		if (needsUpdate) {
			defs.childrenInfo.setArgument("inputEditors",this.editors);
		}
	}
	private boolean setFieldVisibility(IXml field, boolean visible) {
		return false;
		

	}
	

	/**
	 * Routes table edit notifications back into prepareWidgetFor; any other notification type is
	 * ignored.
	 */
	private class DTSWidgetEventListener implements BuilderWidgetEventListener {

		public DTSWidgetEventListener() {
			super();
		}
		
		public void notify(Object notificationInformation) {
			// Selecting or editing a cell only re-prepares the editors for that row.
			if (notificationInformation instanceof CellEditNotificationEvent) {
				CellEditNotificationEvent cene = (CellEditNotificationEvent) notificationInformation;
				int row= cene.getRow();
				 prepareWidgetFor(row, null,null);
			} else if (notificationInformation instanceof InputEditCompleteEvent) {
				// A finished input edit stores the new value in the row before the editors are
				// re-prepared, so a changed Operation takes effect at once.
				InputEditCompleteEvent iece = (InputEditCompleteEvent)notificationInformation;
				String val = iece.getInputValue();
				int row = iece.getRow();
				String inputName = iece.getInputName();
				prepareWidgetFor(row, inputName, val);
			}
			
		}
		
	}
}
