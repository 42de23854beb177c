/*
 * Handles a design-view drag that moves the page elements of one or more builders onto a
 * destination element. moveItem reads the destination's page location XML. It asks the user to
 * confirm each source whose destination builder's PageLocation was generated. It then writes a
 * PageLocation into the builder call related to each source, placing later sources by the
 * preceding one and naming them with numbers. When a location was written, it notifies the
 * designer and sets the output path to the first source's selector. Resizing is left alone.
 */
package com.valvatia.builders.webapp.listeners;

import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.designlistener.BaseLayoutListener;
import com.valvatia.editor.uitools.designlistener.IModelEditorLayoutListener;
import com.valvatia.editor.uitools.designlistener.MoveListenerInfo;
import com.valvatia.editor.uitools.designlistener.ResizeListenerInfo;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ModifierBuilderInitializerBase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class PageLocationLayoutListener extends BaseLayoutListener implements IModelEditorLayoutListener {

    /**
     * Moves the passed builder to the new location on the page. This implementation also
     * seeks conformation from the user if the builder to move has previously determined its
     * page location dynamically and will modify that previous entry based on the new location.
     */
    @Override
    public int moveItem(MoveListenerInfo mInfo) {

        GenElement[] ge = mInfo.getSourceGenElement();
        GenElement destGe = mInfo.getDestinationGenElement();
        // With no destination element the move is not handled and nothing changes.
        if (destGe == null)
            return 0;

        BuilderCallList bList = designer.getBuilderCallList();
        String destBuilderId = destGe.getBuilderId();
        // If no location can be extracted, no PageLocation is written and the method returns 0.
        IXml location = ModifierBuilderInitializerBase.extractPageLocationXml(null, destGe.getDomainObject(), destGe, false, false);

        // See if the page location was generated for the target on previous runs
        // If it was, see if we care as we may have dynamically generated the tags
        for (int i = 0; i < ge.length; i++) {
            // Confirmation is only considered when the destination builder is not placed before
            // the source in the builder call list.
            if (bList.isBefore(destBuilderId, ge[i].getBuilderId()))
                continue;
            BuilderCall destBc = bList.get(destBuilderId);
            BuilderCall sourceBc = bList.get(ge[i].getBuilderId());
            IXml pVal = destBc.getBuilderInputs().getXml("PageLocation", null);
            if (PageLocationParser.isPageLocationGenerated(pVal)) {
                // Declining returns 1 before any PageLocation is written, so the builder inputs
                // stay untouched.
                if (!designer.openQuestion(
                        StringUtil.printf(Messages.getString("LISTENER.MOVE_TITLE"), sourceBc.getReadableName()),
                        StringUtil.printf(Messages.getString("LISTENER.MOVE_MESSAGE"), destBc.getReadableName(), sourceBc.getReadableName())))
                    return 1;
            }
        }

        String newName = null;
        for (int i = 0; i < ge.length; i++) {
            BuilderCall bc = getRelatedBuilderCall(ge[i].getBuilderId());
            if (location != null) {
                // Preserve name for generated tags
                String nodeName = location.getText("NewNodeName");
                // When the new location creates a named node, the moved builder keeps its own
                // name. It uses its old NewNodeName if set, otherwise its old NameSearch followed
                // by the new InsertionModifier.
                if (nodeName != null && nodeName.length() != 0) {
                    IXml oldLocation = bc.getBuilderInputs().getXml("PageLocation", null);
                    if (oldLocation != null) {
                        nodeName = oldLocation.getText("NewNodeName");
                        if (nodeName != null && nodeName.length() != 0)
                            location.setText("NewNodeName", nodeName);
                        else {
                            nodeName = oldLocation.getText("NameSearch");
                            if (nodeName != null)
                                location.setText("NewNodeName", nodeName + location.getText("InsertionModifier"));
                        }
                    }
                }
                // If the first source set no NewNodeName, source two is placed at ge[0], takes the
                // previous NameSearch, and that NameSearch becomes newName. Otherwise later
                // sources reuse destGe, which is still the original destination.
                if (i > 0) {
                    if (newName == null) {
                        destGe = ge[i - 1];
                        newName = location.getText("NameSearch");
                        location = ModifierBuilderInitializerBase.extractPageLocationXml(null, destGe.getDomainObject(), destGe, false, false);
                        location.setText("NameSearch", newName);
                    }
                    else
                        location = ModifierBuilderInitializerBase.extractPageLocationXml(null, destGe.getDomainObject(), destGe, false, false);
                    // Example: with newName "tab", the second and third sources get NewNodeName
                    // "tab1" and "tab2".
                    location.setText("NewNodeName", newName + i);
                }
                bc.getBuilderInputs().setXml("PageLocation", location);
                // Only the first source's NewNodeName seeds the numbered names of the later ones.
                if (i == 0)
                    newName = location.getText("NewNodeName");
            }
        }
        if (location != null) {
            try {
                designer.builderInputsChanged();
                // Exceptions from the designer notification or from setting the output path are
                // ignored, and the move still returns 1.
                mInfo.setOutputDestPath(ge[0].getSelector());
            }
            catch (Exception e1) {
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int resizeItem(ResizeListenerInfo rInfo) {
        // Resizing is not handled; returns 0 without acting.
        return 0;
    }
}
