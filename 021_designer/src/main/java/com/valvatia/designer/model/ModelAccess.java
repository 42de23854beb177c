/*
 * Opens, saves, creates and generates designer models through the shared source model manager.
 * Open and create first translate the file path into a model ID and fall back to the file model
 * manager's back-door calls on raw paths when that fails; save and saveAs always use the back
 * door. Open can also copy the file into a backup tree mirroring its place under the models root,
 * and generate loads any JDBC drivers named by a system property before running.
 */
package com.valvatia.designer.model;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.editor.EditableModel;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.ProfileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.StringTokenizer;

public class ModelAccess {
	/**
	 * Enables the back-door file path fallback in open and create when a path has no model ID.
	 */
	private boolean allowFileOverride = true;
	private String backDoorFilename = null;
	private SourceModelManager manager;
	private String htmlDirectory;
	private String defaultHelpPage;

	public static final String DEBUG_ACCESS = "model/access/trace";

	/**
	 * Used when valvatia.location.models.backup.path is unset: <home>/factory/bak/models.
	 */
	private static final String DEFAULT_MODELS_BACKUP_PATH = BSConfig.getHomedir()+File.separator+"factory"+File.separator+"bak"+File.separator+"models";

	public ModelAccess() {
		this.manager = SourceModelManager.getManager();
		this.htmlDirectory = BSConfig.getHtmlRootDir();
		this.defaultHelpPage = "file:///" + this.htmlDirectory + "/factory/product_documentation/default_placeholder.htm";
	}

	// createBackup tells whether a backup copy of the model should be written after it is opened.
	public EditableModel open(File model, boolean createBackup) throws DoesNotExistException, InvalidFileException, GeneralException {
		// Existence and emptiness are checked before the try, so these two exceptions reach the
		// caller unwrapped, unlike every later failure.
		if (!model.exists()) {
			throw new DoesNotExistException();
		}
		if (model.length() == 0) {
			throw new InvalidFileException();
		}
		EditableModel editableModel = null;
		try {
			SourceModel sourceModel = null;
			String filename = model.getCanonicalPath();
			String modelID = manager.translateFilenameToModelID(filename, true);
			if (modelID != null) {
				DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.open_trace") + filename);
				sourceModel = manager.load(modelID);
			}
			else if (allowFileOverride) {
				//Invalid location - is file-based location, so we use the back door.
				@SuppressWarnings("deprecation")
				FileModelManager fManager = (FileModelManager)manager;
				DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.open_trace") + filename);
				sourceModel = fManager.backDoorLoad(filename);
			}
			// Reached with null when the back door is disabled or either load returned null; this
			// exception is itself caught below and wrapped in GeneralException.
			if (sourceModel == null) {
				throw new InvalidLocationException(FileModelManager.getRootModelDirName());
			}
			// The editor gets a clone, not the instance returned by the manager.
			sourceModel = (SourceModel)sourceModel.clone();
			editableModel = new EditableModel(sourceModel);
		}
		catch (Throwable t) {
			throw new GeneralException(t);
		}
		// The backup runs only after a successful open, and its own failures never reach the
		// caller.
		if (editableModel != null && createBackup) 
			createModelBackup(model);
		return editableModel;
	}

	public boolean save(File file, EditableModel editableModel) throws GeneralException {
		boolean retval = true;
		try {
			DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.save_trace") + editableModel.getName());
			@SuppressWarnings("deprecation")
			FileModelManager fManager = (FileModelManager)manager;
			fManager.backDoorSave(file.getCanonicalPath(), (SourceModel)editableModel.getSourceModel().clone());
		}
		catch (IOException e) {
			throw new GeneralException(e);
		}
		return retval;
	}

	public boolean saveAs(File file, EditableModel editableModel, String newModelId) throws GeneralException {
		boolean retval = true;
		try {
			DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.saveas_trace") + editableModel.getName());
			@SuppressWarnings("deprecation")
			FileModelManager fManager = (FileModelManager)manager;
			fManager.backDoorSaveAs(file.getCanonicalPath(), (SourceModel)editableModel.getSourceModel().clone(), newModelId);
		}
		catch (FileNotFoundException fnfe) {
			String msg = Messages.getString("ModelAccess.Error_read_only");
			String tmp = fnfe.getMessage();
			if (tmp != null)
				msg = msg + tmp;
			throw new GeneralException(new CouldNotCreateException(msg));
		}
		catch (IOException e) {
			throw new GeneralException(e);
		}
		return retval;
	}

