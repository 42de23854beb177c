package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

import java.util.HashSet;
import java.util.Set;

public abstract class RestructureFeedBase implements RestructureFeedData {

        protected static Set contentElements = getContentElements();
        /**
         * The <content> node can sometimes have a <pre> like this:
         * <pre>
         * <content type=\"html\">&lt;div
         * xmlns=\"http://www.w3.org/1999/xhtml\"&gt;&lt;p&gt;Some
         * text.&lt;/p&gt;&lt;/div&gt;</content><br />
         * </pre>
         * It's parsed out to an IXml tree under the <content> node but it really
         * should just be passed along as is.
         *
         * Note: this does not pick up elements with namespace prefixes, since
         * the prefixed name is matched.
         *
         * @param root The start of the tree
         */
        public static void removeComplexContent(IXml root) {

            if (contentElements.contains(root.getName())) {
                // check for type="html"
                String type = root.getAttribute("type");
                if (type != null && type.indexOf("html") != -1) {
                    // remove the children
                    root.removeChildren();
                    return;
                }
            }
            IXml child = root.getFirstChildElement();
            while (child != null) {
                removeComplexContent(child);
                child = child.getNextSiblingElement();
            }
        }

        /*
         *  initialize the contentElements set
         */
        private static synchronized Set getContentElements() {

            Set temp = null;
            if (contentElements == null) {
                temp = new HashSet();
                temp.add("content");
                temp.add("description");
                temp.add("title");
                temp.add("subtitle");
                temp.add("summary");
            } else {
                temp = contentElements;
            }

            return temp;
        }

        public boolean canProcess(IXml feed) {return false;}

        protected String getContentNamespace(IXml feed) {
            // The row element should be the first child of the content element of the first entry
            IXml content = feed.findElement("feed/entry/content");
            if (content != null) {
                IXml row = content.getFirstChildElement();
                if (row != null) {
                    return row.getNamespaceURI();
                }
            }

            return null;
        }
    }
