package com.valvatia.util.dom;

import org.w3c.dom.Comment;

/**
 * A DOM implementation of the Comment interface.
 * This object is essentially just a TextNode
 */
public class CommentNode extends TextNode implements Comment
{

    public CommentNode()
    {
        super();
    }

    public CommentNode(String data)
    {
        // Stored as plain, non-CDATA text. Only getNodeType and getNodeName set a comment apart
        // from a text node.
        super(data);
    }

    public short getNodeType()
    {
        return COMMENT_NODE;

    }

    public String getNodeName()
    {
        return "#comment";
    }
}
