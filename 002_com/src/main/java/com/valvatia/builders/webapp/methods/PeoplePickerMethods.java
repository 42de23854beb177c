/*
 * Builds the URL that opens a people picker in a portal window. The target parameters name the
 * page and portlet window and request a solo view in a new window. The URL parameters carry the
 * directories, a bucket in multi-select mode, the email requirement and the search scope. If the
 * URL cannot be generated, the error is logged and an empty string is returned.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.PortalURLException;
import com.valvatia.webapp.util.PortalURLUtil;

import java.util.HashMap;
import java.util.Map;

public class PeoplePickerMethods 
{
  public static String generatePortalURL(WebAppAccess webAppAccess, String contentNode, 
                                   String compositionNode,
                                   String dirs,
                                   boolean isMultiSelect,
                                   boolean emailIsRequired,
                                   String searchScope) {
      Map<String, String> targetParameters = new HashMap<>();
      targetParameters.put("pageID", contentNode);     
      targetParameters.put("portletWindowID", compositionNode);
      targetParameters.put("isSolo", String.valueOf(Boolean.TRUE));
      targetParameters.put("newWindow", String.valueOf(Boolean.TRUE));
              
      Map<String, Object> urlParameters = new HashMap<>();
      urlParameters.put("dirs", dirs);

      if (isMultiSelect) {
          urlParameters.put("buckets", "picker.default.bucket1");
      }

      // The flag is "true" only when both are set, so single-select mode always sends "false" even
      // when emailIsRequired is true.
      urlParameters.put("requireEmail", String.valueOf(emailIsRequired && isMultiSelect));

      urlParameters.put("searchScope", searchScope);
      
      try {
          return PortalURLUtil.generatePortalURL(webAppAccess, targetParameters, urlParameters);
      }
      catch (PortalURLException purle) {
          LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, purle);
      }
     
      // This is reached only after URL generation throws, so callers get an empty string rather
      // than null.
      return "";
  }
}
