/*
 * Models one step of a stub workflow process. Unbound templates are built from a process
 * definition, and associate copies a template for a given StubProcessInstance, prefixing the ID
 * and resolving a user drawn from a process variable. Scripts held as text run through a BeanShell
 * interpreter loaded by reflection: the entry script runs when the instance enters the step, and
 * the completion script runs here. complete then jumps to the activity the script names, marks the
 * process done, or advances. Changes are wrapped between the owning manager's beginScope and
 * finishScope.
 */
package com.valvatia.workflow.stub;

import com.valvatia.workflow.Activity;
import com.valvatia.workflow.ProcessInstance;
import com.valvatia.workflow.Transaction;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stub implementation of the Activity interface, which provides a
 * definition and implementation of an activity for use during development
 * and testing.
 */

public class StubActivity implements Activity, Serializable
{
	/**
	 * Text prefix to add to the UserID value reference a process variable.
	 */
	public static final String PROCESS_VARIABLE_PREFIX = "PROCESS_VARIABLE:";

    private String ID;
    private String name;
	private String description;
    /**
     * Null in templates created by the process definition and set on copies made by associate; the
     * scoped methods reach the manager through it, so they need a bound copy.
     */
    private StubProcessInstance processInstance;
	/**
	 * getResults returns this live table itself; nothing in this class fills it.
	 */
	private Hashtable results = new Hashtable();
    private String userID;
    private String onEntryCode = null;
	private String onCompleteCode = null;
    private boolean autoComplete = false;
    private boolean endOfProcess = false;

    public StubActivity ( StubProcessInstance processInstance, String ID, String name,
        String description, String userID )
    {
        this.processInstance = processInstance;
        this.ID = ID;
        this.name = name;
        this.description = description;
        this.userID = userID;
    }

    public void complete ( Transaction transaction )
    {
      Exception ex = null;

      try
      {
        // The scope returned may differ from the one passed in, so the rest of the method uses the
        // reassigned value.
        transaction = processInstance.getWorkflowManager().beginScope ( transaction );
        boolean explicit = false;
        if  ( ( onCompleteCode != null ) && ( onCompleteCode.length() > 0 ) )
        {
          Object rv =  runCode ( transaction, onCompleteCode );
          // A non-null script result is taken as a target activity ID and compared with the
          // definition's unprefixed IDs. If none matches, goToActivity returns false and the
          // normal advance still happens.
          if  ( rv != null && processInstance.goToActivity ( transaction, rv.toString() ) )
          {
            explicit = true;
          }
        }

        // Checked after the script, so a final step may jump elsewhere first and is then still
        // marked complete.
        if  ( endOfProcess )
        {
          processInstance.setComplete ( transaction, true );
        }
        else if  ( ! explicit )
        {
            processInstance.advance ( transaction );
        }
      }
      catch ( Exception e )
      {
        // The exception is not rethrown; it is handed to finishScope.
        ex = e;
      }
      finally
      {
        processInstance.getWorkflowManager().finishScope ( transaction, ex );
      }

    }

    public String getDescription ( Transaction transaction )
    {
		return description;
	}

    public String getID ( Transaction transaction ) { return ID; }
    public String getName ( Transaction transaction ) { return name; }
	public ProcessInstance getProcessInstance ( Transaction transaction ) { return processInstance; }
	public Map getResults ( Transaction transaction ) { return results; }
    public String getUserID ( Transaction transaction ) { return userID; }

    /**
     * Set the user responsible for the activity.
     *
     * When first created the user is set from the ProcessDefinition.   The
     * instance activity can then be explicitly assigned to a different user.
     * @param transaction
     * @param userID
     */
    public void setUserID ( Transaction transaction, String userID )
    {
        transaction = processInstance.getWorkflowManager().beginScope ( transaction );
        // No exception is caught here, so finishScope always gets null.
        this.userID = userID;

        processInstance.getWorkflowManager().finishScope ( transaction, null );
    }

