package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for managing the buttons of portlets within
 * a container.
 *
 * The container will take requests meant for the portlet (identified by a
 * portlet parameter), keep track of the state of the portlet's buttons
 * (maximize/minimize, close, tear off) and generate the button HTML
 * from the portlet theme.
 */
public class PortletContainer
{
    /** HashMap used to store the current state of buttons */
    private HashMap buttonState = new HashMap();

    private static final String SCPT_INIT_KEY = "valvatia.builders.webapp.PortletContainer.SCPT_INIT_KEY";
    private static final String OBJ_INIT_KEY = "valvatia.builders.webapp.PortletContainer.OBJ_INIT_KEY";

    /**
     * This method handles a button press on a portlet: it updates the button
     * state and calls the model's firePortletButtonAction method.
     *
     * @param webAppAccess  The WebAppAccess of the container model.
     */
    public void action(WebAppAccess webAppAccess)
    {
        // pull out the parameters that we passed in thru the button actionURL
        RequestInputs inputs = webAppAccess.getRequestInputs();
        String buttonName = inputs.getInputValue("button");
        String portletID = inputs.getInputValue("portlet");
        String state = inputs.getInputValue("state");

        // if necessary, change the state of the button
        state = getNewButtonState(buttonName, state);

        if (state != null)
        {
            setButtonState(webAppAccess, portletID, buttonName, state);
        }

        // now call the event-handling methods
        WebAppAccess innerWAA = null;
        innerWAA = webAppAccess.getLinkedModelInstance(portletID + "LinkedModel");
        EventOrigin origin = new EventOrigin(webAppAccess, innerWAA, portletID);
        webAppAccess.callMethod("firePortletButtonAction", portletID, buttonName, origin);
    }

    /**
     * This method determines if the portlet has been minimized.
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @return      True if the portlet is minimized.
     */
    public boolean isPortletMinimized(WebAppAccess webAppAccess, String id)
    {
        return "max".equals(getButtonState(webAppAccess, id, "MaxMin"));
    }

    /**
     * This method determines if the portlet has been closed.
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @return      True if the portlet is closed.
     */
    public boolean isPortletClosed(WebAppAccess webAppAccess, String id)
    {
        return "closed".equals(getButtonState(webAppAccess, id, "Close"));
    }

    /**
     * This method determines if the portlet has been torn off.
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @return      True if the portlet is torn off.
     */
    public boolean isPortletTornOff(WebAppAccess webAppAccess, String id)
    {
        return "tornOff".equals(getButtonState(webAppAccess, id, "TearOff"));
    }

    /**
     * This method gets the current visibility status of the portlet
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @return      The visibility status (normal, closed, minimized)
     */
    public String getPortletVisibility(WebAppAccess webAppAccess, String id)
    {
        String vis;

        if (isPortletClosed(webAppAccess, id))
        {
            vis = "closed";
        }
        else if (isPortletMinimized(webAppAccess, id))
        {
            vis = "minimized";
        }
        else
        {
            vis = "normal";
        }

        return vis;
    }

