/*
 * Generates a view-and-form page set by pointing the superclass at a base model and then adding
 * generated methods, action lists and variables to the WebApp. doBuilderCall is re-entered once
 * per generation phase. Construction validates the inputs, builds the row-selection method and the
 * update action lists, and runs the superclass; PostConstruction adds the column link; Validation
 * rechecks the view method and clears the sample-page inputs. getInputValue answers the base
 * model's prefixed profile entries, deriving each one from this builder's inputs, from data
 * service metadata or from theme properties. Instance fields carry state between these steps, so
 * makeSelectRowMethod must run before makeColumnLink reads dfmSearchPath.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.WebAppUIHelper;
import com.valvatia.xml.schema.ElementPathData;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the 'View and Form' portlet builder.
 * 
 */

public class ViewAndFormBuilder extends ImportedModelBuilder {
    
    /**
     * XPath reference of the repeated row element, taken from the schema's sequence child in
     * makeSelectRowMethod. It also becomes the tail of the selected-row variable's schema path.
     */
    protected String rowElementPath = null;
    
    /**
     * rowElementPath with any parent elements that precede the variable's own element removed.
     * makeColumnLink appends it to its view page search, so it is only meaningful after
     * makeSelectRowMethod has reached that point.
     */
    protected String dfmSearchPath = null;
    /**
     * Cached highlighter path from getHighlightRow. Once it is non-empty, it is returned unchanged
     * for the rest of this instance's life, even if the inputs change.
     */
    protected String highlightRow = null;
    
    /**
     * Builder input names used to read BuilderInputs. Several of them double as keys in the theme
     * map, so renaming a value also changes which theme property it resolves to.
     */
    public interface Constants {
        final static String Name = "Name";
        
        final static String CreateInputPage = "CreateInputPage";
        final static String InputPageVariable = "InputPageVariable";
        final static String InputPageURL = "InputPageURL";
        final static String InputPageHTMLTemplate = "InputPageHTMLTemplate";
        public final static String InputPageStyleSheetOverride = "InputPageStyleSheetOverride";
        final static String InputPageUIFromSchema = "InputPageUIFromSchema";
        final static String InputSubmitText = "InputSubmitText";
        final static String EnableInputValidation = "EnableInputValidation";
        final static String InputValidationMethod = "InputValidationMethod";
        final static String InputValidationMethodBehavior = "InputValidationMethodBehavior";
        final static String InsertInputPage = "InsertInputPage";

        final static String ViewMethod = "ViewMethod";
        final static String ViewVariable = "ViewVariable";
        final static String ViewPageURL = "ViewPageURL";
        final static String ViewPageHTMLTemplate = "ViewPageHTMLTemplate";
        public final static String ViewPageStyleSheetOverride = "ViewPageStyleSheetOverride";
        final static String ViewPageUIFromSchema = "ViewPageUIFromSchema";
        final static String EnableDataPaging = "EnableDataPaging";
        final static String EnablePagingButtons = "EnablePagingButtons";
        final static String RowsPerPage = "RowsPerPage";
        /**
         * The constant name and the string it holds differ here, and also for
         * DetailBackButtonLabel, DetailMethod and DetailVariable. Stored inputs are keyed by the
         * string value.
         */
        final static String ViewBackButtonLabel = "ViewPageBackButtonText";
        final static String CreateColumnLink = "CreateColumnLink";
        final static String LinkColumn = "LinkColumn";
        final static String LinkText = "LinkText";
        
        final static String LinkActionChoice = "LinkActionChoice";
        final static String LinkAction = "LinkAction";
        final static String DetailPageURL = "DetailPageURL";
        final static String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";
        public final static String DetailPageStyleSheetOverride = "DetailPageStyleSheetOverride";
        final static String DetailPageUIFromSchema = "DetailPageUIFromSchema";
        final static String DetailBackButtonLabel = "DetailPageBackButtonText";
        final static String DetailMethod = "DetailsMethod";
        final static String DetailVariable = "DetailsVariable";

        final static String CreateUpdatePage = "CreateUpdatePage";
        final static String UpdateMethod = "UpdateMethod";
        final static String UpdatePageVariable = "UpdatePageVariable";
        final static String UpdatePageURL = "UpdatePageURL";
        final static String EnableUpdateValidation = "EnableUpdateValidation";
        final static String UpdateValidationMethod = "UpdateValidationMethod";
        final static String UpdateValidationMethodBehavior = "UpdateValidationMethodBehavior";
        final static String UpdateSuccessAction = "UpdateSuccessAction";
        final static String UpdateLinkText = "UpdateLinkText";
        final static String UpdateCancelText = "UpdateCancelText";
        final static String UpdateSubmitText = "UpdateSubmitText";
        final static String UpdateAutoInitializeData = "UpdateAutoInitializeData";
        final static String UpdateInitialData = "UpdateInitialData";

        final static String CreateSampleInputPage = "CreateSampleInputPage";
        final static String CreateSampleViewPage = "CreateSampleViewPage";
        final static String CreateSampleDetailsPage = "CreateSampleDetailsPage";
        final static String CreateSampleMessage = "CreateSampleMessage";

        final static String CreateMain = "CreateMain";
        final static String SelectRowArgument = "SelectRowArgument";
        final static String UseTheme = "UseTheme";
        final static String UsePartialRefreshForPaging = "UsePartialRefreshForPaging";
    }

    /**
     * Marks base-model profile entries that getInputValue computes itself. The text after the
     * prefix is the entry name matched against the branches there.
     */
    public static String INPUT_PREFIX = "portletbase_view_and_form_";
    /**
     * Cached so getInputValue can strip the prefix with a single substring call.
     */
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    
    /**
     * LinkActionChoice values for which the base model builds its own details page. Any other
     * choice, including the default "action", sends the link to the user's LinkAction instead.
     */
    private final static List createDetailPageLookup = Arrays.asList(new String[] {
    		"rowdata", "dataservice"} );
    
    /**
     * Static, so it is shared by every instance. It stays null until the first getThemeNames call,
     * then maps input or profile entry names to theme property names.
     */
    private static Map themeMap = null;
    
    /**
     * Assigned on every doBuilderCall. getInputValue and the variable helpers read this field
     * rather than taking a WebApp argument.
     */
    protected WebApp webApp = null;
    protected BuilderCall builderCall = null;
    
    /**
     * Copied from the CreateColumnLink input near the start of doBuilderCall. makeSelectRowMethod
     * reads this field, not the input.
     */
    protected boolean createColumnLink = false;
    /**
     * Set by warnBuilderSync so its error is added at most once per doBuilderCall, and reset at
     * the start of each call.
     */
    protected boolean warnbuildersync =false;
    
    /**
     * Returns a fresh builder, so the per-call fields above are not carried over from another
     * instance. themeMap is the exception because it is static.
     */
    public Object newInstance() {
        return new ViewAndFormBuilder();
    }
    
