/*
 * Turns page-automation leaves into inline-editable widgets in two generation passes of one
 * builder call. In the Construction pass it gathers the matched elements, marks every writable
 * leaf, adds one Dojo enable with the InlineEdit require per page, sets up client cancel-event
 * names, and defers itself to PostConstruction. In the PostConstruction pass it walks the elements
 * again and runs the nested control builder on each editable leaf that has a page node. That
 * control builder reads an HTML template, puts it in front of the field, moves the field's inputs
 * into it, and fills in display text and Save, Edit and Cancel image buttons. The
 * clientEventPrefix and clientEventName fields are written in the Construction branch and read
 * when the control builders run.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.TargetedPageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Makes a Juice model object on a page inline editable.  When a user hovers over a JuiceInlineEdit instance, some edit widgets
 * appear, in which the user can edit the text.</p>
 *
 * <p>Alternatively, you can specify that the text is editable when the user clicks on the text.</p>
 *
 * <p>You can (optionally) specify that the user can have more than one element for the page in an editing state.</p>
 *
 */

public class DojoInlineEditBuilder extends PageAutomationBuilderBase {

    /**
     * Used when the TemplateFile input is absent; readTemplatefile resolves it under the
     * configured HTML root directory, not the working directory.
     */
    public static final String DEFAULT_TEMPLATE_FILE = "/factory/pages/inline_edit.html";

    /**
     * Input names read from BuilderInputs by both the outer builder and the nested control
     * builder.
     */
    public interface Constants extends DojoControlBuilderBase.Constants
    {
        public static final String Name = "Name";

        public static final String PageLocation = "PageLocation";

        public static final String DoFormSubmission = "DoFormSubmission";

        public static final String Action = "Action";

        public static final String InputMappings = "InputMappings";

        public static final String EditOnTextSelect = "EditOnTextSelect";

        public static final String AllowMultipleEdits = "AllowMultipleEdits";

        public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";

        public static final String TemplateFile = "TemplateFile";

        public static final String PostActionBehavior = "PostActionBehavior";

        public static final String RefreshPageLocation = "RefreshPageLocation";

        public static final String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";

        public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";

        /**
         * AjaxLoadEventPrefix for the model button used to refresh the areas of the
         *  page which the model action can affect.
         * <pre>
                See documentation for getAjaxLoadEventPrefix in ImageButton.
         * </pre>
         **/
        public final static String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";

    }

    /**
     * Input key that carries the combined prefix plus event name from processControlElements to
     * handleControl through the shared inputs object.
     */
    private static final String     CLIENT_EVENT_NAME                 = "ClientEventName";
	/**
	 * Base passed to generateUniqueName; handleControl falls back to this same text when the
	 * ClientEventName input is missing.
	 */
	private static final String PROCESS_INLINE_AUTO_CANCEL = "processInlineAutoCancel";

	/**
	 * Set in the Construction branch and read in processControlElements, so the PostConstruction
	 * pass relies on those values already being assigned.
	 */
	private String clientEventPrefix = null;
    private String clientEventName = null;


