/*
 * Labels the profile management tree. Column 0 shows a node's text, and each other column shows a
 * status icon for the profile entry whose name is stored on that tree column under the data key
 * entry_name. The icon comes from classifying the profile's value for that entry as locked,
 * customized, read-only or none. The three icon images are put into the shared image registry at
 * construction, so later lookups only read the registry; the useImages flag turns icons off.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileValue;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.Widget;

public class ManageProfilesLabelProvider extends LabelProvider implements ITableLabelProvider {
	Tree table;
	boolean useImages=true;
	/**
	 * Status codes returned by getStatus and switched on in getColumnImageInternal; STATUS_NONE
	 * maps to no icon.
	 */
	public static final int STATUS_NONE=0;
	public static final int STATUS_LOCKED=1;
	public static final int STATUS_READONLY=2;
	public static final int STATUS_CUSTOMIZED=3;
	
	
	static final String IMAGE_LOCKED="locked_icon.gif";
	static final String IMAGE_CUSTOMIZED="customized.gif";
	static final String IMAGE_READONLY="profile_readonly.gif";


	public ManageProfilesLabelProvider(Tree table, boolean useImages) {
		this(table);
		this.useImages=useImages;
	}
	public ManageProfilesLabelProvider(Tree table) {
		this.table=table;
		this.getImageAndRegister(IMAGE_LOCKED);
		this.getImageAndRegister(IMAGE_CUSTOMIZED);
		this.getImageAndRegister(IMAGE_READONLY);		
	}

	/**
	 * Loads an image only when the registry lacks it, so every provider instance reuses one
	 * registered image per name.
	 */
	private void getImageAndRegister(String imageName) {
    	Image image = ImageUtil.getImageFromRegistry(imageName);
    	if (image == null) {
    		image = ImageUtil.getImage(imageName);
    		ImageUtil.addImageToRegistry(imageName,image);
    	}
	}
	/**
	 * Only column 0 has text, the node's toString; an object that is not a Node fails the cast, is
	 * logged, and the localized error text is shown instead.
	 */
	public String getColumnText(Object obj, int i) {		
		try {
			return i == 0?
				((ProfileContentProvider.Node)obj).toString()
			:	"";				 //$NON-NLS-1$
		}
		catch(Exception ex) {
		
			String msg=Messages.getString("profile_EntryEXCEPTION_12"); //$NON-NLS-1$
			DesignerContext.getInstance().logError(msg,ex); 
			return msg;				
		}
	}

	public Image getColumnImage(Object obj, int i) {
		if (useImages) return getColumnImageInternal(obj,i);
		return null;	
	}
	public Image getColumnImageInternal(Object obj, int i) {
		if (table==null)return null;
		ProfileContentProvider.Node node=null;
		// Accepts either a TreeItem, taking the Node from its data, or a Node directly; anything
		// else leaves node null and gets no image.
		if (obj instanceof TreeItem ){
			node=(ProfileContentProvider.Node) ((TreeItem)obj).getData();
		}
		else if (obj instanceof ProfileContentProvider.Node ) {
			node=(ProfileContentProvider.Node )obj;
		}
		
		// Column 0 goes to getImage, which returns null here.
		if (i==0)return getImage(obj);
		// Shifts i to index entrynames. Tree column 1 maps to entrynames[0].
		i--;
		//could cache this in a map here if we wanted.
		TreeColumn[] columns=table.getColumns();
		
		// Entry names are read from the tree's columns on every call, skipping column 0; a column
		// without entry_name data gives an empty name. Example: with columns Profile, A and B,
		// entrynames is A and B, so tree column 2 becomes i 1 and entry B.
		String [] entrynames=new String[columns.length-1];					
		for(int a=0; a<columns.length-1; a++ ){
			TreeColumn column=columns[a+1];
			Object o=((Widget) column).getData("entry_name"); //$NON-NLS-1$
			entrynames[a]=o==null?"":o.toString(); //$NON-NLS-1$
		}
		
		Image image=null;
		// Columns past the known entries, and objects that are neither a TreeItem nor a Node,
		// get no image.
		if(entrynames.length > i && node!= null){		
				Profile profile = node.getProfile();
				// A node whose profile is gone, or a profile with no value for the entry, gets no
				// image instead of an exception.
				if (profile==null)return null;
				ProfileValue value = profile.getValue(entrynames[i]);
				if (value==null) return null;
				int status=STATUS_NONE;
				status=this.getStatus(value);
				image=null;
				// STATUS_NONE has no case and leaves image null.
				switch (status){
					case STATUS_LOCKED:
						image=ImageUtil.getImageFromRegistry(IMAGE_LOCKED);
						break;
					case STATUS_CUSTOMIZED:
						image=ImageUtil.getImageFromRegistry(IMAGE_CUSTOMIZED);
						break;
					case STATUS_READONLY:
						image=ImageUtil.getImageFromRegistry(IMAGE_READONLY);
					break;
				}
		
			}
		return image;
	}

	public Image getImage(Object obj) {		
		return null;

	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		return getColumnText(element,0);
	}
	/**
	 * Non-inherited values are locked when final and customized otherwise. Example: an inherited
	 * value with editable 1 gives STATUS_NONE, and a value that is neither inherited nor final
	 * gives STATUS_CUSTOMIZED.
	 */
	public static int getStatus(ProfileValue value){
		boolean isInherited= value.getInherited();
		
		int editable=value.getEditable();
		boolean isFinal=value.getFinal();
		// inherited values are only marked when read-only (editable value 2)
		if (isInherited ){
		return editable==2?STATUS_READONLY:STATUS_NONE;
		}
		if (isFinal)return STATUS_LOCKED;
		
		return STATUS_CUSTOMIZED;	
	}

	

}
