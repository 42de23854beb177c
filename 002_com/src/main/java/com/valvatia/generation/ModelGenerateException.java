package com.valvatia.generation;

/**
 * Thrown when a model cannot be generated, e.g. when a builder or handler class cannot be found.
 */
public class ModelGenerateException extends RuntimeException
{
    public ModelGenerateException(String message)
    {
        super(message);
    }
}
