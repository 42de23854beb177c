package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
   Allows references to javascript sources and inline code to be added to HTML pages via the API + SupportCode.
   The builder is deferred until the Modification phase, where the queued inline code is inserted.
 */
public class ScriptInserterBuilder extends BasePageContentInserterBuilder implements WebAppBuilder {

  /**
   * WebApp property key, true while this Builder's deferred run is pending within this build.
   */
  public final static String SCRIPT_INSERTER_FLAG = "valvatia.ScriptInserterInvoked";

  /**
   * WebApp property key for the list of queued inserts to be processed later in the Modification Phase.
   */
  public final static String WORK_ITEMS = "valvatia.ScriptInserter.WorkItems";

  private final static String BUILDER_ID = 
    "com.valvatia.builders.webapp.ScriptInserterBuilder";

  /**
   * Called by the Generation Engine at BuilderCall execution time, 
   * this method implements the Builder functionality.
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp,
                            BuilderCall builderCall, BuilderInputs builderInputs) {
    // The inputs are kept on the instance because the work items call back into this builder
    // through insertLinkContent while the queue is processed.
    this.genContext = genContext;
    this.webApp = webApp;
    this.builderCall = builderCall;
    this.builderInputs = builderInputs;
    
    // In Construction only the first invocation in a build sets the flag and defers itself to
    // Modification. Later invocations return here, so the queue is processed in a single pass.
    if (genContext.getGenerationPhase().equals("Construction")) {
      if (Boolean.TRUE.equals(webApp.getProperty(SCRIPT_INSERTER_FLAG)))
        return;
        
      // invokeBuilder checks this same flag, so after the first queued item, further additions
      // only extend the list.
      webApp.putProperty(SCRIPT_INSERTER_FLAG, new Boolean(true));
      
      // defer the builder til modification
      genContext.deferBuilderCall("Modification", builderCall);
      
      return;
    }

    // any phase other than construction: process the queued work
    
    List items = getWorkItems(webApp);

    // clear any previous items building up
    webApp.putProperty(WORK_ITEMS, new ArrayList());
    webApp.putProperty(SCRIPT_INSERTER_FLAG, new Boolean(false));

    // process the build list
    Iterator i = items.iterator();
    // items is the list taken before WORK_ITEMS was replaced. Anything queued while these items
    // insert goes into the new list and is not processed in this loop.
    while (i.hasNext()) {
      WorkItem item = (WorkItem) i.next();
      item.addScript(this);
    }
  }

  /**
   * Add a reference to a script that will be loaded from its own source file.
   */
  static public void addScriptReference(WebApp webApp, Page page, String src) {
    page.addScriptReference(src);
  }

  /**
   * Add inline code to be put into the page.
   * Duplicates are ignored; the code is inserted during modification.
   */
  static public void addScriptCode(WebApp webApp, Page page, String script) {
    addWorkItem(new CodeInserter(webApp, page, script));
  }

  
  // PRIVATE IMPLEMENTATION
  
  // for creation and addition of work until in modification phase
  private static abstract class WorkItem {
    protected WebApp webApp;
    protected Page page;
    protected String script;
    
    public WorkItem(WebApp webApp, Page page, String script) {
      this.webApp = webApp;
      this.page = page;
      this.script = script;
    }
    
    public abstract void addScript(ScriptInserterBuilder builder);
    
    /**
     * Makes the page's first head location into a SCRIPT element of type text/javascript. Throws
     * IllegalArgumentException when the page yields no head location.
     */
    protected IXml getInsertionLocation() {
      PageLocation loc = 
        new BasePageContentInserterBuilder.InHeadPageLocation(webApp, page.getName(), "");
      
      Collection entries = loc.getLocations();
      if (entries == null || entries.size() < 1)
        throw new IllegalArgumentException(loc.toString());
      
      PageLocationEntry entry = (PageLocationEntry) entries.iterator().next();
      IXml location = entry.getLocation();
      
      // The location entry itself becomes the script tag, so it is renamed and its name attribute
      // is dropped.
      location.removeAttribute("name");
      location.setName("SCRIPT");
      location.setAttribute("type", "text/javascript");
      
      return location;
    }

    /**
     * Matches equals: the same webApp, page and script text give the same hash, which lets
     * addWorkItem's contains check find duplicates.
     */
    public int hashCode() {
      return webApp.hashCode() + page.hashCode() + script.hashCode();
    }
    
    public boolean equals(Object o) {
      if (!(o instanceof WorkItem))
        return false;
        
      // Requires the exact same class, so a reference and inline code with the same text are not
      // treated as duplicates.
      if (!o.getClass().equals(getClass()))
        return false;
      
      WorkItem otherItem = (WorkItem)o;
      return otherItem.webApp.equals(webApp) &&
        otherItem.page.equals(page) &&
        otherItem.script.equals(script);
    }
    
    public String toString() {
      return page.getName() + " - " + script;
    }
  }
  
  private static class ReferenceInserter extends WorkItem {
    public ReferenceInserter(WebApp webApp, Page page, String reference) {
      super(webApp, page, reference);
    }
    
    public void addScript(ScriptInserterBuilder builder) {
      builder.insertLinkContent(getInsertionLocation(), script);
    }
  }
  
  private static class CodeInserter extends WorkItem {
    public CodeInserter(WebApp webApp, Page page, String code) {
      super(webApp, page, code);
    }
    
    public void addScript(ScriptInserterBuilder builder) {
      getInsertionLocation().addChildElement(XmlUtil.createRawTextElement(script));
    }
  }
  
  // queue up an inserter for modification to process
  private static void addWorkItem(ScriptInserterBuilder.WorkItem item) {
    WebApp webApp = item.webApp;
    
    List items = getWorkItems(webApp);
    
    // The same code for the same page is queued only once per build.
    if (!items.contains(item))
      items.add(item);
    
    invokeBuilder(webApp);
  }
  
  // invoke the insertion builder unless it has already been invoked
  public static void invokeBuilder(WebApp webApp) {
    if (Boolean.TRUE.equals(webApp.getProperty(SCRIPT_INSERTER_FLAG)))
      return;
    
    GenContext genContext = webApp.getRegenSettings().getGenContext();
    // Runs this builder under the current builder call with freshly made inputs.
    BuilderCall builderCall = genContext.getCurrentBuilderCall();
    BuilderInputs builderInputs = genContext.makeBuilderInputs();
    
    genContext.invokeBuilder(builderCall, BUILDER_ID, builderInputs);
  }
  
  /**
   * Creates the list on first use and stores it on the WebApp, so items added through the returned
   * list are seen by later calls.
   */
  private static List getWorkItems(WebApp webApp) {
    List items = (List)webApp.getProperty(WORK_ITEMS);
    if (items == null) {
      items = new ArrayList();
      webApp.putProperty(WORK_ITEMS, items);
    }
    
    return items;
  }
  
}
