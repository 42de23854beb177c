/*
 * Keeps a multi-page form wizard's inputs in step. A consumer name fans out into names for form
 * pages 1 to 4, confirmation page 5, acknowledge page 6 and two action lists, and a page count of
 * 2 to 4 hides the unused form pages and rewires the next-page links. A provider model change
 * regenerates, fills the operation pull-downs and records each listed operation's input variable
 * in ops. Choosing the page 5 button operation later reads that map to copy field display settings
 * onto pages 1 to 5. On a form page's first visit, prepareForPage hides fields already shown on
 * the page before it, and the caches exist only after initializeInputs runs for a new builder
 * call.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.ui.ApplicationPageCoordinator;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PrepareForPageListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinates changes to a multichannel multi-page form wizard.  Inherits from 
 * MultichannelClientBaseCoordinator.
 *
 *
 *
 * @see MultichannelClientBaseCoordinator
 */
public class MultiPageFormWizardCoordinator extends MultichannelClientBaseCoordinator implements PrepareForPageListener
{
    /**
     * Suffixes appended to the consumer name; with name "Order" they give "Order_Confirmation",
     * "Order_Acknowledge" and "Order_Form1" to "Order_Form4".
     */
    private static final String CONFIRMATION = "_Confirmation";
    private static final String ACKNOWLEDGE = "_Acknowledge";
    private static final String FORM = "_Form";
    /**
     * Consumer name used as the prefix of every generated page and action list name;
     * validateServiceConsumerName resets it to "serviceConsumer" when the input is empty.
     */
    private String name = "";
    /**
     * Number of visible form pages, kept between 2 and 4 by the PageCount handler;
     * enableInputPages hides the pages above it.
     */
    private int inputPageCount = 2;
    
    /**
     * Maps an operation name to its input variable path
     * "DataServices/<service>/<operation>/inputs"; updateProviderModel fills it, and the page 5
     * button choice reads it.
     */
    private HashMap<String,String> ops;
    /**
     * Names of fields seen as not hidden on any earlier processed page; the set only grows, so a
     * field shown on page 1 is also hidden on pages 2, 3 and 4.
     */
    private HashSet<String> visibleFields;
    /**
     * Page ids already handled by prepareForPage, so each page's field hiding is applied only on
     * its first visit.
     */
    private ArrayList<String> columnPageChanged;
    private DynamicBuilderInputDefinition portletTitle;
    
    /**
     * Builder call ID that terminate removes when the client application builder call is disabled.
     */
    private static String CLIENT_COMMENT_BUILDER = "bc23";
    /**
     * Prefixes of per-page input names; the page number is appended, as in
     * "ApplicationPage_Name3".
     */
    private static String APP_PAGE_NAME = "ApplicationPage_Name";
    private static String APP_PAGE_HEADER = "ApplicationPage_PageHeaderText";
    private static String APP_PAGE_DISPLAY = "ApplicationPage_DataPageDisplayBehavior";
    private static String APP_PAGE_DISPLAY_ENABLED = "ApplicationPage_BuilderCallEnabled";
    
	/**
	 * Action XML templates whose {0} receives either a comment text or an action target when the
	 * action lists are written.
	 */
	public static String ACTION_COMMENT = "<Action><ActionType>Comment</ActionType><ActionName>{0}</ActionName></Action>";
	public static String ACTION_ACTION = "<Action><ActionType></ActionType><ActionName>{0}</ActionName></Action>";
	
