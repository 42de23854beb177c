package com.valvatia.builders.webapp.methods;

/**
 * A model running inside a page of another model.
 */
public interface ModelContainer {
    public String getModelName();
}
