/*
 * Builds a dijit.Editor rich text editor beside a form control. handleControl adds a hidden input
 * that carries the Value and gives the control a generated input ID. It then inserts a span after
 * the control, set up as the editor with height, plugins and an onChange script that copies the
 * editor's content into that input. When DecodeContent is on and the page's save-data form submit
 * event exists, it also generates a method that turns "&lt;" and "&gt;" back into "<" and ">" in
 * the bound XML, and attaches that method to the event. getRequires loads the plugin modules the
 * same flags enable, and prepareForDesignView reuses the span and height stored by handleControl.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.adapters.PBLinkAction;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This builder creates a Dojo rich text editor.  It uses the dijit.Editor widget.
 * 
 */

public class DojoEditorBuilder extends DojoControlBuilderBase implements GraphicalViewSubscriber.DesignViewFixer
{
    /**
     * Keys used to read this builder's inputs from builderInputs.
     */
    public interface Constants
    {
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Value = "Value";
        public static final String Height = "Height";
        public static final String MinimumHeight = "MinimumHeight";
        public static final String EnableLinkDialog = "EnableLinkDialog";
        public static final String EnableImageDialog = "EnableImageDialog";
        public static final String EnableTextColor = "EnableTextColor";
        public static final String EnableFontChoice = "EnableFontChoice";
        public static final String EnableFontSize = "EnableFontSize";
        public static final String EnableFontFormat = "EnableFontFormat";
        public static final String DecodeContent = "DecodeContent";
        public static final String RequiresList = "RequiresList";
   }
    
    /**
     * Both placeholders are replaced in handleControl with JSP expressions for the current input
     * and widget IDs.
     */
    private static String onsubTemplate =
        "var _t = dojo.byId('_rte_builder_name');" +
        "_t.value = dijit.byId('_rte_id').getValue(false);";

    /**
     * Set by handleControl, and later decorated by prepareForDesignView.
     */
    private IXml textAreaElement;
    private String height;
    private String minimumHeight;
    
	/**
	 * The NEXT forms stamp the hidden input and the editor span with IDs. The onChange script uses
	 * the matching CURRENT forms with the same keys to reach those elements.
	 */
	private static final String GET_NEXT_WIDGETID = "<%= IDGenerator.getNextID(webAppAccess, \"inline_widget\") %>";
	private static final String GET_CURRENT_WIDGETID = "<%= IDGenerator.getCurrentID(webAppAccess, \"inline_widget\") %>";
	private static final String GET_NEXT_INPUTID = "<%= IDGenerator.getNextID(webAppAccess, \"inline_input\") %>";
	private static final String GET_CURRENT_INPUTID = "<%= IDGenerator.getCurrentID(webAppAccess, \"inline_input\") %>";
	
