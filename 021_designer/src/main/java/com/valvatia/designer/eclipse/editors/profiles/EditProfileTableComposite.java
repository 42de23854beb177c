/*
 * Builds the profile editing table: a left pane of entry names and prompts and a right pane with
 * one value column per profile, each pane with a fixed-height header strip above a scrolled body.
 * Overridden scroll and sash methods keep the right header aligned horizontally with the body, and
 * a listener on the body's vertical scrollbar moves the left labels with it. init runs once from
 * the constructor to create the panes; show then rebuilds labels, headers and columns, skipping
 * the rebuild when the names match the previous call.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.util.CaseInsensitiveStringComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * This composite is the main component of the profiles editor
 * page.  It will manage the entry name component, profile
 * value component, and the two scrollables.
 */

public class EditProfileTableComposite extends SashForm {
	
	/**
	 * Pixel height shared by both header strips, the header sash labels and the header scroller's
	 * minimum size.
	 */
	final int HEADER_HEIGHT = 18;
	
	ProfileSetContext context;
	EditProfileColumnComposite[] columns = new EditProfileColumnComposite[0];
	Composite labelPanel;
	ScrolledComposite scrollRight;
	ScrolledComposite scrollHeaderRight;

	public EditProfileTableComposite(Composite parent, ProfileSetContext context) {
		super(parent, SWT.HORIZONTAL);
		this.context = context;
		init();
	}
	
