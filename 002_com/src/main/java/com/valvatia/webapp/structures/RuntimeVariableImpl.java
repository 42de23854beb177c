/*
 * Per-runtime wrapper around a variable definition. It holds its own value, context and
 * visibility, and sends reads of metadata to the source variable. Every setter except
 * setRuntimeCreated first calls cloneSourceVariableIfNeeded, so the first metadata change swaps in
 * a private clone marked runtime-created. Value reads go through getVariableValue, which picks the
 * request-scoped, processor or instantiation path. Externalization writes the source only when it
 * is runtime-created and the value only when isSerializable allows; restoreFromFailover fills in
 * whatever was not written from the web app variable.
 */
package com.valvatia.webapp.structures;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.InitializationProperty;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Iterator;

public class RuntimeVariableImpl implements Externalizable, WebAppObject, VariableInternal 
{
	private Object      value       = null;
	private VariableInternal sourceVariable;
	private VariableContext  variableContext = null;
	private int         visibility;

	public RuntimeVariableImpl()
    {
    }
    
	public RuntimeVariableImpl( VariableInternal sourceVariable )
	{
		this.sourceVariable = sourceVariable;
		// The initial value is a clone of the source's raw value field, so the source must be
		// non-null and changes to this value do not reach the definition.
		this.value          = VariableUtil.cloneValue( this, sourceVariable.getValueField() );
	}

	/**
	 * Create a clone of this object.
	 * 
	 * @return The cloned object.
	 */
	public Object clone()
	{
		// The copy shares sourceVariable unless it is runtime-created, in which case the copy gets
		// its own clone of it. cloneValue then replaces the source-derived value with a
		// clone of this instance's current value.
		RuntimeVariableImpl	newObject = new RuntimeVariableImpl( sourceVariable );
		if (sourceVariable.isRuntimeCreated())
		{
			try
			{
				newObject.sourceVariable = (VariableInternal) sourceVariable.clone();
				newObject.sourceVariable.setRuntimeCreated(true);
			}
			catch (Throwable thrown)
			{
				// sneakyThrow always throws; the throw keyword only tells the compiler that this
				// branch does not fall through.
				throw sneakyThrow(thrown);
			}
		}
		newObject.cloneValue( this );
		return newObject;
	}

	public BuilderCall getBuilderCall()
	{
		return sourceVariable.getBuilderCall();
	}
	
	public String getBuilderCallId()
	{
		return sourceVariable.getBuilderCallId();
	}
	
	public String getName()
	{
		return sourceVariable.getName();
	}
	
	public Iterator getProperties() 
	{
		return sourceVariable.getProperties();
	}
	
	public Object getProperty(String key) 
	{
		return sourceVariable.getProperty(key);
	}
	
	public boolean isHidden() 
	{
		return sourceVariable.isHidden();
	}
	
	public boolean isPublic() 
	{
		return sourceVariable.isPublic();
	}
	
	public Iterator getInitializationProperties() 
	{
		return sourceVariable.getInitializationProperties();
	}
	
	public InitializationProperty getInitializationProperty(String propertyName) 
	{
		return sourceVariable.getInitializationProperty(propertyName);
	}
	
	public boolean getInitializeEveryFetch() 
	{
		return sourceVariable.getInitializeEveryFetch();
	}
	
	public boolean needsInitialization(VariableContext pageContext) 
	{
		return sourceVariable.needsInitialization(pageContext);
	}
	
	public String getInstantiateMethod() 
	{
		return sourceVariable.getInstantiateMethod();
	}
	
	public Object getInternalValue()
	{
		// Passing true skips instantiation and runs the value processors on the stored value,
		// whereas getValue passes false.
		return getVariableValue(true);
	}
	
	public String getObjectClassName() 
	{
		return sourceVariable.getObjectClassName();
	}
	
	public int getPersistFlag()
	{
		return sourceVariable.getPersistFlag();
	}
	
