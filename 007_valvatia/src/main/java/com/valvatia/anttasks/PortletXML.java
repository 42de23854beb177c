package com.valvatia.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This task generates the concrete-portlet based portlet.xml. 
 * <p>
 * 
 * @see PortletXMLBase
 * 
 */
public class PortletXML extends PortletXMLBase {
    // Constants
    public static final String ABSTRACT_PORTLET_ID = "Portlet_com.valvatia.ibmportal.WebAppRunner";
    public static final String C2A_PORTLET_ID = "Portlet_com.valvatia.c2a.WebAppRunner";
    public static final String CONCRETE_PORTLET_ID = "com.valvatia.ibmportal.WebAppRunner.";

    /**
     * Generates the portlet.xml, adding a concrete portlet app for each included model.
     */
    public void execute() throws BuildException {
        try {
            SourceModelManager sourceModelManager = getModelManager();

            // Load the template portlet.xml into an XML document
            Document document = getTemplateDocument();

            Element rootElement = document.getRootElement();

            // Add app params
            addAppParameters(rootElement.getChild("concrete-portlet-app"));

            // Make the portlet app and concrete portlet app ids unique
            setPortletAppIDs(rootElement);
            // Both ID steps must run before any model is added, because each model's entry is
            // cloned from the template concrete-portlet-app and inherits these suffixes and app
            // params.
            setConcreteAppIDs(rootElement);
            
            // Retrieve the model paths
            String rootPath = BSConfig.getProperty("valvatia.location.models.path");

            // For each model, write a portlet
            File modelRootDir = new File(rootPath);
            for (int i = 0; i < filesets.size(); i++) {
                FileSet fs = (FileSet) filesets.elementAt(i);
                // Each fileset is re-rooted at the configured models directory, replacing any dir
                // set in the build file, so included paths are relative to that root.
                fs.setDir(modelRootDir);
                DirectoryScanner ds = fs.getDirectoryScanner(project);
                String[] includedFiles = ds.getIncludedFiles();

                for (int j = 0; j < includedFiles.length; j++) {
                    // Extract model name
                    String modelName = cleanUpModelName(sourceModelManager, includedFiles[j]);

                    // A model with no external properties (null collection) gets no portlet, even
                    // when includeNonPortletModels is set.
                    Collection externalModelCollection = SourceModelManager.getExternalModelProperties()
                            .findByModelID(modelName);
                    if (externalModelCollection != null) {
                        String portletModel = getProperty(externalModelCollection, "PortletModel", null);
                        String c2aDoc = getProperty(externalModelCollection, "C2AWSDLDocProperty", null);
                        // Either C2ASourceProperty "true" or a non-empty C2AWSDLDocProperty
                        // selects the C2A portlet id. Only the WSDL property sets c2a and writes a
                        // WSDL file.
                        String portletId = ABSTRACT_PORTLET_ID;
                        boolean c2a = false;
                        String sourceC2A = getProperty(externalModelCollection, "C2ASourceProperty", null);
                        if ("true".equals(sourceC2A)) {
                            portletId = C2A_PORTLET_ID;
                        }
                        String c2aResourceFile = getProperty(externalModelCollection, "C2AResourceFileProperty", null);
                        // An empty WSDL string counts as absent.
                        if (c2aDoc != null && c2aDoc.length() > 0) {
                            portletId = C2A_PORTLET_ID;
                            c2a = true;
                            writeC2AWSDLDoc(c2aDoc, modelName);
                        }
                        String defaultPortletName = createPortletName(modelName);
                        // Any PortletModel value, even an empty one, marks a portlet model. Its
                        // name, title and description fall back to the name derived from the
                        // model.
                        if (portletModel != null) {
                            String portletName = getProperty(externalModelCollection, "PortletName", defaultPortletName);
                            String title = getProperty(externalModelCollection, "PortletTitle", defaultPortletName);
                            String description = getProperty(externalModelCollection, "PortletDescription",
                                    defaultPortletName);
                            String requiresConfig = getProperty(externalModelCollection, "RequiresConfiguration",
                                    "false");
                            // Add the new model
                            Element concretePortletApp = addConcretePortletApp(rootElement, portletName,
                                    createUID(modelName));

                            // Set the values
                            setConcretePortlet(concretePortletApp, modelName, portletName, title, description,
                                    portletId, c2aResourceFile, c2a, "true".equals(requiresConfig));
                        } else {
                            // Non-portlet models use the derived name for name, title and
                            // description, and never require configuration.
                            if (includeNonPortletModels) {
                                String portletName = createPortletName(modelName);
                                // Add the new model
                                Element concretePortletApp = addConcretePortletApp(rootElement, portletName,
                                        createUID(modelName));

                                // Set the values
                                setConcretePortlet(concretePortletApp, modelName, portletName, portletName, portletName,
                                        portletId, c2aResourceFile, c2a, false);
                            }
                        }
                    }
                }
            }

            // Write the portlet.xml
            writeOutputDocument(document);
        } catch (Exception e) {
            // Any failure aborts the build, including a missing element or a failed WSDL write.
            // The stack trace is printed first.
            e.printStackTrace();
            throw new BuildException(e);
        }
    }

