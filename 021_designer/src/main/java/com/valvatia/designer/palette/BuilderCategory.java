package com.valvatia.designer.palette;

/**
 * Represents a builder category. Each 
 * BuilderCategory has a default domain and a name. The builders maintained within a 
 * category reside in one of two lists depending if the list is sorted or not 
 * (i.e. insersion order).  For example, the user defined Most Recently Used List,
 * maintains its builders in insersion order and not alphabetically.
 * 
 */
public class BuilderCategory implements Comparable {
	
	private AbstractBuilderList	builderList = null;	// List of Builders defined in the category. List can be sorted or unsorted
	private	String		domainName = "";	// The domain name associated with this category
	private	String		categoryName = "";	// Name of this category
	private	boolean		userDefined = false;   // 	Indicates if this category was defined by the user
	private boolean     sorted = true;  // Flag indicating if list of builders is sorted.
	private int		maxSize = -1;   // Limit on the number of builders that may be stored in the category.
										//    None enforcement with a -1 value.

	


	
	public BuilderCategory(String categoryName, String domainName) {
		// Categories made this way are not user defined and are sorted.
		this(categoryName, domainName, false, true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param categoryName
	 * @param domainName
	 * @param userDefined
	 * @param sorted
	 */
	public BuilderCategory(String categoryName, String domainName, boolean userDefined, boolean sorted) {
		super();
		this.categoryName = categoryName;
		this.domainName = domainName;
		this.userDefined = userDefined;
		this.sorted = sorted;
		
		// A sorted list orders builders; an unsorted one keeps insertion order, as the MRU
		// category needs. builderList is always set here, so it is never null afterwards.
		if(this.sorted)
			this.builderList = new SortedBuilderList();
		else
			this.builderList = new UnsortedBuilderList();

	}

	/**
	 * 
	 * @param builder
	 */
	public void addBuilderToCategory(BuilderPaletteData.DefID builder) {
		if (this.builderList != null) {
			this.builderList.addBuilder(builder);
		}

	}

	
	/**
	 * 
	 * @param builder
	 */
	public void removeBuilderFromCategory(BuilderPaletteData.DefID builder) {
		if (this.builderList != null) {
			this.builderList.removeBuilder(builder);
		}

	}

	
	/**
	 * Case-insensitive lookup; null when the category has no such builder.
	 */
	public BuilderPaletteData.DefID getBuilderDefID(String builderID) {
		return this.builderList.getBuilderDefID(builderID);
	}

	
	/**
	 * @return Returns the categoryName.
	 */
	public String getCategoryName() {
		return this.categoryName;
	}

	/**
	 * @return Returns the domain.
	 */
	public String getDomainName() {
		return this.domainName;
	}

	/**
	 * @return Returns the max.
	 */
	public int getMaxSize() {
		return this.maxSize;
	}

	public boolean isSorted() {
		return this.sorted;
	}
	
	/**
	 * @return Returns the userDefined.
	 */
	public boolean isUserDefined() {
		return this.userDefined;
	}

	/**
	 * @param maxSize The max to set.
	 */
	public void setMaxSize(int maxSize) {
		// The list gets the same limit so the category and its list stay in step.
		this.maxSize = maxSize;
		if (this.builderList != null) this.builderList.setMaxSize(maxSize);
	}
	

	public String toString() {
		return this.getCategoryName();
	}

	
	/**
	 * Ordering is by category name only. A null argument makes String.compareTo throw; the
	 * exception is swallowed and 0 is returned, so null compares as equal. Any other failure also
	 * gives 0.
	 */
	public int compareTo(Object o) {
		try {
			return this.toString().compareTo((o == null) ? null : o.toString());
		} catch (Exception e) {
		}
		return 0;
	}


	/**
	 * This returns the live list, so changes through it change the category itself.
	 */
	public AbstractBuilderList getBuilderList() {
		return builderList;
	}

	
	
}
