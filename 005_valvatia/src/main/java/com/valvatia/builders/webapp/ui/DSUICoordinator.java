/*
 * Drives the designer panel of a data service UI builder, deciding which inputs are offered,
 * visible and defaulted from the chosen data service and its logical operations. Both
 * initializeInputs and processInputChange run the same fixed sequence: pick the data service,
 * rebuild the page checklist and page flags, fill the column choices, merge and write the label
 * resources, then recompute visibility. The page flags, the data service and the input handles in
 * defs are shared state that later steps read from earlier ones. Label resources are merged from
 * an existing properties file or the labels XML, the base bundle and the operation field labels,
 * then written back to both.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.DSUIBuilder;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds the page flags, the selected data service and the input handles between designer
 * callbacks, so each callback recomputes everything from the current input values rather than
 * patching it.
 */
public class DSUICoordinator extends WebAppBaseCoordinator {
	
	/**
	 * printf-style format that takes the resolved properties file name as its one argument when
	 * building the bundle info label.
	 */
	private static final String RESOURCE_INFO_FMT = Messages.getString("DSUICoordinator.0"); //$NON-NLS-1$
	/**
	 * Only its first character is used, as the leading separator in every listData and listLabels
	 * string built with it, e.g. "#ListToCreate#ApplyFilter".
	 */
	private static final String DELIMITER = "#"; //$NON-NLS-1$
	/**
	 * Data definition section name passed to DataServiceUtils for an operation's output, as
	 * opposed to "inputs".
	 */
	private static final String RESULTS = "results"; //$NON-NLS-1$
	
	/**
	 * Format used for the details event name info once the builder has a name; the other format
	 * below is used while the name is empty, and manageVisibility picks between them.
	 */
	private static final String EVENT_NAME_AVAIL = Messages
			.getString("DSUICoordinator.1"); // $NON-NLS-1$
	private static final String EVENT_NAME_NOTAVAIL = Messages
			.getString("DSUICoordinator.2"); //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String FALSE = "false"; //$NON-NLS-1$
	// When true, every input is shown regardless of state
	private boolean showAllControls = false;
	
	/**
	 * Filled by initializeInputs; every other method dereferences these handles, so nothing else
	 * may run before initializeInputs.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	/**
	 * Set by updatePages from the data service's operations and the page checklist, then read by
	 * updateResourceStuff and manageVisibility. When no data service exists they keep their last
	 * values, but each reader first checks for a data service.
	 */
	boolean listPage = false;
	boolean filterPage = false;
	boolean resultsPage = false;
	boolean queryPage = false;
	boolean detailsPage = false;
	boolean updatePage = false;
	boolean createPage = false;
	boolean deleteOps = false;

	/**
	 * Chosen by setDataService on each callback; null when no data service offers any logical
	 * operation, which hides most inputs.
	 */
	private DataService dataService;
	/**
	 * Replaced on every manageVisibility call with one of the two event name formats, depending on
	 * whether the Name input is empty.
	 */
	String eventNameFormatString = null; 
	
	
	
