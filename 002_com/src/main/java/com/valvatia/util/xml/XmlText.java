/*
 * Text or CDATA leaf node that keeps its string in the inherited data field and writes it through
 * XmlNode's encoders. Its binary form is a type byte, a flags byte and optional UTF data.
 */
package com.valvatia.util.xml;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class XmlText extends XmlNode {
    
    XmlText() {
    }
    
    public XmlText(String data) {
        this.data = data;
        this.bCData = false; 
    }
    
    public XmlText(String data, boolean bCData) {
        this.data = data;
        this.bCData = bCData; 
    }
    
    public XmlText(XmlElement parent, String data) {
        this(parent, data, false);    
    }
    
    public XmlText(XmlElement parent, String data, boolean bCData) {
        this.data = data;
        this.bCData = bCData; 
        if (parent != null)
            parent.appendChild(this);
    }
    
    /**
     * Sets the links directly without appendChild, so the parent's child chain is not updated
     * here; the CDATA flag stays false.
     */
    public XmlText(XmlElement parent, XmlNode nextSibling, String data) {
        this.nextSibling = nextSibling;
        this.parent = parent;
        this.data = data;
    }
            
    public int getNodeType() {
        return NODE_TEXT;
    }

    public void setText(String data) {
        this.data = data;
    }

    public String getText() {
        return data;
    }

    /**
     * The copy ignores deep and has no parent or siblings.
     */
    public XmlNode cloneNode(boolean deep) {
        return new XmlText(null, data, bCData);
    }
    
    void writeXml(XmlWriter out) throws IOException
    {
		writeXmlData(out);
    }	
    
    void writeHtml(XmlWriter out) throws IOException
    {
		if (bCData)
			out.write(data);
		else
			writeTextEncoded(out, data, false, true);
    }
    
    public final String getData() {
       return data;
    }
    
    /**
     * Writes the NODE_TEXT byte, then the flags byte, then the data via writeUTF only when
     * DATA_FLAG is set; a CDATA node with null data writes flags 0x02 and nothing more.
     */
    public void writeExternalData(DataOutput out) throws IOException{
        int flags = 0;
        out.write(XmlNode.NODE_TEXT);
        
        if(bCData){
            flags |= CDATA_FLAG;
        }
        
        if(data != null){
            flags |= DATA_FLAG;
        }
        out.write(flags);
        
        if(data != null){
            out.writeUTF(data);
        }
    }
    
  /**
   * Reads the flags byte and data but not the node type byte written first by writeExternalData;
   * data becomes null when DATA_FLAG is clear.
   */
  public final void readNodeData(DataInput in) throws IOException{
        int flags = in.readByte();
        
        this.bCData = (0 != (flags & CDATA_FLAG));
        this.data = (0 != (flags & DATA_FLAG)) ? in.readUTF() : null;
    }
}
