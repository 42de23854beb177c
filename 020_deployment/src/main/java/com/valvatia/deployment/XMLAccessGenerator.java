package com.valvatia.deployment;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that compares the portal export XML with the project's portlet XML and writes an update
 * XML that adds new portlets and deletes removed ones. Standard portlets are matched by name,
 * native portlets by uid.
 */
public class XMLAccessGenerator extends Task {
    
   
    // Member variables
    private String portletXML;			// Portlet descriptor XML
    private boolean standardPortlet;	// Standard (non-native) portlet project
    private String exportXMLFile;		// Exported portal XML
    private String updateXMLFile;		// Generated update XML
    private String portletWar;			// Portlet war name
    private boolean firstDeploy;		
    private IXml exportXMLDoc = null;
    
    /**
     * Sets the portletXML.
     * @param portletXML The portletXML to set
     */
    public void setPortletXML(String portletXML) {
        this.portletXML = portletXML;
    }
    
    /**
     * Sets the exportXML.
     * @param exportXML The exportXML to set
     */
    public void setExportXML(String exportXML){
        this.exportXMLFile = exportXML;
    }
    
    /**
     * Sets the portletWar.
     * @param portletWar The portletWar to set
     */
    public void setPortletWar(String portletWar){
        this.portletWar = portletWar;
    }
    
    /**
     * Sets the updateXML.
     * @param updateXML The updateXML to set
     */
    public void setUpdateXML(String updateXML) {
        this.updateXMLFile = updateXML;
    }
    
