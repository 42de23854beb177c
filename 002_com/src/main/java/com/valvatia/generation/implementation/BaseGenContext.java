/*
 * Generates a model by running its builder calls phase by phase. performGenerationPhase first runs
 * the construction phase over the source model's calls, with optional extra calls before and after
 * them. Later phases run the calls that were deferred to them. After each phase, every gen handler
 * used so far and then the domain handler get phaseComplete. Each call goes through
 * internalInvokeBuilder, which keeps a call stack, checks the call's definition and inputs, and
 * dispatches to a cached GenHandler named by that definition. At design time, failures become
 * error messages on the builder call; at runtime they are logged and rethrown wrapped.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.implementation.SimpleDependency;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DomainHandler;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenHandler;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

public class BaseGenContext implements GenContext
	{
	/**
	 * Static, so once set it turns design time on for every context constructed afterwards,
	 * whatever the constructor argument says.
	 */
	private static boolean bForceDesignTime = false;
	public static void forceDesignTime (boolean b)
		{
		bForceDesignTime = b;
		}
	
	protected GenContainer genContainer;
	protected boolean bIsDesignTime;
	protected ProfileData profileData;
	/**
	 * The phase that calls currently run under; invokeBuilder temporarily switches it to
	 * Construction and restores it afterwards.
	 */
	protected String generationPhase;
	/**
	 * The phase that performGenerationPhase is actually executing; unlike generationPhase it is
	 * not changed by nested invokeBuilder calls.
	 */
	protected String realGenerationPhase;
	protected GenerationSource sourceModel;
	/**
	 * Free-form per-generation values; internalInvokeBuilder reads the "BS_HTTPRequest" entry for
	 * call tracing.
	 */
	protected HashMap<String, Object> attributes = new HashMap<String,Object>();
	/**
	 * Handler cache keyed by gen handler class name, so each handler class is created and
	 * initialized once per context.
	 */
	protected HashMap<String, GenHandler> handlers = new HashMap<String,GenHandler>();
	/**
	 * The same handlers in order of first use, which is the order they receive phaseComplete.
	 */
	protected List<GenHandler> handlerList = new ArrayList<GenHandler>();
	protected DomainHandler domainHandler;
	/**
	 * Builder calls queued by phase name; each list is removed from the map when its phase runs.
	 */
	protected HashMap<String, ArrayList<BuilderCall>> deferredBuilderCalls = new HashMap<String,ArrayList<BuilderCall>>();

	// property names for getting domain handler class names from BSConfig
	// the first is the domain handler, the second is the "default domain handler"
	// a specific domain handler can be identified with PROP_DOMAIN_HANDLER
	// if this is not found it will use PROP_DEFAULT_DOMAIN_HANDLER if exists, 
	// if that does not exist it will use the DEFAULT_DEFAULT_DOMAIN_HANDLER
	public static final String PROP_DOMAIN_HANDLER = "valvatia.settings.domainhandlerclass";
	public static final String PROP_DEFAULT_DOMAIN_HANDLER = "valvatia.settings.defaultdomainhandlerclass";
	public static final String DEFAULT_DEFAULT_DOMAIN_HANDLER = "com.valvatia.builders.webapp.foundation.WebAppDomanHandler";

	/**
	 * When true, the id of every successfully started builder definition is recorded on the
	 * BaseGenContainer.
	 */
	private boolean saveBuilderDefIDs = false;
	private LogTracingHelper logHelper;


	public BaseGenContext(GenContainer genContainer, boolean bIsDesignTime, ProfileData profileData, GenerationSource sourceModel)
		{
		this.genContainer = genContainer;
		// Design time is on if either the argument or the static force flag is set.
		this.bIsDesignTime = bIsDesignTime | bForceDesignTime;
		this.sourceModel = sourceModel;
		this.profileData = profileData;
		// This must come after sourceModel and bIsDesignTime are assigned, because
		// buildDefaultProfileData reads both.
		if (profileData==null) buildDefaultProfileData();
		realGenerationPhase = null;
		generationPhase = null;
		// This tests the constructor argument, not the field, so forced design time alone does not
		// turn on definition-id saving.
		if (bIsDesignTime && genContainer instanceof BaseGenContainer)
			saveBuilderDefIDs = true;
		try
        {
            // Tracing is optional; if the helper class cannot be loaded or fails, logHelper stays
            // null and internalInvokeBuilder skips tracing.
            logHelper = LogTracingHelper.getBuildCallsTracingHelper(sourceModel.getModelID());
        }
        catch (NoClassDefFoundError ex)
        {
            logHelper = null;
        }
        catch (Exception ex)
        {
            logHelper = null;
        }
		
		// find the specific domain handler
		String domainHandlerName = BSConfig.getProperty(PROP_DOMAIN_HANDLER, null);
		// if no specific domain handler, find the default domain handler
		if (domainHandlerName==null || domainHandlerName.length() == 0)
			domainHandlerName = BSConfig.getProperty(PROP_DEFAULT_DOMAIN_HANDLER, DEFAULT_DEFAULT_DOMAIN_HANDLER);

		// if the default domain handler and specific were both not found, throw an exception
		if (domainHandlerName == null || domainHandlerName.length() == 0)
			{
			String msg = Messages.getString("BaseGenContext.11");
			throw new ModelGenerateException(msg);
			}

		// create the domain handler
		domainHandler = (DomainHandler)getClassInstance(domainHandlerName);
		if (domainHandler == null)
			{
			String msg = StringUtil.printf(Messages.getString("BaseGenContext.0"), domainHandlerName);
			throw new ModelGenerateException(msg);
			}

		// initialize the domain handler
		domainHandler.initialize(this, genContainer);
		}


	public GenContainer getGenContainer()
		{
		return genContainer;
		}


	public boolean isDesignTime()
		{
		return bIsDesignTime;
		}


	public ProfileData getProfileData()
		{
		return profileData;
		}


	public void setProfileData(ProfileData pd)
		{
		profileData = pd;
		}


	public String getGenerationPhase()
		{
		return generationPhase;
		}


	public GenerationSource getSourceModel()
		{
		return sourceModel;
		}


	public BuilderInputs makeBuilderInputs()
		{
		return new XmlBuilderInputs(XmlUtil.create("BuilderInputs"));
		}


	public void invokeBuilder(BuilderCall parent, String builderDefID, BuilderInputs builderInputs)
		{
		invokeBuilderBC(parent, builderDefID, builderInputs);
		}

	
	/**
	 * The child is wrapped as a ChildBuilderCall and returned so the caller can inspect its
	 * messages; running it goes through invokeBuilder, so any calls deferred to finished phases
	 * are flushed afterwards.
	 */
	public BuilderCall invokeBuilderBC(BuilderCall parent, String builderDefID, BuilderInputs builderInputs)
		{
		BuilderCall child = new ChildBuilderCall(parent, builderDefID, builderInputs);
		invokeBuilder(child);
		return child;
		}


	public BuilderCall makeChildBuilderCall(BuilderCall parent, String builderDefID, BuilderInputs builderInputs)
		{
		return new ChildBuilderCall(parent, builderDefID, builderInputs);
		}


	public void internalInvokeBuilder(BuilderCall builderCall)
		{
		// Pushed first so that handlers and getCurrentBuilderCall see this call while it runs;
		// every path out of this method pops it again.
		pushBuilderCall(builderCall);
		BuilderDef bDef = builderCall.getBuilderDef();
		String err = null;
		// No definition means the builder id could not be resolved; the call is not dispatched,
		// only marked with an error.
		if (bDef==null)
			{
			String bDefID = ((BuilderCallInternal)builderCall).getBuilderDefID();
			err = StringUtil.printf(Messages.getString("BaseGenContext.1"), bDefID);
			}
		else if (bIsDesignTime)
			err = checkRequiredInputs(builderCall, bDef);
		
		if (err!=null)
			{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
			}
		else
			{
			try
				{
				if (saveBuilderDefIDs)
					((BaseGenContainer)genContainer).addBuilderDefID(builderCall.getBuilderDef().getID());
				// Deprecation warnings go only to top-level calls, not to calls made by other
				// builders through ChildBuilderCall.
				if (!(builderCall instanceof ChildBuilderCall) &&
					builderCall.getBuilderDef().isDeprecated())
					{
					String deprecationMessage = builderCall.getBuilderDef().getDeprecationMessage();
					if (deprecationMessage!=null && deprecationMessage.length()>0)
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("BaseGenContext.12") + "  " + deprecationMessage);
					else
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("BaseGenContext.12"));
					}
				// getHandler may return null after adding its own error message, in which case
				// nothing is dispatched.
				GenHandler handler = getHandler(builderCall);
				if (handler != null)
					handler.doBuilderCall(builderCall);
				}
			catch (Exception ex)
				{
				err = ex.getMessage();
				if (err==null || err.length()==0) err = ex.getClass().getName();
				err = StringUtil.printf(Messages.getString("BaseGenContext.2"), err);
				// At runtime the failure is logged and rethrown with the container attached; the
				// stack is popped first so it stays balanced.
				if (!bIsDesignTime)
					{
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					WrappedException wrappedException = new WrappedException (ex,err);
					wrappedException.putProperty("valvatia.GenContainer",genContainer);
					popBuilderCall();
					throw wrappedException;
					}
				// At design time the message also lists missing required inputs and the full stack
				// trace, then it is attached to the call instead of being thrown.
				String err2 = checkRequiredInputs(builderCall, bDef);
				if (err2!=null)
					err = StringUtil.strcat(err, "\n", err2);
				err2 = StringUtil.getStackTraceAsString(ex);
				if (err2!=null) err = StringUtil.strcat(err, "\n", err2);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
				LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
				}
			catch (Throwable ex)
				{
				// Covers Errors and other non-Exception throwables, which get the same
				// runtime/design-time split but no formatted prefix or stack-trace text.
				System.out.println(Messages.getString("BaseGenContext.3"));
				ex.printStackTrace();
				err = ex.getMessage();
				if (err==null || err.length()==0) err = ex.getClass().getName();
				if (!bIsDesignTime)
					{
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					WrappedException wrappedException = new WrappedException (ex,err);
					wrappedException.putProperty("valvatia.GenContainer",genContainer);
					popBuilderCall();
					throw wrappedException;
					}
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			}
		// Each call is traced with its inputs and final error text, null on success, and
		// "[unknown]" stands in when the definition is missing.
		if (logHelper!=null)
            {
            HttpServletRequest request = 
                (HttpServletRequest)getAttribute("BS_HTTPRequest");
            String builderID = bDef==null ? "[unknown]" : bDef.getID();
            String inputsStr = builderCall.getBuilderInputs().toString();
            logHelper.logBuilderCall(request,sourceModel.getModelID(),
                builderID,builderCall.getBuilderCallID(),inputsStr,err);
            }
		popBuilderCall();
		}


	/**
	 * Returns null when all required inputs have values; otherwise it returns one message naming
	 * each missing input's prompt, or its name when the prompt is empty. For example, missing
	 * prompts "Name" and "Page" give the BaseGenContext.5 text formatted with "Name", followed by
	 * ", Page".
	 */
	private String checkRequiredInputs(BuilderCall builderCall, BuilderDef bDef)
		{
		String err = null;
		BuilderInputs inputs = builderCall.getBuilderInputs();
		Iterator iter = bDef.getInputDefinitons().iterator();
		while (iter.hasNext())
			{
			BuilderInputDefinition biDef = (BuilderInputDefinition)iter.next();
			if (biDef.isRequired())
				{
				if (!XmlBuilderInputDefinition.hasValue(inputs, biDef.getName(), biDef.getType()))
					{
					// For the model with id "_WizardTempOutputModel", missing required inputs are
					// not reported; for an XmlBuilderInputDefinition of type 0, the definition
					// also gets the string "a".
					if ("_WizardTempOutputModel".equals(sourceModel.getModelID()))
						{
						if (biDef instanceof XmlBuilderInputDefinition
							&& 0 == biDef.getType())
							{
							((XmlBuilderInputDefinition)biDef).setString("a");
							}
						continue;
						}
					String prompt = biDef.getPrompt();
					if (prompt==null || prompt.length()==0)
						prompt = biDef.getName();
					if (err == null)
						err = StringUtil.printf(Messages.getString("BaseGenContext.5"), prompt);
					else
						err = StringUtil.strcat(err, ", ", prompt);
					}
				}
			}
		return err;
		}


	public void invokeBuilder(BuilderCall builderCall)
		{
		String saveGenPhase = generationPhase;
		try
			{
			// Direct invocations always run under Construction, so a nested call can defer itself
			// even while a later phase is running.
			generationPhase = "Construction";
			internalInvokeBuilder(builderCall);
			// Unless the real or saved phase is Construction, calls deferred to phases that
			// already finished, or to the current real phase, would otherwise never run, so they
			// are run here in finishing order.
			if ((realGenerationPhase!="Construction") && (saveGenPhase!="Construction"))
				{
				List<String> phasesToCheck = new ArrayList<String>(finishedPhases);
				phasesToCheck.add(realGenerationPhase);
				
				Iterator<String> i = phasesToCheck.iterator();
				while(i.hasNext())
					{
					String finishedPhase = i.next();
					ArrayList<BuilderCall> calls;
					// This is a loop because calls run here may defer more calls to the same phase
					// name; it stops once no list is left under that name.
					while ((calls = deferredBuilderCalls.remove(finishedPhase)) != null)
						{
						// Setting the phase lets the deferred calls see the phase they were
						// deferred to, and it makes deferBuilderCall reject a re-deferral to that
						// same phase.
						generationPhase = finishedPhase;
						for (int index=0; index < calls.size(); index++)
							{
							BuilderCall bCall = calls.get(index);
							internalInvokeBuilder(bCall);
							}
						}
					}
				}
			}
		finally
			{
			// The caller's phase is restored even when a call throws at runtime.
			generationPhase = saveGenPhase;
			}
		}


	public void deferBuilderCall(String toPhase, BuilderCall builderCall)
		{
		// generationPhase must be set, meaning a phase or invokeBuilder is running; deferring to
		// the phase already running is reported as an error on the call.
		if (generationPhase.equals(toPhase))
			{
			String msg = StringUtil.printf(Messages.getString("BaseGenContext.6"), toPhase);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
		else if ((finishedPhases.contains(toPhase)) && (generationPhase==realGenerationPhase))
			{
			String msg = StringUtil.printf(Messages.getString("BaseGenContext.7"), toPhase);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
		else
			{
			ArrayList calls = deferredBuilderCalls.get(toPhase);
			if (calls == null)
				{
				calls = new ArrayList<BuilderCall>();
				deferredBuilderCalls.put(toPhase, calls);
				}
			// The same call is queued at most once per phase, as judged by the list's equals
			// check.
			if (!calls.contains(builderCall))
				calls.add(builderCall);
			}
		}
	

	public Object getAttribute(String name)
		{
		return attributes.get(name);
		}

		
	public void setAttribute(String name, Object value)
		{
		attributes.put(name, value);
		}


	public Object getClassInstance(String className)
		{
		return ExemplarManager.getClassInstance(className);
		}


	/**
	 * Returns null, without a message, when the call has no definition. A handler is created and
	 * initialized only on first use, with the call that first needed it; after that the cached
	 * instance is reused.
	 */
	public GenHandler getHandler(BuilderCall bCall)
		{
		BuilderDef bDef = bCall.getBuilderDef();
		if (bDef == null) return null;
		String handlerName = bDef.getGenHandlerClassName();
		GenHandler handler = handlers.get(handlerName);
		if (handler==null)
			{
			handler = (GenHandler)getClassInstance(handlerName);
			// An unloadable handler is not cached, so every later call naming it retries the load
			// and gets its own error.
			if (handler==null)
				{
				String message = StringUtil.printf(Messages.getString("BaseGenContext.8"), handlerName);
				bCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				}
			else
				{
				handlers.put(handlerName, handler);
				handlerList.add(handler);
				handler.initialize(this, getGenContainer(), bCall);
				}
			}
		return handler;
		}


	public void releaseSourceModelXml()
		{
		// Frees each source builder call's model XML; it covers only the source model's calls, not
		// extra or deferred ones.
		Iterator iter = sourceModel.getBuilderCalls();
		while (iter.hasNext())
			{
			BuilderCallInternal bci = (BuilderCallInternal)iter.next();
			bci.clearModelXml();
			}
		}
	
	/**
	 * Insertion-ordered, so invokeBuilder's flush replays deferred calls in the order their phases
	 * finished.
	 */
	private Set<String> finishedPhases = new LinkedHashSet<String>();

	public GenContainer performGenerationPhase(String phase, boolean isLastPhase)
		{
		realGenerationPhase = phase;
		generationPhase = phase;
		ArrayList<BuilderCall> currentList;
		// A null phase is treated as Construction. Only this phase reads the source model; every
		// other phase runs only what was deferred to it.
		if (phase == null || phase.equals("Construction"))
			{
			realGenerationPhase = "Construction";
			generationPhase = "Construction";
			phase = "Construction";
			Iterator<BuilderCall> iter = sourceModel.getBuilderCalls();
			currentList = new ArrayList<BuilderCall>();
			listToClearXml = new ArrayList<BuilderCallInternal>();
			// The resulting order is preceding calls, then source calls, then following calls; the
			// extra calls skip the profile handling below.
			if (precedeList != null)
				currentList.addAll(precedeList);
			// If in design time, update the builder calls
			if (bIsDesignTime)
				{
				// clear the model dependencies
				sourceModel.addDependency(null, null);
				// clear the external model properties
				sourceModel.addExternalModelProperty(null, null);
				while (iter.hasNext())
					{
					BuilderCallInternal bCall = (BuilderCallInternal)iter.next();
					// clear any error or warning messages that might be present so they don't
					// get appended multiple times
					bCall.clearMessage(1);
					// Both clears run before the call is re-run, so messages from an earlier
					// generation are not kept alongside the new ones.
					bCall.clearMessage(2);
					// clear out the builder implementation instance
					bCall.clearClassInstance();
					// remove any existing gen handler data
					bCall.setGenHandlerData(null);
					// Update inputs from profiled ones
					bCall = bCall.updateBuilderInputs(profileData);
					// A null result drops the call from this generation.
					if (bCall!=null) currentList.add(bCall);
					}
				}
			else
				{
				while (iter.hasNext())
					{
					BuilderCallInternal bCall = (BuilderCallInternal)iter.next();
					// At runtime a profiled generation copy is run instead of the source call, and
					// it is remembered so its XML can be freed after the last phase.
					bCall = bCall.constructGenerationVersion(profileData);
					if (bCall!=null)
						{
						currentList.add(bCall);
						listToClearXml.add(bCall);
						}
					}
				}
			if (followList != null)
				currentList.addAll(followList);
			}
		else
			{
			// Null when nothing was deferred to this phase; the handlers are still notified below.
			currentList = deferredBuilderCalls.remove(phase);
			}
		if (currentList!=null)
			{
			// The index loop re-reads the size on every pass, so calls appended to the list while
			// it runs are also executed.
			for (int index=0; index < currentList.size(); index++)
				{
				BuilderCall bCall = currentList.get(index);
				internalInvokeBuilder(bCall);
				}
			}
		// Only handlers already used by some builder call are notified, in order of first use.
		for (int i=0; i < handlerList.size(); i++)
			{
			GenHandler genHandler = handlerList.get(i);
			String err;
			try
				{
				genHandler.phaseComplete(phase, isLastPhase);
				}
			catch (Exception ex)
				{
				err = ex.getMessage();
				if (err==null || err.length()==0) err = ex.getClass().getName();
				err = StringUtil.printf(Messages.getString("BaseGenContext.9"), err);
				if (!bIsDesignTime)
					{
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					throw new WrappedException (ex,err);
					}
				// The builder-call stack is usually empty between calls, so the message is
				// attached only if a call is still current.
				genContainer.addException(ex);
				String err2 = StringUtil.getStackTraceAsString(ex);
				if (err2!=null) err = StringUtil.strcat(err, "\n", err2);
				BuilderCall bc = getCurrentBuilderCall();
				if (bc != null)
					bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			catch (Throwable ex)
				{
				System.out.println(Messages.getString("BaseGenContext.10"));
				ex.printStackTrace();
				err = ex.getMessage();
				if (err==null || err.length()==0) err = ex.getClass().getName();
				if (!bIsDesignTime)
					{
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					throw new WrappedException (ex,err);
					}
				genContainer.addException(ex);
				BuilderCall bc = getCurrentBuilderCall();
				if (bc != null)
					bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			}
		// The domain handler is notified after all gen handlers.
		if (domainHandler != null)
			{
			try
				{
				domainHandler.phaseComplete(phase, isLastPhase);
				}
			catch (Throwable ex)
				{
				if (!bIsDesignTime)
					{
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					throw new WrappedException (ex);
					}
				genContainer.addException(ex);
				String err = StringUtil.getCompleteExceptionText(ex);
				BuilderCall bc = getCurrentBuilderCall();
				if (bc != null)
					bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			}

		// The phase is recorded only after all notifications, so a deferral to it during
		// phaseComplete is still rejected as targeting the current phase.
		finishedPhases.add(phase);

		// Model XML is freed only after the last runtime phase, and it is kept while builder-call
		// timing tracing is enabled.
		if (!bIsDesignTime && isLastPhase && !BuilderCallTimingTrace.isEnabled())
			{
			if (listToClearXml != null)
				{
				for (BuilderCallInternal bc : listToClearXml)
					{
					bc.clearModelXml();
					}
				}
			sourceModel.clearModelXml();
			}
		return genContainer;
		}

	private List<BuilderCall> precedeList, followList;

	public void addDependency(String type, String id)
		{
		if (StringUtil.isEmpty(id))
			{
			return;
			}
        if (bIsDesignTime && sourceModel != null && id.indexOf("${")<0 && id.indexOf("http://")<0)
			{
			// strip double quotes from the id
			id = StringUtil.replace(id, "\"", "");
			// Only add the dependency if no equal SimpleDependency is already present in the model,
			// so duplicates don't end up in the model's dependencies.
			Iterator modelDependencies = sourceModel.getDependencies().iterator();
			SimpleDependency newSimpleDependency = new SimpleDependency(type, id);
			boolean foundDuplicate = false;
			while (modelDependencies.hasNext())
				{
				SimpleDependency modelDependency = (SimpleDependency)modelDependencies.next();
				if (modelDependency.equals(newSimpleDependency))
					{
					foundDuplicate = true;
					break;
					}
				}
			if (!foundDuplicate)
				{
				sourceModel.addDependency(type, id);
				}
			return;
			}
		}

	public void addExternalModelProperty(String propertyName, String propertyValue)
		{
		// External model properties are recorded only at design time; at runtime the call does
		// nothing.
		if (bIsDesignTime && sourceModel != null)
			{
			sourceModel.addExternalModelProperty(propertyName, propertyValue);
			}
		}


	/**
	 * buildDefaultProfileData
	 * 
	 * This is used when a generation context is built without a ProfileData argument.
	 * It uses the default profile of each profile set of the source model.
	 */
	private void buildDefaultProfileData()
		{
		// At design time the stored profile set names are cleared before being read back.
		if (isDesignTime())
			{
			// clear out all of the profile settings
			sourceModel.clearProfileSetNames();
			}
		List<String> profileSetNames = sourceModel.getProfileSetNames();
		List<String> runtimeProfileSetNames = sourceModel.getRuntimeProfileSetNames();
		// If the model is using profile sets, then use the default profile of each profile set
		Map<String, String> explicitProfiles = null;
		// Every profile set is pinned to its profile named "Default"; with no sets,
		// explicitProfiles stays null.
		if (!profileSetNames.isEmpty())
			{
			explicitProfiles = new HashMap<String, String>();
			for (String name : profileSetNames)
				{
				explicitProfiles.put(name, "Default");
				}
			}

		ProfileDataManager profileDataManager = new ProfileDataManager(null, null);
		profileData = profileDataManager.buildProfileDataSet(profileSetNames, runtimeProfileSetNames, explicitProfiles, sourceModel.getModelID(), isDesignTime());
		}


	
	//############################################################################################
	/* Builder Call Stack Management */
	private Stack<BuilderCall> builderCallStack = new Stack<BuilderCall>();

	/**
	 * Returns null when no builder call is running, for example between calls during phase
	 * notifications.
	 */
	public BuilderCall getCurrentBuilderCall()
		{
		BuilderCall result = null;
		if (builderCallStack.size() > 0)
			{
			result = builderCallStack.peek();
			}
		return result;
		}


	/**
	 * Pushes and pops must pair up, because each one also opens or closes a timing-trace entry;
	 * popping an empty stack throws EmptyStackException.
	 */
	public void pushBuilderCall(BuilderCall builderCall)
		{
		BuilderCallTimingTrace.beginCall(builderCall);
		builderCallStack.push(builderCall);
		}


	public void popBuilderCall()
		{
		BuilderCallTimingTrace.finishCall();
		builderCallStack.pop();
		}

	/**
	 * Filled only by a runtime construction phase, and null until then.
	 */
	private List<BuilderCallInternal> listToClearXml;

    
    /**
     * Sets builder calls that run before and after the source model's builder calls
     * during the construction phase.
     */
    public void setExtraBuilderCalls (List<BuilderCall> precedeList, List<BuilderCall> followList)
        {
        // These lists are read only when the construction phase builds its call list, so they must
        // be set before it runs.
        this.precedeList = precedeList;
        this.followList = followList;
        }

	}
