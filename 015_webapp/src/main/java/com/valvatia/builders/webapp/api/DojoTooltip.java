/*
 * Exposes the inputs of the builder identified by BuilderStaticValues.BuilderDefId as typed
 * getters and setters. Each getter or setter reads or writes one named entry in the inherited
 * builderInputs. TooltipType chooses between the TTVAL_Text and TTVAL_Action values, and
 * TooltipText and TooltipAction hold the content for each choice. Only TooltipType gets a default.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoTooltip extends BaseBuilderAPI {
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String p) { setStringInput("Name", p); }

    /**
     * Read as Object. The Object and String overloads below store the value through different
     * base-class calls.
     */
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object p) { setObjectInput("PageLocation", p); }
    public void setPageLocation(String p) { setStringInput("PageLocation", p); }

    /**
     * Expected values are TTVAL_Text or TTVAL_Action. The default "Text" is set in
     * initializeBuilderInputs.
     */
    public String getTooltipType() { return builderInputs.getString("TooltipType", null); }
    public void setTooltipType(String p) { setStringInput("TooltipType", p); }

    public String getTooltipText() { return builderInputs.getString("TooltipText", null); }
    public void setTooltipText(String p) { setStringInput("TooltipText", p); }

    public String getTooltipAction() { return builderInputs.getString("TooltipAction", null); }
    public void setTooltipAction(String p) { setStringInput("TooltipAction", p); }

    /**
     * InputMappings is XML, and IMVAL_Name and IMVAL_Value below name its two fields.
     */
    public IXml getInputMappings() { return builderInputs.getXml("InputMappings", null); }
    public void setInputMappings(IXml p) { setXmlInput("InputMappings", p); }

    /**
     * Width and Height are stored as plain strings, so no numeric check or unit is applied here.
     */
    public String getWidth() { return builderInputs.getString("Width", null); }
    public void setWidth(String p) { setStringInput("Width", p); }

    public String getHeight() { return builderInputs.getString("Height", null); }
    public void setHeight(String p) { setStringInput("Height", p); }

    /**
     * Position takes one of the PositionVAL_* strings: before, after, above or below. It has no
     * default.
     */
    public String getPosition() { return builderInputs.getString("Position", null); }
    public void setPosition(String p) { setStringInput("Position", p); }


    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoTooltipBuilder";

        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String TooltipType = "TooltipType";
        public static final String TTVAL_Text = "Text";
        public static final String TTVAL_Action = "Action";
        public static final String TooltipText = "TooltipText";
        public static final String TooltipAction = "TooltipAction";
        public static final String InputMappings = "InputMappings";
        public static final String IMVAL_Name = "Name";
        public static final String IMVAL_Value = "Value";
        public static final String Width = "Width";
        public static final String Height = "Height";
        public static final String Position = "Position";
        public static final String PositionVAL_before = "before";
        public static final String PositionVAL_after = "after";
        public static final String PositionVAL_above = "above";
        public static final String PositionVAL_below = "below";
    }

    /**
     * The literal id must stay equal to BuilderStaticValues.BuilderDefId. The empty array declares
     * that no input is required.
     */
    public DojoTooltip(BuilderCall call, GenContext context) {
        super(call, context, "com.valvatia.builders.webapp.DojoTooltipBuilder");
        setRequiredInputNames(new String[]{});
    }

    /**
     * Every other input stays unset, so its getter returns whatever builderInputs gives for an
     * absent key with null as the fallback argument.
     */
    public void initializeBuilderInputs() {
        setTooltipType("Text");
    }

}
