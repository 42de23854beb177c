/*
 * Converts an imported-page builder call into a page builder call. The page is fetched with the
 * settings read from the call's inputs, serialized as HTML, and stored without its outermost tag
 * as the page data. The default conversion runs first. The Page and ImportedPage wrappers are both
 * bound to the same call inputs: one supplies the import settings and the other receives the
 * markup.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.IXml;

import java.io.StringWriter;

public class ImportedPageToPageBuilderConverter extends DefaultBuilderCallConverter {

	public ImportedPageToPageBuilderConverter() {
		super();
	}
	
	
	public void convert (BuilderCall call, String builderDefID, GeneratedModelContext generatedModelContext) {
		super.convert(call, builderDefID, generatedModelContext);
		BuilderInputs builderInputs = call.getBuilderInputs();
        Page page = new Page(null, null);
        page.setBuilderInputs(builderInputs);
        ImportedPage importedPage = new ImportedPage(null, null);
        importedPage.setBuilderInputs(builderInputs);
        try {
        	IXml pageData = ImportedPageBuilder.importPage(importedPage.getURL(),
        	            ImportedPageBuilder.getServerURL(null),
        	            ImportedPageBuilder.getApplicationContextPath(null),
        	            importedPage.getAbsoluteURLs(), !importedPage.getPreserveAppContext(),
        	            importedPage.getDesignTimeImport(), importedPage.getAddBaseTag(), false,
        	            importedPage.getUserName(), importedPage.getPassword(), null, importedPage.getEncoding(), null);
        	StringWriter sw = new StringWriter();
        	pageData.writeHtml(sw);
        	String htmlString = sw.toString();
        	String topTagName = pageData.getName();
        	// For a top tag named html, the start tag <html> is 4+2 characters and the end tag
        	// </html> is 4+3, matching the offsets below. This assumes the written HTML starts and
        	// ends with exactly those tags.
        	int topTagLength = topTagName.length();
        	// strip the enclosing top-level start and end tags
        	htmlString = htmlString.substring(topTagLength + 2, htmlString.length() - (topTagLength+3));
        	page.setPageData(htmlString);
        } catch (Exception e) {
			
		}
	}
}
