package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Links another model into this WebApp under the slot given by Name.
 */
public class LinkedModelBuilder implements WebAppBuilder, IExemplar {
  private static final String DESIGN_TIME_REGEN_MODELS = "design.time.regen.models";

  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    String linkedModelSlot = builderInputs.getString("Name", "");
    String modelName = builderInputs.getString("ModelName", "");
    String profileName = builderInputs.getString("ProfileName", "");
    boolean multiInstance = builderInputs.getBoolean("MultiInstance", false);
    boolean inheritProfile = builderInputs.getBoolean("InheritProfile", true);

    // A relative reference to a model that does not exist stops here; the error message was
    // already added.
    if (!relativeModelExists(webApp, builderCall, modelName, "Linked Model")) {
      return;
    }

    modelName = resolveRelativeModelReference(modelName, webApp);

    // The check runs after resolution, so a relative reference to this same model is caught too.
    // At runtime a self link throws; at design time it only adds an error.
    if (modelName.equals(webApp.getModelName())) {
        String msg = Messages.getString("LinkedModelBuilder.Do_not_link_to_self");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        if (!genContext.isDesignTime()) {
            throw new WebAppRuntimeException(msg);
        }
        return;
    }

    if (builderInputs.getBoolean("RenameExisting", false)) {
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, linkedModelSlot);
    }

    // The profile is set only when ProfileName is non-empty.
    LinkedModel linkedModel = webApp.addLinkedModel(linkedModelSlot, modelName);
    if (profileName.length() > 0) {
      linkedModel.setProfileName(profileName);
    }
    linkedModel.setInheritExplicitProfile(inheritProfile);

    if (multiInstance) {
      linkedModel.putProperty("valvatia.IsSingleton", "false");
    }

    // The dependency, the association and the generation check of the linked model happen only at
    // design time.
    if (genContext.isDesignTime()) {
      genContext.addDependency("Model", modelName);
      WebAppUtil.makeExternalModelAssociation(webApp, builderCall, linkedModel, modelName);

      SourceModelManager mgr = SourceModelManager.getManager();
      if (!mgr.modelExists(modelName)) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("LinkedModelBuilder.Model_can__t_be_loaded___10"),
                                                                        modelName));
      }
      else {
        // generate the linked model and report its generation errors here
        WebApp lmwebApp = getLinkedModel(webApp, builderCall, linkedModel.getModelName(), linkedModel.getProfileName());
        if (lmwebApp != null) {
            addModelMessages(builderCall, lmwebApp, "valvatia.GenerationErrors", 
                    "LinkedModelBuilder.Error_in_Linked_Model");
        }
      }
    }
  }

  /**
   * Generates the linked model. Returns null when that model is already on this thread's stack of
   * models being generated.
   */
  public static WebApp getLinkedModel(WebApp webApp, BuilderCall builderCall, String linkedModelName, String linkedModelProfile) {
    WebApp linkedModelWebApp = null;
    
    // The current model is pushed first, so a cycle such as A -> B -> A yields null for the inner
    // A instead of recursing.
    Stack activeModels = pushModelId(webApp.getModelName());
    try {
      // models already being generated on this thread are skipped to prevent endless recursion
      if (!activeModels.contains(linkedModelName)) {
        linkedModelWebApp = WebAppUtils.getWebApp(linkedModelName, linkedModelProfile);
      }
    }
    finally {
      // Popping in finally keeps the stack balanced even if generation throws. Otherwise stale ids
      // would make later links on this thread be skipped.
      popModelId(activeModels);
    }
    return linkedModelWebApp;
  }

	  /**
	   * Each push must be paired with exactly one pop. The thread-local is removed once the
	   * outermost model is popped, so no empty stack stays on the thread.
	   */
	  public static void popModelId(Stack activeModels) {
		  activeModels.pop();
		  if (activeModels.empty())
		    BSThreadLocal.remove(DESIGN_TIME_REGEN_MODELS);
		
	  }
	
	  /**
	   * Creates the per-thread stack on first use and returns it for the matching popModelId.
	   */
	  public static Stack pushModelId(String modelName) {
	    Stack activeModels = (Stack) BSThreadLocal.get(DESIGN_TIME_REGEN_MODELS);
	    if (activeModels == null) {
	      activeModels = new Stack();
	      BSThreadLocal.put(DESIGN_TIME_REGEN_MODELS, activeModels);
	    }
	    activeModels.push(modelName);
	    return activeModels;
	  }
	
	  /**
	   * Copies the messages from the list property named by type, each preceded by the text for
	   * prefixKey. Generation errors get severity 1, any other type severity 2. Nothing happens
	   * when the property is absent.
	   */
	  public static void addModelMessages(BuilderCall builderCall, WebApp lmwebApp, String type, String prefixKey) {
	      List messages = (List) lmwebApp.getProperty(type);
	      if (messages != null) {
	          String messagePrefix = Messages.getString(prefixKey);
	          int severity = 2;
	          if ("valvatia.GenerationErrors".equals(type)) {
	              severity = 1;
	          }
	          Iterator iter = messages.iterator();
	          while (iter.hasNext()) {
	        	  String message = (String)iter.next(); 
	              builderCall.addMessage(
	            		  severity,
	            		  messagePrefix + " " + message);
	          }           
	      }
      }

  public Object newInstance() {
    return new LinkedModelBuilder();
  }

  /**
   * If the ModelID is relative then resolve it against the webApp
   * ModelID.  Example: test.WindowsAuth.model is the webapp model, we
   * call resolveRelativeModelReference(.NetFreeWriter.model), we get,
   * test.NetFreeWriter.model. Important: If we get a ModelID such as
   * test.NetFreeWriter.model, then this method will return
   * test.NetFreeWriter.model ie there is no change.
   * 
   * We handle quoted and unquoted model ids.
   * 
   * @param modelID the Relative modelID
   * @param webApp the webApp
   * @return the resolved modelID or the input modelID if it was not a relative modelID
   */
  static public String resolveRelativeModelReference(String modelID, WebApp webApp) {
	      // Null and non-relative ids are returned unchanged.
	      if (modelID == null 
	    		  || !(modelID.startsWith(".") || modelID.startsWith("\"."))) {
	          return modelID;
	      }
	      boolean hadQuotes = false;
	      if (modelID.startsWith("\".")) {
	          // Drops the first and last character, so the id is expected to end with the closing
	          // quote, e.g. "\".X.model\"" becomes ".X.model".
	          modelID = modelID.substring(1, modelID.length()-1); 
	          hadQuotes = true;
	      }
	      modelID = SourceModelManager.cleanUpModelID(modelID);
	      modelID = SourceModelManager.resolveRelativeModelID(webApp.getModelName(), modelID);
	      // The quotes are put back so the caller gets the same form it passed in.
	      if (hadQuotes) {
	          modelID = "\"" + modelID + "\"";
	      }
	      return modelID;
  }
  
  /**
   * Checks that a relative model ID resolves to an existing model; non-relative
   * IDs are accepted as they are. Adds an error message if the model is missing.
   * 
   * @return false if the relative model ID cannot be resolved to an existing model
   */
  static public boolean relativeModelExists(WebApp webApp, BuilderCall builderCall, String modelID, String partialMsg) {
    // Only ids starting with "." count as relative here; an id that starts with a quote is
    // accepted as it is.
    if (modelID != null && !modelID.startsWith(".")) {
      return true;
    }
    SourceModelManager modelManager = SourceModelManager.getManager();
    modelID = SourceModelManager.resolveRelativeModelID(webApp.getModelName(), 
                                                        SourceModelManager.cleanUpModelID(modelID));
    if (modelManager.modelExists(modelID)) {
      return true;
    }

    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
                           StringUtil.printf(Messages.getString("LinkedModelBuilder.Relative_Model_Ref_is_Incorrect"),
                                             partialMsg, modelID));
    return false;
  }
  
}
