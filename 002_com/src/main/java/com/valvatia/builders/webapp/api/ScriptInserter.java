/*
 * Binds the builder definition named by BuilderDefId with an empty required-input list; it has no
 * typed inputs, and initializeBuilderInputs writes nothing.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ScriptInserter extends BaseBuilderAPI 
{
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.ScriptInserterBuilder";
  }

  public ScriptInserter(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] { });
  }

  public void initializeBuilderInputs()
  {
  }
}
