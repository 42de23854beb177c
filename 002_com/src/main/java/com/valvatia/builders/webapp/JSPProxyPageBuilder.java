/*
 * Wraps a JSP file on disk in a guard that calls JSPProxyPage.include with the model, action and
 * profile, rewriting the file only when it does not already start with exactly that guard. An
 * existing guard is removed first, so repeated runs replace it instead of nesting it. With
 * DoImport set, the unwrapped body is parsed as HTML and becomes the contents of a new page named
 * by the Name input. Missing files, read failures and parse failures are reported as builder
 * errors.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JSPProxyPageBuilder implements WebAppBuilder, IExemplar {

	/**
	 * The guard takes exactly one line and SUFFIX begins with a newline; the unwrapping in
	 * doBuilderCall depends on both, cutting at the first newline and at the last SUFFIX.
	 */
	private static final String PFX_START =
		"<% if (!com.valvatia.methods.JSPProxyPage.include(config, request, response, \"";
	private static final String PFX_END = "\")) { %>\n";
	private static final String SUFFIX = "\n<% } %>";

	@Override
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
		BuilderInputs builderInputs) {

		String name = builderInputs.getString("Name", "JSPProxyPage");
		String fileName = builderInputs.getString("FileName", null);
		genContext.addDependency("File", fileName);

		String rootDir = BSConfig.getHtmlRootDir();
		File fullPath = new File(fileName);

		//
		// Locate the file.
		// Return an error message if it cannot be found.
		//
		if ( !fullPath.isAbsolute() ||
		     !fullPath.exists() ) {

		    // A relative name, or an absolute one that does not exist, is resolved against the
		    // HTML root. Example: root /web and name pages/a.jsp give /web/pages/a.jsp where the
		    // separator is /; a name starting with a slash or backslash is appended without an
		    // added separator.
		    if ( !fileName.startsWith("/") &&
		         !fileName.startsWith("\\") ) {
		        rootDir = rootDir + File.separator;
		    }
		    fileName = rootDir + fileName;

		    fullPath = new File(fileName);
		}


		// A missing file is reported but processing goes on; the read below then throws and the
		// IOException handler adds a second error.
		if ( !fullPath.exists() ) {
		    // file not found; report an error
		    builderCall.addMessage(
		        BuilderCall.SEVERITY_ERROR,
		        "JSP file "+fileName+" not found");
		}

		String model = webApp.getModelName();
		String action = builderInputs.getString("Action", name);
		String profile = builderInputs.getString("ProfileName", null);
		boolean doImport = builderInputs.getBoolean("DoImport", false);

		String pfx = getPrefix(action, model, profile);

		IXml pageContents = null;
		try {
			String contents = readFile(fileName);
			String innerContents = contents;
			boolean needToWrite = true;

			// An exact match means the file already carries this guard, so it is not rewritten;
			// the body is still extracted below for import.
			if (contents.startsWith(pfx)) {
				needToWrite = false;
			}
			if (contents.startsWith(PFX_START)) {
				//
				//	already a proxy page out there so let's pull out
				//	the body
				//
				int start = contents.indexOf('\n');
				int stop = contents.lastIndexOf(SUFFIX);
				if (stop <= start) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "JSP file "+fileName+" has no closing guard");
					return;
				}
				innerContents = contents.substring(start+1, stop);
			}	
			contents = StringUtil.strcat(pfx, innerContents, SUFFIX);
			if (needToWrite) {
				writeFile(fileName, contents);
			}
			if (doImport) {
				// Wrapping the body in a contents element lets fragments with several top-level
				// nodes parse as one document.
				pageContents = XmlUtil.parseHtml("<contents>"+innerContents+"</contents>");
			}
		} catch (IOException ioe) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(
				Messages.getString("JSPProxyPageBuilder.Unable_to_access_file__16"),
				fileName));
		} catch (ParserException pe) {
			
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
				Messages.getString("JSPProxyPageBuilder.Unexpected_JSP_page_parsing_error_17"));
		}

		//
		//	Create the page if we have parsable content.
		//
		if ((doImport) && (pageContents != null)) {
			// The new page's existing children are removed and replaced by the parsed content.
			Page newPage = webApp.addPage(name);
		
			//
			//	set the contents
			//
			IXml contents = newPage.getContents();
			contents.removeChildren();
			contents.copyContent(pageContents);

		}

    }

	/**
	 * Example: model m, action A and profile p give the guard ending in include(config, request,
	 * response, "m", "A", "p")) { %> and a newline.
	 */
	private String getPrefix(String action, String model, String profile) {

		return StringUtil.strcat(PFX_START, model, "\", \"", action, "\", \"", profile, PFX_END);

	}


	/**
	 * Appends "\n" after every line read, so line endings become "\n" and non-empty content always
	 * ends with a newline, which the guard offsets in doBuilderCall rely on.
	 */
	private String readFile(String fileName) throws IOException {
		String contents = "";
		FileReader fileReader = new FileReader(fileName);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			contents = StringUtil.strcat(contents, line, "\n");
		}
		bufferedReader.close();
		fileReader.close();
		return contents;
	}
	
	private void writeFile(String fileName, String contents) throws IOException {

		FileWriter fileWriter = new FileWriter(fileName);
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
		bufferedWriter.write(contents.toCharArray());
		bufferedWriter.close();
		fileWriter.close();

	}

	@Override
	public Object newInstance() {
		return new JSPProxyPageBuilder();
	}
}
