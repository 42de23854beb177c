/*
 * An editable combo box that remembers the values set into it under a memory key and keeps them
 * across runs as one XML file per key. Lists are cached in a static map keyed by memory key, so
 * boxes with the same key share one list object. Setting the key loads that list into the box, and
 * each new non-empty value given to setStringData is appended and the whole list rewritten to
 * disk.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemoryComboBox extends BComboBox
{
    /**
     * A key whose file is missing gets no entry here and is looked up on disk again.
     */
    protected static Map mapOfLists = new HashMap();
    protected static File rootDir = null;
    
    String memoryKey = null;
    
    public MemoryComboBox()
    {
    	super();
    	this.setEditable(true);
    }
    
    /**
     * Set an argument.
     * Intercepts some arguments and processes them otherwise
     * just lets super class have the arguments
     */
    public void setArgument(String name, Object value)
    {
    	if (name.equalsIgnoreCase("MemoryKey"))
    	{
            setMemoryKey(value.toString());
    	}
    	else
    	{
    		super.setArgument(name, value);
    	}
    }
    
    public void setStringData(String value)
    {
    	// Values set before a memory key is assigned are shown but not remembered.
    	super.setStringData(value);
    	
    	// add this to the memory list
    	if (this.memoryKey != null)
    		addToMemory(value);
    }
    
    private void setMemoryKey(String key)
    {
        setEditable(true);
        this.memoryKey = key;
        // The remembered list becomes the data list, passed together with the current text; with
        // no saved list the box is left as it is.
        List result = getList();
        if (result != null)
        	setDataList(result, this.getStringData());
    }
    
    private void addToMemory(String value)
    {
    	if (value == null || value.length() == 0)
    		return;
    		
        // if value doesn't exist, then add to list and save the list
        List list = getList();
        // A list made here is not put in the cache; the next getList reads it back from the file
        // written below.
        if (list == null)
        {
        	list = new ArrayList();
        }
        
        // Matching is exact and case-sensitive, so a repeated value neither grows the list nor
        // rewrites the file. The cached list object itself is extended, so other boxes with this
        // key get the value through getList.
        if (!list.contains(value))
        {
        	list.add(value);
        	
        	// The file holds a "top" element with one "value" child per item, in insertion order.
        	IXml data = XmlUtil.create("top");
        	Iterator iter = list.iterator();
        	// now write out the list
        	while (iter.hasNext())
        	{
        		String item = (String) iter.next();
        		data.addChildWithText("value", item);
        	}
        	FileWriter writer = null;
        	// Write failures are ignored; the value then stays remembered only in memory for this
        	// run.
        	try
        	{
        		File file = getFile(true);
        		writer = new FileWriter(file);
        		data.writeXml(writer);
                writer.flush();
        	}
        	catch (Exception e)
        	{
        		
        	}
        	finally
        	{
        		if (writer != null)
        			try
        			{
        				writer.close();
        			}
        			catch (Exception e)
        			{
        				
        			}
        	}        	
        }
    }
    
    
    private List getList()
    {
        List result = null;
        result = (List) mapOfLists.get(memoryKey);
        if (result == null)
        {
        	result = getFileData();
        	if (result != null)
        		mapOfLists.put(memoryKey, result);
        }
        return result;
    }
    
    /**
     * Reads the text of every child element of the root, whatever its name, skipping empty ones.
     * Returns null when the file does not exist or cannot be parsed; a failure later in the loop
     * keeps the items read so far.
     */
    private List getFileData()
    {
        List result = null;
        Reader reader = null;
        try
        {
            File file = getFile(false);
            if (file != null)
            {
                reader = new BufferedReader(new FileReader(file));
                IXml contents = XmlUtil.parseXml(reader);
                result = new ArrayList();
                // now read all the children and put into list
                IXml node = contents.getFirstChildElement();
                while (node != null)
                {
                    String text = node.getText();
                    if (text != null && text.length() != 0)
                    {
                        result.add(text);
                    }
                    node = node.getNextSiblingElement();
                }
            }

        }
        catch (Exception ex)
        {
            // do nothing
            ex.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ex)
                {
                    // unexpected
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * With create false, a file that does not exist yet yields null; with create true the path is
     * returned for writing even if absent. Any exception also yields null.
     */
    private File getFile(boolean create)
    {
        File result = null;
        try
        {
            // The directory is chosen once and kept in a static field: the
            // valvatia.location.memorywidget.path property, or factory/memory_widget_data under
            // the home directory, created on first use if missing.
            if (rootDir == null)
            {
                String rootDirName = BSConfig.getProperty("valvatia.location.memorywidget.path", null);
                if (rootDirName == null || rootDirName.length() == 0)
                {
                    // we need to use our default
                    rootDirName = BSConfig.getHomedir() +
                          File.separator + "factory" +
                          File.separator + "memory_widget_data";
                }
                rootDir = new File(rootDirName);
                if (!rootDir.exists())
                {
                    rootDir.mkdirs();
                }
            }
            
            result = new File(rootDir, this.memoryKey + ".xml");
            
            if (!create)
            {
                // we're not going to create new data file
                // so if this file doesn't exist yet, we won't use it
                if (!result.exists())
                    result = null;
            }
        }
        catch (Exception ex)
        {
            // we couldn't use anything, though it doesn't matter much
        }
        return result;
    }
}
