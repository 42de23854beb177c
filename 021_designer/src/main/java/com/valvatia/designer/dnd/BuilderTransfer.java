/*
 * Moves arrays of XmlBuilderCall through SWT drag and drop as bytes under its own registered type.
 * Outgoing calls are written as records, each a 4-byte int length followed by the call's XML text.
 * Incoming bytes are split on those lengths, parsed back to XML and wrapped in new XmlBuilderCall
 * objects. A single shared instance serves both directions.
 */
package com.valvatia.designer.dnd;

import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Provides a Transfer mechanism for Builder Calls. Converts and extracts
 * XmlBuilderCall[]'s
 * 
 */
public class BuilderTransfer extends ByteArrayTransfer {
	private static final String MYTYPENAME = "builder_call";
	/**
	 * Registered once when the class loads, and returned from getTypeIds so SWT can match this
	 * transfer.
	 */
	private static final int MYTYPEID = Transfer.registerType(MYTYPENAME);
	private static BuilderTransfer _instance = new BuilderTransfer();

	private BuilderTransfer(){
	}
	public static BuilderTransfer getInstance() {
		return _instance;
	}
	/**
	 * Any object that is not an XmlBuilderCall array, including null, is ignored and no native
	 * data is set.
	 */
	public void javaToNative(Object object, TransferData transferData) {
		if (object == null || !(object instanceof XmlBuilderCall[]))
			return;

		if (isSupportedType(transferData)) {
		  byte[] buffer = builderCallsToByteArray((XmlBuilderCall[]) object);
			super.javaToNative(buffer, transferData);
		}
	}
	public Object nativeToJava(TransferData transferData) {

		// If the native read fails, buffer stays null and the decoder returns null.
		if (isSupportedType(transferData)) {
			byte[] buffer = null;
			try {
				buffer = (byte[]) super.nativeToJava(transferData);
			} catch (Exception e) {
				System.out.println(buffer);
			}
			return byteArrayToBuilderCalls(buffer);
		}

		return null;
	}
	protected String[] getTypeNames() {
		return new String[] { MYTYPENAME };
	}
	private static byte[] builderCallsToByteArray(XmlBuilderCall[] buildercalls) {

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream writeOut = new DataOutputStream(out);
			byte[] buffer;

			// For example, two calls whose XML is 10 and 25 bytes give 4+10+4+25 = 43 bytes. Text
			// uses the platform default charset here and when decoding, so both ends must agree on
			// it.
			int length = buildercalls.length;
			for (int i = 0; i < length; i++) {

				// convert IXml to byte array
				buffer = buildercalls[i].getXml().toString().getBytes();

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
	private static XmlBuilderCall[] byteArrayToBuilderCalls(byte[] buffer) {
		if (buffer == null)
			return null;

		XmlBuilderCall[] myData = new XmlBuilderCall[0];

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			DataInputStream readIn = new DataInputStream(in);

			// Records are read while more than 2 bytes remain, and an empty buffer yields a
			// zero-length array rather than null.
			while (readIn.available() > 2) {
				// read the size and then read that many bytes from the buffer
				int size = readIn.readInt();
				byte[] bytes = new byte[size];
				readIn.read(bytes);
				String xmlText = new String(bytes);
				StringReader reader = new StringReader(xmlText);
				// The XML is parsed with the two-argument form of parseXml, passing false.
				IXml xml = XmlUtil.parseXml(reader, false);

				// create the BuilderCall
				XmlBuilderCall bc = new XmlBuilderCall(xml);
				// add the XmlBuilderCall to the array of data
				XmlBuilderCall[] newMyData = new XmlBuilderCall[myData.length + 1];
				System.arraycopy(myData, 0, newMyData, 0, myData.length);
				newMyData[myData.length] = bc;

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
		return new int[] { MYTYPEID };
	}
}
