/*
 * Helpers for choosers: placing a popup dialog just below a component on screen, converting
 * between slash-separated path strings and lists of DefaultMutableTreeNode path elements,
 * comparing two node paths by their string forms, and listing the models below the root model
 * directory. convertStringToPath always starts its list with an empty root node, and
 * convertPathToString drops an empty first node, so the two reverse each other for plain paths
 * such as "a/b". getModels checks its filter name and the directory, then hands the listing to the
 * recursive getAllBowModels, which fills one sorted set.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.factory.model.implementation.FileModelManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class ChooserUtil
{
    public static Frame getFrameForComponent(JComponent c)
    {
        return JOptionPane.getFrameForComponent(c.getParent());
    }

    /**
     * Same placement, with the dialog's left edge lined up with the component's left edge.
     */
    public static Point getDialogLocationRelativeToComponent(
        JComponent component, int dialogWidth, int dialogHeight )
    {
        return getDialogLocationRelativeToComponent( component, dialogWidth, dialogHeight, false );
    }


    public static Point getDialogLocationRelativeToComponent(
        JComponent component, int dialogWidth, int dialogHeight, boolean rightAlign )
    {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        Point pComponent = new Point();

        // The component's origin (0,0) is converted to screen coordinates, so the result is an
        // absolute screen position.
        SwingUtilities.convertPointToScreen( pComponent, component );
        Dimension dComponent = component.getSize();

        Point pLocation = new Point();
        pLocation.y = pComponent.y + dComponent.height;

        // Right alignment puts the dialog's right edge under the component's right edge: x =
        // component x - dialog width + component width.
        if ( rightAlign )
            pLocation.x = pComponent.x - dialogWidth + dComponent.width;
        else
            pLocation.x = pComponent.x;

        // The fit checks use the component's own position, not the computed location, and keep a
        // 30 pixel bottom margin and 20 pixel side margins. Example: screen 1024x768, component at
        // (900,100) sized 100x20, dialog 300x200, left aligned: y = 120 stays because 100+200+30
        // <= 768, while 900+300+20 > 1024 moves x to 1024-300-20 = 704, giving (704,120). A
        // horizontal clamp also replaces a right-aligned x.
        if ( (pComponent.y + dialogHeight + 30) > screenSize.height )
            pLocation.y = screenSize.height - dialogHeight - 30;

        if ( (pComponent.x + dialogWidth + 20) > screenSize.width )
            pLocation.x = screenSize.width - dialogWidth - 20;
        else if ( pComponent.x < 20 )
            pLocation.x = 20;

        return pLocation;
    }


    /**
     * Splits a path string on '/' into tree nodes, trimming each segment; null or empty input
     * gives null. A leading "${" is skipped and the last character is dropped, so "${x/y}" yields
     * nodes "", "x", "y". Plain "a/b" yields "", "a", "b", and a trailing slash as in "a/" adds a
     * final empty node.
     */
    public static List convertStringToPath( String s )
    {
        if ( ( s != null) && !(s.equals("")) )
        {
            DefaultMutableTreeNode node = null;

            boolean bDollarString = s.startsWith( "${" );
            List list = new ArrayList();
            int len = s.length();
            int startIndex = bDollarString ? 2 : 0;
            int endIndex = 0;
            String temp = null;

            node = new DefaultMutableTreeNode( "" );
            list.add( node );

            while ( endIndex < len )
            {
                endIndex = s.indexOf( "/", startIndex );

                if ( endIndex == -1 )
                    break;
                
                temp = s.substring( startIndex, endIndex ).trim();
                node = new DefaultMutableTreeNode( temp );
                list.add( node );
                startIndex = endIndex + 1;
            }

            // Text after the last slash becomes the final node; for a "${" string the last
            // character is cut off.
            endIndex = (bDollarString) ? (len-1) : len;
            temp = s.substring( startIndex, endIndex ).trim();
            node = new DefaultMutableTreeNode( temp );
            list.add( node );

            return list;
        }
        return null;
    }


    /**
     * Joins the String user objects of the tree nodes with '/'. Null input gives an empty string,
     * and elements that are not tree nodes or that hold non-String objects are skipped. The first
     * node is dropped only when its trimmed value is empty, so nodes "", "a", "b" give "a/b".
     */
    public static String convertPathToString(Object[] nodes) 
    {
        StringBuffer path = new StringBuffer();

        if (nodes != null) 
        {
            for (int i = 0; i < nodes.length; i++) 
            {
                if (nodes[i] instanceof DefaultMutableTreeNode) 
                {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodes[i];
                    Object objNodeValue = treeNode.getUserObject();

                    if (objNodeValue instanceof String) 
                    {
                        String strNodeValue = ((String) treeNode.getUserObject()).trim();

                        if ( (i!=0) || ( (strNodeValue != null) && (strNodeValue.length() != 0) ) )
                        {
                            if (path.length() > 0) 
                            {
                                path.append('/');
                            }
                            path.append(strNodeValue);
                        }    
                    }
                }
            }
        }

        return path.toString();
    }


    /**
     * Two paths match when both are non-null, equally long, and every pair of elements has equal
     * toString results; two empty arrays match.
     */
    public static boolean compareNodes( Object[] nodesA, Object[] nodesB )
    {
        if ( (nodesA != null) && (nodesB != null) && (nodesA.length == nodesB.length) )
        {
            int i;
            for ( i = 0; i < nodesA.length; i++ )
            {
                String s1 = nodesA[i].toString();
                String s2 = nodesB[i].toString();

                if ( !(s1.equals(s2)) )
                    break;
            }
	    
            if ( i == nodesA.length )
                return true;
            else
                return false;        
        }
        else
            return false;
    }


    /**
     * Only the filter name "AllBowModelsFilter" is served; any other name, null, or a missing root
     * directory gives null.
     */
    public static Object[] getModels( String sFilter )
    {
        if ( (sFilter == null) || !(sFilter.equals( "AllBowModelsFilter" )) )
        {
            return null;
        }

        String rootDir = FileModelManager.getRootModelDirName();
        File modelsPath = new File( rootDir );

        if ( !(modelsPath.exists()) )
        {
            System.out.println( new StringBuffer( "Error : No " ).append(rootDir).append(" directory.").toString() );
            return null;
        }
        
        // A TreeSet keeps the relative paths sorted and drops duplicates, so the returned array is
        // in natural string order.
        Collection list = new TreeSet();
        File[] files = null;

        try
        {
            // collect the models found under the root model directory
            files = modelsPath.listFiles( new com.valvatia.editor.uitools.widgets.AllBowModelsFilter() );
            getAllBowModels( list, files );
        }
        catch ( Exception e )
        {
            // A failure during listing is only reported; whatever was collected so far, possibly
            // nothing, is still returned.
            System.out.println( "unable to find filter class" );
        }
        
        return list.toArray();
    }


    /**
     * Adds each file's path relative to the models directory, recursing into subdirectories. A
     * directory is added, and searched, only when the filter accepts at least one entry inside it;
     * plain files are added as listed.
     */
    private static void getAllBowModels( Collection bowModels, File[] files )
    {
        if ( files != null )
        {
            String temp;
            for (int i=0; i<files.length; i++)
            {
                temp = files[i].toString();
                temp = temp.replace('\\', '/');
                // keep only the part of the path after "models/"
                int index = temp.indexOf( "models" );
                // The 7 skipped characters are "models/", counted from the first occurrence of
                // "models" anywhere in the path: "/data/models/bows/long.xml" becomes
                // "bows/long.xml".
                temp = temp.substring( index + 7 );

                if ( files[i].isDirectory() )
                {
                    File[] subFiles = null;

                    try
                    {
                        subFiles = files[i].listFiles( new com.valvatia.editor.uitools.widgets.AllBowModelsFilter() );
                        
                        if ( (subFiles != null) && (subFiles.length > 0) )
                        {
                            bowModels.add( temp );
                            getAllBowModels( bowModels, subFiles );
                        }
                    }
                    catch ( Exception e )
                    {
                        System.out.println( "unable to find filter class" );
                    }
                }
                else
                    bowModels.add( temp );
            }
        }
    }
}
