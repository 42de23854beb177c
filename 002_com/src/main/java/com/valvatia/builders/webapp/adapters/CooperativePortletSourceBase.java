/*
 * Supplies the shared state and the empty phase hooks for cooperative portlet source strategies,
 * plus lazily generated, cached action names. init must run before any hook or name method,
 * because they read the web app and builder inputs that it stores. Subclasses override only the
 * phases they need, and this class itself serves as the do-nothing strategy.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;

public class CooperativePortletSourceBase  {
	static final String PB_LINK_ACTION = "pbAction";
	static final String PB_286_ACTION = "pb286Action";

	/**
	 * These two names are cached separately, so each is generated and made unique at most once per
	 * instance.
	 */
	private String actionName = null;
	private String actionName286 = null;
	 
	protected WebApp webApp;
	protected GenContext genContext;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	protected PageLocation pageLocation;
	protected Collection pageLocationEntries;
	
	public void init(GenContext genContext,
			WebApp webApp, 
			BuilderCall builderCall,
			BuilderInputs builderInputs, 
			PageLocation pageLocation) {
		this.genContext = genContext;
		this.webApp = webApp;
		this.builderCall = builderCall;
		this.builderInputs = builderInputs;
		this.pageLocation = pageLocation;
	}

	protected void handlePage(Page page) {
	}

	protected void handleControl(Page page, IXml element) {
	}

	protected void handleConstruction() {
	}

	protected void handlePostConstruction() {
	}

	protected void handleModification() {
	}

	protected void handleValidation() {
	}

	protected void preprocessControl(Page page, IXml element) {
	}
	
	/**
	 * The first call builds pbAction, or pbAction_ plus the Java-safe form of the Name input, and
	 * passes it through generateUniqueName. Later calls return the cached result. For example, a
	 * Name of "My Link" gives pbAction_My_Link before the uniqueness step.
	 */
	protected String getActionName() {
		if (actionName == null) {
			actionName = PB_LINK_ACTION;

			String name = builderInputs.getString("Name", null);

			if (name != null) {
				actionName = StringUtil.strcat(PB_LINK_ACTION, "_", makeJavaName(name));
			}
			
			actionName = webApp.generateUniqueName(actionName);
		}

		return actionName;
	}

	/**
	 * Works like getActionName but with the pb286Action prefix and its own cache, so the two names
	 * never share a value.
	 */
	protected String get286ActionName() {
		if (actionName286 == null) {
			actionName286 = PB_286_ACTION;
			String name = builderInputs.getString("Name", null);

			if (name != null) {
				actionName286 = StringUtil.strcat(PB_286_ACTION, "_", makeJavaName(name));
			}
			
			actionName286 = webApp.generateUniqueName(actionName286);
		}

		return actionName286;
	}
	
	/**
	 * A name that is already a Java identifier is returned unchanged. Otherwise every character
	 * that is not a valid identifier part becomes '_', keeping the length. Digits count as
	 * identifier parts, so "1-a" becomes "1_a" and still begins with a digit.
	 */
	protected static String makeJavaName(String name) {
		if (!StringUtil.isJavaIdentifier(name)){
			StringBuffer sb = new StringBuffer(name.length());
			for (int i=0; i < name.length(); i++){
				Character c = name.charAt(i);
				if (Character.isJavaIdentifierPart(c.charValue())){
					sb.append(c);
				} else {
					sb.append('_');
				}
			}
			return sb.toString();
		} else {
			return name;
		}	
	}

}
