package com.valvatia.editor;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;

/**
 * Provides the context for a Coordinator.
 * This will include the context for the Coordinator,
 * which would be mostly the UI, and the list of Inputs.
 * All new, removed, or changed Inputs should go through
 * this object so they can be propagated back through
 * the whole UI.
 */
public interface CoordinatorContext
{
  // Get the GenContainer that this BuilderCall is in 
  GenContainer getGenContainer();


  // Get the BuilderCall
  BuilderCall getBuilderCall();


  // Add an Input to the context.
  DynamicBuilderInputDefinition addInputDefinition( String name, 
                                                    String type, 
                                                    String defaultValue, 
                                                    int minimumCardinality,
                                                    int maximumCardinality );

  /**
   * Same as the five-argument form, plus an extra data string stored with the input. Adding inputs
   * through the context, not to the list directly, is what lets the change reach the rest of the
   * UI.
   */
  DynamicBuilderInputDefinition addInputDefinition( String name, 
                                                    String type, 
                                                    String defaultValue, 
                                                    int minimumCardinality,
                                                    int maximumCardinality,
                                                    String extraData);

  // Find the Input if it exists in the context.
  DynamicBuilderInputDefinition findInputDefinition( String name );

  // Removes the Input from the context if it exists.
  void removeInputDefinition( String name );

  // Returns True if the Input is static.  readonly, list of acceptable values, etc.
  boolean isStaticInput(DynamicBuilderInputDefinition input);

  // Returns the BuilderDef
  BuilderDef getBuilderDef();


  // Set an error message string and return the Error
  Error setError( String message );
  

  // Get the error object
  Error getError();


  // Show up a message box window with the (string) message in it
  void messageBox( String message );
  

}
