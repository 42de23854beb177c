/*
 * Adds client application and data layout handling on top of the multichannel base coordinator.
 * The client application toggle is shown only when the client feature is available. At terminate,
 * after the base class has pruned theme calls, a disabled client application removes the client
 * comment builder call. Turning the data layout builder on or off shows or hides its inputs. When
 * the DataLayout page opens, pageActivated finds a page element named after the view method's
 * first parameter, using formats that setNameInfoForDataLayout must supply first, and stores its
 * reference in the single field input.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinates changes to a Multichannel Wizard
 *
 *
 *
 * @see MultichannelBaseCoordinator
 */
public class MultichannelClientBaseCoordinator extends MultichannelBaseCoordinator implements PageActivationListener
{
    
    /**
     * Page name and two format strings passed to StringUtil.printf in pageActivated; they stay
     * null until setNameInfoForDataLayout is called.
     */
    private String pageName;
    private String pageViewFormat;
    private String referenceViewFormat;
    
    /**
     * Builder call ID that terminate removes when the client application is off.
     */
    private static String CLIENT_COMMENT_BUILDER = "bc23";
    
    /**
     * Initializes inputs.
     * 
     * @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // The base setup runs first, so the device profiling defaults exist before the client
        // inputs are adjusted.
        super.initializeInputs(isNewBuilderCall);
        if (isNewBuilderCall)
        {
        			//if feature exists, make visible
        			//if not, make visible false
              DynamicBuilderInputDefinition csEnableBuilder = context.findInputDefinition("ClientApplication_BuilderCallEnabled");
              if (context.getDesigner().isFeatureAvailable("com.valvatia.feature.webapp.com.valvatia.feature.package.Client")) {
				csEnableBuilder.setVisible(true);
			} else {
				csEnableBuilder.setVisible(false);
				context.findInputDefinition("ModelTypeInfo").setVisible(false);
				context.findInputDefinition("ModelTypeInfo2").setVisible(false);
			}
          
        }
        return null;
    }

    /**
     * Handles builder input change events.
     * 
     * @see com.valvatia.editor.Coordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        if (changed == null) {
            return false;
        }
        
        // Only the data layout toggle is handled here and returns true; every other name returns
        // false.
        if (changed.getName().equals("DataLayout_Builder"))
        {
					boolean dataLayout = changed.getBoolean();
					context.findInputDefinition("DataLayout_TemplateFile").setVisible(dataLayout);
					context.findInputDefinition("DataLayout_TemplateDescription").setVisible(dataLayout);
					context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(dataLayout);
					context.findInputDefinition("DataLayout_LayoutFields").setVisible(dataLayout);
					return true;
        }
        return false;
    }
    
    /**
     * @see com.valvatia.editor.Coordinator#terminate()
     */
    public void terminate() {
    		// The base class prunes theme calls before the client comment call is removed.
    		super.terminate();
    		if ( context instanceof EditableModelProvider ) {
    			EditableModel eModel = ((EditableModelProvider) context).getEditableModel();
    			BuilderCallList bcList = eModel.getBuilderCallList();
    			boolean bIsClientSide = context.findInputDefinition("ClientApplication_BuilderCallEnabled").getBoolean();
    			ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall>();
		  	    for(Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext(); ) {
		  	    	BuilderCall builderCall = iterator.next();
		  	    	String bcId = builderCall.getBuilderCallID();
		  	    	// The client comment call is removed only when the client application is off;
		  	    	// matches are gathered here and removed after the walk ends.
		  	    	if (bIsClientSide == false) {
			  	    	if (CLIENT_COMMENT_BUILDER.equals( bcId )) {
			  	    		deleteList.add( builderCall );
						}

		  	    	}
		      	}
    			for(Iterator<BuilderCall> iterator = deleteList.iterator(); iterator.hasNext(); ) {
    				bcList.remove(iterator.next());
    			}
    		}
    }
    /**
     * Must be called before the DataLayout page is activated. The reference format takes the page
     * name and the element name, while the page format takes only the page name.
     */
    public void setNameInfoForDataLayout( String name, String referenceFormat, String pageFormat ) {
    		this.pageName = name;
    		this.referenceViewFormat = referenceFormat;
    		this.pageViewFormat = pageFormat;
    }
    
    /**
     * @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
     */
    public void pageActivated(String pageID) {
    		// Only the DataLayout page triggers the element lookup.
    		if (pageID.equals("DataLayout")) {
    			boolean isEnabled = context.findInputDefinition("DataLayout_Builder").getBoolean();
    			WebApp webApp = getWebApp();
    			// get the first webservice consumed by this page
    			String op = context.findInputDefinition("ViewMethod").getString();
    			// Takes the first data service, so the web app must have at least one, and it must
    			// offer the operation named by ViewMethod.
    			DataService service = (DataService) webApp.getDataServices().next();
    			
    			// use the operation to get the first parameter which should be the column name passed to the viewpage command
    			ServiceOperation operation = service.getOperation(op);
    			Iterator params = operation.getParameters();
    			ServiceParameter param = params.hasNext() ? (ServiceParameter)params.next() : null;
    			// A missing first parameter gives an empty element name.
    			String element = param != null ? param.getName() : null;
    			if (element == null) 
  				element = "";
    			// strip off directory
    			int pos = element.lastIndexOf('/');
    			// Example: "inputs/OrderID" becomes "OrderID"; with no slash, pos is -1 and the
    			// whole name is kept.
    			element = element.substring(pos+1);
    			
    			// try to locate a matching element
    			String ref = StringUtil.printf(this.referenceViewFormat, pageName, element);
    			AutomationHelper helper = new AutomationHelper(webApp);
    			Element foundElement = helper.findElement(ref);
    			
    			// Fallback: find the page itself from the page format, then step into its child if
    			// it has exactly one.
    			if (foundElement == null) {
        			// find the first control by searching for the golden boy
        			ref = StringUtil.printf(this.pageViewFormat, pageName);
        			foundElement = helper.findElement(ref);
        			// go down one level
        			ref = downOneLevel(ref, foundElement);
        			foundElement = helper.findElement(ref);
    			}

    			// go down one level again
    			ref = downOneLevel(ref, foundElement);
    			
    			// if we have a match set it
    			DynamicBuilderInputDefinition singleField = context.findInputDefinition("DataLayout_SingleField");
    			
    			// setup layout fields
    			singleField.setString(ref);
    			
                ((Coordinator)context).processInputChange(singleField);
                // The single field is hidden after the context's coordinator has processed it to
                // set up the layout fields.
                singleField.setVisible(false);
                
    			// handle enabled state normal        
    			context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(isEnabled);
    			context.findInputDefinition("DataLayout_TemplateFile").setVisible(isEnabled);
    		}
			
    }
    
    /**
     * Appends "/childName" only when the element is a Container with exactly one child; for
     * example, "page/form" with a single child "table" gives "page/form/table". A null element, a
     * non-container or one with several children leaves ref as it is.
     */
    private String downOneLevel(String ref, Element element) {
		if (element instanceof Container) {
    		Container container = (Container)element;
    		List children = container.getChildren();
    		if (children.size() == 1)
    		{
	    		Element child = (Element)children.iterator().next();
	    		ref = StringUtil.strcat(ref, "/", child.getName());
    		}
    	} 
		return ref;
    }
    
}
