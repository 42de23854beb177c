package com.valvatia.install.util;

import com.valvatia.install.SetupUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Wizard window with a banner, a side image, one content area shared by every wizard panel, and a
 * Back/Next/Cancel row. Only one instance exists, and getInstance returns it.
 */
public class MainFrame extends JFrame
{
  protected JPanel      mainPanel     = new JPanel();
  private JButton       backButton    = new JButton("Back");
  private JButton       nextButton    = new JButton("Next");
  private JButton       cancelButton  = new JButton("Cancel");

  private JLabel        status        = new JLabel(" ");

  public Font           textAreaFont  = null;
  private JLabel        banner        = new JLabel("");

  public static final int DEFAULT_BUTTONS = 0;
  public static final int BACK_BUTTON = 1;
  public static final int NEXT_BUTTON = 2;
  public static final int CANCEL_BUTTON = 3;

  private static final String IMAGE_PATH = 
    PanelTree.RESOURCE_HOME + File.separator + "sidebar.jpg";

  public static int PANEL_WIDTH = 470;

  private static MainFrame mainFrame = null;

  /** Handles the next button, forwarding events from it to the
   current wizard panel.
   */
  private NextButtonListener    nextButtonListener = null;

  private static boolean isDebug =
    new Boolean(System.getProperty("isDebug", "false")).booleanValue();

  /**
   * pack must run before centerize, because centerize reads the frame's width and height, which
   * are zero until packed.
   */
  private MainFrame()
  {
    this.initTextAreaFont();
    this.initUI();
    this.pack();
    MainFrame.centerize(this);
  }

  /**
   * The MainFrame is a singleton.
   *
   * @return The only instance of the MainFrame for the Install.
   */
  public static MainFrame getInstance()
  {
    // The first call builds the frame, and initUI also loads the PanelTree singleton.
    if (mainFrame == null)
      mainFrame = new MainFrame();

    return mainFrame;
  }

  public JPanel getMainPanel()
  {
    return mainPanel;
  }

