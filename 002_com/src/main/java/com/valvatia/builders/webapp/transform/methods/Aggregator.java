/*
 * Builds per-group summary values from XML rows: each operation keyword picks an Aggregator
 * subclass that collects strings read from row elements and writes one result into an output
 * element. A caller first sets the paths, argument and compare settings, then calls init, then
 * addElement once per row, then writeAggregateValue. Source and target paths use the form
 * "element/path/@attr"; the part after "/@" names an attribute, and without it the element text is
 * used. Subclasses supply init, addValue and getAggregateValue; this class handles reading values
 * from rows and writing the result.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Aggregator {
	/**
	 * Keys are the short operation names accepted in configuration; values are fully qualified
	 * class names passed to the dynamic loader.
	 */
	private static final Map<String, String> OPERATION_CLASS_MAP = new HashMap<String, String>();
	static {
		OPERATION_CLASS_MAP.put("avg", AverageAggregator.class.getName());
		OPERATION_CLASS_MAP.put("concat", ConcatAggregator.class.getName());
		OPERATION_CLASS_MAP.put("constant", ConstantAggregator.class.getName());
		OPERATION_CLASS_MAP.put("count", CountAggregator.class.getName());
		OPERATION_CLASS_MAP.put("distinct", DistinctAggregator.class.getName());
		OPERATION_CLASS_MAP.put("first", FirstAggregator.class.getName());
		OPERATION_CLASS_MAP.put("last", LastAggregator.class.getName());
		OPERATION_CLASS_MAP.put("max", MaximumAggregator.class.getName());
		OPERATION_CLASS_MAP.put("min", MinimumAggregator.class.getName());
		OPERATION_CLASS_MAP.put("product", ProductAggregator.class.getName());
		OPERATION_CLASS_MAP.put("sum", SumAggregator.class.getName());
	}

	/**
	 * A known keyword maps to its class, so "sum" loads SumAggregator. Any other string is taken
	 * as a class name, so a custom subclass can be named directly. A null instance from the loader
	 * becomes AggregatorNotFoundException carrying the name that was tried.
	 */
	public static Aggregator getAggregator(String operation) throws AggregatorNotFoundException {
		String className = OPERATION_CLASS_MAP.get(operation);
		if (className == null) {
			className = operation;
		}
		Aggregator aggregator = (Aggregator) DynamicClassLoader.getClassInstance(className);
		if (aggregator == null) {
			throw new AggregatorNotFoundException(className);
		}
		return aggregator;
	}

	private String argument;
	private String sourcePath;
	private String targetPath;
	private String compareType;
	private String dateFormat;

	public void setArgument(String argument) {
		this.argument = argument;
	}

	public String getArgument() {
		return argument;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	public String getCompareType() {
		return compareType;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Subclasses create or reset their state here, so it must run before the first addValue and
	 * again before reusing an instance for another group.
	 */
	public abstract void init();
	public abstract void addValue(String value);
	public abstract String getAggregateValue();

	public void addElement(IXml rowElement) {
		String sourcePath = getSourcePath();
		String attributeName = StringUtil.normalize(StringUtil.substringAfter(sourcePath, "/@"));
		String elementPath = StringUtil.substringBefore(sourcePath, "/@");

		Iterator<IXml> iterator = XmlUtil.findElements(rowElement, elementPath).iterator();
		while (iterator.hasNext()) {
			IXml x = iterator.next();
			String value = (attributeName == null ? x.getText() : x.getAttribute(attributeName));
			addValue(value);
		}
	}

	public void writeAggregateValue(IXml parent) {
		String targetPath = getTargetPath();
		String attributeName = StringUtil.normalize(StringUtil.substringAfter(targetPath, "/@"));
		String elementPath = StringUtil.substringBefore(targetPath, "/@");

		IXml target = parent.createPath(elementPath);
		String aggregateValue = getAggregateValue();
		if (attributeName == null) {
			target.setText(aggregateValue);
		}
		else {
			target.setAttribute(attributeName, aggregateValue);
		}
	}
}
