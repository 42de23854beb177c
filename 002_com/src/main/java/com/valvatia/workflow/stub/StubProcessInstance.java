/*
 * Drives one running process over a stub definition. All state (variables, current activity index,
 * completion flag, user) lives in a StubProcessInstanceData fetched from the manager by ID on each
 * call, so this object holds only the ID and the manager link. start sets the variables and enters
 * the first activity. goToActivity binds a copy of the target, records its index, runs its entry
 * script and, for automatic steps, completes it; completing may advance or jump again. Mutating
 * calls are bracketed by the manager's beginScope and finishScope, and any caught exception is
 * passed on rather than thrown.
 */
package com.valvatia.workflow.stub;

import com.valvatia.workflow.ProcessInstance;
import com.valvatia.workflow.Transaction;

import java.util.List;
import java.util.Map;

/**
 * Stub implementation of the ProcessInstance interface, which provides a
 * simple implementation useful in development and testing.
 */

public class StubProcessInstance implements ProcessInstance
{
    String ID;
    private StubWorkflowManager mgr;

    public StubProcessInstance ( StubWorkflowManager mgr, String ID)
    {
        this.mgr = mgr;
        this.ID = ID;
    }

    public String getID ( Transaction transaction ) { return ID; }

    public Map getVariables ( Transaction transaction )
    {
        // The data object's getVariables returns a copy, so edits to this map take effect only
        // through setVariables.
        return mgr.getInstanceData(transaction, ID).getVariables();
    }

    public void setVariables(Transaction transaction, Map values )
    {
      Exception ex = null;
      transaction = mgr.beginScope ( transaction );
      try
      {
        mgr.getInstanceData(transaction, ID).setVariables(values);
      }
      catch ( Exception e )
      {
        ex = e;
      } finally
      {
        mgr.finishScope ( transaction, ex );
      }
    }

    public void start(Transaction transaction, Map initialValues )
    {
      Exception ex = null;
      transaction = mgr.beginScope ( transaction );
      try
      {
          StubProcessInstanceData data = mgr.getInstanceData ( transaction, ID );
          // Merges into the existing variables rather than replacing them; a null map clears them.
          setVariables(transaction, initialValues);
          // An empty activity list makes get(0) throw, which is caught and handed to finishScope.
          StubActivity activity = (StubActivity)data.getProcessDefinition().getActivities().get(0);
          goToActivity ( transaction, activity.getID(transaction) );
      }
      catch ( Exception e )
      {
        ex = e;
      } finally
      {
        mgr.finishScope ( transaction, ex );
      }
    }

    public boolean isFinished ( Transaction transaction )
    {
        StubProcessInstanceData data = mgr.getInstanceData(transaction, ID);
        // Finished when the flag is set or the index has run past the list, e.g. index 3 with 3
        // activities after advancing from the last one.
        return data.isComplete() || ( data.getProcessDefinition().getActivities().size() <= data.getActivityIndex() );
    }

    public String getUserID ( Transaction transaction )
    {
        return mgr.getInstanceData(transaction, ID).getUserID();
    }

    public void setUserID ( Transaction transaction, String userID )
    {
        mgr.getInstanceData(transaction, ID).setUserID(userID);
    }

    public StubActivity getCurrentActivity ( Transaction transaction )
    {
        StubProcessInstanceData data = mgr.getInstanceData(transaction, ID);
        try
        {
            // Builds a new bound copy on every call; an index out of range makes get throw, giving
            // null.
            return ((StubActivity)data.getProcessDefinition().getActivities().get(data.getActivityIndex())).associate(transaction,this);
        } catch(Exception e)
        {
            return null;
        }
    }

    public boolean goToActivity(Transaction transaction,  String activityID )
    {
        StubProcessInstanceData data = mgr.getInstanceData ( transaction, ID );
        List activities = data.getProcessDefinition().getActivities();
        for ( int  i = 0;  i < activities.size(); ++ i )
        {
            StubActivity activity = (StubActivity)activities.get ( i );
            // Matches against template IDs, which carry no instance prefix, and the first match
            // wins. StubActivity.getID ignores its transaction, so passing null is harmless here.
            if ( activity.getID ( null ).equals ( activityID ) )
            {
              Exception ex = null;
              transaction = mgr.beginScope ( transaction );
              try
              {
                activity = activity.associate ( transaction, this );
                // The index is stored before the entry script runs, so the script and complete see
                // this activity as current.
                data.setActivityIndex ( i );
                if ( activity.getOnEntryCode() != null )
                {
                  activity.runCode ( transaction, activity.getOnEntryCode() );
                }
                if ( activity.isAutoComplete() )
                {
                  // Completion may advance and call goToActivity again, so automatic steps chain
                  // until a manual step or the end.
                  activity.complete ( transaction );
                }
              }
              catch ( Exception e )
              {
                ex = e;
              }
              finally
              {
                mgr.finishScope ( transaction, ex );
              }
              // Returns true once the ID is found, even if the scoped work failed.
              return true;
            }
        }
        // When no ID matches, the index and variables are left untouched.
        return false;
    }

    public void advance ( Transaction transaction )
    {
      Exception ex = null;
      transaction = mgr.beginScope ( transaction );
      try
      {
        StubProcessInstanceData data = mgr.getInstanceData(transaction, ID);
        int i = data.getActivityIndex() + 1;
        // Stored even when past the last activity; that is how isFinished detects the end without
        // the complete flag.
        data.setActivityIndex(i);
        if ( i < data.getProcessDefinition().getActivities().size() )
        {
          StubActivity nextActivity = (StubActivity)data.getProcessDefinition().getActivities().get(i);
          goToActivity ( transaction, nextActivity.getID(transaction) );
        }
      }
      catch ( Exception e )
      {
        ex = e;
      }
      finally
      {
        mgr.finishScope ( transaction, ex );
      }
    }

    public boolean isComplete ( Transaction transaction )
    {
      return mgr.getInstanceData(transaction, ID).isComplete();
    }

    public void setComplete ( Transaction transaction, boolean isComplete )
    {
      transaction = mgr.beginScope(transaction);
      mgr.getInstanceData(transaction, ID).setComplete(isComplete);
      mgr.finishScope(transaction, null);
    }

    public StubWorkflowManager getWorkflowManager()
    {
      return mgr;
    }

    /**
     * Set the manager of this class.
     * This is used by the deserialization process to re-establish
     * the association with the manager after a restore.
     * @param  mgr
     */
    void setWorkflowManager ( StubWorkflowManager mgr )
    {
      this.mgr = mgr;
    }

    /**
     * Builds a name from the ID by doubling each underscore and turning each space into one
     * underscore, e.g. "a b" gives "a_b" and "a_b" gives "a__b"; other characters are copied
     * unchanged.
     */
    String getFileName()
    {
        int len = ID.length();
        StringBuffer fileNameBuf = new StringBuffer ( len + 8 );
        for ( int i = 0;  i < len; i ++ )
        {
            char c = ID.charAt ( i );
            switch ( c )
            {
                case '_':
                    fileNameBuf.append ( '_' );
                    fileNameBuf.append ( '_' );
                    break;
                case ' ' :
                    fileNameBuf.append ( '_' );
                    break;
                default:
                    fileNameBuf.append ( c );
            }
        }
        return fileNameBuf.toString();
    }
}
