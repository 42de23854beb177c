/*
 * Adds a status indicator to a generated web page, shown as an image, as text, or as styling on a
 * field chosen by a "[Page]/path/Column" locator. The automation-helper doBuilderCall runs twice:
 * the Construction pass only validates, may add a new table column, and defers itself to
 * PostConstruction. The second pass builds a status-evaluation method call and creates Text, Image
 * or AttributeSetter builders whose values are ${MethodCall/...} expressions on the helper object.
 * It also stores the status options and thresholds as XML variables. The webApp field must first
 * be set by the WebApp overload of doBuilderCall, and the webApp properties keyed by
 * STATUS_BUILDERS and STATUS_BUILDER_METHODS let separate indicators on one web app find each
 * other's status methods.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageTableBuilder;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase;
import com.valvatia.builders.webapp.pageautomation.Res;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A builder that allows for incorporating a status into a page. It 
 * allows the developer to specify whether the status will be shown
 * as an image, text or by styling them.
 *
 */
public class StatusIndicator
    extends PageAutomationBuilderBase
    implements PageAutomationBuilder, IExemplar, WebAppBuilder {
    
    /**
     * Cached name of the status-evaluation method call; getMethodName fills it on first use so
     * every attribute expression in one call shares one generated method.
     */
    private String referenceName = null;
    /**
     * Context, call and inputs are saved by doBuilderCall so the private helpers can create
     * sub-builders and report messages without passing them around.
     */
    private GenContext genContext;
    /**
     * Set only by the WebApp overload of doBuilderCall, which must run before the automation
     * overload uses it in checkNameAlreadyExists and later steps.
     */
    private WebApp webApp;
    private BuilderCall builderCall;
    private BuilderInputs builderInputs;
    /**
     * Builder input Name; it prefixes generated variable, method and builder names and is also the
     * helper's name used in method expressions.
     */
    private String name;
    /**
     * Field locator such as "[Page1]/Data/Row/Price", split by getPageName, getFieldName and
     * getColumnName.
     */
    private String field;
    /**
     * Variable that holds the current row or the field value, set by setLoopVariableName and read
     * when the selected field is the compared value.
     */
    private String loopVarname;
    /**
     * True when the field's parent element repeats; elementName is assigned only in that case and
     * is read only when this flag is set.
     */
    private boolean isRepeated;
	private String elementName = null;
    
    // list of builders and methods
    public static final String STATUS_BUILDERS = "STATUS_BUILDERS";
    /**
     * Web-app property holding the list of generated status method names, kept alongside
     * STATUS_BUILDERS, which holds the matching column names.
     */
    public static final String STATUS_BUILDER_METHODS = "STATUS_BUILDERS_METHODS";
	/**
	 * Created by makeHelper in the second pass, before addIndirectReferences needs it.
	 */
	private BuilderHelperUtil builderHelper;
    
    /**
     * Creates the StatusIndicatorHelper object under the Name input, or "builderHelper" when Name
     * is absent, and gives it the Default_Status property.
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        String helperName = builderInputs.getString(Constants.Name, null); 
        if (helperName == null) {
        	helperName = "builderHelper";
        }
        builderHelper = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.StatusIndicatorHelper", builderInputs);
        builderHelper.setHelperProperty("Default_Status");
    }
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.builders.webapp.pageautomation.AutomationHelper, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
     */
    public void doBuilderCall(
        GenContext genContext,
        AutomationHelper helper,
        BuilderCall builderCall,
        BuilderInputs builderInputs) {
        // The indicator type decides which Status_Options input is read and whether a column may
        // be added; any value other than StyleFormatting or ImageIndicator is handled as text.
        String type_Of_Indicator = builderInputs.getString(Constants.Type_Of_Indicator, null);
        field = builderInputs.getString(Constants.Field, null);
        String name = builderInputs.getString(Constants.Name, null); 
        // Get the generation context
        this.genContext = genContext;
        // Get the builder call
        this.builderCall = builderCall;
        // Get the builder inputs
        this.builderInputs = builderInputs;
 
        // Save the builder name of this builder
        this.name = name;

        // Check if Indicator Name already exists
        if (checkNameAlreadyExists())
            return;
            
        // Get the status options
        IXml status_Options;
        // Each indicator type keeps its status options in its own input, so a missing options
        // table for the selected type is an error even if another type's table is filled.
        if ("StyleFormatting".equals(type_Of_Indicator))
            status_Options = builderInputs.getXml(Constants.Status_Options_Style, null);
        else if ("ImageIndicator".equals(type_Of_Indicator))
            status_Options = builderInputs.getXml(Constants.Status_Options_Image, null);
        else
            status_Options = builderInputs.getXml(Constants.Status_Options_Text, null);
        if (status_Options == null) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR,
                "The following Builder Inputs are required but do not have values:  Status Options");
            return;
        }

        // During Construction the page structure can still change, so a new column is added now
        // and placement waits for the deferred PostConstruction call to run this method again.
        if (genContext.getGenerationPhase().equals("Construction")) {
            super.doBuilderCall(genContext, helper, builderCall, builderInputs);
            // add a column if necessary
            if (!type_Of_Indicator.equals("StyleFormatting")) {
                // Style formatting works on the existing field and never needs a column; image and
                // text indicators read their own location input.
                String image_Location = null;
                if ("ImageIndicator".equals(type_Of_Indicator))
                    image_Location = builderInputs.getString(Constants.Image_Location, null);
                else
                    image_Location = builderInputs.getString(Constants.Text_Location, null);
                if ("new".equals(image_Location)) {
                    // The new column defaults to Name plus "_Status"; for Name "Risk" that gives
                    // "Risk_Status".
                    String new_Column_Name = builderInputs.getString(Constants.New_Column_Name, name + "_Status");
                    addNewColumn(new_Column_Name);
                }
			} 

            // defer the call until PostConstruction phase
            genContext.deferBuilderCall("PostConstruction", builderCall);
            // Returning here keeps the Construction pass from generating variables and methods
            // that the deferred pass would create again.
            return;
        }


        String indicator_Logic = builderInputs.getString(Constants.Indicator_Logic, null);
		IXml thresholds = builderInputs.getXml(Constants.Thresholds, null); 
        // These lists are shared through the web app, so every status indicator processed earlier
        // in the same generation is visible here.
        ArrayList builders = (ArrayList)webApp.getProperty(STATUS_BUILDERS);
        ArrayList builder_methods = (ArrayList)webApp.getProperty(STATUS_BUILDER_METHODS);
        //check if a status builder already exists on the same field without reusing its indicator
        if (builder_methods != null) {
            String methodName = getStatusMethodName();
            // Two indicators on the same page column would generate the same method name, for
            // example "Page1_Price_getStatus"; the second is allowed only when its logic is
            // otherIndicator and it points at that existing method.
            if (builder_methods.contains(methodName) && !(indicator_Logic.equals("otherIndicator") && builderInputs.getString(Constants.Indicator_To_Use, null).equals(methodName))) {
            	builderCall.addMessage(
            		BuilderCall.SEVERITY_ERROR,
	    			"Indicator logic should be 'Same as other indicator on page' for indicator logic since you are using the same field.");
            	return;
            } 
        }
        // Resolves the element that contains the column, such as "[Page1]/Data/Row" for
        // "[Page1]/Data/Row/Price", and records how its value can be read.
        boolean success = setLoopVariableName(getFieldName(field));      
        if (!success) return;
        // Threshold values are checked only for threshold logic, because the other logic types
        // never read the Thresholds input.
        if (indicator_Logic.equals("thresholds")) {
            if (!checkValues(thresholds)) return;
        } 
            
        // based on indicator used and the format of styling select option called
        if (type_Of_Indicator.equals("StyleFormatting"))
            doStyleFormatting(status_Options);
        else
            doIndicatorPlacement(status_Options);

		// This rewrites the Background entries in status_Options itself, so it must run before the
		// options are serialized into the variable below.
		modifyStatusOptions(status_Options);
        
		// The options are stored in a variable named Name plus "_statusOptions", which the method
		// expressions reference and which checkNameAlreadyExists looks for.
		Variable status_var = new Variable(builderCall, genContext);
		status_var.setName(name + "_statusOptions");
		status_var.setType("XMLData");
		status_var.setValue(status_Options.cloneElement().toString());
		status_var.setPersistChoice("2");
		status_var.invokeBuilder();
        
        // The thresholds variable is read by getStatusByCompareToThresholds, so it is only created
        // for threshold logic.
        if ("thresholds".equals(indicator_Logic)) {
            Variable thresholds_var = new Variable(builderCall, genContext);
            thresholds_var.setName(name + "_thresholds");
            thresholds_var.setType("XMLData");
            thresholds_var.setValue(thresholds.cloneElement().toString());
            thresholds_var.setPersistChoice("2");
            thresholds_var.invokeBuilder();        
        }
        

        // The first indicator in the web app creates both lists; later ones append only when their
        // status method is not yet listed, so each method name appears once.
        if (builders == null) {
            builders = new ArrayList();
            builders.add(getColumnName(field));
            builder_methods = new ArrayList();
            builder_methods.add(getStatusMethodName());
            webApp.putProperty(STATUS_BUILDERS, builders);
            webApp.putProperty(STATUS_BUILDER_METHODS, builder_methods);
        } else {
            if (builder_methods.indexOf(getStatusMethodName()) == -1) {
                builders.add(getColumnName(field));
                builder_methods = (ArrayList)webApp.getProperty(STATUS_BUILDER_METHODS);
                builder_methods.add(getStatusMethodName());
                webApp.putProperty(STATUS_BUILDERS, builders);
                webApp.putProperty(STATUS_BUILDER_METHODS, builder_methods);
            }
        }
		// The helper is created after the method expressions are built but before indirect
		// references are added to it.
		makeHelper(builderInputs, webApp);
		// Both option and threshold tables can contain ${...} references, and each one is
		// registered on the helper.
		addIndirectReferences(status_Options);
		if ("thresholds".equals(indicator_Logic)) {
			addIndirectReferences(thresholds);
		}
    }


    /**
     * Treats an existing Name plus "_statusOptions" variable as a sign that an indicator with this
     * Name was already generated, and reports an error.
     */
    private boolean checkNameAlreadyExists() {
        boolean nameExists = false;
        com.valvatia.webapp.Variable statusOptions =
        webApp.getVariable(name + "_statusOptions");
        if (statusOptions != null) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR, "Status Indicator with the same name already exists");
            nameExists = true;
        }
        return nameExists;
    }

	/**
	 * Missing thresholds fail. Every entry needs both a Value and a Comparison. A value containing
	 * "${" is a reference resolved at run time, so only literal values must parse: "10.5" passes,
	 * while "ten" and "" fail.
	 */
	private boolean checkValues(IXml thresholds) {
		if (thresholds == null) {
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR, "The following Builder Inputs are required but do not have values:  Thresholds");
			return false;
		}
		// Each child is one status row; the loop stops at the first row that fails so only one
		// error message is added.
		List thresholdsChildren  = thresholds.cloneElement().getChildren();
		for (int i = 0; i < thresholdsChildren.size(); i++) {
			String value = ((IXml)thresholdsChildren.get(i)).getText("Value");
			if (value == null) {
				builderCall.addMessage(
				   BuilderCall.SEVERITY_ERROR, "Please specify threshold values for all statuses.");
				return false; 
			}
			String comparision = ((IXml)thresholdsChildren.get(i)).getText("Comparison");
			if (comparision == null) {
				builderCall.addMessage(
				   BuilderCall.SEVERITY_ERROR, "Please specify comparision type for all statuses.");
				return false;    
			}
			// For example "${Variables/limit}" skips the numeric check, while "10.5" is parsed.
			if (value != null && value.indexOf("${") == -1) {
				try {
					Double.parseDouble(value);
				} catch (NumberFormatException e) {
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR, "All threshold values should be numbers.");
					return false;
				}    
			}
		}  
	return true;
	}
    
	/**
	 * Registers each ${...} value in the option rows with the helper under the row's Status text
	 * and the column name, so a row with Status "High" and Color "${Variables/c}" registers
	 * "High_Color".
	 */
	private void addIndirectReferences(IXml status_options) {
		if (status_options == null) return;
		List status = status_options.cloneElement().getChildren(); 
		for (int i = 0; i < status.size(); i++) {
			//outer loop
			IXml statusXml =(IXml)status.get(i);
			// The children of one option row are its columns, such as Status, Color or
			// Description.
			List eachColumn = statusXml.getChildren();
			String statusName = statusXml.getText("Status");
			for (int j=0; j < eachColumn.size(); j++) {
				IXml column = (IXml)eachColumn.get(j);
				String value = column.getText();
				if (value != null && (value.indexOf("${") != -1)) {
					builderHelper.addIndirectReference(statusName + "_" + column.getName(), value, "String");
				}        
			}        
		}
	}
    
    /**
     * Builds the status method name from the page and column of the field;
     * "[Page1]/Data/Row/Price" gives "Page1_Price_getStatus".
     */
    private String getStatusMethodName() {
        return getPageName(field) + "_" + getColumnName(field) + "_getStatus"; 
    }
    /**
     * Works out where an image or text indicator goes and creates it: in the new column, or
     * relative to an existing column.
     */
    private void doIndicatorPlacement(IXml status_options) {
        String type_Of_Indicator = builderInputs.getString(Constants.Type_Of_Indicator, null);
        String image_Location = null;

        if ("ImageIndicator".equals(type_Of_Indicator))
            image_Location = builderInputs.getString(Constants.Image_Location, null);
        else
            image_Location = builderInputs.getString(Constants.Text_Location, null);

        String image_Column = builderInputs.getString(Constants.Image_Column, null);
        String image_Placement = builderInputs.getString(Constants.Image_Placement, null);
        // Spaces in the new column name become underscores, so "Risk Status" becomes
        // "Risk_Status".
        String new_Column_Name =
            builderInputs.getString(Constants.New_Column_Name, name + "_Status").replaceAll(
                " ",
                "_");
        String column_Placement = builderInputs.getString(Constants.Column_Placement, null);
        String column_Name = null;

        // In a new column the indicator fills the column, so no insertion modifier is used and
        // getPageLocation omits InsertionModifier.
        if ("new".equals(image_Location)) {
            image_Column = new_Column_Name;
            image_Placement = null;
        } else {
            // Text indicators placed in an existing column use no insertion modifier; an image not
            // set to Rename is inserted next to the column under the name column plus
            // "_ImageIndicator".
            if (type_Of_Indicator.equals("TextIndicator"))
                image_Placement = null;
            else {
                if (!image_Placement.equals("Rename"))
                    column_Name = image_Column + "_" + type_Of_Indicator;
            }
        }
        // When no image column is given, getPageLocationFromField falls back to the field's own
        // column.
        IXml pageLocation =
            getPageLocationFromField(field, image_Column, image_Placement, column_Name);

        String column = getColumnName(field);
        

        // The column passed on is the field's column and only affects the sub-builder's name, not
        // its location.
        if (type_Of_Indicator.equals("ImageIndicator")) {
            // add an image into the column
            addImageToColumn(status_options, column, pageLocation);
        } else {
            // add text into the column
            addTextToColumn(status_options, column, pageLocation);
        }
    }
    
    /**
     * For style formatting with a Color set, gives every option row one Background entry: "false"
     * when the style is applied to text and "true" for the other style applications.
     */
    private void modifyStatusOptions(IXml status_options) {
		String type = builderInputs.getString(Constants.Type_Of_Indicator, null);
		String backgroundIndicator = "";
		// isNull is true unless some row has a non-empty Color, so without colors the options are
		// left as they are.
		if (!isNull(status_options, "Color") && type.equals("StyleFormatting")) { 
			String styleType = builderInputs.getString(Constants.Style_Application, "text");
			if (styleType.equals("text")) {
				backgroundIndicator = "false";
			} else {
				backgroundIndicator = "true";
			}
			// The loop walks siblings by position and uses the child count only as a bound.
			IXml option = status_options.getFirstChildElement();
			for (int i = 0; i < status_options.getChildren().size(); i++) {
				// Removing every existing Background first keeps exactly one entry per row when
				// the options already carry one.
				while (option.getText("Background") != null) {					
					option.removeChildElement("Background");
				}
				option.addChildWithText("Background", backgroundIndicator);
				option = option.getNextSiblingElement();
			}
		}
    }
    
    /**
     * Creates a Text builder at the location whose value is the Text column of the matching status
     * row, then sets styling attributes on the same location with type "text".
     */
    private void addTextToColumn(IXml status_options, String image_Column, IXml pageLocation) {
        Text text = new Text(builderCall, genContext);
        text.setPageLocation(pageLocation);
        text.setName(name + image_Column + "_Status");
        text.setValue("${MethodCall/" + getMethodName("Text") + "}");
        // set the attributes if they are provided on text tool tips
        setAttributeTo(status_options, pageLocation.cloneElement(), "text");
        text.invokeBuilder();
    }
    
    /**
     * Creates an Image builder at the location whose image name is the Image column of the
     * matching status row, with attributes from getHTMLAttributes.
     */
    private void addImageToColumn(IXml status_options, String image_Column, IXml pageLocation) {
        Image image = new Image(builderCall, genContext);
        image.setPageLocation(pageLocation);
        image.setName(name + image_Column + "_Status");
        image.setImageName("${MethodCall/" + getMethodName("Image") + "}");
        image.setHTMLAttributes(getHTMLAttributes(status_options));
        image.invokeBuilder();
    }
    
    /**
     * The alt and title always come from Description; width and height are added only when some
     * option row sets them, so empty columns produce no attribute.
     */
    private IXml getHTMLAttributes(IXml status_options) {
        IXml htmlAttributes = XmlUtil.create("HTMLAttributes");
        htmlAttributes.addChildWithText("alt", "${MethodCall/" + getMethodName("Description") + "}");
        htmlAttributes.addChildWithText(
            "title",
            "${MethodCall/" + getMethodName("Description") + "}");
        htmlAttributes.addChildWithText("align", "absmiddle");
        if (!isNull(status_options,"Width"))        
            htmlAttributes.addChildWithText("width", "${MethodCall/" + getMethodName("Width") + "}");
        if (!isNull(status_options,"Height"))
            htmlAttributes.addChildWithText(
                "height",
                "${MethodCall/" + getMethodName("Height") + "}");
        // An empty border element is added with no value.
        htmlAttributes.addChildElement("border");
        return htmlAttributes;
    }
    
    /**
     * Chooses the element to style: the enclosing table row, the enclosing cell, or the field
     * itself, or a named custom tag for the first two when Custom_Tag_Name is set.
     */
    private void doStyleFormatting(IXml status_options) {
        IXml pageLocation;
        String page = getPageName(field);
        String type = builderInputs.getString(Constants.Style_Application, "text");
        String fieldName = getColumnName(field);
        String customTagName = builderInputs.getString(Constants.Custom_Tag_Name, null);
        // Row and background styling search with an XPath relative to the named field, "../..//TR"
        // for the row and "..//TD" for the cell.
        if ("tablerow".equals(type)) {
            if(customTagName != null)
                pageLocation = getPageLocation(page, customTagName, null, null);
            else                
                pageLocation = getPageLocationForXPath(page, fieldName, "../..//TR");
        } else if ("background".equals(type))
            if(customTagName != null)
                pageLocation = getPageLocation(page, customTagName, null, null);
            else     
                pageLocation = getPageLocationForXPath(page, fieldName, "..//TD");
        else
            // style
            pageLocation = getPageLocation(page, fieldName, null, null); 

        // call attribute setter
        setAttributeTo(status_options, pageLocation, type);
    }

    /**
     * Builds a complete page location as a flat sequence of Node entries that alternate a kind and
     * its value: Page, page name, NameSearch, node name, XPath, expression.
     */
    private IXml getPageLocationForXPath(String pageName, String nodeName, String xPath) {
        IXml pageLocation = XmlUtil.create("CompletePageLocation");
        pageLocation.addChildWithText("Node", "Page");
        pageLocation.addChildWithText("Node", pageName);
        pageLocation.addChildWithText("Node", "NameSearch");
        pageLocation.addChildWithText("Node", nodeName);
        pageLocation.addChildWithText("Node", "XPath");
        pageLocation.addChildWithText("Node", xPath);
        return pageLocation; 
    }

    /**
     * Applies the attributes from getAttribute at the location, replacing any existing attribute
     * of the same name, ignoring attributes without a value, and joining multiple values with ";".
     */
    private void setAttributeTo(IXml status_options, IXml pageLocation, String type) {
        AttributeSetter attributeSetter = new AttributeSetter(builderCall, genContext);
        // Replace makes the generated style and class override what the page already has.
        attributeSetter.setHandleExisting("Replace");
        attributeSetter.setHandleMissingValue("Ignore");
        attributeSetter.setSeparator(";");
        attributeSetter.setPageLocation(pageLocation);
        attributeSetter.setAttributes(getAttribute(status_options, type));
        attributeSetter.invokeBuilder();
    }

    /**
     * Builds the Attribute list: style from Color, class from Stylesheet, each only when some
     * option row sets it, and title from Description every time.
     */
    private IXml getAttribute(IXml status_options, String type) {
        // check for value and assign appropriate attributes
        IXml attributes = XmlUtil.create("top");
        IXml attributeColor = XmlUtil.create("Attribute");
        // color is given then set color property
        if (!isNull(status_options,"Color")) {
            attributeColor.addChildWithText("Name", "style");
            // Only the "text" application colors the text itself; "tablerow", "background" and
            // other values set background-color.
            if (type.equals("text"))
                attributeColor.addChildWithText("Value", "color:${MethodCall/" + getMethodName("Color") + "}");
            else
                attributeColor.addChildWithText("Value", "background-color:${MethodCall/" + getMethodName("Color") + "}");
            attributes.addChildElement(attributeColor);
        }
        // stylesheet is given then set stylesheet(class) property
        if (!isNull(status_options,"Stylesheet")) {
            IXml attributeClass = XmlUtil.create("Attribute");
            attributeClass.setText("Name", "class");
            attributeClass.addChildWithText(
                "Value",
                "${MethodCall/" + getMethodName("Stylesheet") + "}");
            attributes.addChildElement(attributeClass);
        }
        // set the title attribute
        IXml attributeClass = XmlUtil.create("Attribute");
        attributeClass.setText("Name", "title");
        attributeClass.addChildWithText(
            "Value",
            "${MethodCall/" + getMethodName("Description") + "}");
        attributes.addChildElement(attributeClass);
        
        return attributes;
    }
    
    /**
     * Returns a helper call that looks up the given column of the matching status row. With Name
     * "Risk" and reference "Page1_Price_getStatus", "Color" gives
     * "Risk.getStatusByMatchAValue(${Variables/Risk_statusOptions},${MethodCall/Page1_Price_getStatus},Color)".
     */
    private String getMethodName(String returnValue) {
        String methodName = null;
        String reference = null;
        // The status method is generated on the first request only; later calls reuse
        // referenceName so the method is not added twice.
        if (referenceName == null) {
            reference = generateMethodCallForStatusEvaluation();
            referenceName = reference;
        }
        methodName = name + ".getStatusByMatchAValue(${Variables/" + name + "_statusOptions},${MethodCall/" + referenceName + "}," + returnValue + ")";    
        
        return methodName;
    }

    /**
     * Creates whatever ${MethodCall/reference} must resolve to, based on Indicator_Logic, and
     * returns that reference name.
     */
    private String generateMethodCallForStatusEvaluation() {
        
        String indicatorLogic = builderInputs.getString(Constants.Indicator_Logic, null);
        String reference = getStatusMethodName();
        // An indicator that points at its own status method name reuses it and creates nothing
        // new.
        if ("otherIndicator".equals(indicatorLogic) && reference.equals(builderInputs.getString(Constants.Indicator_To_Use, null)))
            return reference;
            
        MethodCall getStatus = new MethodCall(builderCall, genContext);
        getStatus.setName(reference);
 
        // Custom logic adds a web-app method under the reference name that calls the chosen action
        // with the mapped inputs and casts the result to String; the MethodCall builder is not
        // invoked in this branch.
        if (indicatorLogic.equals("custom")) {
            Method getStatusCall = webApp.addMethod(reference);
            getStatusCall.setReturnType("String");
            getStatusCall.addLine("{Object returnValue = null;");
            String methodToCall = builderInputs.getString(Constants.Evaluation_Action, null);    
            // The action's declared argument types are matched to the input mappings by position.
            com.valvatia.webapp.util.MethodInfoHelper methodInfo = new com.valvatia.webapp.util.MethodInfoHelper(webApp, methodToCall);	
            StringBuffer arguments = new StringBuffer();
            arguments.append("returnValue = webAppAccess.callMethod(\"");
            arguments.append(methodToCall);
            arguments.append("\", new Object[] { ");
            IXml inputMappings = builderInputs.getXml(Constants.InputsMappings, null); 
            if (inputMappings != null) {
                List listInputs = inputMappings.cloneElement().getChildren();
                String argValue, argSource;
				String argType;
                for (int i = 0 ; i < listInputs.size(); i++) {
                    argValue = ((IXml)listInputs.get(i)).getText("Value");
					// The i-th mapping takes the i-th declared argument type, so the mappings
					// follow the action's argument order.
					argType = methodInfo.getArgumentTypes()[i];
					// With no declared type, a value holding two or more slashes with the first
					// after position 0 is typed as String: "Variables/a/b" is, while "Variables/a"
					// stays untyped.
					if (argType == null) {
						//check what kind of reference it is
						int idx = argValue.indexOf("/");
						if (idx > 0 && argValue.lastIndexOf("/") != idx){
							argType = "String";
						}
					}
					argSource = webApp.generateIndirectReference(argValue, argType);
                    arguments.append(argSource+","); 
                }
				// Drops the trailing comma after the last argument; with an empty mapping list it
				// drops the space after "{", which still gives an empty array.
				arguments.deleteCharAt(arguments.length()-1);
            }
            arguments.append(" });");
            getStatusCall.addLine(arguments.toString()); 
            getStatusCall.addLine("return (String)returnValue;}");
            return reference;
        }
        else if ("otherIndicator".equals(indicatorLogic))
            getStatus.setMethodName(builderInputs.getString(Constants.Indicator_To_Use, null));
        else {
            String value = null;
            // The compared value is the field itself unless Comparision_Value names another
            // choice, in which case the Reference input is used.
            if ("selectedField".equals(builderInputs.getString(Constants.Comparision_Value, "selectedField"))) {
                String columnName = getColumnName(field);
				// In a repeated element not named "Row", a column name starting with the element name
				// loses that prefix plus one character. For example, element "Item" with column
				// "Item_Price" gives "Price", read as ${Variables/ItemLoopVar/Price}.
				if (isRepeated 
					&& !elementName.equals("Row") 
					&& columnName.startsWith(elementName)
					&& columnName.length() > elementName.length()) {
					// Skips the prefix and the character after it, so "Item_Price" in element
					// "Item" becomes "Price".
					columnName = columnName.substring(elementName.length()+1);
				}
                // For loop variable "ItemLoopVar" and column "Price" this yields
                // "${Variables/ItemLoopVar/Price}".
                value = "${Variables/" + loopVarname + "/" + columnName + "}";
            } else
                value = builderInputs.getString(Constants.Reference, null);
            
            // Only matchAValue and thresholds set a method here; any other logic value invokes the
            // MethodCall without a method name.
            if (indicatorLogic.equals("matchAValue")) {
                // set the method
                // create a new Method with just a return line
                Method dummyMethod = webApp.addMethod(name + "dummyMethod");
                dummyMethod.addArgument("name", "Object");
                dummyMethod.setReturnType("String");
                dummyMethod.addLine("{ return DataConverter.toString(name);}");
                getStatus.setMethodName(name + "dummyMethod");
                getStatus.setArgumentSource1(value);
            } else if (indicatorLogic.equals("thresholds")) {
                // call status evaluation method directly
                getStatus.setMethodName(name + ".getStatusByCompareToThresholds");
                // The thresholds variable is the first argument and the compared value the second.
                getStatus.setArgumentSource1("${Variables/" + name + "_thresholds}");
                getStatus.setArgumentSource2(value);
            }
        }
        // Registers the MethodCall under the reference name so ${MethodCall/reference} resolves to
        // it.
        getStatus.invokeBuilder();
        return reference;
    }

	/**
	 * True when the options are null or no option row has non-empty text in the given column; one
	 * filled row is enough to return false.
	 */
	private boolean isNull(IXml status_Options, String field) {
		if (status_Options == null) return true;
		IXml statusOptions = status_Options.cloneElement(); 
		List optionsList = statusOptions.cloneElement().getChildren();
		boolean returnValue = true;
		for (int i = 0; i < optionsList.size(); i++) {
			IXml option = (IXml)optionsList.get(i);
			if (option.getText(field) != null && !option.getText(field).equals("")) {
				returnValue = false;
				break;
			}
		}
	return returnValue;
	}
    
    
    /**
     * Gives the builder framework a fresh instance, so per-call state such as referenceName starts
     * empty.
     */
    public Object newInstance() {
        return new StatusIndicator();
    }
    /**
     * Only stores the web app for the automation overload, which must run after this one.
     */
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs) {
        // Save the web app
        this.webApp = webApp;
    }

    /**
     * Returns the text between the first "[" and the first "]", so "[Page1]/Data" gives "Page1",
     * or null when either bracket is missing.
     */
    private String getPageName(String field) {
        int position1 = field.indexOf('[') + 1;
        int position2 = field.indexOf(']');
        if (position1 == 0 || position2 == -1) 
            return null;
        return field.substring(position1, position2);        
    }
    
    /**
     * Returns the text after the last "/", such as "Price" for "[Page1]/Data/Row/Price", or null
     * when there is no slash.
     */
    private String getColumnName(String field) {
        int position = field.lastIndexOf('/');
        if (position != -1)
            return field.substring(position + 1, field.length());
        return null;
    }
    
    /**
     * Returns everything before the last "/", such as "[Page1]/Data/Row", or null when there is no
     * slash.
     */
    private String getFieldName(String field) {
        int position = field.lastIndexOf('/');
        if (position != -1)
            return field.substring(0, position);
        return null;
    }
    
    
    
    /**
     * Locates the target column on the field's page; a null column means the field's own column is
     * used.
     */
    private IXml getPageLocationFromField(String field, String column, String column_Placement, String relativeColumnName) {
        String pageName = getPageName(field);
        if (column == null)
            return getPageLocation(pageName, getColumnName(field), null, relativeColumnName);
        return getPageLocation(pageName, column, column_Placement, relativeColumnName);
    }

    /**
     * Builds a simple page location by page and name; an insertion modifier adds a NewNodeName
     * child, left empty when no node name is given.
     */
    private IXml getPageLocation(String pageName, String column, String column_Placement, String nodeName) {
        IXml page = XmlUtil.create("SimplePageLocation");
        page.addChildWithText("Page",pageName);
        page.addChildWithText("NameSearch",column);
        if (column_Placement != null){
            page.addChildWithText("InsertionModifier", column_Placement);
            if (nodeName == null)
                page.addChildElement("NewNodeName");
            else    
                page.addChildWithText("NewNodeName", nodeName);
        }       
        return page;
    }
    
    /**
     * Adds the new column to the container above the field during Construction and, at design
     * time, stores the resulting element name in the DefaultName input.
     */
    private void addNewColumn(String columnName){

        // find the index of slash
        int position = field.lastIndexOf('/');
        if (position != -1) {
            String fieldForDCM = getFieldName(field);
            //check if a column name, which is the same as the new added column name, exists or not.
			Element existedColName = helper.findElement(fieldForDCM + "/" + columnName);
			// A column with the same name only triggers a warning at design time; the column is
			// still added.
			if (existedColName != null && genContext.isDesignTime()) {
				    builderCall.addMessage(
						BuilderCall.SEVERITY_WARNING,
						Messages.getString("StatusIndicator.NewAddedColumnNameExisted") //$NON-NLS-1$
						+" ["+columnName+"]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
            // processAddedColumn returns the located element even when it is not a container, so
            // DefaultName can be the parent's name in that case.
            Element element = processAddedColumn(fieldForDCM, columnName);
            String defaultName = null;
            if (element != null) {
            	defaultName = element.getName();
            }
 
            if (genContext.isDesignTime()) {
                builderInputs.setString(
                    "DefaultName",
                    defaultName);
            }
        } else {
			String fieldForDCM = field;
        }
    }
    // Return true or false 
    private boolean setLoopVariableName(String locator) { 
		// Finds the element that holds the field; without it no value reference can be built, so
		// the call stops with an error.
		Element element = helper.findElement(locator);
		if (element != null) {
			if (element.isRepeated()) {
				isRepeated = true;
				// A repeated element is read through its loop variable, the
				// RepeatedRegionLoopVariable property or, failing that, the element name plus
				// "LoopVar".
				loopVarname = element.getStringProperty("RepeatedRegionLoopVariable", element.getName() + "LoopVar");
				elementName = element.getName();
			} else {
				isRepeated = false;
				// A non-repeated element is read through its VariableName property, which may be
				// null.
				loopVarname = element.getStringProperty("VariableName", null);
			}
			return true;
		}
		else {
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR, "The selected field name does not correspond to an element on page. Please check the input again");
			return false;
		}    	
    }
    /**
     * Looks up the element and adds the column only when it is a Container; a missing element is a
     * warning, any other element an error.
     */
    private Element processAddedColumn(String locator, String columnName) {
		Element element = helper.findElement(locator);
		if (element == null) {
			builderCall.addMessage(
				BuilderCall.SEVERITY_WARNING,
				Res.getString("Field_selector") //$NON-NLS-1$
				+ locator + Res.getString("_did_not_evaluate_to") //$NON-NLS-1$
				+ Res.getString("Ensure_that_this")); //$NON-NLS-1$
		} else if (element instanceof Container) {
			// A message here means the container may be hidden; it is reported as a warning and
			// the column is still added.
			String msg =
				AutomationHelper.checkIfElementHidden(element, locator);
			if (msg != null) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
			Container container = (Container) element;
			processContainer(container, columnName);
		} else {
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				Res.getString("Element") //$NON-NLS-1$
				+ locator + Res.getString("_is_not_a_Container_")); //$NON-NLS-1$
		}
		return element;
    }
	/**
	 * Places the new column first when Column_Placement is set to anything other than "Last" (case
	 * ignored), and last otherwise; with three existing columns the index is 0 or 3.
	 */
	private void processContainer(final Container container, final String columnName) {
		container.setBuilderCall(builderCall);
		addTemplateInfoToElement(container);
 
		List children = container.getChildren();
		// Name children for easy lookup
		int insertionIndex = 0;
		Map chMap = new HashMap();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Element item = (Element) iter.next();
			chMap.put(item.getName(), item);
		}
		// A null placement counts as "Last", so an unset input appends the column.
		String placeAddedColumns =  builderInputs.getString(Constants.Column_Placement, null);
		if (placeAddedColumns != null && !placeAddedColumns.equalsIgnoreCase("Last")) {
			insertAddedColumns(container, children, insertionIndex, columnName);
		} else {
			insertionIndex = children.size();
			insertAddedColumns(container, children, insertionIndex, columnName);
		}
    }
	/**
	 * Creates the column leaf through DataPageTableBuilder and inserts it into the children list
	 * at the given position.
	 */
	private void insertAddedColumns(
		Container ct,
		List children,
		int insertionIndex,
		String addedColumnName) {
 
		// Insert the new column at the given index
		Leaf leaf =
			DataPageTableBuilder.createAddedColumn(
				ct,
				addedColumnName,
				builderCall);
		children.add(insertionIndex++, leaf);
		
	}

    
    /**
     * Builder input names read in this class; note InputsMappings maps to the input named
     * "InputMappings".
     */
    public static interface Constants {
        public static final String Name ="Name";
        public static final String Field = "Field";
        public static final String Type_Of_Indicator = "Type_Of_Indicator";
        public static final String Style_Application = "Style_Application";
        public static final String Custom_Tag_Name = "Custom_Tag_Name";
        public static final String Status_Options_Style = "Status_Options_Style";
        public static final String Status_Options_Image = "Status_Options_Image";
        public static final String Status_Options_Text = "Status_Options_Text";
        public static final String ToolTip_Text = "ToolTip_Text";
        public static final String Image_Location = "Image_Location";
        public static final String Text_Location = "Text_Location";
        public static final String Image_Column = "Image_Column";
        public static final String Image_Placement = "Image_Placement";
        public static final String New_Column_Name = "New_Column_Name";
        public static final String Column_Placement = "Column_Placement";
        public static final String Indicator_Logic = "Indicator_Logic";
        public static final String Comparision_Value = "Comparision_Value";
        public static final String Reference = "Reference";
        public static final String Thresholds ="Thresholds";
        public static final String Evaluation_Action = "Evaluation_Action";
        public static final String InputsMappings = "InputMappings";
        public static final String Indicator_To_Use = "Indicator_To_Use";
        }
        
   
}
