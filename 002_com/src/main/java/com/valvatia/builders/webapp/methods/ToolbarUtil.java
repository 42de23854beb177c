/*
 * Generates toolbar controls for a page in a generated web application by calling other builders:
 * visibility setters, print and Excel-export builders, buttons, contextual menus, client
 * JavaScript and attribute setters. The constructor registers a helper object and two hidden
 * webapp-level map variables, and the init methods store option values. createContextualMenu then
 * returns a ContextualMenuImpl. Callers add items to it and finish with invokeBuilder, which emits
 * one button for a single item or a contextual menu for several, optionally with show/hide script.
 * The init methods must run before items are added, because the add methods and the generators
 * read the stored options.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ContextualMenu;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.PrintPageContents;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ToolbarUtil {

    /**
     * Generation objects passed to every builder this class creates; they are set in the
     * constructor before anything else uses them.
     */
    private WebApp webApp = null;
    private BuilderCall builderCall = null;
    private BuilderInputs builderInputs = null;
    private GenContext genContext = null;

    /**
     * Read by invoke and written into the generated script; both the ContextualMenuImpl
     * constructor and checkShowHide overwrite it.
     */
    private boolean AutoShowHide;
    /**
     * Copied into a menu's text when the menu object is constructed, so initToolbar has to be
     * called before createContextualMenu for the label to take effect.
     */
    private String ToolbarLabel;

    /**
     * ExportToExcel decides whether addExcelExport counts an item; the other values feed the Excel
     * builder's inputs and the menu or button label.
     */
    private boolean ExportToExcel;
    private String ExcelImageFile;
    private String ExcelImageText;
    private String ExportedFileName;

    /**
     * Print decides whether the addPrint overloads count an item; the text, popup size and close
     * flag are passed to the print builder.
     */
    private boolean Print;
    private String PrintImageFile;
    private String PrintImageText;
    private boolean AutoClosePopup;
    private String PopupWidth;
    private String PopupHeight;

    /**
     * LinkActionName becomes the model action of a link menu item or link button; LinkActionUrl is
     * used only by the link button.
     */
    private boolean Link;
    private String LinkActionName;
    private String LinkActionUrl;

    /**
     * Public tag names matched by NameSearch in page-location XML; printTag and excelTag mark
     * where the print and Excel controls are placed and which elements hideToolbarTable hides.
     */
    public final static String contentsTable = "portletContentsTable";
    public final static String excelTag = "exportToExcelControl";
    public final static String printTag = "printPageControl";
    public final static String pageSelector = "pageSelector";
    public final static String contexualMenuPage = "contextMenuTable";
    public final static String contexualMenuTag = "contextMenu";
    public final static String contexualButton = "adminBtn";
    private final static String UnDefinedValue = "UnDefined";
    /**
     * Page elements the data is taken from: sourceElement for Excel export, printSourceElement for
     * a plain page print and summaryPrintElement for a print of another page.
     */
    private final static String sourceElement = "data";
    private final static String printSourceElement = "outdata";
    private final static String summaryPrintElement = "contentArea";
    /**
     * Codes stored in itemButton to record which kind of item was added first; showButton switches
     * on them, and defaultValue means none was recorded.
     */
    private final static int defaultValue = 0;
    private final static int excelButton = 1;
    private final static int printButton = 2;
    private final static int linkButton = 3;

    /**
     * Names of hidden webapp variables. Because they are looked up by name on the WebApp, every
     * ToolbarUtil built for the same WebApp shares the same maps.
     */
    private final static String ToolbarMapVar = "ToolbarMap";
    private final static String ToolbarCounterVar = "ToolbarCounterMap";
    /**
     * Request attribute whose value isPortalMode compares against the portlet container types.
     */
    private final static String PORTLET_CONFIG_PARM = "valvatia.portlet.container.type";

    /**
     * Contract handed out by createContextualMenu: add items with the register/add methods, then
     * call invokeBuilder once to generate the controls.
     */
    public static interface ToolbarService {
        public void registerContextualMenu(String ref);
        public void addExcelExport(String dataRef);
        public void addPrint();
        public void addPrint(String page);
        public void addLink(String linkName, String linkActArg);
        public void invokeBuilder();
    }

    /**
     * Maps a ContextualMenuImpl instance to a Counter; invokeBuilder consults it to skip
     * generation. The inner class does not override equals or hashCode, so keys match by object
     * identity.
     */
    private Map toolbarCounterMap = null;

    /**
     * The builderCall and genContext fields must be assigned before makeHelperForActionMenu,
     * because the helper builder is constructed from them.
     */
    public ToolbarUtil(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.builderInputs = builderInputs;
        this.webApp = webApp;
        this.builderCall = builderCall;
        this.genContext = genContext;

        // Registers the helper object whose createNewID and getCurrentID methods are called by the
        // JSP snippets from createUniqueID and getUniqueID.
        makeHelperForActionMenu(builderInputs, webApp);

        Variable var = webApp.getVariable(ToolbarMapVar);

        // The map variable is created only once per WebApp; a later ToolbarUtil finds the existing
        // variable and leaves its value alone.
        if(var == null) {
            var = webApp.addVariable(ToolbarMapVar, "Object");
            var.setHidden(true);
            var.setValue(new HashMap());
        }

        Variable counterVar = webApp.getVariable(ToolbarCounterVar);
        // The first instance creates and stores a new counter map. Later instances reuse the
        // stored one, so deferral counts are shared across instances.
        if(counterVar == null){
            counterVar = webApp.addVariable(ToolbarCounterVar, "Object");
            counterVar.setHidden(true);
            toolbarCounterMap = new HashMap();
            counterVar.setValue(toolbarCounterMap);
        }else{
            toolbarCounterMap = (HashMap)counterVar.getValue();
        }
    }

    /**
     * Must precede createContextualMenu, because the label is copied at menu construction and
     * AutoShowHide is passed into the new menu there.
     */
    public void initToolbar (boolean autoShowHide, String toolbarLabel){
        this.AutoShowHide = autoShowHide;
        this.ToolbarLabel = toolbarLabel;
    }

    public void initPrint (boolean print, String printImageFile, String printImageText, boolean autoClosePopup, String popupHeight, String popupWidth){
        this.Print = print;
        this.PrintImageFile = printImageFile;
        this.PrintImageText = printImageText;
        this.AutoClosePopup = autoClosePopup;
        this.PopupHeight = popupHeight;
        this.PopupWidth = popupWidth;
    }

    public void initExcel (boolean exportToExcel, String excelImageFile, String excelImageText, String exportedFile){
        this.ExportToExcel = exportToExcel;
        this.ExcelImageFile = excelImageFile;
        this.ExcelImageText = excelImageText;
        this.ExportedFileName = exportedFile;
    }

    /**
     * Calling this is the only way the Link flag becomes true.
     */
    public void initLink (String linkActionName, String linkActionUrl){
        this.Link = true;
        this.LinkActionName = linkActionName;
        this.LinkActionUrl = linkActionUrl;
    }

    /**
     * Hides the static print and Excel tags on the page first; the new menu object then carries
     * the current AutoShowHide and ToolbarLabel.
     */
    public ToolbarService createContextualMenu(String pageName, String pageLocation, String showHideLocation){
        hideToolbarTable(pageName);
        ToolbarService toolbarImpl = null;
        toolbarImpl = new ContextualMenuImpl(pageName , pageLocation , showHideLocation ,this.AutoShowHide);
        return toolbarImpl;
    }

    /**
     * Each setter compares against the literal "false" with HideWhenFalse, so the elements named
     * printTag and excelTag on the page are hidden.
     */
    public void hideToolbarTable (String pageName){
        VisibilitySetter vsPrint = new VisibilitySetter(builderCall, genContext);
        vsPrint.setComparisonType("HideWhenFalse");
        vsPrint.setPageLocation(createPageTagLocationXML(pageName, printTag));
        vsPrint.setFirstValue("false");
        vsPrint.invokeBuilder();

        VisibilitySetter vsExcel = new VisibilitySetter(builderCall, genContext);
        vsExcel.setComparisonType("HideWhenFalse");
        vsExcel.setPageLocation(createPageTagLocationXML(pageName, excelTag));
        vsExcel.setFirstValue("false");
        vsExcel.invokeBuilder();
    }

    /**
     * Same HideWhenFalse setup as hideToolbarTable, applied to the element named pageSelector.
     */
    public void hidePageSelector(String pageName){
        VisibilitySetter visibilitySetter = new VisibilitySetter(builderCall, genContext);
        visibilitySetter.setComparisonType("HideWhenFalse");
        visibilitySetter.setPageLocation(createPageTagLocationXML(pageName, pageSelector));
        visibilitySetter.setFirstValue("false");
        visibilitySetter.invokeBuilder();
    }

    /**
     * Builds a page-location reference of the form "[pageName]dataPageName/rowElementPath" for the
     * repeating row of a variable's schema, or returns null when any lookup step fails. For a
     * non-data-service varName "Variables/Orders/OrderList/Order", the text after the first slash
     * is "Orders/OrderList/Order", xpath is "OrderList/Order" and lastElement is "Order". The
     * variable named by getVariableName is then looked up and its schema path split. For example,
     * "OrdersSchema/OrderList" gives schema "OrdersSchema" and row parent "OrderList".
     */
    public static String getContainedField(WebApp webApp, String pageName, String dataPageName,
        String varName)
    {
        if (varName == null)
            return null;

        String variableName = getVariableName(webApp, varName);

        if (variableName == null)
            return null;

        // A data service reference is first resolved to a variable path; if it still resolves to a
        // data service, no field can be derived and null is returned.
        if (DataServiceUtils.isDataService(varName)) {
            varName = DataServiceUtils.getVariablePath(webApp, varName);

            if (DataServiceUtils.isDataService(varName))
                return null;
        }

        String xpath = "";

        // xpath stays empty unless varName has at least two slashes; for example
        // "Variables/Orders" leaves xpath as "".
        if (varName.indexOf("/") != -1) {
            varName = varName.substring(varName.indexOf("/") + 1);

            if (varName.indexOf("/") != -1)
                xpath = varName.substring(varName.indexOf("/") + 1);
        }

        String lastElement = xpath;

        if (xpath.lastIndexOf("/") != -1)
            lastElement = xpath.substring(xpath.lastIndexOf("/") + 1);

        Variable viewVariable = webApp.getVariable(variableName);

        if (viewVariable == null)
            return null;

        String schemaPath = viewVariable.getSchemaPath();

        if (schemaPath == null)
            return null;

        int separator = schemaPath.indexOf('/');

        if (separator == -1)
            return null;

        // The part before the first slash names the schema and the rest names the element; for
        // "OrdersSchema/OrderList" these are "OrdersSchema" and "OrderList".
        String schemaName = schemaPath.substring(0, separator);
        String rowParentElementName = schemaPath.substring(separator + 1);

        // With no element named in varName, the schema path's element is used as the parent to
        // search under.
        if (lastElement == null || lastElement.length() == 0) {
            lastElement = rowParentElementName;
        }

        ElementPathData pathData = getRowElementPath(webApp, schemaName, lastElement);

        String rowElementPath = null;

        if (pathData == null)
            return null;

        // The sequence found under the parent gives the row path through its XPath reference when
        // it has child elements; otherwise the last element name itself is used.
        if (pathData.hasChildElements()) {
            rowElementPath = pathData.getXPathRef();
        } else {
            rowElementPath = lastElement;
        }

        return "[" + pageName + "]" + dataPageName + "/" + rowElementPath;
    }

    /**
     * Finds the sequence compositor under an element: looks up the schema by name and the element
     * in it. It returns null unless the element is of complex value type and has children, and
     * otherwise returns the first child whose compositor is a sequence.
     */
    public static ElementPathData getRowElementPath (WebApp webApp, BuilderCall builderCall, String variableName,
        String schemaName, String parentElementName) {
        Schema viewSchema = webApp.getSchema(schemaName);

        if(viewSchema == null){
            return null;
        }

        com.valvatia.xml.schema.Schema schema = viewSchema.getSchema();
        ElementPathData parentPathData = schema.getElementPathData(parentElementName);

        if (parentPathData == null) {
            return null;
        }

        if (!"complex".equals(parentPathData.getValueType())) {
           return null;
        }

        List children = parentPathData.getChildElementPathDataList();

        if (children == null || children.size() == 0) {
           return null;
        }

        ElementPathData sequence = null;

        // Only the first sequence child is returned; any later sequence children are ignored.
        for (int i = 0; i < children.size(); i++) {
           ElementPathData child = (ElementPathData)children.get(i);

           if (ElementPathData.COMPOSITOR_SEQUENCE.equals(child.getCompositor())) {
               sequence = child;
               break;
           }
        }

        if (sequence == null) {
           return null;
        }

        return sequence;
    }

    /**
     * Returns varName from the first occurrence of variableName onward, with one leading slash
     * dropped; for "Variables/Orders/OrderList" and "Orders" the result is "Orders/OrderList".
     * Returns null if either argument is null or the name does not occur.
     */
    private String getVariableSchema(String varName, String variableName){
        if(varName == null || variableName == null){
            return null;
        }

        int location = varName.indexOf(variableName);
        if(location != -1){
            String varSchema = varName.substring(location);
            if(varSchema.startsWith("/")){
                varSchema = varSchema.substring(1);
            }

            return varSchema;
        }

        return null;
    }

    /**
     * Returns the text before the first slash, or the whole string if there is none; "a/b/c" gives
     * "a" and null gives "".
     */
    private static String getSubString(String str){
        if(str == null){
            return "";
        }

        String returnStr = str;
        if(returnStr.indexOf("/") != -1){
            returnStr = returnStr.substring(0, returnStr.indexOf("/"));
        }

        return returnStr;
    }

    /**
     * Extracts the variable name from a reference after resolving it with
     * DataServiceUtils.getVariablePath. For a data service reference, a surrounding "${" and "}"
     * are stripped and the whole remaining path is returned. Otherwise the segment after the first
     * slash is taken. For "Variables/Orders/OrderList" that is "Orders", and for
     * "${Variables/Orders}" the trailing brace is dropped to give "Orders". A string without a
     * slash is returned unchanged.
     */
    private static String getVariableName(WebApp webapp, String data){
        String str = "";
        String sd = data;
        sd = DataServiceUtils.getVariablePath(webapp, sd);

        if (DataServiceUtils.isDataService(sd)) {
            if (sd.startsWith("${")) {
                sd = sd.substring(2);
            }

            if (sd.endsWith("}")) {
                sd = sd.substring(0, sd.length()-1);
            }

            str = sd;
        } else {
            if (sd.indexOf("/") != -1) {
                str = sd.substring(sd.indexOf("/") + 1);

                if (str.indexOf("/") != -1) {
                    str = str.substring(0, str.indexOf("/"));
                } else {
                    if (str.endsWith("}")) {
                        str = str.substring(0, str.length()-1);
                    }
                }
            } else {
                str = sd;
            }
        }

        return str;
    }

    /**
     * Same lookup as the public overload: the first sequence compositor under a complex element
     * with children, or null.
     */
    private static ElementPathData getRowElementPath (WebApp webApp, String schemaName, String parentElementName) {
        Schema viewSchema = webApp.getSchema(schemaName);

        if(viewSchema == null){
            return null;
        }

        com.valvatia.xml.schema.Schema schema = viewSchema.getSchema();
        ElementPathData parentPathData = schema.getElementPathData(parentElementName);

        if (parentPathData == null) {
            return null;
        }

        if (!"complex".equals(parentPathData.getValueType())) {
           return null;
        }

        List children = parentPathData.getChildElementPathDataList();

        if (children == null || children.size() == 0) {
           return null;
        }

        ElementPathData sequence = null;

        for (int i = 0; i < children.size(); i++) {
           ElementPathData child = (ElementPathData)children.get(i);

           if (ElementPathData.COMPOSITOR_SEQUENCE.equals(child.getCompositor())) {
               sequence = child;
               break;
           }
        }

        if (sequence == null) {
           return null;
        }

        return sequence;
    }

    /**
     * The header scriptlet calls createNewID, and the script and attributes added next read the
     * same ID through getCurrentID. Keeping these three steps together ties the generated function
     * names and element ids to one ID per rendering.
     */
    private void showHideToolbarAtPage(String pageName, String menuLocation, String showHideLocation){
        JSPUtils.addContentToPageHeader(this.webApp.getPage(pageName), createUniqueID(showHideLocation));
        addShowHideJavaScript(pageName, menuLocation, showHideLocation);
        createShowHideAttributeSetting(pageName, menuLocation, showHideLocation);
    }

    /**
     * Emits the client script that shows and hides the menu. Every global name is prefixed with
     * showHideLocation plus the runtime ID, so several toolbars on one page get separate functions
     * and state flags. The script is inserted after the element found by showHideLocation.
     */
    private void addShowHideJavaScript(String pageName, String menuLocation, String showHideLocation){
        ClientJavaScript js = new ClientJavaScript(this.builderCall, this.genContext);
        CodeFormatter cf = new CodeFormatter();

        String showHideLocationID = getUniqueID(showHideLocation);
        String menuLocationID = getUniqueID(menuLocation);

        cf.addLine("function getScrollTop(){");
        cf.addLine("\treturn window.pageYOffset || document.documentElement.scrollTop || document.body.scrollTop || 0;");
        cf.addLine("\t}");

        cf.addLine("function getScrollLeft(){");
        cf.addLine("\treturn window.pageXOffset || document.documentElement.scrollLeft || document.body.scrollLeft || 0;");
        cf.addLine("} ");

        // getRealLeft and getRealTop add offsetLeft or offsetTop while walking up offsetParent
        // until the BODY element, giving the element's position relative to the page body.
        cf.addLine("function getRealLeft(o){");
        cf.addLine("\tvar realLeft=0; ");
        cf.addLine("\tvar oParent=o; ");
        cf.addLine("\twhile(true){ ");
        cf.addLine("\t\tif(oParent.tagName==\"BODY\"){");
        cf.addLine("\t\t\tbreak; ");
        cf.addLine("\t\t}");
        cf.addLine("\t\telse{");
        cf.addLine("\t\t\trealLeft=realLeft+oParent.offsetLeft;");
        cf.addLine("\t\t\toParent=oParent.offsetParent;");
        cf.addLine("\t}");
        cf.addLine("}");
        cf.addLine("return realLeft;");
        cf.addLine("}");

        cf.addLine("function getRealTop(o){");
        cf.addLine("\tvar realTop=0; ");
        cf.addLine("\tvar oParent=o; ");
        cf.addLine("\twhile(true){");
        cf.addLine("\t\tif(oParent.tagName==\"BODY\"){");
        cf.addLine("\t\t\tbreak;");
        cf.addLine("\t\t}");
        cf.addLine("\t\telse{");
        cf.addLine("\t\t\trealTop=realTop+oParent.offsetTop;");
        cf.addLine("\t\t\toParent=oParent.offsetParent;");
        cf.addLine("\t\t}");
        cf.addLine("\t}");
        cf.addLine("\treturn realTop;");
        cf.addLine("}");

        // The per-toolbar flag stops show and hide from running twice in a row; each function
        // checks it first and flips it at the end.
        cf.addLine("var " + showHideLocationID + "ActionMenuShowed = false;");
        cf.addLine("function " + showHideLocationID + "showActionMenu(){");
        cf.addLine("\t\t\tif(" + showHideLocationID + "ActionMenuShowed == false){");
        cf.addLine("\t\t   \t\tvar menu = document.getElementById('"+ menuLocationID + "');");
        cf.addLine("\t\t   \t\tmenu.style.visibility = 'visible';");
        cf.addLine("\t\t\t   \tvar divs = menu.getElementsByTagName(\"DIV\");");
        cf.addLine("                var en = 0; var found = false;");
        cf.addLine("                for (en = 0; en < divs.length; en++) {");
        cf.addLine("                \tvar div = divs[en];");
        // "menuControl" is 11 characters long, so substr(0,11) matches any DIV whose id starts
        // with that prefix; the first match is the control whose first image is shown.
        cf.addLine("                \tif (div.id.substr(0,11) == \"menuControl\") {found = true; break;}");
        cf.addLine("                }");
        cf.addLine("\t\t\t   \tif(found){");
        cf.addLine("\t\t\t   \t\tdiv.style.visibility = 'visible';");
        cf.addLine("\t\t\t\t\tvar imgs = div.getElementsByTagName(\"IMG\");");
        cf.addLine("\t\t\t\t\timgs[0].style.visibility = 'visible';");
        cf.addLine("\t\t\t\t}");
        cf.addLine("\t\t\t\t" + showHideLocationID + "ActionMenuShowed = true;");
        cf.addLine("\t\t\t}");
        cf.addLine("\t\t}");

        // On browsers whose user agent contains "MSIE", the call returns at once when mouseout is
        // true. The onmouseout attribute from getAttributeXMLForListShowHide passes only event and
        // id, so that early return needs an explicit third argument.
        cf.addLine("function " + showHideLocationID + "hideActionMenu(event,id,mouseout){ ");
        cf.addLine("if (window.navigator.userAgent.indexOf(\"MSIE\")>=1 && mouseout==true)return;");
        cf.addLine("\t\t\tif(" + showHideLocationID + "ActionMenuShowed == true){");
        cf.addLine("\t\t\t\tvar tab = document.getElementById(id);");
        cf.addLine("\t\t\t\tvar menu = document.getElementById('"+ menuLocationID + "');");
        cf.addLine("\t\t\t\tvar divs = menu.getElementsByTagName(\"DIV\");");
        cf.addLine("\t\t\t\t//var buttons = menu.getElementsByTagName(\"BUTTON\");");
        cf.addLine("\t\t\tif(divs.length >= 1){");
        // The pointer position is measured relative to the trigger element (x, y) and to the
        // second DIV of the menu (k, l); if the pointer is inside either box, the menu stays open.
        cf.addLine("\t\t\t\tvar x = event.clientX + getScrollLeft()- getRealLeft(tab);");
        cf.addLine("\t\t\t\tvar y = event.clientY + getScrollTop()-getRealTop(tab);");
        cf.addLine("\t\t\t\tvar k = event.clientX + getScrollLeft()- divs[1].offsetLeft;");
        cf.addLine("\t\t\t\tvar l = event.clientY + getScrollTop()- divs[1].offsetTop;");
        cf.addLine("\t\t\t\tvar xscope = ( x <= tab.offsetWidth)&&(x>=0);");
        cf.addLine("\t\t\t\tvar yscope = ( y <= tab.offsetHeight)&&(y>=0);");
        cf.addLine("\t\t\t\tvar kscope = ( k <= divs[1].offsetWidth)&&(k>=0);");
        cf.addLine("\t\t\t\tvar lscope = ( l <= divs[1].offsetHeight)&&(l>=0);");
        cf.addLine("\t\t\t\tif (xscope && yscope) return;");
        cf.addLine("\t\t\t\t\tif (kscope && lscope) return;");
        cf.addLine("                var en = 0; var found = false;");
        cf.addLine("                for (en = 0; en < divs.length; en++) {");
        cf.addLine("                \tvar div = divs[en];");
        cf.addLine("                \tif (div.id.substr(0,11) == \"menuControl\") {found = true; break;}");
        cf.addLine("                }");
        cf.addLine("\t\t\t   \tif(found){");
        cf.addLine("\t\t\t   \t\tdiv.style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t\tdivs[en+1].style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t\tvar imgs = div.getElementsByTagName(\"IMG\");");
        cf.addLine("\t\t\t\t\timgs[0].style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t}");
        cf.addLine("\t\t\t\t}");
        cf.addLine("\t\t\t\tmenu.style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t\t}");
        cf.addLine("\t\t\t\t" + showHideLocationID + "ActionMenuShowed = false;");
        cf.addLine("\t\t\t}");

        cf.addLine("function " + showHideLocationID + "initHideActionMenu(hide){");
        cf.addLine("\t\t\tif(hide == true){");
        cf.addLine("\t\t   \t\tvar menu = document.getElementById('"+ menuLocationID + "');");
        cf.addLine("\t\t   \t\tmenu.style.visibility = 'hidden';");
        cf.addLine("\t\t\t   \tvar divs = menu.getElementsByTagName(\"DIV\");");
        cf.addLine("                var en = 0; var found = false;");
        cf.addLine("                for (en = 0; en < divs.length; en++) {");
        cf.addLine("                \tvar div = divs[en];");
        cf.addLine("                \tif (div.id.substr(0,11) == \"menuControl\") {found = true; break;}");
        cf.addLine("                }");
        cf.addLine("\t\t\t   \tif(found){");
        cf.addLine("\t\t\t   \t\tdiv.style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t\tvar imgs = div.getElementsByTagName(\"IMG\");");
        cf.addLine("\t\t\t\t\timgs[0].style.visibility = 'hidden';");
        cf.addLine("\t\t\t\t}");
        cf.addLine("\t\t\t}");
        cf.addLine("\t\t}");

        // The Java boolean is concatenated as the text true or false, so with AutoShowHide on, the
        // menu and its control start hidden when the script runs.
        cf.addLine(showHideLocationID + "initHideActionMenu(" + this.AutoShowHide + ")");

        js.setScript(cf.toString());
        js.setPageLocation("<SimplePageLocation><Page>" + pageName + "</Page>" +
                 "<NameSearch>" + showHideLocation + "</NameSearch>" +
                 "<InsertionModifier>After</InsertionModifier>" +
                 "<NewNodeName></NewNodeName>" +
                 "</SimplePageLocation>");

        js.invokeBuilder();
    }

    /**
     * The first setter puts the id and mouse handlers on the show/hide element; the second puts
     * the matching id on the menu element, which the script finds with getElementById. Both use
     * Replace, so existing values of these attributes are overwritten.
     */
    private void createShowHideAttributeSetting(String pageName, String menuLocation, String hideShowLocation){
        AttributeSetter as = null;
        as = new AttributeSetter(this.builderCall, this.genContext);

        as.setName(pageName + "ShowHide1");
        as.setHandleExisting("Replace");
        as.setHandleMissingValue("Ignore");
        as.setSeparator(";");
        as.setPageLocation(createPageTagLocationXML(pageName, hideShowLocation));
        as.setAttributes(getAttributeXMLForListShowHide(hideShowLocation));
        as.invokeBuilder();

        as = new AttributeSetter(this.builderCall, this.genContext);

        as.setName(pageName + "ShowHide2");
        as.setHandleExisting("Replace");
        as.setHandleMissingValue("Ignore");
        as.setSeparator(";");
        as.setPageLocation(createPageTagLocationXML(pageName, menuLocation));
        as.setAttributes(getAttributeXMLForShowHideContextualMenuTable(menuLocation));
        as.invokeBuilder();
    }

    /**
     * Only an id attribute is set, built the same way as the menuLocationID used in the script.
     */
    private IXml getAttributeXMLForShowHideContextualMenuTable(String location){
        IXml attributes = XmlUtil.create("top");
        IXml id = attributes.addChildElement("Attribute");
        id.addChildWithText("Name", "id");
        id.addChildWithText("Value", getUniqueID(location));

        return attributes;
    }

    /**
     * For location "toolbarArea" the values are id "toolbarArea<%=…%>", onmouseover
     * "toolbarArea<%=…%>showActionMenu();" and onmouseout calling the matching hideActionMenu, so
     * they line up with the script's function names.
     */
    private IXml getAttributeXMLForListShowHide(String location){
        IXml attributes = XmlUtil.create("top");
        IXml id = attributes.addChildElement("Attribute");
        id.addChildWithText("Name", "id");
        id.addChildWithText("Value", getUniqueID(location));

        IXml onmouseover = attributes.addChildElement("Attribute");
        onmouseover.addChildWithText("Name", "onmouseover");
        onmouseover.addChildWithText("Value", getUniqueID(location) + "showActionMenu();");

        IXml onmouseout = attributes.addChildElement("Attribute");
        onmouseout.addChildWithText("Name", "onmouseout");
        onmouseout.addChildWithText("Value", getUniqueID(location) + "hideActionMenu(event,this.id);");

        return attributes;
    }

    /**
     * Derived from the builder's "Name" input; "Sales" gives "Sales_ActionMenuHelper", and a
     * missing name gives "_ActionMenuHelper".
     */
    private String getActionMenuHelperName(BuilderInputs builderInputs){
        String helperName = builderInputs.getString("Name", "") + "_ActionMenuHelper";
        return helperName;
    }

    /**
     * Returns a JSP scriptlet that calls createNewID on the helper with the key
     * _Toolbar_ContextualMenu_; the result is not written to the output.
     */
    private String createUniqueID(String prefex){
         return "<%" + this.webApp.generateIndirectReference("${MethodCall/" + getActionMenuHelperName(builderInputs) + ".createNewID(_Toolbar_ContextualMenu_)}", "String") + ";%>";
    }

    /**
     * Returns the prefix followed by a JSP expression printing the helper's getCurrentID for the
     * same key, so the final id is known only when the page renders.
     */
    private String getUniqueID(String prefex){
        return  prefex + "<%=" + this.webApp.generateIndirectReference("${MethodCall/" + getActionMenuHelperName(builderInputs) + ".getCurrentID(_Toolbar_ContextualMenu_)}", "String") + "%>";
    }

    /**
     * The second setCloseWindow call replaces the first, so the popup's close behaviour comes from
     * AutoClosePopup. The builder name pageName_print must stay in step with the script variable
     * built in addPrintItem and addPrintButton.
     */
    private void addPrintUtil(String pageName){
        PrintPageContents printPage = new PrintPageContents(builderCall, genContext);
        printPage.setCloseWindow(true);
        printPage.setDisableLinksButtons(true);
        printPage.setAddPrintControl("ImageButton");
        printPage.setImageAltText(this.PrintImageText);
        printPage.setCloseWindow(this.AutoClosePopup);
        printPage.setPopupHeight(this.PopupHeight);
        printPage.setPopupWidth(this.PopupWidth);
        printPage.setName(pageName + "_print");
        printPage.setPrintButtonLocation(createPageTagLocationXML(pageName, printTag));
        printPage.setSourcePage(pageName);
        printPage.setSourceElement(printSourceElement);
        printPage.invokeBuilder();
    }

    /**
     * The print button is still placed on pageName at printTag, but the printed content is the
     * summaryPrintElement of sourcePage.
     */
    private void addPrintUtil(String pageName, String sourcePage){
        PrintPageContents printPage = new PrintPageContents(builderCall, genContext);
        printPage.setCloseWindow(true);
        printPage.setDisableLinksButtons(true);
        printPage.setAddPrintControl("ImageButton");
        printPage.setImageAltText(this.PrintImageText);
        printPage.setCloseWindow(this.AutoClosePopup);
        printPage.setPopupHeight(this.PopupHeight);
        printPage.setPopupWidth(this.PopupWidth);
        printPage.setName(pageName + "_print");
        printPage.setPrintButtonLocation(createPageTagLocationXML(pageName, printTag));
        printPage.setSourcePage(sourcePage);
        printPage.setSourceElement(summaryPrintElement);
        printPage.invokeBuilder();
    }

    /**
     * Builds fresh inputs and invokes the Excel export builder by class name. The name
     * pageName_excel is the one the generated export script calls through
     * getUniqueValue(exportScript).
     */
    private void addExcelExportUtil(String pageName, String dataPage){
        BuilderInputs builderInputs = genContext.makeBuilderInputs();
        builderInputs.setString("DataProviderType", "PageElement");
        builderInputs.setString("ImageAltText", this.ExcelImageText);
        builderInputs.setString("ButtonImage", this.ExcelImageFile);
        builderInputs.setString("AddButtonControl", "ImageButton");
        builderInputs.setString("ExportFileName", this.ExportedFileName);

        String buttonLocationXML = createPageTagLocationXML(pageName, excelTag);
        builderInputs.setString("ButtonLocation", buttonLocationXML);
        builderInputs.setString("Name", pageName + "_excel");
        builderInputs.setString("PageSourceData", dataPage);
        builderInputs.setString("PageElementSourceData", sourceElement);
        builderInputs.setString("DocumentFormat", "xls");

        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ExcelExportBuilder", builderInputs);
    }

    /**
     * For ("Main", "printPageControl") this returns
     * <SimplePageLocation><Page>Main</Page><NameSearch>printPageControl</NameSearch></SimplePageLocation>.
     */
    private String createPageTagLocationXML(String page, String tag){
        return "<SimplePageLocation><Page>" + page + "</Page><NameSearch>" + tag + "</NameSearch></SimplePageLocation>";
    }

    /**
     * Replaces every character that cannot appear in a Java identifier with an underscore; for
     * example, "my-app.1" becomes "my_app_1".
     */
    private String getUniqueKey(WebApp webApp)
    {
        String key = webApp.getUniqueKey();

        StringBuffer cleanName = new StringBuffer(key.length());

        for (int i = 0; i < key.length(); i++)
        {
            char c = key.charAt(i);
            cleanName.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }

        return cleanName.toString();
    }

    /**
     * Adds the helper object to the model under the name from getActionMenuHelperName; the JSP
     * snippets reach it through MethodCall references.
     */
    private void makeHelperForActionMenu(BuilderInputs builderInputs, WebApp webApp){
        String helperName = getActionMenuHelperName(builderInputs);

        LinkedJavaObject ljo = new LinkedJavaObject (this.builderCall, this.genContext);
        ljo.setClassName(IDHelper.class.getName());
        ljo.setName(helperName);

        ljo.invokeBuilder();
    }

    /**
     * Keeps a running count in the webApp property "ActionMenu": the first call returns 1, the
     * next 2, and so on, with each new value stored back.
     */
    private Integer getUniqueActionMenuID(){
        Integer contextualMenu = (Integer)webApp.getProperty("ActionMenu");
        if(contextualMenu == null){
            contextualMenu = new Integer(1);
        }else{
            contextualMenu = new Integer(contextualMenu.intValue() + 1);
        }
        webApp.putProperty("ActionMenu", contextualMenu);
        return contextualMenu;
    }

    /**
     * Returns the map held in the ToolbarMap variable, or null if the variable has not been
     * created.
     */
    private HashMap getToolbarHashMap(){
        Variable var = webApp.getVariable(ToolbarMapVar);
        if(var != null){
            return (HashMap)var.getValue();
        }
        return null;
    }

    /**
     * Portal mode requires a request in the generation context whose portlet container attribute
     * is WP, JSR168 or JSR286, and isOnExpeditor must return false for that request. A missing
     * request or attribute means not portal mode.
     */
    private boolean isPortalMode(){
        HttpServletRequest request = (HttpServletRequest)this.genContext.getAttribute("BS_HTTPRequest");
        String attribute = null;

        if(request != null){
            Object o = request.getAttribute(PORTLET_CONFIG_PARM);

            if(o != null){
                attribute = o.toString();
            }
        }

        if((attribute != null) && (attribute.equals("WP")||attribute.equals("JSR168") || attribute.equals("JSR286")) && !(this.isOnExpeditor(request))){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true only when the request attribute "wpf.portal.server.info" exists and its text
     * contains "serving" in any letter case.
     */
    private boolean isOnExpeditor(HttpServletRequest request){
        if(request == null){
            return false;
        }

        Object o = request.getAttribute("wpf.portal.server.info");

        if(o == null){
            return false;
        }

        String att = o.toString();

        if(att.toLowerCase().indexOf("serving") != -1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Collects the items requested for one toolbar location and, on invokeBuilder, generates
     * either a single button or a multi-item contextual menu at pageLocation on pageName.
     */
    class ContextualMenuImpl implements ToolbarService{

        /**
         * itemCount counts accepted add calls; itemButton records the kind of the first accepted
         * item and is used only when exactly one item was added.
         */
        int itemCount = 0;
        int itemButton = 0;
        boolean excel = false;
        boolean print = false;
        boolean table = false;
        boolean chart = false;
        boolean link = false;
        boolean showHideFlag = false;
        boolean summaryPrint = false;

        private ContextualMenu menu = null;
        private IXml menuItems = null;
        private Button adminBtn = null;
        private String menuText = null;

        private String excelSourceData = null;
        private String printSourcePage = null;
        private String linkName = null;
        private String linkActArg = null;

        private boolean isRegistered = false;

        private String pageName = null;
        private String pageLocation = null;
        private String showHideLocation = null;
        private boolean autoShowHide = false;

        /**
         * Also writes showHide back to the outer AutoShowHide, so invoke and the generated script
         * use this menu's setting.
         */
        private ContextualMenuImpl(String pageName, String pageLocation , String showHideLocation ,boolean showHide){
            this.pageName = pageName;
            this.pageLocation = pageLocation;
            this.showHideLocation = showHideLocation;
            this.menuText = ToolbarUtil.this.ToolbarLabel;
            ToolbarUtil.this.AutoShowHide = showHide;
            this.autoShowHide = showHide;
        }

        /**
         * Replaces the label taken from ToolbarLabel with the given menuText.
         */
        private ContextualMenuImpl(String pageName, String pageLocation , String showHideLocation, boolean showHide ,String menuText){
            this(pageName, pageLocation, showHideLocation, showHide);
            this.menuText = menuText;
        }

        public void registerContextualMenu(String tableRef){
            isRegistered = true;
        }

        /**
         * The Excel item is accepted only if the export API class can be loaded and initExcel
         * enabled export. Any Throwable from loading is swallowed and treated as unavailable. A
         * repeated accepted call counts again and replaces the source page.
         */
        public void addExcelExport(String dataPage){
            boolean isExcelAvailable = false;
            try {
                DynamicClassLoader.loadClass("com.valvatia.builders.webapp.api.ExcelExport");
                isExcelAvailable = true;
            } catch (Throwable ignore) {
            }

            if(ToolbarUtil.this.ExportToExcel && isExcelAvailable){
                this.itemCount++;
                this.excel = ToolbarUtil.this.ExportToExcel;
                if(this.itemCount == 1){
                this.itemButton = excelButton;
            }
                this.excelSourceData = dataPage;
            }
        }

        /**
         * Prints the page's own printSourceElement; counted only when initPrint enabled printing.
         */
        public void addPrint(){
            if(ToolbarUtil.this.Print){
                this.itemCount++;
                this.print = ToolbarUtil.this.Print;
                if(this.itemCount == 1){
                    this.itemButton = printButton;
            }
        }
        }

        /**
         * Marks the print as a summary print of sourcePage, which addPrintItem and addPrintButton
         * later pass to the two-argument addPrintUtil.
         */
        public void addPrint(String sourcePage){
            if(ToolbarUtil.this.Print){
                this.itemCount++;
                this.print = ToolbarUtil.this.Print;
                if(this.itemCount == 1){
                    this.itemButton = printButton;
                }
                this.printSourcePage = sourcePage;
                summaryPrint = true;
            }
        }

        /**
         * Unlike print and Excel, a link is always accepted; no init flag is checked here.
         */
        public void addLink(String linkName, String linkActArg){
            this.itemCount++;
            this.link = true;
            this.linkName = linkName;
            this.linkActArg = linkActArg;
            if(this.itemCount == 1){
                this.itemButton = linkButton;
            }
        }

        /**
         * Forces the outer AutoShowHide on when no item was added and showHideFlag is false.
         */
        private void checkShowHide(){
            if(this.itemCount == 0 && this.showHideFlag == false){
                ToolbarUtil.this.AutoShowHide = true;
            }
        }

        /**
         * Invokes the print builder first, because the menu item's script refers to the JavaScript
         * function variable that builder creates under the name pageName_print.
         */
        private void addPrintItem(){
            if(print){
                if(summaryPrint){
                    ToolbarUtil.this.addPrintUtil(this.pageName, this.printSourcePage);
                }else{
                    ToolbarUtil.this.addPrintUtil(this.pageName);
            }
                String printJSName = "${Variables/" + this.pageName + "_print" + "_printContentsJSFunction}";
                IXml printMenu = this.menuItems.addChildElement("input");
                printMenu.addChildWithText("Type", "MenuItem");
                printMenu.addChildWithText("ActionTypeUI", "RUN_SCRIPT");
                printMenu.addChildWithText("EnableRule", "EnableAlways");
                printMenu.addChildWithText("Action", "");
                printMenu.addChildWithText("ActionURL", "");
                printMenu.addChildWithText("Script", printJSName);
                printMenu.addChildWithText("Text", ToolbarUtil.this.PrintImageText);
            }
        }

        /**
         * Sets up the single button as a script button calling the print function variable created
         * by the print builder just invoked.
         */
        private void addPrintButton(){
            if(this.summaryPrint){
                ToolbarUtil.this.addPrintUtil(this.pageName, this.printSourcePage);
            }else{
                ToolbarUtil.this.addPrintUtil(this.pageName);
            }
            String printJSName = "${Variables/" + this.pageName + "_print" + "_printContentsJSFunction}";
            this.adminBtn.setActionType("script");
            this.adminBtn.setLabel(ToolbarUtil.this.PrintImageText);
            this.adminBtn.setScript("javascript:" + printJSName);
        }

        /**
         * The item's script is the Excel builder's generated export function name, called with
         * "void …()" so the click produces no value.
         */
        private void addExcelItem(){
            if(excel){
                ToolbarUtil.this.addExcelExportUtil(this.pageName, this.excelSourceData);
                String script = "void ${MethodCall/" + pageName + "_excel.getUniqueValue(exportScript)}()";
                IXml excelMenu = this.menuItems.addChildElement("input");
                excelMenu.addChildWithText("Type", "MenuItem");
                excelMenu.addChildWithText("ActionTypeUI", "RUN_SCRIPT");
                excelMenu.addChildWithText("Action", "");
                excelMenu.addChildWithText("ActionURL", "");
                excelMenu.addChildWithText("Script", script);
                excelMenu.addChildWithText("Text", ToolbarUtil.this.ExcelImageText);
                excelMenu.addChildWithText("EnableRule", "EnableAlways");
            }
        }

        private void addExcelButton(){
            ToolbarUtil.this.addExcelExportUtil(this.pageName, this.excelSourceData);
            String script = "void ${MethodCall/" + pageName + "_excel.getUniqueValue(exportScript)}()";
            this.adminBtn.setActionType("script");
            this.adminBtn.setLabel(ToolbarUtil.this.ExcelImageText);
            this.adminBtn.setScript(script);
        }

        /**
         * Adds a MODEL_LINK item to LinkActionName with one input mapping named after the link;
         * linkName "Details" gives the argument name "DetailsArg".
         */
        private void addLinkItem(){
            if(link){
                IXml linkMenu = this.menuItems.addChildElement("input");
                linkMenu.addChildWithText("Type", "MenuItem");
                linkMenu.addChildWithText("ActionTypeUI", "MODEL_LINK");
                linkMenu.addChildWithText("EnableRule", "EnableAlways");
                linkMenu.addChildWithText("Action", ToolbarUtil.this.LinkActionName);
                linkMenu.addChildWithText("ActionURL", "");
                linkMenu.addChildWithText("Text", this.linkName);

                IXml inputMappings = linkMenu.addChildElement("InputMappings");
                IXml top = inputMappings.addChildElement("top");
                IXml inputMapping = top.addChildElement("InputMapping");
                inputMapping.addChildWithText("Name", linkName + "Arg");
                inputMapping.addChildWithText("Value", this.linkActArg);
            }
        }

        /**
         * Sets up the single button as a model-action link carrying the same "<linkName>Arg"
         * mapping as the menu item, and gives it an empty HTMLAttributes element.
         */
        private void addLinkButton(){
            this.adminBtn.setActionType("link");
            this.adminBtn.setIsModelAction(true);
            this.adminBtn.setBreakContainment(false);
            this.adminBtn.setPreservePage(false);
            this.adminBtn.setRenderOuterPage(false);
            this.adminBtn.setEarlyArgumentEvaluation(false);
            this.adminBtn.setLabel(this.linkName);
            this.adminBtn.setAction(ToolbarUtil.this.LinkActionName);
            this.adminBtn.setActionURL(ToolbarUtil.this.LinkActionUrl);

            IXml inputMappings = XmlUtil.create("top");
            IXml inputMapping = inputMappings.addChildElement("InputMapping");
            inputMapping.addChildWithText("Name", linkName + "Arg");
            inputMapping.addChildWithText("Value", this.linkActArg);

            this.adminBtn.setInputMappings(inputMappings);

            IXml HTMLAttributes = XmlUtil.create("HTMLAttributes");
            this.adminBtn.setHTMLAttributes(HTMLAttributes);

        }

        /**
         * If the counter map holds an entry for this object whose counter does not report zero,
         * menuCounter.decrease() is called and nothing is generated for this call. Generation
         * happens only when there is no entry or equalZero() is true.
         */
        public void invokeBuilder(){
            if(ToolbarUtil.this.toolbarCounterMap.containsKey(this)){
                Counter menuCounter = (Counter)ToolbarUtil.this.toolbarCounterMap.get(this);
                if(menuCounter.equalZero()){
                    invoke();
                }else{
                    menuCounter.decrease();
                }
            }else{
                invoke();
            }
        }

        /**
         * The menu name is pageName + pageLocation + "ContextualMenu". An empty menuText becomes
         * "&nbsp;" so the menu button still has content.
         */
        private void createContextualMenu(){
            this.menu = new ContextualMenu(ToolbarUtil.this.builderCall, ToolbarUtil.this.genContext);
            String name = this.pageName + this.pageLocation + "ContextualMenu";
            this.menu.setName(name);
            this.menu.setMenuText((StringUtil.isEmpty(this.menuText)) ? "&nbsp;" : this.menuText);
            this.menu.setMenuControl("Button");
            this.menu.setPosition("RightBottom");
            this.menu.setPageLocation(ToolbarUtil.this.createPageTagLocationXML(this.pageName, this.pageLocation));
            this.menu.setImageFile("/factory/images/ShowActions.gif");
            this.menu.setItemsType("static");
            if(ToolbarUtil.this.isPortalMode()){
                this.menu.setTemplateFile("/factory/pages/contextualmenu/ActionMenuTemplate_standalone.jsp");
                this.menu.setStyleFile("/factory/pages/contextualmenu/contextual_menu_standalone.css");
            }else{
                this.menu.setTemplateFile("/factory/pages/contextualmenu/ActionMenuTemplate_standalone.jsp");
                this.menu.setStyleFile("/factory/pages/contextualmenu/contextual_menu_standalone.css");
            }

            // Items are appended in the fixed order print, Excel, link, whatever order they were
            // added in; each helper adds nothing when its flag is off.
            this.menuItems = XmlUtil.create("top");
            addPrintItem();
            addExcelItem();
            addLinkItem();
            this.menu.setMenuItems(menuItems);
            this.menu.invokeBuilder();

            // The menu builder's page is looked up under the menu name plus "_ContextualMenu" and
            // marked with the "dojo.scripts.added" property when found.
            Page page = ToolbarUtil.this.webApp.getPage(name + "_ContextualMenu");
            if(page != null){
                page.putProperty("dojo.scripts.added", "true");
            }
        }

        private void showButton(){
            this.adminBtn = new Button(ToolbarUtil.this.builderCall, ToolbarUtil.this.genContext);
            this.adminBtn.setName(this.pageName + this.pageLocation + "AdminBtn");
            this.adminBtn.setPageLocation(ToolbarUtil.this.createPageTagLocationXML(this.pageName, this.pageLocation));

            // invoke calls this only when itemCount is 1, and the accepted add call always set
            // itemButton at that point. defaultValue returns before the button is invoked.
            switch(this.itemButton){
                case defaultValue : return;
                case excelButton : addExcelButton(); break;
                case printButton : addPrintButton(); break;
                case linkButton : addLinkButton(); break;
            }
            this.adminBtn.invokeBuilder();

            // The standalone stylesheet link is added only outside portal mode.
            if(!ToolbarUtil.this.isPortalMode()){
                StyleSheet styleSheet = new StyleSheet(ToolbarUtil.this.builderCall, ToolbarUtil.this.genContext);
                styleSheet.setName(this.pageName + this.pageLocation + "StyleSheet");
                styleSheet.setPageLocationType("Implicit");
                styleSheet.setPageName(this.pageName);
                styleSheet.setSourceType("Link");
                styleSheet.setExternalLocation("/factory/pages/contextualmenu/contextual_menu_standalone.css");
                styleSheet.invokeBuilder();
            }

            // Sets the class attribute of the element at pageLocation to lwpDialogIconBackground.
            AttributeSetter as = new AttributeSetter(ToolbarUtil.this.builderCall, ToolbarUtil.this.genContext);
            as.setName("class");
            as.setAttributeName("class");
            as.setAttributeValue("lwpDialogIconBackground");
            as.setPageLocation(ToolbarUtil.this.createPageTagLocationXML(this.pageName, this.pageLocation));
            as.invokeBuilder();
        }

        /**
         * Show/hide script is added first when AutoShowHide is on. Then more than one item
         * produces a contextual menu, exactly one produces a button, and zero produces no control.
         */
        private void invoke(){
            if(ToolbarUtil.this.AutoShowHide){
                ToolbarUtil.this.showHideToolbarAtPage(this.pageName, this.pageLocation, this.showHideLocation);
            }

            if(this.itemCount > 1){
                createContextualMenu();
            }else if(this.itemCount == 1){
                showButton();
            }
        }

        /**
         * The first call stores a Counter started at 1; each later call for the same object
         * increases it.
         */
        private void increaseCounter(){
            if(ToolbarUtil.this.toolbarCounterMap.containsKey(this)){
                Counter  menuCounter = (Counter)ToolbarUtil.this.toolbarCounterMap.get(this);
                menuCounter.increase();
            }else{
                Counter  menuCounter = new Counter(1);
                ToolbarUtil.this.toolbarCounterMap.put(this, menuCounter);
            }
        }

        private String getPageLocation(){
            return ToolbarUtil.this.createPageTagLocationXML(this.pageName, this.pageLocation);
        }
    }
}
