/*
 * Runs page automation builder calls during generation, either at once or by queuing them per
 * phase and running the queue when phaseComplete fires. doBuilderCall checks the builder class and
 * lets WebAppBuilder implementations make their web app call first. It then chooses between
 * running and queuing by phaseCompleteFlag, the builder definition ID, the phase and
 * finalProcessPageTiming. When Construction completes, it reads the timing from the global runtime
 * agent and runs the queued calls. It then matches, configures and generates every page reference
 * held by the shared helper. Queued calls go into one list during Construction and another in
 * later phases; getCurrentBuilderObjects picks the list by the context's current phase.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class is the gen handler for Page Automation pages and contains much of 
 * the page automation logic.  This must be a GenHandler and not a regular
 * builder because it may queue up some processing of data for later generation
 * at the end of construction.
 */
public class PageAutomationGenHandler extends WebAppGenHandler
{
  /**
   * Builder definition ID of PageAutomationGenerationManager; when the timing is not 1, its calls
   * outside Construction are queued instead of run.
   */
  private static final String PAGM_ID = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager";
  /**
   * Calls queued during the Construction phase.
   */
  private List builderObjectsPhase1 = new ArrayList();
  /**
   * Calls queued in any phase other than Construction.
   */
  private List builderObjectsPhase2 = new ArrayList();
  private AutomationHelper helper = null;
  /**
   * True only while phaseComplete runs, so any builder call handled during that time runs at once
   * instead of being queued.
   */
  private boolean phaseCompleteFlag = false;
  /**
   * Starts at 1 and is replaced by the global runtime agent's value when Construction completes. A
   * value of 2 adds special-control pre-generation and re-runs the queue in PostConstruction.
   */
  private int finalProcessPageTiming = 1;

  public void initialize(GenContext context, GenContainer genContainer, BuilderCall builderCall)
  {
    super.initialize(context, genContainer, builderCall);
    // This one helper is passed to every page automation builder call and later supplies the page
    // references processed in phaseComplete.
    helper = new AutomationHelper(webApp);
  }
  
  /**
   * This is the method called to handle a webapp builder call during construction.
   * A page automation builder call is either run directly or queued up and run
   * when the current phase completes.
   * @param builderCall
   */  
  public void doBuilderCall(BuilderCall builderCall)
  {
    webApp.setBuilderCall(builderCall);
    builderCall.setPropertyResolver(propertyResolver);
    
    // The builder object comes from the BuilderClassName builder data; a failed lookup is reported
    // with that class name.
    Object bldrObj = builderCall.getClassInstance("BuilderClassName");
    if (bldrObj == null)
    {
      BuilderDef builderDef = builderCall.getBuilderDef();
      String className = builderDef.getBuilderDataString("BuilderClassName");
        
      String s = Res.getString("PageAutomationGenHandler.Lookup_of_builder_class__6"); 
      s = StringUtil.printf(s, className);
      throw new ModelGenerateException(s);
    }
    
    // Only PageAutomationBuilder implementations can be run or queued here.
    if (!(bldrObj instanceof PageAutomationBuilder))
    {
      BuilderDef builderDef = builderCall.getBuilderDef();
      String className = builderDef.getBuilderDataString("BuilderClassName");
        
      String s = Res.getString("PageAutomationGenHandler.PageAutomationGenHandler__builder_class__3"); 
      s = StringUtil.printf(s, className);
      throw new ModelGenerateException(s);
    }
    
    PageAutomationBuilder builder = (PageAutomationBuilder)bldrObj;
    String builderDefID = builderCall.getBuilderDef().getID();

    // Example: with the flag false, a call during Construction is queued. In PostConstruction with
    // timing 1 every call runs. With timing 2 only PAGM_ID calls are queued and others run.
    // DataPageAgentModifier calls always run.
    boolean justRunIt = phaseCompleteFlag;
    if (builderDefID.equals("com.valvatia.builders.webapp.pageautomation.DataPageAgentModifier"))
      justRunIt = true;
    else if (!justRunIt && !context.getGenerationPhase().equals("Construction"))
    {
      if (finalProcessPageTiming == 1)
        justRunIt = true;
      else if (!builderDefID.equals(PAGM_ID))
        justRunIt = true;
    }
    
    // Builders that are also web app builders get their web app call first.
    if (builder instanceof WebAppBuilder)
      ((WebAppBuilder)builder).doBuilderCall(context, webApp, builderCall, builderCall.getBuilderInputs());
    
    if (justRunIt)
    {
      builder.doBuilderCall(context, helper, builderCall, builderCall.getBuilderInputs());
    }
    else
    {
      // Queue the call to run when the current phase completes.
      List builderObjects = getCurrentBuilderObjects();
      BuilderObject builderObject = new BuilderObject(builderCall, builder);
      // Duplicates are detected by BuilderCall identity, so re-issuing the same call does not
      // queue it twice.
      if (! builderObjects.contains(builderObject))
        builderObjects.add(builderObject);
    }
    
  }
  
