package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.HTML;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Collection;

public class GeoLocationBuilder implements WebAppBuilder {

   private static final String SERVER = "Server";
   private static final String CLIENT = "Client";
   /**
    * These names are reused as hidden input names, request input names, the JavaScript name array
    * and, with the first letter upper-cased, as element names under Coordinates. For example,
    * "altitudeAccuracy" becomes Coordinates/AltitudeAccuracy. Changing an entry changes all of
    * these together.
    */
   private static String[] positionInputs = { "latitude", "longitude", "accuracy", "altitude", "altitudeAccuracy", "heading", "speed" };
   /**
    * The order matters: errorInputs[0] must stay the code field, because the generated process
    * method treats an empty value of errorInputs[0] as success.
    */
   private static String[] errorInputs = { "code", "message" };
   private static final String FORM = "form";
   private static final String GEOLOCATION_SUBMIT = "geolocation_submit";
   private static final String BLANK = "";
   private static final String VALVATIA_GEO_LOCATION_APPLIED = "valvatia.GeoLocationApplied";
   private static final String ERROR = "Error";

   /**
    * Initiates the query of the user's get location by adding scripts and hidden anchors to the page. 
    * The processing of the returned information occurs via a form submit. It can also be configured 
    * to be executed without page reloads.
    */
   public void doBuilderCall(GenContext ctx, WebApp webApp, BuilderCall bCall, BuilderInputs inputs) {
      String name = inputs.getString(Constants.Name, BLANK);
      String targetPage = inputs.getString(Constants.TargetPage, null);
      String eventType = inputs.getString(Constants.EventType, SERVER);
      boolean fetchOnInitialLoad = inputs.getBoolean(Constants.FetchOnInitialLoad, true);

      // Lookup target page
      Page page = webApp.getPage(targetPage);
      // When the page is unknown, a level-1 message is reported and nothing is generated.
      if (page == null) {
         // No page found error
         String message = StringUtil.printf(MobileMessages.getString("GeoLocationBuilder.0"), targetPage); //$NON-NLS-1$
         bCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
         return;
      }
      // I will use the object identity of the webApp for the page prefix as
      // the page has not assigned a prefix yet.
      String idPrefix = StringUtil.replace(webApp.getUniqueKey(), "/", "") + ((Object) webApp).hashCode()  + "_"; //$NON-NLS-1$ //$NON-NLS-2$
      // Event to be fired be error or success
      String geoLocationEventName = webApp.generateUniqueName("GeoLocation");
      // A div tag to contain all of the generated html
      IXml body = getBodyElement(page);
      // The div is added before the event type is checked, so a type other than "Server" or
      // "Client" leaves only an empty div behind.
      if (body == null) {
         // No page contents found error
         String message = StringUtil.printf(MobileMessages.getString("GeoLocationBuilder.1"), targetPage); //$NON-NLS-1$
         bCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
         return;
      }
      // The comparison is exact, and the default type is "Server".
      if (StringUtil.equals(eventType, SERVER)) {
         // Attempt an optimization to ensure the javascript gets downloaded 
         // only once per page. Use a page property to make sure only one 
         // ClientJavaScript is added to the page.
         if (!StringUtil.isEmpty((String)page.getProperty(VALVATIA_GEO_LOCATION_APPLIED))){
            String message = StringUtil.printf(MobileMessages.getString("GeoLocationBuilder.2"), targetPage); //$NON-NLS-1$
            bCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
            return;
         }
         // Mark the page to prevent adding client java script multiple times anywhere on the page.
         page.putProperty(VALVATIA_GEO_LOCATION_APPLIED, "true");
         // Add some geo location utils to keep the java script callings as minimal as possible
         ClientJavaScript clientJs = new ClientJavaScript(bCall, ctx);
         clientJs.setPageLocationType("Implicit");
         clientJs.setPageName(targetPage);
         clientJs.setScriptSourceType("Link");
         clientJs.setScriptExternalLocation("/factory/clientjavascript/geolocation/geo_utils.js");
         clientJs.invokeBuilder();

         // Add javascript to make the geo location call and to submit the form on success
         clientJs = new ClientJavaScript(bCall, ctx);
         clientJs.setPageLocationType("Implicit");
         clientJs.setPageName(targetPage);
         clientJs.setScriptSourceType("Explicit");
         String enableGeoLocationName = webApp.generateUniqueName("enableGeoLocation");
         String script = buildWpfGeoCall(idPrefix, name, inputs);
         if (fetchOnInitialLoad) {
            //This script calls addOnload of the generated WpfGeo object (via the above script) 
            //while no geo location has been set yet.
            script += "\n<% if(((Boolean)webAppAccess.callMethod(\"" + enableGeoLocationName + "\")).booleanValue()){ %>wpfGeo" + name + ".addOnload();\n<% } %>";
         }
         clientJs.setScript(script);
         clientJs.invokeBuilder();

         // Add the geo location info variable
         Variable var = webApp.addVariable("geoLocationInfo", "XMLData");
         IXml geoLocationInfo = getGeoLocationInfo(); 
         var.setValue(geoLocationInfo);
         String processMethodName = webApp.generateUniqueName("processGeoLocation");
         addProcessLocationMethod(webApp, processMethodName, geoLocationEventName);
         addEnableGeoLocationMethod(webApp, enableGeoLocationName);
         IXml form = generateHiddenForm(idPrefix);
         HTML html = new HTML(bCall, ctx);
         html.setPageLocation(PageLocationConstructor.createPageLocation(page, body));
         html.setHTML(form.toString());
         html.setParseMode("guess");
         html.invokeBuilder();
         // Override the action behavior on the newly added anchor.
         String pageLocation = "Page " + targetPage + " NameSearch " + idPrefix + GEOLOCATION_SUBMIT;
         Link link = new Link(bCall, ctx);
         link.setPageLocation(pageLocation);
         // The form action type makes the hidden inputs post along with the call to the process
         // method.
         link.setActionType(FORM);
         link.setIsModelAction(true);
         link.setExecuteEmbeddedScripts(true);
         link.setAction(processMethodName);
         link.invokeBuilder();

         // The generated process method calls "fire" plus this name, and "fire" plus this name
         // with "Error" appended, so these event names must stay in step with it.
         EventDeclaration eventDecl = new EventDeclaration(bCall, ctx);
         eventDecl.setEventName(geoLocationEventName);
         eventDecl.invokeBuilder();

         eventDecl = new EventDeclaration(bCall, ctx);
         eventDecl.setEventName(geoLocationEventName + ERROR);
         eventDecl.invokeBuilder();
      }

      if (StringUtil.equals(eventType, CLIENT)) {
         // This stays null when no reference element is given or the search does not match exactly
         // once. The Java concatenation then passes the quoted string 'null' to WpfGeoClient.
         String markerElementId = null;
         // Place a marker element inside the reference element, if exactly one is found.
         String referenceElementName = inputs.getString(Constants.ReferenceElement, null);
         if (!StringUtil.isEmpty(referenceElementName)) {
            String plString = "Page " + targetPage + " NameSearch " + referenceElementName;
            PageLocation pageLocation = PageLocationConstructor.parsePageLocation(webApp, plString);
            Collection<PageLocationEntry> entries = pageLocation.getLocations();
            // When there are zero matches or several, no marker is placed.
            if (entries.size() == 1) {
               PageLocationEntry entry = entries.iterator().next();

               markerElementId = idPrefix + referenceElementName;
               IXml referenceElement = entry.getLocation();
               IXml markerElement = XmlUtil.create("span");
               markerElement.setAttribute("name", "geolocation_marker");
               markerElement.setAttribute("id", markerElementId);
               referenceElement.addChildElement(markerElement);
            }
         }
         // Add some geo location utils to keep the java script callings as minimal as possible
         ClientJavaScript clientJs = new ClientJavaScript(bCall, ctx);
         clientJs.setPageLocationType("Implicit");
         clientJs.setPageName(targetPage);
         clientJs.setScriptSourceType("Link");
         clientJs.setScriptExternalLocation("/factory/clientjavascript/geolocation/geo_utils.js");
         clientJs.invokeBuilder();

         // Add javascript to make the geo location call
         clientJs = new ClientJavaScript(bCall, ctx);
         clientJs.setPageLocationType("Implicit");
         clientJs.setPageName(targetPage);
         clientJs.setScriptSourceType("Explicit");
         String script = buildWpfGeoClientCall(idPrefix, name, inputs, markerElementId, geoLocationEventName);
         if (fetchOnInitialLoad) {
            //This script calls addOnload of the generated WpfGeoClient object (via the above script).
            script += "wpfGeoClient" + name + ".addOnload();\n";
         }
         clientJs.setScript(script);
         clientJs.invokeBuilder();

         EventDeclaration eventDecl = new EventDeclaration(bCall, ctx);
         // Client events carry the "Client" suffix and are delivered only on the client, under the
         // idPrefix prefix.
         eventDecl.setEventName(geoLocationEventName + CLIENT);
         eventDecl.setClientSideDelivery(true);
         eventDecl.setClientSideEventPrefix(idPrefix);
         eventDecl.setServerDelivery(false);
         eventDecl.invokeBuilder();

         eventDecl = new EventDeclaration(bCall, ctx);
         eventDecl.setEventName(geoLocationEventName + ERROR + CLIENT);
         eventDecl.setClientSideDelivery(true);
         eventDecl.setClientSideEventPrefix(idPrefix);
         eventDecl.setServerDelivery(false);
         eventDecl.invokeBuilder();
      }
   }