    /**
     * Entry point called once per generation phase; only the Construction and PostConstruction
     * phases do any work, and the first schedules the second.
     */
    public void doBuilderCall (GenContext context, AutomationHelper helper, BuilderCall bldcall, BuilderInputs inputs)
    {
        super.doBuilderCall(context, helper, bldcall, inputs);

        String name = inputs.getString(Constants.Name, null);
        // A message list exists only at design time; otherwise null is passed to the element
        // lookup.
        Collection messages = null;
        if (context.isDesignTime())
        {
            messages = new ArrayList();
        }
        // Elements are found again on every call, so the PostConstruction pass works on a fresh
        // lookup rather than on the list from Construction.
        Collection elements = helper.findElementsFromStandardInputs(inputs, messages);

        // Drained only at design time, the only case where messages is non-null; each lookup
        // message becomes a warning on the builder call.
        if (context.isDesignTime())
        {
            for (Iterator iter=messages.iterator(); iter.hasNext();)
            {
                bldcall.addMessage(BuilderCall.SEVERITY_WARNING, (String)iter.next());
            }
        }

        if (context.getGenerationPhase() == "Construction")
        {
            processElements(context, bldcall, name, elements);

            // Defaults to true, so no cancel event is declared unless the input explicitly turns
            // multiple edits off.
            boolean allowMultipleEdits = inputs.getBoolean(Constants.AllowMultipleEdits, true);
            // The unique regen ID is joined to the web app key, which makes the prefix distinct
            // per web app as well as per call.
            clientEventPrefix = IDGenerator.getUniqueRegenID(helper.getWebApp(), "inline_cancel")+helper.getWebApp().getUniqueKey();

            clientEventName = helper.getWebApp().generateUniqueName(PROCESS_INLINE_AUTO_CANCEL);
            // When a builder name is set it is prepended, so a builder named Grid gets Grid
            // followed by the generated name.
            if(name !=null)
                clientEventName = name + clientEventName;

           // The single-edit case needs an event the widgets can raise to cancel other open edits;
           // it is delivered only on the client, with the same prefix, and never reaches the
           // server.
           if (allowMultipleEdits == false)
            {
                EventDeclaration ed = new EventDeclaration(bldcall, context);
                ed.setName(clientEventName);
                ed.setEventName(clientEventName);
                ed.setClientSideDelivery(true);
                ed.setClientSideEventPrefix(clientEventPrefix);
                ed.setServerDelivery(false);
                ed.invokeBuilder();
            }

            // Re-queues this same builder call so the control work runs after Construction, when
            // the else branch below handles it.
            context.deferBuilderCall("PostConstruction", bldcall);
        }
        else if (context.getGenerationPhase() == "PostConstruction")
        {

            processControlElements(context, helper, bldcall, inputs, elements);
        }
  }

    /**
     * Recurses into containers, so nested leaves at any depth are handled. A leaf gets a widget
     * only if it is writable, has a nonzero display mode and has a page node; the first two checks
     * keep read-only and hidden fields out.
     */
    private void processControlElements(GenContext context, AutomationHelper helper, BuilderCall bldcall, BuilderInputs inputs, Collection elements)
    {
        for (Iterator i = elements.iterator(); i.hasNext();)
        {
            Element element = (Element)i.next();
            if (element instanceof Leaf)
            {
                Leaf leaf = (Leaf)element;
                if (!leaf.getIsReadOnly() && leaf.getDisplayMode() != 0 && leaf.getNode() != null)
                {
                    // The location is built from the leaf's own page and node, so each widget
                    // lands at its field even when leaves come from several pages.
                    PageLocation pl = PageLocationConstructor.createPageLocation(leaf.getPage(), leaf.getNode());

                    DojoInlineEditControlBuilder dojoEditControlBuilder = new DojoInlineEditControlBuilder();

                    // The shared inputs object is overwritten before each call, so the control
                    // builder always reads the leaf it was called for; after the loop it holds the
                    // last leaf.
                    inputs.setObject("PageAutomationLeaf", leaf);
                    // Prefix and name are joined here, and handleControl passes the result to the
                    // widget as processCancelEventName.
                    inputs.setString(CLIENT_EVENT_NAME, clientEventPrefix + clientEventName);
                    dojoEditControlBuilder.doBuilderCall(context, helper.getWebApp(), bldcall, inputs, pl);
                }
            }
            else if (element instanceof Container)
            {
                Container sub = (Container)element;
                Collection children = sub.getChildren();
                processControlElements(context, helper, bldcall, inputs, children);
            }
        }
    }

    /**
     * Marks writable leaves and collects the pages that need the InlineEdit require. Duplicate
     * page names are removed only within one call; a container's children run in their own
     * recursive call with their own list.
     */
    private void processElements(GenContext context, BuilderCall bldcall, String name, Collection elements)
    {
        List pagesToProcess = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext();)
        {
            Element element = (Element)i.next();
            if (element instanceof Leaf)
            {
                Leaf leaf = (Leaf)element;

                if(!leaf.getIsReadOnly())
                {
                    //set the input/output type of the leaf
                    leaf.setInputOutputType(2);
                    // Leaves without a page are still marked but add no page for the Dojo enable.
                    if ((leaf.getPage() != null) && (!pagesToProcess.contains(leaf.getPage().getName())))
                    {
                        pagesToProcess.add(leaf.getPage().getName());
                    }
                }

            }
            else if (element instanceof Container)
            {
                Container sub = (Container)element;
                Collection children = sub.getChildren();
                processElements(context, bldcall, name, children);
            }
        }

