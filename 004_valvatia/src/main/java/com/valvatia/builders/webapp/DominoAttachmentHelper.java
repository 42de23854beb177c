/*
 * Looks up a Domino document by UNID through a named view object of the running web app and
 * returns an Attachments element with one Attachment child, holding Name and URL, for each file
 * attachment in a rich-text item. The inputs are checked one at a time in a fixed order, and the
 * first failed check logs a warning and leaves the element empty. Any exception raised along the
 * way, Domino errors included, is rethrown wrapped in WrappedException.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.text.MessageFormat;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.RichTextItem;
import lotus.domino.View;

public class DominoAttachmentHelper
{
  public IXml getAttachmentInfo( WebAppAccess waa, String viewLJO, String unid, String item )
  {
    IXml         info = XmlUtil.create( "Attachments" );

    try
    {
      Database      db = null;
      Document      doc = null;
      View          view = null;
      String        message;
      
      // Each branch both tests and, through assignments inside the conditions, fetches the next
      // object, so db, doc and view are set only once every earlier check has passed; the database
      // has to be found before the document can be looked up by UNID.
      if ( viewLJO == null || viewLJO.length() == 0 )
      {
        String       format = DominoMessages.getString("DominoAttachment_viewLJO_not_given");
        Object[]     messageParams  = { waa.getModelName() };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else if ( waa.getWebApp().getVariable(viewLJO) == null )
      {
        String           targetAppName = waa.getModelName();
        
        String       format = DominoMessages.getString("DominoAttachment_viewLJO_not_found");
          Object[]   messageParams  = { targetAppName, viewLJO };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else    if ( unid == null || unid.length() == 0 )
      {
          String      format = DominoMessages.getString("DominoAttachment_UNID_not_given");
        Object[]     messageParams  = { waa.getModelName() };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else    if ( item == null || item.length() == 0 )
      {
          String      format = DominoMessages.getString("DominoAttachment_item_not_given");
        Object[]     messageParams  = { waa.getModelName() };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else if ( ( db = (Database)waa.callMethod(viewLJO + ".getDominoDatabase") ) == null )
      {
        String       format = DominoMessages.getString("DominoAttachment_database_not_found");
        Object[]     messageParams  = { waa.getModelName(), viewLJO };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else if ( ( doc = db.getDocumentByUNID(unid) ) == null )
      {
        String       targetAppName = waa.getModelName();
          String        format = DominoMessages.getString("DominoAttachment_document_not_found");
        Object[]     messageParams  = { targetAppName, viewLJO, unid };
          
          message  = MessageFormat.format( format, messageParams );
          LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
      }
      else    if ( ( view = (View)waa.callMethod(viewLJO + ".getDominoView") ) == null )
      {
        String        format = DominoMessages.getString("DominoAttachment_view_not_found");
        Object[]     messageParams  = { waa.getModelName(), viewLJO };
                  
        message  = MessageFormat.format( format, messageParams );
        LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
        }
        else
        {
            // The document URL has the form http://<server>/<path>.nsf/<view>/<unid>?OpenDocument

            String       url = doc.getURL();
            int          protocol = "http://".length();
            int          nsf = url.indexOf( ".nsf", protocol + 1 );
            
            //  Strip off anything after the nsf extension
            url = url.substring( 0, nsf + 4 );

            //  Now generate the URL to the document
            url = url  + "/" + view.getName() + "/" + unid;
            
            // Only the first item with this name is examined.
            Item         dominoItem = doc.getFirstItem( item );
            
            if ( dominoItem == null )
            {
              String       targetAppName = waa.getModelName();
                String        format = DominoMessages.getString("DominoAttachment_item_not_found");
              Object[]     messageParams  = { targetAppName, viewLJO, unid, item };
                
                message  = MessageFormat.format( format, messageParams );
                LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
            }
            else if ( dominoItem instanceof RichTextItem )
            {
              Vector       v = ((RichTextItem)dominoItem).getEmbeddedObjects();
                    
              // A rich-text item with no embedded objects logs nothing and just yields an empty
              // Attachments element.
              if ( v != null && v.size() != 0 )
              {
              for ( int index=0; index<v.size(); index++ )
              {
                int          type;
                Object       o = v.get( index );

                //  only file attachments are listed
                if ( ( type = ((EmbeddedObject)o).getType() ) == EmbeddedObject.EMBED_ATTACHMENT )
                {
                  IXml        node;
                String      attName = ((EmbeddedObject)o).getName();

                  // Each node gets the attachment's name and a URL of the form document URL +
                  // "/$File/" + name + "?OpenElement", e.g.
                  // ".../Main/abc/$File/report.pdf?OpenElement".
                  node = info.addChildElement( "Attachment" );
                  node.setText( "Name", attName );
                  node.setText( "URL", url + "/$File/" + attName + "?OpenElement" );
                }
              }
            }
          }
          else
          {
              // Items that are not rich text are not searched; the warning names the model, view
              // object, UNID and item.
              final String formatString = DominoMessages.getString("DominoAttachment_item_not_richtext");
            Object[]     messageParams  =
            {
              waa.getModelName(),
              viewLJO,
              unid,
              item
            };
              
              message  = MessageFormat.format( formatString, messageParams );
              LogEvent.writeLogEntry( Severity.WARNING, Component.MODEL, message );
          }
        }
    }
    catch( Throwable t )
    {
      // Catching Throwable also turns Domino's checked exceptions into an unchecked one, so
      // callers need no throws clause.
      throw new WrappedException( t );
    }

    // Reached on every path that did not throw, including each warning path, which returns the
    // element with no children.
    return info;
  }
}
