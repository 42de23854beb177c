/*
 * Controls input visibility for a data page builder call and fills derived values as inputs
 * change. Visibility depends on whether the named page exists in the web app, the page type, the
 * CreateTags flag and the chosen variable. processInputChange adds default file extensions and
 * then reruns hideShow. When the page exists, manageButtons shows confirmation messages for the
 * sample HTML and resource bundle files and can derive a bundle name from the bundle path.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DataPageCoordinator extends PageAutomationCoordinatorBase
{
	static DataPageBuilder.Fields fields = null;




	public DataPageCoordinator()
	{
		super();
	}

	public String initializeInputs(boolean isNew)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("CreateTagsLocation");
		def.setRequired(true);

		hideShow();

		return null;
	}

	// appends a default extension to the chosen file name when it has none
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// The extension is added when there is no dot after the last platform separator; for
		// example "out/sample" becomes "out/sample.html", while "out/sample.htm" is kept. Empty or
		// blank names are stored unchanged.
		if (changed.getName().equals("CreateSampleHTML"))
		{
			String filename = changed.getInputEditor().getStringData();
			if (filename != null && filename.trim().length() > 0 && filename.lastIndexOf(".") <= filename.lastIndexOf(File.separatorChar))
				filename += ".html";
			changed.setString(filename);
		}
		else if (changed.getName().equals("CreateResourceBundle"))
		{
			String filename = changed.getInputEditor()
					.getStringData();
			if (filename != null && filename.trim().length() > 0
					&& filename.lastIndexOf(".") <= filename.lastIndexOf(File.separatorChar))
				filename += ".properties";
			changed.setString(filename);
		}
		// Visibility is recomputed after every change, whichever input changed, and the change is
		// always reported as handled.
		hideShow();
		return true;
	}

	/**
	 * Every input-only and create-tags name is also added to viewFields, so the else branch of
	 * hideShow hides all of them when the page is missing.
	 */
	private static Set viewFields = new HashSet();
	private static Set inputOnlyFields;

	private static Set createTagsFields;
	static
	{
		viewFields.add("Country");
		viewFields.add("CreateResourceBundle");
		viewFields.add("CreateResourceBundleMessage");
		viewFields.add("CreateSampleHTML");
		viewFields.add("CreateSampleMessage");
		viewFields.add("GenerateLabels");
		viewFields.add("Language");
		viewFields.add("LocaleKey");
		viewFields.add("PageType");

		inputOnlyFields = new HashSet();
		inputOnlyFields.add("ClearDataBeforeSaving");
		inputOnlyFields.add("CombinedErrorLocation");
		inputOnlyFields.add("EnumeratedControlType");
		inputOnlyFields.add("EnumeratedControlOptions");
		inputOnlyFields.add("InferControl");
		inputOnlyFields.add("RequiredPromptPlacement");
		inputOnlyFields.add("RequiredPromptText");
		inputOnlyFields.add("ValidateFromSchema");
		inputOnlyFields.add("ValidationMethod");
		inputOnlyFields.add("ValidationSuccessAction");
		inputOnlyFields.add("ValidationFailureAction");
		inputOnlyFields.add("ValidationErrorPlacement");

		viewFields.add("ClearDataBeforeSaving");
		viewFields.add("CombinedErrorLocation");
		viewFields.add("EnumeratedControlType");
		viewFields.add("EnumeratedControlOptions");
		viewFields.add("InferControl");
		viewFields.add("RequiredPromptPlacement");
		viewFields.add("RequiredPromptText");
		viewFields.add("ValidateFromSchema");
		viewFields.add("ValidationMethod");
		viewFields.add("ValidationSuccessAction");
		viewFields.add("ValidationFailureAction");
		viewFields.add("ValidationErrorPlacement");

		createTagsFields = new HashSet();
		createTagsFields.add("CreateTagsLocation");
		createTagsFields.add("AddElementNames");
		createTagsFields.add("GenerateLabels");//same that is in viewFields

		viewFields.add("CreateTags");
		viewFields.add("CreateTagsLocation");
		viewFields.add("GenerateLabels"); //happens to be in both viewFields and createTagsFields.
		viewFields.add("AddElementNames");
	}

	protected void hideShow()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("PageName");
		String pageName = def.getString();
		if (pageName != null && this.getWebApp().getPage(pageName) != null)
		{
			def = context.findInputDefinition("PageType");
			def.setVisible(true);
			String pageTypeStr = def.getString();
			boolean isViewOnly = "ViewOnly".equals(pageTypeStr);

			def = context.findInputDefinition("CreateTags");
			boolean createTags = def.getBoolean();

			// Input-only names are tested first, then create-tags names, so GenerateLabels, which
			// is also a view field, follows the CreateTags flag rather than always showing.
			Iterator iter = builderInputDefs.iterator();
			while (iter.hasNext())
			{
				def = (DynamicBuilderInputDefinition) iter.next();
				String defName = def.getName();
				if (inputOnlyFields.contains(defName))
				{
					def.setVisible(!isViewOnly);
				}
				else if (createTagsFields.contains(defName))
				{
					def.setVisible(createTags);
				}
				else if (viewFields.contains(defName))
				{
					def.setVisible(true);
				}
			}

			// The page's named elements fill the choice list for the error location, and for the
			// tag location only when tags are created.
			Collection coll = this.helper.getNamedElementsOnPage(pageName);
			def = context.findInputDefinition("CombinedErrorLocation");
			def.setArgument("listDataObject", coll);

			if (createTags)
			{
				def = context.findInputDefinition("CreateTagsLocation");
				def.setArgument("listDataObject", coll);
			}
			manageButtons();
		}
		else
		{
			// hide all view fields
			Iterator iter = builderInputDefs.iterator();
			while (iter.hasNext())
			{
				def = (DynamicBuilderInputDefinition) iter.next();
				String defName = def.getName();
				if ( viewFields.contains(defName))
				{
					def.setVisible(false);
				}
			}

		}

		def = context.findInputDefinition("TypedVariable");
		String varName = def.getString();
		def = context.findInputDefinition("NewVarName");
		// NewVarName is shown for create-variable and "Schemas" prefixes. The block below runs
		// after the page-based pass and hides the tag inputs for create-variable choices even when
		// the page exists.
		if (varName != null && (varName.startsWith(DataPageBuilder.Fields.VARVAL_PREFIX_CREATEVAR) ||
				varName.startsWith("Schemas")) )
		{
			def.setVisible(true);
		}
		else
		{
			def.setVisible(false);
		}

		// If var is create a var hide create tags and related
		if (varName != null && varName.startsWith(DataPageBuilder.Fields.VARVAL_PREFIX_CREATEVAR))
		{
			context.findInputDefinition("CreateTags").setVisible(false);
			context.findInputDefinition("CreateTagsLocation").setVisible(false);
			context.findInputDefinition("GenerateLabels").setVisible(false);

			context.findInputDefinition("AddElementNames").setVisible(false);
		}

	}

	/**
	 * Each message input is shown only when its file name is non-empty and then holds a
	 * confirmation sentence naming that file.
	 */
	protected void manageButtons()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("CreateSampleHTML");
		String str = def.getString();
		def = context.findInputDefinition("CreateSampleMessage");
		if (str != null && str.length() != 0)
		{
			def.setVisible(true);
			def.setString("When this BuilderCall is OK'ed, sample HTML file " + str
					+ " will be created.");
		}
		else
		{
			def.setVisible(false);
		}
		def = context.findInputDefinition("CreateResourceBundle");
		str = def.getString();
		def = context.findInputDefinition("CreateResourceBundleMessage");
		if (str != null && str.length() != 0)
		{
			def.setVisible(true);
			def.setString("When this BuilderCall is OK'ed, sample Resource Bundle " + str
					+ " will be created.");
			// Derive Resource Bundle name from its path within the
			// classes directory
			def = context.findInputDefinition("ResourceBundleName");
			String resName = def.getString();
			// The name is derived only while ResourceBundleName is null and the path contains
			// "classes". For example "WEB-INF/classes/com/x/Msgs.properties" skips "classes" plus
			// one separator (8 characters) to give "com/x/Msgs.properties", then
			// "com.x.Msgs.properties", then drops the 11-character ".properties" to give
			// "com.x.Msgs".
			if (resName == null)
			{
				int pos = str.indexOf("classes");
				if (pos != -1)
				{
					resName = str.substring(pos + 8);
					resName = resName.replace('/', '.');
					resName = resName.replace('\\', '.');
					// Strip off .properties suffix
					int pos2 = resName.lastIndexOf('.');
					if (pos2 != -1
							&& resName.substring(pos2 + 1)
									.equalsIgnoreCase("properties"))
						resName = resName.substring(0, resName.length() - 11);
					def.setString(resName);
				}
			}
		}

		else
		{
			def.setVisible(false);
		}
	}

}
