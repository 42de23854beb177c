package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.List;

/**
 * Helper methods for service testing and sample data.
 */
public class ServiceTestHelper {
	private static final String XSI_NIL = "xsi:nil";

	private static final String MINIMUM_RECORDS_KEY = "valvatia.serviceStub.minimumRecords";

	private static final String MAXIMUM_RECORDS_KEY = "valvatia.serviceStub.maximumRecords";

	private static final int DEFAULT_MINIMUM_RECORDS = 100;

	/**
	 * A negative maximum, the default, means no limit.
	 */
	private static final int DEFAULT_MAXIMUM_RECORDS = -1;

	/**
	 * Removes xsi:nil="true" attributes from the sample data.
	 */
	public static void cleanSampleData(IXml input) {
		XmlTreeWalker tw = new XmlTreeWalker(input);

		while (tw.hasNext()) {
			IXml el = (IXml) tw.next();
			String xsi_nil = el.getAttribute(XSI_NIL);
			// Only the exact value "true" is removed. Values such as "false" or "1" stay.
			if (xsi_nil != null && xsi_nil.equals("true")) {
				el.removeAttribute(XSI_NIL);
			}
		}
	}

	public static void assignInputToVar(WebAppAccess webAppAccess, String varName,
			Object val, String inputPath) {

		Variable var = webAppAccess.getVariables().getVariable(varName);

		String varSchemaPath = var.getSchemaPath();
		// Drops the leading segment up to the first "/". For example, "Vars/Order/Item" becomes
		// "Order/Item". With no "/", indexOf gives -1, so the whole path is kept.
		String varPath = varSchemaPath.substring(varSchemaPath.indexOf("/") + 1);
		// if the input is the whole variable, assign the IXml directly;
		// otherwise set the value as text at the input path
		if (varPath.equals(inputPath) && val instanceof IXml) {
			var.setValue(val);
		} else {
			// A null input is written as empty text.
			if (val == null) {
				val = "";
			}
			if (val instanceof IXml) {
				val = ((IXml) val).getText();
			}
			// get back the variable value and set the val
			IXml xmlVar = (IXml) var.getValue();
			if (xmlVar == null) {
				xmlVar = XmlUtil.create(varPath);
			}
			xmlVar.setText(inputPath, String.valueOf(val));
			var.setValue(xmlVar);
		}
	}

	/**
	 * Determines whether we need to get our data from a data retriever or from
	 * the model and returns the data.
	 */
	public static IXml getData(IXml data) {
		if (data instanceof DataRetriever) {
			// we need to get the data from the retriever.
			DataRetriever dataRetriever = (DataRetriever) data;
			return getDataFromRetriever(dataRetriever);
		} else {
			return limitData(data);
		}
	}

	/**
	 * Limits data to the maximum number of records allowed from a service doc
	 * query.
	 */
	public static IXml limitData(IXml data) {
		int max = BSConfig.getPropertyInt(MAXIMUM_RECORDS_KEY,
				DEFAULT_MAXIMUM_RECORDS);
		if (data != null && max >= 0) {
			int count = 0;
			IXml child = data.getFirstChildElement();
			IXml nextChild;
			while (child != null) {
				// The next sibling is read before removal, because removing the child may lose its
				// sibling link.
				nextChild = child.getNextSiblingElement();
				count++;
				// For example, with max 2 and 5 children, only the first 2 are kept. With max 0,
				// every child is removed.
				if (count > max) {
					data.removeChildElement(child);
				}
				child = nextChild;
			}
		}
		return data;
	}

	/**
	 * Encapsulates the logic for getting data in chunks of records for data
	 * that is paged.
	 * <P>
	 * Chunks are fetched until at least the minimum number of records is
	 * reached; <BR>
	 * valvatia.serviceStub.maximumRecords controls the max
	 */
	public static IXml getDataFromRetriever(DataRetriever dataRetriever) {
		IXml data = null;
		int min = BSConfig.getPropertyInt(MINIMUM_RECORDS_KEY,
				DEFAULT_MINIMUM_RECORDS);
		int max = BSConfig.getPropertyInt(MAXIMUM_RECORDS_KEY,
				DEFAULT_MAXIMUM_RECORDS);
		// When a maximum is set, the minimum is clamped to it. For example, min 100 and max 50
		// gives 50.
		if (max >= 0 && min > max) {
			min = max;
		}
		int count = 0;
		int chunkSize = 0;
		IXml chunk;
		do {
			// get the next page, starting at the current record count
			chunk = dataRetriever.getData(count);
			if (chunk != null) {
				if (data == null) {
					data = chunk;
					// need to get the size so that count can be updated
					chunkSize = chunk.getChildren().size();
				} else {
					// need to get the children and add them into the
					// previous document
					List children = chunk.getChildren();
					for (Iterator iterator = children.iterator(); iterator
							.hasNext();) {
						IXml child = (IXml) iterator.next();
						// don't clone the child....
						data.addChildElement(child);
					}
					// since we are only adding the children and not the
					// document, we need to get the size of the children
					// and increase the count, then test the count
					chunkSize = children.size();
				}
				// The count becomes the start offset passed to the retriever for the next page.
				count += chunkSize;
			}
		} while (count < min && chunk != null && chunkSize > 0);
		return limitData(data);
	}
}
