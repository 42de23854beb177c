/*
 * Fills a chooser dialog with an SWT tree of slash-separated field paths. createChooserData gets
 * the web app through WebAppWidgetHelper and asks AutomationHelper for every field path, or only
 * containers when the ContainersOnly argument is "true". It hands the paths to a TreeCreator,
 * which merges shared prefixes into TreeNode hierarchies. The TreeCreator then marks the node for
 * the current value and builds folder and leaf items from the nodes. initializeWidget must run
 * first, because it stores the context and allows non-leaf nodes to be chosen.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This widget displays a modal dialog with the full field names
 * i.e. TemplateState/messageArea/mesageTitle
 */
public class FieldChooserWidget extends AbstractChooserWidget {

	private static final String TITLE = Messages.getString("FieldChooserWidget.Data_Page_Field_Chooser_1"); //$NON-NLS-1$

	private BuilderWidgetContext widgetContext;

    public void initializeWidget(BuilderWidgetContext theContext) {
		super.initializeWidget(theContext);
        setAllowNonLeafSelection(true);
        // createChooserData runs later and needs this context to reach the web app.
        widgetContext = theContext;
    }

	/*
	 * @see com.valvatia.designer.builders.widgets.IChooserWidget#createChooserData(org.eclipse.swt.widgets.Composite,
	 *      com.valvatia.designer.builders.widgets.dialogs.IChooserDialog)
	 */
    public Control createChooserData(Composite theParent, IChooserDialog theDialog) {
        Tree tree = createTree(theParent, theDialog);
		WebAppWidgetHelper helper = new WebAppWidgetHelper(widgetContext);
		WebApp webApp = helper.getWebApp(widgetContext);
		AutomationHelper automHelper = new AutomationHelper(webApp);
		// Any value other than "true" (ignoring case) gives false, and so does a missing argument.
		boolean containersOnly = getBoolean((String)getArgumentFromContext("ContainersOnly") , false );
		Collection elementNames = automHelper.getAllFields(containersOnly);

		TreeCreator tc = new TreeCreator();
		tc.addPaths(elementNames);
		// The selected value must be set before populateTree, which is where markPath uses it.
		tc.setSelectedValue(getData());
		tc.populateTree(tree);
        return tree;
    }

	/*
	 * @see com.valvatia.designer.builders.widgets.IChooserWidget#getTitle()
	 */
    public String getTitle() {
        return TITLE;
    }

	/**
	 * Boolean.valueOf gives true only for "true" in any case, so null, "yes" or "1" all give
	 * false.
	 */
	private static boolean getBoolean( String theValue, boolean theDefault )
	{
		try
		{
			return Boolean.valueOf(theValue).booleanValue();
		}
		catch( Exception ex )
		{
			return theDefault;
		}
	}

    /**
     * Builds a forest of TreeNodes keyed by first path segment. addPaths must run before
     * populateTree whenever a selected value is set, because markPath looks values up in the
     * stored path collection.
     */
    public static class TreeCreator
    {
        private Map roots = new HashMap();
        private String selectedValue = ""; //$NON-NLS-1$
        private Collection paths;

        /**
         * Returns the existing root for this name or creates and registers it, so each first
         * segment has one root.
         */
        public TreeNode getRoot( String theNodeName )
        {
            TreeNode node = (TreeNode)roots.get( theNodeName );
            if( node == null )
            {
                roots.put( theNodeName, node = new TreeNode( theNodeName ) );
            }
            return node;
        }

        public void setSelectedValue( Object theValue )
        {
            if( theValue == null )
            {
                selectedValue = ""; //$NON-NLS-1$
            }
            else
            {
                selectedValue = theValue.toString();
            }
        }

        /**
         * For "TemplateState/messageArea/messageTitle" this gets or creates root TemplateState,
         * then child messageArea, then child messageTitle, and returns that last node. Adding the
         * same path again creates nothing new. It returns null when tokenizing gives no segments.
         */
        public TreeNode addPath( String thePath )
        {
            String[] paths = StringUtil.tokenize(thePath, "/", false);
            if( paths.length == 0 )
            {
                return null;
            }
            TreeNode node = getRoot( paths[0] );
            for( int i = 1; i < paths.length; i++ )
            {
                String name = paths[ i ];
                node = node.getChild( name );
            }
            return node;
        }

        public void addPaths( Collection thePaths )
        {
            // The given collection itself is kept for markPath's contains lookups. Every element
            // must be a String, or the cast below fails.
            paths = thePaths;
            Iterator i = thePaths.iterator();
            while( i.hasNext() )
            {
                addPath((String)i.next());
            }
        }

