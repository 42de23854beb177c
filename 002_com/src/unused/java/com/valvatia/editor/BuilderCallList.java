package com.valvatia.editor;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Exports the methods needed to modify a Collection BuilderCall instances.
 * Allows only acceptable modifications to be made.
 */
public class BuilderCallList
{
  /**
   * All edits are made on the list taken from the source model at construction.
   */
  private List list;
  private SourceModel sourceModel;

  public BuilderCallList( SourceModel sourceModel )
  {
    this.sourceModel = sourceModel;
    list = sourceModel.getBuilderCallList();
  }
  
  /**
   * Retrieve a BuilderCall based on its position in the list.  The calls
   * are numbered starting at zero.
   */
  public BuilderCall get( int index )
  {
    return (BuilderCall)list.get(index);
  }


  /**
   * Retrieve the BuilderCallID - the BuilderCall whose BuilderCallID attribute
   * matches the given builderCallId is returned.  null is returned if there is 
   * no BuilderCall with the given BuilderCall ID.
   */
  public BuilderCall get( String builderCallId )
  {
    for( Iterator i = list.iterator() ; i.hasNext() ; )
    {
      BuilderCall bc = (BuilderCall)i.next();
      // Searches in list order, and the first call with an equal ID wins.
      if( bc.getBuilderCallID().equals(builderCallId) )
      {
        return bc;
      }
    }
    return null;
  }


  /**
   * Insert the given BuilderCall into the list at the given
   * index.  The call is given a new ID if its ID is already in use.
   */
  public void insert( BuilderCall builderCall, int index )
  {
    // The call is prepared before it is added, so the ID check sees the list without it. The index
    // must be from 0 to size(), or List.add throws IndexOutOfBoundsException.
    prepareBuilderCallForSave(builderCall, true, false);
    list.add( index, builderCall );
  }


  /**
   * Insert the given BuilderCall into the list, just before referencedCall.
   * If referencedCall is not in the list, then add the given BuilderCall 
   * to the end of the list.
   */
  public void insert( BuilderCall builderCall, BuilderCall referencedCall )
  {
    insert(builderCall, referencedCall, false);    
  }


  /**
   * Insert the given BuilderCall into the list, just before referencedCall,
   * or at the end of the list if referencedCall is not in the list.  If
   * forceNewBuilderID is true the call always gets a new ID.
   */
  public void insert( BuilderCall builderCall, BuilderCall referencedCall, boolean forceNewBuilderID )
  {
    prepareBuilderCallForSave(builderCall, true, forceNewBuilderID);
    // If referencedCall is null or not found, indexOf gives -1 and the call is appended.
    int index = list.indexOf(referencedCall);
    if( index < 0 )
    {
      list.add(builderCall);
    }
    else
    {
      list.add(index, builderCall);
    }
  }

  
  /**
   * Add a list of currently reserved, but not yet committed, builderCallIds
   * to prevent them from being issued.
   */
  private Set newBuilderCallId = new HashSet();
  
  /**
   * Holds IDs handed out but not yet in the list, which prepareBuilderCallForSave treats as taken.
   * A call inserted while its own ID is still reserved is given a new ID.
   */
  public void reserveBuilderCallId( String builderCallId )
  {
    newBuilderCallId.add(builderCallId);
  }


  /**
   * Remove the given builderCallId from the set of builderCallId's.
   */
  public void unreserveBuilderCallId( String builderCallId  )
  {
    if( newBuilderCallId.contains(builderCallId) )
    {
      newBuilderCallId.remove(builderCallId);
    }
  }
  
  

