/*
 * Generates a camera-capture UI for a page over three generation phases of one builder call. In
 * Construction it checks the inputs and upload settings, stores the client parameters and camera
 * options on a helper, imports the layout HTML, inserts it into the target page and declares a
 * picture-information XML variable, then defers itself to PostConstruction. PostConstruction
 * builds a hidden save action list and writes User-Agent-guarded script wrappers into the page
 * head and the layout. It also sets ids, event attributes, visibility and geolocation hooks, and
 * may defer to Modification to wire an upload button. Element ids and the client JavaScript
 * variable are all derived from the builder name and model name, so generated markup and client
 * script agree on them.
 */
package com.valvatia.builders.webapp.worklight;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientEventHandler;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.GeoLocation;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataElement;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: everything a call needs is recomputed from the inputs in each phase,
 * because the same builder call is re-entered once per deferred phase.
 */
public class CameraBuilder implements WebAppBuilder
{

    /**
     * Name of the element in the layout HTML that receives the constructor script, its id, the
     * geolocation handler placed before it and the hide-if-not-hybrid visibility rule.
     */
    private static final String TAKE_PICTURE_SECTION = "take_picture_section";
    /**
     * Name given to the HTMLWRAPPER created in the page HEAD; finding it on a later call is how
     * the head script is added only once per page.
     */
    private static final String CAMERA_SCRIPT_LOCATION = "camera_script";
    /**
     * Nested wrapper inside the head wrapper; a NameSearch on this name places the script link
     * element.
     */
    private static final String CAMERA_SCRIPT_LINK_LOCATION = "camera_support_link";
    /**
     * Nested wrapper inside the head wrapper; a NameSearch on this name places the strings
     * variable script.
     */
    private static final String CAMERA_STRINGS_LOCATION = "camera_strings";
    /**
     * Wrapper created inside the take-picture section; a NameSearch on this name places the
     * per-builder constructor script.
     */
    private static final String CAMERA_CONSTRUCTOR_LOCATION = "camera_constructor";

    /**
     * Input names read from BuilderInputs, keys written into the JsParameters XML for the client
     * script, and element names of the picture-information structure.
     */
    public interface Constants
    {
        public static final String Name = "Name";
        public static final String PageName = "PageName";
        public static final String PictureSourceType = "PictureSourceType";
        public static final String ThumbnailDisplayType  = "ThumbnailDisplayType";
        public static final String CameraTemplateLocation = "CameraTemplateLocation";
        public static final String LayoutHtml = "LayoutHtml";
        public static final String UploadButtonLocation = "UploadButtonLocation";
        public static final String OverrideCameraJsFile = "OverrideCameraJsFile";
        public static final String WorklightSupportHtml = "WorklightSupportHtml";
        public static final String IncludeWorklightJS = "IncludeWorklightJS";
        public static final String CameraOptions = "CameraOptions";
        public static final String JsParameters = "JsParameters";
        public static final String SubFolder = "SubFolder";
        public static final String EnableGeolocation = "EnableGeolocation";
        public static final String HideIfNotHybrid = "HideIfNotHybrid";
        public static final String AddFolderPrefix = "AddFolderPrefix";
        public static final String TargetFields = "TargetFields";
        /**
         * Appended to the builder name to name the picture-information variable, e.g. "cam1" gives
         * "cam1_PictureInformation".
         */
        public static final String PictureInformationSuffix = "_PictureInformation";
        /**
         * Appended to the builder name to name the generated hidden action list, e.g.
         * "cam1_SavePictureInformation".
         */
        public static final String SavePicInfoMethodSuffix = "_SavePictureInformation";
        public static final String ThumbnailPlaceholderId = "ThumbnailPlaceholderId";
        public static final String ThumbnailId = "ThumbnailId";
        public static final String TakePictureButtonId = "TakePictureButtonId";
        public static final String TakePictureSectionId = "TakePictureSectionId";
        public static final String PictureCapturedMessageSectionId = "PictureCapturedMessageSectionId";
        public static final String UsePhotoLibrary = "UsePhotoLibrary";


        /**
         * Element names of the PictureInformation XML built in Construction; latitude and
         * longitude are present only when geolocation is enabled.
         */
        public static final String LONGITUDE = "Longitude";
        public static final String LATITUDE = "Latitude";
        public static final String DATE_CREATED = "DateCreated";
        public static final String GENERATED_ID = "GeneratedId";
        public static final String IMAGE_FILENAME = "ImageFilename";

        /**
         * The version key goes into both the default script path and the versioned constructor
         * name, so the default script and the constructor it defines are named from the same key.
         */
        public static final String SCRIPT_VERSION = ScriptUtil.getVersionKey();
        public static final String VERSIONED_CAMERA_JS = "/factory/clientjavascript/worklight/camera_support" + SCRIPT_VERSION + ".js";
        public static final String UNVERSIONED_WEF_CAMERA_SUPPORT = "wef_camera_support";
        public static final String VERSIONED_WEF_CAMERA_SUPPORT = UNVERSIONED_WEF_CAMERA_SUPPORT + SCRIPT_VERSION;
    }

