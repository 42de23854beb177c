/*
 * Drives generation of a web application model. initialize finds or creates the single WebApp
 * domain object stored under the container root's "WebApp" child, and builds a property resolver
 * around it. doBuilderCall hands each builder call to the WebAppBuilder instance that call
 * supplies. phaseComplete does final work after the last phase: at design time it adds Models-view
 * elements for named page nodes, adds late associations and saves collected builder-call messages,
 * guarded by a context attribute so this runs once per context. Outside design time it notifies
 * variable values that observe phase completion and then marks the WebApp's generation complete.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.UIPropertiesAccess;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenHandler;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.generation.PropertyResolver;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppPropertyResolver;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.RegenSettingsImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.structures.WebAppImplDesignTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The context field is set by initialize, and initialize must run before doBuilderCall or
 * phaseComplete because both dereference context or webApp without null checks.
 */
public class WebAppGenHandler implements GenHandler
{
	// Style for unassigned elements displayed in Design View
	private static final String AVAILELEMENTSTYLE_PROPERTY = "valvatia.designview.availelementstyle";
	/**
	 * Used for unassigned-element samples when no UI properties are available and the configured
	 * property is absent.
	 */
	private static final String AVAIL_ELEMENT_STYLE_DEF = "color:#885b51;background-color:#ffe095;font:8pt Arial;font-weight:bold";
	/**
	 * The two placeholders take six-digit hex strings from getColorString: tag text color first,
	 * then tag background color.
	 */
	private static final String STYLE_FORMAT = "color:#{0};background-color:#{1};font:8pt Arial;font-weight:bold";
	
	/**
	 * Context attribute key; once it holds true, later last-phase calls skip the final processing
	 * that checks it.
	 */
	public static final String FINAL_PROCESSING_COMPLETE = "FinalProcessingComplete";
	
	protected GenContext context;
	/**
	 * Stays null when a runtime initialize reuses an existing WebApp; only design-time code reads
	 * it.
	 */
	protected GenElement webAppGenElement;
	protected WebAppImpl webApp;
	protected PropertyResolver propertyResolver;
	
	/**
	 * Used as both the child type and the child name under the root, so every lookup and insert
	 * uses the pair ("WebApp", "WebApp").
	 */
	public static final String WEBAPP = "WebApp";
	
	/**
	 * Key naming both the class-instance lookup on a builder call and the builder data entry used
	 * in error messages.
	 */
	public static final String BUILDER_CLASS_STRING = "BuilderClassName";
	

	// -------------------------------------------------------------------------
	/**
	 * 
	 * WebAppGenHandler.initialize
	 *
	 * @param genContext
	 * @param genContainer
	 * @param builderCall
	 */
	public void initialize( GenContext genContext, GenContainer genContainer,
	                        BuilderCall builderCall ) {
		this.context = genContext;
		GenElement rootElement = genContainer.getRoot();
		// When the root already holds a WebApp it is reused, and no new object, base data reset or
		// default theme is applied.
		webApp = (WebAppImpl)getWebAppFromGenContainer( genContainer );
		if (webApp == null) {
			GenerationSource sourceModel = genContext.getSourceModel();
			// Regeneration settings are built from the model ID, the profile data and the context,
			// and passed to whichever WebApp variant is created.
			RegenSettingsImpl regenSettings = new RegenSettingsImpl(sourceModel.getModelID(), genContext.getProfileData(), genContext );
			if (genContext.isDesignTime()) {
				WebAppImplDesignTime webAppDT = getDesignTimeWebApp(regenSettings);
				// The design-time variant is registered under the root first, then given its own
				// GenElement and builder call.
				webAppGenElement = rootElement.addChildDomainObject(WEBAPP, WEBAPP, builderCall, builderCall.getBuilderCallID(), webAppDT);
				webAppDT.setGenElement(webAppGenElement);
				webAppDT.setBuilderCall(builderCall);
				webApp = webAppDT;
			} else {
				webApp = getWebApp(regenSettings);
				
				// The runtime branch casts the source model to SourceModel to read containment and
				// roles.
				SourceModel sm = (SourceModel)sourceModel;
				if (sm.isContained()) webApp.putProperty("Contained", "true");
				List<String> rolesList = sm.getRoles();
				// Roles are stored as a String array, and only when at least one role exists, so
				// an absent property means no roles.
				if (rolesList.size() != 0) {
					webApp.putProperty("Roles", rolesList.toArray( new String[rolesList.size()]));
				}
				webAppGenElement = rootElement.addChildDomainObject(WEBAPP, WEBAPP, builderCall, builderCall.getBuilderCallID(), webApp);
			}
			// Both steps run only when the WebApp was just created in this call.
			webApp.setBaseDataDefinitionFile(null, builderCall);
			addDefaultTheme(webApp, builderCall);
			
		} else {
			// On reuse the GenElement is looked up only at design time, the only mode in which it
			// is read.
			if (context.isDesignTime()) webAppGenElement = getWebAppGenElement(genContainer);
		}			
		
		// A new resolver wrapping the current WebApp is made on every initialize; doBuilderCall
		// attaches it to each builder call.
		propertyResolver = new WebAppPropertyResolver(webApp);
	}
	
