package com.valvatia.generation;

import java.util.Collection;
import java.util.List;

/**
 * The root/top of a GenElement tree.
 *
 * Wraps a model datastructure.
 */
public interface GenContainer {
    public GenElement getRoot();

    /**
     * Single-result counterpart of findElements(String).
     */
    public GenElement findSingleElement(String compoundType);

    public Collection findElements(String compoundType);

    public Collection findElements(List compoundTypes);

    public Collection findElementsReferencing(Object domainObject);

    /**
     * GenerationManager builds each container from the same GenerationSource it passes to the
     * context.
     */
    public GenerationSource getGenerationSource();

    /**
     * For use by builders to report non-fatal errors.
     */
    public void addException(Throwable t);

    /**
     * Non-fatal errors reported by using addException.
     */
    public Collection getExceptions();
}
