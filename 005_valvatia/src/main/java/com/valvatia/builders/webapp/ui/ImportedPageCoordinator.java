/*
 * Coordinates the editor inputs of an imported-page builder: it sets defaults and visibility when
 * inputs are initialized, reacts to each input change, and on terminate checks the design-time
 * import setting and saves any open edit. When design-time import is on, the URL input is imported
 * through ImportedPageBuilder.importPage and a clone of the result is stored in the PageData
 * input, which terminate blanks again. When the URL names a writable local file rather than a
 * parseable URL, Edit and Save buttons load the page into the PageEditor input as HTML text and
 * write it back. The isEditing flag carries that mode between calls and decides which buttons
 * show. Warnings go into a hidden _Warning input that is created on demand and removed when
 * cleared.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ImportedPageCoordinator extends WebAppBaseCoordinator {

	// this is used to identify the Variable named LocaleInfo
	private static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";

	/**
	 * Looked up in initializeInputs and then used by synchLocaleControls, terminate and
	 * processInputChange without a new lookup, so initializeInputs must run before those methods.
	 */
	private DynamicBuilderInputDefinition localizeUrlDef;
	private DynamicBuilderInputDefinition urlBaseDef;
	private DynamicBuilderInputDefinition localizationVariableDef;
	/**
	 * True while the page text is open in PageEditor; beginEditing sets it, cancelEditing and
	 * doEditSave clear it, and terminate reads it to save edits still pending.
	 */
	private boolean isEditing = false;
	/**
	 * Last result of getImportPath, refreshed by handleEditorVisibility; null means the URL cannot
	 * be edited as a local file.
	 */
	private String importPath = null;
	
	private final static String
		EDIT_PAGE_BUTTON = "EditPage",
		EDIT_SAVE_BUTTON = "EditSave",
		PAGE_EDITOR = "PageEditor",
		START_EDIT_LABEL = UIRes.res("ImportedPageCoordinator.Edit_Page_4"),
		CANCEL_EDIT_LABEL = UIRes.res("ImportedPageCoordinator.Cancel_Editing_5");
	
	/**
	 * does initialization of inputs.
	 * we reset warning message here.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// An empty message removes any _Warning input left from an earlier run.
		warn("");

		// look up the localization inputs
		localizeUrlDef = context.findInputDefinition(STATICS.LocalizeUrl);
		urlBaseDef = context.findInputDefinition(STATICS.URLBase);
		localizationVariableDef = context.findInputDefinition(STATICS.LocalizationVariable);

       // Only a brand-new builder call gets LocaleInfo as a default, so a value already stored in
       // an existing call is not overwritten when it is reopened.
       if (isNewBuilderCall && localizationVariableDef != null)
           localizationVariableDef.setString(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);

		synchLocaleControls();
		
		handleEditorVisibility();
		
		// URLModification is defaulted only when unset, from AbsoluteURLs and DesignTimeImport.
		// For example, AbsoluteURLs true with design-time import gives Relative, and without it
		// gives Absolute. AbsoluteURLs false gives None either way.
		DynamicBuilderInputDefinition urlModDef = context.findInputDefinition("URLModification");
		if (urlModDef != null && urlModDef.getString() == null) {
			boolean abs = context.findInputDefinition("AbsoluteURLs").getBoolean();
			boolean designTimeImport = context.findInputDefinition(STATICS.DesignTimeImport).getBoolean();
			String value;
			if (designTimeImport)
				value = abs ? "Relative" : "None";
			else
				value = abs ? "Absolute" : "None";
			urlModDef.setString(value);
		}
		
		// Runs after the URLModification default above, so that input has a value when
		// hideShowUseJSP reads its string.
		hideShowUseJSP();

		// When the global configuration asks for every page to be fully parsed, the per-builder
		// FullyParse choice is hidden.
		boolean fullyParse = BSConfig.getPropertyBoolean("valvatia.FullyParseAllPages");
		if (fullyParse) {
			context.findInputDefinition(STATICS.FullyParse).setVisible(false);
		}
				
		return null;
	}

	/**
	 * Sets a warning if design-time import is combined with a profiled
	 * or localized URL, saves a page that is being edited and blanks
	 * out the PageData input.
	 */
	public void terminate() {
		DynamicBuilderInputDefinition def = context.findInputDefinition(STATICS.DesignTimeImport);	
       	boolean doDesignTimeImport = def.getBoolean();
		def = context.findInputDefinition(STATICS.URL);
		// A LocaleInfo variable in the web app also counts as localization, and it also rules out
		// design-time import below.
		boolean useVersion2Localization = false;
		WebApp webApp = getWebApp();
		if (webApp != null) {		
		   	Variable localizedResourcelocaleInfo = webApp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);				
			if (localizedResourcelocaleInfo != null)
				useVersion2Localization = true;
		}		  	
		// The checks run in order and only the first conflict is reported; with no conflict the
		// warning is cleared.
		if (doDesignTimeImport && def.getProfileEntry() != null) {
       		doDesignTimeImport = false;  // do not allow this
       		warn(UIRes.res("ImportedPageCoordinator.Cannot_specify_design-time_import_if_URL_is_profile_enabled_11"));
		} else if (doDesignTimeImport && localizeUrlDef.getBoolean()) {
       		doDesignTimeImport = false;  // do not allow this
       		warn(UIRes.res("ImportedPageCoordinator.Cannot_specify_design-time_import_if_URL_is_localized_12"));
		} else if (doDesignTimeImport && useVersion2Localization) { 
			doDesignTimeImport = false;  // do not allow this
       		warn(UIRes.res("ImportedPageCoordinator.Cannot_specify_design-time_import_if_URL_is_localized_12"));
		} else {
       		warn("");
		}
		
		// For editing a local file
		def = context.findInputDefinition(PAGE_EDITOR);
		// Edits still open are written to the file on terminate, so leaving the builder does not
		// drop text typed into PageEditor.
		if (def != null && isEditing)
			saveFile(getImportPath(), def.getString());		
		
		// For design time imports: Blank out the PageData input
		def = context.findInputDefinition(STATICS.PageData);
		if (def != null)
			def.setXml(null);			
	}

	/**
	 * If the design time import is not true then we don't
	 * do anything.
	 * If it is true, then we do the work here, loading the
	 * URL and copying the document into this builder.
	 */
	protected void updatePageData() {
		try {
	       	DynamicBuilderInputDefinition def = context.findInputDefinition(STATICS.DesignTimeImport);
	       	boolean doDesignTimeImport = def.getBoolean();
			if (!doDesignTimeImport)
				return;
			def = context.findInputDefinition(STATICS.URL);
			String url = def.getString();
			if (url == null || url.length() == 0)
				return;
			// Requests processing so the AbsoluteURLs and AddBaseTag options apply; a null result
			// leaves PageData untouched.
			IXml pageData = getPageData(true);
			if (pageData == null)
				return;
			// A clone, not the imported element itself, is stored in PageData.
			pageData = pageData.cloneElement();
			def = context.findInputDefinition(STATICS.PageData);
			def.setXml(pageData);		
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Imports the URL input through ImportedPageBuilder.importPage, reading each option from its
	 * input with a default when that input is absent; on failure it records an error on the
	 * context and returns null.
	 */
	protected IXml getPageData(boolean process) {
		String url = getString(STATICS.URL, null); 		
		String serverURL = ImportedPageBuilder.getServerURL(null);
		// AbsoluteURLs and AddBaseTag take effect only when process is true; PreserveAppContext is
		// inverted into omitAppContext and defaults to preserving.
		boolean absoluteURLs = process && getBoolean("AbsoluteURLs", false);
		boolean omitAppContext = !getBoolean(STATICS.PreserveAppContext, true);
		boolean addBase = process && getBoolean("AddBaseTag", false);
		boolean useCode = true;
		Object linkProcessor = getObject(STATICS.LinkProcessor);
		String userName = getString(STATICS.UserName, null);
		String password = getString(STATICS.Password, null);
		String encoding = getString(STATICS.Encoding, null);
		IXml pageData = null;
		// The same list is both registered with ImportedPageBuilder and passed to importPage.
		List dependencies = new Vector();
		ImportedPageBuilder.setDependencies(dependencies);
		try {
			pageData = ImportedPageBuilder.importPage(
				url,
				serverURL,
				absoluteURLs,
				omitAppContext,
				useCode,
				addBase,
				false,
				userName,
				password,
				linkProcessor,
				encoding,
				dependencies);
		} catch (Exception importException) {
			context.setError(UIRes.res("ImportedPageCoordinator.Cannot_import_page_29")).addThrowable(importException); 
			importException.printStackTrace();
		}
		return pageData;
	}

	/**
	 * 
	 * @param defaultEncoding This is what to return unless the encoding input is not empty.
	 * @return the encoding input, or defaultEncoding if it is empty
	 */
	protected String getEncoding(String defaultEncoding) {
		String encoding = getString(STATICS.Encoding, null);
		if (StringUtil.isEmpty(encoding)) {
			encoding = defaultEncoding;
		}
		return encoding;
	}

	/**
	 * Returns defVal only when the input does not exist; an existing input always gives its own
	 * value.
	 */
	protected boolean getBoolean(String inputName, boolean defVal) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def == null)
			return defVal;
		return def.getBoolean();
	}

	/**
	 * An existing input with a null value returns null, not defVal.
	 */
	protected String getString(String inputName, String defVal) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def == null)
			return defVal;
		return def.getString();
	}

	protected Object getObject(String inputName) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def == null)
			return null;
		return def.getObject();
	}

	/**
	 * Here we give ourselves a chance to implement special processing
	 * for inputs changing.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null)
			return false;
		String name = changed.getName();
		// Every change except Save refreshes PageData first; Save refreshes it after the file is
		// written, so a design-time import reads the saved text.
		if (!name.equals(EDIT_SAVE_BUTTON)) 
			updatePageData();
		if (changed == localizeUrlDef) {
			synchLocaleControls();
			return true;
		}
		else if (name.equals(STATICS.URL)) {
			// A new URL abandons any edit in progress, since the editor text came from the old
			// path.
			cancelEditing();
			return true;
		}
		else if (name.equals(EDIT_PAGE_BUTTON)) {
			if (isEditing)
				cancelEditing();
			else
				beginEditing();
			return true;
		}
		else if (name.equals(EDIT_SAVE_BUTTON)) {
			doEditSave();
			updatePageData();
			return true;
		}
		else if (name.equals("URLModification")) {
			hideShowUseJSP();
			return true;
		} else if (name.equals("RenameExisting") || name.equals("ReplaceExisting")) {
			// RenameExisting and ReplaceExisting exclude each other, so setting one clears the
			// other.
			setOverwiteState(name);
			return true;
		}
		return false;
	}
	
	/**
	 * PreserveAppContext and UseJSPCode are shown only when URLModification is anything other than
	 * None, ignoring case.
	 */
	protected void hideShowUseJSP() {
		DynamicBuilderInputDefinition def = context.findInputDefinition("URLModification");
		if (def != null) {
			boolean modifyURLs = !def.getString().equalsIgnoreCase("None");
			context.findInputDefinition(STATICS.PreserveAppContext).setVisible(modifyURLs);
			def = context.findInputDefinition(STATICS.UseJSPCode);
			if (def != null)
				def.setVisible(modifyURLs);
		}
	}

	/**
	 * Clears whichever of the two options was not the one just changed.
	 */
	protected void setOverwiteState(String name) {
		DynamicBuilderInputDefinition renameDdef = context.findInputDefinition("RenameExisting");
		DynamicBuilderInputDefinition replaceDef = context.findInputDefinition("ReplaceExisting");
		if (name.equals("RenameExisting"))
			replaceDef.setBoolean(false);
		else 
			renameDdef.setBoolean(false);
	}		

	/**
	 * Gives the input-name constants of ImportedPageBuilder.STATICS a local name.
	 */
	private interface STATICS extends ImportedPageBuilder.STATICS {		
	}

	/**
	 * This synchs the controls directly dependent on the 
	 * LocalizeUrl setting.
	 */
	private void synchLocaleControls() {
		boolean localize = localizeUrlDef.getBoolean();
		localizeUrlDef.setVisible(localize);
		urlBaseDef.setVisible(localize);
		localizationVariableDef.setVisible(localize);
	}
	
	/**
	 * Edit mode starts only if the file loads; on a load failure isEditing stays false and the
	 * controls are unchanged.
	 */
	private void beginEditing() {
		String pageData = loadFile(getImportPath());
		if (pageData == null)
			return;
		isEditing = true;
		DynamicBuilderInputDefinition def = context.findInputDefinition(PAGE_EDITOR);
		def.setString(pageData);
		handleEditorVisibility();
	}

	private void cancelEditing() {
		isEditing = false;
		handleEditorVisibility();
	}

	private void doEditSave() {
		// Cleared before saving, so a later terminate does not write the same text a second time.
		isEditing = false;
		DynamicBuilderInputDefinition def = context.findInputDefinition(PAGE_EDITOR);
		saveFile(getImportPath(), def.getString());
		handleEditorVisibility();
	}

	/**
	 * Recomputes importPath and sets the edit controls. With no editable path all three are
	 * hidden. In edit mode the toggle reads Cancel and Save and the editor are shown. Otherwise
	 * the toggle reads Edit, and Save and the editor are hidden.
	 */
	private void handleEditorVisibility() {
		importPath = getImportPath();
		boolean canEdit = importPath != null;

		if (!canEdit) {
			// Hide controls for editing
			DynamicBuilderInputDefinition def;
			def = context.findInputDefinition(EDIT_PAGE_BUTTON);
			def.setVisible(false);
			def = context.findInputDefinition(EDIT_SAVE_BUTTON);
			def.setVisible(false);	
			def = context.findInputDefinition(PAGE_EDITOR);
			if (def != null)
				def.setVisible(false);
		}
		else {
			if (isEditing) {
				// Show cancel and save
				DynamicBuilderInputDefinition def;
				def = context.findInputDefinition(EDIT_PAGE_BUTTON);
				// change edit page to cancel edit
				def.setArgument("label", CANCEL_EDIT_LABEL);
				def = context.findInputDefinition(EDIT_SAVE_BUTTON);
				def.setVisible(true);
				def = context.findInputDefinition(PAGE_EDITOR);
				if (def != null)
					def.setVisible(true);
			}
			else {
				// Show edit button
				DynamicBuilderInputDefinition def;
				def = context.findInputDefinition(EDIT_PAGE_BUTTON);
				// change cancel edit back to edit page
				def.setArgument("label", START_EDIT_LABEL);
				def.setVisible(true);
				def = context.findInputDefinition(EDIT_SAVE_BUTTON);
				def.setVisible(false);	
				def = context.findInputDefinition(PAGE_EDITOR);
				if (def != null)
					def.setVisible(false);
			}
		}
	}

	/**
	 * Returns an absolute path only when the URL input is non-empty, does not parse as a
	 * java.net.URL, and names a writable file; any exception yields null.
	 */
	private String getImportPath() {
		try {
			// Should not try to use
			// a) URLs (protocols like "http:")
			// b) Read-only files
			String fileName = getString(STATICS.URL, null);
			if (fileName == null || fileName.length() == 0)
				return null;
			boolean isURL = false;
			try {
				new java.net.URL(fileName);
				isURL = true;
			} catch (MalformedURLException mue) {
				/* nop */
			}
			if (isURL)
				return null;
	
			// See if it is an absolute path
			String rootDir = BSConfig.getHtmlRootDir();
			java.io.File fullPath = new java.io.File(fileName);
			// A relative or missing path is resolved under the HTML root, with a separator added
			// unless the name already starts with one; for example pages/a.html becomes the root,
			// a separator, then pages/a.html.
			if (!fullPath.isAbsolute() || !fullPath.exists()) {
				if (!fileName.startsWith("/") && !fileName.startsWith("\\"))
					rootDir += File.separator;
				fileName = rootDir + fileName;
				fullPath = new java.io.File(fileName);
			}
	
			// File.canWrite is false for a file that does not exist, so a missing file cannot be
			// edited.
			if (!fullPath.canWrite())
				return null;
	
			return fullPath.getAbsolutePath();
		}
		catch (Exception ex) {
			return null;
		}
	}
	
    /**
     * Parses the file with HTMLImporter and writes each child element of the returned document as
     * HTML into one string, so the text of the element that holds them is not included.
     */
    private String loadFile(String path) {
    	String data = "";
   		try {
	    	StringWriter sw = new StringWriter();
	   		HTMLImporter h = new HTMLImporter();
	        h.setURL(path);
	        h.setEncoding(getEncoding(null));
	        h.invoke();
	        IXml html = h.getDocument();
	        for (IXml child = html.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
	        	child.writeHtml(sw);
	        data = sw.toString();
   		}
		catch (Exception ex) {
			return null;
		}
        // Null is returned when loading fails.
        return data;
    }
	
    /**
     * Creates any missing parent directories and the file, then writes data in the Encoding input,
     * or in UTF-8 when that input is empty. Errors are reported on the context, and the resource
     * is refreshed whether or not the write succeeded.
     */
    private void saveFile(String path, String data) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null)
					parent.mkdirs();
				file.createNewFile();
			}
	
			FileOutputStream fos = new FileOutputStream(path);
			try {
			String encoding = getEncoding("UTF-8");
			OutputStreamWriter osw = new OutputStreamWriter(fos, encoding);
			osw.write(data);
			osw.flush();
			osw.close();
			} finally {
				// Closes the stream even when writing throws before osw is closed.
				fos.close();
			}
		}		
		catch(Exception ex) {
			context.setError(UIRes.res("ImportedPageCoordinator.Cannot_save_38")).addThrowable(ex); 
			ex.printStackTrace();
		}
		finally {
			DesignerContext.refreshResource(path);
		}
	}
	
	/**
	 * A null or empty message removes the _Warning input; a non-empty one creates the input if
	 * needed and stores the message in it, hidden.
	 */
	private void warn(String msg) {
		DynamicBuilderInputDefinition def = context.findInputDefinition("_Warning");
		if (def != null && (msg == null || msg.length() == 0)) {
			def.setString("");
			context.removeInputDefinition("_Warning");
			return;		
		}
		else if (msg == null || msg.length() == 0) {
			return;
		}
		else if (def == null) {
			def = context.addInputDefinition("_Warning", "", "_Warning", 0, 0);
		}		
		def.setVisible(false); // this keeps it from being rendered
		def.setString(msg);
	}

	/**
	 * Prints an input's value chosen by its type code: 2 boolean, 0 string, 1 XML, 3 object; any
	 * other code prints null.
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null";
		if (def.getType() == 2)
			value = new Boolean(def.getBoolean());
		else if (def.getType() == 0)
			value = def.getString();
		else if (def.getType() == 1)
			value = def.getXml();
		else if (def.getType() == 3)
			value = def.getObject();
		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}
	
	/**
	 * Prints every definition in builderInputDefs through dumpInput, under the given heading.
	 */
	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();
		while(i.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			dumpInput("  ", def);
		}
	}
}
