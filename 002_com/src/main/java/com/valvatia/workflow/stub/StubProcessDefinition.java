package com.valvatia.workflow.stub;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.workflow.ProcessDefinition;
import com.valvatia.workflow.Transaction;

import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the ProcessDefinition interface for use in development
 * and testing.
 */

public class StubProcessDefinition implements ProcessDefinition, Serializable
{
    protected String packageID;
    protected String processID;
    protected IXml xmlDef = null;
    protected String ID;
    protected String name;
    protected String description;
    protected List activities = new ArrayList();
    protected List variableNames = new ArrayList();

    /**
     *  Creates a StubProcessDefintion for the process named by $processID$
     *  from the package name by $packageID$.
     * <p>
     * This should be treated as equivalent to creating a process
     * definition from a workflow product's design tools.
     * <p>
     * $packageID is the path of the package definition file.
     * <p>
     * If it is not an absolute path, it is resolved against the
     * Valvatia home directory.
     *
     * @param packageID
     * @param processID
     */
    public StubProcessDefinition ( String packageID, String processID )
    {
        // The ID joins process and package. For example, process "Approve" in "wf/pkg.xml" gives
        // "Approve:wf/pkg.xml".
        this.ID = processID + ":" + packageID;
        this.packageID = packageID;
        this.processID = processID;

        initialize();
    }

	protected void initialize()
    {
		try {
			File file = new File(packageID);
			if (!file.isAbsolute()) {
				File dir = new File(BSConfig.getHomedirCanonical());
				file = new File(dir, packageID);
			}

			// if the file doesn't exist, make it fatal

			if (!file.exists())
            {
					throw new RuntimeException ( "Cannot find process definition file for package " + packageID );
			}

			// open a stream on the file, parse it and process it

			FileReader fr = new FileReader(file);
			IXml pkgDef;
			try {
				pkgDef = XmlUtil.parseXml(fr);
			} finally {
				fr.close();
			}

			// find the process with the requested ID among the top level elements

			IXml def = pkgDef.getFirstChildElement();
			// Only top-level elements are searched, and the first one whose ID child matches wins.
			while (def != null)
            {
                if ( processID.equals ( def.getText ( "ID" ) ) )
                {
                    xmlDef = def;
                    break;
                }

                def = def.getNextSiblingElement();
            }

            if  ( xmlDef == null )
            {
              throw new RuntimeException ( "Cannot find process " + processID + " in package " + packageID );
            }

            initialize ( xmlDef );
		}
		catch (final Exception parseExc)
        {
			parseExc.printStackTrace();
			// Every failure, including both not-found cases above, is printed and reaches the
			// caller as a WrappedException.
			throw new WrappedException(parseExc);
		}
	}



    /**
     * Variables is optional, but an Activities element must be present because steps is
     * dereferenced without a check.
     */
    protected void initialize (IXml def )
    {
        xmlDef = def;

        name = xmlDef.getText("Name");
        description = xmlDef.getText("Description");

        // pull out the variables, if they exist

        IXml variables = xmlDef.findElement("Variables");
        if (variables != null) {
            IXml variable = variables.getFirstChildElement();
            while (variable != null) {
                variableNames.add(variable.getText());
                variable = variable.getNextSiblingElement();
            }
        }

        // pull out the steps

        IXml steps = xmlDef.findElement("Activities");
        IXml step = steps.getFirstChildElement();
        int i = 1;
        while (step != null)
        {
            String activityID = step.getText("ID");
            // A step without an ID gets a 1-based positional ID, so an unnamed third step becomes
            // "activity-3". The counter counts every step, named or not.
            if ( activityID == null || activityID.length() == 0 )
            {
              activityID = "activity-" + i;
            }
            String user = step.getText("User");
            // A missing User becomes the empty string, so template activities start with a
            // non-null user.
            if (user == null) { user = ""; }
            // Template activities belong to no instance; associate makes the per-instance copies.
            StubActivity  activity = new StubActivity(null, activityID, step.getText("Name"),  step.getText("Description"),  user);
            String code;
            if  ( ( code = step.getText("OnEntry") ) != null && code.length() > 0  )
            {
              activity.setOnEntryCode ( code );
            }
            if  ( ( code = step.getText("OnComplete") ) != null && code.length() > 0  )
            {
              activity.setOnCompleteCode ( code );
            }
            String mode = step.getText("FinishMode");
            // Only FinishMode "automatic", in any case, makes the activity complete itself on
            // entry.
            if  ( mode != null  && mode.equalsIgnoreCase ( "automatic" ) )
            {
              activity.setAutoComplete ( true );
            }
            String complete = step.getText ( "IsProcessComplete" );
            if  ( complete != null && complete.equalsIgnoreCase ( "true" ) )
            {
              activity.setEndOfProcess ( true );
            }
            activities.add(activity);
            i++;
            step = step.getNextSiblingElement();
        }
    }


    public String getID ( Transaction transaction )   { return ID; }
    public String getName ( Transaction transaction ) { return name; }
    public String getDescription ( Transaction transaction ) { return description; }
    public String[] getVariableNames ( Transaction transaction )
    {
        String[] names = new String[variableNames.size()];
        variableNames.toArray(names);
        return names;
    }
    /**
     * Returns the live list, and positions in it are the activity indexes stored per instance.
     */
    public List getActivities()
    {
        return activities;
    }
}
