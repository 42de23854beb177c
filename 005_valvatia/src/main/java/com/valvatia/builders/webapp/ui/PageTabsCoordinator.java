/*
 * Manages the inputs of a page-tabs builder. initializeInputs looks up eighteen inputs into the
 * shared defs holder. It builds a comma list of webapp page names for the first table editor of
 * two inputs and fills the second editor of Associated_Pages with the pages chosen for tabs. It
 * also toggles the visibility of the form name, the tag to wrap and the styling inputs that a
 * theme replaces. processInputChange reruns the step tied to one of four inputs.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

/**
 *  Page Tabs Coordinator Class
*/
public class PageTabsCoordinator extends WebAppBaseCoordinator  {

    /**
     * Filled once by initializeInputs; processInputChange matches the changed input by reference
     * against these fields.
     */
    static class InputDefinitions  {
        public DynamicBuilderInputDefinition action_type;
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition pages_For_Tabs;
        DynamicBuilderInputDefinition area_To_Wrap;
        DynamicBuilderInputDefinition tag_To_Wrap;
        DynamicBuilderInputDefinition area_Width;
        DynamicBuilderInputDefinition area_Height;
        DynamicBuilderInputDefinition layout_Page;
        DynamicBuilderInputDefinition tab_Html;
        DynamicBuilderInputDefinition style_Sheet_File_Name;
        DynamicBuilderInputDefinition tab_Bckg_Class;
        DynamicBuilderInputDefinition tab_Selected_Class;
        DynamicBuilderInputDefinition tab_Text_Class;
        DynamicBuilderInputDefinition selected_Text_Class;
        DynamicBuilderInputDefinition tab_Spacer_Class;
        DynamicBuilderInputDefinition content_Area_Class;
        DynamicBuilderInputDefinition associated_Pages;
        DynamicBuilderInputDefinition useTheme;
        }


    /**
     * Shared by every method below; it is empty until initializeInputs runs.
     */
    InputDefinitions defs = new InputDefinitions();

    public String initializeInputs(boolean newBuilderCall)  {


        // All lookups happen before the calls below, since each of those calls reads fields of
        // defs.
        defs.name 			= context.findInputDefinition("Name");
        defs.pages_For_Tabs = context.findInputDefinition("Pages_For_Tabs");
        defs.area_To_Wrap   = context.findInputDefinition("Area_To_Wrap");
        defs.tag_To_Wrap   = context.findInputDefinition("Tag_To_Wrap");
        defs.area_Width     = context.findInputDefinition("Area_Width");
        defs.area_Height    = context.findInputDefinition("Area_Height");
        defs.layout_Page    = context.findInputDefinition("Layout_Page");
        defs.tab_Html       = context.findInputDefinition("Tab_Html");
        defs.style_Sheet_File_Name = context.findInputDefinition("Style_Sheet_File_Name");
        defs.tab_Bckg_Class = context.findInputDefinition("Tab_Bckg_Class");
        defs.tab_Selected_Class = context.findInputDefinition("Tab_Selected_Class");
        defs.tab_Text_Class = context.findInputDefinition("Tab_Text_Class");
        defs.selected_Text_Class = context.findInputDefinition("Selected_Text_Class");
        defs.tab_Spacer_Class = context.findInputDefinition("Tab_Spacer_Class");
        defs.content_Area_Class = context.findInputDefinition("Content_Area_Class");
        defs.associated_Pages = context.findInputDefinition("Associated_Pages");
        defs.action_type = context.findInputDefinition("Action_Type");
        defs.useTheme = context.findInputDefinition("UseTheme");

        // The builder's own name is passed so pages whose names start with that name plus "_" can
        // be left out of the lists.
        setPagesDropDown(defs.name.getString());
        setTagToWrapDropDown();
        setActionTypeVis();
        updateVisibility();
        /*
        If no initializion required, just return null.
        */
        return null;
    }                                                  // end of initializeInputs method

    private void setActionTypeVis()  {
        // Form_Name is found by name here rather than through defs. A null action type leaves its
        // visibility unchanged.
        String actionType = context.findInputDefinition("Action_Type").getString();

        if (actionType != null)  {
            boolean isForm = actionType.equals("form");
            context.findInputDefinition("Form_Name").setVisible(isForm);
            }
        }

    private void setTagToWrapDropDown()  {

        }

    private void setPagesDropDown(String name)  {
        WebApp webApp = getWebApp();

        /**
         * Set the Pages For The Tabs Inputs.
         */

        if (webApp == null)
            return;

        // If there is no webapp or no page iterator, the method returns early, so neither editor
        // is updated and tag_To_Wrap visibility is not set here.
        Iterator pages = webApp.getPages();

        if (pages == null)
            return;

        StringBuffer pageNames = new StringBuffer();

        while (pages.hasNext())  {
            Page webPage = (Page) pages.next();
            String pageName = webPage.getName();
            // With name "Tabs", "Tabs_one" is skipped and "Home" is kept. Pages that
            // isInternalPage reports are skipped too.
            if (pageName.startsWith(name+"_") || isInternalPage(webApp, pageName))
                continue;
            // A comma is appended before each name, so the list starts with one, as in
            // ",Home,Details".
            pageNames.append(",");
            pageNames.append(pageName);
            }

        DynamicBuilderInputDefinition pages_For_Tabs = defs.pages_For_Tabs;

        // The same page list goes to editor 0 of both Pages_For_Tabs and Associated_Pages; editor
        // 1 of Associated_Pages is then refilled from the current tab choices.
        setEditorArguments(pages_For_Tabs, pageNames, 0);
        setEditorArguments(defs.associated_Pages,pageNames,0);
        setTabNamesInAssociatedPages();

        // tag_To_Wrap is visible only when area_To_Wrap equals "section"; processInputChange
        // repeats this rule when area_To_Wrap changes.
        defs.tag_To_Wrap.setVisible(defs.area_To_Wrap.getString().equals("section"));
        }


