/*
 * Converts a page builder call into an imported-page builder call. The page's markup is written to
 * an HTML file the user picks under the configured HTML root, and the call is pointed at that file
 * by a root-relative URL. The default conversion runs last, after the file is written and the
 * ImportedPage wrapper has its URL and design-time flag set.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.Dialogs;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class PageToImportedPageBuilderConverter extends DefaultBuilderCallConverter {

	public PageToImportedPageBuilderConverter() {
		super();
	}
	public void convert (BuilderCall call, String builderDefID, GeneratedModelContext generatedModelContext) {
		BuilderInputs builderInputs = call.getBuilderInputs();
        Page page = new Page(null, null);
        page.setBuilderInputs(builderInputs);
        ImportedPage importedPage = new ImportedPage(null, null);
        importedPage.setBuilderInputs(builderInputs);
        String pageData = page.getPageData();
        // A page with no data still produces a file, written empty.
        if (pageData == null) {
        	pageData = "";
        }
        String htmlRoot = BSConfig.getHtmlRootDir();
        File htmlRootFile = new File(htmlRoot);
        	// The suggested file name is the Name input, or a default prefix plus the call ID when
        	// Name is absent, with .html appended.
        	String name =
        		builderInputs.getString(
        			"Name",
        			Messages.getString(
        				"PageToImportedPageBuilderConverter.DefaultPageNamePrefix")
        				+ call.getBuilderCallID())
        		+ ".html";
        	File probablyShouldNotExist = new File(htmlRootFile, name);
        	/*put up a dialog to make sure*/
        	
        	File htmlFile = Dialogs.showFileDialog(Messages.getString("PageToImportedPageBuilderConverter.ChooseLocationDialogTitle"),
        			probablyShouldNotExist,
        			1, new String[] {"*.html "}, null);
        	try {
				String rootPath = htmlRootFile.getCanonicalPath();
				String filePath = htmlFile.getCanonicalPath();
				// The chosen file must lie strictly inside the root. With root /web and file
				// /web/pages/a.html the URL becomes pages/a.html, while the root itself or any
				// outside path is rejected.
				if (!filePath.startsWith(rootPath + File.separator)) {
					throw new IllegalArgumentException("File is not under the HTML root: " + filePath);
				}
				String url = filePath.substring(rootPath.length()+1);
				url = url.replace(File.separatorChar, '/');
        		FileOutputStream fos = new FileOutputStream(htmlFile);
        		try {
        			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
        			osw.write(pageData);
        			osw.close();
        		} finally {
        			fos.close();
        		}
        		importedPage.setURL(url);
        		importedPage.setDesignTimeImport(false);
			} catch (Exception e) {
				// Any failure in this block, including the root check or a write error, is
				// rethrown as a WrappedException, so super.convert is never reached.
				throw new WrappedException (e);
			}
        
        super.convert(call, builderDefID, generatedModelContext);
	}

}
