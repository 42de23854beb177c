/*
 * Turns TaggedData values held in variables into bytes when a request completes and back into
 * objects when a variable's value is processed. The encoded form is a two-element list of a marker
 * string and the Java-serialized bytes, which processVariableValue recognizes and decodes. Both
 * directions record elapsed time under the statistics event registered in the constructor.
 */
package com.valvatia.webapp.structures;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.TaggedData;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableProcessor;
import com.valvatia.webapp.VariableProcessorContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaggedDataVariableProcessor implements VariableProcessor
{
    /**
     * Marker stored as the first list element; the reverse step compares with equals, so any
     * ArrayList whose first element equals this string is treated as an encoded value.
     */
    private static final String TD_VARIABLE_PROCESSOR = "wpf.TDVP".intern();
    private int stats = -1;
    
	/** Constructor */
	public TaggedDataVariableProcessor()
	{
        // Registers a statistics event on each construction and keeps the returned id for the
        // timings logged below.
        stats = ServerStats.addServerStatsEvent("VariableProcessor");
	}
	
	/**
	 * @see com.valvatia.webapp.VariableProcessor#processRequestBegin(VariableProcessorContext)
	 */
	public void processRequestBegin(VariableProcessorContext context)
	{
	}

	/**
	 * @see com.valvatia.webapp.VariableProcessor#processRequestComplete(VariableProcessorContext)
	 */
	public void processRequestComplete(VariableProcessorContext context)
	{
		/* At the end of the request, go through the variables
		 * and serialize them
		 */
		WebAppAccess webAppAccess = context.getWebAppAccess();
		Variables vars = webAppAccess.getVariables();
		
		/* Go through the variables and serialize the TaggedData in them */
		for (Iterator iterator = vars.getIterator(); iterator.hasNext(); )
		{
			/* Only do this if the variable has persist flag 0 or 1 and
			 * holds a taggeddata
			 */
			String vname = (String)iterator.next();
			Variable variable = vars.getVariable(vname);
			int persist = variable.getPersistFlag();
			Object val = null;
			// Only VariableInternal instances with persist flag 0 or 1 whose raw value field is a
			// TaggedData are encoded; other variables are left untouched.
			if ((variable instanceof VariableInternal)
				&& (persist == 0 || persist == 1)
				&& (val = ((VariableInternal)variable).getValueField()) != null
				&& val instanceof TaggedData)
			{
				/* OK. Serialize it */
				try {
					long tm1 = System.currentTimeMillis();
					
					/* Serialize it */
					ByteArrayOutputStream bytestr = new ByteArrayOutputStream(256);
					ObjectOutputStream objout = new ObjectOutputStream(bytestr);
					objout.writeObject(val);
					objout.flush();
					objout.close();
					byte[] bytes = bytestr.toByteArray();

					ArrayList valueList = new ArrayList(2);
					valueList.add(TD_VARIABLE_PROCESSOR);
					valueList.add(bytes);
					
					((VariableInternal)variable).setValueField(valueList);

					long tm2 = System.currentTimeMillis();
					
		            ServerStats.logTimedEvent(
		                    stats,
		                    (tm2-tm1),
		                    "com.valvatia.webapp.structures.TaggedDataVariableProcessor",
		                    "TD.Externalization");
				   
				} catch (IOException ioe) {
					// On an IOException the warning is logged and the variable keeps its
					// TaggedData value, because setValueField was not reached.
					LogEvent.writeLogEntry(
						Severity.WARNING,
						Component.SERVER,
                        ioe
                    );
				}
			}
		}
	}
	
	/**
	 * @see com.valvatia.webapp.VariableProcessor#processVariableValue(VariableProcessorContext)
	 */
	public void processVariableValue(VariableProcessorContext context)
	{
		/* Get the value field from the variable and convert
		 * it
		 */
		VariableInternal variableInternal = (VariableInternal)context.getVariable();
		Object value = variableInternal.getValueField();
		// Values that are not a non-empty ArrayList starting with the marker pass through
		// unchanged.
		if (value != null
		    && value instanceof ArrayList && !((List)value).isEmpty() &&
		    TD_VARIABLE_PROCESSOR.equals(((List)value).get(0)))
		{
			try
			{
				long tm1 = System.currentTimeMillis();
				/* Got it... convert back */
				byte[] bytes = (byte[])((List)value).get(1);
				// Element 1 must be the byte array written by processRequestComplete; any failure,
				// such as a wrong element type or a class that cannot be found, is logged and
				// rethrown as WebAppRuntimeException.
				ByteArrayInputStream bytestr = new ByteArrayInputStream(bytes);
				ObjectInputStream objin = new ObjectInputStream(bytestr);
				Object newval = objin.readObject();
				objin.close();
				
				// The decoded object replaces the list, so the variable holds its TaggedData again
				// until the next request completes.
				variableInternal.setValueField(newval);
				long tm2 = System.currentTimeMillis();
				ServerStats.logTimedEvent(
		                stats,
		                (tm2-tm1), 
		                "com.valvatia.webapp.structures.TaggedDataVariableProcessor",
		                "TD.ReadObject");
				   
			} catch (Exception ioe) {
				LogEvent.writeLogEntry(
						Severity.WARNING,
						Component.SERVER,
                        ioe
                    );
				throw new WebAppRuntimeException(ioe);
			}
		}
	}
}
