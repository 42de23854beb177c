/*
 * Generates, in the construction phase, a page control that launches an action, a hidden method
 * that returns extra response headers, and a runtime helper. doBuilderCall first checks that the
 * input the chosen action type needs is present, and returns with an error message before anything
 * is generated when it is missing. It then calls buildLaunchAction, buildAdditionalHeadersResolver
 * and makeHelper in that order. The resolver method and the helper both take their names from the
 * Name input, defaulting to "builderHelper", so Name "orders" yields a method
 * "ordersHeadersResolver" beside a helper named "orders".
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public class ContentLaunchActionBuilder
    implements WebAppBuilder
{
    /**
     * Keys under which this builder reads its values from BuilderInputs.
     */
    public interface Constants {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String PageControlType = "PageControlType";
        String ButtonLabel = "ButtonLabel";

        String ImageButtonImage = "ImageButtonImage";
        String ImageButtonHoverImage = "ImageButtonHoverImage";
        String ImageButtonPressedImage = "ImageButtonPressedImage";
        String ImageButtonAltText = "ImageButtonAltText";

        String LinkText = "LinkText";

        String ActionTypeUI = "ActionTypeUI";
        String ActionType = "ActionType";
        String IsModelAction = "IsModelAction";
        String Action = "Action";
        String ActionURL = "ActionURL";
        String Script = "Script";
        String InputMappings = "InputMappings";
        String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        String Form = "Form";
        String Target = "Target";
        String RenderOuterPage = "RenderOuterPage";

        String ContentType = "ContentType";
        String CharsetName = "CharsetName";

        String AdditionalResponseHeaders = "AdditionalResponseHeaders";
    }

    public ContentLaunchActionBuilder() {
    }

    /**
     * Validates the action inputs and generates the launch control, the
     * response headers resolver method and the runtime helper.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
        BuilderInputs builderInputs) {
        // Phase names are compared ignoring case; only the construction phase does any work, the
        // modification branch is empty, and any other phase does nothing.
        if (genContext.getGenerationPhase().equalsIgnoreCase( "Construction" )) {
            String actionTypeUI = StringUtil.normalize(builderInputs.getString(Constants.ActionTypeUI, null));
            // When ActionTypeUI is absent or matches none of the four checked values, no input is
            // validated and generation goes ahead.
            if (actionTypeUI != null) {
                // Model actions need the Action input; an empty or missing value is an error.
                if (actionTypeUI.equals("MODEL_FORM") || actionTypeUI.equals("MODEL_LINK")) {
                    String action = builderInputs.getString(Constants.Action, null);
                    if (StringUtil.isEmpty(action)) {
                        String msg =
                            com.valvatia.builders.webapp.Messages.getString("ContentLaunchAction.Missing_Action");
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                        // Returning here keeps all three generation steps from running, so a
                        // failed check leaves no partial output.
                        return;
                    }
                }
                else if (actionTypeUI.equals("EXT_FORM") || actionTypeUI.equals("EXT_LINK")) {
                    // External actions need ActionURL instead of Action.
                    String actionURL = builderInputs.getString(Constants.ActionURL, null);
                    if (StringUtil.isEmpty(actionURL)) {
                        String msg =
                            com.valvatia.builders.webapp.Messages.getString("ContentLaunchAction.Missing_Action_URL");
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                        return;
                    }
                }
            }
            // The order here is the generation order: control first, then the headers resolver,
            // then the helper.
            buildLaunchAction(genContext, webApp, builderCall, builderInputs);
            buildAdditionalHeadersResolver(builderInputs, webApp);
            makeHelper(builderInputs, webApp);
        }
        else if (genContext.getGenerationPhase().equalsIgnoreCase( "Modification" )) {
        }
    }

    /**
     * Adds a button, image button or link, depending on the page control type.
     */
    private void buildLaunchAction(GenContext genContext, WebApp webApp, BuilderCall builderCall,
        BuilderInputs builderInputs) {
        // page fields
        String name            = builderInputs.getString(Constants.Name, null);
        Object pageLocation    = builderInputs.getString(Constants.PageLocation, null);
        String pageControlType = builderInputs.getString(Constants.PageControlType, null);

        // action fields
        String actionType = builderInputs.getString(Constants.ActionType, null);
        // Defaults when an input is absent: IsModelAction true, EarlyArgumentEvaluation and
        // RenderOuterPage false, Target "_blank"; string inputs otherwise default to null.
        boolean isModelAction = builderInputs.getBoolean(Constants.IsModelAction, true);
        String action = builderInputs.getString(Constants.Action, null);
        String actionURL = builderInputs.getString(Constants.ActionURL, null);
        String script = builderInputs.getString(Constants.Script, null);
        // Each control is given inputMappings.cloneElement() rather than this element itself; a
        // missing mapping stays null.
        IXml    inputMappings = builderInputs.getXml(Constants.InputMappings, null);
        boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation, false);
        String target = builderInputs.getString(Constants.Target, "_blank");
        String form = builderInputs.getString(Constants.Form, null);

        boolean renderOuterPage = builderInputs.getBoolean(Constants.RenderOuterPage, false);

        // The control type is matched ignoring case; any other value, null included, adds no
        // control, yet the resolver and helper are still generated.
        if ("button".equalsIgnoreCase(pageControlType)) {
            String buttonLabel = builderInputs.getString(Constants.ButtonLabel, null);

            // setup the button
            Button button = new com.valvatia.builders.webapp.api.Button(builderCall, genContext );
            button.setName(name);
            button.setPageLocation(pageLocation);
            button.setLabel(buttonLabel);
            button.setActionType(actionType);
            button.setIsModelAction(isModelAction);
            button.setAction(action);
            button.setActionURL(actionURL);
            button.setScript(script);
            button.setInputMappings((inputMappings!=null)?inputMappings.cloneElement():null);
            button.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
            button.setForm(form);
            button.setRenderOuterPage(renderOuterPage);
            button.setTarget(target);
            // Every control kind is given the "Standalone" post-action behavior.
            button.setPostActionBehavior("Standalone");
            // invokeBuilder runs only after every setter, so the button is built from the full set
            // of values.
            button.invokeBuilder();
        }
        else if ("imageButton".equalsIgnoreCase(pageControlType)) {
            String image = builderInputs.getString(Constants.ImageButtonImage, null);
            String hoverImage = builderInputs.getString(Constants.ImageButtonHoverImage, null);
            String pressedImage = builderInputs.getString(Constants.ImageButtonPressedImage, null);
            String imageAltText = builderInputs.getString(Constants.ImageButtonAltText, null);

            ImageButton button = new ImageButton(builderCall, genContext );
            button.setName(name);
            button.setPageLocation(pageLocation);
            button.setImage(image);
            button.setHoverImage(hoverImage);
            button.setPressedImage(pressedImage);
            button.setActionType(actionType);
            button.setIsModelAction(isModelAction);
            button.setAction(action);
            button.setActionURL(actionURL);
            button.setScript(script);
            button.setInputMappings((inputMappings!=null)?inputMappings.cloneElement():null);
            button.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
            button.setForm(form);
            button.setRenderOuterPage(renderOuterPage);
            button.setTarget(target);
            button.setPostActionBehavior("Standalone");

            // The alt attribute is added only for non-empty text, wrapped in an HTMLAttributes
            // element with one "alt" child; otherwise no HTML attributes are set.
            if (imageAltText!=null && imageAltText.length()>0) {
                IXml attrs = XmlUtil.create("HTMLAttributes");
                attrs.addChildWithText("alt", imageAltText );
                button.setHTMLAttributes(attrs);
            }

            button.invokeBuilder();
        }
        else if ("link".equalsIgnoreCase(pageControlType)) {
            String linkText = builderInputs.getString(Constants.LinkText, null);

            Link link = new Link(builderCall, genContext );
            link.setName(name);
            link.setPageLocation(pageLocation);
            link.setText(linkText);
            link.setActionType(actionType);
            link.setIsModelAction(isModelAction);
            link.setAction(action);
            link.setActionURL(actionURL);
            link.setScript(script);
            link.setInputMappings((inputMappings!=null)?inputMappings.cloneElement():null);
            link.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
            link.setForm(form);
            link.setRenderOuterPage(renderOuterPage);
            link.setTarget(target);
            link.setPostActionBehavior("Standalone");

            link.invokeBuilder();
        }
    }

    private void buildAdditionalHeadersResolver(BuilderInputs builderInputs, WebApp webApp) {
        // Reads Name with a "builderHelper" fallback, unlike buildLaunchAction, which reads it
        // with a null default.
        String name = builderInputs.getString(Constants.Name, "builderHelper");
        IXml    additionalResponseHeaders = builderInputs.getXml(Constants.AdditionalResponseHeaders, null);

        Method resolverMethod = webApp.addMethod(name+"HeadersResolver");
        // The method is hidden and returns a raw Map, so the imports for Map and HashMap are added
        // with it.
        resolverMethod.setHidden(true);
        resolverMethod.addImport("java.util.Map");
        resolverMethod.addImport("java.util.HashMap");
        resolverMethod.setReturnType("Map");

        // The body is emitted as source text line by line, its braces included.
        resolverMethod.addLine( "{" );
        resolverMethod.addLine( "\tfinal Map map = new HashMap();" );
        // With no headers input or no children, the generated method just returns an empty map.
        if (additionalResponseHeaders!=null) {
            List headers = additionalResponseHeaders.getChildren();
            if (headers!=null && headers.size()>0) {
                for(Iterator i = headers.iterator(); i.hasNext();) {
                    IXml header = (IXml) i.next();
                    // Each child gives a Name and a Value; the Value becomes String-typed code
                    // through generateIndirectReference.
                    String headerName = header.getText("Name");
                    String headerValueCode = webApp.generateIndirectReference(header.getText("Value"), "String");

                    // Fills the {0} and {1} placeholders, so header "Cache-Control" yields a line
                    // map.put( "Cache-Control", <value code> ); in the generated method.
                    resolverMethod.addLine( StringUtil.printf( "\tmap.put( \"{0}\", {1} );", headerName, headerValueCode ) );
                }
            }
        }
        resolverMethod.addLine( "\treturn map;" );
        resolverMethod.addLine("}" );
    }

    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
       // Uses the same name and default as the resolver, so helper and resolver share one name
       // prefix.
       String helperName = builderInputs.getString( Constants.Name, "builderHelper" );
       BuilderHelperUtil util = new BuilderHelperUtil( webApp, 
          helperName, 
          "com.valvatia.builders.webapp.methods.ContentLaunchActionHelper",
          builderInputs );
     // Name is passed as a helper property, while ContentType and CharsetName are passed as
     // String-typed indirect references.
     util.setHelperProperty( Constants.Name );
     util.addIndirectReference( Constants.ContentType, "String" );
     util.addIndirectReference( Constants.CharsetName, "String" );
    }

}
