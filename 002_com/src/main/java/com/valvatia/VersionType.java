package com.valvatia;

/**
 * The edition of this product's version. A subclass gives the value of its edition, the value
 * ServerVersion.getVersionType reports when that edition runs.
 */
abstract class VersionType
{
    abstract int getVersionTypeValue();
}
