/*
 * Supplies a list resource bundle that maps page-text keys to button labels, page messages and
 * validation error texts. Most labels are looked up through Messages, error texts come from
 * StandardFormatter and PageAutomationRuntime constants, and some column headings are empty
 * strings. getContents hands the one static table to ListResourceBundle, which builds its key
 * lookup from it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pageautomation.StandardFormatter;
import com.valvatia.builderutilities.PageAutomationRuntime;

import java.util.ListResourceBundle;

public class DSUIBaseResources extends ListResourceBundle {
	/**
	 * Returns the same static array on every call rather than building a new one.
	 */
	protected Object[][] getContents(){
		return contents;
	}
	
	/**
	 * Filled once when the class is initialized, so every Messages lookup here runs at that time;
	 * each row must be a {key, value} pair for ListResourceBundle to read it.
	 */
	static final Object[][] contents = new Object[][] {
		{"filter.page.apply.filter.button.text", Messages.getString("DSUIBaseResources.0")},
		{"list.page.no.data.found.message", Messages.getString("DSUIBaseResources.1")},
		{"list.page.back.to.filter.text", Messages.getString("DSUIBaseResources.2")},
		{"list.page.to.query.page.button.text", Messages.getString("DSUIBaseResources.3")},
		{"query.page.search.button.text", Messages.getString("DSUIBaseResources.4")},
		{"results.page.back.to.query.button.text", Messages.getString("DSUIBaseResources.5")},
		{"results.page.no.data.found.message", Messages.getString("DSUIBaseResources.6")},
		{"results.page.to.list.page.button.text", Messages.getString("DSUIBaseResources.7")},
		{"delete.column.buttonOrLink.text", Messages.getString("DSUIBaseResources.8")},
		{"delete.column.heading", ""},
		{"delete.checked.button.text", Messages.getString("DSUIBaseResources.9")},
		{"edit.column.button.text", Messages.getString("DSUIBaseResources.10")},
		{"edit.column.button.heading", ""},
		{"InsertedColumnEdit", ""},
		{"details.page.to.update.page.button.text", Messages.getString("DSUIBaseResources.11")},
		{"details.page.back.to.list.button.text", Messages.getString("DSUIBaseResources.12")},
		{"details.page.delete.button.text", Messages.getString("DSUIBaseResources.13")},
		{"no.details.yet.page.message", Messages.getString("DSUIBaseResources.14")},
		{"create.page.submit.button.text", Messages.getString("DSUIBaseResources.15")},
		{"create.page.cancel.button.text", Messages.getString("DSUIBaseResources.16")},
		{"create.new.button.text", Messages.getString("DSUIBaseResources.17")},
		{"update.page.submit.button.text", Messages.getString("DSUIBaseResources.18")},
		{"update.page.cancel.button.text", Messages.getString("DSUIBaseResources.19")},
		{"ErrorMessage.Boolean", StandardFormatter.ERROR_BOOLEAN },
		{"ErrorMessage.DateTime", StandardFormatter.ERROR_DATETIME },
		{"ErrorMessage.FloatingPoint", StandardFormatter.ERROR_FLOATINGPOINT },
		{"ErrorMessage.Integer", StandardFormatter.ERROR_INTEGER },
		{"ErrorMessage.Required", StandardFormatter.ERROR_REQUIRED },
		{"ErrorMessage.Long", StandardFormatter.ERROR_LONG },
		{"ErrorMessage.Byte", StandardFormatter.ERROR_BYTE },
		{"ErrorMessage.DateCompare", StandardFormatter.ERROR_DATECOMPARE },
		{"ErrorMessage.ErrorIntro", PageAutomationRuntime.ERROR_INTRO },
	};
}
