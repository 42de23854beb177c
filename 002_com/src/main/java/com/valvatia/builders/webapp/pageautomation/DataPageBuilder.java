package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.api.LocalizedResource;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLClassNameGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 The pages automation WebApp Builder DataPageBuilder creates and defines
 the automated behavior on a page.
 */

public class DataPageBuilder extends PageAutomationBuilderBase implements PageAutomationBuilder, WebAppBuilder, IExemplar {

	/**
	 * This is shared for the unique ID level when the property is absent.
	 */
	private static final Integer INTEGER_0 = new Integer(0);

    public static String UNIQUE_ID_LEVEL = "valvatia.pageautomation.uniqueIdGenerationLevel";

	// variable property names

	public static String VARPROP_BEANCLASS = "beanCollectionClassname";
	public static String VARPROP_IOTYPE = "inputObjectType";

    // dataPage debug level.
    // Add 10 to the value in the bsconfig file(s) to enable Debug messages
    // even on the server (e.g., 12 means 2, plus debug messages on the server)
    //
    public static int debugDataPage =
            BSConfig.getPropertyInt("debug.datapage",0);
    public static boolean debugEvenIfOnServer;
    static {
        // Values of 10 or more are reduced by 10 and also enable server output. For example, 12
        // gives level 2 plus server output, and 10 gives level 0, so nothing prints because the
        // debug block needs a level above 0. Values below 10 are used unchanged.
        if (debugDataPage >= 10) {
            debugDataPage -= 10;
            debugEvenIfOnServer = true;
        }
        else {
            debugEvenIfOnServer = false;
        }
    }

	public static final  String TYPE_STRING = "string";
	public static final  String TYPE_DATE = "date";
	public static final  String TYPE_TIME = "time";
	public static final  String TYPE_DATETIME = "dateTime";
	public static final  String TYPE_BOOLEAN = "boolean";
	public static final  String TYPE_FLOATINGPOINT = "float";
	public static final  String TYPE_DOUBLE = "double";
	public static final  String TYPE_INTEGER = "integer";
	public static final  String TYPE_DECIMAL = "decimal";
	public static final  String TYPE_INT = "int";
	public static final  String TYPE_BYTE = "byte";
	public static final  String TYPE_SHORT = "short";
	public static final  String TYPE_LONG = "long";
	public static final  String TYPE_ANYTYPE = "anyType";
	public static final  String TYPE_POSINT = "positiveInteger";
	public static final  String TYPE_NEGINT = "negativeInteger";
	public static final  String TYPE_NONPOSINT = "nonPositiveInteger";
	public static final  String TYPE_NONNEGINT = "nonNegativeInteger";
	
	public static final String TYPE_DELETE = "autodelete";

	public static final String STANDARD_FORMATTER =
	    "com.valvatia.builders.webapp.pageautomation.StandardFormatter";
	public static final String STANDARD_FORMATTER_VAR_NAME = "StandardFormatter";

	/**
	 * The same property keys appear as literals at the reads in this class. Keep them in sync.
	 */
	public static final String DEFAULT_TEMPLATE_PROPERTY = "valvatia.datapage.defaulttemplate";
	public static final String DEFAULT_JSP_FILTER_PROPERTY = "valvatia.datapage.defaultjspfilterclass";
	public static final String ESCAPE_OUTPUT_TEXT_PROPERTY = "valvatia.security.escapeOutputText";

	protected WebApp webApp;
	protected Page page;


	public interface Fields extends DataPage.BuilderStaticValues {
		// Named strings specific to this page type

		static final String VARVAL_PREFIX_CREATEVAR
		   = Res.getString("Create_New_Variable");
		static final String VARVAL_CREATEVAR_FROMINPUT
		   = Res.getString("Create_New_Variable1");
		static final String VARVAL_CREATEVAR_FROMSPAN
		   = Res.getString("Create_New_Variable2");
		static final String VARVAL_CREATEVAR_FROMALL
		   = Res.getString("Create_New_Variable3");
		/**
		 * VARVAL_CREATEVAR_FROMALL is not among these fixed choices.
		 */
		static final String [] FIXED_CHOICES =
		   {VARVAL_PREFIX_CREATEVAR,
		    VARVAL_CREATEVAR_FROMINPUT,
		    VARVAL_CREATEVAR_FROMSPAN};

		static final String VARVAL_PREFIX_VARIABLES = "Variables";
		static final String VARVAL_PREFIX_SCHEMAS = "Schemas";

		static final String VEPVAL_ABOVE = "Above";
		static final String VEPVAL_BELOW = "Below";

		// integer values so they can be recorded in enumerated properties.
		static final int IVEPVAL_NONE = 0;
		static final int IVEPVAL_LEFT = 1;
		static final int IVEPVAL_RIGHT = 2;
		static final int IVEPVAL_ABOVE = 3;
		static final int IVEPVAL_BELOW = 4;
		static final int IVEPVAL_COLUMNLEFT = 5;
		static final int IVEPVAL_COLUMNRIGHT = 6;

		static final String LRVAL_AddNew = "AddNew";

		static final String LRVAL_NoLocalizedResource = "NoLocalizedResource";

	}

	// USED ACROSS METHODS
	protected PageReference pageReference = null;
	protected Container dataPageReference = null;
	protected IXml insertionNode;
	protected IXml savedInsertionNode = null;
	protected String name; // Page & HTML name
	protected String pageName; // Page Name
	protected int pageType;
	protected String variable;
	protected boolean createNewVariable;
	protected String newVarName;
	protected boolean createTags;
	protected Boolean createTagsB;
	protected String createTagsLocation = null;
	protected String inputObjType;
	protected String classname;
	protected boolean clearDataBeforeSaving;
	protected boolean  inferControlType;
	protected int enumeratedControlType;
	protected int enumeratedOptions;
	protected boolean generateLabels;
	protected String initializeInputsWhen;
	protected boolean addNames;
	protected boolean inferTypeValidationFromSchema;
	protected boolean inferRequiredValidationFromSchema;
	protected String validationMethod;
	protected Boolean skipPostSaveIfErrors;
	protected String validationSuccessAction;
	protected String validationFailureAction;
	protected int validationErrorPlacement;
	protected String combinedErrorLocation;
	protected int requiredPromptPlacement;
	protected String requiredPromptText;
	protected String localizedResource;
	protected String resourceBundleName;
	protected String country;
	protected String language;
	protected String localeKey;
	protected boolean translateHTMLLabels;
	protected Boolean disableEventHandler;
	protected String resourceKeyPrefix;
	protected boolean runtimeHTMLLabels  = false;

	protected Map elementNames = null;
	protected Set parsedNodes = new HashSet();

	private IXml translateTable = null;

	/**
	 * This is read once when the class loads. Later changes to the property are not seen.
	 */
	public static final String globalDefaultTemplate = BSConfig.getProperty(
            "valvatia.datapage.defaulttemplate", null);

	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LOCALEKEY = "LocaleKey";

