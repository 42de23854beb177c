package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.util.ProjectUtils;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

// Checks an existing web.xml for the WebEngineServlet definition.
// If the definition is missing, the web.xml is backed up and
// replaced with the template web.xml.
public class WebXmlMerger {

	public static void validateServlet(File webXmlFile) {
		boolean servletDefExists=false;

		try {
			Document webXmlDoc = getXml(webXmlFile);

			//grab all children beneath the root
			List webapp = webXmlDoc.getRootElement().getContent();

			Iterator iterator = webapp.listIterator();

			// Root content also holds text and comment nodes. The cast fails on those, and they
			// are skipped.
			while (iterator.hasNext()) {
				try{
					Element e = (Element) iterator.next();
					if(e.getName().equals("servlet")){
						Element sName = e.getChild("servlet-name");
						if(sName.getText().equals("WebEngineServlet")){
							servletDefExists=true;
						}
					}
				}
				catch(ClassCastException cce){
					continue;
				}
			}
		}catch(NullPointerException npe){
			// Reached when getXml returns null or a servlet has no servlet-name. The finally block
			// still runs after this return.
			return;
		}
		finally{
			// Runs on every exit. An unparsable web.xml, or one where WebEngineServlet was not
			// seen before the scan stopped, is backed up and replaced by the template.
			if(!servletDefExists){
				// copy over the new web.xml
				ProjectUtils.backupFile(webXmlFile);
				  String templateWebXml = TemplateFinder.getLatestTemplatePath(
				  		"com.valvatia.feature.webapp") +
				  		IValvatiaProjectConstants.WAR_RELATIVE_PATH + File.separator +
				  		"WEB-INF" + File.separator + "web.xml";

				  File templateWebXmlFile = new File(templateWebXml);
				  ProjectUtils.copyFile(templateWebXmlFile, webXmlFile);
			}
		}
	}

	private static  Document getXml(File webXmlFile){
		Document xmlDoc = null;
		try{
			SAXBuilder builder = new SAXBuilder();
			// A JDOMException or IOException leaves null, which validateServlet treats as a missing definition.
			xmlDoc = builder.build(webXmlFile);
		}
		catch(JDOMException | java.io.IOException e){

		}


		return xmlDoc;
	}


}