    /**
     * Sets the standardPortlet.
     * @param standardPortlet The standardPortlet to set
     */
    public void setStandardPortlet(boolean standardPortlet) {
        this.standardPortlet = standardPortlet;
    }
    /* (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() {
        List exportPortlets = getPortletExportList();
        
        // A missing or empty export portlet list means a first deployment, so the export document
        // is left unchanged and no update file is written.
        if (exportPortlets != null && exportPortlets.size() != 0) {		// Project exists in portal
            List projectPortlets = getPortletXMLList();						// Portlets in the portlet XML
            Iterator iter = null;
            PortletDesc current = null;
            
            // Adding new portlet info to the export document
            for (iter = projectPortlets.iterator();iter.hasNext();) {
                current = (PortletDesc) iter.next();
                if (exportPortlets.contains(current) == false) {
                    if (standardPortlet) {
                        addStandardPortlet(current);
                    } else {
                        addWPNativePortlet(current);
                    }
                }
            }
            
            // Removing portlet info from the export document
            for (iter = exportPortlets.iterator();iter.hasNext();) {
                current = (PortletDesc) iter.next();
                if (projectPortlets.contains(current) == false) {
                    if (standardPortlet) {
                        removeStandardPortlet(current);
                    } else {
                        removeWPNativePortlet(current);
                    }
                }
            }
            // The war path is only rewritten on an update, not on a first deployment.
            setPortletWarPath();
        } else {
            firstDeploy = true;
        }
        
        generateXMLAccess();
    }
    
    /**
     * Returns the list of portlets in the export XML
     * @return List - List of PortletDesc elements
     */
    private List getPortletExportList() {
        List exportPortletList = new Vector();
        FileInputStream exportFile = null;
        Reader exportReader = null;
        try {
            exportFile = new FileInputStream(exportXMLFile);
            exportReader = new InputStreamReader(exportFile, "UTF-8");
            
            // If reading or parsing fails, the trace is printed and an empty list is returned,
            // which execute treats as a first deployment.
            exportXMLDoc = XmlUtil.parseXml(exportReader);
        } catch (Exception e) {
            e.printStackTrace();
            return exportPortletList;
        } finally {
            try {
                // Closing the reader also closes the FileInputStream it wraps.
                if (exportReader != null)
                    exportReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        
        // Standard portlets are listed under the portlet-app element
        if (standardPortlet) {
            // Export entries are read from the uid and name attributes, from portlet elements for
            // standard portlets and portlet-app elements for native ones.
            IXml webApp = exportXMLDoc.findElement("portal/web-app/portlet-app");
            if (webApp == null) {
                // No matching element gives an empty list, which execute treats as a first
                // deployment.
                return exportPortletList;
            }
            
            Iterator portletIterator = webApp.getChildren("portlet").iterator();
            IXml child = null;
            String uid = null;
            String name = null;
            
            while (portletIterator.hasNext()) {
                child = (IXml) portletIterator.next();
                uid = child.getAttribute("uid");
                name = child.getAttribute("name");
                exportPortletList.add(new PortletDesc(uid, name));
            }
        // Native portlets are listed as portlet-app elements
        } else {
            IXml webApp = exportXMLDoc.findElement("portal/web-app");
            if (webApp == null) {
                return exportPortletList;
            }
            
            Iterator appIterator = webApp.getChildren("portlet-app").iterator();
            IXml child = null;
            String uid = null;
            String name = null;
            
            while (appIterator.hasNext()) {
                child = (IXml) appIterator.next();
                uid = child.getAttribute("uid");
                name = child.getAttribute("name");
                exportPortletList.add(new PortletDesc(uid, name));
            }
            
        }
        return exportPortletList;
    }
    
    /**
     * Returns the list of portlets in the portlet XML
     * @return List - List of PortletDesc elements
     */
    private List getPortletXMLList() {
        List portlets = null;
        List portletXMLList = new Vector();
        String UIDString = "";
        String NameString = "";
        FileInputStream portletXMLFile = null;
        Reader portletXMLReader = null;
        IXml portletXMLDoc = null;
        
        try {
            portletXMLFile = new FileInputStream(portletXML);
            portletXMLReader = new InputStreamReader(portletXMLFile, "UTF-8");
            portletXMLDoc = XmlUtil.parseXml(portletXMLReader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (portletXMLReader != null)
                    portletXMLReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        
        // Standard portlets
        if (standardPortlet) {
            // Standard entries take the name from the portlet-name child text. Native entries take
            // the uid attribute and the portlet-app-name child text.
            portlets = portletXMLDoc.getChildren("portlet");
            UIDString = "";
            NameString = "portlet-name";
        // Native portlets
        } else {
            portlets = portletXMLDoc.getChildren("concrete-portlet-app");
            UIDString = "uid";
            NameString = "portlet-app-name";
        }
        Iterator i = portlets.iterator();
        IXml child = null;
        String uid = null;
        String name = null;
        
        while (i.hasNext()) {
            child = (IXml) i.next();
            uid = child.getAttribute(UIDString);
            name = child.getText(NameString);
            portletXMLList.add(new PortletDesc(uid, name));
        }
        return portletXMLList;
    }
    
    /**
     * Add element for a new standard portlet
     * @param desc The portlet description
     */
    public void addStandardPortlet(PortletDesc desc) {
        IXml portletApp = exportXMLDoc.findElement("portal/web-app/portlet-app");
        
        // Only the name is set, since standard portlets are matched by name. The portlet-app
        // element must already exist in the export.
        IXml portlet = XmlUtil.create("portlet");
        portlet.setAttribute("action", "update");
        portlet.setAttribute("active", "true");
        portlet.setAttribute("name", desc.name);
        
        portletApp.addChildElement(portlet);
    }
    
    /**
     * Add element for a new native portlet
     * @param desc - The portlet description
     */
    public void addWPNativePortlet(PortletDesc desc) {
        IXml webApp = exportXMLDoc.findElement("portal/web-app");
        
        // Create portlet-app, set attributes and add to webApp
        IXml portletApp = XmlUtil.create("portlet-app");
        portletApp.setAttribute("action", "update");
        portletApp.setAttribute("active", "true");
        portletApp.setAttribute("uid", desc.uid);
        webApp.addChildElement(portletApp);
        
        // Create portlet, set attributes and add to portletApp
        IXml portlet = XmlUtil.create("portlet");
        portlet.setAttribute("action", "update");
        portlet.setAttribute("active", "true");
        portlet.setAttribute("name", desc.name);
        portletApp.addChildElement(portlet);
    }
    
    /**
     * Remove the servlet of a removed standard portlet and mark the portlet for deletion
     * @param desc The portlet description
     */
    public void removeStandardPortlet(PortletDesc desc) {
        IXml webApp = exportXMLDoc.findElement("portal/web-app");
        List servlets = webApp.getChildren("servlet");
        Iterator servletIterator = servlets.iterator();
        IXml servlet = null;
        // A servlet is linked to its portlet through referenceid. For example, name "Foo" matches
        // referenceid "Foo.servlet".
        String servletName = desc.name + ".servlet";
        
        while (servletIterator.hasNext()) {
            servlet = (IXml) servletIterator.next();
            if (servletName.equals(servlet.getAttribute("referenceid")))
                webApp.removeChildElement(servlet);
        }
        
        IXml portletApp = exportXMLDoc.findElement("portal/web-app/portlet-app");
        List portlets = portletApp.getChildren("portlet");
        Iterator portletIterator = portlets.iterator();
        IXml portlet = null;
        while (portletIterator.hasNext()) {
            portlet = (IXml) portletIterator.next();
            // The servlet element is removed, but the portlet element stays and is marked with
            // action "delete".
            if (desc.name.equals(portlet.getAttribute("name")))
                portlet.setAttribute("action", "delete");
        }
    }
    
    /**
     * Add a delete element for a removed native portlet
     * @param desc The portlet description
     */
    public void removeWPNativePortlet(PortletDesc desc) {
        IXml webApp = exportXMLDoc.findElement("portal/web-app");
        // A new portlet-app element with action "delete" is appended for the uid. Any existing
        // portlet-app with that uid is left in place.
        IXml portletApp = XmlUtil.create("portlet-app");
        portletApp.setAttribute("action", "delete");
        portletApp.setAttribute("uid", desc.uid);
        webApp.addChildElement(portletApp);
    }
    
    /**
     * This method generates the update XML file
     */
    private void generateXMLAccess() {
        if (firstDeploy == true) {
            log(Messages.getString("XMLAccessGenerator.FirstDeployProcess"));
        } else {
            log(Messages.getString("XMLAccessGenerator.UpdateProcessUsed"));
            FileOutputStream fos = null;
            Writer writer = null;
            
            try {
                fos = new FileOutputStream(updateXMLFile);
                writer = new OutputStreamWriter(fos, "UTF-8");
                // The update file is the modified export document. It is flushed here, before the
                // writer is closed in finally.
                exportXMLDoc.writeXml(writer);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw new BuildException(e);
            } finally {
                try {
                    if (writer!=null)
                        writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /** Sets the portlet war path in the export document. */
    private void setPortletWarPath() {
        String path = "file:///$server_root$/installableApps/" + portletWar;
        IXml url = exportXMLDoc.findElement("portal/web-app/url");
        url.setText(path);
    }
    
    class PortletDesc {
        public String uid;
        public String name;
        
        PortletDesc(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }
        
        /**
         * Identity rule for both lists: standard portlets compare by name only, native portlets by
         * uid only. The contains() calls in execute depend on this, so changing it changes what
         * counts as new or removed.
         */
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof PortletDesc))
                return false;
            
            if (standardPortlet) {
                if (((PortletDesc) obj).name.equals(name))
                    return true;
            } else {
                if (((PortletDesc) obj).uid.equals(uid))
                    return true;
            }
            return false;
        }
    }
    
}
