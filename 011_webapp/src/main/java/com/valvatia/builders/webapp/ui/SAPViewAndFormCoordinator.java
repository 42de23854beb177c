/*
 * Drives the builder editor for an SAP function-backed view and input form, keeping its pick
 * lists, input visibility and a sample-page message in step with what the user enters.
 * initializeInputs caches the named input definitions in myDefs, so it must run before
 * processInputChange, which reads those cached fields. Changing the function name reloads the
 * table pick list. Changing the view variable reloads only the link column list. Checkbox and
 * choice inputs toggle which inputs are shown, and the sample page name inputs get a default
 * extension and refresh the message. Table and column names come from the SAPAccess the superclass
 * supplies, and it is released in a finally block once a lookup is attempted.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.List;

public class SAPViewAndFormCoordinator extends SAPFunctionCallCoordinator
{

    /**
     * Holder for input definitions, for convenience.
     */
    public static class InputDefinitions
    {
        DynamicBuilderInputDefinition viewVariable;
        DynamicBuilderInputDefinition viewPageURL;
        DynamicBuilderInputDefinition viewPageHTMLTemplate;
        DynamicBuilderInputDefinition enableDataPaging;
        DynamicBuilderInputDefinition rowsPerPage;
        DynamicBuilderInputDefinition createColumnLink;
        DynamicBuilderInputDefinition linkColumn;
        DynamicBuilderInputDefinition linkActionChoice;
        DynamicBuilderInputDefinition linkAction;
        DynamicBuilderInputDefinition linkText;
        DynamicBuilderInputDefinition detailPageURL;
        DynamicBuilderInputDefinition detailPageHTMLTemplate;
        DynamicBuilderInputDefinition detailPageUIFromSchema;
        DynamicBuilderInputDefinition createInputPage;
        DynamicBuilderInputDefinition inputPageURL;
        DynamicBuilderInputDefinition inputPageHTMLTemplate;
        DynamicBuilderInputDefinition inputPageUIFromSchema;
        DynamicBuilderInputDefinition createMain;
        DynamicBuilderInputDefinition createSampleInputPage;
        DynamicBuilderInputDefinition createSampleViewPage;
        DynamicBuilderInputDefinition createSampleDetailsPage;
        DynamicBuilderInputDefinition createSampleMessage;
    }
    
    /**
     * Its fields stay unset until initializeInputs fills them, and every other method here reads
     * them.
     */
    InputDefinitions myDefs = new InputDefinitions();

    public SAPViewAndFormCoordinator()
    {
    }

    /**
     * Initialize inputs, cache definitions, update pick lists.
     */
    public String initializeInputs(boolean initial)
    {
        // The superclass runs its own setup first, and only then are this class's definitions
        // looked up through context.
        super.initializeInputs(initial);
        
        // cache inputs for convenience
        myDefs.viewVariable = context.findInputDefinition("ViewVariable");
        myDefs.viewPageURL = context.findInputDefinition("ViewPageURL");
        myDefs.viewPageHTMLTemplate = context.findInputDefinition("ViewPageHTMLTemplate");
        myDefs.enableDataPaging = context.findInputDefinition("EnableDataPaging");
        myDefs.rowsPerPage = context.findInputDefinition("RowsPerPage");
        myDefs.createColumnLink = context.findInputDefinition("CreateColumnLink");
        myDefs.linkColumn = context.findInputDefinition("LinkColumn");
        myDefs.linkAction = context.findInputDefinition("LinkAction");
        myDefs.linkText = context.findInputDefinition("LinkText");
        myDefs.linkActionChoice = context.findInputDefinition("LinkActionChoice");
        myDefs.detailPageURL = context.findInputDefinition("DetailPageURL");
        myDefs.detailPageHTMLTemplate = context.findInputDefinition("DetailPageHTMLTemplate");
        myDefs.detailPageUIFromSchema = context.findInputDefinition("DetailPageUIFromSchema");
        myDefs.createInputPage = context.findInputDefinition("CreateInputPage");
        myDefs.inputPageURL = context.findInputDefinition("InputPageURL");
        myDefs.inputPageHTMLTemplate = context.findInputDefinition("InputPageHTMLTemplate");
        myDefs.inputPageUIFromSchema = context.findInputDefinition("InputPageUIFromSchema");
        myDefs.createMain = context.findInputDefinition("CreateMain");
        myDefs.createSampleInputPage = context.findInputDefinition("CreateSampleInputPage");
        myDefs.createSampleViewPage = context.findInputDefinition("CreateSampleViewPage");
        myDefs.createSampleDetailsPage = context.findInputDefinition("CreateSampleDetailsPage");
        myDefs.createSampleMessage = context.findInputDefinition("CreateSampleMessage");
                
        // The message, the pick lists (tables and columns) and the visibility are all derived from
        // the current input values, so reopening an existing builder shows the same state as live
        // editing. The null return means initialization reports nothing back.
        manageHtmlGenButtons();
        updatePickLists(true);
        updateVisibility();
        return null;
    }

    /**
     * Override to handle our own inputs.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition definition)
    {
        // The superclass result is kept, and each branch below that handles the input forces it to
        // true.
        boolean processed = super.processInputChange(definition);
        // This is a separate if rather than part of the else-if chain, so a function name change
        // is handled on top of whatever the superclass did.
        if (definition == defs.functionName)
        {
            // clear table selection
            myDefs.viewVariable.setString("");
            // The view variable was just set to "", so the column lookup inside updatePickLists
            // asks for the columns of an empty table name.
            updatePickLists(true);
            processed = true;
        }
        if (definition == myDefs.viewVariable)
        {
            // clear selected column link column
            myDefs.linkColumn.setString(null);
            // The column chosen for the old table no longer applies, so it was cleared above.
            // Passing false fetches only the new column list and keeps the table list.
            updatePickLists(false);
            processed = true;
        }
        else if (definition == myDefs.enableDataPaging ||
                 definition == myDefs.createInputPage ||
                 definition == myDefs.createColumnLink ||
                 definition == myDefs.linkActionChoice)
        {
            // set visibility of other inputs
            updateVisibility();
            // The dependent inputs are recomputed from all the checkboxes at once, so it does not
            // matter which of them changed.
            processed = true;
        }
        else if (definition == myDefs.createSampleInputPage ||
                 definition == myDefs.createSampleViewPage ||
                definition == myDefs.createSampleDetailsPage)
        {
            // The value is read from the editor rather than from the stored definition, so the
            // text the user just typed is what gets checked.
            String value = definition.getInputEditor().getStringData();
            // if no extension, add a .html by default
            if (value != null && value.trim().length() > 0 && value.lastIndexOf('.') <= value.lastIndexOf(File.separatorChar))
            {
                // A name without a dot after its last path separator gets ".html" appended. For
                // example, "pages/view" becomes "pages/view.html", "dir.v2/view" also gets
                // ".html", and "view.htm" is left unchanged. A blank name stays as typed.
                value = value + ".html";
            }   
            // The value is written back even when it is unchanged, so the stored value always
            // matches what was checked.
            definition.setString(value);
            manageHtmlGenButtons();
            processed = true;
        }
        
        return processed;
    }

    /**
     * Manage visibility according to state of checkboxes:
     */
    private void updateVisibility()
    {
        // Paging and the input page are read as booleans, while the link checkbox below is
        // compared with the string "true".
        boolean pagingOn = myDefs.enableDataPaging.getBoolean();
        boolean inputPageOn = myDefs.createInputPage.getBoolean();
        
        // input page inputs visible based on createInputPage checkbox
        myDefs.inputPageUIFromSchema.setVisible(inputPageOn);
        myDefs.inputPageURL.setVisible(inputPageOn);
        myDefs.inputPageHTMLTemplate.setVisible(inputPageOn);
        // paging inputs visible based on enableDataPaging checkbox
        myDefs.rowsPerPage.setVisible(pagingOn);
        // link column inputs visible based on createColumnLink
        boolean linkOn = "true".equals(myDefs.createColumnLink.getString());
        myDefs.linkColumn.setVisible(linkOn);
        myDefs.linkText.setVisible(linkOn);
        myDefs.linkActionChoice.setVisible(linkOn);
        // link action visible based on linkActionChoice
        boolean linkActionOn = linkOn && "action".equals(myDefs.linkActionChoice.getString());
        myDefs.linkAction.setVisible(linkActionOn);
        // detail page inputs visible if link is on and the link shows row data
        boolean detailsOn = linkOn && 
            "rowdata".equals(myDefs.linkActionChoice.getString());
        myDefs.detailPageURL.setVisible(detailsOn);
        myDefs.detailPageHTMLTemplate.setVisible(detailsOn);
        myDefs.detailPageUIFromSchema.setVisible(detailsOn);
        myDefs.createSampleDetailsPage.setVisible(detailsOn);
        // sample input page input visible based on createInputPage checkbox
        myDefs.createSampleInputPage.setVisible(inputPageOn);
    }
    
    /**
     * Manage the sample page message, based on html generator inputs.
     */
    private void manageHtmlGenButtons()
    {
        // create a message indicating which pages will be created with "Generate All" button. 
        StringBuffer pages = new StringBuffer();
        String viewPage = myDefs.createSampleViewPage.getString();
        String inputPage = myDefs.createSampleInputPage.getString();
        String detailsPage = myDefs.createSampleDetailsPage.getString();
        // needsComma becomes true as soon as a second name is appended. It selects the plural
        // message, not punctuation.
        boolean needsComma = false;
        if (viewPage != null && viewPage.trim().length() > 0)
        {
            pages.append(viewPage.trim());
        }
        if (inputPage != null && inputPage.trim().length() > 0)
        {
            if (pages.length() > 0)
            {
                needsComma = true;
                pages.append(", ");
            }
            pages.append(inputPage.trim());
        }
        // Unlike the two names above, the details page name is appended and tested without
        // trimming.
        if (detailsPage != null && detailsPage.length() > 0)
        {
            if (pages.length() > 0)
            {
                needsComma = true;
                pages.append(", ");
            }
            pages.append(detailsPage);
        }
       
        // For example, a view page "v.html" with a blank input page and a details page "d.html"
        // gives "v.html, d.html". needsComma is then true, so message .8 is used. A single name
        // uses message .7.
        if (pages.length() > 0)
        {
            String message = StringUtil.printf(SAPUIMessages.getString("SAPViewAndFormCoordinator.7"), pages.toString());
            if (needsComma)
            {
                message = StringUtil.printf(SAPUIMessages.getString("SAPViewAndFormCoordinator.8"), pages.toString());
            }
            myDefs.createSampleMessage.setVisible(true);
            myDefs.createSampleMessage.setString(message);
        }
        else
        {
            // With no sample names the message is hidden and cleared, so no stale text remains.
            myDefs.createSampleMessage.setVisible(false);
            myDefs.createSampleMessage.setString(null);
        }
    }

    /**
     * Update pick lists.
     * @param getTables re-acquire and set the table names picklist if true
     */
    private void updatePickLists(boolean getTables)
    {
        String functionName = defs.functionName.getString();
        SAPAccess sapAccess = getSAPAccess();
        // Without a function name or a host server, nothing is looked up and both lists keep their
        // current data.
        if (functionName == null || hostServer == null)
        {
            return;
        }
        try
        {
            if (getTables)
            {
                // A comma is written before every table name, so tables A and B give ",A,B", and
                // no tables give "".
                StringBuffer tableList = new StringBuffer();
                for (String table : (List<String>) sapAccess.getTableList(functionName))
                {
                    tableList.append(",");
                    tableList.append(table);
                }
                myDefs.viewVariable.setArgument("listData", tableList.toString());
            }
            // The columns are fetched in both modes for the currently selected view variable,
            // which may be empty after a function change.
            List columnNames = sapAccess.getColumnNames(functionName, myDefs.viewVariable.getString());
            myDefs.linkColumn.setArgument("listDataObject", columnNames);
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed. Any list not yet updated keeps its previous
            // data, and the editor carries on.
            e.printStackTrace();
        }
        finally
        {
            // The client is released whether the lookups succeed or throw.
            sapAccess.releaseClient();
        }
    }

    /**
     * Does nothing.
     */
    public void terminate()
    {
    }
    
}