    /**
     * Runs in every phase. The input defaults and validation run each time, and any failing check
     * returns before the phase-specific work starts. A call that fails in Construction therefore
     * never defers itself to the later phases.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    	warnbuildersync=false;
        // Specify the base model 
        String baseModel = "factory/portletbase/view_and_form_base";
        // Written into the same builderInputs that are later passed to super.doBuilderCall, so the
        // base model path and these flags are in place before the superclass runs.
        builderInputs.setString("ModelName", baseModel);
        builderInputs.setBoolean("SetProfiledInputValues", true);
        builderInputs.setString("UniquePattern", "xyzzy7");
        
        this.webApp = webApp;
        this.builderCall = builderCall;
        String name = builderInputs.getString(Constants.Name, null);
        
        // A missing boolean is written back as an explicit false. The null test uses getString, so
        // a false the user actually set is never overwritten; only absent values get the default.
        if (builderInputs.getString(Constants.CreateUpdatePage, null) == null) {
            builderInputs.setBoolean(Constants.CreateUpdatePage, false);
        }
        
        if (builderInputs.getString(Constants.InsertInputPage, null) == null) {
        	builderInputs.setBoolean(Constants.InsertInputPage, false);
        }
        
        if (builderInputs.getString(Constants.CreateInputPage, null) == null) {
        	builderInputs.setBoolean(Constants.CreateInputPage, false);
        }
        
        if (builderInputs.getString(Constants.EnableDataPaging, null) == null) {
        	builderInputs.setBoolean(Constants.EnableDataPaging, false);
        }
        
        // The view method is either an ordinary method, action list or linked-object method, or a
        // data service operation. DataServiceUtils.isDataService chooses the route here and in
        // getViewVariable.
        String viewMethodName = builderInputs.getString(Constants.ViewMethod, null);
        String viewVariable = getViewVariable(builderInputs);
        // For a non-data-service method, getViewVariable can only return the ViewVariable input,
        // so an empty one is a fatal error that stops the call in every phase.
        if (viewMethodName != null && !DataServiceUtils.isDataService(viewMethodName)) {
            if (viewVariable == null) {
                String msg = Messages.getString("ViewAndFormBuilder.0");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, Constants.ViewVariable));
                return;
            }
        } else if (viewMethodName != null && DataServiceUtils.isDataService(viewMethodName)) {
            boolean doesExists = validateViewMethodExists(genContext, builderCall, webApp, viewMethodName);
            if (!doesExists) {
            	warnBuilderSync(builderCall,viewMethodName);
            } 
        }
        
        // The input page needs a variable to bind to. For a data service that is the operation's
        // INPUT parameter; otherwise the user must supply InputPageVariable.
        if (builderInputs.getBoolean(Constants.CreateInputPage, false)) {
            String viewMethod = builderInputs.getString(Constants.ViewMethod, null);
            if (DataServiceUtils.isDataService(viewMethod)) {
                ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, viewMethod, ServiceParameter.INPUT);
                if (serviceParameter == null) {
                    String msg = Messages.getString("ViewAndFormBuilder.1");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, viewMethod));
                    warnBuilderSync(builderCall, viewMethod);
                    return;
                }
            } else {
                if (StringUtil.isEmpty(builderInputs.getString(Constants.InputPageVariable, null))) {
                    String msg = Messages.getString("ViewAndFormBuilder.2");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    return;
                }
            }
        }

        
        // Kept in the field so makeSelectRowMethod and the phase dispatch below read the same
        // value.
        createColumnLink = builderInputs.getBoolean(Constants.CreateColumnLink, false);
        if (createColumnLink) {
            // These checks apply only when LinkActionChoice is "dataservice". With "rowdata" or
            // "action", none of the branches below run.
            boolean detailsFromDataService = "dataservice".equals(builderInputs.getString(Constants.LinkActionChoice, null));
            String detailMethodName = builderInputs.getString(Constants.DetailMethod, null);
            String detailVariable = getDetailVariable(builderInputs);
            if ( detailsFromDataService && StringUtil.isEmpty(detailMethodName)) {
                String msg = Messages.getString("ViewAndFormBuilder.3");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, Constants.DetailMethod));
                return;
            }  else if ( detailsFromDataService && DataServiceUtils.isDataService(detailMethodName)) {
                boolean doesExists = validateViewMethodExists(genContext, builderCall, webApp, detailMethodName);
                if (!doesExists) {
                	warnBuilderSync(builderCall,detailMethodName);
                	return;
                }

            } else if ( detailsFromDataService && !DataServiceUtils.isDataService(detailMethodName) && detailVariable == null) {
                    String msg = Messages.getString("ViewAndFormBuilder.4");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, Constants.DetailVariable));
                    return;
            }
        }
        
        
        // Each phase re-enters this method: Construction defers to PostConstruction, which defers
        // to Validation.
        String phase = genContext.getGenerationPhase();
        
        // Everything in Construction runs before the base model is imported by
        // super.doBuilderCall, except the update code, which follows it.
        if ("Construction".equals(phase)) {
            if (createColumnLink) {
                // add the details method link column to the dsui metadata
                // for this view
                String linkColumn = builderInputs.getString(Constants.LinkColumn, null);
                // A blank link column is only a warning. makeColumnLink later returns early for
                // the same blank value, so no link is created.
                if (linkColumn == null || linkColumn.trim().length() == 0) {
                    String message = Messages.getString("ViewAndformBuilder.DetailsLinkColumnNotSelected");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                } else {
                    // The metadata is keyed by the view page name, "<name>_ViewPage", the same
                    // page that makeColumnLink searches.
                    DSUIBuilder.addLinkToDetailsMetadata(webApp, name + "_ViewPage", linkColumn);
                }
            }
            

            // Besides the generated method, this call sets rowElementPath and dfmSearchPath. It
            // returns false only for the errors that must stop the build.
            if (!makeSelectRowMethod(builderCall, webApp, builderInputs)) {
                return; // error already logged
            }

            boolean createUpdatePage = builderInputs.getBoolean(Constants.CreateUpdatePage,false);
            if (createUpdatePage) {
                // Enabling the update page without an update method is fatal, because
                // makeUpdateCode needs the method for its "_DoUpdate" action list.
                if (builderInputs.getString(Constants.UpdateMethod, null) == null) {
                    String message = Messages.getString("ViewAndformBuilder.NoUpdateMethodSpecified");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                    return;
                }
            }
            
            // Imports the base model. Its profiled entries with INPUT_PREFIX are answered by
            // getInputValue using the state gathered above.
            super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
            // makeColumnLink searches the view page of the imported model, so it is deferred until
            // after this phase.
            genContext.deferBuilderCall("PostConstruction", builderCall);
            if (createUpdatePage) {
                // Runs after the import. The "_ShowUpdatePage" and "_DoUpdate" action lists refer
                // to pages and variables named from Name.
                makeUpdateCode(builderCall, webApp, builderInputs);
            }
            // Theme overrides are published only at design time, and only when UseTheme is set.
            if (genContext.isDesignTime() && builderInputs.getBoolean(Constants.UseTheme, false)) {
                publishOverrideProperties(name);
            }
        }
        else if ("PostConstruction".equals(phase)) {
            if (createColumnLink) {
                makeColumnLink(genContext, builderCall, webApp, builderInputs);
            }

            // Queues the last phase, which rechecks the view method after all builders have run.
            genContext.deferBuilderCall("Validation", builderCall);
        }
        else if ("Validation".equals(phase)) {
            // The return value is ignored. Only the error message it may add matters, and it adds
            // nothing outside design time.
            validateViewMethodExists(genContext, builderCall, webApp, viewMethodName);
            // When any error is present, all warnings are dropped so the user sees only the
            // errors.
            if(builderCall.getMessage(BuilderCall.SEVERITY_ERROR)!=null){
                builderCall.clearMessage(BuilderCall.SEVERITY_WARNING); //clear the warning messages.
            }
            // The three sample-page inputs are nulled on every Validation pass, so they act for a
            // single generation only.
            builderInputs.setString(Constants.CreateSampleInputPage, null);
            builderInputs.setString(Constants.CreateSampleDetailsPage, null);
            builderInputs.setString(Constants.CreateSampleViewPage, null);
            
        }
    }
    
    /**
     * Returns true outside design time without looking anything up. A non-data-service name passes
     * if it matches a method, an action list or a linked-object method. A data service name passes
     * only if the operation resolves. Each failure adds an error before returning false.
     */
    public static boolean validateViewMethodExists(GenContext genContext, BuilderCall builderCall, WebApp webApp, String viewMethodName) {
        if (genContext.isDesignTime()) {
            if (!DataServiceUtils.isDataService(viewMethodName)) {
                if (webApp.getMethod(viewMethodName) == null && webApp.getActionList(viewMethodName) == null && !isLJOMethod(webApp, viewMethodName) ) {
                    String message = Messages.getString("ViewAndformBuilder.SpecifiedMethodNotFound");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName));
                    return false;
                }
            } else {
                if ( DataServiceUtils.getServiceOperation(webApp, viewMethodName) == null ) {
                    String message = Messages.getString("ViewAndFormBuilder.5");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName));
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Splits the name at its first dot: "orders.fetch" checks the linked object "orders" for any
     * method named "fetch", matching by name alone and ignoring arguments. A name without a dot,
     * or an object whose class cannot be loaded, gives false.
     */
    private static boolean isLJOMethod(WebApp webApp, String methodName) {
    int tmpIdx;
        // see if this is a Linked Java Object method
        if((tmpIdx = methodName.indexOf("."))!= -1){
            String ljoName = methodName.substring(0,tmpIdx);
            String method = methodName.substring(tmpIdx+1);
            WebAppUIHelper wah = new WebAppUIHelper(webApp);
            Iterator methodIterator = null;
            try {
                methodIterator = wah.getLinkedObjectMethods(ljoName).iterator();
            } catch (ClassNotFoundException cnfe) {
                return false;
            }
            
            while ( methodIterator.hasNext() ) {
                Method m = (Method)methodIterator.next();
                String thisMethodName = m.getName();
                if (method.equals(thisMethodName)) {
                    return true;
                }
            }
        }
    return false;
    
    }
    
