/*
 * Builds, at construction time, two XML variables for a locale. The info variable holds language,
 * country, locale key and bundle name. The data variable gets one child element for each key of
 * the resource bundle, loaded through the base class. Inputs can also add a lookup table, a
 * generated key-to-text method and runtime localization support: a stateful currentLocale
 * variable, a helper run on each request, a cached getLocaleData action and a ResourceVariables
 * registry. The construction pass defers itself to the Validation phase, which reads
 * existingLocaleInfo as set by the construction branch. Static helpers read the default info and
 * collect variables tagged as localized resources.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.Enumerator;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

public class LocalizedResourceBuilder extends LocalizedResourceBuilderBase implements WebAppBuilder {

	public static final String RESOURCE_XML_TOPNAME = "Data";
	public static final String LOCALIZATION_OBJECT = "LocalizationObject";
	public static final String LOCALIZATION_OBJECTS = "LocalizationObjects";
	public static final String RESOURCE_VARIABLE = "ResourceVariable";
	public static final String RESOURCE_INFORMATION = "ResourceInformation";
	public static final String USERS_LOCALE_ACTION = "usersLocaleAction";
	public static final String GET_LOCAL_FROM_ACTION = "getLocalFromAction";
	public static final String TRUE = "true";

	public static final String RUNTIME_LOCALIZATION_ENABLED = "wpf.runtimeLocalizationEnabled";

	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";

	/**
	 * When true, keys of string values go through makeXmlElementName before they become element
	 * names; keys of IXml values are always converted.
	 */
	private boolean forceValid;
	/**
	 * Reassigned from the inputs on every call and read only in the construction branch.
	 */
	private boolean createTranslateMethod;

	public static final String RUNTIME_RESOURCE_HELPER = "runtimeResourceHelper";
	private static final String UPDATE_RESOURCE_VARIABLES_ACTION = "runtimeResourceHelper.updateResourceVariables";
	public static final String CURRENT_LOCALE = "currentLocale";
	public static final String RESOURCE_DATA_VAR_NAME = "ResourceDataVarName";
	public static final String LOCALE_INFO_VAR_NAME = "LocaleInfoVarName";
	public static final String RESOURCE_VARIABLES = "ResourceVariables";

	// LocaleInfo variable created by an earlier call, if any
	private Variable existingLocaleInfo = null;

	public LocalizedResourceBuilder() {
		super();
	}

	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {
		//
		// Get parameters
		//
		String language = builderInputs.getString("Language", "");
		String country = builderInputs.getString("Country", "");
		String localeKey = builderInputs.getString("LocaleKey", "");
		// A null or empty bundle name skips both bundle loading and registration in
		// ResourceVariables.
		String resourceBundleName = builderInputs.getString("ResourceBundleName", null);
		boolean createVariableFromName = builderInputs.getBoolean("CreateVariableFromName", false);
		boolean createLookupTable = builderInputs.getBoolean("CreateLookupTable", false);
		forceValid = builderInputs.getBoolean("EnsureElementValidity", false);
		createTranslateMethod = builderInputs.getBoolean("CreateTranslateMethod", false);
		boolean enableRuntimeLocalization = builderInputs.getBoolean("EnableRuntimeLocalization", false);

		// Everything is built in this branch; the deferred call returns in the Validation phase
		// and takes the else branch.
		if (genContext.getGenerationPhase().equals("Construction")) {
			// see if a Locale already exists; if so, default to its info values
			existingLocaleInfo = webApp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);

			// Sets the property that doValidation tests, when this call names its own variables
			// and no LocaleInfo exists yet.
			if (genContext.isDesignTime() && createVariableFromName && existingLocaleInfo == null) {
				webApp.putProperty(LocalizedResourceBuilderBase.DEFAULT_LOCALE_UNAVAILABLE, TRUE);
			}

			// Only when both inputs are blank are values inherited. For example, "" and "" with an
			// existing LocaleInfo of en/US gives en/US, while "fr" and "" keeps fr and an empty
			// country.
			if (language.trim().equals("") && country.trim().equals("") && (existingLocaleInfo != null)) {
				IXml existingLocaleInfoValue = (IXml) existingLocaleInfo.getValue();
				language = existingLocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
				country = existingLocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
			}

			// An existing LocaleInfo overrides this call's input with its own
			// RUNTIME_LOCALIZATION_ENABLED property, so later locales follow the setting of the
			// one that created it.
			if (existingLocaleInfo != null) {
				enableRuntimeLocalization = StringUtil.equals((String) existingLocaleInfo.getProperty(RUNTIME_LOCALIZATION_ENABLED), TRUE);

			}

			// one variable for data and one for info; the info name is the data name with "Info" appended
			String dataVariableName = "LocaleData";
			String infoVariableName = LOCALIZEDRESOURCE_LOCALINFO_VARIABLE;
			String name = builderInputs.getString("Name", null);

			// Name "Msgs" gives the variables Msgs and MsgsInfo; a null Name makes both names
			// null.
			if (createVariableFromName) {
				// name takes precedence
				dataVariableName = name;
				if (dataVariableName != null) {
					infoVariableName = dataVariableName + "Info";
				} else
					infoVariableName = null;
			}
			// Stops before any variable is added, so nothing partial is created. A second call
			// that does not use createVariableFromName stops here once LocaleData and LocaleInfo
			// exist.
			if (webApp.getVariable(dataVariableName) != null || webApp.getVariable(infoVariableName) != null) {
				String msg = Messages.getString("LocalizedResourceBuilder.A_variable_named____13");
				msg = StringUtil.printf(msg, dataVariableName, infoVariableName);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return;
			}

			//------------------------ BUILD LOCALE

			//---- Locale VARIABLE
			Variable info = webApp.addVariable(infoVariableName, "XMLData");
			IXml xmlInfo = XmlUtil.create(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);
			info.setValue(xmlInfo);
			xmlInfo.setText(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE, language);
			xmlInfo.setText(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY, country);
			xmlInfo.setText("LocaleKey", localeKey);
			xmlInfo.setText("ResourceBundleName", resourceBundleName);
			info.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

			//------- LOCALEDATA VARIABLE
			Variable data = webApp.addVariable(dataVariableName, "XMLData");

			// mark that it is a generated localized resource
			data.putProperty(LOCALIZED_RESOURCE_VARIABLE, dataVariableName);

			// support runtime Locale data retrieval
			if (enableRuntimeLocalization) {
				// setup cache and variables to support a dynamic Locale retrieval
				addRuntimeSupport(webApp, genContext, builderCall, builderInputs, new Locale(language, country), data, info, resourceBundleName);
			}

			// The root "Data" receives one child per bundle key from initLocaleData.
			IXml xmlData = XmlUtil.create(RESOURCE_XML_TOPNAME);
			data.setValue(xmlData);

			if (resourceBundleName != null && resourceBundleName.length() > 0) {
				try {
					// On a missing bundle an error is always recorded; at design time generation
					// goes on with an empty Data element, otherwise the exception is rethrown.
					initLocaleData(builderCall, genContext.isDesignTime(), resourceBundleName, country, language, xmlData);
				} catch (MissingResourceException e) {
					String msg = Messages.getString("LocalizedResourceBuilder.Resource_bundle_not_found___22");
					msg = StringUtil.printf(msg, resourceBundleName);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					if (genContext.isDesignTime() == false) {
						throw e;
					}
				}
			}
			// With runtime localization, addRuntimeSupport has already made the data stateful so
			// the helper can replace it; otherwise it stays fixed and read-only.
			if (!enableRuntimeLocalization) {
				data.setPersistFlag(Variable.PERSIST_READONLY);
			}

			if (createLookupTable) {
				createLookupTable(webApp, builderCall, genContext, name, dataVariableName);
			}

			if (createTranslateMethod) {
				// generateUniqueName keeps the method from clashing with existing ones; Name
				// "Msgs" gives MsgsGetTextForKey or a variant of it.
				String methodName = webApp.generateUniqueName(name + "GetTextForKey");
				Method method = webApp.addMethod(methodName);
				method.addArgument("key", "Object");
				method.setReturnType("String");
				// The generated body reads the data variable at runtime and returns the key
				// wrapped in "!!" when the variable or key is missing; an absent key "title" gives
				// "!!title!!".
				StringBuffer buffer = new StringBuffer();
				buffer.append("{\n");
				buffer.append("   IXml table = webAppAccess.getVariables().getXml(\"");
				buffer.append(dataVariableName);
				buffer.append("\");\n");
				buffer.append("   String str;\n");
				buffer.append("   if (table == null || (str = table.getText((String)key)) == null)\n");
				buffer.append("      return \"!!\" + key + \"!!\";\n");
				buffer.append("  return str;\n");
				buffer.append("}\n");
				method.setBody(buffer.toString());
				method.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			}

			//add validation step by deferring this builder call
			genContext.deferBuilderCall("Validation", builderCall);
		}// end of phase
		else if (genContext.getGenerationPhase().equals("Validation")) {
			// The warning check runs only at design time and only for calls using the default
			// variable names.
			if (genContext.isDesignTime()
				&& createVariableFromName == false) {
				// if didn't create the variable from the name this is how we get it done
				doValidation(genContext, webApp, builderCall, builderInputs);
			}

			// add any available variables to LocalizationObjects now
			if (enableRuntimeLocalization && existingLocaleInfo == null) {
				Variable variable = webApp.getVariable(RESOURCE_VARIABLES);
				// The value is null when no bundle name was given, because addRuntimeSupport only
				// sets it for a named bundle.
				if (variable != null && variable.getValue() != null
					&& ((IXml) variable.getValue()).findElement(LOCALIZATION_OBJECTS) == null) {
					IXml resourceVariables = (IXml) variable.getValue();
					IXml localizationObjects = resourceVariables.addChildElement(LOCALIZATION_OBJECTS);

					Iterator variables = webApp.getVariables();
					while (variables.hasNext()) {
						Variable var = (Variable) variables.next();
						if (var.getProperty("valvatia.localizationLJO") != null) {
							localizationObjects.addChildWithText(LOCALIZATION_OBJECT, var.getName());
						}
					}
				}
			}
		}// if not construction

	}

	/**
	 * Invokes the LookupTable builder over the data variable through a ${Variables/...} reference,
	 * placed in front, with refresh interval "30" and the name built from the builder name.
	 */
	protected void createLookupTable(WebApp webApp, BuilderCall builderCall, GenContext genContext, String builderName, String dataVariableName) {
		LookupTable lt = new LookupTable(builderCall, genContext);
		lt.setName(builderName + "LookupTable");
		lt.setDataType("XmlData");
		lt.setVariableType("ResourceBundle");
		lt.setGetDataFrom("BuilderInput");
		lt.setTablePosition("InFront");
		lt.setXmlData("${Variables/" + dataVariableName + "}");
		lt.setRefreshInterval("30");
		lt.invokeBuilder();
	}

	/**
	 * Warns to move the call to the top when DEFAULT_LOCALE_UNAVAILABLE was set, either at
	 * construction or by getDefaultLocalizedResourceInfo.
	 */
	private void doValidation(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		if (webApp.getProperty(LocalizedResourceBuilderBase.DEFAULT_LOCALE_UNAVAILABLE) != null) {
			builderCall.addMessage(
				BuilderCall.SEVERITY_WARNING,
				Messages.getString("LocalizedResourceBuilder.Should_move_this_call_to_the_top_of_the_builder_call_list_28"));
		}

	}
	/**
	 * Turns each bundle entry into a child of localeData and returns the bundle; problems with a
	 * single key become messages while the loop continues.
	 */
	private ResourceBundle initLocaleData(
		BuilderCall builderCall,
		boolean isDesignTime,
		String bundleName,
		String country,
		String language,
		IXml localeData)
		throws MissingResourceException {
		ResourceBundle bundle = getResourceBundle(bundleName, language, country);

		Enumeration enumeration = bundle.getKeys();
		Iterator i = null;
		// At design time keys are sorted with the default-locale Collator; at runtime they follow
		// the bundle's own enumeration order.
		if (isDesignTime) {
			// sorted keys at design time
			TreeSet ts = new TreeSet(Collator.getInstance());
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				ts.add(key);
			}

			i = ts.iterator();
		} else {
			i = new Enumerator(enumeration);
		}

		while (i.hasNext()) {
			String key = (String) i.next();
			Object value = bundle.getObject(key);

			if (value instanceof String) {
				String str = (String) value;
				// Need to re-inject resource xml into data variable
				if (str.startsWith("<?xml")) {
					try {
						IXml xml = XmlUtil.parseXml(str);
						String rootName = xml.getName();
						if (XmlUtil.hasMultipleRoots(str, rootName)) {
							String msg = Messages.getString("LocalizedResourceBuilder.0");
							msg = StringUtil.printf(msg, key, rootName);
							builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
						}
						IXml child = localeData.addChildElement(forceValid ? makeXmlElementName(key) : key);
						child.addChildElement(xml);
					} catch (IOException e) {
						String msg = StringUtil.printf(Messages.getString("LocalizedResourceBuilder.Error_parsing_resource_XML_for__24"), key);
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}

				} else {// not xml 
					// Plain strings become text children; the key is used as the element name
					// unchanged unless forceValid is set.
					localeData.addChildWithText(forceValid ? makeXmlElementName(key) : key, str);
				}
			} else if (value instanceof IXml) {
				// For IXml values the element name is always converted, whatever forceValid says.
				IXml child = localeData.addChildElement(makeXmlElementName(key));
				child.addChildElement((IXml) value);
			} else {
				// Any other value type, such as an Integer, is reported as a warning and skipped.
				builderCall.addMessage(
					BuilderCall.SEVERITY_WARNING,
					StringUtil.printf(
						Messages.getString("LocalizedResourceBuilder.Unhandled_type_building_resource_data___key__25"),
						key,
						value.getClass(),
						value.toString()));
			}
		}
		return bundle;
	}

	/**
	 * A leading digit gets a "_" prefix, then each character that is not a letter, a digit, or one
	 * of . - _ becomes "_". For example, "1st key!" becomes "_1st key!", then "_1st_key_". An
	 * empty name throws at charAt(0).
	 */
	public static String makeXmlElementName(String strName) {
		StringBuffer res = new StringBuffer(strName);
		String allowedCharachters = ".-_";
		String relaceCharacter = "_";
		//Make sure the first letter is not a Digit
		if (Character.isDigit(strName.charAt(0))) {
			res.insert(0, relaceCharacter);
		}
		for (int i = 0; i < res.length(); i++) {
			char ch = res.charAt(i);
			if (!Character.isLetterOrDigit(ch) && allowedCharachters.indexOf(ch) < 0) {
				res.replace(i, i + 1, relaceCharacter);
			}
		}
		return res.toString();
	}

	//
	// return the default localization info, as used for substitution into resource bundle names
	// if not found, return null and set property on webApp that this is a valid condition
	// but it should be moved to the beginning of the builder call list
	//
	public static IXml getDefaultLocalizedResourceInfo(WebApp webApp) {

		// A null webApp returns null without setting any property.
		if (webApp != null) {
			Variable infoVar = webApp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);
			if (infoVar != null) {
				IXml infoVal = (IXml) infoVar.getValue();
				if (infoVal != null) {
					return infoVal;
				}
			}
			// Reached when LocaleInfo is missing or has a null value.
			webApp.putProperty(DEFAULT_LOCALE_UNAVAILABLE, TRUE);
		}
		return null;
	}

	/*
	 * returns a list of the names of the localized resource variables
	 */
	public static List findLocalizedResources(WebApp webApp) {
		return findLocalizedResources(webApp, null);
	}

	/**
	 * Returns the stored data-variable names of all tagged variables except the one named skip; a
	 * null skip excludes nothing.
	 */
	public static List findLocalizedResources(WebApp webapp, String skip) {
		List result = new ArrayList();

		if (webapp != null) {

			Iterator variables = webapp.getVariables();
			while (variables.hasNext()) {
				Variable var = (Variable) variables.next();
				String tag = (String) var.getProperty(LOCALIZED_RESOURCE_VARIABLE);
				if (tag != null && var.getName().equals(skip) == false) {
					result.add(tag);
				}
			}
		}

		return result;
	}

	/**
	 * The first call creates the shared pieces: currentLocale, the helper, the OnRequest listener
	 * and ResourceVariables. Later calls reuse ResourceVariables and append to it. Every call adds
	 * its own CacheControl.
	 */
	private void addRuntimeSupport(
		WebApp webApp,
		GenContext genContext,
		BuilderCall builderCall,
		BuilderInputs builderInputs,
		Locale initialLocale,
		Variable localDataVariable,
		Variable localInfoVariable,
		String resourceBundleName) {

		Variable currentLocale = webApp.getVariable(CURRENT_LOCALE);
		Variable variable = null;
		IXml resourceInformation = null;

		// The presence of currentLocale marks whether the shared runtime pieces exist; its initial
		// value is Locale.toString(), e.g. "en_US".
		if (currentLocale == null) {
			// initialize all variables and methods to support runtime localization
			currentLocale = webApp.addVariable(CURRENT_LOCALE, "String");
			currentLocale.setPersistFlag(Variable.PERSIST_STATEFUL);
			currentLocale.setValue(initialLocale.toString());

			BuilderHelperUtil util = new BuilderHelperUtil(
				webApp,
				RUNTIME_RESOURCE_HELPER,
				"com.valvatia.builders.webapp.methods.RuntimeLocalizationHelper",
				builderInputs);

			// allow the developer to provide a secondary overriding lookup.
			String reference = builderInputs.getString("UsersLocaleAction", null);
			// An action "myAction" becomes the reference "${MethodCall/myAction}", and the helper
			// is flagged to take the locale from it.
			if (reference != null) {
				reference = StringUtil.strcat("${MethodCall/", reference, "}");
				util.addIndirectReference(USERS_LOCALE_ACTION, reference, "Object");
				util.setHelperProperty(GET_LOCAL_FROM_ACTION, TRUE);
			}

			// updateResourceVariables runs on every request.
			webApp.addEventListener("OnRequest", UPDATE_RESOURCE_VARIABLES_ACTION);

			variable = webApp.addVariable(RESOURCE_VARIABLES, "XMLData");
		} else {
			variable = webApp.getVariable(RESOURCE_VARIABLES);
			// On later calls this may be null if the first call had no bundle name;
			// addResourceInfo then creates a new root.
			resourceInformation = (IXml) variable.getValue();
		}

		String cacheTimeOut = builderInputs.getString("CacheTimeOut", "3600");

		//cache the retrieval of the resource data (and thus its recreation)
		CacheControl cacheControl = new CacheControl(builderCall, genContext);
		// The cached action is the helper's getLocaleData, with a default timeout of "3600".
		cacheControl.setActionToCache("runtimeResourceHelper.getLocaleData");
		cacheControl.setTimeOut(cacheTimeOut);
		cacheControl.invokeBuilder();

		//mark variables to be runtime dynamic
		localDataVariable.setPersistFlag(Variable.PERSIST_STATEFUL);
		localDataVariable.putProperty(RUNTIME_LOCALIZATION_ENABLED, TRUE);

		localInfoVariable.putProperty(RUNTIME_LOCALIZATION_ENABLED, TRUE);

		if (!StringUtil.isEmpty(resourceBundleName)) {
			// The returned root is stored back, because addResourceInfo may have created it.
			resourceInformation = addResourceInfo(webApp, localDataVariable, localInfoVariable, resourceInformation);

			variable.setValue(resourceInformation);
		}
	}

	/**
	 * Appends a ResourceVariable entry holding LocaleInfoVarName and ResourceDataVarName under
	 * ResourceInformation/ResourceVariables, creating the root and list when resourceInformation
	 * is null.
	 */
	private IXml addResourceInfo(WebApp webApp, Variable localDataVariable, Variable localInfoVariable, IXml resourceInformation) {
		IXml resourceVariables = null;

		if (resourceInformation == null) {
			resourceInformation = XmlUtil.create(RESOURCE_INFORMATION);
			resourceVariables = resourceInformation.addChildElement(RESOURCE_VARIABLES);
		} else {
			resourceVariables = resourceInformation.findElement(RESOURCE_VARIABLES);
		}

		IXml resourceVariable = resourceVariables.addChildElement(RESOURCE_VARIABLE);
		resourceVariable.addChildWithText("LocaleInfoVarName", localInfoVariable.getName());
		resourceVariable.addChildWithText("ResourceDataVarName", localDataVariable.getName());

		return resourceInformation;
	}

	public Object newInstance() {
		return new LocalizedResourceBuilder();
	}
}
