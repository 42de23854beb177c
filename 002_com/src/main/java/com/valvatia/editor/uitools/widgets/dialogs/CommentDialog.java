/*
 * Edits a single comment action. The existing text is shown in one text field without its leading
 * "//" marker, and OK stores it back with a "// " prefix. The constructor builds the whole modal
 * layout through init, printing any exception instead of passing it on. OK and Cancel both hide
 * the dialog, but only OK first hands a three-element node array to the chooser.
 */
package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.editor.uitools.widgets.BActionChooser;
import com.valvatia.editor.uitools.wrapper.WidgetHelpRequestListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog box handling a comment action.
 */

public class CommentDialog extends JDialog
{

	BActionChooser    chooser        = null;
	JPanel            commentPanel   = new JPanel();
	JLabel            commentLabel   = new JLabel();
	JTextField        commentText    = new JTextField();
	JPanel            inputsPanel    = new JPanel();
	JPanel            buttonsPanel   = new JPanel();
	JButton           okButton       = new JButton();
	JButton           cancelButton   = new JButton();
	JButton           helpButton     = new JButton();
	String			  helpFile		 = "factory/product_documentation/designer/action_list.htm#commentAction";

	public CommentDialog(Frame f, String value, BActionChooser chooser)
	{
		super(f, "Make Comment", true);
		this.chooser = chooser;
		try
		{
			init(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init(String value) throws Exception
	{
		// A null value opens the dialog with an empty field; any other value is trimmed before the
		// prefix checks.
		if(value == null)
		{
			value = "";
		}
		else
		{
			value = value.trim();
		}
		// Both checks run in turn, so "// note" and "//note" each display as "note", and "//
		// //note" loses both markers.
		if(value.startsWith("// "))
		{
			value = value.substring(3);
		}
		if(value.startsWith("//"))
		{
			value = value.substring(2);
		}

		commentPanel.setLayout(new BoxLayout(commentPanel, BoxLayout.X_AXIS));
		commentPanel.setAlignmentX( (float) 0.0);
		commentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		commentLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		commentLabel.setText("Comment:");
		commentPanel.add(commentLabel);
		commentText.setText(value);
		commentPanel.add(commentText);
		commentText.setPreferredSize(new Dimension(400, 21));
		okButton.setText("OK");
		okButton.setPreferredSize(new Dimension(80, 27));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.setPreferredSize(new Dimension(80, 27));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		helpButton.setText("Help");
		helpButton.setPreferredSize(new Dimension(80, 27));
		helpButton.addActionListener(new WidgetHelpRequestListener(this, helpFile));
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		buttonsPanel.add(helpButton);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(commentPanel, BorderLayout.CENTER);
		contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel);
		setResizable(false);

		//show modal frame centered on screen
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The size is fixed at 500 by 120, and the origin is half that size left of and above the
		// screen centre; on a 1920 by 1080 screen the dialog sits at 710, 480.
		int width =  500;
		int height =  120;
		setSize(width,height);
		Dimension dialog = getSize();
		setLocation(new Point(screen.width / 2 - dialog.width / 2, screen.height / 2 - dialog.height / 2));
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		String comment = commentText.getText();
		if(comment == null)
		{
			comment = "";
		}
		else if(comment.startsWith("// ") || comment.startsWith("//"))
		{
			// Both prefixes drop only two characters, and the trim below removes the space the
			// first one leaves: "// hi" becomes " hi" and is saved as "// hi", while plain "hi" is
			// also saved as "// hi".
			comment = comment.substring(2);
		}

		// Matches the node layout in AssignmentDialog: element 1 names the action type, element 2
		// is the full comment text, and element 0 stays empty.
		Object[] nodes = new Object[3];
		nodes[0] = "";
		nodes[1] = "Comment";
		nodes[2] = new StringBuffer("// ").append(comment.trim()).toString();

		//Update the action chooser
		this.chooser.updateTextField(nodes);
		this.setVisible(false);
	}

	/**
	 * Closes without updating the chooser, so the action text stays as it was.
	 */
	void cancelButton_actionPerformed(ActionEvent e)
	{
		this.setVisible(false);
	}

}
