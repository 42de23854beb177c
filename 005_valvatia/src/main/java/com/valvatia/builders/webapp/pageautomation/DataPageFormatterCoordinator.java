package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataPageFormatterCoordinator extends PageAutomationCoordinatorBase
{
   /**
    * Format samples are shown only when the WebApp has no data definition manager; otherwise all
    * six format and sample inputs are hidden.
    */
   protected void hideShow()
   {
      if(getWebApp().getDataDefinitionManager() == null) {
         createSample("TimeFormat", "TimeSample");
         createSample("DateFormat", "DateSample");
         createSample("DateTimeFormat", "DateTimeSample");      
      }else{
         context.findInputDefinition("TimeFormat").setVisible(false);
         context.findInputDefinition("TimeSample").setVisible(false);
         context.findInputDefinition("DateFormat").setVisible(false);
         context.findInputDefinition("DateSample").setVisible(false);
         context.findInputDefinition("DateTimeFormat").setVisible(false);
         context.findInputDefinition("DateTimeSample").setVisible(false);
      }
         
   }

   protected void createSample(String formatField, String sampleField)
   {
      DynamicBuilderInputDefinition def = context.findInputDefinition(formatField);
      String format = def.getString();
      def = context.findInputDefinition(sampleField);

		// No sample for empty formats, "[" references or "${" expressions
      if (format != null && format.length() != 0 &&
			   !format.startsWith("[") && format.indexOf("${") == -1)
      {
         // The sample formats the current time in the default locale, so it changes on each pass.
         // An invalid pattern makes this constructor throw IllegalArgumentException, in which
         // case the sample is hidden.
         try
         {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String result = sdf.format(new Date());

            def.setVisible(true);
            def.setString(result);
         }
         catch (IllegalArgumentException e)
         {
            def.setVisible(false);
         }
      } 
      else
      {
         def.setVisible(false);
      }
   }

   private interface Fields extends DataPageFormatterBuilder.Fields
   {
   }
}
