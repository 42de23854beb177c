/*
 * Keeps the ResourceName input in step with the Type input. When Type is "JAAS", ResourceName is
 * hidden and a blank value is filled with the text "null"; for any other type it is shown and that
 * exact text is cleared to empty. Setup and each change to Type run the same update.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class WPSCredentialCoordinator extends WebAppBaseCoordinator 
{
   public String initializeInputs(boolean isNewBuilderCall)
   {

      updateInputs(); //override what is in the BuilderDef
     
      return null;
   }

   public boolean processInputChange(DynamicBuilderInputDefinition changed)
   {
      // Only a change to Type reruns the update; other inputs return false.
      if(changed.getName().equals("Type")) 
      {
         updateInputs();
         return true;
      }
      
      return false;
   }
   
   private void updateInputs()
   {
      DynamicBuilderInputDefinition resourceName = context.findInputDefinition("ResourceName");
      DynamicBuilderInputDefinition type = context.findInputDefinition("Type");      
     
      if("JAAS".equals(type.getString()))
      {
         resourceName.setVisible(false);
         
         String resName = resourceName.getString();
         if(resName == null || resName.length() == 0)
         {
            resourceName.setString("null");
         }
      }
      else
      {
         resourceName.setVisible(true);
         
         String resName = resourceName.getString();
         // Only the exact "null" text is cleared, so a real resource name typed by the user
         // survives switching types.
         if("null".equals(resName))
         {
            resourceName.setString("");
         }
      }
   }
}