	/**
	 * writes a backup copy of the model - no exception will be thrown in case of a failure 
	 * just the operation will be skipped (the write to the backup can be configured through
	 * the BSConfig property: <code>valvatia.location.models.backup.path</code>)
	 * @param inputFile
	 */
	private void createModelBackup (File inputFile) {
		// All exceptions, including I/O errors from the copy, are printed and swallowed.
		try	{
			String filePath = inputFile.getCanonicalPath();
			if (filePath == null)
				return;
			String modelsRootPath = BSConfig.getProperty("valvatia.location.models.path");
			if (modelsRootPath == null)
				return;
			// in case of a list of paths, take the first
			int index = modelsRootPath.indexOf(';');
			if (index > 0) 
				modelsRootPath = modelsRootPath.substring(0, index);
			
			File	modelsRootDir = new File (modelsRootPath);
			modelsRootPath = modelsRootDir.getCanonicalPath();
			
			if (!filePath.startsWith(modelsRootPath)) {
				// not under the models root, so no backup is written
				return;
			}
			// Example: root C:\models and file C:\models\app\main.model give app\main.model (the
			// +1 drops the separator), stored under the backup root plus that relative path.
			String qualModelName = filePath.substring(modelsRootPath.length()+1);
			String bakRootPath = BSConfig.getProperty("valvatia.location.models.backup.path",DEFAULT_MODELS_BACKUP_PATH);
			String bakFilePath = bakRootPath+File.separator+qualModelName;
			// The parent directory of the backup file is created with any missing ancestors before
			// writing.
			String bakDirPath = bakFilePath.substring(0,bakFilePath.lastIndexOf(File.separatorChar));
			File bakDir = new File (bakDirPath);
			if (bakDir != null && !bakDir.exists()) 
				bakDir.mkdirs();

			File bakFile = new File (bakFilePath);

			FileReader in = null;
			FileWriter	out = null;
			try {
				in = new FileReader (inputFile);
				out = new FileWriter (bakFile);

				int read;
				// Copies one character at a time through the default charset, overwriting any
				// earlier backup.
				while ( (read = in.read()) != -1)
					out.write(read);
			}
			finally {
				try {
					if (in != null)
						in.close();
				}
				finally {
					if (out != null)
						out.close();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-instance flag, so each ModelAccess primes drivers once, on its first generate call.
	 */
	private boolean	  primedJDBCDrivers = false;
	private void primeTheJDBCDriverManager() {
		if (primedJDBCDrivers)
			return;
		primedJDBCDrivers = true;
		String s = System.getProperty("jdbc.drivers");
		if (s == null)
			return;
		// Example: a.Driver:b.Driver loads both classes in turn, running their static
		// initializers; a class that fails to load is printed and skipped.
		StringTokenizer st = new StringTokenizer(s,":");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			try {
				Class test = Class.forName(name);
				if (test != null)
					System.out.println (test.toString());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public GenContainer generate(EditableModel editableModel, ProfileData profileData) throws GenerationException {
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		// Generation runs with this class's loader as context loader, so classes looked up through
		// the context loader resolve from it; the finally block restores the caller's loader even
		// on failure.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		GenContainer result = null;
		try {
			primeTheJDBCDriverManager();
			result = GenerationManager.generate(editableModel.getSourceModel(), profileData, true);
		}
		catch (Throwable t) {
			throw new GenerationException(t);
		}
		finally {
			Thread.currentThread().setContextClassLoader(currentLoader);
		}
		return result;
	}

	public EditableModel create(File dest, String startingTemplateID) throws CouldNotCreateException {
		EditableModel editableModel = null;
		SourceModel sourceModel = null;
		try {
			// A null ID, or a template the manager returns as null, falls back to an empty model.
			if (startingTemplateID != null) {
				sourceModel = manager.load(startingTemplateID);
				if (sourceModel != null) {
					sourceModel = (SourceModel)sourceModel.clone();
				}
			}

			if (sourceModel == null) { 
				sourceModel = manager.createEmptyModel();
			}   

			// Translated with false here, while open passes true; a null result again selects the
			// back-door save below.
			String modelID = manager.translateFilenameToModelID(dest.getCanonicalPath(), false);
			if (modelID != null) {
				DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.create_trace") + modelID);
				sourceModel = manager.saveAs(sourceModel, modelID);
			}
			else {
				if (allowFileOverride) {
					@SuppressWarnings("deprecation")
					FileModelManager fManager = (FileModelManager)manager;
					DesignerContext.getInstance().debugOut(DEBUG_ACCESS, Messages.getString("ModelAccess.create_trace") + dest.getCanonicalPath());
					sourceModel = fManager.backDoorSave(dest.getCanonicalPath(), sourceModel);
				}
				else {
					sourceModel = null;
					throw new CouldNotCreateException();
				}
			}
		}   
		catch (FileNotFoundException  fnfe) {
			fnfe.printStackTrace();
			if (dest.exists() && !dest.canWrite())
				throw new CouldNotCreateException(Messages.getString("ModelAccess.Error_Existing_file_is_not_writeable"));
			throw new CouldNotCreateException(fnfe);
		}
		catch (Throwable t) {
			t.printStackTrace();
			throw new CouldNotCreateException(t);
		}
		if (sourceModel != null) {
			editableModel = new EditableModel(sourceModel);
		}
		return editableModel;
	}

	/**
	 * Static and independent of any instance, it asks the shared manager for the templates that
	 * create can start from.
	 */
	public static Collection getDerivableStartingTemplates() {
		SourceModelManager manager = SourceModelManager.getManager();
		return manager.getDerivableStartingTemplates();
	}
}
