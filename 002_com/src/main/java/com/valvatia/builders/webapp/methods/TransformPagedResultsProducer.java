/*
 * Declares setters for a transform result method name and a provider model reference with its
 * property name.
 */
package com.valvatia.builders.webapp.methods;

public interface TransformPagedResultsProducer {
	void setTransformResultMethodName(String source);
	void setProviderModelReference(boolean isParam, String reference, String propertyName);
}
