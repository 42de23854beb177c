package com.valvatia.webapp.structures;

import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;

/**
 * This class is a Domain Object for a Theme.
 */
public class ThemeDomainObject extends WebAppDomainObject {

	Theme theme;
	public ThemeDomainObject(WebApp webApp, Theme theme) {
		// No second argument is passed to the base class. isHidden always returns false, so a
		// theme is never hidden.
		super(webApp,null);
		this.theme = theme;
	}
	
	/**
	 * @see WebAppDomainObject#isHidden()
	 */
	public boolean isHidden() {
		return false;
	}
	
	public String toString() {		
		return theme.toString();
	}
	
	public Theme getTheme() {
		return theme;
	}

}
