package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ContentLaunchAction;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

/**
 * Builder that adds a content launch action delivering a Workplace form
 * (application/x-xfdl, UTF-8).
 */
public class WorkplaceFormLaunchBuilder implements WebAppBuilder {

   /**
    * These strings mirror the input names of the WorkplaceFormLaunch API class. ContentType,
    * CharsetName and AdditionalResponseHeaders are overwritten in doBuilderCall.
    */
   public interface Constants {
      // Builder input element constants
      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";
      public static final String PageControlType = "PageControlType";
      public static final String ButtonLabel = "ButtonLabel";
      public static final String ImageButtonImage = "ImageButtonImage";
      public static final String ImageButtonHoverImage = "ImageButtonHoverImage";
      public static final String ImageButtonPressedImage = "ImageButtonPressedImage";
      public static final String LinkText = "LinkText";
      public static final String ActionTypeUI = "ActionTypeUI";
      public static final String ActionType = "ActionType";
      public static final String IsModelAction = "IsModelAction";

      public static final String Action = "Action";
      public static final String ActionURL = "ActionURL";
      public static final String Script = "Script";
      public static final String InputMappings = "InputMappings";
      public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";

      public static final String Form = "Form";
      public static final String Target = "Target";
      public static final String RenderOuterPage = "RenderOuterPage";

      public static final String ContentType = "ContentType";
      public static final String CharsetName = "CharsetName";
      public static final String AdditionalResponseHeaders = "AdditionalResponseHeaders";

   }

   /**
    * Calls the ContentLaunchAction builder with this builder's inputs, the XFDL content
    * type and no-transform response headers.
    * @param genContext The GenContext for generation.
    * @param webApp The current WebApp in which generation is taking place.
    * @param builderCall The BuilderCall being generated.
    * @param builderInputs List of the inputs passed to this builder.
    */
   public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
     BuilderInputs builderInputs) {
      // Both headers carry no-transform, which under HTTP tells intermediaries not to alter the
      // body, so the XFDL content reaches the client unchanged.
      String strAdditionalResponseHeadersXML =

        "<top>"
          + "<Header><Name>Cache-Control</Name><Value>no-transform</Value></Header>"
          + "<Header><Name>Pragma</Name><Value>no-transform</Value></Header>" + "</top>";
      //  Call the ContentLaunch builder
      ContentLaunchAction contentLaunchAction = new ContentLaunchAction(builderCall, genContext);
      // All caller inputs are passed on first. The three setters after this call then replace the
      // caller's charset, content type and headers, so this call must stay before them.
      contentLaunchAction.setBuilderInputs(builderInputs);
      contentLaunchAction.setCharsetName("UTF-8");
      // The charset in the content type matches the UTF-8 charset name set just above, and the two
      // must be changed together.
      contentLaunchAction.setContentType("application/x-xfdl; charset=utf-8");
      try {
         contentLaunchAction.setAdditionalResponseHeaders(XmlUtil.parseXml(strAdditionalResponseHeadersXML));
      } catch (Exception e) {

      }
      // Invoke the builder
      contentLaunchAction.invokeBuilder();
   }
}
