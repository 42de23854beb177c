package com.valvatia.builders.webapp.worklight;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.JSONUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.FileUpload;
import com.valvatia.webapp.util.UserLocale;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Provides the helper methods to support the camera code interaction with
 * the server APIs.</p>
 */
public class CameraHelper extends BuilderHelper
{
    private static final String WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_PROBLEM = "WorklightCameraHelper.UploadedFileProblem";
    private static final String WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_MOVED = "WorklightCameraHelper.UploadedFileNotMoved";
    private static final String WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_VALID = "WorklightCameraHelper.UploadedFileNotValid";
    private static final String WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_FOUND = "WorklightCameraHelper.UploadedFileNotFound";
    private static final String WORKLIGHT_CAMERA_HELPER_FILE_NOT_UPLOADED = "WorklightCameraHelper.FileNotUploaded";
    private static final String PROPERTY_VALIDATE_IMAGES = "valvatia.camera.validate.images";
    private static final String PROPERTY_VALIDATE_IMAGES_CLASS = "valvatia.camera.validate.images.class";
    private static final String DEFAULT_VALIDATE_IMAGES_CLASS = "com.valvatia.builders.webapp.worklight.ImageValidator";
    private static final String PARAMETER_UPLOAD_URL = "UploadUrl";
    private static final String PARAMETER_UPLOAD_ID = "UploadId";
    private static final String PARAMETER_CAMERA_ID = "CameraId";
    private static final String PARAMETER_FILE_TYPE = "FileType";
    private static final int ERROR_UNKNOWN = 0;
    private static final int ERROR_FILE_NOT_FOUND = 1;
    private static final int ERROR_FILE_NOT_VERIFIED = 2;
    private static final int ERROR_FILE_NOT_MOVED = 3;

    private static final WEFSecurityManager SECURITY_MANAGER = WEFSecurityManager.getInstance(CameraHelper.class);
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.worklight.camera_support";

    private String _fileType;
    private String _jsonParameters;
    private String _jsonCameraOptions;
    private String _jsonCameraStrings;
    private Locale _cameraStringsLocale;
    private static int serverStatsIndex = -1;
    private static int serverStatsFaultIndex = -1;


    public void initializeValues(WebAppAccess webAppAccess)
    {
        // Defaults to "jpg"; only an encodingType of "1" in the camera options switches to "png".
        _fileType = "jpg";

        // Setup the CameraOptions
        IXml cameraOptions = (IXml) getProperty(webAppAccess, "CameraOptions");
        if (cameraOptions != null)
        {
            String imageEncodingType = cameraOptions.getText("encodingType");
            if (StringUtil.equals(imageEncodingType, "1"))
            {
                _fileType = "png";
            }
            _jsonCameraOptions = getUnnamedJsonObject(JSONUtil.xml2JSON(cameraOptions, false));
        }

        // Example: builder name "cam1", model "folder/Main", session "S1" give cameraId
        // "cam1_folder_Main_S1" and uploadId "cam1_folder_Main". The upload id is shared by all
        // sessions of the model; the camera id differs per session.
        String modelId = webAppAccess.getModelName().replace('/', '_');
        String sessionId = webAppAccess.getHttpServletRequest().getSession().getId();
        String cameraId = this.name + '_' + modelId + '_' + sessionId;
        String uploadId = this.name + '_' + modelId;
        String subPath = (String) getProperty(webAppAccess, "SubFolder");

        // Register for file uploads with the model "as the owner".
        FileUpload.allowFileUpload(webAppAccess, uploadId, subPath);

        // Overwrite any camera files that have the EXACT same file-name & location
        FileUpload.setOverwriteExisting(webAppAccess, uploadId, true);

        // Setup the parameters
        IXml parameters = (IXml) getProperty(webAppAccess, "JsParameters");
        // JsParameters must be set: unlike CameraOptions it is used without a null check.
        parameters.setText(PARAMETER_UPLOAD_URL, getUploadUrl(webAppAccess));
        parameters.setText(PARAMETER_UPLOAD_ID, uploadId);
        parameters.setText(PARAMETER_CAMERA_ID, cameraId);
        parameters.setText(PARAMETER_FILE_TYPE, _fileType);
        _jsonParameters = getUnnamedJsonObject(JSONUtil.xml2JSON(parameters, false));
    }

