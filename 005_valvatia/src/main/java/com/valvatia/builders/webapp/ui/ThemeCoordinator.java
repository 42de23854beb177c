/*
 * Provides the designer-side logic for a theme builder call: it shows or hides inputs depending on
 * the OverrideThemeProperties toggle, exports the current settings as a theme XML file, and builds
 * one combined CSS file from the style sheets the theme and the web app's pages use.
 * initializeInputs must run first, because it caches the input handles in defs that every other
 * method reads. processInputChange then sends each edited input to hideShow, exportThemeFile or
 * createCombined. The combined-sheet path goes createCombined → buildLists → writeCombinedCSSFile
 * → copyResource, and these share currentTheme and combinedCSSFilename as instance state.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ThemeBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.structures.DynamicTheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemeCoordinator extends WebAppBaseCoordinator {
	
	/**
	 * Holds handles to this builder's inputs, looked up by name in initializeInputs; each field
	 * stays null until that call.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition themeFile;
		DynamicBuilderInputDefinition overrideThemeProperties;
		DynamicBuilderInputDefinition exportThemeFile;
		DynamicBuilderInputDefinition additionalValues;
		DynamicBuilderInputDefinition createCombinedStyleSheet;
		DynamicBuilderInputDefinition combinedStyleSheetOverride;
	}

	InputDefinitions defs = new InputDefinitions();
	/**
	 * Records whether ThemeFile was edited in this session; hideShow uses it to choose which of
	 * the two combined-sheet inputs to hide.
	 */
	private boolean themeFileChanged = false;
	
	private static final String URL_PAREN = "url(";
	private static final String AT_IMPORT = "@import";
	private static final String DOT_CSS = ".css";
	private static final String COMBINED = "Combined";
	private static final String STYLE_SHEET = "StyleSheet";
	private static final String STYLE_SHEET2 = "Style_Sheet";
	private static final String STYLE_FILE = "StyleFile";
	private static final String QUOTECHAR = "\"";
	private static final String QUOTECHAR2 = "'";
	
	/**
	 * Inputs listed here stay visible whatever the override toggle says; hideShow shows or hides
	 * every other input to match the toggle.
	 */
	public static Set<String> fileDisplayedFields;
	
	static {
		// all of the fields that are displayed, even if override is false.
		Set<String> names = new HashSet<String>();
		names.add("Name");
		names.add("OverrideThemeProperties");
		names.add("ThemeFile");
		names.add("BuilderCallCategory");
		names.add("BuilderCallComment");
		names.add("BuilderCallEnabled");
		fileDisplayedFields = names;
	}
	
	/**
	 * Resolved once, when the class loads; every path check and written file in this class is
	 * relative to this directory.
	 */
	private static final File htmlRootDirFile = new File(BSConfig.getHtmlRootDir());
	/**
	 * Set by createCombined just before buildLists runs, and read there to fill in blank
	 * style-sheet inputs.
	 */
	private Theme currentTheme;
	/**
	 * Holds a path relative to the HTML root that starts with a slash, such as "/css/all.css";
	 * writeCombinedCSSFile and makeRelativeName both read it, so createCombined must set it first.
	 */
	private String combinedCSSFilename; // this will be relative
	
	public String initializeInputs(boolean isNewBuilderCall) {
		
		// The handles must be cached before hideShow runs, because hideShow reads
		// defs.overrideThemeProperties straight away.
		defs.name = context.findInputDefinition("Name");
		defs.themeFile = context.findInputDefinition("ThemeFile");
		defs.overrideThemeProperties = context.findInputDefinition("OverrideThemeProperties");
		defs.exportThemeFile = context.findInputDefinition("ExportThemeFile");
		defs.additionalValues = context.findInputDefinition("AdditionalValues");
		defs.createCombinedStyleSheet = context.findInputDefinition("CreateCombinedStyleSheet");
		defs.combinedStyleSheetOverride = context.findInputDefinition("CombinedStyleSheetOverride");
		
		addOverrideProperties();
		
		themeFileChanged = false;
		hideShow();
		
		return null;
		
	}
	
	/**
	 * Returns true only for the four input names handled below; any other input is left alone and
	 * reported as unhandled.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		boolean result = false;
		String chName = changed.getName().intern();
		if (chName.equals("OverrideThemeProperties")) {
			hideShow();
			result = true;
		} else if (chName.equals("ExportThemeFile")) {
			// Editing the export filename writes the theme file at once, not when the builder call
			// is saved.
			exportThemeFile();
			result = true;
		} else if (chName.equals("CreateCombinedStyleSheet")) {
			createCombined(changed);
			result = true;
		} else if (chName.equals("ThemeFile")) {
			themeFileChanged = true;
			hideShow();
			result = true;
		}
		return result;
	}
	
	private void hideShow() {
		// The loop makes every builder input outside fileDisplayedFields visible or hidden to
		// match this one toggle.
		boolean enableOverride = defs.overrideThemeProperties.getBoolean();
		BuilderDef builderDef = context.getBuilderDef();
		List inputDefinitons = builderDef.getInputDefinitons();
		for (Iterator iterator = inputDefinitons.iterator(); iterator.hasNext();) {
			BuilderInputDefinition biDef = (BuilderInputDefinition) iterator.next();
			String biName = biDef.getName();
			if (!fileDisplayedFields.contains(biName)) {
				context.findInputDefinition(biName).setVisible(enableOverride);
			}
		}
		
		// After the loop has shown everything, exactly one of the pair is hidden again:
		// CreateCombinedStyleSheet once ThemeFile has changed, otherwise
		// CreateCombinedStyleSheetAlternative.
		if (enableOverride) {
			String hidewhich = themeFileChanged ? "CreateCombinedStyleSheet" : 
															"CreateCombinedStyleSheetAlternative";
			context.findInputDefinition(hidewhich).setVisible(false);
		}
		
	}

	/**
	 * Returns false and leaves the inputs untouched when the name is empty, when it falls outside
	 * the HTML root, when the user cancels the dialog, or when writing fails.
	 */
	private boolean createCombined(DynamicBuilderInputDefinition changed) {
		combinedCSSFilename = changed.getInputEditor().getStringData();
		if (combinedCSSFilename == null || combinedCSSFilename.length() == 0) {
			return false;
		} else {
			
			// now, do a bit of processing to make the filename relative.
			if (!combinedCSSFilename.endsWith(DOT_CSS)) {
				// A name typed without the extension gets one, so "combined" becomes
				// "combined.css".
				combinedCSSFilename = combinedCSSFilename + DOT_CSS;
			}
			
			try {
				// A path that is not absolute resolves against the process working directory. Only
				// a result inside the HTML root is accepted; for example, root /srv/html and file
				// /srv/html/css/all.css give "/css/all.css".
				File file = new File(combinedCSSFilename);
				String fileStr = file.getCanonicalPath();
				String homeStr = htmlRootDirFile.getCanonicalPath();
				if (!fileStr.startsWith(homeStr)) {
					throw new IOException(fileStr);
				}
				combinedCSSFilename = fileStr.substring(homeStr.length());
				combinedCSSFilename = combinedCSSFilename.replace('\\', '/');
			} catch (IOException e) {
				String msg = StringUtil.printf(
					Messages.getString("ThemeCoordinator.6"), //$NON-NLS-1$
					combinedCSSFilename);
				context.getDesigner().openInformation(Messages.getString("ThemeCoordinator.7"), msg); //$NON-NLS-1$
				return false;
			}
			
			boolean additionalOnesAdded = false;
			
			Set<String> sheetsReferencedInBuilderCall = new HashSet<String>();
			Set<String> sheetsUsedAndReferenced = new HashSet<String>();
			Map<String, String> sheetsUsedButNotReferenced = new HashMap<String, String>();
		
			currentTheme = (Theme) getWebApp().getProperty("valvatia.Theme");
			buildLists(sheetsReferencedInBuilderCall, sheetsUsedAndReferenced, sheetsUsedButNotReferenced);
			
			// Sheets that pages load but the theme never names are offered in a checkbox dialog;
			// the flags returned line up with choices by index.
			if (sheetsUsedButNotReferenced.size() > 0) {
				String[] choices = new String[sheetsUsedButNotReferenced.size()];
				sheetsUsedButNotReferenced.values().toArray(choices);
				boolean[] alsoInclude = context.getDesigner().openCheckboxListMessageDialog(
						Messages.getString("ThemeCoordinator.0"), //$NON-NLS-1$
						Messages.getString("ThemeCoordinator.1"),  //$NON-NLS-1$
						choices, 
						null);
				// A null result means the dialog was cancelled, and the whole operation stops
				// before anything is written.
				if (alsoInclude == null) {
					return false;
				} else {
					for (int i=0; i < alsoInclude.length; i++) {
						if (alsoInclude[i]) {
							sheetsUsedAndReferenced.add(choices[i]);
							additionalOnesAdded = true;
						}
					}
				}
			}

			Set<String> sheetsWritten = new HashSet<String>();
			boolean result = writeCombinedCSSFile(sheetsUsedAndReferenced, sheetsWritten);
			
			if (result) {
				// The combined sheet's path is stored first; then every sheet that was copied into
				// it is wrapped in square brackets wherever the builder inputs or AdditionalValues
				// name it.
				defs.combinedStyleSheetOverride.setString(combinedCSSFilename);
			
				for (Iterator iterator = builderInputDefs.iterator(); iterator.hasNext();) {
					DynamicBuilderInputDefinition input = (DynamicBuilderInputDefinition) iterator.next();					
					String name = input.getName();
					if (name != null && isStyleSheetSetting(name) && name.indexOf(COMBINED) == -1) {
						String value = input.getString(); // maybe blank
						if (value == null || value.length() == 0) {
							value = currentTheme.getString(name);
						}
						
						// sheetsWritten holds root-relative canonical names, so only values
						// spelled exactly that way get bracketed.
						if (sheetsWritten.contains(value)) {
							String bracketedValue = StringUtil.strcat("[", value, "]"); //$NON-NLS-1$ //$NON-NLS-2$
							input.setString(bracketedValue);
						}
					}
				}
				
				IXml addl = defs.additionalValues.getXml();
				if (addl != null) {
					for (IXml node = addl.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
						String valName = node.getText("Name");
						if (isStyleSheetSetting(valName)) {
							String value = node.getText("Value"); // maybe blank
							if (value == null || value.length() == 0) {
								value = currentTheme.getString(valName);
							}
							if (sheetsWritten.contains(value)) {
								String bracketedValue = StringUtil.strcat("[", value, "]"); //$NON-NLS-1$ //$NON-NLS-2$
								node.setText("Value", bracketedValue);
							}
						}
					}
					
					defs.additionalValues.setXml(addl);
				}
				
				// The extra notice appears only when the user picked at least one sheet from the
				// dialog.
				if (additionalOnesAdded) {
					String message = Messages.getString("ThemeCoordinator.2"); //$NON-NLS-1$
					message = StringUtil.printf(message, combinedCSSFilename);
					context.getDesigner().openInformation(Messages.getString("ThemeCoordinator.3"), message); //$NON-NLS-1$
				}
			}
			
			return result;
		}
	}

	/** 
	 * builds the list for this CreateCombined call.
	 * @param sheetsReferencedInTheme - this will maintain the sheets specified in the theme, 
	 * so they can be matched against  the sheets loaded in the pages.
	 *  
	 * @param sheetsUsedAndReferenced - style sheets used by the webapp and referenced in the theme.
	 * 
	 * @param sheetsUsedButNotReferenced - style sheets found in the webapp, but not found on the
	 * theme. At return, this map will be keyed by the xml safe names, but values will point to the 
	 * actual values.
	 */
	private void buildLists (Set<String> sheetsReferencedInTheme, 
				Set<String> sheetsUsedAndReferenced, Map<String, String> sheetsUsedButNotReferenced) {
		
		// Collects the setting names already covered by inputs or XML, so the theme-default pass
		// below does not add them twice.
		List<String> themeEntries = new ArrayList<String>();
		
		// first, get combination of xml and theme
		for (Iterator iterator = builderInputDefs.iterator(); iterator.hasNext();) {
			
			DynamicBuilderInputDefinition input = (DynamicBuilderInputDefinition) iterator.next();
			String name = input.getName();
			// Names that contain "Combined" are skipped, so the combined sheet's own setting is
			// never gathered as a source.
			if (name != null && isStyleSheetSetting(name) && name.indexOf(COMBINED) == -1) {
				String value = input.getString(); // maybe blank
				if (value == null || value.length() == 0) {
					value = currentTheme.getString(name);
				}
				if (isSaveableValue(value)) {
					sheetsReferencedInTheme.add(value);
					themeEntries.add(name);
				}
			}
		}
		
		IXml addl = defs.additionalValues.getXml();
		if (addl != null) {
			for (IXml node = addl.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
				String valName = node.getText("Name");
				if (isStyleSheetSetting(valName)) {
					String value = node.getText("Value"); // maybe blank
					if (value == null || value.length() == 0) {
						value = currentTheme.getString(valName);
					}
					if (isSaveableValue(value)) {
						sheetsReferencedInTheme.add(value);
						themeEntries.add(valName);
					}
				}
			}
		}
		
		// add the values specified in the non-overridden theme
		List<String> themeEntryNames = currentTheme.getNames();
		// Any theme style-sheet entry not yet covered is appended to the AdditionalValues XML.
		// This turns theme defaults into explicit values in the builder call, and the XML is
		// created if it is absent.
		for (Iterator iterator = themeEntryNames.iterator(); iterator.hasNext();) {
			String themeEntryName = (String) iterator.next();
			if (isStyleSheetSetting(themeEntryName) && !themeEntries.contains(themeEntryName)) {
				String value = currentTheme.getString(themeEntryName);
				if (isSaveableValue(value)) {
					if (addl == null) {
						addl = XmlUtil.create("AdditonalValues");
					}
					defs.additionalValues.setXml(addl);
					IXml child = addl.addChildElement("ThemValue");
					child.addChildWithText("Name", themeEntryName);
					child.addChildWithText("Value", value);
					
					sheetsReferencedInTheme.add(value);
					themeEntries.add(themeEntryName);
					
				}
			}
		}
		
		// now, get the style sheets used in the pages, and cross reference them.
		Iterator<Page> pages = getWebApp().getPages();
		Page page;
		// The loop runs until the page iterator returns null, and never calls hasNext.
		while ((page = pages.next()) != null) {
			Collection<String> sheets = page.getStyleSheets();
			for (String sheet : sheets) {
				if (isSaveableValue(sheet)) {
					// A page's sheet counts as referenced only when its string equals a theme
					// value exactly; any other sheet goes into the map keyed by its XML-safe name,
					// so two sheets with the same safe name keep only the last one.
					if (sheetsReferencedInTheme.contains(sheet)) {
						sheetsUsedAndReferenced.add(sheet);
					} else {
						String xmlSheet = StringUtil.getSafeXMLName(sheet);
						sheetsUsedButNotReferenced.put(xmlSheet, sheet);
					}
				}
			}
		}
	}
	
	/**
	 * Rejects null, empty, any value ending in "blank.css", and anything that contains ".js"
	 * anywhere. For example, "x.jsp.css" is rejected.
	 */
	private static boolean isSaveableValue(String value) {
		if (value == null || value.length() == 0 || value.endsWith("blank.css") || value.indexOf(".js") != -1) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Matches by substring, so "HeaderStyleSheet", "MainStyleFile" and "Print_Style_Sheet2" all
	 * count.
	 */
	private static boolean isStyleSheetSetting(String name) {

		if (name.indexOf(STYLE_SHEET) >= 0) {
			return true;
		}

		if (name.indexOf(STYLE_FILE) >= 0) {
			return true;
		}
		
		if (name.indexOf(STYLE_SHEET2) >= 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Every sheet is read and copied into memory before the output file is opened, so a single
	 * missing or out-of-root sheet aborts the write and leaves any existing file untouched.
	 */
	private boolean writeCombinedCSSFile(Set<String> sheetsUsed, Set<String> sheetsWritten) {

		if (combinedCSSFilename == null || combinedCSSFilename.length() == 0) {
			return false;
		} else {
			List<String> errors = new ArrayList<String>();
			StringBuffer buffer = new StringBuffer();
			for (Iterator iterator = sheetsUsed.iterator(); iterator.hasNext();) {
				String sheet = (String) iterator.next();
				copyResource(buffer, htmlRootDirFile, sheet, sheetsWritten, errors);
			}

			if (!errors.isEmpty()) {
				String errorText = Messages.getString("ThemeCoordinator.10"); //$NON-NLS-1$
				for (Iterator<String> iterator = errors.iterator(); iterator.hasNext();) {
					String err = iterator.next();
					errorText = StringUtil.strcat(errorText, err, "\n"); //$NON-NLS-1$
				}
				context.getDesigner().openError(Messages.getString("ThemeCoordinator.12"), errorText); //$NON-NLS-1$
				return false;
			}
			
			// The relative combinedCSSFilename is resolved against the HTML root, and FileWriter
			// replaces any file already there.
			File outputFile = new File(htmlRootDirFile, combinedCSSFilename);

			FileWriter writer = null;
			try {
				writer = new FileWriter(outputFile);
				// The header lists the canonical name of every inserted sheet, including those
				// pulled in through @import, between two marker comments.
				writer.write("/* Sheets Written */\n"); //$NON-NLS-1$
				for (Iterator<String> iterator = sheetsWritten.iterator(); iterator.hasNext();) {
					String writtenSheet = iterator.next();
					writer.write("/* "); //$NON-NLS-1$
					writer.write(writtenSheet);
					writer.write("*/\n"); //$NON-NLS-1$
				}
				writer.write("/* Sheets Written */\n\n"); //$NON-NLS-1$
				writer.write(buffer.toString());
				writer.flush();
				context.getDesigner().refreshWorkspace(outputFile.getAbsolutePath());
				return true;
			} catch (IOException e) {
				String msg = StringUtil.printf(
						Messages.getString("ThemeCoordinator.17"), //$NON-NLS-1$
						combinedCSSFilename);
				context.getDesigner().openError(Messages.getString("ThemeCoordinator.18"), msg); //$NON-NLS-1$
				return false;
			} finally {
				try {
					if (writer != null) {
						writer.close();	
					}
				} catch (IOException e) {
					// A failure while closing makes the method return false, even after a write
					// that otherwise succeeded.
					return false;
				}
			}
		}
	}
	
	// do recursion for imports.
	private void copyResource(StringBuffer buffer, File parent, String sheet, 
					Set<String> sheetsWritten, List<String> errors) {

		// Empty names and blank.css contribute nothing and record no error.
		if (sheet == null || sheet.length() == 0 || sheet.endsWith("blank.css")) {
			return;
		}
		
		File file = new File(parent, sheet);
		if (!file.exists()) {
			String msg = StringUtil.printf(
					Messages.getString("ThemeCoordinator.19"), //$NON-NLS-1$
					sheet);
			errors.add(msg);
			return;
		}

		String canonicalSheet = sheet;
		File parentFile = parent;
		
		canonicalSheet = makeCanonicalName(parent, sheet, errors);
		// A null result means the sheet is outside the HTML root or could not be resolved; the
		// error is already in the list.
		if (canonicalSheet == null) return;
			
		// Later @import and url() paths in this sheet resolve against this sheet's own directory,
		// not the root.
		parentFile = file.getParentFile();

		// Adding to sheetsWritten before reading does two jobs: a sheet imported twice is inserted
		// only once, and a cycle of imports ends instead of recursing forever.
		if (!sheetsWritten.add(canonicalSheet)) {
			return;
		}
		
		buffer.append("/* Inserting ").append(canonicalSheet); //$NON-NLS-1$
		buffer.append(" */\n"); //$NON-NLS-1$
		
		Reader fileReader = null;
        BufferedReader reader = null;
        
        try {

        	fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            String line;

            while( (line = reader.readLine()) != null) {
            
            	String lowerCaseLine = line.toLowerCase();
            	
            	// if this line begins with @import, then grab the stylesheet and copy that in.
            	int startPos = lowerCaseLine.indexOf(AT_IMPORT);
                if (startPos != -1) {
                	// An @import line is dropped from the output and replaced by the imported
                	// sheet's whole contents, inserted at this point. An @import that is not
                	// followed by "url(" and a ")" is simply dropped.
                	line = line.substring(startPos + AT_IMPORT.length()).trim();   // begins with url(
                	if (line.startsWith(URL_PAREN)) {
                		int endPos = line.indexOf(')');
                		if (endPos != -1) {
	                		line = line.substring(URL_PAREN.length(), endPos);
	                		line = removeSurroundingQuotes(line);
	                		copyResource(buffer, parentFile, line, sheetsWritten, errors);
                		}
                	}
                	continue;
                }
                
                // if there's an URL somewhere else, convert it so it's relative to the file we're writing.
                int urlStart = lowerCaseLine.indexOf(URL_PAREN);
                // Only the first url( on a line is rewritten. The path is made root-relative and
                // then relative to the combined file's location, so images still resolve after the
                // move.
                if (urlStart != -1) {
                	String beforeURL = line.substring(0, urlStart + URL_PAREN.length());
                	int endPos = line.indexOf(')', urlStart);
                	if (endPos != -1) {
                		String afterURL = line.substring(endPos);
	                	String replacementLine = line.substring(urlStart + URL_PAREN.length(), endPos);
	                	replacementLine = removeSurroundingQuotes(replacementLine);
	                	// A url that cannot be resolved leaves the line unchanged, but it also
	                	// adds an error, so the combined file will not be written.
	                	replacementLine = makeCanonicalName(parentFile, replacementLine, errors);
	                	replacementLine = makeRelativeName(replacementLine);
		                if (replacementLine != null) {
		                	line = StringUtil.strcat(beforeURL, replacementLine, afterURL);
		                }
                	}
                }
                
                buffer.append(line);
                buffer.append('\n');
            }
        } catch (FileNotFoundException e) {
			String msg = StringUtil.printf(Messages.getString("ThemeCoordinator.23"), sheet); //$NON-NLS-1$
			errors.add(msg);
			return;
		} catch (IOException e) {
			String msg = StringUtil.printf(Messages.getString("ThemeCoordinator.24"), sheet); //$NON-NLS-1$
			errors.add(msg);
			return;
		} finally {
        	try {
        		if (reader != null) {
                     reader.close();
        		}
        		if (fileReader != null) {
        			fileReader.close();
        		}
        	} catch (IOException e) {}
        }
	}
	
	/**
	 * Walks the tokens of combinedCSSFilename split on "/", skipping the last one. A matching
	 * leading directory is stripped from fileName, and each mismatch prepends ".." and then "../".
	 * If the tokens are "css" and "all.css", then "/img/a.png" becomes "../img/a.png".
	 */
	private String makeRelativeName(String fileName) {
		
		if (fileName == null) {
			return null;
		}
		
		String prependStr = ".."; //$NON-NLS-1$

		String[] dirs = StringUtil.tokenize(combinedCSSFilename, "/", false); //$NON-NLS-1$
		for (int i=0; i < dirs.length - 1; i++) {
			String dir = dirs[i];
			if (fileName.startsWith("/" + dir)) { //$NON-NLS-1$
				fileName = fileName.substring(dir.length() + 1);
			} else {
				fileName = prependStr + fileName;
				prependStr = "../"; //$NON-NLS-1$
			}
		}
		return fileName;
	}
	
	/**
	 * Only one matching pair of double or single quotes is removed, and only when it wraps the
	 * whole trimmed text: "'a.png'" becomes a.png, while "'a.png\"" is returned trimmed but still
	 * quoted.
	 */
	private String removeSurroundingQuotes(String line) {

		line = line.trim();
		if (((line.startsWith(QUOTECHAR) && line.endsWith(QUOTECHAR)) || 
			(line.startsWith(QUOTECHAR2) && line.endsWith(QUOTECHAR2)))) {
			
			line = line.substring(1, line.length() - 1).trim();
		}
		return line;
	}
	
	/**
	 * Resolves fileName against parent and returns its path under the HTML root, with a leading
	 * slash and forward slashes. It returns null and records an error when the path cannot be
	 * resolved or lies outside the root.
	 */
	private String makeCanonicalName(File parent, String fileName, List<String> errors) {
		
		File sheetFile = new File(parent, fileName);
		String fileStr;
		String homeStr;
		try {
			fileStr = sheetFile.getCanonicalPath();
			homeStr = htmlRootDirFile.getCanonicalPath();
		} catch (IOException e) {
			String msg = StringUtil.printf(Messages.getString("ThemeCoordinator.21"), fileName); //$NON-NLS-1$
			errors.add(msg);
			return null;
		}
		if (!fileStr.startsWith(homeStr)) {
			String msg = StringUtil.printf(Messages.getString("ThemeCoordinator.20"), fileName); //$NON-NLS-1$
			errors.add(msg);
			return null;
		}
		String canonicalSheet = fileStr.substring(homeStr.length());
		canonicalSheet = canonicalSheet.replace('\\', '/');

		
		return canonicalSheet;
	}
	
	/**
	 * Nothing happens when the export filename is empty.
	 */
	private void exportThemeFile() {
		String filename = defs.exportThemeFile.getString();

		if (filename != null && filename.length() != 0) {

			// The theme is built from the live input values, so settings that have not been saved
			// are included.
			DynamicTheme theme =
				ThemeBuilder.createTheme(null, new ThemeBuilder.ValueFetcher() {

					public String getString(String key) {
						DynamicBuilderInputDefinition inputDef =
							context.findInputDefinition(key);
						return inputDef != null ? inputDef.getString() : null;
					}

					public IXml getAdditonalValues() {
						return defs.additionalValues.getXml();
					}
				});

			String exportToFileName = getBaseFileName(filename);

			IXml data = theme.getData();

			String baseFile = defs.themeFile.getString();
			if (baseFile != null && baseFile.length() != 0) {

				File themeFile = new File(filename);
				// When the export overwrites the base theme itself, the base is replaced by what
				// that existing file extends. If the names still match, "extends" is blanked, so a
				// theme never names itself as its base.
				if (themeFile.exists()
					&& StringUtil.equals(exportToFileName, baseFile))
					baseFile = getBaseTheme(themeFile);

				if (StringUtil.equals(exportToFileName, baseFile))
					baseFile = "";
				data.setAttribute("extends", baseFile);
			}

			String contents = XmlUtil.prettyPrint(data);

			OutputStreamWriter osWriter = null;
			OutputStream fos = null;
			
			try {
				File file = new File(filename);
				File parentFile = file.getParentFile();
				// When the filename has no parent directory, nothing is written and ThemeFile
				// stays unchanged.
				if (parentFile != null) {
					parentFile.mkdirs();

					fos = new FileOutputStream(file);
					osWriter = new OutputStreamWriter(fos, "UTF-8");
					osWriter.write(contents);
					// After a successful write, ThemeFile points at the exported file, and the
					// inputs are shown or hidden again.
					defs.themeFile.setString(exportToFileName);
					hideShow();
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					if (osWriter != null)
						osWriter.close();
					if (fos != null)
						fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Strips the HTML root as plain text, with no canonical path, and switches to forward slashes.
	 * For example, root C:\html and C:\html\t\a.xml give "/t/a.xml"; a path outside the root is
	 * returned unchanged.
	 */
	protected String getBaseFileName(String filename) {
		
		
		String htmlRoot = BSConfig.getHtmlRootDir();
		if (filename.startsWith(htmlRoot)) {
			filename = filename.substring(htmlRoot.length());
			filename = filename.replace('\\', '/');
		}
		return filename;
	}
	
	/**
	 * Returns the "extends" attribute of the theme XML, or null when the file cannot be read or
	 * parsed.
	 */
	protected String getBaseTheme(File themeFile) {
		Reader reader = null;

		String extendsTheme = null;
		try {
			reader = new FileReader(themeFile);
			IXml themeXml = XmlUtil.parseXml(reader);
			extendsTheme = themeXml.getAttribute("extends");
		} catch (Throwable ex) {
			// an unreadable theme file has no base theme
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return extendsTheme;
	}
	
	/**
	 * Fills the ListData argument of the first cell editor of AdditionalValues with the web app's
	 * override property names, joined by commas, so ["Color","Font"] becomes "Color,Font". It
	 * expects the cellEditors argument to exist.
	 */
	private void addOverrideProperties() {
		Map args = defs.additionalValues.getArguments();
		IXml cellEditors = (IXml) args.get("cellEditors");
		IXml editor =
			cellEditors.getFirstChildElement();

		IXml listData =
			editor.findElement("Argument[@name=ListData]");
		
		// The argument element is created when missing, so the list data always has somewhere to
		// go.
		if (listData == null) {
			listData = editor.addChildElement("Argument");
			listData.setAttribute("name", "ListData");
		}

		Collection overrides = (Collection) getWebApp().getProperty("valvatia.ThemeOverrides");
		if (overrides != null) {
			StringBuffer propertyNames = new StringBuffer();
			for (Iterator iterator = overrides.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				propertyNames.append(name);
				if (iterator.hasNext())
					propertyNames.append(',');
			}
			
			listData.setText(propertyNames.toString());
		}
	}

	
	/**
	 * Has no body; this coordinator keeps no resources open between calls.
	 */
	public void terminate() {
	}

	
}
