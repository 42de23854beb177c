/*
 * Adds a web app method, named by the Name input, that redirects the HTTP response to the href
 * computed by LinkActionCreator. The JSP form of the URL is converted to Java for sendRedirect. A
 * quote-escaped copy goes into a script fallback that is written when the redirect throws. When
 * RenderOuterPage is set, a shared hidden _pageDispatcher method is also added.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Map;

public class RedirectActionBuilder implements WebAppBuilder {
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		String name = builderInputs.getString("Name", null);
		LinkActionCreator act = new LinkActionCreator(builderInputs, webApp);
		Map attrs = act.getActionAttributes();
		String urlCode = (String)attrs.get("href");
		String urlCodeNonPage = BaseWebAppControlBuilder.getJavaFromJSP(urlCode);
		// this string will be re-used in a few places, so quote it sufficiently
		urlCode = StringUtil.replace(urlCode, "\"", "\\\"");
		Method m = webApp.addMethod(name);
		String body = StringUtil.strcat("{\n",
				"    javax.servlet.http.HttpServletResponse response = webAppAccess.getHttpServletResponse();\n",
				"    try { response.sendRedirect(", urlCodeNonPage, "); }\n",
				"    catch (Exception e) { try { response.getWriter().write(\"<script>location.href = '", urlCode, "'</script>\"); } catch (Exception x) { } }\n",
				"}");
		m.setBody(body);
		m.addImport("com.valvatia.webapp.JSPSupport");
		boolean contain = builderInputs.getBoolean("RenderOuterPage", false);
		if (contain) {
			// add a common outside-rendering method for doing this
			String methodName = "_pageDispatcher";
			// Checked by name so every redirect builder in the web app reuses one dispatcher.
			if (webApp.getMethod(methodName) == null) {
				Method dispatcher = webApp.addMethod(methodName);
				dispatcher.setReturnType("void");
				dispatcher.setBody("{\n"+
						"    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n"+
						"}");
				dispatcher.setHidden(true);
			}
		}
	}

}
