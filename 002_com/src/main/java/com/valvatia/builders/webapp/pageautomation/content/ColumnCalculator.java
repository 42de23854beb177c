package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

import java.util.Collection;

/**
 * Calculates a summary value (a total, an average, ...) over one column of the rows of a table.
 */
public interface ColumnCalculator
{
    /**
     * Notes how the summary of a column is calculated, for calculateResult(columnName, data).
     * column1 and column2 name the columns that a two column operation combines.
     */
    public void addColumnInfo(String columnName, String operation, Object argument, String column1, String column2);

    /**
     * The argument values the operations accept, or null when any value is accepted.
     */
    public Collection getArgumentChoices();

    /**
     * Calculates the operation over the column of the rows of data.
     */
    public String calculateResult(String columnName, String operation, Object argument,
            String column1, String column2, IXml data);

    /**
     * Calculates the summary noted for the column by addColumnInfo; "" when none was noted.
     */
    public String calculateResult(String columnName, IXml data);

    /**
     * How the summary of one column is calculated.
     */
    public static class ColumnInfo
    {
        public String columnName;
        public String operation;
        public Object argument;
        public String column1;
        public String column2;

        public ColumnInfo(String columnName, String operation, Object argument, String column1, String column2)
        {
            this.columnName = columnName;
            this.operation = operation;
            this.argument = argument;
            this.column1 = column1;
            this.column2 = column2;
        }
    }
}
