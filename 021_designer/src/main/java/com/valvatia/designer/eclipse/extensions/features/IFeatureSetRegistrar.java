/*
 * Supplies a registrar ID and arrays of feature sets, with an overload taking a version string.
 */
package com.valvatia.designer.eclipse.extensions.features;

public interface IFeatureSetRegistrar {

    public String getID();

    public IFeatureSet[] getFeatures();

    public IFeatureSet[] getFeatures(String version);
}
