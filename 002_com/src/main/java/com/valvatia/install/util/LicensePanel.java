/*
 * A wizard page that shows a license text file and makes the user accept it before the Next button
 * works. The source path must be set before createPanelUI runs, because it is appended to the home
 * directory to find the file. createPanelUI builds a heading, a read-only word-wrapped scrolling
 * text area and two grouped radio buttons, with "I Do Not Agree" preselected. RadioListener then
 * enables Next only while "I Agree" is chosen.
 */
package com.valvatia.install.util;

import com.valvatia.BSConfig;
import com.valvatia.install.SetupUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicensePanel extends WizardPanel {

	/**
	 * These labels also serve as action commands, so RadioListener matches events against these
	 * exact strings, leading spaces included.
	 */
	private String noString = "  I Do Not Agree";
	private String yesString = "  I Agree";
	private transient JRadioButton noButton = new JRadioButton(noString);
	private transient JRadioButton yesButton = new JRadioButton(yesString);
	private String source = null;
	private static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue();

	public LicensePanel() {
		setBanner("License Panel");
	}

	public void setSource(String source) {
		this.source = source;	
	}
	
	protected void createPanelUI(WizardPanelEvent evt) {

		JPanel topTextPanel = new JPanel();
		MultiLineLabel topTextLabel = new MultiLineLabel("Please read the following license agreement carefully");

		getMainPanel().add(topTextLabel, "North");

		// Content pane
		JPanel centerPanel = new JPanel();
	
		String text = null;
		try {	
			// If loading fails, the exception text is shown in place of the license, and Next and
			// both choices are disabled so nothing can be accepted.
			text = SetupUtils.loadTextFile(BSConfig.getHomedir() + File.separator + this.source);
		} catch (IOException e) {
			// we have problem in loading the license file
			// show exception message to user.
			text = e.toString();
			// disable next button and radio button 
			getNextButton().setEnabled(false);
			yesButton.setEnabled(false);
			noButton.setEnabled(false);	
		}

		JTextArea licenseText = new JTextArea(text);
		// Three points smaller than the text area's default font; for example, a 12-point default
		// becomes 9.
		Font font = new Font(licenseText.getFont().getFamily(), Font.PLAIN, licenseText.getFont().getSize() - 3); 
		if (isDebug)
			System.out.println("licensePanel font=" + font);
		// Keeps the default font if the smaller one cannot render a plain letter.
		if (font.canDisplay('a'))
			licenseText.setFont(font);	

		licenseText.setLineWrap(true);
		licenseText.setWrapStyleWord(true);
		licenseText.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(licenseText);
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(300, 160));
		centerPanel.add(scrollPane);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2));
		// The select call must come after the text is set so that the view opens at the top of the
		// license.
		licenseText.select(0, 0); // place cursor (also hiding selection) to 0,0, over ride the default setting (see: JTextComponent)
		getMainPanel().add(centerPanel, "Center");

		JPanel bottomPanel = new JPanel(new BorderLayout());

		noButton.setActionCommand(noString);
		noButton.setSelected(true);
		// Next starts disabled to match the preselected disagree choice, even when the license
		// loaded.
		getNextButton().setEnabled(false);
		yesButton.setActionCommand(yesString);

		// The button group makes the two choices mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(yesButton);
		group.add(noButton);
		RadioListener modifyListener = new RadioListener();
		noButton.addActionListener(modifyListener);
		yesButton.addActionListener(modifyListener);

		yesButton.setBackground(WizardPanel.BACKGROUND);
		noButton.setBackground(WizardPanel.BACKGROUND);

		JPanel noPanel = new JPanel(new BorderLayout());
		noPanel.add(noButton, BorderLayout.WEST);
		JPanel yesPanel = new JPanel(new BorderLayout());
		yesPanel.add(yesButton, BorderLayout.WEST);
		bottomPanel.add(yesPanel, BorderLayout.NORTH);
		bottomPanel.add(noPanel, BorderLayout.SOUTH);
		getMainPanel().add(bottomPanel, BorderLayout.SOUTH);
	}

	// Inner classes
	class RadioListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The action command, not the event source, identifies which button fired.
			Object source = e.getActionCommand();
			if (source.equals(noString)) {
				noButton.setSelected(true);
				getNextButton().setEnabled(false);
			} else if (source.equals(yesString)) {
				yesButton.setSelected(true);
				getNextButton().setEnabled(true);
			}
		}
	}

	public static void main(String[] args) {
	}
}
