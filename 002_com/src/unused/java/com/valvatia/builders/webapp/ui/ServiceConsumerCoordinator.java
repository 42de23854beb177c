package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ServiceConsumerBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.WebAppService;

import java.util.List;

public class ServiceConsumerCoordinator extends WebAppBaseCoordinator {

    /**
     * Handles to the builder inputs, filled in initializeInputs.
     */
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;

        DynamicBuilderInputDefinition targetModel;
        
        DynamicBuilderInputDefinition consumeAll;

        DynamicBuilderInputDefinition methodName;

        DynamicBuilderInputDefinition refresh;
        
        DynamicBuilderInputDefinition profileName;
    }

    InputDefinitions defs = new InputDefinitions();

    /**
     * Service view of the target model. It stays null until a model is chosen, and is rebuilt when
     * the target model or refresh input changes.
     */
    private WebAppService was = null;

    /**
     * Initialize inputs from the included web application. This sets gives web services
     * model, or one that was seleted, and loads from it web services method names and
     * arguments names.
     * @param isNewBuilderCall true if the call is initializing new use 
     *             of coordinator (probably fot the first time), false if it is just dialog re-opening.
     * @return null 
     */

    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        
        defs.targetModel = context.findInputDefinition("TargetModel");

        defs.consumeAll = context.findInputDefinition("ConsumeAll");
        
        defs.methodName = context.findInputDefinition("MethodName");
        
        defs.refresh = context.findInputDefinition("Refresh");
        
        defs.profileName = context.findInputDefinition("ProfileName");
        
        // A new builder keeps its defaults. Only a reopen restores the method list and argument
        // inputs.
        if (!isNewBuilderCall) {
            // on reopen we need to find out was to call refrshArgs(...);
            // first, model must exist.
            if (!"".equals(defs.targetModel.getString())) {
                if (!SourceModelManager.getManager().modelExists(defs.targetModel.getString())) {
                    // Returns before consume-all visibility is applied.
                    return null;
                }
                was = new WebAppService(defs.targetModel.getString(), defs.profileName.getString() );
                // Function name
                defs.methodName.setArgument("listDataObject", was.getServiceNames());
            }
            if (was != null && !"".equals(defs.methodName.getString())) {
                refreshArgs(defs.methodName.getString());
            }
            setConsumeAllVisibility (defs.consumeAll.getBoolean());            
        }

        return null;
    }
    
    private void setConsumeAllVisibility (boolean b) {
        defs.methodName.setVisible(!b);
        defs.refresh.setVisible(!b);
        DynamicBuilderInputDefinition bdef = null;
        DynamicBuilderInputDefinition bdefReference = null;
        // Walks arg_1, arg_1_reference, arg_2 and so on, and stops at the first missing name.
        for (int i = 1; ;i++) {
          String biname = "arg_" + i;
          bdef = context.findInputDefinition(biname);
          if (bdef == null) {
              break;
          }
          bdef.setVisible(!b);
          String binameReference = "arg_" + i + "_reference";
          bdefReference = context.findInputDefinition(binameReference);
          if (bdefReference == null) {
              break;
          }
          bdefReference.setVisible(!b);
        }
        // "returns" has no reference input, because replaceOrCreateInputDef skips it for the
        // Returns prompt.
        bdef = context.findInputDefinition("returns"); 
        if (bdef != null) {
            bdef.setVisible(!b);
        }
    }

    /**
     * This method is called when user chages some value of input definitions.
     * If field is from builder input field group, it just calls {@link #refreshArgs(String)}
     * @return always true.
     */

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // A profile change alone does not rebuild the service. This branch reapplies consume-all
        // visibility before it returns.
        if (changed == defs.targetModel || changed == defs.refresh) {
            was = new WebAppService(defs.targetModel.getString(), defs.profileName.getString() );
            List lst = was.getServiceNames();
            defs.methodName.setArgument("listDataObject", lst);
            String previousOp = defs.methodName.getString();
            // An empty, null or no-longer-offered method falls back to the first service name.
            if (!lst.isEmpty() && (previousOp == null || "".equals(previousOp) 
                    || !lst.contains(previousOp))) {
                defs.methodName.setString((String)lst.get(0));
            }
            refreshArgs(defs.methodName.getString());
            setConsumeAllVisibility (defs.consumeAll.getBoolean());
            return true;

        } else if (changed == defs.methodName || changed == defs.name) {
            refreshArgs(defs.methodName.getString());
        }
        if (changed == defs.consumeAll) {
            setConsumeAllVisibility (defs.consumeAll.getBoolean());
        }
        return true;
    }

    private void replaceOrCreateInputDef(String biname, String prompt, String argVariable, String argdoc, String argtype, String argSchemaType) {
        DynamicBuilderInputDefinition bdef = context.findInputDefinition(biname);

        // Removing and re-adding resets the prompt, documentation and editor class.
        if (bdef != null) {
            context.removeInputDefinition(biname);
        }
        bdef = context.addInputDefinition(biname, prompt, argdoc, 0, 0);
        bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false);

        if (!prompt.equals("Returns")) {
            DynamicBuilderInputDefinition bdef_reference = context.findInputDefinition(biname+"_reference");
            if (bdef_reference != null) {
                context.removeInputDefinition(biname+"_reference");
            }
            bdef_reference = context.addInputDefinition(biname + "_reference", prompt+" reference", argdoc, 0, 0);
            bdef_reference.setEditorClassName("com.valvatia.editor.uitools.widgets.BReference", false);
        }

        String label = "  Type: " + argtype;
        if (argSchemaType != null && !"".equals(argSchemaType)) {
            label = StringUtil.strcat(label, ", Schema Type: ", argSchemaType);
        }
        if (!"".equals(argdoc)) {
            label = StringUtil.strcat(label, ", Description: ", argdoc);
        }
        // For example, "${Variables/b_arg}    Type: String, Description: id".
        bdef.setString(argVariable + "  " + label);
    }
    

    /**
     * Refreshes arguments that defenition names like arg_1, arg_2, and "returns"
     * and so on. -- the ones that are based on dynamically loaded properties.
     * @param methodSig full method signature in the server
     */

    private void refreshArgs(String methodSig) {
        String modelName = defs.targetModel.getString();
        // Builds the service lazily. With no target model, nothing is refreshed.
        if (was == null) {
            if (modelName == null || modelName.equals("")) {
                return;
            }
            was = new WebAppService(modelName, defs.profileName.getString());
        }
        String buildername = defs.name.getString();
        if (buildername == null || "".equals(buildername)) {
            // With no builder name, one is derived from the method signature.
            buildername = ServiceConsumerBuilder.getMethodName(methodSig);
        }
        WebAppService.Service svc = null;
        try {
            svc = was.getService(methodSig);
        } catch (RuntimeException e) {
            // this could be because there is no such service loaded. Thus no arguments
            // suppose to be added to the map builder.
            for (int i = 1; context.findInputDefinition("arg_" + i) != null; i++) {
                context.removeInputDefinition("arg_" + i);
            }
            for (int i = 1; context.findInputDefinition("arg_" + i + "_reference") != null; i++) {
                context.removeInputDefinition("arg_" + i + "_reference");
            }
            context.removeInputDefinition("returns");
            return;
        }
        defs.methodName.setHelpText(svc.getServiceDescription());
        // Arguments
        for (int i = 1; i <= svc.getArgCount(); i++) {
            String argtype = svc.getArgType(i);
            String argdoc = svc.getArgDescription(i);
            String argSchemaType = svc.getArgSchemaPath(i);
            String argVariable = StringUtil.strcat("${Variables/",ServiceConsumerBuilder.getArgVariableName(buildername,svc,i),"}");

            String biname = "arg_" + i;
            replaceOrCreateInputDef(biname, "Arg " + i, argVariable, argdoc, argtype, argSchemaType);
        }
        
        // Trying to remove unused arguments;
        int i = svc.getArgCount()+1;
        for (;;i++) {
            String biname = "arg_" + i;
            DynamicBuilderInputDefinition bdef = context.findInputDefinition(biname);
            if (bdef == null) {
                break;
            }
            context.removeInputDefinition(biname);
        }
        // References are removed in a separate pass, because an argument without a reference would
        // end the first loop.
        int refIndex = svc.getArgCount()+1;
        for (;;refIndex++) {
            String biname = "arg_" + refIndex + "_reference";
            DynamicBuilderInputDefinition bdef = context.findInputDefinition(biname);
            if (bdef == null) {
                break;
            }
            context.removeInputDefinition(biname);
        }
        
        
        // Return type
        String argtype = svc.getReturnType();
        // A void return removes the returns input. Otherwise the reply variable is named after the
        // builder, e.g. "${Variables/b_reply}".
        if (!"void".equals(argtype)) {
            String argdoc = svc.getReturnDescription();
            String argSchemaType = svc.getReturnSchemaPath();
            String argVariable = StringUtil.strcat("${Variables/", buildername, "_reply}");
            String biname = "returns";
            replaceOrCreateInputDef(biname, "Returns", argVariable, argdoc, argtype, argSchemaType);

        } else {
            context.removeInputDefinition("returns");
        }
    }

    /**
     * Releases nothing; the coordinator holds no resources.
     */

    public void terminate() {
        // Nothing
    }

}
