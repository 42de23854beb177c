package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;

import java.text.Collator;

/**
 *	A Comparator that maps to a particular tag within an XML element.
 *
 */
public class XmlComparator extends Comparator {

	//default value to treat nulls as
	private static boolean treatNullAsEmptyString = BSConfig.getPropertyBoolean("valvatia.webapp.xml.sort.TreatNullAsEmptyString", true);
	private String compareTag;
	private Collator stringChecker;

	public XmlComparator(String compareTag, String compareType) {
		this(compareTag, compareType, true);
	}

    /**
     * The collator is used for compare type 2 and 3 only
     * 
     * @param compareTag
     * @param compareType
     * @param collate - Collator instance
     */
	public XmlComparator(String compareTag, String compareType, Collator collate) {
		this(compareTag, compareType, true);
		this.stringChecker = collate;
	}

	public XmlComparator(String compareTag, String compareType, boolean ascending)
	{
		 setCompareTag(compareTag);
		 setCompareType(compareType);
		 this.ascending = ascending;
	}

    /**
     * Call getValueOf on XML element passing in compare tag
     * 
     * @param xml 
     * @return value of tag element
     */
	private String getString(IXml xml)
	{
		String value = null;
		
		if (xml != null)
		{
			 if (compareTag == null)
		         value = xml.getText();
			 else    // get value of the element referenced by compareTag, relative to the input element
			     value = xml.getValueOf(compareTag);	
		}
		if (treatNullAsEmptyString && value == null)
		    value = "";
		return value;
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object x, Object y) {
		
        // identical objects are equal, before any defaults are set
        if (x == y) {
            return 0;
        } 
        
        // check if they asked us to use the first child element
        if (compareTag == null || compareTag.equals(""))
             setCompareTag(getDefaultTag((IXml)x));
        		
		String str1 = getString((IXml)x);
		String str2 = getString((IXml)y);

		return compareWithCollator(str1, str2);
	}


		
	/**
	 * Sets the compareTag.
	 * @param compareTag The compareTag to set
	 */
	public void setCompareTag(String compareTag){
		this.compareTag = compareTag;
	}

	public String getDefaultTag(IXml data) {
		if (data == null)
			return null;		
		// get first child
		IXml node = data.getFirstChildElement();
		if (node == null)
			return null;	
		return node.getName();
	}

    /**
     * Null values sort before non-null values.
     * 
     * @param str1
     * @param str2
     * @return
     */
    private int compareWithCollator(String str1, String str2) {
        if (str1 == null) {
            if (str2 == null) {
                return 0;
            }
            return -1;
        }

        if (str2 == null) {
            return 1;
        }

        int result = 0;
        switch (compareType) {
        
            case 3 :
                if (this.stringChecker == null)
                    result = str1.compareTo(str2);
                else
                    result = this.stringChecker.compare(str1, str2);
                break;
            case 2 :
                if (this.stringChecker == null)
                    result = str1.compareToIgnoreCase(str2);
                else
                    result = this.stringChecker.compare(str1, str2);
                break;
            default :
                return super.compare(str1, str2);
        } // switch
        if (!this.ascending)
            result *= -1;
        return result;
    }

}
