package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/** 
 * The url action creator to generate action nodes for links.
 *
 * @see EventHandlerActionCreator
 */
public class LinkActionCreator extends EventHandlerActionCreator
{
    private static final String HREF = "href";
    /**
     * Every getActionAttributes overload writes the URL under this attribute name, so changing it
     * with setTargetAttribute moves the URL to another attribute.
     */
    private String targetAttribute = HREF;

    /**
     * Instantiate a link action creator for the given builder inputs and WebApp.
     */
    public LinkActionCreator(BuilderInputs builderInputs, WebApp webApp)
    {
        super(builderInputs,webApp);
    }

    protected boolean addLinkElementForURL()
    {
        return false;
    }

    public String getCodeToFetchURL()
    {
        // When URLs are extracted from script, the script reads the URL from the element's own
        // attribute ("this.href" by default) instead of embedding the URL as a quoted literal.
        if (extractURLsFromScript())
            return StringUtil.strcat("this.",targetAttribute);
        else
            return StringUtil.strcat(JS_QUOTE,url,JS_QUOTE);
    }

    public String getTargetAttribute()
    {
        return targetAttribute;
    }

    public void setTargetAttribute(String targetAttribute)
    {
        this.targetAttribute = targetAttribute;
    }
    
    /**
     * onclick is used for "form" and "script" action types and for partial page refresh; any other
     * type gets a plain link with no onclick.
     */
    private boolean useOnclick()
    {
        String actionType = builderInputs.getString("ActionType","");
        if ("form".equals(actionType))
            return true;
        if ("script".equals(actionType))
            return true;
        if (usePartialPageRefresh())
            return true;
        return false;
    }
    
    /**
     * Return the XML target attribute name and value pair(s)
     * describing a <form> submission action as a Map.
     * The onclick attribute runs the form submission script and the
     * target attribute (by default "href") holds the URL.
     *
     * @param act response to the form submission request.
     */
    protected Map getActionAttributes(FormSubmissionClientAction act) {
        Map attrs = new HashMap();
        attrs.putAll(super.getActionAttributes(act));
        String scpt = super.getActionString(act);
        // ";return false" keeps the browser from also following the href after the submission
        // script runs.
        attrs.put("onclick",StringUtil.strcat(scpt,";return false"));
        attrs.put(targetAttribute,getURL());
        return attrs;
    }

    /**
     * Return the XML target attribute name and value pair(s)
     * describing an URL action as a Map.
     * The target attribute (by default "href") holds the URL
     * of the destination page.
     *
     * @param act an URL request.
     */
    protected Map getActionAttributes(URLClientAction act) {
        Map attrs = new HashMap();
        if (useOnclick())
        {
            attrs.putAll(super.getActionAttributes(act));
            String scpt = (String)attrs.get("onclick");
            // Only an existing, non-empty onclick gets ";return false"; a missing one stays
            // missing.
            if (!StringUtil.isEmpty(scpt))
                attrs.put("onclick",StringUtil.strcat(scpt,";return false"));
        }
        // The returned string is discarded; only the call's effects matter here, and getURL() is
        // read after it.
        super.getActionString(act);
        String url = getURL();
        String tgt = act.getTarget();
        // A null or empty target leaves out the target attribute entirely.
        if (tgt!=null && tgt.length()>0)
            attrs.put("target", tgt);
        attrs.put(targetAttribute, url);
        return attrs;
    }

    /**
     * Return the XML target attribute name and value pair(s)
     * describing a client side script request as a Map.
     * The target attribute (by default "href") is set to "javascript:void 0".
     *
     * @param act script request.
     */
    protected Map getActionAttributes(ScriptClientAction act) {
        Map attrs = new HashMap();
        attrs.putAll(super.getActionAttributes(act));
        // "javascript:void 0" makes clicking the link do nothing, so only the script handler acts.
        attrs.put(targetAttribute, "javascript:void 0");
        return attrs;
    }
}
