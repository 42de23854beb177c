/*
 * Drives the editor inputs of a table-column builder. It fills the table-name choices from a
 * "TableMetadata" web-app variable and fills the column choices for the chosen table. It also
 * shows or hides the header and data inputs according to the cell type and the action type.
 * initializeInputs sets the starting state: a new call hides every dependent input, while an
 * existing call fills in missing defaults and rebuilds visibility from the saved values.
 * processInputChange then reacts to single edits and clears the values of the inputs it hides.
 * Every read and write looks the input up through context.findInputDefinition, so a name with no
 * definition is skipped without error.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

public class TableColumnCoordinator extends WebAppBaseCoordinator
{

	/**
	 * Returns null on both paths. The table-name list is filled before the branch, so new and
	 * existing builder calls both get it.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// Get table metadata
		IXml metadata = getMetadata();
		populateTableBuilderNames(metadata);
	
		if (isNewBuilderCall) {
			// Hide the inputs that depend on the cell and action types
			setBuilderInputVisible("HeaderText", false);
			setBuilderInputVisible("HeaderImageURL", false);
			setBuilderInputVisible("HeaderAction", false);
			setBuilderInputVisible("HeaderActionType", false);
			setBuilderInputVisible("HeaderTarget", false);
			setBuilderInputVisible("HeaderForm", false);
			setBuilderInputVisible("HeaderRenderOuterPage", false);
			setBuilderInputVisible("DataAction", false);
			setBuilderInputVisible("DataActionType", false);
			setBuilderInputVisible("DataTarget", false);
			setBuilderInputVisible("DataForm", false);
			setBuilderInputVisible("DataRenderOuterPage", false);		
		} else { 
			// Defaults are filled first so that the action-type reads further down see any
			// MODEL_LINK that was filled in, rather than a blank value.
			supportBackwardCompatibility();
			
			String tableName = getBuilderInputText("TableName");
			if (tableName != null && tableName.length() != 0) {
				populateColumnList(tableName);
			}
			
			String headerCellType = getBuilderInputText("HeaderCellType");
			// A blank or whitespace-only cell type hides all three header content inputs. Each
			// branch below only hides inputs and never shows them, so an input not named keeps its
			// current visibility. An unrecognised type hides nothing.
			if (headerCellType == null || headerCellType.trim().length() == 0) {
				setBuilderInputVisible("HeaderText", false);
				setBuilderInputVisible("HeaderAction", false);
				setBuilderInputVisible("HeaderImageURL", false);
			} else {
				if (headerCellType.equals("Text")) {
					setBuilderInputVisible("HeaderAction", false);
					setBuilderInputVisible("HeaderImageURL", false);
				} else if (headerCellType.equals("Button") || headerCellType.equals("Link")) {
					setBuilderInputVisible("HeaderImageURL", false);
				} else if (headerCellType.equals("Image")) {
					setBuilderInputVisible("HeaderText", false);
					setBuilderInputVisible("HeaderAction", false);
				} else if (headerCellType.equals("Image Button")) {
					setBuilderInputVisible("HeaderText", false);
				}
			}
			// The action-related header inputs follow HeaderAction's visibility as it was just
			// set, so this step must come after the cell-type block. For example, "Image" hides
			// HeaderAction, and so HeaderActionType, HeaderTarget and HeaderRenderOuterPage are
			// hidden too.
			boolean headerActionVis = false;
			if (isBuilderInputVisible("HeaderAction")) {
				headerActionVis = true;
			}
			setBuilderInputVisible("HeaderActionType", headerActionVis);
			setBuilderInputVisible("HeaderTarget", headerActionVis);
			setBuilderInputVisible("HeaderRenderOuterPage", headerActionVis);
			
			String dataCellType = getBuilderInputText("DataCellType");
			boolean dataActionVis = false;
			// Only Link, Button and Image Button show the data action inputs. A null value, Text,
			// Image or any other value hides them, and unlike processInputChange no values are
			// cleared here.
			if (dataCellType != null && (dataCellType.equals("Link") || dataCellType.equals("Button") || dataCellType.equals("Image Button"))) {
				dataActionVis = true;
			} 
			setBuilderInputVisible("DataActionType", dataActionVis);
			setBuilderInputVisible("DataAction", dataActionVis);
			setBuilderInputVisible("DataTarget", dataActionVis);
			setBuilderInputVisible("DataRenderOuterPage", dataActionVis);
					
			// A MODEL_LINK type, including one defaulted above, hides the header form and blanks
			// its value.
			String actionType = getBuilderInputText("HeaderActionType");
			setHeaderFormVisibility(actionType);
			
			actionType = getBuilderInputText("DataActionType");
			setDataFormVisibility(actionType);						
		}
		return null;
	}

	/**
	 * Fills values that saved calls may lack. An action type is set to MODEL_LINK when the
	 * matching action is non-null, even if that action is empty. Blank render-outer-page values
	 * become "false" and a blank VisibilitySetterValue becomes "true". Non-blank values are left
	 * alone.
	 */
	private void supportBackwardCompatibility() {		
		String action = getBuilderInputText("HeaderAction");
		String actionType = getBuilderInputText("HeaderActionType");
		
		if (action != null) {
			if (actionType == null || actionType.length() == 0) {
				// An action without an action type defaults to a model link
				setBuilderInputText("HeaderActionType", "MODEL_LINK");
			}
		}
		
		action = getBuilderInputText("DataAction");
		actionType = getBuilderInputText("DataActionType");
		
		if (action != null) {
			if (actionType == null || actionType.length() == 0) {
				// An action without an action type defaults to a model link
				setBuilderInputText("DataActionType", "MODEL_LINK");
			}
		}
		
		String renderOuterPage = getBuilderInputText("HeaderRenderOuterPage");
		if (renderOuterPage == null || renderOuterPage.length() == 0) {
			setBuilderInputText("HeaderRenderOuterPage", "false");
		}
		
		renderOuterPage = getBuilderInputText("DataRenderOuterPage");
		if (renderOuterPage == null || renderOuterPage.length() == 0) {
			setBuilderInputText("DataRenderOuterPage", "false");
		}
		
		String visibilitySetterValue = getBuilderInputText("VisibilitySetterValue");
		if (visibilitySetterValue == null || visibilitySetterValue.length() == 0) {
			setBuilderInputText("VisibilitySetterValue", "true");
		}
	}

	/**
	 * Returns true when the changed input is one this coordinator reacts to, and false so other
	 * handling can apply. The value is trimmed first, so " Text " matches "Text".
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		String changedName = changed.getName(); 
		String changedValue = changed.getString();
		if (changedValue != null) {
			changedValue = changedValue.trim();		
		}

		// If it was the table name that was changed.
		if (changedName.equals("TableName")) {
			populateColumnList(changedValue);
		} else if (changedName.equals("HeaderCellType")) {
			// All header inputs start visible and each cell type switches some off. Inputs that
			// get hidden also have their values nulled so stale text or URLs are not kept. An
			// unrecognised type leaves everything visible and cleared of nothing.
			boolean headerActionVis = true;
			boolean headerTextVis = true;
			boolean headerImageURLVis = true;
			if (changedValue == null || changedValue.length() == 0) {
				headerTextVis = false;
				headerActionVis = false;
				headerImageURLVis = false;
				setBuilderInputText("HeaderText", null);
				setBuilderInputText("HeaderImageURL", null);
			} else {
				if (changedValue.equals("Text")) {
					headerActionVis = false;
					headerImageURLVis = false;
					setBuilderInputText("HeaderImageURL", null);
				} else if (changedValue.equals("Button") || changedValue.equals("Link")) {
					headerImageURLVis = false;
					setBuilderInputText("HeaderImageURL", null);
				} else if (changedValue.equals("Image")) {
					headerTextVis = false;
					headerActionVis = false;
					setBuilderInputText("HeaderText", null);
				} else if (changedValue.equals("Image Button")) {				
					headerTextVis = false;
					setBuilderInputText("HeaderText", null);
				}
			}
			setBuilderInputVisible("HeaderText", headerTextVis);
			setBuilderInputVisible("HeaderActionType", headerActionVis);
			setBuilderInputVisible("HeaderAction", headerActionVis);
			setBuilderInputVisible("HeaderImageURL", headerImageURLVis);
			setBuilderInputVisible("HeaderTarget", headerActionVis);
			setBuilderInputVisible("HeaderRenderOuterPage", headerActionVis);
			// A newly shown render-outer-page input gets "false" when it is blank, matching the
			// default used in supportBackwardCompatibility.
			if (headerActionVis) {
				String renderOuterPage = getBuilderInputText("HeaderRenderOuterPage");
				if (renderOuterPage == null || renderOuterPage.length() == 0) {
					setBuilderInputText("HeaderRenderOuterPage", "false");
				}				
			}

			// Hiding the action inputs also discards their values, so a later switch back to
			// Button starts with an empty action.
			if (!headerActionVis) {
				setBuilderInputText("HeaderActionType", null);
				setBuilderInputText("HeaderAction", null);
				setBuilderInputText("HeaderTarget", null);
				setBuilderInputText("HeaderRenderOuterPage", null);
			}
		} else if (changedName.equals("DataCellType")) {
			boolean dataActionVis = true;
			// The same rule as initializeInputs uses: only Link, Button and Image Button keep the
			// data action inputs.
			if (changedValue == null || changedValue.length() == 0 || changedValue.equals("Text") || changedValue.equals("Image")) {
				dataActionVis = false;
				setBuilderInputText("DataActionType", null);
				setBuilderInputText("DataAction", null);
				setBuilderInputText("DataTarget", null);
				setBuilderInputText("DataRenderOuterPage", null);
			} 
			setBuilderInputVisible("DataActionType", dataActionVis);
			setBuilderInputVisible("DataAction", dataActionVis);
			setBuilderInputVisible("DataTarget", dataActionVis);
			setBuilderInputVisible("DataRenderOuterPage", dataActionVis);
			if (dataActionVis) {
				String renderOuterPage = getBuilderInputText("DataRenderOuterPage");
				if (renderOuterPage == null || renderOuterPage.length() == 0) {
					setBuilderInputText("DataRenderOuterPage", "false");
				}
			}			
		} else if (changed.getName().equals("HeaderActionType")) {				
			setHeaderFormVisibility(changedValue);
		} else if (changed.getName().equals("DataActionType")) {
			setDataFormVisibility(changedValue);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * HeaderForm is shown only for MODEL_FORM or EXT_FORM. Any other type, null included, blanks
	 * its value and hides it.
	 */
	private void setHeaderFormVisibility(String actionType) {
		boolean headerFormVis = false;
		if (actionType != null && (actionType.equals("MODEL_FORM") || actionType.equals("EXT_FORM"))) {
			headerFormVis = true;
		} else {
			setBuilderInputText("HeaderForm", null);
		}
			
		setBuilderInputVisible("HeaderForm", headerFormVis);		
	}

	/**
	 * Same rule as setHeaderFormVisibility, applied to DataForm.
	 */
	private void setDataFormVisibility(String actionType) {
		boolean dataFormVis = false;
		if (actionType != null && (actionType.equals("MODEL_FORM") || actionType.equals("EXT_FORM"))) {
			dataFormVis = true;
		} else {
			setBuilderInputText("DataForm", null);
		}
			
		setBuilderInputVisible("DataForm", dataFormVis);		
	}

	/**
	 * Returns null when the web app has no "TableMetadata" variable. A variable whose value is not
	 * an IXml fails the cast with ClassCastException.
	 */
	private IXml getMetadata() {
		IXml metadata = null;
		WebApp webApp = getWebApp();
		Variable metadataVar = webApp.getVariable("TableMetadata");
		if (metadataVar != null) {
			metadata = (IXml)metadataVar.getValue();
		}
		return metadata;
	}

	/**
	 * The list starts with an empty entry so that no table can be selected, followed by the name
	 * attribute of each child of the metadata root, skipping missing or empty names. For example,
	 * children named "Orders", "" and "Users" give ["", "Orders", "Users"]. The list is set even
	 * when there is no metadata.
	 */
	private void populateTableBuilderNames(IXml metadata) {
		DynamicBuilderInputDefinition tableNameDef = context.findInputDefinition("TableName");
		if (tableNameDef != null) {
			ArrayList list = new ArrayList();
			list.add("");
			if (metadata != null) {
				IXml tableBuilder = metadata.getFirstChildElement();
				while (tableBuilder != null) {
					// Get the table builder name
					String name = tableBuilder.getAttribute("name");
					if (name != null && name.length() != 0) {
						list.add(name);
					}
					tableBuilder = tableBuilder.getNextSiblingElement();
				}
			}
			tableNameDef.setArgument("ListDataObject", list);
		}
	}

	private void populateColumnList(String tableName) {

		DynamicBuilderInputDefinition columnTagNameDef = context.findInputDefinition("ColumnTagName");
		if (columnTagNameDef != null) {
			// Get the metadata
			IXml metadata = getMetadata();
			if (metadata != null) {
				String xpath = "Metadata/TableBuilder[@name='" + tableName + "']";
				IXml tableMetadata = metadata.findElement(xpath);
				if (tableMetadata != null) {
					String columnList = tableMetadata.getText("ColumnNames");
					columnTagNameDef.setArgument("listData", columnList);
				}
			}
		}
	}

	public void terminate() {
	}

	/**
	 * Prefers the "SelectItem" argument over the stored string, and returns null when the input
	 * has no definition.
	 */
	private String getBuilderInputText(String name) {
		String value = null;
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			value = (String)def.getArguments().get("SelectItem");
			if (value == null) {
				value = def.getString();
			}
		}
		return value;
	}
	
	private void setBuilderInputText(String name, String value) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			def.setString(value);
		}
	}

	private void setBuilderInputVisible(String name, boolean visible) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			def.setVisible(visible);
		}
	}
	
	/**
	 * Returns false for a missing definition, so in initializeInputs a missing HeaderAction hides
	 * its dependent inputs.
	 */
	private boolean isBuilderInputVisible(String name) {
		boolean visible = false;
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			visible = def.isVisible();
		}
		return visible;
	}

	/**
	 * Picks the getter that matches the type code. Any other code prints the literal text "null".
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
	{
		Object value = "null";
		if (def.getType() == 2) {
			value = new Boolean(def.getBoolean());
		} else if (def.getType() == 0) {
			value = def.getString();
		} else if (def.getType() == 1) {
			value = def.getXml();	
		} else if ( def.getType() == 3) {
			value = def.getObject();
		}
		System.out.println( debugMessage + " name: " + def.getName() + " value: " + value);
	}
	
	/**
	 * Prints the message, then one line per entry of builderInputDefs with a two-space prefix.
	 */
	public void dumpInputs(String debugMessage)
	{
		System.out.println(debugMessage);
		for ( Iterator i = builderInputDefs.iterator(); i.hasNext(); ) { 
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			dumpInput( "  ", def);
		}
	}

}
