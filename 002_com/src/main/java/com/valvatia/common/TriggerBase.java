package com.valvatia.common;

import com.valvatia.model.IMethodBase;
import com.valvatia.services.base.DataDescription;

/**
 * The base of trigger classes. Implements the IMethodBase interface.
 */
public abstract class TriggerBase extends ModelObjectBase implements IMethodBase
{

    public TriggerBase()
    {
    }

    public abstract String getTriggerType();

    /**
     * Triggers have no input arguments; returns null.
     */
    public DataDescription getInputArguments()
    {
        return null;
    }

}
