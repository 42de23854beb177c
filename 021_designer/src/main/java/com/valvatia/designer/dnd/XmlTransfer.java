/*
 * Serves as the base for SWT byte-array transfers that move object arrays as length-prefixed XML
 * records. Subclasses supply the type name and id, which array types are accepted, how one object
 * becomes bytes, and how parsed XML becomes an object. javaToNative checks the source with
 * checkSourceObject and writes each element as a 4-byte int length plus its bytes. nativeToJava
 * reads those records back into an Object[].
 */
package com.valvatia.designer.dnd;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Provides a Transfer mechanism for arrays of arbitrary objects that are
 * converted to and from XML by subclasses
 * 
 */
public abstract class XmlTransfer extends ByteArrayTransfer {

	protected XmlTransfer() {
	}

	protected abstract int getTypeID();

	protected abstract String getTypeName();

	protected abstract boolean checkSourceObject(Object object);

	protected abstract byte[] getBytes(Object object);

	protected abstract Object getObject(IXml xml);

	/**
	 * Returns the subclass singleton, which the encode and decode loops call for getBytes and
	 * getObject.
	 */
	protected abstract XmlTransfer _getInstance();

	public void javaToNative(Object object, TransferData transferData) {
		if (object == null || !checkSourceObject(object)) {
			return;
		}

		if (isSupportedType(transferData)) {
			// The cast holds because checkSourceObject in the shown subclasses accepts only array
			// types.
			byte[] buffer = objectArrayToByteArray((Object[]) object);
			super.javaToNative(buffer, transferData);
		}
	}

	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
			byte[] buffer = null;
			try {
				buffer = (byte[]) super.nativeToJava(transferData);
			} catch (Exception e) {
				System.out.println(buffer);
			}
			return byteArrayToObjectArray(buffer);
		}
		return null;
	}

	protected String[] getTypeNames() {
		return new String[] { getTypeName() };
	}

	/**
	 * For example, elements of 12 and 30 bytes produce 4+12+4+30 = 50 bytes. Returns null on an
	 * IOException.
	 */
	private byte[] objectArrayToByteArray(Object[] objects) {

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream writeOut = new DataOutputStream(out);
			byte[] buffer;

			int length = objects.length;
			for (int i = 0; i < length; i++) {

				// convert Object to byte array
				buffer = _getInstance().getBytes(objects[i]);

				// write the length
				writeOut.writeInt(buffer.length);
				// write the byte array
				writeOut.write(buffer);
			}

			buffer = out.toByteArray();

			writeOut.close();

			return buffer;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns null for a null buffer or an IOException, and a zero-length Object[] for an empty
	 * buffer.
	 */
	private Object[] byteArrayToObjectArray(byte[] buffer) {

		if (buffer == null)
			return null;

		Object[] myData = new Object[0];

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			DataInputStream readIn = new DataInputStream(in);

			// Reading continues while more than 2 bytes remain, each pass taking one
			// length-prefixed record.
			while (readIn.available() > 2) {
				// read the size and then read that many bytes from the buffer
				int size = readIn.readInt();
				byte[] bytes = new byte[size];
				readIn.read(bytes);
				String xmlText = new String(bytes);
				StringReader reader = new StringReader(xmlText);
				// Uses the single-argument parseXml.
				IXml xml = XmlUtil.parseXml(reader);

				// create the Object
				Object o = _getInstance().getObject(xml);

				// add the Object to the array of data
				Object[] newMyData = new Object[myData.length + 1];
				System.arraycopy(myData, 0, newMyData, 0, myData.length);
				newMyData[myData.length] = o;

				// redirect
				myData = newMyData;
			}

			readIn.close();

			return myData;
		} catch (IOException ex) {
			return null;
		}
	}

	protected int[] getTypeIds() {
		return new int[] { getTypeID() };
	}
}
