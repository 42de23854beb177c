package com.valvatia.builderutilities;

import com.valvatia.builders.webapp.Messages;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;

import java.text.MessageFormat;

/**
 * This class holds general useful routines.
 * 
 */
public class BuilderUtil {

  /**
   * adds a dependency on an external file to the model (design time only)
   * 
   * @param genContext
   *          generation context
   * @param reference
   *          reference to the File
   * @param modelType
   *          type of the dependency; "File" is used when empty
   */
  public static void addExternalModelFileDependency(GenContext genContext, String reference, String modelType) {
    // Dependencies are recorded only at design time; at run time this method does nothing.
    if (genContext.isDesignTime()) {
      // Empty references and references beginning with "${" are never recorded.
      if (!StringUtil.isEmpty(reference) && !reference.startsWith("${")) {
        //Set default modelType if the modelType provided was Empty
        if (!StringUtil.isEmpty(modelType))
          genContext.addDependency(modelType, reference);
        else
          genContext.addDependency("File", reference);
      }
    }
  }

  

  /**
   * add a message that a builder input is needed and not given @param builderCall
   * the current builder @param inputName the name of the input that was not assigned
   */
  public static void addMissingInputError(BuilderCall builderCall, String inputName) {
    String prompt = builderCall.getBuilderDef().getInputDefinition(inputName).getPrompt();
    String template = Messages.getString("BuilderUtil.The_following_builder_input_is_required"); //$NON-NLS-1$
    Object[] args = { prompt };
    // The prompt replaces {0} in the template. MessageFormat treats single quotes as escapes, so a
    // template needs '' to show one.
    String message = MessageFormat.format(template, args);
    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);

  }

}
