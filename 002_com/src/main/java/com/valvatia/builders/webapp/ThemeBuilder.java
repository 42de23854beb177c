/*
 * Picks a theme and installs it on the web app through setTheme. A null ThemeFile selects the web
 * app's default theme. Otherwise the theme is loaded by path, an error is added if it is not
 * found, and at design time a default call name is derived from the file name. With
 * OverrideThemeProperties, the chosen theme is wrapped in a DynamicTheme, filled from the input
 * names listed in the Theme builder definition and from AdditionalValues name/value pairs.
 * Warnings are added when a non-default theme is already set and when pages already exist.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.DynamicTheme;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * ThemeBuilder is used to configure the theme of a web app.
 */
public class ThemeBuilder implements WebAppBuilder {

	public interface Constants extends com.valvatia.builders.webapp.api.Theme.BuilderStaticValues {
	}

	private static final String UITHEME = ".uitheme";
	
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			final BuilderCall builderCall, final BuilderInputs builderInputs) {
		
		Theme theme = null;
		
		// Only null selects the default theme; an empty string is passed on to Theme.getTheme.
		String themeFile = builderInputs.getString("ThemeFile", null);
		if (themeFile == null) {
			theme = Theme.getDefaultTheme(webApp);
		} else {
			theme = Theme.getTheme(themeFile);
			if (genContext.isDesignTime() && StringUtil.isEmpty(builderInputs.getString("Name", null))) { //$NON-NLS-1$
				setBuilderCallName(builderInputs,themeFile);
			}
			// The error does not stop the call. Without overrides, setTheme is then skipped; with
			// overrides, createTheme receives a null base.
			if (theme == null) {
				String msg = StringUtil.printf(Messages.getString("ThemeBuilder.0"), themeFile);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
		}
			
		if (builderInputs.getBoolean("OverrideThemeProperties", false)) {
			// This fetcher reads straight from this call's inputs. Other callers of createTheme
			// can supply values from any source.
			theme = createTheme(theme, new ValueFetcher() {
				public String getString(String key) {
					return builderInputs.getString(key, null);
				}
				public IXml getAdditonalValues() {
					return builderInputs.getXml("AdditionalValues", null);
				}
			});
		}
		
		// Read before setTheme, so this sees a theme set by an earlier call, not the one chosen
		// here.
		Theme currentTheme = (Theme) webApp.getProperty("valvatia.Theme");
		if (currentTheme != null && !currentTheme.isDefault()) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("ThemeBuilder.2")); //$NON-NLS-1$
		}

		if (theme != null)
			webApp.setTheme(theme, builderCall);

		// warn, if there are pages that already exist
		Iterator pages = webApp.getPages();
		// Only whether at least one page exists is checked, and the theme has already been
		// applied.
		if (pages.hasNext()) {
			String msg = Messages.getString("ThemeBuilder.1");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
		}
				
	}
	
	/**
	 * "themes/blue.uitheme" and "themes\blue.uitheme" both give "blue". The last '/' is used when
	 * present, otherwise the last '\'. The result goes into DefaultName, leaving Name untouched.
	 */
	protected void setBuilderCallName(BuilderInputs builderInputs, String themeFile) {
		String builderCallName = themeFile;
		//first look for the last forward slash
		int index = themeFile.lastIndexOf('/');
		if (index == -1) { //then try the last backward slash
			index = themeFile.lastIndexOf('\\'); //$NON-NLS-1$
		}
		if (index != -1) { //then we found either one
			builderCallName = builderCallName.substring(index + 1);
		}
		 //check if it ends with .uitheme and strip it off
		if (builderCallName.endsWith(UITHEME)) {
			builderCallName = builderCallName.substring(0,builderCallName.length() - UITHEME.length());
		}
		
		builderInputs.setString("DefaultName",builderCallName); //$NON-NLS-1$
	}

	
	public static interface ValueFetcher {
		public String getString(String key);
		public IXml getAdditonalValues();
	}

	/** 
	 * Create a DynamicTheme based on another theme, with some overrides
	 */
	public static DynamicTheme createTheme(Theme base, ValueFetcher vf) {
		DynamicTheme result = new DynamicTheme(base);
		List names = getOverrideInputNames();
		for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			String inputName = (String) iterator.next();
			String val = vf.getString(inputName);
			// A null or empty value leaves the base theme's value in effect.
			if (val != null && val.length() != 0) {
				result.setString(inputName, val);
			}
		}
		IXml adds = vf.getAdditonalValues();
		if (adds != null) {
			// Each child of AdditionalValues is read for Name and Value children, and a pair is
			// skipped if either is empty. These pairs are set after the named inputs, so an
			// additional value with the same name wins.
			for (IXml node = adds.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
				String name = node.getText("Name"); //$NON-NLS-1$
				String value = node.getText("Value"); //$NON-NLS-1$
				if (name != null && name.length() != 0
						 && value != null && value.length() != 0) {
					result.setString(name, value);
				}
			}
		}
		return result;
	}
	
	private static List getOverrideInputNames() {
		// The list of overridable input names comes from the Theme builder definition's data. An
		// empty list is returned when that XML or its names text is missing or empty.
		BuilderDef builderDef = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.Theme"); //$NON-NLS-1$
		IXml overrideInputInfo = builderDef.getBuilderDataXml("OverrideInputInfo");
		if (overrideInputInfo != null) {
			String names = overrideInputInfo.getText("OverrideInputInfo/ThemeOverrideInputNames"); //$NON-NLS-1$
			if (!StringUtil.isEmpty(names)) {
				return StringUtil.parseDelimitedList(names);
			}
		}
		return Collections.EMPTY_LIST;
	}
}
