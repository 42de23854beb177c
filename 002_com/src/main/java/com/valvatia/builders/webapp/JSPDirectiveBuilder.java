package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Emits a JSP directive such as a page or include directive into a generated page, doing its work
 * only in the post-construction phase. Every input named attr_something becomes an attribute named
 * something. An include directive is inserted as text at the builder's page location and its file
 * is registered as a dependency; any other directive goes into the header of the named page, which
 * must exist.
 */
public class JSPDirectiveBuilder implements WebAppControlBuilder {
    @Override
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
		BuilderInputs builderInputs,
        PageLocation pageLocation) {

        // During "Construction" the call is queued for "PostConstruction" and returns; in any
        // other phase it returns at once, so the body below runs only in the post-construction
        // pass.
        String       phase = genContext.getGenerationPhase();
        final String targetPhase = "PostConstruction";

        // Defer this builder call to the post-construction phase
        if ("Construction".equals(phase)) {
            genContext.deferBuilderCall(targetPhase, builderCall);
            return;
        }

        // We're on the second run.  This is where the actual builder
        // processing happens.
        if (!phase.equals(targetPhase)) {
            return;
        }

		String directiveName = builderInputs.getString("DirectiveName", null);
		String pageName = builderInputs.getString("PageName", null);
		Page page = webApp.getPage(pageName);
		// Only non-include directives need the named page, since include is placed through the
		// page location; a missing page is reported as an error and nothing is emitted.
		if (!directiveName.equals("include")) {
			if (page == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					StringUtil.printf(
						Messages.getString("JSPDirectiveBuilder.Can__t_find_page__4"),
						pageName));
				return;
			}
		}

		// Integrate attr_* inputs so they can be used as attributes..
		List attributes = new ArrayList();
		// Walks every input name; null values are skipped, but an empty string still yields an
		// attribute with an empty value. Attributes keep the iterator's order.
		Iterator iterator = builderInputs.getIterator(); 
		while (iterator.hasNext()) {
			String strAttrName = (String) iterator.next();
			String strAttrValue = builderInputs.getString(strAttrName, null);

			// Skip non-attr inputs and any that are unset
			if (!strAttrName.startsWith("attr_") || strAttrValue == null)
				continue;

			// We have an attribute!  Turn attr_xyz into xyz
			strAttrName = strAttrName.substring("attr_".length());
			attributes.add(new SimpleNameValuePair(strAttrName, strAttrValue));
		}		

		String directive = makeDirective(directiveName, attributes);

		if (directiveName.equals("include")) {
			Text textBuilder = new Text(builderCall, genContext);
			textBuilder.setPageLocation(pageLocation);
			textBuilder.setText(directive);
			textBuilder.invokeBuilder();

			// Register the included file as a dependency
			String targetFile = builderInputs.getString("attr_file", null);
			// Uses the raw attr_file input, the same value that was written into the directive's
			// file attribute.
			genContext.addDependency("File", targetFile);

		} else {
			// Add to page header
			JSPUtils.addContentToPageHeader(page, directive);
		}
	}

    /**
     * Example: "page" with one attribute import=java.util.* gives <%@ page import="java.util.*"%>
     * followed by a newline. Each value is inserted as given between double quotes, and an empty
     * list gives <%@ page%>.
     */
    protected static String makeDirective(String directiveName, List attributes) {
        StringBuffer sb = new StringBuffer(100);

        sb.append("<%@ ");
        sb.append(directiveName);
        for (int i=0; i<attributes.size(); i++) {
            NameValuePair nvp = (NameValuePair)attributes.get(i);

            sb.append(" ");
            sb.append(nvp.getName());
            sb.append("=\"");
            sb.append(nvp.getValue());
            sb.append("\"");
        }

        sb.append("%>\n");
        return sb.toString();
    }
	public Object newInstance() {
		return new JSPDirectiveBuilder();
	}
}
