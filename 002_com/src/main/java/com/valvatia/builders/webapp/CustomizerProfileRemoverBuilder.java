/*
 * Builds a page for removing a customizer profile in two passes over the same builder call. On the
 * first pass it adds an HTML page with a profile-set list, a profile list and a button, inserts
 * that page at the given location, and invokes further builders. These builders fill the lists
 * from variables and reload the profiles when the set changes. They also remove the chosen profile
 * and then process the refresh page. It then defers itself to the "Validation" phase, where the
 * second pass only removes one form-name warning from the call's messages.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.IOException;

/**
 * Builder that creates a page for removing customizer profiles.
 *
 */

public class CustomizerProfileRemoverBuilder implements WebAppControlBuilder, IExemplar {

    /**
     * Set up for profile removal.
     */
    public void doBuilderCall(GenContext genContext, WebApp genWebApp,
            BuilderCall call, BuilderInputs inputs, PageLocation location)
    {
        // The Validation pass only edits the call's warnings and invokes no builders, so rerunning
        // the call there does not add the page or controls a second time.
        if (genContext.getGenerationPhase().equals("Validation")) {
            // Remove the advanced Form Name warning, which does not apply here.
            String message = call.getMessage(BuilderCall.SEVERITY_WARNING);
            // With no warning text there is nothing to strip, so the call's messages stay
            // untouched.
            if (message != null && message.length() > 0) {
                String newMessage = StringUtil.replace(message,
                    "An HTML Event with Action Type set to form submission should also have the advanced Form Name builder input specified.",
                    "");
                // The whole warning is cleared and replaced with the stripped text, so any other
                // warning wording on the call is kept.
                call.clearMessage(BuilderCall.SEVERITY_WARNING);
                call.addMessage(BuilderCall.SEVERITY_WARNING, newMessage);
            }
        } else {

            // The page name is built from the Name input, so a Name of "Foo" gives the page
            // "Foo_ProfileRemoverPage", and the default gives "ProfileRemover_ProfileRemoverPage".
            String builderName = inputs.getString("Name", "ProfileRemover");
            // RefreshAction names the page processed after both the profile lookup and the
            // removal; with the default it is an empty string.
            String strRefresh = inputs.getString("RefreshAction", "");

            // Profile Remover page
            String pageName = new StringBuffer(String.valueOf(builderName)).append("_ProfileRemoverPage").toString();

            Page pg;
            try {
                pg = genWebApp.addPage(pageName);
                pg.setName(pageName);
                // The names removeProfileSetList, removeProfileList and removeProfileBtn are the
                // NameSearch targets of the Select, HTMLEventAction and Button builders below, so
                // renaming an element here means changing its location string too.
                IXml xml = XmlUtil.parseHtml("<TABLE><TR><TD>Profile Set: </TD><TD><select name=\"removeProfileSetList\"></TD></TR>"
                    + "<TR><TD>Profile: </TD><TD><select name=\"removeProfileList\"></TD></TR>"
                    + "<TR><TD colspan=\"2\"><input type=\"button\" name=\"removeProfileBtn\" onClick=\"checkRemoveProfileInputs(this.form);\" "
                    + "value=\"Remove Profile\"></TD></TR></TABLE>");
                pg.addContents(xml);
            } catch (IOException ioe) {
                // Parse and IO failures only record an error and do not return, so the builders
                // below still run against pageName.
                call.addMessage(BuilderCall.SEVERITY_ERROR, "Unexpected Profile Remover page IO error.");
            } catch (ParserException pe) {
                call.addMessage(BuilderCall.SEVERITY_ERROR, "Unexpected Profile Remover page parsing error");
            }

            // Insert the dialog:
            InsertedPage pBuilder = new InsertedPage(call,genContext);
            pBuilder.setPageLocation(location);
            pBuilder.setPage(pageName);
            pBuilder.invokeBuilder();

            // Generate profile set selection list:
            Select plist = new Select(call,genContext);
            plist.setOptions("${Variables/ProfileSetNames}");
            plist.setSelectedValues("${Variables/InitialSelectedProfileSet}");
            // A location has the form "Page <pageName> NameSearch <element name>", which places
            // the options on the select element named removeProfileSetList.
            plist.setPageLocation(new StringBuffer("Page ").append(pageName).append(" NameSearch removeProfileSetList").toString());
            plist.invokeBuilder();

            // Method to get the profiles of a profile set when it is selected:
            String getProfilesForPSMethod = "getProfilesInProfileSet";
            Method getProfilesMethod = new Method(call, genContext);
            getProfilesMethod.setName(getProfilesForPSMethod);
            // The generated method body runs the getRemoveProfilesFromInput action on the
            // customizer object named by LJO_NAME, then processes the refresh page so the profile
            // list shows the new set's profiles.
            StringBuffer code = new StringBuffer("{\n")
                .append("    webAppAccess.processAction(\"")
                .append(com.valvatia.methods.customizer.WebAppCustomizerBase.LJO_NAME)
                .append(".getRemoveProfilesFromInput\");\n")
                .append("    webAppAccess.processPage(\"").append(strRefresh).append("\");\n")
                .append("}\n");
            getProfilesMethod.setBody(code.toString());
            getProfilesMethod.invokeBuilder();

            // When a Profile Set is selected, execute the method that obtains this Profile Set's profiles:
            HTMLEventAction act2gp = new HTMLEventAction(call,genContext);
            act2gp.setPageLocation(new StringBuffer("Page ").append(pageName).append(" NameSearch removeProfileSetList").toString());
            act2gp.setEventName("onchange");
            // A model action of type "form" submits the form on change, which is the setting
            // behind the form-name warning stripped in the Validation pass.
            act2gp.setIsModelAction(true);
            act2gp.setActionType("form");
            act2gp.setAction(getProfilesForPSMethod);
            act2gp.invokeBuilder();

            // Profile selection list:
            plist = new Select(call,genContext);
            plist.setOptions("${Variables/ProfileNames}");
            plist.setSelectedValues("${Variables/InitialSelectedProfileName}");
            plist.setPageLocation(new StringBuffer("Page ").append(pageName).append(" NameSearch removeProfileList").toString());
            plist.invokeBuilder();

            // Method for profile removal:
            String removeProfileMethod = "removeProfile";
            ActionList alist = new ActionList(call, genContext);
            alist.setName(removeProfileMethod);
            // Actions run in order: the profile is removed first, and only then is the refresh
            // page processed, so the lists reflect the removal.
            alist.setActionListAction1(new StringBuffer("MethodAction.").append(com.valvatia.methods.customizer.WebAppCustomizerBase.LJO_NAME)
                .append(".removeProfileFromInput").toString());
            alist.setActionListAction2(new StringBuffer("PageAction.").append(strRefresh).toString());
            alist.invokeBuilder();

            // Button that initiates the removal action:
            Button b = new Button(call,genContext);
            b.setPageLocation(new StringBuffer("Page ").append(pageName).append(" NameSearch removeProfileBtn").toString());
            b.setLabel("Remove Profile");
            b.setActionType("form");
            b.setAction(removeProfileMethod);
            b.invokeBuilder();

            // Run again in the Validation phase to clean up the warnings:
            genContext.deferBuilderCall("Validation", call);
        }

    }

    /**
     * Returns a new instance.
     */
    public Object newInstance() {
        // Each call returns a separate builder with no shared state.
        return new  CustomizerProfileRemoverBuilder();
    }


}