   /**
    * Generate the hidden form to shuttle the gathered information to the server as a form submit.
    * 
    * @param idPrefix
    * @return IXml
    */
   protected IXml generateHiddenForm(String idPrefix) {
      IXml form = XmlUtil.create(FORM);
      form.setAttribute("name", "GeolocationForm");
      form.setAttribute("style", "display:none;");
      form.setAttribute("method", "post");

      for (String input : positionInputs) {
         addInput(idPrefix, form, input);
      }
      for (String input : errorInputs) {
         addInput(idPrefix, form, input);
      }
      // The anchor is the last child of the form, and the Link builder later turns it into the
      // form submit.
      IXml submitElement = form.addChildElement("a");
      String submitID = idPrefix + GEOLOCATION_SUBMIT;
      submitElement.setAttribute("id", submitID);
      submitElement.setAttribute("name", submitID);
      return form;
   }

   /**
    * Adds a method that returns <code>true</code> while no geo location has been set.
    * The process method toggles this flag when a location or an error is received.
    * 
    * @param webApp
    * @param enableGeoLocationName
    */
   protected void addEnableGeoLocationMethod(WebApp webApp, String enableGeoLocationName) {
      Method enableGeoLocationMethod = webApp.addMethod(enableGeoLocationName);
      enableGeoLocationMethod.setReturnType("boolean");
      enableGeoLocationMethod.addLine("{"); //$NON-NLS-1$
      enableGeoLocationMethod.addLine("    IXml geoLocationInfo = webAppAccess.getVariables().getXml(\"geoLocationInfo\");");
      // GeoLocationSet starts as "false", so this returns true until a successful location is
      // processed.
      enableGeoLocationMethod.addLine("    return !DataConverter.toboolean(geoLocationInfo.getText(\"GeoLocationSet\"));");
      enableGeoLocationMethod.addLine("}"); //$NON-NLS-1$
   }

