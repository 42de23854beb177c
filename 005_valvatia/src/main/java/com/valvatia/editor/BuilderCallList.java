package com.valvatia.editor;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.implementation.AbstractBuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every operation works on the list taken from the source model at construction. IDs are kept
 * unique against that list and the reserved set.
 */
public class BuilderCallList {
    
    private List<BuilderCall> list ;
    private SourceModel sourceModel;
    
    public BuilderCallList( SourceModel sourceModel ) {
        this.sourceModel = sourceModel;
        this.list = sourceModel.getBuilderCallList();
    }

    public BuilderCall get( int i ) {
        return list.get(i);
    }
    
    /**
     * Retrieve a BuilderCall by id.
     * @param builderCallId
     * @return null if not found
     */
    public BuilderCall get( String builderCallId ) {
        // Linear search that returns the first call with an equal ID. A null argument never
        // matches.
        for (Iterator i=list.iterator(); i.hasNext(); ) {
            BuilderCall bc = (BuilderCall) i.next();
            if (bc.getBuilderCallID().equals( builderCallId ))
                return bc;
        }
        return null;
    }
    
    public void insert( BuilderCall builderCall, int index ) {
        // Keeps the ID unique without forcing a new one. index must be between 0 and size, or add
        // throws.
        prepareBuilderCallForSave(builderCall, true, false);
        list.add( index, builderCall );
    }

    /**
     * This inserts the <code>builderCall</code> into the list, just
     * before the <code>referenceBuilderCall</code>. If the referenceBuilderCall is
     * null, or not found in the list, the builder call is placed
     * at the end of the list.
     * @param builderCall
     * @param referenceBuilderCall
     */
    public void insert( BuilderCall builderCall, BuilderCall referenceBuilderCall) {
        insert(builderCall, referenceBuilderCall, false);
    }

    /**
     * This inserts the <code>builderCall</code> into the list, just
     * before the <code>referenceBuilderCall</code>. If the referenceBuilderCall is
     * null, or not found in the list, the builder call is placed
     * at the end of the list.
     * @param builderCall
     * @param referenceBuilderCall
     * @param forceNewBuilderCallID true to always assign a new builder call ID
     */
    public void insert( BuilderCall builderCall, BuilderCall referenceBuilderCall, boolean forceNewBuilderCallID) {
        
        prepareBuilderCallForSave(builderCall, true, forceNewBuilderCallID);
        
        // A null or absent reference gives -1, so the call is appended to the end.
        int index = list.indexOf( referenceBuilderCall );
        if (index < 0)
            list.add(builderCall);
        else
            list.add( index, builderCall );
    }
    
    /*
     * Builder call IDs assigned to new builder calls that are not yet
     * in the model. Checked together with the model for ID collisions.
     */
    private Set newBuilderCallId = new HashSet();
    
    /**
     * Inserting into the model with duplicate builder call ID's 
     * is a bad, bad, thing. So reserve a new ID until we can commit 
     * or undo (cancel) the builder call changes.
     * 
     * @param id The ID you want to reserve.
     * @see BuilderCallList#unreserveBuilderCallId(String)
     */
    public void reserveBuilderCallId(String id){
    	// Reserved IDs count as taken in prepareBuilderCallForSave until they are unreserved.
    	newBuilderCallId.add(id);
    }
    
    /**
     * Inserting into the model with duplicate builder call ID's 
     * is a bad, bad, thing. So we need to unreserve new ID until we can commit 
     * (OK) or undo (cancel) the builder call changes. Call this on Cancel changes.
     * @param id The ID to unreserve.
     * @see BuilderCallList#reserveBuilderCallId(String)
     */
    public void unreserveBuilderCallId(String id){
    	if (newBuilderCallId.contains(id))
    		newBuilderCallId.remove(id);
    }

    
    /**
     * Order matters: fix the ID first, then prepareForSave, then clear the model's profile set
     * names. The cast throws if the call is not a BuilderCallInternal.
     */
    private void prepareBuilderCallForSave(BuilderCall builderCall, boolean ensureUniqueID, boolean forceNewBuilderCallID) {
        /*
         * Notice how we cast from the BuilderCall interface to the
         * internal BuilderCallInternal interface. This signifies the
         * fact that some things can be done with the BuilderCall
         * interface and some cannot.
         */
        BuilderCallInternal bci = (BuilderCallInternal) builderCall;

        if (ensureUniqueID) {
            /*
             * I want to make sure that there are no BuilderCalls with the same
             * ID in the SourceModel, or in the model editor (newBuilderCallId
             * collection).  If I find one, then assign the BuilderCall a new ID.
             */
            boolean assignNewBuilderCallID = false;
            if (forceNewBuilderCallID)
                assignNewBuilderCallID = true;
            else {
                // This also finds the call itself if it is already in the list, in which case it
                // gets a new ID.
                BuilderCall bc = get(builderCall.getBuilderCallID());
                boolean collidesWithExistingBuilderCall = (bc != null);
                boolean collidesWithUncomittedBuilderCall = newBuilderCallId.contains(builderCall.getBuilderCallID());

                if (collidesWithExistingBuilderCall || collidesWithUncomittedBuilderCall) 
                	assignNewBuilderCallID = true;
            }

            if (assignNewBuilderCallID) {
                String id = sourceModel.getUniqueBuilderCallID();
                bci.setBuilderCallID(id);
            }

        }
        // Runs on every path, after any ID change.
        bci.prepareForSave();

        /*
         * Clears the list of profile names for the entire model 
         * because this might have changed if there is a new builder inserted
         * and some of them may not be used anymore.
         */
        sourceModel.clearProfileSetNames();
    }
    
