/*
 * Declares what a field adds to its format settings for validation: a required flag, an on/off
 * switch, length bounds, a mask, a numeric range and a message.
 */
package com.valvatia.webapp;

import com.valvatia.webapp.util.Range;

/**
 * Validation settings of a field.
 */
public interface ValidationData extends FormatData
{
    public boolean isRequired();

    public void setRequired(boolean required);

    public boolean getEnableValidation();

    public void setEnableValidation(boolean enable);

    public int getMinlength();

    public void setMinlength(int minlength);

    public int getMaxlength();

    public void setMaxlength(int maxlength);

    public String getMask();

    public void setMask(String mask);

    /**
     * Either bound of the Range may be null, which leaves that side open.
     */
    public Range getRange();

    public void setRange(Range range);

    public String getMsg();

    public void setMsg(String msg);
}
