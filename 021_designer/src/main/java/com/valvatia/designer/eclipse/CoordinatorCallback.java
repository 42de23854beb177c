package com.valvatia.designer.eclipse;

import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.IModelEditorPropertyListener;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;

/**
 * An IDesigner implementation that delegates to a model editor.
 */
public class CoordinatorCallback implements IDesigner {
	private ModelEditor modelEditor;

    /**
     * modelEditor may be null; every delegating method then does nothing or returns null.
     */
    public CoordinatorCallback(ModelEditor modelEditor) {
        this.modelEditor = modelEditor;                
    }
    /**
     * Opens a condensed display for the builders.
     * @param builders The builder calls to open.
     * @param setControlFocus Whether the control focus should be set.
     */
    public void openBuilders(BuilderCall[] builders, boolean setControlFocus) {
        if (modelEditor != null)
            modelEditor.openBuilders(builders, setControlFocus);
    }
    /**
     * Inserts a new builder call into the builder model before the given builder call.
     * @param bDef The new builder def that is being inserted.
     * @param insertBefore The builder call before which the new builder call is inserted.
     * @return The BuilderCall instance for the new builder, or null if there is no model editor.
	 */
	public BuilderCall insertBuilderCall(BuilderDef bDef, BuilderCall insertBefore)
	{
		if (modelEditor != null)
		{
			return modelEditor.insertBuilderCall(bDef, insertBefore);
		}
		return null;
	}

    /**
     * Execute a method on a new instance of the named class, and return the result.
     */
    public Object callMethod(String classname, String methodname, Object[] args) throws Exception
    {
        // A fresh instance is created on every call, so the class needs a public no-argument
        // constructor and no state carries over between calls.
        Object result = null;
        // Get the class.
        Class clazz = null;
        try {
            // The plugin's own class loader is tried first; DynamicClassLoader is used only when
            // that throws ClassNotFoundException.
            clazz = getClass().getClassLoader().loadClass(classname);
        }
        catch (ClassNotFoundException e) {}
        if ( clazz == null )
            clazz = DynamicClassLoader.loadClass(classname);
        // Create an array of the classes of the arguments
        Class[] argclz = new Class[args.length];
        // Each argument's runtime class is used for lookup, so args and its elements must be
        // non-null. Only a public method whose parameter types match those classes exactly is
        // found, so one declaring a supertype or primitive parameter is not.
        for (int i = 0; i < args.length; i++)
            argclz[i] = args[i].getClass();
        // Get the method
        Method m = clazz.getMethod(methodname, argclz);
        // create an instance of the class
        Object This = clazz.newInstance();
        // invoke the method.
        return m.invoke(This, args);
    }

    /**
     * Refresh the resource node for the specified path.
     */
    public void refreshWorkspace(String path)
    {
        WidgetEclipseHelper.refreshResourceNode(path);
    }

    /**
     * A feature is available when its feature set (the reference names the set and the feature,
     * e.g. "com.valvatia.feature.webapp.com.valvatia.feature.package.Client") is installed in the
     * project of the edited model.
     */
    public boolean isFeatureAvailable(String featureReference)
    {
        if (modelEditor == null || modelEditor.getModelFile() == null)
            return false;
        return ResourcePopulator.isFeatureSetInstalled(modelEditor.getModelFile().getProject(), featureReference);
    }

    /**
     * Inserts the builder call and hands it with the element to the updater.
     */
    public BuilderCall insertBuilderCallUsingDialog(BuilderDef builderDef, BuilderCallUpdater updater, GenElement ge, BuilderCall bcAfter)
    {
        BuilderCall bc = insertBuilderCall(builderDef, bcAfter);
        if (bc != null && updater != null)
            updater.update(bc, ge);
        return bc;
    }

    /**
     * Opens the listener's builder call for the panel, or a new one of its builder def; 0 when one was opened.
     */
    public int openPropertyDialog(IModelEditorPropertyListener listener, String panelID)
    {
        if (modelEditor == null)
            return -1;
        BuilderCall bc = listener.getBuilderCall(panelID);
        if (bc != null && !listener.isNewBuilderCall(panelID)) {
            modelEditor.openBuilders(new BuilderCall[] {bc}, true);
            return 0;
        }
        return listener.getBuilderDef() != null && insertBuilderCall(listener.getBuilderDef(), null) != null ? 0 : -1;
    }

    public void openBuilderCallDialog(BuilderCall builderCall)
    {
        openBuilders(new BuilderCall[] {builderCall}, true);
    }

