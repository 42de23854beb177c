/*
 * Wraps one call to the builder named by BuilderDefId and exposes eleven inputs as accessors over
 * the inherited builderInputs store. All of them except DeferOnLoadEvent are strings with null as
 * the fallback; DeferOnLoadEvent is a boolean with false as the fallback. initializeBuilderInputs
 * seeds nine of them, including a mode, a wait time with its unit, a message, an image path and a
 * wait-page path.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the PageLoadingIndicatorBuilder builder. */
public class PageLoadingIndicator extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PageLoadingIndicatorBuilder";
        
        static final String Name = "Name";
        static final String Action = "Action";
        static final String Mode = "Mode";
        /**
         * ModeVAL_Auto and SSHVAL_Auto both hold Auto but belong to different keys, Mode and
         * StyleSheetHandling, so the key decides which one a stored Auto refers to.
         */
        static final String ModeVAL_Auto = "Auto";
        static final String ModeVAL_Manual = "Manual";
        static final String DeferOnLoadEvent = "DeferOnLoadEvent";
        static final String MinimumWaitTime = "MinimumWaitTime";
        static final String WaitTimeUnits = "WaitTimeUnits";
        static final String WTUVAL_Seconds = "Seconds";
        static final String WTUVAL_Milliseconds = "Milliseconds";
        static final String Message = "Message";
        static final String Image = "Image";
        static final String WaitPageBase = "WaitPageBase";
        static final String StyleSheetHandling = "StyleSheetHandling";
        static final String SSHVAL_Auto = "Auto";
        static final String SSHVAL_Explicit = "Explicit";
        static final String SSHVAL_None = "None";
        static final String StyleSheet = "StyleSheet";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public String getAction() { return builderInputs.getString(BuilderStaticValues.Action, null); }
    public void setAction(String inValue) { setStringInput(BuilderStaticValues.Action, inValue); }

    /**
     * Mode, WaitTimeUnits and StyleSheetHandling are stored as free strings, so nothing in this
     * class limits them to the values in the matching VAL constants.
     */
    public String getMode() { return builderInputs.getString(BuilderStaticValues.Mode, null); }
    public void setMode(String inValue) { setStringInput(BuilderStaticValues.Mode, inValue); }

    public boolean getDeferOnLoadEvent() { return builderInputs.getBoolean(BuilderStaticValues.DeferOnLoadEvent, false); }
    public void setDeferOnLoadEvent(boolean inValue) { setBooleanInput(BuilderStaticValues.DeferOnLoadEvent, inValue); }

    /**
     * The wait time is held as text, not as a number, so any numeric check or conversion happens
     * outside this class. Its unit is kept apart in WaitTimeUnits.
     */
    public String getMinimumWaitTime() { return builderInputs.getString(BuilderStaticValues.MinimumWaitTime, null); }
    public void setMinimumWaitTime(String inValue) { setStringInput(BuilderStaticValues.MinimumWaitTime, inValue); }

    public String getWaitTimeUnits() { return builderInputs.getString(BuilderStaticValues.WaitTimeUnits, null); }
    public void setWaitTimeUnits(String inValue) { setStringInput(BuilderStaticValues.WaitTimeUnits, inValue); }

    public String getMessage() { return builderInputs.getString(BuilderStaticValues.Message, null); }
    public void setMessage(String inValue) { setStringInput(BuilderStaticValues.Message, inValue); }

    public String getImage() { return builderInputs.getString(BuilderStaticValues.Image, null); }
    public void setImage(String inValue) { setStringInput(BuilderStaticValues.Image, inValue); }

    public String getWaitPageBase() { return builderInputs.getString(BuilderStaticValues.WaitPageBase, null); }
    public void setWaitPageBase(String inValue) { setStringInput(BuilderStaticValues.WaitPageBase, inValue); }

    public String getStyleSheetHandling() { return builderInputs.getString(BuilderStaticValues.StyleSheetHandling, null); }
    public void setStyleSheetHandling(String inValue) { setStringInput(BuilderStaticValues.StyleSheetHandling, inValue); }

    public String getStyleSheet() { return builderInputs.getString(BuilderStaticValues.StyleSheet, null); }
    public void setStyleSheet(String inValue) { setStringInput(BuilderStaticValues.StyleSheet, inValue); }

    public PageLoadingIndicator(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    /**
     * The literal strings Auto and Milliseconds written here equal ModeVAL_Auto, SSHVAL_Auto and
     * WTUVAL_Milliseconds, so comparisons against those constants match the seeded values. Name
     * and StyleSheet are left unset and read null.
     */
    public void initializeBuilderInputs() {
        setAction("main");
        setMode("Auto");
        setDeferOnLoadEvent(false);
        setMinimumWaitTime("1");
        setWaitTimeUnits("Milliseconds");
        setMessage("Loading...");
        setImage("/factory/images/progressindicator/spinning_spokes.gif");
        setWaitPageBase("/factory/pages/page_loading_indicator_wait_page.html");
        setStyleSheetHandling("Auto");
    }
}
