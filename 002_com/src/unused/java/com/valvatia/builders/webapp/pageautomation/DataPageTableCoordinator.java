/*
 * Keeps the table builder's inputs in step with the page element the user picks. hideShow resolves
 * the locator input; when it names a Container, it shows the inputs, loads the column-info XML and
 * the counter and extra-column settings into fields, and calls prepareChildrenInfo to reconcile
 * that XML with the container before writing it back. Any other result, including no element,
 * hides every input except the locator and the name. prepareChildrenInfo reads container,
 * childrenInfo, addCounter and otherColumns, so hideShow must set them before calling it.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This dynamic builder class coordinates the inputs to the data page table builder
 * in order to provide its full behavior
 */
public class DataPageTableCoordinator extends PageAutomationCoordinatorBase
{
    static DataPageTableBuilder.Fields Fields = null;

    protected IXml childrenInfo = null;
    protected Container container = null;
    protected boolean addCounter = false;
    protected String otherColumns = null;
    protected String deleteColumn = null;

    protected void hideShow()
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(Fields.SINGLE_FIELD);
        String locator = def.getString();
        Element element = helper.findElement(locator);
        if ((element != null) && (element instanceof Container))
        {
            container = (Container)element;
            for ( Iterator iter = builderInputDefs.iterator(); iter.hasNext(); )
            {
                def = (DynamicBuilderInputDefinition)iter.next();
                String defName = def.getName();
                def.setVisible(true);
            }
            // The three delete inputs stay hidden even after the loop above made every input
            // visible.
            context.findInputDefinition(Fields.DELETE_COLUMN_STYLE).setVisible(false);
            context.findInputDefinition(Fields.DELETE_BUTTON_TEXT).setVisible(false);
            context.findInputDefinition(Fields.DELETE_LINK_TEXT).setVisible(false);
            DynamicBuilderInputDefinition ciDef = context.findInputDefinition(Fields.CHILDREN_INFO);
            childrenInfo = ciDef.getXml();
            if (childrenInfo == null)
            {
                // With no saved column info, reconciliation starts from an empty Columns root, so
                // every wanted column is added fresh.
                childrenInfo = XmlUtil.create("Columns");
            }
            def = context.findInputDefinition(Fields.ADD_COUNTER_COLUMN);
            addCounter = def.getBoolean();
            def = context.findInputDefinition(Fields.ADD_OTHER_COLUMNS);
            otherColumns = def.getString();
            prepareChildrenInfo();
            ciDef.setXml(childrenInfo);
        }
        else
        {
            for ( Iterator iter = builderInputDefs.iterator(); iter.hasNext(); )
            {
                def = (DynamicBuilderInputDefinition)iter.next();
                String defName = def.getName();
                if ( (!Fields.SINGLE_FIELD.equals(defName)) &&
                     (!Fields.NAME.equals(defName)))
                {
                    def.setVisible(false);
                }
            }
        }
    }
    
    protected void prepareChildrenInfo()
    {
        // The wanted list is ordered as counter column, comma-separated extra columns (trimmed),
        // the container's children, then the delete column.
        String counterColumnName = container.getName()+Fields.COUNTER_SUFFIX;
        String deleteColumnName =
            container.getName()+"_PageAutoDelete";
        List list = new ArrayList();
        if (addCounter) list.add(counterColumnName);
        if ((otherColumns != null) && (otherColumns.length() != 0))
        {
            String[] array = StringUtil.tokenize(otherColumns, ",", false);
            for (int i = 0; i < array.length; i++)
            {
                list.add(array[i].trim());
            }            
        }
        for ( Iterator iter = container.getChildren().iterator(); iter.hasNext(); )
        {
            Element element = (Element)iter.next();
            // Children flagged as post-generated are not offered as columns; an absent flag counts
            // as false.
            boolean isGen = element.getBooleanProperty(
                "IsPostGeneratedElement", false);
            if (!isGen)
            {
                list.add(element.getName());
            }
        }
        if ((deleteColumn != null) && (!deleteColumn.equals(Fields.DCSVAL_NONE)))
        {
            list.add(deleteColumnName);
        }
        // Saved nodes whose name is still wanted are kept with their edited settings, and that
        // name is taken off the list; the rest are removed. The next sibling is read first because
        // removing the node would otherwise end the walk. Example: saved A, B; wanted counter, C,
        // A gives B removed, A kept, then counter put first and C appended: counter, A, C.
        for (IXml node = childrenInfo.getFirstChildElement(); node != null; )
        {
            IXml nextNode = node.getNextSiblingElement();
            String childName = node.getText(Fields.CHINFO_NAME);
            if (!list.remove(childName))
            {
                childrenInfo.removeChildElement(node);
            }
            node = nextNode;
        }
        for ( Iterator iter = list.iterator(); iter.hasNext(); )
        {
            String name = (String)iter.next();
            IXml newNode;
            // This compares references, so only the exact string object built above matches, not
            // an equal name typed into the extra columns.
            if (name == counterColumnName)
            {
                newNode = createColumnInfoNode(name, Fields.CHISVAL_COUNTER, name);
                // The counter column is always inserted at the front, ahead of kept nodes; every
                // other new column goes at the end.
                childrenInfo.insertBefore(newNode, childrenInfo.getFirstChildElement());
            }
            else if (name == deleteColumnName)
            {
                newNode = createColumnInfoNode(name, Fields.CHISVAL_NOCHANGE, name);
                childrenInfo.addChildElement(newNode);
            }
            else
            {
                newNode = createColumnInfoNode(name, Fields.CHISVAL_NOCHANGE, name);
                childrenInfo.addChildElement(newNode);                
            }
        }
    }

    /**
     * Builds one Column element with the given name, status and heading, an empty width, the
     * default alignment and not sortable.
     */
    protected static IXml createColumnInfoNode(String name, String status, String label)
    {
        IXml node = XmlUtil.create("Column");
        node.addChildWithText(Fields.CHINFO_NAME, name);
        node.addChildWithText(Fields.CHINFO_STATUS, status);
        node.addChildWithText(Fields.CHINFO_HEADING, label);
        node.addChildWithText(Fields.CHINFO_WIDTH, "");
        node.addChildWithText(Fields.CHINFO_ALIGNMENT, Fields.CHIAVAL_DEFAULT);
        node.addChildWithText(Fields.CHINFO_SORTABLE, Fields.CHISORTVAL_NOTSORTABLE);
        return node;
    }    
}
