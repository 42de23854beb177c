package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Adds an applet to a page.<br>
 */


public class Applet extends BaseBuilderAPI {

    /**
     * Keys under which this builder's inputs are stored in builderInputs. BuilderDefId goes to the
     * base constructor to select the builder definition. Changing a value here changes which
     * stored input is read, not just the Java name.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.AppletBuilder";
        String Name = "Name";
        String PageLocation = "PageLocation";
        String Code = "Code";
        String CodeBase = "CodeBase";
        String Width = "Width";
        String Height = "Height";
        String Parameters = "Parameters";
        /**
         * Names used inside the Parameters XML for each name/value pair. They are not top-level
         * input keys.
         */
        String ParametersVAL_Name = "Name";
        String ParametersVAL_Value = "Value";
        String AlternateText = "AlternateText";
    }

    /**
     * @return Name for instance of the Applet builder
     */

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * @param value Name for instance of the Applet builder
     */

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * @return Page location where applet will be added
     */

    public Object getPageLocation() {
        // Typed as Object rather than String, so callers must check or cast the result.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * @param value Page location where applet will be added
     */

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * @return Applet Code
     */

    public String getCode() {
        return builderInputs.getString(BuilderStaticValues.Code, null);
    }

    /**
     * @param value Applet Code
     */

    public void setCode(String value) {
        setStringInput(BuilderStaticValues.Code, value);
    }

    /**
     * @return Applet Code Base
     */

    public String getCodeBase() {
        return builderInputs.getString(BuilderStaticValues.CodeBase, null);
    }

    /**
     * @param value Applet Code Base
     */

    public void setCodeBase(String value) {
        setStringInput(BuilderStaticValues.CodeBase, value);
    }

    /**
     * @return Applet Width
     */

    public String getWidth() {
        // Width and Height are held as text, not numbers. No range or unit check happens in this
        // class.
        return builderInputs.getString(BuilderStaticValues.Width, null);
    }

    /**
     * @param value Applet Width
     */

    public void setWidth(String value) {
        setStringInput(BuilderStaticValues.Width, value);
    }

    /**
     * @return Applet Height
     */

    public String getHeight() {
        return builderInputs.getString(BuilderStaticValues.Height, null);
    }

    /**
     * @param value Applet Height
     */

    public void setHeight(String value) {
        setStringInput(BuilderStaticValues.Height, value);
    }

    /**
     * @return Applet Parameters (name=value)
     */

    public IXml getParameters() {
        // All applet parameters travel in this one XML value, not as one input per parameter.
        return builderInputs.getXml(BuilderStaticValues.Parameters, null);
    }

    /**
     * @param value Applet Parameters (name=value)
     */

    public void setParameters(IXml value) {
        setXmlInput(BuilderStaticValues.Parameters, value);
    }

    /**
     * @return Alternate text for applet
     */

    public String getAlternateText() {
        return builderInputs.getString(BuilderStaticValues.AlternateText, null);
    }

    /**
     * @param value Alternate text for applet
     */

    public void setAlternateText(String value) {
        setStringInput(BuilderStaticValues.AlternateText, value);
    }

    /**
     * Constructs a new instance of the Applet BuilderAPI.
     *
     * @param parent Parent BuilderCall object (typically "this").
     * @param gc     GenContext object.
     */

    public Applet(BuilderCall parent, GenContext gc) {
        // The required list is empty, so this class enforces no input as required, Name included.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // Define the list of Required inputs
        //
        setRequiredInputNames(new String[]{
        });
    }

    /**
     * No defaults are set, so every getter returns its null fallback until a setter runs.
     */
    @Override
    public void initializeBuilderInputs() {
    }

}
