package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.builders.webapp.adapters.C2AEventDeclarationBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * This class is responsible for initializing the inputs of the C2AEventDeclaration dynamic builder.
 */
public class C2AEventDeclarationCoordinator
extends
WebAppBaseCoordinator
{

   public static final String DEFAULT_NAMESPACE = "http://www.portal-tools.example/c2a/models";
   private static final String DEFAULT_XSD_TYPE = "xsd:string";
   
   /**
    * Input names of the C2AEventDeclaration builder.
    */
   protected interface C2AInputs extends C2AEventDeclarationBuilder.C2AInputs
   {
     
   }

   public C2AEventDeclarationCoordinator()
   {
   }

   /**
    * This method sets the defaults of the input type and namespace for a new builder call.
    * @return A null String on success, otherwise a String containing an error message.
    */
   public String initializeInputs( boolean a_newBuilderCall )
   {
     // Defaults are applied only for a new builder call, so an existing call keeps its stored type
     // and namespace.
     if (a_newBuilderCall) //A new instance of the builder.
     {
       DynamicBuilderInputDefinition inputType = context.findInputDefinition("C2AInputType");
       // The selectItem argument and the input value both get the same default type, so the two
       // start out in agreement.
       inputType.setArgument("selectItem", DEFAULT_XSD_TYPE);
       inputType.setString(DEFAULT_XSD_TYPE);
       DynamicBuilderInputDefinition namespace = context.findInputDefinition("C2ANamespace");
       namespace.setString(DEFAULT_NAMESPACE);
     }
     return null; //This method returned null indicating everything went ok.
   }
   
   
   /**
    * This method fills the type name (and for the input also the caption) from an entered input or output name when those fields are still empty.
    * @return TRUE if there is code logic that needs to be updated, otherwise FALSE.  
    */
   public boolean processInputChange( DynamicBuilderInputDefinition a_changedInput )
   {
     //Fill the type name and caption if those fields are currently empty
     boolean hasChanged = false;
     String changedValue = a_changedInput.getString();
     
     // Only a null value is skipped. An empty entered name still fills the fields, so the type
     // name becomes "Type" and the caption stays empty.
     if (a_changedInput.getName().equals("C2AInputName") && changedValue != null)
     {
       DynamicBuilderInputDefinition inputTypeName = context.findInputDefinition("C2AInputTypeName");
       String value = inputTypeName.getString();
       // Only empty fields are filled. A type name or caption the user already set is never
       // overwritten, and later renames do not update it.
       if (value == null || value.length() == 0)
       {
         // For example, the input name "Order" gives the type name "OrderType".
         value = changedValue + "Type";
         inputTypeName.setString(value);
         hasChanged = true;
       }
       DynamicBuilderInputDefinition caption = context.findInputDefinition("C2ACaption");
       value = caption.getString();
       if (value == null || value.length() == 0)
       {
         caption.setString(changedValue);
         hasChanged = true;
       }
     }
     if (a_changedInput.getName().equals("C2AOutputName") && changedValue != null)
     {
       DynamicBuilderInputDefinition outputTypeName = context.findInputDefinition("C2AOutputTypeName");
       String value = outputTypeName.getString();
       if (value == null || value.length() == 0)
       {
         value = changedValue + "Type";
         outputTypeName.setString(value);
         hasChanged = true;
       }
     }
     
     // True when at least one dependent field was filled in.
     return hasChanged;
   }
   
   /**
    * Returns a new instance of this coordinator.
   */
   public Object newInstance()
   {
      return new C2AEventDeclarationCoordinator();
   }

}
