/*
 * Drives the input form for transform builders, showing or hiding inputs and keeping derived
 * values in step as the user edits them. initializeInputs looks up the input definitions by name,
 * lets the subclass add its own, and then sets the first visibility state. Each edited input is
 * routed through processInputChange to a handler, and handlers cascade in a fixed order: mode,
 * then target operation or source data, then source schema, then source element. Filling
 * GenerateLJO writes a Java class built from the subclass's methods and sets ClassName, which
 * hides every input in ljoReplacedInputs.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base Coordinator for the transform builders. This class is responsible for user interface logic
 * associated with for the transform builders.
 */
public abstract class TransformBaseCoordinator extends WebAppBaseCoordinator
	{
		/**
		 * Built once when the class loads, so the year is the one current at load time;
		 * writeLJOClass puts this text at the top of each generated file.
		 */
		public static final String COPYRIGHT_NOTICE =
		"/*" + StringUtil.newline +
		" * Licensed Materials - Property of Example Corp" + StringUtil.newline +
		" * 5724-O03" + StringUtil.newline +
		" * Copyright " + Calendar.getInstance().get(Calendar.YEAR) + ". Example Corp. All rights reserved." + StringUtil.newline +
		" * US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp." + StringUtil.newline +
		" * " + StringUtil.newline +
		" * The Program may contain sample source code or programs, which illustrate" + StringUtil.newline +
		" * programming techniques. You may only copy, modify, and distribute these" + StringUtil.newline +
		" * samples internally. These samples have not been tested under all conditions" + StringUtil.newline +
		" * and are provided to you by Example Corp without obligation of support of any kind." + StringUtil.newline +
		" * " + StringUtil.newline +
		" * EXAMPLE CORP PROVIDES THESE SAMPLES \"AS IS\" SUBJECT TO ANY STATUTORY WARRANTIES THAT" + StringUtil.newline +
		" * CANNOT BE EXCLUDED. EXAMPLE CORP MAKES NO WARRANTIES OR CONDITIONS, EITHER EXPRESS OR" + StringUtil.newline +
		" * IMPLIED, INCLUDING BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OR CONDITIONS OF" + StringUtil.newline +
		" * MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, AND NON-INFRINGEMENT" + StringUtil.newline +
		" * REGARDING THESE SAMPLES OR TECHNICAL SUPPORT, IF ANY." + StringUtil.newline +
		" */" + StringUtil.newline;
		
		public static final String JAVA_EXTENSION =
			".java";

		public static final String CELL_EDITORS_ARGUMENT =
			"cellEditors";
			
		public static final String INPUT_EDITORS_ARGUMENT =
			"inputEditors";
	
		public static final String SCHEMA_PATH_ARGUMENT =
			"schemaPath";

		public static final String LIST_DATA_ARGUMENT =
			"listData";

		public static final String LIST_LABELS_ARGUMENT =
			"listLabels";
	
		public static final String NAME_ARGUMENT =
			"name";
	
		public static final String VISIBLE_ARGUMENT =
			"visible";

		/**
		 * Filled by initializeInputs through context.findInputDefinition; every handler below
		 * reads these fields, so they hold valid values only after that call.
		 */
		protected DynamicBuilderInputDefinition transformModeDef;
		protected DynamicBuilderInputDefinition targetOperationDef;
		protected DynamicBuilderInputDefinition transformChainDef;
		protected DynamicBuilderInputDefinition sourceDataDef;
		protected DynamicBuilderInputDefinition sourceSchemaDef;
		protected DynamicBuilderInputDefinition sourceElementDef;
		protected DynamicBuilderInputDefinition generateLJODef;
		protected DynamicBuilderInputDefinition classNameDef;
		
		/**
		 * Inputs to keep hidden while ClassName has a value; setVisible and the two switch methods
		 * consult this set.
		 */
		protected Set<DynamicBuilderInputDefinition> ljoReplacedInputs =
			new HashSet<DynamicBuilderInputDefinition>();
		
		/**
		 * Shared by sourceDataChanged and sourceSchemaChanged; the later call overwrites the
		 * earlier value and also passes it to the source element editor.
		 */
		protected String sourceSchemaPath;

		protected abstract void initializeDefinitions();

		/**
		 * Re-runs the mode handler, which cascades through every dependent handler, so all
		 * visibility is recomputed from the current values.
		 */
		protected void updateVisibility()
		{
			// update visible/non-visible fields
			transformModeChanged();
		}
		
	/**
	 * Called once, at the start of the builder process. The Coordinator should
	 * set any inputs that it needs to control. If the startup state of an input
	 * isn't state invariant application configuration that is dependent on the
	 * reference being edited and/or the version of the builder being used, then
	 * the input definition should be set here.
	 * @return an error message if there is a problem, null if okay. If there is
	 * an error, then the builder cannot run.
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
		{
		transformModeDef = context.findInputDefinition("TransformMode");
		targetOperationDef = context.findInputDefinition("TargetOperation");
		transformChainDef = context.findInputDefinition("TransformChain");
		sourceDataDef = context.findInputDefinition("SourceData");
		sourceSchemaDef = context.findInputDefinition("SourceSchema");
		sourceElementDef = context.findInputDefinition("SourceElement");
		generateLJODef = context.findInputDefinition("GenerateLJO");
		classNameDef = context.findInputDefinition("ClassName");
		
		// initializeDefinitions runs after this, so a subclass can add more inputs to the set or
		// read the definitions found above.
		ljoReplacedInputs.add(generateLJODef);
		
		initializeDefinitions();
		
		// Visibility is computed before the class-name check, so a non-empty ClassName can then
		// hide the replaced inputs.
		updateVisibility();

		if (!StringUtil.isEmpty(classNameDef.getString()))
			{
			switchToLJOMode();
			}

		return null;
		}
		
	protected String getSourceSchemaName()
		{
		// Returns the text before the first '/' of the current schema path.
		return StringUtil.substringBefore(sourceSchemaPath, '/');
		}
		
	protected void transformModeChanged()
		{
		String transformMode = transformModeDef.getString();
		// Only "Inputs" and "Results" target a data service operation; any other mode, such as
		// "Reference", uses the SourceData input instead.
		boolean isDataService =
			"Inputs".equals(transformMode) ||
			"Results".equals(transformMode);
			
		// Each pair of inputs is shown and made required together, so a hidden input never blocks
		// the builder from running.
		setVisible(targetOperationDef, isDataService);
		targetOperationDef.setRequired(isDataService);

		setVisible(sourceDataDef, !isDataService);
		sourceDataDef.setRequired(!isDataService);

		if (isDataService)
			{
			// update source schema and transform chain information
			targetOperationChanged();
			}
		else
			{
			// With no target operation there is no chain to show; updateTransformChain is only
			// reached on the data service branch.
			setVisible(transformChainDef, false);
			
			sourceDataChanged();
			}
		}
		
	protected void targetOperationChanged()
		{
		String transformMode = transformModeDef.getString();
		if ("Inputs".equals(transformMode))
			{
			// In Inputs mode no result schema exists yet, so the user always chooses the source
			// schema.
			setVisible(sourceSchemaDef, true);
			}
		else if ("Results".equals(transformMode))
			{
			// get the source data parameter
			String targetOperation = targetOperationDef.getString();
			ServiceParameter results =
				DataServiceUtils.getServiceParameter(getWebApp(), targetOperation, ServiceParameter.OUTPUT);
				
			String schemaPath = null;
			if (results != null)
				{
				schemaPath = TransformBaseBuilder.getVariableSchemaPath(getWebApp(), results.getVariableName());
				}
			// The SourceSchema input is shown only when no schema could be derived from the
			// operation's output variable, including when the operation has no output parameter.
			setVisible(sourceSchemaDef, (schemaPath == null));
			}
			
		// The schema is recomputed before the chain display, and both follow the newly chosen
		// operation.
		sourceSchemaChanged();
		updateTransformChain();
		}
		
	protected void updateTransformChain()
		{
		Map<String, String> transformChains =
			(Map<String, String>)getWebApp().getProperty("valvatia.transformChains");
		// When the property is absent, the TransformChain input keeps whatever visibility and text
		// it already had.
		if (transformChains != null)
			{
			List<String> chain = new LinkedList<String>();
			// The chain is walked through the valvatia.transformChains map until a name has no
			// entry. For example, A mapped to B and B mapped to C gives the text "A --> B --> C".
			String next = targetOperationDef.getString();
			while (next != null)
				{
				chain.add(next);
				
				next = transformChains.get(next);
				}
				
			// A one-element chain means the operation maps to nothing, so there is nothing to
			// display.
			if (chain.size() > 1)
				{
				setVisible(transformChainDef, true);

				Iterator<String> iterator = chain.iterator();
				String transformChain = iterator.next();
				while (iterator.hasNext())
					{
					// Each pass appends one link: "A" becomes "A --> B" and then "A --> B --> C".
					transformChain = StringUtil.printf("{0} --> {1}", transformChain, iterator.next());
					}
					
				transformChainDef.setString(transformChain);
				}
			else
				{
				setVisible(transformChainDef, false);
				}
			}
		}

	protected void sourceDataChanged()
		{
		String sourceData = sourceDataDef.getString();
		// The schema path is derived from the chosen source data reference; sourceSchemaChanged
		// later recomputes it from getDataSourceReference.
		sourceSchemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), sourceData);
		
		// need to show/hide the source schema
		setVisible(sourceSchemaDef, (sourceSchemaPath == null));

		sourceSchemaChanged();
		}
		
	/**
	 * Gives "${Variables/<name>}" for the operation's output in Results mode, the SourceData text
	 * in Reference mode, and null in Inputs mode, for an unknown mode, or when the operation has
	 * no output parameter.
	 */
	protected String getDataSourceReference()
		{
		String dataSourceReference = null;

		String transformMode = transformModeDef.getString();
		if ("Inputs".equals(transformMode))
			{
			// use the variable schema
			}
		else if ("Results".equals(transformMode))
			{
			String targetOperation = targetOperationDef.getString();
			ServiceParameter results =
				DataServiceUtils.getServiceParameter(getWebApp(), targetOperation, ServiceParameter.OUTPUT);
			if (results != null)
				{
				dataSourceReference = "${Variables/" + results.getVariableName() + '}';
				}
			}
		else if ("Reference".equals(transformMode))
			{
			dataSourceReference = sourceDataDef.getString();
			}

		return dataSourceReference;
		}
		
	/**
	 * Only Inputs mode yields a target, "${Variables/<name>}" for the operation's input parameter;
	 * every other mode returns null.
	 */
	protected String getDataTargetReference()
		{
		String dataTargetReference = null;
		
		String transformMode = transformModeDef.getString();
		if ("Inputs".equals(transformMode))
			{
			String targetOperation = targetOperationDef.getString();
			ServiceParameter inputs =
				DataServiceUtils.getServiceParameter(getWebApp(), targetOperation, ServiceParameter.INPUT);
			if (inputs != null)
				{
				dataTargetReference = "${Variables/" + inputs.getVariableName() + '}';
				}
			}
		else if ("Results".equals(transformMode))
			{
			// use the variable schema
			}
		else if ("Reference".equals(transformMode))
			{
			// use the variable schema
			}
		

		return dataTargetReference;
		}
	
	protected void sourceSchemaChanged()
		{
		String dataSourceReference = getDataSourceReference();
		// A schema derived from the data reference takes precedence over whatever the user typed
		// into SourceSchema.
		sourceSchemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), dataSourceReference);
		if (sourceSchemaPath == null)
			{
			// When nothing can be derived, the user's own SourceSchema value is used, which may
			// also be empty.
			sourceSchemaPath = sourceSchemaDef.getString();
			}
			
		// If sourceElementDef is null, the path is kept only in the field, and subclasses get no
		// element-change call from here.
		if (sourceElementDef != null)
			{
			// Hands the source element editor the schema path it should browse, then lets the
			// subclass react.
			sourceElementDef.setArgument(SCHEMA_PATH_ARGUMENT, sourceSchemaPath);
				
			sourceElementChanged();
			}
		}

	protected abstract void sourceElementChanged();
	
	/**
	 * Allow setting the text of a single argument, without dealing with lists of lists
	 */
	protected void setArgumentValue(IXml editor, String argumentName, String argumentValue)
		{
		if (editor != null)
			{
			// find the xml for the existing editor
			IXml argument = editor.findElement("Argument[@name='" + argumentName + "']");
			if (argument == null)
				{
				// A missing argument is created as a new Argument child with a name attribute, so
				// repeat calls update that element instead of adding duplicates.
				argument = editor.addChildElement("Argument");
				argument.setAttribute(NAME_ARGUMENT, argumentName);
				}
			argument.setText(argumentValue);
			}
		}

	/**
	 * Allow setting arbitrary arguments for cell editors
	 */
	protected void updateCellEditors(DynamicBuilderInputDefinition inputDef, String editorXPath,
			String argumentName, String argumentValue)
		{
		// get xml containing list of available named editors
		IXml xml = (IXml)inputDef.getArguments().get(CELL_EDITORS_ARGUMENT);
	
		// find the xml for the existing editor
		IXml editor = xml.findElement(editorXPath);
		if (editor != null)
			{
			setArgumentValue(editor, argumentName, argumentValue);
			
			// The editor XML was changed in place, so the arguments map is set again to store the
			// updated document on the definition.
			inputDef.setArgument(CELL_EDITORS_ARGUMENT, xml);
			}
		}

	/**
	 * Returns true after updating only the first Editor whose "name" argument equals inputName;
	 * returns false when none match, so the caller skips storing the XML.
	 */
	protected boolean setInputEditorArgument(IXml inputEditors, String inputName,
			String argumentName, String argumentValue)
		{
		Iterator<IXml> iterator = XmlUtil.findElements(inputEditors, "Editors/Editor").iterator();
		while (iterator.hasNext())
			{
			IXml editor = iterator.next();
			
			String name = editor.getText("Argument[@name='name']");
			// Calling equals on inputName makes an editor with no name argument, where name is
			// null, simply not match.
			if (inputName.equals(name))
				{
				setArgumentValue(editor, argumentName, argumentValue);
				
				return true;
				}
			}
		
		return false;
		}
		
	protected void updateInputEditors(DynamicBuilderInputDefinition inputDef, String inputName,
			String argumentName, String argumentValue)
		{
		// get xml containing list of available named editors
		IXml xml = (IXml)inputDef.getArguments().get(INPUT_EDITORS_ARGUMENT);
	
		if (setInputEditorArgument(xml, inputName, argumentName, argumentValue))
			{
			inputDef.setArgument(INPUT_EDITORS_ARGUMENT, xml);
			}
		}
		
	/**
	 * GenerateLJO works as a one-shot command: a non-empty path triggers generation, and the input
	 * is cleared afterwards in every case.
	 */
	protected void generateLJOChanged()
		{
		String generateLJO = generateLJODef.getString();
		if (!StringUtil.isEmpty(generateLJO))
			{
			try
				{
				// generate/write the class
				List<Method> methods = generateLJOMethods();
				writeLJOClass(methods);
				
				// update the class name and transition to LJO mode
				File dest = new File(generateLJO);
				// The class name is taken from the destination path relative to
				// WEB-INF/work/source under the HTML root; both paths are made canonical so that
				// the prefix match works.
				File sourceDir = new File(
					BSConfig.getHtmlRootDir(), "WEB-INF/work/source");
				String destPath = dest.getCanonicalPath();
				String sourceDirPath = sourceDir.getCanonicalPath() + File.separatorChar;
				String className = StringUtil.normalize(StringUtil.substringAfter(destPath, sourceDirPath));
				// For example, on a '/' system "com/acme/MyLJO.java" under the source root gives
				// class name "com.acme.MyLJO"; a path that does not end in ".java" leaves
				// ClassName unchanged.
				if ((className != null) && className.endsWith(JAVA_EXTENSION))
					{
					className = StringUtil.substringBefore(className, JAVA_EXTENSION);
					classNameDef.setString(className.replace(File.separatorChar, '.'));
					// Setting ClassName here does not go through processInputChange, so the mode
					// switch is triggered directly.
					classNameChanged();
					}
				}
			catch (Throwable t)
				{
				String msg = t.getMessage();
				if (msg == null)
					{
					msg = t.getClass().getName();
					}
				msg = StringUtil.printf(
					Messages.getString("TransformBaseCoordinator.0"), msg, generateLJO); //$NON-NLS-1$
				com.valvatia.editor.Error error = context.setError(msg);
				error.addThrowable(t);
				}
				
			// Cleared even after an error, so the same path is not regenerated on the next input
			// change.
			generateLJODef.setString(null);
			}
		}
		
	protected void classNameChanged()
		{
		if (!StringUtil.isEmpty(classNameDef.getString()))
			{
			switchToLJOMode();
			}
		else
			{
			switchFromLJOMode();
			}
		}
	
	/**
	 * Hides every replaced input directly, without the mode rules in setVisible.
	 */
	protected void switchToLJOMode()
		{
		Iterator<DynamicBuilderInputDefinition> iterator = ljoReplacedInputs.iterator();
		while (iterator.hasNext())
			{
			DynamicBuilderInputDefinition def = iterator.next();
			
			def.setVisible(false);
			}
		}
		
	/**
	 * Every replaced input is made visible first, and updateVisibility then hides whichever ones
	 * the current mode does not use.
	 */
	protected void switchFromLJOMode()
		{
		Iterator<DynamicBuilderInputDefinition> iterator = ljoReplacedInputs.iterator();
		while (iterator.hasNext())
			{
			DynamicBuilderInputDefinition def = iterator.next();
			
			// no longer over-ridden
			def.setVisible(true);
			}
			
		// and update visibility
		updateVisibility();
		}
	
	/**
	 * All visibility changes in the mode handlers pass through here, so an input in
	 * ljoReplacedInputs stays hidden while ClassName is set, whatever its mode rule says.
	 */
	protected void setVisible(DynamicBuilderInputDefinition def, boolean isVisible)
		{
		if (!StringUtil.isEmpty(classNameDef.getString()) &&
			ljoReplacedInputs.contains(def))
			{
			isVisible = false;
			}
		
		def.setVisible(isVisible);
		}

	protected abstract List<Method> generateLJOMethods();
	
	protected abstract Class<?> getLJOInterface();
	
	/**
	 * Writes the class file only when GenerateLJO holds a path; the file is overwritten and is
	 * closed even when a write fails.
	 */
	protected void writeLJOClass(List<Method> methods)
		throws IOException
		{
		String generateLJO = generateLJODef.getString();
		if (!StringUtil.isEmpty(generateLJO))
			{
			File dest = new File(generateLJO);
			File sourceDir = new File(
				BSConfig.getHtmlRootDir(), "WEB-INF/work/source");
			String destPath = dest.getCanonicalPath();
			String sourceDirPath = sourceDir.getCanonicalPath() + File.separatorChar;
			// The package is the relative directory part with separators turned into dots; a file
			// placed directly in the source root gets no package statement.
			String packageName = StringUtil.substringAfter(destPath, sourceDirPath);
			if (packageName.indexOf(File.separatorChar) != -1)
				{
				packageName = StringUtil.substringBeforeLast(packageName, File.separatorChar).
					replace(File.separatorChar, '.');
				}
			else
				{
				packageName = null;
				}
			// The class name is the file name with the text from ".java" onward removed, so it
			// matches the file as Java requires for a public class.
			String className = StringUtil.substringAfterLast(destPath, File.separatorChar);
			className = StringUtil.substringBefore(className, JAVA_EXTENSION);

			Class<?> ljoInterface = getLJOInterface();
			// Nested interface names use '$' in Class.getName(), which is not valid in an import,
			// so it becomes '.'.
			String ljoInterfaceName = ljoInterface.getName().replace('$', '.');
			
			FileWriter writer = new FileWriter(dest);
			try
				{
			writer.write(COPYRIGHT_NOTICE);
			if (packageName != null)
				{
				writer.write("package ");
				writer.write(packageName);
				writer.write(";");
				writer.write(StringUtil.newline);
				}
			
			// bogus line
			writer.write(StringUtil.newline);

			// A TreeSet removes duplicate imports gathered from the methods and writes them in
			// sorted order.
			Set<String> imports = new TreeSet<String>();
			imports.add(ljoInterfaceName);
			imports.add("com.valvatia.webapp.*"); // $NON-NLS-1$
			imports.add(IXml.class.getName());
			
			Iterator<Method> methodsIterator = methods.iterator();
			while (methodsIterator.hasNext())
				{
				Method method = methodsIterator.next();
				collectImports(imports, method);
				}
			
			Iterator<String> importsIterator = imports.iterator();
			while (importsIterator.hasNext())
				{
				String importName = importsIterator.next();
				
				writer.write("import ");
				writer.write(importName.replace('$', '.'));
				writer.write(";");
				writer.write(StringUtil.newline);
				}
				
			// bogus line
			writer.write(StringUtil.newline);

			writer.write("/**" + StringUtil.newline);
			writer.write(" * Auto-generated transform class at " +
				new Date() + " by builder " +
				context.getBuilderCall().getReadableName() + " in model " +
				getWebApp().getModelName() + "." + StringUtil.newline);
			writer.write(" */" + StringUtil.newline);
			writer.write("public class ");
			writer.write(className);
			writer.write(" implements ");
			// The interface is already imported above, so the class declaration uses its simple
			// name.
			writer.write(StringUtil.substringAfterLast(ljoInterfaceName, '.'));
			writer.write(" {" + StringUtil.newline);

			// A new iterator is needed because the first one was used up while collecting imports.
			methodsIterator = methods.iterator();
			while (methodsIterator.hasNext())
				{
				Method method = methodsIterator.next();
				
				writeMethod(writer, method);
				}
			
			// one more bogus line
			writer.write(StringUtil.newline);

			writer.write("}" + StringUtil.newline);
			
			writer.flush();
				}
			finally
				{
				writer.close();
				}
			}
		}
	
	protected void collectImports(Set<String> imports, Method method)
		{
		// Null entries in the method list are skipped here and in writeMethod, so they add neither
		// imports nor code.
		if (method != null)
			{
			Iterator<String> iterator = method.getImports();
			while (iterator.hasNext())
				{
				imports.add(iterator.next());
				}
			}
		}
		
	protected void writeMethod(Writer writer, Method method)
		throws IOException
		{
		if (method != null)
			{
			writer.write(StringUtil.newline);
			
			// write javadoc
			String javadoc = getJavadocString(method.getName());
			// A null Javadoc string from the subclass means no comment block is written for that
			// method.
			if (javadoc != null)
				{
				writer.write("    /**" + StringUtil.newline);
				// Each newline in the Javadoc text gets the " * " prefix, so multi-line text stays
				// inside one comment block.
				writer.write("     * " + javadoc.replaceAll("\n", // $NON-NLS-1$ $NON-NLS-2$
					"\n     * ") + StringUtil.newline); // $NON-NLS-1$
				writer.write("     */" + StringUtil.newline);
				}
			
			// write the method signature
			writer.write("    public ");
			writer.write(method.getReturnType());
			writer.write(" ");
			writer.write(method.getName());
			// Every generated method takes a WebAppAccess as its first parameter, and the method's
			// own arguments follow it.
			writer.write("(WebAppAccess webAppAccess");

			// write any arguments
			Iterator<NameValuePair> args = method.getArguments();
			while (args.hasNext())
				{
				NameValuePair arg = args.next();
				
				writer.write(", ");
				// Each argument's value is written as the parameter type and its name as the
				// parameter name.
				writer.write(arg.getValue().toString());
				writer.write(" ");
				writer.write(arg.getName());
				}

			// close the signature
			writer.write(")");
			
			// write the method body
			writer.write(" ");
			String methodBody = method.getBody();
			// Every line after the first is indented four spaces, and the body follows the closing
			// parenthesis on the same line.
			methodBody = methodBody.replaceAll("\n", "\n    "); // $NON-NLS-1$ $NON-NLS-2$
			writer.write(methodBody);
			}
		}
		
	protected abstract String getJavadocString(String methodName);
	
	/**
	 * Allows the Coordinator to adapt to UI state changes. The Coordinator
	 * may be called recursively, so the changes made should be robust enough
	 * to allow multiple passes (at the expense of maybe multiple passes if the
	 * current implementation doesn't try to optimize out unnecessary updates).
	 * @param changed the changed input, or null if all of the inputs may have been
	 * changed
	 * @return true if the Coordinator made changes
	 */
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
		{
		// Each check below is independent, so one call can run several handlers and still returns
		// true once any of them has run.
		boolean result = false;
		
		// Matching is by identity against the stored definitions; a null changed matches only a
		// definition field that is itself null.
		if (transformModeDef == changed)
			{
			transformModeChanged();
			
			result = true;
			}
			
		if (targetOperationDef == changed)
			{
			targetOperationChanged();
			
			result = true;
			}

		if (sourceDataDef == changed)
			{
			sourceDataChanged();
			
			result = true;
			}
			
		if (sourceSchemaDef == changed)
			{
			sourceSchemaChanged();

			result = true;
			}

		if (sourceElementDef == changed)
			{
			sourceElementChanged();
			
			result = true;
			}

		if (generateLJODef == changed)
			{
			generateLJOChanged();
			
			result = true;
			}
			
		if (classNameDef == changed)
			{
			classNameChanged();
			
			result = true;
			}
			
		return result;
		}

	/**
	 * Cleans up any on-going activity that may result from processing inputs.
	 */
	@Override
	public void terminate()
		{
		// Clears the displayed chain and the generation trigger.
		transformChainDef.setString(null);
		generateLJODef.setString(null);
		}
	}
