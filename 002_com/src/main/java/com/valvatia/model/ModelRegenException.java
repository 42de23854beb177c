package com.valvatia.model;

/**
 * Thrown when a model cannot be regenerated, e.g. for a bad builder input or profile setting.
 */
public class ModelRegenException extends RuntimeException
{
    public ModelRegenException(String message)
    {
        super(message);
    }
}
