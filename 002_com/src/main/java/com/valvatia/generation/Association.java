package com.valvatia.generation;

/**
* Each Association links two GenElements.<br>
* This is used to indicate that customized model information should be shared between two or more
*  of the above types of GenElements.
* @see GenElement
*/
public interface Association
{
    /*
    * @return The "first" GenElement in this association.
    */
	public GenElement getGenElement();
    /**
     * Counterpart to getGenElement: given one of the two linked elements, returns the one at the
     * other end. Check with pointsAt first, since what comes back for an element this association
     * does not link is left to the implementation.
     */
    public GenElement getOtherGenElement(GenElement e);
    
    /*
    * @return the BuilderDef ID that created the association.
    */
    public String getBuilderID();

    /*
     * @return the type of association.  Null or blank to be ignored. External associations MUST have a type other than null.
     */
    public String getType();

    /*
     * Returns the comment text (shown on generated code).
     * @return Returns the commentText.
     */
    public String getComment();

    /**
     * Indicates if this association points at the passed element
     * @param e The element to test
     * @return boolean true if either the first or second parent of this association matches the passed element.
     */
    public boolean pointsAt(GenElement e);

    /**
     * Marker sub-interface for External Associations. External Associations should show up in a special list.
     */
    public interface ExternalAssociation extends Association {
		/**
		 * Returns the External Identifier, empty string if none.
		 * An external identifier is an extra attribute that should be searched on
		 * for third-master-parents.
		 */
		public String getExternalIdentifier();

        /**
         * Returns class name to use for url -> element lookup gen.
         * Can return null.  Cannot return empty string.
         */
        public String getPathFinderClass();
	}
}
