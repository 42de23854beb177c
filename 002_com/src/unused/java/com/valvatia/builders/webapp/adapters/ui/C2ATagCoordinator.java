package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * This class is responsible for initializing the inputs of the C2ATag dynamic builder.
 */
public class C2ATagCoordinator
extends
WebAppBaseCoordinator
{


   public C2ATagCoordinator()
   {
   }

   /**
    * This method sets up the dynamic input fields.
    * @return A null String on success, otherwise a String containing an error message.
    */
   public String initializeInputs( boolean a_newBuilderCall )
   {
     // An existing call recomputes field visibility from its stored TagType. A new call selects
     // "Single Action" and shows the C2AProperty fields.
     if (!a_newBuilderCall) //An existing builder call.
     {
       updateControls();
     }
     else
     {
       DynamicBuilderInputDefinition tagTypeInput = context.findInputDefinition("TagType");
       tagTypeInput.setArgument("selectItem", "Single Action");
       setVisible(true);
       DynamicBuilderInputDefinition namespace = context.findInputDefinition("C2ANamespace");
       namespace.setString(C2AEventDeclarationCoordinator.DEFAULT_NAMESPACE);
     }
     return null; //This method returned null indicating everything went ok.
   }

   /**
    * This method updates the UI to ensure that only the applicable fields are shown.
    * In this case the namespace and input type name inputs are hidden unless the tag type is C2AProperty.
    * @return TRUE if there is code logic that needs to be updated, otherwise FALSE.  
    */
   public boolean processInputChange( DynamicBuilderInputDefinition a_changedInput )
   {
	   updateControls();
	   // This always returns true, whichever input changed, because visibility is recomputed on
	   // every change.
	   return true;
   }
   
   private void updateControls()
   {
     // When the TagType input is missing or has no value, this falls back to C2AProperty, so the
     // property fields are shown.
     String tagType = "C2AProperty";
     DynamicBuilderInputDefinition typeInput = context.findInputDefinition("TagType");
     if (typeInput != null && typeInput.getString() != null)
     {
       tagType = typeInput.getString();
     }

     if ("C2AProperty".equals(tagType))
     {
       setVisible(true);
     }
     else
     {
       setVisible(false);
     }

   }
   
   /**
    * The C2AProperty fields and the caption/resource fields are always shown in opposite states.
    * The description is hidden in both cases.
    */
   private void setVisible(boolean visible)
   {
     DynamicBuilderInputDefinition input = context.findInputDefinition("C2AInputTypeName");
     input.setVisible(visible);
     input = context.findInputDefinition("C2ANamespace");
     input.setVisible(visible);
     input = context.findInputDefinition("C2ABroadcast");
     input.setVisible(visible);
     input = context.findInputDefinition("C2AGenerateMarkupWhenNested");
     input.setVisible(visible);
     input = context.findInputDefinition("C2ACaption");
     input.setVisible(!visible);
     input = context.findInputDefinition("C2AResource");
     input.setVisible(!visible);
     input = context.findInputDefinition("C2ADescription");
     input.setVisible(false);
     
     
   }
   
   /**
    * Returns a new instance of this coordinator.
   */
   public Object newInstance()
   {
      return new C2ATagCoordinator();
   }

}
