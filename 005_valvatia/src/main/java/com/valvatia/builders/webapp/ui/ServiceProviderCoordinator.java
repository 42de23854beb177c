package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ServiceConsumerBuilder;
import com.valvatia.builders.webapp.ServiceProviderBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ServiceProviderCoordinator extends WebAppBaseCoordinator {
	
	InputDefinitions defs = new InputDefinitions();
	
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition methodSignature;
		DynamicBuilderInputDefinition methodChoice;
		DynamicBuilderInputDefinition autoExposedMethodName;
		DynamicBuilderInputDefinition autoMethodName ;
		DynamicBuilderInputDefinition autoArgVariableName;
		DynamicBuilderInputDefinition autoReplyVariableName;
		DynamicBuilderInputDefinition autoReplyChoice;
		DynamicBuilderInputDefinition autoArgChoice;
		DynamicBuilderInputDefinition autoArgName;
		DynamicBuilderInputDefinition autoArgType;
		DynamicBuilderInputDefinition autoArgDescription;
		DynamicBuilderInputDefinition autoReplyType;
		DynamicBuilderInputDefinition autoReplyDescription;
	}
	
	/**
	 * Finds every input first, since the helpers below use defs without null checks. The selectors
	 * run before rebuildArgs so a defaulted MethodSignature already has its Arg inputs built.
	 * setVisibility runs last because it also covers the Arg and Response inputs that rebuildArgs
	 * adds.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// get references to the builder's input definitions
		defs.name = context.findInputDefinition("Name");
		defs.methodSignature = context.findInputDefinition("MethodSignature");
		defs.methodChoice = context.findInputDefinition("MethodChoice");
		defs.autoExposedMethodName = context.findInputDefinition("AutoExposedMethodName");
		defs.autoMethodName = context.findInputDefinition("AutoMethodName");
		defs.autoArgVariableName = context.findInputDefinition("AutoArgVariableName");
		defs.autoReplyVariableName =context.findInputDefinition("AutoReplyVariableName");
		defs.autoReplyChoice = context.findInputDefinition("AutoReplyChoice");
		defs.autoArgChoice = context.findInputDefinition("AutoArgChoice");
		defs.autoArgName = context.findInputDefinition("AutoArgName");
		defs.autoArgType = context.findInputDefinition("AutoArgType");
		defs.autoArgDescription = context.findInputDefinition("AutoArgDescription");
		defs.autoReplyType = context.findInputDefinition("AutoReplyType");
		defs.autoReplyDescription = context.findInputDefinition("AutoReplyDescription");
		// setVisibility calls equals on this value, so it must not be null; "UseExisting" shows
		// the existing-method rows.
		if (defs.methodChoice.getString() == null) defs.methodChoice.setString("UseExisting");


		// initialize the MethodSignature and AutoMethodName widgets
		initializeMethodSelector();
		initializeAutoMethodSelector();
		rebuildArgs(defs.methodSignature.getString());
		
		// set visibilities
		setVisibility();
		
		return null;	// no error
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// The checks are separate ifs, not else-ifs, but only one can match the changed input.
		// setVisibility runs after any change, and the method always returns true.
		if (changed == defs.methodSignature) {
			rebuildArgs(changed.getString());
		} 
		if (changed == defs.autoArgVariableName) {
			setAutoArgType(defs.autoArgType, changed.getString());
		}
		if (changed == defs.autoReplyVariableName) {
			setAutoArgType(defs.autoReplyType, changed.getString());
		}
		if (changed == defs.autoReplyChoice) {
			// Assumes AutoReplyChoice is non-null here, since equals is called on its value.
			if (changed.getString().equals("UseVariable"))
				setAutoArgType(defs.autoReplyType, defs.autoReplyVariableName.getString());
			else if (changed.getString().equals("ReturnValue"))
				defs.autoReplyType.setString(getReplyTypeFromSignature(defs.autoMethodName.getString()));
		}
		if (changed == defs.autoMethodName) {
			// if we're returning the method's return value, we should 
			// keep the return value's type up to date.
			if (defs.autoReplyChoice.getString().equals("ReturnValue")) {
				// Keeps AutoReplyType in step with the chosen method's return type, but only while
				// the reply is the return value.
				defs.autoReplyType.setString(getReplyTypeFromSignature(defs.autoMethodName.getString()));
			}
		}
		
		setVisibility();
		return true;
	}
	
	/**
	 * Takes the text before the first space as the return type, e.g. "String getName()" gives
	 * "String". A signature with no space, such as an empty one, gives "".
	 */
	private static String getReplyTypeFromSignature(String sig) {
		int pos = sig.indexOf(" ");
		if (pos < 0) return "";
		return sig.substring(0, pos);
	}

	/**
	 * IXml variables use their schema path and Object variables their class name in place of the
	 * generic type. Any failure, such as an unknown variable, leaves bdef unchanged.
	 */
	private void setAutoArgType(DynamicBuilderInputDefinition bdef, String varname) {
		try {
			Variable v = getWebApp().getVariable(varname);
			String s = ServiceConsumerBuilder.getJavatypeForVarType(v.getType());
			if (s.equals("IXml") && v.getSchemaPath() != null) s = v.getSchemaPath();
			else if (s.equals("Object") && v.getObjectClassName() != null ) s = v.getObjectClassName();
			bdef.setString(s);
		} catch (Exception e) {}
	}
	
	/**
	 * Existing-method rows and create-new rows are always shown in opposite states.
	 */
	private void setVisibility() {
		// get current state
		boolean show =  defs.methodChoice.getString().equals("UseExisting");

		// show or hide the "use existing method" rows
		setVisibilityForExisting(show);

		// show or hide the "create new method" rows
		setVisibilityForCreateNew(!show);
		
		// setRequired is not the same as setVisible.  setVisible causes the row to 
		// actually display.  setRequired causes a required field to be outlined
		// if the value is not valid.
		defs.methodSignature.setRequired(show);
		defs.autoExposedMethodName.setRequired(!show);
		defs.autoMethodName.setRequired(!show);
	}

	/**
	 * Matches by name prefix, so ArgNLabel, ArgNSchemaPath, ResponseDescription and
	 * ResponseSchemaPath are covered too.
	 */
	private void setVisibilityForExisting(boolean vis) {
		Iterator iter = builderInputDefs.iterator();
		while (iter.hasNext()) {
			DynamicBuilderInputDefinition bdef = (DynamicBuilderInputDefinition)iter.next();
			String name = bdef.getName();
			// It's safe to do this here, because this will be called by processInputChange
			// in response to name changes, and values of other inputs have been set by that point.
			if ((name.equals("MethodSignature")) || (name.equals("MethodDescription")) || 
			 (name.startsWith("Arg")) || (name.startsWith("Response")))
			{
				bdef.setVisible(vis);
			}
		}
	}
	
	private void setVisibilityForCreateNew(boolean vis) {
		Iterator iter = builderInputDefs.iterator();
		while (iter.hasNext()) {
			// Unfortunately, since this is called by processInputChange, there's
			// no guarantee that other inputs currently have the values 
			// corresponding to the current UI settings.  So we'll do something
			// a little over-aggressive rather than risk using bad values.
			DynamicBuilderInputDefinition bdef = (DynamicBuilderInputDefinition)iter.next();
			String name = bdef.getName();
			// Every "Auto" input gets vis first, and the calls below then narrow it. With vis
			// false, everything here stays hidden.
			if (name.startsWith("Auto")) bdef.setVisible(vis);
		}
		
		// now do a little more discriminating work, since we're reasonably
		// sure that the current input definition values are at least
		// OK, roughly in sync with the current UI settings.
		
		safeSetVis(defs.autoReplyVariableName,( safeGetString(defs.autoReplyChoice,"").equals("UseVariable") ? vis : false ));
		// The arg variable row shows only for "OneArg"; arg name, type and description show for
		// every choice except "NoArgs".
		safeSetVis(defs.autoArgVariableName,( safeGetString(defs.autoArgChoice,"").equals("OneArg") ? vis : false));
		
		// now deal with fields that appear if args are used
		// and would refer to that one named arg
		boolean visible = (safeGetString(defs.autoArgChoice,"").equals("NoArgs") ? false : vis);
		safeSetVis(defs.autoArgName, visible);
		safeSetVis(defs.autoArgType, visible);
		safeSetVis(defs.autoArgDescription, visible);
		
		visible = (safeGetString(defs.autoReplyChoice,"").equals("NoReply") ? false : vis);
		safeSetVis(defs.autoReplyType, visible);
		safeSetVis(defs.autoReplyDescription, visible);

	}
	
	/**
	 * A null value or an exception both give defaultValue, so callers can compare the result with
	 * equals.
	 */
	private String safeGetString(DynamicBuilderInputDefinition bdef, String defaultValue) {
		try {
			String s = bdef.getString();
			if (s == null) s = defaultValue;
			return s;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	private void safeSetVis(DynamicBuilderInputDefinition bdef, boolean vis) {
		try {
			bdef.setVisible(vis);
		} catch (Exception e) {
			// guess we don't care
		}
	}
	
	public void terminate() {
	}
	
	/**
	 * Walks upward from startIndex and stops at the first index with no ArgNName, so inputs past a
	 * gap are left in place. For each index it removes the SchemaPath, Description, Label and Name
	 * inputs.
	 */
	private void removeArgInputs(int startIndex) {
		// remove arg definitions in excess of what we need
		int i = startIndex;
		while (true) {
			String bdefname = getArgBdefname(i);
			if (context.findInputDefinition(bdefname) == null) break;
			context.removeInputDefinition(getSchemaPathBdefname(i));
			context.removeInputDefinition(getDescriptionBdefname(i));
			context.removeInputDefinition(getLabelBdefname(i));
			context.removeInputDefinition(bdefname);
			i++;
		}
	}

	/**
	 * A null signature leaves all inputs as they are.
	 */
	private void rebuildArgs(String methodSignature) {
		// Make sure we have arg definitions for each and every argument of the method,
		// and make sure these definitions are of the correct type.
		if (methodSignature == null) return;

		removeArgInputs(1);	// keep the nonParameter input
		
		// remove the response schema path, if there is one
		context.removeInputDefinition("ResponseSchemaPath");
		
		// get the argument lists, in method call order, for convenience
		List argTypes  = ServiceProviderBuilder.getMethodArgs(methodSignature);
		
		// make sure this is set
		String bdefname = "MethodDescription";
		if (context.findInputDefinition(bdefname) == null) {
			DynamicBuilderInputDefinition bdef = context.addInputDefinition(bdefname, Messages.getString("ServiceProviderCoordinator.0"), Messages.getString("ServiceProviderCoordinator.1"), 0,0); //$NON-NLS-1$ //$NON-NLS-2$
			bdef.setGroupID("ExistingMethod");
		}

		// set/reset the response description if the method doesn't have a return value
		bdefname = "ResponseDescription";
		// A signature that starts with "void" has no response description.
		if (methodSignature.startsWith("void")) context.removeInputDefinition(bdefname); //$NON-NLS-1$
		else if (context.findInputDefinition(bdefname) == null) {
			DynamicBuilderInputDefinition bdef = context.addInputDefinition(bdefname, Messages.getString("ServiceProviderCoordinator.2"), Messages.getString("ServiceProviderCoordinator.3"), 0,0);  //$NON-NLS-1$ //$NON-NLS-2$
			bdef.setGroupID("ExistingMethod");
		}

		// add a response schema path if necessary
		bdefname = "ResponseSchemaPath";  //$NON-NLS-1$
		// Only XML-returning methods get a required ResponseSchemaPath, edited with the schema
		// tree widget.
		if (ServiceProviderBuilder.returnsXml(methodSignature) == false) {
			context.removeInputDefinition(bdefname);
		} else if (context.findInputDefinition(bdefname) == null) {
			DynamicBuilderInputDefinition bdef = context.addInputDefinition(bdefname, Messages.getString("ServiceProviderCoordinator.4"), Messages.getString("ServiceProviderCoordinator.5"), 0,0);  //$NON-NLS-1$ //$NON-NLS-2$
			bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree",true);
			bdef.setGroupID("ExistingMethod");
			bdef.setRequired(true);
		}
		
		// loop through the argument list, constructing an input definition for each argument
		for (int i = 1; i < argTypes.size(); i++) {
			String argname = "Arg" + i; //$NON-NLS-1$
			DynamicBuilderInputDefinition bdef;
			// if the input definition doesn't exist add it
			if (context.findInputDefinition(getArgBdefname(i)) == null) {
				// argument labels
				DynamicBuilderInputDefinition labelDef = context.addInputDefinition(getLabelBdefname(i), "Arg " + i, "", 0,0);  //$NON-NLS-1$ //$NON-NLS-2$
				labelDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);
				labelDef.setString((String)argTypes.get(i));
				labelDef.setGroupID("ExistingMethod");

				DynamicBuilderInputDefinition newDef = context.addInputDefinition(getArgBdefname(i), StringUtil.printf(Messages.getString("ServiceProviderCoordinator.6"), argname), Messages.getString("ServiceProviderCoordinator.7"), 0,0); //$NON-NLS-1$ //$NON-NLS-2$
				newDef.setGroupID("ExistingMethod");

				newDef = context.addInputDefinition(getDescriptionBdefname(i), StringUtil.printf(Messages.getString("ServiceProviderCoordinator.8"), argname), Messages.getString("ServiceProviderCoordinator.9"), 0,0); //$NON-NLS-1$ //$NON-NLS-2$
				newDef.setGroupID("ExistingMethod");

			} else {
				bdef = context.findInputDefinition(getArgBdefname(i));
				bdef.setPrompt(StringUtil.printf(Messages.getString("ServiceProviderCoordinator.10"), argname) + " (" + argTypes.get(i) + ")");  //$NON-NLS-1$ //$NON-NLS-2$
			}

			// make sure we have a schema path, if necessary
			String type = (String)argTypes.get(i);
			bdefname = getSchemaPathBdefname(i);		
			// Substring test: any type text containing "IXml" or "Element" gets a schema path
			// input.
			if ( (type.indexOf("IXml") == -1) && (type.indexOf("Element") == -1)) { //$NON-NLS-1$ //$NON-NLS-2$
				context.removeInputDefinition(bdefname);
			} else if (context.findInputDefinition(bdefname) == null) {
				bdef = context.addInputDefinition(bdefname, StringUtil.printf(Messages.getString("ServiceProviderCoordinator.11"), argname), StringUtil.printf(Messages.getString("ServiceProviderCoordinator.12"), argname), 0,0);  //$NON-NLS-1$ //$NON-NLS-2$
				bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
				bdef.setGroupID("ExistingMethod");
			}
		}
		// Clears inputs left over from a longer earlier signature. With three list entries, Arg1
		// and Arg2 stay and removal starts at Arg3.
		removeArgInputs(argTypes.size());
	}
	
	private String getArgBdefname(int i) {
		return "Arg" + i + "Name"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private String getSchemaPathBdefname(int i) {
		return "Arg" + i + "SchemaPath"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private String getDescriptionBdefname(int i) {
		return "Arg" + i + "Description"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private String getLabelBdefname(int i) {
		return "Arg" + i + "Label"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void initializeMethodSelector() {
		// Set the value of the MethodSignature widget from this webapp's
		// methods.

		WebApp webApp = getWebApp();
		// Without a WebApp, the selector's list and value are left untouched.
		if (webApp == null) return;
		
		try {
			List sigs = getMethodSignatures(webApp, false);
			defs.methodSignature.setArgument("listDataObject", sigs); //$NON-NLS-1$

			String currentVal = defs.methodSignature.getString();
			if (currentVal == null || currentVal.equals("") ) { //$NON-NLS-1$
				// An empty value defaults to the first signature, or "" when there are none.
				defs.methodSignature.setString(sigs.isEmpty() ? "" : (String)sigs.get(0)); //$NON-NLS-1$
			}
		} catch (ClassNotFoundException e) {
			context.setError("ClassNotFoundException caught in intializeMethodSelector"); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Same as initializeMethodSelector, but lists only methods callable with no arguments.
	 */
	private void initializeAutoMethodSelector() {
		// Set the value of the AutoMethodName widget from this webapp's
		// methods that take no arguments.

		WebApp webApp = getWebApp();
		if (webApp == null) return;
		
		try {
			List sigs = getMethodSignatures(webApp, true);
			defs.autoMethodName.setArgument("listDataObject", sigs); //$NON-NLS-1$

			String currentVal = defs.autoMethodName.getString();
			if (currentVal == null || currentVal.equals("") ) { //$NON-NLS-1$
				defs.autoMethodName.setString(sigs.isEmpty() ? "" : (String)sigs.get(0)); //$NON-NLS-1$
			}
		} catch (ClassNotFoundException e) {
			context.setError("ClassNotFoundException caught in intializeMethodSelector"); //$NON-NLS-1$
		}
	}

	private static boolean hasOnlyWebAppAccessArg(Method m) {
		// returns true if the WebApp method has no arguments, or takes just a WebAppAccess argument
		Iterator iter = m.getArguments();
		if (iter.hasNext()) {
			NameValuePair arg = (NameValuePair)iter.next();
			Object type = arg.getValue();
			if (!"WebAppAccess".equals(type) && !WebAppAccess.class.getName().equals(type)) {
				return false;
			}
			if (iter.hasNext()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns signatures from WebApp methods, then action lists, then linked-object methods of
	 * variables that have an object class. Hidden methods and action lists are skipped. With
	 * noargsMode on, only entries needing no caller-supplied arguments are kept.
	 */
	public static List getMethodSignatures(WebApp webApp, boolean noargsMode) throws ClassNotFoundException {
		List sig = new Vector();

		// WebApp methods
		Iterator methods = webApp.getMethods();
		while (methods.hasNext()) {
			Method m = (Method)methods.next();
			if (m.isHidden()) continue;
			if (noargsMode && !hasOnlyWebAppAccessArg(m)) continue;
			sig.add(getBSMethodSig(m));
		}
	
		// Action Lists, if any
		Iterator actions = webApp.getActionLists();
		while (actions.hasNext()) {
			ActionList actionList = (ActionList)actions.next();
			if (actionList.isHidden()) continue;
			if (noargsMode && actionList.getArguments().hasNext()) continue;
			sig.add(getActionSig(actionList));
		}

		// loop through global variable, for each one that has an object class, get the methods
		WebAppUIHelper wah = new WebAppUIHelper(webApp);
		Iterator iter = webApp.getVariables();
		while (iter.hasNext()) {
			Variable v = (Variable)iter.next();
			String tmp = v.getObjectClassName();

			// Don't allow Service Call methods.
			if (tmp == null) continue;
			if (tmp.equals("com.valvatia.builders.webapp.methods.ServiceCallMethods")) continue;

			String ljoName = v.getName();
			Iterator ljoMethods = wah.getLinkedObjectMethods(ljoName).iterator();
			while (ljoMethods.hasNext()) {
				java.lang.reflect.Method m = (java.lang.reflect.Method)ljoMethods.next();
				if (noargsMode) {
					if (m.getParameterTypes().length > 0) {
						// In noargsMode, keeps zero-parameter methods and those whose only
						// parameter is WebAppAccess.
						if(m.getParameterTypes().length != 1 || m.getParameterTypes()[0] != WebAppAccess.class) continue;
					}
				}
				// Linked-object entries are named "<variable>.<method>".
				sig.add(getLJOMethodSig(m, ljoName + "." + m.getName())); //$NON-NLS-1$
			}
		}
		return sig;
	}

	/**
	 * Builds "returnType name(argType,argType)" with no spaces after commas, e.g. "String
	 * getName(int,String)". getReplyTypeFromSignature relies on the first space.
	 */
	public static String getBSMethodSig(Method m) {
		StringBuffer sig = new StringBuffer(200);
		sig.append(m.getReturnType());
		sig.append(" " + m.getName() + "("); //$NON-NLS-1$ //$NON-NLS-2$
		boolean needComma = false;
		Iterator args = m.getArguments();
		while (args.hasNext()) {
			NameValuePair argInfo = (NameValuePair)args.next();
			if (needComma) sig.append(","); //$NON-NLS-1$
			else needComma = true;
			sig.append((String)argInfo.getValue());
		}
		sig.append(")");  //$NON-NLS-1$
		return sig.toString();
	}
	
	public static String getActionSig(ActionList actionList) {
		StringBuffer sig = new StringBuffer(200);
		sig.append(actionList.getReturnType());
		sig.append(" " + actionList.getName() + "("); //$NON-NLS-1$ //$NON-NLS-2$
		boolean needComma = false;
		Iterator args = actionList.getArguments();
		while (args.hasNext()) {
			NameValuePair argInfo = (NameValuePair)args.next();
			if (needComma) sig.append(","); //$NON-NLS-1$
			else needComma = true;
			sig.append((String)argInfo.getValue());
		}
		sig.append(")");  //$NON-NLS-1$
		return sig.toString();
	}

	/**
	 * WebAppAccess parameters are left out of the listed argument types.
	 */
	public static String getLJOMethodSig(java.lang.reflect.Method m, String methodName) {
		StringBuffer sig = new StringBuffer(200);
		sig.append(getReturnType(m));
		sig.append(" " + methodName + "("); //$NON-NLS-1$ //$NON-NLS-2$
		boolean needComma = false;
		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++) {
			if (argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess")) continue;
			if (needComma) sig.append(","); //$NON-NLS-1$
			else needComma = true;
			sig.append(getTypeString(argtypes[j]));
		}
		sig.append(")"); //$NON-NLS-1$
		return sig.toString();
	}
	

	private static String getReturnType(java.lang.reflect.Method m) {
		Class cls = m.getReturnType();
		return getTypeString(cls);
	}
	
	/**
	 * Unwraps one array level only: String[] gives "java.lang.String[]", but int[][] gives "[I[]".
	 */
	private static String getTypeString(Class cls) {
		boolean isArray = cls.isArray();
		if (isArray) cls = cls.getComponentType();
		String returnType = cls.getName();
		if (isArray) returnType = returnType + "[]";
		return returnType;
	}

}