    /**
     * Adds parameters to the concrete portlet app xml element.
     * 
     * @param concretePortletAppElement
     *            The parameters will be added here
     * @throws RuntimeException
     *             If only one of the root directory and factory context is set, or the element is missing
     */
    private void addAppParameters(Element concretePortletAppElement) {
        // XOR fails only when exactly one is null. When both are null, no params are added. Empty
        // strings pass here but are skipped by the length checks below.
        if (targetRootDirectory == null ^ factoryContext == null) {
            throw new RuntimeException(Messages.getString("PortletXML.Error_Both_of_the_following_must_be_set_if_one_is")
                    + "valvatia.context"
                    + ", "
                    + "valvatia.rootDirectory");
        }

        if (concretePortletAppElement == null) {
            throw new RuntimeException(Messages.getString("PortletXML.Error_No___concrete-portlet-app___element"));
        }

        if (targetRootDirectory != null && targetRootDirectory.length() != 0 && factoryContext != null
                && factoryContext.length() != 0) {
            List contents = concretePortletAppElement.getContent();

            // Add targetRootDirectory param
            Element param = new Element("context-param");
            Element paramName = new Element("param-name");
            paramName.setText("valvatia.rootDirectory");
            Element paramValue = new Element("param-value");
            paramValue.setText(targetRootDirectory);
            param.addContent(paramName);
            param.addContent(paramValue);
            // The two params end up directly after portlet-app-name, rootDirectory first. If that
            // child is missing, indexOf gives -1, so the insert point is 0 and the params go
            // first.
            int insertPoint = contents.indexOf(concretePortletAppElement.getChild("portlet-app-name")) + 1;

            // JDOM's getContent list is live, so inserting here changes the element itself.
            contents.add(insertPoint, param);

            // Add factory context param
            param = new Element("context-param");
            paramName = new Element("param-name");
            paramName.setText("valvatia.context");
            paramValue = new Element("param-value");
            paramValue.setText(factoryContext);
            param.addContent(paramName);
            param.addContent(paramValue);

            contents.add(insertPoint + 1, param);
        }
    }

    /**
     * Adds a new concrete portlet app as a child of the parent element
     * 
     * @param parentElement
     *            Parent element to contain the new concrete portlet app
     * @param portletName
     *            Name of the new concrete portlet
     * @param uid
     *            UID of the new concrete portlet
     * @return Newly added concrete portlet element
     */
    private Element addConcretePortletApp(Element parentElement, String portletName, String uid) {
        // Cloning copies the template's app params and suffixed IDs. The template entry itself
        // stays in the document.
        Element newConcretePortletApp = (Element) parentElement.getChild("concrete-portlet-app").clone();

        newConcretePortletApp.setAttribute("uid", uid);
        Element name = newConcretePortletApp.getChild("portlet-app-name");
        name.setText(portletName);
        // Each new app is appended at the end of the root, after every existing child.
        parentElement.addContent(newConcretePortletApp);

        return newConcretePortletApp;
    }

