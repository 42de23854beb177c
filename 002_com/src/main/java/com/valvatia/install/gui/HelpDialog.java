/*
 * Shows an HTML help page in a modal dialog. The page is loaded from a path relative to the
 * BSConfig home directory into a read-only editor pane, and links clicked inside it are followed
 * in the same pane. The parent frame shows a wait cursor while the page loads, and the original
 * cursor is restored on every path.
 */
package com.valvatia.install.gui;

import com.valvatia.BSConfig;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpDialog {
  
  /**
   * Holds the most recent dialog, which the OK and hyperlink listeners both use; each call
   * replaces it.
   */
  private static JDialog helpDialog;
  protected static void showHelp(
    Frame parentFrame, 
    Point position, 
    String file) {
    
    JScrollPane scroller = null;
      
    Cursor originalCursor = parentFrame.getCursor();
    parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    try {
    
      URL url = null;
      
      // With a home of /opt/app and a file of install/X.htm, this gives
      // file:/opt/app/install/X.htm.
      String prefix = new StringBuffer("file:")
        .append(BSConfig.getHomedir())
        .append(File.separator)
        .append(file)
        .toString();
      url = new URL(prefix);
      final JEditorPane html = new JEditorPane(url);
      html.setEditable(false);
    
      scroller = new JScrollPane();
      JViewport vp = scroller.getViewport();
      vp.add(html);
      vp.setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
      scroller.setPreferredSize(new Dimension(600, 400));
      helpDialog = new JDialog(parentFrame, "Help", true);
      // xy is the caller's Point object, not a copy, so the shift below also changes position. For
      // example, x=700 becomes 300, and x=350 becomes 1.
      Point xy = position; 
      
      // Shift the dialog left of the help button, but keep it on screen
      if(xy.x > 400){
        xy.x = xy.x - 400;
      }
      else{
        xy.x = 1;
      }
      
      helpDialog.setLocation(xy);
      
      helpDialog.getContentPane().add(scroller, BorderLayout.CENTER);
      Panel helpPane = new Panel();
      
      Button okButton = new Button("OK");
      // Add action listener
      okButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(
              ActionEvent e ) {  helpDialog.dispose(); }}
      );
      helpPane.add(okButton, BorderLayout.CENTER);
      helpDialog.getContentPane().add(helpPane, BorderLayout.SOUTH);
      helpDialog.pack();
      // The cursor is restored here because setVisible on a modal dialog blocks until the dialog
      // closes.
      parentFrame.setCursor(originalCursor);
   
      /** 
       * Listen for HyperlinkEvents 
       */
      html.addHyperlinkListener(
        new HyperlinkListener() {
          public void hyperlinkUpdate(HyperlinkEvent evt) {
            
            // Only clicks (ACTIVATED) follow a link; hover events are ignored.
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) { 
              URL thisPage = html.getPage();
              // Save cursor
              Cursor oldCursor = helpDialog.getCursor();
              try { 
                // Wait cursor
                helpDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
                html.setPage(evt.getURL()); 
                
              } catch (IOException ioException) {
                 
                JOptionPane.showMessageDialog(
                  null, 
                  "Sorry, error following link.\n(" + ioException.toString() + ")", 
                  "Error Loading Help", 
                  JOptionPane.ERROR_MESSAGE); 
                // Goes back to the page that was showing; a second failure is ignored.
                try { html.setPage(thisPage); }
                catch (IOException e) { }
              
              }
              finally { 
                helpDialog.setCursor(oldCursor); 
              } 
            } 
          }
        }
      ); 
       
      // Show the modal dialog
      helpDialog.setVisible(true);  
      
    } 
    
    
    catch(Exception e) { 
          
      // Any failure while building the dialog, such as a bad URL or a missing file, ends up here
      // as a message instead of a dialog.
      JOptionPane.showMessageDialog(
        parentFrame, 
        "Sorry, help is unavailable.\n(" + e.toString() + ")", 
        "Error Loading Help", 
        JOptionPane.ERROR_MESSAGE); 
      
    }
    
    finally {
    
      parentFrame.setCursor(originalCursor);
    
    }
  
  
  }
    
  public static void main(String[] args) {
  
  }
  
  
}
