/*
 * Builds one input row: an optional prompt label, an optional profile button, and the editor
 * widget that WidgetFactory returns, all in a GridLayout that starts with one column and gains one
 * for each optional part. When the entity's profile type is not 0, the button opens
 * ProfileEnableDialog. The chosen "set:entry" string is stored on the entity, the widget is reset
 * and its listeners are notified, and updateProfilingUI then switches the button image, a
 * small-font entry label with its spacers, and the widget's read-only state. Label and button are
 * created before the widget, and the entry label after it, so the grid places them in that order.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.WidgetFactory;
import com.valvatia.designer.builders.widgets.composites.VisibleChildrenComposite;
import com.valvatia.designer.dialogs.profileenable.ProfileEnableDialog;
import com.valvatia.designer.dialogs.profileenable.ProfileEnableDialogContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ProfileableEntityComposite extends VisibleChildrenComposite {
	private static final String IMAGE_PROFILED = "profile_enabled.gif";
	private static final String IMAGE_NOT_PROFILED = "not_profile_enabled.gif";

	/**
	 * Created only in addProfileEntryLabel and disposed by the dispose listener, because this
	 * composite owns it.
	 */
	private Font tinyFont;
	
	/**
	 * Package-visible so ProfileButtonSelectionListener can reset it and notify its listeners.
	 */
	IBuilderWidget widget;
	Label label = null;
	private ProfileableEntityCompositeContext context;
	private Button profilingButton = null;
	
	/**
	 * Null whenever the profile type is 0, as are both spacers.
	 */
	Label profileEntryLabel;
	private Label profileEntryLabelSpacer1 = null;
	private Label profileEntryLabelSpacer2 = null;
	
	public ProfileableEntityComposite(Composite parent, int style, ProfileableEntityCompositeContext context) {
		super(parent, style);

		this.context = context;

		// Starts with one column for the widget; createInputLabel and addProfileButton each add
		// one, so a row with both holds three.
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 3;
		gl.marginHeight = 2;
		gl.marginWidth = 0;
		this.setLayout(gl);

		this.setBackground(parent.getBackground());

		String labelText = context.getProfileableEntity().getPrompt();
		// A null or empty prompt leaves out the label and its column, and addProfileEntryLabel
		// then also skips the second spacer.
		if (labelText != null && !labelText.equals(""))
			createInputLabel(labelText);

		// create profile button
		if (context.getProfileableEntity().getProfileType() != 0)
			addProfileButton();

		// create the widget for this composite
		Map args = null;
		// Only dynamic input definitions supply an argument map; for any other entity the widget
		// gets null.
		if (context.getProfileableEntity() instanceof DynamicBuilderInputDefinition) {
			args = ((DynamicBuilderInputDefinition) context.getProfileableEntity()).getArguments();
		}
		BuilderWidgetContext widgetContext = new BuilderWidgetContext(this, context.getWidgetClassName(), context.getProfileableEntity(), context.getModelContext(), args, context.getBuilderCall());
		widget = WidgetFactory.getWidget(widgetContext);
		
		// The redraw listener is added only when the context carries an editor.
		if (widget instanceof BuilderCallEditorRedrawRequester) {
			BuilderCallEditor bce = context.getBuilderCallEditor();
			if (bce != null)
				((BuilderCallEditorRedrawRequester)widget).addBuilderCallEditorRedrawListener(bce);		
		}

		// setTabList accepts only direct children of this composite, so the tab order is set only
		// when the widget's control sits directly in this row.
		if (profilingButton != null && widget.getControl() != null && widget.getControl().getParent() == this) {
			setTabList(new Control[] { profilingButton, widget.getControl() });
		}

		// give the widget a default layout
		if (widget.getControl().getLayoutData() == null) {
			// Default for widgets that set no layout data: fill the row horizontally with a 200
			// pixel width hint.
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = 200;
			widget.getControl().setLayoutData(gd);
		}

		// force the widget to have a vertical alignment of 1 so the label
		// is aligned to the top
		GridData gd = (GridData) widget.getControl().getLayoutData();
		// The cast above assumes that any layout data the widget set itself is GridData; other
		// layout data would throw ClassCastException.
		gd.verticalAlignment = 1;

		// add change listeners to the widget
		if (context.getChangeListeners() != null) {
			List changeListeners = context.getChangeListeners();
			Iterator i = changeListeners.iterator();
			while (i.hasNext()) {
				widget.addBuilderWidgetChangedListener((BuilderWidgetChangedListener) i.next());
			}
		}

		if (context.getVisibilityHandler() != null) {
			widget.getControl().addFocusListener(context.getVisibilityHandler());
		}
		
		// Matched by the removal in the dispose listener, so the handler stops calling this widget
		// once it is disposed.
		context.getEventHandler().addBuilderCallEditorActionListener(widget);
		
		// Created after the widget so the spacers and entry label start a new grid row. With label
		// and button (three columns) the entry label falls under the widget; with the button alone
		// (two columns) it also lands under the widget.
		if (context.getProfileableEntity().getProfileType() != 0)
			addProfileEntryLabel();
		
		// Brings the button image and read-only state into line with any profile entry the entity
		// already has.
		updateProfilingUI();

		// A click on the empty background moves focus to this composite.
		this.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				setFocus();
			}
		});
		
		//  Cleanup the font we create
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (tinyFont != null)
					tinyFont.dispose();
				ProfileableEntityComposite.this.context.getEventHandler().removeBuilderCallEditorActionListener(widget);				
			}
		});
	}

	/**
	 * Sets the text of this composite's label, if it has one.
	 * <p>
	 * Required inputs get a trailing " *".
	 * </p>
	 */
	public void setLabelText(String text) {
		// Without a label this does nothing.
		if (label != null) {
			if (text == null) {
				text = "";
			}
			// The required marker is added only if it is missing, so repeated calls do not double
			// it; a required "Name" becomes "Name *: ".
			if (context.getProfileableEntity().isRequired() && !text.endsWith(" *"))
				text += " *";
			label.setText(text + ": ");
		}
	}

	private void createInputLabel(String labelText) {
		GridLayout gl = (GridLayout) this.getLayout();
		gl.numColumns++;
		label = new Label(this, SWT.LEFT | SWT.WRAP);
		setLabelText(labelText);
		label.setBackground(this.getBackground());

		// set tool tip text
		String toolTip = context.getProfileableEntity().getHelpText();
		// Falls back to the prompt when there is no help text.
		if (toolTip == null || toolTip.length() == 0)
			toolTip = labelText;
		label.setToolTipText(toolTip);

		// create grid data for this
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.verticalAlignment = 1;
		label.setLayoutData(gd);
		label.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				label.getParent().setFocus();
			}
		});
	}
	
	/**
	 * Both images are loaded into the registry here, so updateProfilingUI can fetch either one
	 * later.
	 */
	private void addProfileButton() {

		// make sure our images are in the registry
		getImageAndRegister(IMAGE_PROFILED);
		getImageAndRegister(IMAGE_NOT_PROFILED);

		// update layout manager and add button
		GridLayout gl = (GridLayout) this.getLayout();
		gl.numColumns++;
		profilingButton = new Button(this, SWT.PUSH);
		GridData gd = new GridData();
		gd.widthHint = 20;
		gd.heightHint = 22;
		gd.verticalAlignment = 1;
		profilingButton.setLayoutData(gd);
		// Starts as not profiled; the updateProfilingUI call at the end of the constructor
		// corrects this.
		profilingButton.setImage(ImageUtil.getImageFromRegistry(IMAGE_NOT_PROFILED));
		profilingButton.addSelectionListener(new ProfileButtonSelectionListener(this));
		if (context.getVisibilityHandler() != null) {
			profilingButton.addFocusListener(context.getVisibilityHandler());
		}
	}
	
	private void addProfileEntryLabel() {
		// Copies the first FontData of the system font at height 8; the resulting font is owned by
		// this composite.
		FontData fd = this.getDisplay().getSystemFont().getFontData()[0];
		fd.setHeight(8);
		tinyFont = new Font(this.getDisplay(), fd);
		
		profileEntryLabelSpacer1 = new Label(this, SWT.LEFT);
		profileEntryLabelSpacer1.setFont(tinyFont);
		profileEntryLabelSpacer1.setVisible(false);
		
		// The second spacer is needed only when the label column exists, so the entry label always
		// lines up under the widget's column.
		if (label != null) {
			profileEntryLabelSpacer2 = new Label(this, SWT.LEFT);
			profileEntryLabelSpacer2.setFont(tinyFont);
			profileEntryLabelSpacer2.setVisible(false);
		}
			
		profileEntryLabel = new Label(this, SWT.LEFT);
		profileEntryLabel.setText("");		
		profileEntryLabel.setBackground(this.getBackground());
		
		// initially hidden
		profileEntryLabel.setVisible(false);
		
		profileEntryLabel.setFont(tinyFont);
		profileEntryLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				profileEntryLabel.getParent().setFocus();
			}
		});
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize(wHint, hHint, changed);
	}
	
	/**
	 * Returns early for type 0 because the button and entry labels were never created; for other
	 * types it relies on the constructor having created them.
	 */
	public void updateProfilingUI() {
		if (context.getProfileableEntity().getProfileType() == 0)
			return;
		
		String profileString = context.getProfileableEntity().getProfileEntry();
		// With no entry the input is not profiled: the labels are hidden and the widget becomes
		// editable again.
		if (profileString == null || profileString.equals("")) {
			profilingButton.setImage(ImageUtil.getImageFromRegistry(IMAGE_NOT_PROFILED));
			profileEntryLabel.setVisible(false);
			profileEntryLabelSpacer1.setVisible(false);
			if (profileEntryLabelSpacer2 != null)
			    profileEntryLabelSpacer2.setVisible(false);
			widget.setReadOnly(false);

		} else {
			// With an entry the widget becomes read-only and the entry text is shown under it.
			profilingButton.setImage(ImageUtil.getImageFromRegistry(IMAGE_PROFILED));
			profileEntryLabel.setText(profileString);
			profileEntryLabel.setVisible(true);
			profileEntryLabelSpacer1.setVisible(true);
			if (profileEntryLabelSpacer2 != null)
			    profileEntryLabelSpacer2.setVisible(true);
			widget.setReadOnly(true);
		}			
	}
	
	
	/**
	 * Loads the image from ImageUtil and registers it only when the registry does not hold it yet.
	 */
	private Image getImageAndRegister(String name) {
		Image image = ImageUtil.getImageFromRegistry(name);
		if (image == null) {
			image = ImageUtil.getImage(name);
			ImageUtil.addImageToRegistry(name, image);
		}
		return image;
	}

	static class ProfileButtonSelectionListener extends SelectionAdapter {
		final ProfileableEntityCompositeContext myContext;
		final ProfileableEntityComposite composite;

		ProfileButtonSelectionListener(ProfileableEntityComposite composite) {
			super();
			this.composite = composite;
			// The context is captured once, when the listener is created.
			this.myContext = this.composite.context;
		}
	
		public void widgetSelected(SelectionEvent e) {
	
			// create action handler 
			ProfileEnableDialog.ActionHandler actionHandler = new ProfileEnableDialog.ActionHandler() {
	
				// Unless both names are given, the entry is cleared.
				public void ok(String profileSetName, String profileEntryName) {
					
					if (profileSetName != null && profileEntryName != null) {
						// Adding a char to a String appends it, so this gives "set:entry".
						String profileString = profileSetName + ':' + profileEntryName;
						myContext.getProfileableEntity().setProfileEntry(profileString);
					} else
						myContext.getProfileableEntity().setProfileEntry(null);
	
					
					// force reload of data with new entry
					composite.widget.resetData();
					
					// notify listeners 
					composite.widget.notifyAllListeners(new BuilderWidgetChangedEvent(composite.widget, BuilderWidgetChangedEvent.CHANGED));
					
					// The UI is updated before relayout so the sizes reflect the new visibility of
					// the labels.
					composite.updateProfilingUI();
					composite.relayout();
				}
	
				public void cancel() {
				}
	
			};
			
			ProfileableEntity pEntity = myContext.getProfileableEntity();
			String profileString = pEntity.getProfileEntry();
			String profileSet = null, profileEntry = null;
			// Splits on ':': "Retail:West" gives set "Retail" and entry "West". StringTokenizer
			// skips empty tokens, so ":West" gives set "West" and no entry, and any third part is
			// ignored.
			if (profileString != null && !profileString.equals("")) {
				StringTokenizer toks = new StringTokenizer(profileString, ":");
				if (toks.hasMoreTokens())
					profileSet = toks.nextToken();
				if (toks.hasMoreTokens())
					profileEntry = toks.nextToken();
			}
			
			// The dialog receives the current set and entry; only the handler's ok callback
			// changes the entity.
			ProfileEnableDialog ped = new ProfileEnableDialog(composite.getShell(), new ProfileEnableDialogContext(myContext.getModelContext(), actionHandler, pEntity, profileSet, profileEntry, myContext.getBuilderDefID()));
			ped.open();
		}
	}
	
	/**
	 * Uses the context's editor, or else the nearest BuilderCallEditor ancestor; if neither
	 * exists, nothing is redrawn.
	 */
	public void relayout() {
		BuilderCallEditor editor = this.context.getBuilderCallEditor();
		if (editor == null) {
			Composite c = this;
			// Each pass moves to the parent before testing it, so this composite itself is never
			// checked.
			while (c != null) {
				c = c.getParent();
				if (c instanceof BuilderCallEditor) {
					editor = (BuilderCallEditor) c;
					break;
				}
			}
		}
		
		if (editor != null)
			editor.updateScrolledComposite();
	}
	
	public ProfileableEntityCompositeContext getContext() {
		return context;
	}
	public Label getLabel() {
		return label;
	}
	public IBuilderWidget getWidget() {
		return widget;
	}
	public Button getProfilingButton() {
		return profilingButton;
	}

}
