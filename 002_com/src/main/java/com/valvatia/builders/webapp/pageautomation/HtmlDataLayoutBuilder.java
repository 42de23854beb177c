/*
 * Builds an XML tree from HTML, either imported from a snippet file or parsed from inline text,
 * and wraps it in a SimpleHTMLInsertPageGenerationAgent. processElement then stores that agent as
 * the "PageGenerator" local property of the element named by the SingleField input. doBuilderCall
 * parses before calling processElement because processElement reads the pageGenerationAgent field.
 * At design time the builder also records the element's name as DefaultName and links a snippet
 * file to the element's design-view GenElement.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.builders.webapp.pageautomation.api.HtmlDataLayout;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.SimpleHTMLInsertPageGenerationAgent;
import com.valvatia.builders.webapp.pageautomation.content.XmlVariableReference;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppUtil;

import java.io.IOException;
import java.util.List;

/**
 * A builder that takes HTML and associates it with parts of a page.
 * Incoming HTML is used as a layout for the container that it is applied to (HTML template
 * dropped down to a DHM field, etc).
*/
public class HtmlDataLayoutBuilder
       extends PageAutomationBuilderBase
       implements IExemplar
{
	/**
	 * Set only when HTML content was obtained; processElement attaches it to the located element.
	 */
	private SimpleHTMLInsertPageGenerationAgent pageGenerationAgent;
	
	protected String name;
  
  /**
  * The names of this builder's input properties.
  */
  public interface Fields extends HtmlDataLayout.BuilderStaticValues
  {
    /**
     * SNIPPET_FILE is both an input name and the HtmlType value that selects file mode; any other
     * HtmlType value selects inline text.
     */
    public static final String SNIPPET_FILE = "SnippetFile";
    public static final String SNIPPET_TEXT = "SnippetText";
    public static final String HTML_TYPE    = "HtmlType";
  }


  public void doBuilderCall(GenContext genContext,
                            AutomationHelper helper,
                            BuilderCall builderCall,
                            BuilderInputs builderInputs)
  {
    super.doBuilderCall(genContext, helper, builderCall, builderInputs);
    String defaultName = null;
    name = builderInputs.getString("Name", null);

    IXml xmlContent = null;
		// A missing HtmlType input defaults to file mode.
		String htmlType = builderInputs.getString(Fields.HTML_TYPE, Fields.SNIPPET_FILE);
		
		if(Fields.SNIPPET_FILE.equals(htmlType)){
			String path = builderInputs.getString(Fields.SNIPPET_FILE, null);
      // A missing path adds no message; xmlContent stays null and no agent is built.
      if(path != null)
      {
        // The dependency is registered before the import, so it is recorded even if the import
        // fails.
        genContext.addDependency("File", path);
        try
        {
          String serverURL  = ImportedPageBuilder.getServerURL(genContext);
          String appContext = ImportedPageBuilder.getApplicationContextPath(genContext);
          HTMLImporter importer = new HTMLImporter();

          importer.setUseURLMapperForContextURL(ImportedPageBuilder.getUseURLMapperForContextURL());
          importer.setServerURL(serverURL);
          importer.setAppContext(appContext);
          importer.setURL(path);
          // The whole document is parsed, with no base tag added, URLs left unconverted and the
          // application context omitted.
          importer.setParseAll(true);
          importer.setAddBaseTag(false);
          importer.setConvertURLs(false);
          importer.setOmitAppContext(true);

          importer.invoke();
        
          xmlContent = importer.getDocument();
          
          // Without an "html" tag the importer returns "htmlDocument"
          // as the base tag, which is not a valid element name...
          if ( (xmlContent != null) &&
               "htmlDocument".equals(xmlContent.getName()))
              {
            xmlContent.setName("HTMLWRAPPER");
              }
        }
        catch(Exception e)
        {
          // Any import failure becomes an error message and generation continues; without content,
          // no agent is created below.
          String msg = Res.getString("HtmlDataLayoutBuilder.2");
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
      }
		}
    else
    {
      try
      {
        String html = builderInputs.getString(Fields.SNIPPET_TEXT, null);
        if(null != html)
        {
          // An IOException from parsing is swallowed here and reported by the null check below.
          xmlContent = XmlUtil.parseHtml(html);
        }
      }
      catch(IOException e){};

      // Missing text and unparseable text both produce this single error.
      if(xmlContent == null)
      {
        String msg = Res.getString("HtmlDataLayoutBuilder.3");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      }
    }

    if(xmlContent != null)
    {
		  pageGenerationAgent = new SimpleHTMLInsertPageGenerationAgent(xmlContent);
		  pageGenerationAgent.setIsDesignTime(genContext.isDesignTime());
      boolean createClean = builderInputs.getBoolean("CreateCleanWrapper", false);
		  pageGenerationAgent.setCreateCleanWrapper(createClean);
    }

    // processElement runs even without content, so lookup warnings and errors for the element are
    // still reported.
    String singleField = builderInputs.getString("SingleField", null);
    Element element = processElement(singleField);
    if(null != element) 
    {
      defaultName = element.getName();
      element.addModifierBuilderCallID(builderCall.getBuilderCallID());
      
	  // For a DataPageReference, only the first child is also tagged with this builder call, and
	  // only when it is an XmlVariableReference.
	  if (element instanceof DataPageReference)
	  {
		  List children=((DataPageReference)element).getChildren();
		  if (null != children && children.size() != 0)
		  {
			  Object child = children.get(0);
			  if (null != child && child instanceof XmlVariableReference)
			  {
				  ((XmlVariableReference)child).addModifierBuilderCallID(builderCall.getBuilderCallID());
			  }
		  }
	  }
    	
    }

    // in design time, only.
    if(genContext.isDesignTime())
    {
      // DefaultName is the located element's name, or null when no element was found.
      builderInputs.setString("DefaultName", defaultName);
     	if(Fields.SNIPPET_FILE.equals(htmlType) &&
           element != null){
     		String fName = builderInputs.getString(Fields.SNIPPET_FILE, null);
     		final GenElement ge = element.getDesignViewContainerGenElement();
     		// The association is made when either the GenElement or the file name is present.
     		if(ge != null || fName != null)
         {
           WebAppUtil.makeExternalServableAssociation(helper.getWebApp(), builderCall, ge, fName);
         }
     	}
    }
  }

  protected Element processElement( String locator)
  {
    // processElement reads the inherited helper, builderCall and genContext fields rather than
    // taking them as parameters.
    Element element = helper.findElement(locator);
    if(element == null)
    {
      String msg = StringUtil.printf(Res.getString("HtmlDataLayoutBuilder.0"), locator);
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
    }
    else if(!(element instanceof Container) && !(element instanceof Leaf))
    {
      // An element that is neither a Container nor a Leaf is still returned, so doBuilderCall
      // still tags it with this builder call.
      String msg = StringUtil.printf(Res.getString("HtmlDataLayoutBuilder.1"), locator);
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
    else
    {
      String msg = AutomationHelper.checkIfElementHidden(element, locator);
      if(msg != null)
      {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
      }
      if(genContext.isDesignTime())
      {
        element.addModifierBuilderCallID(builderCall.getBuilderCallID());
      }
      if (pageGenerationAgent != null)
      {
		  // The agent is attached only to a Container or Leaf, and only when HTML content was
		  // parsed.
		  element.putLocalProperty("PageGenerator", pageGenerationAgent);
      }
    }
    return element;
  }

  /**
  * For IExemplar support at installation time.
  */
  public Object newInstance()
  {
    // Each new instance starts with no page generation agent.
    return new HtmlDataLayoutBuilder();
  }
}
