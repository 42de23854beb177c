package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.List;

/**
 * This filter is used to determine whether items in an Xml document should
 * be included in output of a Render call.
 *
 */
public class XmlFilterComparator {

	// flag to switch between filtering in or out matches
	private boolean keepMatchingItems = true;

	// container for filters
	private FilterDesc[] filterArray;

	// comparator that performs the filtering comparison
	private Comparator comparator;

	/**
	 * Create a new <CODE>XmlFilterComparator</CODE>
	 */
	public XmlFilterComparator() {
		// use an inner extension of Comparator
		comparator = new Comparator() {
			public int compare(Object obj1, Object obj2) {
				return super.compare((String) obj1, (String) obj2);
			}
		};
	}

	/**
	 * Set the filters that the comparator will apply
	 */
	public void setFilters(List list) {
		filterArray = (FilterDesc[]) list.toArray(
			new FilterDesc[list.size()]);
	}

	/**
	 * Set whether comparator compare includes matches or excludes matches.
	 */
	public void setKeepMatchingItems(boolean keepMatching) {
		keepMatchingItems = keepMatching;
	}

	/**
	 * Decide whether object is acceptable
	 */
	public boolean accept(Object object) {

		IXml xml = (IXml)object;

		// initialize an accept flag
		boolean result = true;

		// check all of the filters in the filter array
		// note: this means that they are processed serially
		//       which may be inadequate in some cases
		for (int i = 0; i < filterArray.length; i++) {

			// short-circuit for a wildcard '*'
			if ("*".equals(filterArray[i].getOperand())) { //$NON-NLS-1$
				return keepMatchingItems;
			}

			// the String representation of the XML node
			// being examined
			String str1 = null;

			String str2 = null;

			String attribute = null;
			String element = null;

			// get the elementpath, using a complicated but predefined syntax	
			String elementPath = filterArray[i].getFilterString();

			String cType = filterArray[i].getCompareType();
			if(cType == null)
				cType = "CaseSensitive";
			comparator.setCompareType(cType);
			if("Date".equals(cType) && !StringUtil.isEmpty(filterArray[i].getDateFormat()))
				comparator.setDateFormat(filterArray[i].getDateFormat());
				
			if (elementPath != null) {
				if (elementPath.indexOf('@') > 0) {
					element =
						elementPath.substring(0, elementPath.lastIndexOf('/'));
					attribute =
						elementPath.substring(elementPath.indexOf('@') + 1);
				}
				else {
					element = elementPath;
				}
			}

			if (element != null) {
				IXml xmlElement = xml.findElement(element);
				if (xmlElement != null) {
					if (attribute != null) {
						str1 = xmlElement.getAttribute(attribute);
					}
					else {
						str1 = xmlElement.getText();
					}
				}
				else {
					str1 = xml.getText();
				}
			}

			// get the operand
			str2 = filterArray[i].getOperand();

			// compare using comparator
			int compare = comparator.compare(str1, str2);

			// which operator?
			int operator = filterArray[i].getOperator();

			// here we pop out of the for loop if something doesn't
			// meet the standard
			if ((compare == 0
				&& (operator == 0
					|| operator == 3
					|| operator == 4))
				|| (compare < 0
					&& (operator == 2
						|| operator == 4
						|| operator == 5))
				|| (compare > 0
					&& (operator == 1
						|| operator == 3
						|| operator == 5))) {
				;
			}
			else {
				// nudge the result and break out of looop
				result = false;
				break;
			}
		}

		// logical negation, based on flag
		if (!keepMatchingItems) {
			result = !result;
		}

		return result;

	}
}
