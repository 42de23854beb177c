/*
 * Turns a web application model into a portlet during generation. In an ordinary phase,
 * doBuilderCall reads the builder inputs and publishes portlet metadata as external model
 * properties. It works out which portlet modes are on from profile-set inputs and page or model
 * choices, stores a hidden PortletInfo variable, declares window and title events and adds a
 * helper chosen by container type. It then defers itself to PostConstruction, where preference
 * inputs are merged into a Preferences XML held as a GenContext attribute (the same one the static
 * addPreference fills) and the merged result is exported. The container type comes from an
 * attribute of the servlet request stored in the context.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.LinkedModelBuilder;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

public class PortletAdapterBuilder
implements WebAppBuilder,IExemplar {
  /**
   * Serves both as the input name for the portlet name and as the child element name looked up
   * inside preference and init-parameter XML.
   */
  private static final String FIELD_NAME = "Name";
  private static final String FIELD_USERHELP = "UserHelpFile";
  private static final String FIELD_EDIT_PAGE_TYPE = "CustomEditPageType";
  private static final String FIELD_EDIT_PAGE = "EditPage";
  private static final String FIELD_CUSTOM_EDIT_MODEL = "CustomEditModel";

  private static final String FIELD_EDIT_DEFAULTS_PAGE_TYPE = "CustomEditDefaultsPageType";
  private static final String FIELD_EDIT_DEFAULTS_PAGE = "EditDefaultsPage";
  private static final String FIELD_CUSTOM_EDIT_DEFAULTS_MODEL = "CustomEditDefaultsModel";

  private static final String FIELD_CONFIGURE_PAGE = "ConfigurePage";
  private static final String FIELD_CONFIGURE_PAGE_TYPE = "CustomConfigurePageType";
  private static final String FIELD_CUSTOM_CONFIGURE_MODEL = "CustomConfigureModel";
  /**
   * The public FIELD_ constants below double as builder input names and as keys of the external
   * model properties this builder publishes.
   */
  public static final String FIELD_REQUIRES_CONFIGURATION = "RequiresConfiguration";

  public static final String FIELD_PORTLET_NAME = "PortletName";
  public static final String FIELD_PORTLET_TITLE = "PortletTitle";
  public static final String FIELD_PORTLET_SHORT_TITLE = "PortletShortTitle";
  public static final String FIELD_PORTLET_KEYWORDS = "PortletKeywords";
  public static final String FIELD_PORTLET_DESC = "PortletDescription";
    public static final String FIELD_PORTLET_MODE_EDIT = "PortletModeEdit";
    public static final String FIELD_PORTLET_MODE_EDIT_DEFAULTS = "PortletModeEditDefaults";
    public static final String FIELD_PORTLET_MODE_CONFIG = "PortletModeConfig";
    public static final String FIELD_PORTLET_MODE_HELP = "PortletModeHelp";
  public static final String FIELD_PORTLET_MODE_HELP_PAGE = "PortletModeHelpPage";
    public static final String FIELD_PORTLET_DEFAULT_LOCALE = "PortletDefaultLocale";
    public static final String FIELD_PORTLET_ADDITIONAL_LOCALES = "PortletAdditionalLocales";
  public static final String FIELD_TEST_PORTAL_PAGE = "TestPortalPage";
  public static final String FIELD_PORTLET_EDIT_VALUES_PROFILE_SETS = "PortletEditValues";
  public static final String FIELD_PORTLET_EDIT_EXPLICIT_PROFILE_SETS = "PortletEditExplicit";
  public static final String FIELD_PORTLET_EDIT_DEFAULTS_VALUES_PROFILE_SETS = "PortletEditDefaultsValues";
  public static final String FIELD_PORTLET_EDIT_DEFAULTS_EXPLICIT_PROFILE_SETS = "PortletEditDefaultsExplicit";
  public static final String FIELD_PORTLET_CONFIG_VALUES_PROFILE_SETS = "PortletConfigValues";
  public static final String FIELD_PORTLET_CONFIG_EXPLICIT_PROFILE_SETS = "PortletConfigExplicit";
  public static final String FIELD_PORTLET_PREFS = "PortletPreferences";
  public static final String FIELD_PUBLIC_RENDER_PARAMETERS = "PublicRenderParameters";
  public static final String FIELD_PORTLET_INITPARAMS = "PortletInitParameters";
  public static final String PORTLET_MODEL = "PortletModel";
  /**
   * Prefix of per-profile-set inputs: an input named "ProfileSet_Sales" whose value is "entries"
   * puts profile set Sales into the edit-mode remapped group, because findProfileSetInputs strips
   * this prefix and compares the value to a PSREMAP_ constant ignoring case.
   */
  public static final String FIELD_PROFILESET = "ProfileSet_";
    
  public static final String PSREMAP_NONE = "None";
  public static final String PSREMAP_ENTRIES = "Entries";
  public static final String PSREMAP_SINGLE = "Single";

  public static final String PSREMAP_EDIT_DEFAULTS_ENTRIES = "EditDefaultsEntries";
  public static final String PSREMAP_EDIT_DEFAULTS_SINGLE = "EditDefaultsSingle";

  public static final String PSREMAP_CONFIGURE_ENTRIES = "ConfigureEntries";
  public static final String PSREMAP_CONFIGURE_SINGLE = "ConfigureSingle";

  /**
   * Name of the hidden web app variable whose value is the PortletInfo built in doBuilderCall.
   */
  public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";
  /**
   * Name under which the imported help page is created and then looked up to hide it.
   */
  public static final String PORTLET_HELP_PAGE = "_gen_user_help_page";
    
  public static final String PORTLET_HELPER_NAME = "portletHelper";


  /**
   * Runs once in the main generation phase and, because it defers itself at the end, again in
   * PostConstruction, where the first branch handles preferences only.
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

    String phase = genContext.getGenerationPhase();
    // In the deferred pass, any preferences added earlier through addPreference are already in the
    // shared DOM, so merging the inputs and exporting here captures all of them.
    if ("PostConstruction".equals(phase)) {
      //merge preferences into one place.
      IXml prefs = builderInputs.getXml(FIELD_PORTLET_PREFS, null);
      if (prefs != null) {
        // Inputs are merged only when at least one Name element exists, so an empty preference
        // table adds nothing.
        if (prefs.findElement("//"+FIELD_NAME) != null) {
          addPreferences(genContext, prefs);
        }
      }
        // Export runs even without preference inputs; if no preferences DOM was ever created,
        // exportPreferences publishes nothing.
        exportPreferences(genContext);
    } else {
        String userHelpFile = builderInputs.getString(FIELD_USERHELP, null);
        String editPageType = builderInputs.getString(FIELD_EDIT_PAGE_TYPE, null);
        String editPageName = builderInputs.getString(FIELD_EDIT_PAGE, null);
        String customEditPageModel = builderInputs.getString(FIELD_CUSTOM_EDIT_MODEL, null);

        String editDefaultsPageType = builderInputs.getString(FIELD_EDIT_DEFAULTS_PAGE_TYPE, null);
        String editDefaultsPageName = builderInputs.getString(FIELD_EDIT_DEFAULTS_PAGE, null);
        String customEditDefaultsPageModel = builderInputs.getString(FIELD_CUSTOM_EDIT_DEFAULTS_MODEL, null);

        String configurePageType = builderInputs.getString(FIELD_CONFIGURE_PAGE_TYPE, null);
        String configurePageName = builderInputs.getString(FIELD_CONFIGURE_PAGE, null);
        String customConfigureModel = builderInputs.getString(FIELD_CUSTOM_CONFIGURE_MODEL, null);
        boolean requiresConfiguration = builderInputs.getBoolean(FIELD_REQUIRES_CONFIGURATION, false);

        // The empty-string default for additional locales makes the isEmpty check below skip that
        // property entirely.
        String defaultLocale = builderInputs.getString(FIELD_PORTLET_DEFAULT_LOCALE, "en");
        String additionalLocales = builderInputs.getString(FIELD_PORTLET_ADDITIONAL_LOCALES, "");
    
        // The portlet name falls back to the model name; at design time it is checked against
        // other models already publishing the same name.
        String portletName = builderInputs.getString(FIELD_NAME, webApp.getModelName());
        checkForDuplicatePortletName(genContext, webApp, builderCall, portletName);
    
        String portletTitle = builderInputs.getString(FIELD_PORTLET_TITLE, null);
        String portletShortTitle = builderInputs.getString(FIELD_PORTLET_SHORT_TITLE, null);
        String portletKeywords = builderInputs.getString(FIELD_PORTLET_KEYWORDS, null);
        String portletDescription = builderInputs.getString(FIELD_PORTLET_DESC, null);
        String testPortalPage = builderInputs.getString(FIELD_TEST_PORTAL_PAGE, null);
    
        // Model references are resolved before they are checked for existence, stored in
        // PortletInfo or recorded as dependencies.
        customEditPageModel = LinkedModelBuilder.resolveRelativeModelReference(customEditPageModel, webApp);
        customConfigureModel = LinkedModelBuilder.resolveRelativeModelReference(customConfigureModel, webApp);
        customEditDefaultsPageModel = LinkedModelBuilder.resolveRelativeModelReference(customEditDefaultsPageModel, webApp);
        try {
            // Optional metadata is published only when given; the test portal page is added
            // whatever its value, including null.
            genContext.addExternalModelProperty(PORTLET_MODEL, "true");
            genContext.addExternalModelProperty(FIELD_PORTLET_NAME, portletName);
            if (portletTitle != null)
                genContext.addExternalModelProperty(FIELD_PORTLET_TITLE, portletTitle);
            if (portletShortTitle != null)
                genContext.addExternalModelProperty(FIELD_PORTLET_SHORT_TITLE, portletShortTitle);
            if (portletKeywords != null)
                genContext.addExternalModelProperty(FIELD_PORTLET_KEYWORDS, portletKeywords);
            if (portletDescription != null)
                genContext.addExternalModelProperty(FIELD_PORTLET_DESC, portletDescription);
            genContext.addExternalModelProperty(FIELD_PORTLET_DEFAULT_LOCALE, defaultLocale);
            if (!StringUtil.isEmpty(additionalLocales)) {
                genContext.addExternalModelProperty(FIELD_PORTLET_ADDITIONAL_LOCALES, additionalLocales);
            }
            genContext.addExternalModelProperty(FIELD_TEST_PORTAL_PAGE, testPortalPage);

            // Each mode flag starts "false" and turns "true" when its profile-set groups are not
            // empty. Example: with no ProfileSet_ inputs but an imported edit page named, the edit
            // flag is first published as "false" and then added again as "true" further down.
            String portletModeEdit = "false";
            String portletModeEditDefaults = "false";
            String portletModeConfig = "false";

            // Only profile sets listed by the generation source are kept by findProfileSetInputs,
            // so inputs naming other sets are ignored.
            List<String> profileSetNames = genContext.getGenContainer().getGenerationSource().getProfileSetNames();
            
      // find the profile sets whose entries are remapped for the edit mode.
            Collection<ProfileSet> remappedPS = findProfileSetInputs(builderInputs, PSREMAP_ENTRIES, profileSetNames);

      // find the profile sets that are tied explicitly to the edit mode.
            Collection<ProfileSet> explicitPS = findProfileSetInputs(builderInputs, PSREMAP_SINGLE, profileSetNames);
            // Either a remapped or an explicit profile set is enough to enable edit mode.
            if (remappedPS.size() > 0 || explicitPS.size() > 0) {
                portletModeEdit = "true";
            }

            Collection<ProfileSet> remappedEditDefaultsPS = findProfileSetInputs(builderInputs, PSREMAP_EDIT_DEFAULTS_ENTRIES, profileSetNames);
            Collection<ProfileSet> explicitEditDefaultsPS = findProfileSetInputs(builderInputs, PSREMAP_EDIT_DEFAULTS_SINGLE, profileSetNames);
            if (remappedEditDefaultsPS.size() > 0 || explicitEditDefaultsPS.size() > 0) {
                portletModeEditDefaults = "true";
            }
      
            Collection<ProfileSet> remappedConfigurePS = findProfileSetInputs(builderInputs, PSREMAP_CONFIGURE_ENTRIES, profileSetNames);
            Collection<ProfileSet> explicitConfigurePS = findProfileSetInputs(builderInputs, PSREMAP_CONFIGURE_SINGLE, profileSetNames);
            if (remappedConfigurePS.size() > 0 || explicitConfigurePS.size() > 0) {
                portletModeConfig = "true";
            }
            genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT, portletModeEdit);
            genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT_DEFAULTS, portletModeEditDefaults);
            genContext.addExternalModelProperty(FIELD_PORTLET_MODE_CONFIG, portletModeConfig);

            // Depends only on the profile-set result for configure mode; requiresConfiguration is
            // still stored in PortletInfo below in every case.
            if ("true".equals(portletModeConfig)) {
                genContext.addExternalModelProperty(FIELD_REQUIRES_CONFIGURATION, String.valueOf(requiresConfiguration));
            }
    
      // add the list of names of the profile sets that are marked with each portlet mode.
            addProfileSetNames(genContext, remappedPS, FIELD_PORTLET_EDIT_VALUES_PROFILE_SETS);
            addProfileSetNames(genContext, explicitPS, FIELD_PORTLET_EDIT_EXPLICIT_PROFILE_SETS);

            addProfileSetNames(genContext, remappedEditDefaultsPS, FIELD_PORTLET_EDIT_DEFAULTS_VALUES_PROFILE_SETS);
            addProfileSetNames(genContext, explicitEditDefaultsPS, FIELD_PORTLET_EDIT_DEFAULTS_EXPLICIT_PROFILE_SETS);

            addProfileSetNames(genContext, remappedConfigurePS, FIELD_PORTLET_CONFIG_VALUES_PROFILE_SETS);
            addProfileSetNames(genContext, explicitConfigurePS, FIELD_PORTLET_CONFIG_EXPLICIT_PROFILE_SETS);

            // PortletInfo collects the same profile-set groups and the page or model choices, and
            // becomes the value of the hidden variable.
            PortletInfo portletInfo = new PortletInfo();
            portletInfo.setRemappedProfileSets(remappedPS);
            portletInfo.setExplicitProfileSets(explicitPS);

            portletInfo.setRemappedEditDefaultsProfileSets(remappedEditDefaultsPS);
            portletInfo.setExplicitEditDefaultsProfileSets(explicitEditDefaultsPS);

            portletInfo.setRemappedConfigureProfileSets(remappedConfigurePS);
            portletInfo.setExplicitConfigureProfileSets(explicitConfigurePS);

            portletInfo.setRequiresConfiguration(requiresConfiguration);

            // An imported page takes priority over a custom model, and each choice needs its name
            // input to be non-null. A custom edit model also becomes the edit defaults model when
            // no edit defaults type was given at all.
            if ("ImportedEditPage".equals(editPageType) && editPageName != null) {
                portletInfo.setEditPageName(editPageName);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT, "true");
            } else if ("CustomEditModel".equals(editPageType) && customEditPageModel != null) {
                // At design time a missing model only adds a warning; generation goes on with the
                // reference stored.
                checkModelExists(genContext, builderCall, customEditPageModel);
                portletInfo.setCustomEditPageModel(customEditPageModel);
                if (editDefaultsPageType == null) {
                    portletInfo.setCustomEditDefaultsPageModel(customEditPageModel);
                }
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT, "true");
                // The customizer model is recorded as a model dependency only at design time.
                if (genContext.isDesignTime()) {
                    genContext.addDependency("Model", customEditPageModel);
                }
            }

            // Choosing CustomEditDefaultsModel here replaces any edit defaults model copied from
            // the custom edit model above.
            if ("ImportedEditDefaultsPage".equals(editDefaultsPageType) && editDefaultsPageName != null) {
                portletInfo.setEditDefaultsPageName(editDefaultsPageName);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT_DEFAULTS, "true");
            } else if ("CustomEditDefaultsModel".equals(editDefaultsPageType) && customEditDefaultsPageModel != null) {
                checkModelExists(genContext, builderCall, customEditDefaultsPageModel);
                portletInfo.setCustomEditDefaultsPageModel(customEditDefaultsPageModel);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_EDIT_DEFAULTS, "true");
                if (genContext.isDesignTime()) {
                    genContext.addDependency("Model", customEditDefaultsPageModel);
                }
            }
      
            if ("ImportedConfigurePage".equals(configurePageType) && configurePageName != null) {
                portletInfo.setConfigurePageName(configurePageName);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_CONFIG, "true");
            } else if ("CustomConfigureModel".equals(configurePageType) && customConfigureModel != null) {
                checkModelExists(genContext, builderCall, customConfigureModel);
                portletInfo.setCustomConfigurePageModel(customConfigureModel);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_CONFIG, "true");
                if (genContext.isDesignTime()) {
                    genContext.addDependency("Model", customConfigureModel);
                }
            }
      
            // Init parameters are exported only when at least one Name element exists; copying
            // into a new element gives the exported XML a PortletInitParameters root whatever the
            // root of the input.
            IXml initParams = builderInputs.getXml(FIELD_PORTLET_INITPARAMS, null);
            if (initParams != null) {
                if (initParams.findElement("//"+FIELD_NAME) != null) {
                    // copy the inputs into a fresh element before exporting them.
                    IXml params = XmlUtil.create(FIELD_PORTLET_INITPARAMS);
                    params.copyContent(initParams);
                    genContext.addExternalModelProperty(FIELD_PORTLET_INITPARAMS, params.toString());
                }
            }

            IXml publicRenderParameters = builderInputs.getXml(FIELD_PUBLIC_RENDER_PARAMETERS, null);
            if (publicRenderParameters != null) {
                // Public render parameters need at least one "param" element before they are
                // exported under a PublicRenderParameters root.
                if (publicRenderParameters.findElement("//param") != null) {
                    // copy the inputs into a fresh element before exporting them.
                    IXml params = XmlUtil.create(FIELD_PUBLIC_RENDER_PARAMETERS);
                    params.copyContent(publicRenderParameters);
                    genContext.addExternalModelProperty(FIELD_PUBLIC_RENDER_PARAMETERS, params.toString());
                }
            }
      
            // add the portlet info variable
            Variable variable = webApp.addVariable(PORTLET_INFO_VAR_NAME, "Object");
            variable.setHidden(true);
            variable.setPersistFlag(Variable.PERSIST_READONLY);
            variable.setValue(portletInfo);
    
            // add the help page
            if (userHelpFile != null && userHelpFile.length() > 0) {
                portletInfo.setHelpFileName(userHelpFile);
                ImportedPage importedPage = new ImportedPage(builderCall, genContext);
                importedPage.setName(PORTLET_HELP_PAGE);
                importedPage.setURL(userHelpFile);
                importedPage.setAbsoluteURLs(true);
                importedPage.invokeBuilder();
                Page page = webApp.getPage(PORTLET_HELP_PAGE);
                page.setHidden(true);
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP, "true");
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP_PAGE, userHelpFile);
            } else {
                genContext.addExternalModelProperty(FIELD_PORTLET_MODE_HELP, "false");
            }
      
            // The six window events and the title event are declared on every main pass.
            addWindowEventDeclarations(genContext, builderCall);
            addDoTitleEventDeclaration(genContext, builderCall);
      
            //choose the helper
            Variable linkedObjectVariable = null;
            // JSR286 is checked first, then JSR168; any other container type, including none, gets
            // the generic helper, always under the same variable name.
            if (onJSR286(genContext)) {
                linkedObjectVariable = webApp.addLinkedObjectVariable(PortletAdapterBuilder.PORTLET_HELPER_NAME,
                        "com.valvatia.builders.webapp.adapters.methods.PortletAdapterHelper286");
          } else if (onJSR168(genContext)) {
                linkedObjectVariable = webApp.addLinkedObjectVariable(PortletAdapterBuilder.PORTLET_HELPER_NAME,
                "com.valvatia.builders.webapp.adapters.methods.PortletAdapterHelper168");
      } else {
                linkedObjectVariable = webApp.addLinkedObjectVariable(PortletAdapterBuilder.PORTLET_HELPER_NAME,
                "com.valvatia.builders.webapp.adapters.methods.PortletAdapterHelper");
            }
            linkedObjectVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

            // Schedules this same builder call again for PostConstruction, which then takes the
            // preferences branch.
            genContext.deferBuilderCall("PostConstruction", builderCall);

        } catch (Exception ex) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, ex);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
        }
    }
  }

  /**
   * Only at design time, this looks up external model properties of models processed by
   * StandardModelProcessor whose PortletName equals this one. Each match with a non-empty model ID
   * other than the current model adds one warning, so two other models using the name give two
   * warnings; nothing fails.
   */
  private void checkForDuplicatePortletName(GenContext genContext, WebApp webApp, BuilderCall builderCall, String portletName) {
    if (genContext.isDesignTime()) {
            ExternalModelProperties xmp = SourceModelManager.getExternalModelProperties();
            Collection<Quadruple> quadruples = xmp.findByProcessorPropertyAndValue(
                  "com.valvatia.factory.model.implementation.StandardModelProcessor", 
                  PortletAdapterBuilder.FIELD_PORTLET_NAME, portletName);
            if (quadruples != null && !quadruples.isEmpty()) {
                Iterator<Quadruple> quadIterator = quadruples.iterator();
                while (quadIterator.hasNext()) {
                    Quadruple quad = quadIterator.next();
                    String id = quad.getModelID();
                    if (!StringUtil.isEmpty(id) && !id.equals(webApp.getModelName())) {
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
                            StringUtil.printf(Messages.getString("PortletAdapterBuilder.1"), id));
                    }
                }
          }
        }
    }

  /**
   * Only at design time; a missing model adds a warning and nothing else.
   */
  private void checkModelExists(GenContext genContext, BuilderCall builderCall, String customizerModel) {
    if (genContext.isDesignTime()) {
          SourceModelManager smm = SourceModelManager.getManager();
          if (!smm.modelExists(customizerModel)) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("PortletAdapterBuilder.0"), customizerModel));
         }
        }
    }

    /**
     * Adds values to a named preference in the shared DOM, creating the DOM and the preference as
     * needed. The read-only flag is applied only when the preference is new. Each value is added
     * only if no Value with that text exists: with "color" holding red, passing [red, blue] adds
     * only blue.
     */
    public static void addPreference(GenContext genContext, String name, boolean readonly, List<String> vals) {
        IXml prefs = getPreferences(genContext, true);
        IXml values = null;
        IXml pref = prefs.findElement("//[Name='"+name+"']/..");
        if (pref != null) {
            values = pref.findElement("Values");
        } else {
            pref = prefs.addChildElement("Preference");
            pref.addChildWithText(FIELD_NAME, name);
            if (readonly) {
                pref.addChildWithText("IsReadOnly", "true");
            }
        }
        // A new preference, or an existing one without Values, gets an empty Values element before
        // values are added.
        if (values == null) values = pref.addChildElement("Values");
        Iterator<String> i = vals.iterator();
        while (i.hasNext()) {
            String value = i.next();
            IXml tmp = pref.findElement("Values[Value='"+value+"']");
            if (tmp == null) {
                values.addChildWithText("Value", value);
            }
        }
    }
    /**
     * Works on a clone of the inputs, so moving nodes into the shared DOM leaves the builder
     * inputs untouched. Each child is one preference; preferences with a Name already in the DOM
     * have their values moved into the existing Values element without any duplicate check, while
     * new ones are appended whole.
     */
    private void addPreferences(GenContext genContext, IXml builderInputPrefs) {
        IXml prefs = getPreferences(genContext, true);
        Iterator i = builderInputPrefs.cloneElement().getChildren().iterator();
        while (i.hasNext()) {
            IXml pref = (IXml) i.next();
            IXml valwrapper = pref.findElement("Values");
            IXml vals = pref.findElement("Values/top");
            // When values arrive wrapped in a "top" element inside Values, its content is lifted
            // into Values and the wrapper removed, so both shapes end up as a flat Values list.
            if (valwrapper != null && vals != null) {
                valwrapper.moveContent(vals);
                valwrapper.removeChildElement(vals);
            }
            String name = pref.getText("Name");
            IXml epref = prefs.findElement("//Preference[Name='"+name+"']");
            if (epref != null) {
                IXml eprefvals = epref.findElement("Values");
                eprefvals.moveContent(valwrapper);
            } else {
                prefs.addChildElement(pref);
            }
        }
    }
    /**
     * Passing false means nothing is created here, so a model with no preferences exports no
     * property.
     */
    private void exportPreferences(GenContext genContext) {
        IXml prefs = getPreferences(genContext, false);
        if (prefs != null) genContext.addExternalModelProperty(FIELD_PORTLET_PREFS, prefs.toString());
    }
  
    //use this to grab the context-based prefs DOM
    private static IXml getPreferences(GenContext genContext, boolean create) {
        // The DOM is kept as the "PortletPreferences" attribute of the GenContext so that
        // addPreference and both builder passes share one copy; only create=true builds an empty
        // Preferences root.
        IXml prefs = (IXml)genContext.getAttribute("PortletPreferences");
        if (prefs == null && create) {
            prefs = XmlUtil.create("Preferences");
            genContext.setAttribute("PortletPreferences", prefs);
        }
        return prefs;
    }

  /**
   * Declares the six window-state events, none of which take arguments.
   */
  protected void addWindowEventDeclarations(GenContext genContext, BuilderCall builderCall) {
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowClosed_Event", null);
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowClosing_Event", null);
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowDetached_Event", null);
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowMaximized_Event", null);
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowMinimized_Event", null);
    addEventDeclaration(genContext, builderCall, 
            "Portlet_WindowRestored_Event", null);
  }

  /**
   * The title event carries one String argument named arg1.
   */
  protected void addDoTitleEventDeclaration(GenContext genContext, BuilderCall builderCall) {
    IXml arguments = XmlUtil.create("Arguments");
    IXml argument = arguments.addChildElement("Argument");
    argument.addChildWithText("Name", "arg1");
    argument.addChildWithText("Type", "String");
    addEventDeclaration(genContext, builderCall, 
            "Portlet_GetTitle_Event", arguments);
  }
  
  /**
   * Fire methods are not generated for these events; arguments are set only when supplied.
   */
  protected void addEventDeclaration(GenContext genContext, BuilderCall builderCall, String eventName, IXml arguments) {
        EventDeclaration eventDeclaration = 
          new EventDeclaration(builderCall, genContext);
    eventDeclaration.setEventName(eventName);
        eventDeclaration.setEventName(eventName);
    eventDeclaration.setCreateFireMethods(false);
    if (arguments != null) {
            eventDeclaration.setArguments(arguments);
        }
    eventDeclaration.invokeBuilder();
  }
  
  /**
   * Scans every builder input name; for each "ProfileSet_" input whose value matches type ignoring
   * case, the profile set named by the rest of the input name is added if the profile cache knows
   * it and profileSetNames lists it. The result follows the input iteration order and is empty
   * when nothing matches.
   */
  protected static Collection<ProfileSet> findProfileSetInputs(BuilderInputs builderInputs, String type, List<String> profileSetNames) {
    Collection<ProfileSet> result = new ArrayList<ProfileSet>();
    Iterator<String> iter = builderInputs.getIterator();
    while (iter.hasNext()) {
      String biName = iter.next();
      if (biName.startsWith(FIELD_PROFILESET)) {
        String value = builderInputs.getString(biName, null);
        if (type.equalsIgnoreCase(value)) {
          String psName = biName.substring(FIELD_PROFILESET.length());
                    ProfileSet ps = ProfileCache.getProfileCache().getProfileSet(psName);
                    if (ps != null && (profileSetNames.contains(psName))) {
                        result.add(ps);
                    }           
        }
      }
    }
        return result;
    }
    
    /**
     * No property is added for an empty group because getProfileSetNames returns null then.
     */
    private static void addProfileSetNames(GenContext genContext, Collection<ProfileSet> profilesSets, String property) {
        String names = getProfileSetNames(profilesSets);
        if (names != null) {
            genContext.addExternalModelProperty(property, names);
        }
    }
    /**
     * Joins names with commas and no spaces: sets A and B give "A,B".
     */
    private static String getProfileSetNames(Collection<ProfileSet> profilesSets) {
        if (profilesSets.size() == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        Iterator<ProfileSet> iter = profilesSets.iterator();
        while (iter.hasNext()) {
            ProfileSet profileSet = iter.next();
            result.append(profileSet.getName());
            if (iter.hasNext()) {
                result.append(",");
            }
        }

       return result.toString();
    }
    
    /**
     * True for any non-null container type, including values none of the checks below recognise.
     */
    public static boolean onPortal(GenContext genContext) {
        String type = getContainerType(genContext);
        if (type != null) {
            return true;
        }
        return false;
    }
    
    /**
     * The container type checks use exact, case-sensitive comparison.
     */
    public static boolean onJSR168(GenContext genContext) {
        String type = getContainerType(genContext);
        if ("JSR168".equals(type)) {
            return true;
        }
        return false;
    }

    public static boolean onJSR286(GenContext genContext) {
        String type = getContainerType(genContext);
        if ("JSR286".equals(type)) {
            return true;
        }
        return false;
    }

    public static boolean onWPS(GenContext genContext) {
        String type = getContainerType(genContext);
        if ("WP".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the container type from the request stored as "BS_HTTPRequest"; a null context, a
     * missing request or an object that is not a ServletRequest all give null. A request attribute
     * that is not a String makes the cast throw.
     */
    private static String getContainerType(GenContext genContext) {
    String type = null;
    if (genContext != null) {
            Object reqObj = genContext.getAttribute("BS_HTTPRequest");
            if (reqObj != null && reqObj instanceof ServletRequest) {
                ServletRequest req = (ServletRequest) reqObj;
      type = (String) req.getAttribute("valvatia.portlet.container.type");
            }
    }
    return type;
  }

  /**
   * Supplies a fresh builder for IExemplar; since every field is a constant, no state is carried
   * between instances.
   */
  public Object newInstance() {
    return new PortletAdapterBuilder();
  }

}
