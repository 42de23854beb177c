package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This dynamic builder class coordinates the inputs to the data page formatter builder
 * in order to provide its full interactive behavior
 */
public class DataPageFormatterCoordinator extends PageAutomationCoordinatorBase
{
    /**
     * This is never assigned. It only lets Fields.X reach the builder's constants, since Java
     * resolves static constants through the declared type and does not dereference the null.
     */
    static DataPageFormatterBuilder.Fields Fields = null;

    protected void hideShow()
    {
        createSample(Fields.TIME_FORMAT, Fields.TIME_SAMPLE);
        createSample(Fields.DATE_FORMAT, Fields.DATE_SAMPLE);
        createSample(Fields.DATETIME_FORMAT, Fields.DATETIME_SAMPLE);
    }

    /**
     * Shows the current date or time formatted with the chosen pattern. Null, empty and bracketed
     * marker values hide the sample, and so does a pattern SimpleDateFormat rejects.
     */
    protected void createSample(String formatField, String sampleField)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(formatField);
        String format = def.getString();
        def = context.findInputDefinition(sampleField);        
        if ((format == null) || (format.length() == 0) || format.startsWith("["))
        {
            def.setVisible(false);
            return;
        }
        SimpleDateFormat sdf;
        try
        {
            sdf = new SimpleDateFormat(format);
        }
        catch (IllegalArgumentException e)
        {
            def.setVisible(false);
            return;
        }
        String result = sdf.format(new Date());
        def.setVisible(true);
        def.setString(result);
    }
}