   /**
    * Process the location data and generate an event that is either a success or error.
    * 
    * @param webApp
    * @param processMethodName
    * @param geoLocationEventName
    */
   protected void addProcessLocationMethod(WebApp webApp, String processMethodName, String geoLocationEventName) {
      Method processMethod = webApp.addMethod(processMethodName);
      processMethod.addImport("com.valvatia.util.StringUtil");
      processMethod.addLine("{"); //$NON-NLS-1$
      // pull geoLocationInfo from the variable
      processMethod.addLine("    IXml geoLocationInfo = webAppAccess.getVariables().getXml(\"geoLocationInfo\");");
      // Put all of the gathered info in the geo location xml
      for (String input : positionInputs) {
         // ucFirstChar makes these paths match the element names created in getGeoLocationInfo.
         processMethod.addLine("    geoLocationInfo.setText(\"Coordinates/" + StringUtil.ucFirstChar(input) + "\", " +
                               "webAppAccess.getRequestInputs().getInputValue(\"" + input + "\"));");
      }
      for (String input : errorInputs) {
         processMethod.addLine("    geoLocationInfo.setText(\"PositionError/" + StringUtil.ucFirstChar(input) + "\", " +
                               "webAppAccess.getRequestInputs().getInputValue(\"" + input + "\"));");
      }
      
      // Using the code data set the error event or success event as well as failing to collect geo location data
      // becasue of user denial
      processMethod.addLine("    if(StringUtil.isEmpty(webAppAccess.getRequestInputs().getInputValue(\"" + errorInputs[0] + "\"))){");
      processMethod.addLine("        geoLocationInfo.setText(\"GeoLocationSet\",  \"true\");");
      processMethod.addLine("        webAppAccess.callMethod(\"fire" + geoLocationEventName + "\");");
      processMethod.addLine("    }else{");
      processMethod.addLine("        geoLocationInfo.setText(\"GeoLocationSet\",  \"false\");");
      processMethod.addLine("        webAppAccess.callMethod(\"fire" + geoLocationEventName + ERROR + "\");");
      processMethod.addLine("    }");

      processMethod.addLine("}"); //$NON-NLS-1$
   }