	// -------------------------------------------------------------------------
	/**
	 * Returns the WebApp stored in the context's GenContainer, if it exists.
	 * 
	 * WebAppGenHandler.getWebApp
	 *
	 * @param context
	 * @return
	 */
	public static WebApp getWebApp(GenContext context) {
		// Returns null when the container's root has no WebApp child yet.
		GenContainer genContainer = context.getGenContainer();
		return getWebAppFromGenContainer( genContainer );
	}
	public static WebApp getWebAppFromGenContainer( GenContainer genContainer )
	{
		GenElement rootElement = genContainer.getRoot();
		// initialize relies on a null result here to decide whether to create the WebApp.
		return (WebApp) rootElement.getChildDomainObject( WEBAPP, WEBAPP );
	}
	public static GenElement getWebAppGenElement( GenContainer genContainer )
	{
		return genContainer.getRoot().getChildElement( WEBAPP, WEBAPP );
	}
	// -------------------------------------------------------------------------
	/**
	 * 
	 * WebAppGenHandler.phaseComplete
	 *
	 * @param phaseName
	 * @param isLastPhase
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public void phaseComplete(String phaseName, boolean isLastPhase)
	{
		// The attribute is null until design-time final processing sets it; null is treated as not
		// yet done.
		Boolean fpComplete = (Boolean)context.getAttribute(FINAL_PROCESSING_COMPLETE);
		// Nothing happens for phases other than the last.
		if (isLastPhase)
		{
			if (context.isDesignTime())
			{
				if (fpComplete == null || !fpComplete)
				{
					// The flag is set before the work so later last-phase calls in this context
					// skip all three steps.
					context.setAttribute(FINAL_PROCESSING_COMPLETE, new Boolean(true));
					createGenElementsForEmptyPageNodes();

					// Now do any "late associations" that seem to be needed to correctly
					// position elements in the Models view

					addLateAssociations();
					
					// There is a special place in the source modeller that records builderCall
					// error and warning messages.  Save those to the webApp as a property
					
					saveBuilderCallErrorsToWebApp();
				}
			}
			else
			{
				// Call phaseCompleted on all Variables whose values observe phase completion
				if (fpComplete == null || !fpComplete)
				{
					// Each variable's internal value is checked, and only PhaseCompleteObserver
					// values are notified.
					for (Iterator varIt=webApp.getVariables(); varIt.hasNext();)
					{
						Variable var = (Variable)varIt.next();
						Object val = var.getInternalValue();
						if (val instanceof PhaseCompleteObserver)
						{
							((PhaseCompleteObserver)val).phaseCompleted();
						}

					}
				}
				// Runs on every last-phase call outside design time, whether or not the
				// notification loop ran.
				webApp.generationComplete();
			}
		}
	}

	// -------------------------------------------------------------------------
	/**
	 * There is a special place in the source modeller that records builderCall
	 * error and warning messages.  Save those to the webApp as a property
	 *
	 */
	private void saveBuilderCallErrorsToWebApp()
	{
		GenerationSource sourceModel = context.getSourceModel();
        // Walks every builder call in the source model, collecting non-empty error and warning
        // messages separately.
        Iterator<BuilderCall> i = sourceModel.getBuilderCalls();

        ArrayList<String> errors = new ArrayList<String>();
        ArrayList<String> warnings = new ArrayList<String>();
        
        while(i.hasNext()) 
        {
            BuilderCall bc = i.next();
            // 1 = error messages, 2 = warning messages
            String msg = bc.getMessage(BuilderCall.SEVERITY_ERROR);
            if (msg != null && msg.length() > 0) errors.add(msg);
            msg = bc.getMessage(BuilderCall.SEVERITY_WARNING);
            if (msg != null && msg.length() > 0) warnings.add(msg);
        }
        
        // Each property is set only when its list is non-empty, so an absent property means no
        // messages of that kind.
        if (errors.size() > 0) 
        {
        	webApp.putProperty("valvatia.GenerationErrors", errors);
        }
        if (warnings.size() > 0) 
        {
        	webApp.putProperty("valvatia.GenerationWarnings", warnings);
        }
	}
	
