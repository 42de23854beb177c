/*
 * Supplies labels and icons for the web app tree nodes. The label is the node's toString, which is
 * its name, with a localized fallback when it is null or empty. TreeParents get the workbench
 * folder icon; every other node gets a bullet icon, with a separate one when the wrapped
 * GenElement's domain object is a hidden ViewableDomainObject. Icons are loaded from the plugin
 * bundle on first use and then reused from the ImageUtil registry.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.ImageUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * An implementation for a tree label provider using a LabelProvider.
 */

public class WebAppTreeLabelProvider extends LabelProvider {

	public WebAppTreeLabelProvider() {}

	public String getText(Object obj) {

		// A TreeObject's toString is its name, so a node built from a GenElement with a null name
		// gets the fallback text.
		String s = obj.toString();

		if (s == null || s.length() == 0) {
			s = Messages.getString("WebAppViewPage.null_name"); //$NON-NLS-1$
		}

		return s;

	}

	/**
	 * Both bullet images are looked up on every call, before the type checks; only the first
	 * lookup of each path creates an image.
	 */
	public Image getImage(Object obj) {
		if (obj instanceof WebAppTreeContentProvider.TreeParent) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FOLDER);
		} 
		else {
			String bulletPath="icons/nodeattrleaf.gif"; //$NON-NLS-1$
			String bulletPathHidden="icons/nodehiddenleaf.gif"; //$NON-NLS-1$
			Image bulletImage=getImage(bulletPath);
			Image bulletImageHidden=getImage(bulletPathHidden); 
          
			if (obj instanceof WebAppTreeContentProvider.TreeObject) {
				WebAppTreeContentProvider.TreeObject to = (WebAppTreeContentProvider.TreeObject) obj;
            
				Object o = to.getUserObject();
				if (o instanceof com.valvatia.generation.GenElement) {
					com.valvatia.generation.GenElement ge = (com.valvatia.generation.GenElement) o;
					Object odom = ge.getDomainObject();
					if (odom instanceof com.valvatia.generation.ViewableDomainObject &&
						 ((com.valvatia.generation.ViewableDomainObject) odom).isHidden())
						return bulletImageHidden;
					else
						return bulletImage;
           
				}
				else return bulletImage;
            
			}
			else return bulletImage;     
		}
	}
   
	/**
	 * Checks the registry first. On a miss, it resolves the path against the bundle root, creates
	 * the image and registers it under the path. If the URL cannot be formed, it returns null and
	 * the node shows no icon.
	 */
	private Image getImage(String path){
      
		Image image = ImageUtil.getImageFromRegistry(path);
      
		if (image != null)
			return image;
      
		URL imageURL = null;
		try {
			// For example, "icons/nodeattrleaf.gif" is resolved relative to the URL of the
			// bundle's "/" entry.
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), path);
		}
		catch (MalformedURLException e){
			//do nothing: imageURL is null
		}
			
		if(imageURL != null){
			ImageDescriptor id = ImageDescriptor.createFromURL(imageURL);
			image = id.createImage();
			ImageUtil.addImageToRegistry(path, image);
		}
      
		return image;      
	}   
   
}
