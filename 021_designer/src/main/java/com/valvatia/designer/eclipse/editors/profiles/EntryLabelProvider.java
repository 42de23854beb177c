/*
 * Supplies the text for six table columns of a profile definition entry: its name, prompt, UI
 * type, extra data, the value the default profile holds for it, and its runtime flag. Any
 * exception is passed to the designer's exception handler and the cell then shows the localized
 * unknown text; an object that is not an entry gets the same text.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

public class EntryLabelProvider extends LabelProvider implements ITableLabelProvider {

	
	ProfileSetContext context;
	EntryLabelProvider(ProfileSetContext context) {
		super();
		this.context=context;
	} 

	 
	
	public String getColumnText(Object obj, int i) {
		
		try {
			if(obj instanceof ProfileDefEntry) {
				ProfileDefEntry entry=(ProfileDefEntry)obj;
				String result=null;
				switch(i) {
					case 0:
						result=((NamedObject) entry).getName();
						break;
					case 1:
						result=entry.getUIPrompt();
						break;
					case 2:
						result=entry.getUIType();
						break;
					case 3:
						result=entry.getUIExtraData();
						break;
					case 4:							
						// Column 4 looks up the entry's name in the set's default profile; a
						// missing profile or value makes this throw, and the catch below reports
						// it.
						ProfileSet set=context.getEditableProfileSet().getProfileSet();
						Profile profile=set.getDefaultProfile();
						ProfileValue val=profile.getValue(((NamedObject)entry).getName());
						result=val.getData();
						break;
					case 5:
						result=String.valueOf(entry.isRuntime());
						break;
					default:
						break;			
				}
				// Null text and column indexes beyond 5 both come out as an empty string, never
				// null.
				return result==null?"":result; //$NON-NLS-1$
			}
		}
		catch(Exception ex) {

			DesignerContext.getInstance().handleException(Messages.getString("profile_EntryEXCEPTION_12"),ex); //$NON-NLS-1$
		}
		
		return Messages.getString("profile_EntryUNKNOWN_13"); //$NON-NLS-1$
	}

	public Image getColumnImage(Object obj, int i) {
		return null;
	}

	public Image getImage(Object element) {		
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
	}

}
