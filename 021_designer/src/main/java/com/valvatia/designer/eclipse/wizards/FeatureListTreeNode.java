/*
 * A tree node that wraps any object, such as a feature set or a text label, for a feature list,
 * and addChild links parent and child in both directions. A node counts as enabled only if its own
 * flag is set and, when it has children, at least one child is enabled, checked recursively.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureListTreeNode
{
    FeatureListTreeNode parent;
    List children;
    Object object;
    boolean enabled = true;

    FeatureListTreeNode(Object object)
    {
        this.object = object;
        children = new ArrayList();
    }
    FeatureListTreeNode getParent()
    {
        return (parent);
    }
    boolean hasChildren()
    {
        return (!children.isEmpty());
    }
    Object getObject() { return object; }
    FeatureListTreeNode [] getChildren()
    {
        FeatureListTreeNode [] array = new FeatureListTreeNode[children.size()];
        children.toArray(array);
        return array;
    }
    FeatureListTreeNode addChild(FeatureListTreeNode node)
    {
        node.parent = this;
        children.add(node);
        return node;
    }
    public boolean equalsText(String s)
    {
        if ( object instanceof String )
        {
            return ((String )object).compareToIgnoreCase(s) == 0;
        }
        return false;
    }
    public boolean equals(Object o)
    {
        // The superclass is Object, so both checks compare identity, and two nodes are equal only
        // when they are the same instance.
        boolean test = this == o;
        if ( !test )
        {
            test = super.equals(o);
        }
        return test;
    }
    public boolean isEnabled()
    {
        if ( !enabled ) return false;
        
        if ( ! children.isEmpty() )
        {
            // The computed result is written back into the flag. A parent whose children were all
            // disabled at this call therefore keeps reporting false even after a child is
            // re-enabled, until setEnabled(true) is called on it.
            enabled = false;
            
            Iterator it = children.iterator();
            while ( it.hasNext() && ! enabled )
            {
                FeatureListTreeNode child = (FeatureListTreeNode ) it.next();
                enabled = enabled || child.isEnabled();
            }
        }
        
        return enabled;
    }
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    public String toString() {
	    if ( object instanceof IFeatureSet )
	    {
	        IFeatureSet fs = (IFeatureSet ) object;
	        return fs.getName();
	    }
	    else if ( object != null )
	        return object.toString();
	    else
	           return super.toString()     ;
	}
}
