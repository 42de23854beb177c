/*
 * Declares what a feature set exposes: its name, ID, description, categories, dependencies and a
 * type code. It also declares hooks that create a project, configure or unconfigure it against a
 * target resource using a shared FeatureSetContext, and check compatibility with a version string.
 */
package com.valvatia.designer.eclipse.extensions.features;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public interface IFeatureSet {

    /**
     * Type codes that getType returns.
     */
    public int TYPE_NONE = 0;
    public int TYPE_PRIMARY = 1;
    public int TYPE_ADDITION = 2;

    public String getName();

    public String getID();

    public int getType();

    public String getDescription();

    public Set getCategories();

    public Set getDependencies();

    public IProject createProject();

    public void configureProject(FeatureSetContext context, IProject project,
            IResource target) throws InterruptedException;

    public void unconfigureProject(FeatureSetContext context, IProject project,
            IResource target);

    public boolean isCompatible(String version); 
}
