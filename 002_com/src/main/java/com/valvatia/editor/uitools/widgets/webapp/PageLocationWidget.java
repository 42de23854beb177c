/*
 * Presents a Swing editor for a page location value, edited in one of three ways: a named tag on a
 * page, a new tag placed relative to a named tag, or free text in the PageLocation language.
 * setValue loads an IXml (SimplePageLocation, StringPageLocation or CompletePageLocation) into the
 * combos, text field and text area and picks a radio layout. getValue rebuilds an IXml from
 * whichever radio is selected, editing currentSimpleValue in place for the simple modes, and
 * updateResultLabel parses it to show the equivalent text. The shared flag dontRecurseStupidly
 * silences listeners and result updates while code sets the controls, and blockSetValue stops
 * setValue during fireActionEvent. setContext must run first, because it builds the wrappers that
 * setValue(IXml) needs.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.editor.uitools.widgets.AbstractJPanelWidget;
import com.valvatia.editor.uitools.widgets.NonStringWidget;
import com.valvatia.editor.uitools.widgets.WidgetContext;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.editor.uitools.wrapper.EditorModelContextInterface;
import com.valvatia.editor.uitools.wrapper.ProfiledComponentPanel;
import com.valvatia.generation.implementation.ProfiledXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PageLocationWidget
    extends AbstractJPanelWidget
    implements NonStringWidget
{

    /**
     * Shown label for the plain placement; getXmlValue stores it as "Rename", and setValue maps
     * "Rename", null or empty back to it.
     */
    public static final String REPLACE = "Replace Node";
    /**
     * Suffix added to a loaded tag name that is not among the named tags of the chosen page;
     * getControlComboValue strips it before the name is stored.
     */
    private static final String NOT_ON_PAGE = " (not on page)";

    private static final String PROMPT_PAGE = "Page";
    private static final String HELPTEXT_PAGE = "Page";

    private static final String PROMPT_TAG = "Tag";
    private static final String HELPTEXT_TAG = "Tag";

    private static final String PROMPT_PLACEMENT = "Placement";
    private static final String HELPTEXT_PLACEMENT = "Placement";
    
    private static final String PROMPT_NAME = "New Tag Name";
    private static final String HELPTEXT_NAME = "New Tag Name";

    /**
     * Label widths for the left column (page, placement) and the right column (tag, new name);
     * PROMPT_INTERVAL is the left padding of the right column.
     */
    private static final int PROMPTWIDTH1 = 75;
    private static final int PROMPTWIDTH2 = 90;
    private static final int PROMPT_INTERVAL = 10;

    /**
     * Codes passed to chooseRadio; getCurrentRadioSelection falls back to RADIO_NAMEDTAG when
     * neither of the other buttons is selected.
     */
    private static final int RADIO_NAMEDTAG = 0;
    private static final int RADIO_RELATIVE = 1;
    private static final int RADIO_ADVANCED = 2;
    
    private static final String INFO_NAMETAG = "\"On Named Tag\" instructions: Choose a Page from your Model, and a named tag on that page.";
    private static final String INFO_RELATIVE = "\"Relative\" instructions: Choose a Page and a named tag, then specify a relative position for a new tag.";
    private static final String INFO_ADVANCED = "\"Advanced\" instructions: Use the complete PageLocation language.  See the help page for details.";

    /**
     * True while code changes the controls; the combo listeners and updateResultLabel return early
     * while it is set.
     */
    private boolean dontRecurseStupidly = false;
    /**
     * Becomes true once the user clicks a radio; after that setValue(IXml) keeps the current
     * layout instead of inferring one from the loaded value.
     */
    private boolean radioManuallySet = false;
    /**
     * True only during fireActionEvent, so a listener that pushes a value back through
     * setValue(Object) cannot reset the controls mid-notification.
     */
    private boolean blockSetValue = false;

  TitledBorder titledBorder1;
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JRadioButton rbNamedTag = new JRadioButton();
  JRadioButton rbRelative = new JRadioButton();
  JRadioButton rbAdvanced = new JRadioButton();

  JPanel radioPanel = new JPanel();
  FlowLayout radioPanelFlowLayout = new FlowLayout();
  JLabel infoText = new JLabel();

    WebAppPage pageCombo = new WebAppPage();
    JComboBox controlCombo = new JComboBox();
    JComboBox placementCombo = new JComboBox();

    JTextField nameTextField = new JTextField();

    /**
     * The wrappers stay null until setContext runs prepareWrappers with a non-null context;
     * setValue(IXml) checks pageWrapper to tell whether they exist.
     */
    ProfiledComponentPanel pageWrapper = null;
    ProfiledComponentPanel controlWrapper;
    ProfiledComponentPanel placementWrapper;
    ProfiledComponentPanel nameWrapper;

  JLabel radioLabel = new JLabel();

    /**
     * currentValue holds the last loaded value, currentSimpleValue the SimplePageLocation node the
     * simple modes edit, and currentAdvancedValue a loaded StringPageLocation or
     * CompletePageLocation.
     */
    IXml currentValue = null;
    IXml currentSimpleValue = null;
    IXml currentAdvancedValue = null;

  JPanel simpleGridPanel = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  Border border1;
  JLabel resultLabel = new JLabel();
  FlowLayout resultPanelFlowLayout = new FlowLayout();
  JLabel resultPrompt = new JLabel();
  JPanel resultPanel = new JPanel();

  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JTextArea advancedTextArea = new JTextArea();
  JCheckBox cbPreserveAsText = new JCheckBox();


    // ActionListener to refire action events.
    ActionListener refireAction =
        new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		fireActionEvent();
	    }
	};
    /**
     * Notifies on focus loss, so typing in the new-name field or advanced area is reported once
     * per edit rather than per keystroke.
     */
    FocusListener focusFireAction =
	new FocusAdapter()
	{
	    public void focusLost(FocusEvent e)
	    {
		fireActionEvent();
	    }
	};


  public PageLocationWidget()
  {
    // Only the fixed layout is built here; the wrappers need the context that arrives later
    // through setContext.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void prepareRadioPanel()
      throws Exception
  {
    radioPanel.setLayout(radioPanelFlowLayout);
    radioPanelFlowLayout.setAlignment(FlowLayout.LEFT);
    radioPanelFlowLayout.setHgap(0);
    radioPanelFlowLayout.setVgap(0);
    radioLabel.setText("Location Technique     ");
    rbNamedTag.setText("On Named Tag  ");
    rbNamedTag.addActionListener(
	new java.awt.event.ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	      // Marks the layout as user-chosen before rebuilding it, then notifies listeners of the
	      // value under the new mode.
	      radioManuallySet = true;
	      chooseRadio(RADIO_NAMEDTAG);
	      fireActionEvent();
	  }
	}
    );
    rbRelative.setActionCommand("rbRelative");
    rbRelative.setText("Relative to Named Tag  ");
    rbRelative.addActionListener(
	new java.awt.event.ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	      radioManuallySet = true;
	      chooseRadio(RADIO_RELATIVE);
	      fireActionEvent();
	  }
	}
    );
    rbAdvanced.setText("Advanced");
    rbAdvanced.addActionListener(
	new java.awt.event.ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	      radioManuallySet = true;
	      chooseRadio(RADIO_ADVANCED);
	      fireActionEvent();
	  }
	});
    rbAdvanced.setActionCommand("rbAdvanced");
    // The group keeps exactly one of the three radios selected.
    buttonGroup1.add(rbNamedTag);
    buttonGroup1.add(rbRelative);
    buttonGroup1.add(rbAdvanced);
    radioPanel.add(radioLabel, null);
    radioPanel.add(rbNamedTag, null);
    radioPanel.add(rbRelative, null);
    radioPanel.add(rbAdvanced, null);
  }

  private void prepareSimpleGridPanel()
      throws Exception
  {
      simpleGridPanel.setLayout(gridLayout1);
      gridLayout1.setRows(2);
      gridLayout1.setColumns(2);
      gridLayout1.setHgap(4);
      gridLayout1.setVgap(4);

      border1 = BorderFactory.createEmptyBorder(8,0,0,0);
      simpleGridPanel.setBorder(border1);

      // Both combos get the same 200-pixel width; the page combo receives it as a string argument.
      int initialComboWidth = 200;
      // Editable, so a tag name that is not in the list can still be typed or shown.
      controlCombo.setEditable(true);
      Dimension d = controlCombo.getPreferredSize();
      d.width = initialComboWidth;
      controlCombo.setPreferredSize(d);

      pageCombo.setArgument("AddAllPages", "true");
      pageCombo.setArgument("AddBlankChoice", "true");
      pageCombo.setArgument("width", String.valueOf(initialComboWidth));
      addSubWidget(pageCombo);
      pageCombo.addActionListener(
	  new ActionListener()
	  {
	      public void actionPerformed(ActionEvent e)
	      {
		  // Refilling the tag combo fires its own action events, which return early while the flag
		  // is set; the flag is cleared before updateResultLabel so the label reflects the new
		  // page.
		  if (dontRecurseStupidly)
		      return;
		  dontRecurseStupidly = true; updateControlCombo();
		  fireActionEvent();
		  dontRecurseStupidly = false;
		  updateResultLabel();
	      }
	  } );

      controlCombo.addActionListener(
	  new ActionListener()
	  {
	      public void actionPerformed(ActionEvent e)
	      {
		  if (dontRecurseStupidly)
		      return;
		  updateResultLabel();
		  fireActionEvent();
	      }
	  } );

      // The order of these items sets the menu order; REPLACE comes first.
      placementCombo.addItem(REPLACE);
      placementCombo.addItem("Before");
      placementCombo.addItem("After");
      placementCombo.addItem("InsideTop");
      placementCombo.addItem("InsideBottom");
      placementCombo.addItem("Wrapper");
      placementCombo.addItem("TableWrapAbove");
      placementCombo.addItem("TableWrapBelow");
      placementCombo.addItem("TableWrapLeft");
      placementCombo.addItem("TableWrapRight");

      placementCombo.addActionListener(
	  new ActionListener()
	  {
	      public void actionPerformed(ActionEvent e)
	      {
		  if (dontRecurseStupidly)
		      return;
		  updateResultLabel();
		  fireActionEvent();
	      }
	  });

      // The result label follows each keystroke, while listeners are told only when focus leaves
      // the field.
      nameTextField.addKeyListener(
	  new KeyAdapter() {
	      public void keyReleased(KeyEvent e)
	      {
		  updateResultLabel();
	      }
	  } );

      nameTextField.addFocusListener(focusFireAction);
  }

  private void prepareResultPanel()
      throws Exception
  {
    resultPanelFlowLayout.setAlignment(FlowLayout.LEFT);
    resultPanelFlowLayout.setHgap(0);
    resultPanel.setLayout(resultPanelFlowLayout);
    resultPrompt.setText("Result    ");
    resultLabel.setForeground(new Color(51,102,153));
    resultLabel.setToolTipText("This is the equivalent PageLocation string,"
			       + " if you were to enter it in 'Advanced' mode."
			       );
    resultPanel.add(resultPrompt, null);
    resultPanel.add(resultLabel);
  }

    private void prepareAdvanced()
	throws Exception
    {
	advancedTextArea.setPreferredSize(new Dimension(200, 100));
	advancedTextArea.setLineWrap(true);
	advancedTextArea.setWrapStyleWord(true);
	advancedTextArea.addFocusListener(focusFireAction);
	cbPreserveAsText.setText("Preserve As Text");
	cbPreserveAsText.addActionListener(refireAction);
    }

    private void prepareWrappers()
	throws Exception
    {
	// With no context no wrappers are built and the grid stays empty; setValue(IXml) then returns
	// right after storing the value.
	if (context == null)
	    return;

	EditorModelContextInterface ec = context.getEditorModelContext();

	pageWrapper = new ProfiledComponentPanel
	    (ec, pageCombo, null, false);
	pageWrapper.setLabelWidth(PROMPTWIDTH1);
	pageWrapper.addActionListener(refireAction);

	controlWrapper = new ProfiledComponentPanel
	    (ec, controlCombo, null, false);
	controlWrapper.setLabelWidth(PROMPTWIDTH2);
	controlWrapper.addActionListener(refireAction);

	placementWrapper = new ProfiledComponentPanel
	    (ec, placementCombo, null, false);
	placementWrapper.setLabelWidth(PROMPTWIDTH1);
	placementWrapper.addActionListener(refireAction);

	nameWrapper = new ProfiledComponentPanel
	    (ec, nameTextField, null, false);
	nameWrapper.setLabelWidth(PROMPTWIDTH2);
	nameWrapper.addActionListener(refireAction);

	// The 2x2 grid fills row by row: page and tag, then placement and new name, the last two being
	// the pair chooseRadio removes and re-adds.
	simpleGridPanel.add(pageWrapper);
	controlWrapper.setBorder(BorderFactory.createEmptyBorder(0, PROMPT_INTERVAL, 0, 0));
	simpleGridPanel.add(controlWrapper);
	simpleGridPanel.add(placementWrapper);
	nameWrapper.setBorder(BorderFactory.createEmptyBorder(0, PROMPT_INTERVAL, 0, 0));
	simpleGridPanel.add(nameWrapper);
    }

  private void jbInit() throws Exception {
    verticalFlowLayout1.setHgap(0);
    this.setLayout(verticalFlowLayout1);
    titledBorder1 = new TitledBorder(
	BorderFactory.createEtchedBorder(Color.white,
					 new Color(148, 145, 140)
					 ),
	"Page Location");
    this.setBorder(titledBorder1);

    prepareRadioPanel();
    prepareSimpleGridPanel();
    prepareResultPanel();
    prepareAdvanced();
  }


    public void setContext(WidgetContext context)
    {
	// The flag stays set through loading so combo listeners triggered by the new selections fire
	// no events; it is cleared at the end whatever happens.
	dontRecurseStupidly = true;
	super.setContext(context);
	try {
	    prepareWrappers();
	    // Without a loaded value, an empty SimplePageLocation with blank Page and NameSearch is
	    // used, which opens in named-tag mode.
	    if (currentValue == null)
	    {
		currentValue = XmlUtil.create("SimplePageLocation");
		currentValue.addChildWithText("Page", "");
		currentValue.addChildWithText("NameSearch", "");
	    }
	    // The argument's static type is IXml, so this resolves to the private setValue(IXml) and
	    // skips the blockSetValue check.
	    setValue(currentValue);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	dontRecurseStupidly = false;
    }


    private void updateControlCombo()
    {
	// Rebuilds the tag list from the named elements on the page chosen in pageCombo; does nothing
	// without a WebApp.
	WebApp wa = WidgetUtil.getWebApp(context);
	if (wa == null) return;
	// The current tag is read before the list is cleared, with any NOT_ON_PAGE suffix stripped, so
	// it can be reselected afterwards.
	String selected = getControlComboValue();
	controlCombo.removeAllItems();
	WebAppUIHelper helper = new WebAppUIHelper(wa);
	String pageName = pageCombo.getStringData();
	// A blank page leaves the tag combo empty and disabled.
	if (pageName == null || pageName.length() == 0)
	{
	    controlCombo.disable();
	    return;
	}
	Collection controls = helper.getNamedElementsOnPage(pageName);

	    Iterator iter = controls.iterator();
	    ArrayList list = new ArrayList();
	    while (iter.hasNext()) {
	    	Object item = iter.next();
        list.add(item);
	    }
	    // Sorted by toString ignoring case, so "footer", "Header", "main" appear in that order.
	    Collections.sort(list, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        // sort case-insensitive
                        try {
                            return o1.toString().compareToIgnoreCase(o2.toString());
                        } catch (Throwable e) {
                            // unless exceptions occur because objects don't have toString function
                            // in that case, use trivial ordering for the time being
                            return (o1 == o2) ? 0 : ((o1 == null) ? 1 : -1);
                        }
                    }
                    public boolean equals(Object obj) {
                        return false;
                    }
          });
          Iterator itlist = list.iterator();
          while(itlist.hasNext()) {
              controlCombo.addItem(itlist.next());
          }

	// With no earlier tag, the first item is selected; otherwise the old tag is reselected, and if
	// the page lacks it, e.g. "oldTag", the editable combo shows "oldTag (not on page)".
	if (selected == null || selected.length() == 0)
	{
	    if (!controls.isEmpty())
		controlCombo.setSelectedIndex(0);
	}
	else {
	    if (!controls.contains(selected))
		selected = StringUtil.strcat(selected.toString(), NOT_ON_PAGE);
	    controlCombo.setSelectedItem(selected);
	}
	controlCombo.enable();
    }


    /**
     * Returns the result label's text.
     */
    public String getStringData()
    {
	System.out.println("BUG!  Why is PageLocation.getStringData being called?");
	new Exception("dummy").printStackTrace();
	return resultLabel.getText();
    }


    public void setStringData(String value)
    {
	System.out.println("BUG!   Why is setStringData being called in PageLocationWidget?");
	new Exception("dummy").printStackTrace();
    }


    private int getCurrentRadioSelection()
    {
	int result = RADIO_NAMEDTAG;
	if (rbRelative.isSelected())
	    result = RADIO_RELATIVE;
	else if (rbAdvanced.isSelected())
	    result = RADIO_ADVANCED;
	return result;
    }

    
    private void chooseRadio(int selection)
    {
	// The widget's children are rebuilt from scratch on every call: radio row, info text, then the
	// panels of the chosen mode.
	removeAll();
	add(radioPanel);
	add(infoText);

	if (selection == RADIO_ADVANCED)
	{
	  infoText.setText(INFO_ADVANCED);
	    rbAdvanced.setSelected(true);
	    // The text area is seeded from the result label only when empty, so switching from
	    // Relative carries the equivalent text over without overwriting text already typed.
	    String str = advancedTextArea.getText();
	    if (str == null || str.length() == 0)
		advancedTextArea.setText(resultLabel.getText());
	    add(advancedTextArea, null);
	    add(cbPreserveAsText, null);
	}
	else {
	    add(simpleGridPanel);

	    if (selection == RADIO_NAMEDTAG)
	    {
		rbNamedTag.setSelected(true);
		infoText.setText(INFO_NAMETAG);
		// The grid holds four wrappers in relative mode and two in named-tag mode; the count check
		// avoids removing or adding the pair twice.
		if (simpleGridPanel.getComponentCount() > 2)
		{
		    gridLayout1.setRows(1);
		    simpleGridPanel.remove(placementWrapper);
		    simpleGridPanel.remove(nameWrapper);
		}
	    }
	    else {
		// Only relative mode shows the result panel.
		add(resultPanel);
		rbRelative.setSelected(true);
		infoText.setText(INFO_RELATIVE);
		if (simpleGridPanel.getComponentCount() <= 2)
		{
		    gridLayout1.setRows(2);
		    simpleGridPanel.add(placementWrapper);
		    simpleGridPanel.add(nameWrapper);
		}
	    }
	}
    }


    public Object getValue()
    {
	return getXmlValue();
    }

    private String getControlComboValue()
    {
	// Strips the marker, e.g. "oldTag (not on page)" becomes "oldTag".
	String control = (String)controlCombo.getSelectedItem();
	if (control != null && control.endsWith(NOT_ON_PAGE))
	    control = control.substring(0, control.length() - NOT_ON_PAGE.length());
	return control;
    }


    private IXml getXmlValue()
    {
	IXml result = null;
	int radio = getCurrentRadioSelection();
	// Built lazily when no SimplePageLocation was loaded; prepareSimpleValueNode reuses the xml
	// held by a wrapper when it has one.
	if (radio != RADIO_ADVANCED && currentSimpleValue == null)
	{
	    try {
		currentSimpleValue = XmlUtil.create("SimplePageLocation");
		prepareSimpleValueNode("Page", pageWrapper);
		prepareSimpleValueNode("NameSearch", controlWrapper);
	    } catch (Exception ex) { ex.printStackTrace(); }
	}

	// Edits currentSimpleValue in place, creating an empty SimplePageLocation when none was
	// loaded by setValue. Named-tag mode drops the relative-only children.
	if (radio == RADIO_NAMEDTAG)
	{
	    result = currentSimpleValue;
	    result.setText("Page", pageCombo.getStringData());
	    result.setText("NameSearch", getControlComboValue());

	    result.removeChildElement("InsertionModifier");
	    result.removeChildElement("NewNodeName");
	}
	else if (radio == RADIO_RELATIVE)
	{
	    result = currentSimpleValue;
	    // The relative-only children are added only when missing, e.g. after named-tag mode
	    // removed them.
	    if (result.findElement("InsertionModifier") == null)
	    {
		prepareSimpleValueNode("InsertionModifier", placementWrapper);
		prepareSimpleValueNode("NewNodeName", nameWrapper);
	    }

	    result.setText("Page", pageCombo.getStringData());
	    result.setText("NameSearch", getControlComboValue());
	    // A blank or REPLACE placement is stored as "Rename".
	    String str = (String)placementCombo.getSelectedItem();
	    if (str == null || str.length() == 0 || str.equals(REPLACE))
		str = "Rename";
	    result.setText("InsertionModifier", str);
	    result.setText("NewNodeName", nameTextField.getText());
	}
	else {
	    result = mergeAdvancedValue();
	}
	return result;
    }


    private IXml mergeAdvancedValue()
    {
	IXml result = null;
	boolean preserve = cbPreserveAsText.isSelected();
	String str = advancedTextArea.getText();
	// The typed text is converted back to IXml, passing the Preserve As Text setting.
	result = PageLocationParser.StringToIXml(str, preserve);
	return result;
    }


    public void setValue(Object obj)
    {
	// Ignored while fireActionEvent is notifying listeners.
	if (blockSetValue)
	    return;

	dontRecurseStupidly = true;
	if (obj instanceof IXml)
	    setValue((IXml)obj);
	else if (obj instanceof String)
	{
	    String value = (String)obj;
	    // Empty text or text starting with "<" is not parsed here; the value comes instead from
	    // the context's dyn input def xml.
	    if (value != null && !value.startsWith("<") && value.length() != 0)
	    {
		boolean isSimple = true;
		// Space-separated tokens form the simple case only as "Page <page> NameSearch <tag>",
		// keywords in any case: "page Home namesearch header" opens named-tag mode, while "Page
		// Home After x" opens advanced mode with the whole text.
		StringTokenizer tok = new StringTokenizer(value, " ");
		String txt = null;
		String pageName = "";
		String control = "";
		if (tok.hasMoreElements())
		{
		    txt = tok.nextToken();
		    if (!txt.equalsIgnoreCase("Page"))
			isSimple = false;
		}
		if (tok.hasMoreElements())
		    pageName = tok.nextToken();
		if (tok.hasMoreElements())
		{
		    txt = tok.nextToken();
		    if (!txt.equalsIgnoreCase("NameSearch"))
			isSimple = false;
		}
		if (tok.hasMoreElements())
		    control = tok.nextToken();
		if (tok.hasMoreElements())
		    isSimple = false;

		if (isSimple)
		{
		    chooseRadio(RADIO_NAMEDTAG);
		    pageCombo.setStringData(pageName);
		    updateControlCombo();
		    controlCombo.setSelectedItem(control);
		    placementCombo.setSelectedItem(REPLACE);
		    // Cleared before updateResultLabel, which would otherwise return without updating.
		    dontRecurseStupidly = false;
		    updateResultLabel();
		}
		else {
		    chooseRadio(RADIO_ADVANCED);
		    advancedTextArea.setText(value);
		}
	    }
	    else {
		IXml xValue = context.getDynInputDef().getXml();
		if (xValue != null)
		    setValue(xValue);
	    }
	}
	dontRecurseStupidly = false;
    }


    private void setValue(IXml plXml)
    {
	// currentValue is stored before the wrapper check, so it is kept even before a context is set
	// and setContext can load it later.
	currentValue = plXml.cloneElement();
	if (pageWrapper == null || currentValue == null)
	    return;
	dontRecurseStupidly = true;

	String tagName = currentValue.getName();
	if (tagName.equals("SimplePageLocation"))
	{
	    currentSimpleValue = currentValue;
	    // Each wrapper is bound to a node under currentSimpleValue, the same nodes getXmlValue
	    // later writes.
	    IXml pageNode = prepareSimpleValueNode("Page", pageWrapper);
	    IXml controlNode = prepareSimpleValueNode("NameSearch", controlWrapper);
	    IXml placementNode = prepareSimpleValueNode("InsertionModifier", placementWrapper);
	    IXml nameNode = prepareSimpleValueNode("NewNodeName", nameWrapper);

	    String pageName = currentSimpleValue.getText("Page");
	    String control = currentSimpleValue.getText("NameSearch");
	    String placement = currentSimpleValue.getText("InsertionModifier");
	    String nodeName = currentSimpleValue.getText("NewNodeName");

	    if (placement == null
		|| placement.length() == 0
		|| placement.equals("Rename")
		)
	    {
		placement = REPLACE;
	    }

	    // Configure wrappers
	    pageWrapper.setElement(new ProfiledXml(pageNode, PROMPT_PAGE, HELPTEXT_PAGE, HELPTEXT_PAGE, -1, true));
	    pageCombo.setSelectedItem(pageName);

	    controlWrapper.setElement(new ProfiledXml(controlNode, PROMPT_TAG, HELPTEXT_TAG, HELPTEXT_TAG, -1, true));
	    // The tag is selected before updateControlCombo, which reads it back to reselect it in the
	    // rebuilt list, marking it when absent from the page.
	    controlCombo.setSelectedItem(control);
	    updateControlCombo();

	    placementWrapper.setElement(new ProfiledXml(placementNode, PROMPT_PLACEMENT, HELPTEXT_PLACEMENT, HELPTEXT_PLACEMENT, -1, false));
	    placementCombo.setSelectedItem(placement);

	    nameWrapper.setElement(new ProfiledXml(nameNode, PROMPT_NAME, HELPTEXT_NAME, HELPTEXT_NAME, -1, false));
	    nameTextField.setText(nodeName);

	    // Infers the mode: REPLACE with no new name means named tag; anything else, e.g. placement
	    // "After", means relative.
	    if (!radioManuallySet)
	    {
		if (placement.equalsIgnoreCase(REPLACE)
		    && (nodeName == null || nodeName.length() == 0)
		    )
		{ chooseRadio(RADIO_NAMEDTAG); }
		else
		{ chooseRadio(RADIO_RELATIVE); }
	    }
	    dontRecurseStupidly = false;

	    updateResultLabel();
	}
	else if (tagName.equals("StringPageLocation"))
	{
	    currentAdvancedValue = currentValue;
	    chooseRadio(RADIO_ADVANCED);
	    // StringPageLocation keeps its text as is with the checkbox ticked; CompletePageLocation
	    // below is converted to text with it cleared.
	    cbPreserveAsText.setSelected(true);
	    String str = currentValue.getText();
	    advancedTextArea.setText(str);
	}
	else if (tagName.equals("CompletePageLocation"))
	{
	    currentAdvancedValue = currentValue;
	    chooseRadio(RADIO_ADVANCED);
	    cbPreserveAsText.setSelected(false);
	    try {
		advancedTextArea.setText(PageLocationParser.IXmlToString(currentValue));
	    } catch (Exception ex) { ex.printStackTrace(); }
	}

	dontRecurseStupidly = false;
    }

    private IXml prepareSimpleValueNode(String nodeName, ProfiledComponentPanel wrapper)
    {
	// Returns the existing child if present; otherwise attaches the wrapper's xml node, or a new
	// empty child when the wrapper has none.
	IXml result = currentSimpleValue.findElement(nodeName);
	if (result == null)
	{
	    ProfiledXml px = (ProfiledXml)wrapper.getElement();
	    if (px == null)
		result = currentSimpleValue.addChildElement(nodeName);
	    else {
		result = px.getXml();
		currentSimpleValue.addChildElement(result);
          }
	}
	return result;
    }


    final void updateResultLabel()
    {
	// Skipped while controls are being set, since getXmlValue would read a half-loaded state.
	if (dontRecurseStupidly)
	    return;

	String result = "";
	IXml xml = getXmlValue();
	if (xml != null)
	{
	    try {
        // A parse failure or null result leaves the label empty.
        PageLocation pl = PageLocationParser.parse(null, xml, null);
        if (pl != null)
      		result = pl.toString();
	    } catch (Exception e) {
      }
	}
	resultLabel.setText(result);
    }

    public void fireActionEvent()
    {
	// Prevent recursive entrance.  That is all.
	boolean save = dontRecurseStupidly;
	dontRecurseStupidly = true;

	// Blocks setValue for the length of the notification only.
	blockSetValue = true;
	super.fireActionEvent();
	blockSetValue = false;

	// Restores the saved value rather than false, so a call made during loading leaves the flag
	// set.
	dontRecurseStupidly = save;
    }

}
