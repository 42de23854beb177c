package com.valvatia.install.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base for wizard steps. Subclasses override the hooks and draw into the frame's shared content
 * area.
 */
public class WizardPanel 
{
  protected static Font         TEXTAREA_FONT = null;
  public static Color           BACKGROUND = (new JButton("abc")).getBackground();
  public static String          CONTENT_POSITION = BorderLayout.CENTER;

  private JButton               backButton;
  private JButton               nextButton;
  private JButton               cancelButton;

  static
  {
    // Loading this class builds the MainFrame if it does not exist yet, so the font comes from
    // there.
    TEXTAREA_FONT = MainFrame.getInstance().getTextAreaFont();
  }

  public WizardPanel()
  {
    this.backButton = MainFrame.getInstance().getBackButton();
    this.nextButton = MainFrame.getInstance().getNextButton();
    this.cancelButton = MainFrame.getInstance().getCancelButton();
  }
  
  public JPanel getMainPanel()
  {
    return MainFrame.getInstance().getMainPanel();
  }

  public JButton getBackButton()
  {
    return backButton;
  }

  public JButton getNextButton()
  {
    return nextButton;
  }

  public JButton getCancelButton()
  {
    return cancelButton;
  }

  public void setButtons(int _enableButtons)
  {
    MainFrame.getInstance().setButtons(_enableButtons);
  }

  /**
   * Order: clear, build, adjust buttons, bind Next to this panel, paint, then run the enter hooks.
   * Buttons set in createPanelUI can be overridden here for the first and last panel.
   */
  public void showPanel(WizardPanelEvent _wpe)
  {

    // Clear the panel of its previous contents
    // Create the panel UI
    // Show the panel
      JPanel      mainPanel = MainFrame.getInstance().getMainPanel();
      mainPanel.removeAll();

      this.createPanelUI(_wpe);

      if (PanelTree.getInstance().isFirstPanel())
      {
        backButton.setVisible(false);
      }
      if (PanelTree.getInstance().isLastPanel())
      {
        backButton.setVisible(false);
        nextButton.setVisible(false);
        cancelButton.setVisible(true);
        // On the last panel Cancel becomes Finish and still exits with status 0.
        cancelButton.setText("Finish");
        cancelButton.setMnemonic('F');
      }
      MainFrame.getInstance().getNextButtonListener().setWizardPanel(this);

      MainFrame.getInstance().showPanel();

      this.queryPanelEnter(_wpe);

      this.panelEntered(_wpe);

      // Focus goes to Next only when it can be used.
      if (nextButton.isVisible() && nextButton.isEnabled())
        nextButton.requestFocus();
  }
 
  /** Create the main panel UI.
   */
  protected void  createPanelUI(WizardPanelEvent _wpe)
  {
  }

  /** Called after the panel UI is shown, before panelEntered.
   */
  protected void queryPanelEnter(WizardPanelEvent _wpe)
  {
  }
  
  /** Called after this panel's UI is displayed.
   */
  protected void panelEntered(WizardPanelEvent _wpe)
  {
  }

  /** Called before this panel's UI is hidden.
   */
  protected void queryPanelExit(WizardPanelEvent wpe)
  {
  }
  
  /** Called when leaving this panel, before the next panel is shown.
   */
  protected void panelExited(WizardPanelEvent _wpe)
  {
  }

  public void setBanner(String _text)
  {
    MainFrame.getInstance().setBanner(_text);
  }
}