    /**
     * Entered first in Construction and then again for each phase it defers itself to, with the
     * same inputs each time; every branch below recomputes ids and names from those inputs rather
     * than sharing state between phases.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        String name = builderInputs.getString(Constants.Name, null);
        String pageName = builderInputs.getString(Constants.PageName, null);
        String pictureSourceType = builderInputs.getString(Constants.PictureSourceType, null);
        String thumbnailDisplayType = builderInputs.getString(Constants.ThumbnailDisplayType, null);
        String layoutHtml = builderInputs.getString(Constants.LayoutHtml, null);
        String cameraTemplateLocation = builderInputs.getString(Constants.CameraTemplateLocation, null);
        String uploadButtonLocation = builderInputs.getString(Constants.UploadButtonLocation, null);
        String includeWorklightJs = builderInputs.getString(Constants.IncludeWorklightJS, null);
        String worklightSupportHtml = builderInputs.getString(Constants.WorklightSupportHtml, null);

        // The versioned constructor name is kept only while the script is the default path; any
        // other OverrideCameraJsFile value, even one differing in version, makes the generated
        // constructor call use the unversioned name.
        String wef_camera_support = Constants.VERSIONED_WEF_CAMERA_SUPPORT;
        String cameraJsFile = builderInputs.getString(Constants.OverrideCameraJsFile, Constants.VERSIONED_CAMERA_JS);
        if (!Constants.VERSIONED_CAMERA_JS.equals(cameraJsFile))
        {
            wef_camera_support = Constants.UNVERSIONED_WEF_CAMERA_SUPPORT;
        }
        boolean hideIfNotHybrid = builderInputs.getBoolean(Constants.HideIfNotHybrid, true);
        boolean enableGeolocation = builderInputs.getBoolean(Constants.EnableGeolocation, false);

        IXml cameraOptions = builderInputs.getXml(Constants.CameraOptions, null);
        IXml targetFields = builderInputs.getXml(Constants.TargetFields, null);
        IXml jsParameters = builderInputs.getXml(Constants.JsParameters, null);


        // Slashes in the model name become underscores so the value can be part of DOM ids and a
        // JavaScript identifier; e.g. model "demo/photo" gives "demo_photo".
        String modelId = webApp.getModelName().replace('/','_');

        // With name "cam1" and model "demo/photo" this gives "cam1_takePictureSection_demo_photo";
        // including both parts keeps ids distinct for differently named builders and for different
        // models.
        String takePictureSectionId = name + "_takePictureSection_" + modelId;
        String thumbnailDivId = name + "_thumbnail_div_" + modelId;
        String thumbnailId = name + "_thumbnail_" + modelId;
        String thumbnailPlaceholderId = name + "_thumbnail_placeholder_" + modelId;
        String takePictureButtonId = name + "_takePictureButton_" + modelId;
        String photoLibraryDivId = name + "_photo_library_div_" + modelId;
        String photoLibraryId = name + "_photo_library_" + modelId;
        String photoLibraryLabelId = name + "_photo_library_label_" + modelId;
        String pictureCapturedMessageSectionId = name + "_pictureCapturedMessage_" + modelId;
        String uploadButtonId = name + "_upload_button_" + modelId;

        // Name of the page created by importing the layout HTML; later phases look this page up by
        // name to add ids, attributes and scripts to it.
        String layoutPageName = name + "_layout";
        // Client variable holding the camera support object, e.g.
        // "camera_support_cam1_demo_photo"; event attributes, the geolocation handler and the
        // upload hooks all refer to it by this name.
        String jsVariableName = "camera_support_" + name + "_" + modelId;


        // Looked up for every phase; Construction stops with an error when the page is missing.
        Page page = webApp.getPage(pageName);


        // An empty display type becomes "ServerURI", which is also the value that keeps the
        // upload-button deferral to Modification from happening.
        if (StringUtil.isEmpty(thumbnailDisplayType))
        {
            thumbnailDisplayType = "ServerURI";
        }
        // Defaulting to "IncludeAlways" means the enable builder is invoked unless the input is
        // exactly "IncludeNever".
        if (StringUtil.isEmpty(includeWorklightJs))
        {
            includeWorklightJs = "IncludeAlways";
        }

        if ( genContext.getGenerationPhase().equals("Construction") )
        {
            if (page == null)
            {
                String message = Messages.getString("WorklightCameraBuilder.PageNotFound");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, pageName));
                return;
            }

            // These checks only add messages at design time; generation continues after warnings
            // and after the errors found here.
            if (genContext.isDesignTime())
            {
                // Warns when uploads are not enabled in the server configuration, since the
                // picture is sent through the upload path.
                boolean enableUpload = BSConfig.getPropertyBoolean("valvatia.upload.enabled");
                if (!enableUpload)
                {
                    String message = Messages.getString("WorklightCameraBuilder.UploadNotEnabled");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                }

                // A missing maximum upload size reads as 0 and produces a warning.
                long maxFileSizeK = BSConfig.getPropertyLong("valvatia.upload.maxFileSizeK", 0L);
                if (maxFileSizeK == 0L)
                {
                    String message = Messages.getString("WorklightCameraBuilder.NoMaxUploadSize");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                }

                // Reports an error when the helper's check answers true, which happens when the
                // resolved upload path does not contain "web-inf"; see the helper for how the path
                // is built.
                if (isUploadLocationServable(builderInputs.getString(Constants.SubFolder, null)))
                {
                    String message = Messages.getString("WorklightCameraBuilder.UploadLocationServable");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }

                // Reports an error when the destination resolves under the web root's WEB-INF
                // folder.
                if (!isDestinationServable(builderInputs.getString(Constants.SubFolder, null)))
                {
                    String message = Messages.getString("WorklightCameraBuilder.DestinationNotServable");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }

                if (cameraOptions != null)
                {
                    // Only when the script path contains the default script's location are rows
                    // named sourceType or destinationType flagged with a warning; other scripts
                    // get no such check.
                    if (cameraJsFile.indexOf("factory/clientjavascript/worklight/camera_support") >= 0)
                    {
                        List<IXml> children = cameraOptions.getChildren();
                        if (children != null)
                        {
                            for (IXml child : children)
                            {
                                String parameterName = child.getText("Name");
                                if (parameterName != null)
                                {
                                    if (parameterName.equals("sourceType"))
                                    {
                                        String key = "WorklightCameraBuilder.SourceTypeOverwritten";
                                        String message = Messages.getString(key);
                                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                                    }
                                    if (parameterName.equals("destinationType"))
                                    {
                                        String key = "WorklightCameraBuilder.DestinationTypeOverwritten";
                                        String message = Messages.getString(key);
                                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Registers the same builder call to run again in PostConstruction, where the imported
            // layout and the target page can be edited further.
            genContext.deferBuilderCall("PostConstruction", builderCall);

            String helperClassName = getCameraHelperClassName();
            // The helper is registered under the builder name, which is the prefix of the
            // MethodCall and callMethod references generated in later phases.
            BuilderHelperUtil util = new BuilderHelperUtil(webApp, name, helperClassName, builderInputs);

            {
                // Flattens the Name/Value rows of the camera options input into one child element
                // per name; rows with an empty name are skipped.
                IXml options = XmlUtil.create(Constants.CameraOptions);
                if (cameraOptions != null)
                {
                    List<IXml> children = cameraOptions.getChildren();
                    if (children != null)
                    {
                        for (IXml child : children)
                        {
                            String parameterName = child.getText("Name");
                            if (!StringUtil.isEmpty(parameterName))
                            {
                                options.setText(parameterName,  child.getText("Value"));
                            }
                        }
                    }
                }

                // Built the same way as the camera options, then extended below with the generated
                // element ids and flags the client script needs.
                IXml parameters = XmlUtil.create(Constants.JsParameters);
                if (jsParameters != null)
                {
                    List<IXml> children = jsParameters.getChildren();
                    if (children != null)
                    {
                        for (IXml child : children)
                        {
                            String parameterName = child.getText("Name");
                            if (!StringUtil.isEmpty(parameterName))
                            {
                                parameters.setText(parameterName,  child.getText("Value"));
                            }
                        }
                    }
                }

                // The client script finds its elements by these ids, which are also set on the
                // layout elements in PostConstruction.
                parameters.setText(Constants.TakePictureButtonId,  takePictureButtonId);
                parameters.setText(Constants.ThumbnailId,  thumbnailId);
                parameters.setText(Constants.ThumbnailPlaceholderId,  thumbnailPlaceholderId);
                parameters.setText(Constants.PictureCapturedMessageSectionId,  pictureCapturedMessageSectionId);

                // Only the exact value "PhotoLibrary" starts the client in photo-library mode;
                // null, "UserChoice" or any other value gives "false".
                if (pictureSourceType != null && pictureSourceType.equals("PhotoLibrary"))
                {
                    parameters.setText(Constants.UsePhotoLibrary,  "true");
                }
                else
                {
                    parameters.setText(Constants.UsePhotoLibrary,  "false");
                }
                parameters.setText(Constants.ThumbnailDisplayType,  thumbnailDisplayType);

                util.setHelperProperty(Constants.JsParameters, parameters);
                util.setHelperProperty(Constants.CameraOptions, options);
                // These inputs are passed to the helper by name alone.
                util.setHelperProperty(Constants.SubFolder);
                util.setHelperProperty(Constants.EnableGeolocation);
                util.setHelperProperty(Constants.AddFolderPrefix);
                util.setHelperProperty(Constants.PageName);
            }

            {
                // Imports the layout HTML as its own page with absolute URLs and JSP code, so the
                // JSP expressions added later are evaluated when the page renders.
                ImportedPage ip = new ImportedPage(builderCall, genContext);
                ip.setName(layoutPageName);
                ip.setURL(layoutHtml);
                ip.setAbsoluteURLs(true);
                ip.setUseJSPCode(true);
                ip.setURLModification("Relative");

                ip.invokeBuilder();
            }

            {
                // Put it all together:
                String pageLocationDef  = "Page " + pageName + " NameSearch " + cameraTemplateLocation;
                // Resolves the insertion point by name in the target page, e.g. "Page home
                // NameSearch cameraArea".
                PageLocation plInsert = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

                InsertedPage insPage = new InsertedPage(builderCall, genContext);
                insPage.setPageLocation(plInsert);
                insPage.setPage(layoutPageName);
                insPage.invokeBuilder();
            }

            {
                // Make a data structure for PictureInformationType:
                IXml info = XmlUtil.create("PictureInformation");
                // GeneratedId, ImageFilename and DateCreated are always present; the variable is
                // named from the builder name, e.g. "cam1_PictureInformation".
                info.addChildElement(Constants.GENERATED_ID);
                info.addChildElement(Constants.IMAGE_FILENAME);
                info.addChildElement(Constants.DATE_CREATED);
                if (enableGeolocation)
                {
                    info.addChildElement(Constants.LATITUDE);
                    info.addChildElement(Constants.LONGITUDE);
                }

                String pictureInformationVariableName = name + Constants.PictureInformationSuffix;
                Variable v = webApp.addVariable(pictureInformationVariableName, "XMLData");
                v.setValue(info);
            }

        }
        else if (genContext.getGenerationPhase().equals("PostConstruction"))
        {
            // Either a path such as "Variables/orders/Order" or null; with null, the save action
            // list gets only its comment action.
            String targetXmlVar = findPageDataVariable(webApp, pageName);

            createSavePicInfoMethod(genContext, webApp,  builderCall, name, targetFields, targetXmlVar);

            // Adds the supporting enable builder under the name plus "WLHelper" unless the include
            // mode is "IncludeNever".
            if (!includeWorklightJs.equals("IncludeNever"))
            {
                String builderClassName = "com.valvatia.builders.webapp.worklight.WLEnableBuilder";
                BuilderInputs bin = genContext.makeBuilderInputs();
                bin.setString(Constants.Name, name + "WLHelper");
                bin.setString(Constants.PageName, pageName);
                bin.setString(Constants.IncludeWorklightJS, includeWorklightJs);
                bin.setString(Constants.WorklightSupportHtml, worklightSupportHtml);
                genContext.invokeBuilder(builderCall, builderClassName, bin);
            }

            // Runs the helper's initializeValues method when the web app loads, registered as a
            // named action rather than an inline handler.
            EventHandler eh = new EventHandler(builderCall, genContext);
            eh.setEventName("System:OnWebAppLoad");
            eh.setUseInlineHandler(false);
            eh.setActionName(name + ".initializeValues");
            eh.invokeBuilder();

            // Now put the camera_script where it goes.
            IXml htmlElement = page.getContents().findElement("HTML");
            if (htmlElement != null)
            {
                IXml headElement = htmlElement.findElement("HEAD");
                // A missing HEAD is created as the first child of the HTML element so the head
                // wrapper has somewhere to go.
                if (headElement == null)
                {
                    headElement = XmlUtil.create("HEAD");
                    htmlElement.insertBefore(headElement, htmlElement.getFirstChildElement());
                }

                IXml wrapperElement = null;
                // A second camera builder on the same page finds the wrapper the first one made
                // and skips the whole block below.
                List<IXml> wrappers = headElement.getChildren("HTMLWRAPPER");
                for (IXml wrapper : wrappers)
                {
                    String wrapperName = wrapper.getAttribute("name");
                    if (StringUtil.equals(wrapperName, CAMERA_SCRIPT_LOCATION))
                    {
                        wrapperElement = wrapper;
                        break;
                    }
                }

                // The script link and strings are added only once per page.
                if (wrapperElement == null)
                {
                    wrapperElement = headElement.addChildElement("HTMLWRAPPER");
                    wrapperElement.setAttribute("name", CAMERA_SCRIPT_LOCATION);
                    IXml contentElement = wrapperElement.addChildElement("HTMLContent");
                    StringBuffer buffer = new StringBuffer(256);
                    // Opens a JSP block that renders its contents only when the lowercased
                    // User-Agent contains the hybrid marker; a missing header becomes "unknown"
                    // and fails the test.
                    buffer.append("\n<%\n{\n");
                    buffer.append("    final String _header = request.getHeader(\"User-Agent\");\n");
                    buffer.append("    final String _userAgent = (_header != null) ? _header.toLowerCase() : \"unknown\";\n");
                    buffer.append("    final boolean _isHybridApp = (_userAgent.indexOf(\"worklight\") > -1);\n");
                    buffer.append("    if (_isHybridApp)\n    {\n%>\n");
                    contentElement.addCDATASection(buffer.toString());

                    // The link and strings wrappers sit between the opening and closing
                    // scriptlets, so both scripts are inside the hybrid-only block; the order of
                    // these four children is what keeps the braces balanced.
                    IXml linkElement = wrapperElement.addChildElement("HTMLWRAPPER");
                    linkElement.setAttribute("name", CAMERA_SCRIPT_LINK_LOCATION);

                    IXml stringsElement = wrapperElement.addChildElement("HTMLWRAPPER");
                    stringsElement.setAttribute("name", CAMERA_STRINGS_LOCATION);

                    contentElement = wrapperElement.addChildElement("HTMLContent");
                    buffer = new StringBuffer(256);
                    buffer.append("\n<%\n    }\n}\n%>\n");
                    contentElement.addCDATASection(buffer.toString());

                    // Places a script link to cameraJsFile inside the link wrapper on the target
                    // page.
                    String pageLocationDef  = "Page " + pageName + " NameSearch " + CAMERA_SCRIPT_LINK_LOCATION;
                    PageLocation plCameraScript = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

                    ClientJavaScript jsBuilder = new ClientJavaScript(builderCall, genContext);
                    jsBuilder.setPageName(pageName);
                    jsBuilder.setPageLocationType("Explicit");
                    jsBuilder.setPageLocation(plCameraScript);
                    jsBuilder.setScriptSourceType("Link");
                    jsBuilder.setScriptExternalLocation(cameraJsFile);

                    jsBuilder.invokeBuilder();

                    pageLocationDef  = "Page " + pageName + " NameSearch " + CAMERA_STRINGS_LOCATION;
                    PageLocation plCameraConstructor = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

                    // The strings variable is named by model id only, e.g. "var
                    // camera_strings_demo_photo = ${MethodCall/cam1.getCameraStringsJson};", and
                    // since the block runs once per page, it carries the first builder's name.
                    StringBuffer stringsBuffer = new StringBuffer(256);
                    stringsBuffer.append("var camera_strings_");
                    stringsBuffer.append(modelId);
                    stringsBuffer.append(" = ");
                    stringsBuffer.append("${MethodCall/" + name + ".getCameraStringsJson};");

                    jsBuilder = new ClientJavaScript(builderCall, genContext);
                    jsBuilder.setPageName(pageName);
                    jsBuilder.setPageLocationType("Explicit");
                    jsBuilder.setPageLocation(plCameraConstructor);
                    jsBuilder.setScriptSourceType("Explicit");
                    jsBuilder.setScript(stringsBuffer.toString());

                    jsBuilder.invokeBuilder();
                }
            }
            else
            {
                String key = "WorklightEnableBuilder.JavascriptPageNoHtmlElement";
                String message = StringUtil.printf(Messages.getString(key), pageName);
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            }


            // Now put the camera_constructor where it goes.

            // Find the take picture section where the constructor goes.
            Page layoutPage = webApp.getPage(layoutPageName);
            if (layoutPage != null)
            {
                IXml takePictureSectionElement = null;

                // Only direct children of the layout page contents are searched for the
                // take-picture section.
                List<IXml> elements = layoutPage.getContents().getChildren();
                for (IXml element : elements)
                {
                    String elementName = element.getAttribute("name");
                    if (StringUtil.equals(elementName, TAKE_PICTURE_SECTION))
                    {
                        takePictureSectionElement = element;
                        break;
                    }
                }

                if (takePictureSectionElement != null)
                {
                    IXml contentElement;
                    // Same guarded wrapper pattern as in the head: opener, named constructor
                    // wrapper, closer, so the constructor runs only for hybrid clients.
                    IXml wrapperElement = takePictureSectionElement.addChildElement("HTMLWRAPPER");
                    contentElement = wrapperElement.addChildElement("HTMLContent");
                    StringBuffer buffer = new StringBuffer(256);
                    buffer.append("\n<%\n{\n");
                    buffer.append("    final String _header = request.getHeader(\"User-Agent\");\n");
                    buffer.append("    final String _userAgent = (_header != null) ? _header.toLowerCase() : \"unknown\";\n");
                    buffer.append("    final boolean _isHybridApp = (_userAgent.indexOf(\"worklight\") > -1);\n");
                    buffer.append("    if (_isHybridApp)\n    {\n%>\n");
                    contentElement.addCDATASection(buffer.toString());


                    IXml constructorElement = wrapperElement.addChildElement("HTMLWRAPPER");
                    constructorElement.setAttribute("name", CAMERA_CONSTRUCTOR_LOCATION);

                    contentElement = wrapperElement.addChildElement("HTMLContent");
                    buffer = new StringBuffer(256);
                    buffer.append("\n<%\n    }\n}\n%>\n");
                    contentElement.addCDATASection(buffer.toString());

                    String pageLocationDef  = "Page " + layoutPageName + " NameSearch " + CAMERA_CONSTRUCTOR_LOCATION;
                    PageLocation plConstructor = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

                    // With the example values this writes "var camera_support_cam1_demo_photo =
                    // new <constructor>(${MethodCall/cam1.getParametersJson},
                    // ${MethodCall/cam1.getCameraOptionsJson}, camera_strings_demo_photo);", which
                    // relies on the head script defining the strings variable earlier in the page.
                    StringBuffer constructorBuffer = new StringBuffer(256);
                    constructorBuffer.append("var ");
                    constructorBuffer.append(jsVariableName);
                    constructorBuffer.append(" = new " + wef_camera_support + "(");
                    constructorBuffer.append("${MethodCall/" + name + ".getParametersJson}");
                    constructorBuffer.append(", ");
                    constructorBuffer.append("${MethodCall/" + name + ".getCameraOptionsJson}");
                    constructorBuffer.append(", ");
                    constructorBuffer.append("camera_strings_" + modelId);
                    constructorBuffer.append(");");

                    ClientJavaScript jsBuilder = new ClientJavaScript(builderCall, genContext);
                    jsBuilder.setPageName(pageName);
                    jsBuilder.setPageLocationType("Explicit");
                    jsBuilder.setPageLocation(plConstructor);
                    jsBuilder.setScriptSourceType("Explicit");
                    jsBuilder.setScript(constructorBuffer.toString());

                    jsBuilder.invokeBuilder();
                }
                else
                {
                    String key = "WorklightEnableBuilder.JavascriptPageNoHtmlElement";
                    String message = StringUtil.printf(Messages.getString(key), pageName);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }
            }
            // Now hook up the takePicture button:
            String invokeCameraLocation = "takePictureButton";
            String checkboxLocation = "photoLibrary";
            // The take-picture button's onclick is prefixed with a JSP expression chosen at render
            // time: hybrid clients call takePicture on the client object, others get an alert with
            // the localized error_no_camera string.
            String pageLocationDef = "Page " + layoutPageName + " NameSearch " + invokeCameraLocation;
            PageLocation plInvokeCamera = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);
            AttributeSetter as = new AttributeSetter(builderCall, genContext);
            as.setPageLocation(plInvokeCamera);
            as.setAttributeName("onclick");
            // PrependNew keeps any onclick already in the layout and runs it after the generated
            // call, with ";" as separator.
            as.setHandleExisting("PrependNew");
            as.setAttributeValue("<%= (Boolean) webAppAccess.callMethod(\"" + name + ".isHybridApp\") ? " +
                                  "\"" + jsVariableName + ".takePicture()\" : " +
                                  "\"alert(\\\"\" + (String) webAppAccess.callMethod(\"" + name + ".getCameraString\", \"error_no_camera\") + \"\\\")\" %>");
            as.setSeparator(";");
            as.invokeBuilder();

            // Now hook up the photoLibrary checkbox:
            PageLocation plCheckbox = makePageLocation(webApp, layoutPageName, checkboxLocation);
            if (plCheckbox != null)
            {
                as = new AttributeSetter(builderCall, genContext);
                as.setPageLocation(plCheckbox);
                as.setHandleExisting("Replace");
                // The attribute name itself is decided per request: onchange for hybrid clients,
                // which then forward the checked state, and onclick otherwise, which shows the
                // no-camera alert.
                as.setAttributeName("<%= (Boolean) webAppAccess.callMethod(\"" + name + ".isHybridApp\") ? " +
                                  "\"onchange\" : \"onclick\" %>");
                as.setAttributeValue("<%= (Boolean) webAppAccess.callMethod(\"" + name + ".isHybridApp\") ? " +
                                  "\"" + jsVariableName + ".setUsePhotoLibrary(this.checked)\" : " +
                                  "\"alert(\\\"\" + (String) webAppAccess.callMethod(\"" + name + ".getCameraString\", \"error_no_camera\") + \"\\\")\" %>");
                as.setSeparator(";");
                as.invokeBuilder();
            }

            // Each call replaces the id of one named layout element with its generated id; names
            // missing from the layout are skipped.
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, TAKE_PICTURE_SECTION, takePictureSectionId);

            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "thumbnail_div", thumbnailDivId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "thumbnail", thumbnailId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "thumbnailPlaceholder", thumbnailPlaceholderId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "picture_captured_message_section", pictureCapturedMessageSectionId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "takePictureButton", takePictureButtonId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "photoLibrary_div", photoLibraryDivId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "photoLibrary", photoLibraryId);
            setIdAttribute(genContext, webApp, builderCall, layoutPageName, "photoLibraryLabel", photoLibraryLabelId);


            // Any explicit source type other than "UserChoice" hides the photo-library choice
            // permanently; a null source type leaves it visible.
            if (pictureSourceType != null && !pictureSourceType.equals("UserChoice"))
            {
                PageLocation plVis = makePageLocation(webApp, layoutPageName, "photoLibrary_div");
                if (plVis != null)
                {
                    VisibilitySetter vs = new VisibilitySetter(builderCall, genContext);
                    vs.setPageLocation(plVis);
                    vs.setComparisonType("HideAlways");
                    vs.invokeBuilder();
                }

            }

            pageLocationDef = "Page " + layoutPageName + " NameSearch " + invokeCameraLocation;
            PageLocation plButton = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

            {
                if (plButton != null)
                {
                    // Appends the theme's default action button class to the button only when the
                    // theme defines one for this builder.
                    String buttonClass = Theme.getString(webApp, name, "Button_ActionRole_Default", null);
                    if (buttonClass != null)
                    {
                        as = new AttributeSetter(builderCall, genContext);
                        as.setPageLocation(plButton);
                        as.setAttributeName("class");
                        as.setHandleExisting("AppendNew");
                        as.setAttributeValue(buttonClass);
                        as.invokeBuilder();
                    }


                }
            }

            // If we have a button for upload, defer the upload button changes to the Modification phase.
            if (uploadButtonLocation != null && !thumbnailDisplayType.equals("ServerURI"))
            {
                genContext.deferBuilderCall("Modification", builderCall);
            }

            if (enableGeolocation)
            {
                // A page property marks that a GeoLocation builder already exists on the page, so
                // several camera builders share one location fetch.
                if (StringUtil.isEmpty((String) page.getProperty("valvatia.Camera.GeoLocationApplied")))
                {
                    page.putProperty("valvatia.Camera.GeoLocationApplied", "true");
                    GeoLocation geo = new GeoLocation(builderCall, genContext);
                    geo.setName(name);
                    geo.setTargetPage(pageName);
                    geo.setEnableHighAccuracy(true);
                    geo.setEventType("Client");
                    geo.setFetchOnInitialLoad(true);
                    geo.setTimeout("5000");
                    geo.setMaximumAge("10000");
                    geo.invokeBuilder();
                }

                // Each camera builder still gets its own client handler, placed before its
                // take-picture section, which passes this.geoLocation to its client object if that
                // variable is defined.
                ClientEventHandler ch = new ClientEventHandler(builderCall, genContext);
                ch.setName(name + "_geo");
                ch.setActionType("script");
                pageLocationDef = "Page " + layoutPageName + " NameSearch " + TAKE_PICTURE_SECTION + " InsertBefore";
                PageLocation pl = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);
                ch.setPageLocation(pl);
                ch.setEvent("GeoLocationClient");
                ch.setScript("if (" + jsVariableName + ") {" + jsVariableName + ".setGeolocation(this.geoLocation);}");
                ch.invokeBuilder();
            }

            // Adds a visibility rule that renders the take-picture section only when the helper's
            // isHybridApp returns true.
            if (hideIfNotHybrid)
            {
                pageLocationDef = "Page " + layoutPageName + " NameSearch " + TAKE_PICTURE_SECTION;
                PageLocation pl = PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);
                if (pl != null)
                {
                    VisibilitySetter vs = new VisibilitySetter(builderCall, genContext);
                    vs.setPageLocation(pl);
                    vs.setName(name + "Hide");
                    vs.setComparisonType("InlineMethod");
                    vs.setMethodBody("{return (Boolean) webAppAccess.callMethod(\"" + name + ".isHybridApp\");}");
                    vs.invokeBuilder();
                }
            }

        }
        else if ( genContext.getGenerationPhase().equals("Modification"))
        {
            if (uploadButtonLocation != null)
            {
                String separator = " ";

                String pageTerm = "Page" + separator + pageName;
                String elementTerm = null;
                // Accepts either a full "NameSearch ..." or "XPath ..." term or a bare element
                // name; e.g. "uploadBtn" on page "home" becomes "Page home NameSearch uploadBtn".
                if (uploadButtonLocation.startsWith("NameSearch") || uploadButtonLocation.startsWith("XPath"))
                {
                    elementTerm = uploadButtonLocation;
                }
                else
                {
                    elementTerm = "NameSearch" + separator + uploadButtonLocation;
                }

                PageLocation pl = PageLocationConstructor.parsePageLocation(webApp, pageTerm + separator + elementTerm);
                if (pl == null)
                {
                    String message = Messages.getString("WorklightCameraBuilder.UploadButtonLocationNotFound");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }
                else
                {
                    // The upload button must resolve to exactly one element; zero matches and
                    // several matches each produce an error and no attributes.
                    Collection<PageLocationEntry> locations = pl.getLocations();
                    if (locations == null || locations.size() == 0)
                    {
                        String message = Messages.getString("WorklightCameraBuilder.UploadButtonLocationNotFound");
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                    }
                    else if (locations.size() > 1)
                    {
                        String message = Messages.getString("WorklightCameraBuilder.UploadButtonLocationNotUnique");
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                    }
                    else
                    {
                        // The prepended check returns false to cancel the click when
                        // beginUploadPicture returns a falsy value; it is skipped when the client
                        // object is undefined.
                        AttributeSetter as = new AttributeSetter(builderCall, genContext);
                        as.setPageLocation(pl);
                        as.setAttributeName("onclick");
                        as.setHandleExisting("PrependNew");
                        as.setAttributeValue("if (" + jsVariableName + " && !" + jsVariableName + ".beginUploadPicture(this)) {return false;}");
                        as.invokeBuilder();

                        as = new AttributeSetter(builderCall, genContext);
                        as.setPageLocation(pl);
                        as.setAttributeName("onclick");
                        as.setHandleExisting("AppendNew");
                        as.setAttributeValue("if (" + jsVariableName + ") {" + jsVariableName + ".endUploadPicture();}");
                        as.invokeBuilder();

                        as = new AttributeSetter(builderCall, genContext);
                        as.setPageLocation(pl);
                        as.setAttributeName("id");
                        as.setHandleExisting("Replace");
                        as.setAttributeValue(uploadButtonId);
                        as.invokeBuilder();
                    }
                }


            }

        }
    }

    /**
     * Protected so a subclass can supply a different helper class without changing the rest of the
     * construction logic.
     */
    protected String getCameraHelperClassName()
    {
        return "com.valvatia.builders.webapp.worklight.CameraHelper";
    }

