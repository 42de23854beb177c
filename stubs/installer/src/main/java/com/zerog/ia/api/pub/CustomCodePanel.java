/* Stand-in for the installer program's custom panel base (not served). */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A wizard page of the installer. The installer calls setupUI each time it shows the page and asks
 * okToContinue / okToGoPrevious before it leaves it.
 */
public abstract class CustomCodePanel extends JPanel {
	public CustomCodePanel() {
		super(new BorderLayout());
	}

	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public abstract boolean okToContinue();

	public abstract boolean okToGoPrevious();

	public abstract String getTitle();
}
