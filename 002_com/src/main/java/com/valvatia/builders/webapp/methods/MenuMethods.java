/*
 * Turns an XML theme file and an XML menu tree into client-side JavaScript strings for a popup
 * menu, and stores each string as a named variable on the WebAppAccess. initMenu is the only
 * public entry point. It first saves position, orientation and unique-suffix values into fields
 * that the private builders read, so it must set them before any builder runs. It then loads the
 * theme and, when both theme and contents exist, has createMenu walk the tree recursively, adding
 * one array declaration per menu level to m_menu before joining them. The fields are shared by
 * every call on the instance, and each initMenu call replaces the previous values.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the client scripts and menu arrays used to render a menu.
 */
public class MenuMethods {

    /**
     * Holds one finished array declaration per menu level. createMenu adds a level only after its
     * loop has recursed into the item sub menus, so sub menu arrays always come before their
     * parent in this list.
     */
    private Vector m_menu = new Vector();
    /**
     * Suffix added to the generated MenuOffset function name and the MenuAnchorImage element name,
     * so two menus with different values get distinct script names.
     */
    private String m_unique = null;
    private String m_orientation = null;
    /**
     * Stored as strings; an empty string means "use the theme's TopPosition or LeftPosition
     * instead".
     */
    private String m_top = null;
    private String m_left = null;
    private WebAppAccess m_waa = null;

    /**
     * Initializes the menu scripting.
     */
    public void initMenu(WebAppAccess waa, String name, String theme,
                         Object menuContents, String orientation, Object top,
                         Object left, String unique) {

        // The list builds up across calls, so without clearing it the arrays from an earlier
        // initMenu would be emitted again.
        m_menu.clear();
        m_waa = waa;
        m_orientation = orientation;
        // A null position becomes "", which getMenuDescription treats the same as no override.
        m_top = top != null ? top.toString() : "";
        m_left = left != null ? left.toString() : "";
        m_unique = unique;

        // image
        m_waa.getVariables().setString(name + "MenuImageSrc", "/factory/images/menu/transparentpixel.gif");

        // offset script
        String script = createMenuOffsetScript();
        // The array descriptors refer to MenuOffset<unique>(0/1) by name, so this function must be
        // on the page for those positions to evaluate.
        m_waa.getVariables().setString(name + "MenuOffsetScript", script);

        // theme
        IXml xmlMenuTheme = loadThemeFile(theme);

        // A missing or unreadable theme gives null here; the page-parameter and array scripts are
        // then skipped, while the image, offset, loader and browser scripts are still set.
        if (xmlMenuTheme != null) {
            addPageParametersScript(name, xmlMenuTheme);
        }

        // the menu
        IXml xmlMenuContents = (IXml) menuContents;

        // The menu arrays need both inputs: the theme supplies the top-level descriptor and the
        // contents supply the items.
        if (xmlMenuTheme != null && xmlMenuContents != null) {

            String indexValue = null;
            HttpSession session = m_waa.getHttpServletRequest().getSession();

            if (session != null) {
                // A per-session counter that gives each menu built in the session its own
                // top-level array name.
                indexValue = (String)session.getValue("HM_Array_Index");
            }

            // The counter wraps. For example, if "49" is stored, this call uses HM_Array49 and
            // stores "50"; the next call sees "50" and restarts at HM_Array1, so only 1 to 49 are
            // ever used.
            if (indexValue == null || indexValue.equals("50")) {
                indexValue = "1";
            }

            // A non-numeric value in the session makes parseInt throw NumberFormatException here.
            int index = Integer.parseInt(indexValue);
            // Post-increment: this menu is named with the current index, and the incremented value
            // is what gets saved for the next call.
            createMenu("HM_Array" + index++, 0, xmlMenuTheme,
                       xmlMenuContents.getChildren());

            if (session != null) {
                session.putValue("HM_Array_Index", String.valueOf(index));
            }

            StringBuffer array = new StringBuffer();
            // Declarations are joined in list order, so sub menu arrays precede the parent array
            // that refers to them.
            array.append("\r");

            Iterator menuIterator = m_menu.iterator();

            while (menuIterator.hasNext()) {
                String menuPart = (String)menuIterator.next();
                array.append(menuPart);
            }

            m_waa.getVariables().setString(name + "MenuArrayScript",
                                           array.toString());
        }

        // loader
        m_waa.getVariables().setString(name + "MenuLoaderScript",
            m_waa.getURLMapper().getStaticContentURL(
                    "/factory/clientjavascript/menu/HM_Loader.js", null));

        // browser specific script
        String bsScript = createBrowserSpecificScriptURL();
        m_waa.getVariables().setString(name + "MenuBrowserSpecificScript",
                                       bsScript);
    }

