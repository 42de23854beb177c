package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderCallConverter;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class converts a BuilderCall from one builder type to another, from
 * XML specified in the factory.  The "copy" operation copies a field with
 * one name to another name.
 * 
 * <pre>
 * 
 * Usage:
 * <Converter>
 *  <copy source="oldForm" destination="conversionSource.Document.Form.activeForm"/>
 * </Converter>
 * </pre>
 *
 */
public class DefaultBuilderCallConverter implements BuilderCallConverter {

    /**
     * Maps source to destination. A later copy with the same source replaces an earlier one, and
     * HashMap gives no fixed order for applying copies.
     */
    protected Map inputMappings = new HashMap();

    public void configure(IXml configData) {
        IXml mapping = configData.getFirstChildElement();
        while (mapping  != null) {
            // Elements other than copy are skipped.
            if (mapping.getName().equals("copy")) {
                String source = mapping.getAttribute("source");
                String dest = mapping.getAttribute("destination");
                // A missing or empty attribute throws mid-loop. Mappings read before it stay in
                // the map.
                if (source == null || source.length() == 0 || dest == null
                    || dest.length() == 0) {
                    String msg =
                        StringUtil.printf(
                            Messages.getString("DefaultBuilderCallConverter.0"), //$NON-NLS-1$
                            mapping);
                    throw new RuntimeException(msg);
                }
                inputMappings.put(source, dest);
            }
            mapping = mapping.getNextSiblingElement();
        }
    }

    public void convert(
        BuilderCall call,
        String builderDefID,
        GeneratedModelContext modelContext) {
        BuilderCallInternal icall = (BuilderCallInternal) call;
        // The new builder def ID is written first, then all cached data is cleared, since an empty
        // prefix matches every key.
        icall.getXml().setText("BuilderDefID", builderDefID);
        icall.clearCacheData("");

        // handle xml mappings
        BuilderInputs builderInputs = call.getBuilderInputs();

        //Iterate through the input mappings, processing each one...
        Iterator i = inputMappings.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String source = (String) entry.getKey();
            String dest = (String) entry.getValue();

            Object newValue = builderInputs.getObject(source, null);
            // Null or empty values are not copied, so an existing destination keeps its value. The
            // source input is never removed.
            if (newValue != null && newValue.toString().length() != 0) {
                builderInputs.setObject(dest, newValue);
            }
        }
    }
}
