/* Stand-in for the installer program's panel proxy (not served). */
package com.zerog.ia.api.pub;

import java.awt.Frame;

/**
 * The installer's variables, plus the services a custom panel asks for (the GUI service).
 */
public class CustomCodePanelProxy extends InstallerProxy {
	private final GUIAccess gui;

	public CustomCodePanelProxy(Frame frame) {
		gui = new GUIAccess(frame);
	}

	/**
	 * Returns the service of the given type, or null when the installer has none of it.
	 */
	public Object getService(Class type) {
		return type.isInstance(gui) ? gui : null;
	}
}
