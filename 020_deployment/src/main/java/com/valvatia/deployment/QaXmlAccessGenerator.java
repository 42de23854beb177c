/*
 * Turns an xmlaccess template into a script that registers a project's QA portlets and places them
 * on a portal page. execute parses the template file and lists portlet names from the project's
 * qa_deployment models folder. For standard portlets, it replaces the first child of web-app with
 * a portlet-app that holds one portlet per name, each with an anonymous-user access-control block,
 * and then adds matching portlet instances to two page columns. The result is written back over
 * the same template file, so a later run starts from the generated script. When standardPortlet is
 * false, the template's content is written back unchanged.
 */
package com.valvatia.deployment;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class QaXmlAccessGenerator extends Task {

    private String portalConfig;
    private String projectLocation;
    private boolean standardPortlet;
    private String xmlAccessTemplate;
    private String projectName;
    /**
     * Filled by getXmlAccessTemplate. A failed parse fails the task.
     */
    private IXml template = null;

    public void setPortalConfig(String s) {
        portalConfig = s;
    }

    public void setProjectLocation(String s) {
        projectLocation = s;
    }

    public void setxmlAccessTemplate(String s) {
        xmlAccessTemplate = s;
    }

    public void setProjectName(String s) {
        projectName = s;
    }

    public void setStandardPortlet(boolean b) {
        standardPortlet = b;
    }

    public void execute() {
        // get template.xml that xmlaccess script would be based on
        IXml template = getXmlAccessTemplate();

        // get portlets that xmlaccess script will reference
        String [] portlets = getPortlets();

        // generate xmlaccess script for these portlets
        IXml script = configureXmlAccess(template, portlets);

        writeXml(script);
    }

    /**
     * Returns the same data document it was given, modified in place.
     */
    private IXml configureXmlAccess(IXml data, String [] portlets) {

        // add <portlet-app> node
        IXml portletEntry = XmlUtil.create("portlet-app");
        // add security block to <portlet-app> node
        portletEntry.addChildElement(getSecurity());

        if (standardPortlet) {
            //for standard portlets
            data.getFirstChildElement().findElement("web-app").setAttribute("uid", "com.valvatia.portlet.WebAppRunner_" + projectName + ".webmod");
            for (int x = 0; x < portlets.length; x++) {
                //add <portlet> node
                portletEntry = portletEntry.addChildElement("portlet");
                //add action="update"
                portletEntry.setAttribute("action", "update");
                //add objectid="portlet[x]"
                portletEntry.setAttribute("objectid", "portlet" + x);
                //add name="[portletname]"
                portletEntry.setAttribute("name", portlets[x]);
                //add security block to <portlet> node
                portletEntry.addChildElement(getSecurity());
                //move 'up' to parent (<portlet-app>) and add next <portlet> node
                portletEntry = portletEntry.getParentElement();
            }
            //set variable to node below <web-app> that needs to be removed
            IXml tempPortletApp = data.getFirstChildElement().findElement("web-app").getFirstChildElement();
            //attach <portlet-app> node to <web-app>
            data.getFirstChildElement().findElement("web-app").removeChildElement(tempPortletApp);
            data.getFirstChildElement().findElement("web-app").addChildElement(portletEntry);
            //add action="locate"
            data.getFirstChildElement().findElement("web-app/portlet-app").setAttribute("action", "locate");
            data.getFirstChildElement().findElement("web-app/portlet-app").setAttribute("uid", "com.valvatia.portlet.WebAppRunner_" + projectName);

            addPortlets2ContentNode(data, portlets.length);

        }
        return data;
    }


    /**
     * Builds the same fixed access-control block on every call, giving the User action set to the
     * anonymous portal user; if parsing fails, the message is printed and an empty access-control
     * element is returned instead.
     */
    private IXml getSecurity() {
        // gets security constraints for xmlaccess script
        // for now, let the anonymous user play with all Qa's
        IXml securityTags = XmlUtil.create("access-control");
        try {
            securityTags = XmlUtil.parseXml("<access-control externalized=\"false\" owner=\"anonymous portal user\" private=\"false\">" +
                                            "<role-block type=\"none\"/>" +
                                            "<role actionset=\"User\" update=\"set\">" +
                                            " <mapping subjectid=\"anonymous portal user\" subjecttype=\"USER\" update=\"set\"/> </role> </access-control>");
        } catch (Exception io) {
            System.out.println("Exception parsing security constraints: " + io.toString());
        }
        return securityTags;
    }


    private String[] getPortlets() {
        // gets list of filenames 'qa_deployment' folder contains
        File portletList = new File(projectLocation + "/WebContent/WEB-INF/models/qa_deployment");
        // The folder must exist: for a missing folder listFiles returns null and files.length
        // throws. Every entry, subfolders included, becomes a portlet name.
        File[] files = portletList.listFiles();
        String[] portlets = new String[files.length];
        for (int x = 0; x < files.length; x++) {
            // Names shorter than 6 characters make substring throw; a 10-character name keeps its
            // first 4 characters.
            int length = files[x].getName().length();
            // chop off the 6-character file extension
            portlets[x] = files[x].getName().substring(0, (length - 6));
        }
        return portlets;
    }

    private IXml getXmlAccessTemplate() {
        // get modified template file that script will base on
        FileInputStream templateFile = null;
        Reader templateReader = null;
        try {
            // Any read or parse error becomes a BuildException, which fails the build; closing the
            // reader in finally also closes the file stream.
            templateFile = new FileInputStream(xmlAccessTemplate);
            templateReader = new InputStreamReader(templateFile, "UTF-8");
            template = XmlUtil.parseXml(templateReader);
        } catch (Exception e) {
            throw new BuildException("Could not read xmlaccess template " + xmlAccessTemplate, e);
        } finally {
            try {
                if (templateReader != null) templateReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return template;
    }

    private void writeXml(IXml script) {
        // write out the completed xmlaccess script
        FileOutputStream fos = null;
        Writer writer = null;
        try {
            // Closing the writer in finally flushes it; a failure to open or write fails the build
            // with a BuildException.
            fos = new FileOutputStream(xmlAccessTemplate);
            writer = new OutputStreamWriter(fos, "UTF-8");
            script.writeXml(writer);
        } catch (Exception e) {
            throw new BuildException("Could not write xmlaccess script " + xmlAccessTemplate, e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void addPortlets2ContentNode(IXml data, int portletCount) {
        // attach portlet references to pages
        // [portlet0, portlet1, portlet2, etc]

    	if (portalConfig.equalsIgnoreCase("WebSphere Portal 5.x")) {
           data.getFirstChildElement().findElement("portal/content-node[@uniquename=ibm.portal.Home]").setAttribute("uniquename", "wps.My Portal");
        }

        // The parent of the first component with action create, three levels below a content-node,
        // becomes the first column. Clearing it drops that placeholder as well, and a second
        // column container is then added beside it under the same parent.
        IXml column1 = data.getFirstChildElement().findElement("portal/content-node/component/component/component[@action=create]").getParentElement();
        column1.removeChildren();
        IXml column2 = column1.getParentElement();
        column2 = column2.addChildElement("component");
        setColumnAtts(column2);

        for (int x = 0; x < portletCount; x++) {
            IXml portletEntry = XmlUtil.create("component");
            portletEntry.setAttribute("action", "update");
            portletEntry.setAttribute("ordinal", "undefined");
            portletEntry.setAttribute("type", "control");

            portletEntry = portletEntry.addChildElement("portletinstance");
            portletEntry.setAttribute("action", "update");
            portletEntry.setAttribute("portletref", "portlet" + x);
            portletEntry = portletEntry.getParentElement();

            // Even-numbered portlets go to the first column and odd ones to the second: with 3
            // portlets, portlet0 and portlet2 land in column1 and portlet1 in column2.
            if (x % 2 == 0)
                column1.addChildElement(portletEntry);
            else
                column2.addChildElement(portletEntry);
        }
    }

    /**
     * Marks a column as an active vertical container with ordinal 100, applied as an update.
     */
    private void setColumnAtts(IXml column) {
        column.setAttribute("action", "update");
        column.setAttribute("active", "true");
        column.setAttribute("ordinal", "100");
        column.setAttribute("orientation", "V");
        column.setAttribute("type", "container");
    }
}
