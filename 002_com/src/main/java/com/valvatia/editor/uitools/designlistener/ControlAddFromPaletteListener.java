package com.valvatia.editor.uitools.designlistener;

import com.valvatia.builders.webapp.pageautomation.DataFieldDefinitionBuilder;
import com.valvatia.builders.webapp.pageautomation.DataFieldSettingsListener;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ModifierBuilderInitializerBase;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Custom listener for adding controls from the Control palette.
 * When adding a control, we prompt the user to determine
 * if they want to create a data field definition modifier. If they
 * do, it opens with a default setting of the selected control type.
 */
public class ControlAddFromPaletteListener extends BaseAddFromPaletteListener {
	/**
	 * An Updater to be used to modify the modifier after it is created.
	 */
	public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater {
		/** The id. */
		String id;
		/**
		 * Constructor.
		 * 
		 * @param id The control type string id
		 */
		public ControlCreateUpdater(String id) {
			// Later turned into a field type by the updater; a translation of 0 leaves the inputs
			// untouched.
			this.id = id;
		}
		/**
		 * @param bCall the builder call... should be of type DataFieldDefinitionBuilder
		 * @param modifiee The genelement getting the new builtcall
		 * @see editor.IDesigner.BuilderCallUpdater#update(BuilderCall, GenElement)
		 */
		public void update(BuilderCall bCall, GenElement modifiee) {
			int iVal = Leaf.translateStringControlTypeToInt(id);
			if (iVal != 0) {
				BuilderInputs inputs = bCall.getBuilderInputs();
				DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
			}
		}
	}

	/**
	 * Constructor
	 */
	public ControlAddFromPaletteListener() {
	}

	/** 
	 * Implements the desired behavior for adding one control.
	 * If the user so chooses, will create the DataFieldDefinition but
	 * set the correct field type information.  Otherwise will just add a
	 * control.
	 * 
	 */
	public boolean addItem(String id, GenElement genEl, int x, int y) {
        // Only a plain element named exactly "Control" gets the special handling. Everything else
        // is inserted through the dialog and returns true.
        if ((genEl != null) && 
    		"Control".equalsIgnoreCase(genEl.getTypeForced()) &&
    		"Control".equals(genEl.getName())) {
			GenElement parent = genEl.getParent();
			
			// A control whose builder id differs from its parent's is inserted directly. Returning
			// true marks the drop as handled.
			if ((parent == null) ||
				(!genEl.getBuilderId().equals(parent.getBuilderId()))) {
				// Don't allow a peer to have a control.
				IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
				designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
				return true;
			}

			// See if a default control builder is available.
			String baseBuilder = null;
			boolean bDataFieldSettings = false;
			// Assumes a PageDomainObject; any other domain object makes this cast throw.
			DataDefinitionManager ddM = ((PageDomainObject)genEl.getDomainObject()).getWebApp().getDataDefinitionManager();
			if (ddM !=null) {
				// look up the mapping data to see if there is a DataFieldSettings available.
				Map<String, String> controlMap = ddM.getControlBuilderMappings();
				baseBuilder = controlMap.get(id);
				// An empty mapping counts the same as no mapping.
				bDataFieldSettings = (baseBuilder != null) && (baseBuilder.length() != 0);
			}
			
			if (bDataFieldSettings) {
				// ask the user what they want to do.
				ArrayList<String> listChoices = new ArrayList<String>();
				listChoices.add(Messages.getString("CONTROL_LISTENER.OPENDFS"));
				listChoices.add(Messages.getString("CONTROL_LISTENER.OPENNEWCONTROL"));
				int choice = designer.openRadioMessageDialog(Messages.getString("CONTROL_LISTENER.TITLE"), //$NON-NLS-1$
						Messages.getString("CONTROL_LISTENER.CREATEMESSAGE"), //$NON-NLS-1$
						listChoices.toArray(new String[listChoices.size()]), 0);
				// -1 means the dialog was dismissed; nothing is inserted.
				if (choice == -1)
					return false;
				if (choice == 0) {
					// They asked to continue with the add.
					// we attempt to open a specific configuration of the data field settings.
					// i.e. we open the page with the correct listener to open the controls.
					DataFieldSettingsListener dfsListener = new DataFieldSettingsListener();
					dfsListener.setBuilderDef(
							BuilderManager.getManager().getBuilderDef(
									"com.valvatia.builders.webapp.pageautomation.DataFieldSettings"));
					dfsListener.setDefaultForFiledType(baseBuilder);
					dfsListener.setDesigner(designer);
					// Hands off to the DataFieldSettings listener with id "Field" and no drop
					// position, and returns its result.
					return dfsListener.addItem("Field", genEl, 0, 0);
				}
				// Otherwise add the control itself.
				IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
				designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
				return true;
			}

			// no DataFieldSettings available, let's see if there's a data field modifier...
			
			// They want to get a builder def.
			// Does the parent have a data definition modifier?
			// If so, they can select which one to modify.
			// If the parent is not a table's column or field's column then we ignore this special code
			String type = parent.getTypeForced();
			
			// local variables for outcome of loop below
			String rddFound = null;
			BuilderCall dataFieldModifier = null;
			BuilderCall multiFieldModifier = null;
			
			if ("Field".equals(type) || "Column".equals(type)) {
				Set<String> builders = genEl.getParent().getModifierBuilderIds();
				if (builders != null) {
					// iterate through the modifiers against the Field or table column to find a DataFieldDefinition
					for (Iterator<String> iterator = builders.iterator(); iterator.hasNext();) {
						String bId = iterator.next();
						BuilderCall bCall = designer.getBuilderCallList().get(bId);
						if (rddFound == null) {
							String fName = bCall.getBuilderInputs()
									.getString(
											"DataDefinitionFile",
											null);
							if (fName != null)
								rddFound = fName;
						}
						// An exclusive match is preferred; the first field-selecting modifier is
						// kept as a fallback.
						if (dataFieldModifier == null && ModifierBuilderInitializerBase
								.exclusivelySelectsField(bCall, parent.getDomainObject())) {
							dataFieldModifier = bCall;
						}
						if (multiFieldModifier == null && ModifierBuilderInitializerBase
								.selectsField(bCall, parent.getDomainObject())) {
							multiFieldModifier = bCall;
						}
						
						// Stops early only when both an exclusive modifier and a data definition
						// file are found. Otherwise every modifier is scanned.
						if (dataFieldModifier != null && rddFound != null) {
							break;
						}
					}
				}
			}			
			
			// ask what they want! Let user choose between modifying a single and inserting control.
			ArrayList<String> listChoices = new ArrayList<String>();
			
			if (dataFieldModifier != null) {
				listChoices.add(
					StringUtil.printf(
								Messages.getString("CONTROL_LISTENER.OPENDATAFIELD"), 
							dataFieldModifier.getReadableName()));
			} else if (multiFieldModifier != null) {
				// Falls back to the multi-field modifier, offered with the same label as an
				// exclusive one.
				dataFieldModifier = multiFieldModifier;
				listChoices.add(
					StringUtil.printf(
								Messages.getString("CONTROL_LISTENER.OPENDATAFIELD"), 
							dataFieldModifier.getReadableName()));
			}
			listChoices.add(Messages.getString("CONTROL_LISTENER.OPENNEWDATAFIELD"));
			if (rddFound != null) {
				listChoices.add(StringUtil.printf(Messages.getString("CONTROL_LISTENER.OPENRDDFILE"), rddFound));
			}
			if (bDataFieldSettings) {
				listChoices.add(Messages.getString("CONTROL_LISTENER.OPENDFS"));
			}
			listChoices.add(Messages.getString("CONTROL_LISTENER.OPENNEWCONTROL"));
			int choice = designer.openRadioMessageDialog(Messages.getString("CONTROL_LISTENER.TITLE"), //$NON-NLS-1$
					Messages.getString("CONTROL_LISTENER.CREATEMESSAGE"), //$NON-NLS-1$
					listChoices.toArray(new String[listChoices.size()]), 0);
			if (choice == -1)
				return false;
			// Choice indexes follow the list built above. With a modifier and a file found, the
			// list is [open modifier, new data field, open file, new control], so 0 to 3. With
			// neither, it is [new data field, new control], and 1 falls through to the control
			// insert.
			if (choice == 0) {
				if (dataFieldModifier != null) {
					openDataFieldModifier(dataFieldModifier, genEl, id);
				} else {
					// With no modifier found, choice 0 is "new data field", placed relative to the
					// parent.
					openNewDataFieldModifier(parent, id);
				}
				return true;
			}
			if ( (choice == 1) && (dataFieldModifier != null) ) {
				openNewDataFieldModifier(parent, id);
				return true;
			}
			// Without a modifier, index 1 is the file option when a file was found.
			if ((choice == 1) && (rddFound != null)) {
				openRdd(rddFound, genEl);
				return true;
			}
			if ((choice == 2) && (dataFieldModifier != null) && (rddFound != null) ) {				
				openRdd(rddFound, genEl);
				return true;
			}
			IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
			designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
			return true;
		} else {
			IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
			designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
		}
		// Non-control drops reach here after their insert and report handled.
		return true;
	}

