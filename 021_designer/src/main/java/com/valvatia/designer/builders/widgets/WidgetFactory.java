package com.valvatia.designer.builders.widgets;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static Factory Class to instantiate an IBuilderWidget instance based on the display type.
 */
public class WidgetFactory {

    /**
     * debug constant for turning on debug printing about widget creation.
     */
    public static final String DEBUG_CREATE_WIDGET = "widget/create/trace"; //$NON-NLS-1$
    
	/** Platform Type designation. */
	private static final String PLATFORM_TYPE = "SWT"; //$NON-NLS-1$
   
    /**
     * String to hold newline character.
     */
    private static final String NEW_LINE = Messages.getString("WidgetFactory._n_1"); //$NON-NLS-1$

    /** String to hold Tab character. */
    private static final String TAB = Messages.getString("WidgetFactory._t_1"); //$NON-NLS-1$
    
	/** Parsed Xml widget map. */
	private static IXml widgetMap;
	//maps the widget ID to its implementation class name
    private static Hashtable genericMap;
	//maps the implementation class name to its widget ID
	private static Hashtable implMap;
	//maps the widget ID to the arguments needed
	private static Hashtable argMap;
	private static String defaultWidget;

	//Static block to initialize mapping.
	static 
	{
		// The maps are built once when the class loads; reloadMap rebuilds them.
		createWidgetMaps();
	}

    /**
     * Static Factory Method to get a widget based on the Widget ID
     * passed in from the Context Instance.  Falls back to a text field
     * widget if the widget cannot be created.
     *
     * @param context The BuilderWidgetContext to use for initialization.
     * @return IBuilderWidget The New Widget Instance to use for interaction.
     */
    public static IBuilderWidget getWidget(BuilderWidgetContext context)
    {
        IBuilderWidget widget = null;
        String id = context.getId();
        // A failed lookup has already been reported here and gives null, which leads to the text
        // field fallback below.
        Class widgetClass = getClassForID(id);
        
        Throwable t = null;
    
        if (widgetClass != null)
        {
            try
            {
                // The class needs a public no-argument constructor; a class that is not an
                // IBuilderWidget fails the cast and is caught below.
                widget = (IBuilderWidget) widgetClass.newInstance();
                
               // checkArgs runs before initializeWidget so the map's default arguments are already
               // in the context when the widget initializes.
               WidgetAdapter.setInputEditor(context.getProfileableEntity(), widget);
                // add the arguments specified by the designer if they haven't been overridden by the user
                checkArgs(context, getGenericID(id));
                
                // inititalize the widget's context
                widget.initializeWidget(context);
                                    
             }
            catch (Throwable caught)
            {
                // A widget that failed after newInstance is discarded so the fallback below is
                // used.
                t = caught;
                widget = null;
                String errorMessage = StringUtil.printf(Messages.getString("WidgetFactory.Widget_Creation_Problem"), widgetClass.getName()); //$NON-NLS-1$
                DesignerContext.getInstance().handleException(errorMessage, t);

            }
        }
       
        if(widget == null)
        {
            //if the implementation can't be found use a default text field
            widget = new TextFieldWidget();
            widget.initializeWidget(context);
        }
        
        // The debug output shows an empty class name when no class was resolved.
        String widgetClassName = ""; //$NON-NLS-1$
        if(widgetClass != null)
        {
            widgetClassName = widgetClass.getName();
        }
        if(DesignerContext.getInstance().isDebuggingOption(DEBUG_CREATE_WIDGET))
        {
            DesignerContext.getInstance().debugOut(DEBUG_CREATE_WIDGET,generateDebugString(context, widgetClassName));
        }
        
        // all done.
        return widget;
    }

    /**
     * Reloads the widget map for use by the Factory
     */
    public static void reloadMap()
    {
        // All three tables are replaced, so entries from an alternate map that is no longer
        // configured disappear.
        widgetMap = null;
        createWidgetMaps();
    }
    
