package com.valvatia.generation;

/**
 * A domain object that the designer's views show unless it is hidden.
 */
public interface ViewableDomainObject
{
    public boolean isHidden();
}
