/*
 * Adds data layout builder calls from the designer palette. getPaletteEntries offers one entry per
 * eligible template. Choosing an entry runs addItem, which opens the builder dialog with a
 * DataUpdater that prefills the call. The updater points SingleField at the container of the
 * element dropped on, names the call after that page, and sets TemplateFile to the entry's id.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.DefaultLayoutProcessor;
import com.valvatia.builders.webapp.methods.LayoutProcessor;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutoLayoutListener;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BaseAddFromPaletteListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DataLayoutListenener extends BaseAddFromPaletteListener {

    private static final String LAYOUT_TOOLS = Messages.getString("DataLayoutListener.Label"); //$NON-NLS-1$
    private static final String LIST_LAYOUT_TOOLS = Messages.getString("DataLayoutListener.ListLabel"); //$NON-NLS-1$
    private static final String NAME = Messages.getString("DataLayoutListener.Name"); //$NON-NLS-1$
    private static final String COMMA = ","; //$NON-NLS-1$

    /**
     * Holds the template id of the chosen palette entry and writes it into the new call's inputs.
     */
    public class DataUpdater implements IDesigner.BuilderCallUpdater{

        private String id;

		public DataUpdater(String id) {
			super();
			this.id = id;
		}

		@Override
		public void update(BuilderCall builderCall, GenElement modifiee) {
			BuilderInputs inputs = builderCall.getBuilderInputs();
			
			// A non-container target is replaced by its parent container. When no page element
			// maps to modifiee, only TemplateFile is set.
			Element element = PageAutoLayoutListener.getPAElement(modifiee);
			if (element != null) {
				Container container = null;
				if (element instanceof Container) {
					container = (Container) element;
				}
				else {
					container = element.getParent();
				}
				if (container != null) {
					inputs.setString("SingleField", AutomationHelper.buildSelector(container));
				}
				
				inputs.setString("Name", element.getPage().getName()
								+ NAME);
			}
			
			
			inputs.setString("TemplateFile", id);
		}
    	
    }
    
	public boolean addItem(String id, GenElement genEl, int x, int y) {

		IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
		
		designer.insertBuilderCallUsingDialog(builderDef, updater,
				genEl, null);
		
		return true;
	}
	
	public AddFromPaletteEntryInfo[] getPaletteEntries() {
		
		// An id matches only when this property contains it with a comma on each side. For
		// example, ",list,grid," matches template id grid, but "list,grid" does not.
		String paletteTemplateIds = BSConfig.getProperty(
		"valvatia.dataLayoutPaletteIDs", "");
		
		ArrayList<AddFromPaletteEntryInfo> entries = new ArrayList<AddFromPaletteEntryInfo>();
		Map<String, String> templates = DefaultLayoutProcessor.getTemplates();
		Iterator<String> iterator = templates.keySet().iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			LayoutProcessor lp = DefaultLayoutProcessor
					.getLayoutProcessor(id, true);
			StringBuffer commaId = new StringBuffer(COMMA + lp
					.getMetadata().get("data-template-id") + COMMA);
			// With the property empty, only templates with an empty type are offered, under the
			// list label. With it set, listed templates of any type are offered: those with no
			// type under the list label, the rest under the layout label.
			if (paletteTemplateIds.length() == 0 && lp.getType().length() == 0) {
				entries.add(new AddFromPaletteEntryInfo("Page", id, lp.getName(), lp
						.getDescription(), "layoutGeneral",
						LIST_LAYOUT_TOOLS, getDomainNames(), this));
			}
			else if (paletteTemplateIds.contains(commaId.toString())) {
				if (lp.getType().length() == 0) {
					entries.add(new AddFromPaletteEntryInfo("Page", id, lp.getName(), lp
							.getDescription(), "layoutGeneral",
							LIST_LAYOUT_TOOLS, getDomainNames(), this));
				} else {
					entries.add(new AddFromPaletteEntryInfo("Page", id, lp.getName(), lp
							.getDescription(), "layoutGeneral",
							LAYOUT_TOOLS, getDomainNames(), this));
				}				
			}
		}
				
		return entries
				.toArray(new AddFromPaletteEntryInfo[entries.size()]);
		
	}

	
	/**
	 * addItem gets its updater from here, so an override can supply a different updater.
	 */
	public IDesigner.BuilderCallUpdater createUpdater(String id, GenElement genEl, int x, int y) {
		return new DataUpdater(id);
	}
}
