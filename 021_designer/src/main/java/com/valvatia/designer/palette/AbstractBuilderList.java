package com.valvatia.designer.palette;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstract class used by <code>BuilderPaletteData</code>
 * to maintain lists of Builders in for each category.
 * 
 */
public abstract class AbstractBuilderList {
	
	protected Collection list;
	protected int 		maxSize;
	

	/**
	 * list stays null here, so a subclass must assign it before any method below is used, since
	 * they call it directly. maxSize -1 means no limit.
	 */
	protected AbstractBuilderList() {
		super();
		this.list = null;
		this.maxSize = -1;
	}
	
	
	public void addBuilder(BuilderPaletteData.DefID builder) {
			this.list.add(builder);
	}
	
	/**
	 * Determine of a given builder ID is contained within the the list of 
	 * all IDs in the given category.
	 *
	 * @param builder -  ID of the Builder
	 * @return boolean indicating if the given builder is contained within the list       
	 */
	public boolean contains(BuilderPaletteData.DefID builder) {
		return this.list.contains(builder);
	}

	
	/**
	 * Determine of a given builder ID is contained within the the list of 
	 * all IDs in the given category.
	 *
	 * @param builderName -  ID of the Builder
	 * @return boolean indicating if the given builder is contained within the list       
	 */
	public boolean contains(String builderName) {
		// The probe DefID carries only the name, so a match depends on how DefID defines equality.
		// This lookup is case-sensitive, unlike getBuilderDefID.
		BuilderPaletteData.DefID b = new BuilderPaletteData.DefID(null, builderName);
		return this.list.contains(b);
	}

	
	public void removeBuilder(BuilderPaletteData.DefID builder) {
		this.list.remove(builder);
	}

	
	public Iterator getBuilderListIterator() {
		return this.list.iterator();
	}

	
	public abstract Set getBuilderListSet(); 


	public abstract Object[] getBuilderListArray(); 

	
	/**
	 * Only stored here; this class never checks it when adding.
	 */
	public void setMaxSize(int max) {
		this.maxSize = max;
	}

	
	
	/**
	 * The match is case-insensitive and the first hit in set order wins. Returns null when nothing
	 * matches; builderID must not be null.
	 */
	public BuilderPaletteData.DefID getBuilderDefID(String builderID) {
		Iterator listIter = getBuilderListSet().iterator();
		   while(listIter.hasNext()) {
			   BuilderPaletteData.DefID defID = (BuilderPaletteData.DefID) listIter.next();
			   if(builderID.equalsIgnoreCase(defID.id)) {
				   return defID;
			   }
		   }
		   return null;
		   
	}
	
}