	void init() {
		Composite comp = new Composite(this, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		
		// The left header has the same fixed height as the right one, so the label rows start at
		// the same y as the value rows.
		Composite fauxheader = new Composite(comp, SWT.NONE);
		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		gd.heightHint = HEADER_HEIGHT;
		fauxheader.setLayoutData(gd);
		fauxheader.setLayout(new FillLayout());
		Label h = new Label(fauxheader, SWT.BORDER | SWT.SHADOW_OUT);
		h.setText(Messages.getString("EditProfileTableComposite.Entry")); //$NON-NLS-1$
		h = new Label(fauxheader, SWT.BORDER | SWT.SHADOW_OUT);
		h.setText(Messages.getString("EditProfileTableComposite.Prompt")); //$NON-NLS-1$
		
		final ScrolledComposite scrollLeft = new ScrolledComposite(comp, SWT.NONE);
		scrollLeft.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrollLeft.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Relays out the label panel when the left scroller is resized, so the rows follow
				// the new width.
				Composite comp = (Composite) scrollLeft.getContent();
				comp.layout();
			}			
		});
		scrollLeft.setExpandHorizontal(true);
		labelPanel = new Composite(scrollLeft, SWT.NONE);
		scrollLeft.setContent(labelPanel);
		labelPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		gl = new GridLayout();
		gl.marginWidth  = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		labelPanel.setLayout(gl);
		
		Composite headerAndTable = new Composite(this, SWT.NONE);
		gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		headerAndTable.setLayout(gl);
		
		scrollHeaderRight = new ScrolledComposite(headerAndTable, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = HEADER_HEIGHT;
		scrollHeaderRight.setLayoutData(gd);
		scrollHeaderRight.setExpandHorizontal(true);
		
		// Keeps the header's scroll width in step with the table's
		scrollRight = new ScrolledComposite(headerAndTable,SWT.HORIZONTAL | SWT.VERTICAL) {
			public void setMinSize(int width, int height) {
				super.setMinSize(width, height);
				// The header keeps its fixed height and only its width follows the body: a body
				// minimum of 600 by 400 gives the header 600 by 18.
				scrollHeaderRight.setMinSize(width, HEADER_HEIGHT);
			}
		};
		scrollRight.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrollRight.setExpandHorizontal(true);
		scrollRight.setExpandVertical(true);
		ScrollBar vbar = scrollRight.getVerticalBar();
		// Scrolls the label panel vertically along with the table
		vbar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Control[] ac = getChildren();
				for(int i = 0; i < ac.length; i++) {
					Composite comp = (Composite) scrollLeft.getContent();
					// Sets the label content's y to minus the scrollbar position, so scrolling the
					// body down by 120 pixels moves the labels to y = -120.
					int y = ((ScrollBar) e.getSource()).getSelection();
					comp.setLocation( comp.getLocation().x,  -y);
				}					
			}
		});
		// The left pane gets a quarter of the width and the right pane three quarters.
		setWeights(new int[]{1, 3});
	}
	
	String[] lastEntries = new String[0];
	String[] lastProfiles = new String[0];

	public void show(String[] profilenames, String[] entrynames) {
		
		// With no entry names, the first entry of the set is shown; if the set has no entries, the
		// array stays empty.
		if (entrynames.length == 0) {
			Iterator it = context.getEditableProfileSet().getEntries();
			if (it.hasNext()) {
				entrynames = new String[] {((ProfileDefEntry) it.next()).getName()};
			}
		}
		// Arrays.asList is backed by the array, so the sort also reorders the caller's array; the
		// names are then copied into a fresh array in case-insensitive order.
		List entryList = Arrays.asList( (Object[]) entrynames);
		Collections.sort(entryList, new CaseInsensitiveStringComparator());
		entrynames = new String[entryList.size()];
		int i = 0;
		for (Iterator it = entryList.iterator(); it.hasNext();) {
			entrynames[i] = it.next().toString();
			i++;
		}
		// Falls back to a single profile named Default when no profile name is given.
		if (profilenames == null || profilenames.length == 0) {
			profilenames = new String[] {"Default"}; //$NON-NLS-1$
		}
		
		// Both arrays are stored before the check, so the next call compares against this call's
		// sorted names even when this one returns early.
		boolean sameentries = Arrays.equals(entrynames, lastEntries);
		boolean sameprofiles = Arrays.equals(profilenames, lastProfiles);
		lastEntries = entrynames;
		lastProfiles = profilenames;
		if (sameentries && sameprofiles) {
			return;
		}
		
		Control[] children = labelPanel.getChildren();
		for (int j = 0; j < children.length; j++) {
			children[j].dispose();
		}
		Map labels = createLabels(entrynames);
		ScrolledComposite sc = (ScrolledComposite) labelPanel.getParent();
		Control c = sc.getContent();
		// Moves the label content back to the top for the new rows.
		c.setLocation(c.getLocation().x, 0);
		
		// The old sash composites in both right scrollers are disposed before createRightSide
		// builds new ones.
		children = scrollRight.getChildren();
		for (i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		children = scrollHeaderRight.getChildren();
		for (i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		createRightSide(labels, entrynames, profilenames);
		labelPanel.pack();
		labelPanel.layout();
	}

	/**
	 * Creates one read-only row per entry holding its name and its prompt, and returns the rows
	 * keyed by entry name so the value columns can match their heights; an entry missing from the
	 * set gets an empty prompt.
	 */
	Map createLabels(String[] entrynames) {
		Map labelMap = new HashMap();
		for (int i = 0; i < entrynames.length; i++) {
			ProfileDefEntry entry = context.getEditableProfileSet().getEntry(entrynames[i]);
			Composite row = new Composite(labelPanel, SWT.NONE);
			GridData hdata = new GridData(GridData.FILL_HORIZONTAL);
			row.setLayout(new FillLayout());
			Text name = new Text(row, SWT.BORDER);
			name.setText(entrynames[i]);
			name.setEditable(false);
			row.setLayoutData(hdata);
			labelMap.put(entrynames[i], row);
			Text prompt = new Text(row, SWT.BORDER);
			prompt.setEditable(false);
			if (entry != null) {
				prompt.setText(entry.getUIPrompt());
			}
		   }
		return labelMap;
	}

	void createRightSide(Map labels, String[] entrynames, String[] profilenames) {
		final SashColumnsComposite scrollableHeaderSash = new SashColumnsComposite(scrollHeaderRight,SWT.NONE);
		scrollHeaderRight.setContent(scrollableHeaderSash);
		// Moves the header sash along with the scrolled table
		final SashColumnsComposite scrollablesash = new SashColumnsComposite(scrollRight,SWT.NONE) {
			public void setLocation(int x, int y) {
				super.setLocation(x,y);
				// Only x is passed on, so the header follows horizontal scrolling but never moves
				// vertically.
				scrollableHeaderSash.setLocation(x,0);
			}
			public void setBounds(int x, int y, int w, int h) {
				super.setBounds(x,y,w,h);
				scrollableHeaderSash.setBounds(x,0,w,HEADER_HEIGHT);
			}
		};
		scrollRight.setContent(scrollablesash);
		createEditorColumns(labels, scrollableHeaderSash, scrollablesash, profilenames, entrynames);
		scrollableHeaderSash.pack();
		scrollableHeaderSash.layout();
		scrollablesash.pack();
		scrollablesash.layout();
		// The body's preferred size becomes its minimum scroll size, and the header gets the same
		// width with the header height.
		Point size = scrollablesash.computeSize(-1,-1);
		scrollRight.setMinSize(size);
		size.y = HEADER_HEIGHT;
		scrollHeaderRight.setMinSize(size);
	}

	/**
	 * Lays the columns out in a grid with one cell per profile name; each non-null name gets a
	 * value column, a header label as wide as that column and a sash, and null names are skipped.
	 * For names {A, null, B} the array has three slots, slots 0 and 1 are filled and slot 2 stays
	 * null.
	 */
	void createEditorColumns(Map labels, SashColumnsComposite headerSash, SashColumnsComposite parent, String[] profilenames, String[] entrynames) {
		int cols = profilenames.length;
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.numColumns = cols;
		parent.setLayout(gl);
		columns = new EditProfileColumnComposite[cols];
		for (int i = 0, j = 0; j < cols; j++) {
			if (profilenames[j] != null ) {
				columns[i] = new EditProfileColumnComposite(parent, context, labels, profilenames[j], entrynames);
				Label header = new Label(headerSash, SWT.DRAG | SWT.BORDER | SWT.CENTER);
				header.setText(profilenames[j]);
				header.setSize(columns[i].getSize().x, HEADER_HEIGHT);
				Sash hs = headerSash.addSash();
				// The sash created in the header composite is also handed to the body composite.
				parent.addSash(hs);
				i++;
			}
		}
	}


}
