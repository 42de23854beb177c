/*
 * Generates the skeleton of a new builder over two generation phases: a builder definition file, a
 * builder Java class built from a template, and optionally a helper class, a coordinator class and
 * an API class. In the Construction phase the "Inputs" XML is turned into InputData records, and
 * the generators are created and filled from those records. Two webApp variables are added, one
 * holding the input data items and one holding the definition text, and a Comment builder is
 * invoked to list the output paths. The call is then deferred. In the PostConstruction phase the
 * generators kept in instance fields write their files, and at design time a project refresh is
 * invoked through reflection. Those generator fields are the only state the two phases share, so
 * postConstruction writes only what construction left in them. Every file path is built from
 * BSConfig.getHomedir().
 */
package com.valvatia.builders.webapp.creation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builderutilities.BaseBuilderClassGenerator;
import com.valvatia.builderutilities.BuilderAPIGenerator;
import com.valvatia.builderutilities.BuilderClassGenerator;
import com.valvatia.builderutilities.BuilderDefGenerator;
import com.valvatia.builderutilities.CoordinatorClassGenerator;
import com.valvatia.builderutilities.HelperClassGenerator;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs as a WebAppBuilder, and each instance carries its generators from the Construction phase
 * into the deferred PostConstruction call.
 */
public class BuilderSkeletonBuilder implements WebAppBuilder
{
   /**
    * Name of the hidden Object variable that holds the input data items from the definition
    * generator.
    */
   public static final String INPUT_DATA_ITEMS = "InputDataItems";
	/**
	 * Builder type value that selects the .wdef extension and adds the wizard model name and page
	 * definitions to the definition.
	 */
	public static final String MODEL_BASED_WIZARD = "ModelBasedWizard";

   private static final String BUILDER_EXTENSION = ".bdef";         //$NON-NLS-1$
   private static final String WIZARD_EXTENSION = ".wdef";         //$NON-NLS-1$

	/**
	 * Taken from the BuilderID input, with "" as the default, and used for the definition path and
	 * the API generator.
	 */
	private String builderID = null;
	private String builderType;
   private String baseBuilderID;
	/**
	 * Last dot-separated part of builderID, used as the webApp class name and as the name of the
	 * definition-text variable.
	 */
	private String builderShortName = null;
	private String builderClassName = null;

	/**
	 * These generators are reset at the start of construction and read in postConstruction. A null
	 * field means that file is not written.
	 */
	private BuilderClassGenerator builderClassGenerator = null;
	private BuilderDefGenerator builderDefGenerator = null;
	private HelperClassGenerator helperClassGenerator = null;
	private CoordinatorClassGenerator coordinatorClassGenerator = null;

	public BuilderSkeletonBuilder()
	{
	}