	public String getSchemaPath() 
	{
		return sourceVariable.getSchemaPath();
	}
	
	public String getType() 
	{
		return sourceVariable.getType();
	}
	
	public Object getValue()
	{
		return getVariableValue(false);
	}
	
	public void putProperty(String key, Object value) 
	{
		// Copy-on-write: the shared definition is cloned before the first change, so other runtime
		// variables using it are unaffected.
		cloneSourceVariableIfNeeded();
		sourceVariable.putProperty(key, value);
	}
	
	public void setBuilderCall(BuilderCall call) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setBuilderCall(call);
	}
	
	public void setBuilderCallId(String id) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setBuilderCallId(id);
	}
	
	public void setHidden(boolean set) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setHidden(set);
	}
	
	public void setName(String name) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setName(name);
	}
	
	public void setPublic(boolean set) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setPublic(set);
	}
	
	public InitializationProperty setInitializationProperty(String propertyName, Object value) 
	{
		cloneSourceVariableIfNeeded();
		return sourceVariable.setInitializationProperty(propertyName, value);
	}
	
	public void setInitializeEveryFetch(boolean everyTime) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setInitializeEveryFetch(everyTime);
	}
	
	public void setInstantiateMethod(String methodName) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setInstantiateMethod(methodName);
	}
	
	public void setObjectClassName(String objectClassName) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setObjectClassName(objectClassName);
	}
	
	public void setPersistFlag(int persistFlag)
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setPersistFlag(persistFlag);
	}
	
	public void setSchemaPath(String schemaPath) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setSchemaPath(schemaPath);
	}
	
	public void setType(String type) 
	{
		cloneSourceVariableIfNeeded();
		sourceVariable.setType(type);
	}
	
	public boolean isRuntimeCreated()
	{
		return sourceVariable.isRuntimeCreated();
	}
	
	public void setRuntimeCreated(boolean isRuntimeCreated)
	{
		// Does not clone first, so the flag is written to the current source even while it is
		// still the shared one.
		sourceVariable.setRuntimeCreated(isRuntimeCreated);
	}
	
	private void cloneSourceVariableIfNeeded()
	{
		try
		{
			// After the clone is marked runtime-created, later setters reuse it instead of cloning
			// again.
			if (sourceVariable.isRuntimeCreated() == false)
			{
				sourceVariable = (VariableInternal) sourceVariable.clone();
				sourceVariable.setRuntimeCreated(true);
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	public Object newInstance()
	{
		return new RuntimeVariableImpl();
	}
	
	public void setValue( Object value)
	{
		// Non-null String values that pass the type check are converted through setValueFromString
		// using the type and object class name, and any parse failure is wrapped in
		// WebAppRuntimeException; all other values, including null, go straight to
		// setValueInternal.
		if ((value != null) &&
			(this.getType() != "String") && 
			(value instanceof String))
		{
			try
			{
				setValueFromString( (String)value );
			}
			catch (Exception ex)
			{
				throw new WebAppRuntimeException(ex);
			}
		}
		else
		{
			VariableUtil.setValueInternal(this, value);
		}
	}
	
	public Object getValueField()
	{
		return value;
	}

	/**
	 * Set value without calling processors.
	 */
	public void setValueField(Object value)
	{
		this.value = value;
	}
	
	public VariableInternal getSourceVariable()
	{
		return sourceVariable;
	}

	public IXml getXML() 
	{
		return VariableUtil.getXML(this);
	}
	
	public void setValueFromString(String valueString) throws Exception
	{
		VariableUtil.setValueInternal(this, VariableUtil.valueFromString(valueString, getType(), getObjectClassName()));
	}

	public boolean isSerializable()
	{
		// A value that is not Serializable is never written; restoreFromFailover clones it again
		// from the source variable.
		if( value instanceof Serializable)
		{
			// only values without a persist flag are written with the object
			if( getPersistFlag() == 0 )
				return true;
			else
				return false; 
		}
		else
			return false;
	}
	
    public void writeExternal( ObjectOutput out ) throws IOException 
    {
		try
		{
			boolean isSerializable = isSerializable(); 
	
			// The write order here must match readExternal: two flags, then the source only if
			// runtime-created, then the value only if serializable.
			out.writeBoolean( isRuntimeCreated() );
			out.writeBoolean( isSerializable );
			
			if ( sourceVariable.isRuntimeCreated() )
			{
				out.writeObject( sourceVariable );
			}
	
			if ( isSerializable )
			{
				out.writeObject( value );
			}
		}
		catch (IOException ioe)
		{
			// The failure is logged with the variable name and then rethrown unchanged.
			String message = StringUtil.printf( 
				Messages.getString("RuntimeVariableImpl.0"), //$NON-NLS-1$
				sourceVariable.getName());
				
			LogEvent.writeLogEntryMsgWithThrowable( 
				2,
				1,
				message,
				ioe );
			throw ioe;
		}
    }


    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException 
    {
		boolean runtimeCreated = in.readBoolean();
		boolean isSerializable = in.readBoolean();
		
		// When the source was not written, it stays null until restoreFromFailover supplies the
		// web app's variable. Visibility and variable context are never written, so they come back
		// as 0 and null.
		if ( runtimeCreated )
		{
			sourceVariable = (VariableInternal) in.readObject();
		}
		if ( isSerializable )
		{
			value = in.readObject();
		}
    }

	protected Object getVariableValue(boolean bypassInstantiation)
    {
        // persist flag 3 marks request scoped values
        if( getPersistFlag() == 3 && 
			sourceVariable != null)
           return VariableUtil.getRequestScopedValue(this, bypassInstantiation);
		
        // An existing non-null value that needs no initialization, or any value when bypassing,
        // goes through the processors; otherwise the object is instantiated. Example: a fresh
        // variable with a null value read through getValue is instantiated. The field is read
        // after the call, so whatever these helpers store in it is what gets returned.
        if( bypassInstantiation ||
			(!needsInitialization(variableContext) && value != null))
		    VariableProcessorFactory.processVariableValue( this );
	    else
	    	VariableUtil.instantiateObjectValue( this );
		
		return this.value;
	}

	public void cloneValue(RuntimeVariableImpl variable)
	{
		// Clones the other variable's raw field directly, so no processors or instantiation run on
		// it.
		value = VariableUtil.cloneValue(this, variable.value);
	}
    public VariableContext getVariableContext() 
    {
        return variableContext;
    }

    public void setVariableContext(VariableContext variableContext) 
    {
        this.variableContext = variableContext;
    }

	public void restoreFromFailover(VariableImpl sourceWebAppVariable)
	{
		// A source read back from the stream is kept; only a missing one is replaced by the web
		// app variable.
		if ( sourceVariable == null )
		{
			sourceVariable = sourceWebAppVariable;
		}

		// A value that was not serialized is rebuilt from the web app variable's raw field, which
		// restores the definition's value rather than the last runtime value.
		if ( !isSerializable() )
		{
            value = VariableUtil.cloneValue(this, sourceWebAppVariable.getValueField());
    	}
	}

	public void notifyValueChanged()
	{
		VariableUtil.notifyValueChanged( this );
	}
	
	public String toString()
	{
		// Uses the bypassing read, so processors run but no instantiation happens, and a null
		// value prints as "".
		Object value = getInternalValue();
		if ( value != null )
		{
			return value.toString();
		}
		else
		{
			return "";
		}
	}

	public int getVisibility()
	{
		return visibility;
	}

	public void setVisibility(int set)
	{
		visibility = set;
	}

	public DataDefinitionElement getDataDefinition()
	{
		// Returns null rather than delegating to the source variable.
		return null;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable, checked or not,
		// propagates without being declared or wrapped.
		throw (T) thrown;
	}
}
