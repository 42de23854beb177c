/*
 * Decides which inputs of a field-definition builder call are visible, based on the page elements
 * its field selection resolves to and on the values already entered. The main pass collects the
 * matching elements from the name list, the type list or both, and notes whether any leaf or any
 * container is among them. It then sets each input's visibility by its membership in the static
 * name sets. Follow-up steps narrow the result further by paging, tag, field-behavior, formatter
 * and label choices. Later steps override earlier ones, so their order matters.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.ui.ActionBuilderCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DataFieldDefinitionCoordinator extends PageAutomationCoordinatorBase
{
	static DataFieldDefinitionBuilder.Fields Fields = null;

	public DataFieldDefinitionCoordinator()
	{
		super();
	}

	/**
	 * Defaults the selector to "Name" when it is null or empty before the base initialization
	 * runs, so later visibility checks see a concrete selector.
	 */
	public String initializeInputs(boolean isNew)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("FieldSelector");
		String val = def.getString();
		if (val == null || val.length() == 0)
		{
			def.setString("Name");
		}

		super.initializeInputs(isNew);

		return null;
	}

	// the set of input fields that are visible for leafs
	private static Set leafOnlyFields = new HashSet();
	/**
	 * Every static block only fills fixed name sets that are read, never changed, by the
	 * visibility pass below.
	 */
	static
	{
		leafOnlyFields.add("FormatterClass");
		leafOnlyFields.add("FormatterError");
		leafOnlyFields.add("FormatExpression");
		leafOnlyFields.add("ValidateExpression");
		leafOnlyFields.add("TranslateExpression");
		leafOnlyFields.add("InitialValue");
		leafOnlyFields.add("FieldBehavior");
	}
	// the set of fields whose visibility depends on the selected field behavior
	private static Set fieldBehaviorFields = new HashSet();
	/**
	 * Every name here is hidden by the main loop in hideShow, then selectively re-shown by
	 * updateFieldBehaviorFields when a leaf is selected.
	 */
	static
	{
		fieldBehaviorFields.add("IsRequired");
		fieldBehaviorFields.add("RenderingBuilderID");
		fieldBehaviorFields.add("DataEntryControlType");
		fieldBehaviorFields.add("TextAreaCols");
		fieldBehaviorFields.add("TextAreaRows");
		fieldBehaviorFields.add("TextAreaWrap");
		fieldBehaviorFields.add("SelectOptionsSource");
		fieldBehaviorFields.add("SelectOptions");
		fieldBehaviorFields.add("SelectValueKey");
		fieldBehaviorFields.add("SelectTextKey");
		fieldBehaviorFields.add("CheckBoxText");
		fieldBehaviorFields.add("CheckBoxCheckedValue");
		fieldBehaviorFields.add("CheckBoxUncheckedValue");
		fieldBehaviorFields.add("ViewOnlyControlType");
		fieldBehaviorFields.add("ActionControlType");
		fieldBehaviorFields.add("ImagePrefix");
		fieldBehaviorFields.add("ImageSuffix");
		fieldBehaviorFields.add("ButtonLabelSource");
		fieldBehaviorFields.add("ButtonLabel");
		fieldBehaviorFields.add("LinkTextSource");
		fieldBehaviorFields.add("LinkText");
		fieldBehaviorFields.add("ActionTypeUI");
		fieldBehaviorFields.add("Action");
		fieldBehaviorFields.add("ActionScript");
		fieldBehaviorFields.add("ActionTarget");
		fieldBehaviorFields.add("ActionArgumentName");
	}

	// the set of container fields
	private static Set containerOnlyFields = new HashSet();
	static
	{
		containerOnlyFields.add("DisplayDirection");
		containerOnlyFields.add("EnableDataPaging");
		containerOnlyFields.add("DataPagingPageSize");
		containerOnlyFields.add("ChildrenCreateTags");
		containerOnlyFields.add("ChildrenGenerateLabels");
	}
	// the set of container and leaf fields
	private static Set bothTypeFields = new HashSet();

	/**
	 * Only the first five names go into bothTypeFields; the HTMLClass section, table and row names
	 * are added to containerOnlyFields, so they show only when a container is found.
	 */
	static
	{
		// visible for leaf and container fields
		bothTypeFields.add("GenerateLabels");
		bothTypeFields.add( "Label");
		bothTypeFields.add("IsRepeated");
		bothTypeFields.add("HTMLClassLabel") ;
		bothTypeFields.add("HTMLClassOutputData");
		containerOnlyFields.add("HTMLClassSectionLabel");
		containerOnlyFields.add("HTMLClassEntireTable");
		containerOnlyFields.add("HTMLClassTableHead");
		containerOnlyFields.add("HTMLClassTableRow");
		containerOnlyFields.add("HTMLClassTableRowOdd");
		containerOnlyFields.add("HTMLClassTableRowEven");
	}

	/**
	 * Flow: choose which selector lists to read and show, scan the selected elements for leaf or
	 * container kinds, apply set-based visibility, then apply the dependent overrides.
	 */
	protected void hideShow()
	{
		boolean leafFound = false;
		boolean containerFound = false;
		IXml locations = null;
		IXml types = null;
		DynamicBuilderInputDefinition locationsDef = context.findInputDefinition("Fields");
		DynamicBuilderInputDefinition typesDef = context.findInputDefinition("FieldTypes");

		String selector = context.findInputDefinition("FieldSelector").getString();
		// A null selector is treated as "Name"; any value other than "Name" or "Type" reads and
		// shows both lists, and the list not read stays null when passed to findElements.
		if (selector == null || selector.equals("Name"))
		{
			// just names
			locations = locationsDef.getXml();
			locationsDef.setVisible(true);
			typesDef.setVisible(false);
		}
		else if (selector.equals("Type"))
		{
			// just types
			types = typesDef.getXml();
			locationsDef.setVisible(false);
			typesDef.setVisible(true);
		}
		else
		{
			// both names and types
			locations = locationsDef.getXml();
			types = typesDef.getXml();
			locationsDef.setVisible(true);
			typesDef.setVisible(true);
		}

		DynamicBuilderInputDefinition def = context.findInputDefinition("Hide");
		// When Hide is set, the scan is skipped and both flags stay false, so every leaf,
		// container and shared input below is hidden.
		if (!def.getBoolean())
		{
			Collection elements = this.helper.findElements(locations, types, null);
			Iterator iter = elements.iterator();
			while (iter.hasNext())
			{
				Element element = (Element) iter.next();
				// Null entries are skipped; the scan stops early once both kinds are seen, since
				// nothing further can change the flags.
				if (element == null)
					continue;
				if (element instanceof Leaf)
					leafFound = true;
				else if (element instanceof Container)
					containerFound = true;

				if (leafFound && containerFound)
					break;
			}
		}

		Iterator iter = builderInputDefs.iterator();
		while (iter.hasNext())
		{
			def = (DynamicBuilderInputDefinition) iter.next();
			String fieldName = def.getName();
			// Checks run in this order and the first set that matches wins; names in no set keep
			// their current visibility.
			if (leafOnlyFields.contains(fieldName))
			{
				def.setVisible(leafFound);
			}
			else if (fieldBehaviorFields.contains(fieldName))
			{
				def.setVisible(false);
			}
			else if (containerOnlyFields.contains(fieldName))
			{
				def.setVisible(containerFound);
			}
			else if (bothTypeFields.contains(fieldName))
			{
				def.setVisible(containerFound || leafFound);
			}
		}

		// Runs after the loop so it can narrow what the loop just showed: for example, with paging
		// disabled, DataPagingPageSize is hidden again even though it is a container-only name.
		if (containerFound)
		{
			def = context.findInputDefinition("EnableDataPaging");
			boolean b = def.getBoolean();
			def = context.findInputDefinition("DataPagingPageSize");
			def.setVisible(b);

			def = context.findInputDefinition("ChildrenCreateTags");
			String cct = def.getString();
			if (cct != null && cct.equals("No"))
				context.findInputDefinition("ChildrenGenerateLabels").setVisible(false);
		}

		// Behavior inputs were all hidden by the loop, so for non-leaf selections they stay
		// hidden.
		if (leafFound)
			updateFieldBehaviorFields();

		// Called even when no leaf is found so the formatter inputs are explicitly hidden in that
		// case.
		updateFormatterFields(leafFound);

		// If GenerateLabels is No then make sure that label is not visible also
		String genLabels = context.findInputDefinition("GenerateLabels").getString();
		// Placed last so it overrides the shared-field visibility set in the loop.
		if ("No".equals(genLabels))
			context.findInputDefinition("Label").setVisible(false);

	}

	/**
	 * Only ever sets inputs visible; it relies on hideShow having hidden every behavior input
	 * first. A null behavior is treated like "NoChange" and shows only IsRequired.
	 */
	protected void updateFieldBehaviorFields()
	{
		// IsRequired is shown when the behavior is unchanged or data entry
		DynamicBuilderInputDefinition def = context.findInputDefinition("FieldBehavior");
		String fb = def.getString();

		if (fb == null || fb.equals("NoChange"))
		{
			context.findInputDefinition("IsRequired").setVisible(true);
		}
		else if (fb.equals("ViewOnly"))
		{
			def = context.findInputDefinition("ViewOnlyControlType");
			def.setVisible(true);
			String viewType = def.getString();
			if ("Image".equals(viewType))
			{
				context.findInputDefinition("ImagePrefix").setVisible(true);
				context.findInputDefinition("ImageSuffix").setVisible(true);
			}
			else if ("SpecialOutput".equals(viewType))
			{
				context.findInputDefinition("RenderingBuilderID").setVisible(true);
			}
		}
		else if (fb.equals("DataEntry"))
		{
			context.findInputDefinition("IsRequired").setVisible(true);

			def = context.findInputDefinition("DataEntryControlType");
			def.setVisible(true);
			String controlType = def.getString();
			if ("CheckBox".equals(controlType))
			{
				context.findInputDefinition("CheckBoxText").setVisible(true);
				context.findInputDefinition("CheckBoxCheckedValue").setVisible(true);
				context.findInputDefinition("CheckBoxUncheckedValue").setVisible(true);
			}
			else if ("Select".equals(controlType) || "RadioGroup".equals(controlType))
			{
				def = context.findInputDefinition("SelectOptionsSource");
				def.setVisible(true);
				String sos = def.getString();
				// The option list and its key inputs appear only when the options are to be
				// specified directly, for both Select and RadioGroup controls.
				if ("Specify".equals(sos))
				{
					context.findInputDefinition("SelectOptions").setVisible(true);
					context.findInputDefinition("SelectTextKey").setVisible(true);
					context.findInputDefinition("SelectValueKey").setVisible(true);
				}
			}
			else if ("TextArea".equals(controlType))
			{
				context.findInputDefinition("TextAreaCols").setVisible(true);
				context.findInputDefinition("TextAreaRows").setVisible(true);
				context.findInputDefinition("TextAreaWrap").setVisible(true);
			}
			else if ("SpecialInput".equals(controlType))
			{
				context.findInputDefinition("RenderingBuilderID").setVisible(true);
			}
		}
		else if (fb.equals("Action"))
		{
			def = context.findInputDefinition("ActionControlType");
			def.setVisible(true);
			String controlType = def.getString();
			if ("ImageButton".equals(controlType))
			{
				context.findInputDefinition("ImagePrefix").setVisible(true);
				context.findInputDefinition("ImageSuffix").setVisible(true);
			}
			else if ("Link".equals(controlType))
			{
				def = context.findInputDefinition("LinkTextSource");
				def.setVisible(true);
				String lts = def.getString();
				if ("Specify".equals(lts))
				{
					context.findInputDefinition("LinkText").setVisible(true);
				}
			}
			else if ("Button".equals(controlType))
			{
				def = context.findInputDefinition("ButtonLabelSource");
				def.setVisible(true);
				String bls = def.getString();
				if ("Specify".equals(bls))
				{
					context.findInputDefinition("ButtonLabel").setVisible(true);
				}
			}

			def = context.findInputDefinition("ActionTypeUI");
			def.setVisible(true);
			String actionTypeUI = def.getString();
			// With a null action type, neither the script input nor the action inputs are shown,
			// but ActionTarget still is.
			if (actionTypeUI != null)
				if ("Run a script".equals(actionTypeUI))
				{
					context.findInputDefinition("ActionScript").setVisible(true);
				}
				else
				{
					context.findInputDefinition("Action").setVisible(true);
					context.findInputDefinition("ActionArgumentName").setVisible(true);
					// For non-script action types, the action selector is adjusted according to
					// whether this type counts as a model action.
					boolean isModelAction = ActionBuilderCoordinator.isModelAction(actionTypeUI);
					ActionBuilderCoordinator.adjustModelActionSelector(this.context, isModelAction);
				}

			context.findInputDefinition("ActionTarget").setVisible(true);

		}
	}

	/**
	 * Formatter expression inputs appear only for leaves with a formatter class name that yields a
	 * non-null instance; each expression input is then given the formatter's matching list as its
	 * "ListDataObject" argument.
	 */
	private void updateFormatterFields(boolean isLeaf)
	{
		DynamicBuilderInputDefinition fcDefinition = context.findInputDefinition("FormatterClass");
		String formatterClassName = fcDefinition.getString();

		DynamicBuilderInputDefinition formatDef = context.findInputDefinition("FormatExpression");
		DynamicBuilderInputDefinition errorDef = context.findInputDefinition("FormatterError");

		DynamicBuilderInputDefinition validDef = context.findInputDefinition("ValidateExpression");
		DynamicBuilderInputDefinition transDef = context.findInputDefinition("TranslateExpression");

		if (isLeaf && formatterClassName != null && formatterClassName.length() != 0)
		{
			try
			{
				// A named class that does not implement IInputFieldFormatter fails the cast and
				// lands in the catch block, which shows the error input like a null result does.
				IInputFieldFormatter obj = (IInputFieldFormatter) ExemplarManager
						.getClassInstance(formatterClassName);
				if (obj != null)
				{
					errorDef.setVisible(false);

					formatDef.setVisible(true);
					formatDef.setArgument("ListDataObject", obj.getFormatExpressionList());

					validDef.setVisible(true);
					validDef.setArgument("ListDataObject", obj.getValidateExpressionList());

					transDef.setVisible(true);
					transDef.setArgument("ListDataObject", obj.getTranslateExpressionList());
				}
				else
				{
					errorDef.setVisible(true);

					formatDef.setVisible(false);

					validDef.setVisible(false);
					transDef.setVisible(false);

				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				errorDef.setVisible(true);
				formatDef.setVisible(false);
				validDef.setVisible(false);
				transDef.setVisible(false);
			}
		} else {
			errorDef.setVisible(false);
			formatDef.setVisible(false);
			validDef.setVisible(false);
			transDef.setVisible(false);
		}
	}

}
