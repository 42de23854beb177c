/*
 * Generates and compiles a helper methods class for a WebApp through a JavaMethodsGenerator built
 * with "JDT", doing nothing when the app needs no such class or the generated source is empty. On
 * a generator failure it saves the source in the GenContext and the exception as a WebApp
 * property, then rethrows.
 */
package com.valvatia.webapp.util;

import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.JavaMethodsGenerator;
import com.valvatia.webapp.engine.MethodGeneratorException;
import com.valvatia.webapp.engine.WebAppMethodsGenerator;

public class WebAppGeneratedMethodUtils {
    public static final String METHOD_SOURCE = "METHOD_SOURCE";
    public static final String METHOD_ERRORS = "METHOD_COMPILE_ERRORS";
    public static final String METHOD_EXCEPTION = "METHOD_COMPILE_EXCEPTION";

    /**
     * MethodGeneratorException is rethrown without a throws clause, so it must be unchecked;
     * callers see it after the attributes are set.
     */
    public static void processGeneratedMethods(GenContext context, WebApp webApp) {
        String source = null;
        try {
            WebAppMethodsGenerator methodsGenerator = new JavaMethodsGenerator("JDT");
            methodsGenerator.init(webApp);
            if (methodsGenerator.needMethodsClass()) {
                source = methodsGenerator.generateSource();
                if (source != null && source.length() > 0) {
                    methodsGenerator.writeSource(source, false);
                    methodsGenerator.compile(false);
                }
            }
        } catch (MethodGeneratorException e) {
            // source is still null here if the failure came before generateSource returned.
            context.setAttribute(METHOD_SOURCE,source);
            webApp.putProperty(METHOD_EXCEPTION, e);
            if (e.isCompilerError()) {
            }
            throw e;
        }
    }

}
