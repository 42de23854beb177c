/*
 * Picks the icon and text shown for each navigator tree node. Icons come from a per-provider
 * ImageRegistry, keyed by icon file name for folder nodes and by file extension for file nodes, so
 * each image is created once and disposed with the registry. File icons come from the plugin's
 * icons folder or, for other extensions, from the operating system's program icon. Text and
 * description are both the node name.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;

public class FactoryLabelProvider
    extends
        LabelProvider
    implements
        ILabelProvider {
    
      
    static String FOLDERIMAGE = "folder16.gif";
    static String MODELFOLDERIMAGE="folderModel.gif";
    static String PROFILEFOLDERIMAGE="folderProfile.gif";
    static String DEFAULTIMAGE="default.gif";
    
    /**
     * Owns every image created here; the shared workbench image returned for file-less nodes is
     * never put in it.
     */
    private ImageRegistry imageRegistry = null;

    public FactoryLabelProvider() {
        super();
        imageRegistry = new ImageRegistry();
        
    }

    public Image getImage(Object element) {

        Image retImage = null;
        
        if (element instanceof FactoryTreeData) {

            FactoryTreeData data = (FactoryTreeData) element;
            
           // Folder type is checked first; then a folder-backed node gets the model or profile
           // folder icon by type, and a folder-backed node of any other type gets no image.
           if(data.getType()==FactoryTreeData.TYPE_FOLDER) {
                retImage = imageRegistry.get(FOLDERIMAGE);
                if (retImage == null) {
                    ImageDescriptor desc = DesignerNavPlugin.getImageDescriptor(FOLDERIMAGE);
                    retImage= desc.createImage();
                    imageRegistry.put(FOLDERIMAGE, retImage);
                }
            } else if (data.getFolder()!=null) {
                if(data.getType()==FactoryTreeData.TYPE_MODEL) {
                    retImage = imageRegistry.get(MODELFOLDERIMAGE);
                    if (retImage == null) {
                        ImageDescriptor desc = DesignerNavPlugin.getImageDescriptor(MODELFOLDERIMAGE);
                        retImage= desc.createImage();
                        imageRegistry.put(MODELFOLDERIMAGE, retImage);
                    }
                    
                } else if(data.getType()==FactoryTreeData.TYPE_PROFILE) {
                    retImage = imageRegistry.get(PROFILEFOLDERIMAGE);
                    if (retImage == null) {
                        ImageDescriptor desc = DesignerNavPlugin.getImageDescriptor(PROFILEFOLDERIMAGE);
                        retImage= desc.createImage();
                        imageRegistry.put(PROFILEFOLDERIMAGE, retImage);
                    }
                }
                
            } else {
                String defName= DEFAULTIMAGE;

                IFile file = data.getFile();
                if (file == null) {
                    // Shared workbench image, owned by the workbench, so it is returned without
                    // caching.
                    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJS_INFO_TSK");
                }

                String ext = file.getFileExtension();
                if (ext == null) {
                    // Files without an extension share one cache entry.
                    ext = "";
                }
               retImage = imageRegistry.get(ext);

                // The if covers only this choice of icon name; the lookup below runs on cache hits
                // as well and returns the cached image again.
                if (retImage == null)
                    if(FactoryContentProvider.MODEL_EXT.equalsIgnoreCase(ext))
                        defName="model.gif";
                    else if(FactoryContentProvider.PSET_EXT.equalsIgnoreCase(ext))
                        defName="profile_set.gif";
                    else {
                        Program prog = Program.findProgram(ext);
                        
                        if (prog != null) {
                            ImageData icondata = prog.getImageData();
                            if (icondata != null) {
                                // Icons wider than 24 pixels are scaled to 24 by 24, so a 32x32
                                // icon becomes 24x24; narrower ones are kept as they are.
                                if (icondata.width > 24) {
                                  icondata =  icondata.scaledTo(24, 24);
                              }
                                retImage = new Image(null, icondata);
                              // Cached under the extension, so the operating system is asked only
                              // once per extension and the registry disposes the image.
                              imageRegistry.put(ext, retImage);
                                return retImage;
                            }
                        }
                    }
                    
                // use default
                retImage = imageRegistry.get(ext);
                if (retImage == null) {
                    // Reached for model and profile set files and for extensions without an
                    // operating system icon; the plugin icon is then cached under the extension.
                    ImageDescriptor desc = DesignerNavPlugin.getImageDescriptor(defName);
                    retImage= desc.createImage();
                    imageRegistry.put(ext, retImage);
                 }
            }
         }
        return retImage;
    }

    public String getText(Object element) {
        
        	if (element instanceof FactoryTreeData)
        	{
        		FactoryTreeData data = (FactoryTreeData)element;
        		return data.getName();
        	}
            // Elements other than tree nodes get null text.
            return null;            
    }


    public void dispose() {
        if (imageRegistry != null) {
            // Disposes every image in the registry; the reference is cleared so a second dispose
            // does nothing.
            imageRegistry.dispose();
            imageRegistry = null;
        }
        super.dispose();
    }

    public String getDescription(Object anElement) {
        if (anElement instanceof FactoryTreeData) {
            FactoryTreeData data = (FactoryTreeData) anElement;
            return data.getName();
        }
        return null;
    }
}