	// -------------------------------------------------------------------------
	/**
	 * WebAppGenHandler.createGenElementsForEmptyPageNodes
	 *
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createGenElementsForEmptyPageNodes()
	{
		// Without the WebApp GenElement there are no page elements to extend.
		if ( webAppGenElement == null ) return;

		Collection pages = webAppGenElement.getChildElements( "Page" );
		Iterator iter = pages.iterator();
		while (iter.hasNext())
		{
			GenElement pageElement = (GenElement)iter.next();
			// Page children whose domain object is not a PageDomainObject are skipped.
			if (pageElement.getDomainObject() instanceof PageDomainObject)
			{
				PageDomainObject pdo = (PageDomainObject)pageElement.getDomainObject();
				Page page = (Page)pdo.getWebAppObject();
				String builderCallID = pageElement.getBuilderId();

				String style;
				// The style is computed per page; with UI properties present both colors come from
				// them, otherwise from the configured property or the default.
				UIPropertiesAccess props = UIPropertiesAccess.Singleton.propsAccess;
				if (props == null){
					// No UI properties available; fall back to the configured style
					style = BSConfig.getProperty(AVAILELEMENTSTYLE_PROPERTY, AVAIL_ELEMENT_STYLE_DEF);
				} else {
					// For example a property value of "255, 0, 16" becomes "ff0010" before it is
					// put into STYLE_FORMAT.
					String text = getColorString(props, "valvatia.designer.visualeditor_tagtext_color");
					String bg = getColorString(props, "valvatia.designer.visualeditor_tag_color");
					style = StringUtil.printf(STYLE_FORMAT, text, bg);
				}
				// A final copy is needed so the anonymous fixer below can capture the style.
				final String availableElementStyle = style;
				// The walk visits every node of the page contents; unnamed nodes are skipped.
				XmlTreeWalker tw = new XmlTreeWalker(page.getContents());
				IXml node;
				while ((node = tw.getNext()) != null)
				{
					String name = node.getAttribute("name");
					if ( StringUtil.isEmpty(name) ) continue;

					// Every named node gets an entry under "[All Named Elements]" with its design
					// view blocked.
					PageDomainObject domainObject = new PageDomainObject(webApp, page, node);
					domainObject.blockDesignView();
					pageElement.addChildDomainObject("[All Named Elements]", name, pageElement.getBuilderCall(), builderCallID, domainObject);

					// A span or div with no text and no child elements also gets a second,
					// separate entry under "[Unassigned Elements]".
					if ((node.getName().equalsIgnoreCase("span") || node.getName().equalsIgnoreCase("div"))
							&& StringUtil.isEmpty(node.getText())
							&& node.getFirstChildElement() == null){

						domainObject = new PageDomainObject(webApp, page, node);
						// The fixer gives the empty element a visible child of the same tag whose
						// text is the element's name, marked with the sample-data attribute and
						// the chosen style.
						domainObject.setDesignViewFixer(new GraphicalViewSubscriber.DesignViewFixer() {
							
							@Override
							public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
								
								String name = node.getAttribute("name");
								// The name is re-read from the node passed to the fixer, and
								// nothing is added when it is missing or empty.
								if (name != null && name.length() != 0){
									IXml div = node.addChildWithText(node.getName(), name);
									div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
									div.setAttribute("style", availableElementStyle);
								}
								return true;
							}
						});
						
						pageElement.addChildDomainObject("[Unassigned Elements]", name, pageElement.getBuilderCall(), builderCallID, domainObject);
					}

				}
			}
		}
	}
	
	/**
	 * A value tokenized into exactly three parts is read as decimal red, green and blue and joined
	 * as six hex digits; any other shape is returned unchanged. parseInt throws
	 * NumberFormatException for a non-numeric part.
	 */
	private String getColorString(UIPropertiesAccess props, String name){

		String text = props.getString(name);
		String[] colors = StringUtil.tokenize(text, ", ", false);
		if (colors.length == 3){
			int r = Integer.parseInt(colors[0]);
			int g = Integer.parseInt(colors[1]);
			int b = Integer.parseInt(colors[2]);
			text = hexString(r) + hexString(g) + hexString(b);
		}
		return text;
	}
	/**
	 * Pads a single hex digit to two, for example 5 gives "05" while 200 gives "c8".
	 */
	private String hexString(int d){
		String s = Integer.toHexString(d);
		if (s.length() == 1) s = "0" + s;
		return s;
	}
	
