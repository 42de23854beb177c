package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Control builder that adds the contents of a border template file to every selected page
 * location. It can also link a style sheet to each page it touches.
 */
public class PageBorderBuilder extends BaseWebAppControlBuilder
{
    /**
     * Special attribute.
     */
    private static final String BORDER_DATA_ATTRIBUTE = "border_data";
    
    public PageBorderBuilder()
    {
    }

  
    /**
     * Adds the border template content to each selected page location and,
     * if a border style file is given, links that style sheet to the page.
     *
     * @param genContext BuilderContext items
     * @param webApp WebApp items
     * @param builderCall BuilderCall items
     * @param builderInputs the attributes of the call
     */
    public void doBuilderCall(GenContext genContext,
                                 WebApp webApp,
                                 BuilderCall builderCall,
                                 BuilderInputs builderInputs,
                                 PageLocation pageLocation)
    {
        String name = builderInputs.getString(Constants.Name, "");
        String borderTemplateFile = builderInputs.getString(Constants.BorderTemplateFile, null);
        String borderStyleFile = builderInputs.getString(Constants.BorderStyleFile, null);
        // When UseTheme is set, theme values override both file inputs, and the inputs serve only
        // as the fallback defaults.
        boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);

        // Save state for methods which don't have the parameter list.
        this.genContext = genContext;
        // getAttributes reads the inputs through getBuilderInputs rather than taking a parameter.
        this.builderCall = builderCall;
        this.webApp = webApp;
        this.pageLocation = pageLocation;
        this.builderInputs = builderInputs;
        
        try
        {
            // Handle Theme values and fallback.
            if(useTheme)
            {
                borderTemplateFile = Theme.getString(webApp, name, "PageBorder_BorderTemplateFile", borderTemplateFile);
                borderStyleFile = Theme.getString(webApp, name, "PageBorder_BorderStyleFile", borderStyleFile);
            }
            
            // Get the template as a fragment.
            IXml content = getTemplateContent(name, borderTemplateFile);

            // Apply the border to the selected content blocks.
            Collection collection = pageLocation.getLocations();
            // The same content object is passed to every location. It is not cloned here.
            Iterator locations = collection.iterator();
            while(locations.hasNext())
            {
                PageLocationEntry entry = (PageLocationEntry)locations.next();
                Page page = entry.getPage();
                IXml element = entry.getLocation();
    
                // Add the fragment as a child.
                if(content != null)
                {
                    element.addChildElement(content);
                }
                
                // Add a link to the style sheet.
                if(borderStyleFile != null)
                {
                    // One StyleSheet builder call is made per location, so two locations on one
                    // page give two calls with the same name.
                    StyleSheet styleSheet = new StyleSheet(builderCall, genContext);
                    styleSheet.setName(name);
                    styleSheet.setSourceType("Link");    
                    styleSheet.setPageLocationType("Implicit");    
                    styleSheet.setPageName(page.getName());   
                    styleSheet.setExternalLocation(borderStyleFile);
                    styleSheet.invokeBuilder();                                
                }
            }
        }
        catch(Throwable ex)
        {
            // Friendly message.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getLocalizedMessage());
            // Any failure adds a level-1 message and is rethrown wrapped, which stops this builder
            // call.
            throw new WebAppRuntimeException(ex);
        }
    }


    /**
     * Reads the border template file, if one is given, and prepares its
     * content: the border data element is renamed with the builder name as
     * prefix and the configured attributes are applied by class. Returns
     * null when no template file is given.
     */
    private IXml getTemplateContent(String name, String borderTemplateFile)
      throws FileNotFoundException, IOException
    {
        // Null is returned when the template file name is empty, and then no content is added.
        IXml content = null;
        // Is a template file name present?
        if(!StringUtil.isEmpty(borderTemplateFile))
        {                      
            // Is there content?
            content = readTemplate(borderTemplateFile);            
            if(content != null)
            {
                Map attrMap = getAttributes();

                // Walk the tree renaming the border data element and applying attributes.
                XmlTreeWalker treeWalker = new XmlTreeWalker(content);
                // A do-while loop, so the root element is processed before getNext moves on.
                do
                {
                    IXml element = treeWalker.getCurrent();

                    String attr = element.getAttribute("name");
                    if(attr.equals(BORDER_DATA_ATTRIBUTE))
                    {
                        // Prefix with the builder name.
                        element.setAttribute("name", (new StringBuilder()).append(name).append("_").append(BORDER_DATA_ATTRIBUTE).toString());
                    }

                    String attrClass = element.getAttribute("class");
                    // An element is matched on its class value against the Identifier keys.
                    NameValuePair attrInfo = (NameValuePair)attrMap.get(attrClass);
                	if (attrInfo != null){
						// The attribute value replaces any existing value on the element.
						AttributeManager.setAttribute(element,
							attrInfo.getName(),
							(String)attrInfo.getValue(), "" ,
							"Replace", "Ignore");
                	}
                }
                while(treeWalker.getNext() != null);
            }
        }
        return content;
    }
    

    /**
     * Reads the template.
     */
    public static IXml readTemplate(String borderTemplateFile)
      throws FileNotFoundException, IOException
    {
        // The template path is resolved relative to the document root.
        File pageTemplate = new File(SystemProperties.getDocumentRoot(), borderTemplateFile);
        Reader reader = new FileReader(pageTemplate);
        try
        {
            // Read the xml from the page
            IXml content = XmlUtil.parseHtml(reader);        
            return content;
        }
        finally
        {
            reader.close();
        }
    }


    /**
     * Returns a map with all the attributes to be applied to elements in the
     * border content. Attributes that are pointers to page data are resolved
     * immediately.
     */
    private Map getAttributes()
    {
        // The map is keyed by Identifier, so a later entry with the same identifier replaces an
        // earlier one.
        Map attrMap = new Hashtable();
        // Get the inputs and pull the children
        IXml attributes = getBuilderInputs().getXml(Constants.Attributes, null);
        if(attributes != null)
        {
            // Loop through the children processing them
            for(IXml attr = attributes.getFirstChildElement();
                attr != null;
                attr = attr.getNextSiblingElement())
            {
                // Gather children from document
                String identifier = attr.getText("Identifier");
                String name = attr.getText("Name");
                String value = attr.getText("Value");
    
                // valid if we have an identifier AND a name
                if(!(StringUtil.isEmpty(identifier) || StringUtil.isEmpty(name)))
                {
                    // Resolve page pointers.
                    name = resolvePageIndirectReference(name, "String");
                    // Only Identifier and Name must be non-empty. Value may be empty and is still
                    // resolved and stored.
                    value = resolvePageIndirectReference(value, "String");
    
                    // Add to the map.
                    attrMap.put(identifier, new SimpleNameValuePair(name, value));
                }
            }
        }    
        return attrMap;        
    }
    
    
    /**
     * Builder constants
     */
    public interface Constants
    {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String BorderTemplateFile = "BorderTemplateFile";
        String BorderStyleFile = "BorderStyleFile";
        String UseTheme = "UseTheme";
        String Attributes = "Attributes";
    }
}
