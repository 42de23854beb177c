/*
 * Shows one profile's values as a vertical stack of value editors, one per entry name in the given
 * order, and writes user edits back into that profile. It is both listener for every editor it
 * creates, so edits and lock toggles arrive at valueChanged and lockChanged, which update the
 * profile value and mark the context as needing a save.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class EditProfileColumnComposite extends Composite implements ValueEditor.AttributeChangedListener, ValueEditor.ValueChangedListener {

	ProfileSetContext context;

	public EditProfileColumnComposite(Composite parent, ProfileSetContext context, Map labels, String profilename, String[] entrynames) {
		super(parent, SWT.NONE);
		this.context = context;
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		for (int i = 0; i < entrynames.length; i++) {
			ValueEditor ve = new ValueEditor(this, context, profilename, entrynames[i], this, this);
			if (labels != null) {
				Control control = (Control) labels.get(entrynames[i]);
				if (control != null) {
					GridData gd = (GridData) control.getLayoutData();
					// Sizes the matching label row to this editor's height so the names on the
					// left line up with the values in this column; the row's layout data must be a
					// GridData.
					gd.heightHint = ve.getSize().y;
				}
			}
		}  
		pack();
		// Keeps the packed height but fixes the width at 200.
		setSize(200,getSize().y);
	}
	
	private ProfileValue getValue(String forprofile, String forentry) {
		ProfileSet set = context.getEditableProfileSet().getProfileSet();
		return set.getProfile(forprofile).getValue(forentry);
	}
	
	public void valueChanged(String profilename, String entryname, String value) {
		ProfileValue v = getValue(profilename, entryname);
		v.setData(value);
		// An edited value stops being inherited, so it is saved as this profile's own value.
		v.setInherited(false);
		context.setNeedsSave(true, new ProfileSetContext.ValueChangedEvent(this));
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.editors.profiles.ValueEditor.AttributeChangedListener#lockChanged(java.lang.String, java.lang.String, boolean)
	 */
	public void lockChanged(String profilename, String entryname, boolean locked) {
		ProfileValue v = getValue(profilename, entryname);
		v.setFinal(locked);
		context.setNeedsSave(true);
		context.notifyObservers();
	}

}
