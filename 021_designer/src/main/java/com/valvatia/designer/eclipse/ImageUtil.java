/*
 * Loads SWT images from the plugin's icons folder, the workbench shared images and the plugin
 * image registry. Names resolve against the bundle root under 'icons/', so 'obj/x.gif' maps to the
 * entry icons/obj/x.gif. getImage builds a new Image on each call. getSizedImage caches each
 * scaled result in the registry under the name plus width plus height.
 */
package com.valvatia.designer.eclipse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;

public class ImageUtil {
  public static final String ECLIPSE_FOLDER_IMG = ISharedImages.IMG_OBJ_FOLDER;

  public static Image getImageFromRegistry(String imageName) {
    return DesignerUIPlugin.getDefault().getImageRegistry().get(imageName);
  }
  
  public static void addImageToRegistry(String imageName, Image image) {
    DesignerUIPlugin.getDefault().getImageRegistry().put(imageName, image);
  }

	public static InputStream getImageInputStream(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		URL url = getImageURL(imagePath);
		if (url != null) {
			try {
				// The caller must close the returned stream. Null means no URL or a failed open.
				return url.openStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static URL getImageURL(String imagePath) {
		URL url = null;
		try {
			url = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/" + imagePath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Each call creates a fresh Image that the caller owns and must dispose; nothing is
	 * registered.
	 */
	public static Image getImage(String name) {
		URL url = getImageURL(name);
		Image image = null;
		if (url != null) {
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			image = desc.createImage();
		}
		return image;
	}
    
  // Loads the image scaled to the given size, caching it in the image registry.
  public static Image getSizedImage(String imageName, Point size) {
    Image img = null;
    // For example, 'logo.gif' at 16x16 gives the key 'logo.gif1616'.
    String imageKey = imageName + Integer.toString(size.x) + Integer.toString(size.y);
    try {
      img = getImageFromRegistry(imageKey);
      if (img == null) {
        InputStream is = ImageUtil.getImageInputStream(imageName);
        ImageLoader loader = new ImageLoader();
        ImageData[] data = loader.load(is);
        is.close();
        // Only the first frame of a multi-frame image is scaled.
        ImageData iData = data[0].scaledTo(size.x, size.y);
        img = new Image(Display.getDefault(), iData);
        // The registry now owns the image, so callers must not dispose what this method returns.
        ImageUtil.addImageToRegistry(imageKey, img);
      }
    }
    catch (Throwable t) {
      // Return whatever could be loaded.
    }
    return img;
  }
  
  public static Image getSharedImage(String imageName) {
    ISharedImages images = DesignerUIPlugin.getDefault().getWorkbench().getSharedImages();
    return images.getImage(imageName);
    
  }
}
