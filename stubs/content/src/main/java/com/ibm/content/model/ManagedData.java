// Stand-in for the content repository API: an item with content ("data") and its MIME type.
package com.ibm.content.model;

import com.ibm.content.model.dataTypes.DataStream;

public class ManagedData extends Base {
	public DataStream getData() {
		return (DataStream) get("data");
	}

	public void setData(DataStream data) {
		set("data", data);
		set("dataLength", Long.valueOf(data == null ? 0 : data.getLength()));
	}

	public long getDataLength() {
		Long length = (Long) get("dataLength");
		return length == null ? 0 : length.longValue();
	}

	public String getDataMimeType() {
		return (String) get("dataMimeType");
	}
}