    /**
     * Derives the path of the data variable bound to a page: the first page data container, its
     * first child, and that child's data source. E.g. source "Variables/orders" with schema path
     * "OrderSchema/Order" gives "Variables/orders/Order". Null results from any missing step, a
     * non-variable source, or a schema path without "/", and any Throwable is swallowed with null
     * returned.
     */
    public static String findPageDataVariable(WebApp webApp, String selectedPage)
    {
        String pageDataVariable = null;
        try
        {
            Page page = webApp.getPage(selectedPage);
            if (page == null) return null;

            if (!AutomationHelper.hasPageReference(page)) return null;

            List<PageDataContainer> containers = page.getPageDataContainers();
            if (containers.isEmpty()) return null;

            PageDataContainer item = containers.get(0);
            if (item.getChildren().isEmpty()) return null;

            DataDefinitionElement ref = item.getChildren().get(0);
            PageDataElement dataref = item.findPDChild(ref.getName());
            if (dataref == null) return null;
            String pageDataSourceString = dataref.getDataSourceString();
            if (pageDataSourceString.startsWith("Variables/"))
            {
                String varName = StringUtil.replace(pageDataSourceString, "Variables/", "");
                Variable var = webApp.getVariable(varName);
                if (var != null)
                {
                    String schemaPath = var.getSchemaPath();
                    if (schemaPath != null)
                    {
                        int idx = schemaPath.indexOf('/');
                        if (idx >= 0)
                        {
                            String elementName = schemaPath.substring(idx + 1);
                            pageDataVariable = pageDataSourceString + "/" + elementName;
                        }
                    }
                }
            }

        }
        catch (Throwable t)
        {
        }

        return pageDataVariable;
    }