   /**
    * Add an input element that is a hidden form text field to the form
    * @param idPrefix
    * @param form
    * @param input
    */
   protected void addInput(String idPrefix, IXml form, String input) {
      IXml inputElement = form.addChildElement("input");
      // The name is the unprefixed input the process method reads back, while the id carries the
      // prefix that ties it to this builder call.
      inputElement.setAttribute("name", input);
      inputElement.setAttribute("id", idPrefix + input);
   }

   /**
    * Builds the initial geo location info XML with empty coordinates and position error.
    * @return IXml 
    */
   protected IXml getGeoLocationInfo() {
      IXml geoLocationInfo = XmlUtil.create("GeoLocationInfo");
      geoLocationInfo.addChildWithText("GeoLocationSet", "false");
      IXml coordinates = geoLocationInfo.addChildElement("Coordinates");
      for (String input : positionInputs) {
         coordinates.addChildWithText(StringUtil.ucFirstChar(input), BLANK);
      }
      IXml positionError = geoLocationInfo.addChildElement("PositionError");
      for (String input : errorInputs) {
         positionError.addChildWithText(StringUtil.ucFirstChar(input), BLANK);
      }
      return geoLocationInfo;
   }

   /**
    * Generates a javascript call to the WpfGeo() constructor. An Implicit ClientJavaScript is needed in
    * the target page to establish the javascript context in which we access the builder inputs.
    * 
    * @param idPrefix
    * @param name
    * @param inputs
    * @return String the constructed javascript call string
    */
   private String buildWpfGeoCall(String idPrefix, String name, BuilderInputs inputs) {
      StringBuffer positionOptions = getPositionOptions(inputs);

      String positionNames = buildScriptArray(positionInputs);
      String errorNames = buildScriptArray(errorInputs);
      // Name goes straight into a JavaScript identifier. For example, Name "Home" with defaults
      // gives: var wpfGeoHome = new WpfGeo('p_',['latitude', ...],['code',
      // 'message'],{enableHighAccuracy:false,timeout:5000,maximumAge:0}); An empty Name yields
      // wpfGeo.
      String script = "var wpfGeo" + name + " = new WpfGeo('" + idPrefix + "'," + positionNames + "," + errorNames + ","
                      + positionOptions + ");\n"; //$NON-NLS-1$
      return script;
   }

