package com.valvatia.model;

/**
 * Base class for a subroutine
 */
public interface IMethodBase extends IModelObject {
}
