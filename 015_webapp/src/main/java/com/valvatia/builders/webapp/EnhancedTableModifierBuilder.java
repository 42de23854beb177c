/*
 * Adds client-side row click and double-click events to an HTML table on a page, and optionally
 * lets users resize and reorder its columns by rewriting the table markup into JSP scriptlets.
 * doBuilderCall resolves the table's page location, either from a named container or from the
 * given location, and then hands off to the superclass. handleConstruction declares the events and
 * creates a column-metadata XML variable, plus generated webapp methods that turn that variable
 * into column order and width arrays. handlePostConstruction puts a data store over the same
 * variable. handleControl relies on the fields and methods set during construction, so
 * construction must run first: it inserts calls to those methods into each table and writes the
 * table's column metadata into the variable.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.DojoInlineEdit;
import com.valvatia.builders.webapp.api.EnhancedTableModifier;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.VariableBasedDojoDataStore;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EnhancedTableModifierBuilder extends DojoFormElementsBuilder {

    /**
     * Empty on purpose; it inherits the static values of EnhancedTableModifier.BuilderStaticValues
     * so they can be reached through this builder's type.
     */
    public interface Constants extends EnhancedTableModifier.BuilderStaticValues
    {
    
    }
    
    protected String name;
    protected String eventPrefix;
    protected boolean fireRowClick;
    protected boolean fireRowDoubleClick;
    /**
     * Used when DoubleClickTime is missing; an input that does not parse as an int also leaves
     * this value unchanged.
     */
    protected int doubleClickTime = 500;
    protected boolean allowResize;
    protected boolean allowReorder;

    /**
     * XMLData variable holding a columns element with one column child (dojocolumnid, position,
     * width) per table column; created only when resize or reorder is on, otherwise null.
     */
    private Variable columnMetadataVariable;
    /**
     * Generated webapp methods that read columnMetadataVariable; each stays null unless its own
     * feature flag is on, and handleControl dereferences each only under that same flag.
     */
    private Method getColumnOrderMethod;
    private Method getColumnWidthsMethod;
    
    /**
     * In Container mode the container name is required, and the page location passed in is
     * replaced by one derived from the container; otherwise a non-null page location is required.
     * Either failure adds an error and skips the superclass call entirely.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
    {
        if ("Container".equals(builderInputs.getString("PageLocationType", "PageLocation"))) {
            if (StringUtil.isEmpty(builderInputs.getString("Container", null))) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, DojoMessages.getString("EnhancedTableModifierBuilder.0")); //$NON-NLS-1$
                return;
            }
            // These fields must be set before getPageLocation, which reads builderInputs, webApp,
            // genContext and pageLocation from the fields rather than from parameters.
            this.genContext = genContext;
            this.webApp = webApp;
            this.builderCall = builderCall;
            this.builderInputs = builderInputs;
            this.pageLocation = pageLocation;
            // If the container cannot be found outside construction, getPageLocation reports an
            // error and falls back to the location that was passed in, so the superclass still
            // runs.
            pageLocation = getPageLocation();
        }
        else if (pageLocation == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, DojoMessages.getString("EnhancedTableModifierBuilder.1")); //$NON-NLS-1$
            return;
        }

        super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
    }
    
    /**
     * Gets the page location to use for this builder.
     * 
     * @return a page location
     */
    protected PageLocation getPageLocation()
    {
        if ("Container".equals(builderInputs.getString("PageLocationType", "PageLocation"))) {
            AutomationHelper helper = new AutomationHelper(webApp);
            String containerName = builderInputs.getString("Container", null);
            Element containerElement = helper.findElement(containerName);
            if (containerElement != null) {
                IXml parentNode = containerElement.findNode();
                if (parentNode == null)
                    return PageLocationConstructor.createPageLocation(webApp, containerElement.getPage().getName());
                    
                if ("table".equalsIgnoreCase(parentNode.getName())) {
                    return PageLocationConstructor.createPageLocation(containerElement.getPage(), parentNode);
                }
                else
                    return PageLocationConstructor.createPageLocation(containerElement.getPage(), XmlUtil.create("empty")); //$NON-NLS-1$
            }
            else
                if (genContext.getGenerationPhase().equals("Construction")) {
                    String pageName = helper.getPageName(containerName);
                    return PageLocationConstructor.createPageLocation(webApp, pageName);
                }
                else {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(DojoMessages.getString("EnhancedTableModifierBuilder.2"), containerName)); //$NON-NLS-1$
                }
        }
        
        // Reached in PageLocation mode and in the container-not-found error case; returns the
        // location held in the field.
        return pageLocation;
    }
    
    /**
     * Reads the inputs into fields shared with the later phases, declares the row events, and
     * generates the metadata variable and the accessor methods for the enabled features.
     */
    protected void handleConstruction()
    {
        super.handleConstruction();

        name = builderInputs.getString("Name", null);
        
        fireRowClick = builderInputs.getBoolean("FireRowClick", true);
        fireRowDoubleClick = builderInputs.getBoolean("FireRowDoubleClick", true);
        String doubleClickTimeString = builderInputs.getString("DoubleClickTime", String.valueOf(500));
        // An unparseable DoubleClickTime is silently ignored, keeping the field's current value
        // (500 unless changed).
        try {
            doubleClickTime = Integer.parseInt(doubleClickTimeString);
        }
        catch (Throwable t) {
            
        }
        allowResize = builderInputs.getBoolean("AllowResize", true);
        allowReorder = builderInputs.getBoolean("AllowReorder", true);

        // The prefix is only needed when at least one event is fired; without either event
        // eventPrefix stays null and handleControl does not use it.
        if (fireRowClick || fireRowDoubleClick) {
            eventPrefix = builderInputs.getString("ClientSideEventPrefix", null);
            if (eventPrefix == null) {
                // The default prefix is a Java expression evaluated per request, calling
                // IDGenerator.getCurrentID with a regen ID unique in the webapp for this name.
                String regenID = IDGenerator.getUniqueRegenID(webApp, name);
                eventPrefix = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + regenID + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else {
                eventPrefix = webApp.generateIndirectReference(eventPrefix, "String"); //$NON-NLS-1$
            }
        }
        
        // Declared client-side only, with no server delivery and no fire methods; the one Integer
        // argument is named ordinal.
        if (fireRowClick) {
            EventDeclaration event = new EventDeclaration(builderCall, genContext);
            event.setName(name + "OnRowClick"); //$NON-NLS-1$
            event.setEventName(name + "OnRowClick"); //$NON-NLS-1$
            event.setClientSideDelivery(true);
            event.setClientSideEventPrefix("${Java/" + eventPrefix + "}"); //$NON-NLS-1$ //$NON-NLS-2$
            event.setServerDelivery(false);
            event.setCreateFireMethods(false);
            IXml inputs = XmlUtil.create("Arguments"); //$NON-NLS-1$
            IXml arg = inputs.addChildElement("Argument"); //$NON-NLS-1$
            arg.addChildWithText("Name", "ordinal"); //$NON-NLS-1$ //$NON-NLS-2$
            arg.addChildWithText("Type", "Integer"); //$NON-NLS-1$ //$NON-NLS-2$
            event.setArguments(inputs);
            event.invokeBuilder();
        }
        
        // Same shape as the row-click event, differing only in the OnRowDblClick name.
        if (fireRowDoubleClick) {
            EventDeclaration event = new EventDeclaration(builderCall, genContext);
            event.setName(name + "OnRowDblClick"); //$NON-NLS-1$
            event.setEventName(name + "OnRowDblClick"); //$NON-NLS-1$
            event.setClientSideDelivery(true);
            event.setClientSideEventPrefix("${Java/" + eventPrefix + "}"); //$NON-NLS-1$ //$NON-NLS-2$
            event.setServerDelivery(false);
            event.setCreateFireMethods(false);
            IXml inputs = XmlUtil.create("Arguments"); //$NON-NLS-1$
            IXml arg = inputs.addChildElement("Argument"); //$NON-NLS-1$
            arg.addChildWithText("Name", "ordinal"); //$NON-NLS-1$ //$NON-NLS-2$
            arg.addChildWithText("Type", "Integer"); //$NON-NLS-1$ //$NON-NLS-2$
            event.setArguments(inputs);
            event.invokeBuilder();
        }
        
        if (allowResize || allowReorder) {
            // A single variable serves both features; its value is written later by handleControl.
            columnMetadataVariable = webApp.addVariable(webApp.generateUniqueName(name + "ColumnMetadata"), "XMLData"); //$NON-NLS-1$ //$NON-NLS-2$            

            if (allowReorder) {
                // The generated method indexes by position and stores dojocolumnid. For example,
                // metadata {id 0, position 1} and {id 1, position 0} yields [1, 0]. Positions must
                // be distinct values from 0 to n-1 or the array is left with gaps or overflows.
                getColumnOrderMethod = webApp.addMethod(webApp.generateUniqueName(name + "GetColumnOrder")); //$NON-NLS-1$
                getColumnOrderMethod.setReturnType("int[]"); //$NON-NLS-1$
                
                CodeFormatter source = new CodeFormatter();
                source.addLine("{"); //$NON-NLS-1$
                source.addLine("IXml columns = webAppAccess.getVariables().getXml(\"" + columnMetadataVariable.getName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                source.addLine("List children = columns.getChildren();"); //$NON-NLS-1$
                source.addLine("int[] columnOrder = new int[children.size()];"); //$NON-NLS-1$
                source.addLine("Iterator columnIterator = children.iterator();"); //$NON-NLS-1$
                source.addLine("while (columnIterator.hasNext()) {"); //$NON-NLS-1$
                source.addLine("IXml column = (IXml)columnIterator.next();"); //$NON-NLS-1$
                source.addLine("int position = Integer.parseInt(column.getText(\"position\"));"); //$NON-NLS-1$
                source.addLine("int dojoColumnID = Integer.parseInt(column.getText(\"dojocolumnid\"));"); //$NON-NLS-1$
                source.addLine("columnOrder[position] = dojoColumnID;"); //$NON-NLS-1$
                source.addLine("}"); //$NON-NLS-1$
                source.addLine("return columnOrder;"); //$NON-NLS-1$
                source.addLine("}"); //$NON-NLS-1$
                getColumnOrderMethod.setBody(source.toString());
            }
            
            if (allowResize) {
                // The generated method indexes by dojocolumnid, so widths follow the original
                // column numbering, not the displayed order. A width element with no text gives
                // whatever getText returns for it.
                getColumnWidthsMethod = webApp.addMethod(webApp.generateUniqueName(name + "GetColumnWidths")); //$NON-NLS-1$
                getColumnWidthsMethod.setReturnType("String[]"); //$NON-NLS-1$
                
                CodeFormatter source = new CodeFormatter();
                source.addLine("{"); //$NON-NLS-1$
                source.addLine("IXml columns = webAppAccess.getVariables().getXml(\"" + columnMetadataVariable.getName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                source.addLine("List children = columns.getChildren();"); //$NON-NLS-1$
                source.addLine("String[] columnWidths = new String[children.size()];"); //$NON-NLS-1$
                source.addLine("Iterator columnIterator = children.iterator();"); //$NON-NLS-1$
                source.addLine("while (columnIterator.hasNext()) {"); //$NON-NLS-1$
                source.addLine("IXml column = (IXml)columnIterator.next();"); //$NON-NLS-1$
                source.addLine("String width = column.getText(\"width\");"); //$NON-NLS-1$
                source.addLine("int dojoColumnID = Integer.parseInt(column.getText(\"dojocolumnid\"));"); //$NON-NLS-1$
                source.addLine("columnWidths[dojoColumnID] = width;"); //$NON-NLS-1$
                source.addLine("}"); //$NON-NLS-1$
                source.addLine("return columnWidths;"); //$NON-NLS-1$
                source.addLine("}"); //$NON-NLS-1$
                getColumnWidthsMethod.setBody(source.toString());
            }
        }
        
        // Inline editing is offered only in Container mode and is off unless EnableInlineEdit is
        // set; the edited field is the container itself.
        if ("Container".equals(builderInputs.getString("PageLocationType", "PageLocation"))) {
            boolean inlineEdit = builderInputs.getBoolean("EnableInlineEdit", false);
            if (inlineEdit) {
                DojoInlineEdit dojoInlineEdit = new DojoInlineEdit(builderCall, genContext);
                dojoInlineEdit.setName(name);
                dojoInlineEdit.setEditOnTextSelect(true);
                dojoInlineEdit.setAllowMultipleEdits(false);
                IXml fields = XmlUtil.create("Fields"); //$NON-NLS-1$
                fields.addChildWithText("Field", builderInputs.getString("Container", null));  //$NON-NLS-1$//$NON-NLS-2$
                dojoInlineEdit.setFields(fields);
                dojoInlineEdit.setEditImage("/factory/images/inline_edit/edit_gray.gif");
                dojoInlineEdit.setEditHoverImage("/factory/images/inline_edit/edit.gif");
                dojoInlineEdit.setSaveImage("/factory/images/inline_edit/save.gif");
                dojoInlineEdit.setCancelImage("/factory/images/inline_edit/cancel.gif");
                dojoInlineEdit.setTemplateFile("/factory/pages/inline_edit.html");
                dojoInlineEdit.setDoFormSubmission(true);
                // The form action is the name of the first page in the page location; an empty
                // page collection would fail here.
                dojoInlineEdit.setAction(((Page)pageLocation.getPages().toArray()[0]).getName());
                dojoInlineEdit.invokeBuilder();
            }        
        }
    }
    
    /**
     * Builds the client-side data store over the column-metadata variable when resize or reorder
     * is on.
     */
    protected void handlePostConstruction()
    {
        super.handlePostConstruction();

        // remove the standard overwrite warning
        WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
        
        if (allowResize || allowReorder) {
            String metadataStoreName = name + "ColumnMetadataStore"; //$NON-NLS-1$
            // A new action list, uniquely named from the store name, is given to the store as its
            // data source.
            ActionList action = webApp.addActionList(webApp.generateUniqueName(metadataStoreName + "Load")); //$NON-NLS-1$
            
            VariableBasedDojoDataStore dataStore = new VariableBasedDojoDataStore(builderCall, genContext);
            dataStore.setName(metadataStoreName);
            // The store markup is inserted before the table's page location under the store name.
            dataStore.setPageLocation(PageLocationConstructor.addInsert(pageLocation, "Before", metadataStoreName)); //$NON-NLS-1$
            dataStore.setDataSource(action.getName());
            dataStore.setDataVariable("Variables/" + columnMetadataVariable.getName()); //$NON-NLS-1$
            // The root item "column" and key "dojocolumnid" match the element and child names that
            // handleControl writes into the metadata.
            dataStore.setRootItem("column"); //$NON-NLS-1$
            dataStore.setKeyAttribute("dojocolumnid"); //$NON-NLS-1$
            dataStore.invokeBuilder();
        }
    }
    
    /**
     * Applied to each table control. A control already claimed by a builder gets only a warning.
     * Otherwise the control is tagged with this builder's settings, and for resize or reorder its
     * rows and cells are wrapped in scriptlets. The resulting metadata is then stored, and each
     * handled control overwrites the variable's value.
     */
    protected void handleControl(Page page, IXml control)
    {
        super.handleControl(page, control);

        String currentBuilderName = control.getAttribute("builderName");
        if (!StringUtil.isEmpty(currentBuilderName)) {
            String controlName = control.getAttribute("name"); //$NON-NLS-1$
            String msg = StringUtil.printf(DojoMessages.getString("EnhancedTableModifierBuilder.7"), controlName, page.getName(), currentBuilderName); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            return;
        }
        // Claiming the control here makes any later builder that reaches the same control stop at
        // the check above.
        control.setAttribute("builderName", name);

        if (fireRowClick || fireRowDoubleClick) {
            control.setAttribute("eventPrefix", generatePageIndirectReference("${Java/" + eventPrefix + "}", "Object")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        control.setAttribute("fireRowClick", String.valueOf(fireRowClick)); //$NON-NLS-1$
        control.setAttribute("fireRowDoubleClick", String.valueOf(fireRowDoubleClick)); //$NON-NLS-1$
        // doubleClickTime is written only when both click and double-click are enabled.
        if (fireRowClick && fireRowDoubleClick) {
            control.setAttribute("doubleClickTime", String.valueOf(doubleClickTime)); //$NON-NLS-1$
        }
        control.setAttribute("allowResize", String.valueOf(allowResize));
        control.setAttribute("allowReorder", String.valueOf(allowReorder));
        
        if (allowReorder || allowResize) {
            if (allowReorder) {
                // Each insert goes before the current first child, so the final order is "<% {
                // %>", then the widths call, then the order call, then the original content, then
                // "<% } %>". The braces keep the columnOrder and columnWidths locals from clashing
                // with those of another table in the same page.
                IXml columnOrderCall = XmlUtil.createRawTextElement("<% int[] columnOrder = (int[])webAppAccess.callMethod(\"" + getColumnOrderMethod.getName() + "\"); %>"); //$NON-NLS-1$ //$NON-NLS-2$
                control.insertBefore(columnOrderCall, control.getFirstChildElement());
            }
            if (allowResize) {
                IXml columnWidthCall = XmlUtil.createRawTextElement("<% String[] columnWidths = (String[])webAppAccess.callMethod(\"" + getColumnWidthsMethod.getName() + "\"); %>"); //$NON-NLS-1$ //$NON-NLS-2$
                control.insertBefore(columnWidthCall, control.getFirstChildElement());
            }
            
            IXml controlStart = XmlUtil.createRawTextElement("<% { %>"); //$NON-NLS-1$
            control.insertBefore(controlStart, control.getFirstChildElement());
            IXml controlEnd = XmlUtil.createRawTextElement("<% } %>"); //$NON-NLS-1$
            control.addChildElement(controlEnd);
            
            IXml columnMetadata = XmlUtil.create("columns"); //$NON-NLS-1$
            // Rows are the TR elements found by findNodes; because matches are not searched
            // further, a TR nested inside another TR is not listed separately.
            List rows = findNodes(control, Arrays.asList(new String[] { "TR" })); //$NON-NLS-1$
            boolean isFirstRow = true;
            int columnCount = -1;
            for (Iterator i = rows.iterator(); i.hasNext(); ) {
                IXml row = (IXml)i.next();
                List columns = findNodes(row, Arrays.asList(new String[] { "TH", "TD" })); //$NON-NLS-1$ //$NON-NLS-2$
                // The first multi-cell row sets the expected column count. A later row with a
                // different count gives only a warning, and single-cell rows are exempt.
                if ((columnCount == -1) && (columns.size() > 1)) {
                    columnCount = columns.size();
                }
                else if ((columns.size() > 1) && (columnCount != columns.size())) {
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, DojoMessages.getString("EnhancedTableModifierBuilder.3")); //$NON-NLS-1$
                }
                // Every row must consist only of cells, one per direct child. Otherwise resize and
                // reorder are turned off on the control and the metadata variable is set to an
                // empty column list. The scope scriptlets added above stay in place.
                if (columns.size() != row.getChildren().size()) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, DojoMessages.getString("EnhancedTableModifierBuilder.4")); //$NON-NLS-1$
                    control.setAttribute("allowResize", String.valueOf(false));
                    control.setAttribute("allowReorder", String.valueOf(false));
                    columnMetadataVariable.setValue(columnMetadata);
                    return;
                }
            }
            
            // Second pass over the rows, which is reached only when every row passed the cell
            // check above.
            for (Iterator i = rows.iterator(); i.hasNext(); ) {
                IXml row = (IXml)i.next();
                List columns = findNodes(row, Arrays.asList(new String[] { "TH", "TD" })); //$NON-NLS-1$ //$NON-NLS-2$
                // A single-cell row is left unchanged; it neither gets the loop nor becomes the
                // first row for metadata.
                if (columns.size() == 1) // skip over pseudo-header rows
                    continue;
                
                if (allowReorder) {
                    // The loop emits the row's cells once per display position, letting the
                    // per-cell if chain below pick which original cell appears at each position.
                    IXml columnReorderStart = XmlUtil.createRawTextElement("<% for (int columnPosition = 0; columnPosition < columnOrder.length; columnPosition++) { %>"); //$NON-NLS-1$
                    row.insertBefore(columnReorderStart, row.getFirstChildElement());
                    IXml columnReorderEnd = XmlUtil.createRawTextElement("<% } %>"); //$NON-NLS-1$
                    row.addChildElement(columnReorderEnd);
                }
                
                int columnIndex = 0;
                boolean firstColumnInRow = true;
                for (Iterator j = columns.iterator(); j.hasNext(); firstColumnInRow = false) {
                    IXml column = (IXml)j.next();
                    
                    if (allowReorder) {
                        IXml columnToWrap = column;
                        // A cell nested under other markup is wrapped through its nearest ancestor
                        // whose name contains _ColumnData or _ColumnHeader. If none exists below
                        // the row, the cell itself is wrapped with a warning, and an ancestor that
                        // is not a direct child of the row also draws a warning.
                        if (column.getParentElement() != row) {
                            String columnName;
                            do {
                                columnToWrap = columnToWrap.getParentElement();
                                columnName = columnToWrap.getAttribute("name"); //$NON-NLS-1$
                            } while ((columnToWrap != row) && ((columnName == null) || 
                                     ((columnName.indexOf("_ColumnData") == -1) &&  //$NON-NLS-1$
                                      (columnName.indexOf("_ColumnHeader") == -1)))); //$NON-NLS-1$
                            
                            if (columnToWrap == row) {
                                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, DojoMessages.getString("EnhancedTableModifierBuilder.5")); //$NON-NLS-1$
                                columnToWrap = column;
                            }
                            else if (columnToWrap.getParentElement() != row) {
                                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, DojoMessages.getString("EnhancedTableModifierBuilder.6")); //$NON-NLS-1$
                            }
                        
                        }
                        
                        // With three cells this builds "if (0 == ...)", "else if (1 == ...)",
                        // "else if (2 == ...)". With columnOrder [2, 0, 1], position 0 therefore
                        // emits cell 2, position 1 emits cell 0, and position 2 emits cell 1.
                        String ifCondition = "if (" + columnIndex + " == columnOrder[columnPosition]) {"; //$NON-NLS-1$ //$NON-NLS-2$
                        if (!firstColumnInRow)
                            ifCondition = "else " + ifCondition; //$NON-NLS-1$
                        
                        IXml columnTestStart = XmlUtil.createRawTextElement("<% " + ifCondition + " %>"); //$NON-NLS-1$ //$NON-NLS-2$
                        columnToWrap.getParentElement().insertBefore(columnTestStart, columnToWrap);
                        IXml columnTestEnd = XmlUtil.createRawTextElement("<% } %>"); //$NON-NLS-1$
                        // For a wrapped element that is a direct child of the row, a next sibling
                        // always exists, because the loop-end scriptlet was appended to the row
                        // before any cell was wrapped.
                        columnToWrap.getParentElement().insertBefore(columnTestEnd, columnToWrap.getNextSiblingElement());
                    }
                    
                    // Only the first processed row defines the metadata: each of its cells gets an
                    // id equal to its index, an equal starting position and an empty width, so the
                    // initial order is the markup order.
                    if (isFirstRow) {
                        if (allowResize) {
                            // The width comes from the array built by the generated widths method,
                            // indexed by the original column index.
                            column.setAttribute("width", "<%= columnWidths[" + columnIndex + "] %>"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        column.setAttribute("dojoColumnID", String.valueOf(columnIndex)); //$NON-NLS-1$
                        IXml currentColumnMetadata = columnMetadata.addChildElement("column"); //$NON-NLS-1$
                        currentColumnMetadata.addChildWithText("dojocolumnid", String.valueOf(columnIndex)); //$NON-NLS-1$
                        currentColumnMetadata.addChildWithText("position", String.valueOf(columnIndex)); //$NON-NLS-1$
                        currentColumnMetadata.addChildElement("width"); //$NON-NLS-1$
                    }
                    columnIndex++;
                }
                isFirstRow = false;
                
                // Without reordering, only the first row needs changes, so the remaining rows are
                // not visited.
                if (!allowReorder) {
                    break;
                }
            }
            
            // update the variable
            columnMetadataVariable.setValue(columnMetadata);
        }
    }
    
    /**
     * Walks the subtree in document order, prepending each non-matching node's children to the
     * queue. A matching node is collected without searching inside it, and names are matched by
     * upper-casing them, so "td" and "TD" both match.
     */
    private List<IXml> findNodes(IXml root, Collection<String> nodeNames) {
        List<IXml> matches = new ArrayList();
        LinkedList queue = new LinkedList();
        queue.addAll(root.getChildren());
        while(!queue.isEmpty()) {
            IXml child = (IXml)queue.removeFirst();
            if (nodeNames.contains(child.getName().toUpperCase())) {
                matches.add(child);
            } else {
                queue.addAll(0, child.getChildren());
            }
        }
        
        return matches;
    }

    /**
     * The only stylesheet contributed is the EnhancedTable widget CSS under the "wpf" module.
     */
    protected List<NameValuePair> getModuleURLCSSFiles() {
        List<NameValuePair> urls = new ArrayList();
        
        addNameValue(urls, "wpf", "widget/EnhancedTable.css"); //$NON-NLS-1$
        
        return urls;
    }
}
