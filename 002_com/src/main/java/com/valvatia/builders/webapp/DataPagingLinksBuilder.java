/*
 * Generates a deprecated numbered page-link bar for a data-paging assistant variable named by the
 * AssistantName input. handleConstruction creates a linked DataPagingLinks helper variable, built
 * by a hidden generated method from the assistant and a MaxLinks limit. It imports and inserts an
 * HTML template, then fills its named elements: two repeated regions of page-number links taken
 * from the helper's left and right page lists, the current page number, and previous/next links.
 * The previous/next links call the assistant directly and are hidden when hasPreviousPage or
 * hasNextPage is false.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;

public class DataPagingLinksBuilder
	extends BaseWebAppControlBuilder
	implements IExemplar {

	/**
	 * Type of the linked helper variable and of the generated constructor method's result.
	 */
	private static final String LJO_CLASS =
		"com.valvatia.builders.webapp.methods.DataPagingLinks";

	protected void handleConstruction() {
		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,"Data Paging Links is deprecated: please use the Paging Links builder instead");
		String name = builderInputs.getString("Name", "DataPagingLinks");
		String assistant =
			builderInputs.getString("AssistantName", "DataPagingAssistant");
		String maxLinks = builderInputs.getString("MaxLinks", "10");
		// Turns the MaxLinks input (default "10") into an Integer reference expression; the
		// generated body calls intValue() on it.
		maxLinks = webApp.generateIndirectReference(maxLinks, "Integer");
		String ljoName = name + "Helper";
		Variable ljo = webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);

		// The constructor method
		String constructorMethodName = name + "_CreateHelper";
		// The generated body casts the assistant variable to DataPagingAssistant, so that variable
		// must hold one at run time.
		Method method = webApp.addMethod(constructorMethodName);
		String methodBody = "{\n    DataPagingAssistant asst;\n";
		methodBody
			+= "    asst = (DataPagingAssistant)webAppAccess.getVariables().getObject(\""
			+ assistant
			+ "\");\n";
		methodBody += "    DataPagingLinks lnks = new DataPagingLinks(asst);\n";
		methodBody += "    lnks.setMaxLinks(" + maxLinks + ".intValue());\n";
		methodBody += "    return lnks;\n}";
		method.setReturnType(LJO_CLASS);
		method.setBody(methodBody);
		method.addImport("com.valvatia.builders.webapp.methods.*");
		method.setHidden(true);
		// The helper variable is populated by calling the hidden constructor method above.
		ljo.setInstantiateMethod(constructorMethodName);

		// Import page
		String pageName = name + "Page";
		String pageURL =
			builderInputs.getString(
				"HTMLPage",
				"/factory/pages/data_paging_links.html");
		ImportedPage page = new ImportedPage(builderCall, genContext);
		page.setName(pageName);
		page.setURL(pageURL);
		page.setPublic(false);
		page.invokeBuilder();

		// Insert the page here
		InsertedPage insPg = new InsertedPage(builderCall, genContext);
		insPg.setPageLocation(pageLocation);
		insPg.setPage(pageName);
		insPg.setContainActions(true);
		insPg.invokeBuilder();

		// Set up the repeat region for the leftmost links.
		webApp.addVariable(name + "LinkLoop", "String");
		RepeatedRegion rpt = new RepeatedRegion(builderCall, genContext);
		// Repeats the "prepglinks" element once per entry from the helper's getLeftPages.
		rpt.setPageLocation("Page " + pageName + " NameSearch prepglinks");
		rpt.setSourceList(
			"${MethodCall/"
				+ ljoName
				+ ".getLeftPages}");
		rpt.setLoopVariable(name + "LinkLoop");
		rpt.invokeBuilder();
		// Put the hyperlink into the region.
		Link lnk = new Link(builderCall, genContext);
		lnk.setPageLocation("Page " + pageName + " NameSearch prepglink");
		lnk.setText("${Variables/" + name + "LinkLoop}");
		// Clicking a number calls the helper's setCurrentPage with _pg set to that loop value.
		lnk.setAction(ljoName + ".setCurrentPage");
		lnk.setActionType("link");
		IXml inputMappings = XmlUtil.create("Mappings");
		IXml mapping = inputMappings.addChildElement("InputMapping");
		mapping.setText("Name", "_pg");
		mapping.setText("Value", "${Variables/" + name + "LinkLoop}");
		mapping.setText("Type", "String");
		lnk.setInputMappings(inputMappings);
		lnk.setIsModelAction(true);
		// Early evaluation captures the loop value when the link is rendered, so each link keeps
		// its own page number.
		lnk.setEarlyArgumentEvaluation(true);
		lnk.invokeBuilder();

		// Do the "current page" text.
		Text curPg = new Text(builderCall, genContext);
		curPg.setPageLocation("Page " + pageName + " NameSearch curpg");
		curPg.setText(
			"${MethodCall/"
				+ ljoName
				+ ".getCurrentPage}");
		curPg.invokeBuilder();

		// Set up the repeat region for the rightmost links.
		rpt = new RepeatedRegion(builderCall, genContext);
		// Same pattern as the left links, fed by getRightPages and targeting the
		// "postpglinks"/"postpglink" elements.
		rpt.setPageLocation("Page " + pageName + " NameSearch postpglinks");
		rpt.setSourceList(
			"${MethodCall/"
				+ ljoName
				+ ".getRightPages}");
		rpt.setLoopVariable(name + "LinkLoop");
		rpt.invokeBuilder();
		// Put the hyperlink into the region.
		lnk = new Link(builderCall, genContext);
		lnk.setPageLocation("Page " + pageName + " NameSearch postpglink");
		lnk.setText("${Variables/" + name + "LinkLoop}");
		lnk.setAction(ljoName + ".setCurrentPage");
		lnk.setActionType("link");
		inputMappings = XmlUtil.create("Mappings");
		mapping = inputMappings.addChildElement("InputMapping");
		mapping.setText("Name", "_pg");
		mapping.setText("Value", "${Variables/" + name + "LinkLoop}");
		mapping.setText("Type", "String");
		lnk.setInputMappings(inputMappings);
		lnk.setIsModelAction(true);
		lnk.setEarlyArgumentEvaluation(true);
		lnk.invokeBuilder();

		// Now the 'previous' link.
		lnk = new Link(builderCall, genContext);
		lnk.setPageLocation("Page " + pageName + " NameSearch prevlink");
		// Prev/next are model actions on the assistant itself, unlike the numbered links that go
		// through the helper.
		lnk.setAction(assistant + ".previousPage");
		lnk.setActionType("link");
		lnk.setIsModelAction(true);
		lnk.invokeBuilder();
		VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
		vis.setPageLocation("Page " + pageName + " NameSearch prevlink");
		// Hides the previous link whenever hasPreviousPage evaluates to false.
		vis.setComparisonType("HideWhenFalse");
		vis.setFirstValue(
			"${MethodCall/" + assistant + ".hasPreviousPage}");
		vis.invokeBuilder();
		lnk = new Link(builderCall, genContext);
		lnk.setPageLocation("Page " + pageName + " NameSearch nextlink");
		lnk.setAction(assistant + ".nextPage");
		lnk.setActionType("link");
		lnk.setIsModelAction(true);
		lnk.invokeBuilder();
		vis = new VisibilitySetter(builderCall, genContext);
		vis.setPageLocation("Page " + pageName + " NameSearch nextlink");
		// Hides the next link whenever hasNextPage evaluates to false.
		vis.setComparisonType("HideWhenFalse");
		vis.setFirstValue(
			"${MethodCall/" + assistant + ".hasNextPage}");
		vis.invokeBuilder();
	}

	/**
	 * Each call returns a fresh builder.
	 */
	public Object newInstance() {
		return new DataPagingLinksBuilder();
	}
}
