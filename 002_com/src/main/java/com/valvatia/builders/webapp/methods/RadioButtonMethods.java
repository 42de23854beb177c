package com.valvatia.builders.webapp.methods;

/**
 * Request-time helper of the Radio Button builder: writes the checked attribute of one radio input
 * whose value equals the selected value.
 */
public class RadioButtonMethods
{
    protected String selectedValue = null;
    protected String value = null;

    public void setSelectedValue(Object selectedValue)
    {
        this.selectedValue = selectedValue == null ? null : selectedValue.toString().trim();
    }

    public void setValue(Object value)
    {
        this.value = value == null ? null : value.toString().trim();
    }

    /** "checked" when the value equals the selected value, otherwise an empty string. */
    public String getCheckedAttribute()
    {
        return selectedValue != null && selectedValue.equals(value) ? "checked" : "";
    }

    /** The checked attribute's value is left empty (the builder writes ="" after it). */
    public String getCheckedValue()
    {
        return "";
    }
}