        public void populateTree( Tree theTree )
        {
            // Nothing is marked for a null or empty value.
            if( selectedValue != null && selectedValue.length() > 0 )
            {
                markPath( selectedValue );
            }

            List entrSet = new Vector(roots.entrySet());
            // TreeNodeComparator orders roots by name in descending order, ignoring case, while
            // getChildren orders children ascending.
            Collections.sort( entrSet, new TreeNodeComparator() );
            Iterator i = entrSet.iterator();
            while( i.hasNext() )
            {
                Map.Entry entry = (Map.Entry)i.next();
                TreeNode root = (TreeNode)entry.getValue();
                // Roots always get the folder image, even when they have no children.
                TreeItem item = TreeHelper.createTreeItem( theTree, root.getName(), TreeHelper.FOLDER_IMG );
                populateTreeNode( theTree, item, root );
            }
        }

        /**
         * Walks depth-first. Children come in case-insensitive name order, leaves get the leaf
         * icon, and only non-leaves recurse.
         */
        private void populateTreeNode( Tree theTree, TreeItem theItem, TreeNode theNode )
        {
            Iterator i = theNode.getChildren();
            while( i.hasNext() )
            {
                TreeNode child = (TreeNode)i.next();
                Image img;
                if( child.isLeaf() )
                {
                    img = TreeHelper.LEAF_NODE_IMG;
                }
                else
                {
                    img = TreeHelper.FOLDER_IMG;
                }
                TreeItem item = TreeHelper.createTreeItem( theItem, child.getName(), img );
                if( child.isSelected() )
                {
                    // markPath marks at most one node per call, so this sets the tree's selection
                    // to that node's item.
                    theTree.setSelection( new TreeItem[] { item } );
                }
                if( !child.isLeaf() )
                {
                    populateTreeNode( theTree, item, child );
                }
            }
        }

        /**
         * Marks the deepest prefix of the value that is itself a known path. For "A/B/C", where
         * only "A/B" is known, the first pass trims to "A/B" and the next pass marks that node.
         * The loop runs once per segment, which is enough to reach the first segment. It stops
         * without marking once no "/" is left past the start, for example "X" when "X" is unknown.
         */
        private void markPath( String thePath )
        {
            String[] pathElements = StringUtil.tokenize(thePath, "/", false);
            String myPath = thePath;
            for( int i = pathElements.length - 1; i >= 0; i-- )
            {
                if( paths.contains(myPath) )
                {
                    // The path is known here, so addPath only finds nodes that already exist.
                    TreeNode node = addPath( myPath );
                    node.setSelected( true );
                }
                else
                {
                    int index = myPath.lastIndexOf( "/" );
                    if( index <= 0 )
                    {
                        return;
                    }
                    myPath = myPath.substring( 0, myPath.lastIndexOf( "/" ) );
                }
            }
        }

        /**
         * Children are keyed by name, so equal names under one parent merge into one node.
         */
        static class TreeNode
        {
            String name;
            Map children;
            boolean isSelected = false;

            TreeNode( String theName )
            {
                name = theName;
                children = new HashMap();
            }

            public String getName()
            {
                return name;
            }

            public void setSelected( boolean theValue )
            {
                isSelected = theValue;
            }

            public boolean isSelected()
            {
                return isSelected;
            }

            /**
             * Serves as both lookup and builder, creating a missing child on demand.
             */
            TreeNode getChild( String theName )
            {
                TreeNode child = (TreeNode)children.get( theName );
                if( child == null )
                {
                    child = new TreeNode( theName );
                    children.put( theName, child );
                }
                return child;
            }

            boolean isLeaf()
            {
                return (children.size() == 0);
            }

            /**
             * Returns a sorted copy of the children, so later additions don't affect this
             * iteration.
             */
            Iterator getChildren()
            {
                List values = new Vector( children.values() );
                Collections.sort(
                    values,
                    new Comparator()
                    {
                        public int compare( Object o1, Object o2 )
                        {
                            return ((TreeNode)o1).getName().compareToIgnoreCase( ((TreeNode)o2).getName() );
                        }
                    } );
                return values.iterator();
            }
        }

        static class TreeNodeComparator implements Comparator
        {
            public int compare(Object o1, Object o2)
            {
                TreeNode node1 = (TreeNode)((Map.Entry)o1).getValue();
                TreeNode node2 = (TreeNode)((Map.Entry)o2).getValue();
                // The arguments are swapped, which gives descending name order.
                return node2.getName().compareToIgnoreCase( node1.getName() );
            }
        }
    }
}
