package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.LogEvent;

public class DataDescriptionFactory {

	private DataDescriptionFactory() {
		super();
	}
	
	/**
	 * Explicitly creates a data description without backing data.
	 */
	 public static DataDescription createDataDescription () {
		return new NativeDataDescription ();
	}
	
	/**
	 * Creates a data description with no underlying data based on dataDescriptions.
	 */
	public static DataDescription createDataDescription (DataDescriptions dataDescriptions) {
		// setChildDataDescriptions also sets the data type to "XMLData" here.
		DataDescription dd = createDataDescription ();
		dd.setChildDataDescriptions (dataDescriptions);
		return dd;
	}

	/**
	 * Creates a datadesciption from TaggedData
	 * @param data
	 * @return DataDescription
	 */
	public static DataDescription createDataDescription(TaggedData data) {
		DataDescription dataDescription = null;
		// Returns null for null input, for a DataDescription whose DataType contains "/", and when
		// wrapping throws (the exception is logged). Any element other than DataDescription or
		// "foobar" is wrapped as is.
		if (null != data) {
			// For the moment we can only deal with datadescription type nodes
			if (data.getElementName().equals("DataDescription")) {
				try {
				String dataType = data.getExactElementText("DataType");
				if ((null != dataType) && (dataType.indexOf("/") >= 0)) {
					// we can't deal with type namespaces
					dataDescription = null;
				} else {
					dataDescription = new NativeDataDescription(data);
				}
				} catch (Exception e) {
					LogEvent.writeLogEntry(8L, e);
				}
			} else if (data.getElementName().equals("foobar")) {
				// for when we do other node types
				dataDescription = null;
			} else {
				// typically "XMLData"
				dataDescription = new NativeDataDescription(data);
			}
		}
		return dataDescription;
	}
}