    /**
     * Adds a link on the link column of each view row. The link calls the generated "_SelectRow"
     * method with the row counter and the next action.
     */
    private void makeColumnLink(GenContext genContext, BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {
        String name = builderInputs.getString(Constants.Name, null);
        String linkColumn = builderInputs.getString(Constants.LinkColumn, null);
        if (StringUtil.isEmpty(linkColumn)) {
            return;
        }
        // search for the column in the view page so we can find the index variable
        String dfmSearch = "[" + name + "_ViewPage]" + name + "_ViewPage/" + dfmSearchPath;
            
        AutomationHelper helper = new AutomationHelper(webApp);
        Element element = helper.findElement(dfmSearch);
        // Only a Container has the counter variable that numbers the rows. Any other result,
        // including no match, quietly adds no link.
        if (element instanceof Container) {
            Container container = (Container)element;
            
            String counterVarName = container.getCounterVarName();
            
            Link link = new Link(builderCall, genContext);
            link.setActionType("link");
            link.setIsModelAction(true);
            link.setEarlyArgumentEvaluation(true);
            String linkPage = name + "_ViewPage";
            // Places the link on the element named like the link column within the view page.
            link.setPageLocation("Page " + linkPage + " NameSearch " + 
                linkColumn);
            // Targets the method created by makeSelectRowMethod. The two mappings below feed its
            // rowIndex and nextAction arguments, in that order.
            link.setAction(name + "_SelectRow");
            
            IXml inputMappings = XmlUtil.create("top");
            
            IXml mapping = inputMappings.addChildElement("InputMapping");
            mapping.setText("Name", "selectRow_Arg1");
            // The row counter of the repeated container becomes the 1-based rowIndex. Early
            // argument evaluation is enabled above, presumably to capture the counter at render
            // time rather than at click time.
            mapping.setText("Value", "${Variables/" + counterVarName + "}");
            mapping.setText("Type", "Integer");
            
            
            mapping = inputMappings.addChildElement("InputMapping");
            mapping.setText("Name", "selectRow_Arg2");
            // Defaults to the generated details page. When LinkActionChoice is "action", or
            // absent, the user's LinkAction is used instead; this mirrors the "LinkAction" entry
            // in getInputValue.
            String linkAction = name + "_DetailsPage";
            if ("action".equals(builderInputs.getString(Constants.LinkActionChoice, "action"))) {
                linkAction = builderInputs.getString(Constants.LinkAction, null);
            }
            mapping.setText("Value", linkAction);
            
            link.setInputMappings(inputMappings);
            
            String text = builderInputs.getString(Constants.LinkText, "");
            if (StringUtil.isEmpty(text)) {
                // no text - use default of variable value
                text = null;
            }
            link.setText(text);
            
            // Runs the link builder with the settings above, adding the link to the page found by
            // the search.
            link.invokeBuilder();
        }
    }

    /**
     * Answers the input values the base model asks for. Only names starting with INPUT_PREFIX are
     * computed here. Inside that branch, entries not handled explicitly go to the superclass under
     * the stripped name, while unprefixed names go to it unchanged.
     */
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName) {
        if (builderInputName == null || builderInputName.length() == 0) {
            return null;
        }
        
        String name = builderInputs.getString(Constants.Name, null);

        if (builderInputName.startsWith(INPUT_PREFIX)) {
            Object val = null;
            String profileEntryName = builderInputName.substring(INPUT_PREFIX_LENGTH);
            // Every flag is read up front so that each branch below sees the same values. Missing
            // booleans default to false.
            boolean createInputPage = builderInputs.getBoolean(Constants.CreateInputPage, false);
	        boolean enableInputValidation = builderInputs.getBoolean(Constants.EnableInputValidation, false);
	        boolean enableUpdateValidation = builderInputs.getBoolean(Constants.EnableUpdateValidation, false);
	        boolean enableDataPaging = builderInputs.getBoolean(Constants.EnableDataPaging, false);
	        // When EnablePagingButtons is absent, it follows EnableDataPaging.
	        boolean enablePagingButtons = builderInputs.getBoolean(Constants.EnablePagingButtons, enableDataPaging);
	        boolean createColumnLink = builderInputs.getBoolean(Constants.CreateColumnLink, false);
	        boolean createUpdatePage = builderInputs.getBoolean(Constants.CreateUpdatePage,false);
	        boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);
	        String linkColumn = builderInputs.getString(Constants.LinkColumn, null);
	        String viewBackButtonLabel = builderInputs.getString(Constants.ViewBackButtonLabel, null);
	        String detailBackButtonLabel = builderInputs.getString(Constants.DetailBackButtonLabel, null);
            if ("InsertInputPage".equals(profileEntryName)) {
                // An inserted input page requires the input page itself, so InsertInputPage alone
                // gives false.
                val = (createInputPage && builderInputs.getBoolean(ViewAndFormBuilder.Constants.InsertInputPage, false))?Boolean.TRUE:Boolean.FALSE;
            }
            
            else if ("EnablePagingButtons".equals(profileEntryName)) {
            	// Gives "true" only when paging and paging buttons are both on and the theme does
            	// not turn paging links on. For example, with UseTheme off the links value is
            	// "false", so paging plus buttons gives "true"; with the theme's links "true" it
            	// gives "false".
            	String enablePagingLinks = useTheme ? getThemeProperty("EnablePagingLinks", name) : "false";
            	val = "true".equals(enablePagingLinks) || !enableDataPaging || !enablePagingButtons ? "false" : "true";
            }
                        
            else if ("CreateColumnLink".equals(profileEntryName)) {
            	// The link is enabled only if a non-blank column is also selected, matching the
            	// warning in doBuilderCall.
            	boolean columnSelected = linkColumn != null && linkColumn.trim().length() > 0;
                val = createColumnLink && columnSelected ? "true" : "false";
            }
                
            else if ("NoInputPage".equals(profileEntryName)) {
                val = createInputPage ? "false" : "true";
            }
            
            else if ("DataPageViewVariable".equals(profileEntryName)) {
                // With paging, the base model views the "<name>_PagingData" variable rather than
                // the raw view variable, and the generated select-row code reads the same name.
                if (enableDataPaging) {
                    val = "Variables/"+name+"_PagingData"; 
                }
                else {
                    val = getViewVariable(builderInputs);
                }
            }
            
            else if ("InputPageValidateFromSchema".equals(profileEntryName)) {
                // "Both" and "None" are the only two values returned for the schema validation
                // setting.
                val = enableInputValidation ? "Both" : "None";
            }

            else if ("UpdatePageValidateFromSchema".equals(profileEntryName)) {
                val = enableUpdateValidation ? "Both" : "None";
            }
            
            else if ("ViewBackButtonBuilderCallEnabled".equals(profileEntryName)) {
            	// The view back button appears only for a separate input page, not an inserted
            	// one, and only when it has a label.
            	val = createInputPage && !builderInputs.getBoolean(ViewAndFormBuilder.Constants.InsertInputPage, false) && !StringUtil.isEmpty(viewBackButtonLabel) ? 
            			Boolean.TRUE : Boolean.FALSE;
            }

            else if ("DetailBackButtonBuilderCallEnabled".equals(profileEntryName)) {
                // The detail back button is for the generated details page, so it is off when the
                // link goes to a user action or when the label is empty.
                val = createColumnLink && !"action".equals(builderInputs.getString(Constants.LinkActionChoice, null)) && !StringUtil.isEmpty(detailBackButtonLabel) ? 
                        Boolean.TRUE : Boolean.FALSE;
            }
                            
            else if ("ViewBackButtonLabel".equals(profileEntryName)) {
            	val = viewBackButtonLabel;
            }
            
            else if ("DetailBackButtonLabel".equals(profileEntryName)) {
            	val = detailBackButtonLabel;
            }
            
            else if ("PagingAssistantViewVariable".equals(profileEntryName)) {
                // add the view variable reference style
                val = "${"+getViewVariable(builderInputs) +"}"; 
            }
                
            else if ("SelectedRowVariable".equals(profileEntryName)) {
                // With data service details, the details page shows the detail method's output
                // variable. Otherwise it shows the row that the generated select-row method copies
                // into "<name>_SelectedRowData".
                if ("dataservice".equals(builderInputs.getString(Constants.LinkActionChoice, null))) {
                val = getDetailVariable(builderInputs);
                } else {
                    val = name + "_SelectedRowData" ;
            }
            }

          
            
            
            else if ("CreateDetailPage".equals(profileEntryName)) {
                // create the detail page when the link action
                // has a special route from this page so that
                // the details method populates the appropriate
                // model variable and the details page
                val = "false";
                // True only with a column link whose choice is "rowdata" or "dataservice". A
                // missing choice counts as "action", so it gives "false".
                if (createColumnLink) {
                    if (createDetailPageLookup.contains(builderInputs.getString(Constants.LinkActionChoice, "action"))) {
                        val = "true";
                    }
                }
                
            }
            
            else if ("LinkAction".equals(profileEntryName)) {
                // Uses the same rule as makeColumnLink for the link's next action, so the
                // generated link and the base model agree.
                String linkAction = name + "_DetailsPage";
                if ("action".equals(builderInputs.getString(Constants.LinkActionChoice, "action"))) {
                    linkAction = builderInputs.getString(Constants.LinkAction, null);
                } 
                val = linkAction;
            }
            
            else if ("LinkText".equals(profileEntryName)) {
                // An empty LinkText leaves val null, so no value is supplied for this entry.
                String text = builderInputs.getString(Constants.LinkText, "");
                if (text.length() != 0) {
                    val = text;
                }
            }
            else if ("ViewMethod".equals(profileEntryName)) { 
                // For a data service view, the base model calls the operation's execution method
                // name instead of the configured name.
                String viewMethod = builderInputs.getString(Constants.ViewMethod, null);
                ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, viewMethod);
                if (serviceOperation != null) {
                    val = serviceOperation.getExecutionMethodName();
                } else {
                    val = super.getInputValue(builderInputs, profileEntryName);
                    }
            } else if ("UpdatePageVariable".equals(profileEntryName)) {
                // This branch and several below return directly instead of assigning val. The
                // effect is the same, since val would be returned unchanged.
                return getUpdateVariable(builderInputs);
            }
                    
