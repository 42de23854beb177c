/*
 * Performs the final PostConstruction processing of one page automation page. Its web app
 * doBuilderCall only defers a Construction-phase call to PostConstruction. The gen handler's
 * doBuilderCall stores the context and the PageReference input, and in PostConstruction calls
 * processPage. processPage runs the runtime agent's validator/formatter pass and final processing.
 * If the ADD_ARIA_LANDMARKS config property is true, it also sets role attributes on the page's
 * generated XML. processPage reads the fields that doBuilderCall sets, so it must follow that
 * call.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.WebApp;

import java.util.List;

public class PageAutomationGenerationManager 
implements PageAutomationBuilder, WebAppBuilder, IExemplar
{ 
  private interface STATICS extends com.valvatia.builders.webapp.pageautomation.api.PageAutomationGenerationManager.BuilderStaticValues {};
  public static final String ARIA_MAIN="main";
  public static final String ARIA_APPLICATION="application";
  public static final String ARIA_FORM="form";
  public static final String ARIA_ROLE="role";
  /**
   * Name of the boolean config property, read through BSConfig, that turns on the landmark roles.
   */
  public static final String ADD_ARIA_LANDMARKS="valvatia.pageautomation.add_aria_landmarks";
  
  private GenContext genContext;
  private PageReference pageReference;

  public PageAutomationGenerationManager()
  {
  }
  
  public void doBuilderCall(GenContext genContext,
                            WebApp webApp,
                            BuilderCall builderCall, 
                            BuilderInputs builderInputs)
  {
    // Defer the call to post-construction.
    if (genContext.getGenerationPhase().equals("Construction"))
      genContext.deferBuilderCall("PostConstruction", builderCall);
  }
  
  // This doBuilderCall hook is intended for the PageAutomationGenHandler.  It is called
  // directly without the genContext == GenContext.CONSTRUCTION
  // requirement.
  public void doBuilderCall(GenContext genContext, 
                            AutomationHelper helper,
                            BuilderCall builderCall, 
                            BuilderInputs builderInputs)
  {
    // Both fields are overwritten on each call and are read later by processPage.
    this.genContext = genContext;
    pageReference = (PageReference)builderInputs.getObject("PageReference", null);
    
    if (genContext.getGenerationPhase().equals("PostConstruction"))
      processPage();
  }
  
  /**
   * Runs the runtime agent's final processing on the page and, when enabled,
   * adds ARIA landmark roles.
   */
  public void processPage()
  {
    if (pageReference != null)
    {
      // Debug output appears only when debugDataPage is above 0 and either design time or
      // debugEvenIfOnServer holds.
      if ((DataPageBuilder.debugEvenIfOnServer || genContext.isDesignTime()) && DataPageBuilder.debugDataPage > 0)
      {
        System.out.println(Res.getString("DataPageBuilder.--------------_Starting_PostConstruction_126")); //$NON-NLS-1$
        System.out.println(pageReference);
        System.out.println("----------------------------------------");
      }
      
      // A global runtime agent from the context takes precedence over the page's own agent.
      RuntimeAgent agent = PageAutomationGenHandler.getGlobalRuntimeAgent(genContext);
      if (agent == null)
        agent = pageReference.getRuntimeAgent();
      agent.validatorAndFormatterProcessing(pageReference);

      agent.finalProcessPage(pageReference, genContext);

      if (BSConfig.getPropertyBoolean(ADD_ARIA_LANDMARKS))
      {
        // Data entry pages start from the first displayed, page-matched leaf with input/output
        // type 2. From there they climb to the nearest "form" ancestor, tagging the top node
        // "application" if it is passed on the way, and tag that form "form".
        if(pageReference.isDataEntryPage())
        {
          IXml xml = null;
          ContentTreeWalker walker = new ContentTreeWalker(pageReference);
          while(walker.hasNext())
          {
            Element node = walker.next();
            // Elements with display mode 0 are skipped and cannot supply the starting node.
            if(node.getDisplayMode() == 0)
              continue;
            if(node instanceof Leaf && node.isMatchedToPage() && ((Leaf)node).getInputOutputType() == 2)
            {
              xml = node.getNode();
              break;
            }
          }
          IXml application = getTopNode();
          // The climb stops at the form without checking it against the top node; if no form is
          // found, xml ends as null and no form role is set.
          while(xml != null && !xml.getName().equalsIgnoreCase("form"))
          {
            if (xml == application)
            {
              xml.setAttribute(ARIA_ROLE, ARIA_APPLICATION);
            }
            xml = xml.getParentElement();
          }
          if(xml != null)
            xml.setAttribute(ARIA_ROLE, ARIA_FORM);
        }
        else
        {
          // Other pages start from the first displayed, page-matched leaf and climb its ancestors;
          // the top node gets role "main" only if it is one of them.
          IXml xml = null;
          IXml application = getTopNode();
          ContentTreeWalker walker = new ContentTreeWalker(pageReference);
          while(walker.hasNext())
          {
            Element node = walker.next();
            if(node.getDisplayMode() == 0)
              continue;
            if(node instanceof Leaf && node.isMatchedToPage())
            {
              xml = node.getNode();
              break;
            }
          }
          while(xml != null)
          {
            if (xml == application)
            {
              xml.setAttribute(ARIA_ROLE, ARIA_MAIN);
              break;
            }
            xml = xml.getParentElement();
          }
        }
      }
      
      if ((DataPageBuilder.debugEvenIfOnServer || genContext.isDesignTime()) && DataPageBuilder.debugDataPage > 0)
      {
        System.out.println(Res.getString("DataPageBuilder.---------------------_Finished_Data_Page_-_PostConstruction_129")); //$NON-NLS-1$
        System.out.println(pageReference);
        System.out.println("----------------------------------------");
      }
    }
  }

  /**
   * Uses the XML node of the first child, cast to DataPageReference, as the page's top node;
   * returns null when there are no children.
   */
  private IXml getTopNode() 
  {
    IXml application = null;
    List<DataDefinitionElement> children = pageReference.getChildren();
    if (children.size()>0)
    {
      DataPageReference element = (DataPageReference) children.get(0);
      application = element.getNode();
    }
    return application;
  }
  
  protected static void createNextAction(
    PageReference pageReference, 
    GenContext genContext, 
    String errorVariable, 
    IXml formNode, 
    String formName)
  {
  } // createNextAction method

  public Object newInstance() {
    return new PageAutomationGenerationManager();
  }
}
