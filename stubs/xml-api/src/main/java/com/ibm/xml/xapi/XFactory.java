// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Makes the stylesheet executables, contexts and compilers.
 */
public class XFactory {

    private final TransformerFactory transformerFactory = TransformerFactory.newInstance();

    public static XFactory newInstance() {
        return new XFactory();
    }

    /**
     * Prepares a stylesheet for running.
     */
    public XSLTExecutable prepareXSLT(Source source) {
        try {
            return new Executable(transformerFactory.newTemplates(source));
        } catch (TransformerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public XDynamicContext newDynamicContext() {
        return new XDynamicContext();
    }

    public XCompilationFactory getCompilationFactory() {
        return new Compiler();
    }

    /**
     * Compiles a stylesheet into the file named by the parameters (directory, package path, class
     * name, ".class"), and loads it from there. The file holds the checked stylesheet.
     */
    class Compiler implements XCompilationFactory {
        public XCompilationParameters newCompilationParameters(String className) {
            return new XCompilationParameters(className);
        }

        public boolean compileXSLT(Source source, XCompilationParameters params) {
            try {
                StringWriter text = new StringWriter();
                Transformer copy = transformerFactory.newTransformer();
                copy.transform(source, new StreamResult(text));
                transformerFactory.newTemplates(new StreamSource(new java.io.StringReader(text.toString())));
                File file = params.getCompiledFile();
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // The copied stylesheet text is written as UTF-8 under the .class name, unlike
                    // the IBM XML API, whose compiler turns the stylesheet into Java class files.
                    out.write(text.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                return true;
            } catch (TransformerException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        public XSLTExecutable loadXSLT(XCompilationParameters params) {
            return prepareXSLT(new StreamSource(params.getCompiledFile()));
        }
    }

    static class Executable implements XSLTExecutable {
        private final Templates templates;
        private final XOutputParameters outputParameters = new XOutputParameters();

        Executable(Templates templates) {
            this.templates = templates;
        }

        public XOutputParameters getOutputParameters() {
            return outputParameters;
        }

        public XSequenceCursor execute(final Source source, final XDynamicContext context) {
            return new XSequenceCursor() {
                public void exportSequence(Result result, XOutputParameters output) {
                    try {
                        Transformer transformer = templates.newTransformer();
                        for (Iterator<Map.Entry<QName, Object>> i = context.getBindings().entrySet().iterator(); i.hasNext();) {
                            Map.Entry<QName, Object> binding = i.next();
                            transformer.setParameter(binding.getKey().toString(), binding.getValue());
                        }
                        if (output != null && output.isOmitXMLDeclaration())
                            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                        transformer.transform(source, result);
                    } catch (TransformerException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
    }
}
