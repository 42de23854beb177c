/*
 * Offers four style property pages for selected page elements and writes what the user enters into
 * the Styles XML of a Style builder call tied to the element's page. getPropertyPages records the
 * selection in genEls; getBuilderCall finds or creates the call for the first element's page;
 * setControl registers each page's data control and fills it from the stored entry; doApply reads
 * the control back and updates one Attribute entry per selected element, matched by the element's
 * name in its Tag child. The fields bCall, isNew, controls and propertyPages carry state between
 * these calls, so getBuilderCall must run before setControl.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.Style;
import com.valvatia.builders.webapp.pageautomation.PageAutoLayoutListener;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BasePropertyListener;
import com.valvatia.editor.uitools.designlistener.IGetData;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class StyleListener extends BasePropertyListener
{

    /**
     * Element names shared by the data document exchanged with the Style page control and by each
     * Attribute entry inside Styles; DATA2 is the root of that data document.
     */
    private static final String DATA2 = "data";
    private static final String CLASS = "Class";
    private static final String OVERWITE = "Overwrite";
    private static final String EXTERNAL_CSS = "ExternalCss";
    private static final String EXTRA_STYLE = "ExtraStyle";
    private static final String ATTRIBUTE = "Attribute";

    /**
     * Style builder call for the current page, set by getBuilderCall; getValue and
     * getExternalStyles read its inputs, so it must be set before setControl runs.
     */
    private BuilderCall bCall;
    /**
     * True when getBuilderCall had to create the call; cleared when an existing call is found or
     * after doApply completes, and reported by isNewBuilderCall.
     */
    private boolean isNew = true;

    /**
     * Data control per page id, registered in setControl and read in doApply; registering the same
     * id again replaces the earlier control.
     */
    private HashMap<String, IGetData> controls = new HashMap<String, IGetData>();

    public static final String STYLE_PAGE = "Style";
    /**
     * Page ids are fixed keys, while their labels come from the localized message bundle.
     */
    public static final String STYLE_PAGE_LABEL = Messages
            .getString("StyleListener.Style");
    public static final String BACKGROUND_PAGE = "Background";
    public static final String BACKGROUND_PAGE_LABEL = Messages
            .getString("StyleListener.Background");
    public static final String FONT_PAGE = "Font";
    public static final String FONT_PAGE_LABEL = Messages
            .getString("StyleListener.Font");
    public static final String MARGIN_PAGE = "Margin";
    public static final String MARGIN_PAGE_LABEL = Messages
            .getString("StyleListener.Margin");

    /**
     * Menu group given to all four property pages.
     */
    private static final String STYLE_MENU = "STYLE";

    /**
     * Pages built by the last getPropertyPages call, searched by getLabel; null before the first
     * call.
     */
    private AddFromPaletteEntryInfo[] propertyPages = null;

    public StyleListener()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.IDesignerAddFromPaletteListener#getPaletteEntries()
     */
    public AddFromPaletteEntryInfo[] getPaletteEntries()
    {
        // No palette entries are contributed; this listener works only through property pages.
        return new AddFromPaletteEntryInfo[] {};
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.IDesignerAddFromPaletteListener#getMenuEntries(com.valvatia.generation.GenElement[])
     */
    public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element)
    {
        return new AddFromPaletteEntryInfo[] {};
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.IDesignerAddFromPaletteListener#getPropertyPages(com.valvatia.generation.GenElement[])
     */
    public AddFromPaletteEntryInfo[] getPropertyPages(GenElement[] elements)
    {
        // All four pages share the same menu group and domain names and name this listener as the
        // handler for their callbacks.
        AddFromPaletteEntryInfo style = new AddFromPaletteEntryInfo(null,
                STYLE_PAGE, STYLE_PAGE_LABEL, null, null, STYLE_MENU,
                getDomainNames(), this);
        AddFromPaletteEntryInfo background = new AddFromPaletteEntryInfo(null,
                BACKGROUND_PAGE, BACKGROUND_PAGE_LABEL, null, null, STYLE_MENU,
                getDomainNames(), this);
        AddFromPaletteEntryInfo font = new AddFromPaletteEntryInfo(null,
                FONT_PAGE, FONT_PAGE_LABEL, null, null, STYLE_MENU,
                getDomainNames(), this);
        AddFromPaletteEntryInfo margin = new AddFromPaletteEntryInfo(null,
                MARGIN_PAGE, MARGIN_PAGE_LABEL, null, null, STYLE_MENU,
                getDomainNames(), this);
        // The selection is kept so getBuilderCall and setControl can read its first element.
        genEls = elements;
        propertyPages = new AddFromPaletteEntryInfo[] { style, background,
                font, margin };
        return propertyPages;
    }

    /**
     * Looks up a Style builder call whose named input equals value; getBuilderCall treats a null
     * result as no match and creates a call itself.
     */
    public static BuilderCall findBuilderCall(IDesigner designer,
            String input, String value)
    {
        BuilderCallList builderCallList = designer.getBuilderCallList();
        return builderCallList.findOrCreateBuilderCall(
                "com.valvatia.builders.webapp.Style", input, value, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#getBuilderCall(java.lang.String)
     */
    public com.valvatia.generation.BuilderCall getBuilderCall(String id)
    {
        // Only the first selected element's page is used, even when several elements are selected.
        String pName = ((PageDomainObject) genEls[0].getDomainObject())
                .getPage().getName();
        bCall = findBuilderCall(designer, "PageName", pName);
        isNew = false;
        if (bCall == null)
        {
            bCall = designer.getSourceModel().createBuilderCall(builderDef);
            isNew = true;
            BuilderInputs inputs = bCall.getBuilderInputs();
            // A new call gets Name as the page name plus a localized suffix and PageName as the
            // page, so later lookups by PageName find this same call.
            inputs.setString("Name", pName + Messages.getString("StyleListener.pageExtra"));
            inputs.setString("PageName", pName);
        }
        return bCall;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#isNewBuilderCall(java.lang.String)
     */
    public boolean isNewBuilderCall(String Id)
    {
        return isNew;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#hasCustomDoApply(java.lang.String)
     */
    public boolean hasCustomDoApply(String Id)
    {
        // True so that the editor hands the apply step to doApply below.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#doApply(java.lang.String,
     *      com.valvatia.generation.BuilderCall, com.valvatia.generation.GenElement[])
     */
    public void doApply(String id, BuilderCall bcPage, GenElement[] genElements)
    {

        try
        {
            // With no control registered for this id the Styles XML is not touched, yet the call
            // is still replaced and marked not new.
            IGetData control = controls.get(id);
            if (control != null)
            {
                String data = (String) control.getData();
                // Null data is treated as empty text, which then takes the plain-text path and
                // stores an empty Value.
                if (data == null)
                    data = "";

                BuilderInputs pgInputs = bcPage.getBuilderInputs();

                // Styles holds one Attribute child per named element; when absent a new root is
                // created, and the setXml after the loop stores it.
                IXml styles = pgInputs.getXml("Styles", null);
                if (styles == null)
                {
                    // create the document
                    styles = XmlUtil.create("top");
                }
                for (int i = 0; i < genElements.length; i++)
                {
                    // An existing entry with the same tag is reused, so applying twice updates one
                    // entry instead of adding a duplicate.
                    IXml attrib = findTagValue(styles, genElements[i]);
                    if (attrib == null)
                    {
                        attrib = styles.addChildElement(ATTRIBUTE);
                    }

                    // Data not starting with '<' is stored whole as Value; data starting with '<'
                    // is parsed as the document built in setControl for the Style page.
                    if (!data.startsWith("<"))
                    { // not xml
                        attrib.setText("Value", data);
                    }
                    else
                    {// xml
                        IXml values = XmlUtil.parseXml(data);
                        // Each block copies the first child of that name when the list is present.
                        // Class names arrive separated by ';' and are stored separated by spaces,
                        // so "a;b" becomes "a b"; setControl turns them back.
                        List className = values.getChildren(CLASS);
                        if (className != null)
                        {
                            attrib.setText(CLASS,
                                    ((IXml) className.iterator().next())
                                            .getText().replace(';', ' '));
                        }

                        List overwite = values.getChildren(OVERWITE);
                        if (overwite != null)
                        {
                            attrib.setText(OVERWITE,
                                    ((IXml) overwite.iterator().next())
                                            .getText());
                        }

                        List externCss = values.getChildren(EXTERNAL_CSS);
                        if (externCss != null)
                        {
                            attrib.setText(EXTERNAL_CSS,
                                    ((IXml) externCss.iterator().next())
                                            .getText());
                        }

                        // ExtraStyle is written to Value, the same field that plain-text data
                        // uses.
                        List extraStyle = values.getChildren(EXTRA_STYLE);
                        if (extraStyle != null)
                        {
                            attrib.setText("Value", ((IXml) extraStyle
                                    .iterator().next()).getText());
                        }
                    }
                    // refresh the tag name of the element
                    attrib.setText("Tag", getName(genElements[i]));
                }

                pgInputs.setXml("Styles", styles);
            }

            // Reached only when nothing above throws; on an exception the trace is printed and
            // neither the replace nor the isNew reset happens.
            designer.replaceBuilderCall(bcPage);
            isNew = false;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first child of styles whose Tag text equals the element's name ignoring case, or
     * null; every child is checked, whatever its element name.
     */
    private IXml findTagValue(IXml styles, GenElement genEl)
    {
        IXml attrib = null;
        if (styles != null)
        {
            String tag = getName(genEl);
            List atribs = styles.getChildren();
            for (Iterator iterator = atribs.iterator(); iterator.hasNext();)
            {
                attrib = (IXml) iterator.next();
                if (tag.equalsIgnoreCase(attrib.getText("Tag")))
                    return attrib;
            }
            // Reset so a loop that ends without a match returns null rather than the last child
            // examined.
            attrib = null;
        }
        return attrib;
    }

    /**
     * Finds the markup node for an element: the page-automation element first unless the type is
     * Control, then the domain object's control-set start, then its control. The name is the first
     * non-empty of _name_, name and id, else the id lookup's result; "" when no node is found.
     */
    private String getName(GenElement ge)
    {
        String name = "";
        IXml begin = null;

        // First try the pa info
        String type = ge.getTypeForced();
        if (!"Control".equals(type))
        {
            Element element = PageAutoLayoutListener.getPAElement(ge);
            if (element != null)
            {
                // A Leaf is named by the node that wraps it rather than by its own node.
                if (element instanceof Leaf)
                    begin = ((Leaf) element).getWrappingNode();
                else
                    begin = element.getNode();
                // No node? try to find it in the page
                if (begin == null)
                    begin = element.findNode();
            }
        }

        // If we didn't get a node then try the controls
        if (begin == null)
        {
            begin = ((PageDomainObject) ge.getDomainObject())
                    .getControlSetBegin();
            if (begin == null)
                begin = ((PageDomainObject) ge.getDomainObject()).getControl();
        }

        if (begin != null)
        {
            name = begin.getAttribute("_name_");
            if (name == null || name.length() == 0)
                name = begin.getAttribute("name");
            if (name == null || name.length() == 0)
                name = begin.getAttribute("id");
        }

        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#getHelpFile(java.lang.String)
     */
    public String getHelpFile(String id)
    {
        // Combines the builder id and page id, e.g. page Font gives the builder id followed by
        // "_Font".
        return builderDef.getID() + '_' + id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#getClassForPage(java.lang.String)
     */
    public String getClassForPage(String id)
    {
        // Maps a page id, ignoring case, to its panel class name; an unknown id gives null.
        String className = null;
        if (STYLE_PAGE.equalsIgnoreCase(id))
        {
            className = "com.valvatia.designer.builders.StylePanel";
        }
        else if (BACKGROUND_PAGE.equalsIgnoreCase(id))
        {
            className = "com.valvatia.designer.builders.BackgroundPanel";
        }
        else if (FONT_PAGE.equalsIgnoreCase(id))
        {
            className = "com.valvatia.designer.builders.FontPanel";
        }
        else if (MARGIN_PAGE.equalsIgnoreCase(id))
        {
            className = "com.valvatia.designer.builders.MarginPanel";
        }
        return className;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#setControl(java.lang.String,
     *      com.valvatia.editor.uitools.designlistener.IGetData)
     */
    public void setControl(String id, IGetData dataAccess)
    {
        // Registers the control, then fills it from the stored entry of the first selected
        // element. Non-Style pages get only the Value text; the Style page gets a data document
        // with ExtraStyle from Value, Class with spaces turned into ';', and ExternalCss, the
        // shape doApply parses.
        IXml eStyles = null;
        controls.put(id, dataAccess);
        Object attribute = getValue(genEls[0]);
        if (STYLE_PAGE.equals(id))
        {
            eStyles = getExternalStyles();
        }
        // Nothing stored gives empty text; for non-Style pages eStyles stays null, so only a
        // stored entry matters there.
        if (attribute == null && eStyles == null)
        {
            dataAccess.setData("");
        }
        else if (STYLE_PAGE.equals(id))
        {
            IXml data = XmlUtil.create(DATA2);
            if (attribute != null)
            {
                List value = ((IXml) attribute).getChildren("Value");
                if (value != null && value.size() != 0)
                    data.addChildWithText("ExtraStyle", ((IXml) value.get(0))
                            .getText());
                value = ((IXml) attribute).getChildren(CLASS);
                if (value != null && value.size() != 0)
                    data.addChildWithText(CLASS, ((IXml) value.get(0)).getText()
                            .replace(' ', ';'));
            }
            if (eStyles != null)
            {
                StringBuffer value = new StringBuffer();
                List children = eStyles.getChildren();
                for (Iterator iterator = children.iterator(); iterator
                        .hasNext();)
                {
                    IXml file = (IXml) iterator.next();
                    // Example: sheets a.css and b.css become "a.css;b.css;", the same joining the
                    // coordinator uses for styleSheets.
                    value.append(file.getText() + ";");
                }

                data.addChildWithText(EXTERNAL_CSS, value.toString());
            }
            dataAccess.setData(data.toString());
        }
        else if (attribute != null)
        {
            // If the entry has no Value child the control is left as it was.
            List value = ((IXml) attribute).getChildren("Value");
            if (value != null && value.size() != 0)
                dataAccess.setData(((IXml) value.get(0)).getText());
        }
    }

    /**
     * Reads the current Styles XML from bCall, so getBuilderCall must have run first.
     */
    private Object getValue(GenElement genEl)
    {
        BuilderInputs pgInputs = bCall.getBuilderInputs();

        IXml styles = pgInputs.getXml("Styles", null);
        return findTagValue(styles, genEl);
    }

    private IXml getExternalStyles()
    {
        BuilderInputs pgInputs = bCall.getBuilderInputs();

        // Returns the builder's ExternalCss input XML, or null when it is not set.
        return pgInputs.getXml("ExternalCss", null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#supportsMultiSelect()
     */
    public boolean supportsMultiSelect()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.IDesignerAddFromPaletteListener#getPriority(java.lang.String)
     */
    public int getPriority(String id)
    {
        // Style sorts at 3, Background 4, Font 5; Margin and any other id fall through to 6.
        if (STYLE_PAGE.equalsIgnoreCase(id))
        {
            return 3;
        }
        else if (BACKGROUND_PAGE.equalsIgnoreCase(id))
        {
            return 4;
        }
        else if (FONT_PAGE.equalsIgnoreCase(id))
        {
            return 5;
        }

        return 6;
    }

    /**
     * The Style page is not indented; all other pages are.
     * 
     * @param id
     *            must be a supported ID as determined by calling
     *            getPropertyPages.
     * @return true if the page should be indented, false if it should not.
     */
    public boolean isIndented(String id)
    {
        // Only the Style id, ignoring case, is not indented; any other string, known or not,
        // returns true.
        if (STYLE_PAGE.equalsIgnoreCase(id))
            return false;
        else
            return true;
    }

    private interface StaticsLabel extends Style.BuilderStaticValues
    {
    }

    private interface Statics extends Style.BuilderStaticValues
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvatia.editor.uitools.designlistener.BasePropertyListener#getLabel(java.lang.String)
     */
    public String getLabel(String id)
    {
        // Returns the label of the last page whose id equals id, comparing null-safely, or null
        // when pages were never built or none match.
        String label = null;
        if (this.propertyPages != null)
        {
            for (int i = 0; i < propertyPages.length; i++)
            {
                if (Objects.equals(propertyPages[i].getId(), id))
                {
                    label = propertyPages[i].getLabel();
                }
            }
        }
        return label;
    }

}
