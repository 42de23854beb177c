/*
 * Edits a page location as an IXml tree inside an SWT group, in one of three modes chosen by radio
 * buttons: on a named tag, relative to a named tag, or free text in an advanced area. Text or XML
 * coming in through setData is turned into myData, which picks the mode and is pushed into the
 * fields by updateSimpleSection or updateAdvancedSection. Edits in any field go through
 * grabDataFromUI, which rebuilds myData from the fields for the mode in currentSection and then
 * notifies listeners. initializeWidget must run before any other method, because every other
 * method uses the controls it builds.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.ProfileableEntityComposite;
import com.valvatia.designer.builders.ProfileableEntityCompositeContext;
import com.valvatia.designer.builders.widgets.composites.SwappableComposite;
import com.valvatia.designer.builders.widgets.composites.VisibleChildrenComposite;
import com.valvatia.generation.implementation.ProfiledXml;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PageLocationWidget extends AbstractBuilderWidget {
    /**
     * Localized label for the "replace the tag" placement; it is the first placement value, and it
     * maps to and from the stored value "Rename".
     */
    public static final String REPLACE = Messages
                .getString("PageLocationWidget.Replace_Node_1"); //$NON-NLS-1$
    public static final String NOT_ON_PAGE = Messages
                .getString("PageLocationWidget.not_on_page"); //$NON-NLS-1$
    private static PageLocationParser.Names Names = null;
    private static int DEFAULT_LABEL_WIDTH = 100;

    private static final String NAMED_TAG_SECTION     = "namedTag";
    private static final String RELATIVE_SECTION     = "relative";
    private static final String ADVANCED_SECTION     = "advanced";
    /**
     * Key of the simple composite inside the swapper; both the named-tag and relative modes show
     * that composite.
     */
    private static final String SIMPLE_SECTION        = "relative";
    /**
     * Attribute name under which each child of myData keeps its profile entry.
     */
    private final static String PROFILE_TAG = "profile";
    private static final String NAMED_TAG_HELP = Messages.getString("PageLocationWidget.Named_Tag_Instructions"); //$NON-NLS-1$
    private static final String RELATIVE_HELP =  Messages.getString("PageLocationWidget.Relative_Instructions"); //$NON-NLS-1$
    private static final String ADVANCED_HELP =  Messages.getString("PageLocationWidget.Advanced_Instructions"); //$NON-NLS-1$
    private Group myControl;
    /**
     * Current page location; a SimplePageLocation root with Page, NameSearch, InsertionModifier
     * and NewNodeName children in the simple modes, or whatever StringToIXml builds in advanced
     * mode.
     */
    private IXml myData;
    private BuilderWidgetContext context;

    private SwappableComposite swapper;
    private ProfileableEntityComposite pageCombo;
    private ProfileableEntityComposite controlCombo;
    private ProfileableEntityComposite placementCombo;
    private ProfileableEntityComposite newTagTextField;
    private IBuilderWidget advancedTextArea;

    private Button namedTagRadio;
    private Button  relativeRadio;
    private Button  advancedRadio;

    /**
     * One of NAMED_TAG_SECTION, RELATIVE_SECTION or ADVANCED_SECTION; grabDataFromUI uses it to
     * decide which children to write.
     */
    private String currentSection = NAMED_TAG_SECTION;
    /**
     * Shared by the simple fields and the advanced area: a committed change is pulled into myData
     * and then announced to this widget's listeners, but only while the model context is
     * processing events.
     */
    private BuilderWidgetChangedListener simpleChangeListener = new BuilderWidgetChangedListener () {
        public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
            if (context.getModelContext().isEventProcessingActive()) {
                if (e.type == BuilderWidgetChangedEvent.CHANGED) {
                    grabDataFromUI();
                    notifyAllListeners();
                }
            }
        }
    };

    //-------------------------------------------------------------------
    // AbstractBuilderWidget methods
    //-------------------------------------------------------------------

    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);
        this.context = context;
        myControl = new Group(context.getParent(),SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 5;
        gl.marginWidth  = 5;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        myControl.setLayout(gl);
        myControl.setLayoutData(gd);
        myControl.setText(Messages.getString("PageLocationWidget.Page_Location")); //$NON-NLS-1$
        myControl.setBackground(context.getParent().getBackground());

        // The skeleton with four empty children must exist before the simple section is built,
        // because each field's entity is bound to one of these children through findElement.
        myData = XmlUtil.create("SimplePageLocation"); //$NON-NLS-1$
        myData.addChildElement("Page"); //$NON-NLS-1$
        myData.addChildElement("NameSearch"); //$NON-NLS-1$
        myData.addChildElement("InsertionModifier"); //$NON-NLS-1$
        myData.addChildElement("NewNodeName"); //$NON-NLS-1$

        // The radio buttons are created first; showNamedTagSection below needs them, along with
        // the swapper and the placement and new-tag fields created next.
        createToggleButtons(myControl);
        swapper = createSwappingComposite(myControl);
        setBackgroundOnAllChildren(myControl);
        // The widget starts in named-tag mode until setData chooses a mode from real data.
        showNamedTagSection();

        initControl();



        ((ControlPicker) controlCombo.getWidget()).initializeComboItems();  // force it to add the items.


        myControl.layout();
    }

    private SwappableComposite createSwappingComposite(Composite parent) {
        // The swapper holds the simple and advanced composites under their keys, and showComposite
        // switches between them.
        SwappableComposite swapper = new SwappableComposite(parent,SWT.NONE);
        // swapper may not be visible when it is created, so initialize the background based on the parent.
        swapper.setBackground(parent.getBackground());
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        swapper.setLayout(layout);
        swapper.setLayoutData(new GridData(GridData.FILL_BOTH));
        // add the simple and advanced composites
        Composite simple = createSimpleSectionComposite(swapper);
        Composite advanced = createAdvancedSectionComposite(swapper);
        swapper.addComposite(SIMPLE_SECTION,simple);
        swapper.addComposite(ADVANCED_SECTION,advanced);
        setBackgroundOnAllChildren(simple);
        setBackgroundOnAllChildren(advanced);
        return swapper;
    }

    private Composite createSimpleSectionComposite(Composite parent) {
        // SComposite keeps the section no wider than the enclosing group.
        Composite simpleInputComposite = new SComposite(this,parent,SWT.NONE);

        GridLayout gl = new GridLayout(1,false);
        gl.marginWidth=5;
        gl.marginHeight=5;
        simpleInputComposite.setLayout(gl);
        simpleInputComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Listeners handed to each field's context; the first field gets a page-specific listener,
        // and the vector is then refilled for the others.
        Vector changeListeners = new Vector();

        // A page change is passed on to the tag picker as its "page" argument, so the picker works
        // against the chosen page; the event is then forwarded to simpleChangeListener, which does
        // its own event-processing check.
        changeListeners.add(new BuilderWidgetChangedListener () {
            public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
                if (context.getModelContext().isEventProcessingActive()) {
                    // controlCombo is created after pageCombo, so an event raised while the page
                    // field is still being built finds it null.
                    if (e.type == BuilderWidgetChangedEvent.CHANGED &&
                        controlCombo != null) {
                        controlCombo.getWidget().setArgument("page",(String)pageCombo.getWidget().getData());
                    }
                }
                simpleChangeListener.builderWidgetChanged(e);

            }
        });

        // ####### Page Combo Box
        PageLocationEntity pageEntity = new PageLocationEntity(this,myData.findElement("Page"),"Page", Messages.getString("PageLocationWidget.Page"), Messages.getString("PageLocationWidget.Page"), -1, true); //$NON-NLS-1$ //$NON-NLS-3$
        pageEntity.setEditorClassName("com.valvatia.widget.WebAppPage");
        ProfileableEntityCompositeContext cxt = new ProfileableEntityCompositeContext(
            pageEntity.getEditorClassName(),
            pageEntity,
            context.getModelContext(),
            changeListeners,
            null,
            new BuilderCallEditorEventHandler(),
            "PageLocation");

        pageCombo = new ProfileableEntityComposite(simpleInputComposite,SWT.NONE,cxt);
        // The page picker offers a blank entry and all pages, but not pages from linked models.
        pageCombo.getWidget().setArgument("addBlankChoice","true");
        pageCombo.getWidget().setArgument("addAllPages","true");
        pageCombo.getWidget().setArgument("showLinkedModelPages","false");

        GridData gd = new GridData(GridData.FILL_BOTH);
        pageCombo.setLayoutData(gd);

        // The tag, placement and new-tag contexts are built with a vector that holds only
        // simpleChangeListener.
        changeListeners.removeAllElements();
        changeListeners.add(simpleChangeListener);

        // ####### NameSearch Picker
        {
            PageLocationEntity tagEntity = new PageLocationEntity(this, myData.findElement("NameSearch"), "Tag", Messages.getString("PageLocationWidget.Tag"), Messages.getString("PageLocationWidget.Tag"), -1, true); //$NON-NLS-1$ //$NON-NLS-3$
            tagEntity.setEditorClassName("control.picker");
            cxt = new ProfileableEntityCompositeContext(
                tagEntity.getEditorClassName(),
                tagEntity,
                context.getModelContext(),
                changeListeners,
                null,
                new BuilderCallEditorEventHandler(),
                "PageLocation");
            controlCombo = new ProfileableEntityComposite(simpleInputComposite,SWT.NONE,cxt);
            gd = new GridData(GridData.FILL_BOTH);
            controlCombo.setLayoutData(gd);
        }

        {
            // ######## Placement Combo Box
            PageLocationEntity placementEntity = new PageLocationEntity(this,myData.findElement("InsertionModifier"), "Placement", Messages.getString("PageLocationWidget.Placement"), Messages.getString("PageLocationWidget.Placement"), -1, false); //$NON-NLS-1$ //$NON-NLS-3$
            placementEntity.setEditorClassName("com.valvatia.widget.ComboBox");
            cxt = new ProfileableEntityCompositeContext(
                placementEntity.getEditorClassName(),
                placementEntity,
                context.getModelContext(),
                changeListeners,
                null,
                new BuilderCallEditorEventHandler(),
                "PageLocation");

            placementCombo = new ProfileableEntityComposite(simpleInputComposite, SWT.NONE,cxt);
            String placementArgs = makePlacementArgumentString();
            // listData gives the stored values and listLabels the shown text; both strings list
            // the ten placements in the same order.
            placementCombo.getWidget().setArgument("listData", placementArgs);
            placementCombo.getWidget().setArgument("listLabels", makePlacementArgumentStringLabels());

            placementCombo.getWidget().getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            // Defaults the placement to the first entry, the replace placement.
            placementCombo.getWidget().setData(REPLACE);
            gd = new GridData(GridData.FILL_BOTH);
            placementCombo.setLayoutData(gd);
            // ############## NewTagField
            PageLocationEntity newTagEntity = new PageLocationEntity(this, myData.findElement("NewNodeName"), "New Tag Name", Messages.getString("PageLocationWidget.New_Tag_Name"), Messages.getString("PageLocationWidget.New_Tag_Name"), -1, false); //$NON-NLS-1$ //$NON-NLS-3$
            newTagEntity.setEditorClassName("com.valvatia.widget.TextField");
            cxt = new ProfileableEntityCompositeContext(
                newTagEntity.getEditorClassName(),
                newTagEntity,
                context.getModelContext(),
                changeListeners,
                null,
                new BuilderCallEditorEventHandler(),
                "PageLocation");
            newTagTextField = new ProfileableEntityComposite(simpleInputComposite, SWT.NONE,cxt);
            gd = new GridData(GridData.FILL_BOTH);
            newTagTextField.setLayoutData(gd);
        }

        // Runs after all four fields exist, so that their labels can be measured together.
        setSimpleSectionAlignment(simpleInputComposite);
        return simpleInputComposite;
    }

    /**
     * Gives ten comma-separated values: the localized REPLACE label, then Before, After,
     * InsideTop, InsideBottom, Wrapper and the four TableWrap placements. The first value depends
     * on the locale, which is why grabDataFromUI maps it back to "Rename".
     */
    public static String makePlacementArgumentString() {
        // This is a comma-separated list used as the values, with the
        // localized REPLACE first.
        StringBuffer buf = new StringBuffer(REPLACE);
        buf.append(',').append("Before");
        buf.append(',').append("After");
        buf.append(',').append("InsideTop");
        buf.append(',').append("InsideBottom");
        buf.append(',').append("Wrapper");
        buf.append(',').append("TableWrapAbove");
        buf.append(',').append("TableWrapBelow");
        buf.append(',').append("TableWrapLeft");
        buf.append(',').append("TableWrapRight");
        return buf.toString();
    }

    /**
     * The labels of the placements of makePlacementArgumentString, in the same order.
     */
    public static String makePlacementArgumentStringLabels() {
        StringBuffer buf = new StringBuffer(REPLACE);
        String[] placements = {"Before", "After", "InsideTop", "InsideBottom", "Wrapper", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "TableWrapAbove", "TableWrapBelow", "TableWrapLeft", "TableWrapRight"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Each label is looked up under the key "PageLocationWidget.Placement_" plus the value,
        // for example "PageLocationWidget.Placement_Before".
        for (int i = 0; i < placements.length; i++)
            buf.append(',').append(Messages.getString("PageLocationWidget.Placement_" + placements[i])); //$NON-NLS-1$
        return buf.toString();
    }


    private Composite createAdvancedSectionComposite(Composite parent) {
        Composite advancedComposite = new SComposite(this, parent,SWT.NONE);
        advancedComposite.setBackground(parent.getBackground());
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        GridData gd = new GridData(GridData.FILL_BOTH);
        advancedComposite.setLayout(gl);
        advancedComposite.setLayoutData(gd);
        Map args = new HashMap();
        // The advanced editor is a line-wrapping text area built through the widget factory.
        args.put("linewrap",String.valueOf(true));
        advancedTextArea = WidgetFactory.getWidget(
            new BuilderWidgetContext(
                advancedComposite,
                "com.valvatia.widget.TextArea",
                null,
                context.getModelContext(),
                args));
        advancedTextArea.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener () {
            public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
                if (context.getModelContext().isEventProcessingActive()) {
                    // A committed edit goes through simpleChangeListener; while currentSection is
                    // advanced, this makes grabDataFromUI reparse the text into myData.
                    if (e.type == BuilderWidgetChangedEvent.CHANGED) {
                        simpleChangeListener.builderWidgetChanged(e);
                    } else if (e.type == BuilderWidgetChangedEvent.CHANGING) {
                        notifyAllListeners(e);

                    }
                }

            }
        });
        return advancedComposite;
    }
    //-------------------------------------------------------------------
    // Widget methods
    //-------------------------------------------------------------------

    private void createToggleButtons(Composite parent) {
        Composite toggleButtons = new Composite(parent,SWT.NONE);
        toggleButtons.setLayout(new RowLayout());

        Label descLabel = new Label(toggleButtons, SWT.LEFT);
        descLabel.setText(Messages.getString("PageLocationWidget.Location_Technique___39")); //$NON-NLS-1$
        namedTagRadio = new Button(toggleButtons, SWT.RADIO);
        namedTagRadio.setText(Messages.getString("PageLocationWidget.On_Named_Tag_40")); //$NON-NLS-1$
        namedTagRadio.setToolTipText(NAMED_TAG_HELP);
        relativeRadio = new Button(toggleButtons, SWT.RADIO);
        relativeRadio.setText(Messages.getString("PageLocationWidget.Relative_to_Named_Tag_41")); //$NON-NLS-1$
        relativeRadio.setToolTipText(RELATIVE_HELP);
        advancedRadio = new Button(toggleButtons, SWT.RADIO);
        advancedRadio.setText(Messages.getString("PageLocationWidget.Advanced_42")); //$NON-NLS-1$
        advancedRadio.setToolTipText(ADVANCED_HELP);


        // register listeners
        namedTagRadio.addSelectionListener(new SelectionAdapter() {
                                               public void widgetSelected(SelectionEvent e) {
                                                   // SWT fires selection events on the radio button
                                                   // that is losing selection as well, so only the
                                                   // button being selected acts.
                                                   if (!((Button) e.widget).getSelection()) {
                                                       return;
                                                   }

                                                   // The fields are first filled from the current
                                                   // myData, then the mode is switched, the layout is
                                                   // redone, and finally notifyAllListeners rebuilds
                                                   // myData in the new mode from those fields.
                                                   updateSimpleSection();
                                                   showNamedTagSection();
                                                   fixSize();
                                                   notifyAllListeners();
                                               }
                                           });
        relativeRadio.addSelectionListener(new SelectionAdapter() {
                                               public void widgetSelected(SelectionEvent e) {
                                                   if (!((Button) e.widget).getSelection()) {
                                                       return;
                                                   }

                                                   updateSimpleSection();
                                                   showRelativeSection();
                                                   fixSize();
                                                   notifyAllListeners();
                                               }
                                           });

        advancedRadio.addSelectionListener(new SelectionAdapter() {
                                               public void widgetSelected(SelectionEvent e) {
                                                   if (!((Button) e.widget).getSelection()) {
                                                       return;
                                                   }

                                                   // On entering advanced mode, the current location is
                                                   // rendered as text before the area is shown.
                                                   updateAdvancedSection();
                                                   showAdvancedSection();
                                                   fixSize();
                                                   notifyAllListeners();
                                               }
                                           });

    }



    final void updateAdvancedSection() {
        // Starts from the area's current text, with null treated as empty. If myData parses into a
        // PageLocation, that location's string form replaces the text; a parse failure keeps the
        // old text.
        String advancedString = (String)advancedTextArea.getData();
        if (advancedString == null) {
            advancedString = "";
        }
        if (myData != null) try {
                PageLocation pl = PageLocationParser.parse(null,myData,null);
                if (pl != null) {
                    advancedString = pl.toString();
                }
            } catch (PageLocationParseException ex) {}

        advancedTextArea.setData(advancedString);
    }

    final void updateSimpleSection() {
        // Only a SimplePageLocation root is copied into the fields; with any other root the fields
        // keep their previous values.
        String tagName = myData.getName();
        if (tagName.equals("SimplePageLocation")) {
            IXml pageNode = myData.findElement("Page");
            // For each child that is present, the widget value, the entity's object, its profile
            // entry from the profile attribute and the profiling display are all updated; a
            // missing child leaves its field unchanged.
            if (pageNode != null) {
                String page = pageNode.getText();
                pageCombo.getWidget().setData(page);
                pageCombo.getContext().getProfileableEntity().setObject(page);
                pageCombo.getContext().getProfileableEntity().setProfileEntry(pageNode.getAttribute(PROFILE_TAG));
                pageCombo.updateProfilingUI();
                // Keeps the tag picker pointed at the page just loaded.
                controlCombo.getWidget().setArgument("page",page);
            }
            IXml controlNode = myData.findElement("NameSearch");
            if (controlNode != null) {
                String control = controlNode.getText();
                controlCombo.getWidget().setData(control);
                controlCombo.getContext().getProfileableEntity().setObject(control);
                controlCombo.getContext().getProfileableEntity().setProfileEntry(controlNode.getAttribute(PROFILE_TAG));
                controlCombo.updateProfilingUI();
            }
            IXml placementNode = myData.findElement("InsertionModifier");
            if (placementNode != null) {
                String placement = placementNode.getText();
                placementCombo.getWidget().setData(placement);
                placementCombo.getContext().getProfileableEntity().setObject(placement);
                placementCombo.getContext().getProfileableEntity().setProfileEntry(placementNode.getAttribute(PROFILE_TAG));
                placementCombo.updateProfilingUI();
            }
            IXml newTagNameNode = myData.findElement("NewNodeName");
            if (newTagNameNode != null) {
                String newTagName = newTagNameNode.getText();
                newTagTextField.getWidget().setData(newTagName);
                newTagTextField.getContext().getProfileableEntity().setObject(newTagName);
                newTagTextField.getContext().getProfileableEntity().setProfileEntry(newTagNameNode.getAttribute(PROFILE_TAG));
                newTagTextField.updateProfilingUI();
            }
            ((PageLocationEntity)pageCombo.getContext().getProfileableEntity()).setUserData(myData);
            ((PageLocationEntity)controlCombo.getContext().getProfileableEntity()).setUserData(myData);
            ((PageLocationEntity)placementCombo.getContext().getProfileableEntity()).setUserData(myData);
            ((PageLocationEntity)newTagTextField.getContext().getProfileableEntity()).setUserData(myData);
        }

    }

    final void fixSize() {
        // Relayouts the fifth ancestor of the group, so that a change in which fields are visible
        // resizes the surrounding editor; this needs the widget to be nested at least that deep.
        myControl.getParent().getParent().getParent().getParent().getParent().layout();
        pageCombo.relayout();

    }

    final  void showNamedTagSection() {
        namedTagRadio.setSelection(true);
        relativeRadio.setSelection(false);
        advancedRadio.setSelection(false);

        currentSection = NAMED_TAG_SECTION;
        swapper.showComposite(SIMPLE_SECTION);
        // Named-tag mode needs only the page and the tag, so the placement and new-tag fields are
        // hidden.
        placementCombo.setVisible(false);
        newTagTextField.setVisible(false);

    }

    final  void showRelativeSection() {
        namedTagRadio.setSelection(false);
        relativeRadio.setSelection(true);
        advancedRadio.setSelection(false);

        currentSection = RELATIVE_SECTION;
        swapper.showComposite(SIMPLE_SECTION);
        // Relative mode also needs where to put content relative to the tag and a new tag name.
        placementCombo.setVisible(true);
        newTagTextField.setVisible(true);

    }


    final void showAdvancedSection() {
        namedTagRadio.setSelection(false);
        relativeRadio.setSelection(false);
        advancedRadio.setSelection(true);
        currentSection = ADVANCED_SECTION;
        swapper.showComposite(ADVANCED_SECTION);
    }


    /**
     * Walks the control tree depth first, giving each control its parent's background.
     */
    private void setBackgroundOnAllChildren(Control control) {
        if (!((control instanceof Text) || (control instanceof Combo))) {
            // This keeps us from damaging the disabled states on text and combo.
            control.setBackground(control.getParent().getBackground());
        }
        if (control instanceof Composite) {
            Control[] controls = ((Composite) control).getChildren();
            for (int i=0; i<controls.length; i++) {
                setBackgroundOnAllChildren(controls[i]);
            }
        }
    }

    public Control getControl() {
        return myControl;
    }


    /**
     * getData() always returns an IXml
     */
    public Object getData() {
        // Returns the live myData object. Simple-mode edits rewrite it in place, while an
        // advanced-mode edit replaces it with a new object.
        return myData;
    }

    /**
     * setData() always works with an IXml.
     * String data is parsed into an IXml first.
     */
    public void setData(Object data) {
        // An empty string stays a String and so falls through both branches, leaving myData
        // unchanged; data that is neither a String nor an IXml is also ignored.
        if (data instanceof String) {
            try {
                String stringData = (String)data;
                if (stringData.length() > 0) {
                    IXml parsedPL = XmlUtil.parseXml(stringData);
                    // Text that does not parse as XML, or parses to a root with no children, is
                    // read as page-location syntax by StringToIXml instead.
                    if (parsedPL == null || parsedPL.getChildren().isEmpty()) {
                        data = PageLocationParser.StringToIXml((String)data, true);
                    } else {
                        data = parsedPL;
                    }
                }
            } catch(Exception parseError) {
                data = PageLocationParser.StringToIXml((String)data, true);
            }
        }
        if (data instanceof IXml) {
            myData = (IXml) data;
            String tagName = myData.getName();
            if (tagName.equals("SimplePageLocation")) {
                updateSimpleSection();
                String placement = myData.getText("InsertionModifier");
                String newNodeName = myData.getText("NewNodeName");
                // Reverses grabDataFromUI's mapping: a blank or "Rename" placement is shown as the
                // REPLACE label.
                if (placement == null || placement.length() == 0 || placement.equals("Rename")) {
                    placement = REPLACE;
                }
                // Replace with a null newNodeName selects named-tag mode; anything else selects
                // relative mode. For example, InsertionModifier "Rename" with a null newNodeName
                // opens named-tag mode, while "Before" opens relative mode.
                if (placement.equalsIgnoreCase(REPLACE) && newNodeName == null) {
                    showNamedTagSection();
                } else {
                    showRelativeSection();
                }
            } else {
                // Any root other than SimplePageLocation is shown as text in advanced mode.
                updateAdvancedSection();
                showAdvancedSection();
            }
        }

    }

    private void grabDataFromUI() {
        // Reads all four fields in every mode; only the children written below depend on
        // currentSection.
        String page = (String)pageCombo.getWidget().getData();
        String control = (String)controlCombo.getWidget().getData();
        String newTagName = (String)newTagTextField.getWidget().getData();
        String placement = (String)placementCombo.getWidget().getData();
        // The localized replace label, or no choice at all, is stored as "Rename", so the saved
        // XML does not depend on the locale.
        if (placement == null || placement.length() == 0 || placement.equals(REPLACE)) {
            placement = "Rename";
        }

        ProfiledXml pXml = (ProfiledXml)pageCombo.getContext().getProfileableEntity();
        String pageProfile = pXml.getProfileEntry();
        pXml.setObject(page);

        pXml = (ProfiledXml)controlCombo.getContext().getProfileableEntity();
        pXml.setObject(control);
        String controlProfile = pXml.getProfileEntry();

        pXml = (ProfiledXml)placementCombo.getContext().getProfileableEntity();
        pXml.setObject(placement);
        String placementProfile = pXml.getProfileEntry();

        pXml = (ProfiledXml)newTagTextField.getContext().getProfileableEntity();
        pXml.setObject(newTagName);
        String newTagTextProfile = pXml.getProfileEntry();

        // Named-tag mode rebuilds myData with only Page and NameSearch, so any placement or new
        // tag name left in the fields is not kept.
        if (currentSection.equals(NAMED_TAG_SECTION)) {
            myData.removeChildren();
            myData.setName("SimplePageLocation");
            IXml pageNode = myData.addChildWithText("Page",page);
            if (pageProfile != null) {
                pageNode.setAttribute(PROFILE_TAG,pageProfile);
            }
            IXml controlNode =  myData.addChildWithText("NameSearch",control);
            controlNode.setAttribute(PROFILE_TAG,controlProfile);
        } else if (currentSection.equals(RELATIVE_SECTION)) {
            myData.removeChildren();
            myData.setName("SimplePageLocation");
            IXml pageXml = myData.addChildWithText("Page",page);
            if (pageProfile != null) {
                pageXml.setAttribute(PROFILE_TAG,pageProfile);
            }
            IXml controlXml = myData.addChildWithText("NameSearch",control);
            if (controlProfile != null) {
                controlXml.setAttribute(PROFILE_TAG,controlProfile);
            }
            IXml placementXml = myData.addChildWithText("InsertionModifier",placement);
            if (placementProfile != null) {
                placementXml.setAttribute(PROFILE_TAG,placementProfile);
            }
            IXml newTagXml = myData.addChildWithText("NewNodeName",newTagName);
            if (newTagTextProfile != null) {
                newTagXml.setAttribute(PROFILE_TAG, newTagTextProfile);
            }
        } else { // = advanced
            String str = (String)advancedTextArea.getData();
            // Advanced mode replaces myData with a new tree parsed from the text area.
            myData = PageLocationParser.StringToIXml(str,false);
        }
        ((PageLocationEntity)pageCombo.getContext().getProfileableEntity()).setUserData(myData);
        ((PageLocationEntity)controlCombo.getContext().getProfileableEntity()).setUserData(myData);
        ((PageLocationEntity)placementCombo.getContext().getProfileableEntity()).setUserData(myData);
        ((PageLocationEntity)newTagTextField.getContext().getProfileableEntity()).setUserData(myData);
    }

    final void notifyAllListeners() {
        // Syncs myData from the fields before firing, so listeners that call getData see the
        // current state.
        grabDataFromUI();
        notifyAllListeners(new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED));
    }

    // align all of the inner compos so that the labels line up.
    // go through the top level composites and determine the minWidth for the labels.
    private void setSimpleSectionAlignment(Composite composite) {
        // Two passes: the first finds the widest preferred label width among the field composites,
        // and the second sets every label's widthHint to that width plus 10 pixels. For example,
        // labels 60 and 85 wide both get a hint of 95.
        int maxWidth = 0;
        if (composite != null) {
            Control[] controls = composite.getChildren();
            for (int i=0; i<controls.length; i++) {
                if (controls[i] instanceof ProfileableEntityComposite) {
                    ProfileableEntityComposite pec = (ProfileableEntityComposite)controls[i];
                    if (pec.getLabel() != null) {
                        // computeSize with -1, which is SWT.DEFAULT, gives the label's preferred
                        // width without constraints.
                        int curWidth = pec.getLabel().computeSize(-1,-1).x;
                        maxWidth = Math.max(curWidth,maxWidth);
                    }
                }
            }
            if (maxWidth > 0) {
                maxWidth += 10;
                for (int i=0; i<controls.length; i++) {
                    if (controls[i] instanceof ProfileableEntityComposite) {
                        ProfileableEntityComposite pec = (ProfileableEntityComposite)controls[i];
                        if (pec.getLabel() != null) {
                            // This assumes each field composite lays out its label with GridData.
                            GridData gd = (GridData)pec.getLabel().getLayoutData();
                            gd.widthHint = maxWidth;
                        }
                    }
                }
            }
        }
    }


    /**
     * Profiled XML entity bound to one child of myData. It also carries a userData slot that the
     * owning widget keeps pointed at the whole location.
     */
    public static class PageLocationEntity extends ProfiledXml {
        private Object userData;
        private final PageLocationWidget owner;

        public PageLocationEntity(
            PageLocationWidget owner,
            IXml dataNode,
            String name,
            String prompt,
            String helpText,
            int fixedWidth,
            boolean bIsRequired) {
            super(dataNode,name,prompt,helpText,fixedWidth,bIsRequired);
            this.owner = owner;
        }

        public int getProfileType() {
            // The profile type comes from the owning widget's own entity, so all four fields share
            // the enclosing widget's profile type.
            return owner.getContext().getProfileableEntity().getProfileType();
        }

        public Object getUserData() {return userData;}
        public void setUserData(Object userData) {this.userData = userData;}
    }

    protected static class SComposite extends VisibleChildrenComposite {
        private final PageLocationWidget owner;

        protected SComposite(PageLocationWidget owner, Composite parent,int style) {
            super(parent,style);
            this.owner = owner;
            this.setBackground(parent.getBackground());
        }

        public  Point computeSize(int wHint, int hHint,boolean changed) {
            Point sz = super.computeSize(wHint,hHint,changed);
            // Caps the preferred width at the group's width minus 20 pixels. For example, with the
            // group 400 wide and a preferred width of 450, the result is 380, so long content
            // cannot push the section wider than its group.
            int maxSize = owner.myControl.getSize().x - 20;
            if (sz.x > maxSize) {
                sz.x = maxSize;
            }
            return sz;
        }


    }
}
