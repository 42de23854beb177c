package com.valvatia.editor.uitools;

import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.designlistener.IModelEditorPropertyListener;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.List;

/**
 * Interface that provides functionality of the Designer to other tools
 * (e.g. BuilderEditor, PropertyPages, Coordinators).
 * 
 */
public interface IDesigner {
			
	//Basic types of files that Designer can manipulate
	public static final String IDesigner="IDesigner";
	/**
	 * The type argument of openFile(String, int) is an int, and these are the int file-type
	 * constants this interface defines.
	 */
	public static final int JAVA_FILE=1;
	public static final int MODEL_FILE=2;
	public static final int SERVABLE_FILE=3;


	public void openBuilders(com.valvatia.generation.BuilderCall[] builderCalls, boolean editLast)  ;
	
	/**
	 * Callback type taken by insertBuilderCallUsingDialog; update receives a builder call together
	 * with a GenElement.
	 */
	public interface BuilderCallUpdater { 
	    public void update(BuilderCall bc, GenElement ge);
	}
	public BuilderCall insertBuilderCall(BuilderDef builderDef, BuilderCall bcAfter) ;
	
	/**
	 * Takes both an updater and a GenElement, unlike insertBuilderCall, which takes only the
	 * definition and the call to insert after.
	 */
	public BuilderCall insertBuilderCallUsingDialog(BuilderDef builderDef, BuilderCallUpdater updater, GenElement ge, BuilderCall bcAfter) ;
	
	public abstract int openPropertyDialog(IModelEditorPropertyListener listener, String panelID) ;

	public void openBuilderCallDialog(BuilderCall builderCall) ;
	

	public void openFile(String fileName, int type);
	/**
	 * Declares a checked Exception, so every caller must catch or propagate it.
	 */
	public Object callMethod(String name, String qualifiedName, Object[] values) throws Exception;
	
	
	/**
	 * Refresh the given file in the workspace.
	 * @param filePath  the full path to the file.
	 */
	public void refreshWorkspace(String filePath);
	public void refreshFolder(String targetFolder);
	public void openCheatSheet(String id);	
	public void openBrowser(String url);	
	
    public SourceModel getSourceModel();
    public BuilderCallList getBuilderCallList();
    
    /**
     * The builder call list operations below all throw checked Exception; callers must handle
     * failure of each step.
     */
    public void builderInputsChanged() throws Exception;
    
    public void removeBuilderCall(BuilderCall bc) throws Exception;
    /**
     * The anchor here is the call before, while insertBuilderCall takes the call after; check
     * which side is meant when switching between them.
     */
    public void addBuilderCall(BuilderCall bc, BuilderCall bcBefore) throws Exception;
    public void replaceBuilderCall(BuilderCall bc) throws Exception ;
	
	public boolean isClientSideActive();

	/**
	 * Returns the design view document for the given URL.
	 */
	public IXml getDesignViewHtml(String url);
	/**
	 * Fixes any URLs in the given document so they are absolute. 
	 * @param doc the document to fix
	 * @return the updated XML
	 */
	public String getFixedHtml(IXml doc);
	public java.util.List<String> getSavedPageList();

	/**
	 * Create a secondary model with the given name and type.
	 * @param givenName name of the model to create.
	 * @param type type of the model to create with.
	 * @return file name of the created model
	 */
	public String createSecondaryModel(String givenName, String type);

    
    // Designer UI resource manipulations
    public void openError(String title, String msg) ;
    public void openWarning(String title, String msg) ;
    public void openInformation(String title, String msg) ;
    public boolean openQuestion(String title, String msg) ;
    public String openInputQuestion(String title, String msg, String defaultString) ;
    public int openRadioMessageDialog(String title, String msg, String[] options, int selectedOption) ;
    public int openComboMessageDialog(String title, String msg, String[] options, int selectedOption);
    public boolean[] openCheckboxListMessageDialog(String title, String msg, String[] labels, boolean[] values);
    public String[] openTextListMessageDialog(String title, String msg, String[] buttons, String[] labels, String[] values, String[] tips);
    
    /**
     * Display the given exception.
     * @param title the title of the dialog
     * @param t the exception or Throwable to message.
     */
    public void handleException(String title, Throwable t);
    
    //Information and package level methods
    public GenElement[] getDesignViewGenElements();
    public boolean isFeatureAvailable(String featureReference);
}
