package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.IXmlProxy;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * DataRetriever implementation allowing client to set in custom data using the IXml object.
 */
public abstract class CustomDataRetriever extends IXmlProxy implements DataRetriever, VisualPageSizeConsumer, 
														WebAppAccessConsumer, TransformPagedResultsProducer,
														SortableData, RequestCompleteListener
{
    
    /**
     * Compared by identity in setWebAppAccess, so passing the same access again does not register
     * the listener a second time.
     */
    private transient WebAppAccess consumerWebAppAccess = null;
	protected transient WebAppAccess webAppAccess = null;

	/**
	 * Stays -1 until setVisualPageSize is called.
	 */
	protected int visualPageSize = -1;

    /** Name to be invoked to transform server-side data before displaying. null if none. */ 
    protected String transformResultMethodName = null;
    
    /** Identifies the model whose method is expected to return the data */
    protected boolean providerModelIsStatefull = true;
    protected String providerModelName = null;
    protected String providerModelProfile = null;

    /** The complete data set, if we query for all data at once. */
    protected IXml fullData = null;

    /**
     * Serializes the fields of this class to ObjectOutput.
     */        
	protected void serialize(ObjectOutput output) throws IOException {
		// Write order must match the read order in deserialize() exactly, so a new field goes into
		// both methods at the same position. The WebAppAccess fields are transient and are not
		// written.
		output.writeInt(visualPageSize);
		output.writeObject(transformResultMethodName);
		output.writeBoolean(providerModelIsStatefull);
		output.writeObject(providerModelName);
		output.writeObject(providerModelProfile);
		output.writeObject(fullData);
	}
    
    /**
     * Deserializes the fields of this class from ObjectInput, in the order written by serialize().
     */            
	protected void deserialize(ObjectInput input) throws IOException,
														ClassNotFoundException 
	{
		// Reads the fields in the order serialize() writes them: int, String, boolean, String,
		// String, IXml.
		visualPageSize = input.readInt();
		transformResultMethodName = (String) input.readObject();
		providerModelIsStatefull = input.readBoolean();
		providerModelName = (String) input.readObject();		
		providerModelProfile = (String) input.readObject();		
		fullData = (IXml) input.readObject();				
	}
        
	/**
	 * Clients must provide this method, which retrieves a chunk of data from data store.
	 * @param inlineVisualPage the starting row of the data to retrieve
	 */
    public abstract IXml getResultData(int inlineVisualPage);	
    
    /**
     * Clients must provide this method.
     */
    public abstract int getFetchSize();
    
    /**
	 * Clients must provide this method.
	 */    
    public abstract int getRowCount();        
	
    /** Overridden to pre-cache all data before returning the complete set of data */
    public IXml getIXml() {
        // Once assembled, the full set is reused on every later call and is carried through
        // serialization, so the data is never fetched again.
        if (fullData != null) {
            /* if we've already got full data then use that. */
            return fullData;
        }
        IXml chunk = null;
        int chunkSize = 0;
        int startingRow = 0;
        // Fetching stops when getData returns null or returns a chunk with no children. For
        // example, chunks of 10, 10 and 3 rows followed by an empty chunk give starting rows 0,
        // 10, 20 and 23.
        while ((chunk = getData(startingRow)) != null) {
            // The first chunk object itself becomes fullData, so later chunks are copied into that
            // object.
            if (fullData == null) {
                /* no chunk has been retrieved so just use what we got */
                fullData = chunk;
            } else {
                /* there is already existing partial data so copy explicitly 
                   so we don't lose previous fetches */
                fullData.copyContent(chunk);
            }
            /* find next startingRow */
            chunkSize = chunk.getChildren().size();
            if (chunkSize == 0) {
                /* we're done fetching. */
                break;
            }
            startingRow += chunkSize;
        }   
        // Null if the first call to getData returned null.
        return fullData;
    }
    
	
	/**
	 * Override to provide custom sort implementation
	 */
	public boolean sort(String sortBy, String sortType, boolean ascending) {
		return false;
	}	
	
	/**
	 * Sets the page size at which this Provider is expected to fetch data */
	public void setVisualPageSize(int visualPageSize)
	{
		this.visualPageSize = visualPageSize;
	}
	
    /**
     * Stores the consumer's WebAppAccess, registers for request completion and
     * resolves the WebAppAccess of the provider model, if one is configured.
     */
    public void setWebAppAccess(WebAppAccess webAppAccess)
    {
        // Only a different access is handled, because each change registers this object as a
        // request-complete listener.
        if ( consumerWebAppAccess != webAppAccess ) 
        {
            consumerWebAppAccess = webAppAccess;
            consumerWebAppAccess.addRequestCompleteListener(this);
            if (providerModelName != null) {
                // A stateful provider uses the linked model instance. Otherwise the instance is
                // looked up by name and profile, and the consumer's access is used if the lookup
                // returns null.
                WebAppAccess providerModel = providerModelIsStatefull ?
                        consumerWebAppAccess.getLinkedModelInstance(providerModelName) : 
                        consumerWebAppAccess.getModelInstance(providerModelName, providerModelProfile, false);
                this.webAppAccess = providerModel != null ? providerModel : consumerWebAppAccess;
            }
            else {
                this.webAppAccess = consumerWebAppAccess;
            }
        }
    }

    /**
     * Initializes reference to provider model.
     * @param providerIsStatefull
     * @param providerModelName
     * @param providerModelProfile
     */
    public void setProviderModelReference(boolean providerIsStatefull, String providerModelName, 
            String providerModelProfile) 
    {
        // Only the first reference is kept. Later calls are ignored while a provider model name is
        // set.
        if (this.providerModelName == null) {
            this.providerModelIsStatefull = providerIsStatefull;
            this.providerModelName = providerModelName;
            this.providerModelProfile = providerModelProfile;
        }
    }    

	
    /** 
     * If set, name of method which transforms results before displaying in client. 
     * If null, no transformation is done. */
    public void setTransformResultMethodName(String transformResultMethodName) 
    {
        this.transformResultMethodName = transformResultMethodName;
    }
    
    /**
     * Gets the data using the implementation by clients
     */
	public IXml getData(int inlineVisualPage) 
	{
        IXml resultIXml = getResultData(inlineVisualPage);
        // No transform is applied when there is no current access (before setWebAppAccess or after
        // the request completes) or when the method name is empty.
        if (webAppAccess != null && transformResultMethodName != null && transformResultMethodName.length() > 0) 
        {
            /* apply the transform method to the result */
            resultIXml = (IXml) webAppAccess.callMethod(transformResultMethodName, resultIXml);
        }
		return resultIXml;
	}

    /**
     * Send the notification that the request is complete.  Allows
     * implementers to clean up tasks per request.
     */
    public void notifyRequestComplete()
    {
        // Clearing the consumer access makes the next setWebAppAccess call register the listener
        // again.
        this.consumerWebAppAccess = null;
        this.webAppAccess = null;
    }
}
