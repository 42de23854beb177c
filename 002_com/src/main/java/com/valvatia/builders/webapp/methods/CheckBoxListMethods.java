/*
 * Supplies the per-item values a checkbox list page needs: whether each item is selected, the
 * attribute value to show for it, and an onClick script for its companion field. setSelectedValues
 * turns a string, collection or null into a set of selected values. isSelected matches each item's
 * value, taken from getValue, against that set, either by text or, in "Value State List" format,
 * by node name and state. The checked and unchecked values supply both the strings written into
 * the form by getOnClick and the text that marks a node as checked in the "Value State List"
 * format.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CheckBoxListMethods extends BaseBoxMethods
{
    protected String dataFormat = null;
    protected Object selectedItemList = null;
    protected Set selectedValues = new HashSet();
    protected String checkedValue = null;
    protected String uncheckedValue = null;
    protected String name = null;
    
    public CheckBoxListMethods()
    {
        super();
    }

    public void setDataFormat(String dataFormat)
    {
        this.dataFormat = dataFormat;
    }
    
    public String getDataFormat()
    {
        return dataFormat;
    }
    
    public String getName()
    {
        return name;
    }
    
    protected Iterator getNormalizedIterator(Object selectedItemList)
    {
        Iterator selectedItemsIter;

        // A null list still yields one element, the normalized null, rather than an empty
        // iterator.
        if (selectedItemList == null)
        {
            List l = new ArrayList();
            l.add(normalize(selectedItemList));
            selectedItemsIter = l.iterator();
        }
        else if (selectedItemList instanceof String)
        {
            // The string is normalized first; if CollectionUtil finds no items in it, the
            // normalized string itself becomes the only selected value.
            selectedItemList = normalize(selectedItemList);                
            selectedItemsIter = CollectionUtil.getIterator(selectedItemList);

            // an empty iterator is turned into a singleton that contains the single value.
            if (!selectedItemsIter.hasNext())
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
        
    public void setSelectedValues(Object selectedItemList)
    {
        // The raw argument is kept as given for getSelectedValues, while the set below holds the
        // expanded items.
        this.selectedItemList = selectedItemList;
        Iterator selectedItemsIter;
        
        try {
            selectedItemsIter = getNormalizedIterator(selectedItemList);
        }
        catch (Exception e) {
            // Any exception while building the iterator leaves the set unchanged instead of
            // propagating.
            selectedItemsIter = Collections.EMPTY_SET.iterator();
        }
        
        while (selectedItemsIter.hasNext())
        {
            // Items are added to the existing set, which nothing in this class clears, so repeated
            // calls accumulate selections.
            selectedValues.add(selectedItemsIter.next());
        }
    }

    public Object getSelectedValues()
    {
        return selectedItemList;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setCheckedValue(String checkedValue)
    {
        this.checkedValue = checkedValue;
    }
    
    public String getCheckedValue()
    {
        return checkedValue;
    }
    
    public void setUncheckedValue(String uncheckedValue)
    {
        this.uncheckedValue = uncheckedValue;
    }
    
    public String getUncheckedValue()
    {
        return uncheckedValue;
    }
    
    /**
     * For name "colors", index "2" and no values set, the result is if (this.checked)
     * this.form.elements["colors"][2].value="true";else
     * this.form.elements["colors"][2].value="false"; where the index picks one of several form
     * elements sharing the name.
     */
    public String getOnClick(String index)
    {
        String name = getName();
        String onclick = "if (this.checked) "; //$NON-NLS-1$
        onclick += "this.form.elements[\"" + name + "\"][" + index + "].value=\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String checkedValue = getCheckedValue();
        if (checkedValue != null)
            onclick += checkedValue;
        else
            onclick += "true"; //$NON-NLS-1$
        onclick += "\";"; //$NON-NLS-1$
        onclick += "else this.form.elements[\"" + name + "\"][" + index + "].value=\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String uncheckedValue = getUncheckedValue();
        if (uncheckedValue != null) 
            onclick += uncheckedValue;
        else
            onclick += "false"; //$NON-NLS-1$
        onclick += "\";"; //$NON-NLS-1$
        return onclick;
        
    }
    
    public String getCheckedName(Object element)
    {
        // Returns "checked" for selected items and "_bst_unchecked" otherwise.
        String checkedName = "_bst_unchecked"; //$NON-NLS-1$
        if (isSelected(element))
            checkedName = "checked"; //$NON-NLS-1$
        return checkedName;
    }
    
    public String getCheckedAttribute(Object element)
    {
        String attribute;
        // Unlike getOnClick, empty checked or unchecked values fall back to "true" or "false"
        // here.
        if (uncheckedValue != null && uncheckedValue.length() > 0) {
            attribute = uncheckedValue; 
        }
        else attribute = "false"; //$NON-NLS-1$
        if (isSelected(element))
        {
            if (checkedValue != null && checkedValue.length() > 0) {
                attribute = checkedValue; 
            }
            else attribute = "true"; //$NON-NLS-1$
        }
        return attribute;
    }
    
    private boolean isSelected(Object element)
    {
        String value = getValue(element);
        
        // The loop does not stop at a match; the result is true if any selected item matched.
        boolean selected = false;
        Iterator i = selectedValues.iterator();
        while (i.hasNext())
        {
            Object item = i.next();
            
            // Accept XML nodes or actual values
            IXml node;
            // Plain values are wrapped in a node named "Item" with the value as text, so both
            // kinds go through the same comparison.
            if (item instanceof IXml)
                node = (IXml)item;
            else
            {
                node = XmlUtil.create("Item"); //$NON-NLS-1$
                node.setText(item.toString());
            }
            boolean bValueStateList =  dataFormat.equals("Value State List");  //$NON-NLS-1$
            
            // In this format an item counts only if its node name equals the element's value and
            // its text equals checkedValue, e.g. a node named red with text "Y" selects the
            // element valued "red" when checkedValue is "Y".
            if (bValueStateList)
            {
                if (node.getName().equals(value) && checkedValue.equals(node.getText()))
                        selected = true;
            }
            else if (normalize(node.getText()).equals(value))
            {
                selected = true;
            }
        }
        return selected;
    }

}
