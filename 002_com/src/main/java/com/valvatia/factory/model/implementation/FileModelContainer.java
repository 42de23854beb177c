package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.XmlRetriever;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;

/**
 * This class contains a SoftReference to an XmlSourceModel and the
 * filename from which the model came.  It also holds the last modified date
 * of the model file.  In order to re-read the file, it only needs to check
 * to see if the file has changed.  If it has, it drops the model from the
 * SoftReference and re-reads the file.
 * 
 */
public class FileModelContainer
{
	/**
	 * Written models always use ENCODING. Reads try ENCODING first and fall back to
	 * BACKUP_ENCODING only when the first read returns null.
	 */
	public static final String ENCODING = BSConfig
		.getProperty("valvatia.model_encoding.default", "UTF-8");
		
	public static final String BACKUP_ENCODING = BSConfig
		.getProperty("valvatia.model_encoding.backup", "ISO-8859-1");
		
	private String filename;
	private String modelID;
	
	public String getFilename()
	{
		return filename;
	}
	public String getModelID()
	{
		return modelID;
	}
	
	FileModelContainer(String filename, String modelID)
	{
		this.filename = filename;
		this.modelID = modelID;
	}
	FileModelContainer(String filename, String modelID, SourceModel sourceModel)
	{
		this.filename = filename;
		this.modelID = modelID;
		sourceModelRef = new SoftReference(sourceModel);
	}

	/**
	 * Cleared by updateFromFile when the file date changes; the next getSourceModel then reloads
	 * lazily.
	 */
	private SoftReference sourceModelRef = null;

	private String version = null;

	private long lastModified;

	/**
	 * Set to false by setSourceModel so an in-memory model handed in for saving is not replaced by
	 * the older file. saveInternal sets it back to true.
	 */
	private boolean checkFileDate = true;
	
	/**
	 * Returns a SourceModel from this file.
	 * 
	 * @return SourceModel
	 */
	SourceModel getSourceModel()
		{
		SourceModel result = null;

		if (sourceModelRef != null)
			result = (SourceModel) sourceModelRef.get();

		// Only a model still held by the soft reference is checked against the file date. A
		// cleared reference reloads anyway. The cached IXml for modelID is dropped too, so the
		// server-side retriever reparses instead of returning the old XML.
		if (checkFileDate && result!=null && updateFromFile())
		{
			if (!StringUtil.isEmpty(modelID))
			{
				ModelIxmlCache.getInstance().remove(modelID);
			}
			result = null;		
		}
		
		if (result == null)
		{
			result = loadSourceModel();
		}
		return result;
	}
	
	/**
	 * Does nothing if the soft reference has been cleared. Creates missing parent directories
	 * before writing.
	 */
	void saveInternal() throws IOException
	{
		XmlSourceModel model = (XmlSourceModel) sourceModelRef.get();
		if (model==null) return;
		File file = new File(filename);
		if (!file.exists())
		{
			File dir = new File(file.getParent());
			dir.mkdirs();
		}
		IXml xModel = model.getXml();
		FileOutputStream fos = new FileOutputStream(filename);
		try {
			Writer writer = new OutputStreamWriter(fos, ENCODING);
			xModel.writeXml(writer);
			writer.flush();
			writer.close();
		} finally {
			fos.close();
		}
		// The timestamp is taken from the file after it is closed, so the next getSourceModel does
		// not mistake this write for an outside change.
		lastModified = (new File(filename)).lastModified();
		model.setLasModified(lastModified);
		version = null;
		checkFileDate = true;
	}
	
	boolean deleteSourceModel(String sourceFileName) throws IOException, SecurityException{
		File file = null;
		boolean isDeleted = false;
		if(sourceFileName != null && sourceFileName.length() > 0){
			file = new File(sourceFileName);
			isDeleted = file.delete();
		}
		return isDeleted;
		
	}

	void setSourceModel(SourceModel sourceModel)
	{
		sourceModelRef = new SoftReference(sourceModel);
		checkFileDate = false;
	}

