/*
 * Wraps a coordinator so that the input names it uses are translated through a map before they
 * reach the real context. The constructor hands the coordinator a proxy context instead of the
 * real one. The proxy forwards every call to the stored context, passing names through
 * getInputName in the add, find and remove calls. Names absent from the map, or every name when
 * the map is null, pass through unchanged.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;
import java.util.Map;

public class CoordinatorContainer {

  private CoordinatorContext context;
  private Coordinator coordinator;
  /**
   * Maps a name used by the wrapped coordinator to the name used in the real context; may be null.
   */
  private Map xlat;
  private List inputs;

  public CoordinatorContainer(Coordinator coordinator, CoordinatorContext context, List inputs, Map xlat) {
    this.coordinator = coordinator;
    this.context = context;
    this.xlat = xlat;
    this.inputs = inputs;
    // Giving the proxy rather than the context routes all of the coordinator's input lookups
    // through the name translation.
    this.coordinator.setContext(new CoordinatorContextProxy(), inputs);
  }

  /**
   * With a map {"Value": "SourceValue"}, "Value" becomes "SourceValue" and "Other" stays "Other".
   */
  private String getInputName(String name) {
    if (xlat == null) return name;
    String newName = (String) xlat.get(name);
    if (newName == null) return name;
    return newName;
  }


  /**
   * Inner class, so it reads the enclosing container's context and map.
   */
  class CoordinatorContextProxy implements CoordinatorContext {

    public com.valvatia.generation.GenContainer getGenContainer() {
      return context.getGenContainer();
    }

    public com.valvatia.generation.BuilderCall getBuilderCall() {
      return context.getBuilderCall();
    }


    public DynamicBuilderInputDefinition addInputDefinition(
                                                String name,
                                                String prompt,
                                                String helpText,
                                                int type,
                                                int profileType) {
      return context.addInputDefinition(
                                getInputName(name),
                                prompt,
                                helpText,
                                type,
                                profileType);
    }
    public DynamicBuilderInputDefinition addInputDefinition(
                                                String name,
                                                String prompt,
                                                String helpText,
                                                int type,
                                                int profileType,
                                                String previousBuilderName) {
      // The previous builder name goes through the same map as the input name.
      return context.addInputDefinition(
                                getInputName(name),
                                prompt,
                                helpText,
                                type,
                                profileType,
                                getInputName(previousBuilderName));
    }
    public DynamicBuilderInputDefinition findInputDefinition(String name) {
      return context.findInputDefinition(getInputName(name));
    }
    public void removeInputDefinition(String name) {
      context.removeInputDefinition(getInputName(name));
    }
  

    /**
     * The definition is passed as is, since it was already obtained from the real context.
     */
    public boolean isStaticInput(DynamicBuilderInputDefinition def) {
      return context.isStaticInput(def);
    }


    public BuilderDef getBuilderDef() {
      return context.getBuilderDef();
    }


    /**
     * Errors, the builder definition and message boxes go straight to the real context, with no
     * renaming.
     */
    public com.valvatia.editor.Error setError(String message) {
      return context.setError(message);
    }
    public com.valvatia.editor.Error getError() {
      return context.getError();
    }


    public void messageBox(String message) {
      context.messageBox(message);
    }


  }


}
