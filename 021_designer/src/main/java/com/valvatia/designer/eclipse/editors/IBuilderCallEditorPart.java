package com.valvatia.designer.eclipse.editors;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;

import java.util.Map;

/**
 * this interface allows interoperability with model editor pieces which deal
 * with buildercalls.  when it is active, it can be asked to add a buildercall,
 * or to open a set of buildercalls for editing
 *  
 */
public interface IBuilderCallEditorPart extends IModelEditorPart {
  /**
   * ask this piece to open the given set of builders for editing.
   *  
   */
  public void openBuilders(BuilderCall[] builderCalls, BuilderCall callOpenedFor, boolean showDialog);

  /**
   * ask this piece to ensure that any open buildercall editors are committed to
   * the model.
   *  
   */
  public void commitChanges();
  
  /**
   * this method is used to create a new buildercall, for the given builderdef optionally based on
   * the given template's model object.  it is up to the editor to do any naming necessary, and any
   * other customizations necessary to a new buildercall - such as opening a buildercall editor, for instance.
   * 
   * @param builderDef the new builder's def - cannot be null
   * @param template the template to use - may be null.
   * @return the new buildercall, which may have a default or null name.
   */
  public BuilderCall createBuilderCall(BuilderDef builderDef, BuilderCall template);
  
  /**
   * get a map of open builder calls - keys are the name of the buildercall, values are buildercalls.
   * 
   * @return map of name to buildercall
   */
  public Map getOpenBuilderCalls();
}