	/**
	 * The retriever checks ModelIxmlCache first, then parses the file with ENCODING, then with
	 * BACKUP_ENCODING. A null result from both reads is still put in the cache. With an empty
	 * modelId nothing is cached.
	 */
	XmlRetriever getXmlDataRetriever(final File file, final String modelId)
	{
		return new XmlRetriever()
		{
			@Override
			public synchronized IXml getXml() {
				IXml modelIxml = null;
				
				if (!StringUtil.isEmpty(modelId))
				{
					modelIxml = ModelIxmlCache.getInstance().get(modelId);
				}

				if (modelIxml == null) {
					try {
						 modelIxml = readModelFile(file, ENCODING);
						 if (modelIxml == null) {
							 modelIxml = readModelFile(file, BACKUP_ENCODING);
						 }
					} catch (IOException e) {
						throw new WrappedException(e);
					}
					
					if (!StringUtil.isEmpty(modelId))
					{
						// The file holds no id: it is written in as XmlSourceModel's constructor does, since
						// setXml takes the model ID from it when a cleared model reads its XML again.
						if (modelIxml != null) modelIxml.setAttribute(XmlSourceModel.Names.ID, modelId);
						ModelIxmlCache.getInstance().put(modelIxml, modelId);
					}
				}
			
				return modelIxml;		
			}
		};
	}
	
	private SourceModel loadSourceModel()
	{
		XmlSourceModel result = null;

		try
		{
			File file = new File(filename);
			// A missing or zero-length file gives a model with null XML, and lastModified is left
			// unchanged.
			if (file.exists() && file.length()!=0) {

				// On the server the XML is read lazily through the retriever rather than parsed
				// here.
				if (BSConfig.isRunningOnServer())
				{
					result = new ServerXmlSourceModel(getXmlDataRetriever(file, modelID), modelID);
				}
				else
				{
					// fall back to the backup encoding if the default one fails
					IXml xModel = readModelFile(file, ENCODING);
					if (xModel == null)
						xModel = readModelFile(file, BACKUP_ENCODING);				
					if (modelID != null) 
						result = new XmlSourceModel(xModel, modelID);
					else 
						result = new XmlSourceModel(xModel);
				}

				lastModified = file.lastModified();
				result.setLasModified(lastModified);	
			} else {
				result = new XmlSourceModel((IXml)null, modelID);
			}
			
			sourceModelRef = new SoftReference(result);

			// clear the version so it's lastModified will get
			// reloaded the next time it's accessed
			version = null;
			return result;
		}
		catch (Exception ex)
		{
			// rethrow the exception
			throw new WrappedException(ex);
		}
	}
	
	
	String getModelVersionIdentifier()
	{
		if (version == null)
		{
			lastModified = lookUpLastModified();
			version = Long.toString(lastModified);
		}
		return version;
	}
	
	private boolean updateFromFile() 
	{
		// see if the file has been updated, if so, reload it, if not 
	    // use saved model.
		
		boolean result = false;

		// Any difference counts, not only a newer date, so restoring an older file also triggers a
		// reload.
		if (lookUpLastModified() != lastModified)
		{
			// don't immediately re-read the file because it might still
			// be open for writing.  read it lazily rather than eagerly.
			sourceModelRef = null;
			version = null;
			result = true;
		}
		
		return result;
	}
	
	private long lookUpLastModified()
	{
		File file = new File(filename);
		return file.lastModified();
	}
	
	/**
	 * Reads the whole file into memory and closes the streams before parsing. Any read or parse
	 * failure is logged and returns null, which callers use to try the backup encoding.
	 */
	private IXml readModelFile(File file, String encoding) throws IOException {
		IXml result = null;
		StringReader strReader = null;
		FileInputStream fis = new FileInputStream(filename);
		InputStreamReader isr = new InputStreamReader(fis, encoding);
		// Capacity comes from the byte length and is only a sizing hint; the character count may
		// differ.
		StringWriter strModel = new StringWriter((int) file.length());
		char[] buf = new char[4096];
		int nRead = 0;
		try {
			while ((nRead = isr.read(buf)) > 0)
				strModel.write(buf, 0, nRead);
			strReader = new StringReader(strModel.toString());
			isr.close(); isr = null;
			fis.close(); fis = null;
			result = XmlUtil.parseXml(strReader, false);
		} catch (Exception e) {
			String extStrPattern = Messages.getString("FileModelContainer.0"); //$NON-NLS-1$
			String extStrMessage = StringUtil.printf(extStrPattern, file.getName(), encoding);
			
			LogEvent.writeLogEntryMsgWithThrowable(Severity.WARNING, Component.MODEL, extStrMessage, e);
		} finally {
			if (strReader != null) strReader.close();
			if (isr != null) isr.close();
			if (fis != null) fis.close();
		}
		return result;
	}	
}
