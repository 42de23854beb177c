/*
 * Gives outline rows for profile entries: column 0 is the entry name, column 1 its prompt, and any
 * other column is empty. The provider registers as an observer of the profile set context when
 * constructed and removes itself in dispose. On every notification it rebuilds an array of the
 * names of all profiles in the set.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

class EntryOutlineLabelProvider extends LabelProvider implements ITableLabelProvider, Observer {


		ProfileSetContext context;
		String[] profilenames;
		
		/**
		 * Must be called so the context stops notifying a provider that is no longer shown.
		 */
		public void dispose(){
			context.deleteObserver(this);
		}
		EntryOutlineLabelProvider(ProfileSetContext context) {
			super();
			this.context=context;
			context.addObserver(this);
			buildProfileNameArray();
		}	
		
		public void update(Observable o, Object arg) {				
			buildProfileNameArray();
		}
		
		/**
		 * Starts from an empty array and grows it by one slot per profile, so three profiles give
		 * a three-element array in the set's iteration order.
		 */
		void buildProfileNameArray() {
			profilenames=new String[0];
			Iterator it=context.getEditableProfileSet().getProfileSet().getProfiles();
			while(it.hasNext()) {
				Profile p=(Profile)it.next();
				String[] newa=new String[profilenames.length+1];
				System.arraycopy(profilenames, 0, newa, 0, profilenames.length);
				newa[profilenames.length]=((NamedObject)p).getName();
				profilenames=newa;
			}
			
		}
		
		public String getColumnText(Object obj, int i) {
			
			try {
				if(obj instanceof ProfileDefEntry) {
					ProfileDefEntry entry=(ProfileDefEntry)obj;
					switch(i) {
						case 0:
							return ((NamedObject) entry).getName();
						case 1:
							return entry.getUIPrompt();
						default:
							return ""; //$NON-NLS-1$
					}
					
				}
			}
			catch(Exception ex) {
				// After the exception is reported, the localized error text itself becomes the
				// cell text.
				String msg=Messages.getString("profile_EntryEXCEPTION_12"); //$NON-NLS-1$
				DesignerContext.getInstance().handleException(msg,ex); 
				return msg;				
			}
			return ""; //$NON-NLS-1$
		}

		public Image getColumnImage(Object obj, int i) {
			return null;
		}

		public Image getImage(Object element) {		
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
		}

	}
