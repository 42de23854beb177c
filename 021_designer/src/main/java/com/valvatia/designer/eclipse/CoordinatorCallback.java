package com.valvatia.designer.eclipse;

import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.util.DynamicClassLoader;

import java.lang.reflect.Method;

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

}
