package com.valvatia.builders.webapp.methods;

/**
 * Helper methods for rendering radio buttons against
 * a selected value.
 *
 */
public class RadioBoxMethods extends BaseBoxMethods
{
    protected String selectedValue = null;

    public RadioBoxMethods()
    {
    }

    public void setSelectedValue(Object selectedValue)
    {
        if (selectedValue == null)
        {
            this.selectedValue = null;
        }
        else
        {
            this.selectedValue = selectedValue.toString().trim();
        }
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Return "checked" if the value of the specified element equals
     * the current selected value, otherwise an empty string.
     */
    public String getCheckedName(Object element)
    {
        String value = getValue(element);
        String checkedName = "";

        if (selectedValue != null && selectedValue.equals(value))
        {
            checkedName = "checked";
        }
        return checkedName;
    }

    /**
     * Test the value of the specified element against the selected value,
     * and return "true" if they are equal.
     */
    public String getCheckedAttribute(Object element)
    {
        String value = getValue(element);
        String checkedAttribute = "";

        if (selectedValue != null && selectedValue.equals(value))
        {
            checkedAttribute = "true";
        }
        return checkedAttribute;
    }
}
