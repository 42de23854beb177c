/* Stand-in for the installer program's message dialog (not served). */
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A message with a second line of detail and one default button. Pressing the button closes the
 * dialog; getLastButtonPressed then answers 1 (0 before any press).
 */
public class ZGStandardDialog extends Dialog {
	private final Button defaultButton = new Button("OK");
	private int lastButtonPressed = 0;

	public ZGStandardDialog(Frame owner, String message, String detail) {
		super(owner);
		setLayout(new BorderLayout());
		add(new Label(message), BorderLayout.NORTH);
		add(new Label(detail), BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(defaultButton);
		add(buttons, BorderLayout.SOUTH);
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lastButtonPressed = 1;
				setVisible(false);
			}
		});
		pack();
	}

	public void setDefaultButtonLabel(String label) {
		defaultButton.setLabel(label);
		pack();
	}

	public int getLastButtonPressed() {
		return lastButtonPressed;
	}
}