	/**
	 * Looks up every input by its builder input name, then runs the shared refresh sequence. The
	 * null return is what the base coordinator receives from this override.
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name"); //$NON-NLS-1$
		defs.dataService = context.findInputDefinition("DataService"); //$NON-NLS-1$
		defs.noDataServicesAvailableMessage = context.findInputDefinition("NoDataServicesAvailableMessage"); //$NON-NLS-1$
		defs.pages = context.findInputDefinition("Pages"); //$NON-NLS-1$
		defs.useTheme = context.findInputDefinition("UseTheme"); //$NON-NLS-1$
		defs.filterOnList = context.findInputDefinition("FilterOnList"); //$NON-NLS-1$
		defs.enableDataPagingOnList = context.findInputDefinition("EnableDataPagingOnList"); //$NON-NLS-1$
		defs.rowsPerPageOnList = context.findInputDefinition("RowsPerPageOnList"); //$NON-NLS-1$
		defs.pagingControlsOnList = context.findInputDefinition("PagingControlsOnList"); //$NON-NLS-1$
		defs.usePartialRefreshForPagingOnList = context.findInputDefinition("UsePartialRefreshForPagingOnList"); //$NON-NLS-1$
		defs.enableDataPagingOnResults = context.findInputDefinition("EnableDataPagingOnResults"); //$NON-NLS-1$
		defs.rowsPerPageOnResults = context.findInputDefinition("RowsPerPageOnResults"); //$NON-NLS-1$
		defs.pagingControlsOnResults = context.findInputDefinition("PagingControlsOnResults"); //$NON-NLS-1$
		defs.usePartialRefreshForPagingOnResults = context.findInputDefinition("UsePartialRefreshForPagingOnResults"); //$NON-NLS-1$
		defs.listLinkToDetails = context.findInputDefinition("ListLinkToDetails"); //$NON-NLS-1$
		defs.listLinkToEvent = context.findInputDefinition("ListLinkToEvent"); //$NON-NLS-1$
		defs.listLinkToDetailsColumn = context.findInputDefinition("ListLinkToDetailsColumn"); //$NON-NLS-1$
		defs.detailsEventNameInfo1 = context.findInputDefinition("DetailsEventNameInfo1"); //$NON-NLS-1$
		defs.listToUpdate = context.findInputDefinition("ListToUpdate"); //$NON-NLS-1$
		defs.listToDelete = context.findInputDefinition("ListToDelete"); //$NON-NLS-1$
		defs.searchOnResults = context.findInputDefinition("SearchOnResults"); //$NON-NLS-1$
		defs.resultsLinkToDetails = context.findInputDefinition("ResultsLinkToDetails"); //$NON-NLS-1$
		defs.resultsLinkToEvent = context.findInputDefinition("ResultsLinkToEvent"); //$NON-NLS-1$
		defs.resultsLinkToDetailsColumn = context.findInputDefinition("ResultsLinkToDetailsColumn"); //$NON-NLS-1$
		defs.detailsEventNameInfo2 = context.findInputDefinition("DetailsEventNameInfo2"); //$NON-NLS-1$
		defs.resultsToUpdate = context.findInputDefinition("ResultsToUpdate"); //$NON-NLS-1$
		defs.searchResultsToDelete = context.findInputDefinition("SearchResultsToDelete"); //$NON-NLS-1$
		defs.detailsPageOnlyInfo = context.findInputDefinition("DetailsPageOnlyInfo"); //$NON-NLS-1$
		defs.detailsEventNameHelp = context.findInputDefinition("DetailsEventName_ContextHelp"); //$NON-NLS-1$
		defs.detailsEventName = context.findInputDefinition("DetailsEventName"); //$NON-NLS-1$
		defs.postUpdate = context.findInputDefinition("PostUpdate"); //$NON-NLS-1$
		defs.postCreate = context.findInputDefinition("PostCreate"); //$NON-NLS-1$
		defs.listPageURL = context.findInputDefinition("ListPageURL"); //$NON-NLS-1$
		defs.filterPageURL = context.findInputDefinition("FilterPageURL"); //$NON-NLS-1$
		defs.searchResultsPageURL = context.findInputDefinition("SearchResultsPageURL"); //$NON-NLS-1$
		defs.queryPageURL = context.findInputDefinition("QueryPageURL"); //$NON-NLS-1$
		defs.detailsPageURL = context.findInputDefinition("DetailsPageURL"); //$NON-NLS-1$
		defs.noDetailsYetPage_URL = context.findInputDefinition("NoDetailsYetPage_URL"); //$NON-NLS-1$
		defs.updatePageURL = context.findInputDefinition("UpdatePageURL"); //$NON-NLS-1$
		defs.createPageURL = context.findInputDefinition("CreatePageURL"); //$NON-NLS-1$
		defs.listPageHTMLTemplate = context.findInputDefinition("ListPageHTMLTemplate"); //$NON-NLS-1$
		defs.filterPageHTMLTemplate = context.findInputDefinition("FilterPageHTMLTemplate"); //$NON-NLS-1$
		defs.searchResultsPageHTMLTemplate = context.findInputDefinition("SearchResultsPageHTMLTemplate"); //$NON-NLS-1$
		defs.queryPageHTMLTemplate = context.findInputDefinition("QueryPageHTMLTemplate"); //$NON-NLS-1$
		defs.detailsPageHTMLTemplate = context.findInputDefinition("DetailsPageHTMLTemplate"); //$NON-NLS-1$
		defs.updatePageHTMLTemplate = context.findInputDefinition("UpdatePageHTMLTemplate"); //$NON-NLS-1$
		defs.createPageHTMLTemplate = context.findInputDefinition("CreatePageHTMLTemplate"); //$NON-NLS-1$
		defs.listPageStyleSheetOverride = context.findInputDefinition("ListPageStyleSheetOverride"); //$NON-NLS-1$
		defs.filterPageStyleSheetOverride = context.findInputDefinition("FilterPageStyleSheetOverride"); //$NON-NLS-1$
		defs.searchResultsPageStyleSheetOverride = context.findInputDefinition("SearchResultsPageStyleSheetOverride"); //$NON-NLS-1$
		defs.queryPageStyleSheetOverride = context.findInputDefinition("QueryPageStyleSheetOverride"); //$NON-NLS-1$
		defs.detailsPageStyleSheetOverride = context.findInputDefinition("DetailsPageStyleSheetOverride"); //$NON-NLS-1$
		defs.updatePageStyleSheetOverride = context.findInputDefinition("UpdatePageStyleSheetOverride"); //$NON-NLS-1$
		defs.createPageStyleSheetOverride = context.findInputDefinition("CreatePageStyleSheetOverride"); //$NON-NLS-1$
		defs.allLabels = context.findInputDefinition("AllLabels"); //$NON-NLS-1$
		defs.resourceBundleName = context.findInputDefinition("ResourceBundleName"); //$NON-NLS-1$
		defs.resourceBundleNameChangedByUser = context.findInputDefinition("ResourceBundleNameChangedByUser"); //$NON-NLS-1$
		defs.resourceBundleInfo = context.findInputDefinition("ResourceBundleInfo"); //$NON-NLS-1$
		defs.startOnPage = context.findInputDefinition("StartOnPage"); //$NON-NLS-1$
		defs.dojoColumnResizeAndReorderOnList = context.findInputDefinition("DojoColumnResizeAndReorderOnList"); //$NON-NLS-1$
		defs.dojoColumnResizeAndReorderOnResults = context.findInputDefinition("DojoColumnResizeAndReorderOnResults"); //$NON-NLS-1$
		defs.enableRowHighlightingOnList = context.findInputDefinition("EnableRowHighlightingOnList"); //$NON-NLS-1$
		defs.enableRowHighlightingOnResults = context.findInputDefinition("EnableRowHighlightingOnResults"); //$NON-NLS-1$
		defs.rowHighlightColor = context.findInputDefinition("RowHighlightColor"); //$NON-NLS-1$
		defs.rowHighlightBackgroundColor = context.findInputDefinition("RowHighlightBackgroundColor"); //$NON-NLS-1$
		defs.allButtons = context.findInputDefinition("AllButtons"); //$NON-NLS-1$
		defs.individualButtons = context.findInputDefinition("IndividualButtons"); //$NON-NLS-1$
		defs.createMainMethod = context.findInputDefinition("CreateMainMethod"); //$NON-NLS-1$
		defs.createPostSave = context.findInputDefinition("CreatePostSave"); //$NON-NLS-1$
		defs.updatePostSave = context.findInputDefinition("UpdatePostSave"); //$NON-NLS-1$
		defs.actionBeforeCreate = context.findInputDefinition("ActionBeforeCreate"); //$NON-NLS-1$
		defs.validationForFilter = context.findInputDefinition("ValidationForFilter"); //$NON-NLS-1$
		defs.validationForQuery = context.findInputDefinition("ValidationForQuery"); //$NON-NLS-1$
		
		defs.eventBehavior = context.findInputDefinition("EventBehavior"); //$NON-NLS-1$
		
		// Starts from the no-name format; manageVisibility recomputes it from the Name input.
		eventNameFormatString = EVENT_NAME_NOTAVAIL; 
		

		// Order matters: setDataService sets dataService, which updatePages needs; updatePages
		// sets the page flags that updateResourceStuff and manageVisibility read. A forced refresh
		// pushes the page list arguments even if the XML is unchanged.
		setDataService();
		updatePages(true);
		updateColumnChoices();
		// Passing false keeps the stored label values rather than letting the labels XML override
		// them.
		updateResourceStuff(false);
		manageVisibility();
		
		// Only on the first call for a new builder: the main method option is checked only when
		// the web app has neither a method nor an action list named "main", so an existing entry
		// point is not duplicated.
		if (isNewBuilderCall) {
			//Only create a main method if the model has none yet
			Method mainMethod = getWebApp().getMethod("main"); //$NON-NLS-1$
			ActionList actionList = getWebApp().getActionList("main"); //$NON-NLS-1$
			defs.createMainMethod.setBoolean(mainMethod == null && actionList == null);
			
		}
		

		return null;
	}

	/**
	 * Runs on each input change and always returns true. Two inputs get extra handling first; then
	 * the same sequence as initializeInputs runs, without forcing the page list refresh.
	 */
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Records that the bundle name was edited, so that choice is remembered as user-made.
		if (changed == defs.resourceBundleName) {
			defs.resourceBundleNameChangedByUser.setBoolean(true);
		}
		// Choosing a details event name may pull a stored event behavior before visibility is
		// recomputed.
		if (changed == defs.detailsEventName) {
			eventNameChanged();
		}
		