    public boolean replace( BuilderCall builderCallCopy ) {
        boolean result = false;

        // Matched by ID and put in the old call's slot, so no uniqueness check is done. Returns
        // false for a null ID or an ID not in the list.
        String builderCallID = builderCallCopy.getBuilderCallID();
        if (builderCallID != null) {
            BuilderCall bc = get( builderCallID );
            int index = list.indexOf(bc);
            if (index >= 0) {
                result = true;
                prepareBuilderCallForSave(builderCallCopy, false, false);
                list.set( index, builderCallCopy );
            }
        }
        return result;
    }
    
    public boolean move( BuilderCall builderCall, BuilderCall refBuilderCall ) {
        // Removing first keeps the call's own ID out of the collision check in insert. If the call
        // is not in the list, nothing is inserted. If it is its own reference, it ends up last.
        boolean result = remove(builderCall);
        if (result)
            insert( builderCall, refBuilderCall );
        return result;
    }
    
    public boolean remove( BuilderCall builderCall ) {
       int index = list.indexOf(builderCall);
       if (index < 0)
           return false;
       else {
           list.remove(index);
           return true;
       }
    }
    
    public Iterator<BuilderCall> builders() {
        return list.iterator();
    }
    
    /**
     * Method getBuilderArray.
     * @return Object[]
     */
    public Object[] getBuilderArray() {
        return list.toArray();
    }


    /**
     * Method toString.
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("------------------------------\n");
        for (Iterator i=builders(); i.hasNext(); ) {
            sb.append( builderCallToString( (BuilderCall) i.next() ) );
        }
        sb.append("------------------------------");
        return sb.toString();
    }
    
    public String builderCallToString( BuilderCall bc ) {
        StringBuffer sb = new StringBuffer();
        sb.append("Builder: ");
        sb.append(bc.getBuilderDef().getName());
        sb.append("\n");
        return sb.toString();
    }
    
    /**
     * Iterates through the builder list looking for the first enabled builder call
     * of the given builder definition whose input builderInputName has the value
     * builderInputValue. If none is found and <code>create</code> is true, a new
     * builder call is added at the end of the list.
     * @param builderDefId
     * @param builderInputName
     * @param builderInputValue
     * @param create
     * @return BuilderCall, or null if not found and not created
     */
    public BuilderCall findOrCreateBuilderCall(String builderDefId, String builderInputName, String builderInputValue, boolean create) {
        BuilderCall builderCall = null;
    
        Iterator builderCalls = builders();  
        while (builderCalls.hasNext()) {

            BuilderCall bc = (BuilderCall) builderCalls.next();
            String bDefID = bc.getBuilderDef().getID();
            // builderDefId and builderInputValue must be non-null. A missing input reads as null
            // and never matches.
            if (!builderDefId.equals(bDefID)) {
                continue;
            }
            BuilderInputs builderInputs = bc.getBuilderInputs();
            String bcPageName = builderInputs.getString(builderInputName, null);
            if (!builderInputValue.equals(bcPageName)) {
                continue;
            }
            
            String enableValue = builderInputs.getString("BuilderCallEnabled", null);
            // Disabled matches are skipped and the search goes on to later calls.
            if (AbstractBuilderCall.isEnabled(enableValue)) {
                builderCall = bc;
                break;
            }
        }
        if (create && builderCall == null) {
            // The new call has only the one input set. It is appended at the end and gets a unique
            // ID through insert.
            BuilderDef padmBDef = BuilderManager.getManager().getBuilderDef(builderDefId);
            
            builderCall = sourceModel.createBuilderCall(padmBDef);
            builderCall.getBuilderInputs().setString(builderInputName, builderInputValue);
            
            insert(builderCall, null);
                
        }
        
        return builderCall;
        
    }

    public BuilderCall [] findAllBuilderCalls(String builderDefId, String builderInputName, String builderInputValue) {
        
        // This local list hides the field of the same name.
        ArrayList<BuilderCall> list = new ArrayList<BuilderCall>();
        
        Iterator<BuilderCall> builderCalls = builders();  
        while (builderCalls.hasNext()) {

            BuilderCall bc = builderCalls.next();
            String bDefID = bc.getBuilderDef().getID();
            
            if (!builderDefId.equals(bDefID)) {
                continue;
            }
            BuilderInputs builderInputs = bc.getBuilderInputs();
            String bcPageName = builderInputs.getString(builderInputName, null);
            if (!builderInputValue.equals(bcPageName)) {
                continue;
            }
            
            String enableValue = builderInputs.getString("BuilderCallEnabled", null);
            if (!AbstractBuilderCall.isEnabled(enableValue)) {
                continue;
            }

            list.add(bc);
            
        }
        
        // Returns an empty array, never null, when nothing matches.
        return list.toArray(new BuilderCall[list.size()]);
    }

    /**
     * Returns true if builder call with ID <code>before</code> is before
     * <code>after</code> in the list, otherwise returns false. If
     * <code>before</code> is not found, false is returned.
     *   
     * @param before
     * @param after
     * @return true if <code>before</code> comes first
     */
    public boolean isBefore(String before, String after){
        // Whichever ID is met first decides the result. For calls A, B, C: isBefore("B","A") is
        // false, isBefore("A","Z") is true although Z is absent, and isBefore("Z","Q") is false.
        for (Iterator i = list.iterator(); i.hasNext(); ){
            String bcId = ((BuilderCall)i.next()).getBuilderCallID();
            
            if (bcId.equals(before))
                return true;
            if (bcId.equals(after))
                return false;
        }
        return false;
    }
}
