package com.valvatia.builders.webapp.methods;

import com.valvatia.util.CollectionMap;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Transforming data retriever wrapper that also passes a set of collection
 * maps to the transform method, so the retrieved data can be merged with
 * data from those maps.
 */

public class MergeTransformDataRetrieverWrapper
        extends TransformDataRetrieverWrapper {

	/** the collection maps that might contain data we want to merge with
	 * this document. */
	protected CollectionMap<String, IXml>[] mergeMaps;

    /**
     * Creates the Transforming DataRetriever
     */
    public MergeTransformDataRetrieverWrapper(WebAppAccess webAppAccess,
                                     DataRetriever retriever,
                                     CollectionMap<String, IXml>[] mergeMaps,
                                     String transformMethodName) {
        // Defaults to no result schema path and no filtering.
        this(webAppAccess, retriever, mergeMaps, transformMethodName, null, false);
    }

    /**
     * Creates the Transforming DataRetriever
     */
    public MergeTransformDataRetrieverWrapper(WebAppAccess webAppAccess,
                                     DataRetriever retriever,
                                     CollectionMap<String, IXml>[] mergeMaps,
                                     String transformMethodName,
                                     String resultSchemaPath) {
        // Defaults to no filtering.
        this(webAppAccess, retriever, mergeMaps, transformMethodName, resultSchemaPath, false);
    }

    /**
     * Creates the MergeTransformDataRetriever
     */
    public MergeTransformDataRetrieverWrapper(WebAppAccess webAppAccess,
                                     DataRetriever retriever,
                                     CollectionMap<String, IXml>[] mergeMaps,
                                     String transformMethodName,
                                     boolean isFiltering) {
        // Defaults to no result schema path.
        this(webAppAccess, retriever, mergeMaps, transformMethodName, null, isFiltering);
    }

    /**
     * Creates the MergeTransformDataRetriever
     */
    public MergeTransformDataRetrieverWrapper(WebAppAccess webAppAccess,
                                     DataRetriever retriever,
                                     CollectionMap<String, IXml>[] mergeMaps,
                                     String transformMethodName,
                                     String resultSchemaPath,
                                     boolean isFiltering) {
        super(webAppAccess, retriever, transformMethodName, resultSchemaPath, isFiltering);
		this.mergeMaps = mergeMaps;
    }

    /**
     * The superclass state is written before this class's fields. readObject must read in the same
     * order or the stream is misread.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        super.serialize(out);
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
                           throws IOException, ClassNotFoundException {
        // This mirrors writeObject: the superclass state comes first, then the default fields.
        super.deserialize(in);
        in.defaultReadObject();
    }


    /**
     * Transforms the retrieved data into the result set by calling the
     * transform method with the data and the merge maps.
     */
    @Override
    protected IXml transformData(IXml data) {
        // The transform method receives the data and the whole merge map array as two arguments.
        // Its result is cast to IXml.
        return (IXml) webAppAccess.callMethod(transformMethodName, data, mergeMaps);
    }
}
