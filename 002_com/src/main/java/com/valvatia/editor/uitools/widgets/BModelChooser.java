/*
 * Lists model IDs, each with a ".model" suffix, as tree data for the inherited chooser. With no
 * processor every model ID from SourceModelManager is shown; otherwise the external model
 * properties are searched by processor, optionally by property name, and then filtered by property
 * value. Each useArgument call updates one of the three filter fields and rebuilds the tree. The
 * field shows paths without the suffix, and chooserGetValue adds it back before turning the text
 * into a tree path.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class BModelChooser extends BTextFieldChooser
{
    protected String modelProcessor = null;
    protected String propertyName = null;
    protected String propertyValue = null;
    
    public BModelChooser()
    {
	super("com/valvatia/images/modelchooser.gif", true, "Click to choose a Model");
	textNodeSeparator = "/";
    }


    protected void initialize()
    {
	super.initialize();
	chooser.setTitle("Model Chooser");
	
	chooser.initialize(null);
	
	// XX: Is this necessary
	updateModelChooser();
    }


    protected void useArgument(String name, Object value)
    {
	// A null value is treated as empty text, which each branch below turns into null, so passing
	// null clears that filter.
	if (value == null)
	    value = "";

	if (name.equalsIgnoreCase("ModelProcessor"))
	{
	    modelProcessor = value.toString();
	    if (modelProcessor.length() == 0)
		modelProcessor = null;
	}

	if (name.equalsIgnoreCase("ExternalPropertyName"))
	{
	    propertyName = value.toString();
	    if (propertyName.length() == 0)
		propertyName = null;
	}

	if (name.equalsIgnoreCase("ExternalPropertyValue"))
	{
	    propertyValue = value.toString();
	    if (propertyValue.length() == 0)
		propertyValue = null;
	}

	// The tree is rebuilt after every argument, including names that matched none of the checks
	// above.
	updateModelChooser();
    }


    /**
     * Show Models filtered by ModelProcessor and PropertyName or Value
     */
    protected void updateModelChooser()
    {
	chooser.setSortLevels(true);
	chooser.setDirectoriesFirst(true);

	SortedSet list = null;
	Object[] data = null;

	// Without a processor, the property name and value filters have no effect.
	if (modelProcessor == null)
	{
	    // no filter - get all models
	    list = SourceModelManager.getManager().getAllModelIDs();
	    String[] strings = new String[list.size()];
	    strings = (String[]) list.toArray(strings);

	    for (int i = 0; i < strings.length; i++)
	    {
		// The suffix added here is the one that convertPathToString strips and chooserGetValue
		// adds back.
		strings[i] = StringUtil.strcat(strings[i], ".model");
	    }
	    data = strings;
	}
	else
	{
	    Collection quads = null;

	    // A property name narrows the lookup itself; the property value is only checked later,
	    // item by item, in the loop.
	    if (propertyName != null)
		quads = SourceModelManager.getExternalModelProperties()
					  .findByProcessorAndProperty(modelProcessor, propertyName);
	    else
		quads = SourceModelManager.getExternalModelProperties()
					  .findByProcessor(modelProcessor);

	    if (quads != null)
	    {
		final String ext = ".model";

		// A TreeSet sorts the entries and drops duplicates, so a model that matches through
		// several properties appears only once.
		list = new TreeSet();
		for (Iterator iter = quads.iterator(); iter.hasNext();)
		{
		    Quadruple item = (Quadruple) iter.next();
		    if (propertyValue != null)
		    {
			if (propertyValue.equals(item.getPropertyValue()))
			    list.add(new StringBuffer(String.valueOf(item.getModelID())).append(ext).toString());
		    }
		    else
			list.add(new StringBuffer(String.valueOf(item.getModelID())).append(ext).toString());
		}

		data = list.toArray();
	    }
	}

	// If the lookup returned null, the tree keeps whatever data it already had.
	if (data != null)
	    chooser.updateTreeData(data);
    }


    /**
     * Convert the Model path into a value that can be shown to a user in the
     * BTextFieldChooser, without the ".model" extension.
     */
    protected String convertPathToString(Object[] nodes)
    {
	String s = super.convertPathToString(nodes);
	// For example, "lib/orders.model" is shown as "lib/orders".
	if (s != null && s.endsWith(".model"))
	    s = s.substring(0, s.length() - ".model".length());

	return s;
    }
    
    
    public Object[] chooserGetValue()
    {
	final String ext = ".model";
	// String.valueOf turns null text into "null", so the suffixed string is never null.
	String s = new StringBuffer(String.valueOf(getStringData())).append(ext).toString();

	List l = ChooserUtil.convertStringToPath(s);

	if (l != null)
	    return l.toArray();
	else
	    return null;
    }
    
    
    public void chooserSetValue(Object [] value, boolean isLeaf)
    {
	// Only leaf selections are accepted, so picking a directory node leaves the field unchanged.
	if (isLeaf)
	    super.chooserSetValue(value, isLeaf);
    }
}
