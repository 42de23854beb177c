/*
 * Models a typed link between two generation elements, with the builder ID, a comment and a
 * direction bit mask. The nested external variants keep only the first element and add an external
 * identifier and the name of a path-finder class. The three concrete subclasses each fix a type
 * string, direction 1 and one of the path-finder class names.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.Association;
import com.valvatia.generation.GenElement;

public class AssociationImpl implements Association {

	public static final String	MODEL_PATH_FINDER	= "com.valvatia.designer.eclipse.util.FileOpenerListener$ModelPathFinder";	//$NON-NLS-1$

	public static final String	SOURCE_PATH_FINDER	= "com.valvatia.designer.eclipse.util.FileOpenerListener$SourcePathFinder";	//$NON-NLS-1$

	public static final String	SERVABLE_PATH_FINDER = "com.valvatia.designer.eclipse.util.FileOpenerListener$ServablePathFinder";	//$NON-NLS-1$

	protected String	builderId				= null;

	protected GenElement	firstGE		= null;

	protected GenElement	secondGE		= null;

	protected String	type					= null;

	protected String	comment					= null;

	/**
	 * Bit mask: value 1 means the association points at the second element and 2 means it points
	 * at the first, so 3 points both ways.
	 */
	protected int		direction;

	public AssociationImpl(String builderId, GenElement first, GenElement second, String type, String comment, int direction) {
		this.builderId = builderId;
		this.firstGE = first;
		this.secondGE = second;
		this.type = type;
		this.comment = comment;
		this.direction = direction;
	}

	@Override
	public GenElement getGenElement() {
		return firstGE;
	}

	@Override
	public GenElement getOtherGenElement(GenElement genElement) {
		// Compares by reference, not equals, so any element other than the first end, even null,
		// yields the first end.
		return (genElement == firstGE ? secondGE : firstGE);
	}

	@Override
	public String getBuilderID() {
		return builderId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * Any element that is not the second end is tested against bit 2; with direction 1, secondGE
	 * gives (1 & 1) == 1, true, and firstGE gives (1 & 2) == 2, false.
	 */
	@Override
	public boolean pointsAt(GenElement genElement) {
		boolean result;
		// bit 1: points at the second element, bit 2: points at the first element
		if (genElement == secondGE) {
			result = (direction & 1) == 1;
		} else {
			result = (direction & 2) == 2;
		}
		return result;
	}

	@Override
	public String toString() {
		// The second end is null for the external variants, so it prints as empty; the first end
		// is read without a null check.
		return super.toString() + "  " + firstGE.getName() + "  " + (secondGE == null ? "" : secondGE.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Class used in implementing some of the external associations
	 */
	public static class ExternalAssociationImpl extends AssociationImpl implements Association.ExternalAssociation {

		private String	externalIdentifier;

		private String	pathFinderClass;

		public ExternalAssociationImpl(String builderId, GenElement genElement, String externalID, String type, String comment, int direction, String pathFinderClass) {
			// Passing null as the second end makes getOtherGenElement(firstGE) return null, and
			// pointsAt(null) tests bit 1.
			super(builderId, genElement, null, type, comment, direction);
			externalIdentifier = externalID;
			this.pathFinderClass = pathFinderClass;
		}

		@Override
		public String getExternalIdentifier() {
			return externalIdentifier;
		}

		/* (non-Javadoc)
		 * @see com.valvatia.generation.Association#getPathFinderClass()
		 */
		@Override
		public String getPathFinderClass() {
			return pathFinderClass;
		}

	}

	public static class ExternalModelAssociation extends ExternalAssociationImpl {
		public ExternalModelAssociation(String builderId, GenElement genElement, String externalID, String comment) {
			// Direction 1 sets only the bit for the null second end, so pointsAt is true for null
			// and false for the first element.
			super(builderId, genElement, externalID, "referencesModel", comment, 1, MODEL_PATH_FINDER); //$NON-NLS-1$
		}
	}

	public static class ExternalSourceAssociation extends ExternalAssociationImpl {
		public ExternalSourceAssociation(String builderId, GenElement genElement, String externalID, String comment) {
			super(builderId, genElement, externalID, "referencesClass", comment, 1, SOURCE_PATH_FINDER); //$NON-NLS-1$
		}
	}

	public static class ExternalServableAssociation extends ExternalAssociationImpl {
		public ExternalServableAssociation(String builderId, GenElement genElement, String externalID, String comment) {
			super(builderId, genElement, externalID, "referencesFile", comment, 1, SERVABLE_PATH_FINDER); //$NON-NLS-1$
		}
	}


}