    /**
     * @return The widget class associated with <code>id</code>.  If the class cannot be located
     * null is returned and the problem will have been reported.
     * 
     * @param id the widget ID, implementation class name or class name
     */
    public static Class getClassForID(String id)
    {
     
        // A null or empty id gives null without any report.
        if(id != null && id.length() > 0)
        {
            Class widgetClass = null;
            String className = null;
            Object widgetClassObj = null;
    
                //use the id to get the implementation classname
                widgetClassObj = genericMap.get(id);
                // Resolution order: widget ID, then an implementation class name mapped through
                // ClassMapping to its widget ID, then the id itself as a class name. For example,
                // if ClassMapping maps "a.Foo" to "F" and Widget "F" names "a.SwtFoo", then id
                // "a.Foo" loads "a.SwtFoo".
                if (widgetClassObj == null)
                {
                    //the id may be an implementation class name: map it to its
                    //widget ID and look up the class name with that
                    Object implClassName = implMap.get(id);
                    if (implClassName != null)
                        widgetClassObj = genericMap.get(implClassName);
                }
    
                if (widgetClassObj == null) {
                    // Allows the id argument to be the actual
                    // class name
                    widgetClassObj = id;
                }
    
                if (widgetClassObj != null)
                {
                    className = (String) widgetClassObj;
    
                    try
                    {
                        ClassLoader loader = new WidgetClassLoader();
                        widgetClass = loader.loadClass(className);
                    }
                    catch (Exception exc)
                    {
                        // Both failures are reported and widgetClass stays null.
                        if(exc instanceof ClassNotFoundException)
                        {
                            String errorMessage = StringUtil.printf(Messages.getString("WidgetFactory.Widget_class_not_found"), className); //$NON-NLS-1$
                            DesignerContext.getInstance().handleException(errorMessage, exc);
                        }
                        else
                        {
                            String errorMessage = StringUtil.printf(Messages.getString("WidgetFactory.Widget_Object_Problem"), className); //$NON-NLS-1$
                            DesignerContext.getInstance().handleException(errorMessage, exc);
                        }
                    }
                }//end if (widgetClassObj != null)
    
    
            return widgetClass;
        }
        return null;
    }//end getClassForID(String id)


    /**
     * returns the generic ID corresponding to the given ID. 
     * Always returns the interface ID regardless of whether or not the ID given was the generic or implementation ID
     * If no generic/interface ID is found null is returned.
     */
    private static String getGenericID(String id)
    {
        // A raw class name that is in neither map gives null, so checkArgs adds no defaults for
        // it.
        if (genericMap.containsKey( id ))
            return id;
        
        Object genId = implMap.get(id);
        if (genId != null)
        {
            return (String) genId;
        }

        return null;
    }

	/**
	 * Method createWidgetMaps
	 * Read the widget mapping from the Xml resource and from the
	 * optional alternate map file.
	 */
	private static void createWidgetMaps()
	{
		implMap = new Hashtable();
		argMap = new Hashtable();
		genericMap = new Hashtable();
          
		//initialize Xml Resource...
		InputStream is;
					
		is = WidgetFactory.class.getResourceAsStream("/com/valvatia/widgetMap.xml"); //$NON-NLS-1$
		// A missing resource makes the reader constructor throw; loadMap catches and reports it.
		// The alternate file loads second, and put overwrites, so its entries replace built-in
		// ones with the same key.
		loadMap(is);
		if(is != null)
		{
			try
			{
				is.close();
			}
			catch(Exception e)
			{
				// the map has already been read; nothing more to do
			}
		}
		
		String mapLocation = BSConfig.getProperty(Messages.getString("WidgetFactory.valvatia.widget.map_8")); //$NON-NLS-1$
		if(mapLocation != null)
		{
			try
			{
				InputStream altMapStream = new FileInputStream(mapLocation);
				
				loadMap(altMapStream);
				
				altMapStream.close();
			}
			catch(Exception e)
			{
				// Only opening or closing the file ends here; loadMap reports its own failures.
				DesignerContext.getInstance().handleException(Messages.getString("WidgetFactory.Problems_loading_alternate__9"), e); //$NON-NLS-1$
			}
		}
	}
	
