package com.valvatia.services.base;

/**
 * Implementation of DataDescription backed by native TaggedData.
 */
public class NativeDataDescription extends DefaultDataDescription implements DataDescription {

	// the tagged data describing this data description
	private TaggedData taggedData;

	public NativeDataDescription() {
		super();
	}
	/**
	 * Creates a new DataDescription with underlying taggedd data dataDescription.
	 */
	public NativeDataDescription (TaggedData dataDescription) {
		super();
		this.setTaggedData(dataDescription);
	}

	/**
	 * DataType is set even when dataDescriptions is null or empty, because the parent returns only
	 * after this line.
	 */
	public void setChildDataDescriptions(DataDescriptions dataDescriptions) {
		// a description with children is of type XMLData
		setDataType("XMLData");
		super.setChildDataDescriptions(dataDescriptions);
	}
	
	private void setTaggedData (TaggedData dd) {
		this.taggedData = dd;
	}
	/**
	 * Creates the backing "DataDescription" node on first use, so every accessor below works on an
	 * instance built with no data.
	 */
	public TaggedData getTaggedData () {
		if (taggedData == null) 
			taggedData = new TaggedData("DataDescription",true);
		return taggedData;
	}
	
	// DataDescription Constants that get routed through the Tagged Data
	public String getElementName() {
		return this.getTaggedData().getText("Name");
	}
	// DataDescription Constants that get routed through the Tagged Data
	public void setElementName(String name) {
		this.getTaggedData().replaceTextValue("Name",name);
	}

	
     /**
	  * Get the type for this Element
	  */
	 public String getDataType() {
	 	 return this.getTaggedData().getText("DataType");
	 }
	 
    /**
	 * set the type for this element.
	 */
	public void setDataType (String dataType) {
		this.getTaggedData().replaceTextValue("DataType",dataType);
	}

	/**
	 * Type here is the element name, not the data type.
	 */
	public String getType () {
 	 	return this.getElementName();
	} 
 	public void setType (String type) {
		this.setElementName(type);
	}
	

    public String getOccurs() {
		return this.getTaggedData().getText("Occurs");
    }
    public void setOccurs(String occurs) {
		this.getTaggedData().replaceTextValue("Occurs",occurs);
    }    

    /**
     * Falls back to the element name when the stored display name is missing or empty.
     */
    public String getDisplayName () {
    	String dn = this.getTaggedData().getText("DisplayName");
    	if (dn == null || dn.equals(""))
    		dn = getElementName();
    	return dn;
    }

    public void setDisplayName(String displayName) {
		this.getTaggedData().replaceTextValue("DisplayName",displayName);
    }   
	/**
	 * Returns a new wrapper around the node addTaggedData returns, not childDesc itself.
	 */
	public DataDescription addDataDescriptionChild(DataDescription childDesc){
		return new NativeDataDescription(this.getTaggedData().addTaggedData(childDesc.getTaggedData()));
	} 
	
	/**
	 * Adds a string DataDescription with the given tag name and
	 * display name as a child of this DataDescription.  This is equivalent to creating a DataDescription,
	 * setting the display name, the element name, and then setting the type.
	 */
	public void addStringDataDescriptionChild (String tagname, String displayName) {
		NativeDataDescription child = new NativeDataDescription();
		child.setDisplayName(displayName);
		child.setElementName(tagname);
		child.setDataType("String");
		this.addDataDescriptionChild(child);
	}
	/**
	 * Two passes: the first sizes the array and the second fills it. Any child tag containing
	 * "DataDescription" matches, and an entry is null where the factory rejects it, such as a
	 * DataType containing "/". Returns null when there are no child nodes.
	 */
	public DataDescription[] getChildDataDescriptions() {
		TaggedData[] children = this.getTaggedData().getChildrenElementNodes();
		if (children == null)
			return null;
		int nChildren = 0;
		for (int i = 0; i < children.length; i++) {
			String tagName = children[i].getElementName();
			if (tagName.indexOf("DataDescription") >= 0) {
				nChildren++;				
			}
		}
		DataDescription[] descChildren = new DataDescription[nChildren];
		nChildren = 0;		
		for (int i = 0; i < children.length; i++) {
			String tagName = children[i].getElementName();
			if (tagName.indexOf("DataDescription") >= 0) {
				descChildren[nChildren] = DataDescriptionFactory.createDataDescription(children[i]);
				nChildren++;				
			}
		}
		return descChildren;
	}
	/**
	 * Unlike the parent, this sets DataType rather than Name, so getTypeName returns this value
	 * only for a description without children.
	 */
	public void setTypeName(String typeName) {
		setDataType(typeName);
	}
}
