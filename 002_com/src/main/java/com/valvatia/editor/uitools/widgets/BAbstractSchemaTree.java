package com.valvatia.editor.uitools.widgets;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

import java.awt.event.FocusEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class BAbstractSchemaTree
extends BTextFieldChooser
{

    private boolean bTextHadFocus = false;

    protected abstract String getSchemaTreeTitle();

    protected abstract List getSchemaTreeData();

    public BAbstractSchemaTree() {
        super(null, false, "Click to choose a schema");
    }

    public BAbstractSchemaTree(String iconName,
                               boolean buttonOnRight,
                               String buttonToolTip) {
      super(iconName, buttonOnRight, buttonToolTip);
    }

    protected void initialize() {
      super.initialize();

      wa = WidgetUtil.getWebApp(context);

      if ( wa == null ) return;

      chooser.setTitle(getSchemaTreeTitle());
      // Without a WebApp the method returns early and leaves the chooser unconfigured.
      chooser.initialize(getSchemaTreeData().toArray());
      textField.setEditable(false);
    }


    /* ------------------------------------------------------*
     * focusGained
     *
     * Convenience method intended to assign `bTextHadFocus' variable to ensure
     * that the chooser dialog text will initialize to the visible text value.
     */
    public void focusGained(FocusEvent fe) {
        if ( fe.getComponent() == textField ) {
          // Set by chooserSetValue, so the focus returned after a choice passes to the next
          // component. The flag is then cleared, so it acts only once.
          if (tabAway) {
            textField.transferFocus();
            tabAway = false;
          }
          else {
            bTextHadFocus = true;
            // Marks that the field had focus so the chooser starts from the visible text, and
            // selects it for replacement.
            textField.selectAll();
          }
        }
        super.focusGained(fe);
    }


    /* ----------------------------------------------------------------- */
    // Section for convenience methods accessing WebApp.
    /* ----------------------------------------------------------------- */
    protected WebApp wa = null;


    int caretPosition = 0;
    int selectionStart = 0;
    int selectionEnd = 0;

    /* ------------------------------------------------------*
     * focusLost
     *
     * Obtains position info before leaving the field so its possible to set them
     * later.
     */
    public void focusLost(FocusEvent fe) {
        if (fe.getComponent() == textField) {
            // Saves caret and selection before leaving so they can be restored.
            caretPosition = textField.getCaretPosition();
            selectionStart = textField.getSelectionStart();
            selectionEnd = textField.getSelectionEnd();
        }
        super.focusLost(fe);
    }

    public void updateTextField(Object[] nodes ) {
        StringBuffer sb = new StringBuffer();
        // Node 0 and node 2 are skipped and the rest joined with "/". For example [r, s, t, x]
        // gives "s/x". A path of one node gives "".
        for ( int i = 1; i < nodes.length; i++ ) {
          // skip the third path node
          if ( i == 2 ) continue;
          if ( i > 1 ) sb.append("/");
          sb.append(nodes[i].toString());
        }

        textField.setSelectionStart(0);
        textField.setSelectionEnd(textField.getText().length());
        // The whole text is replaced with the joined path.
        textField.replaceSelection(sb.toString());
    }

    public void chooserSetValue(Object[] value, boolean isLeaf) {
        updateTextField(value);
        // hide the dialog !!!
        chooser.getDialog().setVisible(false);
        textField.requestFocus();
        // Set after requestFocus so the resulting focusGained moves focus on instead of selecting
        // the text.
        tabAway = true;
  }
  
  private boolean tabAway = false;

    public boolean chooserClientHadFocus() {
        return bTextHadFocus;
    }

    /**
     * Add the elements and types of each schema in the web app to the collection,
     * including leaf elements.
     */
    public static void addSchemaTypes (Collection list, WebApp webApp, String prefix) {
      // Includes leaf elements. The four-argument overload can exclude them.
      addSchemaTypes(list, webApp, prefix, true);
    }
    
    /**
     * Add the elements and types of each schema in the web app to the collection.
     *
     * @param withLeafs    - if true, include leaf elements.
     */
    public static void addSchemaTypes (Collection list, WebApp webApp, String prefix, boolean withLeafs) {

        // Every schema contributes its elements first, then its types, each as prefix, schema
        // name, "/elements/" or "/types/", and the item name.
        Iterator schemas = webApp.getSchemas();
        while (schemas.hasNext()) {
            Schema waschema = (Schema) schemas.next();
            List types = null;
            List elements = null;
            try {
                com.valvatia.xml.schema.Schema schema = waschema.getSchema();
                if (!withLeafs)
                    elements = schema.getNonLeafElements();
                else
                    elements = schema.getElements();
                // withLeafs also controls whether leaf types are listed.
                types = schema.getTypes(false, withLeafs, null);
            }
            catch (Exception e) {
                // This isn't ideal but it does work, otherwise you can't click the + in the ui if
                // schema is broken and getSchema doens't evaluate.
                elements = new Vector();
            }
            // After a failure elements is empty and types is still null, so that schema adds
            // nothing and the remaining schemas are still processed.
            if (elements != null) {
                for (int j=0; j < elements.size(); j++) {
                    String element = (String) elements.get(j);
                    
                    element = StringUtil.strcat(prefix, waschema.getName(), 
                    "/elements/", element);
                    list.add(element);
                }
            }
            
            
            if (types != null) {
              for (int k=0; k<types.size(); k++) {
                String type = (String)types.get(k);
                type = StringUtil.strcat(prefix, waschema.getName(), 
                "/types/", type);
                list.add(type);
              }
            }
        }
    }
}
