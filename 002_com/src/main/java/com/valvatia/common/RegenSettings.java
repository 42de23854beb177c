/*
 * Holds the settings used to build a run model: a name, whether the source is a file model,
 * optional profile data, a cached unique ID and a string of explicit profiles. The settings can be
 * written and read in two ways. One pair of methods works over Data streams and wraps an object
 * stream only for the profile data. The other pair implements Externalizable. Both pairs write the
 * fields in the same order, so each reader must match the writer of its own pair. getUniqueID
 * derives the ID lazily and caches it in the same field that serialization carries.
 */
package com.valvatia.common;

import com.valvatia.model.IProfileData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

/**
 * Class that holds settings used to construct a run model. These indicate how the run model information can be obtained to
 * preview a model or repository entity.
 */
public class RegenSettings implements Externalizable {
    public RegenSettings() {
    }

    /**
     * uniqueID and explicitProfiles stay null here, so the ID is derived on the first call to
     * getUniqueID.
     */
    public RegenSettings(String name, boolean isFileModel, IProfileData profileData) {
        this.name = name;
        this.isFileModel = isFileModel;
        this.profileData = profileData;
    }

    public void writeExternalData(DataOutputStream out) throws IOException {
        // writeUTF does not accept null, so null strings are written as "" and readers turn ""
        // back into null for name and uniqueID.
        out.writeUTF(null == name ? "" : name);
        out.writeBoolean(isFileModel);
        out.writeUTF(null == uniqueID ? "" : uniqueID);
        out.writeUTF(null == explicitProfiles ? "" : explicitProfiles);
        out.writeBoolean(profileData != null);
        if (profileData != null) {
            // The object stream writes its own header before the profile object; readExternalData
            // must open an ObjectInputStream at exactly this point in the data to consume it.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(profileData);
            oos.flush();
        }
    }

    public void readExternalData(DataInputStream in) throws IOException, ClassNotFoundException {
        name = emptyToNull(in.readUTF());
        isFileModel = in.readBoolean();
        uniqueID = emptyToNull(in.readUTF());
        // Unlike name and uniqueID, an empty explicitProfiles is kept as "" after reading, not
        // turned back into null.
        explicitProfiles = in.readUTF();
        if (in.readBoolean()) {
            ObjectInputStream ois = new ObjectInputStream(in);
            profileData = (IProfileData) ois.readObject();
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(null == name ? "" : name);
        out.writeBoolean(isFileModel);
        out.writeUTF(null == uniqueID ? "" : uniqueID);
        out.writeUTF(null == explicitProfiles ? "" : explicitProfiles);
        out.writeBoolean(profileData != null);
        if (profileData != null) {
            out.writeObject(profileData);
        }
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        name = emptyToNull(in.readUTF());
        isFileModel = in.readBoolean();
        uniqueID = emptyToNull(in.readUTF());
        explicitProfiles = in.readUTF();
        // The presence flag written by writeExternal decides whether an object follows; when it is
        // false, profileData is reset to null.
        profileData = in.readBoolean() ? (IProfileData) in.readObject() : null;
    }

    /**
     * Expects a non-null string, which readUTF always returns.
     */
    private static String emptyToNull(String value) {
        return value.length() == 0 ? null : value;
    }

    /**
     * An unnamed model with handle "42" gets "preview_model_42". A named model without profile
     * data uses the name as is. With profile data, the name gets "_" plus the decimal Adler32
     * checksum of profileData.toString(), so different profile data gives the same name a
     * different ID.
     */
    protected String getUniqueID(String modelHandle) {
        if (null == uniqueID) {
            if (name == null) {
                // unnamed preview model: identified by the model handle
                uniqueID = new StringBuffer("preview_model_").append(modelHandle).toString();
            } else {
                uniqueID = name;
                if (null != profileData) {
                    // append a checksum of the profile data to the name
                    String xmlString = profileData.toString();
                    // getBytes uses the platform default charset, so the checksum can differ
                    // between platforms for non-ASCII profile text.
                    byte[] xmlBytes = xmlString.getBytes();
                    Checksum checksum = new Adler32();
                    checksum.update(xmlBytes, 0, xmlBytes.length);
                    long check = checksum.getValue();
                    String checkString = Long.toString(check);
                    uniqueID = new StringBuffer(uniqueID).append("_").append(checkString).toString();
                }
            }
        }
        // The value is cached, so later calls ignore a different modelHandle, and a uniqueID read
        // from a stream is returned without being recomputed.
        return uniqueID;
    }

    public String getExplicitProfiles() {
        return explicitProfiles;
    }

    public void setExplicitProfiles(String explicitProfiles) {
        this.explicitProfiles = explicitProfiles;
    }

    public boolean isFileModel() {
        return isFileModel;
    }

    public String getName() {
        return name;
    }

    public IProfileData getProfileData() {
        return profileData;
    }

    private String name;
    private boolean isFileModel;
    private IProfileData profileData;
    private String uniqueID;
    private String explicitProfiles;
}
