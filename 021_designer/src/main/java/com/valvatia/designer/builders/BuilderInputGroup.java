package com.valvatia.designer.builders;

import com.valvatia.designer.eclipse.composites.collapsible.FormWidgetFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This is a class that manages the creation and display of a single group of inputs
 * within the architecture of the Builder editor framework
 *
 */
public class BuilderInputGroup {
    /**
     * The map gives lookup by input name, and the vector keeps insertion order for focus and
     * visibility. Both must hold the same composites.
     */
    private HashMap entityCompositeHash = new HashMap();
    private Vector entityCompositeVector = new Vector();
	private BuilderInputGroupFormSection formSection; // technically, the formsection creates the control which is all we need
    /**
     * Next order value. It only grows, so after removals the orders keep their gaps but stay
     * increasing.
     */
    private int entityCompositeCount = 0;
	
	/**
	 * Constructor for a single builder input group 
	 * @param parent - the parent Composite
	 * @param style - currently ignored
	 * @param context
	 */
	public BuilderInputGroup(Composite parent, int style, BuilderInputGroupContext context) {
		super();
		// The style argument is not used.
		FormWidgetFactory factory = new FormWidgetFactory(parent);	
	    
		formSection = new BuilderInputGroupFormSection(factory, context);
	    Control control = formSection.createControl(parent, factory);
	    
	    // BuilderCallUIComposite.orderGroups later replaces this with OrderedData for each group
	    // that holds a matching input.
	    control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	  
	}
	
	/**
	 * Returns the client <code>Composite</code> of this FormSection 
	 * @return the <code>Composite</code> that represents the client area of the section.  In sequence, <code>ProfileableEntityComposites</code> are added to this
	 */
	public Composite getClient() {
	    return formSection.getClient();
	}

	/**
	 * Returns the <code>FormSection.getControl()</code>
	 * @return the <code>FormSection.getControl()</code>
	 */
	public Composite getControl() {
	    return formSection.getControl();		
	}
	
	/**
	 * Returns a specific ProfileableEntityComposite 
	 * @param name - the key (name) of a builder input
	 * @return the ProfileableEntityComposite that the name refers to. Null if key not found
	 */
	public ProfileableEntityComposite getProfileableEntityComposite(String name){
		return (ProfileableEntityComposite)entityCompositeHash.get(name);
	}
	
	/**
	 * @return a List of all the <code>ProfileableEntityComposite</code>'s added to the Group
	 */
	public List getProfileableEntityCompositeList(){
		// Returns the internal vector itself. Changes made through it bypass the name map.
		return this.entityCompositeVector;
	}
	
	/**
	 * Adds a ProfileableEntityComposite and sets it's layout data according to the orders in which it was added
	 * the the group
	 * @param name - the key, or name, of the input
	 * @param pEntity - the ProfileableEntityComposite to be added
	 */
    public void addProfileableEntityComposite(String name, ProfileableEntityComposite pEntity){
        // Adding a name twice replaces the map entry but leaves both composites in the vector.
        this.entityCompositeHash.put(name, pEntity);
        this.entityCompositeVector.add(pEntity);
        Object curData = pEntity.getLayoutData();
		// Existing OrderedData is reused, so only its order changes.
		if (curData instanceof OrderedData)
			((OrderedData)curData).order = entityCompositeCount;
	   	else{
			OrderedData od = new OrderedData();
			od.order = entityCompositeCount;
			pEntity.setLayoutData(od);
	   	}
        entityCompositeCount++;
      	setGroupVisibility();
    }
	
    /**
     * Removes a ProfileableEntityComposite from the Group
     * @param name - the key of the ProfileableEntityComposite to be removed
     */
    public void removeProfileableEntityComposite(String name){
        ProfileableEntityComposite pEntity = (ProfileableEntityComposite)this.entityCompositeHash.get(name);
        if (pEntity != null){
            // Hidden before it is disposed. An unknown name changes nothing, but the group's
            // visibility is still recomputed.
            pEntity.setVisible(false);
            pEntity.dispose();
            this.entityCompositeHash.remove(name);
            this.entityCompositeVector.remove(pEntity);
        }
       	setGroupVisibility();
    }
    
    /**
     * Adds or removes a ProfileableEntityComposite to the visible area of the group, depending
     * on the paramter passed in
     * @param name - the key of the ProfileableEntityComposite to set visible/invisible
     * @param visible - true to make the ProfileableEntityComposite visible
     */
    public void setProfileableEntityCompositeVisibility(String name, boolean visible){
    	Composite comp = (ProfileableEntityComposite)this.entityCompositeHash.get(name);
    	if (comp != null)
            comp.setVisible(visible);
      	setGroupVisibility();
    }
    
    /**
     * The group is visible exactly when at least one of its inputs is visible, so an empty group
     * is hidden.
     */
    private boolean setGroupVisibility(){
		boolean groupVisibility = false;
		Iterator entityIterator = this.entityCompositeVector.iterator();
		while (entityIterator.hasNext()){
		    ProfileableEntityComposite curEntity = (ProfileableEntityComposite)entityIterator.next();
		    if (curEntity.getVisible()){
		        groupVisibility = true;
		        break;
		    }
		}
		getControl().setVisible(groupVisibility);
		return groupVisibility;
    }
	

}