    /**
     * Returns true only when the webapp's BuilderPages XML has a Builder whose SubPage equals
     * pageName and that Builder also has an OuterPage child; a missing property returns false.
     */
    private boolean isInternalPage( WebApp webApp, String pageName )
        {
        IXml builderPages = (IXml) webApp.getProperty( "BuilderPages" );
        if( builderPages == null )
            return false;

        // Both lookups below run against the copy returned by cloneElement.
        builderPages = builderPages.cloneElement();

        // The page name is placed in the XPath predicate as it stands, without quotes.
        boolean isNotSubPage = builderPages.findElement("Builder[SubPage="+pageName+"]") == null;
        if( isNotSubPage )
            return false;

        if( !isNotSubPage )
            {
            boolean noOuterPage = builderPages.findElement("Builder[SubPage="+pageName+"]/OuterPage") == null;
            if( noOuterPage )
                return false;
            }

        return true;
        }


    /*
      Generalized set editor arguments routine.
    */
    private void setEditorArguments(DynamicBuilderInputDefinition definition, StringBuffer listOfNames, int positionOfEditor )       {

	    // With no cellEditors argument, the definition is left unchanged.
	    IXml cellEditors = (IXml) definition.getArguments().get("cellEditors");

        if (cellEditors != null)     {

           // positionOfEditor is used directly as the Editor index in the XPath, so 0 and 1 select
           // different editors.
           IXml editor = cellEditors.findElement("Editors/Editor["+positionOfEditor+"]");

            if (editor != null)  {
             	// Reuses the ListData argument if present; otherwise creates it, so the text is
             	// replaced on each call rather than duplicated.
             	IXml listData = editor.findElement("Argument[@name=ListData]");

                if (listData == null)  {
                	listData = editor.addChildElement("Argument");
                	listData.setAttribute("name","ListData");
                	}
                listData.setText(listOfNames.toString());
            }
            // Written back whenever cellEditors exists, even if no editor matched the position.
            definition.setArgument("cellEditors",cellEditors);

        }
    }


    public boolean processInputChange(DynamicBuilderInputDefinition changed)  {
        // Stays false unless the change is to one of the four inputs handled below.
        boolean any_change = false;

        if (changed == defs.pages_For_Tabs)  {
            any_change = true;
            setTabNamesInAssociatedPages();
            }

        else if( changed == defs.area_To_Wrap)  {
            any_change = true;
            defs.tag_To_Wrap.setVisible(defs.area_To_Wrap.getString().equals("section"));
            }

		else if (changed == defs.action_type)  {
        	any_change = true;
            setActionTypeVis();
            }
        else if( changed == defs.useTheme)  {
            any_change = true;
            updateVisibility();
            }
        return any_change;
        }                                                        // end of processInputChange method

    private void setTabNamesInAssociatedPages()  {
        // With no Pages_For_Tabs XML, editor 1 of Associated_Pages keeps its old list.
        if (defs.pages_For_Tabs.getXml() == null)
            return;
        IXml pagesForTabsXml = defs.pages_For_Tabs.getXml().cloneElement();
        if (pagesForTabsXml == null)
            return;
        List pagesForTabs = pagesForTabsXml.getChildren();
        StringBuffer tabNames = new StringBuffer();
        // The first Page text is added without a comma and each later one is prefixed, so children
        // A and B give "A,B"; no children give an empty list.
        if (pagesForTabs.size() > 0)
            tabNames
                    = tabNames.append(((IXml) pagesForTabs.get(0)).getText("Page"));
        for(int i = 1; i < pagesForTabs.size(); i++)  {
            tabNames = tabNames.append(",").append(((IXml) pagesForTabs.get(i)
                    ).getText("Page"));
        }
        // Position 1 holds the tab names; position 0 holds all eligible pages from
        // setPagesDropDown.
        setEditorArguments(defs.associated_Pages, tabNames, 1);
    }

    // This method is called when the coordinator is no longer needed
    public void terminate()  {


        // No resources are held, so there is nothing to release.
        return;
    }

    private void updateVisibility()  {

        // Turning UseTheme on hides these nine styling inputs. The name, area, size and page-list
        // inputs keep their visibility.
        boolean isVisible = !defs.useTheme.getBoolean();
        defs.layout_Page.setVisible(isVisible);
        defs.tab_Html.setVisible(isVisible);
        defs.style_Sheet_File_Name.setVisible(isVisible);
        defs.tab_Bckg_Class.setVisible(isVisible);
        defs.tab_Selected_Class.setVisible(isVisible);
        defs.tab_Text_Class.setVisible(isVisible);
        defs.selected_Text_Class.setVisible(isVisible);
        defs.tab_Spacer_Class.setVisible(isVisible);
        defs.content_Area_Class.setVisible(isVisible);
        }

    }                                        // end of PageTabsCoordinator class