	private void gatherBuilderInputs() {
		pageName = builderInputs.getString("PageName",null);
		name = builderInputs.getString("Name",null);
		// Without a Name input, the page name is used as given. An explicit name is passed through
		// getSafeXMLName.
		if (name == null) {
			name = pageName;
			if (genContext.isDesignTime()) {
				builderInputs.setString("DefaultName",name);
			}
		} else {
			name = StringUtil.getSafeXMLName(name);
		}


		if (genContext.isDesignTime()) {
			builderInputs.setObject("UsingDataPageReferenceStyle", null);
		}

		// Page type: 0 = infer, 1 = view only, 2 = data entry
		String pageTypeStr =
			builderInputs.getString("PageType",
		                         "Infer");
		// Any value other than "ViewOnly" or "DataEntry" is treated as 0, infer.
		pageType = 0;
		if (pageTypeStr.equals("ViewOnly"))
			pageType = 1;
		else if (pageTypeStr.equals("DataEntry"))
			pageType = 2;

		// Standard parameters
		variable =
			builderInputs.getString("TypedVariable",null);
		newVarName = builderInputs.getString("NewVarName",null);
		setCreateTags();

		// Bean/collection parameters
		inputObjType =
			builderInputs.getString("inputObjectType",null);
		classname =
			builderInputs.getString("beanCollectionClassname", null);
		clearDataBeforeSaving =
			builderInputs.getBoolean("ClearDataBeforeSaving", false);

		// Web Controls parameters
		String enumControlStr = builderInputs.getString("EnumeratedControlType",
		                                                "Select");
		// 1 is Select. Unrecognized values also give 1; Radio gives 2 and Text gives 3.
		enumeratedControlType = 1;
		if ("Radio".equals(enumControlStr)) {
			enumeratedControlType = 2;
		} else if ("Text".equals(enumControlStr)) {
			enumeratedControlType = 3;
		}

		String enumOptionsStr = builderInputs.getString("EnumeratedControlOptions",
		                                                "Merge");
		// 2 is Merge. Schema gives 0, HTML gives 1, and anything else stays 2.
		enumeratedOptions = 2;
		if ("Schema".equals(enumOptionsStr)) {
			enumeratedOptions = 0;
		} else if ("HTML".equals(enumOptionsStr)) {
			enumeratedOptions = 1;
		}

		initializeInputsWhen = builderInputs.getString("InitializeInputsWhen",
		                       "OnModelLoad");


		generateLabels = builderInputs.getBoolean("GenerateLabels",true);

		String addNamesStr = builderInputs.getString("AddElementNames",
		                                             "AddNames");
		// This is an exact, case-sensitive match. Any other value turns names off.
		addNames = addNamesStr.equals("AddNames");

		// Validation Parameters
		Variable currentVar = webApp.getVariable(variable);
		String type = null;
		String className = null;
		boolean useBeanValidation = false;

		if (currentVar != null){
		    type = currentVar.getType();
		    if (type != null && "Object".equals(type))
		    {
		        className = currentVar.getObjectClassName();
		        if (className != null && !className.startsWith("java.lang")) {
		            useBeanValidation = true;
		        }
		    }
		}

		
        // Bean validation applies only to Object variables whose class is outside java.lang. An
        // unrecognized option leaves both infer flags unchanged.
        if (useBeanValidation) {
            String validationStr =
                builderInputs.getString(
                    "BeanValidation", "Both");
            
            if (validationStr.equalsIgnoreCase("None") ||
                   validationStr.equalsIgnoreCase("TryCatch"))
            {
                this.inferTypeValidationFromSchema = false;
                this.inferRequiredValidationFromSchema = false;
            }
            
            else if (validationStr.equalsIgnoreCase("Both"))
            {
                this.inferTypeValidationFromSchema = true;
                this.inferRequiredValidationFromSchema = true;
            }
            
            else if (validationStr.equalsIgnoreCase("Validate"))
            {
                this.inferTypeValidationFromSchema = true;
                this.inferRequiredValidationFromSchema = false;
            }
        } else {
            // Validate from schema
            String validationStr = builderInputs.getString("ValidateFromSchema",
                                                           "Both");
            // An unrecognized ValidateFromSchema value leaves both infer flags unchanged.
            if (validationStr.equalsIgnoreCase("None")) {
                inferTypeValidationFromSchema = false;
                inferRequiredValidationFromSchema = false;
            } else if (validationStr.equalsIgnoreCase("Both")) {
                inferTypeValidationFromSchema = true;
                inferRequiredValidationFromSchema = true;
            } else if (validationStr.equalsIgnoreCase("RequiredOnly")) {
                inferTypeValidationFromSchema = false;
                inferRequiredValidationFromSchema = true;
            } else if (validationStr.equalsIgnoreCase("TypeOnly")) {
                inferTypeValidationFromSchema = true;
                inferRequiredValidationFromSchema = false;
            }
        }



		// Validation Method
		validationMethod = builderInputs.getString("ValidationMethod",null);
		String behavior = builderInputs.getString("ValidationMethodBehavior",
		                                          "CallAlways");
		// This is true only for "CallOnlyOnValidData", compared ignoring case. Any other value
		// calls the method always.
		skipPostSaveIfErrors =
			new Boolean(behavior.equalsIgnoreCase("CallOnlyOnValidData"));

		//  Validation Actions
		if (pageType != 1) {
			validationSuccessAction = builderInputs.getString("ValidationSuccessAction",
			                                                  null);
			validationFailureAction = builderInputs.getString("ValidationFailureAction",
			                                                  null);
		} else {
			validationSuccessAction = null;
			validationFailureAction = null;
		}

		// Error and Required placement
		validationErrorPlacement = getPlacement("ValidationErrorPlacement");
		requiredPromptPlacement = getPlacement("RequiredPromptPlacement");
		requiredPromptText = builderInputs.getString("RequiredPromptText",
		                                             "*");
		combinedErrorLocation = builderInputs.getString("CombinedErrorLocation",null);


		// Localization
		boolean useVersion1Localization = false;
		boolean useVersion2Localization = false;
		String version2LocalizationLanguageCode = null;
		String version2LocalizationCountryCode = null;
		String version2LocalizationLocaleKey = null;
		
		// NOTE: if this.localizedResource is empty or NoLocalizedResource then
		//           Don't generate new localized resource for this page
		//       else if this.localizedResource.equals(Fields.LRVAL_AddNew)
		//           then
		//               If there's no Resource Bundle name 
		//                   Don't generate new localized resource for this page
		//               Else 
		//               generate a new localized resource for this page
		//           else
		//               data entry page should re-use existing webapp global LR variable
		this.localizedResource = builderInputs.getString("LocalizedResource",Fields.LRVAL_AddNew);

		// With no localized resource, the translate, disable-submit and key prefix fields keep
		// their defaults.
		if (this.localizedResource.length() == 0 || this.localizedResource.equals(Fields.LRVAL_NoLocalizedResource)) {
			// No localized Resource
			localeKey = null;
			language = null;
			country = null;
			resourceBundleName = null;
		} else {			
			this.resourceBundleName =
				builderInputs.getString("ResourceBundleName", null);
			// The key prefix and runtime label inputs are skipped only for AddNew with no bundle
			// name. Those fields then keep their defaults.
			if (!Fields.LRVAL_AddNew.equals(this.localizedResource) || this.resourceBundleName != null)
			{
				// Not read when this.localizedResource is AddNew and this.resourceBundleName == null
			    this.resourceKeyPrefix = builderInputs.getString("ResourceKeyPrefix", null);
			    this.runtimeHTMLLabels =
			        builderInputs.getBoolean("RuntimeHTMLLabels",false);
			}
			
			// Version 1 localization settings:			
			this.country = builderInputs.getString("Country", null);
			this.language = builderInputs.getString("Language", null);
			this.localeKey = builderInputs.getString("LocaleKey", null);
			
			this.translateHTMLLabels =
				builderInputs.getBoolean("TranslateHTMLLabels",false);
			boolean deh =
				builderInputs.getBoolean("DisableSubmitEvent",false);
			disableEventHandler = (deh ? Boolean.TRUE : Boolean.FALSE);
						
			// Pick Country & Language using local or WebApp overall setting
			// If user specified new locale for just this page, use it, even if those things
			// are also specified by version 2 localization on the Overall tab.
			// Otherwise, if the version 2 localization is specified by overall settings, use
			// its value.
			
			// Is Version 1 localization specified by local settings on this page?
			if ((this.country != null && !this.country.equals(""))
					|| (this.language != null && !this.language.equals(""))
					|| (this.localeKey != null && !this.localeKey.equals(""))) {
				useVersion1Localization = true;
			}
			// If version 1 local settings are not there, move onto version 2 settings
			if (!useVersion1Localization) {

				IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder
						.getDefaultLocalizedResourceInfo(this.webApp);
				if (localizedResourcelocaleInfoValue != null) {

					version2LocalizationLanguageCode = localizedResourcelocaleInfoValue
							.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
					version2LocalizationCountryCode = localizedResourcelocaleInfoValue
							.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
					version2LocalizationLocaleKey = localizedResourcelocaleInfoValue
							.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LOCALEKEY);
					// Version 2 settings apply only when a language code is present. Country and
					// locale key are then replaced together, even if they are null.
					if (version2LocalizationLanguageCode != null)
					{
						useVersion2Localization = true;
					}	
				}								
			}
			
			if (useVersion2Localization)
			{
				this.country = version2LocalizationCountryCode;
				this.language = version2LocalizationLanguageCode;				
				this.localeKey = version2LocalizationLocaleKey;
			}						
		}
	}
	
	/**
	 * getName returns the name of this data page for Helper / Runtime
	 * Overrides PageAutomationBuilderBase.
	 * @see com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase#getName()
	 */
	protected String getName() {
		return name;
	}

	/**
	 * Set the local boolean variable "createTags". If the typed variable is
	 * created from the page HTML, no tags are created and the control type is
	 * inferred. Otherwise the tag location and control type are read from the
	 * builder inputs. "lookForTemplateFile" follows createTags.
	 */
	private void setCreateTags() {
		// Don't add tags if variable created from HTML
		if (variable.startsWith(Fields.VARVAL_PREFIX_CREATEVAR)) {
			// Variables made from the page HTML never get tags, and their control type is always
			// inferred.
			createTags = false;
			inferControlType = true;
		} else {
			createTags =
				builderInputs.getBoolean("CreateTags", true);
			if (createTags) {
			    createTagsLocation =
			    	builderInputs.getString("CreateTagsLocation",
			    	                        null);
			}
			inferControlType = builderInputs.getBoolean(
							       "InferControl",
							       true);
		}

		this.lookForTemplateFile = createTags;


		this.createTagsB = new Boolean(createTags);
	}

	/**
	 * Fetch from selection list and return placement constant
	 */
	private int getPlacement(String fieldName) {
		// A missing or unrecognized placement falls back to ColumnLeft. The matches ignore case.
		int result = Fields.IVEPVAL_COLUMNLEFT;
		String str = builderInputs.getString(fieldName, "ColumnLeft");
		if (str.equalsIgnoreCase("Left")) {
			result = Fields.IVEPVAL_LEFT;
		} else if (str.equalsIgnoreCase("Right")) {
			result = Fields.IVEPVAL_RIGHT;
		} else if (str.equalsIgnoreCase("ColumnLeft")) {
			result = Fields.IVEPVAL_COLUMNLEFT;
		} else if (str.equalsIgnoreCase("ColumnRight")) {
			result = Fields.IVEPVAL_COLUMNRIGHT;
		} else if (str.equalsIgnoreCase("Above")) {
			result = Fields.IVEPVAL_ABOVE;
		} else if (str.equalsIgnoreCase("Below")) {
			result = Fields.IVEPVAL_BELOW;
		} else if (str.equalsIgnoreCase("None")) {
			result = Fields.IVEPVAL_NONE;
		}
		return result;
	}

	/**
	 * Construction phase work: gathers the builder inputs, opens the HTML
	 * template, schedules the PostConstruction call and prepares the
	 * page reference.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
				BuilderCall builderCall, BuilderInputs builderInputs) {

		/*
		 * The GenContext genContext object helps make generation phase
		 * decisions.
		 */
		if (genContext.getGenerationPhase()
		               .equals("Construction")) {
			this.webApp = webApp;
			this.genContext = genContext;
			this.builderCall = builderCall;
			this.builderInputs = builderInputs;

			gatherBuilderInputs();

			// Put in AutomationHelper now so can use in super.gatherInputs
			helper = new AutomationHelper(webApp);

			// Create HTML template if processing input file
			super.gatherInputs();
			// The global default template is used only when tags are to be created and the inputs
			// supplied no template.
			if (createTags && htmlTemplate==null && globalDefaultTemplate != null) {
				htmlTemplate = openTemplateFile(globalDefaultTemplate);
			}

			// Schedule a call for PostConstruction (after all Element building
			// is done).
			genContext.deferBuilderCall("PostConstruction",
			                            builderCall);
			// This must run after gatherBuilderInputs, which sets localizedResource,
			// resourceBundleName and the locale fields. It must also run before
			// preparePageReference, which stores translateTable and resourceVariableName on the
			// page reference.
			checkTranslateTable();
			page = webApp.getPage(pageName);
			if (page != null) {
				// Get/create PageReference and let others finish
				// before adding elements
				preparePageReference();
			} else {
				String msg = Res.getString("DataPageBuilder.2");
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}

		}
	}

	/**
	 * Call appropriate construction or post construction phase call
	 *
	 * Overrides PageAutomationBuilderBase
	 */
	public void doBuilderCall(GenContext genContext, AutomationHelper helper,
				BuilderCall builderCall, BuilderInputs builderInputs) {
		// The base class runs first. A RuntimeException is printed and then rethrown unchanged.
		super.doBuilderCall(genContext,helper, builderCall,builderInputs);

		// Print the stack trace so the exception can be seen
		try {
			if (genContext.getGenerationPhase()
			               .equals("Construction")) {
				doBuilderCallConstruction();
			} else {
				// If the page was never found, PostConstruction does nothing.
				if (page != null) {
					doBuilderCallPostConstruction();
				}
			}
		}
		catch (RuntimeException ex) {
		    ex.printStackTrace();
		    throw ex;
		}
	}


    /**
     * Construction phase work: creates or resolves the variable, associates
     * it with the page and stores the page settings on the resulting
     * data page reference and its children.
	 */
	protected void doBuilderCallConstruction(){
		page = webApp.getPage(pageName);
		if (page == null) {
			 String msg = StringUtil.printf(
			                  Res.getString("DataPageBuilder.1"), pageName);
			 builderCall.addMessage(BuilderCall.SEVERITY_ERROR,msg);
			 return;
		}

		// Resolve the full variable path
		variable = DataServiceUtils.getVariablePath(webApp,variable);

		// preparePageReference is guarded by prePageReferenceDone. If the earlier call already
		// ran, this one returns at once.
		preparePageReference();

		// Download/create variables
		variable = createVariables(variable);
		variable = PageVariableAssociatorImpl.cleanUpVariableName(variable);
		// Variable paths containing '*' are not looked up, so they get no bean or collection
		// properties.
		if (variable.indexOf('*') == -1) {
			Variable varObj = webApp.getVariable(variable);
			if (varObj != null) {
				if (inputObjType != null && (inputObjType.equals("Bean") ||
				                             inputObjType.equals("Collection")))
				{
					// We have to update the variable's inputobject and property class names
					// to make this run-time
					String classname = builderInputs.getString("beanCollectionClassname", null);
					if (inputObjType != null) varObj.putProperty("inputObjectType", inputObjType);

					if (classname != null) {
						if (inputObjType.equals("Bean")) {
                            String vClassname = varObj.getObjectClassName();
                            if (vClassname != null && !vClassname.equals("java.lang.Object") && !vClassname.equals("Object")) {
                                classname = vClassname;
                            }
                        }
						varObj.putProperty("beanCollectionClassname", classname);
					}
					// Run-time validation options
					varObj.putProperty("BeanValidation", builderInputs.getString("BeanValidation", ""));

				}
			}
		}

		// Add the variable
		dataPageReference = (Container) page.associateVariable(variable,
		                                                       this.name,
		                                                       createTagsLocation);
		HTMLClassNameGenerator gen = new HTMLClassNameGenerator();
		dataPageReference.putBothProperties("HTMLClassNameGenerator",
		                                    gen);

		dataPageReference.putBothProperties("BuildUserInterface",createTagsB);
		dataPageReference.putProperty("inferTypeValidationFromSchema", inferTypeValidationFromSchema ? Boolean.TRUE : Boolean.FALSE);

		// Assign uniqueIDGenerationLevel property
        String uniqueIDStr = BSConfig.getProperty(UNIQUE_ID_LEVEL);
        // A missing property gives 0, and so does an unparsable one through safeParseInt's
        // default. For example, "2" gives 2.
        Integer uniqueIDLevel =
            (uniqueIDStr == null ? INTEGER_0 : new Integer(StringUtil.safeParseInt(uniqueIDStr, 0)));
        dataPageReference.putBothProperties("uniqueIDGenerationLevel", uniqueIDLevel);

		// When required checks are not inferred, every element under the reference, at any depth,
		// is marked not required.
		if (!inferRequiredValidationFromSchema) {
		    ContentTreeWalker tw = new ContentTreeWalker(dataPageReference);
		    Element child;
		    while ((child = tw.next()) != null) {
		        child.setIsRequired(false);
		    }
		}

		if (this.translateHTMLLabels) {
			dataPageReference.putProperty("TranslateHTMLLabels",Boolean.TRUE);
		}
		if (resourceKeyPrefix != null) {
			dataPageReference.putProperty("ResourceKeyPrefix",resourceKeyPrefix);
		}


		if (htmlTemplate != null) {
			// Store template and page generator
			// This gives the DataPage the information it needs to include
			//  the template during runtime page processing
			dataPageReference.putBothProperties("HTMLTemplate", htmlTemplate);
			dataPageReference.putBothProperties("PageGenerator", getPageGenerationAgent());

			// Get the stylesheet from the template and use as primary page stylesheet
			String ss = getThemeString(name, "DataPage_StyleSheetOverride", null);
			if ( ss == null )
			    ss = builderInputs.getString("StyleSheetOverride", null);
			if ( ss == null )
			    ss = htmlTemplate.getStyleSheetReference(false);
            if (ss != null) {
                page.setPrimaryStyleSheet(ss);
            }
        }
		
		// Escaping is on unless the property is explicitly false.
		boolean escapeOutputText = BSConfig.getPropertyBoolean(
                "valvatia.security.escapeOutputText", true);
		dataPageReference.putBothProperties("EscapeOutputText", new Boolean(escapeOutputText));



		// Add the settings we want to save to the element itself
		addSettingsToChildren(dataPageReference);


		// Write template file if we're using one to contain markup
		if (createTags) {
			// A missing insertion node gives a level 2 message. The message wording depends on
			// whether a location was given.
			insertionNode = dataPageReference.getNode();
			if (insertionNode == null) {
				if (createTagsLocation == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
							  					Res.getString("_Location_for_New"));
				} else {
					// If location specified, and no node returned, it's a problem
					String msg = StringUtil.printf(Res.getString("DataPageBuilder.0")
               	   , createTagsLocation);
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
				}
			}
		}

		// DEBUG
		if ((debugEvenIfOnServer || genContext.isDesignTime()) && debugDataPage>0) {
			pageReference = helper.getPageReference(pageName);
			System.out.println(
			    Res.getString("DataPageBuilder.---------------------_Finished_Data_Page_-_Construction_35"));
			System.out.println(pageReference);
			System.out.println("----------------------------------------");
		}

		// Add "runtime option to use Theme" when user checks "Use Markup"
		if (genContext.isDesignTime() && builderInputs.getBoolean("UseTheme", false)){
		    Theme.addThemeOverride(webApp, this.name, "DataPage_HTMLTemplate");
		    Theme.addThemeOverride(webApp, this.name, "DataPage_StyleSheetOverride");
		}
	} // end doBuilderCallConstruction()

	/**
	 * This makes preparePageReference run at most once per instance, even though both Construction
	 * paths call it.
	 */
	private boolean prePageReferenceDone = false;

	private void preparePageReference() {
		// Check for already done
		if (prePageReferenceDone) {
			return;
		}
		// Can only do once
		prePageReferenceDone = true;

		// Set pageReference
		pageReference = AutomationHelper.getPageReference(page);

		// Only rename and annotate a page reference created by this builder call
		BuilderCall pageBuilderCall = pageReference.getBuilderCall();
		// The page reference is renamed and given the Page gen element only when this builder call
		// created it. References made by another call keep their own name.
		if (pageBuilderCall == builderCall) {
            if (name != null) {
                pageReference.setName(name);
            }

            // Store genElement for Page in pageReference
            if (genContext.isDesignTime()) {
                GenElement genElement = WebAppGenHandler.
                    getWebAppGenElement(genContext.getGenContainer());
                if (genElement != null) {
                    genElement = genElement.getChildElement("Page", page.getName());
                    if (genElement != null) {
                        pageReference.putBothProperties("PageGenElement",
                                                                   genElement);
                    }
                }
            }
		}

		// Since the generated code checks only for null for the validationMethod,
		// an empty string would cause error; so, make sure it's always null
		// if there's no method name.
		if ("".equals(validationMethod)) {
			validationMethod = null;
		}


		// Local properties are for this page's runtime settings; the others are stored with
		// putBothProperties. A value already present, such as one the user set, is never
		// overwritten, and a null value is never stored.
		putIfBlank(pageReference, "ValidationMethod", validationMethod, true);
		putIfBlank(pageReference, "SkipPostSaveMethodIfErrors", skipPostSaveIfErrors, true);
		putIfBlank(pageReference, "ValidationSuccessAction", validationSuccessAction, true);
		putIfBlank(pageReference, "ValidationFailureAction", validationFailureAction, true);
		putIfBlank(pageReference, "CombinedErrorLocation", combinedErrorLocation, true);
		putIfBlank(pageReference, "DisableEventHandler", disableEventHandler, true);
		putIfBlank(pageReference, "InitializeInputsWhen", initializeInputsWhen, true);
		putIfBlank(pageReference, "LabelTranslateTable",translateTable, false);


		// Runtime html label translation
		if (this.runtimeHTMLLabels) {
			// Make sure we use the resource variable name created by LocalizedResourceBuilder, as well as the resource bundle name used
			// by that localized resource variable.
			putIfBlank(pageReference, "LabelTranslateVariable",resourceVariableName, false);
		}
		if (this.translateHTMLLabels) {
			putIfBlank(pageReference, "TranslateHTMLLabels",Boolean.TRUE, false);
		}

		if (htmlTemplate != null) {
			// This gives the DataPage the information it needs to include
			//  the template during runtime page processing
			putIfBlank(pageReference, "HTMLTemplate", htmlTemplate, false);
			putIfBlank(pageReference, "PageGenerator", getPageGenerationAgent(), false);
		}

	}

	/**
	 * Put a value in an element only if it's not already put there. Key is the
	 * name of the property which may be assigned a value by the user and we
	 * don't want _our_ value to overwrite theirs. Also, value should already be
	 * a Java object, eg. true is a Boolean, not a String.
	 *
	 * If local == true, store locally, otherwise like putBothProperties
	 **/
	private static void putIfBlank(Element element, String key, Object value, boolean local)
	{
		// A null value never stores anything, so unset builder inputs leave the property
		// untouched.
		if (value != null)
		{
			Object oldValue = element.getProperty(key);
			if (oldValue == null)
			{
				if (local) {
					element.putLocalProperty(key, value);
				} else {
					element.putBothProperties(key, value);
				}
			}
		}
	}

	protected void addSettingsToChildren(Container dataPageReference)
	{
		// Set property for whether we should generate any labels at all
		dataPageReference.putProperty("GenerateLabels",generateLabels ? Boolean.TRUE : Boolean.FALSE);

		// Apply the page settings to each child
		Iterator iter = dataPageReference.getChildren().iterator();
		// Only direct children of the container get these settings; deeper descendants are not
		// visited here.
		while (iter.hasNext())
		{
			Element element = (Element) iter.next();
			element.putBothProperties("BuildUserInterface",createTagsB);
			element.putBothProperties("AutomationHelper",helper);
			element.putBothProperties("InputOutputType", new Integer(pageType));

			// Runtime clear data on submission
			element.setClearVariableBeforeSaving(clearDataBeforeSaving);

			element.putBothProperties("InferInputType", new Boolean(inferControlType));
			element.putBothProperties("EnumType", new Integer(enumeratedControlType));
			element.putBothProperties("EnumeratedOptions", new Integer(enumeratedOptions));

			// The translate table is applied only when both a resource variable name and a table
			// exist. checkTranslateTable can set the name while leaving the table null.
			if (resourceVariableName != null && translateTable != null)
			{
				element.putBothProperties("LabelTranslateTable",translateTable);
				if (runtimeHTMLLabels)
				{
					element.putBothProperties("LabelTranslateVariable",resourceVariableName);
				}
			}

			// In addition to not generating at all for the page
			element.putProperty("GenerateLabels",generateLabels ? Boolean.TRUE : Boolean.FALSE);

            Integer nameLevel;
			// With AddNames the level is SN_RARELY; any other choice gives SN_USUALLY.
			if (addNames)
                nameLevel = new Integer(Element.SN_RARELY);
			else
                nameLevel = new Integer(Element.SN_USUALLY);
			element.putBothProperties("NameLevel",
			                            nameLevel);


			element.putBothProperties("RequiredPromptPlacement",new Integer(requiredPromptPlacement));
			element.putBothProperties("ValidationErrorPlacement",new Integer(validationErrorPlacement));
			element.putBothProperties("RequiredPrompt",requiredPromptText);

		}
	}


	/**
	 * PostConstruction phase work: writes the requested export files at design time.
	 */
	protected void doBuilderCallPostConstruction() {
		pageReference = AutomationHelper.getPageReference(page);

		// If it returns null at this point, then we have no PageReference.
		// Don't crash here. Just return.
		if (pageReference == null) {
            return;
		}

		if (genContext.isDesignTime()) {
			saveFiles();
		}
	}


    protected static Writer createJSPFilterWriter(String className,
                                                  Writer wrappedWriter)
        throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, Exception
    {
        Class theClass = null;
        Constructor theConstructor = null;
        Writer classInstance = null;

        try {
            // try looking for the class as a straight dotted-class name
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // fall back to the service class loader
            ClassLoader cl = ServiceClassLoader.getInstance();
            theClass = cl.loadClass(className);
        }

        // The filter class must extend Writer and declare a constructor that takes a single
        // Writer. Otherwise getDeclaredConstructor throws, or the exception below is thrown with
        // the class name.
        if (java.io.Writer.class.isAssignableFrom(theClass)) {
            Class constructorArgs[] =  new Class[1];
            constructorArgs[0] = Writer.class;

            theConstructor = theClass.getDeclaredConstructor(constructorArgs);
            Object initargs[] = new Object[1];
            initargs[0] = wrappedWriter;

            classInstance = (Writer)theConstructor.newInstance(initargs);
            return classInstance;
        }
        else {
            String format = Res.getString("DataPageBuilder.Not_Assignable_To_Writer");
            String message = StringUtil.printf(format, className);
            throw new Exception(message);
        }
    }

	protected static Writer getHTMLWriter(BuilderCall builderCall, File file)
	throws IOException
	{
		// If the file cannot be opened, the IOException propagates to the caller. Any failure
		// while building the filter only adds a message, and the plain FileWriter is returned
		// unfiltered.
		Writer writer = new FileWriter(file);

		// Wrap the writer in the configured JSP filter class, if any
		String jspFilterClass = BSConfig.getProperty(
						 "valvatia.datapage.defaultjspfilterclass",
						 null);
		try {
			if (jspFilterClass != null && jspFilterClass.trim().length() > 0) {
				writer = createJSPFilterWriter(jspFilterClass, writer);
			}
		}
		catch (ClassNotFoundException cnfe) {
			LogEvent.writeLogEntry(
				Severity.WARNING,
				Component.MODEL,
				cnfe);

            String format = Res.getString("DataPageBuilder.JSP_Filter_ClassNotFoundException");
			String message = StringUtil.printf(format, jspFilterClass);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
		}
		catch (NoSuchMethodException nsme) {
			LogEvent.writeLogEntry(
				Severity.WARNING,
				Component.MODEL,
				nsme);
            String format = Res.getString("DataPageBuilder.JSP_Filter_NoSuchMethodException");
			String message = StringUtil.printf(format, jspFilterClass);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
		}
		catch (Exception e) {
			LogEvent.writeLogEntry(
				Severity.WARNING,
				Component.MODEL,
				e);
            String format = Res.getString("DataPageBuilder.JSP_Filter_Exception");
			String message = StringUtil.printf(format,
											   jspFilterClass,
											   e.getClass().getName(),
											   e.getMessage());
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
		}

		return writer;
	}

	protected void saveFiles() {

		// Each export input is cleared before exporting, so a file is written once per request,
		// not on every regeneration.
		String filename = builderInputs.getString ("CreateSampleHTML",null);
		if (filename != null && filename.length() != 0) {
			// reset UI
			builderInputs.setString("CreateSampleHTML",null);
			exportHTML(page,webApp,filename,builderCall,null);
		}

		filename = builderInputs.getString ("CreateResourceBundle",null);
		if (filename != null && filename.length() != 0) {
			// reset
			builderInputs.setString("CreateResourceBundle",null);
			exportResourceBundle(page,webApp,filename,builderCall);
		}

		filename = builderInputs.getString ("CreateFieldList",null);
		if (filename != null && filename.length() != 0) {
			builderInputs.setString("CreateFieldList",null);
			exportFieldList(page,webApp,filename,builderCall);
		}
	}

	public static void exportFieldList(Page page, WebApp webApp,
					 String filename, BuilderCall builderCall) {
		// Set up data
		AutomationHelper automationHelper = new AutomationHelper(webApp);
		PageReference pageReference =
		   automationHelper.getPageReference(page.getName());

		String data = buildFieldListString(pageReference);

		// Write to disk
		filename = StringUtil.fixUpFilename(filename,".txt");
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			writer.write(data);
			writer.flush();
		} catch (Exception ex) {
			PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ex) {
					PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
				}
			}
		}
	}

	public static void exportResourceBundle(Page page, WebApp webApp,
					 String filename, BuilderCall builderCall) {
		// Set up data
		AutomationHelper automationHelper = new AutomationHelper(webApp);
		PageReference pageReference =
		   automationHelper.getPageReference(page.getName());

		String data = buildResourceBundleString(pageReference);

		// Write to disk
		filename = StringUtil.fixUpFilename(filename,".properties");
		FileWriter writer = null;
		try {
			writer = new FileWriter(filename);
			writer.write(data);
			writer.flush();
		} catch (Exception ex) {
			PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ex) {
					PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
				}
			}
		}
	}
	public static void exportHTML(Page page, WebApp webApp,
	                              String filename, BuilderCall builderCall, String pagePath) {
		IXml data = null;
		if (pagePath == null) {
			data = page.getContents();
		} else {
			if ("Page".equalsIgnoreCase(pagePath)) {
				// Get first container
				List list = page.getPageDataContainers();
				DataPageReference item = (DataPageReference) list.get(0);

				data = item.getWrappingNode();
			} else {
				AutomationHelper helper = new AutomationHelper(webApp);
				Element element = helper.findElement(pagePath);
				if (element != null) {
					data = element.getWrappingNode();
				}
			}
		}
		// An empty "html" root is substituted when nothing was found, so the check below always
		// passes.
		if (data == null) {
			data = XmlUtil.create("html");
		}
		if (data != null) {
			Writer writer = null;

			// Write to disk
			filename = StringUtil.fixUpFilename(filename,".html");
			File file = new File(filename);
			try {
				writer = getHTMLWriter(builderCall, file);
				// These are static flags on XmlElement, so they affect all HTML writing until the
				// finally block restores them to false and true.
				XmlElement.setExcludeHtmlWrapper(true);
				XmlElement.setIsInDesigner(false);
	        	// A "contents" root is not written itself; only its child elements are written,
	        	// each followed by a newline.
	        	if (data.getName().equalsIgnoreCase("contents")) {
	        		for (IXml child = data.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
	        			child.writeHtml(writer);
	        			writer.write("\n");
	        		}
	        	} else {
	        		data.writeHtml(writer);
	        	}
				writer.flush();
			} catch (Exception ex) {
				PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
			} finally {
				XmlElement.setExcludeHtmlWrapper(false);XmlElement.setIsInDesigner(true);
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception ex) {
						PageVariableAssociatorImpl.addFileExceptionMessage(builderCall,ex,filename);
					}
				}
			}
		}
	}

	protected static String buildResourceBundleString(PageReference pageReference)
	{
		StringBuffer result = new StringBuffer();
		ContentTreeWalker tw = new ContentTreeWalker(pageReference);
		while (tw.getCurrent() != null) {
			Element element = tw.getCurrent();
			String label = element.getUntranslatedLabel();
			// Each non-empty label gives one line of the form prefix, safe XML name of the label,
			// "=", then the raw label. An element with no ResourceKeyPrefix gives no prefix.
			if (label != null && label.length() != 0) {
				String normalized = StringUtil.getSafeXMLName(label);
				String prefix = element.getStringProperty("ResourceKeyPrefix",null);
				if (prefix != null) {
					result.append(prefix);
				}
				result.append(normalized);
				result.append('=');
				result.append(label);
				// Bundle lines always end in CRLF, whatever the platform. The field list below
				// uses the platform line separator instead.
				result.append("\r\n");
			}
			tw.next();
		}

		// Add the runtime error message strings
		result.append(new StringBuilder().append("\r\n")
		                      .append("ErrorMessage.Boolean")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_BOOLEAN)
		                      .append("\r\n")
		                      .append("ErrorMessage.DateTime")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_DATETIME)
		                      .append("\r\n")
		                      .append("ErrorMessage.FloatingPoint")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_FLOATINGPOINT)
		                      .append("\r\n")
		                      .append("ErrorMessage.Integer")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_INTEGER)
		                      .append("\r\n")
		                      .append("ErrorMessage.Required")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_REQUIRED)
		                      .append("\r\n")
		                      .append("ErrorMessage.Long")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_LONG)
		                      .append("\r\n")
		                      .append("ErrorMessage.Byte")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_BYTE)
		                      .append("\r\n")
		                      .append("ErrorMessage.DateCompare")
		                      .append("=")
		                      .append(StandardFormatter.ERROR_DATECOMPARE)
		                      .append("\r\n")
		                      .append("ErrorMessage.ErrorIntro")
		                      .append("=")
		                      .append(PageAutomationRuntime.ERROR_INTRO)
		                      .append("\r\n")
		          .toString());

		return result.toString();
	}

	protected static String buildFieldListString(PageReference pageReference)
	{
		StringBuffer result = new StringBuffer();
		ContentTreeWalker tw = new ContentTreeWalker(pageReference,
		                           new ContentTreeWalker.VisibleContainerFilter());
		String newLine = System.getProperty("line.separator");
		while (tw.getCurrent() != null) {
			Element element = tw.getCurrent();
			if (element instanceof Leaf) {
				String required = "";
				boolean validated = element.getValidateErrorNode() != null;
				// A leaf whose parent has display mode 3 lists Header names instead of label
				// names.
				if (3 ==
					    element.getParent().getDisplayMode())
				{
					if (validated) {
						// For a validated element "Age", this writes "Age, AgeHeader,
						// Age_RequiredPrompt, Age_ValidationError".
						result.append(StringUtil.printf("{0}, {0}Header, {0}_RequiredPrompt, {0}_ValidationError",
						                                element.getName())+newLine);
					} else {
						result.append(StringUtil.printf("{0},{0}Header",
						                                element.getName())+newLine);
					}
				} else {
					if (validated) {
						result.append(StringUtil.printf("{0}, {0}label, {0}_RequiredPrompt, {0}_ValidationError",
						                                element.getName())+newLine);
					} else {
						result.append(StringUtil.printf("{0}, {0}label",
						                                element.getName())+newLine);
					}
				}
			} else if (element.isRepeated()) {
				result.append(StringUtil.printf("{0}, {0}_Repeat",
				                                element.getName())+newLine);
			}
			tw.next();
		}
		return result.toString();
	}

	protected void checkTranslateTable(){
		// The comparisons here ignore case, unlike the exact checks in gatherBuilderInputs.
		if (localizedResource.equalsIgnoreCase(Fields.LRVAL_NoLocalizedResource)){
			return;
		}

		// If they didn't ask us to build a new resource bundle
		// we should look for the variable created by a
		// LocalizedResource BuilderCall.
		if (!localizedResource.equalsIgnoreCase(Fields.LRVAL_AddNew)) {
			Variable translateVar = webApp.getVariable(localizedResource);
			if (translateVar == null) {
				String msg = StringUtil.printf(Res.getString("DataPageBuilder.Could_not_find_Localized_Resource_named___{0}.____The_BuilderCall_which_defines_it_must_precede_this_one._198"),localizedResource);
				// A missing localized resource variable adds a level 2 message, and no translate
				// table is set.
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
			} else {
				// resourceVariableName is set even when the variable's value is null. In that case
				// only the empty-resource message is added.
				translateTable = (IXml) translateVar.getValue();
				resourceVariableName = localizedResource;
				// Check property
				if (StringUtil.equals((String)translateVar.getProperty("wpf.runtimeLocalizationEnabled"),
						 "true"))
				{
					runtimeHTMLLabels = true;
				}
				if (translateTable == null) {
					String msg = StringUtil.printf(Res.getString("DataPageBuilder.Localized_Resource_named___{0}___was_empty._199"),localizedResource);
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
				}
			}


		} else {
			// No resource bundle file requested but a bundle name given:
			// create a localized resource for this page.
			String filename = builderInputs.getString("CreateResourceBundle",null);
			// A new localized resource is built only when no resource bundle file is to be written
			// and a non-empty bundle name was given.
			if ((filename == null || filename.length() == 0) && resourceBundleName != null && resourceBundleName.length() != 0) {
			    Variable existingLocaleInfo = webApp.getVariable("LocaleInfo");
			    if (existingLocaleInfo != null && StringUtil.equals((String)existingLocaleInfo.getProperty("wpf.runtimeLocalizationEnabled"),
			            "true"))
			    {
			        runtimeHTMLLabels = true;
			    }
			    LocalizedResource resource = new LocalizedResource(this.builderCall,
			                                                       this.genContext);
			    // The variable name is the page name plus "Translate", made unique within the
			    // WebApp. For example, "Order" gives "OrderTranslate" or a unique variant of it.
			    resourceVariableName = this.webApp.generateUniqueName(DataPageBuilder.makeResourceBundleName(name));
			    resource.setName(resourceVariableName);
			    resource.setResourceBundleName(resourceBundleName);
			    resource.setCountry(country);
			    resource.setLanguage(language);
			    resource.setLocaleKey(localeKey);
			    resource.setCreateVariableFromName(true);
			    resource.setEnableRuntimeLocalization(runtimeHTMLLabels);
			    resource.invokeBuilder();
				// Now get the resource bundle variable
				translateTable = (IXml) webApp.getVariable(resourceVariableName).getValue();
			}
		}
	}

	public static String makeResourceBundleName(String name) {
	    return name + "Translate";
	}

	/**
	 * Creates variable contents from the page elements
	 * which have a "name" attribute.
	 */
	protected IXml makeXmlFromPage(String source) {
		IXml result = XmlUtil.create("Elements");

		// Get type of data contained in view
		boolean getAll = source.equals(Fields.VARVAL_CREATEVAR_FROMALL);
		boolean getSpans = source.equals(Fields.VARVAL_CREATEVAR_FROMSPAN);

		// Get top element
		IXml contents = page.getContents();

		// Walk tree looking for named elements only
		XmlTreeWalker walker = new XmlTreeWalker(contents);

		IXml node;
		while ((node = walker.getCurrent()) != null) {
			// The walker is advanced before the current node is examined, so each node is read
			// from the local copy.
			walker.getNext();

			// Does it have name attribute?
			String name = node.getAttribute("name");
			if (name!= null && name.length() != 0) {
				// All, input or span for value or text?
				String value = node.getAttribute("value");
				// A non-empty value attribute wins over the element text. A named node with
				// neither becomes an empty child element. Duplicate names give duplicate children.
				if (value == null || value.length() == 0) {
					value = node.getText();
				}
				// FROMALL takes every named node. Input controls are always taken. FROMSPAN adds
				// only span elements that have no child elements.
				if (getAll || isInputType(node) ||
				        (getSpans && node.getName().equalsIgnoreCase("span") &&
				         node.getFirstChildElement() == null)) {
				    if (value != null && value.length() != 0) {
                        result.addChildWithText(name,value);
                    } else {
                        result.addChildElement(name);
                    }
				}
			}
		}

		return result;
	}

	private static boolean isInputType(IXml node) {
		String tag = node.getName();
		if (tag.equalsIgnoreCase("input")) {
			String type = node.getAttribute("type");
			if (type != null) {
				// Button and submit inputs are excluded. An input with no type attribute still
				// counts as an input.
				if (type.equalsIgnoreCase("button")||type.equalsIgnoreCase("submit")) {
					tag = "";
				}
			}
		}
		return (tag.equalsIgnoreCase("input") ||
			    tag.equalsIgnoreCase("select") ||
			    tag.equalsIgnoreCase("textarea"));
	}

	/**
	 * Create a variable for the data page if the user asked us to, either
	 * from a schema or from the page HTML, and return its name.
	 * Otherwise return the given variable name.
	 */
	protected String createVariables(String source) {
		String result = source;
		if (source.startsWith(Fields.VARVAL_PREFIX_SCHEMAS)) {
			// Extract info
			source = source.substring(Fields.VARVAL_PREFIX_SCHEMAS.length()+1);
			if (newVarName == null || newVarName.length() == 0) {
				// The default name is the page name plus "_Variable", made unique. For example,
				// "Edit" gives "Edit_Variable" or a unique variant of it.
				newVarName = webApp.generateUniqueName(this.pageName + "_Variable");
			}
			// Create it!
			Variable var = webApp.addVariable(newVarName,"XMLData");
			var.setSchemaPath(source);
			result = newVarName;
		} else if (source.startsWith(Fields.VARVAL_PREFIX_CREATEVAR)) {
			if (newVarName == null || newVarName.length() == 0) {
				newVarName = webApp.generateUniqueName(this.pageName + "_Variable");
			}
			Variable var = webApp.addVariable(newVarName,"XMLData");

			IXml varContents = makeXmlFromPage(source);
			var.setValue(varContents);
			result = newVarName;
		}

		return result;
	}


	/**
	 * Reparses the node fully if it is not inside an already reparsed node
	 * and it or any of its descendants is a CDATA section.
	 */
	protected void reparseNode(IXml node)
	{
		try
		{
			boolean needsReparse = true;
			Iterator iter = parsedNodes.iterator();
			while (iter.hasNext())
			{
				IXml parsedNode = (IXml) iter.next();
				// needsReparse ends up false as soon as any previously reparsed node contains this
				// one. Inside an already reparsed subtree, a second full reparse is never done.
				needsReparse = !XmlUtil.isContainedWithin(node,parsedNode);
				if (!needsReparse) {
					break;
				}
			}

			if (needsReparse)
			{
				XmlTreeWalker tw = new XmlTreeWalker(node);
				IXml tNode = tw.getCurrent();
				while (tNode != null)
				{
					// Every node in the subtree is cast to XmlElement. A CDATA section anywhere
					// below the node is enough to trigger the full reparse.
					needsReparse = ((XmlElement)tNode).getIsCdata();
					if (needsReparse) {
						break;
					}
					tNode = tw.getNext();
				}
			}

			if (needsReparse)
			{
				// The node is recorded only after a reparse, so later calls on its descendants are
				// skipped by the loop above. Any Throwable from this work is rethrown wrapped in a
				// WrappedException.
				ImportedPageBuilder.reparseNodeFully(node);
				parsedNodes.add(node);
			}

		}
		catch (Throwable ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 * Translate Java class names to standard schema types
	*/

	protected static Map translateJavaClassToSchemaType;
	static {
		// Byte, Character, Object and Date map to string. Long maps to integer, and Double and
		// Float both map to float.
		Map javaTypes = new HashMap();
		javaTypes.put(String.class , TYPE_STRING);
		javaTypes.put(Byte.class , TYPE_STRING);
		javaTypes.put(byte.class , TYPE_STRING);
		javaTypes.put(Character.class , TYPE_STRING);
		javaTypes.put(char.class , TYPE_STRING);
		javaTypes.put(Boolean.class , TYPE_BOOLEAN);
		javaTypes.put(boolean.class , TYPE_BOOLEAN);
		javaTypes.put(Double.class, TYPE_FLOATINGPOINT);
		javaTypes.put(double.class, TYPE_FLOATINGPOINT);
		javaTypes.put(Float.class, TYPE_FLOATINGPOINT);
		javaTypes.put(float.class, TYPE_FLOATINGPOINT);
		javaTypes.put(Integer.class , TYPE_INTEGER);
		javaTypes.put(int.class , TYPE_INTEGER);
		javaTypes.put(Long.class , TYPE_INTEGER);
		javaTypes.put(long.class , TYPE_INTEGER);
		javaTypes.put(Object.class, TYPE_STRING);
		javaTypes.put(Date.class, TYPE_STRING);
		translateJavaClassToSchemaType = javaTypes;
	}

	/**
	 * Returns true if the class is a known schema simple type
	 * @param c alleged java class
	 * @return boolean true if it's a known schema simpleType
	 */
	public static boolean isSimpleType(Class c) {
		// Object.class is in the map, so it counts as a simple type.
		Object value = translateJavaClassToSchemaType.get(c);
		if (value == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Translate Valvatia variable types to standard schema types
	*/

	protected static Map translateValvatiaTypeToSchemaType;
	static {
		Map valvatiaTypes = new HashMap();
		// The keys are variable type names and are matched case-sensitively.
		valvatiaTypes.put("Boolean" , TYPE_BOOLEAN);
		valvatiaTypes.put("Double", TYPE_FLOATINGPOINT);
		valvatiaTypes.put("Float", TYPE_FLOATINGPOINT);
		valvatiaTypes.put("Integer" , TYPE_INTEGER);
		valvatiaTypes.put("Long" , TYPE_INTEGER);
		valvatiaTypes.put("Object", TYPE_STRING);
		valvatiaTypes.put("String", TYPE_STRING);
		translateValvatiaTypeToSchemaType = valvatiaTypes;
	}
	
	/**
	 * Creates a new instance of this builder
	 *
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		// Each instance starts with fresh per-call state, including prePageReferenceDone.
		return new DataPageBuilder();
	}

	/**
	 * This is set by checkTranslateTable and read by preparePageReference and
	 * addSettingsToChildren. It stays null unless a localized resource was found or created.
	 */
	private String resourceVariableName = null;

}
