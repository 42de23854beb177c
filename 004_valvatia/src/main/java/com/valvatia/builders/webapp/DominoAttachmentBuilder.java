/*
 * Generates, for one named builder call, a linked helper object, a method call that lists the file
 * attachments of one Domino document item, and the page parts that show them as links. The method
 * call's XML result is the source of a repeated region whose loop variable supplies each link's
 * text and URL. The link is placed by name search into a display page, which is either given by
 * the inputs or generated here with a named span as its target.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

public class DominoAttachmentBuilder extends BaseWebAppControlBuilder {
  /**
   * Symbol constants specific to this builder
   */
  public interface Constants
  {
    String Name = "Name";
    String PageLocation = "PageLocation";
    
    String DocumentUNID = "DocumentUNID";
    String ViewLJO = "ViewLJO";
    String Item = "Item";
    String DisplayPage = "DisplayPage";
    String PageTag = "PageTag";
  }

  /**
   * Generate the actions necessary to produce the building block.
   * @param genContext the generation context
   * @param webApp the web application to which the actions are added
   * @param builderCall the call to the builder (containing output locations)
   * @param builderInputs the inputs to the builder call
   */
  public void doBuilderCall( GenContext genContext,
                             WebApp webApp,
                             BuilderCall builderCall,
                             BuilderInputs builderInputs,
                             PageLocation pageLocation )
  {
    String name = builderInputs.getString( Constants.Name, null );

    String documentUNID = builderInputs.getString( Constants.DocumentUNID, null );
    // The defaults apply only when the inputs are absent: the view object is then taken to be
    // named "view" and attachments are read from the "Body" item.
    String viewLJO = builderInputs.getString( Constants.ViewLJO, "view" );
    String item = builderInputs.getString( Constants.Item, "Body" );

    String displayPage = builderInputs.getString( Constants.DisplayPage, null );
    String pageTag = builderInputs.getString( Constants.PageTag, null );

    // With no display page, one is built with a fixed tag, so any PageTag input is ignored; e.g.
    // Name "docs" yields page "docsDisplayPage", whose inner span is named "attachment_link".
    if ( displayPage == null || displayPage.trim().length() == 0 )
    {
      displayPage = name + "DisplayPage";
      pageTag = "attachment_link";

      Page pg = webApp.addPage( displayPage );
      
      IXml content = XmlUtil.create("span");
      IXml tgt = content.addChildElement("span");
      tgt.setAttribute("name", pageTag);
      
      content.addChildElement("br");
      
      pg.addContents(content);
    }
    else
    {
      // A supplied page needs a tag to locate the link; when the tag is missing an error is
      // recorded on the call, but generation still goes on with the null or blank tag.
      if ( pageTag == null || pageTag.trim().length() == 0 )
      {
        String message = DominoMessages.getString("DominoAttachment_pagetag_not_given");
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
      }
  }
                
    /* *************** Create the helper Variable *************** */
    String helperName = name + "Helper";
    webApp.addLinkedObjectVariable(helperName, "com.valvatia.builders.webapp.DominoAttachmentHelper");
    
    /* *************** Create the METHOD CALL *************** */
    String callName = name + "GetAttachmentInfo";
    ActionListAction call = webApp.addMethodCall(callName, helperName + ".getAttachmentInfo");
    // The view object name and the item name are quoted as string literals, while the UNID goes
    // through an indirect reference so it can name a value resolved at run time.
    call.addArgumentSource("\"" + viewLJO + "\"");
    call.addArgumentSource(webApp.generateIndirectReference(documentUNID, "String") );
    call.addArgumentSource("\"" + item + "\"");
    
    String loopVarName = name + "LoopVar";
    RepeatedRegion   rpt = new RepeatedRegion( builderCall, genContext );
    rpt.setPageLocation( pageLocation );
    // The region's source is the method call's result, e.g. "${MethodCall/docsGetAttachmentInfo}"
    // for Name "docs".
    rpt.setSourceList( StringUtil.strcat( "${MethodCall/", callName, "}" ) );
    rpt.setLoopVariable( loopVarName );
    rpt.invokeBuilder();
                      
    InsertedPage insPg = new InsertedPage( builderCall, genContext );
    insPg.setPageLocation( pageLocation );
    insPg.setPage( displayPage );
    insPg.invokeBuilder();

    Link   link = new Link( builderCall, genContext );
    link.setPageLocation( "Page " + displayPage + " NameSearch " + pageTag );
    // Name and URL are the child elements the helper writes for each attachment, read here through
    // the loop variable.
    link.setText( StringUtil.strcat( "${Variables/", loopVarName, "/Name}" ) );
    link.setActionType("link");
    link.setIsModelAction(false);
    link.setAction( StringUtil.strcat( "${Variables/", loopVarName, "/URL}" ) );
    link.invokeBuilder();
}
}
