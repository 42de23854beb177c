package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class BRadioBox extends AbstractJPanelWidget implements Widget, ActionListener, FocusListener
{
    private Object[] labels;
    private Object[] data;
    private Object selectedItem;
    private ButtonGroup group = new ButtonGroup();
    private boolean bCenter = false;

    FlowLayout flowLayout1 = new FlowLayout();


    public BRadioBox()
    {
	super();
    }


    protected void initialize()
    {
	flowLayout1.setAlignment(FlowLayout.LEFT);
	flowLayout1.setVgap(0);
	
	setLayout(flowLayout1);
    }


    public void actionPerformed(ActionEvent e)
    {
        // The action command is the button's label, so selectedItem holds a label and not a data
        // value.
        selectedItem = e.getActionCommand();
    
        // Fire a focus-lost event so listeners pick up this widget's new data
        processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
    }


    /**
     * Set data list and pick what is selected - key or label objects.
     */
    public void setDataList(Object[] data, Object selected)
    {
	initializeData(data);
	// The selection must be a String or null, and may be either a data value or a label.
	setStringData((String)selected);
    }


    public void setDataList(Collection data, Object selected)
    {
        setDataList(data.toArray(), selected);
    }

    public void setDataList(Iterator iterator, Object selected)
    {
        setDataList(WidgetUtil.createList(iterator), selected);
    }

    public void setDataList(String items, Object selected)
    {
        setDataList(WidgetUtil.parseDelimitedList(items), selected);
    }


    public void setStringData(String value)
    {
        setPickListSelection(value);
    }


    public String getStringData()
    {
        return getSelectedItem();
    }

    
    public Dimension getDefaultSize()
    {
	return new Dimension(200, 25);
    }


    protected void useArgument(String name, Object value)
    {
	if (name.equalsIgnoreCase("listData"))
	{
	    // New data rebuilds all buttons; labels already set are kept and stay paired by index.
	    initializeData((String)value);
	}
	else if (name.equalsIgnoreCase("listDataObject") && (value instanceof Collection))
	{
	    initializeData((Collection)value);
        }
	else if (name.equalsIgnoreCase("listLabels"))
	{
	    initializeLabels((String)value);
	}
	else if (name.equalsIgnoreCase("listLabelsObject") && (value instanceof Collection))
	{
	    initializeLabels((Collection)value);
        }
	else if (name.equalsIgnoreCase("selectItem"))
	{
	    setPickListSelection(value);
	}
	else if (name.equalsIgnoreCase("center") && (value != null))
	{
	    // Alignment is applied only when the buttons are next rebuilt.
	    bCenter = value.toString().equalsIgnoreCase("true");
	}
    }


    private void initializeLabels(String delimitedLabelList)
    {
        initializeLabels(WidgetUtil.parseDelimitedList(delimitedLabelList));
    }

    
    private void initializeLabels(Collection labelList)
    {
        // if data already there, and it is greater, size up to it
        int size = labelList.size();
        // Both arrays are copied to the same length so index i pairs a label with its data value.
        if (data != null)
	    size = Math.max(data.length, labelList.size());

        // get labels into list
        labels = WidgetUtil.copyArraySafely(labelList.toArray(), size);

        // initialize data if not yet set
        data = WidgetUtil.copyArraySafely(data != null ? data : labels, size);

        // update radio buttons
        initializeRadioButtonList(labels);
    }


    /**
     * Note: this will remove existing radio buttons.  This is currently ok, since
     * for simplicity (at the moment) we require data first or data and labels at same
     * time.
     */
    private void initializeData(String delimitedLabelList)
    {
        initializeData(WidgetUtil.parseDelimitedList(delimitedLabelList));
    }


    private void initializeData(Collection dataList)
    {
        initializeData(dataList.toArray());
    }



    /**
     * Set new data, or data and labels
     */
    private void initializeData(Object[] newData)
    {
        // If labels already there, and it is greater, size up to it
        int size = newData.length;
        // The size grows to the longer of the existing labels and the new data.
        if (labels != null)
	    size = Math.max(labels.length, newData.length);
	
        // Recopy to cleansed list.
        data = WidgetUtil.copyArraySafely(newData, size);
	
        // get labels into list
        labels = WidgetUtil.copyArraySafely(labels != null ? labels : data, size);

        // update radio buttons
        initializeRadioButtonList(labels);
    }


    /**
     * Assumes already parsed list
     */
    private void initializeRadioButtonList(Object[] list)
    {
	// A fresh group and removeAll drop the old buttons, so any earlier selection is lost here.
	group = new ButtonGroup();
	this.removeAll();
	flowLayout1.setAlignment(bCenter ? FlowLayout.CENTER : FlowLayout.LEFT);
    
	for (int i = 0; i < list.length; i++)
	{
	    // Every entry must be a String for this cast to succeed.
	    String item = (String) list[i];

	    JRadioButton button = new JRadioButton(item);
	    button.setActionCommand(item);
	    button.addActionListener(this);
            button.addFocusListener(this);
	    this.add(button);
	    group.add(button);
	}

    	// This reapplies the remembered selection to the new buttons.
    	setPickListSelection(selectedItem);
    }


    /**
     * Set pick selection from either a label or a data value.
     */
    private void setPickListSelection(Object selection)
    {
	// A null selection is ignored and the current selection is kept.
	if (selection == null)
	    return;

        // No labels yet, just remember the selection
        if (labels == null)
        {
	    // The selection is kept until labels arrive; initializeRadioButtonList applies it then.
	    selectedItem = selection;
            return;
        }

        // Convert a data value to its label
        for (int i = 0; i < labels.length; i++)
	{
	    // A data value is mapped to its label; if nothing matches, the selection is taken as a
	    // label. For example, with data {"a","b"} and labels {"Alpha","Beta"}, "b" becomes "Beta"
	    // and "Beta" stays "Beta".
	    if (data[i].equals(selection))
	    {
		selection = (String)labels[i];
		break;
	    }
	}

	setSelectedItem(selection);
    }


    private void setSelectedItem(Object selection)
    {
	Enumeration elements = group.getElements();
	while (elements.hasMoreElements())
	{
	    JRadioButton button = (JRadioButton) elements.nextElement();
	    if (button.getActionCommand().equals(selection))
	    {
		// With duplicate labels, only the first matching button is selected.
		group.setSelected(button.getModel(), true);
		break;
	    }
	}

	// The selection is stored even if no button matched.
	selectedItem = selection;
    }


    /**
     * Get first selected item index
     */
    private int getSelectedIndex()
    {
	int index;

        if (labels != null)
        {
	    for (int i = 0; i < labels.length; i++)
	    {
		// With duplicate labels, the first index wins.
		if (labels[i].equals(selectedItem))
		{
		    index = i;
		    return index;
		}
	    }
	
	    return -1;
	}

        return -1;
    }


    /**
     * Get first selected item
     */
    private String getSelectedItem()
    {
	int index = getSelectedIndex();

	String sel = null;
	// A selection that matches no label gives null.
	if (index != -1)
	    sel = (String)data[index];

	return sel;
    }
}