  public Font getTextAreaFont()
  {
    return textAreaFont;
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

  public NextButtonListener getNextButtonListener()
  {
    return nextButtonListener;
  }

  /**
   * Both branches build the same 12-point font. Only the family and style come from JTextArea's
   * default font.
   */
  private void initTextAreaFont()
  {
    // create a fake textArea to get the real font inherited by JTextArea
    JTextArea text = new JTextArea("test");
    if (SetupUtils.osIsWindows())
    {
      textAreaFont = new Font(text.getFont().getFamily(), text.getFont().getStyle(), 12);
    }
    else
    {
      textAreaFont = new Font(text.getFont().getFamily(), text.getFont().getStyle(), 12);
    }

    if (isDebug)
    {
      System.out.println("MainFrame.textAreaFont = " + textAreaFont);
    }
  }

  /** Because the panels are built just in time, 
   this method needs to be called
   to show and paint the panels.
   */
  public void showPanel()
  {
    // Paints the content area synchronously so a panel built just now appears before setVisible
    // returns.
    Dimension size = mainPanel.getSize();

    mainPanel.paintImmediately(0, 0, size.width, size.height);
    this.setVisible(true);
  }

  /** Sets which action buttuns are 'enabled' for this panel.
      @param _enableButton One of DEFAULT_BUTTONS, BACK_BUTTON, NEXT_BUTTON, CANCEL_BUTTON .
      The default is that all buttons are visisble.
   */
  public void setButtons(int _enableButton)
  {
    // All three are hidden first. DEFAULT_BUTTONS shows all of them, each other constant shows
    // only its own button, and any unknown value leaves all hidden.
    backButton.setVisible(false);
    nextButton.setVisible(false);
    cancelButton.setVisible(false);

    if (_enableButton == DEFAULT_BUTTONS || _enableButton == BACK_BUTTON)
      backButton.setVisible(true);

    if (_enableButton == DEFAULT_BUTTONS || _enableButton == NEXT_BUTTON)
      nextButton.setVisible(true);

    if (_enableButton == DEFAULT_BUTTONS || _enableButton == CANCEL_BUTTON)
      cancelButton.setVisible(true);
  }

  /** Initialize the contents of the frame.
   */
  private void initUI()
  {
    setTitle(PanelTree.getInstance().getTitle());
    setIconImage(new ImageIcon("../install/WebEngine.gif").getImage());

    // Make width of content pane big enough 
    getContentPane().add(Box.createRigidArea(new Dimension(PANEL_WIDTH,1)), "North");

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBorder(BorderFactory.createEmptyBorder(13, 4, 10, 12));

    // Banner bar with product name
    JPanel bannerPanel = new JPanel(new BorderLayout());
    // Use a fixed color for the banner background
    bannerPanel.setBackground(new Color(49, 48, 156));
    // Set a border 
    bannerPanel.setBorder(BorderFactory.createEmptyBorder(3,6,3,0));
    // Set a color for the label
    banner.setForeground(Color.white);
    bannerPanel.add(banner, BorderLayout.CENTER);
    centerPanel.add(bannerPanel, BorderLayout.NORTH);

    // This is the area containing the content panel for each of the wizard steps
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setPreferredSize(new Dimension(257,250));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(8,0,0,0));

    // Add the main panel to the center panel
    centerPanel.add(mainPanel, BorderLayout.CENTER);
    // Add the center panel to the frame
    getContentPane().add(centerPanel, BorderLayout.CENTER);        

    // Create the left panel
    JPanel leftPanel = new JPanel(new BorderLayout());
    // Now add in the side image
    ImageIcon sideImage = new ImageIcon(IMAGE_PATH);
    JLabel picture = new JLabel(sideImage);
    leftPanel.add(picture, BorderLayout.NORTH);
    leftPanel.setBorder(BorderFactory.createEmptyBorder(13, 14, 10, 10));
    // Add the side panel to the frame
    getContentPane().add(leftPanel, BorderLayout.WEST);        

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 12));

    // Set up using a grid layout for spacing...
    JPanel commandPanel = new JPanel(new GridLayout(1,0,5,5));
    commandPanel.add(backButton);
    commandPanel.add(nextButton);
    // Checked once, when the frame is built, against the tree's current index. If that is the last
    // panel, Cancel is never placed in the row.
    if (!PanelTree.getInstance().isLastPanel())
      commandPanel.add(cancelButton);

    // Set up the mnemonics
    nextButton.setMnemonic('N');
    backButton.setMnemonic('B');
    cancelButton.setMnemonic('C');

    // Make the next button the default button
    this.getRootPane().setDefaultButton(nextButton);

    backButton.addActionListener(new BackButtonListener());
    nextButtonListener = new NextButtonListener();
    nextButton.addActionListener(nextButtonListener);

    // Cancel and closing the window both end the JVM with status 0, and no panel hooks run.
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        MainFrame.this.setVisible(false);
        MainFrame.this.dispose();
        System.exit(0);
      }
    });

    JPanel commandContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    commandContainer.add(commandPanel);
    bottomPanel.add(commandContainer, BorderLayout.NORTH);

    getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        MainFrame.this.setVisible(false);
        MainFrame.this.dispose();
        System.exit(0);
      }
    }); 
  }

  /**
   * Back sends action 1 straight to the tree, so the current panel's exit hooks are not called.
   */
  public class BackButtonListener implements ActionListener
   {
      public void actionPerformed(ActionEvent ae)
      {
         WizardPanelEvent wpe = new WizardPanelEvent(1);
         PanelTree.getInstance().run(wpe);
      }
   }   

  public class NextButtonListener implements ActionListener
  {
    /**
     * Set by WizardPanel.showPanel for each panel shown, so Next always acts on the panel
     * currently displayed.
     */
    WizardPanel      wp = null;

    public void setWizardPanel(WizardPanel _wp)
    {
      wp = _wp;
    }

    /**
     * Next runs queryPanelExit and then panelExited. Either hook can stop the move by setting
     * action 3. The action is reset to 2 between steps so a hook's value does not carry into the
     * next check.
     */
    public void actionPerformed(ActionEvent ae)
    {
      WizardPanelEvent wpe = new WizardPanelEvent(2);

      wp.queryPanelExit(wpe);

      if ( wpe.getAction() == 3 )
        return;

      wpe.setAction(2);
      wp.panelExited(wpe);

      if ( wpe.getAction() == 3 )
        return;

      // Repaints the current area before the tree builds and shows the next panel.
      MainFrame.getInstance().showPanel();

      wpe.setAction(2);
      PanelTree.getInstance().run(wpe);
    }
  }

  public void setBanner(String _text)
  {
    banner.setText(_text);
  }

  /**
   * Centres a component on the screen and must be called after it has its final size. Example: on
   * a 1024x768 screen a 600x400 frame goes to (212, 184).
   */
  public static void centerize(Component c)
  {
    Dimension     screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Point         loc =

    new Point((screenSize.width - c.getWidth()) / 2,
      (screenSize.height - c.getHeight()) / 2);

    c.setLocation(loc);
  }
}
