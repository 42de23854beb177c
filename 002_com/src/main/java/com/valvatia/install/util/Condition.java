/*
 * Builds a condition from a Condition XML element and evaluates it by reflection. The constructor
 * reads the id, class and return attributes and turns every child element into a Param. eval
 * creates the named class through its no-argument constructor and calls one String setter per
 * param, in document order. It then calls eval() and compares the String result with the expected
 * return value.
 */
package com.valvatia.install.util;

import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.util.IXml;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Condition {

	private String id = null;
	private String className = null;
	private String returnValue = null;
	private Vector params = new Vector();
	private InstallLogger logger = InstallLogger.getInstance();

	public Condition(IXml node)
		throws IOException
	{
		if (! node.getName().equals("Condition")) {
			throw new IOException("failed to init condition element, wrong node name " + node);
		}
		this.id = node.getAttribute("id").trim();
		this.className = node.getAttribute("class").trim();
		this.returnValue = node.getAttribute("return").trim();
		IXml paramChild = node.getFirstChildElement();
	
		// Every child element becomes a Param, whatever its element name.
		while (paramChild != null) {
			Param param = new Param(paramChild);
			this.params.add(param);
			paramChild = paramChild.getNextSiblingElement();
		}
	}
	
	public boolean eval () {
		String result = null;
		try {
			Class classDefinition = Class.forName(this.className);
			Object object = classDefinition.newInstance();

			Class[] parameterTypes = new Class[] { 
				Class.forName("java.lang.String")
			};
			Iterator it = this.params.iterator();
			while (it.hasNext()) {
				Param param = (Param) it.next();
				String name = param.getName();
				String value = param.getValue();
				Object[] arguments = new Object[] {
					value
				};
				// The setter name is "set" followed by the param name passed through CapFirstChar,
				// and it must take exactly one String.
				Method method = classDefinition.getMethod("set" + SetupUtils.CapFirstChar(name), parameterTypes);
				method.invoke(object, arguments);
			}

			Method method = classDefinition.getMethod("eval");
			result = (String) method.invoke(object);

		} catch (Exception ex) {
			logger.writeLogEntry(InstallLogger.TYPE_ERROR, ex);
			// Any failure in loading, setting or evaluating is logged and ends the whole process
			// with status -1, so an error never shows up as a false result.
			System.exit(-1);
		}
		// Exact, case-sensitive match against the trimmed return attribute.
		return (result.equals(this.returnValue));
	}


	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append("Condition (id=" + this.id + ", class=" + this.className + ", return=" + this.returnValue + "{").append(SetupUtils.EOL);
		Enumeration en = this.params.elements();
		while (en.hasMoreElements()) {
			sb.append(SetupUtils.indent(((Param) en.nextElement()).toString()));
		}
		sb.append("}").append(SetupUtils.EOL);
		return sb.toString();
	}

	public static void main(String[] args) {
	}
}
