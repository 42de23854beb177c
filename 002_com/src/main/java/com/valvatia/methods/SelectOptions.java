package com.valvatia.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds HTML option elements from a source list of strings or IXml items, marking as selected
 * those whose normalized value is in the selected set.
 */
public class SelectOptions
{
	protected Iterator iterator = null;
	protected Object sourceList;
	
	protected String textKey = null;
	protected String valueKey = null;
	protected Object selectedItemList;

	/**
	 * Each call to setSelectedValues adds to this set and nothing here removes entries, so earlier
	 * selections stay selected.
	 */
	protected Set selectedValues = new HashSet(); 
	protected boolean removeDuplicates = false;
	protected boolean multipleSelections = false;
	
	/**
	 * Normalize the specified option value: trims it and converts HTML markup characters to their entity representation.
	 */
	protected static String normalize(Object value) {
		if (value == null) 	{
			return "";
		}
		
		String val = value.toString().trim();
		
		// replace markup characters, since we'll be putting the value pair into a double-quoted tag attribute and into element content
		if(val.indexOf('&') != -1) {
			// Ampersands must be escaped first; otherwise the "&" in entities added below would be
			// escaped again, turning "<" into "&amp;lt;".
			val = StringUtil.replace(val, "&", "&amp;");
		}
		if(val.indexOf('<') != -1) {
			val = StringUtil.replace(val, "<", "&lt;");
		}
		if(val.indexOf('>') != -1) {
			val = StringUtil.replace(val, ">", "&gt;");
		}
		if(val.indexOf('"') != -1) {
			val = StringUtil.replace(val, "\"", "&quot;");
		}
		
		// If a pure whitespace string that is empty or evaluates to empty when trimmed, use the original value (otherwise it will be unparseable/unrenderable HTML content...)
		if(val.length() == 0 && BSConfig.getPropertyBoolean("valvatia.select.preserve_pure_whitespace_options", true)) {
			val = value.toString();
		}
		
		return val;
	}
	
	/**
	 * Normalize the specified variable object (human readable option text or selected value) using specified multiplicity.
	 * It's important to ensure a non-empty iterator, if nothing else, so that setting an empty multi-select list
	 * is equivalent to setting an empty string - both will result in an unselected state.
	 */
	protected  Iterator getNormalizedIterator(Object selectedItemList, boolean expectMulti)
	{
		Iterator selectedItemsIter;

		// In single-select mode an IXml value is reduced to its text, so it is matched as one
		// value.
		if (selectedItemList instanceof IXml && !expectMulti)
		{
			selectedItemList = ((IXml)selectedItemList).getText();
		}

		if(selectedItemList == null)
		{
			// Null becomes a one-element list holding "", so a null selection clears it just like
			// an empty string does.
			List l = new ArrayList();
			l.add(normalize(selectedItemList));
			selectedItemsIter = l.iterator();
		} 
		else if (selectedItemList instanceof String)
		{
			selectedItemList = normalize(selectedItemList);
			
			if(expectMulti)
			{
				// check for single empty entry list
				selectedItemsIter = CollectionUtil.getIterator(selectedItemList);	
			}
			else
			{
				// ensure empty list
				selectedItemsIter = Collections.EMPTY_LIST.iterator();
			}
				
			// A string that yields no items, such as an empty multi-select string, falls back to
			// itself as a single value.
			if(!selectedItemsIter.hasNext()) 
			{
				List l = new ArrayList();
				l.add(selectedItemList);
				selectedItemsIter = l.iterator();
			}
		} 
		else 
		{
			selectedItemsIter = CollectionUtil.getIterator(selectedItemList); 
		} 
		return selectedItemsIter;
	}	
  
	/**
	 * Set selectable options list of items (strings or IXml objects)
	 */
	public void setSourceList(Object sourceList) 
	{
		this.sourceList = sourceList;		
	
		// extract iterator first
		try 
		{
			// The iterator is consumed by getOptionList and never reset, so a second getOptionList
			// call returns "" unless the source list is set again.
			this.iterator = getNormalizedIterator(sourceList, true);			
		}
		catch (Exception e) 
		{
			// A source that cannot be iterated produces no options rather than an exception.
			this.iterator = Collections.EMPTY_SET.iterator();
		} 
	}
	
	public Object getSourceList()
	{
		return this.sourceList;
	}
	
	/**
	 * Set key of option text (which is a member of each <code>Item</code>)
	 */
	public void setTextKey(String textKey)
	{
		this.textKey = textKey;
	}

	public String getTextKey() 
	{
		return this.textKey;
	}

	/**
	 * Set key of option value (which is a member of each <code>Item</code>)
	 */
	public void setValueKey(String valueKey)
	{
		this.valueKey = valueKey;
	}

	public String getValueKey() 
	{
		return this.valueKey;
	}

