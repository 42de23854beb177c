package com.valvatia.designer.builders;

import com.valvatia.designer.eclipse.composites.collapsible.AbstractSectionForm;
import com.valvatia.designer.eclipse.composites.collapsible.FormSection;
import com.valvatia.designer.eclipse.composites.collapsible.FormWidgetFactory;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A BuilderInputGroupFormSection represents a logical grouping of BuilderCall inputs. Each
 * BuilderInputGroupFormSection can be collapsed and expanded and has a name and a description.
 */
public class BuilderInputGroupFormSection extends FormSection {
	private FormWidgetFactory factory;
	private BuilderInputGroupContext context;
	
	
	
	/**
	 * Constructor
	 */
	public BuilderInputGroupFormSection(FormWidgetFactory factory, BuilderInputGroupContext context) {
		super();

		this.factory = factory;
		this.context = context;

		// Header settings are read from the context once, here.
		this.setHeaderText(context.getName());
		this.setDescription(context.getDescription());
		this.setAddSeparator(context.isAddSeperator());
		this.setCollapsable(context.isCollapsable());
		this.setCollapsed(context.isCollapsed());
	}


	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.composites.collapsible.FormSection#createClient(org.eclipse.swt.widgets.Composite, com.valvatia.designer.eclipse.composites.collapsible.FormWidgetFactory)
	 */
	public Composite createClient(Composite parent, FormWidgetFactory factory) {	
		Composite container = factory.createComposite(parent);
			    
		OrderedLayout ol = new OrderedLayout();
		ol.verticalSpacing = 5;
		ol.marginHeight = 0;
		ol.marginWidth = 0;
		container.setLayout(ol);
			
		// FILL_HORIZONTAL lets the client span the full width of the section.
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Drops the references to the factory and context once the client widget is disposed, so
		// the section no longer keeps them reachable.
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Qualified with the outer class because the createClient parameter named factory
				// hides the field here.
				BuilderInputGroupFormSection.this.factory = null;
				context = null;
			}
		});
	    
		return container;
	}
	
	/**
	 * This method overrides its superclass and reverses the collapsed
	 * state of the BuilderInputGroupFormSection. In addition to what
	 * its superclass does, it also tells the BuilderCallEditor owned
	 * by the BuilderInputGroupContext to update its scrolled composite
	 * and then makes this section's control visible in it.
	 */
	protected void reflow() {
		super.reflow();
		// Runs after super.reflow and flips the context's flag, so the context mirrors the
		// section's new state.
		context.setCollapsed(!context.isCollapsed());
		
		// The scrolled composite is refreshed first so that ensureVisible scrolls against the new
		// layout.
		ScrolledComposite scrolly  = context.getBuilderCallEditor().updateScrolledComposite();
				
		AbstractSectionForm.ensureVisible(scrolly, getControl());
	}
}
