/* Stand-in for the installer program's GUI service (not served). */
package com.zerog.ia.api.pub;

import java.awt.Frame;

/**
 * Gives custom panels the installer's frame.
 */
public class GUIAccess {
	private final Frame frame;

	public GUIAccess(Frame frame) {
		this.frame = frame;
	}

	public Frame getFrame() {
		return frame;
	}
}
