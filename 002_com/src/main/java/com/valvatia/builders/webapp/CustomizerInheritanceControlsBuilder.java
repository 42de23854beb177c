/*
 * Generates, for one profile entry, a small inserted page holding optional lock and inherit
 * checkboxes. It reads the builder inputs and builds an HTML table with one named span placeholder
 * for each enabled flag. It adds that table as a new page, inserts the page at the given location,
 * and then places a CheckBox builder on each placeholder by name search. IO and parsing errors
 * only add builder messages, and generation continues after them.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.IOException;

/**
 * Builds the inherit and final (lock) controls for the Customizer.
 * This builder requires that the CustomizerFoundationBuilder has been invoked as well.
 */
public class CustomizerInheritanceControlsBuilder implements WebAppControlBuilder, IExemplar {
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs,
							  PageLocation pageLocation) {

		String builderName = builderInputs.getString("Name", "Inherit");

		String profileSetName = builderInputs.getString("ProfileSetName", null);
		String profileEntryName = builderInputs.getString("ProfileEntryName", null);
		boolean inheritValueFlag = builderInputs.getBoolean("InheritValueOption", false);
		boolean lockValueFlag = builderInputs.getBoolean("LockValueOption", false);
		String inheritValueText = builderInputs.getString("InheritValueText", "Inherited");
		String lockValueText = builderInputs.getString("LockValueText", "Locked");

		// Both names are needed to derive the control name; if either is missing, nothing is
		// generated and no message is recorded.
		if (profileSetName == null || profileEntryName == null) {
			return;
		}

		String strControlName = CustomizerFoundationBuilder.createName(profileSetName, profileEntryName);

		// Dots in the builder name become underscores, so "My.Inherit" gives the page name
		// "My_Inherit_Page".
		String inheritanceControlsPageName = new StringBuffer(builderName.replace('.', '_')).append("_Page").toString();

		String strHtmlPage = "<TABLE>";
		// The lock row comes before the inherit row; with both flags off the table is empty, but
		// the page is still created and inserted.
		if (lockValueFlag) {
			strHtmlPage += new StringBuffer("<TR><TD><span name=\"")
				.append(strControlName).append("_FinalFlag\" /></TD>")
				.append("</TR>").toString();
		}

		if (inheritValueFlag) {
			// This span name must match the NameSearch location used for the checkbox below, or
			// the checkbox has nowhere to attach.
			strHtmlPage += new StringBuffer("<TR><TD><span name=\"").append(strControlName).append("_InheritFlag\" /></TD>")
				.append("</TR>").toString();
		}
		strHtmlPage += "</TABLE>";

		// On failure only an error message is added; the page insertion and the checkboxes are
		// still requested afterwards.
		try {
			Page page = webApp.addPage(inheritanceControlsPageName);
			page.setName(inheritanceControlsPageName);
			IXml contents = XmlUtil.parseHtml(strHtmlPage);
			page.addContents(contents);
		} catch (IOException ioe) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Unexpected Inheritance Builder page IO error.");
		} catch (ParserException pe) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Unexpected Inheritance Builder page parsing error");
		}

		InsertedPage connector = new InsertedPage(builderCall, genContext);
		connector.setPageLocation(pageLocation);
		connector.setPage(inheritanceControlsPageName);
		connector.invokeBuilder();

		if (inheritValueFlag) {
			// For control name X this yields "${Variables/X_InheritFlag}", so the checkbox starts
			// from that variable's current value.
			String inheritValueVariable = new StringBuffer("${Variables/").append(strControlName).append("_InheritFlag}").toString();

			CheckBox inheritBox = new CheckBox(builderCall, genContext);
			inheritBox.setPageLocation(new StringBuffer("Page ").append(inheritanceControlsPageName)
				.append(" NameSearch ").append(strControlName).append("_InheritFlag").toString());
			inheritBox.setCheckedValue("true");
			inheritBox.setUncheckedValue("false");
			// The checkbox name uses the raw builder name, dots included, while the page name uses
			// the underscored form.
			inheritBox.setName(new StringBuffer(builderName).append("_InheritFlag").toString());
			inheritBox.setText(inheritValueText);
			inheritBox.setDefaultValue(inheritValueVariable);
			inheritBox.invokeBuilder();
		}

		// Mirrors the inherit block, using the "_FinalFlag" suffix for the span, the variable and
		// the checkbox name.
		if (lockValueFlag) {
			String lockValueVariable = new StringBuffer("${Variables/").append(strControlName).append("_FinalFlag}").toString();

			CheckBox lockBox = new CheckBox(builderCall, genContext);
			lockBox.setPageLocation(new StringBuffer("Page ").append(inheritanceControlsPageName)
				.append(" NameSearch ").append(strControlName).append("_FinalFlag").toString());
			lockBox.setCheckedValue("true");
			lockBox.setUncheckedValue("false");
			lockBox.setName(new StringBuffer(builderName).append("_FinalFlag").toString());
			lockBox.setText(lockValueText);
			lockBox.setDefaultValue(lockValueVariable);
			lockBox.invokeBuilder();
		}
	}


	/**
	 * Create a new instance of this class.
	 */
	public Object newInstance() {
		return new CustomizerInheritanceControlsBuilder();
	}
}