    @Override
    protected void handleControl(Page page, IXml control)
    {
        String name = builderInputs.getString(Constants.Name, null);
        String value = builderInputs.getString(Constants.Value, null);
        height = builderInputs.getString(Constants.Height, null);
        minimumHeight = builderInputs.getString(Constants.MinimumHeight, null);
        
        boolean decode = builderInputs.getBoolean(Constants.DecodeContent, false);
        
        try {
            String dataName = null;
            // This name only serves as the base of the decoder method name. With no Name input,
            // page "main" and control "body" give "main_body_RichText"; with Name "notes" it is
            // "notes_RichText".
            if (StringUtil.isEmpty(name))
            {
                String id = control.getAttribute("name");
                dataName = page.getName() + "_" + id + "_RichText";
            } else
            {
                dataName = name + "_RichText";
            }
            
            // The hidden input is placed at the control's own location and carries the Value
            // input.
            PBLinkAction.PseudoPageLocation hiddenLocation = new PBLinkAction.PseudoPageLocation(control);
            HiddenInput hiddenInput = new HiddenInput(builderCall, genContext);
            hiddenInput.setPageLocation(hiddenLocation);
            hiddenInput.setValue(value);
            hiddenInput.invokeBuilder();            	

    		control.setAttribute("id", GET_NEXT_INPUTID);            	

            textAreaElement = XmlUtil.create("span");
            // The editor span goes directly after the control inside the same parent.
            control.getParentElement().insertBefore(textAreaElement, control.getNextSiblingElement());
			addDojoType(textAreaElement, "dijit.Editor");
	
	        textAreaElement.setAttribute("height", height);
	        textAreaElement.setAttribute("minHeight", minimumHeight);
	        textAreaElement.setAttribute("id", GET_NEXT_WIDGETID);
	        textAreaElement.setAttribute("style", "line-height: normal;");
	        // Sets the editor's starting text from the Value input through getPageIndirectContent.
	        textAreaElement.setText(this.getPageIndirectContent(value, ""));    
	        
	        // See if there are any plugins we want to add to the editor control.
	        String plugins = getExtraPlugins(builderInputs);
	        // extraPlugins is written only when at least one plugin flag is on.
	        if (!StringUtil.isEmpty(plugins)) {
	        	textAreaElement.setAttribute("extraPlugins", plugins);
	        }

            // Fills the template so the script copies the editor's getValue(false) into the
            // element holding the current input ID.
            String onchangeScript = StringUtil.replace(onsubTemplate, "_rte_builder_name", GET_CURRENT_INPUTID);
            onchangeScript = StringUtil.replace(onchangeScript, "_rte_id", GET_CURRENT_WIDGETID);
            textAreaElement.setAttribute("onChange", onchangeScript);

            String eventName = "Form:" + page.getName() + "_SaveDataSubmitEvent";
            // Decoding is wired only when this form submit event is valid for the page.
            boolean eventExists = EventHandlerBuilder.isValidFormSubmitEvent(eventName, webApp);
            
            if (decode && eventExists)
            {
                // An empty Value only raises a warning; the decoder is still generated.
                if (StringUtil.isEmpty(value))
                {
                    String message = DojoMessages.getString("DojoEditorBuilder.1");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                }
                
                // May be null, in which case getReference uses the Value input as it is.
                Leaf element = (Leaf) builderInputs.getObject("PageAutomationLeaf", null);
                
                String methodName = dataName + "Decoder";
                // A unique name keeps several editors on one model from colliding.
                methodName = webApp.generateUniqueName(methodName);
                Method method = webApp.addMethod(methodName);
                IXml contentElement = null;
                
                // For a repeated leaf, the generated code walks each child of the group element
                // and rewrites the child text named after the leaf, instead of the element's own
                // text.
                boolean repeatedLeaf = element != null && element.getParent() != null && element.getParent().isRepeated();
                String sourceReference = getReference(value, element, repeatedLeaf);

                // The generated body turns "&lt;" and "&gt;" back into "<" and ">" in the source
                // XML. It does nothing when the element or its text is null.
                CodeFormatter code = new CodeFormatter();
                code.addLine("{");
                code.addLine("IXml element = " + sourceReference + ";");
                code.addLine("if(element != null)");
                code.addLine("{");
                
                if (repeatedLeaf)
                {
                    code.addLine("for(IXml child = element.getFirstChildElement();child != null;child = child.getNextSiblingElement())");
                    code.addLine("{");
                    code.addLine("String content = child.getText(\"" + element.getName() + "\");");
                } else
                {
                    code.addLine("String content = element.getText();");
                }
                
                code.addLine("if(content != null)");
                code.addLine("{");
                code.addLine("content = content.replaceAll(\"&lt;\", \"<\");");
                code.addLine("content = content.replaceAll(\"&gt;\", \">\");");
                if (repeatedLeaf)
                {
                    code.addLine("child.setText(\"" + element.getName() + "\", content);");
                } else
                {
                    code.addLine("element.setText(content);");
                }
                code.addLine("}");

                if (repeatedLeaf)
                {
                    code.addLine("}");
                }

                code.addLine("}");
                code.addLine("}");
                
                method.setBody(code.toString());
                
                EventHandler eventHandler = new EventHandler(builderCall, genContext);
                // The handler listens to the form event under the "System:" prefix.
                eventHandler.setEventName("System:" + eventName);
                eventHandler.setActionName(methodName);
                eventHandler.setUseInlineHandler(false);
                eventHandler.invokeBuilder();
            }
        } catch (Throwable e)
        {
            // Any failure, including runtime errors, is reported as an error on the builder call
            // and is not rethrown.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
            e.printStackTrace();
        }
    }
    
    private String getPageIndirectContent(String indirect, String defaultValue)
    {
        // Uses the page content inserter when one is present. Otherwise null becomes "", text
        // containing "${" becomes a JSP renderHTML expression over the generated reference, and
        // plain text is returned unchanged.
        String pageIndirect = indirect;
        
        if (pageContentInserter != null)
        {
            pageIndirect = pageContentInserter.getPageIndirectText(indirect);
        } else
        if (pageIndirect == null)
        {
            pageIndirect = "";
        } else if (pageIndirect.indexOf("${") >= 0)
        {
            pageIndirect = StringUtil.strcat("<%= JSPSupport.renderHTML(", generateIndirectReference(indirect, "String"), ") %>");
        }
        
        return pageIndirect;
    }

    /**
     * For a repeated leaf, the reference points at the grandparent container. For example, source
     * "Variables/data" and name "rows" give "${Variables/data/rows}". A non-repeated leaf uses its
     * parent's override plus its own extension when both are set. The result is converted into an
     * XML-typed reference.
     */
    private String getReference(String value, Leaf element, boolean repeated)
    {
        String result = value;
        
        if (repeated && element != null)
        {
            Container group = element.getParent().getParent();
            result = StringUtil.strcat("${", group.getDataSourceString(), "/", group.getName(), "}");
        } else if (element != null && element.getParent() != null)
        {
            if (element.getParent().getDataSourceOverride() != null && element.getDataSourceExtension() != null)
            {
                result = StringUtil.strcat("${", element.getParent().getDataSourceOverride(), "/", element.getDataSourceExtension(), "}");
            }
        }
        return webApp.generateIndirectReference(result, "XML");
    }
    
