/*
 * Decides which page elements get generated code. Containers always do; leaves do only when they
 * qualify against the form node and the exclusion nodes fixed at construction.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

public class WebAppCodeGenerationContext extends CodeGenerationContext {
    private IXml formNode;
    private Collection exclusionNodes;

    public WebAppCodeGenerationContext(String generationMode,
                                       StringBuffer buffer,
                                       boolean isDesignTime,
                                       WebApp webApp,
                                       IXml formNode,
                                       Collection exclusionNodes) {
        super(generationMode, buffer, isDesignTime, webApp);
        this.formNode = formNode;
        this.exclusionNodes = exclusionNodes;
    }

    public boolean shouldGenerateCode(Container container) {
        boolean result = true;
        // Code is generated for every container.

        return result;
    }

    public boolean shouldGenerateCode(Leaf leaf) {
        // We only want to generate code for a leaf if it is an
        // input field located within the form, outside of the
        // exclusion nodes, and if it is actually visible.
        boolean result = false;

        // Obtained through locateNode so that subclasses can change where a leaf's node comes
        // from.
        IXml node = locateNode(leaf);
        // The null checks on node and formNode come before isContainedWithin, so neither null
        // reaches the containment test; chooseInputOutputType must also return 2 and the display
        // mode must not be 0.
        result = leaf.chooseInputOutputType() == 2
                && node != null
                && leaf.getDisplayMode() != 0
                && formNode != null
                && XmlUtil.isContainedWithin(node, formNode);

        // Any one exclusion node that contains the field vetoes it, and the loop stops at the
        // first match; a null collection excludes nothing.
        if (result && exclusionNodes != null) {
            Iterator iter = exclusionNodes.iterator();
            while (iter.hasNext()) {
                IXml exclNode = (IXml)iter.next();
                if (XmlUtil.isContainedWithin(node, exclNode)) {
                    result = false;
                    return result;
                }
            }
        }

        return result;
    }

    protected IXml locateNode(Leaf leaf) {
        return leaf.getNode();
    }
}
