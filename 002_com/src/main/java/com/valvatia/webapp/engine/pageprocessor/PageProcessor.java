/*
 * Defines a contract for processing a Page given WebAppAccess, also inheriting
 * PageProcessorInitializer's members.
 */
package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;

public interface PageProcessor extends PageProcessorInitializer {
	Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput);
}
