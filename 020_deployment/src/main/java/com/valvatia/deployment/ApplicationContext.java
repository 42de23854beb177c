/*
 * Adds a valvatia.appContext init-param, carrying the value given to the task, to each servlet
 * named J2EEDeploymentHandler in a web.xml that lacks one. The file is parsed and written through
 * DeploymentUtils, and any failure is only logged.
 */
package com.valvatia.deployment;

import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Task;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Add Valvatia applicationContext init param to web.xml.
 */
public class ApplicationContext extends Task {

    private Document webXmlDoc = null;
    private String webXml;
    private String appContext;

    public void setWebXml(String webXml) {
        this.webXml = webXml;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    public void execute() {
        boolean addContext = false;
        try {
            webXmlDoc = DeploymentUtils.getWebXml(webXml);

            // Only servlets named J2EEDeploymentHandler are changed, and each match that needs the
            // param rewrites the file.
            // a web.xml of version 2.4 or later has its elements in the j2ee namespace
            Namespace ns = webXmlDoc.getRootElement().getNamespace();
            // getChildren finds only the direct servlet children of the root, and only in the
            // root's namespace.
            Iterator servletIt = webXmlDoc.getRootElement().getChildren("servlet", ns).listIterator();
            while(servletIt.hasNext()) {
                Element servletElement = (Element)servletIt.next();
                String servletName = servletElement.getChild("servlet-name", ns).getText();
                if("J2EEDeploymentHandler".equals(servletName)) {

                    Element initParam;
                    // The list from getChildren is live, so adding to it below inserts into the
                    // servlet element.
                    List initList = servletElement.getChildren("init-param", ns);
                    int initCount = initList.size();
                    Iterator initIterator = initList.listIterator();
                    // addContext ends true only if the loop saw at least one init-param and none
                    // of them was named valvatia.appContext; a servlet with no init-param gets
                    // nothing added.
                    while(initIterator.hasNext()) {
                        Element initElement = (Element)initIterator.next();
                        String paramName = initElement.getChild("param-name", ns).getText();
                        if("valvatia.appContext".equals(paramName)) {
                            addContext = false;
                            break;
                        }
                        addContext = true;
                    }
                    if(addContext) {
                        initParam = new Element("init-param", ns);
                        initParam.addContent(new Element("param-name", ns).addContent("valvatia.appContext"));
                        initParam.addContent(new Element("param-value", ns).addContent(appContext));
                        // The new param goes before the last existing one: with 3 init-params,
                        // initCount becomes 2, so the new param takes index 2 and the old third
                        // param moves to index 3.
                        initCount--;
                        initList.add(initCount, initParam);
                        DeploymentUtils.writeWebXml(webXml, webXmlDoc);
                    }

                }
            }
        }
        catch (Throwable t) {
            log(t.getMessage());
        }
    } // end execute();
}
