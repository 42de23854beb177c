/*
 * Plugs ProfileDefEntry arrays into XmlTransfer under its own registered type name. Each entry is
 * sent as the text of getAsIXml(true), and each received XML record becomes a new ProfileDefEntry.
 */
package com.valvatia.designer.dnd;

import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.util.IXml;

import org.eclipse.swt.dnd.Transfer;

/**
 * Provides a Transfer mechanism for ProfileDefEntrys
 * 
 */
public class EntryTransfer extends XmlTransfer {

	private static final String MYTYPENAME = "profileset_entry";

	private static final int MYTYPEID = Transfer.registerType(MYTYPENAME);
	private static XmlTransfer _instance = null;

	private EntryTransfer() {
	};

	/**
	 * Created on first request and returned through _getInstance, which XmlTransfer uses for
	 * per-object conversion.
	 */
	public static XmlTransfer getInstance() {
		if (_instance == null) {
			_instance = new EntryTransfer();
		}
		return _instance;
	}

	protected XmlTransfer _getInstance(){
		return getInstance();
	}
	protected String getTypeName() {
		return MYTYPENAME;
	}

	protected int getTypeID() {
		return MYTYPEID;
	}

	/**
	 * A non-entry element yields an empty array, which the base class still writes as a
	 * zero-length record.
	 */
	protected byte[] getBytes(Object obj) {
		if (obj instanceof ProfileDefEntry) {
			return ((ProfileDefEntry) obj).getAsIXml(true).toString().getBytes();
		} else {
			return new byte[0];
		}
	}

	protected Object getObject(IXml xml) {
		return new ProfileDefEntry(xml);
	}

	protected boolean checkSourceObject(Object object) {
		return (object instanceof ProfileDefEntry[]);
	}
}
