package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Computes results for column
 *
 */
public abstract class ColumnCalculatorAbstract implements ColumnCalculator
{
    /**
     * These fields hold only the current calculation's arguments, so an instance runs one
     * calculation at a time.
     */
    String columnName = null;
    String operation = null;
    Object argument = null;
    protected boolean noFormatting = false;

    protected Map columnInfos = new HashMap();

    /**
     * Temporarily stores the column information
     */

    public void addColumnInfo(String columnName, String operation, Object argument, String column1, String column2)
    {
        ColumnCalculator.ColumnInfo ci = new ColumnCalculator.ColumnInfo(columnName,operation, argument, column1, column2);
        // Entries are keyed by column name, so re-adding a column replaces its earlier info.
        columnInfos.put(columnName,ci);
    }

    public Collection getArgumentChoices()
    {
        // A null return means there are no argument choices.
        return null ;
    }

    /**
     * Computes results using the arguments over the rows of the IXml
     *
     * @param columnName
     * @param operation
     * @param argument
     * @param column1
     * @param column2
     * @param data
     * @return result
     ********************************************************************/
    public String calculateResult(String columnName, String operation, Object argument,
            String column1, String column2, IXml data)
    {
        this.columnName = columnName;
        this.operation = operation;
        this.argument = argument;
        // This runs after the fields are set, so the initializer can read operation and argument.
        Object result = initializeCalculation();
        IXml child;
        IXml node = data.getFirstChildElement();

        // Rows are the direct child elements of data. Each row contributes its element named by
        // the column.
        while (node != null)
        {
            // Get the child that has the same column name
            child = node.findElement(columnName);
            // Each step's return value replaces the running result, so a step must return the
            // accumulated value. With no rows, the value from initializeCalculation is returned.
            result = calculationStep(child);
            node = node.getNextSiblingElement();
        }
        return result.toString();
    }

    /**
     * Compute result using arguments from columnInfos
     *
     * @param columnName
     * @param data
     * @return result
     *******************************************************************/
    public String calculateResult(String columnName, IXml data)
    {
        ColumnCalculator.ColumnInfo ci = (ColumnCalculator.ColumnInfo) columnInfos.get(columnName);
        // A column that was never registered yields an empty string.
        if (ci == null) return "";

        this.columnName = columnName;
        this.operation = ci.operation;
        this.argument = ci.argument;

        if (isTwoColumnResult(ci.operation))
        {
            // column1 and column2 name other registered columns. Each is computed with the
            // single-column overload, never combined again.
            ColumnCalculator.ColumnInfo ci1 = (ColumnCalculator.ColumnInfo) columnInfos.get(ci.column1);
            ColumnCalculator.ColumnInfo ci2 = (ColumnCalculator.ColumnInfo) columnInfos.get(ci.column2);
            if (ci1 == null || ci2 == null) return "";

            // Formatting is turned off while the two source columns are computed, so the combining
            // step gets raw values. The previous setting is then restored.
            boolean saveNoFormatting = noFormatting;
            noFormatting = true;
            String col1Result = calculateResult(ci1.columnName, ci1.operation, ci1.argument, ci1.column1, ci1.column2, data);
            String col2Result = calculateResult(ci2.columnName, ci2.operation, ci2.argument, ci2.column1, ci2.column2, data);
            noFormatting = saveNoFormatting;
            // After the inner calls the fields hold column2's values. The outer column's operation
            // and argument reach the combining step only through these parameters.
            return calculateTwoColumResult(columnName, ci.operation, ci.argument, col1Result, col2Result, data);
        }

        else return calculateResult(columnName, ci.operation, ci.argument, ci.column1, ci.column2, data);
    }

    /**
     *  Tells whether the operation combines the results of two columns
     *
     * @param operation
     * @return true for a two column result
     */

    protected abstract boolean isTwoColumnResult( String operation);

    /**
     * Calculate the values fetched from IXml
     *
     * @param columnName
     * @param operation
     * @param argument
     * @param col1Result
     * @param col2Result
     * @param data
     * @return result
     */
    protected abstract String calculateTwoColumResult(String columnName, String operation, Object argument,
            String col1Result, String col2Result, IXml data);

    /**
     * Prepares the data for Calculation
     *
     * @return Object
     */
    protected abstract Object initializeCalculation();

    /**
     * Calculates the result for each node of data
     *
     * @param child
     * @return Object
     */
    protected abstract Object calculationStep(IXml child);

}
