package com.valvatia.generation;

import com.valvatia.editor.uitools.designlistener.IModelEditorLayoutListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A GenElement instance wraps a model element,
 * and the model element's properties and
 * parent-child structure.
 *
 * Wraps a model element.
 */
public interface GenElement {
    /**
     * This value is used as a wild card for
     * type "*".
     */
    public static final String TYPE_MATCHALL = "*";

    /**
     * An undirected association line.
     */
    public static final int ASSODIR_NO_ARROW = 0;

    /**
     * A source association arrow.
     * @see #ASSOCIATION_MAP
     */
    public static final int ASSODIR_SOURCE = 1;

    /**
     * A target association arrow.
     * @see #ASSOCIATION_MAP
     */
    public static final int ASSODIR_TARGET = 2;

    /**
     * Both source and target association arrow.
     */
    public static final int ASSODIR_BOTH = 3;

    /**
     * Translates old association ids
     * into ASSODIR_ values.
     */
    public static final int[] ASSOCIATION_MAP =
            {
                    ASSODIR_NO_ARROW,
                    ASSODIR_TARGET,
                    ASSODIR_SOURCE,
                    ASSODIR_BOTH,
            };

    /**
     * The name of the instance.
     */
    public String getName();

    /**
     * The type of the instance.
     */
    public String getType();

    /**
     * The id of the builder called to
     * create this model element.
     */
    public String getBuilderId();

    /**
     * The builder call used to create this element.
     */
    public BuilderCall getBuilderCall();

    /**
     * The ids of the modifier builders applied to this model element.
     */
    public Set getModifierBuilderIds();

    /**
     * Records a modifier builder applied to this model element.
     */
    public void addModifierBuilderId(String modifierBuilderDefID);

    /**
     * The domain object wrapped by this element.
     */
    public Object getDomainObject();

    /**
     * Add a domain object as a child element.
     */
    public GenElement addChildDomainObject(String type, String name,
                                           String builderID, Object domainObject);

    /**
     * Add a domain object as a child element, with the builder call that created it.
     */
    public GenElement addChildDomainObject(String type, String name,
                                           BuilderCall bc, String builderID, Object domainObject);

    /**
     * Attaches an element that already exists, whereas addChildDomainObject wraps a domain object
     * in a new element.
     */
    public GenElement addChildElement(GenElement child);

    /**
     * Lookups by domain object take a compound type, while lookups by element take a plain type.
     */
    public Object getChildDomainObject(String compoundType, String name);

    public GenElement getChildElement(String type, String name);

    public Iterator getChildDomainObjects(String compoundType);

    public Collection getChildElements(String type);

    /**
     * The types of all child elements.
     */
    public Collection getChildTypes();

    public GenElement getParent();

    public String getSelector();

    public void setHiddenType(String hiddenType);

    public String getTypeForced();

    /**
     * Removes a child by instance. The overload below removes it by type and name.
     */
    public void removeChildElement(GenElement child);

    public void removeChildElement(String type, String name);

    /**
     * Hidden state is set through setIsHidden. This is separate from the type set by
     * setHiddenType.
     */
    public boolean getIsHidden();

    /**
     * @see #getIsHidden
     */
    public void setIsHidden(boolean isHidden);

    /**
     * Store information for model editor internals:
     * an association from this element to another element.
     */
    public void addAssociation(GenElement targetElement, String linkName, String compoundType,
                               String label, int arrows);

    /**
     * Store information for model editor internals.
     *
     * @see Association.ExternalAssociation
     * @see #internalAddAssociation
     * @see #addAssociation
     */
    public void addExternalAssociation(Association.ExternalAssociation externalDO);

    /**
     * Store information for model editor internals.
     *
     * @see #addAssociation
     */
    public void internalAddAssociation(Association assoc);

    public Collection getAssociations(); // of Association

    /**
     * Listeners are stored on this element and returned by getModelEditorLayoutListeners.
     */
    public void addModelEditorLayoutListener(IModelEditorLayoutListener layoutListener);

    public Collection getModelEditorLayoutListeners();
}