	/**
	 * Dispatches on the generation phase, and any other phase does nothing. Any exception is
	 * printed and rethrown as a WrappedException, so a failure stops the call instead of being
	 * lost.
	 */
	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp,  BuilderCall builderCall, BuilderInputs builderInputs)
	{
		try
		{
			String phase = genContext.getGenerationPhase();
			if("Construction".equals(phase))  //$NON-NLS-1$
			{
				construction(genContext, webApp,  builderCall, builderInputs);
				// Deferring brings this same call back in PostConstruction, which is the only
				// place the generated files are written.
				genContext.deferBuilderCall("PostConstruction", builderCall); //$NON-NLS-1$
			}
			else if("PostConstruction".equals(phase)) //$NON-NLS-1$
			{
				postConstruction(genContext, webApp,  builderCall, builderInputs);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new WrappedException(e);
		}
	}

	/**
	 * Reads the inputs and fills every generator, but writes no file itself.
	 */
	public void construction(GenContext genContext, WebApp webApp,  BuilderCall builderCall, BuilderInputs builderInputs) throws IOException
	{
		// Get inputs
		builderID = builderInputs.getString("BuilderID", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Example: "a.b.MyBuilder" gives "MyBuilder".
		builderShortName = getShortName(builderID);
		// With no class name given, the builder ID doubles as the class name, so the source path
		// follows the ID.
		builderClassName = builderInputs.getString("BuilderClassName", builderID); //$NON-NLS-1$

		List inputs;

		// Inputs whose names start with "Generated" are dropped before anything else reads the
		// inputs.
		removeGeneratedInputs(builderInputs);

		// Clearing the fields stops a reused instance from writing files left over from an earlier
		// call.
		builderClassGenerator = null;
		builderDefGenerator = null;
		helperClassGenerator = null;
		coordinatorClassGenerator = null;

		builderType = builderInputs.getString("BuilderType", "Basic"); //$NON-NLS-1$ //$NON-NLS-2$
		// A model-based type without ModelName only records an error message, and construction
		// still goes on.
		if( ("ModelBased".equals(builderType) || "ModelBasedWizard".equals(builderType)) //$NON-NLS-1$ //$NON-NLS-2$
			&& builderInputs.getString("ModelName", null) == null) //$NON-NLS-1$
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("BuilderSkeletonBuilder.0")); //$NON-NLS-1$
		}

		// A missing "Inputs" element gives an empty input list, not a failure.
		IXml inputDefs = builderInputs.getXml("Inputs", null); //$NON-NLS-1$
		inputs = getInputData(inputDefs);

		// builderType must already be set here, because the definition's target extension and the
		// wizard handling both read it.
		builderDefGenerator = createBuilderDef(inputs, builderCall, builderID);

		// The items are stored in a hidden variable, so they stay out of view while remaining
		// available to the generated webApp.
		List items = builderDefGenerator.getInputDataItems(inputs);   // Create instance data
		Variable variable = webApp.addVariable(INPUT_DATA_ITEMS, "Object"); //$NON-NLS-1$
			variable.setValue(items);
			// Hide the variable.
			variable.setHidden(true);

		// Generate the API class, if requested
		if (builderInputs.getBoolean("GenerateAPIClass", false)) //$NON-NLS-1$
		{
			// With the work directory present only the ID is passed. Otherwise the "-nocompile"
			// and "-s" flags are passed, followed by the canonical source directory path and then
			// the ID.
			String [] args = {builderID};
			if (! isWebAppProject())
			{
				args = new String [] {"-nocompile", "-s", getJavaSourceDir().getCanonicalPath(), builderID}; //$NON-NLS-1$ //$NON-NLS-2$
			}
			BuilderAPIGenerator.main(args);
		}
			
		// figure out which builder and helper classes we need to generate
		String helperClassName = getHelperClassName(builderInputs);
		// Resolved after builderType is set, since the template lookup matches on it.
		String templateName = getTemplateName(builderCall, builderInputs);

		// A builder class generator is always made. The helper is made only when
		// getHelperClassName returned a name.
		builderClassGenerator = makeBuilderRegenClass(inputs, builderCall, builderClassName,
												templateName, webApp, helperClassName);
		helperClassGenerator = makeHelperClass(inputs, builderClassName, helperClassName, webApp);

		// A coordinator needs both the GenerateCoordinator flag and a CoordinatorClassName, and
		// the flag alone produces nothing.
		if (builderInputs.getBoolean("GenerateCoordinator", false)) //$NON-NLS-1$
		{
			String coordinatorClassName = builderInputs.getString("CoordinatorClassName", null);	 //$NON-NLS-1$

			if (coordinatorClassName != null)
			{
				coordinatorClassGenerator = makeCoordinatorClass(inputs, builderClassName, coordinatorClassName, webApp);
			}
		}

		// Runs last because it reads the generator fields to list their output paths.
		createReadableData(genContext, webApp, builderCall, builderInputs, builderDefGenerator);
	}

	/**
	 * The class files are written first and the builder definition last, and any generator that is
	 * null is skipped.
	 */
	public void postConstruction(GenContext genContext, WebApp webApp,  BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// write out the class and, if it's needed, the helper
		if(builderClassGenerator != null)
			builderClassGenerator.writeClassInfo();

		if (coordinatorClassGenerator != null)
			coordinatorClassGenerator.writeClassInfo();

		if(helperClassGenerator != null)
			helperClassGenerator.writeClassInfo();

		// write out the builder definition file
		//
		if(builderDefGenerator != null)
			builderDefGenerator.write();
			
		// At design time a class is loaded by name through the context class loader, created with
		// its no-argument constructor, and its refreshProject method is called.
		if (genContext.isDesignTime())
		{
			try
			{
				Class projectUtilsClass = Thread.currentThread().getContextClassLoader().loadClass("com.valvatia.designer.eclipse.util.ProjectUtils"); //$NON-NLS-1$
				
				if (projectUtilsClass != null)
				{
					Object projectUtils = projectUtilsClass.newInstance();
					Method method = projectUtilsClass.getMethod("refreshProject"); //$NON-NLS-1$
					method.invoke(projectUtils);
				}
			}
			catch (Throwable t)
			{
				// Any Throwable, including the class not being found, is printed and swallowed, so
				// a failed refresh leaves the files already written in place.
				t.printStackTrace();
			}
		}
	}

	/**
	 * Registers a class under the short name, reads the template into it, and then gives it the
	 * full class name. The input names and their accessors are added next, then the helper method
	 * and call when a helper is named, then model-based members when ModelName is set.
	 */
	private BuilderClassGenerator makeBuilderRegenClass(List inputs, BuilderCall builderCall,
														String builderClassName,
														String templateName, WebApp webApp, String helperClassName)
	{
		ClassInfo classInfo = webApp.addClass(builderShortName);

		File outputFile = getJavaTargetFile(builderClassName);
		File templateFile = getJavaTemplateFile(templateName);

		BuilderClassGenerator builderClassGenerator = new BuilderClassGenerator(classInfo, outputFile);

		// The template is read into classInfo before the name and any generated members are added.
		builderClassGenerator.readClassInfo(templateFile, false);

		classInfo.setClassName(builderClassName);

		// Add inputs, variableNames
		builderClassGenerator.addBuilderInputNames(inputs);
		builderClassGenerator.addBuilderInputAccessorCode(inputs);
		if (helperClassName !=  null)
		{
			builderClassGenerator.addMakeHelperMethod(inputs, helperClassName);
			builderClassGenerator.addMakeHelperCall();
		}

		// ModelName is read from the builder call's own inputs. A null value means no model-based
		// members are added.
		String modelName = builderCall.getBuilderInputs().getString("ModelName", null); //$NON-NLS-1$

		if (modelName != null)
		{
			String profileSetName = getProfileSetName(builderCall, modelName);
			builderClassGenerator.addModelBasedMembers(modelName, profileSetName);
		}

		return builderClassGenerator;
	}

	/**
	 * Returns null when no helper name is given, and postConstruction and createReadableData treat
	 * that null as meaning there is no helper.
	 */
	private HelperClassGenerator makeHelperClass(List inputs, String builderClassName, String helperClassName, WebApp webApp)
	{
		if (helperClassName == null)
			return null;

		String templateName = "builder_helper_template.java"; //$NON-NLS-1$;

		String className = getShortName(helperClassName);

		ClassInfo classInfo = webApp.addClass(className);

		File outputFile = getJavaTargetFile(helperClassName);
		File templateFile = getJavaTemplateFile(templateName);

		HelperClassGenerator helperClassGenerator = new HelperClassGenerator(classInfo, outputFile);

		helperClassGenerator.readClassInfo(templateFile, false);

		classInfo.setClassName(helperClassName);

		// Example: builder class "a.b.MyBuilder" gives the import "a.b.MyBuilder.Constants".
		classInfo.addImport(builderClassName + ".Constants"); //$NON-NLS-1$

		// Add inputs, variableNames
		helperClassGenerator.addPropertyAccessorCode(inputs);

		return helperClassGenerator;
	}

	/**
	 * Follows the same steps as the helper, using the coordinator template and adding both the
	 * definition code and the init code for the inputs.
	 */
	private CoordinatorClassGenerator makeCoordinatorClass(List inputs, String builderClassName, String coordinatorClassName, WebApp webApp)
	{
		String templateName = "coordinator_template.java"; //$NON-NLS-1$;

		String className = getShortName(coordinatorClassName);

		ClassInfo classInfo = webApp.addClass(className);

		File outputFile = getJavaTargetFile(coordinatorClassName);
		File templateFile = getJavaTemplateFile(templateName);

		CoordinatorClassGenerator coordinatorClassGenerator = new CoordinatorClassGenerator(classInfo, outputFile);

		coordinatorClassGenerator.readClassInfo(templateFile, false);

		classInfo.setClassName(coordinatorClassName);

		classInfo.addImport(builderClassName + ".Constants"); //$NON-NLS-1$

		// Add inputs, variableNames
		coordinatorClassGenerator.addCoordinatorDefCode(inputs);
		coordinatorClassGenerator.addCoordinatorDefInitCode(inputs);

		return coordinatorClassGenerator;
	}
	
	/**
	 * Stores the definition generator's text in a String variable named by the short name. It then
	 * builds a comment that lists the canonical path of each generator that exists, with the
	 * definition path always last, and passes it to a Comment builder.
	 */
	private void createReadableData(GenContext genContext, WebApp webApp,  BuilderCall builderCall, BuilderInputs builderInputs,
										BuilderDefGenerator builderDefGenerator) throws IOException
	{
		Variable builderDataVariable = webApp.addVariable(builderShortName, "String"); //$NON-NLS-1$
		builderDataVariable.setValue(builderDefGenerator.toString());
		
		// The comment lines are separated by CRLF, and each path sits on its own tab-indented line
		// under its label.
		String nl = "\r\n"; //$NON-NLS-1$
		String nltab = "\r\n\t"; //$NON-NLS-1$
		StringBuffer comment;
		comment = new StringBuffer();
		comment.append(Messages.getString("BuilderSkeletonBuilder.1") + nl + nl); //$NON-NLS-1$

		if (builderClassGenerator != null)
		{
			comment.append(Messages.getString("BuilderSkeletonBuilder.2") + nltab + builderClassGenerator.getOutputFile().getCanonicalPath() + nl); //$NON-NLS-1$
		}

		if (helperClassGenerator != null)
		{
			comment.append(Messages.getString("BuilderSkeletonBuilder.3") + nltab + helperClassGenerator.getOutputFile().getCanonicalPath() + nl); //$NON-NLS-1$
		}

		if (coordinatorClassGenerator != null)
		{
			comment.append(Messages.getString("BuilderSkeletonBuilder.4") + nltab + coordinatorClassGenerator.getOutputFile().getCanonicalPath() + nl); //$NON-NLS-1$
		}

		comment.append(Messages.getString("BuilderSkeletonBuilder.5") + nltab + builderDefGenerator.getOutputFile().getCanonicalPath() + nl); //$NON-NLS-1$

		BuilderInputs commentInputs = genContext.makeBuilderInputs();
		// Example: short name "MyBuilder" gives the name "MyBuilder files".
		commentInputs.setString("Name", builderShortName + " files" );  //$NON-NLS-2$ //$NON-NLS-1$
		commentInputs.setString("Comment", comment.toString());  //$NON-NLS-1$
		
		// The Comment builder is chosen by whether the work directory exists.
		String comment_builder = isWebAppProject()
				? "com.valvatia.builders.core.Comment"
				: "com.valvatia.builders.app.Comment";
		genContext.invokeBuilder(builderCall, comment_builder, commentInputs);
	}

	/**
	 * A HelperClassName is returned only when GenerateHelper is true. A name given while the flag
	 * is false is ignored.
	 */
	private String getHelperClassName(BuilderInputs builderInputs)
	{
		String helperClassName = builderInputs.getString("HelperClassName", null);  //$NON-NLS-1$
		if (! builderInputs.getBoolean("GenerateHelper", false)) //$NON-NLS-1$
			helperClassName = null;
		return helperClassName;
	}

	/**
	 * An explicit TemplateName wins. Otherwise the first BuilderTypeInfo entry whose Type equals
	 * builderType is used, and failing that a default is chosen.
	 */
	private String getTemplateName(BuilderCall builderCall, BuilderInputs builderInputs)
	{
		String templateName = builderInputs.getString("TemplateName", null);  //$NON-NLS-1$
		if (templateName == null)
		{
			IXml builderTypeInfo = builderCall.getBuilderDef().getBuilderDataXml("BuilderTypeInfo"); //$NON-NLS-1$
			for (IXml type = builderTypeInfo.getFirstChildElement(); type != null; type = type.getNextSiblingElement())
			{
				String btype = type.getText("Type");
				if (builderType.equals(btype))
				{
					templateName = type.getText("TemplateName"); //$NON-NLS-1$
					break;
				}
			}

			// no template for this builder type: pick a default based on the gen handler
			if (templateName == null)
			{
				// The default is the plain template, or the control template when the gen handler
				// is WebAppControlGenHandler.
				templateName = "webappbuilder_template.java"; //$NON-NLS-1$

				String genHandler = builderInputs.getString("GenHandlerClassName", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if ("com.valvatia.builders.webapp.foundation.WebAppControlGenHandler".equals(genHandler)) //$NON-NLS-1$
				{
					templateName = "webappcontrolbuilder_template.java"; //$NON-NLS-1$
				}
			}
		}
		return templateName;
	}

	/**
	 * Returns the child text called name from the first BuilderTypeInfo entry whose Type matches
	 * builderType, or null when no entry matches.
	 */
	private String getBuilderTypeInfo(BuilderCall builderCall, String name)
	{
		String domainName = null;
		IXml builderTypeInfo = builderCall.getBuilderDef().getBuilderDataXml("BuilderTypeInfo"); //$NON-NLS-1$
		for (IXml type = builderTypeInfo.getFirstChildElement(); type != null; type = type.getNextSiblingElement())
		{
			String btype = type.getText("Type");
			if (builderType.equals(btype))
			{
				domainName = type.getText(name);
				break;
			}
		}

		return domainName;
	}


	/**
	 * Walks the input names and removes those starting with "Generated". Example: "GeneratedFoo"
	 * is removed and "Foo" is kept.
	 */
	private void removeGeneratedInputs(BuilderInputs builderInputs)
	{
		Iterator i = builderInputs.getIterator();

		while (i.hasNext())
		{
			String name = (String) i.next();

			if(name.startsWith("Generated"))  //$NON-NLS-1$
				builderInputs.removeValue(name);
		}
	}

	/**
	 * Returns the text after the last dot, or the whole string when there is no dot. A null idName
	 * throws NullPointerException.
	 */
	public static String getShortName(String idName)
	{
		String shortName;
		int idx;

		shortName = idName;

		idx = idName.lastIndexOf(".");  //$NON-NLS-1$
		if(idx >= 0)
			shortName = idName.substring(idx + 1);
		
		return shortName;
	}

	/**
	 * Copies only the fields the generators need from each child element. Children without a Name
	 * are skipped.
	 */
	private List getInputData(IXml inputDefs)
	{
		// We only care about certain parts of the TypeDef definitions,
		// so create a new structure that has the info we need.
		List inputs = new ArrayList();

		if(inputDefs != null)
		{
			for(IXml def = inputDefs.getFirstChildElement();
				def != null;
				def = def.getNextSiblingElement())
			{
				BaseBuilderClassGenerator.InputData inputData = new BaseBuilderClassGenerator.InputData();

				inputData.name = def.getText("Name");  //$NON-NLS-1$

				if(inputData.name != null)
				{
					inputData.inputType = def.getText("InputType");  //$NON-NLS-1$
					inputData.prompt = def.getText("Prompt");  //$NON-NLS-1$
					inputData.base = getBaseName(inputData.name, def.getText("Base"));  //$NON-NLS-1$
					inputData.defaultValue = def.getText("Default");  //$NON-NLS-1$
					inputData.varName = makeVariableName(inputData.name);
					inputData.dataType = getInputType(def);

					inputData.profileType = def.getText("ProfileType");  //$NON-NLS-1$
					inputData.helpText = def.getText("HelpText");  //$NON-NLS-1$
					inputData.extraData = def.getText("ExtraData");  //$NON-NLS-1$
					inputData.groupID = def.getText("GroupID");  //$NON-NLS-1$
					inputData.pageID = def.getText("PageID");  //$NON-NLS-1$
					inputData.namespace = def.getText("CoordinatorNamespace"); //$NON-NLS-1$
					inputData.baseCall = def.getText("BaseBuilderCall"); //$NON-NLS-1$

					// Each flag is true only when its text is exactly "true", so "True" or a
					// missing element gives false.
					inputData.useCoord = "true".equals(def.getText("UseAssociatedCoordinator")); //$NON-NLS-1$ //$NON-NLS-2$
					inputData.helper = "true".equals(def.getText("IsHelper")); //$NON-NLS-1$ //$NON-NLS-2$
					inputData.visible = "true".equals(def.getText("IsVisible")); //$NON-NLS-1$ //$NON-NLS-2$
					inputData.callable = "true".equals(def.getText("IsCallable")); //$NON-NLS-1$ //$NON-NLS-2$
					inputData.required = "true".equals(def.getText("IsRequired")); //$NON-NLS-1$ //$NON-NLS-2$

					inputs.add(inputData);
				}
			}
		}

		return inputs;
	}

	/**
	 * Unlike getInputData, every child is added even when its ID or Name is missing. A null
	 * argument gives an empty list.
	 */
	private List getPageData(IXml pageDefinitions)
	{
		// We only care about certain parts of the page definitions,
		// so create a new structure that has the info we need.
		List pages = new ArrayList();

		if(pageDefinitions != null)
		{
			for(IXml def = pageDefinitions.getFirstChildElement();
				def != null;
				def = def.getNextSiblingElement())
			{
				BuilderDefGenerator.PageData pageData = new BuilderDefGenerator.PageData();

				pageData.id = def.getText("ID");  //$NON-NLS-1$
				pageData.name = def.getText("Name");  //$NON-NLS-1$
				pageData.description = def.getText("Description");  //$NON-NLS-1$

				pages.add(pageData);
			}
		}

		return pages;
	}


	/**
	 * Collects the original inputs that are not in the current list. Membership is decided by
	 * List.contains, which uses InputData.equals.
	 */
	private List buildDeleteList(List originalInputs, List inputs)
	{
		List deletedItems = new ArrayList();

		for(Iterator items = originalInputs.iterator(); items.hasNext(); )
		{
			BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) items.next();

			if(! inputs.contains(inputData))
			{
				deletedItems.add(inputData);
			}
		}

		return deletedItems;
	}

	private String getBaseName(String name, String base)
	{
		// With no Base given, the type comes from baseBuilderID plus the input name when that ID
		// is non-empty, or otherwise defaults to StringData. A short name such as
		// "Base.StringData" becomes "com.valvatia.core.Base.StringData".
		if(base == null)
		{
			if (baseBuilderID != null && baseBuilderID.length() > 0)
				base = baseBuilderID + "." + name;   //$NON-NLS-1$
			else
				base = "com.valvatia.core.Base.StringData";  //$NON-NLS-1$
		}
		else if (base.startsWith("Base.") || base.startsWith("WebAppBase.")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Example: "WebAppBase.X" becomes "com.valvatia.core.WebAppBase.X".
			base = "com.valvatia.core." + base; //$NON-NLS-1$
		}
		return base;
	}

	/**
	 * Example: "MyInput" becomes "myInput", and "url" is returned unchanged.
	 */
	private String makeVariableName(String name)
	{
		// try to make a "proper" version of the name...
		// This normally means just converting the first character to
		// lower case
		String varName = name;
		// name must be non-empty, because charAt(0) on an empty string throws
		// StringIndexOutOfBoundsException.
		char ch = varName.charAt(0);

		if(Character.isUpperCase(ch))
		{
			StringBuffer nameBuff = new StringBuffer();
			nameBuff.append(Character.toLowerCase(ch));
			nameBuff.append(varName.substring(1));
			varName = nameBuff.toString();
		}

		return varName;
	}

	/**
	 * Infers the Java type from the raw Base text before any prefix expansion, and checks
	 * substrings in order so the first match wins. Example: a base containing both "PageLocation"
	 * and "BooleanData" gives "Object". Without a Base, or with no match, the result is "String".
	 */
	private String getInputType(IXml inputDef)
	{
		String type = "String";  //$NON-NLS-1$

		// try to infer the type from the base type
		String base = inputDef.getText("Base");  //$NON-NLS-1$
		
		if(base != null)
		{
			if(base.indexOf("PageLocation") >= 0)  //$NON-NLS-1$
			{
				type = "Object";  //$NON-NLS-1$
			}
			else if(base.indexOf("Indirect") >= 0)  //$NON-NLS-1$
			{
				type = "String";  //$NON-NLS-1$
			}
			else if(base.indexOf("XMLData") >= 0 ||  //$NON-NLS-1$
						base.indexOf("ListWidget") >= 0  ||  //$NON-NLS-1$
						base.indexOf("Arguments") >= 0  //$NON-NLS-1$
			  )
			{
				type = "IXml";  //$NON-NLS-1$
			}
			else if(base.indexOf("BooleanData") >= 0)  //$NON-NLS-1$
			{
				type = "Boolean";  //$NON-NLS-1$
			}
		}
		
		return type;
	}

	/**
	 * Builds the definition generator from its template, then sets the metadata, page definitions
	 * and inputs, including any inputs deleted since the last generation.
	 */
	private BuilderDefGenerator createBuilderDef(List inputs, BuilderCall builderCall, String builderID) throws IOException
	{

		List delItems = java.util.Collections.EMPTY_LIST;
		BuilderInputs builderInputs = builderCall.getBuilderInputs();

		// If this is creation from an existing file, get the old list
		// of builder inputs so we can tell if any were deleted...
		//
		File outputFile = getBdefTargetFile(builderID);

		List originalInputList = java.util.Collections.EMPTY_LIST;

		IXml originalInputs = builderInputs.getXml("OriginalInputs", null); //$NON-NLS-1$

		// Old inputs are compared only when OriginalInputs is present and the definition file
		// already exists. Otherwise the stored OriginalInputs is cleared, so a stale list is not
		// compared on a later run.
		if(originalInputs != null && outputFile.exists())
		{
			originalInputList = getInputData(originalInputs);

			// Now determine if any inputs have been deleted...
			delItems = buildDeleteList(originalInputList, inputs);
		}
		else
		{
			// Make sure we clear the hidden input that we added
			builderInputs.setXml("OriginalInputs", null); //$NON-NLS-1$
		}

		BuilderDefGenerator builderDefGenerator = new BuilderDefGenerator(outputFile);

		File templateFile = getBdefTemplateFile("webapp_template.bdef");  //$NON-NLS-1$

		builderDefGenerator.readDocument(templateFile);


		if (builderType.equals(MODEL_BASED_WIZARD))
		{
			builderDefGenerator.setWizardModelName(builderInputs.getString("ModelName", "")); //$NON-NLS-1$ //$NON-NLS-2$
			IXml pageDefinitions = builderInputs.getXml("PageDefinitions", null); //$NON-NLS-1$
			List pages = getPageData(pageDefinitions);
			builderDefGenerator.addPageDefinitions(pages);
		}


		// The domain is null when no BuilderTypeInfo entry matches builderType.
		String domainName = getBuilderTypeInfo(builderCall, "DomainName"); //$NON-NLS-1$
		builderDefGenerator.setDomain(domainName);

		builderDefGenerator.setBuilderClassName(builderClassName);
		builderDefGenerator.setCoordinatorClassName(builderInputs.getString("CoordinatorClassName", "")); //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setGenHandlerClassName(builderInputs.getString("GenHandlerClassName", ""));  //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setBuilderID(builderID);

		builderDefGenerator.setCategory(builderInputs.getString("Category", ""));  //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setKeywords(builderInputs.getString("Keywords", ""));  //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setDescription(builderInputs.getString("Description", "")); //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setHelpFile(builderInputs.getString("HelpFile", "")); //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setReadableName(builderInputs.getString("Name", "")); //$NON-NLS-1$ //$NON-NLS-2$
		builderDefGenerator.setCreateModifyFields(builderInputs.getXml("CanModifyInfo", null)); //$NON-NLS-1$
		builderDefGenerator.setRequiredFactoryVersion(builderInputs.getString("RequiredFactoryVersion", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// Passes the deleted items and the original list so the generator can tell which inputs
		// were removed.
		builderDefGenerator.addBuilderInputs(inputs, delItems, originalInputList);

		return builderDefGenerator;
	}



	/**
	 * Returns the model's first profile set name and adds a warning when there is more than one.
	 * Returns "" when there are none.
	 */
	private String getProfileSetName(BuilderCall builderCall, String modelName)
	{
		String profileSetName = ""; //$NON-NLS-1$
		List psNames = SourceModelManager.getManager().load(modelName).getProfileSetNames();

		if(psNames != null && psNames.size() > 0)
		{
			profileSetName = (String)psNames.get(0);

			if(psNames.size() > 1)
			{
				String msg = StringUtil.printf( Messages.getString("BuilderSkeletonBuilder.6"), profileSetName);  //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}

		return profileSetName;
	}


	/**
	 * Example: "x.java" resolves to <home>/factory/java_templates/builder_creation/x.java.
	 */
	private File getJavaTemplateFile(String templateFilename)
	{
		String templateName = BSConfig.getHomedir() +
									File.separator + "factory" +  //$NON-NLS-1$
									File.separator + "java_templates" +  //$NON-NLS-1$
									File.separator + "builder_creation" +  //$NON-NLS-1$
									File.separator + templateFilename;

		return new File(templateName);
	}

	/**
	 * Example: "a.b.MyBuilder" resolves to <home>/work/source/a/b/MyBuilder.java. After printing
	 * any exception it returns null.
	 */
	private File getJavaTargetFile(String className)
	{
		try
		{
			File srcDir = getJavaSourceDir();
			return new File(srcDir, className.replace('.', File.separatorChar) + ".java");  //$NON-NLS-1$

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}


	private File getJavaSourceDir()
	{
		try
		{
			return new File(BSConfig.getHomedir() + File.separator + "work" + File.separator + "source");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when <home>/work exists. This chooses both the API generator arguments and the Comment
	 * builder.
	 */
	private boolean isWebAppProject()
	{
		File workDir = new File(BSConfig.getHomedir() + File.separator + "work");
		return workDir.exists();
	}
	
	/**
	 * Example: "webapp_template.bdef" resolves to
	 * <home>/factory/xml_templates/builder_creation/webapp_template.bdef.
	 */
	private File getBdefTemplateFile(String templateFilename)
	{
		String templateName = BSConfig.getHomedir() +
									File.separator + "factory" +  //$NON-NLS-1$
									File.separator + "xml_templates" +  //$NON-NLS-1$
									File.separator + "builder_creation" +  //$NON-NLS-1$
									File.separator + templateFilename;

		return new File(templateName);
	}

	/**
	 * Example: builder ID "a.b.My" resolves to <home>/builders/a/b/My.bdef, or to My.wdef for the
	 * wizard type.
	 */
	private File getBdefTargetFile(String builderID)
	{
		File dir = new File(BSConfig.getHomedir() + File.separator + "builders");  //$NON-NLS-1$

		String builderFileName = builderID.replace('.', File.separatorChar);

		if (builderType.equals(MODEL_BASED_WIZARD))
			builderFileName += WIZARD_EXTENSION;
		else
			builderFileName += BUILDER_EXTENSION;

		return new File(dir, builderFileName);
	}
}
