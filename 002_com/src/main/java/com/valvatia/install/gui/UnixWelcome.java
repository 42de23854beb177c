/*
 * Builds the wizard's welcome screen for Unix installs. Two static texts are assembled once when
 * the class loads: the welcome text goes at the top of the main panel and the warning text at the
 * bottom. Both are drawn in one plain font two points smaller than the label's default.
 */
package com.valvatia.install.gui;

import com.valvatia.install.Constants;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;

import java.awt.Font;

/**
 * Welcome panel for Unix installs
 */

public class UnixWelcome extends WizardPanel {
    
    /**
     * Read once at class load; only the property value "true", in any letter case, turns on the
     * debug output.
     */
    private static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue(); //false by default
    
	/**
	 * Lines are separated by newline characters, and the release number comes from Constants when
	 * the class is initialised.
	 */
	static final String topText =  new StringBuffer("Welcome to the Example Factory ")
		                .append(Constants.majorReleaseVersion)
		                .append(" Installation \n").append("Example Corp. \n")
		               	.append("http://www.vendor.example \n")
		               	.append("Copyright 1999-2002 by Example Corp.  All rights reserved. \n")
		               	.append("\n \n ")
		               	
		               	.append("Example Factory: \n")	               	
		               	.append("* enabling cross company sharing of business processes \n")
		               	.append("* supporting customization for every supplier, partner & customer \n")
		               	.append("* extending reach by creating new Web sales channels")
		               	.toString();

	static final String bottomText =
		"WARNING: This program is protected by copyright law and international treaties.  "
			+ "Unauthorized reproduction or distribution of this program, or any portion of it, may result in severe civil and criminal penalties, "
			+ "and will be prosecuted to the maximum extent under law.";

	public UnixWelcome() {
		 setBanner("Welcome");
	} 
 

	/**
	 * This method overrides the superclass method so that custom UI 
	 * can be added to the panel
	 */
	protected void createPanelUI(WizardPanelEvent event) {

		MultiLineLabel topTextLable = new MultiLineLabel(topText);
		getMainPanel().add(topTextLable, "North");

		MultiLineLabel bottomTextLable =
			new MultiLineLabel(bottomText);
		getMainPanel().add(bottomTextLable, "South");

 //get a font that is two points smaller than current font
		Font f = new Font(topTextLable.getFont().getFamily(), Font.PLAIN, topTextLable.getFont().getSize()-2);
		// The size comes from the top label before its font is replaced, so both labels match; a
		// 12-point default gives 10.
		topTextLable.setFont(f);
		bottomTextLable.setFont(f);
		 if(isDebug) {
		   System.out.println("unix welcome: font =  " + f);		
		 }

	}
 
} // end class