    /**
     * Builds a hidden action list that copies picture-information fields into the page's data
     * variable. It always contains a comment action. Each mapping row with both fields set adds an
     * assignment; e.g. target "Variables/orders/Order", TargetVariable "Photo", SourceField
     * "ImageFilename" gives
     * "Variables/orders/Order/Photo=${Variables/cam1_PictureInformation/PictureInformation/ImageFilename}".
     */
    private void createSavePicInfoMethod(GenContext genContext, WebApp webApp, BuilderCall builderCall,
                                         String name, IXml pictureInformationTargets, String targetXmlVariable)
    {
        String savePicInfoMethodName = name + Constants.SavePicInfoMethodSuffix;

        ActionList al = new ActionList(builderCall, genContext);
        al.setName(savePicInfoMethodName);

        IXml actions = XmlUtil.create("Actions");
        IXml comment = actions.addChildElement("Action");
        comment.setText("ActionType", "Comment");
        comment.setText("ActionName", "// Generated method to save the Picture Information for '" + name + "'");

        // Without a resolved target variable or any mapping rows, only the comment action is
        // added.
        if (targetXmlVariable != null && pictureInformationTargets != null && pictureInformationTargets.getChildren().size() > 0)
        {
            String variableName = name + Constants.PictureInformationSuffix + "/PictureInformation/";
            for (IXml child : (List<IXml>) pictureInformationTargets.getChildren())
            {
                String targetVariable = child.getText("TargetVariable");
                String sourceField = child.getText("SourceField");
                if (!StringUtil.isEmpty(targetVariable) && !StringUtil.isEmpty(sourceField))
                {
                    String sourceRef = "${Variables/" + variableName + sourceField + "}";
                    IXml action = actions.addChildElement("Action");
                    action.setText("ActionType", "Assignment");
                    targetVariable = targetXmlVariable + "/" + targetVariable;
                    String assignment = targetVariable + "=" + sourceRef;
                    action.setText("ActionName", assignment);
                }
            }
        }

        al.setActions(actions);
        al.invokeBuilder();

        // The action list exists only after invokeBuilder, so it is looked up by name afterwards
        // to mark it hidden.
        com.valvatia.webapp.ActionList actionList = webApp.getActionList(savePicInfoMethodName);
        actionList.setHidden(true);

    }