	/**
	 * Creates a new data field definition..
	 * Uses a setting of the field type.
	 * 
	 * @param genEl The GenElement to place the new BuilderCall relative to, as a peer.
	 * @param id The id of the DataFieldDefinitionBuilder's setting to use for field type.
	 */
	private void openNewDataFieldModifier(GenElement genEl, String id) {
		IDesigner.BuilderCallUpdater updater = new ControlCreateUpdater(id);
		String dfId = "com.valvatia.builders.webapp.pageautomation.DataFieldDefinition"; //$NON-NLS-1$
		BuilderDef tempBuilderDef = BuilderManager.getManager().getBuilderDef(dfId);
		designer.insertBuilderCallUsingDialog(tempBuilderDef, updater, genEl, null);
	}

	/**
	 * Opens the specified data field modifier, and updates it
	 * to use a setting of the field type.
	 * 
	 * @param bCall The BuilderCall to modify
	 * @param genEl The GenElement for which bCall should have it's data definition set.
	 * @param id The id of the DataFieldDefinitionBuilder's setting to use for field type.
	 */
	private void openDataFieldModifier(BuilderCall bCall, GenElement genEl, String id) {
		IDesigner.BuilderCallUpdater updater = new ControlCreateUpdater(id);
		// The field type is written into the existing call before the dialog opens, so the dialog
		// shows the updated inputs.
		updater.update(bCall, genEl);
		designer.openBuilderCallDialog(bCall);		
	}

	/**
	 * Opens the specified rdd file for editing.
	 * @param fName The file name.
	 * @param genEl Unused parameter.
	 */
	private void openRdd(String fName, GenElement genEl) {
		designer.openFile(fName, 3);
	}
}
