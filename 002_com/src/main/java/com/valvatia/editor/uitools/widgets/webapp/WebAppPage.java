/*
 * Offers the pages of the web app in the widget context in an editable combo box. Three boolean
 * arguments control the list: whether pages of linked models are included, whether an "AllPages"
 * entry is added and whether an empty entry is added. Every change to one of them rebuilds the
 * list at once. Any other argument goes to the combo box superclass.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BComboBox;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.Collection;

public class WebAppPage extends BComboBox implements Widget
{

    public static final String ADDBLANKCHOICE = "AddBlankChoice";
    public static final String ADDALLPAGES = "AddAllPages";
    public static final String SHOWLINKEDMODELPAGES = "ShowLinkedModelPages";
    /**
     * This literal is itself an entry in the list, so a caller can tell the choice of all pages
     * apart from a real page name by comparing with it.
     */
    public static final String ALLPAGES_SELECTION = "AllPages";

    protected boolean addBlankChoice = false;
    protected boolean addAllPages = false;
    protected boolean showLinkedModelPages = false;

    protected void initialize()
    {
        super.initialize();
        constructDataList();
        setEditable(true);
    }

    /**
     * An argument set before initialize() runs may find no web app yet; the list is then built
     * again by initialize() using the stored flags.
     */
    public void setArgument( String name, Object value ) {
      if ( name.equals( ADDBLANKCHOICE ))
      {
          addBlankChoice = WidgetUtil.getBoolean( value, false);
          constructDataList();
      }
      else if ( name.equals( ADDALLPAGES ))
      {
          addAllPages = WidgetUtil.getBoolean( value, false);
          constructDataList();
      }
      else if ( name.equals( SHOWLINKEDMODELPAGES ))
      {
          showLinkedModelPages = WidgetUtil.getBoolean( value, false);
          constructDataList();
      }
      else
        super.setArgument( name, value );
      
    }

    protected void constructDataList()
    {
        WebApp wa = WidgetUtil.getWebApp(context);
        // With no web app the previous list stays, and the flags are only kept for a later
        // rebuild.
        if (wa == null)
            return;
        WebAppUIHelper wah = new WebAppUIHelper(wa);
        // The extra entries are added directly to the returned collection, so it must allow add;
        // they come after the pages in the order that collection keeps.
        Collection pages = wah.getPages(showLinkedModelPages);
        // When both flags are set, "AllPages" is added before the empty entry.
        if (addAllPages)
            pages.add(ALLPAGES_SELECTION);
        if (addBlankChoice)
            pages.add("");
        setDataList(pages, null);
    }

}
