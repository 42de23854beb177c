/*
 * Records marked tags as a tree keyed by name and occurrence number, and builds dotted paths such
 * as "a[0].b[2]". Children form a singly linked list through firstChild and nextSibling. Adding a
 * sibling with the same name as an existing node reuses that node and bumps its index, rather than
 * linking a new one. Removal steps the index back, and a node is unlinked only at index 0.
 * getMarkedValue caches the path string.
 */
package com.valvatia.util.parser;

class MarkedTagInfo {
    String tagName;
    String markedValue;
    int index;
    MarkedTagInfo parent;
    MarkedTagInfo firstChild;
    MarkedTagInfo nextSibling;

    MarkedTagInfo( String tag )
    {
        tagName  = tag;
    }

    MarkedTagInfo getParent()
    {
        return (parent);
    }

    void setParent( MarkedTagInfo p )
    {
        parent = p;
    }

    String getName()
    {
        return(tagName);
    }

    /**
     * Returns the node actually in use, which may be an existing same-named node instead of the
     * argument.
     */
    MarkedTagInfo addChild( MarkedTagInfo child )
    {
        if (firstChild == null)
            firstChild = child;
        else
            child = firstChild.addSibling(child);
        child.setParent(this);
        return (child);
    }

    MarkedTagInfo addSibling( MarkedTagInfo sibling )
    {
        MarkedTagInfo tagInfo;
        // Two children named "row" added in turn share one node. The second add makes its index 1
        // and its path "row[1]".
        if (tagName.equals(sibling.getName()))
        {
            // tag of the same name: reuse this entry with the next index
            index++;
            tagInfo = this;
            // The children recorded under the previous occurrence no longer apply to the new one,
            // so they are discarded.
            if (firstChild != null) {
                // delete old referenced dynamic markers w/ this index
                firstChild.delete();
                firstChild = null;
            }
            // The index changed, so the cached path is cleared and rebuilt on the next request.
            markedValue = null;
        }
        else if (nextSibling == null)
        {
            nextSibling = sibling;
            tagInfo = nextSibling;
        }
        else
        {
            tagInfo = nextSibling.addSibling(sibling);
        }
        return (tagInfo);
    }

    void removeChild( MarkedTagInfo child )
    {
        if (firstChild == null || child == null)
            return;

        if (firstChild == child) {
            // This undoes one occurrence. A node with index 2 drops to 1 and stays linked.
            if (child.index > 0)
                child.index--;
            else
                firstChild = child.nextSibling;
        } else {
            firstChild.removeSibling(child);
        }

    }

    void removeSibling( MarkedTagInfo sibling )
    {
        if (sibling == null || nextSibling == null)
            return;

        if (nextSibling == sibling) {
            if (sibling.index > 0) 
                sibling.index--;
            else
                nextSibling = sibling.nextSibling;
        } else {
            nextSibling.removeSibling(sibling);
        }

    }

    String getMarkedValue()
    {
        // The path is built once, recursing through the parents, and then reused until addSibling
        // clears it.
        if (markedValue == null)
        {
            StringBuffer sb;
            if (parent == null)
                sb = new StringBuffer();
            else
            {
                sb = new StringBuffer(parent.getMarkedValue());
                sb.append('.');
            }
            // With root "doc" at index 0 and child "item" at index 2, this yields
            // "doc[0].item[2]".
            sb.append(tagName).append('[').append(index).append(']').toString();
            markedValue = sb.toString();
        }
        return(markedValue);
    }


    /**
     * Recursively detaches the whole subtree and every following sibling, so this node must
     * already be unlinked from its list.
     */
    public void delete() {
        if (firstChild != null) {
            firstChild.delete();
            firstChild = null;
        }
        if (nextSibling != null) {
            nextSibling.delete();
            nextSibling = null;
        }
        parent = null;

    }
}