	@Override
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
    {
		// In the PostConstruction phase the location must resolve to exactly one element;
		// otherwise an error is added and nothing is generated.
		if (genContext.getGenerationPhase().equals("PostConstruction") && pageLocation.getLocations().size() != 1) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, DojoMessages.getString("DojoEditorBuilder.0"));
			return;
		}

		super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
    }
	
	/**
	 * Produces an array literal. With the link and color options on, it gives ["createLink",
	 * "foreColor", "hiliteColor"]. When nothing is enabled, the buffer is only "[]" with length 2,
	 * so null is returned.
	 */
	private String getExtraPlugins(BuilderInputs builderInputs) {
		StringBuffer sb = new StringBuffer("["); //$NON-NLS-1$
        
		if (builderInputs.getBoolean(Constants.EnableLinkDialog, false)) {
			addPlugin(sb, "createLink"); //$NON-NLS-1$
		}
		
		if (builderInputs.getBoolean(Constants.EnableImageDialog, false)) {
			addPlugin(sb, "insertImage");  //$NON-NLS-1$
		}
		
		if (builderInputs.getBoolean(Constants.EnableTextColor, false)) {
			addPlugin(sb, "foreColor"); //$NON-NLS-1$
			addPlugin(sb, "hiliteColor"); //$NON-NLS-1$
		}
		
		if (builderInputs.getBoolean(Constants.EnableFontChoice, false)) {
			addPlugin(sb, "fontName"); //$NON-NLS-1$
		}

		if (builderInputs.getBoolean(Constants.EnableFontSize, false)) {
			addPlugin(sb, "fontSize"); //$NON-NLS-1$
		}
		
		if (builderInputs.getBoolean(Constants.EnableFontFormat, false)) {
			addPlugin(sb, "formatBlock"); //$NON-NLS-1$
		}

		sb.append("]"); //$NON-NLS-1$
		if (sb.length() > 2) {
			return sb.toString();
		}
		
		return null;
	}
	
	/**
	 * A length above 1 means an entry already follows "[", so a separator is needed first.
	 */
	private void addPlugin(StringBuffer sb, String plugin) {
		if (sb.length() > 1) {
			sb.append(", "); //$NON-NLS-1$
		}
		
		sb.append("\"" + plugin + "\""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#getRequires()
	 */
	@Override
	protected List getRequires() {
    	// The flags mirror getExtraPlugins. insertImage shares the LinkDialog module, and the
    	// three font options share FontChoice.
    	List requiresList = new ArrayList();
    	requiresList.add("dijit.Editor");
    	if (builderInputs.getBoolean(Constants.EnableLinkDialog, false)
    		|| builderInputs.getBoolean(Constants.EnableImageDialog, false)) {
        	requiresList.add("dijit._editor.plugins.LinkDialog");
    	}
    	
    	if (builderInputs.getBoolean(Constants.EnableFontChoice, false)
    		|| builderInputs.getBoolean(Constants.EnableFontSize, false)
    		|| builderInputs.getBoolean(Constants.EnableFontFormat, false)) {
        	requiresList.add("dijit._editor.plugins.FontChoice");
    	}

    	if (builderInputs.getBoolean(Constants.EnableTextColor, false)) {
        	requiresList.add("dijit._editor.plugins.TextColor");
    	}

		return requiresList;
    }
    
    public boolean prepareForDesignView(GenElement element, String genElementId, IXml dbgForm)
    {
        // Uses the span from handleControl, so handleControl must have run first.
        textAreaElement.setAttribute("_sampleDataSavedTag", textAreaElement.getName());
        textAreaElement.setAttribute("_sampleDataSavedText", textAreaElement.getText());
        textAreaElement.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedTag");
        
        textAreaElement.setAttribute("_genElement", genElementId);
        textAreaElement.setAttribute("_DragType", "Special");

        // Falls back to 300px when no Height input was given.
        String style = height == null ? "300px" : height;
        
        Object domainObject = element.getDomainObject();
        String id = null;
        if (domainObject instanceof PageDomainObject)
        {
            PageDomainObject pdo = (PageDomainObject)domainObject;
            IXml control = pdo.getControl();
            if (control != null)
            {
                id = control.getAttribute("name");
            }
        }
        // With no control name found, the Name input is used, then "rich_text".
        if (StringUtil.isEmpty(id))
        {
            id = builderInputs.getString(Constants.Name, "rich_text");
        }
        
        ControlHelperForDesignView.createSizedRemoveableFramedDiv(textAreaElement, id, "100%", style);
        
        return false;
    }

}
