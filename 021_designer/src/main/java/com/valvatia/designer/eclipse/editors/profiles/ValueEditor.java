/*
 * Builds one bordered SWT cell that edits a single named entry of a single profile, picking the
 * widget kind from the entry's UI type in the profile definition. Each widget sits behind a
 * SelectionAbstractor, so the loading, refresh, revert and enable logic can read, write and lock
 * every kind the same way. User edits go out through ValueChangedListener, and lock toggles go out
 * through AttributeChangedListener. The editor also observes the ProfileSetContext, reloading the
 * widget and its lock, revert and read-only state on model events. It stops observing when its
 * entry is deleted or its composite is disposed.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.EditText;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ValueEditor implements Observer {
	private static final String TRUE = Messages
			.getString("ValueEditor.true"); //$NON-NLS-1$

	private static final String FALSE = Messages
			.getString("ValueEditor.false"); //$NON-NLS-1$

	/**
	 * Shared model; it supplies the profile set and receives observer registration, save flags and
	 * the observer removal done on dispose.
	 */
	ProfileSetContext context;

	/**
	 * Not final: update() rewrites it when the context reports a rename of this profile, so
	 * lookups follow the new name.
	 */
	String profilename;
	/**
	 * True when the profile is named "Default"; such a profile never gets a working revert button.
	 * It is recomputed on every rename.
	 */
	private boolean isDefault=false;
	String entryname;

	Composite composite;

	ValueChangedListener valuelistener;

	AttributeChangedListener attriblistener;

	Button lock;

	private Button revert;

	private Button texteditor=null;

	/**
	 * While true, widget listeners do not call valuelistener, so values pushed in by code are not
	 * echoed back as user edits.
	 */
	boolean ignoreChangeEvents = false;
	
	/**
	 * Stays null when the entry is missing from the profile definition; lock and revert are then
	 * never created either.
	 */
	SelectionAbstractor selector;

	/**
	 * Icon base names. The code indexes them as 0 locked, 1 unlocked and 3 revert.
	 */
	static String [] imagenames = {"locked","unlocked","disabled_lock","revert","disabled_revert"}; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Background for the cell, created per editor and disposed by the parent's dispose listener in
	 * init().
	 */
	Color color;

	public interface ValueChangedListener {

		// profilename, entryname, newvalue
		public void valueChanged(String profname, String entname, String value);

	}
	public interface AttributeChangedListener {

		// profilename, entryname, newlockvalue
		public void lockChanged(String profname, String entname, boolean lock);


	}
	
	/**
	 * Builds the widgets at once, so the context must already hold a profile set whose definition
	 * can be looked up by entry name.
	 */
	public ValueEditor(Composite parent, ProfileSetContext c, String pn, String en, ValueChangedListener vlistener, AttributeChangedListener alistener) {
		context = c;
		profilename = pn;
		entryname = en;

		attriblistener = alistener;
		valuelistener = vlistener;
		
		isDefault = profilename.equals("Default"); //$NON-NLS-1$

		init(parent);
	}

	private void init(Composite parent) {
		// A new Color holds a native resource, so it is paired with the dispose call below.
		color = new Color(((Control) parent).getDisplay(),0,170,187);
		createCompositeForEntry(parent);

		// Registers after the widgets exist, because update() touches composite, selector, lock
		// and revert.
		context.addObserver(this);

		((Widget) parent).addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Unhooks from the shared context when the parent goes away, so later model events
				// do not reach disposed widgets.
				context.deleteObserver(ValueEditor.this);
				color.dispose();
			}
		});




	}

	/**
	 * Get the size of the value editors contained in the window.
	 * @return the size.  If there is no editor window, the size is (0,0).
	 * Use the return value to lay out the window.
	 */
	
	public Point getSize() {
		if (composite==null)
			return new Point(0,0);
		
		return ((Control) composite).computeSize(SWT.DEFAULT,SWT.DEFAULT);
	}
	
	/**
	 * Cache-first lookup: on a registry miss it loads name + "_icon.gif" (for example "locked"
	 * gives "locked_icon.gif") and registers it under the bare name, so later calls reuse that
	 * image.
	 */
	final Image lazyloadImage(String imagename) {
		Image image = ImageUtil.getImageFromRegistry(imagename);

		if (image == null) {
			image = ImageUtil.getImage(imagename + "_icon.gif"); //$NON-NLS-1$

			ImageUtil.addImageToRegistry(imagename, image);
		}

		return image;
	}

	private ProfileDefEntry getEntry() {

		ProfileSet set = context
				.getEditableProfileSet().getProfileSet();
		return set.getProfileDef().getEntry(entryname);
	}

	/**
	 * Returns null when this editor's profile is not in the set; callers guard for that before
	 * touching the value.
	 */
	final ProfileValue getValue(String forentry) {

		ProfileSet set = context
				.getEditableProfileSet().getProfileSet();
		Profile p = set.getProfile(profilename);
		return p == null ? null : p.getValue(forentry);

	}

	void createCompositeForEntry(Composite parent) {

		ProfileDefEntry entry = getEntry();
        
        
		composite = new Composite(parent, SWT.BORDER);
		((Control) composite).setBackground(color);

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginWidth = 4;
		gl.marginHeight = 4;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		composite.setLayout(gl);

		((Control) composite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        
        
		// An entry with a value but no definition gets only a cyan cell: no input widget, lock or
		// revert. update() copes with this through its selector null check.
		if (entry == null) {
			// the value exists in the profile but not in the profiledef
			((Control) composite).setBackground(((Control) parent).getDisplay().getSystemColor(
					SWT.COLOR_CYAN));
            
			return;
		}
        

        
        
        
		String type = entry.getUIType();
        
        
		// Any UI type not matched below, including null, falls back to a single-line text field.
		if(EditableProfileSet.TYPE_TEXTAREA.equals(type)) {
			selector = getTextArea(composite, entry.getUIExtraData());
		}
		else if (EditableProfileSet.TYPE_CHECKBOX.equals(type)) {
        
			selector = getCheckBox(composite, entry.getUIExtraData());
		}

		else if (EditableProfileSet.TYPE_RADIOBOX.equals(type)) {

			selector = getRadioBox(composite, entry.getUIExtraData());
		}

		else if (EditableProfileSet.TYPE_ENABLE.equals(type)) {

			selector = getEnabled(composite);
		}

		else if (EditableProfileSet.TYPE_SELECT.equals(type)) {

			selector = getSelect(composite, entry.getUIExtraData());
		}

		else if (EditableProfileSet.TYPE_SELECTABLE.equals(type)) {

			selector = getSelectableInput(composite, entry.getUIExtraData());
		}
		else {
			selector = getTextInput(composite);
            
        }
        

        
		ProfileValue value = getValue(entryname);


		String v = value != null ? value.getData() : ""; //$NON-NLS-1$

		// The previous flag is saved and restored rather than reset to false, so an outer
		// suppression stays in force.
		boolean currentIgnoreChangeEvents = this.ignoreChangeEvents;
		this.ignoreChangeEvents = true;
		// Every widget adapter receives "" instead of null, for example the checkbox setValue,
		// which calls equals on its argument.
		selector.setValue(v==null ? "" : v); //$NON-NLS-1$
		this.ignoreChangeEvents = currentIgnoreChangeEvents;
        
		Composite buttons = new Composite(composite, SWT.NULL);
		((Control) buttons).setBackground(((Control) composite).getBackground());
		gl = new GridLayout();
		gl.numColumns = 2;
		buttons.setLayout(gl);
		((Control) buttons).setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        
		boolean valueFinal = false;

		boolean valueInherited = false;

		// These defaults stand when a getter below throws, so the lock starts unlocked and the
		// input editable.
		int valueEditable = 1;

		try {
			valueFinal = value.getFinal();
			valueInherited = value.getInherited();
			valueEditable = value.getEditable();
		} catch (Exception e) {
				// The failure is reported, but building goes on, so the cell still gets its
				// buttons.
				DesignerContext.getInstance().handleException(Messages.getString("ValueEditor.Could_not_create_control_for_value"), e); //$NON-NLS-1$

		}

			lock = new Button(buttons, SWT.PUSH);
			// Index 0 is the locked icon and 1 the unlocked one, chosen by the value's final flag.
			lock.setImage(lazyloadImage(imagenames[valueFinal? 0 : 1]));
			((Control) lock).setEnabled(!valueInherited);

			((Control) lock).setToolTipText(Messages.getString("ValueEditor.Final")); //$NON-NLS-1$
			// The input is made read-only only when the value is inherited and getEditable()
			// returns 2; any other combination leaves it editable.
			boolean readonly = valueInherited && valueEditable == 2;
			
			selector.setEnabled(!readonly);
				
			GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			gd.widthHint = 20;
			gd.heightHint = 20;
			((Control) lock).setLayoutData(gd);
			
			lock.addSelectionListener(new SelectionAdapter() {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e){
					ProfileValue value = getValue(entryname);
					if (value != null) {
						// Re-reads the value at click time instead of using the one captured at
						// build, so a rename or revert in between is honoured.
						boolean togglelocked = !value.getFinal();
						value.setFinal(togglelocked);
						lock.setImage(lazyloadImage(imagenames[togglelocked? 0 : 1]));
						
						
						// Read-only is recomputed here because the state may have changed since
						// the cell was built.
						boolean readonly = value.getInherited() && value.getEditable() == 2;
						selector.setEnabled(!readonly);
						
						// The listener learns the new final flag only after the model and icon are
						// updated.
						attriblistener.lockChanged(profilename,  entryname, togglelocked);
					}
				}

			});

		revert = new Button(buttons, SWT.PUSH);
		revert.setImage(lazyloadImage(imagenames[3]));

		((Control) revert).setToolTipText(Messages.getString("ValueEditor.Revert")); //$NON-NLS-1$

		((Control) revert).setEnabled(!valueInherited);

		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 20;
		gd.heightHint = 20;
		((Control) revert).setLayoutData(gd);
		// The "Default" profile keeps revert disabled and never gets the click handler.
		if (isDefault)
			((Control) revert).setEnabled(false);
		else {
			revert.addSelectionListener(new SelectionAdapter() {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					ProfileValue value = getValue(entryname);
					if (value != null) {
						
						boolean currentIgnoreChangeEvents = ValueEditor.this.ignoreChangeEvents;
						// Suppression covers the reload below, so showing the reverted data does
						// not fire valueChanged and overwrite it again.
						ValueEditor.this.ignoreChangeEvents = true;
						
						value.setInherited(true);

						context.setNeedsSave(true);
						
						// The value is fetched again after setInherited(true), so the widget shows
						// the data the model reports after reverting.
						value = getValue(entryname);

						String sv = value.getData();

						selector.setValue(sv==null ? "" : sv); //$NON-NLS-1$
						
						ValueEditor.this.ignoreChangeEvents = currentIgnoreChangeEvents;
						
					}
				}

			});
		}
		
		// add any additional buttons to the buttons composite
		createButtonsForType(buttons, selector, type);

        
		// The popup-editor button follows the same read-only rule as the input itself.
		if (texteditor!=null)
			texteditor.setEnabled(!readonly);
        
	}

	/** Observer interface */
	public void update(java.util.Observable o, Object arg) {

		// A rename updates this editor's profile name and Default flag, then still falls through
		// to the refresh below.
		if (arg instanceof ProfileSetContext.ProfileNameChangeEvent) {
			ProfileSetContext.ProfileNameChangeEvent event = (ProfileSetContext.ProfileNameChangeEvent) arg;
			if (profilename.equals(event.oldname)) {
				profilename=event.newname;
				isDefault = profilename.equals("Default"); //$NON-NLS-1$
			}
		} else if (arg instanceof ProfileSetContext.EntryStructureChangedEvent) {
			// If this editor's entry is gone after a structure change, the cell is stale, so
			// observation ends without touching widgets.
			if (context.getEditableProfileSet().getEntry(entryname)==null) {
				// we're done - the entry has been deleted
				context.deleteObserver(this);
				return;
			}
		}

		// Without this check the casts and setters below would run on disposed widgets.
		if (((Control) composite).isDisposed()) {
			// no reason to keep listening for data changes
			context.deleteObserver(this);
		}
		else {
			ProfileValue value = getValue(entryname);
			// The selector check also protects lock and revert, since build creates those only
			// when a selector exists.
			if (value != null && selector != null) {
				boolean inherited = value.getInherited();
				((Control) lock).setEnabled(!inherited);
				if (!isDefault)
					((Control) revert).setEnabled(!inherited);
				
				boolean readonly = value.getInherited() && value.getEditable() == 2;
				selector.setEnabled(!readonly);
				if (texteditor!=null)
					texteditor.setEnabled(!readonly);
				
				// The data is not reloaded when the event came from a ValueChangedListener, when
				// it reports a save with nothing left to save, or when it is a NonDataEvent;
				// enable states are refreshed regardless.
				boolean isFromUs = arg instanceof ProfileSetContext.ValueChangedEvent && ((ProfileSetContext.ValueChangedEvent) arg).source instanceof ValueChangedListener; 
				
				boolean isSavedEvent = arg instanceof ProfileSetContext.SaveEvent && !((ProfileSetContext.SaveEvent) arg).saveNeeded;
				
				boolean isNonDataEvent = arg instanceof ProfileSetContext.NonDataEvent;
				
				// if the change came from us, the data is already what we set;
				// save and non-data events don't change the data either
				if (!isFromUs && !isSavedEvent && !isNonDataEvent) {
					boolean currentIgnoreChangeEvents = this.ignoreChangeEvents;
					this.ignoreChangeEvents = true;
					String sv = value.getData();
					selector.setValue(sv==null ? "" : sv); //$NON-NLS-1$
					this.ignoreChangeEvents = currentIgnoreChangeEvents;

				}
			}
		}
	}

	/**
	 * Cells share one layout: fill across with a 40-pixel width hint.
	 */
	GridData getCellLayout() {

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 40;
		return gd;
	}

	SelectionAbstractor getTextArea(Composite c, String extradata) {
		int textstyle = SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER;
		// extradata is split on commas and each trimmed token is tested; for "rows, wrap=true" the
		// token "wrap=true" starts with "wrap" and ends with "true", so SWT.WRAP is added.
		if (extradata!=null && extradata.indexOf("wrap")>=0) {
			java.util.StringTokenizer tk = new java.util.StringTokenizer(extradata,","); //$NON-NLS-1$
			while (tk.hasMoreTokens()) {
				String tok = tk.nextToken().trim(); 
				if (tok.startsWith("wrap")&&tok.endsWith("true")) { //$NON-NLS-1$ //$NON-NLS-2$
					textstyle = textstyle | SWT.WRAP;
				}
			}
		}		
	
		final Text t = new Text(c, textstyle);

		final SelectionAbstractor abstractor = new SelectionAbstractor() {

			public String getValue() {
				return t.getText();
			}

			public void setValue(String s) {
				t.setText(s);				
				
			}

			public Control getControl() {
				return t;
			}
			
			// setEditable rather than setEnabled: a read-only text area stays enabled but cannot
			// be edited.
			public void setEnabled(boolean enabled) {
				t.setEditable(enabled);
			}
		};
		// Each keystroke reports the whole current text unless suppressed.
		t.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, abstractor.getValue());

			}
		});
		GridData gd = getCellLayout();
		// A text area is given a 100-pixel height hint on top of the shared cell layout.
		if(gd!=null)
			gd.heightHint = 100;
		((Control) t).setLayoutData(gd);		
		return abstractor;
	}

	SelectionAbstractor getCheckBox(Composite c, String extradata) {
		// From the list: item 0 is the stored value when checked, item 1 when unchecked, and item
		// 2 is the label. For ["yes", "no", "Use cache"], ticking the box reports "yes".
		List l = EditableProfileSet.interpretExtraDataAsList(extradata);
		final String t = l.size() > 0 ? l.get(0).toString() : TRUE;
		final String f = l.size() > 1 ? l.get(1).toString() : FALSE;
		String after = l.size() > 2 ? l.get(2).toString() : ""; //$NON-NLS-1$
		final Button b = new Button(c, SWT.CHECK | SWT.LEFT);
		((Control) b).setBackground(((Control) c).getBackground());
		b.setText(after);
		

		final SelectionAbstractor abstractor = new SelectionAbstractor() {
			public String getValue() {
				return b.getSelection() ? t : f;
			}
			public void setValue(String s) {
				// Only an exact match with the checked string ticks the box, so any other value,
				// "" included, leaves it unticked.
				b.setSelection(s.equals(t));
			}
			
			public Control getControl() {
				return b;
			}
			
			public void setEnabled(boolean enabled) {
				((Control) b).setEnabled(enabled);
			}
			
			
		};

		
		b.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, abstractor.getValue());
			};

		});
		((Control) b).setLayoutData(getCellLayout());
		
		return abstractor;

	}

	
	SelectionAbstractor  getRadioBox(Composite c, String extradata) {
		final Composite comp = new Composite(c, 0x00000004);
		
		((Control) comp).setBackground(((Control) c).getBackground());
		comp.setLayout(new GridLayout());
		List l = EditableProfileSet.interpretExtraDataAsList(extradata);

		// The adapter is created before the buttons because each button's listener reports through
		// it.
		final SelectionAbstractor sa = new SelectionAbstractor() {

			public String getValue() {
				// comp holds only the radio buttons made below, so each child can be cast to
				// Button.
				Control[] children = comp.getChildren();
				for (int i = 0; i < children.length; i++) {
					Button button = (Button) children[i];
					if (button.getSelection())
						return button.getText();
				}
				// No selected button yields the empty string.
				return ""; //$NON-NLS-1$
			}

			public void setValue(String s) {
				Control[] children = comp.getChildren();
				for (int i = 0; i < children.length; i++) {
					Button button = (Button) children[i];
					// A value that matches no label clears every button.
					button.setSelection(button.getText().equals(s));
				}				
				
			}
			
			public Control getControl() {
				return comp;
			}
			
			public void setEnabled(boolean enabled) {
				Control[] children = comp.getChildren();
				for (int i = 0; i < children.length; i++) {
					((Button) children[i]).setEnabled(enabled);
				}				
			}
			
		};
		
		
		// One radio button is made per list item, with the item text serving as both label and
		// stored value.
		Iterator it = l.iterator();
		while (it.hasNext()) {
			Button b = new Button(comp, SWT.RADIO);
			((Control) b).setBackground(((Control) comp).getBackground());
			String element = (String) it.next();
			b.setText(element);
			b.addSelectionListener(new SelectionAdapter() {

	
				public void widgetSelected(SelectionEvent e) {
					if (!ignoreChangeEvents)
						valuelistener.valueChanged(profilename, entryname, sa.getValue());
				};

			});
		}
		((Control) comp).setLayoutData(getCellLayout());
		
		return sa;
	}

	SelectionAbstractor getEnabled(Composite c) {

		// The model stores "true" or "false" while the combo shows the two localized labels.
		final Combo combo = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		final String ENABLED = Messages.getString("ValueEditor.Enabled"); //$NON-NLS-1$
		final String DISABLED = Messages.getString("ValueEditor.Disabled"); //$NON-NLS-1$
		combo.add(ENABLED);
		combo.add(DISABLED);

		
		final SelectionAbstractor abstractor = new SelectionAbstractor() {
			public String getValue() {
				// Stores "true" only when the Enabled label is shown, and "false" otherwise.
				return String.valueOf(combo.getText().equals(ENABLED));
			}

			public void setValue(String s) {
				// Boolean.valueOf accepts only "true", ignoring case, so "TRUE" shows Enabled
				// while "" or "yes" shows Disabled.
				combo.setText(Boolean.valueOf(s).booleanValue() ? ENABLED
						: DISABLED);
			}

			public Control getControl() {
				return combo;
			}
			
			public void setEnabled(boolean enabled) {
				((Control) combo).setEnabled(enabled);
			}
			
		}; 

		combo.addSelectionListener(new SelectionAdapter() {

	
			public void widgetSelected(SelectionEvent e) {
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, abstractor.getValue());
			};

		});
		((Control) combo).setLayoutData(getCellLayout());
		return abstractor;

	}

	SelectionAbstractor getSelect(Composite c, String extradata) {

		// Read-only drop-down: the value comes from the extradata list items and is reported on
		// selection.
		final Combo combo = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		List l = EditableProfileSet.interpretExtraDataAsList(extradata);

		Iterator it = l.iterator();

		while (it.hasNext()) {
			String element = (String) it.next();
			combo.add(element);
		}
		
		final SelectionAbstractor sa = new SelectionAbstractor() {
			public String getValue() {
				return combo.getText();
			}

			public void setValue(String s) {
				combo.setText(s);

			}
			
			public Control getControl() {
				return combo;
			}
			
			public void setEnabled(boolean enabled) {
				((Control) combo).setEnabled(enabled);
			}

		};

		combo.addSelectionListener(new SelectionAdapter() {

	
			public void widgetSelected(SelectionEvent e) {
				
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, sa.getValue());
			};

		});
		((Control) combo).setLayoutData(getCellLayout());
		return sa;

	}

	SelectionAbstractor getSelectableInput(Composite c, String extradata) {

		// Editable drop-down: the list items are offered as suggestions, but the user may type any
		// text.
		final Combo combo = new Combo(c, SWT.DROP_DOWN);
		List l = EditableProfileSet.interpretExtraDataAsList(extradata);

		Iterator it = l.iterator();

		while (it.hasNext()) {
			String element = (String) it.next();
			combo.add(element);
		}

		// Both this listener and the modify listener below report the combo text, so a choice from
		// the list can reach valueChanged through each of them.
		combo.addSelectionListener(new SelectionAdapter() {

	
			public void widgetSelected(SelectionEvent e) {
				
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, combo.getText());
			};

		});
		
		final SelectionAbstractor sa = new SelectionAbstractor() {
			public String getValue() {
				return combo.getText();
			}

			public void setValue(String s) {
				combo.setText(s);
			}

			public Control getControl() {
				return combo;
			}
			
			public void setEnabled(boolean enabled) {
				((Control) combo).setEnabled(enabled);
			}			
		};
		
		combo.addModifyListener(new ModifyListener() {

			
			public void modifyText(ModifyEvent e) {
				
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, sa.getValue());
			}
		});

		((Control) combo).setLayoutData(getCellLayout());
		return sa;
	}

	SelectionAbstractor getTextInput(Composite c) {
		// Default widget for unrecognised UI types; it stores exactly the typed text.
		final Text t = new Text(c, SWT.BORDER | SWT.SINGLE);

		
		final SelectionAbstractor sa = new SelectionAbstractor() {
			public String getValue() {
				return t.getText();
			}

			public void setValue(String s) {
				t.setText(s);
			}

			public Control getControl() {
				return t;
			}
			
			// As with the text area, read-only is done with setEditable so the field stays
			// enabled.
			public void setEnabled(boolean enabled) {
				t.setEditable(enabled);
			}
			
		};
		
		t.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (!ignoreChangeEvents)
					valuelistener.valueChanged(profilename, entryname, sa.getValue());
			}
		});
		((Control) t).setLayoutData(getCellLayout());
		return sa;
	}

	void createButtonsForType(Composite buttons, final SelectionAbstractor selector, String type) {
		if (EditableProfileSet.TYPE_TEXTAREA.equals(type)) {
			texteditor = new Button(buttons, SWT.PUSH);
			texteditor.setText(Messages.getString("ValueEditor.T")); //$NON-NLS-1$
			((Control) texteditor).setToolTipText(Messages.getString("ValueEditor.Popup_Editor")); //$NON-NLS-1$
			
			GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			((Control) texteditor).setLayoutData(gd);
			
			// Opens the EditText dialog on the current text of the selector's Text control; other
			// control kinds do nothing.
			texteditor.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Control c = selector.getControl();
					if (c instanceof Text) {
						final Text t = (Text) c;
						EditText dialog = new EditText(((Control) composite).getShell(), t.getText());
						dialog.open (new EditText.Handler() {
							public boolean ok (String text) {
								// Setting the text fires the text area's modify listener, which
								// reports the edit through valuelistener unless suppressed; the
								// save flag is set as well.
								t.setText(text);
								context.setNeedsSave(true);
								return true;
							}
							public void cancel() {
							}
						});
					}
				};
			});
		}
	}

	/**
	 * Shared wrapper over each widget kind: getValue and setValue convert between widget state and
	 * the stored string, and setEnabled applies the read-only rule.
	 */
	interface SelectionAbstractor {

		public String getValue();

		public void setValue(String s);
		
		public void setEnabled(boolean enabled);
		
		public Control getControl();
	}
}