    /**
     * Initializes inputs.
     * 
     * @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // The superclass chain sets the device profiling and client application inputs before this
        // class adds its own state.
        super.initializeInputs(isNewBuilderCall);
        // The caches and the default page count are created only for a new builder call.
        if (isNewBuilderCall)
        {
        		//Setup variables to cache state and that value is used for more than set pages
        		columnPageChanged = new ArrayList<String>();
        		visibleFields = new HashSet<String>();
        	
			ops = new HashMap<String,String>();
			// Held so that the portlet adapter toggle can show or hide this input without looking
			// it up again.
			portletTitle = context.findInputDefinition("PortletTitle");
			// Set the default page count
			inputPageCount = 2;
        }
        // Runs again after each wizard generate; an empty input keeps the name validation defaulted.
        String savedName = context.findInputDefinition("ServiceConsumer_Name").getString();
        if (!StringUtil.isEmpty(savedName)) name = savedName;
        return null;
    }

    /**
     * Handles builder input change events.
     * 
     * @see com.valvatia.editor.Coordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // A null change is reported as unhandled.
        if (changed == null) {
            return false;
        }
        String changedName = changed.getName();
        String changedString = changed.getString();
        // Each branch matches one input name; a name not listed falls through and still returns
        // true.
        if ("ServiceConsumer_ProviderModel".equals(changedName))
        {
            // An invalid current name blocks the pull-down refresh; an empty one is first replaced
            // by "serviceConsumer".
            boolean success = validateServiceConsumerName(name);
            if (!success)
            {
                return false;
            }
            updateProviderModel();
        } else if (changedName.equals("PortletAdapter_BuilderCallEnabled")) {
	       	portletTitle.setVisible(changed.getBoolean());
        } else if (changedName.equals("ServiceConsumer_Name")) {
            // The field takes the new text before validation; when the text is empty, validation
            // then replaces it with "serviceConsumer".
            name = changedString;
            boolean success = validateServiceConsumerName( name );
            if ( success ) {
				// Update all Application page name inputs with <name>_FormX
				// default start form page = 1
				for(int i = 1; i <= 4; i++) {
					DynamicBuilderInputDefinition updateName = context.findInputDefinition(APP_PAGE_NAME + i);
					updateName.setString( name + FORM + i );
				}
				
				DynamicBuilderInputDefinition updateName = context.findInputDefinition("ClientActionList_Name");
				updateName.setString( name + "_initialClientAction" );
				
				// confirmation page
				updateName = context.findInputDefinition(APP_PAGE_NAME + 5);
				updateName.setString( name + CONFIRMATION );
				// acknowledge page
				updateName = context.findInputDefinition(APP_PAGE_NAME + 6);
				updateName.setString( name + ACKNOWLEDGE );
				
				// submit form action list
				updateName = context.findInputDefinition("ActionList_Name");
				updateName.setString( name + "_SubmitData" );

				// Re-run so the success and cancel links point at the renamed pages for the
				// current page count.
				enableInputPages(inputPageCount);
                // A new name can change the provider lookup, so the operation pull-downs are
                // rebuilt; this path always returns true.
                return updateProviderModel();
            }
            return false;
        } else if(changedName.equals("ApplicationPage_Page5_Button_Action")) {
        	// parse service op and build pulldowNames
        	String op = changed.getString();
        	// The pull-down holds bare operation names, and the stored value becomes a full path;
        	// for example, "getOrders" with name "Order" gives "DataServices/Order/getOrders".
        	if(!StringUtil.isEmpty(op)) {
        		changed.setString("DataServices/" + name + "/" + op);
				context.findInputDefinition("ApplicationPage_Page5_Button_Action").setString(changed.getString());
        	}
        	DynamicBuilderInputDefinition sourceVar = context.findInputDefinition("ApplicationPage_DataPageVariable");
        	// The lookup uses the bare name still held in op; a name not recorded by
        	// updateProviderModel gives null as the data page variable.
        	String varName = ops.get(op);
        	sourceVar.setString(varName);
        	// Generates with the new variable so that initPageFields can read that variable's
        	// fields from the web app.
        	generate();
        	
			// now get the display inputs for the pages wizard and set it on all pages
			IXml displayInfo =  XmlUtil.create("top");
			ApplicationPageCoordinator.initPageFields(getWebApp(), varName, displayInfo);
			DynamicBuilderInputDefinition updateName = null;
			// Pages 1 to 5 each receive a cloneElement of the same field list, so every page
			// starts with the same display settings.
			for(int i = 1; i <= 5; i++) {
				updateName = context.findInputDefinition(APP_PAGE_DISPLAY + i);
				updateName.setXml(displayInfo.cloneElement());
			}
			displayInfo = null;
        	
			// Generate the submit action code in the submit form action list
			DynamicBuilderInputDefinition actionList = context.findInputDefinition("ActionList_Actions");

			String comment1 = StringUtil.printf(ACTION_COMMENT, "// submit the data");
			String comment2 = StringUtil.printf(ACTION_COMMENT, "// this would be a good place to reinitialize the inputs");
			String comment3 = StringUtil.printf(ACTION_COMMENT, "// add the actions to display something after the submit");
			
			String action1 = StringUtil.printf(ACTION_ACTION, changed.getString());
			String action2 = StringUtil.printf(ACTION_ACTION, context.findInputDefinition(APP_PAGE_NAME + 6).getString());

			// Order of the submit list: a comment, a call to the chosen operation, two more
			// comments, then a move to the acknowledge page.
			String actions = MessageFormat.format("<Actions>{0}{1}{2}{3}{4}</Actions>", (Object[]) new String[]{comment1, action1, comment2, comment3, action2});
			// If parsing fails, the action list is left as it was.
			try {
				actionList.setXml(XmlUtil.parseXml(actions));
			} catch (IOException ioe) {} 
        } else if(changedName.equals("PageCount")) {
			// Example: "3" passes and hides page 4, while "5" or "x" shows a warning, returns
			// false and keeps the old count.
			String count = changed.getString();
			int parsedCount;
			try {
				parsedCount = Integer.parseInt(count);
			} catch(NumberFormatException nfe) {
				// pop a warning and exit
				context.getDesigner().openWarning("Invalid Number", "Must be a number between 2 and 4");
				return false;
			}
			// ensure the number is 2 to 4 
			if((parsedCount < 2) || (parsedCount > 4)) {
				// pop a warning and exit
				context.getDesigner().openWarning("Invalid Number", "Must be a number between 2 and 4");
				return false;
			}
			inputPageCount = parsedCount;
			enableInputPages(inputPageCount);
        } else if(changedName.equals("ClientApplication_BuilderCallEnabled")) {
        	//enable/disable initial code submit, acknowledge form
        	boolean bClientApp = changed.getBoolean();
        	// Exactly one of the two main generators is on: the application page main when there
        	// is no client application, the client main when there is one.
        	context.findInputDefinition("ApplicationPage_GenerateMain").setBoolean(!bClientApp);
        	context.findInputDefinition("ClientApplication_GenerateMain").setBoolean(bClientApp);

        	//insert ActionCode comment in non-client case
			DynamicBuilderInputDefinition actionList = context.findInputDefinition("ClientActionList_Actions");

			String comment1 = StringUtil.printf(ACTION_COMMENT, "// add code here if you need to call a service before displaying the page");
			// The initial client action opens form page 1 under its current name, after a comment
			// placeholder.
			String action1 = StringUtil.printf(ACTION_ACTION, context.findInputDefinition(APP_PAGE_NAME + 1).getString());

			String actions = MessageFormat.format("<Actions>{0}{1}</Actions>", (Object[]) new String[]{comment1, action1});
			try {
				actionList.setXml(XmlUtil.parseXml(actions));
			} catch (IOException ioe) {} 
        }
        return true;
    }

	// Only visible pages 1 through inputPageCount
	private void enableInputPages(int inputPageCount) {
		// first make sure pages are initialized to be ready for adjustment
		initInputPages();

		// Hides pages from 4 down to one above the count, so 3 hides only page 4 and 4 hides none.
		// After the loop, the last visible page's success link goes to the confirmation page, and
		// the confirmation page's cancel goes back to it; with 3 pages, Success3 becomes
		// name_Confirmation and Cancel5 becomes name_Form3.
		for(int i=4; i > inputPageCount; i--) {
			// hide the display fields page
			DynamicBuilderInputDefinition pageDisplay = context.findInputDefinition(APP_PAGE_DISPLAY + i);
			pageDisplay.setVisible(false);
			//change form header and enabled state
			context.findInputDefinition(APP_PAGE_HEADER + i).setVisible(false);
			context.findInputDefinition(APP_PAGE_DISPLAY_ENABLED + i).setBoolean(false);
		}
		// update last page to next page to be confirmation page
		context.findInputDefinition("ApplicationPage_Success" + inputPageCount).setString(name + CONFIRMATION);
		// update last displayed form page to cancel form
		context.findInputDefinition("ApplicationPage_Cancel5").setString(name + FORM + inputPageCount);
	}
	
	// for pages 2 to 4 show data display behavior and header
	private void initInputPages() {
		// page 1 continues to page 2
		context.findInputDefinition("ApplicationPage_Success1").setString(name + FORM + 2);
		// Restores pages 2 to 4 to shown and enabled and links page i to page i+1, so page 4
		// points at name_Form5 until enableInputPages redirects the last visible page.
		for(int i=2; i < 5; i++) {
			// show the display fields page
			context.findInputDefinition(APP_PAGE_DISPLAY + i).setVisible(true);
			//change form header and enabled state
			context.findInputDefinition(APP_PAGE_HEADER + i).setVisible(true);
			context.findInputDefinition(APP_PAGE_DISPLAY_ENABLED + i).setBoolean(true);
			// update next form page to continue by selecting next page
			context.findInputDefinition("ApplicationPage_Success" + i).setString(name + FORM + (i+1));
		}
	}
	
    /**
     * Regenerates first so that getWebApp reflects the current provider. It then lists every
     * operation with at least one parameter whose direction is 0, joined by commas, e.g.
     * "getOrders,findCustomer". An operation with several such parameters is listed once but
     * mapped again with the same value. Always returns true.
     */
    private boolean updateProviderModel()
    {
        // Call to update the formfields pull-down menu
        generate();

        DynamicBuilderInputDefinition services = context
            .findInputDefinition("EventHandler_Actions");
        String serviceNames = "";
        String sep = "";
        Iterator<DataService> serviceNameIterator = getWebApp().getDataServices();
        while (serviceNameIterator.hasNext())
        {
        		DataService ds = serviceNameIterator.next();
            Iterator<ServiceOperation> operationNameIterator = ds.getOperations();
            while (operationNameIterator.hasNext())
            {
				boolean found = false;
            	ServiceOperation op = operationNameIterator.next();
                Iterator<ServiceParameter> params = op.getParameters();
                while (params.hasNext())
                {
                	ServiceParameter serviceParameter = params.next();
                    if (0 == serviceParameter.getDirection())
                    {
						found = true;
                    	ops.put(op.getName(), buildActionForOperation(op.getName(), ds));
                    }
                }
				if(found) {
					serviceNames += sep + op.getName();
					sep = ",";
				}
            }
        }
        // The same list feeds both the event handler pull-down and the page 5 button pull-down.
        services.setArgument("listData", serviceNames);
        // page 5 EventHandler_Actions
		services = context.findInputDefinition("ApplicationPage_Page5_Button_Action");
		services.setArgument("listData", serviceNames);

		return true;
    }
    