    /**
     * Replaces the id attribute of one named element on the given page; nothing happens when the
     * element is not present.
     */
    private void setIdAttribute(GenContext genContext, WebApp webApp, BuilderCall builderCall,
                                String pageName, String elementName, String id)
    {
        PageLocation plTakePic = makePageLocation(webApp, pageName, elementName);
        if (plTakePic != null)
        {
            AttributeSetter as = new AttributeSetter(builderCall, genContext);
            as.setPageLocation(plTakePic);
            as.setAttributeName("id");
            as.setHandleExisting("Replace");
            as.setAttributeValue(id);
            as.invokeBuilder();
        }
    }

    /**
     * Checks the page's named-element map first and returns null instead of a location when the
     * page or the name is absent, which is how callers know to skip optional layout elements.
     */
    private PageLocation makePageLocation(WebApp webApp, String pageName, String placeholderName)
    {
        Page page = webApp.getPage(pageName);
        if (page == null) return null;


        Map<String, IXml> namedElements = WebAppUtil.getNamedElementMap(page, false);
        if (namedElements.get(placeholderName) == null)
        {
            return null;
        }

        String pageLocationDef  = "Page " + pageName + " NameSearch " + placeholderName;
        return PageLocationConstructor.parsePageLocation(webApp, pageLocationDef);

    }

