/*
 * Keeps one shared registry of feature sets contributed by plug-ins. Construction reads each
 * registrar element of the extension point, instantiates its class and keys it by id, then asks
 * every registrar for its sets with a null domain. Each set is stored by its id along with the
 * registrar that supplied it, so callers can look a set up, find its registrar, or filter sets by
 * domain.
 */
package com.valvatia.designer.eclipse.extensions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSetRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Single instance, built on first getInstance. Registrars come from the "feature" extension point
 * of com.valvatia.designer.ui.
 */
public class FeatureManager {

	private final static String EXTENSION_POINT_ID = "feature";

    private final static String EXTENSION_TAG = "registrar";
    
    private final static String EXTENSION_TAG_ID_ATTRIB = "id";
	private final static String EXTENSION_TAG_ACTION_ATTRIB = "class";
	
	/**
	 * Registrar id to registrar; set id to set; set id to the registrar that returned it.
	 */
	private Map featureRegs;
    private Map features;
    private Map featuresToRegs;
	
    private static FeatureManager instance;
    
    private FeatureManager() {
        init();
    }
    
    protected void init() {
        featureRegs = new HashMap();
        features = new HashMap();
        featuresToRegs = new HashMap();
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint point = pluginRegistry.getExtensionPoint("com.valvatia.designer.ui", EXTENSION_POINT_ID);
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension currentExtension = extensions[i];
				IConfigurationElement[] tags = currentExtension.getConfigurationElements();
				for (int j = 0; j < tags.length; j++) {
					IConfigurationElement currentTag = tags[j];
					// Other element names in the extension are ignored.
					if (currentTag.getName().equals(EXTENSION_TAG)) {
						String ID = currentTag.getAttribute(EXTENSION_TAG_ID_ATTRIB);
						IFeatureSetRegistrar reg = null;
						try {
							reg = (IFeatureSetRegistrar) currentTag.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB);
						}
						catch (CoreException ce) {
							// A registrar whose class cannot be created is logged as a warning and
							// skipped; the rest still load.
							DesignerContext.getInstance().logWarning(Messages.getString("FeatureManager.Could_not_create_extension") + currentTag.getName(), ce);
							continue;
						}
						if (reg != null) {
							// A repeated id replaces the earlier registrar.
							featureRegs.put(ID, reg);
						}
					}
				}
			}
		}
        
        loadFeatures();
    }
    
    public void loadFeatures() {
        loadFeatures(null);
    }
    
    /**
     * Adds to the maps without clearing them, so sets loaded for an earlier domain stay; a
     * repeated set id replaces the earlier entry and its registrar link. Registrars are visited in
     * HashMap order, so which of two same-id sets wins is not fixed.
     */
    public void loadFeatures(String domain) {
        Iterator it = featureRegs.values().iterator();
        while (it.hasNext()) {
            IFeatureSetRegistrar reg = (IFeatureSetRegistrar) it.next();
            IFeatureSet [] af = reg.getFeatures(domain);
            for (int k = 0; k < af.length; k++) {
                IFeatureSet f = af[k];
                features.put(f.getID(), f); 
                featuresToRegs.put(f.getID(), reg);
            }
        }
    }
    
	public static FeatureManager getInstance() {
		if (instance == null) {
			instance = new FeatureManager();
		}
		return instance;
	}
    
    public IFeatureSet getFeature(String id) {
        return (IFeatureSet) features.get(id);
    }
    
    public IFeatureSetRegistrar getRegistrar(IFeatureSet set) {
        // Looks up by the set's id, so it returns the registrar of whichever set was last stored
        // under that id.
        return (IFeatureSetRegistrar) featuresToRegs.get(set.getID());
    }
    
    public IFeatureSet [] getFeatures(String[] domains) {
        List flist = new ArrayList();
        Collection feats = features.values();
        Iterator it = feats.iterator();
        while (it.hasNext()) {
            IFeatureSet feature = (IFeatureSet)it.next();

            // A null array returns every loaded set and an empty array returns none; otherwise a
            // set is added once if compatible with any domain, the loop stopping at the first
            // match.
            boolean add = (domains == null);
            if (!add) {
                for (int i = 0; i < domains.length && !add; i++) {
                    if (feature.isCompatible(domains[i])) {
                        add = true;
                    }
                }
            }

            if (add) flist.add(feature);
        }
        
        IFeatureSet [] af = new IFeatureSet[flist.size()];
        flist.toArray(af);
        
        return af;
    }
}
