/*
 * Shows a modal "Working" message dialog on its own thread and closes it when asked. Starting the
 * thread calls run, which blocks in show until the dialog is disposed. done sets the finished flag
 * and disposes the dialog. The windowOpened listener disposes the dialog again if done ran before
 * the window opened.
 */
package com.valvatia.install.gui;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class WorkingDialog extends Thread {
    private transient Frame parentFrame;
    private transient Button[] buttons = new Button[1];
    private transient JOptionPane pane;
    /**
     * Assigned by the constructor; each instance shows, repaints and disposes its own dialog.
     */
    private transient JDialog dialog;
    /**
     * Volatile because done is called on the caller's thread, while run and the window listener
     * read the flag on other threads.
     */
    private transient volatile boolean finished;
	
    public 
    WorkingDialog(
        Frame   parent,
        String  message)
    {
	super();
	
	this.parentFrame = parent;
		
	// a hidden, disabled button replaces the default option buttons
	buttons[0] = new Button("");
	buttons[0].setEnabled(false);
	buttons[0].setVisible(false);
		
	this.pane = new JOptionPane(message, 
				    JOptionPane.INFORMATION_MESSAGE, 
				    JOptionPane.DEFAULT_OPTION,
				    null,
				    buttons);
	this.dialog = pane.createDialog(parentFrame, "Working");
	dialog.addWindowListener(new WindowAdapter() {
		public void windowOpened(WindowEvent e) {
		    // Covers the race where done disposes the dialog before show has opened it; without
		    // this check, the modal dialog could stay up and leave run blocked.
		    if (finished) dialog.dispose();
		}
	    });
    }
	
    ActionListener l = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	    }
	};
	
    /** Forces the dialog to repaint immediately. */
    public void 
    paintImmediately() 
    {
	Dimension size = dialog.getSize();
	// Repaints the pane from the origin, using the dialog's current size as the bounds.
	pane.paintImmediately(0, 0, size.width, size.height);
    }
	
    public void 
    run() 
    {
	if (!finished) dialog.show();
    }
	
    public void
    done() 
    {
	finished = true;
	dialog.dispose();
    }
}