  /**
   * Because the choice follows the current phase, deferred calls run only from the list of the
   * phase that is completing.
   */
  private List getCurrentBuilderObjects()
  {
    return context.getGenerationPhase().equals("Construction") ? builderObjectsPhase1 : builderObjectsPhase2;
  }
  
  private void checkForAgentOverrides(PageReference pageReference)
  {
    DataSourceManager dataSourceMgr = getGlobalDataSourceManager(context);
    RuntimeAgent runtimeAgent = getGlobalRuntimeAgent(context);
    
    // Overrides are applied only when at least one global object is set in the context; each one
    // found is put on every element the walker visits.
    if (dataSourceMgr != null || runtimeAgent != null)
    {
      ContentTreeWalker ctw = new ContentTreeWalker(pageReference);
      for (Element element = ctw.getCurrent(); element != null; element = ctw.next())
      {
        if (dataSourceMgr != null)
          element.putLocalProperty("DataSourceManager", dataSourceMgr);
        if (runtimeAgent != null)
          element.putLocalProperty("RuntimeAgent", runtimeAgent);
      }
    }
  }
  
  private static void checkForValidatedInputFields(PageReference pageReference)
  {
    // Pages with validated input fields keep their own placements; the others get 0 for both
    // placement properties on every element.
    if (!pageReference.hasValidatedInputFields())
    {
      Integer noExtraColumns = new Integer(0);
    
      ContentTreeWalker tw = new ContentTreeWalker(pageReference);
      for (Element element = tw.getCurrent(); element != null; element = tw.next())
      {
        element.putLocalProperty("RequiredPromptPlacement", noExtraColumns);
        element.putLocalProperty("ValidationErrorPlacement", noExtraColumns);
      }
    }
  }
  
