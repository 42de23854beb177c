package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlText;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * DOM Text view over an XmlText. Null text is treated as an empty string for length and insertion,
 * but substringData returns null for it.
 */
public class TextNode extends BaseNode implements Text,CharacterData {

    protected XmlText textNode = null;
    public TextNode(String strValue) {
        textNode = new XmlText(strValue);
        xmlNode = textNode;
    }


    public TextNode(String strValue, boolean bCData) {
        textNode = new XmlText(strValue, bCData);
        xmlNode = textNode;
    }
    public TextNode() {
        textNode = new XmlText(null);
        xmlNode = textNode;
    }
    public TextNode(XmlText xmlText) {
        textNode = xmlText;
        xmlNode = textNode;
    }
    /**
     * equals
     *
     * We consider two TextNode objects equal if they point to the same
     * internal node
     * @param obj Object
     * @return boolean
     */
    public boolean equals (Object obj) {
        // A null textNode on the argument throws here, unless the two fields already refer to the
        // same object.
        if (textNode != null && obj instanceof TextNode) {
            if (((TextNode) obj).textNode == textNode) {
                return true;
            }
            else if (((TextNode) obj).textNode.equals(textNode)) {
                return true;
            }
        }
            return false;
        }
    public Text splitText (int offset)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("TextNode.0")); //$NON-NLS-1$
    }

    // Implementation of the Node interface
    public String getNodeName() {
        // Returned for every TextNode, whatever its CDATA flag.
        return "#text"; //$NON-NLS-1$
    }
    public short getNodeType() {
        return Node.TEXT_NODE;
    }

    public void setData (String data)
                       throws DOMException {
        textNode.setText(data);
    }

    public String getData () throws DOMException {
        return textNode.getText();
    }

    public String getNodeValue() throws DOMException {
        return getData();
    }

    public void setNodeValue(String value)
    {
        setData(value);
    }

    /**
     * Null text counts as length 0.
     */
    public int getLength () {
        int length = 0;
        String strText = getData();
        if (strText != null)
        {
            length = strText.length();
        }
        return length;
    }

    /**
     * A count running past the end is clipped to the end: "hello" with offset 1 and count 10 gives
     * "ello". A negative offset, or one beyond the length, throws StringIndexOutOfBoundsException.
     * Null text returns null.
     */
    public String substringData (int offset,
                 int count)
                       throws DOMException {
        String substring = null;
        String strText = getData();
        if (strText != null)
        {
            //If both start and end are not negative, and both do
            //not exceed the number of elements present in this string,
            //then the substring begins at the specified beginIndex and extends
            //to the character at index endIndex - 1.
            //String substring(int beginIndex, int endIndex)
            substring = strText.substring(offset, Math.min(offset + count, strText.length()));
        }
        return substring;
    }

    public void appendData (String arg)
                       throws DOMException {
        // With no existing text the result is arg alone, so no "null" prefix is produced.
        String strText = getData();
        if (strText != null)
        {
            setData(strText + arg);
        } else {
            setData(arg);
        }
    }

    /**
     * Offset must lie between 0 and the current length, otherwise arraycopy throws
     * IndexOutOfBoundsException. Example: "abcd", offset 2, "XY" gives "abXYcd". A null newData
     * throws NullPointerException.
     */
    public void insertData (int offset,
            String newData)
    throws DOMException {
        //Rebuild the data around the offset
        String data = getData();
        if (data == null) {
            data = ""; //$NON-NLS-1$
        }
        int length = newData.length();
        char[] tmp = new char[length + data.length()];
        //first copy old string to the left of the offset
        System.arraycopy(data.toCharArray(), 0, tmp, 0, offset);
        //Add the new string in the middle
        newData.getChars(0, length, tmp, offset);
        //Add the rest of the old string to the right side of
        // the offset in the new string
        System.arraycopy(data.toCharArray(), offset, tmp, offset + length, data.length() - offset);
        setData(new String(tmp));
    }

    public void deleteData (int offset,
            int count)
    throws DOMException {
        throw new RuntimeException(Messages.getString("TextNode.2")); //$NON-NLS-1$
    }

    public void replaceData (int offset,
             int count,
             String arg)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("TextNode.3")); //$NON-NLS-1$
    }

    public Node getParentNode () {
        if (textNode == null) {
            return null;
        }
        // A new element wrapper is created on each call; a text node with no parent element
        // returns null.
        XmlElement parentElement = this.textNode.getParentNode();
        if (parentElement == null) {
            return null;
        } else {

            ElementNode elementNode = new ElementNode(parentElement);
            elementNode.setOwnerDocument(getOwnerDocument());
            return elementNode;
        }
    }

        public Node getFirstChild() {
            return null;
        }

    public void normalize () {
    }


    public String getWholeText() {
        return null;
    }


    public boolean isElementContentWhitespace() {
        return false;
    }


    public Text replaceWholeText(String content) throws DOMException {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }


    public String getBaseURI() {
        return null;
    }


    public Object getFeature(String feature, String version) {
        return null;
    }


    public String getTextContent() throws DOMException {
        return null;
    }


    public Object getUserData(String key) {
        return null;
    }


    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }


    public boolean isEqualNode(Node other) {
        return false;
    }


    public boolean isSameNode(Node other) {
        return false;
    }


    public String lookupNamespaceURI(String prefix) {
        return null;
    }


    public String lookupPrefix(String namespaceURI) {
        return null;
    }


    public void setTextContent(String textContent) throws DOMException {
    }


    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }

}// TextNode
