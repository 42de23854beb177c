package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * Combines two criteria with a short-circuit AND or OR.
 */
public class CriteriaPair extends Criteria 
{
    /**
     * The two criteria to be combined into this object.
     */
    Criteria first     = null;
    Criteria second    = null;

    /**
     * Whether this is an AND (22) or OR (23) operation.
     */
    int   operation = 0;
    
    /**
     * Constructor.  Records the two criteria.
     * 
     * @param  first   The first of the two criteria being combined.
     * @param  second  The second of the two criteria being combined.
     * @param  op       Whether this is an AND (22) or OR (23) operation.
     */
    public CriteriaPair(Criteria first, Criteria second, int op)
    {
        this.first     = first;
        this.second    = second;
        this.operation = op;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean test(Page page)
    {
        // The AND tries the second if the first is true; the OR tries the second
        // if the first is false.  This is the same as predicting a result.
        boolean result = first.test(page);
        // 22 and 23 are PageLocation.Tokens.AND and OR. The second criterion is tested only when
        // it can change the outcome. Any other operation value returns the first result alone.
        if ( ( !result  &&  operation == 23 ) ||
             (  result  &&  operation == 22 )    )
        {
            result = second.test(page);
        }
            
        return result;
    }

    /**
     * Return a string version of this object.
     * 
     * @return  The string.
     */
    public String toString()
    {
        String opStr = " | ";
        if (operation == 22)
        {
            opStr = " & ";
        }
        // Always parenthesised, so nested pairs print unambiguously, e.g. "(a & (b | c))".
        return StringUtil.strcat("(", first.toString(), opStr, second.toString(), ")");
    }

} // End CriteriaPair