    /**
     * Opens the workspace file at this location in its default editor; the editor follows the file's type.
     */
    public void openFile(String fileName, int type)
    {
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fileName));
        if (file == null)
            return;
        try {
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
        } catch (Exception e) {
            handleException(fileName, e);
        }
    }

    public void refreshFolder(String targetFolder)
    {
        try {
            IResource[] folders = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(new java.io.File(targetFolder).toURI());
            for (int i = 0; i < folders.length; i++)
                folders[i].refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (Exception e) {
        }
    }

    public void openCheatSheet(String id)
    {
        new OpenCheatSheetAction(id).run();
    }

    public void openBrowser(String url)
    {
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
        } catch (Exception e) {
            handleException(url, e);
        }
    }

    private ModelContext getModelContext()
    {
        return modelEditor == null ? null : modelEditor.getModelContext();
    }

    public SourceModel getSourceModel()
    {
        return getModelContext() == null ? null : getModelContext().getEditableModel().getSourceModel();
    }

    public BuilderCallList getBuilderCallList()
    {
        return getModelContext() == null ? null : getModelContext().getBuilderCallList();
    }

    public void builderInputsChanged() throws Exception
    {
        if (getModelContext() != null)
            getModelContext().builderInputsChanged();
    }

    public void removeBuilderCall(BuilderCall bc) throws Exception
    {
        if (getModelContext() != null)
            getModelContext().removeBuilderCall(bc, true);
    }

    public void addBuilderCall(BuilderCall bc, BuilderCall bcBefore) throws Exception
    {
        if (getModelContext() != null)
            getModelContext().addBuilderCall(bc, bcBefore);
    }

    public void replaceBuilderCall(BuilderCall bc) throws Exception
    {
        if (getModelContext() != null)
            getModelContext().replaceBuilderCall(bc);
    }

    /**
     * The designer edits models on the server side only.
     */
    public boolean isClientSideActive()
    {
        return false;
    }

    /**
     * The designer keeps no design view, so no design HTML is cached (callers then offer a placeholder).
     */
    public IXml getDesignViewHtml(String url)
    {
        return null;
    }

    /**
     * Without a design view there is no HTML to embed.
     */
    public String getFixedHtml(IXml doc)
    {
        return null;
    }

    public List<String> getSavedPageList()
    {
        return new ArrayList<String>();
    }

    /**
     * Without a design view no secondary model is made.
     */
    public String createSecondaryModel(String givenName, String type)
    {
        return null;
    }

    private static Shell getShell()
    {
        return Display.getDefault().getActiveShell();
    }

    public void openError(String title, String msg)
    {
        MessageDialog.openError(getShell(), title, msg);
    }

    public void openWarning(String title, String msg)
    {
        MessageDialog.openWarning(getShell(), title, msg);
    }

    public void openInformation(String title, String msg)
    {
        MessageDialog.openInformation(getShell(), title, msg);
    }

    public boolean openQuestion(String title, String msg)
    {
        return MessageDialog.openQuestion(getShell(), title, msg);
    }

    /**
     * Returns the entered text, or null when cancelled.
     */
    public String openInputQuestion(String title, String msg, String defaultString)
    {
        InputDialog dlg = new InputDialog(getShell(), title, msg, defaultString, null);
        return dlg.open() == Dialog.OK ? dlg.getValue() : null;
    }

    /**
     * Offers each option as a button; returns its index, or -1 when closed.
     */
    public int openRadioMessageDialog(String title, String msg, String[] options, int selectedOption)
    {
        MessageDialog dlg = new MessageDialog(getShell(), title, null, msg, MessageDialog.QUESTION, options, selectedOption);
        return dlg.open();
    }

    public int openComboMessageDialog(String title, String msg, String[] options, int selectedOption)
    {
        return openRadioMessageDialog(title, msg, options, selectedOption);
    }

    /**
     * Returns the checked state of each label, or null when cancelled.
     */
    public boolean[] openCheckboxListMessageDialog(String title, String msg, String[] labels, boolean[] values)
    {
        ListSelectionDialog dlg = new ListSelectionDialog(getShell(), labels, new ArrayContentProvider(), new LabelProvider(), msg);
        dlg.setTitle(title);
        List initial = new ArrayList();
        for (int i = 0; values != null && i < values.length && i < labels.length; i++)
            if (values[i])
                initial.add(labels[i]);
        dlg.setInitialElementSelections(initial);
        if (dlg.open() != Dialog.OK)
            return null;
        List checked = Arrays.asList(dlg.getResult());
        boolean[] result = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++)
            result[i] = checked.contains(labels[i]);
        return result;
    }

    /**
     * One text field per label, filled from values; a field may hold only the characters of its
     * valid list (when given) and none of its invalid list. Returns the texts, or null when cancelled.
     */
    public String[] openTextListMessageDialog(final String title, final String msg, final String[] labels, final String[] values, final String[] validChars, final String[] invalidChars)
    {
        final String[] result = new String[labels.length];
        Dialog dlg = new Dialog(getShell()) {
            Text[] texts = new Text[labels.length];
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                shell.setText(title);
            }
            protected Control createDialogArea(Composite parent) {
                Composite c = (Composite)super.createDialogArea(parent);
                ((GridLayout)c.getLayout()).numColumns = 2;
                Label l = new Label(c, SWT.WRAP);
                l.setText(msg);
                l.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
                for (int i = 0; i < labels.length; i++) {
                    new Label(c, SWT.NONE).setText(labels[i]);
                    texts[i] = new Text(c, SWT.BORDER);
                    texts[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    if (values != null && i < values.length && values[i] != null)
                        texts[i].setText(values[i]);
                    final int col = i;
                    texts[i].addVerifyListener(e -> {
                        for (int k = 0; k < e.text.length(); k++) {
                            char ch = e.text.charAt(k);
                            if ((validChars != null && col < validChars.length && validChars[col] != null && validChars[col].indexOf(ch) < 0)
                                    || (invalidChars != null && col < invalidChars.length && invalidChars[col] != null && invalidChars[col].indexOf(ch) >= 0))
                                e.doit = false;
                        }
                    });
                }
                return c;
            }
            protected void okPressed() {
                for (int i = 0; i < texts.length; i++)
                    result[i] = texts[i].getText();
                super.okPressed();
            }
        };
        return dlg.open() == Dialog.OK ? result : null;
    }

    public void handleException(String title, Throwable t)
    {
        DesignerContext.getInstance().handleException(title, t);
    }

    /**
     * Without a design view no generated element is shown there.
     */
    public GenElement[] getDesignViewGenElements()
    {
        return new GenElement[0];
    }

}