    /**
     * Resolves the configured upload root, plus the subfolder when one is given, to a canonical
     * path. The result is false only when that path, lowercased, contains "web-inf". An unset root
     * resolves against the working directory; an empty canonical path or any exception leaves the
     * result true.
     */
    private boolean isUploadLocationServable(String subFolder)
    {
        boolean retVal = true;
        try
        {
            String uploadRoot = BSConfig.getProperty("valvatia.upload.destinationPath", "");
            File uploadLocation = null;
            if (!StringUtil.isEmpty(subFolder))
            {
                uploadLocation = new File(uploadRoot, subFolder);
            }
            else
            {
                uploadLocation = new File(uploadRoot);
            }

            String uploadPath = uploadLocation.getCanonicalPath();
            if (!StringUtil.isEmpty(uploadPath))
            {
                retVal = !uploadPath.toLowerCase().contains("web-inf");
            }
        }
        catch (Throwable t)
        {}

        return retVal;
    }

    /**
     * Resolves the web root to a canonical path ending in a separator, then resolves the subfolder
     * under it. The result is false only when the canonical destination starts with the root plus
     * "WEB-INF", a case-sensitive test. Canonicalization resolves "..", so a subfolder such as
     * "x/../WEB-INF" is still caught. Any exception leaves the result true.
     */
    private boolean isDestinationServable(String subFolder)
    {
        boolean retVal = true;
        try
        {
            File webRootFolder = new File(BSConfig.getProperty("server.htmlRoot", ""));
            String webRootFolderPath = webRootFolder.getCanonicalPath();
            // The trailing separator makes the prefix test match "WEB-INF" only as a folder
            // directly under the root.
            if (!webRootFolderPath.endsWith(File.separator)) {webRootFolderPath = webRootFolderPath + File.separator;}


            File destinationFolder = null;
            if (!StringUtil.isEmpty(subFolder)) {destinationFolder = new File(webRootFolderPath, subFolder);}
            else {destinationFolder = new File(webRootFolderPath);}

            String destinationPath = destinationFolder.getCanonicalPath();
            if (!StringUtil.isEmpty(destinationPath))
            {
               retVal = !destinationPath.startsWith(webRootFolderPath + "WEB-INF");
            }
        }
        catch (Throwable t)
        {}

        return retVal;
    }


}