    /**
     * This method generates the appropriate HTML for the button image.
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @param theme         The image base associated with the button.
     * @param portletID     The unique identifier for the portlet associated
     *                      with the button.
     * @param buttonName    The name associated with the button.
     * @return  The HTML for the button, or an empty string if the button
     *          is not in the theme.
     */
    public String getButtonHTML(WebAppAccess webAppAccess, Object theme,
                                String portletID, String buttonName)
    {
        IXml theXml = loadTheme(webAppAccess, theme);

        IXml buttonData = getButtonFromTheme(webAppAccess,theXml, portletID, buttonName);

        // abort quickly if the button doesn't exist
        if (buttonData == null)
            return "";

        IXml buttonDesc = buttonData.getParentElement().getParentElement();
        String html = "";

        // put down some basic Javascript functions to handle the portlet buttons
        String scptObj = StringUtil.strcat(portletID, "Data");
        if (webAppAccess.getHttpServletRequest().getAttribute(SCPT_INIT_KEY) == null)
        {
          String scriptRef = ContentHelper.getContentURL(webAppAccess, "/factory/clientjavascript/portlet/portlet.js");
          html = StringUtil.strcat("<script src=\"", scriptRef, "\"></script>");

          webAppAccess.getHttpServletRequest().setAttribute(SCPT_INIT_KEY, "true");
        }

        String initScript = "<script language=\"JavaScript\">\n";
        String objKey = OBJ_INIT_KEY + portletID;
        if (webAppAccess.getHttpServletRequest().getAttribute(objKey) == null)
        {
            initScript = StringUtil.strcat(initScript, getPortletScript(webAppAccess, portletID));
            webAppAccess.getHttpServletRequest().setAttribute(objKey, "true");
        }

        String actionURL = buttonDesc.getText("url");
        String actionScript = buttonDesc.getText("ClientAction");
        String target = buttonDesc.getText("Target");
        String tgtAttr = "";
        if ((actionURL != null) && (actionURL.length() > 0))
        {
            actionURL = ContentHelper.getContentURL(webAppAccess, actionURL);
        }
        else if ((actionScript != null) && (actionScript.length() > 0))
        {
            // put in the appropriate Javascript to handle the script
            initScript = StringUtil.strcat(initScript,
                                           scptObj, ".handle", buttonName, " = function() {\n",
                                           actionScript, "\n}\n");

            // this will call the script instead of going to a URL
            actionURL = StringUtil.strcat("javascript: ", scptObj, ".handle", buttonName, "()");
        }
        else
        {
            // get some required state info
            String state = getButtonState(webAppAccess, portletID, buttonName);

            // set up the default action URL - this will pass the necessary
            // data to the _portlet.action form to process the resulting state
            // changes, then return the user to the page
            actionURL = getDefaultBaseActionURL(webAppAccess, portletID);
            actionURL = StringUtil.strcat(actionURL, "&button=", buttonName);
            if ((state == null) || (state.length() == 0))
            {
                state = getNewButtonState(buttonName, null);
            }

            if (state != null)
            {
                actionURL = StringUtil.strcat(actionURL, "&state=", state);
            }
        }

        if (!actionURL.startsWith("javascript:"))
        {
            if ((target !=null) && !target.equals("_self"))
                tgtAttr = StringUtil.strcat("target='", target, "' ");
        }


        // just wrap the image with the required href tag, then append whatever
        // attributes were specified in the theme XML
        initScript = StringUtil.strcat(initScript, "\n</script>");

        String imgURL = ContentHelper.getContentURL(webAppAccess, buttonData.getText());

        html = StringUtil.strcat(html,
                                 initScript,
                                 "<a ", tgtAttr, "href=\"", actionURL , "\"><img src=\"",
                                 imgURL, "\" ");

        Map attrs = buttonData.getAttributes();
        Set keys = attrs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {

            String name = (String)iter.next();
            String value = (String)attrs.get(name);
            if ((value != null) && (value.length() > 0)) {
                html = StringUtil.strcat(html, name, "=\"", value, "\" ");
            }
        }


        html = StringUtil.strcat(html, " ></a>");

        return html;
    }

    /**
     * This method returns the IXml node describing the desired button.
     *
     * @param webAppAccess     The WebAppAccess associated with the portlet.
     * @param theme     The image base to use for the portlet.
     * @param portletID The unique identifier for the portlet to use.
     * @param buttonName    The key ("name") of the button to show.
     * @return  An IXml structure with the requested button information, or
     *          null if the button was not found.
     */
    protected IXml getButtonFromTheme(WebAppAccess webAppAccess, IXml theme, String portletID,
                                      String buttonName)
    {
        if (theme == null)
        {
            return null;
        }

        // loop over the button list until we find a name match
        List buttons = theme.findElement("ButtonList").getChildren();
        for (int i = 0; i < buttons.size(); i++)
        {
            IXml button = (IXml) buttons.get(i);

            // if we found a match, get the image to display and return it
            if (buttonName.equals(button.getText("Name")))
            {
                String filter = "Images/Image";
                String state = getButtonState(webAppAccess, portletID, buttonName);

                // if we have a state, try the image for that state first
                if (state != null)
                {
                    String subfilter = StringUtil.strcat(filter, "[@name=", state, "]");
                    IXml img = button.findElement(subfilter);
                    if (img != null)
                    {
                        return img;
                    }
                }

                return button.findElement(filter);
            }
        }
        return null;
    }

