package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;

/**
 * Internal view of a variable for the engine and persistence: raw value access, context, failover
 * restore and runtime-created state.
 */
public interface VariableInternal extends Variable {

    /**
     * Raw field access, with no instantiation, conversion or processor call.
     */
    public Object getValueField();
    
    public void setValueField(Object value);
    
    /**
     * Returns the calling variableContext.  May return <code>null</code>.
     */
    public VariableContext getVariableContext();
    
    /**
     * Set the variable context when the variable is accessed.
     */
    public void setVariableContext(VariableContext variableContext);

    /**
     * Get the variable's source variable.
     */
    public VariableInternal getSourceVariable();
    
    /**
     * Restore class memebers on failover.
     */
    public void restoreFromFailover(VariableImpl sourceWebAppVariable);
    
    public boolean isRuntimeCreated();
    
    /**
     * We set some fields for variables created at runtime.
     */
    public void setRuntimeCreated(boolean runtimeCreated);

	public IXml getXML();

    /**
     * Check if the variable needs initialization.
     * variableContext may be <code>null</code>
     */
    public boolean needsInitialization(VariableContext variableContext);
}
