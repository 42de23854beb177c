package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Helper of the XSLT Transform builder: runs the stylesheet named by its XSLTFile input through
 * the JAXP transformer.
 */
public class XSLTTransformHelper extends BuilderHelper {

	/**
	 * The stylesheet file. A relative path is taken from the web application's root directory.
	 */
	protected File resolveFile(WebAppAccess webAppAccess) {
		String path = String.valueOf(getIndirectValue(webAppAccess, "XSLTFile")); //$NON-NLS-1$
		File file = new File(path);
		if (!file.isAbsolute())
			file = new File(BSConfig.getHtmlRootDir(), path);
		return file;
	}

	/**
	 * Transforms the source into the result, binding each parameter under its key.
	 */
	public void executeTransform(WebAppAccess webAppAccess, Source source, Result result, Map<String, Object> parameters)
		throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(resolveFile(webAppAccess)));
		if (parameters != null) {
			Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				transformer.setParameter(entry.getKey(), entry.getValue());
			}
		}
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		transformer.transform(source, result);
	}
}
