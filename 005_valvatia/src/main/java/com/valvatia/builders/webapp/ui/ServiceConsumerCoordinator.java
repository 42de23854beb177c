/*
 * Drives the editor inputs of a service consumer builder call. It fills the method drop-down from
 * a WebAppService built on the target model and profile. For the chosen method it rebuilds one
 * "arg_N" label row and one "arg_N_reference" input per argument, plus a "returns" row when the
 * result is not void. initializeInputs and processInputChange both rebuild rows through
 * refreshArgs and then apply ConsumeAll visibility. The was field carries the service helper
 * between those calls, and refreshArgs creates it lazily when a model is set but nothing built it
 * yet.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ServiceConsumerBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.WebAppService;

import java.util.List;

public class ServiceConsumerCoordinator extends WebAppBaseCoordinator
{
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition targetModel;
        DynamicBuilderInputDefinition consumeAll;
        DynamicBuilderInputDefinition methodName;
        DynamicBuilderInputDefinition refresh;
        DynamicBuilderInputDefinition profileName;
    }
    
    /**
     * Filled by initializeInputs; processInputChange compares the changed definition against these
     * by identity, so the lookups must have happened first.
     */
    InputDefinitions defs = new InputDefinitions();
    
    /**
     * Service helper for the current target model and profile; null until a non-empty model is
     * processed, and replaced on every model or refresh change.
     */
    private WebAppService was = null;
    
    public ServiceConsumerCoordinator()
    {
        super();
    }
    
    /**
     * For a new call only the lookups run; for an existing call the saved model, method and
     * ConsumeAll values rebuild the list and rows. The result is null on every path.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        defs.name = context.findInputDefinition("Name");
        defs.targetModel = context.findInputDefinition("TargetModel");
        defs.consumeAll = context.findInputDefinition("ConsumeAll");
        defs.methodName = context.findInputDefinition("MethodName");
        defs.refresh = context.findInputDefinition("Refresh");
        defs.profileName = context.findInputDefinition("ProfileName");
        
        
        if (!isNewBuilderCall)
        {
            // An empty model skips creating the helper, so was stays null and the argument rebuild
            // below is skipped.
            if (!"".equals(defs.targetModel.getString()))
            {
                // An unknown model returns before the ConsumeAll visibility step below is applied.
                if(!SourceModelManager.getManager().modelExists(defs.targetModel.getString())){
           		    return null; //if model doesn't exist, return
              	}
                was = new WebAppService(defs.targetModel.getString(),defs.profileName.getString());
                // The "listDataObject" argument supplies the method choices shown by the
                // MethodName input.
                defs.methodName.setArgument("listDataObject", was.getServiceNames());
                
            }
            if (was != null && !"".equals(defs.methodName.getString())) {
                refreshArgs(defs.methodName.getString());
            }
            setConsumeAllVisibility(defs.consumeAll.getBoolean());
        }
        
        return null;
    }
    
    
    /**
     * When ConsumeAll is true, this hides the method picker, the refresh input and every generated
     * row; when it is false, it shows them. Rows are walked in pairs as arg_1, arg_1_reference,
     * arg_2 and so on, and the loop stops at the first missing one. For example, if
     * arg_2_reference is missing, arg_3 and later rows keep their visibility.
     */
    private void setConsumeAllVisibility(boolean consumeAll) {
	    defs.methodName.setVisible(!consumeAll);
	    defs.refresh.setVisible(!consumeAll);
	    String binamePrefix = "arg_";
	    DynamicBuilderInputDefinition bdef = null;
	    DynamicBuilderInputDefinition bdefReference = null;
	    // Has no bound; a break on a missing definition ends it.
	    for (int i = 1; true; i++) {
	        String biname = binamePrefix + i;
	        bdef = context.findInputDefinition(biname) ;
	        if (bdef == null) break;
	        bdef.setVisible(!consumeAll);
	        String binameReference = "arg_" + i + "_reference";
	        bdefReference = context.findInputDefinition(binameReference) ;
	        if (bdefReference == null) break;
	        bdefReference.setVisible(!consumeAll);
	    }
	    // The return row is handled apart because it has no numbered name and no reference input.
	    bdef = context.findInputDefinition("returns");
	    if (bdef != null) { bdef.setVisible(!consumeAll); }
    }
    
    
    /**
     * A model or refresh change rebuilds the helper and the method list. A method or name change
     * only rebuilds the rows, because the name feeds the generated variable names. Every branch
     * reapplies ConsumeAll visibility, and the result is always true.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        if (changed == defs.targetModel || changed == defs.refresh) {
            
            was = new WebAppService(defs.targetModel.getString(),defs.profileName.getString());
            List lst = was.getServiceNames();
            defs.methodName.setArgument("listDataObject", lst);
            String previousOp = defs.methodName.getString();
            // The earlier method is kept only if the new list still holds it. For example, if
            // "getOrders" is absent from [listA, listB], "listA" is selected; with an empty list
            // the method becomes "".
            if (previousOp == null || "".equals(previousOp) || !lst.contains(previousOp)) {
                defs.methodName.setString(lst.isEmpty() ? "" : (String) lst.get(0));
            }
            refreshArgs(defs.methodName.getString());
            setConsumeAllVisibility(defs.consumeAll.getBoolean());
        }
        else if (changed == defs.methodName || changed == defs.name) {
	        refreshArgs(defs.methodName.getString());
	        setConsumeAllVisibility(defs.consumeAll.getBoolean());
	    }
	    // A separate if, not an else; ConsumeAll matches neither earlier branch, so only this step
	    // runs for it.
	    if (changed == defs.consumeAll) {
	        setConsumeAllVisibility(defs.consumeAll.getBoolean());
	    }
        return true;
    }
    
    /**
     * Removes and re-adds the row so its prompt, docs and editor match the new argument. A
     * reference input is added only when the prompt is not exactly "Returns". The row value is the
     * variable, two spaces, then the type label, with schema type and description appended after
     * commas when they are non-empty.
     */
    private void replaceOrCreateInputDef(String biname, String prompt, String argVariable, String argdoc, String argtype, String argSchemaType)
    {
        DynamicBuilderInputDefinition bdef;
        bdef = context.findInputDefinition(biname);
        if (bdef != null) context.removeInputDefinition(biname);
        
        bdef = context.addInputDefinition(biname, prompt, argdoc, 0, 0);
        bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false);
        if (!prompt.equals("Returns")) {
        	DynamicBuilderInputDefinition bdef_reference = context.findInputDefinition(biname + "_reference");
        	 if (bdef_reference != null) context.removeInputDefinition(biname + "_reference");
        	 String inputPrompt = StringUtil.printf(Messages.getString("ServiceConsumerCoordinator.prompt_reference"), prompt);
        	 bdef_reference = context.addInputDefinition(biname + "_reference", inputPrompt, argdoc, 0, 0);
        	 bdef_reference.setEditorClassName("com.valvatia.editor.uitools.widgets.BReference", false);
        }
        String label = wrapWithSpaces(Messages.getString("ServiceConsumerCoordinator.type")) + argtype;
        if (argSchemaType != null && !"".equals(argSchemaType)) {
        	label = StringUtil.strcat(label, ",", wrapWithSpaces(Messages.getString("ServiceConsumerCoordinator.schema_type")), argSchemaType);
        }
        if (!"".equals(argdoc)) {
           label = StringUtil.strcat(label, ",", wrapWithSpaces(Messages.getString("ServiceConsumerCoordinator.description")), argdoc);
        }
        bdef.setString(argVariable + "  " + label);
    }

    // pads the text with a space on both sides; null gives an empty string
    private String wrapWithSpaces(String s){
    	if (s == null) return "";
    	if (!s.startsWith(" ")) s=" " + s; //$NON-NLS-1$//$NON-NLS-2$
    	if (!s.endsWith(" ")) s=s+" "; //$NON-NLS-1$//$NON-NLS-2$
    	return s;
    }
    
    /**
     * Resolves the method, then makes rows 1 to getArgCount match its arguments and removes
     * leftover numbered rows. The return row is added or removed according to the return type.
     */
    private void refreshArgs(String methodSig)
    {
        String modelName = defs.targetModel.getString();
        if (was == null) {
            // With no helper and no model there is nothing to list, so existing rows stay as they
            // are.
            if (modelName == null || modelName.equals("")) return;
            was = new WebAppService(modelName,defs.profileName.getString());
        }
        String buildername = defs.name.getString();
        // With no builder name given, a name derived from the method signature feeds the variable
        // names instead.
        if (buildername == null || "".equals(buildername))
            buildername = ServiceConsumerBuilder.getMethodName(methodSig);
        
		WebAppService.Service svc = null;
		// An unknown method removes the rows of the previous method.
		try {
			svc = was.getService(methodSig);
		}
		catch(RuntimeException runtimeException)
		{
			// Each removal loop stops at the first gap in the numbering.
			for (int i = 1; context.findInputDefinition("arg_" + i) != null; i++)
				context.removeInputDefinition("arg_" + i);
			for (int i = 1; context.findInputDefinition("arg_" + i + "_reference") != null; i++)
				context.removeInputDefinition("arg_" + i + "_reference");
			context.removeInputDefinition("returns");
			return;
		}
        
        defs.methodName.setHelpText(svc.getServiceDescription());
        
        String argtype, argdoc, argVariable, biname;
        
        String argSchemaType;
        
        // Arguments are numbered from 1, matching the "arg_" suffixes.
        for (int i=1; i<=svc.getArgCount(); i++) {
            argtype = svc.getArgType(i);
            argdoc = svc.getArgDescription(i);
            argSchemaType = svc.getArgSchemaPath(i);
            // The variable that contains the value that the service is invoked with.
            argVariable = StringUtil.strcat("${Variables/",
                ServiceConsumerBuilder.getArgVariableName(buildername, svc, i), "}");
            biname = "arg_" + i;
            replaceOrCreateInputDef(biname, "Arg "+i, argVariable, argdoc, argtype, argSchemaType);
            
        }
        // if there's a greater number of inputs on the dialog, remove 'em
        DynamicBuilderInputDefinition bdef;
        // Deletes rows left over from a longer earlier method. For example, going from three
        // arguments to one removes arg_2 and arg_3, then stops at the missing arg_4.
        for(int i=svc.getArgCount()+1; true; i++) {
            biname = "arg_" + i;
            bdef = context.findInputDefinition(biname) ;
            if (bdef != null) context.removeInputDefinition(biname);
            else break;
        }
        // same for the reference inputs
		for(int i=svc.getArgCount()+1; true; i++) {
		  biname = "arg_" + i + "_reference";
		  bdef = context.findInputDefinition(biname) ;
		  if (bdef != null) context.removeInputDefinition(biname);
		  else break;
		 }
			
			
        // The return value isn't necessarily void; if so, create an input def for it too.
        argtype = svc.getReturnType();
        // A void method gets no return row, and any earlier one is removed.
        if (!"void".equals(argtype)) { //$NON-NLS-1$
            argdoc = svc.getReturnDescription();
            argSchemaType = svc.getReturnSchemaPath();
            argVariable = StringUtil.strcat("${Variables/",
                buildername, "_reply}");
            biname = "returns";
            replaceOrCreateInputDef(biname, Messages.getString("ServiceConsumerCoordinator.returns"), argVariable, argdoc, argtype, argSchemaType);
        } else {
            context.removeInputDefinition("returns");
        }
    }
    
    /**
     * Holds nothing to release.
     */
    public void terminate()
    {
    }
}
