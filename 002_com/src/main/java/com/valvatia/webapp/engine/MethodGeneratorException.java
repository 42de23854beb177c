package com.valvatia.webapp.engine;

/**
 * Thrown when the methods class of a model cannot be generated or compiled. For a compile failure
 * the message is the compiler's output.
 */
public class MethodGeneratorException extends WebAppRuntimeException
{
    private boolean compilerError = false;

    public MethodGeneratorException(String msg)
    {
        super(msg);
    }

    public MethodGeneratorException(String msg, boolean compilerError)
    {
        super(msg);
        this.compilerError = compilerError;
    }

    public MethodGeneratorException(Throwable target)
    {
        super(target);
    }

    public MethodGeneratorException(Throwable target, String msg)
    {
        super(target, msg);
    }

    /** True when the compiler rejected the generated source. */
    public boolean isCompilerError()
    {
        return compilerError;
    }
}