  /**
   * Modifies a BuilderCall before it is added to the list.  The modifications
   * consist of: (1) updating the call after edits have been made and (2) 
   * giving the call a unique ID based on the state of the BuilderCallList.
   */
  private void prepareBuilderCallForSave( BuilderCall builderCall, boolean ensureUniqueID, boolean forceNewBuilderID )
  {
    // Every call passed in must be a BuilderCallInternal, or this cast throws ClassCastException.
    BuilderCallInternal bci = (BuilderCallInternal)builderCall;
    
    // check if unique
    // if not unique assign a new ID
    if( ensureUniqueID )
    {
      boolean assignNewBuilderCallID = false;
      
      if(forceNewBuilderID)
      {
        assignNewBuilderCallID = true;
      }
      else
      {
        // An ID counts as taken if it is already in the list or only reserved.
        BuilderCall bc = get( builderCall.getBuilderCallID() );
        
        boolean collidesWithExistingBuilderCall = ( bc != null );
        boolean collidesWithUncomittedBuilderCall = newBuilderCallId.contains(builderCall.getBuilderCallID());
        
        assignNewBuilderCallID = collidesWithExistingBuilderCall || collidesWithUncomittedBuilderCall;
      }
      
      if(assignNewBuilderCallID)
      {
        String id = sourceModel.getUniqueBuilderCallID();
        bci.setBuilderCallID( id );
      }
    }
    
    // Runs for every insert and replace, and only after the final ID is set.
    bci.prepareForSave();
    
    // Adding a profiled call clears the model's cached profile set names.
    if( bci.isProfiled() )
    {
      sourceModel.clearProfileSetNames();
    }
      

  }
  
  
  /**
   * Replace a BuilderCall - the logic is removing the BuilderCall whose
   * BuilderCallID attribute is the same as newCall's and inserting newCall
   * in the same location; e.g. builderCallList.replace(newCall)
   */
  public boolean replace( BuilderCall builderCallCopy )
  {
    boolean result = false;
    String builderCallID = builderCallCopy.getBuilderCallID();

    if (null != builderCallID)
    {
      // If no call has this ID, bc is null, indexOf returns -1, and replace returns false.
      BuilderCall bc = get( builderCallID );
          
      int index = list.indexOf(bc);
      if( index >= 0 )
      {
        result = true;        
        
        // No uniqueness check here, because the copy takes over the ID of the call it replaces.
        prepareBuilderCallForSave(builderCallCopy, false, false);
        
        list.set(index, builderCallCopy);
      }
    }

    return result;
  }


  /**
   * Moves the the given builderCall to the location just
   * before insertionPoint.  If insertionPoint not found,
   * then builderCall is placed at the bottom of the list.
   * true is returned if builderCall is moved - false
   * otherwise.
   */
  public boolean move( BuilderCall builderCall, BuilderCall insertionPoint )
  {
    // The call is removed first, so the ID check in insert no longer sees it and it keeps its ID
    // unless that ID is reserved. If insertionPoint is the call itself, it ends up at the end of
    // the list.
    boolean result = remove(builderCall);
    if(result)
    {
      insert(builderCall, insertionPoint);
    }
    return result;
  }


  /**
   * Removes a builderCall from the list and returns true.
   * If builderCall is not in the list, remove returns false.
   */
  public boolean remove( BuilderCall builderCall )
  {
    int index = list.indexOf(builderCall);
    if( index < 0 )
    {
      return false;
    }
    else
    {
      // Removes only the first element equal to builderCall.
      list.remove( index );
    }
    return true;
  }


  /**
   * Returns an iterator over the ModelBuilders contained in the
   * model.
   */
  public Iterator builders()
  {
    return list.iterator();
  }


  /**
   * Returns an array of contained BuilderCalls.
   */
  public Object[] getBuilderArray()
  {
    return list.toArray();
  }


  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("------------------------------\n");

    for( Iterator i = builders() ; i.hasNext() ; )
    {
      sb.append(builderCallToString( (BuilderCall)i.next() ));
    }
    sb.append("------------------------------");

    return sb.toString();
  }

  public String builderCallToString( BuilderCall bc )
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Builder: ");
    // Every call in the list must have a non-null BuilderDef.
    sb.append(bc.getBuilderDef().getName());
    sb.append("\n");
    return sb.toString();
  }

}
