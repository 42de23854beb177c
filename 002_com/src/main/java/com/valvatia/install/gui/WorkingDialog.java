package com.valvatia.install.gui;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Shows the modal "Working" dialog on its own thread so the caller keeps running until done()
 * disposes it.
 */
class WorkingDialog extends Thread {
    private transient Frame parentFrame;
    private transient Button[] buttons = new Button[1];
    private transient JOptionPane pane;
    /**
     * Static but assigned by every constructor, so the newest instance's dialog is the one that
     * all instances show, repaint and dispose.
     */
    private static transient JDialog dialog;
	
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
	pane.paintImmediately(0, 0, size.width, size.height);
    }
	
    public void 
    run() 
    {
	// show() on a modal dialog blocks this thread until the dialog is disposed.
	dialog.show();
    }
	
    public void
    done() 
    {
	dialog.dispose();
    }
}
