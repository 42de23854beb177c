/*
 * Converts an action-list builder call into a method builder call by generating Java source for
 * the whole web app, cutting out the named method's text, and storing that body and the method's
 * imports as the call's inputs. The default conversion runs first. Each later step is skipped
 * quietly when the container, readable name, web app, method text, opening brace or method is
 * missing.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.JavaMethodsGenerator;
import com.valvatia.webapp.structures.MethodDomainObject;

import java.util.Iterator;

public class ActionListToMethodBuilderConverter extends DefaultBuilderCallConverter {

	public ActionListToMethodBuilderConverter() {
		super();
	}



	public void convert(BuilderCall call, String builderDefID,
		GeneratedModelContext generatedModelContext) {
			super.convert(call, builderDefID, generatedModelContext);
		GenContainer genContainer = generatedModelContext.getGenContainer();
		String fromName = call.getReadableName();
		if (genContainer != null && fromName != null) {
			WebApp webApp =
				WebAppGenHandler.getWebAppFromGenContainer(genContainer);
			if (webApp != null) {
				JavaMethodsGenerator methodGenerator =
					new JavaMethodsGenerator();
				methodGenerator.init(webApp);
				// Source is generated for all of the web app's methods and then searched by the
				// call's readable name, so the name must match a generated method.
				String source = methodGenerator.generateSource();
				String contents =
					MethodDomainObject.getMethodContents(source, fromName);
				if (contents != null) {
					// keep only the method body, starting at its opening brace
					int start = contents.indexOf('{');
					if (start > -1) {
						// For example, contents "public void go() { run(); }" become "{ run(); }".
						contents = contents.substring(start);
						BuilderInputs inputs =
							call.getBuilderInputs();
						inputs.setString("Body", contents);
						Method method = webApp.getMethod(fromName);
						if (method != null) {
							Iterator imports = method.getImports();
							// The Imports input is set only when the method has at least one
							// import; otherwise it is left as it was.
							if (imports.hasNext()) {
								IXml importTag = XmlUtil.create("Imports");
								while (imports.hasNext()) {
									String next = (String) imports.next();
									importTag.addChildWithText(
										"Import",
										next);
								}
								inputs.setXml("Imports", importTag);
							}
						}
					}
				}
			}
		}
	}
}