        for (Iterator iter=pagesToProcess.iterator(); iter.hasNext();)
        {
            String pageName = (String) iter.next();
            //generate the Dojo Enable for each page
            DojoControlBuilderBase.addDojoEnable(bldcall, context, name, pageName, getRequires(),null,null,null,null);
        }
    }

    /**
     * Returns the list of Requires statements to be added.
     */
    protected List getRequires()
    {
        // Kept in a protected method so a subclass can return its own list; here it holds the one
        // widget module.
        List requires = new ArrayList();
        requires.add("wpf.widget.InlineEdit");
        return requires;
    }



    /*
     * Builds the inline edit widget around a single page element.
     */
    private static class DojoInlineEditControlBuilder extends DojoControlBuilderBase
    {
        /**
         * Dojo type put on the template root; it matches the require added by getRequires.
         */
        private static final String DOJO_INLINE_EDIT = "wpf.widget.InlineEdit";
        private static final String CANCEL = "Cancel";
        private static final String EDIT = "Edit";
        private static final String SAVE = "Save";
        private static final String CLASS_ATTR = "class";

        /**
         * Values of the inline_edit_id attribute that getElementById looks up in the template;
         * checkElement fails if any of these five is not found.
         */
        private static final String CANCEL_IMAGE_NODE            = "cancelImageNode";
        private static final String EDIT_IMAGE_NODE              = "editImageNode";
        private static final String SAVE_IMAGE_NODE              = "saveImageNode";
        private static final String TEXT_DISPLAY_NODE            = "textDisplayNode";
        private static final String INPUT_CONTAINER_NODE         = "inputContainerNode";

        /**
         * Nothing is needed at construction for this control; all its work is in handleControl.
         */
        protected void handleConstruction()
        {
        }

        protected void preprocessElement(IXml element)
        {
        }

        /**
         * Builds one inline-edit widget around a page element. The order matters: the template is
         * read and given its attributes, input elements are gathered, the template is inserted,
         * then the container, display text and three buttons are filled by their inline_edit_id.
         * Any failure lands in the catch at the end.
         */
        protected void handleControl(Page thisPage, IXml element)
        {


            // Defaults: no form submission, editing by button rather than by click, and multiple
            // edits allowed.
            boolean addAsFormSubmission = builderInputs.getBoolean(DojoInlineEditBuilder.Constants.DoFormSubmission, false);

            String action = builderInputs.getString(DojoInlineEditBuilder.Constants.Action, null);

            boolean editOnTextSelect = builderInputs.getBoolean(DojoInlineEditBuilder.Constants.EditOnTextSelect, false);

            boolean allowMultipleEdits = builderInputs.getBoolean(DojoInlineEditBuilder.Constants.AllowMultipleEdits, true);

            String templateFile = builderInputs.getString(DojoInlineEditBuilder.Constants.TemplateFile, DEFAULT_TEMPLATE_FILE);

            try
            {
                //read in the template file

                IXml inlineTemplateRoot = readTemplatefile(templateFile);

                 //get the PageAutomationLeaf object from the builderInputs
                Leaf leaf = (Leaf) builderInputs.getObject("PageAutomationLeaf", null);

                // Marks the template root as the InlineEdit widget so Dojo builds it on the page.
                addDojoType(inlineTemplateRoot, DOJO_INLINE_EDIT);

                inlineTemplateRoot.setAttribute("editOnClick", String.valueOf(editOnTextSelect));
                inlineTemplateRoot.setAttribute("allowMultipleEdits", String.valueOf(allowMultipleEdits));
                // Carries the name built by the outer builder; the literal fallback is used only
                // if that input is missing.
                inlineTemplateRoot.setAttribute("processCancelEventName", builderInputs.getString(CLIENT_EVENT_NAME ,"processInlineAutoCancel"));
                // Made from a fixed prefix, the web app key and the page name, so the name is
                // shared by all widgets on one page but differs between pages.
                inlineTemplateRoot.setAttribute("cancelEventName", StringUtil.strcat("inline_cancel_event_", webApp.getUniqueKey(), thisPage.getName() ));

                if (leaf!=null)
                {
                    // The leaf's control type is used by default; the two branches below add or
                    // replace values for particular control types.
                    inlineTemplateRoot.setAttribute("inputType", leaf.getControlType());

                    // if we are dealing with a checkbox, get the 'value' property from leaf
                    if (StringUtil.equals(leaf.getControlType(), "com.valvatia.builders.webapp.DojoCheckBoxBuilder"))
                    {
                        // Tells the widget what value a checked box holds; "true" when the leaf
                        // has no CheckBoxCheckedValue property.
                        inlineTemplateRoot.setAttribute("checkedValue", leaf.getStringProperty("CheckBoxCheckedValue", "true"));
                    }
                    // if we are dealing with a form elements builder, set this to the type of input it represents
                    else if (StringUtil.equals(leaf.getControlType(), "com.valvatia.builders.webapp.DojoFormElementsBuilder"))
                    {
                        // Replaces the control type with the element's own DojoType input; an
                        // empty string when that input is absent.
                        inlineTemplateRoot.setAttribute("inputType", leaf.getPageElementBuilderInputs().getString("DojoType", ""));
                    }
                }

                //if the element that we get is a span, insert everything into the span's parent
                IXml parentElement = element.getParentElement();
                // When the field sits in a span, the span is treated as the edited element, so the
                // template goes beside the span and not inside it.
                if (parentElement.getName().equalsIgnoreCase("span"))
                {
                    element = parentElement;
                    parentElement = parentElement.getParentElement();
                }

                //get the list of input elements before inserting the div template into parentElement
                List inputElements = getInputElements(parentElement);

                //insert root of the template in front of the element to be edited
                parentElement.insertBefore(inlineTemplateRoot, element);

                //get the inputContainerNode and move the inputElements into that node
                IXml inputContainerNode = getElementById(inlineTemplateRoot, INPUT_CONTAINER_NODE);
                // Each check throws when the template lacks the node, and the message names both
                // the node and the template file.
                checkElement(inputContainerNode, INPUT_CONTAINER_NODE, templateFile);
                moveInputElements(inputContainerNode, inputElements);

                //set the text to be displayed when not in editing mode
                IXml textDisplayNode = getElementById(inlineTemplateRoot, TEXT_DISPLAY_NODE);
                checkElement(textDisplayNode, TEXT_DISPLAY_NODE, templateFile);
                if (leaf != null)
                {
                    // invoke the text builder on this leaf
                    Text text = new Text(builderCall, genContext);

                    // The display shows the leaf's data source value; when an options source is
                    // set it is applied as a lookup table.
                    text.setValue(leaf.getAppliedDataSourceString());
                    String optionsSource = leaf.getStringProperty("OptionsSource", null);
                    if (optionsSource != null)
                    {
                        text.setLookupTable(optionsSource);
                    }

                    // set replaceContents = true (instead of adding a span tag)
                    text.setReplaceContents(true);

                    //set the textDisplayNode to be the target of the builder output
                    text.setPageLocation(PageLocationConstructor.createPageLocation(leaf.getPage(), textDisplayNode));

                    // Runs the Text builder now, so the display node is filled before the buttons
                    // are added.
                    text.invokeBuilder();
                }
                // Copies the class from the edited element, which is the span in the span case, so
                // the read-only text keeps the field's styling.
                textDisplayNode.setAttribute("class", element.getAttribute("class"));

                //do the save button
                IXml saveImageNode = getElementById(inlineTemplateRoot, SAVE_IMAGE_NODE);
                checkElement(saveImageNode, SAVE_IMAGE_NODE, templateFile);
                // With form submission, Save posts the form and runs the configured action;
                // otherwise it is a script-only button like Edit and Cancel.
                if(addAsFormSubmission)
                    addSubmitButton(thisPage, saveImageNode, SAVE, action);
                else
                {
                    addImageButton(thisPage, saveImageNode, SAVE);
                }

                //do the Edit button
                IXml editImageNode = getElementById(inlineTemplateRoot, EDIT_IMAGE_NODE);
                checkElement(editImageNode, EDIT_IMAGE_NODE, templateFile);
                // With edit on click, the Edit button is still built but hidden with an inline
                // style.
                if (editOnTextSelect)
                    editImageNode.setAttribute("style", "display: none");

                addImageButton(thisPage, editImageNode, EDIT);

                //do the cancel button
                IXml cancelImageNode = getElementById(inlineTemplateRoot, CANCEL_IMAGE_NODE);
                checkElement(cancelImageNode, CANCEL_IMAGE_NODE, templateFile);
                addImageButton(thisPage, cancelImageNode, CANCEL);

            }
            catch (Throwable ex)
            {
                if (genContext.isDesignTime())
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getLocalizedMessage());
                }
                else
                {
                    throw new WrappedException(ex);
                }
            }
        }

        private void moveInputElements(IXml elementToInsertNodesInto, List nodesToInsert)
        {
            for(Iterator iter = nodesToInsert.iterator(); iter.hasNext(); )
            {
                IXml nextNode = (IXml)iter.next();
                elementToInsertNodesInto.addChildElement(nextNode);
            }
        }

        /**
         * Looks only at direct child elements and skips div children, names compared
         * case-insensitively. The list is built before any move, so moving nodes cannot upset the
         * sibling walk.
         */
        private List getInputElements(IXml startingPoint)
        {
            List nodeList = new ArrayList();

            for(IXml nextChild = startingPoint.getFirstChildElement(); nextChild != null; nextChild = nextChild.getNextSiblingElement())
            {
                if (!nextChild.getName().equalsIgnoreCase("div"))
                    nodeList.add(nextChild);
            }
            return nodeList;
        }

        /**
         * Makes Save a form-action model button that runs the given action; refresh,
         * embedded-script and post-action settings are copied from this builder's inputs.
         */
        private void addSubmitButton(Page thisPage, IXml elementToInsertNodesInto, String theNodeType, String action)
        {
            String postActionBehavior;
            PageLocation pageLocationToRefresh;

            ImageButton button = createImageButton(thisPage, elementToInsertNodesInto, theNodeType);

            button.setActionType("form");
            button.setAction(action);
            button.setIsModelAction(true);

            postActionBehavior = builderInputs.getString(DojoInlineEditBuilder.Constants.PostActionBehavior, null);
            button.setPostActionBehavior(postActionBehavior);
            button.setExecuteEmbeddedScripts(builderInputs.getBoolean(DojoInlineEditBuilder.Constants.ExecuteEmbeddedScripts, false));
            button.setDefaultRefreshPageLocation(builderInputs.getBoolean(DojoInlineEditBuilder.Constants.DefaultRefreshPageLocation, false));
            button.setAjaxLoadEventPrefix(builderInputs.getString(DojoInlineEditBuilder.Constants.AjaxLoadEventPrefix, null));
            try
            {
                // A RefreshPageLocation that will not parse is not reported; the button is simply
                // given no refresh location.
                pageLocationToRefresh = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, DojoInlineEditBuilder.Constants.RefreshPageLocation);
            }
            catch (PageLocationParseException ex)
            {
                pageLocationToRefresh = null;
            }
            button.setRefreshPageLocation(pageLocationToRefresh);

            // The outer page is rendered only for a named behavior other than Default: null, empty
            // or "Default" leave it off, any other value turns it on.
            if (StringUtil.isEmpty(postActionBehavior) == false && "Default".equals(postActionBehavior) == false)
            {
                button.setRenderOuterPage(true);
            }

            // Early argument evaluation defaults to true when the input is absent.
            button.setEarlyArgumentEvaluation(builderInputs.getBoolean(DojoInlineEditBuilder.Constants.EarlyArgumentEvaluation, true));
            IXml inputMappingsParms = builderInputs.getXml(DojoInlineEditBuilder.Constants.InputMappings, null);
            if (inputMappingsParms != null)
            {
                // The button gets a clone, not the mapping XML held in this builder's inputs.
                inputMappingsParms = inputMappingsParms.cloneElement();
            }
            button.setInputMappings(inputMappingsParms);
            button.invokeBuilder();

        }

        /**
         * Makes a script button whose script is only an empty statement and which is not a model
         * action, so clicking it runs no server action.
         */
        private void addImageButton(Page thisPage, IXml elementToInsertNodesInto, String theNodeType)
        {
            ImageButton button = createImageButton(thisPage, elementToInsertNodesInto, theNodeType);
            button.setActionType("script");
            button.setScript(";");
            button.setIsModelAction(false);

            button.invokeBuilder();
        }

        /**
         * Builds the button shared by all three roles. The role text chooses both the name suffix
         * and the input keys: with Name "Grid" and role "Save" the button is named Grid_Save and
         * reads SaveImage, SaveHoverImage, SavePressedImage, SaveImageWidth, SaveImageHeight and
         * SaveAltText.
         */
        private ImageButton createImageButton(Page thisPage, IXml elementToInsertNodesInto, String theNodeType)
        {
            // Targets the template node itself, so the button is placed at that node.
            TargetedPageLocation targetedPageLocation = new TargetedPageLocation(thisPage, elementToInsertNodesInto);
            String builderName = builderInputs.getString(DojoInlineEditBuilder.Constants.Name, null);

            if(builderName != null)
                builderName = StringUtil.strcat(builderName , "_", theNodeType);
            else
                builderName = theNodeType;

            String imageProperty = theNodeType + "Image";
            String hoverImageProperty = theNodeType + "HoverImage";
            String pressedImageProperty = theNodeType + "PressedImage";


            ImageButton button = new ImageButton(builderCall, genContext);

            // button define and set inputs
            button.setName(builderName);
            button.setImage(builderInputs.getString(imageProperty, null));
            button.setHoverImage(builderInputs.getString(hoverImageProperty, null));
            button.setPressedImage(builderInputs.getString(pressedImageProperty, null));
            button.setPageLocation(targetedPageLocation);

            IXml htmlAttributes = XmlUtil.create("HTMLAttributes");

            String width = builderInputs.getString(theNodeType + "ImageWidth", null);
            // Width, height and alt text are added only when non-null and non-empty, so an empty
            // input leaves out the attribute and does not write a blank one.
            if (width != null && width.length() > 0)
                htmlAttributes.setText("width", width);

            String height = builderInputs.getString(theNodeType + "ImageHeight", null);
            if (height != null && height.length() > 0)
                htmlAttributes.setText("height", height);

            String altText = builderInputs.getString(theNodeType + "AltText", null);
            if (altText != null && altText.length() > 0)
                htmlAttributes.setText("alt", altText);

            button.setHTMLAttributes(htmlAttributes);

            return button;
        }

        /**
         * Reads the template as UTF-8 from a path relative to the HTML root directory and parses
         * it as HTML. A missing file or a parse error comes out as a WrappedException.
         */
        private IXml readTemplatefile(String templateFile)
        {
            IXml xml = null;

            final String htmlRootDir = BSConfig.getHtmlRootDir();
            final File theFile = new File(htmlRootDir, templateFile);

            Reader reader = null;
            try
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(theFile), "UTF-8"));
                xml = XmlUtil.parseHtml(reader);
            }
            catch (Throwable th)
            {
                throw new WrappedException(th);
            }
            finally
            {
                // The reader is closed on every path. If closing throws, that WrappedException
                // replaces any exception already thrown from the try block.
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        throw new WrappedException(e);
                    }
                }
            }

            return xml;
        }

        /**
         * Returns the first element in the walker's order whose inline_edit_id equals the given
         * name, or null if none does. Calling equals on the search string keeps elements without
         * the attribute from failing the test.
         */
        private IXml getElementById(IXml startingPoint, String findThisElement)
        {
            IXml answer = null;

            //get the tree walker for this page and iterate through the elements until the one tagged with the id we want is found
            XmlTreeWalker walker = new XmlTreeWalker(startingPoint);

            while (walker.hasNext())
            {
                IXml element = walker.getNext();
                if (findThisElement.equals(element.getAttribute("inline_edit_id")))
                {
                    answer = element;
                    break;
                }
            }

            return answer;
        }

        /**
         * Turns a missing template node into a RuntimeException with a localized message naming
         * the node and the template; handleControl's catch then reports or rethrows it.
         */
        private void checkElement(IXml element, String elementName, String templateFile)
        {
            if (element == null)
            {
                String message = StringUtil.printf(DojoMessages.getString("DojoInlineEditBuilder.0"), elementName, templateFile);
                throw new RuntimeException(message);
            }
        }
    }
}