    /*
     * The portlet theme is stored either as a string (the name or path of the theme file),
     * or an IXml object (which presumably contains the full theme).
     * In the case it's a String, we need to actually load the theme, and cache it.
     */
    public static IXml loadTheme(WebAppAccess webAppAccess, Object theme)
    {
        IXml themeData = null;

        if (theme instanceof IXml) {

            themeData = (IXml) theme;
            if (themeData.getChildren().size() > 0) {
                return themeData;
            }
            theme = themeData.getText();
        }

        // From here on in, we have a String
        String themeName = (String)theme;

        try {

            // Unless there's a .xml suffix, add it
            String xml = ".xml";
            int xmlLen = xml.length();
            if (!themeName.regionMatches(true, themeName.length()-xmlLen, xml, 0, xmlLen)) {
                themeName = themeName + ".xml";
            }

            File themeFile = new File(themeName);

            // If we got an existing absolute file name, use it, else look in the themes directory
            if (!themeFile.isAbsolute() || !themeFile.exists()) {
                String htmlRoot = BSConfig.getHtmlRootDir();

                String themePath = htmlRoot + "/factory/portlet/themes/" + themeName;

                themeFile = new File(themePath);
            }

            CachedThemeFile cachedTheme = getCachedThemeFile(themeFile);
            themeData = cachedTheme.getData();
        }
        catch (Exception e) {

            throw new WrappedException(e);
        }

        return themeData;
    }

    /**
     * Returns the current state of a single button based on name.
     *
     * @param webAppAccess     The WebAppAccess for the current portlet.
     * @param portletID     The ID number of the portlet.
     * @param buttonName    The key ("name") of the button to check.
     * @return  The state of the button with the specified name.
     */
    public String getButtonState(WebAppAccess webAppAccess, String portletID, String buttonName)
    {
        Map state = getPortletState(webAppAccess, portletID);
        if (state != null)
        {
            return (String) state.get(buttonName);
        }
        return null;
    }

    /**
     * This method is used to set the state of a specific button.  It's called
     * by the action() method, and should not normally be used by applications.
     *
     * @param webAppAccess     The WebAppAccess associated with the calling portlet.
     * @param portletID     The unique identifier for the portlet
     * @param buttonName    The key ("name") of the button whose state is
     *                      being changed.
     * @param newState  The new state of the button.
     */
    public void setButtonState(WebAppAccess webAppAccess, String portletID, String buttonName,
                               String newState)
    {
        Map state = (Map) buttonState.get(portletID);
        if (state == null)
        {
            state = new HashMap();
            buttonState.put(portletID, state);
        }

        state.put(buttonName, newState);
    }

    /**
     * This method is used to retrieve the state of a specific portlet.
     *
     * @param webAppAccess     The WebAppAccess associated with the calling portlet.
     * @param portletID     The unique identifier for the portlet
     * @return The current state of the portlet.
     */
    public Map getPortletState(WebAppAccess webAppAccess, String portletID)
    {
        return (Map) buttonState.get(portletID);
    }

    public String getPortletScript(WebAppAccess webAppAccess, String portletID)
    {
        String scpt = StringUtil.strcat("var ", portletID, "Data", " = new BS_PortletHandler('");
        scpt = StringUtil.strcat(scpt, portletID, "');\n");

        return scpt;
    }

