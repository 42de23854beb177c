/*
 * Labels the profile set tree nodes with their last name segment. Leaf nodes get a profile set
 * image, which is loaded and put into the image registry on first use. Folder nodes get the
 * workbench's shared folder image, and elements that are not nodes fall back to the base label
 * provider's image.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.eclipse.ImageUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ProfileSetDescriptionLabelProvider extends LabelProvider {
	public ProfileSetDescriptionLabelProvider() {
		
	}
	public String getText(Object element) {
		if(element instanceof ProfileSetDescriptionContentProvider.Node)
			return ((ProfileSetDescriptionContentProvider.Node) element).name;
		else
			return Messages.getString("ProfileSetDescriptionLabelProvider.what"); //$NON-NLS-1$
	}
	public static final String IMAGE_PROFILE_SET = "profile_set.gif";
	public Image getImage(Object element) {
		if(element instanceof ProfileSetDescriptionContentProvider.Node) {
			ProfileSetDescriptionContentProvider.Node node = (ProfileSetDescriptionContentProvider.Node) element;
			if(node.desc != null) {
				// The registry is checked first, so the image is loaded and registered only once
				// and then shared by every leaf.
				Image img = ImageUtil.getImageFromRegistry(IMAGE_PROFILE_SET);
				if(img == null) {
					img = ImageUtil.getImage(IMAGE_PROFILE_SET);
					ImageUtil.addImageToRegistry(IMAGE_PROFILE_SET, img);
				}
				return img;
			} else {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}	
		} else {
			return super.getImage(element);
		}
	} 
}