    private String buildActionForOperation(String operationName, DataService service)
    {
		// Example: service "OrderService" and operation "getOrders" give
		// "DataServices/OrderService/getOrders/inputs".
		return StringUtil.strcat( "DataServices/", service.getName(), "/", operationName + "/inputs");
    }
    
    /**
     * A null or empty input sets the name field, not the argument, to "serviceConsumer" and
     * passes. Any other name must be a Java identifier; otherwise an error is set on the context
     * and false is returned.
     */
    private boolean validateServiceConsumerName(String _name)
	{
		if (_name == null || _name.equals(""))
		{
			name = "serviceConsumer";
		}
		else
		{
			if (!StringUtil.isJavaIdentifier(_name))
			{
				context.setError(StringUtil.printf(Messages
						.getString("ListAndDetailConsumerWizard.0"), _name));
				return false;
			}
		}
		return true;
	}

    /**
     * The cast requires the coordinator's context to also implement Generator.
     */
    private void generate()
    {
        ((Generator)context).generate();
    }
    
    /**
     * After the superclass pruning, removes the client comment builder call when the client
     * application builder call is off. Matches are gathered first and removed only after the walk
     * over builders() ends.
     */
    public void terminate() 
    {
    		super.terminate();
    		if ( context instanceof EditableModelProvider ) {
    			EditableModel eModel = ((EditableModelProvider) context).getEditableModel();
    			BuilderCallList bcList = eModel.getBuilderCallList();
    			boolean bIsClientSide = context.findInputDefinition("ClientApplication_BuilderCallEnabled").getBoolean();
    			ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall>();
			  	    for(Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext(); ) {
			  	    	BuilderCall builderCall = iterator.next();
			  	    	String bcId = builderCall.getBuilderCallID();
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
	 * @see com.valvatia.editor.PrepareForPageListener#prepareForPage(java.lang.String)
	 */
	public void prepareForPage(String pageId) {
		// Runs once each for page ids that contain "App" but are not "App" itself, and the last
		// character must be a digit. For "App3", prevPage is 2, so fields shown on page 2 are
		// hidden on page 3; "App5" gives 4 and is skipped.
		if(pageId.contains("App") && !pageId.equals("App") && !columnPageChanged.contains(pageId)) {
			int prevPage = Integer.parseInt(pageId.substring(pageId.length() - 1)) - 1;
			if(prevPage < 4) {
				// The post-increment reads page prevPage here and leaves prevPage pointing at the
				// page being entered.
				DynamicBuilderInputDefinition changed = context.findInputDefinition(APP_PAGE_DISPLAY + prevPage++);
				IXml cupPageVals =  changed.getXml();
				
				// Get all fields that are visible on the current to hide on next page, because already displayed
				List<IXml> children = cupPageVals.getChildren();
				for(Iterator<IXml> iterator = children.iterator(); iterator.hasNext(); ) {
					IXml child = iterator.next();
					if(Boolean.FALSE.toString().equalsIgnoreCase(child.getText("Hide"))) {
						visibleFields.add(child.getText("Name"));
					} 
				}
				
				DynamicBuilderInputDefinition updateName = context.findInputDefinition(APP_PAGE_DISPLAY + prevPage);
				IXml updPageXml =  updateName.getXml();
				List<IXml> updateChildren = updPageXml.getChildren();
				// get total count
				int numFields = updateChildren.size();
				int numFieldsHidden = 0;

				for(Iterator<IXml> updateIterator = updateChildren.iterator(); updateIterator.hasNext(); ) {
					IXml child = updateIterator.next();
					if(visibleFields.contains(child.getText("Name"))) {
						// must keep at least one visible
						if(++numFieldsHidden < numFields) {
							// on screen not visible, hide on next screen
							child.setText("Hide", Boolean.TRUE.toString());
						} 
					}
				}
			}
		}
		// keep note on page it has been processed
		columnPageChanged.add(pageId);
	}
}