	/**
	 * Set selected options
	 * <p>
	 * This method adds the normalized selected values to the set used when rendering the options.
	 */
	public void setSelectedValues(Object selectedItemList) 
	{
		this.selectedItemList = selectedItemList;
		
		//save off the value(s) first
		Iterator selectedItemsIter;
		
		try 
		{
			// Reads multipleSelections, so setMultiSelect must be called before this for the
			// intended splitting.
			selectedItemsIter = getNormalizedIterator(selectedItemList, this.multipleSelections);
		}
		catch (Exception e) 
		{
			selectedItemsIter = Collections.EMPTY_SET.iterator();
		}  
		
		while(selectedItemsIter.hasNext()) 
		{
			Object val = selectedItemsIter.next();
			
			if (val instanceof IXml) 
			{
				val = ((IXml) val).getText();
			}
			// Values are stored in normalized form, matching the normalized option value that
			// isSelected compares against.
			selectedValues.add(normalize(val));
		}
	}
	
	public Object getSelectedValues()
	{
		return this.selectedItemList;
	}
		
	/**
	 * Set whether options with duplicate text should be left out when producing the options
	 */
	public void setRemoveDuplicateOptions(boolean remove) 
	{
		this.removeDuplicates = remove;
	}
	
	public boolean getRemoveDuplicateOptions()
	{
		return this.removeDuplicates;
	}
	
	public boolean getMultiSelect()
	{
		return this.multipleSelections;
	}
	
	/**
	 * Set selection state multiplicity - should be consistent with multiplicity of selected items in <code>selectedValues</code>.
	 */
	public void setMultiSelect(boolean multipleSelections)
	{
		this.multipleSelections = multipleSelections;
	}
	
	/**
	 * Get option list as HTML <code>option</code> elements built from the source list
	 */
	public String getOptionList() 
	{
		String list = "";    
		Set set = new HashSet();
        
		while (iterator != null && iterator.hasNext()) 
		{
			Object item = iterator.next();
			IXml currentItem;

			// items that are not IXml are wrapped in an Item element holding their string form
			if(item instanceof IXml)
			{
				currentItem = (IXml) item;
			} 
			else 
			{
				currentItem = XmlUtil.create("Item");
				currentItem.setText(item.toString());
			}
            
            String valueAttr = "";
			String text = null;
			String value = null;
			IXml child = null;
	
			// Item can have child Text and Value keys in XML data
			if(textKey != null && textKey.length() > 0 && currentItem.getValueOf(textKey) != null) 
			{
				text = currentItem.getValueOf(textKey);
			}
			else 
			{
				text = currentItem.getText();
                
				if(text == null || text.length() == 0) 
				{                     
					// It is not necessarily true that Text is a top-level element.
					// Check for children of top-level Item.
					child = currentItem.getFirstChildElement();
					if(child != null) 
					{
						// Use the first child's text as the text.
						text = child.getText(); 

						// If a next sibling with non-empty text exists, use its text instead.
						IXml second = child.getNextSiblingElement(); 
						if(second != null)
						{
							String temp = second.getText();
							if(temp != null && temp.length() != 0 )
							{
								text = temp;
							}
						}
					}
				}	
			} 

			// Again, Value can also be a member/child of Item
			if (valueKey != null && valueKey.length() > 0 && currentItem.getValueOf(valueKey) != null)
			{
				value = currentItem.getValueOf(valueKey);
			}
			else
			{
				value = currentItem.getAttribute("value");
                            
				if(value == null || value.length() == 0) 
				{
					value = currentItem.getText();
				}
 
				// child is set only when the text fell back to child elements, so this applies
				// only to such items.
				if(child != null && (value == null || value.length() == 0)) 
				{
					value = child.getText();
				}
                            
				if(value == null || value.length() == 0) 
				{
					value = text;
				}
			}
		
			text = normalize(text);
			value = normalize(value);
						
			// normalize maps null to "", so a value attribute is emitted even for an empty value.
			if (value != null) 
			{
				valueAttr = StringUtil.strcat(" value=\"", value, "\"");
			}
			// Selection is computed before the duplicate check, so a skipped duplicate never
			// contributes a selected option.
			String selectedAttr = getSelectedAttr(value);

			// With duplicate removal on, options whose text was already emitted are skipped,
			// even if their values differ.
			if(removeDuplicates && set.contains(text))
			{
				continue;
			}
                         
			set.add(text);
			list = StringUtil.strcat(list, "<option ", selectedAttr, valueAttr, ">", text, "</option>");
		}
		return list;
	}

	protected String getSelectedAttr(String value)
	{
		String selectedAttr = "";
				
		if(isSelected(value))
		{
			selectedAttr = "selected";
		}
		return selectedAttr;
	}

	protected boolean isSelected(String value)
	{
		return selectedValues.contains(value);
	}
}