    /**
     * Sets the value of a concrete portlet app, with the given values
     * 
     * @param concretePortletElement
     *            Concrete portlet app
     * @param modelName
     *            Name of the portlet's model
     * @param portletName
     *            Name of the portlet
     * @param title
     *            Title of the portlet
     * @param description
     *            Description of the portlet
     * @param portletId
     *            ID of the parent portlet
     * @param nlsFileName
     *            Relative path to the nls message file
     * @param c2a
     *            Whether to add the c2a action descriptor config param
     * @param requiresConfig
     *            Whether to add the requiresConfigure config param
     */
    private void setConcretePortlet(Element concretePortletElement, String modelName, String portletName,
            String title, String description, String portletId, String nlsFileName, boolean c2a, boolean requiresConfig) {
        Element tmpElement = concretePortletElement.getChild("concrete-portlet");
        // The value is a same-document reference, for example
        // "#Portlet_com.valvatia.c2a.WebAppRunner".
        tmpElement.setAttribute("href", "#" + portletId); // a bit weak
        Element el = tmpElement.getChild("portlet-name");
        el.setText(portletName);

        tmpElement = tmpElement.getChild("language");
        el = tmpElement.getChild("title");
        el.setText(title);

        // The title is reused as the short title and the keywords.
        el = tmpElement.getChild("title-short");
        el.setText(title);
        el = tmpElement.getChild("description");
        el.setText(description);
        el = tmpElement.getChild("keywords");
        el.setText(title);

        // Set the portlet model
        tmpElement = concretePortletElement.getChild("concrete-portlet");
        // Only the first config-param is treated as the model-name parameter, so the template must
        // list it first.
        el = tmpElement.getChild("config-param");
        Element valEl = el.getChild("param-value");
        valEl.setText(modelName);
        // Set requiresConfigure=true config param if necessary
        if (requiresConfig) {
            Element configParamEl = new Element("config-param");

            Element nameEl = new Element("param-name");
            nameEl.setText("requiresConfigure");
            configParamEl.addContent(nameEl);

            valEl = new Element("param-value");
            valEl.setText("true");
            configParamEl.addContent(valEl);
            tmpElement.addContent(configParamEl);
        }
        if (c2a != false) {
            Element configParamEl = new Element("config-param");

            Element nameEl = new Element("param-name");
            nameEl.setText("c2a-action-descriptor");
            configParamEl.addContent(nameEl);

            valEl = new Element("param-value");
            // This path matches the file written by writeC2AWSDLDoc under the html root. For
            // example, model "a/b" gives "/wsdl/a/b.wsdl".
            valEl.setText("/wsdl/" + modelName + ".wsdl");
            configParamEl.addContent(valEl);
            tmpElement.addContent(configParamEl);
        }
        if (nlsFileName != null) {
            Element configParamEl = new Element("config-param");

            Element nameEl = new Element("param-name");
            nameEl.setText("c2a-nls-file");
            configParamEl.addContent(nameEl);

            valEl = new Element("param-value");
            valEl.setText(nlsFileName);
            configParamEl.addContent(valEl);
            tmpElement.addContent(configParamEl);
        }
    }
    
    /**
     * Get the template document that will be the basis for writing the output.  This method should handle the actual reading from disk.
     * 
     * @return The parsed template document with the portlet application doctype set
     * @throws JDOMException
     * @throws IOException
     */
    protected Document getTemplateDocument() throws IOException, JDOMException {
        // Load the template portlet.xml into an XML document
        File concretePortletXMLFile = getTemplateFile();

        Document document = null;
        SAXBuilder builder = new SAXBuilder(false);
        // The parse runs without validation. The doctype is then replaced, so the output always
        // declares the Portlet Application 1.1 DTD whatever the template says.
        document = builder.build(concretePortletXMLFile);

        DocType docType = new DocType("portlet-app-def", "-//IBM//DTD Portlet Application 1.1//EN",
                "portlet_1.1.dtd");
        document.setDocType(docType);
        
        return document;
    }

    /**
     * Sets the ids in the portlet-app section
     * 
     * @param rootElement
     *            The root element of the document
     */
    private void setPortletAppIDs(Element rootElement) {
        Element e = rootElement.getChild("portlet-app");
        if (e != null) {
            String uid = e.getAttributeValue("uid");
            if (uid != null && uniqueSuffix != null) {
                // For example, uid "App1" with suffix "dev" becomes "App1_dev", and the name "My
                // App" becomes "My App - dev". A null suffix leaves everything unchanged.
                e.setAttribute("uid", uid + "_" + uniqueSuffix);
            }
        }

        Element nameEl = e.getChild("portlet-app-name");
        if (nameEl != null) {
            String text = nameEl.getText();
            if (text != null && uniqueSuffix != null) {
                nameEl.setText(text + " - " + uniqueSuffix);
            }
        }
    }

    /**
     * Sets the ids in the concrete-portlet-app section
     * 
     * @param rootElement
     */
    private void setConcreteAppIDs(Element rootElement) {
        //add a unique suffix to the ConcretePortletApp portlet-app-name and uid
        Element e = rootElement.getChild("concrete-portlet-app");
        if (e != null) {
            String uid = e.getAttributeValue("uid");
            if (uid != null && uniqueSuffix != null) {
                // The uid uses an underscore while the names use " - ", matching setPortletAppIDs.
                e.setAttribute("uid", uid + "_" + uniqueSuffix);
            }
        }

        Element nameEl = e.getChild("portlet-app-name");
        if (nameEl != null) {
            String text = nameEl.getText();
            if (text != null && uniqueSuffix != null) {
                nameEl.setText(text + " - " + uniqueSuffix);
            }
        }

        //add a unique suffix to the portlet-name and the title for the
        //  ConcretePortlet inside the ConcretePortletApp

        e = e.getChild("concrete-portlet");
        if (e != null) {

            nameEl = e.getChild("portlet-name");
            if (nameEl != null) {
                String text = nameEl.getText();
                if (text != null && uniqueSuffix != null) {
                    nameEl.setText(text + " - " + uniqueSuffix);
                }
            }
        }

        //Now do the title (inside language)
        if (uniqueSuffix != null) {
            e = e.getChild("language");
            if (e != null) {
                e = e.getChild("title");
                if (e != null) {
                    String text = e.getText();
                    e.setText(text + " - " + uniqueSuffix);

                }
            }
        }
    }
}
