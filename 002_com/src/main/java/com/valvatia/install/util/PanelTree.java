/*
 * Loads the ordered list of wizard steps from panels.xml in the install resource directory and
 * drives movement between them. The singleton builds one Panel for each Panel element, in the
 * walker's order. run takes a WizardPanelEvent whose action is 1 to go back, 2 to go forward or 99
 * to exit, then shows the chosen panel. Moving forward skips panels whose conditions fail and
 * pushes each shown index on a stack, so going back returns to the previously shown panel, not
 * simply the previous index.
 */
package com.valvatia.install.util;

import com.valvatia.BSConfig;
import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class PanelTree
{
   private static PanelTree      tree = null;
   private IXml                  root = null;
   /**
    * Position of the current panel; it is -1 until the first forward move.
    */
   private int                   index = -1;
   private Panel[]               panels = null;
   private InstallLogger         logger = InstallLogger.getInstance();
   /**
    * Set on the first shown panel, so isFirstPanel holds there even when earlier entries were
    * skipped.
    */
   private int                   indexFirstPanel = -1;
   private Stack         stack = new Stack();
 
   public static final String      RESOURCE_HOME = BSConfig.getHomedir() + File.separator + "install";

   private PanelTree()
   {
     Vector    vec = new Vector();

     try
     {
       root = SetupUtils.getTaggedData(getTreeFile());      
       XmlTreeWalker    walker = new XmlTreeWalker(root);
       IXml    node = walker.getNext("Panel");

       while (node != null)
       {       
         Panel    panel = new Panel(node, true);
         vec.add(panel);
         node = walker.getNext("Panel");
       }
     }
     catch (IOException ioe)
     {
       // A read failure is printed and then raised, so the tree is never built without its file.
       ioe.printStackTrace();
       throw new RuntimeException("cannot read " + getTreeFile(), ioe);
     }
     
     panels = new Panel[vec.size()];
     vec.toArray(panels);
   }

   public static PanelTree getInstance()
   {
     if (tree == null)
     {
        tree = new PanelTree();
     }

     return tree;
   }

   public String getTitle()
   {
     return root.findElement("Install/Title").getAttribute("name");
   }

   private String getTreeFile()
   {
     return PanelTree.RESOURCE_HOME + File.separator + "panels.xml";
   }

   public void run(WizardPanelEvent _wpe)
   {
     try
     {
       Panel    panel = null;

       if (_wpe.getAction() == 99)
       {
         System.exit(0);
       }

       if (_wpe.getAction() == 1)
       {
         panel = back();
       }
       else if (_wpe.getAction() == 2)
       {
         panel = forward();
       }
       else
       {
         logger.writeLogEntry("illegal action: " + _wpe.getAction());
       }

       // Panel stays null when no eligible panel remains or the action was unrecognized; either
       // way the install exits with status 0.
       if (panel == null)
       {
         System.exit(0);
       }

       if (indexFirstPanel == -1)
       {
         indexFirstPanel = index;
       }

       // Reset to forward before showing, so the panel always receives action 2.
       _wpe.setAction(2);
       panel.show(_wpe);
     }
     catch (IOException ioe)
     {
       logger.writeLogEntry(ioe);
     }       
   }

   private Panel back()
   {
     // Drops the current index, then peeks at the previous one without removing it, which leaves
     // it on the stack as the new current. Example: shown 0, 2, 3 gives stack [0,2,3]; back leaves
     // [0,2] with index 2, and a later forward tries index 3.
     stack.pop();
     index = ((Integer)stack.peek()).intValue();
     return panels[index];
   }

   private Panel forward() throws IOException
   {      
     if (panels.length <= 0)
       return null;

     index++;

     if (index >= panels.length)
     {
       return null;
     }

     Panel    panel = panels[index];

     if (panel.eval())
     {
       stack.push(new Integer(index));
       return panel;
     }
     else
     {
       // recursive invoke
       return forward();
     }
   }

   public boolean isFirstPanel()
   {
     if (indexFirstPanel == index)
       return true;

     return false;
   }

   
   public boolean isLastPanel()
   {
     // Compares against the final array slot, not the last panel whose conditions pass.
     if (index == panels.length-1)
       return true;

     return false;
   }

   public String toString()
   {
     StringBuffer      sb = new StringBuffer();
     
     for (int i=0; i<panels.length; i++)
     {
       sb.append("index=" + i + ", panel=" + panels[i].toString()).append(SetupUtils.EOL);
     }

     return sb.toString();
   }

   public static void main(String[] _args)
   {
     // Starts the wizard by moving forward to the first eligible panel.
     WizardPanelEvent e = new WizardPanelEvent(2);
     PanelTree.getInstance().run(e);
   }
}