   /**
    * Generates a javascript call to the WpfGeoClient() constructor. An Implicit ClientJavaScript is needed in
    * the target page to establish the javascript context in which we access the builder inputs.
    * 
    * @param idPrefix
    * @param name
    * @param inputs
    * @param markerId
    * @param eventName
    * @return String the constructed javascript call string
    */
   private String buildWpfGeoClientCall(String idPrefix, String name, BuilderInputs inputs, String markerId, String eventName) {
      StringBuffer positionOptions = getPositionOptions(inputs);
      String script = "var wpfGeoClient" + name + " = new WpfGeoClient('" + idPrefix + "'," + positionOptions + ", '" + markerId + "', '" + eventName + "');\n"; //$NON-NLS-1$
      return script;
   }

   /**
    * Returns a StringBuffer that contains settings for the PositionOptions object that is passed
    * to the generated WpfGeo or WpfGeoClient object.
    * 
    * @param inputs
    * @return StringBuffer
    */
   protected StringBuffer getPositionOptions(BuilderInputs inputs) {
      boolean enableHighAccuracy = inputs.getBoolean(Constants.EnableHighAccuracy, false);
      // Timeout and MaximumAge are inserted unquoted into an object literal, so they must be
      // numeric literals. The defaults give timeout:5000 and maximumAge:0.
      String timeout = inputs.getString(Constants.Timeout, "5000");
      String maximumAge = inputs.getString(Constants.MaximumAge, "0");
      StringBuffer positionOptions = new StringBuffer();
      positionOptions.append("{enableHighAccuracy:");
      positionOptions.append(enableHighAccuracy);
      positionOptions.append(",timeout:");
      positionOptions.append(timeout);
      positionOptions.append(",maximumAge:");
      positionOptions.append(maximumAge);
      positionOptions.append('}');
      return positionOptions;
   }

   /**
    * Builds a java script formatted array string.
    * @param names
    * @return String
    */
   protected String buildScriptArray(String[] names) {
      StringBuffer inputNames = new StringBuffer();
      inputNames.append('[');
      // For example, {"code","message"} gives ['code', 'message'], and an empty array gives [].
      // Names are not escaped.
      for (int i = 0; i < names.length; i++) {
         inputNames.append('\'');
         inputNames.append(names[i]);
         inputNames.append('\'');
         if(i < names.length-1) {
            inputNames.append(", ");
         }
      }
      inputNames.append(']');
      return inputNames.toString();
   }

   // Return a new div inside the body element to which all of the html content is added
   private IXml getBodyElement(Page page) {
      IXml node = null;
      IXml contents = page.getContents();
      if (contents != null) {
         // The search tries uppercase BODY, then lowercase, and finally falls back to the contents
         // root. A new div is appended on every call, and null is returned only when the page has
         // no contents.
         IXml body = contents.findElement("//BODY");
         if (body == null) {
            body = contents.findElement("//body");
         }
         if (body == null) {
            body = contents;
         }
         if (body != null) {
            node = body.addChildElement("div");
         }
      }
      return node;
   }

   /**
    * Constants for the geo location builder.
    */
   public interface Constants {

      /**
       * Name used for the generated script object
       */
      public static final String Name = "Name";

      /**
       * The target page
       */
      public static final String TargetPage = "TargetPage";

      /**
       * A reference element used to place a marker into the dom for later replacement.
       */
      public static final String ReferenceElement = "ReferenceElement";

      /**
       * Indicates where to fire an event
       */
      public static final String EventType = "EventType";

      /**
       * Flag to kick off the query for user's geolocation on page load
       */
      public static final String FetchOnInitialLoad = "FetchOnInitialLoad";

      /**
       * Indicates whether a high accuracy position is requested.
       */
      public static final String EnableHighAccuracy = "EnableHighAccuracy";

      /**
       * The timeout in milliseconds to wait for a position.
       */
      public static final String Timeout = "Timeout";

      /**
       * The maximum age of a cached position that is acceptable to return.
       */
      public static final String MaximumAge = "MaximumAge";

   }

}
