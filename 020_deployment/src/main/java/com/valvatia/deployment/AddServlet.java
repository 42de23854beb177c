/*
 * Adds a servlet definition and its servlet-mapping to a web.xml unless a servlet with the same
 * servlet-name is already there. Ant sets the attributes through the setters. execute then parses
 * the file with DeploymentUtils and finds the positions of the last servlet and the last
 * servlet-mapping in the root's content. It inserts each new element after the last one of its
 * kind, with a comment node before it, and writes the file back. Any failure is logged by its
 * message and stops the task without failing the build.
 */
package com.valvatia.deployment;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Task;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class AddServlet extends Task {
    private String servletName;
    private String comment;
    private String displayName;
    private String servletClass;
    private String loadOnStartup;
    private String urlPattern;
    private Document webXmlDoc = null;
    private String webXmlFile;

    public void setServletName(String sServletName) {
        servletName = sServletName;
    }

    public void setComment(String sComment) {
        comment = sComment;
    }

    public void setDisplayName(String sDisplayName) {
        displayName = sDisplayName;
    }

    public void setServletClass(String sServletClass) {
        servletClass = sServletClass;
    }

    public void setLoadOnStartup(String sLoadOnStartup) {
        loadOnStartup = sLoadOnStartup;
    }

    public void setUrlPattern(String sUrlPattern) {
        urlPattern = sUrlPattern;
    }

    /**
     * A path ending in WEB-INF/web.xml is redirected to a standalone copy by replacing everything
     * from the first "web.xml" onward, so a/WEB-INF/web.xml becomes
     * a/WEB-INF/bin/deployment/web.xml.standalone, using the platform separator.
     */
    public void setWebXmlFile(String sWebXmlFile) {
        // check for using standalone web.xml & replace if necessary
        if (sWebXmlFile.endsWith("WEB-INF/web.xml")) {
            int idx = sWebXmlFile.indexOf("web.xml");
            sWebXmlFile =
                sWebXmlFile.substring(0, idx) + "bin" + File.separator +
                "deployment" + File.separator + "web.xml.standalone";
        }

        webXmlFile = sWebXmlFile;
    }

    public void execute() {
        boolean servletDefExists = false;

        try {
            webXmlDoc = DeploymentUtils.getWebXml(webXmlFile);
            // getContent holds text and comment nodes as well as elements, so the indices found
            // below count those nodes too, and adding to this list changes the document itself.
            List webapp = webXmlDoc.getRootElement().getContent();
            // a web.xml of version 2.4 or later has its elements in the j2ee namespace
            Namespace ns = webXmlDoc.getRootElement().getNamespace();

            //find end of servlet element index
            Iterator iterator = null;
            // Both stay 0 when no element of that kind exists, which puts a new servlet right
            // after the first content node.
            int lastServlet = 0;
            int lastMapping = 0;
            iterator = webapp.listIterator();

            while (iterator.hasNext()) {
                Object nextElement = iterator.next();

                if (!(nextElement instanceof Element)) {
                    continue;
                }

                Element e = (Element)nextElement;

                if (e.getName().equals("servlet")) {
                    lastServlet = webapp.indexOf(e);

                    // A servlet without a servlet-name makes the getText call below throw; the
                    // catch at the end then logs it and nothing is written.
                    Element sName = e.getChild("servlet-name", ns);

                    if (sName.getText().equals(servletName)) {
                        servletDefExists = true;
                    }
                }

                if (e.getName().equals("servlet-mapping")) {
                    lastMapping = webapp.indexOf(e);
                }
            }

            if (!servletDefExists) {
                //insert servlet and mapping
                Element servletDef = new Element("servlet", ns);

                servletDef.addContent(new Element("servlet-name", ns).addContent(servletName));
                servletDef.addContent(new Element("display-name", ns).addContent(displayName));
                servletDef.addContent(new Element("servlet-class", ns).addContent(servletClass));
                servletDef.addContent(new Element("load-on-startup", ns).addContent(loadOnStartup));
                // Worked example: a last servlet at index 3 puts the comment at 4 and the servlet
                // at 5; a last mapping at 7 then becomes 9, so its comment lands at 10 and the
                // mapping at 11.
                lastServlet++;
                webapp.add(lastServlet, new Comment(comment));
                lastServlet++;
                webapp.add(lastServlet, servletDef);
                // The two nodes above moved the mappings that follow the servlets; without any
                // mapping, the new one follows the new servlet.
                lastMapping = (lastMapping > lastServlet - 2) ? lastMapping + 2 : lastServlet;

                Element servletMapping = new Element("servlet-mapping", ns);

                servletMapping.addContent(new Element("servlet-name", ns).addContent(servletName));
                servletMapping.addContent(new Element("url-pattern", ns).addContent(urlPattern));
                lastMapping++;
                webapp.add(lastMapping, new Comment(comment));
                lastMapping++;
                webapp.add(lastMapping, servletMapping);

                // The file is rewritten only when something was added, so a rerun with the same
                // servlet-name leaves it untouched.
                DeploymentUtils.writeWebXml(webXmlFile, webXmlDoc);
            }
        } catch (Throwable t) {
            log(t.getMessage());
        }
    }
}
