/*
 * On each completed request, when the trace interval has passed and the request's user matches the
 * configured name, this listener estimates the size of every variable in every model instance
 * reachable from the request. It logs the result to one logger as CSV: a row per variable, then a
 * session-scope total per model and a grand total. Boxed primitives and strings get fixed
 * estimates, tagged XML gets a recursive estimate, and other Serializable values are measured by
 * serializing them. Values that appear, by identity, in the run models' output caches are marked
 * "-Cached" and left out of the totals. The field lastOutput is shared across calls and is set
 * only after a trace has been written.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.common.TemplateCache;
import com.valvatia.generation.GenContainer;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.ObjectCache;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Logs estimated per-variable session sizes as CSV to the "valvatia.system.sessionSize" logger.
 * It writes at most once per interval and can be limited to one user.
 */
public class SessionSizeDiagnosticTraceListener
implements DiagnosticTraceListener {

	/**
	 * Clock time in milliseconds of the last written trace; starting at 0 makes the first request
	 * trace.
	 */
	private long lastOutput = 0;
	/**
	 * Seconds between traces; a value that cannot be parsed falls back to 60.
	 */
	private long interval = 0;
	/**
	 * An empty name means requests from any user are traced.
	 */
	private String userName = null;
	
	/**
	 * These four flags are read once in the constructor and widen or narrow which variables and
	 * XML parts are measured.
	 */
	boolean includeEmptyVariables;
	boolean includeNonSessionVariables;
	boolean excludeXmlTextValues;
	boolean excludeAttributes;
	
	private Logger logger = 
		Logger.getLogger("valvatia.system.sessionSize");
	

	
	public SessionSizeDiagnosticTraceListener() {
		
		// valvatia.diagnostic.trace.sessionSize.interval
		String intervalStr =
			BSConfig.getProperty("valvatia.diagnostic.trace.sessionSize.interval",
			                     "60");
		
		try {
			// For example, a configured value of "abc" throws here and leaves the interval at 60.
			interval = Long.parseLong(intervalStr);
		} catch (Exception e) {
			interval = 60;
		}

		// valvatia.diagnostic.trace.sessionSize.userName
		userName = BSConfig.getProperty("valvatia.diagnostic.trace.sessionSize.userName", "");
		
		// valvatia.diagnostic.trace.sessionSize.includeEmptyVariables
		includeEmptyVariables = BSConfig.getPropertyBoolean("valvatia.diagnostic.trace.sessionSize.includeEmptyVariables", false);
		
		// valvatia.diagnostic.trace.sessionSize.includeNonSessionVariables
		includeNonSessionVariables = BSConfig.getPropertyBoolean("valvatia.diagnostic.trace.sessionSize.includeNonSessionVariables", false);

		// valvatia.diagnostic.trace.sessionSize.excludeXmlTextValues
		excludeXmlTextValues = BSConfig.getPropertyBoolean("valvatia.diagnostic.trace.sessionSize.excludeXmlTextValues", false);
		
		// valvatia.diagnostic.trace.sessionSize.excludeAttributes
		excludeAttributes = BSConfig.getPropertyBoolean("valvatia.diagnostic.trace.sessionSize.excludeAttributes", false);
		
	}

	public void requestComplete(WebAppAccess webAppAccess) {
		if (!isTimeToTrace())
			return;

		// The user filter runs before any sizing, so non-matching requests cost almost nothing.
		if (!matchesUser(webAppAccess))
			return;
		
		String reqUser = this.getRequestUser(webAppAccess);
		String forUser = "";
		if (!StringUtil.isEmpty(reqUser))
			forUser = " for user " + reqUser;
		
		StringBuffer outbuf = new StringBuffer();
		
		IXml info = XmlUtil.create("Info");
		
		Map modelTotals = new TreeMap();

		// Built once per trace and reused for every model, so each variable's cache check is a
		// linear scan of this list.
		List cachedValueList = getCachedValueList();
		
		getVariableSizes(webAppAccess, info, modelTotals, cachedValueList);

		// output XML to string
		outbuf.append("Session Size Info" + forUser + "\n");
		outbuf.append("Model,Name,Type,Scope,Size,StringSize\n");
		
		IXml item = info.getFirstChildElement();
		while (item != null) {
			outbuf.append(item.getText("Model") + ',' +
				                item.getText("Name") + ',' +
				                item.getText("Type") + ',' +
					            item.getText("Scope") + ',' +
					            item.getText("Size") + ',' +
					            item.getText("StringSize") + '\n');
		
			item = item.getNextSiblingElement();
		}
		
		int grandTotal = 0;
		outbuf.append("\nModel,SessionScopeTotal\n");

		// The TreeMap lists models sorted by name; instances sharing a model name keep only the
		// last total put for that name.
		Iterator iter = modelTotals.keySet().iterator();
		while (iter.hasNext()) {
			String model = (String)iter.next();
			Integer modelSize = (Integer)modelTotals.get(model);

			outbuf.append(model);
			outbuf.append(",");
			outbuf.append(modelSize);
			outbuf.append("\n");

			grandTotal += modelSize.intValue();
		}
		outbuf.append("Total");
		outbuf.append(",");
		outbuf.append(grandTotal);
		outbuf.append("\n");

		
		
		// write it out
		logger.info(outbuf.toString());

		// update last output
		lastOutput = System.currentTimeMillis();
	}


	/**
	 * A configured name is compared exactly and case-sensitively; a request with no user never
	 * matches it.
	 */
	private boolean matchesUser(WebAppAccess webAppAccess) {
		if (StringUtil.isEmpty(userName))
			// show all
			return true;
		
		String reqUser = getRequestUser(webAppAccess); 
		if (StringUtil.isEmpty(reqUser))
			return false;

		return reqUser.equals(userName);
	}

	private String getRequestUser(WebAppAccess webAppAccess) {
		String reqUser = null;
		// Any throwable while reading user info is swallowed, leaving null, which callers treat as
		// no user.
		try { 
			UserInfo userInfo = webAppAccess.getUserInfo();
			
			if (userInfo != null)
				reqUser = userInfo.getUserID();
		} catch (Throwable t) {}
		
		return reqUser;
	}

	/**
	 * Example: with interval 60 and lastOutput 1,000,000, the next trace happens once the clock
	 * exceeds 1,060,000.
	 */
	private boolean isTimeToTrace() {
		// The configured interval counts seconds and is converted to milliseconds for the
		// clock. Because lastOutput starts at 0, the first request always traces.
		return (System.currentTimeMillis() > (lastOutput + interval * 1000L));
	}



	/**
	 * Relies on the access object being a WebAppAccessImpl so that all of its model instances can
	 * be enumerated.
	 */
	private void getVariableSizes(WebAppAccess webAppAccess, IXml info, Map modelTotals, List cachedValueList) {
		Iterator instances =
			((WebAppAccessImpl)webAppAccess).getModelInstances();

		while (instances.hasNext()) {
			WebAppAccessImpl model = (WebAppAccessImpl)instances.next();
			findVariableSizesForModel(model, info, modelTotals, cachedValueList);
		}
	}

	private void findVariableSizesForModel(WebAppAccess webAppAccess, IXml info, Map modelTotals, List cachedValueList) {
		String model = webAppAccess.getModelName();
		int modelTotal = 0; 
		
		Iterator i = webAppAccess.getVariables().getIterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			Variable variable = 
				webAppAccess.getVariables().getVariable(name);

			Object value = variable.getInternalValue();
			// When empty variables are included they appear with size 0 and type "(null)".
			if (value == null && !includeEmptyVariables)
				continue;

			// only look at session scoped unless configured otherwise
			if (!includeNonSessionVariables && !isSessionScopeVar(variable.getPersistFlag()))
				continue;
			
			// A failed serialization yields -1, which is listed and also added to the model total
			// if the variable counts.
			int size = getSize(value);

			String scope = getScopeText(variable.getPersistFlag());

			// check if this is value in cache
			boolean isCached = isValueCached(cachedValueList, value);
			if (isCached)
				scope = scope + "-Cached";
			
			IXml item = info.addChildElement("Item");
			item.setText("Model", model);
			item.setText("Name", name);
			item.setText("Type", getType(value));
			item.setText("Scope", scope);
			item.setText("Size", Integer.toString(size));
			item.setText("StringSize", getStringSize(value));			

			// check for session vars
			if ((isSessionScopeVar(variable.getPersistFlag()) && !isCached))
				modelTotal += size;
		}

		modelTotals.put(model, new Integer(modelTotal));
	}

	private String getScopeText(int persistFlag) {
		String text = "";
		
		// Persist flags other than 0 to 3 produce an empty scope column.
		switch (persistFlag) {
		  case 0:
			  text = "Session";
			  break;
			  
		  case 1:
			  text = "Session-NotExternalized";
			  break;
			  
		  case 2:
			  text = "ReadOnly";
			  break;
			  
		  case 3:
			  text = "Request";
			  break;
		}
		
		return text;
	}

	private boolean isSessionScopeVar(int scope) {
		return ((scope == 1) ||
		        (scope == 0));
	}
	

	// size in bytes (assuming 32 bit, use 2*)
	private static int INTEGER_SIZE = 16;
	/**
	 * These are fixed per-object estimates rather than measured values.
	 */
	private static int LONG_SIZE = 24;
	private static int FLOAT_SIZE = 16;
	private static int DOUBLE_SIZE = 24;
	private static int BOOLEAN_SIZE = 16;
	private int getSize(Object value) {
		if (value == null)
			return 0;
		
		int size = 0;

		// fixed estimates for primitives and strings; other objects are serialized
		if (value instanceof Integer) {
			size = INTEGER_SIZE;
		} else if (value instanceof Long) {
			size = LONG_SIZE;
		} else if (value instanceof Double) {
			size = DOUBLE_SIZE;
		} else if (value instanceof Float) {
			size = FLOAT_SIZE;
		} else if (value instanceof Boolean) {
			size = BOOLEAN_SIZE;
		} else if (value instanceof String) {
			// string has header plus 2* string length
			size = STRING_SIZE + ((String)value).length() * 2;
		} else if (value instanceof TaggedData) {
			// Checked before Serializable so XML gets the structural estimate; the cast relies on
			// TaggedData values also being IXml.
			size = getXmlSize((IXml)value);
		} else if (value instanceof Serializable) {
			size = getSerializedSize((Serializable)value);
		} else {
			size = 0;
		}
		
		return size;
	}

	// to try to compute in memory size of pure xml
	private static int TAGGED_DATA_SIZE = 80;
	private static int ATTR_MAP_SIZE = 32;
	private static int ATTR_SIZE_ESTIMATE = 4; // bytes per attr
	private static int STRING_SIZE = 32;
	/**
	 * Example: an element with two attributes, text "hi" and one bare child is 80 + (32+8) +
	 * (32+4) + 80 = 236.
	 */
	private int getXmlSize(IXml xml) {

		// start with base size
		int total = TAGGED_DATA_SIZE;

		// attributes
		Map attrs = xml.getAttributes();
		// The attribute map overhead is added only when at least one attribute exists.
		if (attrs != null && attrs.size() > 0 && !this.excludeAttributes)
			total += ATTR_MAP_SIZE + ATTR_SIZE_ESTIMATE*attrs.size();

		// value
		String text = xml.getText();
		if (!StringUtil.isEmpty(text) && !this.excludeXmlTextValues)
			total += STRING_SIZE + text.length()*2;

		// children
		Iterator iter = xml.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			
			total += getXmlSize(element);
		}
		
		return total;
	}

	// get length of toString -- not always the size in memory in bytes, but generally a good guess	
	private String getStringSize(Object value) {
		if (value == null)
			return "0";

		// Character count of toString, reported as a string for the CSV; it can differ widely from
		// the byte estimate.
		return "" + value.toString().length();
	}
	

	/**
	 * The byte count includes the serialization stream header and every object reachable from the
	 * value.
	 */
	private int getSerializedSize(Serializable obj) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(obj);
			oos.close();

		// Read after close so that buffered output has reached the byte array.
		return baos.size();
		} catch (Throwable t) {
			// Any failure, including non-serializable members, is reported as -1 rather than
			// stopping the trace.
			return -1;
		}
	}

	private String getType(Object value) {
		if (value == null)
			return "(null)";

		return value.getClass().getName();
	}
	
	/**
	 * Get object list from the current cache system.
	 */
	private List getCachedValueList() {
		// Gathers every value held in the output caches of the template cache's run models, for
		// identity checks in isValueCached.
		List cachedValueList = new ArrayList();

		TemplateCache templateCache = TemplateCache.getTemplateCache();
		List list = templateCache.getCacheRunmodelList();
		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			Object genObject = iterator.next();

			ObjectCache objectCache = null;

			// Entries that are not GenContainer instances contribute no cached values.
			if (genObject instanceof GenContainer) {
				WebAppImpl webApp = WebAppUtils.getWebAppFromGenContainer((GenContainer)genObject);
				objectCache = webApp.getOutputCache();
			}

			if (objectCache != null) {
				Set keys = objectCache.getCacheKeySet();
				Iterator iter = keys.iterator();

				while (iter.hasNext()) {
					String key = (String) iter.next();
					Object cachedValue = objectCache.get(key);

					cachedValueList.add(cachedValue);
				}
			}
		}

		return cachedValueList;
	}

	/**
	 * Return true if the given value is in the list of objects cached by the
	 * current cache system.
	 */
	private boolean isValueCached(List cachedValues, Object value) {
		Iterator iter = cachedValues.iterator();

		while (iter.hasNext()) {
			Object cachedValue = iter.next();

			// Uses identity rather than equals, so an equal but separate copy in the session is
			// not treated as cached.
			if (cachedValue == value) {
				return true;
			}
		}

		return false;
	}

}