    // loads the theme and returns the xml object
    private IXml loadThemeFile(String filename) {

        // Reads <html root>/WEB-INF/factory/preferences/menuthemes/<theme>.xml. Any IOException,
        // including a missing file, yields null rather than an exception.
        IXml myXmlObject = null;
        BufferedReader br = null;

        try {
            String sysDir = BSConfig.getHtmlRootDir();
            FileReader fr = new
                    FileReader(sysDir + "/WEB-INF/factory/preferences/menuthemes/" + filename +
                               ".xml");
            br = new BufferedReader(fr);
            myXmlObject = XmlUtil.parseXml(br);
        } catch (IOException ioe) {
            return null;
        } finally {
            // br stays null if opening the file failed, so there is nothing to close in that case.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException closeException) {
                    // nothing more to do once the theme has been read
                }
            }
        }

        return myXmlObject;
    }

    // returns the contents of an XML element as a string (including embedded tags)
    private String getText(IXml xml, String name, String defaultValue) {

        // When the element is absent, the default is returned unchanged. For example, the "0"
        // defaults reach the script as bare numbers and "true"/"false" as bare booleans.
        String value = defaultValue;

        if (xml != null) {
            IXml node = xml.findElement(name);

            if (node != null) {
                List childList = node.getChildren();

                // When the element reports children, they are joined with their markup kept.
                // Newlines become spaces and double quotes become single quotes so the joined text
                // can be wrapped as one JavaScript string literal. Otherwise the element text is
                // returned raw, with no quotes added.
                if (childList != null && childList.size() > 0) {
                    Object[] children = childList.toArray();
                    int len = childList.size();

                    // Clears the default so it is not prefixed to the joined children.
                    value = "";

                    for (int i = 0; i < len; i++) {
                        value += children[i].toString();
                    }

                    value = value.replace('\n', ' ');
                    value = value.replace('"', '\'');
                    value = "\"" + value + "\"";
                } else {
                    value = xml.getText(name);
                }
            }
        }

        return value;
    }


    // creates the code to describe the menu
    private String getMenuDescription(IXml xmlMenuTheme) {

        // Emits the menu-level parameter list in a fixed position order, so adding, removing or
        // reordering an append shifts every later value. With a null theme (sub menus) it produces
        // just "[],".
        StringBuffer menu = new StringBuffer(100);

        menu.append("[");

        if (xmlMenuTheme != null) {

            // menu width
            menu.append(getText(xmlMenuTheme, "Width", "0"));
            menu.append(",");

            // menu left (using script function to calculate offset)
            menu.append("\"MenuOffset");
            menu.append(m_unique);
            menu.append("(0) + ");

            if (m_left != null && !m_left.equals("")) {
                menu.append(m_left);
                menu.append("\",");
            } else {
                menu.append(getText(xmlMenuTheme, "LeftPosition", "0"));
                menu.append("\",");
            }

            // menu top (using script function to calculate offset)
            menu.append("\"MenuOffset");
            menu.append(m_unique);
            menu.append("(1) + ");

            if (m_top != null && !m_top.equals("")) {
                menu.append(m_top);
                menu.append("\",");
            } else {
                menu.append(getText(xmlMenuTheme, "TopPosition", "0"));
                menu.append("\",");
            }

            // font color
            menu.append(getText(xmlMenuTheme, "FontColor", ""));
            menu.append(",");

            // font color when "mouse over"
            menu.append(getText(xmlMenuTheme, "MouseoverFontColor", ""));
            menu.append(",");

            // background color
            menu.append(getText(xmlMenuTheme, "BackgroundColor", ""));
            menu.append(",");

            // background color when "mouse over"
            menu.append(getText(xmlMenuTheme, "MouseoverBackgroundColor",
                                ""));
            menu.append(",");

            // border color
            menu.append(getText(xmlMenuTheme, "BorderColor", ""));
            menu.append(",");

            // separator Color
            menu.append(getText(xmlMenuTheme, "SeparatorColor", ""));
            menu.append(",");

            // top is permanent
            menu.append(getText(xmlMenuTheme, "TopIsPermanent", "0"));
            menu.append(",");

            // top is horizontal
            if (m_orientation != null && m_orientation.equals("default")) {
                menu.append(getText(xmlMenuTheme, "TopIsHorizontal", "0"));
                menu.append(",");
            } else if (m_orientation != null &&
                       m_orientation.equals("horizontal")) {
                menu.append("1,");
            } else {
                menu.append("0,");
            }

            // tree is horizontal
            menu.append(getText(xmlMenuTheme, "TreeIsHorizontal", "0"));
            menu.append(",");

            // position under
            menu.append(getText(xmlMenuTheme, "PositionUnder", "0"));
            menu.append(",");

            // top more images visible
            menu.append(getText(xmlMenuTheme, "TopMoreImagesVisible", "0"));
            menu.append(",");

            // tree more images visible
            menu.append(getText(xmlMenuTheme, "TreeMoreImagesVisible", "0"));
            menu.append(",");

            // evaluate on show
            menu.append(getText(xmlMenuTheme, "EvaluateOnShow", "0"));
            menu.append(",");

            // evaluate on hide
            menu.append(getText(xmlMenuTheme, "EvaluateOnHide", "0"));
            menu.append(",");

            // right to left
            menu.append(getText(xmlMenuTheme, "RightToLeft", "0"));
            menu.append(",");

            // display on click
            menu.append(getText(xmlMenuTheme, "DisplayOnClick", "0"));
            menu.append(",");

            // top top width variable
            menu.append(getText(xmlMenuTheme, "TopIsVariableWidth", "0"));
            menu.append(",");

            // tree top width variable
            menu.append(getText(xmlMenuTheme, "TreeIsVariableWidth", "0"));

        }

        // The trailing comma is there because the menu items follow in the same outer array.
        menu.append("],\r");

        return menu.toString();
    }

    // creates the menu
    private void createMenu(String name, int index, IXml xmlMenuTheme,
                            List children) {

        // Index 0 marks the top level and adds no suffix. Sub menus are named parent + "_" + item
        // position. For example, the sub menu of the second item of HM_Array3 is HM_Array3_2, and
        // the sub menu of that sub menu's first item is HM_Array3_2_1.
        StringBuffer menu = new StringBuffer(name);

        if (index > 0)
            menu.append(String.valueOf(index));

        String menuName = menu.toString();

        menu.append(" = [");
        menu.append(getMenuDescription(xmlMenuTheme));

        int i = 1;
        Iterator iterator = null;

        if (children != null) {
            iterator = children.iterator();
        }

        // With null children the loop is skipped and the array holds only the descriptor.
        while (iterator != null && iterator.hasNext()) {

            IXml xmlMenuItem = (IXml)iterator.next();

            if (xmlMenuItem != null) {
                menu.append(createMenuItem(xmlMenuItem));
            }

            // Commas go only between items, so the last item has none before the closing bracket.
            if (iterator.hasNext()) {
                menu.append(",");
            }

            menu.append("\r");

            // create sub menu here

            List subItems = getSubItems(xmlMenuItem);

            if (subItems != null) {
                // Recursion passes a null theme, so every sub menu gets an empty descriptor. Its
                // array is added to m_menu before this parent's array.
                createMenu(menuName + "_", i, null, subItems);
            }

            // i counts every visited entry, starting at 1, so each sub menu suffix matches its
            // item's position in the list.
            i++;
        }

        menu.append("];\r\r");

        m_menu.add(menu.toString());
    }


    private String createMenuItem(IXml xmlEntry) {

        // Produces [text, link, rollover, highlighted, hasChildren]. The client script reads these
        // by position.
        StringBuffer menuitem = new StringBuffer("[");

        // button text
        menuitem.append(getText(xmlEntry, "ItemDisplayText", ""));
        menuitem.append(",");

        // button link
        menuitem.append(getText(xmlEntry, "ItemLinkURL", ""));
        menuitem.append(",");

        // is rollover
        menuitem.append(getText(xmlEntry, "ItemIsRollover", "true"));
        menuitem.append(",");

        // is permanently highlighted
        menuitem.append(getText(xmlEntry, "ItemPermanentlyHighlighted",
                                "false"));
        menuitem.append(",");

        // has sub item
        IXml xmlSubMenuItems = xmlEntry.findElement("ItemChildren");

        // The flag is 1 only when ItemChildren exists and holds at least one child element; an
        // empty ItemChildren gives 0.
        if (xmlSubMenuItems != null &&
            xmlSubMenuItems.getFirstChildElement() != null) {
            menuitem.append("1");
        } else {
            menuitem.append("0");
        }

        menuitem.append("]");

        return menuitem.toString();
    }

    // returns the sub items of an item
    private List getSubItems(IXml xmlEntry) {

        // Returns the ItemChildren children for createMenu to recurse into, or null when the item
        // has no ItemChildren element.
        IXml node = xmlEntry.findElement("ItemChildren");

        if (node != null) {
            return node.getChildren();
        }

        return null;
    }


    // creates code that will position the menu
    private String createMenuOffsetScript() {

        // Emits MenuOffset<unique>(y), where a truthy y means vertical. Without document.all it
        // reads x/y of the image named MenuAnchorImage<unique> from document.images. Otherwise it
        // sums offsetTop or offsetLeft up the offsetParent chain, starting with the image's own
        // offset.
        StringBuffer script = new StringBuffer();

        script.append("\rfunction MenuOffset");
        script.append(m_unique);
        script.append("(y)\r{\r");
        script.append("var k=\"MenuAnchorImage");
        script.append(m_unique);
        script.append("\";\rvar d=document;\r");
        script.append("if (!document.all)\r");
        script.append("{return (y?d.images[k].y:d.images[k].x);}\r");
        script.append("else \r{\rvar offset=0;var i=d.all(k);var op=i.offsetParent;\r");
        script.append("if (y) {offset=i.offsetTop;while (op != null)");
        script.append("{offset+=op.offsetTop;op=op.offsetParent;}}\r");
        script.append("else {offset=i.offsetLeft;while (op != null)");
        script.append("{offset+=op.offsetLeft;op=op.offsetParent;}}\r");
        script.append("return offset;\r}\r}\r");

        return script.toString();
    }

    // returns the correct browser JavaScript file to load
    private String createBrowserSpecificScriptURL() {

        StringBuffer script = new StringBuffer();
        script.append("/factory/clientjavascript/menu/HM_Script");

        HttpServletRequest request = m_waa.getHttpServletRequest();
        String browserType = request.getHeader("User-Agent");

        // A user agent with "Mozilla/" and "MSIE" selects HM_ScriptIE4.js. "Mozilla/" with
        // "Netscape6" or "Gecko" selects HM_ScriptDOM.js, and any other "Mozilla/" agent selects
        // HM_ScriptNS4.js. A missing header, or one without "Mozilla/", falls back to DOM. For
        // example, "Mozilla/5.0 (...) Gecko/..." gives HM_ScriptDOM.js.
        if (browserType != null && browserType.indexOf("Mozilla/") > -1) {

            if (browserType.indexOf("MSIE") > -1) {
                script.append("IE4");
            } else if (browserType.indexOf("Netscape6") > -1 ||
                       browserType.indexOf("Gecko") > -1) {
                script.append("DOM");
            } else {
                script.append("NS4");
            }

        } else {
            script.append("DOM");
        }

        script.append(".js");

        return m_waa.getURLMapper().getStaticContentURL(script.toString(),
                                                        null);
    }

    // adds the PG parameters script
    private void addPageParametersScript(String name, IXml xmlThemeData) {

        StringBuffer pageParams = new StringBuffer();

        if (xmlThemeData != null) {
            IXml themeItem = null;

            // Only top-level child elements of the theme are scanned. Each one named HM_PG_*
            // becomes a global assignment NAME = "text"; the text is inserted as is.
            for (themeItem = xmlThemeData.getFirstChildElement();
                 themeItem != null; themeItem = themeItem.getNextSiblingElement()) {

                if (themeItem.getName().startsWith("HM_PG_")) {
                    pageParams.append("\r");
                    pageParams.append(themeItem.getName());
                    pageParams.append(" = \"");

                    // Values whose names contain "ImageSrc" are paths, so they are turned into
                    // static content URLs before being inserted.
                    if (themeItem.getName().indexOf("ImageSrc") > -1) {
                        pageParams.append(m_waa.getURLMapper().
                                          getStaticContentURL(themeItem.
                                getText(), null));
                    } else {
                        pageParams.append(themeItem.getText());
                    }

                    pageParams.append("\";");
                }
            }
        }

        // When no HM_PG_ element exists, the variable is left unset rather than set to an empty
        // string.
        if (pageParams.length() > 0) {
            m_waa.getVariables().setString(name + "MenuPageParamsScript",
                                           pageParams.toString());
        }

    }
}