  /**
   * Process call from end-of-construction helper variable 
   * generation processing to finish page processing which could
   * not be done before end-of-construction.
   */
  public void phaseComplete(String phaseName, boolean isLastPhase)
  {
    phaseCompleteFlag = true;
    
    // A null phase name is treated the same as Construction.
    if (phaseName == null || phaseName.equals("Construction"))
    {
      RuntimeAgent runtimeAgent = getGlobalRuntimeAgent(context);
      if (runtimeAgent != null)
        finalProcessPageTiming = runtimeAgent.finalProcessPageTiming();
      
      // Run the builder calls queued up for this phase.
      runDeferredBuilderCalls();
      
      // Do phase one processing for all page automation pages
      Collection refs = helper.getPageReferences();
      Iterator iter = refs.iterator();
      while (iter.hasNext())
      {
        PageReference pageReference = (PageReference)iter.next();
        // Matching comes first, then the overrides and placement defaults, so generateNode sees
        // all of them.
        AutomationHelper.matchElementsToPage(pageReference);
        checkForAgentOverrides(pageReference);
        checkForValidatedInputFields(pageReference);
        try
        {
          pageReference.generateNode(null);
          
          if (finalProcessPageTiming == 2)
          {
            ContentTreeWalker tw = new ContentTreeWalker(pageReference);
            while (tw.hasNext())
            {
              Element element = tw.next();
              if (element instanceof Leaf)
              {
                Leaf leaf = (Leaf)element;
                
                // The saved type is restored for non-special leaves. Special leaves have their JSP
                // generated now and fall back to blank if still special afterwards.
                int saveControlType = leaf.getInternalControlType();
                int controlType = leaf.chooseAndLockControlType();
                if (controlType == Element.CT_SPECIAL)
                {
                  RuntimeAgent agent = leaf.getRuntimeAgent();
                  // The flag is set only around generateJSP and reset right after, so it covers
                  // this early generation alone.
                  leaf.putLocalProperty("SkipJSPPostProcessing", Boolean.TRUE);
                  agent.generateJSP(leaf, context, null);
                  leaf.putLocalProperty("SkipJSPPostProcessing", Boolean.FALSE);
                  
                  controlType = leaf.getInternalControlType();
                  if (controlType == Element.CT_SPECIAL)
                    leaf.setControlType(Element.CT_BLANK);
                }
                else
                  leaf.setControlType(saveControlType);
              }
            }
          }
        }
        catch (Exception ex)
        {
          // A failure on one page is added as an error on that page's builder call, and the loop
          // goes on to the next page.
          BuilderCall bc = pageReference.getBuilderCall();
          if (bc != null)
          {
            String msg = StringUtil.printf(Res.getString("PageAutomationGenHandler.2"), pageReference.getName());
            msg = msg + "\n" + StringUtil.getCompleteExceptionText(ex);
            bc.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          }
        }
      }
    }
    else if (phaseName.equals("PostConstruction") && 
             finalProcessPageTiming == 2)
    {
      // With timing 2, this runs the PostConstruction queue, where PAGM_ID calls were held.
      runDeferredBuilderCalls();
    }
    
    // Page references are released only after the last phase and never at design time.
    if (isLastPhase && !context.isDesignTime())
      helper.releasePageReferences();
    
    phaseCompleteFlag = false;
  }
  
  private void runDeferredBuilderCalls()
  {
    // The context must be a BaseGenContext, since the deferred call has to be pushed onto its call
    // stack.
    BaseGenContext baseGenContext = (BaseGenContext)context;
    
    List builderObjects = getCurrentBuilderObjects();
    for (Iterator iter = builderObjects.iterator(); iter.hasNext();)
    {
      BuilderObject bo = (BuilderObject)iter.next();
      BuilderCall builderCall = bo.builderCall;
      
      webApp.setBuilderCall(builderCall);
    
      // The deferred call is pushed on the context only while it runs.
      baseGenContext.pushBuilderCall(builderCall);
      // The finally block pops the call even when the builder throws, keeping the context's call
      // stack balanced.
      try
      {
        bo.builder.doBuilderCall(context, helper, builderCall, builderCall.getBuilderInputs());
      }
      finally
      {
        baseGenContext.popBuilderCall();
      }
    }
  }
  
  /**
   * Returns the DataSourceManager context attribute, or null when the context or the attribute is
   * missing.
   */
  public static DataSourceManager getGlobalDataSourceManager(GenContext context)
  {
    DataSourceManager dataSourceMgr = null;
    if (context != null)
      dataSourceMgr = (DataSourceManager)context.getAttribute("DataSourceManager");
    return dataSourceMgr;
  }
  
  public static RuntimeAgent getGlobalRuntimeAgent(GenContext context)
  {
    RuntimeAgent runtimeAgent = null;
    if (context != null)
      runtimeAgent = (RuntimeAgent)context.getAttribute("RuntimeAgent");
    return runtimeAgent;
  }
  
  private static class BuilderObject
  {
    protected BuilderCall builderCall;
    protected PageAutomationBuilder builder;
    
    BuilderObject(BuilderCall builderCall, PageAutomationBuilder builder)
    {
      this.builderCall = builderCall;
      this.builder = builder;
    }
    
    /**
     * Equality is by BuilderCall identity; the cast assumes the other object is a BuilderObject,
     * as it always is inside the queues.
     */
    public boolean equals(Object other)
    {
      return other != null && ((BuilderObject)other).builderCall == builderCall;
    }
    
    /**
     * Hashing on the builder call keeps this consistent with equals.
     */
    public int hashCode()
    {
      return builderCall.hashCode();
    }
  }
}