	// -------------------------------------------------------------------------
	/**
	 * Do "late associations" to correctly position objects in the Models view.
	 * 
	 * WebAppGenHandler.addLateAssociations
	 *
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void addLateAssociations()
	{
		if (context.isDesignTime()) {

			// Do the "defines" association from a variable to its schema
			for (Iterator iter=webApp.getVariables(); iter.hasNext();) {
				Variable variable = (Variable)iter.next();
				// Only variables that resolve to a schema get the "defines" association.
				Schema schema = WebAppUtil.getSchema(webApp, variable);
				if (schema != null)
					WebAppUtil.addAssociation(variable, schema, variable.getBuilderCall().getBuilderCallID(), "defines", "", 2);
			}

			// Do the "wraps" association from an operation of a data service to the method it wraps, and the operation
			// to the parameters if it defines parameters.
			for (Iterator iterator = webApp.getDataServices(); iterator.hasNext();) {
				DataService service = (DataService)iterator.next();
				// Data services with no GenElement are skipped entirely.
				GenElement svcGE = WebAppUtil.findGenElementFor(webApp, service);
				if (svcGE != null)
				{
					for (Iterator<ServiceOperation> opsIter = service.getOperations(); opsIter.hasNext();)
					{
						ServiceOperation op = opsIter.next();
						// Each operation's element is found by name under the service element, or
						// created as a hidden "Data Service Operation" child that shares the
						// service's builder ID.
						GenElement opGE = svcGE.getChildElement(null,op.getName());
						if (opGE == null)
						{
							opGE = svcGE.addChildDomainObject(null, op.getName(), null, svcGE.getBuilderId(), op);
							opGE.setHiddenType("Data Service Operation");
						}

						String methodName = op.getExecutionMethodName();
						Method method = webApp.getMethod(methodName);
						WebAppUtil.addAssociation(opGE, method, opGE.getBuilderId(), "wraps", null, WebAppUtil.ASSODIR_SOURCE);

						// There are two methods that are wrapped - the WithArgs one and the one without args
						methodName += "WithArgs";
						method = webApp.getMethod(methodName);
						WebAppUtil.addAssociation(opGE, method, opGE.getBuilderId(), "wraps", null, WebAppUtil.ASSODIR_SOURCE);						

						// Each parameter's variable is linked to the operation, and that
						// variable's children are added under the operation element using the
						// parameter name.
						Iterator<ServiceParameter> parameters = op.getParameters();
						while (parameters.hasNext()) {
							ServiceParameter param = parameters.next();
							String varName = param.getVariableName();
							
							Variable var = webApp.getVariable(varName);
							WebAppUtil.addAssociation(opGE, var, opGE.getBuilderId(), "wraps", null, WebAppUtil.ASSODIR_SOURCE);

							WebAppUtil.addVariableChildren(webApp, opGE, param.getName(), varName);
						}
					}
				}
			}		
		}
			
	}
	
	// -------------------------------------------------------------------------
	/**
	 * 
	 * WebAppGenHandler.doBuilderCall
	 *
	 * @param builderCall
	 */
	public void doBuilderCall( BuilderCall builderCall )
	{
		// The WebApp is told the current builder call and the call gets the resolver before the
		// builder runs.
		webApp.setBuilderCall(builderCall);
		builderCall.setPropertyResolver(propertyResolver);
		
		Object bldrObj = builderCall.getClassInstance(BUILDER_CLASS_STRING);
		// A missing instance and an instance of the wrong type each throw ModelGenerateException,
		// naming the class from the builder definition.
		if (bldrObj == null)
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString( "WebAppGenHandler.class_lookup_failed" ); //$NON-NLS-1$
			String s = StringUtil.printf( fmt, className );
			throw new ModelGenerateException( s );
		}
		if (! (bldrObj instanceof WebAppBuilder))
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString( "WebAppGenHandler.not_webapp_builder" ); //$NON-NLS-1$
			String s = StringUtil.printf( fmt, className );
			throw new ModelGenerateException( s );
		}
		
		WebAppBuilder builder = (WebAppBuilder)bldrObj;
		// The builder receives the shared context, the WebApp and the call's inputs.
		builder.doBuilderCall( context, webApp, builderCall, builderCall.getBuilderInputs());
	}

	/**
	 * 
	 * WebAppGenHandler.getDesignTimeWebApp
	 *
	 * @param regenSettings
	 * @return
	 */
	protected WebAppImplDesignTime getDesignTimeWebApp(RegenSettings regenSettings) {
		// Protected factory methods let a subclass supply its own WebApp variant for each mode.
		WebAppImplDesignTime webAppDT = new WebAppImplDesignTime(regenSettings, context);
		return webAppDT;
	}
	
	/**
	 * 
	 * WebAppGenHandler.getWebApp
	 *
	 * @param regenSettings
	 * @return
	 */
	protected WebAppImpl getWebApp(RegenSettings regenSettings) {
		WebAppImpl webApp = new WebAppImpl(regenSettings, context);
		return webApp;
	}

	/**
	 * @param webApp
	 * @param builderCall
	 */
	private void addDefaultTheme(WebApp webApp, BuilderCall builderCall) {
		// No theme is set when there is no default theme.
		Theme theme = Theme.getDefaultTheme();
		if (theme != null) webApp.setTheme(theme, builderCall);
	}

}
