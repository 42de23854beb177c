/*
 * Exposes the inputs of the builder identified by BuilderStaticValues.BuilderDefId as typed
 * getters and setters over the inherited builderInputs. Data, LabelElement and ValueElement are
 * plain strings. ItemIconType picks one of the IITVAL_* modes, alongside four icon inputs. Two
 * independent boolean flags choose client-side and server delivery, and initializeBuilderInputs
 * defaults them to server only.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoTree extends BaseBuilderAPI {
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String p) { setStringInput("Name", p); }

    /**
     * Read as Object. The Object overload stores the value with setObjectInput, and the String
     * overload stores it as text.
     */
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object p) { setObjectInput("PageLocation", p); }
    public void setPageLocation(String p) { setStringInput("PageLocation", p); }

    /**
     * Data, LabelElement and ValueElement are all plain strings, and none of them has a default.
     */
    public String getData() { return builderInputs.getString("Data", null); }
    public void setData(String p) { setStringInput("Data", p); }

    public String getLabelElement() { return builderInputs.getString("LabelElement", null); }
    public void setLabelElement(String p) { setStringInput("LabelElement", p); }

    public String getValueElement() { return builderInputs.getString("ValueElement", null); }
    public void setValueElement(String p) { setStringInput("ValueElement", p); }

    /**
     * Takes one of the IITVAL_* strings: Default, None, Single, FolderLeaf or Expression. Nothing
     * in this class links a mode to ItemIcon, FolderItemIcon, LeafItemIcon or ItemIcons, so
     * setting one of those does not change the mode.
     */
    public String getItemIconType() { return builderInputs.getString("ItemIconType", null); }
    public void setItemIconType(String p) { setStringInput("ItemIconType", p); }

    public String getItemIcon() { return builderInputs.getString("ItemIcon", null); }
    public void setItemIcon(String p) { setStringInput("ItemIcon", p); }

    public String getFolderItemIcon() { return builderInputs.getString("FolderItemIcon", null); }
    public void setFolderItemIcon(String p) { setStringInput("FolderItemIcon", p); }

    public String getLeafItemIcon() { return builderInputs.getString("LeafItemIcon", null); }
    public void setLeafItemIcon(String p) { setStringInput("LeafItemIcon", p); }

    /**
     * ItemIcons is XML. ItemIconsVAL_Image and ItemIconsVAL_Script name the two value strings
     * listed for it.
     */
    public IXml getItemIcons() { return builderInputs.getXml("ItemIcons", null); }
    public void setItemIcons(IXml p) { setXmlInput("ItemIcons", p); }

    /**
     * The two delivery flags are separate inputs, and nothing here stops both being true or both
     * false. Each flag has a boolean overload and a String overload that store the value through
     * different base-class calls.
     */
    public boolean getClientSideDelivery() { return builderInputs.getBoolean("ClientSideDelivery", false); }
    public void setClientSideDelivery(boolean p) { setBooleanInput("ClientSideDelivery", p); }
    public void setClientSideDelivery(String p) { setStringInput("ClientSideDelivery", p); }

    public boolean getServerDelivery() { return builderInputs.getBoolean("ServerDelivery", false); }
    public void setServerDelivery(boolean p) { setBooleanInput("ServerDelivery", p); }
    public void setServerDelivery(String p) { setStringInput("ServerDelivery", p); }


    /**
     * Holds the key strings used by the accessors above, plus the allowed values for ItemIconType
     * and ItemIcons.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoTreeBuilder";

        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Data = "Data";
        public static final String LabelElement = "LabelElement";
        public static final String ValueElement = "ValueElement";
        public static final String ItemIconType = "ItemIconType";
        public static final String IITVAL_Default = "Default";
        public static final String IITVAL_None = "None";
        public static final String IITVAL_Single = "Single";
        public static final String IITVAL_FolderLeaf = "FolderLeaf";
        public static final String IITVAL_Expression = "Expression";
        public static final String ItemIcon = "ItemIcon";
        public static final String FolderItemIcon = "FolderItemIcon";
        public static final String LeafItemIcon = "LeafItemIcon";
        public static final String ItemIcons = "ItemIcons";
        public static final String ItemIconsVAL_Image = "Image";
        public static final String ItemIconsVAL_Script = "Script";
        public static final String ClientSideDelivery = "ClientSideDelivery";
        public static final String ServerDelivery = "ServerDelivery";
    }

    /**
     * The literal id must stay equal to BuilderStaticValues.BuilderDefId. The empty array declares
     * that no input is required.
     */
    public DojoTree(BuilderCall call, GenContext context) {
        super(call, context, "com.valvatia.builders.webapp.DojoTreeBuilder");
        setRequiredInputNames(new String[]{});
    }

    /**
     * The defaults give an icon mode of "Default", which equals IITVAL_Default, with
     * ClientSideDelivery false and ServerDelivery true. Both flags go through the boolean
     * overloads.
     */
    public void initializeBuilderInputs() {
        setItemIconType("Default");
        setClientSideDelivery(false);
        setServerDelivery(true);
    }

}
