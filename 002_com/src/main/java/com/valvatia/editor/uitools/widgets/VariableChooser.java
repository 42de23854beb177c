/*
 * Lets the user pick a web-app variable from a tree and inserts its path as text into the
 * reference editor. initialize loads the web app's variables into the chooser button and registers
 * this object as the button's client and as a focus listener on the editor. updateTextField then
 * turns a chosen node path into text and writes it over the remembered selection.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

public class VariableChooser extends BReference
{
    protected void initialize()
    {
        WebApp wa = WidgetUtil.getWebApp(context);
        if (wa == null)
            return;

         WebAppUIHelper wah = new WebAppUIHelper(wa);
         Object[] data = wah.getVariables().toArray();
         referenceEditorButton.setTitle("Variable Chooser");
         referenceEditorButton.setClient(this);
         referenceEditorButton.initialize(data);
         referenceEditor.addFocusListener(this);

    	 // Before switching to editor mode, records BTextField as the editor class in an Editor
    	 // XML node.
    	 IXml node = XmlUtil.create("Editor");
    	 node.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BTextField");
    	 saveEditor(node);
    
         toggleEditor(true); //default to editor on init;

    }

    protected void updateTextField(Object[] nodes)
    {
         String s = "";
        
         // Index 0 is the root and is skipped. Under Inputs, deeper nodes are dropped, so [root,
         // Inputs, x] gives "Inputs/". Under MethodCall, levels below the second are joined with
         // dots, so [root, MethodCall, a, b] gives "MethodCall/a.b". Otherwise [root, V, a] gives
         // "V/a".
         for (int i = 1; i < nodes.length; i++)
         {
            boolean bUseDot = false;
            
            if (i >= 2)
            {
                if (nodes[1].toString().equals("Inputs"))
                    continue;
                    
                if (nodes[1].toString().equals("MethodCall"))
                {
                    //use a '.' for method call paramaters if there is more than one node to string together    
                   if (nodes.length > 2)
                        bUseDot = true; 
                }
            }
        
            s += nodes[i].toString();
            if (i < nodes.length-1)
            {
                if (bUseDot)
                    s+= ".";
                else
                    s+= "/"; //variables use '/'
            }    
         }
        
        // The text replaces the range held in selectionStart and selectionEnd, not the editor's
        // current selection.
        referenceEditor.setCaretPosition(caretPosition);
        referenceEditor.setSelectionStart(selectionStart);
        referenceEditor.setSelectionEnd(selectionEnd);
        referenceEditor.replaceSelection(s);
        BIndirectValue.smartSelect(referenceEditor);       

     }


}
