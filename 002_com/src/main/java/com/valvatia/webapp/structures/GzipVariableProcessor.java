/*
 * Gzips the TaggedData values of variables whose persist flag is 0 or 1 when a request completes,
 * by serializing each into a gzip stream. processVariableValue restores a variable's value from
 * that form on its own. Each compressed value becomes an ArrayList of the marker string followed
 * by the byte array, and only lists starting with this marker are unzipped. Compression and
 * decompression times in milliseconds are reported to the statistics event created in the
 * constructor.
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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * VariableProcessor that gzips the TaggedData values of persisted variables
 * when a request completes and unzips them again when a variable value is read.
 */
public class GzipVariableProcessor implements VariableProcessor {
    /**
     * Marker at index 0 of the compressed list. It differs from the deflate processor's marker, so
     * each processor restores only the lists it wrote itself.
     */
    private static final String GZIP_VARIABLE_PROCESSOR = "wpf.gzVP".intern();
    /**
     * Statistics event id assigned in the constructor and used by both timing calls.
     */
    private int stats = -1;

    public GzipVariableProcessor() {
      stats = com.valvatia.appserver.ServerStats.addServerStatsEvent("VariableProcessor");
   }



   /**
    * No per-request setup is needed here; the work happens at completion and on read.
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
         // Only VariableInternal values are touched, because the raw value field is read and
         // replaced directly. Values that have already been compressed fail the TaggedData test
         // and are skipped.
         if (variable instanceof VariableInternal &&
         (persist == 0 ||
         persist == 1) &&
         (val = ((VariableInternal)variable).getValueField()) != null &&
         val instanceof TaggedData) {
            try {
              long tm1 = System.currentTimeMillis();
               ByteArrayOutputStream bytestr =
                  new  ByteArrayOutputStream(256);
               GZIPOutputStream gzout = new GZIPOutputStream(bytestr);
               ObjectOutputStream objout = new ObjectOutputStream(gzout);
               objout.writeObject(val);
               objout.flush();
               // close writes the gzip trailer; without it the bytes end early and GZIPInputStream
               // fails with an end-of-file error when the value is read back.
               objout.close();
               byte bytes[] = bytestr.toByteArray();
               ArrayList valueList = new ArrayList(2);
               valueList.add(GZIP_VARIABLE_PROCESSOR);
               valueList.add(bytes);

               ((VariableInternal)variable).setValueField(valueList);
               long tm2 = System.currentTimeMillis();

            com.valvatia.appserver.ServerStats.logTimedEvent(stats, tm2-tm1, "com.valvatia.webapp.structures.GZipVariableProcessor", "Compression");
            } catch (IOException ioe) {
               LogEvent.writeLogEntry(Severity.WARNING,Component.SERVER,ioe);
            }
         }
      }
  }

   /**
    * Restores a value that was compressed by this processor.
    */
   public void processVariableValue(VariableProcessorContext context) {
      VariableInternal variableInternal = (VariableInternal) context.getVariable();
      Object value = variableInternal.getValueField();
      if (value != null && value instanceof ArrayList && !((List)value).isEmpty() &&
         GZIP_VARIABLE_PROCESSOR.equals(((List)value).get(0))) {
         try {
            long tm1 = System.currentTimeMillis();
            // Element 1 is cast to byte[]. A missing or wrongly typed entry throws, is caught
            // below with the stream errors, and surfaces as WebAppRuntimeException.
            byte[] bytes = (byte[])((List)value).get(1);
            ByteArrayInputStream bytestr = new ByteArrayInputStream(bytes);
            GZIPInputStream gzin = new GZIPInputStream(bytestr);
            ObjectInputStream objin = new ObjectInputStream(gzin);
            Object newval = objin.readObject();
            objin.close();
            variableInternal.setValueField(newval);
            long tm2 = System.currentTimeMillis();
            com.valvatia.appserver.ServerStats.logTimedEvent(stats, tm2-tm1, "com.valvatia.webapp.structures.GZipVariableProcessor", "Decompression");
         } catch (Exception ioe) {
            LogEvent.writeLogEntry(Severity.WARNING,Component.SERVER,ioe);
            throw new WebAppRuntimeException(ioe);
         }
      }
   }


}
