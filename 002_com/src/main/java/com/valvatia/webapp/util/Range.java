package com.valvatia.webapp.util;

/**
 * A numeric range; a null bound is open.
 */
public class Range
{
    private Number min;
    private Number max;

    public Range(Number min, Number max)
    {
        this.min = min;
        this.max = max;
    }

    public Number getMin()
    {
        return min;
    }

    public Number getMax()
    {
        return max;
    }

}
