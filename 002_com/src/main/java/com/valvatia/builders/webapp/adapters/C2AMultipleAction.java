package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.xml.XmlText;
import com.valvatia.webapp.Page;

/**
 * This class wraps the content of a C2A portlet in a C2A:encodeProperties tag. 
 */
public class C2AMultipleAction extends C2ASingleAction {

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.adapters.CooperativePortletSourceBase#handleConstruction()
    */
    public void handleConstruction() {
        //No-Op
    }

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.adapters.CooperativePortletSourceBase#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
    */
    protected void handleControl(Page page, IXml element) {

        // Add encode properties tag around value, if one is set
        addEncodePropertiesTag(element);

        // Set C2A source flag to true
        genContext.addExternalModelProperty("C2ASourceProperty", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Encode the properties for the entire content. 
     * @param element 
     */
    protected void addEncodePropertiesTag(IXml element) {
        String operationCaption = builderInputs.getString("C2ACaption", null); //$NON-NLS-1$
        String description = builderInputs.getString("C2ADescription", null); //$NON-NLS-1$

        // add caption to resource file
        if (operationCaption != null) {
            // The caption is registered in the webapp's shared C2AInfo. If none exists yet, one is
            // created with an empty name and namespace.
            C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
            if (c2aInfo == null) {
                c2aInfo = C2AInfo.createC2AInfo(webApp, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            c2aInfo.addResourceValue(operationCaption);
        }
        String elemName = element.getName();
        // A TR is not renamed. The opening tag is inserted as CDATA before its first child, or
        // becomes its only content. A new TD appended at the end carries the closing tag followed
        // by the Value text.
        if (elemName.equalsIgnoreCase("TR")) //$NON-NLS-1$
            {
            // The TR branch relies on the element being a TaggedData for node insertion.
            TaggedData parentTag = (TaggedData) element;

            // If there's an child node currently in the TR, then add a CDATA before it
            StringBuffer beginTag = new StringBuffer("<C2A:encodeProperties "); //$NON-NLS-1$
            // Only the caption is written in the TR branch. The description is used only when the
            // element itself is renamed.
            if (operationCaption != null) {
                beginTag.append("caption=\""); //$NON-NLS-1$
                beginTag.append(operationCaption.replace("\"", "&quot;"));
                beginTag.append("\" "); //$NON-NLS-1$
            }
            beginTag.append(">"); //$NON-NLS-1$

            if (parentTag.getFirstChildNode() != null) {
                XmlText beginTagCDATA = new XmlText(beginTag.toString(), true);
                parentTag.insertBefore(beginTagCDATA, parentTag.getFirstChildNode(), false);
            } else {
                parentTag.addCDATASection(beginTag.toString());
            }

            TaggedData td = parentTag.addChild("TD"); //$NON-NLS-1$
            td.addCDATASection("</C2A:encodeProperties>" + getPageIndirectText("Value", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            // set the element name to C2A:encodeProperties
            element.setName("C2A:encodeProperties"); //$NON-NLS-1$
            if (operationCaption != null)
                element.setAttribute("caption", operationCaption); //$NON-NLS-1$
            if (description != null)
                element.setAttribute("description", description); //$NON-NLS-1$

            // Store encode property tag at design time
            if (genContext.isDesignTime()) {
                // Renamed elements are kept in elementList only at design time.
                elementList.add(element);
            }
        }

        // Add resource file
        String resourceFile = builderInputs.getString("C2AResource", null); //$NON-NLS-1$
        // A null or empty resource file name adds no property.
        if ((resourceFile != null) && (resourceFile.length() > 0))
            genContext.addExternalModelProperty("C2AResourceFileProperty", resourceFile); //$NON-NLS-1$
    }

}