    /**
     * <p>Retrieve message from bundle file</p>
     * @param webAppAccess, the model
     * @param key, the key
     * @return String message
     */
    public String getCameraString(WebAppAccess webAppAccess, String key)
    {
        // ResourceBundle.getString throws MissingResourceException when the key is absent from the
        // bundle and its parents.
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, UserLocale.getCurrentLocale(webAppAccess));
        return bundle.getString(key);
    }

    /**
     * <p>Initialize camera strings into a JSON object. If the string is null or empty, don't add it.</p>
     * @param webAppAccess, the model
     * @param locale, camera's locale
     * @return void
     */
    private void initializeCameraStrings(WebAppAccess webAppAccess, Locale locale)
    {
        // Builds a flat JSON object from every bundle key whose value is not empty; if all values
        // are empty the result is "{}". Keys and values are appended as they are, so they must not
        // contain quotes or backslashes to yield valid JSON.
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
        StringBuilder buffer = new StringBuilder("{");
        String separator = "";
        for (String key : bundle.keySet())
        {
            String value = bundle.getString(key);
            if (!StringUtil.isEmpty(value))
            {
            	// The separator becomes "," only after the first written pair, so no leading or
            	// trailing comma appears.
            	buffer.append(separator);
	            buffer.append('"');
	            buffer.append(key );
	            buffer.append('"');
	            buffer.append(':');
	            buffer.append('"');
	            buffer.append(value);
	            buffer.append('"');
	            separator = ",";
            }
        }
        buffer.append("}");
        _jsonCameraStrings = buffer.toString();
    }

    /**
     * <p>Gets the JSON for the camera upload parameters</p>
     * @param webAppAccess the model
     * @return String JSON for the upload parameters
     */
    public String getParametersJson(WebAppAccess webAppAccess)
    {
        return _jsonParameters;
    }


    /**
     * <p>Gets the JSON for the camera options</p>
     * @param webAppAccess the model
     * @return String JSON for the CameraOptions
     */
    public String getCameraOptionsJson(WebAppAccess webAppAccess)
    {
        return _jsonCameraOptions;
    }

    /**
     * <p>Gets the JSON for the camera strings</p>
     * @param webAppAccess the model
     * @return String JSON for the camera strings
     */
    public String getCameraStringsJson(WebAppAccess webAppAccess)
    {
        Locale currentLocale = UserLocale.getCurrentLocale(webAppAccess);
        // The cached JSON is rebuilt only when the current user locale differs from the one it was
        // built for.
        if ((_cameraStringsLocale == null) || !_cameraStringsLocale.equals(currentLocale))
        {
            initializeCameraStrings(webAppAccess, currentLocale);
            _cameraStringsLocale = currentLocale;
        }
        return _jsonCameraStrings;
    }

    /**
     * <p>Handle the upload of the file.
     * @param webAppAccess the Model
     * @return String JSON response on success, or the "file not uploaded" message on failure
     */
    public String uploadAction(WebAppAccess webAppAccess)
    {
        // Steps run in order: locate the uploaded file, validate it, move it under the web root,
        // record picture information, then call the save method. Validation and move failures
        // delete the temporary file first.
        long startTime = System.currentTimeMillis();
        String modelName = webAppAccess.getModelName();
        RequestInputs inputs = webAppAccess.getRequestInputs();
        String imageFilename = inputs.getInputValue("ImageFilename");
        String generatedId = inputs.getInputValue("GeneratedId");

        try
        {
            // Locate the file and transfer it to a new folder.
            File uploadedImageFile = getUploadedImageFile(webAppAccess, imageFilename);
            if (uploadedImageFile == null)
            {
                logCameraFaultStats(modelName, WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_FOUND, startTime);
                // Error opening the uploaded file
                return handleUploadError(webAppAccess, ERROR_FILE_NOT_FOUND, imageFilename);
            }

            // Validate the uploaded image
            boolean validateImages = BSConfig.getPropertyBoolean(PROPERTY_VALIDATE_IMAGES, true);
            if (validateImages && !validateImageFile(webAppAccess, uploadedImageFile))
            {
                deleteUploadedImageFile(webAppAccess, uploadedImageFile);
                logCameraFaultStats(modelName, WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_VALID, startTime);
                return handleUploadError(webAppAccess, ERROR_FILE_NOT_VERIFIED, imageFilename);
            }

            // Move the uploaded file to its destination
            File destinationFile = moveUploadedImageFile(webAppAccess, uploadedImageFile);
            String relativeImageUri = null;
            String destinationUri = null;
            if (destinationFile == null)
            {
                deleteUploadedImageFile(webAppAccess, uploadedImageFile);
                logCameraFaultStats(modelName, WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_MOVED, startTime);
                return handleUploadError(webAppAccess, ERROR_FILE_NOT_MOVED, imageFilename);
            }

            // The relative path is derived from the file's location under the upload folder, not
            // from the moved destination file.
            relativeImageUri = getDefaultRelativeImageUri(webAppAccess, uploadedImageFile);

            destinationUri = getRemoteImageUri(webAppAccess, relativeImageUri);


            // Save PictureInformationNode to variable
            IXml info = webAppAccess.getVariables().getXml(name + "_PictureInformation");


            // Stores the relative path only when AddFolderPrefix is exactly "true" and a path was
            // derived; otherwise the client-supplied file name is kept.
            boolean addFolderPrefix="true".equals(getProperty(webAppAccess, "AddFolderPrefix"));
			if(addFolderPrefix && relativeImageUri != null)
            {
				info.setText("ImageFilename", relativeImageUri);
            }
            else
            {
				info.setText("ImageFilename", imageFilename);
            }


            // Latitude and longitude are recorded only when EnableGeolocation is exactly "true".
            if (!"true".equals(getProperty(webAppAccess, "EnableGeolocation")) == false)
            {
                info.setText("Latitude", inputs.getInputValue("Latitude"));
                info.setText("Longitude", inputs.getInputValue("Longitude"));
            }

            info.setText("GeneratedId", generatedId);

            // set date-created
            Date date = new Date(System.currentTimeMillis());
            // A new SimpleDateFormat is made per call since the class is not thread-safe; it uses
            // the server's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String creationDate = dateFormat.format(date);
            info.setText("DateCreated", creationDate);

            // The updated node is written back before the save method runs so that method sees the
            // new values.
            webAppAccess.getVariables().setXml(name + "_PictureInformation", info);

            // call user method to save PictureInformation node
            String savePicInfoMethodName = name + "_SavePictureInformation";
            // An exception from the user's save method lands in the catch below; by then the image
            // has already been moved and is not deleted.
            webAppAccess.callMethod(savePicInfoMethodName);

            logCameraStats(modelName, _fileType, startTime);
            return handleUploadSuccess(webAppAccess, destinationUri);
        }
        catch(Exception e)
        {
            // Any unexpected failure is reported as ERROR_UNKNOWN, giving a 500 response.
            logCameraFaultStats(modelName, WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_PROBLEM, startTime);
            return handleUploadError(webAppAccess, ERROR_UNKNOWN, imageFilename);
        }
    }

    /**
     * <p>Determines if the application is hybrid based upon the user-agent</p>
     * @param webAppAccess the model
     * @return true if hybrid, false otherwise
     */
    public boolean isHybridApp(WebAppAccess webAppAccess)
    {
        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        String userAgent = request.getHeader("User-Agent");
        // Matching is case-insensitive; a missing User-Agent header means not hybrid.
        return ((userAgent != null) && (userAgent.toLowerCase().indexOf("worklight") > -1));
    }

    /**
     * <p>Strips the outer named wrapper from a JSON object string, if present.</p>
     *
     * @param jsonObject the JSON Object
     * @return the Unnamed JSON
     */
    private String getUnnamedJsonObject(String jsonObject)
    {
        String retVal = jsonObject;
        // Only a string starting with "{" and ending with "}}" is unwrapped. Example:
        // {"x":{"a":1}} has ":{" at index 4, so the substring from 5 to length - 1 gives {"a":1}.
        if (jsonObject != null && jsonObject.startsWith("{") && jsonObject.endsWith("}}"))
        {
            int index = jsonObject.indexOf(":{");
            if (index != -1)
            {
                retVal = jsonObject.substring(index + 1, jsonObject.length() - 1);
            }
        }
        return retVal;
    }

    /**
     * <p>Retrieves the upload URL that cameras uploads will use</p>
     * @param webAppAccess the model
     * @return the upload URL
     */
    private String getUploadUrl(WebAppAccess webAppAccess)
    {
        // The back-channel URL targets this builder's uploadAction method.
        return webAppAccess.getBackchannelActionURL(this.name + ".uploadAction", false);
    }

    /**
     * <p>Retrieves the remote image URL for the relative path</p>
     * @param webAppAccess the model
     * @return the remote image URL
     */
    private String getRemoteImageUri(WebAppAccess webAppAccess, String relativeImageFilePath)
    {
        return webAppAccess.getURLMapper().getStaticContentURL(relativeImageFilePath, null);
    }

    /**
      * <p>Validates the file is a legitimate image</p>
      * @param webAppAccess the model
      * @param file the file to be verified
      * @return true if the file passes validation, false otherwise.
      */
     private boolean validateImageFile(WebAppAccess webAppAccess, File file)
     {
         boolean retVal = false;
         String className = BSConfig.getProperty(PROPERTY_VALIDATE_IMAGES_CLASS, DEFAULT_VALIDATE_IMAGES_CLASS);
         // The validator class is configurable; if no instance can be obtained, validation fails
         // and the upload is rejected.
         UploadedFileValidator validator = (UploadedFileValidator) DynamicClassLoader.getClassInstance(className);
         if (validator != null)
         {
             retVal = validator.validateFile(webAppAccess, file, _fileType);
         }
         return retVal;
     }

    /**
     * <p>Retrieves the image file based upon the GUID generated by the client.</p>
     * @param webAppAccess the model
     * @param fileName the GUID generated
     */
    private File getUploadedImageFile(WebAppAccess webAppAccess, String fileName)
    {
        // Returns null when the upload path property is unset, the file does not exist, it
        // resolves outside the upload folder, or an I/O or security error occurs.
        File retVal = null;

        String uploadFolderPath = BSConfig.getProperty("valvatia.upload.destinationPath", null);
        if (uploadFolderPath != null)
        {
            // Example: destination path "/up", SubFolder "cam", file name "a.jpg" give folder
            // "/up/cam/" and file "/up/cam/a.jpg".
            if (! (uploadFolderPath.endsWith("/") || uploadFolderPath.endsWith("\\")))
            {
                uploadFolderPath = uploadFolderPath + File.separator;
            }
            String subFolder = (String) getProperty(webAppAccess, "SubFolder");
            if (subFolder != null)
            {
                uploadFolderPath = uploadFolderPath + subFolder + File.separator;
            }
            // The folder is captured before the client-supplied name is appended, so the
            // containment check below compares against the folder alone.
            File imageFolder = new File(uploadFolderPath);
            uploadFolderPath = uploadFolderPath + fileName;
            String path = SECURITY_MANAGER.checkAccess(uploadFolderPath);
            File uploadedImageFile = new File(path);
            try
            {
                if (uploadedImageFile.exists())
                {
                    // Canonicalizing resolves ".." and links, so a name like "../x" that escapes
                    // the folder fails the check.
                    File canonicalFile = uploadedImageFile.getCanonicalFile();
                    if (isInsideFolder(canonicalFile, imageFolder))
                    {
                        retVal = canonicalFile;
                    }
                }
            }
            catch (IOException e)
            {
                logMessage(e.getLocalizedMessage(), 2, 1);
            } catch (SecurityException e) {
                logMessage(e.getLocalizedMessage(), 2, 2);
            }
        }
        return retVal;
    }

    /**
     * <p>Determines whether a canonical file lies within the given folder.</p>
     * @param canonicalFile the canonical file
     * @param folder the containing folder
     * @return true if the file is located under the folder
     */
    private static boolean isInsideFolder(File canonicalFile, File folder) throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator stops a sibling folder from matching, e.g. "/up/cam2/a.jpg" must
        // not count as inside "/up/cam".
        if (!folderPath.endsWith(File.separator))
        {
            folderPath = folderPath + File.separator;
        }
        return canonicalFile.getPath().startsWith(folderPath);
    }

    /**
     * <p>Calculates the destination for the image file based upon the property
     *  valvatia.upload.destinationPath, server.htmlRoot and the file path</p>
     * @param webAppAccess the model
     * @param imageFile the image file currently in the temporary folder
     * @return the destination File object
     */
    private File getImageFileDestination(WebAppAccess webAppAccess, File imageFile)
    {
        File retVal = null;
        try
        {
            String path = SECURITY_MANAGER.checkAccess(BSConfig.getProperty("valvatia.upload.destinationPath", null));
            File uploadFolder = new File(path);
            String uploadFolderPath = uploadFolder.getCanonicalPath();
            path = SECURITY_MANAGER.checkAccess(BSConfig.getProperty("server.htmlRoot", null));
            File webRootFolder = new File(path);
            String webRootFolderPath = webRootFolder.getCanonicalPath();

            if (! uploadFolderPath.endsWith(File.separator))
            {
                uploadFolderPath = uploadFolderPath + File.separator;
            }

            if (! webRootFolderPath.endsWith(File.separator))
            {
                webRootFolderPath = webRootFolderPath + File.separator;
            }

            String imageFilePath = imageFile.getPath();
            // Swaps the upload folder prefix for the web root. Example: upload "/up/", root
            // "/web/", file "/up/cam/a.jpg" gives "/web/cam/a.jpg". This works because the file
            // path passed in is canonical, as is the prefix. String.replace replaces every
            // occurrence.
            File destinationFile = new File(imageFilePath.replace(uploadFolderPath, webRootFolderPath));

            String destinationPath = destinationFile.getCanonicalPath();
            // Any destination resolving under the web root's WEB-INF folder is refused and null is
            // returned.
            if (!destinationPath.startsWith(webRootFolderPath + "WEB-INF"))
            {
                retVal = destinationFile;
            }
        }
        catch (IOException e)
        {
            logMessage(e.getLocalizedMessage(), 2, 1);
        } catch (SecurityException e) {
            logMessage(e.getLocalizedMessage(), 2, 2);
        }
        return retVal;
    }

    /**
     * <p>Calculates the image file path relative to the property
     *  valvatia.upload.destinationPath, using '/' as separator</p>
     * @param webAppAccess the model
     * @param imageFile the image file
     * @return the relative image URI
     */
    private String getDefaultRelativeImageUri(WebAppAccess webAppAccess, File imageFile)
    {
        String retVal = null;
        String path = SECURITY_MANAGER.checkAccess(BSConfig.getProperty("valvatia.upload.destinationPath", null));
        File uploadFolder = new File(path);
        try
        {
            String uploadFolderPath = uploadFolder.getCanonicalPath();
            String imageFilePath = imageFile.getCanonicalPath();
            // The canonical folder path has no trailing separator, so the result keeps a leading
            // one. Example: "/up" and "/up/cam/a.jpg" give "/cam/a.jpg"; on Windows, backslashes
            // then become '/'.
            retVal = imageFilePath.replace(uploadFolderPath, "");
            if (File.separatorChar != '/')
            {
                retVal = retVal.replace(File.separatorChar, '/');
            }
        }
        catch (IOException e)
        {
            logMessage(e.getLocalizedMessage(), 2, 1);
        } catch (SecurityException e) {
            logMessage(e.getLocalizedMessage(), 2, 2);
        }
        return retVal;
    }

    /**
     * <p>Deletes the temporarily uploaded file</p>
     * @param webAppAccess the model
     * @param uploadedImageFile the file currently in the temporary folder
     */
    private void deleteUploadedImageFile(WebAppAccess webAppAccess, File uploadedImageFile)
    {
        try
        {
            // The boolean result is ignored; a file that cannot be deleted stays in place
            // silently.
            uploadedImageFile.delete();
        }
        catch (SecurityException e) {
            logMessage(e.getLocalizedMessage(), 2, 2);
        }
    }

    /**
     * <p>Moves the uploaded image to its destination under the property
     *  server.htmlRoot</p>
     *
     * @param webAppAccess the model
     * @param uploadedImageFile the current uploaded file GUID
     * @return the File object representing the final location
     */
    private File moveUploadedImageFile(WebAppAccess webAppAccess, File uploadedImageFile)
    {
        File retVal = null;
        File destinationFile = getImageFileDestination(webAppAccess, uploadedImageFile);
        if (destinationFile == null)
        {
            return retVal;
        }

        try
        {
            // Missing parent folders are created. The move fails, returning null, when they cannot
            // be created or renameTo returns false, which can happen across file systems.
            File destinationDir = destinationFile.getParentFile();
            boolean exists = destinationDir.exists();
            if (!exists)
            {
                exists = destinationDir.mkdirs();
            }
            if (exists && uploadedImageFile.renameTo(destinationFile))
            {
                retVal = destinationFile;
            }
        }
        catch (SecurityException e)
        {
            logMessage(e.getLocalizedMessage(), 2, 2);
        }
        return retVal;
    }

    /**
     * <p>Constructs response information for a successful upload</p>
     * @param webAppAccess the model
     * @param destinationUri the remote image file URI
     * @return response string
     */
    private String handleUploadSuccess(WebAppAccess webAppAccess, String destinationUri)
    {
        // The object ends right after destinationUri, so anything added by the subclass hook must
        // begin with its own comma.
        StringBuilder json = new StringBuilder(256);
        json.append("{");
        json.append("\n    ");
        json.append('"');
        json.append("destinationUri");
        json.append('"');
        json.append(':');
        json.append('"');
        json.append(destinationUri);
        json.append('"');
        addElementsToJsonResponse(webAppAccess, json);
        json.append("}");
        webAppAccess.getHttpServletResponse().setContentType("application/json");
        return json.toString();
    }


    /**
     * <p>Constructs response information for error upload</p>
     * @param webAppAccess the Model
     * @param errorType the Error type
     * @param imageFilename the GUID
     * @return response string
     */
    private String handleUploadError(WebAppAccess webAppAccess, int errorType, String imageFilename)
    {
        String logMessage = null;
        int severity = 2;
        int component = 1;
        int responseCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        // Status mapping: not found gives 404, failed validation 403, not moved 410, anything else
        // 500.
        switch (errorType)
        {
            case ERROR_FILE_NOT_FOUND:
                 String key = WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_FOUND;
                 logMessage = StringUtil.printf(Messages.getString(key), imageFilename);
                 responseCode=HttpServletResponse.SC_NOT_FOUND;
                 break;

            case ERROR_FILE_NOT_VERIFIED:
                key = WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_VALID;
                logMessage = StringUtil.printf(Messages.getString(key), imageFilename);
                component = 2;
                responseCode=HttpServletResponse.SC_FORBIDDEN;
                break;

            case ERROR_FILE_NOT_MOVED:
                key =  WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_NOT_MOVED;
                logMessage = StringUtil.printf(Messages.getString(key), imageFilename);
                responseCode=HttpServletResponse.SC_GONE;
                break;

             default:
                key = WORKLIGHT_CAMERA_HELPER_UPLOADED_FILE_PROBLEM;
                logMessage = StringUtil.printf(Messages.getString(key), imageFilename);
        }

        logMessage(logMessage, severity, component);
        webAppAccess.getHttpServletResponse().setStatus(responseCode);
        // The client always gets the same generic localized text, not JSON; the file-specific
        // detail goes only to the log.
        return Messages.getString(WORKLIGHT_CAMERA_HELPER_FILE_NOT_UPLOADED);
    }

    /**
     * <p>Allows subclasses to add additional JSON properties to the response data from upload.</p>
     * @param webAppAccess the Model
     * @param json the response string buffer
     */
    protected void addElementsToJsonResponse(WebAppAccess webAppAccess, StringBuilder json)
    {
        // Override this to add addition parameters to the response.
    }

    /**
     * <p>Logs a message to the system logs based upon the event type and component.</p>
     *
     * @param message the message
     * @param severity the message type {info, warning or error}
     * @param component the originator
     */
    private void logMessage(String message, int severity, int component)
    {
        LogEvent.writeLogEntry(severity, component, message);
    }

    private void logCameraStats(String modelName, String childName, long startTime)
    {
        long time = System.currentTimeMillis() - startTime;
        // The stats event is registered once per class, with -1 meaning not yet registered; the
        // second check under the lock stops two threads from both registering it.
        if ( serverStatsIndex == -1)
        {
            synchronized (CameraHelper.class)
            {
                if (serverStatsIndex == -1)
                {
                    serverStatsIndex = ServerStats.addServerStatsEvent("CameraUploadRequests");
                }
            }
        }
        // Time is the elapsed milliseconds since the upload began; the file type is logged as the
        // child name.
        ServerStats.logTimedEvent(serverStatsIndex, time, modelName, childName);

    }

    private void logCameraFaultStats(String modelName, String childName, long startTime)
    {
        long time = System.currentTimeMillis() - startTime;
        if ( serverStatsFaultIndex == -1)
        {
            synchronized (CameraHelper.class)
            {
                if (serverStatsFaultIndex == -1)
                {
                    serverStatsFaultIndex = ServerStats.addServerStatsEvent("CameraUploadErrors");
                }
            }
        }
        ServerStats.logTimedEvent(serverStatsFaultIndex, time, modelName, childName);
    }
}
