package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

import java.util.HashMap;

/**
 * Similar to XmlComparator, but this one supports sorting on multiple tag/type column
 * combinations. Rows that are identical according to one column are then
 * sorted on the next one.
 *
 */
public class XmlSortComparator extends Comparator {

	private String[] compareTags;
	private HashMap mappings;

	public XmlSortComparator(HashMap mappings)
	{
		this.mappings = mappings;
		setCompareTags(mappings);
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object x, Object y) {
		
		if (compareTags == null || compareTags.length == 0)
             compareTags = getDefaultTags((IXml)x);
             
		IXml val1 = (IXml)x;
		IXml val2 = (IXml)y;
		return doCompare(val1, val2, 0);
	}

	private int doCompare(IXml xml1, IXml xml2, int compareLevel)
	{
		String str1 = null;
		String str2 = null;

		String attribute = null;
		String element = null;
		String elementPath = compareTags[compareLevel];
		String cType = (String) mappings.get(elementPath);
		if (cType == null) {
				cType = "CaseSensitive";
		}
		// a type of the form "Date/<pattern>" carries its own date format
		if (cType.startsWith("Date/")) {
			String datePattern = cType.substring(5);
			setDateFormat(datePattern);
			cType = "Date";
		}
		// set the compare type
		setCompareType(cType);

		if (elementPath != null) {
			if (elementPath.indexOf('@') > 0) {
				element = elementPath.substring(0,elementPath.lastIndexOf('/'));
				attribute = elementPath.substring(elementPath.indexOf('@')+1);
			}else{
				element = elementPath;
			}
		}

		if(xml1!=null)
		{
		 if (compareTags == null)
             str1 = xml1.getText();
		 else {
           IXml xml1Element = xml1.findElement(element);
           if (xml1Element != null) {
               if (attribute != null) {
                   str1 = xml1Element.getAttribute(attribute);
               }else{
                   str1 = xml1Element.getText();
               }
           }
           else {
               str1 = xml1.getText();
           }
		 }
		}
		if(xml2!=null)
		{
		 if (compareTags == null)
             str2 = xml2.getText();
		 else {
           IXml xml2Element = xml2.findElement(element);
           if(xml2Element !=null)
           {
               if (attribute != null) {
                   str2 = xml2Element.getAttribute(attribute);
               }else{
                   str2 = xml2Element.getText();
               }
           }
           else {
               str2 = xml2.getText();
           }
		 }
		}

		int compare = super.compare(str1,str2);

		if(compare == 0 && compareTags.length>(compareLevel+1))
		{
			return doCompare(xml1, xml2, compareLevel+1);
		}else
		{
			return compare;
		}
	}

	/**
	 * Sets the compareTags from the keys of the mappings.
	 * @param mappings The compare types mapped by tag
	 */
	public void setCompareTags(HashMap mappings){

		String[] keys = (String[]) mappings.keySet().toArray(new String[mappings.size()]);
		compareTags = keys;
	}

	public String[] getDefaultTags(IXml data) {
		if (data == null)
			return null;
		// get first child
		IXml node = data.getFirstChildElement();
		if (node == null)
			return null;
		String defaultTag = node.getName();
		return new String[]{defaultTag};
	}

}
