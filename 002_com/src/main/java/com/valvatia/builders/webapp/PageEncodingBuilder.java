/*
 * Re-decodes submitted request parameters into a chosen character encoding and marks selected
 * pages with that encoding, across two generation passes. During Construction the call is deferred
 * to PostConstruction. When the DecodeInputs input and a configuration property both allow it, a
 * hidden method is also generated and registered as an OnRequest listener. In the deferred pass
 * the Encoding property is written on each page chosen either from all pages or from the
 * PageSettings XML input. getDefaultPageSettings builds the all-pages form of that XML.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.util.Iterator;

/**
 * PageEncoding builder<br>
 * Inserts an OnRequest event handler to re-decode submitted parameters from the
 * base input encoding into the given encoding, and sets the Encoding property
 * on the selected pages.
 */
public class PageEncodingBuilder implements WebAppBuilder {

  public void doBuilderCall(
    GenContext  genContext,
    WebApp      webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs)
  {
    String phase = genContext.getGenerationPhase();

    try {
      if ("Construction".equals(phase)) {
        // Deferring first means this same builder call runs again in PostConstruction, where it
        // takes the else branch below.
        genContext.deferBuilderCall("PostConstruction", builderCall);
        handleConstruction(genContext, webApp, builderCall, builderInputs);
      }
      else {
        // Any phase other than Construction, including the deferred PostConstruction call, applies
        // the page Encoding property.
        handlePostConstruction(genContext, webApp, builderCall, builderInputs);
      }
    }
    catch (Exception e) {
      // Checked exceptions from either pass are rethrown unchecked inside WrappedException.
      throw new WrappedException(e);
    }
  }


  private void handleConstruction(
    GenContext  genContext,
    WebApp      webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs)
    throws Exception
  {
    // Decoding is on unless DecodeInputs is set false; when it is skipped, no handler is added,
    // but pages still get the Encoding property in the later pass.
    if (!builderInputs.getBoolean("DecodeInputs", true)) {
      return;
    }

    // Handler generation also needs this configuration flag to be true, in addition to
    // DecodeInputs.
    if (!BSConfig.getPropertyBoolean("valvatia.track.page.encoding")) {
      return;
    }

    String name         = builderInputs.getString("Name", null);
    String encoding     = builderInputs.getString("Encoding", null);
    // The base encoding is the one the raw request bytes are assumed to have been read with; it
    // defaults to ISO-8859-1.
    String base         = builderInputs.getString("BaseInputEncoding", "ISO-8859-1");

    // make a page encoding event handler
    String handler = StringUtil.strcat("_", name, "RequestHandler");

    Method m = webApp.addMethod(handler);
    // Generated body: each value's characters are turned back into bytes with the base encoding
    // and read again with the target encoding. With base ISO-8859-1 and encoding UTF-8, an é read
    // as the two characters Ã© becomes bytes C3 A9, which decode to é. Values are replaced in the
    // list returned by getInputValueList. Names are re-decoded the same way, and each name is
    // stored again through setNamedInputs with a copied list.
    String body =
      StringUtil.strcat("{\n"+
        "    java.util.HashMap newInputs = new java.util.HashMap();\n",
        "    String encoding = \"", encoding, "\";\n",
        "    String base = \"", base, "\";\n",
        "    RequestInputsImpl req = (RequestInputsImpl)webAppAccess.getRequestInputs();\n",
        "    for (Iterator names = req.getInputNames(); names.hasNext();)\n"+
        "    {\n"+
        "        String name = (String)names.next();\n"+
        "        java.util.List l = req.getInputValueList(name);\n"+
        "        for (int i = 0; i < l.size(); i++)\n"+
        "        {\n"+
        "            String val = (String)l.get(i);\n"+
        "            try {\n"+
        "                String decoded = new String(val.getBytes(base), encoding);\n"+
        "                l.set(i, decoded);\n"+
        "            } catch (Exception e) {\n"+
        "                throw new WrappedException(e);\n"+
        "            }\n"+
        "        }\n"+
        "        java.util.ArrayList ll = new java.util.ArrayList();\n"+
        "        ll.addAll(l);\n"+
        "        try {\n"+
        "            newInputs.put(new String(name.getBytes(base), encoding), ll);\n"+
        "        } catch (Exception shouldNeverHappen) { }\n"+
        "    }\n"+
        "    for (Iterator ni = newInputs.entrySet().iterator(); ni.hasNext();)\n"+
        "    {\n"+
        "        Map.Entry entry = (Map.Entry)ni.next();\n"+
        "        req.setNamedInputs((String)entry.getKey(), (List)entry.getValue());\n"+
        "    }\n"+
        "}");
    m.setBody(body);
    m.setHidden(true);

    // These imports let the generated body use WrappedException and the RequestInputsImpl cast
    // without qualified names.
    m.addImport("com.valvatia.util.WrappedException");
    m.addImport("com.valvatia.webapp.engine.RequestInputsImpl");

    webApp.addEventListener("OnRequest", handler);
  }


  private void handlePostConstruction(
    GenContext  genContext,
    WebApp      webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs)
    throws Exception
  {
    String encoding       = builderInputs.getString("Encoding", null);
    boolean allPages      = builderInputs.getBoolean("AllPages", true);
    IXml pageSettings     = XmlUtil.create("PageSettings");

    // With AllPages, the default, every page is selected. Otherwise the PageSettings input is
    // used, falling back to the empty PageSettings element created above, which selects no page.
    if (allPages)
    {
      // set default page settings
      pageSettings = getDefaultPageSettings(webApp);
    }
    else
    {
      // get them from an input
      pageSettings = builderInputs.getXml("PageSettings", pageSettings);
    }
    for (
      IXml pgInfo = pageSettings.getFirstChildElement();
      pgInfo != null;
      pgInfo = pgInfo.getNextSiblingElement())
    {
      Page pg = webApp.getPage(pgInfo.getText("Name"));
      // A page is changed only when it exists in the webApp and its Use text is exactly "true";
      // names that match no page are ignored.
      if (pg != null && "true".equals(pgInfo.getText("Use")))
      {
        pg.putProperty("Encoding", encoding);
        WebAppUtil.addModifierReference(webApp, pg, builderCall.getBuilderCallID());
      }
    }
  }

  /**
   * Returns a PageSettings element with one Page child per page in the webApp, each with Name set
   * to the page name and Use set to true. A null webApp gives an empty PageSettings element.
   */
  public static IXml getDefaultPageSettings(WebApp webApp)
  {
    IXml pageSettings = XmlUtil.create("PageSettings");
      if (webApp == null) return pageSettings;
      Iterator i = webApp.getPages();
      while (i.hasNext())
      {
        IXml pageInfo = pageSettings.addChildElement("Page");
        Page pg = (Page)i.next();
        pageInfo.setText("Name", pg.getName());
        pageInfo.setText("Use", "true");
      }
      return pageSettings;
  }

}
