/*
 * Records alternate HTML element names on the page-automation leaves of a named page.
 * doBuilderCall resolves the page's content tree, indexes its leaves by name, and then, for each
 * mapping entry, sets the matching leaf's alternate page match to the given HTML element. It
 * returns without changes when the page input, the mapping or the page's content container is
 * missing.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

public class FieldMapper implements PageAutomationBuilder
{

    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
    {
		WebApp webApp = helper.getWebApp();
	    String page = builderInputs.getString("Page", null);
	    IXml mapping = builderInputs.getXml("Mapping", null);
	    if (page == null || mapping == null) {
	      return;
	    }

		Page webPage = webApp.getPage(page);
		Container container = AutomationHelper.getPageReference(webPage);
	
		if (container == null) {
		  return;
		}

		// Leaves are indexed once, so each mapping entry costs one map lookup.
		Map<String, Leaf> leafMap = createLeafMap(container);
			
	    for (IXml node = mapping.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) 
		{
	      String fieldName = node.getText("Field");
	      String htmlElement = node.getText("htmlElement");
	      // Entries with a blank field or element are skipped, as are entries that map a field to
	      // its own name; a field with no matching leaf is ignored.
	      if (fieldName != null && fieldName.length() != 0 && htmlElement != null && htmlElement.length() != 0 && !fieldName.equals(htmlElement)) 
		  {		
			Leaf leaf = leafMap.get(fieldName);
			if (leaf != null)
			{
				leaf.setAlternatePageMatch(htmlElement);
			}	
	      }
	    }
									
    }
    
    /**
     * Walks the whole content tree; when two leaves share a name, the one visited last replaces
     * the earlier in the map.
     */
    private Map<String, Leaf> createLeafMap(Container container) 
	{
		Map<String, Leaf> result = new HashMap<String, Leaf>();
		ContentTreeWalker walker = new ContentTreeWalker(container);
		while (walker.hasNext()) {
			Element next = walker.next();
			if (next instanceof Leaf) {
				String name = next.getName();
				result.put(name, (Leaf) next);
			}
      	}
      	return result;
    }    
    
	public interface Constants extends com.valvatia.builders.webapp.pageautomation.api.FieldMapper.BuilderStaticValues
	{
	
	}	

}
