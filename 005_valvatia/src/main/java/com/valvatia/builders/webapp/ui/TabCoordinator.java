/*
 * Drives the tab builder's input panel: it shows or hides inputs by tab type and selected-tab
 * variable, fills element-name choice lists from the first item of the source data, and lists
 * localized resources. initializeInputs caches every input definition into defs, sets Text and
 * Horizontal for a new call, applies these rules, then runs the parent's initialization last so it
 * can override values. processInputChange first passes each change to the parent, then reapplies
 * the rule the changed input affects. defs must be filled by initializeInputs before any change is
 * processed.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.List;
import java.util.StringTokenizer;

public class TabCoordinator extends ActionBuilderCoordinator {

	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition sourceData;
		DynamicBuilderInputDefinition tabIDElement;
		DynamicBuilderInputDefinition selectedTabVariable;
		DynamicBuilderInputDefinition tabType;
		DynamicBuilderInputDefinition orientation;
		DynamicBuilderInputDefinition labelElement;
		DynamicBuilderInputDefinition tabUnselectedStyle;
		DynamicBuilderInputDefinition tabSelectedStyle;
		DynamicBuilderInputDefinition textUnselectedStyle;
		DynamicBuilderInputDefinition textSelectedStyle;
		DynamicBuilderInputDefinition altTextElement;
		DynamicBuilderInputDefinition imageNameTip;
		DynamicBuilderInputDefinition imagePrefix;
		DynamicBuilderInputDefinition imageSuffix;
		DynamicBuilderInputDefinition selectedImageSuffix;
		DynamicBuilderInputDefinition hoverImageSuffix;
		DynamicBuilderInputDefinition inputMappings;
		DynamicBuilderInputDefinition treatLabelsAsKeys;
		DynamicBuilderInputDefinition localeData;
		DynamicBuilderInputDefinition propertyPrefix;
		DynamicBuilderInputDefinition basePage;
	}
	
	/**
	 * Fields stay null until initializeInputs runs.
	 */
	InputDefinitions defs = new InputDefinitions();

	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.IBuilderCoordinator#initializeInputs(boolean)
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.sourceData = context.findInputDefinition("SourceData");
		defs.tabIDElement = context.findInputDefinition("TabIDElement");
		defs.selectedTabVariable = context.findInputDefinition("SelectedTabVariable");
		defs.tabType = context.findInputDefinition("TabType");
		defs.orientation = context.findInputDefinition("Orientation");
		defs.labelElement = context.findInputDefinition("LabelElement");
		defs.tabUnselectedStyle = context.findInputDefinition("TabUnselectedStyle");
		defs.tabSelectedStyle = context.findInputDefinition("TabSelectedStyle");
		defs.textUnselectedStyle = context.findInputDefinition("TextUnselectedStyle");
		defs.textSelectedStyle = context.findInputDefinition("TextSelectedStyle");
		defs.altTextElement = context.findInputDefinition("AltTextElement");
		defs.imageNameTip = context.findInputDefinition("ImageNameTip");
		defs.imagePrefix = context.findInputDefinition("ImagePrefix");
		defs.imageSuffix = context.findInputDefinition("ImageSuffix");
		defs.selectedImageSuffix = context.findInputDefinition("SelectedImageSuffix");
		defs.hoverImageSuffix = context.findInputDefinition("HoverImageSuffix");
		defs.inputMappings = context.findInputDefinition("InputMappings");
		defs.treatLabelsAsKeys = context.findInputDefinition("TreatLabelsAsKeys");
		defs.localeData = context.findInputDefinition("LocaleData");
		defs.propertyPrefix = context.findInputDefinition("PropertyPrefix");
		defs.basePage = context.findInputDefinition("BasePage");

		// Defaults are applied only to a new call so saved choices on an existing call are kept.
		if (isNewBuilderCall) {
			defs.tabType.setString("Text");
			defs.orientation.setString("Horizontal");
		}

		toggleTabAttributes(defs.tabType.getString(), defs.selectedTabVariable.getString());

		setNameLabelElements(defs.sourceData.getString());
		initializeLocalizedResourceNames();
		setLocalizationGroupVisibility();

		// also call the parent init, it can override values
		super.initializeInputs(isNewBuilderCall);

		return null;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.IBuilderCoordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {

		// A null change returns false without consulting the parent.
		if (changed == null) {
			return false;
		}

		// give the parent class a chance at it first.
		boolean returnValue = false;
		// The parent's result is returned only when none of the four inputs below matched; for
		// those, true is returned whatever the parent said.
		returnValue = super.processInputChange(changed);

		if (changed == defs.tabType) {
			toggleTabAttributes(changed.getString(), defs.selectedTabVariable.getString());
			return true;
		}
		else if (changed == defs.sourceData) {
			setNameLabelElements(changed.getString());
			return true;
		}
		else if (changed == defs.selectedTabVariable) {
			toggleTabAttributes(defs.tabType.getString(), changed.getString());
			return true;
		}
        else if (changed == defs.treatLabelsAsKeys) {
            setLocalizationGroupVisibility();
            return true;
        }

		return returnValue;
	}


	public void terminate(){
		super.terminate();
	}


	/**
	 * Text inputs show unless type is exactly "Images", and a null type counts as text;
	 * selected-state inputs also need a non-empty variable name. Example: Images with no variable
	 * shows alt text, name tip, prefix, suffix and hover suffix but hides the selected-image
	 * suffix.
	 */
	private void toggleTabAttributes(String type, String selectedTabVarName) {
		boolean usingText = true;
		if (type != null) {
			if (type.equals("Images")) {
				usingText = false;
			}
		}
		// trackingSelections is true when a variable records the selected tab
		boolean trackingSelections = true;
		if (selectedTabVarName == null || selectedTabVarName.length() == 0) {
			trackingSelections = false;
		}

		defs.labelElement.setVisible( usingText );
		defs.tabSelectedStyle.setVisible( usingText && trackingSelections );
		defs.tabUnselectedStyle.setVisible( usingText );
		defs.textSelectedStyle.setVisible( usingText && trackingSelections );
		defs.textUnselectedStyle.setVisible( usingText );
		defs.altTextElement.setVisible( !usingText );
		defs.imageNameTip.setVisible( !usingText );
		defs.imagePrefix.setVisible( !usingText );
		defs.selectedImageSuffix.setVisible( !usingText && trackingSelections );
		defs.imageSuffix.setVisible( !usingText );
		defs.hoverImageSuffix.setVisible( !usingText );
	}


	/**
	 * Builds a comma list of the element names of the first item's children: source
	 * <tabs><tab><id/><label/></tab></tabs> gives "id,label". An empty or unresolvable source
	 * gives "", which empties the lists.
	 */
	private void setNameLabelElements(String sourceData) {
		StringBuffer choiceValues = new StringBuffer();

		if (sourceData != null && sourceData.length() > 0) {
			IXml sourceXML = getSourceDataAsXml(sourceData);
			if (sourceXML != null) {
				IXml tabItem = sourceXML.getFirstChildElement();
				if (tabItem != null) {
					IXml child = tabItem.getFirstChildElement();
					while (child != null) {
						if (choiceValues.length() != 0) {
							choiceValues.append(",");
						}
						String value = child.getName();
						choiceValues.append(value);
						child = child.getNextSiblingElement();
					}	
				}
			}
		}

		// All three inputs receive the same list as both data and labels and are marked editable.
		defs.tabIDElement.setArgument( "listData", choiceValues.toString() );
		defs.tabIDElement.setArgument( "listLabels", choiceValues.toString() );
		defs.tabIDElement.setArgument( "isEditable", "true" );

		defs.labelElement.setArgument( "listData", choiceValues.toString() );
		defs.labelElement.setArgument( "listLabels", choiceValues.toString() );
		defs.labelElement.setArgument( "isEditable", "true" );

		defs.altTextElement.setArgument( "listData", choiceValues.toString() );
		defs.altTextElement.setArgument( "listLabels", choiceValues.toString() );
		defs.altTextElement.setArgument( "isEditable", "true" );
	}


	/**
	 * Resolves only ${Variables/Name} or ${Variables/Name/path} to XML held in a web-app variable;
	 * any other form, an unknown variable or a non-XML value gives null.
	 */
	private IXml getSourceDataAsXml(String dataRef) {
		IXml sourceData = null; 
		if ( dataRef.startsWith( "${Variables/" ) ) {
			// Example: "${Variables/a}${Variables/b}" has a second "${" past index 0, so it is
			// rejected.
			if (dataRef.lastIndexOf("${") != 0) {
				return sourceData; //there is more than one variable in the expression
			}
			
			WebApp webApp = getWebApp();
			// The closing brace is dropped so the last token is the bare name or path step.
			if (dataRef.endsWith("}")) {
				dataRef = dataRef.substring(0,dataRef.length()-1);
			}
			
			StringTokenizer st = new StringTokenizer(dataRef, "/");
			// "${Variables/Tabs" splits on '/' into "${Variables" and "Tabs", so two tokens mean
			// the whole variable value is used.
			if (st.countTokens() == 2) { //${Variables/VariableName}
				st.nextToken(); // Variables
				String varName = st.nextToken(); // VariableName
				Variable v = webApp.getVariable(varName);
				if (v != null) {
					Object obj = v.getValue();
					if (obj instanceof IXml) {
						sourceData = (IXml)obj;
					}
				}
			}
			else if (st.countTokens() >= 3) {
				//${Variables/VariableName/path/to/XmlNode}
				st.nextToken(); // Variables
				String varName = st.nextToken(); //VariableName
				Variable v = webApp.getVariable(varName); 
				if (v != null) {
					Object obj = v.getValue();
					if (obj instanceof IXml) {
						IXml varXML = (IXml)obj;
						// Example: "${Variables/Tabs/List/Items": the prefix is 12 characters, so
						// "Tabs" is found at 12 and the path starts at 12+4+1, giving
						// "List/Items".
						int i = dataRef.indexOf(varName, "${Variables/".length());
						// The path is the text after the name that follows the prefix and the '/'
						// that follows it.
						String path = dataRef.substring(i+varName.length()+1);
						// The path is resolved relative to the variable's XML root.
						sourceData = varXML.findElement(path);
					}
				}
			}
		}
		return sourceData;
	}

	
	private void initializeLocalizedResourceNames() {
        // The blank entry is inserted into the returned list itself before it is handed over as
        // the choice data.
        List resources = LocalizedResourceBuilder.findLocalizedResources( getWebApp() );
        resources.add( 0, " " ); // ensure initial selection is blank
        defs.localeData.setArgument( "ListDataObject", resources );
	}

    private void setLocalizationGroupVisibility() {
        // A missing TreatLabelsAsKeys definition counts as false, so LocaleData and PropertyPrefix
        // are then hidden.
        boolean treatLabelsAsKeys = defs.treatLabelsAsKeys != null && defs.treatLabelsAsKeys.getBoolean();
        safeSetVisible( "LocaleData", treatLabelsAsKeys );
        safeSetVisible( "PropertyPrefix", treatLabelsAsKeys );
    }
    
}
