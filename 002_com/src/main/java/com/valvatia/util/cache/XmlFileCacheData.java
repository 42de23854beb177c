package com.valvatia.util.cache;

import com.valvatia.util.IXml;

/**
 * A parsed XML file held by XmlFileReadCache, with the file's modification time when it was read.
 */
public class XmlFileCacheData
{
	private final String filename;
	private final long lastModified;
	private final IXml xmlData;

	public XmlFileCacheData(String filename, long lastModified, IXml xmlData)
	{
		this.filename = filename;
		this.lastModified = lastModified;
		this.xmlData = xmlData;
	}

	public String getFilename()
	{
		return filename;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	public IXml getXmlData()
	{
		return xmlData;
	}
}