	//loads the xml input stream into the widget map
	private static void loadMap(InputStream mapStream)
	{
		try
		{
			InputStreamReader mapReader = new InputStreamReader(mapStream);
		
			// widgetMap keeps only the most recently parsed document.
			widgetMap = XmlUtil.parseXml(mapReader);
			if(widgetMap == null)
			{
				throw new Exception(Messages.getString("Couldn__t_find_widget_map_file._5"));				 //$NON-NLS-1$
			}
			
            IXml widgetNode = null;
            String interfaceID = null;
            IXml implNode = null;
			String widgetClassName = null;
            IXml args = null;

			List widgetNodes = widgetMap.getChildren("Widget"); //$NON-NLS-1$
            Iterator widgetIterator = widgetNodes.iterator();
			while(widgetIterator.hasNext())
			{
				widgetNode = (IXml)widgetIterator.next();
				//only work with the specified PLATFORM
				implNode = widgetNode.findElement("Widget/Implementation[@type="+PLATFORM_TYPE+"]"); //$NON-NLS-1$ //$NON-NLS-2$
				if(implNode == null)
				{
					continue;
				}
				widgetClassName =  implNode.getText("Class"); //$NON-NLS-1$

				interfaceID = widgetNode.getAttribute("ID");//$NON-NLS-1$
			
				// A widget without an ID attribute is not mapped.
				if(widgetClassName != null && interfaceID != null)
				{
					genericMap.put(interfaceID, widgetClassName);
				}
				
				//get argument list (if exists)
				args = implNode.findElement("Implementation/Arguments"); //$NON-NLS-1$
				// Arguments are kept even when no class name was given.
				if(args != null && interfaceID != null)
				{
					argMap.put(interfaceID, args);
				}
			}
		
			//add entries from classMapping portion
			List classMapNodes = widgetMap.getChildren("ClassMapping"); //$NON-NLS-1$
            Iterator classMapIterator = classMapNodes.iterator();
			while(classMapIterator.hasNext())
			{
				widgetNode = (IXml) classMapIterator.next();

				interfaceID = widgetNode.getText("ID"); //$NON-NLS-1$
				widgetClassName = widgetNode.getText("Class"); //$NON-NLS-1$
			
				//only need the classname to ID mapping for the implementation map
				if(interfaceID != null && widgetClassName != null)
				{
					// This map runs from class name to widget ID, the reverse direction of
					// genericMap.
					implMap.put(widgetClassName, interfaceID);
				}
			}
		}
		catch (Throwable caught)
		{
			// Entries added before the failure stay in the maps.
			caught.printStackTrace();
			DesignerContext.getInstance().handleException(Messages.getString("WidgetFactory.Problem_loading_widget_map_21"), caught); //$NON-NLS-1$
		}
	}
    

	/**
	 * Adds a widget's default arguments from the map to the context's argument map in place; names
	 * the context already has are left alone.
	 */
	private static void checkArgs(BuilderWidgetContext context,String id)
	{
		if(context == null || id == null)
		{
			return;
		}

		
		// now we need to add any arguments that haven't been overridden by the user value
		Object args = argMap.get(id);
		if(args == null)
		{
			//no arg nodes defined
			return;
		}
		

		Map contextArgMap = context.getArguments();
		if(contextArgMap == null)
		{
			// The new map is attached to the context so the added defaults reach the widget.
			contextArgMap = new HashMap();
			context.setArguments(contextArgMap);
		}
		
		List argList = ((IXml)args).getChildren();
		
		IXml arg = null;
		Iterator i = argList.iterator();
		while(i.hasNext())
		{
			arg = (IXml) i.next();
			String argname = arg.getAttribute("name"); //$NON-NLS-1$
			
			
			//overlay the arg list with the default values from the widget map
			if(!contextArgMap.containsKey(argname)) //this means the content definition didn't have this argument - add it (from the default information in the widgetMap.xml)
			{
				//if there is xml under this argument stick it in as is
				if(arg.getFirstChildElement() != null)
				{ 
					// Nested XML is stored as its first child element; otherwise the text is
					// stored.
					contextArgMap.put(argname, arg.getFirstChildElement());
				}
				else
				{ //otherwise, get the text 
					contextArgMap.put(argname, arg.getText()); 
				}
			}
		}
	}//end checkArgs(BuilderWidgetContext context, String id)

    
	private static String generateDebugString(BuilderWidgetContext context, String widgetClass)
	{
		StringBuffer buffer = new StringBuffer(Messages.getString("WidgetFactory.Creating_widget___1")); //$NON-NLS-1$
		buffer.append(NEW_LINE);
		buffer.append(TAB);
		buffer.append(Messages.getString("WidgetFactory.WIDGET_ID__2")); //$NON-NLS-1$
		buffer.append(context.getId());
		buffer.append(NEW_LINE);
		buffer.append(TAB);
		buffer.append(Messages.getString("WidgetFactory.Widget_Class_Name___3")); //$NON-NLS-1$
		buffer.append(widgetClass);
		buffer.append(NEW_LINE);
		buffer.append(TAB);
		// When checkArgs ran, this includes the defaults it added.
		buffer.append(Messages.getString("WidgetFactory.Arguments__5")+context.getArguments()); //$NON-NLS-1$
		return buffer.toString();
	}

}
