/*
 * Plugs profiles into XmlTransfer under its own registered type name. It accepts either Profile
 * objects or profile-tree nodes, sends each profile as the text of getAsIXml(true), and rebuilds
 * every received record as a new Profile.
 */
package com.valvatia.designer.dnd;

import com.valvatia.designer.eclipse.editors.profiles.ProfileContentProvider;
import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;

import org.eclipse.swt.dnd.Transfer;

/**
 * Provides a Transfer mechanism for Profiles
 * 
 */
public class ProfileTransfer extends XmlTransfer {

	private static final String TYPENAME = "profileset_profile";

	private static final int TYPEID = Transfer.registerType(TYPENAME);

	private static XmlTransfer _instance = null;

	private ProfileTransfer() {
	}

	public static XmlTransfer getInstance() {
		if (_instance == null) {
			_instance = new ProfileTransfer();
		}
		return _instance;
	}

	protected XmlTransfer _getInstance() {
		return getInstance();
	}

	protected String getTypeName() {
		return TYPENAME;
	}

	protected int getTypeID() {
		return TYPEID;
	}

	/**
	 * A node is unwrapped to its profile, and anything else, including a node without one,
	 * produces empty bytes.
	 */
	protected byte[] getBytes(Object obj) {
		Profile profile = null;
		if (obj instanceof Profile) {
			profile = (Profile) obj;
		} else if (obj instanceof ProfileContentProvider.Node){
			profile = ((ProfileContentProvider.Node)obj).getProfile();
		}
		if (profile != null) {
			return profile.getAsIXml(true).toString().getBytes();
		} else {
			return new byte[0];
		}
	}

	protected Object getObject(IXml xml) {
		return new Profile(xml);
	}

	/**
	 * Both array types are accepted for sending, but nativeToJava always rebuilds Profile objects.
	 * So a dragged Node array arrives as an Object[] of Profiles.
	 */
	protected boolean checkSourceObject(Object object) {
		boolean nodes = (object instanceof ProfileContentProvider.Node[]);
		boolean profiles = (object instanceof Profile[]);
		return nodes || profiles;
	}
}