    public String getSetupScript(WebAppAccess webAppAccess, String portletID)
    {
        String actionURL = getDefaultBaseActionURL(webAppAccess, portletID);

        String slot = ModelContainerBuilder.getLinkedModelName(portletID);

        // call the WebAppURLMapper directly for the model URL
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        WebAppURLMapper mapper = new WebAppURLMapper();
        mapper.setRequest(req);

        LinkedModel lm = webAppAccess.getLinkedModel(slot);
        if (lm == null) {
            return "/* No linked model exists for this portlet */";
        }

        String modelName = lm.getModelName();
        String profileName = lm.getProfileName();

        String modelURL = mapper.getURL(modelName, "main", profileName, null);

        String scpt = StringUtil.strcat("if (window.", portletID, "Data) {\n");

        scpt = StringUtil.strcat(scpt, portletID, "Data.actionURL='" + actionURL + "';");
        scpt = StringUtil.strcat(scpt, portletID, "Data.modelURL='" + modelURL + "';");
        scpt = StringUtil.strcat(scpt, portletID, "Data.modelName='" + modelName + "';");
        if ((profileName != null) && (profileName.length() > 0))
        {
            scpt = StringUtil.strcat(scpt, portletID,
                                              "Data.profileName='" + profileName + "';");
        }

        scpt = StringUtil.strcat(scpt, "\n}");
        return scpt;
    }

    protected String getDefaultBaseActionURL(WebAppAccess webAppAccess, String portletID)
    {
        return StringUtil.strcat(webAppAccess.getActionURL("_portlet.action"),
                                 "?portlet=", portletID);
    }

    /**
     * Figures out what the new "state" of a button will be after it is pressed
     * based on its name and the current state.
     *
     * @param buttonName    The key ("name") of the button that was pressed.
     * @param state The current state of the button.
     * @return  The new state of the button.
     */
    protected String getNewButtonState(String buttonName, String state)
    {
        String newState = null;

        // toggle the maxMin button: a state other than "max" becomes "max",
        // while "max" or no state becomes "min".
        if ("MaxMin".equals(buttonName))
        {
            if ((state != null) && !"max".equals(state))
            {
                newState = "max";
            }
            else
            {
                newState = "min";
            }
        }

        // if it's the "close" button, toggle the "closed" state.
        else if ("Close".equals(buttonName))
        {
            if ((state != null) && !"closed".equals(state))
            {
                newState = "closed";
            }
            else
            {
                newState = "close";
            }
        }

        // if it's the "tear off" button, toggle the "tornOff" state.
        else if ("TearOff".equals(buttonName))
        {
            if ((state != null) && !"tornOff".equals(state))
            {
                newState = "tornOff";
            }
            else
            {
                newState = "tearOff";
            }
        }

        return newState;
    }

    public static class EventOrigin
    {
        private WebAppAccess innerModel;
        private WebAppAccess container;
        private String portletID;

        public EventOrigin(WebAppAccess container, WebAppAccess inner, String portlet)
        {
            this.container = container;
            innerModel = inner;
            portletID = portlet;
        }

        public WebAppAccess getContainerModelInstance()
        {
            return container;
        }

        public WebAppAccess getInnerModelInstance()
        {
            return innerModel;
        }

        public String getPortletID()
        {
            return portletID;
        }
    }

    static class CachedThemeFile
    {
        private File themeFile;
        private IXml themeData = null;
        private long timestamp = 0;


        CachedThemeFile(File themeFile) {
            this.themeFile = themeFile;
        }

        synchronized IXml getData() throws IOException {

            if (themeData == null || timestamp < themeFile.lastModified()) {

                timestamp = themeFile.lastModified();

                FileReader fr = new FileReader(themeFile);
                BufferedReader br = new BufferedReader(fr);

                themeData = XmlUtil.parseXml(br);

                br.close();
                fr.close();
            }
            return themeData;
        }
    }

    /*
     * Caches to avoid multiple loads.  Uses the canonical path for the key
     * to eliminate different path strings that really refer to the same file.
     */
    private static Map cachedThemeFileData = Collections.synchronizedMap(new HashMap());

    private static CachedThemeFile getCachedThemeFile(File themeFile) throws IOException {

        String path = themeFile.getCanonicalPath();

        CachedThemeFile data = (CachedThemeFile) cachedThemeFileData.get(path);
        if (data != null) {
            return data;
        }
        synchronized (cachedThemeFileData) {

            data = (CachedThemeFile) cachedThemeFileData.get(path);
            if (data != null) {
                return data;
            }
            data = new CachedThemeFile(themeFile);
            cachedThemeFileData.put(path, data);
        }
        return data;
    }
}
