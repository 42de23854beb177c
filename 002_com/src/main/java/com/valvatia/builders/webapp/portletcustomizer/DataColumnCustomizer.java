/*
 * Generates a data-column customizer by importing a fixed base model and answering that model's
 * profiled inputs from this builder's own inputs. The model-pass doBuilderCall upgrades deprecated
 * inputs, inverts the five "…1" flags into their un-suffixed counterparts, warns about a clashing
 * method, and then hands off to the imported-model logic. getInputValue answers the base model's
 * prefixed input names. It parses the container field into pageName, columnName, fieldPrefix and
 * columnEntry, and later entries are built from those fields, so the Container_Field entry must be
 * resolved before them. A separate page-automation pass copies a localization table onto the
 * matched page element and its direct children.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.ImportedModelBuilder;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class DataColumnCustomizer extends ImportedModelBuilder
		implements
			PageAutomationBuilder
{
	public static final String BASE_MODEL_NAME = "factory/portletbase/data_column_customizer_base";
	/**
	 * getInputValue answers base-model input names that carry this prefix, after stripping it, so
	 * "datacolumncustomizerbaseps_Container_Field" reads this builder's own Container_Field input.
	 */
	public static String INPUT_PREFIX = "datacolumncustomizerbaseps_";
	/**
	 * Computed once when the class loads, so it matches INPUT_PREFIX only while INPUT_PREFIX is
	 * not reassigned.
	 */
	public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

	public interface Constants
	{
		public  String Name = "Name";
		public  String Container_Field = "Container_Field";
	}

	/**
	 * Set at the start of the model-pass doBuilderCall. checkMethodExists and the MoveRow branch
	 * of getInputValue read it, so neither may run before it is set.
	 */
	private WebApp webApp = null;

	/**
	 * This and the four fields below are filled by the Container_Field branch of getInputValue and
	 * read by its later branches, so they carry state between calls on the same instance.
	 */
	private String containerField;

	private String fieldPrefix;
	private String pageName;
	private String columnEntry;
	private String columnName;

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs)
	{
		this.webApp = webApp;
		// Must run before the inversions below, because for the deprecated form it fills in the
		// "…1" inputs they read.
		changeForDeprecatedBuilder(builderCall, builderInputs);

		// Each un-suffixed flag is the inverse of its "…1" input, and an absent "…1" input reads
		// as true. For example, Column_Width1 true gives Column_Width false.
		builderInputs.setBoolean("Column_Name", !builderInputs.getBoolean(
				"Column_Name1", true));
		builderInputs.setBoolean("Hide_Heading_Column", !builderInputs
				.getBoolean("Hide_Heading_Column1", true));
		builderInputs.setBoolean("Column_Width", !builderInputs.getBoolean(
				"Column_Width1", true));
		builderInputs.setBoolean("Column_Alignment", !builderInputs.getBoolean(
				"Column_Alignment1", true));
		builderInputs.setBoolean("Column_Sorting", !builderInputs.getBoolean(
				"Column_Sorting1", true));

		checkMethodExists(builderInputs, builderCall);

		// string input values for imported model builder
		builderInputs.setString("ModelName", BASE_MODEL_NAME);
		builderInputs.setBoolean("SetProfiledInputValues", true);
		builderInputs.setString("UniquePattern", "basename");

		// Delegates only after every input above is set, because the imported-model logic works
		// from them.
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
	}

	// returns a warning when a <name>_getLocalizedText method already exists,
	// since it gets overwritten by this builder
	private void checkMethodExists(final BuilderInputs builderInputs,
			final BuilderCall builderCall)
	{
		String name = builderInputs.getString("Name", null);
		Method method = webApp.getMethod(name + "_getLocalizedText");
		if (method != null)
		{
			String methodName = name + "_getLocalizedText";
			String msg = StringUtil.printf(Messages
					.getString("DataColumnCustomizer.overwrite_warning"),
					methodName);
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
		}
	}

	/*
	 * This builder is deprecated. When the deprecated form of the inputs is
	 * found, the inputs are translated so that the caller will still generate.
	 */
	private void changeForDeprecatedBuilder(BuilderCall builderCall,
			BuilderInputs builderInputs)
	{
		// A missing Column_Name1 string marks the deprecated input form; inputs that already carry
		// it are left untouched.
		if (builderInputs.getString("Column_Name1", null) == null)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
					Messages.getString("DataColumnCustomizer.deprecated_DCC"));
			// Reading each flag with default true and writing it back makes an absent flag
			// explicitly true while keeping a value that is present.
			builderInputs.setBoolean("Column_Name1", builderInputs.getBoolean(
					"Column_Name1", true));
			// The old flag has the opposite sense, and doBuilderCall inverts it again. An old
			// Hide_Heading_Column of true becomes Hide_Heading_Column1 false and then
			// Hide_Heading_Column true.
			builderInputs.setBoolean("Hide_Heading_Column1",
					!builderInputs.getBoolean("Hide_Heading_Column", false));
			builderInputs.setBoolean("Column_Width1", builderInputs.getBoolean(
					"Column_Width1", true));
			builderInputs.setBoolean("Column_Alignment1", builderInputs
					.getBoolean("Column_Alignment1", true));
			builderInputs.setBoolean("Column_Sorting1", builderInputs.getBoolean(
					"Column_Sorting1", true));
			// Takes the Column_Sorting1 value written just above, so for upgraded inputs
			// reordering follows sorting.
			builderInputs.setBoolean("Reorder_Columns", builderInputs.getBoolean(
					"Column_Sorting1", true));

			String name = builderInputs.getString("Name", null);
			if (name == null)
			{
				// With no Name, the last path segment becomes the name, so
				// "[data]portletInputs/Orders/Price" gives "Price". A field without '/' leaves
				// Name unset.
				String field = builderInputs.getString("Container_Field", null);
				int position = field.lastIndexOf('/');
				if (position != -1)
				{
					builderInputs.setString("Name", field.substring(position + 1));
				}
			}
			else if (name.indexOf(" ") != -1)
			{
				// replace spaces so that all of the names used are legal.
				builderInputs.setString("Name", name.replace(' ', '_'));
			}

		}
	}

	/**
	 * Unprefixed names go straight to the superclass. Prefixed names are looked up without the
	 * prefix, and the value may then be replaced by one derived from the parsed container field.
	 */
	protected Object getInputValue(BuilderInputs builderInputs,
			String builderInputName)
	{
		Object val;

		if (builderInputName == null || builderInputName.length() == 0)
		{
			return null;
		}

		if (!builderInputName.startsWith(INPUT_PREFIX))
		{
			return super.getInputValue(builderInputs, builderInputName);
		}

		String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);
		val = super.getInputValue(builderInputs, profileEntryName);

		// "[dataPage]portletInputs/Orders/Price" gives pageName "dataPage", columnName "Orders",
		// fieldPrefix "Price_" and columnEntry "Orders". A last segment of "Column" makes
		// fieldPrefix and columnEntry empty. The raw field is returned unchanged.
		if (profileEntryName.equals(Constants.Container_Field))
		{
			containerField = (String) val;
			int pos = containerField.indexOf(']');
			// Without ']' no page can be read, so the entry resolves to null and the other parse
			// fields keep their earlier values.
			if (pos == -1)
			{
				return null;
			}

			pageName = containerField.substring(1, pos);

			pos = containerField.indexOf("portletInputs/");
			if (pos != -1)
			{
				columnName = containerField.substring(pos
						+ "portletInputs/".length());
				pos = columnName.indexOf("/");
				columnName = columnName.substring(0, pos);
			}

			int index = containerField.lastIndexOf("/");
			if (index != -1)
			{
				String name = containerField.substring(index + 1);
				if (name.equals("Column"))
				{
					fieldPrefix = "";
					columnEntry = "";
				}
				else
				{
					fieldPrefix = name + "_";
					columnEntry = columnName;
				}
			}

		}
		else if (profileEntryName.endsWith("_Modifier_Field"))
		{
			// "Width_Modifier_Field" gives "Width", and with the example above the result is
			// "[dataPage]portletInputs/Orders/Price/Price_Width".
			String name = profileEntryName.substring(0, profileEntryName
					.length()
					- ("_Modifier_Field").length());

			val = containerField + "/" + fieldPrefix + name;
		}
		else if (profileEntryName.equals("Column_Counter_Column_Modifier"))
		{
			// Checked before the generic "_Column_Modifier" branch, which this name would also
			// match. An empty prefix gives "Column_Counter", and prefix "Price_" gives
			// "Price_Counter".
			if (fieldPrefix.length() == 0)
			{
				val = "Column_Counter";
			}
			else
			{
				val = fieldPrefix + "Counter";
			}
		}
		else if (profileEntryName.endsWith("_Column_Modifier"))
		{
			// "Sort_Column_Modifier" with prefix "Price_" gives "Price_Sort".
			String name = profileEntryName.substring(0, profileEntryName
					.length()
					- ("_Column_Modifier").length());
			val = fieldPrefix + name;
		}
		else if (profileEntryName.endsWith("_Page"))
		{
			val = pageName;
		}
		else if (profileEntryName.endsWith("_ColumnsElement"))
		{
			val = columnName + "/Columns";
		}
		else if (profileEntryName.endsWith("_ColumnName"))
		{
			// With columnEntry "Orders" the result is
			// "${Variables/Orders_Columns_ColumnLoopVar/Column/Name}"; with an empty entry the
			// "Orders_Columns_" part is dropped.
			String varName = "";
			if (columnEntry.length() > 0)
			{
				varName = columnEntry + "_Columns_";
			}
			val = "${Variables/" + varName
					+ "ColumnLoopVar/Column/Name}";
		}
		else if (profileEntryName.endsWith("MoveRow_BuilderCallEnabled"))
		{
			// The value is the string "true" only while the web app has no moveColumnRow method.
			Method method = webApp.getMethod("moveColumnRow");
			if (method == null)
			{
				val = "true";
			}
			else
			{
				val = "false";
			}

		}
		else if (profileEntryName.equals("Order_Column_Name"))
		{
			val = "Order_" + columnName;
		}
		else if (profileEntryName.equals("Get_Localized_Text_Name"))
		{
			String varName = "";
			if (columnEntry.length() > 0)
			{
				varName = columnEntry + "_Columns_";
			}
			// Uses the same "basename" token passed as UniquePattern. Its three arguments are the
			// column-name variable, columnName, and Localized_Resource, which is empty if unset.
			val = "${MethodCall/basename_getLocalizedText(${Variables/" + varName
					+ "ColumnLoopVar/Column/Name}," + columnName + ","
					+ builderInputs.getString("Localized_Resource", "") + ")}";

		}

		return val;
	}

	public void doBuilderCall(GenContext genContext, AutomationHelper helper,
			BuilderCall builderCall, BuilderInputs builderInputs)
	{
	
		// This pass does only the localization step.
		setLocalizationTextForDataPage(builderCall, builderInputs, helper);
	}

	private void setLocalizationTextForDataPage(BuilderCall builderCall,
			BuilderInputs builderInputs, AutomationHelper helper)
	{
		String selector = builderInputs.getString("Container_Field", null);
		String resource = builderInputs.getString("Localized_Resource", null);

		// An empty or absent resource skips localization with no message. A missing variable gives
		// a warning, and a variable whose value is null is skipped silently.
		if (resource != null && resource.length() != 0)
		{
			Variable var = helper.getWebApp().getVariable(resource);
			if (var == null)
			{
				String msg = StringUtil.printf(Messages
						.getString("DataColumnCustomizer.variable_not_found"), resource);
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
			else
			{
				Object value = var.getValue();
				if (value != null)
				{
					Element element = helper.findElement(selector);
					if (element == null)
					{
						String msg = StringUtil.printf(Messages
								.getString("DataColumnCustomizer.no_match"), selector);
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
					}
					else
					{
						// The table goes on the matched element and, for a container, on each
						// direct child; grandchildren are not visited.
						element.putBothProperties("LabelTranslateTable", value);

						if (element instanceof Container)
						{
							Container container = (Container) element;
							Iterator childIter = container.getChildren().iterator();
							while (childIter.hasNext())
							{
								Element child = (Element) childIter.next();
								child.putBothProperties("LabelTranslateTable", value);
							}
						}
					}
				}
			}
		}
	}

	public Object newInstance()
	{
		// Returns a new instance whose parse fields start unset rather than carrying them over
		// from an earlier call.
		return new DataColumnCustomizer();
	}

}