            else if ("InputPageVariable".equals(profileEntryName)) {
                // A data service input page binds to the operation's INPUT parameter variable as
                // "Variables/<var>". Otherwise the superclass supplies the InputPageVariable
                // value.
                String viewMethod = builderInputs.getString(Constants.ViewMethod, null);
                ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, viewMethod, ServiceParameter.INPUT);
                if (serviceParameter != null) {
                    val = "Variables/"+serviceParameter.getVariableName();
                } else {
                    val = super.getInputValue(builderInputs, profileEntryName);
                    }
                }

                else if ("UpdateLinkPage".equals(profileEntryName)) {
                    // The update link sits on the details page when a column link exists, and on
                    // the view page otherwise.
                    return createColumnLink ? name + "_DetailsPage" : name + "_ViewPage";
                }

                else if ("UpdateLinkEnabled".equals(profileEntryName)) {
                    // Enabled when the text input is merely present, even if empty, and an update
                    // page is requested.
                    String link = builderInputs.getString(Constants.UpdateLinkText, null);
                    return (link != null && createUpdatePage) ? "true" : "false";
                }

                else if ("UpdateCancelEnabled".equals(profileEntryName)) {
                    String link = builderInputs.getString(Constants.UpdateCancelText, null);
                    return (link != null && createUpdatePage) ? "true" : "false";
                }
    
                else if ("ViewPageUIFromSchema".equals(profileEntryName)
                    || "InputPageUIFromSchema".equals(profileEntryName)
                    || "DetailPageUIFromSchema".equals(profileEntryName)) {
                    // The three UI-from-schema inputs default to "true" when unset.
                    return builderInputs.getString(profileEntryName, "true");
                }
                else if ("ViewResultsAvailable".equals(profileEntryName)) {
                    // The view results are reported as available only when a view variable can be
                    // resolved.
                    return getViewVariable(builderInputs) == null ? "false" : "true"; 
                }
                else if ("EnablePagingLinks".equals(profileEntryName)) {
                	// A theme value is used only when paging, paging buttons and the theme are all
                	// on. An empty theme value falls back to "false".
                	if (enablePagingButtons && enableDataPaging && useTheme) {
                    	String value = getThemeProperty(profileEntryName, name);
                    	if (!StringUtil.isEmpty(value)) {
                    		return value;
                    	}
                    }
                	
                	return "false";
                }
                else if ("HighlighterEnabled".equals(profileEntryName)) {
                	// The highlighter needs both a theme and a resolvable row path.
                	// getHighlightRow also caches that path for the "HighlightRow" entry.
                	if (useTheme && getHighlightRow(builderInputs, name) != null) {
                    	String value = getThemeProperty(profileEntryName, name);
                    	if (!StringUtil.isEmpty(value) && useTheme) {
                    		return value;
                    	}
                    	else {
                    		return "false";
                    	}
                    }
                	else {
                		return "false";
                	}
                }
                else if ("HighlightRow".equals(profileEntryName)) {
                	// May return null when no row path can be built from the view variable's
                	// schema.
                	return getHighlightRow(builderInputs, name);
                }
                else if (useTheme && isThemeProperty(profileEntryName)) {
                    // Catches the remaining theme-mapped entries, such as the page URLs and
                    // templates. The entries handled above are matched first, so EnablePagingLinks
                    // and HighlighterEnabled never reach this branch.
                    String value = getThemeProperty(profileEntryName, name);
                    if (!StringUtil.isEmpty(value)) {
                        return value;
                    }
                    else {
                        return super.getInputValue(builderInputs, profileEntryName);
                    }
                }
                else {
                    // Prefixed entries with no special handling are resolved by the superclass
                    // under the name without the prefix.
                    val = super.getInputValue(builderInputs, profileEntryName);
                }

            return val;
        }
        
        return super.getInputValue(builderInputs, builderInputName);
    }
    
    /**
     * Looks the entry up in the theme map. An unmapped name returns null without consulting Theme;
     * a mapped one is read from Theme for this builder name with a null default.
     */
    private String getThemeProperty(String profileEntryName, String name) {
        String value = null;
        Map names = getThemeNames();
        String propertyName = (String)names.get(profileEntryName);
        if (propertyName != null) {
            value = Theme.getString(webApp, name, propertyName, null);
        }
        return value;
    }
    
    /**
     * Registers every mapped theme property as an override for this builder name. The order
     * follows the Hashtable's entry iteration, which is unspecified.
     */
    private void publishOverrideProperties(String name) {
        Map themeNames = getThemeNames();
        Iterator names = themeNames.entrySet().iterator();
        while (names.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)names.next();
            Theme.addThemeOverride(webApp, name, (String)mapEntry.getValue());
        }
    }
    
    /**
     * Builds the shared map on first use. The null test here is unsynchronized, and buildThemeMap
     * repeats it inside its lock.
     */
    private Map getThemeNames() {
        if (themeMap == null) {
            buildThemeMap();
        }
        return themeMap;
    }
    
    /**
     * The map is filled completely before it is stored in the static field.
     */
    private synchronized void buildThemeMap() {
        if (themeMap == null) {
            Map names = new Hashtable();
            names.put(Constants.ViewPageURL,"ViewAndForm_ViewPageBase");
            names.put(Constants.ViewPageHTMLTemplate, "ViewAndForm_ViewPageHTMLTemplate");
            names.put(Constants.ViewPageStyleSheetOverride,"ViewAndForm_ViewPageStyleSheetOverride");
            names.put(Constants.InputPageURL, "ViewAndForm_InputPageBase");
            names.put(Constants.InputPageHTMLTemplate, "ViewAndForm_InputPageHTMLTemplate");
            names.put(Constants.InputPageStyleSheetOverride, "ViewAndForm_InputPageStyleSheetOverride");
            names.put(Constants.DetailPageURL, "ViewAndForm_DetailPageBase");
            names.put(Constants.DetailPageHTMLTemplate, "ViewAndForm_DetailPageHTMLTemplate");
            names.put(Constants.DetailPageStyleSheetOverride, "ViewAndForm_DetailPageStyleSheetOverride");
            names.put(Constants.UpdatePageURL, "ViewAndForm_UpdatePageBase");
            // The update page and paging-link keys are literal strings rather than constants from
            // Constants.
            names.put("UpdatePageHTMLTemplate", "ViewAndForm_UpdatePageHTMLTemplate");
            names.put("UpdatePageStyleSheetOverride", "ViewAndForm_UpdatePageStyleSheetOverride");
            names.put("EnablePagingLinks", "ViewAndForm_EnablePagingLinks");
            names.put("PagingLinksMaxLinks", "ViewAndForm_PagingLinksMaxLinks");
            names.put("PagingLinksFirstLinkText", "ViewAndForm_PagingLinksFirstLinkText");
            names.put("PagingLinksPrevLinkText", "ViewAndForm_PagingLinksPrevLinkText");
            names.put("PagingLinksNextLinkText", "ViewAndForm_PagingLinksNextLinkText");
            names.put("PagingLinksLastLinkText", "ViewAndForm_PagingLinksLastLinkText");
            names.put("PagingLinksHTMLPage", "ViewAndForm_PagingLinksPageBase");
            names.put("PagingLinksStyleSheet", "ViewAndForm_PagingLinksStyleSheet");
            names.put("PagingButtonsUseTheme", "ViewAndForm_PagingButtonsUseTheme");
            names.put("HighlighterEnabled", "ViewAndForm_HighlighterEnabled");
            names.put("HighlighterBackground", "ViewAndForm_HighlighterBackground");
            names.put("HighlighterForeground", "ViewAndForm_HighlighterForeground");
            themeMap = names;
        }
    }
    
    /**
     * True for any key of the theme map, whether or not the theme actually defines a value for it.
     */
    private boolean isThemeProperty(String name) {
        Map names = getThemeNames();
        return names.containsKey(name);
    }
    
    /**
     * For a data service view method, returns "Variables/<output parameter variable>", or null if
     * the operation has no OUTPUT parameter. For any other method, it returns the ViewVariable
     * input exactly as given.
     */
    private String getViewVariable(BuilderInputs builderInputs) {
        String val = null;
        String viewMethod = builderInputs.getString(ViewAndFormBuilder.Constants.ViewMethod, null);
        if (DataServiceUtils.isDataService(viewMethod)) {
            ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, viewMethod, ServiceParameter.OUTPUT);
            if (serviceParameter != null) {
                val = "Variables/"+serviceParameter.getVariableName();
            }
        }
        else { 
            val = builderInputs.getString(ViewAndFormBuilder.Constants.ViewVariable, null);
        }
        return val;
    }
    
    /**
     * Unlike getViewVariable, this does not test isDataService. It asks for an OUTPUT parameter
     * first and falls back to the DetailVariable input when none is found.
     */
    private String getDetailVariable(BuilderInputs builderInputs) {
        String val = null;
        String detailMethod = builderInputs.getString(ViewAndFormBuilder.Constants.DetailMethod, null);
        ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, detailMethod, ServiceParameter.OUTPUT);
        if (serviceParameter != null) {
            val = "Variables/"+serviceParameter.getVariableName();
        }
        else { 
            val = builderInputs.getString(ViewAndFormBuilder.Constants.DetailVariable, null);
        }
        return val;
    }
    
    /**
     * Uses the update operation's INPUT parameter, because the update page edits the data sent to
     * the method. The UpdatePageVariable input is the fallback.
     */
    private String getUpdateVariable(BuilderInputs builderInputs) {
        String val = null;
        String updateMethod = builderInputs.getString(ViewAndFormBuilder.Constants.UpdateMethod, null);
        ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, updateMethod, ServiceParameter.INPUT);
        if (serviceParameter != null) {
            val = "Variables/"+serviceParameter.getVariableName();
        }
        else { 
            val = builderInputs.getString(ViewAndFormBuilder.Constants.UpdatePageVariable, null);
        }
        return val;
    }
    
    /**
     * Keeps what follows the first slash of the resolved path: "Variables/Orders" gives "Orders",
     * and "Variables/Orders/Row" gives "Orders/Row". A path with no slash, or a null argument,
     * gives null.
     */
    public static String getViewVariableName(WebApp webApp, String viewVariable) {
        String viewVarName = null;
        if (viewVariable != null) {
            viewVariable = DataServiceUtils.getVariablePath(webApp, viewVariable);
            int separator = viewVariable.indexOf('/');
            viewVarName = (separator == -1) ? null : viewVariable.substring(separator + 1);
        }
        return viewVarName;
    }

    /**
     * Builds "<name>_SelectRow" and "<name>_SelectedRowData" from the view variable's schema.
     * Missing schema details only count as errors when a column link is wanted. A true return
     * means either success or "nothing to do yet".
     */
    private boolean makeSelectRowMethod(BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {
        String name = builderInputs.getString(Constants.Name, null);
        
        String viewVariableInput = getViewVariable(builderInputs);
        String variableName = getViewVariableName(webApp, viewVariableInput);
        
        Variable viewVariable = webApp.getVariable(variableName);
        // Without the variable, a column link reports an error, but the method returns false only
        // for data service details; otherwise the build continues.
        if (viewVariable == null) {
            if (createColumnLink) {
                String message = Messages.getString("ViewAndformBuilder.ViewVariableMustExist");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
                if ("dataservice".equals(builderInputs.getString(Constants.LinkActionChoice, null)) && builderInputs.getString(Constants.DetailMethod, null) != null) {
                	warnBuilderSync(builderCall,builderInputs.getString(Constants.DetailMethod, null));
                	return false;
                }
            }
            return true; // variable may be created later
        }
        String schemaPath = viewVariable.getSchemaPath();
        
        if (schemaPath == null) {
            if (createColumnLink) {
                String message = Messages.getString("ViewAndformBuilder.ViewVariableMustHaveSchemaPath");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
                return false;
            }
            return true; // schema path will be created later
        }
        
        // The schema path has the form "schema/element". For example, "OrderSchema/Results/Orders"
        // gives the schema "OrderSchema" and the row parent "Results/Orders".
        int separator = schemaPath.indexOf('/');
        if (separator == -1) {
            if (createColumnLink) {
                String message = Messages.getString("ViewAndformBuilder.ViewVariableMustContainParentElement");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
                return false;
            }
            return true; // schema path will be created later
        }
        String schemaName = schemaPath.substring(0, separator);
        String rowParentElementName = schemaPath.substring(separator+1);

        
        // getRowElementPath returns a path only when createColumnLink is true. Without a column
        // link, this method therefore returns true here, and no select-row method or selected-row
        // variable is generated.
        ElementPathData pathData = getRowElementPath(webApp, builderCall,
            variableName, schemaName, rowParentElementName, createColumnLink);
        if ( pathData == null || !pathData.hasChildElements()) {
            return true;
        }
        
        rowElementPath = pathData.getXPathRef();
        
        String varElementName = rowParentElementName;
        dfmSearchPath = rowElementPath;
        // For the row parent "Results/Orders", the prefix "Results/" is removed, so a row path
        // "Results/Orders/Order" becomes "Orders/Order" and the element name becomes "Orders".
        // This matches how the view page names its elements.
        int slash = rowParentElementName.lastIndexOf("/");
        if (slash >= 0) {
            // there are preceding elements prior to main service
            // return path - get rid of them
            String pathPrefix = rowParentElementName.substring(0, slash+1);
            dfmSearchPath = StringUtil.replace(rowElementPath, pathPrefix, "");
            varElementName = StringUtil.replace(rowParentElementName, pathPrefix, "");
        }
        
        boolean enableDataPaging = builderInputs.getBoolean(Constants.EnableDataPaging, false);
        // Passes the paging variable's name into the generator, which builds the generated code's
        // references from name directly.
        String pagingVarName = enableDataPaging ? name + "_Paging" : null;
        String body = generateSelectRowCode(name, variableName, varElementName, pagingVarName, enableDataPaging);
        // The placeholder must be replaced on both branches. Otherwise the literal marker would be
        // left in the generated Java body; here it becomes either the detail call or a single
        // space.
        if ("dataservice".equals(builderInputs.getString(Constants.LinkActionChoice, null)) && builderInputs.getString(Constants.DetailMethod, null) != null) {
        	body = addDataServiceCallToSelectedRowCode(body,builderInputs );
        } else {
        	body = StringUtil.replace(body, "##DATA_SERVICE_CALL##", " ");
        }
        // The two arguments are declared in the order that the column link's selectRow_Arg1 and
        // selectRow_Arg2 mappings supply them.
        com.valvatia.webapp.Method method = webApp.addMethod(name + "_SelectRow");
        method.addImport("com.valvatia.builders.webapp.methods.DataRetriever");
        method.addImport("com.valvatia.builders.webapp.methods.PagingAssistant");
        method.setBody(body);
        method.setReturnType("void");
        
        method.addArgument("rowIndex", "Integer");
        method.addArgument("nextAction", "String");
        
        method.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        
        // Holds a single cloned row, typed with the schema and row path, so the details page and
        // makeUpdateCode can bind to it.
        Variable selectedRowVariable = webApp.addVariable(name + "_SelectedRowData", "XMLData");
        // add the schema path of the row element
        selectedRowVariable.setSchemaPath(schemaName+"/" +rowElementPath);
        return true;
    }
    
    /**
     * Resolves the repeated row element below the parent element. Errors are added only when a
     * builderCall is given; getHighlightRow passes null to stay silent. Every failure returns
     * null.
     */
    public static ElementPathData getRowElementPath(
            WebApp webApp,
            BuilderCall builderCall,
            String variableName, 
            String schemaName, 
            String parentElementName,
            boolean createColumnLink) {
        
        Schema viewSchema = webApp.getSchema(schemaName);
        if (viewSchema == null) {
            String message = Messages.getString("ViewAndformBuilder.CannotFindSchema");
            if (builderCall != null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            }
            return null;
        }
        
        com.valvatia.xml.schema.Schema schema = viewSchema.getSchema();
        ElementPathData parentPathData = schema.getElementPathData(parentElementName);
        if (parentPathData == null) {
            String message = Messages.getString("ViewAndformBuilder.CannotFindParentElement");
            if (builderCall != null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
            }
            return null;
        }
        
        
        // All row checks run only for a column link. Without one, the method falls through and
        // returns null.
        if (createColumnLink) {
            if (!"complex".equals(parentPathData.getValueType())) {
                if (builderCall != null) {
                    String message = Messages.getString("ViewAndformBuilder.ParentElementMustBeComplex");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
                }
                return null;
            }
            
            List children = parentPathData.getChildElementPathDataList();
            if (children == null || children.size() == 0) {
                if (builderCall != null) {
                    String message = Messages.getString("ViewAndformBuilder.ParentElementMustContainChild");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
                    
                }
                return null;
            }
            
            // Picks the first child whose compositor is sequence or all. Later candidates are
            // ignored.
            ElementPathData sequence = null;
            for (int i=0; i<children.size(); i++) {
                ElementPathData child = (ElementPathData)children.get(i);
                if (ElementPathData.COMPOSITOR_SEQUENCE.equals(child.getCompositor()) ||
                    ElementPathData.COMPOSITOR_ALL.equals(child.getCompositor())) {
                    sequence = child;
                    break;
                }
            }
            if (sequence == null) {
                if (builderCall != null) {
                    String message = Messages.getString("ViewAndformBuilder.ParentElementMustContainSequenceChild");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
                }
                return null;
            }
            
            // A row element must be able to repeat: a maxOccurs of 1 (or 0) is rejected.
            if (sequence.getMaxOccurs() < 2) {
                if (builderCall != null) {
                    String message = Messages.getString("ViewAndFormBuilder.6");
                    String sequenceName = sequence.getName();
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, sequenceName));
                }
            return null;
            }

            return sequence;
        }
        
        // Reached only when createColumnLink is false.
        return null;
    }
    
    /**
     * Creates two action lists. "<name>_ShowUpdatePage" copies the source data into the update
     * variable and shows the update page. "<name>_DoUpdate" runs the update method, copies the
     * edited data back into the source and moves to the next page.
     */
    public void makeUpdateCode(BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {
        String name = builderInputs.getString(Constants.Name, null);
        String updateMethod = builderInputs.getString(Constants.UpdateMethod, null);
        
        String updateVariableInput = getUpdateVariable(builderInputs);
        String variableName = getViewVariableName(webApp, updateVariableInput);
        
        // Checks only the top-level variable, the part before the first slash of the derived name.
        if (!checkVariableExists(variableName, webApp)) {
            String message = Messages.getString("ViewAndformBuilder.UpdateVariableMustExist"); 
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            warnBuilderSync(builderCall,updateMethod);
            return; // error already logged
        }
        
        // we need the method that's populating this
        // to create the action with the code to set it
        String sourceReference = null;
        String sourceVariableName = null;
        // The edited data comes from the detail output, the selected row, or the view variable,
        // depending on whether a column link exists and which link choice it uses.
        boolean addDetailsSupport = builderInputs.getBoolean(Constants.CreateColumnLink, false);
        if (addDetailsSupport) {
            if ("dataservice".equals(builderInputs.getString(Constants.LinkActionChoice, null))) {
                sourceVariableName = getDetailVariable(builderInputs);
                sourceVariableName = getViewVariableName(webApp,sourceVariableName);
            } else {
                sourceVariableName = name + "_SelectedRowData";
            }
        }
        else {
            String viewVariableInput = getViewVariable(builderInputs);
            sourceVariableName = getViewVariableName(webApp, viewVariableInput);
        }
        
        // By default, the update page starts from a copy of the source variable. Otherwise,
        // UpdateInitialData is turned into an indirect reference, and an empty input leaves the
        // reference null in the generated code.
        if (builderInputs.getBoolean(Constants.UpdateAutoInitializeData, true)) {
            sourceReference = StringUtil.strcat("webAppAccess.getVariables().getObject(\"", sourceVariableName, "\")");
        }
        else {
            sourceReference = builderInputs.getString(Constants.UpdateInitialData, null);
            if (sourceReference != null) {
                sourceReference = webApp.generateIndirectReference(sourceReference, "Object");
            }
        }
        
        String showUpdateMethod = name + "_ShowUpdatePage";
        ActionList al = webApp.addActionList(showUpdateMethod);
        // assignClone copies the data, so edits on the update page leave the source untouched
        // until "_DoUpdate" assigns it back.
        al.addCodeAction("com.valvatia.builderutilities.PageAutomationRuntime.assignClone(webAppAccess, \""+variableName+"\", "
            + sourceReference + ", false);");
        // clear update error
        al.addCodeAction("if (webAppAccess.getVariables().getVariable(\""+name+"_UpdatePageError\") != null ) webAppAccess.processAction(\""+name+"_UpdatePageError.clear\");");
        // Shows the update page after its error variable, if any, has been cleared.
        al.addAction(name + "_UpdatePage");
        
        String doUpdateMethod = name + "_DoUpdate";
        al = webApp.addActionList(doUpdateMethod);
       
        // call the data service's execution method when there is one
        ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, updateMethod);
        // A data service update runs through its execution method name, the same substitution used
        // for the view method.
        if (serviceOperation != null) {
            updateMethod = serviceOperation.getExecutionMethodName();
        } 
        
        al.addAction(updateMethod);
        
        // we need to populate the model data variable
        // since the data has changed
        int separator = variableName.indexOf('/');
        if (separator == -1) {
            // variable with no elements
            al.addCodeAction("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess, \"" +sourceVariableName+"\", "
                + "webAppAccess.getVariables().getObject(\""+variableName+"\"), "
                +"false);");
        }
        else {
            al.addCodeAction("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess, \"" +sourceVariableName+"\", "
                + "webAppAccess.getVariables().getXmlElement(\""+variableName.substring(0, separator)+"\", \""+variableName.substring(separator + 1)+"\"), "
                +"false);");
        }
        
        // Without UpdateSuccessAction, the action list returns to the details page when a column
        // link exists, and to the view page otherwise.
        String nextPage = builderInputs.getString(Constants.UpdateSuccessAction, null);
        if (nextPage == null) {
            nextPage = name + (addDetailsSupport ? "_DetailsPage" : "_ViewPage");
        }
        al.addAction(nextPage);
            
    }
    
    /**
     * Returns false for null. For "Orders/Order", it looks up only "Orders".
     */
    private boolean checkVariableExists(String variableReference, WebApp webApp) {
        if (variableReference == null) return false;
        int separator = variableReference.indexOf('/');
        String varName = (separator == -1) ? variableReference : variableReference.substring(0, separator);
        Variable variable = webApp.getVariable(varName);
        return (variable != null);
    }
    
    /**
     * Repeats the row-path derivation of makeSelectRowMethod without reporting errors, and forces
     * the column-link checks so the row element is resolved even without a link. Once a result is
     * cached, it is returned without looking at the inputs again.
     */
    private String getHighlightRow(BuilderInputs builderInputs, String name) {
    	if(!StringUtil.isEmpty(highlightRow)) {
    		return highlightRow;
    	}
    	
    	String viewVariableInput = getViewVariable(builderInputs);
        if (!StringUtil.isEmpty(viewVariableInput)) {
            String variableName = getViewVariableName(webApp, viewVariableInput);
            Variable viewVariable = webApp.getVariable(variableName);
            if (viewVariable != null) {
                String schemaPath = viewVariable.getSchemaPath();
                int separator = StringUtil.isEmpty(schemaPath) ? -1 : schemaPath.indexOf('/');
                if(separator != -1) {
	                String schemaName = schemaPath.substring(0, separator);
	                String rowParentElementName = schemaPath.substring(separator+1);
	                ElementPathData pathData = getRowElementPath(webApp, null,
	                    variableName, schemaName, rowParentElementName, true);
	                if (pathData != null  && pathData.hasChildElements()) { 
		                String rowPath = pathData.getXPathRef();
		                int slash = rowParentElementName.lastIndexOf("/");
		                if (slash >= 0) {
		                    // there are preceding elements prior to main service
		                    // return path - get rid of them
		                    // for highlighter
		                    String pathPrefix = rowParentElementName.substring(0, slash+1);
		                    rowPath = StringUtil.replace(rowPath, pathPrefix, "");
		                }
		                
		                // With name "Orders" and row path "Orders/Order", the result is
		                // "[Orders_ViewPage]Orders_ViewPage/Orders/Order".
		                highlightRow = "[" + name  + "_ViewPage]" + name  + "_ViewPage/" + rowPath;
	                }
                }
            }
        }

    	return highlightRow;
    }
    
    /**
     * Returns Java source text for the select-row method body. rowIndex is 1-based. Without a
     * pager, row index-1 is chosen; with one, the index is mapped into the current page. The
     * ##DATA_SERVICE_CALL## marker must be replaced by the caller.
     */
    public String generateSelectRowCode(String name, String varName, String elementName, String pagingVarName, boolean enableDataPaging) {
        StringBuffer b = new StringBuffer();
        b.append("  {");
        b.append("\n    int index = rowIndex.intValue();");
        
        
        b.append("\n    String elementName=\"" + elementName +"\";" );
        b.append("\n    Variables vars = webAppAccess.getVariables();" );
        b.append("\n    int selectedRow = index - 1;" );
        b.append("\n    IXml data = vars.getXml(\"" + varName + "\");" );
        b.append("\n    if (data == null) return;" );
        
        // When the view variable holds a DataRetriever, the rows come from "<name>_PagingData",
        // and the index becomes page-relative. With 10 rows per page, index 23 gives 23%10=3, so
        // row 2; index 20 gives 0, so row 9.
        b.append("\n    if (data instanceof DataRetriever) { ");
        b.append("\n\t\tdata=vars.getXml(\"" + name + "_PagingData\");" );
        b.append("\n    \tif (data == null) return;" );
        b.append("\n\t    PagingAssistant asst=(PagingAssistant)vars.getObject(\"" + name + "_Paging\");" );
        b.append("\n        if (asst!=null) {" );
        b.append("\n        \telementName=asst.getTopLevelTagName();");
        b.append("\n            selectedRow=(index%asst.getRowsPerPage()); " );
        b.append("\n            selectedRow=selectedRow==0?asst.getRowsPerPage()-1:selectedRow-1; " );
        b.append("\n        }" );
        b.append("\n \t} " );
        // Moves from the variable to the element that holds the rows. Under paging, this is the
        // pager's top-level tag name.
        b.append("\n\tif (elementName!=null) { " );
        b.append("\n    \tdata = data.findElement(elementName);" );
        b.append("\n    }" );
        
        b.append("\n    if (data == null) return;" );
        b.append("\n    int row = 0;" );
        // Walks the sibling rows counting from 0. If the index is past the last row,
        // "_SelectedRowData" is left unchanged.
        b.append("\n    IXml child = data.getFirstChildElement();" );
        b.append("\n    while (child != null) {" );
        b.append("\n      if (row == selectedRow) {" );
        b.append("\n        vars.setXml(\"" + name + "_SelectedRowData\", child.cloneElement());" );
        b.append("\n        break;" );
        b.append("\n      }" );
        b.append("\n      row++;" );
        b.append("\n      child = child.getNextSiblingElement();" );
        b.append("\n    }" );
        b.append("##DATA_SERVICE_CALL##");
        // Reached whether or not a row matched, but any of the early returns on null data skip the
        // next action entirely.
        b.append("\n  webAppAccess.processAction(nextAction);" );
        b.append("\n  }");
        
        return b.toString();
    }
    
    /**
     * Inserts a call to the detail method after the row is stored. A resolved data service
     * operation is called by its execution method name; any other method goes through an indirect
     * MethodCall reference.
     */
    private String addDataServiceCallToSelectedRowCode(String body, BuilderInputs bi) {
    	StringBuffer dsCode = new StringBuffer();
        String detailMethodName = bi.getString(Constants.DetailMethod, null);
        ServiceOperation op = DataServiceUtils.getServiceOperation(webApp, detailMethodName);
        dsCode.append("\n");
        if (op != null) {
            dsCode.append("webAppAccess.callMethod( \"").append(op.getExecutionMethodName()).append("\" );");
        } else { 
            dsCode.append(webApp.generateIndirectReference("${MethodCall/"+detailMethodName+"}", "Object")+";");
        }
        dsCode.append("\n");
        
    	return StringUtil.replace(body, "##DATA_SERVICE_CALL##", dsCode.toString());
    }
    
    /**
     * Adds the sync error only on the first call within each doBuilderCall, because doBuilderCall
     * resets the flag when it starts.
     */
    private void warnBuilderSync(BuilderCall builderCall,String viewMethod ) {
    	if (!warnbuildersync) { 
    		String msg = Messages.getString("ViewAndFormBuilder.7");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, viewMethod));
    		warnbuildersync=true;
    	}
    }
    

}