		setDataService();
		updatePages(false);
		updateColumnChoices();
		// Only when the labels table itself was edited do its XML values override the values read
		// from the file or base bundle.
		updateResourceStuff(changed == defs.allLabels);
		manageVisibility();
		return true;
	}

	
	


	/**
	 * Copies an event behavior recorded in the external model properties under a property named
	 * after the chosen event. Of the matching entries only the first is used, and only when its
	 * value is non-empty; otherwise eventBehavior is left as it was.
	 */
	private void eventNameChanged() {
		String detailsEventName = defs.detailsEventName.getString();
		if (detailsEventName == null || detailsEventName.length() == 0) {
			return;
		}
		ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
		//Look up the event behavior stored for this event name, from any processor
		Collection<Quadruple> quads = emp.findByProcessorAndProperty(null, detailsEventName);
		if (!quads.isEmpty()) {
			Quadruple first = quads.iterator().next();
			String value = first.getPropertyValue();
			if (value != null && value.length() != 0) {
				defs.eventBehavior.setString(value);
			}
		}
	}


	/**
	 * Without a data service neither column chooser can be filled, so both are hidden.
	 */
	private void updateColumnChoices() {
		if (dataService == null) {
			defs.listLinkToDetailsColumn.setVisible(false);
			defs.resultsLinkToDetailsColumn.setVisible(false);
			return;
		}
		setColumnChoices("RetrieveList", defs.listLinkToDetailsColumn); //$NON-NLS-1$
		setColumnChoices("Search", defs.resultsLinkToDetailsColumn); //$NON-NLS-1$
	}

	/**
	 * Offers the result row's field names as choices for the link column. The results definition
	 * must be a container whose single child is a container; a row with fields id and name gives
	 * listData ";id;name". Any other shape hides the input.
	 */
	private void setColumnChoices(String logicalOp, DynamicBuilderInputDefinition definition) {
		// First look up the data service results
		String choices = null;
		DataDefinitionElement def = DataServiceUtils.getDataDefinitionForOperation(getWebApp(), dataService,
				logicalOp, RESULTS);
		//Expect a DDC with one child which is a DDC(iteration DDC)
		if (def instanceof DataDefinitionContainer) {
			DataDefinitionContainer ddc = (DataDefinitionContainer) def;
			List<DataDefinitionElement> rowHolder = ddc.getChildren();
			if (rowHolder.size() == 1) {
				DataDefinitionElement row = rowHolder.get(0);
				if (row instanceof DataDefinitionContainer) {
					DataDefinitionContainer rowContainer = (DataDefinitionContainer) row;
					List<DataDefinitionElement> children = rowContainer.getChildren();
					// Each field name is prefixed with ';', so the list starts with the separator,
					// as listData expects.
					StringBuffer buffer = new StringBuffer();
					for (DataDefinitionElement child : children) {
						String name = child.getName();
						buffer.append(";"); //$NON-NLS-1$
						buffer.append(name);
					}
					choices = buffer.toString();
				}
			}

		}
		// choices stays null unless the expected container shape was found.
		if (choices == null) {
			definition.setVisible(false);
		} else {
			definition.setArgument("listData", choices); //$NON-NLS-1$
			String currentValue = definition.getString();
			// An empty selection defaults to the key field the logical operation produces; if the
			// operation is missing, null is set.
			if (currentValue == null || currentValue.length() == 0) {
				//Initialize from LogicalOp
				String defaultValue = null;
				LogicalOperationDescriptor logicalOperation = dataService.getLogicalOperation(logicalOp);
				if (logicalOperation != null) {
					defaultValue = logicalOperation.getKeyFieldProduced();
				}
				definition.setString(defaultValue);
			}
			definition.setVisible(true);
		}
	}
	

	/**
	 * Rebuilds the label resources: existing lines first, then sorted base bundle keys, then
	 * labels for each enabled page's operation, with map stopping duplicate keys. The result is
	 * written to the labels XML and, when a bundle name is set, to the properties file. Without a
	 * data service or a builder name the labels input is hidden and nothing is written.
	 */
	private void updateResourceStuff(boolean xmlWins) {
		String name = defs.name.getString();
		if (dataService == null || name == null) {
			defs.allLabels.setVisible(false);
			return;
		}
		List<ResourceLine> resourceData = new ArrayList<ResourceLine>();
		Map<String, ResourceLine> map = new HashMap<String, ResourceLine>();
		String bundleName = defs.resourceBundleName.getString();
		String fileName = null;
	
		// With no bundle name, the labels XML is the only source and no file is written.
		if (bundleName == null || bundleName.length() == 0) {
			defs.resourceBundleInfo.setVisible(false);
			readInExistingData(resourceData, map);
		} else {
			// Bundle names map to paths under the work source folder, e.g. "my.res.Labels" becomes
			// my/res/Labels under home/work/source, which is then passed to fixUpFilename with
			// ".properties".
			fileName = StringUtil.replace(bundleName, ".", File.separator); //$NON-NLS-1$
			fileName = StringUtil.fixUpFilename(BSConfig.getHomedir() + "/work/source/" + fileName, ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			String info = StringUtil.printf(RESOURCE_INFO_FMT, fileName);
			defs.resourceBundleInfo.setArgument("label", info); //$NON-NLS-1$
			defs.resourceBundleInfo.setVisible(true);
			readInExistingFile(resourceData, map, fileName);
		}
		//Now read in the base builder resources
		ResourceBundle defBundle = ResourceBundle.getBundle("com.valvatia.builders.webapp.DSUIBaseResources"); //$NON-NLS-1$
		// Base bundle keys are added only when absent, so values already read from the file or XML
		// keep priority.
		Enumeration<String> keys = defBundle.getKeys();
		//Copy to list and sort.  The point is consistency.
		SortedSet<String> sKeys = new TreeSet<String>(Collections.list(keys));
		// Sorting the keys keeps the line order stable between runs, since the bundle enumeration
		// has no fixed order.
		for (String key : sKeys) {
			//If it's in the map, it's in resourceData
			if (!map.containsKey(key)) {
				ResourceLine kLine = new ResourceLine(key, defBundle.getString(key));
				resourceData.add(kLine);
				map.put(key, kLine);
			}
		}
		
		
		//And now dump out the lines for all the operations....
		if (listPage) {
			// Filter and query pages use the operation's inputs (true); list, results and details
			// pages use its results (false). Create and update use inputs.
			addAll(map, resourceData, "RetrieveList", false); //$NON-NLS-1$
		}
		if (filterPage) {
			addAll(map, resourceData, "RetrieveList", true); //$NON-NLS-1$
		}
		if (resultsPage) {
			addAll(map, resourceData, "Search", false); //$NON-NLS-1$
		}
		if (queryPage) {
			addAll(map, resourceData, "Search", true); //$NON-NLS-1$
		}
		if (detailsPage) {
			addAll(map, resourceData, "RetrieveOne", false); //$NON-NLS-1$
		}
		if (createPage) {
			addAll(map, resourceData, "Create", true); //$NON-NLS-1$
		}
		if (updatePage) {
			addAll(map, resourceData, "Update", true); //$NON-NLS-1$
		}
		//Write the values into the XML
		valueMap = new HashMap<String, String>();
		// valueMap is reset on every call and is filled only when the labels XML was the changed
		// input; resolveValue reads it, so it must be built before any resolveValue call below.
		IXml oldXml = defs.allLabels.getXml();
		if (xmlWins && oldXml != null) {
			for (IXml node = oldXml.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
				String key = node.getText("Key"); //$NON-NLS-1$
				String text = node.getText("Text"); //$NON-NLS-1$
				valueMap.put(key, text);
			}
		}
		//Write out the resource bundle
		IXml allLabels = XmlUtil.create("top"); //$NON-NLS-1$
		// A file is written only when a bundle name was given; the XML is rebuilt in every case.
		if (fileName != null) {
			File file = new File(fileName);
			PrintStream out = null;
			try {
				// Creates missing parent folders so a new package path can be written.
				file.getParentFile().mkdirs();
				out = new PrintStream(file);
				// Every line is printed, including lines without a value, so comments and blank
				// lines read from the file are written back.
				for (ResourceLine resourceLine: resourceData) {
					resolveValue(allLabels, resourceLine);
					out.println(resourceLine.toString());
				}
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
				// The open error is appended to the info label so the user sees why the file was
				// not written.
				defs.resourceBundleInfo.setArgument("label", StringUtil.printf(RESOURCE_INFO_FMT, fileName) + " " + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				// The file was not opened, so the labels still go into the XML, as without a bundle.
				for (ResourceLine resourceLine: resourceData) {
					resolveValue(allLabels, resourceLine);
				}
			} finally {
				// The workspace refresh happens only if the file was actually opened.
				if (out != null) {
					out.flush();
					out.close();  //Don't bother with try/catch
					context.getDesigner().refreshWorkspace(fileName);
				}
			}

		} else {
			//dummy pass through XML
			for (ResourceLine resourceLine: resourceData) {
				resolveValue(allLabels, resourceLine);
			}
		}
		defs.allLabels.setXml(allLabels);
		
	}
	
	/**
	 * Overrides the line's value with the one edited in the labels XML when valueMap has one, so
	 * both the XML and the file get the edited text. Lines whose value is null, such as comment or
	 * blank lines from the file, are left out of the XML.
	 */
	private void resolveValue(IXml allLabels, ResourceLine resourceLine) {
		//A value edited in the XML overrides the one read in
		String value = resourceLine.value;
		String existingValue = valueMap.get(resourceLine.key);
		if (existingValue != null) {
			value = existingValue;
			resourceLine.value = existingValue;
		}
		if (value != null) {
			IXml element = allLabels.addChildElement("resource"); //$NON-NLS-1$
			element.addChildWithText("Key", resourceLine.key); //$NON-NLS-1$
			element.addChildWithText("Text", value); //$NON-NLS-1$
			
		}
		
	}

	/**
	 * One properties line as key and optional value; toString rebuilds the line, so lines read
	 * from the file are written back as they were.
	 */
	private static class ResourceLine {
		String key;
		String value = null;

		public ResourceLine(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Splits at the first '=' only, without trimming: "a=b=c" gives key "a" and value "b=c". A
		 * line with no '=' becomes a key with a null value, and a null or empty line gives key ""
		 * with a null value.
		 */
		public ResourceLine(String line) {
			if (line == null || line.length() == 0) {
				key = ""; //$NON-NLS-1$
			} else {
				int pos = line.indexOf("="); //$NON-NLS-1$
				if (pos == -1) {
					key = line;
				} else {
					key = line.substring(0, pos);
					value = line.substring(pos + 1);
				}

			}
		}

		/**
		 * A null value prints the key alone, so a blank or comment line round-trips as itself.
		 */
		@Override
		public String toString() {
			String result = key;
			if (value != null) {
				result += "=" + value; //$NON-NLS-1$
			}
			return result;
		}
	}

	/**
	 * Key to text edited in the labels XML, rebuilt on each updateResourceStuff call and read by
	 * resolveValue.
	 */
	private Map<String, String> valueMap;

	/**
	 * Loads the current labels table, one Key/Text child per line, in XML order; a node with no
	 * Text still claims its key in map.
	 */
	private void readInExistingData(List<ResourceLine> resourceData, Map<String, ResourceLine> map) {
		IXml xml = defs.allLabels.getXml();
		if (xml == null) {
			return;
		}
		// Later nodes with the same key replace the earlier one in map, but both stay in
		// resourceData.
		for (IXml node = xml.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
			String key = node.getText("Key"); //$NON-NLS-1$
			String text = node.getText("Text"); //$NON-NLS-1$
			ResourceLine resourceLine = new ResourceLine(key, text);
			resourceData.add(resourceLine);
			map.put(key, resourceLine);

		}

	}

	/**
	 * Reads an existing properties file line by line; a missing file leaves both collections
	 * empty, and a read error keeps the lines read so far.
	 */
	private void readInExistingFile(List<ResourceLine> resourceData, Map<String, ResourceLine> map, String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				// Uses the platform default charset, since no charset is passed to
				// InputStreamReader.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					ResourceLine resourceLine = new ResourceLine(line);
					resourceData.add(resourceLine);
					//We are not interested unless there is a value
					if (resourceLine.value != null) {
						// Only lines with a value claim a key, so a base bundle or operation label
						// with the same key can still be added.
						map.put(resourceLine.key, resourceLine);
					}

				}
			} catch (IOException x) {
				;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignore) {
						;
					}
				}
			}

		}
	}

	/**
	 * Adds a resource line for each element label in an operation's inputs or results, keyed by
	 * the XML-safe form of the label with the raw label as its value. The first occurrence of a
	 * key wins, so labels already in the file, the XML or the base bundle are kept.
	 */
	private void addAll(Map<String, ResourceLine> map, List<ResourceLine> resourceData, String operation, boolean useInputs) {
		DataDefinitionElement def = DataServiceUtils.getDataDefinitionForOperation(getWebApp(), dataService, operation, useInputs
				? "inputs" //$NON-NLS-1$
				: RESULTS);
		if (def != null)  {
			// The definition must also be an Element for the tree walker; otherwise this cast
			// throws.
			ContentTreeWalker tw = new ContentTreeWalker((Element) def);
			while (tw.hasNext()) {
				Element element = tw.next();
				String label = element.getLabel();
				String resKey = StringUtil.getSafeXMLName(label);
				if (!map.containsKey(resKey)) {
					ResourceLine line = new ResourceLine(resKey, label);
					resourceData.add(line);
					map.put(resKey, line);
				}
			}
		}
	}

	/**
	 * Recomputes the visibility, arguments and defaults of the inputs from the page flags and
	 * current values. Except where showAllControls forces them on, nearly every input needs a data
	 * service (start) plus the pages it applies to. Per-page URL, template, stylesheet and layout
	 * inputs also need the theme option off.
	 */
	private void manageVisibility() {
		String name = defs.name.getString();
		if (name == null || name.length() == 0) {
			eventNameFormatString = EVENT_NAME_NOTAVAIL;
		} else {
			eventNameFormatString = EVENT_NAME_AVAIL;
		}
		
		// start is the common precondition; without a data service only showAllControls can show
		// inputs.
		boolean start = dataService != null;
		defs.useTheme.setVisible(showAllControls || start);
		boolean useTheme = defs.useTheme.getBoolean();
		
		defs.filterOnList.setVisible(showAllControls || (start && listPage && filterPage));
		
		// With a details page a list row can link to it; without one the list can fire an event
		// instead, so only one of the two link options is offered.
		boolean listLinkToDetailsShown = start && listPage && detailsPage;
		defs.listLinkToDetails.setVisible(showAllControls || listLinkToDetailsShown);
		
		boolean listLinkToEventShown = start && listPage && !detailsPage;
		defs.listLinkToEvent.setVisible(showAllControls || listLinkToEventShown);
		
		// The link column is needed only when the offered link option is also checked.
		boolean listLinkColumnNeeded = (listLinkToDetailsShown && defs.listLinkToDetails.getBoolean()) || (listLinkToEventShown && defs.listLinkToEvent.getBoolean());
		defs.listLinkToDetailsColumn.setVisible(showAllControls || listLinkColumnNeeded);
		
		defs.detailsEventNameInfo1
				.setVisible(showAllControls || (start && listLinkToEventShown && defs.listLinkToEvent.getBoolean()));
		SourceModel sourceModel = context.getDesigner().getSourceModel();
		// Both info inputs get this label even when hidden, so it is current if they become
		// visible.
		String modelName = DSUIBuilder.buildDetailsEventName(sourceModel, name);
		// We always update 1 and 2
		String eventNameInfo = StringUtil.printf(eventNameFormatString, modelName);
		defs.detailsEventNameInfo1
        .setArgument("label", eventNameInfo); //$NON-NLS-1$
		defs.listToUpdate.setVisible(showAllControls || (start && listPage && updatePage));
		defs.listToDelete.setVisible(showAllControls || (start && listPage && deleteOps));
		
		
		defs.searchOnResults.setVisible(showAllControls || (start && resultsPage && queryPage));
		
		boolean resultsLinkToDetailsShown = start && resultsPage && detailsPage;
		defs.resultsLinkToDetails.setVisible(showAllControls || resultsLinkToDetailsShown);
		
		boolean resultsLinkToEventShown = start && resultsPage && !detailsPage;
		defs.resultsLinkToEvent.setVisible(showAllControls || resultsLinkToEventShown);
		
		boolean resultsLinkColumnNeeded = (resultsLinkToDetailsShown && defs.resultsLinkToDetails.getBoolean()) || (resultsLinkToEventShown && defs.resultsLinkToEvent.getBoolean());
		defs.resultsLinkToDetailsColumn.setVisible(showAllControls || resultsLinkColumnNeeded);
		
		defs.detailsEventNameInfo2
				.setVisible(showAllControls || (start && resultsLinkToEventShown && defs.resultsLinkToEvent.getBoolean()));
		defs.detailsEventNameInfo2
		.setArgument("label", eventNameInfo); //$NON-NLS-1$
		defs.resultsToUpdate.setVisible(showAllControls ||  (start && resultsPage && updatePage));
		defs.searchResultsToDelete.setVisible(showAllControls ||  (start && resultsPage && deleteOps));
		
		defs.detailsPageOnlyInfo.setVisible(showAllControls ||  (start && !resultsPage && !listPage && detailsPage));
		
		// Only when details is the sole viewing page (no list or results page) does the details
		// page need an event name to open.
		boolean showDetailsEventName = showAllControls ||  (start && !resultsPage && !listPage && detailsPage);
		defs.detailsEventName.setVisible(showDetailsEventName);
		defs.detailsEventNameHelp.setVisible(showDetailsEventName);
		
		
		
		if (showDetailsEventName) {
        ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
        //Offer every distinct event name fired by a DSUI builder
        Collection<Quadruple> events = emp.findByProcessorAndProperty(null, "DSUI_EventFired"); //$NON-NLS-1$
        // The set drops repeated event names while the buffer keeps the order of first occurrence,
        // e.g. events A, B, A give "#A#B".
        Set<String> choices = new HashSet<String>();
        StringBuffer buffer = new StringBuffer();
        for (Quadruple quadruple : events) {
        	String val = quadruple.getPropertyValue();
        	if (choices.add(val)) {
        		buffer.append(DELIMITER.charAt(0));
                buffer.append(val);
        	}
        }
        // With at least one known event the drop-down replaces the help text, so the help is
        // hidden.
        if (choices.size() != 0) {
        	defs.detailsEventNameHelp.setVisible(false);
        }
        defs.detailsEventName.setArgument("listData", buffer.toString()); //$NON-NLS-1$

		}
		
		// Shown only when some event path is active: an event link on the list or results page, or
		// the details event name.
		defs.eventBehavior.setVisible(listLinkToEventShown || resultsLinkToEventShown || showDetailsEventName);
		// Strips these two choices from the event behavior list on every call;
		// removeOptionsFromInput does nothing when they are already gone.
		removeOptionsFromInput(defs.eventBehavior, new String[]{"Factory", "Clientside"}); //$NON-NLS-1$ //$NON-NLS-2$
		
		defs.postUpdate.setVisible(showAllControls ||  (start && updatePage));
		defs.postCreate.setVisible(showAllControls ||  (start && createPage));

		defs.updatePostSave.setVisible(showAllControls ||  (start && updatePage));
		defs.createPostSave.setVisible(showAllControls ||  (start && createPage));
		defs.actionBeforeCreate.setVisible(showAllControls ||  (start && createPage));
		
		defs.validationForFilter.setVisible(showAllControls ||  (start && filterPage));
		defs.validationForQuery.setVisible(showAllControls ||  (start && queryPage));
		
		
		// Page URL, template and stylesheet inputs apply per page only when the theme is not used.
		defs.listPageURL.setVisible(showAllControls || (start && !useTheme && listPage));
		defs.filterPageURL.setVisible(showAllControls || (start && !useTheme && filterPage));
		defs.searchResultsPageURL.setVisible(showAllControls ||  (start && !useTheme && resultsPage));
		defs.queryPageURL.setVisible(showAllControls || (start && !useTheme && queryPage));
		defs.detailsPageURL.setVisible(showAllControls ||  (start && !useTheme && detailsPage));
		
		
		defs.noDetailsYetPage_URL.setVisible(showAllControls ||  (start && !useTheme && detailsPage && !listPage && !resultsPage));
		
		defs.updatePageURL.setVisible(showAllControls ||  (start && !useTheme && updatePage));
		defs.createPageURL.setVisible(showAllControls ||  (start && !useTheme && createPage));
		
		defs.listPageHTMLTemplate.setVisible(showAllControls ||  (start && !useTheme && listPage));
		defs.filterPageHTMLTemplate.setVisible(showAllControls || (start && !useTheme && filterPage));
		defs.searchResultsPageHTMLTemplate.setVisible(showAllControls ||  (start && !useTheme && resultsPage));
		defs.queryPageHTMLTemplate.setVisible(showAllControls || (start && !useTheme && queryPage));
		defs.detailsPageHTMLTemplate.setVisible(showAllControls ||  (start && !useTheme && detailsPage));
		defs.updatePageHTMLTemplate.setVisible(showAllControls ||  (start && !useTheme && updatePage));
		defs.createPageHTMLTemplate.setVisible(showAllControls ||  (start && !useTheme && createPage));
		
		defs.listPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && listPage));
		defs.filterPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && filterPage));
		defs.searchResultsPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && resultsPage));
		defs.queryPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && queryPage));
		defs.detailsPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && detailsPage));
		defs.updatePageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && updatePage));
		defs.createPageStyleSheetOverride.setVisible(showAllControls ||  (start && !useTheme && createPage));
		
		// When the web app's default already uses smart refresh, the partial refresh options for
		// paging are not offered.
		boolean globalSmartRefresh = AJAX.useSmartRefresh(getWebApp(), "Default"); //$NON-NLS-1$
		
		boolean pagingOnList = defs.enableDataPagingOnList.getBoolean();
		
		defs.enableDataPagingOnList.setVisible(showAllControls || (start && listPage ));
		// Paging details depend on the paging checkbox: rows per page need paging on, paging
		// controls also need the theme off, and partial refresh also needs no global smart
		// refresh.
		defs.rowsPerPageOnList.setVisible(showAllControls ||  (start && listPage && pagingOnList));
		defs.pagingControlsOnList.setVisible(showAllControls ||  (start && listPage && pagingOnList && !useTheme));
		defs.usePartialRefreshForPagingOnList.setVisible(showAllControls ||  (start && listPage && pagingOnList && !useTheme && !globalSmartRefresh));
		
		
		boolean pagingOnResults = defs.enableDataPagingOnResults.getBoolean();
		
		defs.enableDataPagingOnResults.setVisible(showAllControls || (start && resultsPage));
		defs.rowsPerPageOnResults.setVisible(showAllControls ||  (start && resultsPage && pagingOnResults));
		defs.pagingControlsOnResults
				.setVisible(showAllControls ||  (start && resultsPage && pagingOnResults && !useTheme));
		defs.usePartialRefreshForPagingOnResults.setVisible(showAllControls ||  (start && resultsPage && pagingOnResults && !useTheme && !globalSmartRefresh));
		
		boolean dojoAvail = DSUIBuilder.isDojoAvailable();
		defs.dojoColumnResizeAndReorderOnList.setVisible(showAllControls ||  (start && !useTheme && listPage && dojoAvail));
		defs.dojoColumnResizeAndReorderOnResults.setVisible(showAllControls ||  (start && !useTheme && resultsPage && dojoAvail));
		defs.enableRowHighlightingOnList.setVisible(showAllControls ||  (start && !useTheme && listPage));
		defs.enableRowHighlightingOnResults.setVisible(showAllControls ||  (start && !useTheme && resultsPage));
		
		boolean highlighting = defs.enableRowHighlightingOnList.getBoolean() || defs.enableRowHighlightingOnResults.getBoolean(); 
		
		defs.rowHighlightColor.setVisible(showAllControls ||  (start && !useTheme && highlighting));
		defs.rowHighlightBackgroundColor.setVisible(showAllControls ||  (start && !useTheme && highlighting));
		
		defs.allButtons.setVisible(showAllControls ||  (start));
		
		// Individual buttons are managed only when the buttons option is "Manage".
		boolean showButtons = start && "Manage".equals (defs.allButtons.getString()); //$NON-NLS-1$
		
        defs.individualButtons.setVisible(showAllControls || showButtons);
		if (showButtons) {
			// The stored XML holds one true/false child per applicable button; a new table is
			// started when none exists.
			IXml xml = defs.individualButtons.getXml();
			if (xml == null) {
				xml = XmlUtil.create("top"); //$NON-NLS-1$
			}
			StringBuffer values = new StringBuffer();
			StringBuffer readable = new StringBuffer();
			// Each call adds the button when its pages exist and removes its XML child otherwise.
			// With list, create and filter pages and filtering not on the list, this starts
			// "#ListToCreate#ListToFilter#ApplyFilter".
			addButtonIfNeeded("ListToCreate", listPage && createPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("ListToFilter", listPage && filterPage && !defs.filterOnList.getBoolean(), xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("ApplyFilter", listPage && filterPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("ListToQuery", listPage && queryPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("DeleteCheckedOnList", listPage && "Checkboxes".equals(defs.listToDelete.getString()), xml, values, readable); //$NON-NLS-1$ //$NON-NLS-2$
			
			addButtonIfNeeded("SearchResultsToCreate", resultsPage && createPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("SearchResultsToQuery", resultsPage && queryPage && !defs.searchOnResults.getBoolean(), xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("ApplyQuery", resultsPage && queryPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("SearchResultsToList", resultsPage && listPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("DeleteCheckedOnSearchResults", resultsPage && "Checkboxes".equals(defs.searchResultsToDelete.getString()), xml, values, readable); //$NON-NLS-1$ //$NON-NLS-2$
			
			addButtonIfNeeded("DetailsToUpdate", detailsPage && updatePage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("DetailsToList", detailsPage && listPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("DetailsToSearchResults", detailsPage && resultsPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("DetailsToDelete", detailsPage && deleteOps, xml, values, readable); //$NON-NLS-1$
			
			addButtonIfNeeded("CreatePageSubmit", createPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("CreatePageCancel", createPage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("UpdatePageSubmit", updatePage, xml, values, readable); //$NON-NLS-1$
			addButtonIfNeeded("UpdatePageCancel", updatePage, xml, values, readable); //$NON-NLS-1$
			
			String valStr = values.toString();
			//Avoid updating the xml if there is no change
			if (! valStr.equals(lastButtonSet)) {
				// Arguments and XML are pushed only when the set of applicable buttons differs
				// from the previous call.
				lastButtonSet = valStr;
				defs.individualButtons.setArgument("listData", valStr); //$NON-NLS-1$
				defs.individualButtons.setArgument("listLabels", readable.toString()); //$NON-NLS-1$
				defs.individualButtons.setXml(xml);
			}
			// An empty set means no button applies, so both button inputs are hidden unless
			// showAllControls is set.
			if (valStr.length() == 0) {
				//No buttons apply, so hide this UI
				defs.allButtons.setVisible(showAllControls);
				defs.individualButtons.setVisible(showAllControls);
			}
			
		}
	}

	/**
	 * Removes the given values from a choice input's ListData and the labels at the same positions
	 * from ListLabels. This relies on the two lists lining up by index. Does nothing when the
	 * input, its arguments or either list is missing.
	 */
	private void removeOptionsFromInput(DynamicBuilderInputDefinition def, String [] opts) {
		if (def == null) {
			return;
		}
		
		//Get arguments
		Map args = def.getArguments();
		if (args == null) {
			return;
		}
		//Parse existing arguments, in a robust (case-insensitive) way
		String listData = null;
		String listLabels = null;
		//Save the argument names here to preserve their case when assigning new argument values
		String listDataName = "ListData"; //$NON-NLS-1$
		String listLabelsName = "ListLabels"; //$NON-NLS-1$
		
		// Argument names are matched case-insensitively, and the found spelling is kept so the
		// values are written back under the same keys.
		for (Iterator argIter = args.entrySet().iterator(); argIter.hasNext(); ) {
			Map.Entry entry = (Map.Entry)argIter.next();
			String argName = (String)entry.getKey();
			if (argName.equalsIgnoreCase(listDataName)) {
				listData = (String)entry.getValue();
				listDataName = argName;
			} else if (argName.equalsIgnoreCase(listLabelsName)) {
				listLabels = (String)entry.getValue();
				listLabelsName = argName;
			}
		}
		//Can't do anything without these
		if (listData == null || listLabels == null) {
			return;
		}
		
		//Parse the values and labels, using the same leading char as delimiter
		String dataSep = ","; //$NON-NLS-1$
		String labelSep = ","; //$NON-NLS-1$
		boolean dataLeadingSep = false;
		boolean labelLeadingSep = false;
		if (listData.charAt(0) == ';' || listData.charAt(0) == ',') {
			dataSep = listData.substring(0, 1);
			dataLeadingSep = true;
			listData = listData.substring(1);
		}
		if (listLabels.charAt(0) == ';' || listLabels.charAt(0) == ',') {
			labelSep = listLabels.substring(0, 1);
			labelLeadingSep = true;
			listLabels = listLabels.substring(1);
		}
		//Now delete the unwanted options
		List values = new ArrayList();
		values.addAll(Arrays.asList(StringUtil.tokenize(listData, dataSep, false)));
		List labels = new ArrayList();
		labels.addAll(Arrays.asList(StringUtil.tokenize(listLabels, labelSep, false)));
		// Only the first match of each option is removed; options not present are ignored.
		for (int o = 0; o < opts.length; o++) {
			int ix = values.indexOf(opts[o]);
			if (ix >= 0) {
				values.remove(ix);
				labels.remove(ix);
			}
		}
		//Restore original data and label separators
		listData = ""; //$NON-NLS-1$
		listLabels = ""; //$NON-NLS-1$
		for (int v = 0; v < values.size(); v++) {
			if (v > 0 || labelLeadingSep) {
				listLabels += labelSep;
			}
			if (v > 0 || dataLeadingSep) {
				listData += dataSep;
			}
			listData += values.get(v);
			listLabels += labels.get(v);
		}
		//Set the arguments with same case the names had when we retrieved them
		def.setArgument(listDataName, listData);
		def.setArgument(listLabelsName, listLabels);
		return;
	}

	/**
	 * Value string from the last button recompute; a differing value is what triggers pushing the
	 * button arguments.
	 */
	private String lastButtonSet = null;
	
	/**
	 * Maps each button ID to its display label; every ID that manageVisibility passes to
	 * addButtonIfNeeded has an entry here.
	 */
	private static Map<String, String> buttonNames;
	static {
		Map<String, String> names = new HashMap<String, String>();
		names.put("ListToCreate", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.3")); //$NON-NLS-1$
		names.put("ListToFilter", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.4")); //$NON-NLS-1$
		names.put("ApplyFilter", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.5")); //$NON-NLS-1$
		names.put("ListToQuery", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.6")); //$NON-NLS-1$
		names.put("DeleteCheckedOnList", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.7")); //$NON-NLS-1$
		names.put("SearchResultsToCreate", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.8")); //$NON-NLS-1$
		names.put("SearchResultsToQuery", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.9")); //$NON-NLS-1$
		names.put("ApplyQuery", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.10")); //$NON-NLS-1$
		names.put("SearchResultsToList", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.11")); //$NON-NLS-1$
		names.put("DetailsToUpdate", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.12")); //$NON-NLS-1$
		names.put("DetailsToList", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.13")); //$NON-NLS-1$
		names.put("DetailsToSearchResults", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.14")); //$NON-NLS-1$
		names.put("DeleteCheckedOnSearchResults", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.15")); //$NON-NLS-1$
		names.put("CreatePageSubmit", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.16")); //$NON-NLS-1$
		names.put("CreatePageCancel", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.17")); //$NON-NLS-1$
		names.put("UpdatePageSubmit", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.18")); //$NON-NLS-1$
		names.put("UpdatePageCancel", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.19")); //$NON-NLS-1$
		names.put("DetailsToDelete", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.31")); //$NON-NLS-1$
		buttonNames = names;
	}
	/**
	 * Keeps one button in step with whether it applies: when it applies its ID and label are
	 * appended with the '#' separator and its XML flag defaults to "true"; otherwise its XML child
	 * is removed.
	 */
	private void addButtonIfNeeded (String buttonID, boolean b, IXml xml, StringBuffer values, StringBuffer readable) {
		if (b) {
			values.append(DELIMITER.charAt(0));
			values.append(buttonID);
			readable.append(DELIMITER.charAt(0));
			readable.append(buttonNames.get(buttonID));
			String value = xml.getText(buttonID);
			// A stored "true" or "false" is the user's choice and is kept; any other value, or
			// none, is reset to "true".
			if (value == null || ! (value.equals(TRUE) || value.equals(FALSE))) {
				xml.setText(buttonID, TRUE);
			}
		} else {
			xml.removeChildElement(buttonID);
		}
	}

	/**
	 * Rebuilds the page checklist and sets the page flags, then the start page choices. Returns
	 * false only when there is no data service, in which case the flags keep their last values.
	 * When forceRefresh is false the list arguments are pushed only if the pages XML changed.
	 */
	public boolean updatePages(boolean forceRefresh) {
		if (dataService == null) {
			//No checkbox list on the right!
			defs.pages.setVisible(showAllControls);
			defs.startOnPage.setVisible(showAllControls);
			return false;
		}
		// The pages XML holds one child per offered page with "true" or "false"; a new table is
		// started when none exists.
		IXml pagesData = defs.pages.getXml();
		if (pagesData == null) {
			pagesData = XmlUtil.create("top"); //$NON-NLS-1$
		}
		//Save for comparison
		String savePagesData = forceRefresh ? null : pagesData.toString();
		
		// Pages are listed in a fixed order: list, filter, query, results, details, update,
		// create, delete.
		StringBuffer realNames = new StringBuffer();
		StringBuffer readableNames = new StringBuffer();
		
		// List, results, details, update, create and delete are offered when their logical
		// operation has an operation name; the flag is true only if the page is also checked.
		listPage = possiblyAddPage(realNames, readableNames, "RetrieveList", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.20"), pagesData); //$NON-NLS-1$
		//A filter page exists when the list operation has inputs
		filterPage = DataServiceUtils.logicalOpHasInputs(dataService, "RetrieveList"); //$NON-NLS-1$
		
		// filterPage and queryPage come straight from whether the operation has inputs; the
		// checkbox result from addPageOrRemoveChild is not used for these two flags.
		addPageOrRemoveChild(filterPage, realNames, readableNames, "Filter", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.21"), pagesData); //$NON-NLS-1$
		//A query page exists when the search operation has inputs
		queryPage = DataServiceUtils.logicalOpHasInputs(dataService, "Search"); //$NON-NLS-1$
		addPageOrRemoveChild(queryPage, realNames, readableNames, "Query", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.22"), pagesData); //$NON-NLS-1$
		
		//Now the "real" pages
        resultsPage = possiblyAddPage(realNames, readableNames, "Search", Messages //$NON-NLS-1$
                        .getString("DSUICoordinator.23"), pagesData); //$NON-NLS-1$
		detailsPage = possiblyAddPage(realNames, readableNames, "RetrieveOne", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.24"), pagesData); //$NON-NLS-1$

        updatePage = possiblyAddPage(realNames, readableNames, "Update", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.25"), pagesData); //$NON-NLS-1$
        createPage = possiblyAddPage(realNames, readableNames, "Create", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.26"), pagesData); //$NON-NLS-1$
        //For deletions just add UI !
        deleteOps = possiblyAddPage(realNames, readableNames, "Delete", Messages //$NON-NLS-1$
				.getString("DSUICoordinator.27"), pagesData); //$NON-NLS-1$


		// Each list is comma-separated, without a leading separator, as built by addPage.
		String pagesReadable = readableNames.toString();
		String pages = realNames.toString();
		String newPagesData = forceRefresh ? null : pagesData.toString();
		// Comparing the XML text before and after detects pages added or removed; with
		// forceRefresh both strings are null and the update is unconditional.
		if (forceRefresh || !newPagesData.equals(savePagesData)) {
			//Only update the input when the pages changed
			defs.pages.setArgument("ListData", pages); //$NON-NLS-1$
			defs.pages.setArgument("ListLabels", pagesReadable); //$NON-NLS-1$
			defs.pages.setXml(pagesData);
		}
		defs.pages.setVisible(true);		
		
		//Make sure we can start on the right page.
		
		String choices = ""; //$NON-NLS-1$
		String readable = ""; //$NON-NLS-1$
		// best is the default start page: each later block that applies overrides the earlier
		// choice, and count decides whether there is a choice to offer at all.
		String best = null;
		int count = 0;
		
		// A query page can be a start page only together with a results page, and a filter page
		// only together with a list page.
		if (resultsPage) {
			choices += DELIMITER + "ToSearchResultsPage"; //$NON-NLS-1$
			readable += DELIMITER
					+ Messages
		            .getString("DSUICoordinator.23"); //$NON-NLS-1$
			best = "ToSearchResultsPage"; //$NON-NLS-1$
			count++;
		}
		if (queryPage && resultsPage) {
			choices += DELIMITER + "ToQueryPage"; //$NON-NLS-1$
			readable += DELIMITER
					+ Messages
		            .getString("DSUICoordinator.22"); //$NON-NLS-1$
			best = "ToQueryPage"; //$NON-NLS-1$
			count++;
		}
		if (filterPage && listPage) {
			choices += DELIMITER + "ToFilterPage"; //$NON-NLS-1$
			readable += DELIMITER
					+ Messages
		            .getString("DSUICoordinator.21"); //$NON-NLS-1$
			best = "ToFilterPage"; //$NON-NLS-1$
			count++;
		}
		if (listPage) {
			choices += DELIMITER + "ToListPage"; //$NON-NLS-1$
			readable += DELIMITER
					+ Messages
		            .getString("DSUICoordinator.28"); //$NON-NLS-1$
			// The list page becomes the default over the filter page only when there is no filter
			// page or filtering happens on the list itself.
			if (!filterPage || defs.filterOnList.getBoolean()) {
				best = "ToListPage"; //$NON-NLS-1$
			}
			count++;
		}
		// With details as the only viewing page, both the empty details page and the details page
		// itself are offered, defaulting to the empty one.
		if (!listPage && !resultsPage && detailsPage) {
			choices += DELIMITER + "NoDetailsYetPage" + DELIMITER + "ToDetailPage"; //$NON-NLS-1$ //$NON-NLS-2$
			readable += DELIMITER
					+ Messages.getString("DSUICoordinator.29") + DELIMITER //$NON-NLS-1$
					+ Messages.getString("DSUICoordinator.30"); //$NON-NLS-1$
			best = "NoDetailsYetPage"; //$NON-NLS-1$
			count = count + 2;
		}
		// With one or no choice the start page input is hidden. Results alone gives count 1 and
		// hides it; results plus query gives count 2 with default "ToQueryPage".
		if (count > 1) {
			defs.startOnPage.setArgument("listData", choices); //$NON-NLS-1$
			defs.startOnPage.setArgument("listLabels", readable); //$NON-NLS-1$

			String st = defs.startOnPage.getString();
			// A stored value is kept if it occurs anywhere in the choices string, as a substring;
			// otherwise it is replaced by best.
			if (st == null || st.length() == 0 || choices.indexOf(st) == -1) {
				defs.startOnPage.setString(best);
			}
			defs.startOnPage.setVisible(true);
		} else {
			//Will be ignored;
			defs.startOnPage.setVisible(false);
		}
		return true;
	}

	/**
	 * Offers the web app's data services that have at least one logical operation and resolves the
	 * selected one into dataService. When none qualify, dataService becomes null and the
	 * no-data-services message is shown instead of the chooser.
	 */
	private void setDataService() {
		WebApp webApp = getWebApp();
		String defaultName = null;
		// The buffer starts with ';', and each offered name is appended after another ';'.
		StringBuffer buffer = new StringBuffer(";"); //$NON-NLS-1$
		Iterator<DataService> dataServices = webApp.getDataServices();
		while (dataServices.hasNext()) {
			DataService service = dataServices.next();
			//Only offer data services that have logical operations
			Iterator iterator = service.getLogicalOperations();
			if (iterator.hasNext()) {
				String name = service.getName();
				buffer.append(";"); //$NON-NLS-1$
				buffer.append(name);
				// The first qualifying service in iteration order is the default.
				if (defaultName == null) {
					defaultName = name;
				}
			}

		}
		String dsName = defs.dataService.getString();
		if (defaultName == null) {
			dataService = null;
			defs.dataService.setVisible(false);
			defs.noDataServicesAvailableMessage.setVisible(true);
			return;
		}
		defs.dataService.setVisible(true);
		defs.dataService.setArgument("listData", buffer.toString()); //$NON-NLS-1$
		defs.noDataServicesAvailableMessage.setVisible(false);
		// An empty selection is filled with the default and stored back into the input.
		if (dsName == null || dsName.length() == 0) {
			dsName = defaultName;
			defs.dataService.setString(dsName);

		}
		// A non-empty stored name is looked up as given, even if it is not among the offered
		// names.
		dataService = webApp.getDataService(dsName);
	}

	/**
	 * Offers the page for a logical operation only when the data service defines it with a
	 * non-empty operation name; needs a non-null dataService.
	 */
	private boolean possiblyAddPage(StringBuffer realNames,
			StringBuffer readableNames, String logicalOpName,
			String pageReadableName, IXml pagesData) {

		LogicalOperationDescriptor logicalOperation = dataService.getLogicalOperation(logicalOpName);
		boolean test = logicalOperation != null && ! StringUtil.isEmpty(logicalOperation.getOperationName());
		return addPageOrRemoveChild(test, realNames, readableNames, logicalOpName, pageReadableName, pagesData);
	}

	/**
	 * Adds the page to the list when test holds and returns its checked state; otherwise removes
	 * the page's XML child so a page that no longer applies leaves no stale entry, and returns
	 * false.
	 */
	private boolean addPageOrRemoveChild(boolean test, StringBuffer realNames,
			StringBuffer readableNames, String logicalOpName,
			String pageReadableName, IXml pagesData) {
		boolean result = false;
		if (test) {
			//Note that if they turned it off they STAY off so we can't return the value of test
			result = addPage(realNames, readableNames, logicalOpName, pageReadableName, pagesData);
		} else {
			pagesData.removeChildElement(logicalOpName);
		}
		return result;
	}

	/**
	 * Appends the page's ID and label with ',' between entries and returns whether it is checked.
	 * A page with no XML entry yet is added as "true" and counts as checked; otherwise "true" in
	 * any case counts as checked.
	 */
	private boolean addPage(StringBuffer realNames, StringBuffer readableNames, String realName, String readableName, IXml pagesData) {
		boolean result = false;
		if (readableNames.length() != 0) {
			realNames.append(',');
			readableNames.append(',');
		}
		realNames.append(realName);
		readableNames.append(readableName);
		IXml element = pagesData.findElement(realName);
		if (element == null) {
			//Default to enabled
			pagesData.addChildWithText(realName, TRUE);
			result = true;
		} else {
			String text = element.getText();
  			result = TRUE.equalsIgnoreCase(text);
		}
		return result;
	}

	/**
	 * Holder for the input handles looked up in initializeInputs; each field is null until then.
	 */
	static class InputDefinitions {
		public DynamicBuilderInputDefinition createPageHTMLTemplate;
		public DynamicBuilderInputDefinition updatePageHTMLTemplate;
		public DynamicBuilderInputDefinition detailsPageHTMLTemplate;
		public DynamicBuilderInputDefinition queryPageHTMLTemplate;
		public DynamicBuilderInputDefinition searchResultsPageHTMLTemplate;
		public DynamicBuilderInputDefinition filterPageHTMLTemplate;
		public DynamicBuilderInputDefinition listPageHTMLTemplate;
		public DynamicBuilderInputDefinition eventBehavior;
		public DynamicBuilderInputDefinition validationForQuery;
		public DynamicBuilderInputDefinition validationForFilter;
		public DynamicBuilderInputDefinition actionBeforeCreate;
		public DynamicBuilderInputDefinition updatePostSave;
		public DynamicBuilderInputDefinition createPostSave;
		public DynamicBuilderInputDefinition noDetailsYetPage_URL;
		public DynamicBuilderInputDefinition createMainMethod;
		public DynamicBuilderInputDefinition rowHighlightBackgroundColor;
		public DynamicBuilderInputDefinition rowHighlightColor;
		public DynamicBuilderInputDefinition enableRowHighlightingOnResults;
		public DynamicBuilderInputDefinition enableRowHighlightingOnList;
		public DynamicBuilderInputDefinition dojoColumnResizeAndReorderOnResults;
		public DynamicBuilderInputDefinition dojoColumnResizeAndReorderOnList;
		public DynamicBuilderInputDefinition resourceBundleNameChangedByUser;
		public DynamicBuilderInputDefinition resourceBundleInfo;
		public DynamicBuilderInputDefinition startOnPage;
		public DynamicBuilderInputDefinition resourceBundleName;
		public DynamicBuilderInputDefinition allLabels;
		public DynamicBuilderInputDefinition createPageStyleSheetOverride;
		public DynamicBuilderInputDefinition updatePageStyleSheetOverride;
		public DynamicBuilderInputDefinition detailsPageStyleSheetOverride;
		public DynamicBuilderInputDefinition queryPageStyleSheetOverride;
		public DynamicBuilderInputDefinition searchResultsPageStyleSheetOverride;
		public DynamicBuilderInputDefinition filterPageStyleSheetOverride;
		public DynamicBuilderInputDefinition listPageStyleSheetOverride;
		public DynamicBuilderInputDefinition usePartialRefreshForPagingOnResults;
		public DynamicBuilderInputDefinition pagingControlsOnResults;
		public DynamicBuilderInputDefinition rowsPerPageOnResults;
		public DynamicBuilderInputDefinition enableDataPagingOnResults;
		public DynamicBuilderInputDefinition usePartialRefreshForPagingOnList;
		public DynamicBuilderInputDefinition pagingControlsOnList;
		public DynamicBuilderInputDefinition rowsPerPageOnList;
		public DynamicBuilderInputDefinition enableDataPagingOnList;
		public DynamicBuilderInputDefinition noDataServicesAvailableMessage;
		public DynamicBuilderInputDefinition resultsLinkToDetailsColumn;
		
		public DynamicBuilderInputDefinition resultsLinkToEvent;
		public DynamicBuilderInputDefinition listLinkToDetailsColumn;
		public DynamicBuilderInputDefinition listLinkToEvent;
		public DynamicBuilderInputDefinition createPageURL;
		public DynamicBuilderInputDefinition updatePageURL;
		public DynamicBuilderInputDefinition detailsPageURL;
		public DynamicBuilderInputDefinition queryPageURL;
		public DynamicBuilderInputDefinition searchResultsPageURL;
		public DynamicBuilderInputDefinition filterPageURL;
		public DynamicBuilderInputDefinition listPageURL;
		public DynamicBuilderInputDefinition postCreate;
		public DynamicBuilderInputDefinition postUpdate;
		public DynamicBuilderInputDefinition detailsEventNameHelp;
		public DynamicBuilderInputDefinition detailsEventName;
		public DynamicBuilderInputDefinition detailsPageOnlyInfo;
		public DynamicBuilderInputDefinition searchResultsToDelete;
		public DynamicBuilderInputDefinition resultsToUpdate;
		public DynamicBuilderInputDefinition detailsEventNameInfo2;
		public DynamicBuilderInputDefinition resultsLinkToDetails;
		public DynamicBuilderInputDefinition searchOnResults;
		public DynamicBuilderInputDefinition listToDelete;
		public DynamicBuilderInputDefinition listToUpdate;
		public DynamicBuilderInputDefinition detailsEventNameInfo1;
		public DynamicBuilderInputDefinition listLinkToDetails;
		public DynamicBuilderInputDefinition filterOnList;
		public DynamicBuilderInputDefinition useTheme;
		/**
		 * These three are package-private, unlike the rest, and are read by name to drive the data
		 * service choice and the page list.
		 */
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition dataService;
		DynamicBuilderInputDefinition pages;
		public DynamicBuilderInputDefinition allButtons;
		public DynamicBuilderInputDefinition individualButtons;
		
	}

	/**
	 * Holds no resources to release, so there is nothing to do.
	 */
	@Override
	public void terminate() {
	}
}
