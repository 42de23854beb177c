package com.valvatia.webapp;

import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** 
 * Provides unique strings for identification of tags within pages.
 */
public class IDGenerator {

    // The ID_INDEX_ATTR request attribute holds the last index used for id generation; if absent it's treated as 0.
    // The CURRENT_ID_ATTR request attribute holds the most recently generated id.
    private static final String ID_INDEX_ATTR    = "valvatia.id.generator.index.";
    /**
     * Both attribute names get the instance-qualified base appended, so each base and instance has
     * its own counter and current id.
     */
    private static final String CURRENT_ID_ATTR  = "valvatia.id.generator.id.";
    private static final String ID_INDEX_PROPERTY = "valvatia.id.generator.indices";
    
    /** 
     * Returns a unique id that starts with the input string, tracked per request.
     */
    public static String getNextID(WebAppAccess webAppAccess, String base) {
        // The instance id is appended, so the same base in two web app instances yields different
        // ids.
        base = StringUtil.strcat(base, getUniqueKey(webAppAccess));

        String indexName = StringUtil.strcat(ID_INDEX_ATTR, base);
        String currentIDName  = StringUtil.strcat(CURRENT_ID_ATTR, base);
        HttpServletRequest request = webAppAccess.getHttpServletRequest();

        // The attribute must hold an Integer. It is request-scoped, so numbering restarts on each
        // request.
        Integer count = (Integer)request.getAttribute(indexName);
        if (count == null)
            count = new Integer(0);

        int countValue = count.intValue() + 1;

        // The suffix is hexadecimal and starts at 1. The 1st call gives "_1", the 10th "_a", the
        // 26th "_1a".
        String id = StringUtil.strcat(base, "_", Integer.toHexString(countValue));

        // This records the id so getCurrentID can return it later in the same request.
        request.setAttribute(currentIDName, id);
        request.setAttribute(indexName,  new Integer(countValue));
        return id;
    }

    /**
     * Same as getNextID() except we accumulate partial results within the given webapp.
     */
    public static String getUniqueRegenID(WebApp webApp, String base) {

        // The map lives in the web app's properties, so counts carry over across requests for that
        // web app, unlike getNextID.
        Map map = (Map)webApp.getProperty(ID_INDEX_PROPERTY);
        if (map == null) {
            map = new HashMap();
            webApp.putProperty(ID_INDEX_PROPERTY, map);
        }

        Integer ix = (Integer)map.get(base);
        int i = ix==null ? 0 : ix.intValue();

        map.put(base, new Integer(i + 1));
        // The suffix is decimal and starts at 0, with no instance key. The first three calls for
        // "x" give "x_0", "x_1", "x_2".
        return StringUtil.strcat(base, "_", Integer.toString(i));
    }
    
    public static String getCurrentID(WebAppAccess webAppAccess, String base) {
        // Only the lookup key uses fullBase. The plain base goes to getNextID, which appends the
        // instance key itself; passing fullBase would append it twice.
        String fullBase = StringUtil.strcat(base, getUniqueKey(webAppAccess));

        String currentIDName  = StringUtil.strcat(CURRENT_ID_ATTR, fullBase);
        HttpServletRequest request = webAppAccess.getHttpServletRequest();

        String id = (String)request.getAttribute(currentIDName);
        // If no id was generated yet in this request, one is generated now, which advances that
        // base's counter.
        if (id == null)
            id = IDGenerator.getNextID(webAppAccess, base);
        
        return id;
    }

    /**
     * Ensures that the same base string, even if in a different instance of the web application will get a different string.
     */
    private static String getUniqueKey(WebAppAccess webAppAccess) {
        return webAppAccess.getInstanceID();
    }
    
}