    StubActivity associate ( Transaction transaction, StubProcessInstance processInstance )
    {
        // The copy's ID joins the instance and template IDs, e.g. instance "42" and template
        // "activity-1" give "42-activity-1".
        StubActivity act = new StubActivity ( processInstance,
            processInstance.getID ( transaction ) + "-" + ID, name,  description,  userID );
        act.setOnEntryCode ( getOnEntryCode() );
        act.setOnCompleteCode ( getOnCompleteCode() );
        act.setAutoComplete ( isAutoComplete() );
        act.setEndOfProcess ( endOfProcess );
		String user = act.getUserID ( transaction );
		// A user such as "PROCESS_VARIABLE:manager" is replaced by the value of the variable
		// "manager". If that variable is absent or cannot be read, the copy keeps the prefixed
		// text.
		if  ( user != null && user.startsWith ( PROCESS_VARIABLE_PREFIX ) )
		{
			String varName = user.substring ( PROCESS_VARIABLE_PREFIX.length() );
			try
			{
				user  = (String)processInstance.getVariables ( transaction ).get ( varName );
			}
			catch ( Exception ex1 )
			{
			}
			if ( user != null )
			{
				act.setUserID ( transaction, user );
			}
		}
        return act;
    }

    public String toString()
    {
        return "Activity: { " + ID + ", " + name + ", " + description + ", " + userID + "}";
    }

    /**
     * Runs the script in a fresh interpreter on each call, binding activity, processInstance,
     * processVariables and workflowTransaction. processVariables starts as the map from
     * getVariables. After evaluation, whatever Map is bound under that name is passed to
     * setVariables. Returns the script's value, or null after printing the stack trace if anything
     * fails, including the interpreter class being absent.
     */
    Object runCode ( Transaction transaction, String code )
    {
      try
      {
          // BeanShell interpreter accessed through reflection
          Class bshClass = Class.forName ( "bsh.Interpreter" );
          Object bsh = bshClass.newInstance();
          // The parameter classes are fetched once and cached in the static fields at the end of
          // the class.
          Method setter = bshClass.getMethod ( "set", new Class[] { stringClass == null ? ( stringClass = classForName ( "java.lang.String" ) ) : stringClass, objectClass == null ? ( objectClass = classForName ( "java.lang.Object" ) ) : objectClass } );
          Method getter = bshClass.getMethod ( "get", new Class[] { stringClass == null ? ( stringClass = classForName ( "java.lang.String" ) ) : stringClass } );

          setter.invoke ( bsh, new Object[] { "activity", this } );
          setter.invoke ( bsh, new Object[] { "processInstance", getProcessInstance ( transaction ) } );
          setter.invoke ( bsh, new Object[] { "processVariables", getProcessInstance ( transaction ).getVariables ( transaction ) } );
          setter.invoke ( bsh, new Object[] { "workflowTransaction", transaction } );

          Method eval = bshClass.getMethod ( "eval", new Class[] { stringClass == null ? ( stringClass = classForName ( "java.lang.String" ) ) : stringClass } );
          Object rv = eval.invoke ( bsh, new Object[] { code } );

          // write back any changes the script made to the process variables
          Object vars =  getter.invoke ( bsh, new Object[] { "processVariables"} );
          // If the script rebinds processVariables to something that is not a Map, its changes to
          // the variables are dropped.
          if  ( vars instanceof Map )
          {
              getProcessInstance ( transaction ).setVariables ( transaction, (Map)vars );
          }
          return rv;
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
        return null;
      }
    }

    public void setOnEntryCode ( String code )
    {
      onEntryCode = code;
    }

    public void setOnCompleteCode ( String code )
    {
      onCompleteCode = code;
    }

    public String getOnCompleteCode()
    {
      return onCompleteCode;
    }

    public String getOnEntryCode()
    {
      return onEntryCode;
    }

    public boolean isAutoComplete()
    {
      return autoComplete;
    }

    public void setAutoComplete(boolean autoComplete)
    {
      this.autoComplete = autoComplete;
    }

    public boolean isEndOfProcess()
    {
      return endOfProcess;
    }

    public void setEndOfProcess(boolean endOfProcess)
    {
      this.endOfProcess = endOfProcess;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. That is an Error, so it passes
     * through runCode's catch of Exception.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName ( className );
        }
        catch ( ClassNotFoundException e )
        {
          throw new NoClassDefFoundError ( e.getMessage() );
        }
    }

   	// Cached parameter classes for the reflective BeanShell calls.
    static Class stringClass;
    static Class objectClass;
 }
