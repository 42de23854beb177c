/*
 * Compresses the TaggedData values of variables whose persist flag is 0 or 1 when a request
 * completes, by serializing each one through a zlib deflate stream. processVariableValue later
 * inflates a variable's value back on its own. The compressed form is a two-element ArrayList
 * holding the marker string and then the byte array, and the marker is how the reading side
 * recognises its own output. Both directions report elapsed milliseconds to the statistics event
 * registered in the constructor.
 */
package com.valvatia.webapp.structures;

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
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * VariableProcessor that deflates the TaggedData values of persisted variables
 * when a request completes and inflates them again when a variable value is read.
 */
public class DeflaterVariableProcessor implements VariableProcessor {
    /**
     * Marker stored at index 0 of the compressed list. processVariableValue compares it with
     * equals, so a list tagged with any other marker is left untouched.
     */
    private static final String DFL_VARIABLE_PROCESSOR = "wpf.dfVP".intern();
    /**
     * Statistics event id returned by addServerStatsEvent at construction and passed to every
     * logTimedEvent call.
     */
    private int stats = -1;

    public DeflaterVariableProcessor() {
      stats = com.valvatia.appserver.ServerStats.addServerStatsEvent("VariableProcessor");
   }



   /**
    * Nothing is done at request start; all work happens at completion and when a value is read.
    */
   public void processRequestBegin(VariableProcessorContext context)
   {

   }



   /**
    * Replaces each persisted TaggedData value with a marker and its compressed serialized form.
    */
   public void processRequestComplete(VariableProcessorContext context)
   {
      WebAppAccess webAppAccess = context.getWebAppAccess();
      Variables vars = webAppAccess.getVariables();

      Iterator iterator = vars.getIterator();
      while (iterator.hasNext()) {
         String vname = (String)iterator.next();
         Variable variable = vars.getVariable(vname);
         int persist = variable.getPersistFlag();
         Object val = null;
         // A value that has already been replaced by the marker list is no longer TaggedData, so a
         // second pass over the same variable skips it.
         if (variable instanceof VariableInternal &&
         (persist == 0 ||
         persist == 1) &&
         (val = ((VariableInternal)variable).getValueField()) != null &&
         val instanceof TaggedData) {
            try {
              long tm1 = System.currentTimeMillis();
               ByteArrayOutputStream bytestr =
                  new  ByteArrayOutputStream(256);
               DeflaterOutputStream gzout = new DeflaterOutputStream(bytestr);
               ObjectOutputStream objout = new ObjectOutputStream(gzout);
               objout.writeObject(val);
               objout.flush();
               // close must come before toByteArray because it finishes the deflate stream; flush
               // alone can leave the final compressed block unwritten, and the bytes would then
               // not inflate completely.
               objout.close();
               byte bytes[] = bytestr.toByteArray();
               ArrayList valueList = new ArrayList(2);
               valueList.add(DFL_VARIABLE_PROCESSOR);
               valueList.add(bytes);

               ((VariableInternal)variable).setValueField(valueList);
               long tm2 = System.currentTimeMillis();

              com.valvatia.appserver.ServerStats.logTimedEvent(stats, tm2-tm1, "com.valvatia.webapp.structures.DeflaterVariableProcessor", "Compression");
            } catch (IOException ioe) {
               LogEvent.writeLogEntry(Severity.WARNING,Component.SERVER,ioe);
            }
         }
      }
  }

   /**
    * Restores a value that was compressed by this processor.
    */
   public void processVariableValue(VariableProcessorContext context)
   {
      VariableInternal variableInternal = (VariableInternal) context.getVariable();
      Object value = variableInternal.getValueField();
      if (value != null && value instanceof ArrayList && !((List)value).isEmpty() &&
      DFL_VARIABLE_PROCESSOR.equals(((List)value).get(0))) {
         try {
            long tm1 = System.currentTimeMillis();
            // Element 1 must be a byte array. A missing or wrongly typed element throws here and,
            // like any stream or class-loading error, is logged and rethrown as
            // WebAppRuntimeException.
            byte[] bytes = (byte[])((List)value).get(1);
            ByteArrayInputStream bytestr = new ByteArrayInputStream(bytes);
            InflaterInputStream gzin = new InflaterInputStream(bytestr);
            ObjectInputStream objin = new ObjectInputStream(gzin);
            Object newval = objin.readObject();
            objin.close();
            variableInternal.setValueField(newval);
            long tm2 = System.currentTimeMillis();
              com.valvatia.appserver.ServerStats.logTimedEvent(stats, tm2-tm1, "com.valvatia.webapp.structures.DeflaterVariableProcessor", "Decompression");
         } catch (Exception ioe) {
            LogEvent.writeLogEntry(Severity.WARNING,Component.SERVER,ioe);
            throw new WebAppRuntimeException(ioe);
         }
      }
   }


}
