package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * Inverts one criterion. basis must be non-null, since test and toString call it directly.
 */
public class NotCriteria extends Criteria 
{
    /**
     * The criteria to be tested. Testing result of those criteria will be inverted when evaluation.
     */
    Criteria basis = null;

    /**
     * Constructor.  Records the single criteria.
     * 
     * @param  basis   The criteria whose result should be inverted.
     */
    public NotCriteria(Criteria basis)
    {
        this.basis = basis;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean test(Page page)
    {
        boolean result = !basis.test(page);
            
        return result;
    }

    /**
     * Return a string version of this object.
     * 
     * @return  The string.
     */
    public String toString()
    {
        // Prints "!" before the inner text, the NOT keyword in PageLocation.Names.
        return StringUtil.strcat("!", basis.toString());
    }

} // End NotCriteria
