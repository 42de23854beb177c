package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is a sample selection handler that returns the mode  "Standalone" or "Portal",
 * depending on whether the request came from a portal.
 */
public class PortalModeSelectionHandler extends SelectionHandlerBase implements SegmentList
{
    public final String STANDALONE = "Standalone";
    public final String PORTAL = "Portal";
   /**
    * Chooses the explicit profile if given, otherwise "Portal" or "Standalone".
    */
   
   public String selectProfile(HttpServletRequest request,
         ProfileSet profileSet, String strContextName,
         String strProfileName, ModelInstanceCreator creator)
   {
       String profile = null;
       // Any non-null name, even an empty one, is returned unchanged.
       if (strProfileName != null)
           return strProfileName;
       
       // Standalone is the default.
       profile = STANDALONE;

       if (request == null)
       {
           // No request is treated as running under a portal
           profile = PORTAL;
       }
       else
       {
           // If the portlet request attribute is set, we are running under a portal
           Object portletRequest = request.getAttribute("valvatia.portlet.portletRequest");
           // Only the attribute's presence matters; its value is not inspected.
           if (portletRequest != null)
               profile = PORTAL;
       }
       
       return profile;
   }

   /**
    * No segments are offered; each call returns a new empty iterator.
    */
   public Iterator getSegments(ProfileSet profileSet)
   {
       ArrayList segs = new ArrayList();
       return segs.iterator();
   }
    
    
}
