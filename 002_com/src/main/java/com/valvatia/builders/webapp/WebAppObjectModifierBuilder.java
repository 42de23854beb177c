package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**
 * This class will change the name of the associated resource (if a NewName is provided)
 * and apply properties from the inputs to the associated object.
 */
public class WebAppObjectModifierBuilder implements WebAppBuilder {

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
    */
    public void doBuilderCall(GenContext fc, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Name selects the object to modify. If it is null or matches nothing, the builder only
        // reports a message.
        String oldName = builderInputs.getString(Constants.Name, null);
        // Visible defaults to false, so leaving the input out hides the object through
        // setHidden(!visible).
        boolean visible = builderInputs.getBoolean(Constants.Visible, false);
        String newName = builderInputs.getString(Constants.NewName, null);
        IXml props = builderInputs.getXml(Constants.Properties, null);

        WebAppObject wao = null;
        // Lookup order is action, variable, linked model, then schema. The first kind that has the
        // name wins, so an action shadows a variable of the same name.
        if (    (wao = webApp.getAction(oldName)) == null 
                && (wao = webApp.getVariable(oldName)) == null
                && (wao = webApp.getLinkedModel(oldName)) == null
                && (wao = webApp.getSchema(oldName)) == null) {
        	
            String msg = Messages.getString("WebAppObjectModifierBuilder.0"); //$NON-NLS-1$
            // Severity 1 message. No properties, visibility or rename are applied when nothing
            // matched.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, oldName));
            return;
        }
        // apply props
        if (props != null) {
            // Each child element of Properties supplies one property through its Name and Value
            // text, applied in document order.
            for (IXml prop = props.getFirstChildElement(); prop != null; prop = prop.getNextSiblingElement()) {
                wao.putProperty(prop.getText("Name"), prop.getText("Value")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        // set visible property
        wao.setHidden(!visible);

        // Rename runs last, after properties and visibility are set under the old name. A null or
        // empty NewName skips it.
        if (newName != null && newName.length() > 0) {
            webApp.renameWebAppObject(oldName, newName);
        }
    }

    /**
     * Used to rename one resource.
     * @param webApp The webapp
     * @param oldResourceName The old name
     */
    static public void renameIfNecessary(WebApp webApp, String oldResourceName) {
        // A null name or webapp makes this a no-op.
        if (oldResourceName == null || webApp == null) return;
        // Repeats while renameWebAppObject returns true, each pass with a fresh unique name based
        // on "<old>_renamed". It stops at the first rename that reports false.
        while (true) {
            String newName = webApp.generateUniqueName(StringUtil.strcat(oldResourceName, "_renamed")); //$NON-NLS-1$
            if (!webApp.renameWebAppObject(oldResourceName, newName)) break;
        }  
    }

    /**
     * Used to replace one resource.
     * @param webApp The webapp
     * @param oldResourceName The old name
     */
    static public void replaceIfNecessary(WebApp webApp, String oldResourceName) {
        // A null name or webapp makes this a no-op.
        if (oldResourceName == null || webApp == null) return;
        // Same loop as renameIfNecessary, but it stops at the first replaceWebAppObject call that
        // reports false.
        while (true) {
            String newName = webApp.generateUniqueName(StringUtil.strcat(oldResourceName, "_renamed")); //$NON-NLS-1$
            if (!webApp.replaceWebAppObject(oldResourceName, newName)) break;
        }  
    }

    /**
     * Constants - the names of the input parameters for this builder.
     */
    public interface Constants {
        // Inputs
        /** The name of the resource */
        static final String Name = "Name"; //$NON-NLS-1$
        /** Whether the resource will be visible or not */
        static final String Visible = "Visible"; //$NON-NLS-1$
        /** The new name of the resource, if renaming is neccessary */
        static final String NewName = "NewName"; //$NON-NLS-1$
        /** The properties to apply to the resource */
        static final String Properties = "Properties"; //$NON-NLS-1$
    }
}
