/*
 * Shows the selected generation element in a one-column panel: a collapsible properties area above
 * a view built by a viewer that the factory picks for the element's domain object. A toggle
 * control carries the element's name. Pressing it flips showProperties, hides or shows the
 * properties composite, refills it when shown, and re-lays out the top panel. setGenElement
 * disposes the previous view, asks the factory for a viewer, fills the properties area from the
 * viewer's explicit, general and optional properties, and then builds the viewer's own control.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.editors.domainObjects.DomainObjectViewer;
import com.valvatia.designer.eclipse.editors.domainObjects.DomainObjectViewerFactory;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.GenElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GenElementPage extends org.eclipse.swt.widgets.Composite {

	/**
	 * Holds the properties area; fillInPropertiesComp disposes all its children and rebuilds them
	 * on each refill.
	 */
	Composite viewPropertiesComp;
	private Composite viewComp;
	private Composite topPanel;  // a vertical stack of the components

	DomainObjectViewer viewer;
	ToggleTextControl hideshow;
	Color colorActive;

	/**
	 * Starts true and flips on each toggle press; while it is false, setGenElement skips the
	 * refill of the properties area.
	 */
	boolean showProperties = true;

	final ModelContext modelContext;
	GenElement lastGenElement;

	/**
	 * Builds the top panel with the toggle row and the properties area, then adds the no-element
	 * placeholder; no view exists until setGenElement is called.
	 */
	public GenElementPage(Composite parent, ModelContext modelContext) {
		super(parent, SWT.NONE);
		this.modelContext = modelContext;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_BOTH));

		topPanel = new Composite(this, SWT.NONE);
		topPanel.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		topPanel.setLayout(gl);

		Composite buttonAndTitle = new Composite(topPanel, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonAndTitle.setLayout(gl);
		buttonAndTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		hideshow = new ToggleTextControl(buttonAndTitle, SWT.PUSH);
		GridData gdTwisty = new GridData();
		hideshow.setLayoutData(gdTwisty);
		colorActive = hideshow.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		hideshow.setActiveDecorationColor(colorActive);
		hideshow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The tooltip names what the next press will do: while properties are shown it
				// offers "show" only after this press hides them, and the reverse.
				if (showProperties) {
					hideshow.setToolTipText(Messages.getString("GenElementPage.show")); //$NON-NLS-1$
				} else {
					hideshow.setToolTipText(Messages.getString("GenElementPage.hide")); //$NON-NLS-1$
				}
				showProperties = !showProperties;
				viewPropertiesComp.setVisible(showProperties);
				// Content may be stale when showing again, because setGenElement does not refill
				// while hidden, so it is rebuilt for the current viewer.
				if (showProperties && viewer != null && viewer.showPropertiesSection()) {
					fillInPropertiesComp(viewer);
				}
				reflowPropertiesPanel();
			}
		});

		createViewPropertiesComp();

		removeGenElement();
	}

	/**
	 * Turns redraw off on the top panel and its parent, lays both out, then turns redraw back on,
	 * so the changed size of the properties area appears in one repaint.
	 */
	protected void reflowPropertiesPanel() {
			Composite control = topPanel;
			control.setRedraw(false);
			control.getParent().setRedraw(false);
			control.layout(true);
			control.getParent().layout(true);
			control.setRedraw(true);
			control.getParent().setRedraw(true);
	}

	/**
	 * Adds a read-only placeholder to the properties area without clearing earlier children; the
	 * next refill disposes it along with the rest.
	 */
	public void removeGenElement() {
		final Text noElementSelected = new Text(viewPropertiesComp, SWT.SINGLE);
		noElementSelected.setEditable(false);
		noElementSelected.setText(Messages.getString("GenElementPage.No_Element_Selected")); //$NON-NLS-1$
	}

	public void setGenElement(GenElement genElement) {

		// Repeating the same non-null element keeps the current view; null always goes on, so each
		// null call rebuilds the empty state.
		if (genElement != null && genElement == lastGenElement) {
			return;
		}
		lastGenElement = genElement;

		// Only the previous viewer's control is disposed here, and the title is blanked until a
		// new name is set.
		if (viewComp != null) {
			 viewComp.dispose();
		}
		if (hideshow != null) {
			hideshow.setText("");
		}

		Object domainObject = null;
		if (genElement != null) {
			domainObject = genElement.getDomainObject();
		}
		// With no element the factory gets a null domain object; if it returns no viewer, no view
		// is built and only layout runs.
		viewer = DomainObjectViewerFactory.getInstance().getViewer(domainObject, this, modelContext);
		Runnable postLayout = null;
    if (viewer != null) {

    	if (viewer.showPropertiesSection()) {

				String name = viewer.getName();
				// The title falls back from the viewer's name to the element's name to an empty
				// string.
				if (name == null) {
					name = genElement.getName();
				}
				if (name == null) {
					name = "";
				}
				hideshow.setText(name);

				if (showProperties) {
					fillInPropertiesComp(viewer);
				}
				hideshow.setEnabled(true);
    	} else {
    		hideshow.setEnabled(false);
    	}

			// Kept in viewComp so the next setGenElement can dispose it.
			viewComp = viewer.createControl();

			postLayout = viewer.getPostLayoutRunnable();
    }
		
		// The post-layout runnable runs after layout() so it sees the sizes of the newly built
		// view.
		layout();
		if (postLayout != null) {
			postLayout.run();
		}
	}

	/**
	 * Rebuilds the properties area in a fixed order: explicit properties as a two-column
	 * name/value grid, general properties in a titled group, the viewer's optional widgets, then a
	 * closing label.
	 */
	private void fillInPropertiesComp( DomainObjectViewer viewer) {

		Control[] children = viewPropertiesComp.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}

		GridData gd;

		// get viewer to fill in explicitly added widgets
		HashMap properties = viewer.getExplicitProperties();
		// The explicit grid is created only when the map has at least one entry.
		if (properties != null && properties.entrySet().iterator().hasNext()) {
			Composite expPropComp = new Composite(viewPropertiesComp, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginHeight = 2;
			layout.marginWidth = 5;
			expPropComp.setLayout(layout);
			expPropComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Iterator propIter = properties.entrySet().iterator();
			while (propIter.hasNext()) {
				Map.Entry entry = (Map.Entry) propIter.next();

				String property = (String) entry.getKey();
				Text prop = new Text(expPropComp, SWT.SINGLE);
				prop.setEditable(false);
				prop.setText(property + ": ");
				gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
				prop.setLayoutData(gd);

				String value = (String) entry.getValue();
				Text propValue = new Text(expPropComp, SWT.MULTI | SWT.WRAP);
				propValue.setEditable(false);
				propValue.setText(value);

				// TODO: tune up preferred size
				Point pt = propValue.computeSize(250, -1, true);

				// The value's size is computed for a 250-pixel width with wrapping, and the result
				// is pinned as the width and height hints so the wrapped text keeps that shape in
				// the grid.
				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.widthHint = pt.x;
				gd.heightHint = pt.y;
				propValue.setLayoutData(gd);

				viewPropertiesComp.pack(true);
			}
		}

		// fill in general properties collected from domain objects
		properties = viewer.getGeneralProperties();
		if (properties != null && !properties.isEmpty()) {
			Group propGroup = new Group(viewPropertiesComp, SWT.SHADOW_ETCHED_IN);
			propGroup.setText(Messages.getString("GenElementPage.Properties")); //$NON-NLS-1$
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			propGroup.setLayout(layout);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			propGroup.setLayoutData(gd);

			Iterator propIter = properties.entrySet().iterator();

			while (propIter.hasNext()) {
				Map.Entry entry = (Map.Entry) propIter.next();

				String property = (String) entry.getKey();
				Object vObj = entry.getValue();
				// Non-string values show as blank, for example an Integer 5 under key "size"
				// displays as "size: ".
				String value = "";
				if (vObj instanceof String) {
					value = (String) vObj;
				}

				Text t = new Text(propGroup, SWT.SINGLE);
				t.setEditable(false);
				t.setText(property + ": " + value);
			}
		}

 		// add optional properties
 		viewer.drawOptionalProperties( viewPropertiesComp );

		Label l = new Label(viewPropertiesComp, SWT.NONE);
		l.setText(Messages.getString("GenElementPage.data_generated_by_builders_not_directly_editable")); //$NON-NLS-1$
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		l.setLayoutData(gd);

		// Both composites are packed so their preferred sizes fit the new content before the
		// caller lays out.
		viewPropertiesComp.pack();
		topPanel.pack();
		
	}

	private void createViewPropertiesComp() {
		// collapses to zero size while hidden
		viewPropertiesComp = new Composite(topPanel, SWT.NONE) {
			// The zero size takes effect only on the next layout, which is why the toggle handler
			// calls reflowPropertiesPanel after changing visibility.
			public Point computeSize(int wHint, int hHint, boolean changed) {
				if (getVisible())
					return super.computeSize(wHint, hHint, changed);
				else
					return new Point(0, 0);
			}
		};
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 2;
		gridLayout.marginWidth = 2;
		viewPropertiesComp.setLayout(gridLayout);
		viewPropertiesComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}
