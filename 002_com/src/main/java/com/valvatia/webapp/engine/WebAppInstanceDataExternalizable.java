package com.valvatia.webapp.engine;

import com.valvatia.BSBootstrapConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppObjectList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * This class extends WebAppInstanceData to get the state information needed to recreate
 * the user session.  It also adds serialization of that state.
 * The recreating mechanism is in the superclass.
 * @see WebAppInstanceData
 */
public class WebAppInstanceDataExternalizable extends WebAppInstanceData 
	implements Externalizable {

    /**
     * Read back from the stream in readExternal; only the constructor with arguments sets it from
     * BSBootstrapConfig.
     */
    private BSBootstrapConfig config;

	private byte[] serializedVariableData;

	/**
	 * Externalizable needs a public no-argument constructor. Fields stay unset until readExternal
	 * fills them.
	 */
	public WebAppInstanceDataExternalizable() {
	}

	public WebAppInstanceDataExternalizable(
		WebApp webApp, RegenSettings regenSettings) {

		super(webApp, regenSettings);
		// Instances of this class are always created with failover enabled.
		enableFailover = true;
		this.config = BSBootstrapConfig.getInstance();
	}
	
	/**
	 * This method serializes the bulk of the user session.  The variables
	 * are written as a nested serialized byte array.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order here must match readExternal field for field. Any change must be made in
		// both methods.
		try {
			out.writeBoolean(enableFailover);
			out.writeObject(config);

			// Variables are null after readExternal until restoreFromFailover runs. The
			// still-serialized bytes are passed through as they are, so a second failover keeps
			// them. If both are null, a null is written and only logged.
			if (variables == null) {
				out.writeObject(serializedVariableData);
				if (serializedVariableData == null) {
					String message =
						"WebAppInstanceDataExternalizable.writeExternal: variables == null && serializedVariableData == null";
					LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
				}
			} else {
				// Variables go into their own byte array so readExternal can keep them unread.
				// restoreFromFailover later decodes them with DynamicClassLoader.
				ByteArrayOutputStream baos =
					new ByteArrayOutputStream();
				ObjectOutputStream oos =
					new ObjectOutputStream(baos);
				oos.writeObject(variables);
				oos.close();
				out.writeObject(baos.toByteArray());
			}
			
			out.writeObject(linkedModels);

			out.writeObject(regenSettings);

			// writeUTF rejects null, so a missing page is written as "" and comes back as "", not
			// null.
			out.writeUTF(currentPage != null ? currentPage : "");

			out.writeLong(serialNumber);
			out.writeLong(createTimestamp);
			out.writeUTF(instanceID != null ? instanceID : "");
			
		} catch (IOException ioe) {
			String message =
				StringUtil.printf(
					Messages.getString("WebAppInstanceDataExternalizable.0"),
					webApp == null ? null : webApp.getModelName());
			LogEvent.writeLogEntryMsgWithThrowable(
				2,
				1,
				message,
				ioe);
			throw ioe;
		}
		
	}

	/**
	 * This method reads the state written by writeExternal.  The variables
	 * are kept in serialized form until restoreFromFailover is called.
	 */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException {
		enableFailover = in.readBoolean();
        this.config = (BSBootstrapConfig)in.readObject();        

		serializedVariableData = (byte[]) in.readObject();
			
		linkedModels = (WebAppObjectList) in.readObject();
			
		regenSettings = (RegenSettings) in.readObject();

		currentPage = in.readUTF();

		serialNumber = in.readLong();

		createTimestamp = in.readLong();

		instanceID = in.readUTF();
	}

	void restoreFromFailover(WebApp webApp) {
		//restore the variables data back into the object
		if (serializedVariableData != null) {
			try {
				ByteArrayInputStream bais =
					new ByteArrayInputStream(serializedVariableData);
				// Classes are resolved through DynamicClassLoader rather than the stream's default
				// loader.
				ObjectInputStream in = new ObjectInputStream(bais) {
					protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
						return DynamicClassLoader.loadClass(desc.getName());
					}
				};
				variables = (Variables) in.readObject();
				in.close();
				// Clearing the bytes makes the next writeExternal serialize from the restored
				// variables.
				serializedVariableData = null;
			} catch (Exception ioe) {
				throw new WrappedException(ioe);
			}
		}
		// The superclass runs only after the variables have been restored.
		super.restoreFromFailover(webApp);
	}
}
