/*
 * Generates a pop-up contextual menu at build time. It imports a template page, inserts it at the
 * builder's page location, and then rewrites the template's named elements through other builders.
 * handlePostConstruction drives every step: it imports and inserts the page, indexes each named
 * element of that page into namedConstructs, and only then runs the steps that look elements up
 * there. The MenuControl input chooses between two forms: a control-less menu opened from script,
 * with generated ID methods and client JavaScript, or a button or link control. Menu items come
 * either from a static XML list, expanded element by element, or from a dynamic source list
 * rendered through a repeated region. handlePage links the shared stylesheet and script file into
 * each page it is given.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.IDHelper;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.JSPUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fields hold state from one handlePostConstruction run: the page name is set first, the page
 * is cached on first lookup, and the element index is filled by setTemplate before any helper
 * reads it.
 */
public class ContextualMenuBuilder extends BaseWebAppControlBuilder
        implements GraphicalViewSubscriber.DesignViewFixer {

    /**
     * Maps each template element's name attribute to that element and is filled by setTemplate.
     * When two elements share a name, the one met later in the walk wins. A lookup returns null
     * when the template lacks the name, and each caller reports that as a RequiredInBaseHtml
     * error.
     */
    private Map namedConstructs = new HashMap();

    /**
     * Holds "<Name>_ContextualMenu", for example "Menu1_ContextualMenu". It serves as the imported
     * page's name, the inserted page's base name and the page part of the string page locations,
     * so these must stay in step.
     */
    private String importedBasePageName;

    /**
     * Cached imported page, filled lazily by getMenuPage.
     */
    private Page menuPage;

    /**
     * Order matters here. importPage and insertPage must run before getMenuPage and setTemplate
     * can find the page, and setTemplate must run before any step that reads namedConstructs.
     * setHtmlID and setPosition then replace element bodies with scriptlets that the later script
     * relies on.
     */
    protected void handlePostConstruction() {

        // The '_' char is appended to a String operand, so it joins as text: builder "Menu1" gives
        // "Menu1_ContextualMenu".
        importedBasePageName = getBuilderName() + '_' //$NON-NLS-1$
                + Constants.ContextualMenu;

        // The template comes from the TemplateFile input, or DefaultTemplateFile when that input
        // is absent.
        importPage(getBuilderInputs().getString(Constants.TemplateFile,
                Constants.DefaultTemplateFile), importedBasePageName);
        insertPage(importedBasePageName);

        // Adds a page import directive so generated scriptlets, such as the one from
        // getMenuItemLinkEvents that declares IXml variables, can name that package's types
        // unqualified.
        JSPUtils.addImportsDirective(getMenuPage(), "com.valvatia.util.*"); //$NON-NLS-1$

        setTemplate();

        // Must run before setHtmlID, whose scriptlets call createNewID on this helper object by
        // name.
        importIDHelperLinkJavaObject();

        // Both elements get a scriptlet declaring a String named after the element, holding a
        // fresh ID based on the builder name. The client script reads menuId as 'menu<%=menuId%>'.
        setHtmlID(Constants.menuItemID, getBuilderName());
        setHtmlID(Constants.menuId, getBuilderName());

        // "None" means no visible control: the menu is opened by calling generated script, so the
        // control element is dropped and per-menu methods and script are generated instead. A
        // missing input reads as "" and takes the else branch.
        if (Constants.None.equals(getBuilderInputs().getString(
                Constants.MenuControl, ""))) { //$NON-NLS-1$
            // The same counter value goes into both generated methods, so the call text and the
            // script function names carry one suffix.
            Integer uniqueID = getUniqueContextualMenuID();

            makeUniqueIDMethod(uniqueID);
            makeShowContextualMenuMethod(uniqueID);

            // Removes the template's control element. When the template has none, there is nothing
            // to remove and no error is reported.
            IXml menuControl = (IXml) namedConstructs
                    .get(Constants.MenuControl);
            if (menuControl != null) {
                menuControl.getParentElement().removeChildElement(menuControl);
            }
            addInvokeJavaScript();
        } else {
            // Only a visible control gets the position scriptlet.
            setPosition();
            // Button mode builds a button, a visible image and the text; Link mode builds a link
            // that keeps its other event attributes, the text and a hidden image. Any other value
            // builds a link with events cleared and a visible image, with no text.
            if (Constants.Button.equals(getBuilderInputs().getString(
                    Constants.MenuControl, ""))) { //$NON-NLS-1$
                setButton();
                setImage(false);
                setText();
            } else if (Constants.Link.equals(getBuilderInputs().getString(
                    Constants.MenuControl, ""))) { //$NON-NLS-1$
                setLink(false);
                setText();
                setImage(true);
            } else {
                setLink(true);
                setImage(false);
            }
        }

        // ItemsType defaults to "static". Any value other than exactly lowercase "static" takes
        // the dynamic path.
        String itemType = getBuilderInputs().getString(Constants.ItemsType,
                Constants.Static);

        if (Constants.Static.equals(itemType)) {
            generateStaticMenuItems();

        } else {
            generateDynamicMenuItems();
        }
    }

    /**
     * Generates a model method named <Name>ShowContextualMenu whose body returns the text of a
     * call to the show function. For counter 2 the body is return
     * "WDFShowMenuItem"+webAppAccess.getInstanceID()+2+"()"; and since Java evaluates it left to
     * right as string concatenation, the 2 is appended as text before "()".
     */
    private void makeShowContextualMenuMethod(Integer uniqueID) {

        Method showCM = new Method(builderCall, genContext);
        showCM.setName(getShowContextualMenuMethodName());

        showCM.setReturnType("String"); //$NON-NLS-1$

        CodeFormatter showCMBody = new CodeFormatter();

        showCMBody.addLine("{"); //$NON-NLS-1$
        showCMBody
                .addLine("return \"" + Constants.WDFSHOW_MENU_ITEM+ "\"+webAppAccess.getInstanceID()+" + uniqueID+"+\"()\";");  //$NON-NLS-1$//$NON-NLS-2$
        showCMBody.addLine("}"); //$NON-NLS-1$

        showCM.setBody(showCMBody.toString());

        showCM.invokeBuilder();
    }

    /**
     * Generates <Name>GetContextualMenuID, whose body is return webAppAccess.getInstanceID()+N;
     * with N the counter written in as a literal. getJSUniqueID calls this method at render time,
     * so the script's function names get the same instance-and-counter suffix as the
     * ShowContextualMenu call text.
     */
    private void makeUniqueIDMethod(Integer uniqueID) {

        Method getUniqueID = new Method(builderCall, genContext);
        getUniqueID.setName(getUniqueIDMethodName());

        getUniqueID.setReturnType("String"); //$NON-NLS-1$

        CodeFormatter getUniqueIDName = new CodeFormatter();

        getUniqueIDName.addLine("{"); //$NON-NLS-1$
        getUniqueIDName.addLine("return webAppAccess.getInstanceID()+" + uniqueID+";"); //$NON-NLS-1$ //$NON-NLS-2$
        getUniqueIDName.addLine("}"); //$NON-NLS-1$

        getUniqueID.setBody(getUniqueIDName.toString());

        getUniqueID.invokeBuilder();
    }

    /**
     * Reads Name with a "" default, unlike getBuilderName, which defaults to null. An empty name
     * gives just "GetContextualMenuID".
     */
    private String getUniqueIDMethodName() {
        return builderInputs.getString(Constants.Name,"") + "GetContextualMenuID"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getShowContextualMenuMethodName() {
        String helperName =  builderInputs.getString(Constants.Name,"") + "ShowContextualMenu"; //$NON-NLS-1$ //$NON-NLS-2$
        return helperName;    }

    /**
     * Keeps a counter in a web app property. The first call finds none and stores 1; each later
     * call stores and returns the previous value plus one, so the third control-less menu built
     * for this web app gets 3.
     */
    protected Integer getUniqueContextualMenuID() {
        Integer contextualMenu = (Integer) webApp
                .getProperty(Constants.VALVATIA_CONTEXTUAL_MENU_ID);
        if (contextualMenu == null) {
            contextualMenu = new Integer(1);

        } else {
            contextualMenu = new Integer(contextualMenu.intValue() + 1);
        }
        webApp
                .putProperty(Constants.VALVATIA_CONTEXTUAL_MENU_ID,
                        contextualMenu);
        return contextualMenu;
    }
    /**
     * Returns the prefix followed by a JSP expression that writes the result of the
     * GetContextualMenuID method. "contextulMenu" therefore renders as contextulMenu plus the
     * instance ID and counter, which keeps the global script names of several menus on one page
     * apart.
     */
    private String getJSUniqueID(String prefex){
    	return prefex+"<%="+webApp.generateIndirectReference("${MethodCall/"+getUniqueIDMethodName()+"}", "String")+"%>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    /**
     * Generates the client script for a control-less menu: a per-menu object holding the last
     * click position, a function that records it, show and hide functions for the element with id
     * 'menu' plus menuId, and window-level click listeners that record the position and then run
     * hide.
     */
    private void addInvokeJavaScript() {
        ClientJavaScript js = new ClientJavaScript(builderCall, genContext);
        js.setName("JavaScript"); //$NON-NLS-1$

        CodeFormatter cf = new CodeFormatter();
        cf.addLine("var " + getJSUniqueID(Constants.CONTEXTUL_MENU) + "= new Object();");  //$NON-NLS-1$//$NON-NLS-2$
        // This global has a fixed name, so every control-less menu on the page reads and writes
        // the same variable.
        cf.addLine("var FlagClickOnWindowTime;"); //$NON-NLS-1$
        cf.addLine("function " + getJSUniqueID(Constants.SET_CLICK_LOCATION) + "(event){");  //$NON-NLS-1$ //$NON-NLS-2$
        // event || window.event covers browsers that pass no argument to the handler but expose
        // the current event on window.
        cf.addLine("event =event || window.event;"); //$NON-NLS-1$
        cf.addLine(getJSUniqueID(Constants.CONTEXTUL_MENU) + ".clickedX=event.clientX;");  //$NON-NLS-1$
        cf.addLine(getJSUniqueID(Constants.CONTEXTUL_MENU) + ".clickedY=event.clientY;");  //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        cf.addLine("function " + getJSUniqueID(Constants.WDFSHOW_MENU_ITEM) + "() {");  //$NON-NLS-1$ //$NON-NLS-2$
        // When the show function is called without an event, for example from the
        // ShowContextualMenu call text, it takes the position from window.event if the browser has
        // one. Otherwise it uses the position last stored by the click listener.
        cf.addLine("if (window.event!=null)"); //$NON-NLS-1$
        cf.addLine("{"); //$NON-NLS-1$
        cf.addLine(""+getJSUniqueID(Constants.SET_CLICK_LOCATION) + "(window.event);");  //$NON-NLS-1$ //$NON-NLS-2$
        cf.addLine("}"); //$NON-NLS-1$
        // menuId here is the scriptlet variable declared by setHtmlID. This script is inserted
        // after that element, so the variable is already defined when the expression runs.
        cf.addLine("var menuItem = document.getElementById('menu<%=menuId%>');"); //$NON-NLS-1$
        cf.addLine("var itemParent = ContextualMenuGetParentOffset(menuItem);"); //$NON-NLS-1$
        // left is the click X minus the parent's offset plus the horizontal scroll, turned into
        // text by +''. For example, a click at 150 with parent left 30 and no scroll gives "120",
        // which the next line turns into "120px".
        cf.addLine("var left = " + getJSUniqueID(Constants.CONTEXTUL_MENU) + ".clickedX-itemParent.left+(window.pageXOffset || document.documentElement.scrollLeft || document.body.scrollLeft || 0)+'';");  //$NON-NLS-1$ //$NON-NLS-2$
        cf.addLine("var top  = " + getJSUniqueID(Constants.CONTEXTUL_MENU) + ".clickedY-itemParent.top+(window.pageYOffset || document.documentElement.scrollTop || document.body.scrollTop || 0)+'';");  //$NON-NLS-1$ //$NON-NLS-2$
        // Appends "px" only when missing, so the style values always carry a unit.
        cf.addLine("if(left.indexOf(\"px\")==-1){left +='px';}if(top.indexOf(\"px\")==-1){top +='px';}"); //$NON-NLS-1$
        cf.addLine("menuItem.style.left = left;"); //$NON-NLS-1$
        cf.addLine("menuItem.style.top  = top;"); //$NON-NLS-1$
        cf.addLine("menuItem.style.display = '';"); //$NON-NLS-1$
        cf.addLine("menuItem.style.zIndex = 3;"); //$NON-NLS-1$
        cf.addLine("menuItem.style.visibility = 'visible';"); //$NON-NLS-1$
        // The time stamp lets the hide function tell the opening click apart from later clicks.
        cf.addLine("FlagClickOnWindowTime =(new Date()).getTime();"); //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        cf.addLine("function " + getJSUniqueID(Constants.WDFSHOW_MENU_ITEM_ON_EVENT) + "(event) {");  //$NON-NLS-1$ //$NON-NLS-2$
        cf.addLine(getJSUniqueID(Constants.SET_CLICK_LOCATION) + "(event);");  //$NON-NLS-1$
        cf.addLine(getJSUniqueID(Constants.WDFSHOW_MENU_ITEM) + "();");  //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        // Hides the menu on a click unless it comes within 10 ms of the last show, so the click
        // that opened the menu does not close it when it reaches the window listener. Example:
        // shown at t=1000 and hide called at 1005 gives 5, not above 10, so the menu stays
        // visible.
        cf.addLine("function " + getJSUniqueID(Constants.WDFHIDE_MENU_ITEM) + "() {");  //$NON-NLS-1$ //$NON-NLS-2$
        cf.addLine("var menuItem = document.getElementById('menu<%=menuId%>');"); //$NON-NLS-1$
        cf.addLine("if (new Date().getTime() - FlagClickOnWindowTime >10)"); //$NON-NLS-1$
        cf.addLine("{"); //$NON-NLS-1$
        cf.addLine("menuItem.style.visibility = 'hidden';"); //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        // Uses capturing listeners (third argument true) where addEventListener exists, and falls
        // back to attachEvent otherwise. In both branches the location recorder is registered
        // before hide.
        cf.addLine("if(typeof document.addEventListener!= 'undefined'){"); //$NON-NLS-1$
        cf.addLine("window.addEventListener('click',"+ getJSUniqueID(Constants.SET_CLICK_LOCATION) + ",true);"); //$NON-NLS-1$
        cf.addLine("window.addEventListener('click',"+ getJSUniqueID(Constants.WDFHIDE_MENU_ITEM) + ",true);"); //$NON-NLS-1$
        cf.addLine("}else if(typeof document.attachEvent!= 'undefined'){"); //$NON-NLS-1$
        cf.addLine("document.attachEvent('onclick',"+ getJSUniqueID(Constants.SET_CLICK_LOCATION) + ");"); //$NON-NLS-1$
        cf.addLine("document.attachEvent('onclick',"+ getJSUniqueID(Constants.WDFHIDE_MENU_ITEM) + ");"); //$NON-NLS-1$
        cf.addLine("}"); //$NON-NLS-1$
        js.setScript(cf.toString());
        // The script goes right after the element named menuId in the imported page, which is what
        // makes the menuId scriptlet variable available to it.
        js.setPageLocation(PageLocationConstructor.parsePageLocation(webApp,
                "Page " + importedBasePageName + " NameSearch " //$NON-NLS-1$ //$NON-NLS-2$
                        + Constants.menuId + " InsertAfter")); //$NON-NLS-1$
        js.invokeBuilder();
    }

    /**
     * Adds a linked Java object of class IDHelper only when no variable with that name exists.
     * Because getIDHelperName is fixed, every menu in one model shares a single helper.
     */
    private void importIDHelperLinkJavaObject() {

        LinkedJavaObject obj = new LinkedJavaObject(builderCall, genContext);

        obj.setClassName(IDHelper.class.getName());
        String name = getIDHelperName();

        if (webApp.getVariable(name) == null) {
            obj.setName(name);
            obj.invokeBuilder();
        }
    }

    /**
     * Expands the static MenuItems XML. Each non-ignored child becomes a copy of the template's
     * menuItem element, or of menuItemLine for a Separator, inserted before the original menuItem
     * so items keep input order. Both template elements are required; if either is missing, an
     * error is reported and nothing is built.
     */
    private void generateStaticMenuItems() {
        IXml menuItems = getBuilderInputs().getXml(Constants.MenuItems, null);

        IXml menuItemBase = (IXml) namedConstructs.get(Constants.menuItem);
        if (menuItemBase == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItem });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        IXml menuItemLineBase = (IXml) namedConstructs
                .get(Constants.menuItemLine);
        if (menuItemLineBase == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItemLine });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        // The parent of menuItem is the container that receives every new item and separator copy.
        IXml menuItemsTable = menuItemBase.getParentElement();

        // The clones are taken before the originals are emptied, so the copies keep the template
        // content while the emptied originals stay behind as anchors for insertBefore.
        IXml menuItemBaseClone = menuItemBase.cloneElement();
        IXml menuItemLineBaseClone = menuItemLineBase.cloneElement();

        // After this, the original elements render with no content, and only the inserted copies
        // show items.
        menuItemBase.removeChildren();
        menuItemLineBase.removeChildren();

        // Build each menu item
        IXml input = menuItems == null ? null : menuItems.getFirstChildElement();
        // A missing MenuItems input, or one with no child elements, builds no items and leaves
        // only the emptied anchors.
        while (input != null) {
        	
        	// ignore drops items that have no text and no usable action; separators are never
        	// dropped.
        	if(!ignore(input)){
	            String type = input.getText(Constants.Type);
	            // anything that is not a separator is treated as a menu item
	            if (!Constants.Separator.equals(type)) {
	                type = Constants.MenuItem;
	            }
	            if (Constants.MenuItem.equals(type)) {
	                // Each item copies the saved clone again, so the saved clone stays untouched
	                // for the next item.
	                IXml newMenuItem = menuItemBaseClone.cloneElement();
	                menuItemsTable.insertBefore(newMenuItem, menuItemBase);
	
	                // Hides the whole item when its Hide text equals "true".
	                setVisibility(Constants.MenuItem + "Hide", newMenuItem, "HideWhenEqual", //$NON-NLS-1$ //$NON-NLS-2$
	                        input.getText(Constants.Hide), "true"); //$NON-NLS-1$
	                LogEvent.writeLogEntry(Severity.DEBUG, Component.MODEL, newMenuItem + ""); //$NON-NLS-1$
	
	                // add link
	                IXml linkXml = newMenuItem.findElement("//*[@name='menuItemLink']"); //$NON-NLS-1$
	                // The link element is found by its name attribute inside the new item copy.
	                // The log calls only trace the copies and do not change them.
	                LogEvent
	                        .writeLogEntry(Severity.DEBUG, Component.MODEL, "link xml  " + linkXml); //$NON-NLS-1$
	
	                // insert a copy of the link element before the link, used for the disabled text
	                IXml textXml = linkXml.cloneElement();
	                // The copy sits right before the link. It later becomes a span holding the
	                // item text, shown in place of the link when the item is disabled.
	                linkXml.getParentElement().insertBefore(textXml, linkXml);
	
	                // The link takes its text, action, URL, script, form, mappings and target from
	                // the item's fields through setActionInput.
	                Link link = new Link(builderCall, genContext);
	                link.setName("MenuItemLink"); //$NON-NLS-1$
	                setActionInput(link, input);
	                link.setPageLocation(PageLocationConstructor.createPageLocation(
	                        getMenuPage(), linkXml));
	                link.setTarget(input.getText(Constants.Target));
	
	                LogEvent.writeLogEntry(Severity.DEBUG, Component.MODEL, "target: " //$NON-NLS-1$
	                        + input.getText(Constants.Target));
	                link.invokeBuilder();
	
	                VisibilitySetter linkViSet = new VisibilitySetter(builderCall,
	                        genContext);
	                linkViSet
	                        .setName("LinkVisibility"); //$NON-NLS-1$
	                linkViSet.setPageLocation(PageLocationConstructor
	                        .createPageLocation(getMenuPage(), linkXml));
	                // consistent=true makes the link visible when the item's enable rule holds.
	                setVisibilitySetter(linkViSet, input, true);
	                linkViSet.invokeBuilder();
	
	                // insert text
	                Text text = new Text(builderCall, genContext);
	                text.setName("MenuItemText"); //$NON-NLS-1$
	                // The disabled text gets the link's class with "Disabled" appended, so class
	                // "menuLink" becomes "menuLinkDisabled".
	                text
	                        .setBuilderInputs(getBuilderInputsWithHTMLAttributes(
	                                "class", //$NON-NLS-1$
	                                textXml.getAttribute("class") //$NON-NLS-1$
	                                        + "Disabled")); //$NON-NLS-1$
	
	                text.setPageLocation(PageLocationConstructor.createPageLocation(
	                        getMenuPage(), textXml));
	
	                text.setText(input.getText(Constants.Text));
	                text.invokeBuilder();
	
	                // The event attributes are stripped so the disabled text reacts to no clicks.
	                // The element is renamed to span only after the Text builder has run on it.
	                removeHtmlEvents(textXml);
	                textXml.setName("span"); //$NON-NLS-1$
	
	                VisibilitySetter textViSet = new VisibilitySetter(builderCall,
	                        genContext);
	                textViSet.setName("TextVisibility"); //$NON-NLS-1$
	                textViSet.setPageLocation(PageLocationConstructor
	                        .createPageLocation(getMenuPage(), textXml));
	                // consistent=false inverts the rule, so one of link and text is visible.
	                // Example: with EnableWhenEqual and values a and a, the link's
	                // HideWhenNotEqual keeps it shown while the text's HideWhenEqual hides it;
	                // with a and b the reverse happens.
	                setVisibilitySetter(textViSet, input, false);
	                textViSet.invokeBuilder();
	
	            } else {
	                // A separator copy goes into the same place, ahead of the original menuItem,
	                // so it keeps its position among the items.
	                IXml newMenuItemLine = menuItemLineBaseClone.cloneElement();
	                menuItemsTable.insertBefore(newMenuItemLine, menuItemBase);
	            }
        	}
            // Advances to the next sibling whether or not the current item was ignored, so one
            // skipped item never ends the loop.
            input = input.getNextSiblingElement();
        }
    }

    /**
     * Runs one VisibilitySetter on the given element with the given comparison type and the two
     * values to compare.
     */
    private void setVisibility(String name, IXml element,
            String comparisonType, String firstValue, String secondValue) {
        VisibilitySetter viSet = new VisibilitySetter(builderCall, genContext);
        viSet.setName(name);
        viSet.setPageLocation(PageLocationConstructor.createPageLocation(
                getMenuPage(), element));
        viSet.setComparisonType(comparisonType);
        viSet.setFirstValue(firstValue);
        viSet.setSecondValue(secondValue);
        viSet.invokeBuilder();
    }

    /**
     * Returns fresh inputs carrying only an HTMLAttributes XML with one attribute, for builders
     * that take their HTML attributes through inputs.
     */
    private BuilderInputs getBuilderInputsWithHTMLAttributes(String name,
            String value) {
    	BuilderInputs emptyBuilderInputs = genContext.makeBuilderInputs();
        emptyBuilderInputs.setXml(Constants.HTMLAttributes, getHTMLAttributes(
                name, value));
        return emptyBuilderInputs;
    }

    /**
     * Builds one row template inside a new span under menuItemsTable and repeats it over the
     * DynamicMenuItems source list. The loop variable is declared first so the repeated region and
     * the ${Variables/...} references can use it. A missing required template element or an empty
     * source list reports an error and stops, but steps already done stay in place.
     */
    private void generateDynamicMenuItems() {

        Variable var = new Variable(builderCall, genContext);
        var.setType("IXml"); //$NON-NLS-1$
        var.setName(getLoopVarName());
        var.invokeBuilder();

        IXml menuItemsTable = (IXml) namedConstructs
                .get(Constants.menuItemsTable);
        if (menuItemsTable == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItemsTable });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        // The span is the element the repeated region repeats, so whatever is placed under it
        // renders once per row.
        IXml cellXml = menuItemsTable.addChildElement("span"); //$NON-NLS-1$
        IXml menuItemBase = (IXml) namedConstructs.get(Constants.menuItem);
        if (menuItemBase == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItem });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;

        }

        IXml menuItemLineBase = (IXml) namedConstructs
                .get(Constants.menuItemLine);
        if (menuItemLineBase == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItemLine });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;

        }

        // Putting both the item and the separator line under the span makes each row carry both;
        // the visibility setters below pick one per row.
        cellXml.addChildElement(menuItemBase);
        cellXml.addChildElement(menuItemLineBase);

        // This value is a reference used as the region's source list. With compact script, it is
        // also passed into getMenuJSON.
        String menuItems = getBuilderInputs().getString(
                Constants.DynamicMenuItems, null);
        if (StringUtil.isEmpty(menuItems)) {
            builderCall
                    .addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("ContextualMenuBuilder.MenuItemsIsRequired")); //$NON-NLS-1$
            return;
        }

        RepeatedRegion repeatedRegion = new RepeatedRegion(builderCall,
                genContext);

        repeatedRegion.setName("RepeatedRegion"); //$NON-NLS-1$
        repeatedRegion.setSourceList(menuItems);
        repeatedRegion.setPageLocation(PageLocationConstructor
                .createPageLocation(getMenuPage(), cellXml));

        // The loop variable is "<Name>_RowLoopVar", for example "Menu1_RowLoopVar".
        repeatedRegion.setLoopVariable(getLoopVarName());

        repeatedRegion.invokeBuilder();

        //insert text
        IXml menuItemLink = (IXml) namedConstructs.get(Constants.menuItemLink);
        if (menuItemLink == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuItemLink });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        // Clears the template link's own href and onclick; per-row actions come instead from the
        // attributes written by getMenuItemLinkEvents.
        menuItemLink.removeAttribute("href"); //$NON-NLS-1$
        menuItemLink.removeAttribute("onclick"); //$NON-NLS-1$

        Text text = new Text(builderCall, genContext);
        text.setName("ItemText"); //$NON-NLS-1$
        // Passes one HTML attribute named "noname" whose value is the JSP from
        // getMenuItemLinkEvents, which writes each row's action attributes.
        text.setBuilderInputs(getBuilderInputsWithHTMLAttributes("noname", //$NON-NLS-1$
                getMenuItemLinkEvents()));

        text.setPageLocation(PageLocationConstructor.createPageLocation(
                getMenuPage(), menuItemLink));
        // The text comes from the current row's Text child, for example
        // ${Variables/Menu1_RowLoopVar/Text} for builder "Menu1".
        text.setText("${" + Constants.Variables + "/" + getLoopVarName() + "/" + Constants.Text + "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        text.invokeBuilder();

        //      set visibility
        setVisibility("MenuItemLink", menuItemBase, "HideWhenEqual","${" + Constants.Variables + "/" + getLoopVarName() + "/" + Constants.Type + "}", Constants.Separator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        // Together with the setter above, a row whose Type is Separator hides menuItem, and any
        // other Type hides menuItemLine through the next setter. This one hides the whole row when
        // its Hide value is "true".
        setVisibility(Constants.MenuItem, cellXml, "HideWhenEqual","${" + Constants.Variables + "/" + getLoopVarName() + "/" + Constants.Hide + "}", "true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-3$ //$NON-NLS-6$
        // HideWhenNotEqual keeps the separator line only on Separator rows. Example: a row with
        // Type "Separator" shows the line and hides the item; any other Type shows the item.
        setVisibility("MenuItemSeperator", menuItemLineBase, "HideWhenNotEqual","${" + Constants.Variables + "/" + getLoopVarName() + "/" + Constants.Type + "}", Constants.Separator); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        // Compact script is off unless UseCompactScript is set. When on, the menu element's parent
        // gets an onload call fed with JSON of the same source list, and the rendered table is
        // hidden.
        if(builderInputs.getBoolean(Constants.UseCompactScript, false)){
        	String LJO_NAME = "ContextualMenu_MenuOptimizerHelper"; //$NON-NLS-1$
        	String LJO_CLASS = "com.valvatia.builders.webapp.methods.ContextualMenuScriptHelper"; //$NON-NLS-1$
        	String name = getBuilderName();           
        	// One helper object per model is added under a fixed name and shared by every menu
        	// that uses compact script.
        	if(webApp.getVariable(LJO_NAME)==null){
        		LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);
        		ljo.setName(LJO_NAME);
        		ljo.setClassName(LJO_CLASS);
        		ljo.invokeBuilder();
        	}
        	AttributeSetter as = new AttributeSetter(builderCall, genContext);  
        	as.setName(name + "LoadHandler"); //$NON-NLS-1$
        	// The page name is built as name plus "_ContextualMenu", matching
        	// importedBasePageName. The XPath ".." targets the parent of menuItemsTable.
        	as.setPageLocation("Page " + name + "_ContextualMenu"  //$NON-NLS-1$ //$NON-NLS-2$
        			+ " NameSearch " + Constants.menuItemsTable + " XPath .."); //$NON-NLS-1$ //$NON-NLS-2$ 
        	as.setAttributeName("onload"); //$NON-NLS-1$
        	// The onload value hands the element and the helper's JSON for the source list to
        	// ContextualMenuCreateMenu.
        	as.setAttributeValue("ContextualMenuCreateMenu(this, ${MethodCall/ContextualMenu_MenuOptimizerHelper.getMenuJSON("+menuItems+")})"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	as.invokeBuilder();        
        	// HideAlways hides menuItemsTable on every request, whatever the row values; only the
        	// onload call above still uses the list.
        	VisibilitySetter hider = new VisibilitySetter(builderCall, genContext);
        	hider.setPageLocation("Page " + name + "_ContextualMenu"  //$NON-NLS-1$ //$NON-NLS-2$
                    + " NameSearch " + Constants.menuItemsTable); //$NON-NLS-1$
        	hider.setComparisonType("HideAlways"); //$NON-NLS-1$
        	hider.invokeBuilder();  
        }
    }

    /**
     * Returns JSP that writes "noname", a double quote, and then, only if the row has an Action
     * element whose Enable text is not "false", one name='value' pair per child of Action, taken
     * from its name and value attributes; a closing double quote follows. A missing Enable counts
     * as enabled. Example: one child with name onclick and value go() renders roughly noname"
     * onclick='go()' ".
     */
    private String getMenuItemLinkEvents() {
        return "noname<%=\"\\\"\"%> <%if( webAppAccess.getVariables().getXmlElement(\"" //$NON-NLS-1$
                + getLoopVarName()
                + "\", \"Action\")!=null && !\"false\".equals(webAppAccess.getVariables().getXmlText(\"" //$NON-NLS-1$ //$NON-NLS-2$
                + getLoopVarName()
                + "\", \"" //$NON-NLS-1$
                + "Enable" //$NON-NLS-1$
                + "\")) )" //$NON-NLS-1$
                + "{\n" //$NON-NLS-1$
                + " for(IXml att = webAppAccess.getVariables().getXmlElement(\"" //$NON-NLS-1$
                + getLoopVarName() + "\", \"Action\")" //$NON-NLS-1$
                + ".getFirstChildElement(); att != null; att = att.getNextSiblingElement())\n" //$NON-NLS-1$
                + "{String element = att.getAttribute(\"name\"); \n%>" //$NON-NLS-1$
                + " <%=element%>=<%=\"'\"+att.getAttribute(\"value\")+\"'\"%> <%}%><%}%><%=\"\\\"\"%>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Looks up the imported page once and caches it. A null result is not cached, so an early call
     * simply retries on the next one.
     */
    private Page getMenuPage() {
        if (menuPage == null) {
            menuPage = webApp.getPage(importedBasePageName);
        }
        return menuPage;

    }

    /**
     * Requires an element named "position", the lowercase of Position. Its content is replaced
     * with a scriptlet declaring String position, set from the expression getIndirectStringInput
     * builds for the Position input with default "Right".
     */
    private void setPosition() {

        IXml position = (IXml) namedConstructs.get(Constants.Position
                .toLowerCase());
        if (position == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.Position.toLowerCase() });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }
        position.removeChildren();

        position
                .addCDATASection(StringUtil.strcat(
                        "<%String ", Constants.Position.toLowerCase(), " = ", //$NON-NLS-1$ //$NON-NLS-2$
                        getIndirectStringInput(Constants.Position, "Right"), //$NON-NLS-1$
                        " ;%>")); //$NON-NLS-1$ 

    }

    /**
     * Replaces the named element's content with a scriptlet that declares a String of the same
     * name, set by calling the helper's createNewID with idBaseName. Example: "menuId" with base
     * "Menu1" gives <%String menuId = (String)webAppAccess.callMethod("...createNewID", new
     * Object[] { "Menu1" }) ;%>. A missing element reports an error.
     */
    private void setHtmlID(String name,
            String idBaseName) {

        IXml xml = (IXml) namedConstructs.get(name);
        if (xml == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { name });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }
        xml.removeChildren();

        xml.addCDATASection(StringUtil.strcat("<%String ", name, " = ", //$NON-NLS-1$ //$NON-NLS-2$
                "(String)webAppAccess.callMethod(\"" + getIDHelperName() //$NON-NLS-1$
                        + ".createNewID\", new Object[] { \"" + idBaseName //$NON-NLS-1$
                        + "\" })" //$NON-NLS-1$
                ," ;%>")); //$NON-NLS-1$  
    }

    /**
     * Reads onclick before all event attributes are stripped, then hands it to a Button as a
     * run-script action, with the class taken from the element's classbutton attribute. The
     * element is renamed to button only after the builder has run.
     */
    private void setButton() {

        IXml menuControl = (IXml) namedConstructs.get(Constants.MenuControl);
        if (menuControl == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.MenuControl });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        String onclick = menuControl.getAttribute("onclick"); //$NON-NLS-1$
        removeHtmlEvents(menuControl);

        Button button = new Button(builderCall, genContext);
        button.setName(Constants.MenuControl);

        button.setBuilderInputs(getBuilderInputs(onclick));
        button.setPageLocation(PageLocationConstructor.createPageLocation(
                getMenuPage(), menuControl));

        button.setHTMLAttributes(getHTMLAttributes("class", //$NON-NLS-1$
                getButtonClass(menuControl)));
        button.invokeBuilder();
        menuControl.setName("button"); //$NON-NLS-1$ 
    }

    /**
     * clearEvents decides whether the control's other event attributes survive. onclick is read
     * first in either case and becomes the link's script action.
     */
    private void setLink(boolean clearEvents) {

        IXml menuControl = (IXml) namedConstructs.get(Constants.MenuControl);
        if (menuControl == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.MenuControl });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        String onclick = menuControl.getAttribute("onclick"); //$NON-NLS-1$
        if (clearEvents) {
            removeHtmlEvents(menuControl);
        }

        Link link = new Link(builderCall, genContext);
        link.setName("LinkControl"); //$NON-NLS-1$

        link.setBuilderInputs(getBuilderInputs(onclick));
        link.setPageLocation(PageLocationConstructor.createPageLocation(
                getMenuPage(), menuControl));

        link.setHTMLAttributes(getHTMLAttributes("class", //$NON-NLS-1$
                menuControl.getAttribute(Constants.classlink)));
        link.invokeBuilder();

        // After the link is built, the template onclick is removed when href is a real target such
        // as "page.jsp", and it stays when href is a no-op such as "#".
        if (!isNoOpHref(menuControl.getAttribute("href"))) { //$NON-NLS-1$
            menuControl.removeAttribute("onclick"); //$NON-NLS-1$
        }
    }

    /**
     * Returns true for an empty href, for "#" after trimming, or for a javascript: URL that
     * contains "void" and ends in "0", such as "javascript:void 0". Any other value gives false.
     */
    private boolean isNoOpHref(String href) {
        if (StringUtil.isEmpty(href)) {
            return true;
        }

        href = href.trim();
        if (href.equals("#")) { //$NON-NLS-1$
            return true;
        }

        if (href.startsWith("javascript:")) { //$NON-NLS-1$
            return href.indexOf("void") > 0 && href.endsWith("0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        return false;
    }

    /**
     * Returns fresh inputs for a run-script action that neither preserves nor breaks out of the
     * page. A leading "javascript" and then a ":" are stripped, so " javascript: show()" becomes "
     * show()".
     */
    private BuilderInputs getBuilderInputs(String script) {
    	BuilderInputs builderInputs = genContext.makeBuilderInputs();

        builderInputs.setBoolean(Constants.RenderOuterPage, false);
        builderInputs.setBoolean(Constants.BreakContainment, false);
        builderInputs.setBoolean(Constants.PreservePage, false);
        builderInputs.setString(Constants.ActionType, "script"); //$NON-NLS-1$
        builderInputs.setString(Constants.ActionTypeUI, Constants.RUN_SCRIPT);
        builderInputs.setBoolean(Constants.IsModelAction, false);
        builderInputs.setBoolean(Constants.EarlyArgumentEvaluation, false);
        if (script.trim().startsWith("javascript")) { //$NON-NLS-1$
            script = script.trim().replaceFirst("javascript", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (script.trim().startsWith(":")) { //$NON-NLS-1$
                script = script.trim().replaceFirst(":", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        builderInputs.setString(Constants.Script, script);

        return builderInputs;
    }

    /**
     * Builds <HTMLAttributes><name>value</name></HTMLAttributes> with the value as CDATA, so
     * markup inside it, such as JSP, is kept as text.
     */
    private IXml getHTMLAttributes(String name, String value) {
    	IXml xml = XmlUtil.create(Constants.HTMLAttributes);
        IXml att = xml.addChildElement(name);
        att.addCDATASection(value);

        return xml;
    }

    /**
     * Reports an error and builds nothing when the menuTextValue element is missing or the
     * MenuText input is empty.
     */
    private void setText() {

        Text text = new Text(builderCall, genContext);
        text.setName(Constants.MenuText);
        IXml textXml = (IXml) namedConstructs.get(Constants.menuTextValue);
        if (textXml == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuTextValue });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        text.setPageLocation(PageLocationConstructor.createPageLocation(
                getMenuPage(), textXml));
        String menuText = getBuilderInputs().getString(Constants.MenuText,
                null);

        if (StringUtil.isEmpty(menuText)) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
                    .getString("ContextualMenuBuilder.TextIsRequired")); //$NON-NLS-1$
            return;
        }
        text.setText(getBuilderInputs().getString(Constants.MenuText, null));
        text.invokeBuilder();
    }

    /**
     * Requires both the menuImageValue element and an ImageFile input. The visibility rule is
     * appended to the element's existing style, so style "width:16px" with hidden=true becomes
     * "width:16px;visibility:hidden".
     */
    private void setImage(boolean hidden) {
        IXml imageXml = (IXml) namedConstructs.get(Constants.menuImageValue);
        if (imageXml == null) {
            String message = MessageFormat
                    .format(
                            Messages
                                    .getString("ContextualMenuBuilder.RequiredInBaseHtml"), new Object[] //$NON-NLS-1$
                                    { Constants.menuImageValue });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }

        String imageFile = getBuilderInputs().getString(Constants.ImageFile,
                null);
        if (StringUtil.isEmpty(imageFile)) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
                    .getString("ContextualMenuBuilder.ImageIsRequired")); //$NON-NLS-1$
            return;
        }

        PageLocation pageLocation = PageLocationConstructor
                .createPageLocation(getMenuPage(), imageXml);

        Image image = new Image(builderCall, genContext);
        image.setName("MenuIcon"); //$NON-NLS-1$
        image.setPageLocation(pageLocation);
        image.setImageName(getBuilderInputs().getString(Constants.ImageFile,
                null));
        image.setHTMLAttributes(getHTMLAttributes("style", StringUtil.strcat( //$NON-NLS-1$
                imageXml.getAttribute("style"), //$NON-NLS-1$
                hidden ? ";visibility:hidden" : ";visibility:visible"))); //$NON-NLS-1$ //$NON-NLS-2$

        image.invokeBuilder();
    }

    /**
     * A fixed name, the same for every builder call, which is what lets
     * importIDHelperLinkJavaObject and the scriptlets share one helper.
     */
    private String getIDHelperName() {
        return Constants.ID_NAME + "_IDHelper"; //$NON-NLS-1$
    }

    /**
     * Separators are never ignored; other items are ignored only when Text is empty and
     * actionEmpty holds. Example: empty Text with EXT_LINK and no ActionURL is dropped, while
     * empty Text with MODEL_FORM is kept, because actionEmpty checks only three types.
     */
    private boolean ignore(IXml item) {    	
    	if(Constants.Separator.equals(item.getText(Constants.Type))){
			return false;
		}
    	if(StringUtil.isEmpty(item.getText(Constants.Text))&&actionEmpty(item)){
    		return true;
    	}
		return false;
	}

	/**
	 * A null item counts as having no action. A missing or unlisted ActionTypeUI gives false, so
	 * such items count as having an action.
	 */
	private boolean actionEmpty(IXml item) {
		if(item==null){
    		return true;
    	}
		String type = item.getText(Constants.ActionTypeUI);
		if(Constants.MODEL_LINK.equals(type) && StringUtil.isEmpty(item.getText(Constants.Action))){
			return true;
		} 
		if(Constants.EXT_LINK.equals(type) && StringUtil.isEmpty(item.getText(Constants.ActionURL))){
			return true;
		}
		if(Constants.RUN_SCRIPT.equals(type) && StringUtil.isEmpty(item.getText(Constants.Script))){
			return true;
		}
		return false;
	}

	/**
	 * Copies the item's fields onto the link, deriving the action type and model flag from
	 * ActionTypeUI. Boolean.valueOf yields true only for the text "true" in any case, so a missing
	 * EarlyArgumentEvaluation gives false.
	 */
	private void setActionInput(Link link, IXml source) {
        link.setText(source.getText(Constants.Text));
        link.setAction(source.getText(Constants.Action));
        link.setActionURL(source.getText(Constants.ActionURL));
        link.setScript(source.getText(Constants.Script));
        link.setForm(source.getText(Constants.Form));
        link
                .setActionType(getActionType(source
                        .getText(Constants.ActionTypeUI)));
        link.setIsModelAction(isModelAction(source
                .getText(Constants.ActionTypeUI)));
        link.setInputMappings(getInputMappingsChild(source));
        link.setEarlyArgumentEvaluation(Boolean.valueOf(source
                .getText(Constants.EarlyArgumentEvaluation)));
    }

    /**
     * Returns a clone of the first child of InputMappings, or null when that element is missing or
     * empty. Any further children are not passed on.
     */
    private IXml getInputMappingsChild(IXml source) {

        IXml mappings = source.findElement(Constants.InputMappings);
        if (mappings == null) {
            return null;
        }
        IXml firstChild = mappings.getFirstChildElement();
        if (firstChild == null) {
            return null;
        }
        return firstChild.cloneElement();
    }

    /**
     * Only the two model action types count as model actions; external links, forms and scripts do
     * not.
     */
    private boolean isModelAction(String type) {
        return Constants.MODEL_FORM.equals(type)
                || Constants.MODEL_LINK.equals(type);
    }

    /**
     * Maps the UI action type to the link's action type: both form kinds give "form", both link
     * kinds give "link", RUN_SCRIPT gives "script", and anything else, including null, gives "".
     */
    private String getActionType(String type) {

        if (Constants.MODEL_FORM.equals(type)
                || Constants.EXT_FORM.equals(type)) {
            return "form"; //$NON-NLS-1$
        }

        if (Constants.MODEL_LINK.equals(type)
                || Constants.EXT_LINK.equals(type)) {
            return "link"; //$NON-NLS-1$
        }

        if (Constants.RUN_SCRIPT.equals(type)) {
            return "script"; //$NON-NLS-1$
        }

        return ""; // invalid //$NON-NLS-1$
    }

    /**
     * With consistent=true the setter shows its element when the item's enable rule holds; with
     * false it shows it when the rule fails. EnableWhenTrue compares FirstValue with "true". A
     * missing or unknown rule leaves the comparison type unset. The setter passed in is returned.
     */
    private VisibilitySetter setVisibilitySetter(VisibilitySetter linkViSet,
            IXml input, boolean consistent) {

        String enableRule = input.getText(Constants.EnableRule);
        if (Constants.EnableAlways.equals(enableRule)) {
            if (consistent) {
                linkViSet.setComparisonType("HideNever"); //$NON-NLS-1$
            } else {
                linkViSet.setComparisonType("HideAlways"); //$NON-NLS-1$
            }
        } else if (Constants.EnableNever.equals(enableRule)) {
            if (consistent) {
                linkViSet.setComparisonType("HideAlways"); //$NON-NLS-1$
            } else {
                linkViSet.setComparisonType("HideNever"); //$NON-NLS-1$
            }
        } else if (Constants.EnableWhenEqual.equals(enableRule)) {
            if (consistent) {
                linkViSet.setComparisonType("HideWhenNotEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
                linkViSet.setSecondValue(input.getText(Constants.SecondValue));
            } else {
                linkViSet.setComparisonType("HideWhenEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
                linkViSet.setSecondValue(input.getText(Constants.SecondValue));
            }

        } else if (Constants.EnableWhenNotEqual.equals(enableRule)) {
            if (consistent) {
                linkViSet.setComparisonType("HideWhenEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
                linkViSet.setSecondValue(input.getText(Constants.SecondValue));

            } else {
                linkViSet.setComparisonType("HideWhenNotEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
                linkViSet.setSecondValue(input.getText(Constants.SecondValue));
            }
        } else if (Constants.EnableWhenTrue.equals(enableRule)) {
            if (consistent) {
                linkViSet.setComparisonType("HideWhenNotEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
                linkViSet.setSecondValue("true"); //$NON-NLS-1$

            } else {
                linkViSet.setComparisonType("HideWhenEqual"); //$NON-NLS-1$
                linkViSet.setFirstValue(input.getText(Constants.FirstValue));
            }
            // Sets the second value to "true" for both branches of EnableWhenTrue.
            linkViSet.setSecondValue("true"); //$NON-NLS-1$
        }
        return linkViSet;
    }

    private String getButtonClass(IXml menuControl) {
        return menuControl.getAttribute(Constants.classbutton);
    }

    /**
     * Empties each element at this builder's page location so the inserted page becomes its only
     * content. Entries with no element are skipped.
     */
    private void clearInnerAtt() {
        Collection collection = pageLocation.getLocations();
        Iterator locations = collection.iterator();
        while (locations.hasNext()) {
            PageLocationEntry entry = (PageLocationEntry) locations.next();

            IXml element = entry.getLocation();
            if (element != null) {
                element.removeChildren();
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The target element is kept rather than
     * replaced, and the imported page is marked SOMETIMES_VISIBLE when it is found.
     */
    private InsertedPage insertPage(String importedBasePageName) {
        clearInnerAtt();

        InsertedPage insertedPage = new InsertedPage(builderCall, genContext);
        insertedPage.setName(importedBasePageName + "_InsertedPage"); //$NON-NLS-1$
        insertedPage.setPage(importedBasePageName);
        insertedPage.setPageLocation(pageLocation);
        insertedPage.setReplaceTargetElement(false);

        insertedPage.invokeBuilder();

        Page page = webApp.getPage(importedBasePageName);

        if (page != null) {
            page.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        }
        return insertedPage;
    }

    /**
     * Imports the template at basePageURL under the given page name with absolute URLs. The
     * returned builder is not used by handlePostConstruction.
     */
    private ImportedPage importPage(String basePageURL,
            String importedBasePageName) {
        ImportedPage importPage = new ImportedPage(builderCall, genContext);
        importPage.setName(importedBasePageName);
        importPage.setURL(basePageURL);
        importPage.setAbsoluteURLs(true);
        importPage.invokeBuilder();
        return importPage;
    }

    /**
     * For the page passed in, links the stylesheet from StyleFile (default DefaultStyleFile) and
     * the fixed script file, both placed implicitly, and records each as a file dependency of
     * generation.
     */
    protected void handlePage(Page page) {

        StyleSheet style = new StyleSheet(builderCall, genContext);

        style.setName(Constants.ContextualMenu + "Style"); //$NON-NLS-1$
        style.setPageLocationType("Implicit"); //$NON-NLS-1$
        style.setSourceType("Link"); //$NON-NLS-1$
        style.setExternalLocation(builderInputs.getString(Constants.StyleFile,
                Constants.DefaultStyleFile));
        style.setPageName(page.getName());

        style.invokeBuilder();
        genContext.addDependency("File", //$NON-NLS-1$
                builderInputs.getString(Constants.StyleFile,
                        Constants.DefaultStyleFile));

        ClientJavaScript js = new ClientJavaScript(builderCall, genContext);
        js.setPageLocationType("Implicit"); //$NON-NLS-1$
        js.setScriptSourceType("Link"); //$NON-NLS-1$
        js
                .setScriptExternalLocation(Constants.DefaultJSFile);
        js.setPageName(page.getName());
        js.setName(Constants.ContextualMenu + "JS"); //$NON-NLS-1$

        js.invokeBuilder();
        genContext.addDependency("File", //$NON-NLS-1$
                Constants.DefaultJSFile);
    }

    /**
     * For builder "Menu1" this gives "Menu1_RowLoopVar", the name of both the declared variable
     * and the repeated region's loop variable.
     */
    private String getLoopVarName() {
        return getResultName(Constants.RowLoopVar);
    }

    /**
     * Strips the 18 listed event-handler attributes; any event attribute not in this list stays on
     * the element.
     */
    private void removeHtmlEvents(IXml xml) {

        xml.removeAttribute("onload"); //$NON-NLS-1$
        xml.removeAttribute("onunload"); //$NON-NLS-1$
        xml.removeAttribute("onchange"); //$NON-NLS-1$
        xml.removeAttribute("onsubmit"); //$NON-NLS-1$
        xml.removeAttribute("onreset"); //$NON-NLS-1$
        xml.removeAttribute("onselect"); //$NON-NLS-1$
        xml.removeAttribute("onblur"); //$NON-NLS-1$
        xml.removeAttribute("onfocus"); //$NON-NLS-1$
        xml.removeAttribute("onkeydown"); //$NON-NLS-1$
        xml.removeAttribute("onkeypress"); //$NON-NLS-1$
        xml.removeAttribute("onkeyup"); //$NON-NLS-1$
        xml.removeAttribute("onclick"); //$NON-NLS-1$
        xml.removeAttribute("ondblclick"); //$NON-NLS-1$
        xml.removeAttribute("onmousedown"); //$NON-NLS-1$
        xml.removeAttribute("onmousemove"); //$NON-NLS-1$
        xml.removeAttribute("onmouseover"); //$NON-NLS-1$
        xml.removeAttribute("onmouseout"); //$NON-NLS-1$
        xml.removeAttribute("onmouseup"); //$NON-NLS-1$
    }

    /**
     * Walks the imported page's elements in walker order and records each one with a non-empty
     * name attribute. A later element with the same name replaces an earlier one in the map.
     */
    private void setTemplate() {

        XmlTreeWalker tw = new XmlTreeWalker(getMenuPage().getContents());
        IXml xe = tw.getCurrent();
        while (xe != null) {
            String name = xe.getAttribute("name"); //$NON-NLS-1$ 
            if (name != null && name.length() != 0) {
                namedConstructs.put(name, xe);
            }
            xe = tw.getNext();
        }
    }

    /**
     * Uses a null default, so a missing Name leads getResultName to produce "null_" plus the
     * suffix through string concatenation.
     */
    private String getBuilderName() {
        return getBuilderInputs().getString(Constants.Name, null);
    }

    private String getResultName(String suffix) {
        return getResultName(getBuilderName(), suffix);
    }

    /**
     * Joins the builder name and suffix with '_', so ("Menu1", "RowLoopVar") gives
     * "Menu1_RowLoopVar".
     */
    public static String getResultName(String builderName, String suffix) {
        return builderName + '_' + suffix;
    }

    /**
     * Adds a div holding the menu text so the design view shows the menu
     * instead of the default box with the builder name.
     * 
     * @param elem the generated element
     * @param designViewTag the design view tag
     * @param effectiveBase the node the div is added to
     * @return always true
     */
    public boolean prepareForDesignView(GenElement elem,
            String designViewTag, IXml effectiveBase) {

        String menuText = getBuilderInputs().getString(Constants.MenuText,null);
        IXml div = effectiveBase.addChildWithText("div", menuText); //$NON-NLS-1$
        // Tags the added div with a fixed marker attribute and value.
        div.setAttribute("_sampleDataAddedAttr", //$NON-NLS-1$
                "_sampleDataAddedNode"); //$NON-NLS-1$
        return true;
    }

    /**
     * Holds input names, template element names, script name prefixes and default file paths.
     * Static and Dynamic are lowercase values compared as written, while most other entries are
     * input or element names.
     */
    public static interface Constants {

        public final static String Name = "Name"; //$NON-NLS-1$

        public final static String TemplateFile = "TemplateFile"; //$NON-NLS-1$

        public final static String StyleFile = "StyleFile"; //$NON-NLS-1$

        public final static String ImageFile = "ImageFile"; //$NON-NLS-1$

        public final static String ItemsType = "ItemsType"; //$NON-NLS-1$

        public final static String UseCompactScript = "UseCompactScript"; //$NON-NLS-1$
                
        public final static String MenuItems = "MenuItems"; //$NON-NLS-1$

        public final static String DynamicMenuItems = "DynamicMenuItems"; //$NON-NLS-1$

        public final static String MenuText = "MenuText"; //$NON-NLS-1$

        public final static String MenuControl = "MenuControl"; //$NON-NLS-1$

        public final static String Type = "Type"; //$NON-NLS-1$

        public final static String Value = "Value"; //$NON-NLS-1$

        public final static String Hide = "Hide"; //$NON-NLS-1$

        public final static String Text = "Text"; //$NON-NLS-1$

        public final static String EnableRule = "EnableRule"; //$NON-NLS-1$

        public final static String FirstValue = "FirstValue"; //$NON-NLS-1$

        public final static String SecondValue = "SecondValue"; //$NON-NLS-1$

        public final static String Target = "Target"; //$NON-NLS-1$

        public final static String ActionURL = "ActionURL"; //$NON-NLS-1$

        public final static String Action = "Action"; //$NON-NLS-1$

        public final static String Script = "Script"; //$NON-NLS-1$

        public final static String EarlyArgumentEvaluation = "EarlyArgumentEvaluation"; //$NON-NLS-1$

        public final static String IsModelAction = "IsModelAction"; //$NON-NLS-1$

        public final static String ActionTypeUI = "ActionTypeUI"; //$NON-NLS-1$

        public final static String ActionType = "ActionType"; //$NON-NLS-1$

        public final static String PreservePage = "PreservePage"; //$NON-NLS-1$

        public final static String BreakContainment = "BreakContainment"; //$NON-NLS-1$

        public final static String RenderOuterPage = "RenderOuterPage"; //$NON-NLS-1$

        public final static String HTMLAttributes = "HTMLAttributes"; //$NON-NLS-1$

        public final static String InputMappings = "InputMappings"; //$NON-NLS-1$

        public final static String Button = "Button"; //$NON-NLS-1$

        public final static String Link = "Link"; //$NON-NLS-1$

        public final static String Icon = "Icon"; //$NON-NLS-1$

        public final static String None = "None"; //$NON-NLS-1$

        /**
         * ItemsType is compared with this exact lowercase text, so "Static" takes the dynamic
         * path.
         */
        public final static String Static = "static"; //$NON-NLS-1$

        public final static String Dynamic = "dynamic"; //$NON-NLS-1$

        public final static String Separator = "Separator"; //$NON-NLS-1$

        public final static String MenuItem = "MenuItem"; //$NON-NLS-1$

        public final static String RUN_SCRIPT = "RUN_SCRIPT"; //$NON-NLS-1$

        public final static String EXT_LINK = "EXT_LINK"; //$NON-NLS-1$

        public final static String MODEL_LINK = "MODEL_LINK"; //$NON-NLS-1$

        public final static String EXT_FORM = "EXT_FORM"; //$NON-NLS-1$

        public final static String MODEL_FORM = "MODEL_FORM"; //$NON-NLS-1$

        public final static String Form = "Form"; //$NON-NLS-1$

        public final static String EnableAlways = "EnableAlways"; //$NON-NLS-1$

        public final static String EnableNever = "EnableNever"; //$NON-NLS-1$

        public final static String EnableWhenTrue = "EnableWhenTrue"; //$NON-NLS-1$

        public final static String EnableWhenEqual = "EnableWhenEqual"; //$NON-NLS-1$

        public final static String EnableWhenNotEqual = "EnableWhenNotEqual"; //$NON-NLS-1$

        public static final String DefaultTemplateFile = "/factory/pages/contextual_menu.jsp"; //$NON-NLS-1$

        public static final String DefaultJSFile = "/factory/clientjavascript/contextualmenu/contextual_menu.js"; //$NON-NLS-1$

        public static final String DefaultImgFile = "/factory/images/contextualmenu/MenuDropdown.gif"; //$NON-NLS-1$

        public static final String DefaultStyleFile = "/factory/pages/contextual_menu.css"; //$NON-NLS-1$

        /**
         * This is used both as the input name and, lowercased, as the template element name
         * "position".
         */
        public final static String Position = "Position"; //$NON-NLS-1$

        public final static String menuTextValue = "menuTextValue"; //$NON-NLS-1$

        public final static String menuImageValue = "menuImageValue"; //$NON-NLS-1$

        public final static String menuId = "menuId"; //$NON-NLS-1$

        public final static String menuItemsTable = "menuItemsTable"; //$NON-NLS-1$

        public final static String menuItem = "menuItem"; //$NON-NLS-1$

        public final static String menuItemLink = "menuItemLink"; //$NON-NLS-1$

        public final static String menuItemID = "menuItemID"; //$NON-NLS-1$

        public final static String menuItemLine = "menuItemLine"; //$NON-NLS-1$

        public final static String classlink = "classlink"; //$NON-NLS-1$

        public final static String classbutton = "classbutton"; //$NON-NLS-1$

        /**
         * These five values are prefixes passed to getJSUniqueID, so each generated global script
         * name ends with the per-menu suffix.
         */
        public static final String SET_CLICK_LOCATION = "setClickLocation"; //$NON-NLS-1$

        public static final String WDFSHOW_MENU_ITEM_ON_EVENT = "WDFShowMenuItemOnEvent"; //$NON-NLS-1$

        public static final String WDFSHOW_MENU_ITEM = "WDFShowMenuItem"; //$NON-NLS-1$

        public static final String WDFHIDE_MENU_ITEM = "WDFHideMenuItem"; //$NON-NLS-1$

        public static final String CONTEXTUL_MENU = "contextulMenu"; //$NON-NLS-1$

        public final static String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config"; //$NON-NLS-1$

        public final static String RowLoopVar = "RowLoopVar"; //$NON-NLS-1$

        public final static String Variables = "Variables"; //$NON-NLS-1$

        public final static String ContextualMenu = "ContextualMenu"; //$NON-NLS-1$

        public final static String ID_NAME = "IBM_Workplace_Dashboard_ContextualMenu"; //$NON-NLS-1$
        
        /**
         * Web app property key under which getUniqueContextualMenuID keeps its counter.
         */
        public final static String VALVATIA_CONTEXTUAL_MENU_ID = "valvatia.ContextualMenuID"; //$NON-NLS-1$
        
        public final static String UNIQUE_ID = "uniqueId"; //$NON-NLS-1$
    }
}
