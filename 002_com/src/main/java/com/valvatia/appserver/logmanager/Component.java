package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Contains components that could be requested to logged.
 * 
 */
public final class Component {
  /**
   * These values are positions in the components list. The static block inserts each name at its
   * value, so they must stay contiguous from 0 in this order, or ArrayList.add(index, ...) throws.
   */
  public static final int ALL      = 0;
  public static final int SERVER   = 1;
  public static final int SECURITY = 2;
  public static final int SERVICE  = 3;
  public static final int MODEL    = 4;
  public static final int DB       = 5;
  public static final int DIR_SERVICES = 6;
  public static final int SERVLET  = 7;
  public static final int ADMIN    = 8;
  public static final int PROFILING = 9;
  public static final int CONFIG = 10;
 
  public final static int INITIALCAPACITY = 20;
  private static final String COMPONENT_PREFIX = "logging.component";
  
  private final static String COMPONENT_FILE_NAME =
	BSConfig.getHomedir()
	+ File.separator
	+ "config/component.txt";

  private static String[] names;
  
  protected static int[] componentCount;

  private static ArrayList components = new ArrayList(INITIALCAPACITY);

  static
  {
	// Add initial components
	components.add(ALL,      "ALL"     );
	components.add(SERVER,   "SERVER"  );
	components.add(SECURITY, "SECURITY");
	components.add(SERVICE,  "SERVICE" );
	components.add(MODEL,    "MODEL"   );
	components.add(DB,       "DB"      );
	components.add(DIR_SERVICES, "DIR_SERVICES"   );
	components.add(SERVLET, "SERVLET"  );
	components.add(ADMIN, "ADMIN"    );
	components.add(PROFILING, "PROFILING");
	components.add(CONFIG, "CONFIG");
	
	BufferedReader in = null;
	try
	{
		// Each line of the form "logging.component=WIDGET" appends WIDGET after the built-ins, so
		// the first such entry gets value 11. Any failure, including a missing file, prints a
		// stack trace and leaves only the built-ins.
		in = new BufferedReader(new FileReader(COMPONENT_FILE_NAME));
		String str;
		while ((str = in.readLine()) != null)
		{
			str = str.trim();
			// add only lines that start with the component prefix.
			if (str.startsWith(COMPONENT_PREFIX))
			{
				String item = str.substring(COMPONENT_PREFIX.length()).trim();
				// Requires at least one character after "=", so "logging.component =" is ignored.
				// "logging.componentX=..." also passes startsWith but is skipped because "X" is
				// not "=".
				if (item.length() > 1 && item.substring(0,1).equals("="))
				{
					// File names are kept as written, neither uppercased nor checked for
					// duplicates. getValue compares exactly and returns the first hit.
					components.add(item.substring(1).trim());
				}
			}
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally
	{
		if (in != null)
		{
			try { in.close(); } catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	createNamesFromArrayList();
  }


/**
 * Rebuilds the names array from the components ArrayList.
 * 
 */
private static void createNamesFromArrayList()
{
	// A new array replaces the old one, so an array returned earlier by getNames does not see
	// later additions.
	names = new String[components.size()];
	for (int i = 0; i < components.size(); i++)
	{
		names[i] = (String) components.get(i);
	}
	 
}

/**
 * Add a component that was not declared in the component.txt file.
 * Component name is uppercase.  
 * @param comp
 */
public static void addComponent(String comp)
{
	if (comp == null || comp.length() == 0)
	{
		return;
	}
	String canonName = comp.toUpperCase();
	// check that there is no such component
	if (getValue(canonName) != -1)
	{
		return; 
	}
	components.add(canonName);
	createNamesFromArrayList();	
}	
  /**
   * Returns String representation for the given int constant
   */
  public static String getName(int value)
  {
    // Value 0 (ALL) and out-of-range values give null.
    return (value > 0 && value < names.length) ? names[value] : null;
  }



  /**
   * Returns array of Strings for the known components
   */
  public static String[] getNames()
  {
    return names;
  }


  /**
   * Returns int value for component name
   * return -1 if name is unrecognized
   */
  public static int getValue(String name)
  {
    // Starts at 1, so "ALL" is never found and yields -1. A null name throws NullPointerException.
    for (int i = 1; i < names.length; i++)
      if (name.equals(names[i]))
        return i;
    return -1;
  }
}
