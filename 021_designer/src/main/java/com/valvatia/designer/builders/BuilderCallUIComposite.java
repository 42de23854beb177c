/*
 * Builds and maintains the input form for one builder call inside an SWT Composite. Inputs from
 * the context's dynamic list, optionally filtered by page ID, are placed into BuilderInputGroups
 * keyed by group ID. Inputs whose group ID has no group go into numbered default groups
 * ("__Default0", "__Default1", …), with a new one begun after each run of grouped inputs.
 * Construction creates the groups, then the input composites, then aligns the labels and orders
 * the groups. Later, recreateBuilderCallEditorUI brings the widgets back in line with a changed
 * dynamic list, and reloadInputValues resets every widget's data. All these steps share
 * inputVector, groupHash and numberOfBlankGroups.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.DesignerContext;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GroupDefinition;
import com.valvatia.generation.ProfileableEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * This class creates the actual builder inputs UI based on the values within a BuilderCallEditorContext
 * 
 *
 */
public class BuilderCallUIComposite extends Composite {
	/**
	 * Prefix of default group keys; an index is appended, giving "__Default0", "__Default1" and so
	 * on.
	 */
	private static final String DEFAULT_GROUP_NAME = "__Default"; //$NON-NLS-1$
	
	private HashMap groupHash = new HashMap();
	private Vector inputVector = new Vector();

	Vector getInputVector() {
		return inputVector;
	}
	private BuilderCallEditorContext context;
	/**
	 * Number of default groups in groupHash, keys "__Default0" to "__Default(n-1)"; starts at 1
	 * because createGroups always adds "__Default0", and createInputComposites raises it each time
	 * it adds the next one.
	 */
	private int numberOfBlankGroups = 1;
	/**
	 * Null shows the inputs of every page; otherwise only inputs whose page ID equals this value
	 * are built and ordered.
	 */
	private String pageID = null;
	

	public BuilderCallUIComposite(Composite parent, int style, BuilderCallEditorContext context) {
		this(parent, style, context, null);
	}
	/**
	 * @param parent
	 * @param style
	 * @param context
	 * @param pageID
	 */
	public BuilderCallUIComposite(Composite parent, int style, BuilderCallEditorContext context, String pageID) {
		super(parent, style);
		
		this.pageID = pageID;
		
		setBackground(parent.getBackground());
		OrderedLayout ol = new OrderedLayout();
		ol.verticalSpacing = 15;
		ol.marginHeight = 5;
		ol.marginWidth = 5;
		setLayout(ol);
		this.context = context;
		
		// Runs after the layout and context are set because building the groups and inputs reads
		// the context and lays the composite out.
		createEditorUI();
		
		addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e){
				// A click on empty form area moves keyboard focus to the composite itself.
				BuilderCallUIComposite.this.setFocus();
			}
		});
	}
	
	/**
	 * Used when the dynamic inputs of the BuilderDef change. Any ProfileableEntityComposite
	 * that is no longer in the dynamic input list gets removed, and any missing ones are
	 * added back.
	 *
	 */
	public void recreateBuilderCallEditorUI(){
		
	    //find the ones that need to removed
	    Vector removeThese = new Vector();
	    // Removals are only collected here and carried out in the next loop, because removing from
	    // inputVector while its fail-fast iterator is running would throw.
	    Iterator inputIterator = inputVector.iterator();
	    while (inputIterator.hasNext()){
	        ProfileableEntityComposite curComp = (ProfileableEntityComposite)inputIterator.next();
	        ProfileableEntity pEntity = curComp.getContext().getProfileableEntity();
	        if (!context.getDynamicInputList().contains(pEntity))
	            removeThese.add(pEntity);
	    }
	    
	    //remove any inputs that need to go
	    Iterator removeIterator = removeThese.iterator();
	    while (removeIterator.hasNext()){
	        ProfileableEntity pEntityToRemove = (ProfileableEntity)removeIterator.next();
	        String groupId = ((DynamicBuilderInputDefinition)pEntityToRemove).getGroupID();
	        BuilderInputGroup curGroup = (BuilderInputGroup)groupHash.get(groupId);
	        // An input with no matching group lives in one of the default groups, so they are
	        // searched in index order for one holding a composite of that name.
	        if (curGroup == null){
	            for (int j = 0; j < numberOfBlankGroups; j++){
	                curGroup = (BuilderInputGroup)groupHash.get(DEFAULT_GROUP_NAME.concat(String.valueOf(j)));
	                if (curGroup.getProfileableEntityComposite(pEntityToRemove.getName()) != null)
	                    break;
	            }
	        }
	        
	        // The composite is looked up and dropped from inputVector before the group removes it,
	        // because after removeProfileableEntityComposite the name lookup would return null.
	        inputVector.remove(curGroup.getProfileableEntityComposite(pEntityToRemove.getName()));
	        curGroup.removeProfileableEntityComposite(pEntityToRemove.getName());
	    }
	    
	    //add all the input groups back, skipping the ones already present
		createInputComposites();	
		// Label widths are recomputed over the whole inputVector, so a newly added long label can
		// widen the label column of every input.
		setInputCompositeAlignment();
		
		//layout all the new uicomps
		Iterator groupIterator = groupHash.values().iterator();
		while (groupIterator.hasNext()){
			BuilderInputGroup curGroup = (BuilderInputGroup)groupIterator.next();
            Composite curGroupClient = curGroup.getClient();
			// Clients that are not visible, for example those of groups with no visible input, are
			// not laid out here.
			if(curGroupClient.isVisible()) {            
			    curGroupClient.layout();
			}
		}
	}
	
	//refreshes all the input values
    public void reloadInputValues(){
        Iterator iterator = inputVector.iterator();
        while (iterator.hasNext()){
            ProfileableEntityComposite pcomp = (ProfileableEntityComposite)iterator.next();
            // Every input is reset, in any group and whether shown or not.
            pcomp.getWidget().resetData();
        }
    }
	
	//wrapper method that builds the whole editor UI
	protected void createEditorUI(){
		// The order matters: groups must exist before inputs are placed in them, labels must exist
		// before their widths are aligned, and group ordering comes last because it looks up
		// default groups that input creation may have added.
		createGroups();
		createInputComposites();	
		setInputCompositeAlignment();
		orderGroups();
	}
	
	protected void createGroups(){
		
		Map groups = context.getBuilderDef().getGroupDefinitons();
		// "__Default0" is always created, even when every input has a group; it starts hidden, and
		// BuilderInputGroup shows it only once it holds a visible input.
		BuilderInputGroup zerothDefaultGroup = new BuilderInputGroup(this, SWT.NONE, new BuilderInputGroupContext(null, null, true, false, false, context.getBuilderCallEditor()));
		zerothDefaultGroup.getControl().setVisible(false);
		groupHash.put(DEFAULT_GROUP_NAME.concat("0"), zerothDefaultGroup); //$NON-NLS-1$
	    
		Iterator iterator = groups.keySet().iterator();
	    while (iterator.hasNext()) {
	        String curKey = (String)iterator.next();
	        GroupDefinition curGroupDef = (GroupDefinition)groups.get(curKey);
	        String curName = BuilderCallEditor.cleanUpString(curGroupDef.getName());
	        String curDescription = BuilderCallEditor.cleanUpString(curGroupDef.getDescription());
	        BuilderInputGroup curGroup = new BuilderInputGroup(this, SWT.NONE, new BuilderInputGroupContext(curName, curDescription, true, curGroupDef.isCollapsible(), curGroupDef.collapsed(), context.getBuilderCallEditor()));
	        curGroup.getControl().setVisible(false);
	        // Stored under the BuilderDef's map key, which is what each input's group ID is looked
	        // up against.
	        groupHash.put(curKey, curGroup);
	    }
	}
	
	//this simply sets the layout of the top level group Composites
	//so everything lays out properly
	private void orderGroups(){
		// Groups get OrderedData orders 20, 30, 40 and so on, in the order their inputs first
		// appear; the compound assignment adds before storing, so the first group gets 20, not 10.
		int currentOrder = 10;
	    int increment = 10;
		HashMap ordered = new HashMap();
		
		Iterator iterator = context.getDynamicInputList().iterator();
	    while (iterator.hasNext()) {
	        DynamicBuilderInputDefinition curDynamInput = (DynamicBuilderInputDefinition)iterator.next();
	        if (pageID != null && !pageID.equals(curDynamInput.getPageID()))
	            continue;
	        String groupId = curDynamInput.getGroupID();
	        BuilderInputGroup curGroup =  (BuilderInputGroup)groupHash.get(groupId);
	        if (curGroup == null){
	            // The default group holding the input is found by name, as in
	            // recreateBuilderCallEditorUI; when none holds it, the search ends on the last
	            // default group.
	            for (int j = 0; j < numberOfBlankGroups; j++){
	                curGroup = (BuilderInputGroup)groupHash.get(DEFAULT_GROUP_NAME.concat(String.valueOf(j)));
	                if (curGroup.getProfileableEntityComposite(curDynamInput.getName()) != null)
	                    break;
	            }
	        }
	        // The map makes each group keep the order of its first input; later inputs of the same
	        // group are skipped.
	        if (curGroup == null || ordered.get(curGroup) != null)
	        	continue;
	        OrderedData od = new OrderedData();
	        od.order = currentOrder += increment;
	        curGroup.getControl().setLayoutData(od);
	        ordered.put(curGroup, "done");
	    }
	}
		
	protected void createInputComposites(){
		// Example: inputs whose groups are none, A, none, none, B, none go to __Default0, A,
		// __Default1, __Default1, B, __Default2, because the counter rises only for the first
		// ungrouped input after a grouped one, and groupSeen starting false keeps leading
		// ungrouped inputs in __Default0.
		int currentBlankGroup = 0;
		boolean groupSeen = false;
		Iterator iterator = context.getDynamicInputList().iterator();
	    while (iterator.hasNext()) {
	        DynamicBuilderInputDefinition curDynamInput = (DynamicBuilderInputDefinition)iterator.next();
	        if (pageID != null && !pageID.equals(curDynamInput.getPageID()))
	            continue;
	        String groupId = curDynamInput.getGroupID();
	        BuilderInputGroup curGroup =  (BuilderInputGroup)groupHash.get(groupId);
	        
	        //if there is no group in the hash for this groupId, this must be one of the "__Default" groups
	        //increase the blank group counter unless the now null group is one in a series of null groups
	        if (curGroup == null){
	            if (groupSeen){
	                currentBlankGroup++;
	                groupSeen = false;
	            }
	            curGroup =  (BuilderInputGroup)groupHash.get(DEFAULT_GROUP_NAME.concat(String.valueOf(currentBlankGroup)));
	            // A missing default group is created hidden and counted; an existing one, such as
	            // on a recreate pass, is reused.
	            if (curGroup == null){
		            curGroup = new BuilderInputGroup(this, SWT.NONE, new BuilderInputGroupContext(null, null, true, false, false, context.getBuilderCallEditor()));
		            curGroup.getControl().setVisible(false);
		            groupHash.put(DEFAULT_GROUP_NAME.concat(String.valueOf(currentBlankGroup)), curGroup);
		            numberOfBlankGroups = currentBlankGroup + 1;
	            }
	        }
	        else
	            groupSeen = true;
	        if (curGroup == null){
	            DesignerContext.getInstance().handleException(new StringBuffer().append(Messages.getString("BuilderCallUIComposite.Input_could_not_be_created")).append(((BuilderInputDefinition)curDynamInput).getName()).toString(), new Throwable(new StringBuffer().append(Messages.getString("BuilderCallUIComposite.Builder_def_mismatch")).append(groupId).toString())); //$NON-NLS-1$ //$NON-NLS-2$
	            continue;
	        }
	        
	        // An existing composite is kept and only its label refreshed from the prompt, so a
	        // recreate pass adds no duplicates; a new one is registered both in inputVector and in
	        // its group under the input name.
	        ProfileableEntityComposite pEntityComp = curGroup.getProfileableEntityComposite(((BuilderInputDefinition)curDynamInput).getName());
	        if (pEntityComp == null){
	            String widgetClassName = curDynamInput.getEditorClassName();
	            pEntityComp = new ProfileableEntityComposite(curGroup.getClient(), SWT.NONE, new ProfileableEntityCompositeContext(widgetClassName, curDynamInput, context.getModelContext(), context.getWidgetChangeListeners(), context.getBuilderCallEditor().getVisibilityHandler(), context.getBuilderCallEditorEventHandler(), context.getBuilderCall().getBuilderDef().getID(), context.getBuilderCall(), context.getBuilderCallEditor()));
		        inputVector.add(pEntityComp);
		        curGroup.addProfileableEntityComposite(((BuilderInputDefinition)curDynamInput).getName(), pEntityComp);
	        }
	        else
	            pEntityComp.setLabelText(((BuilderInputDefinition)curDynamInput).getPrompt());
	        // Visibility is taken from the definition on every pass, and the group then shows or
	        // hides itself to match.
	        curGroup.setProfileableEntityCompositeVisibility(((BuilderInputDefinition)curDynamInput).getName(), ((BuilderInputDefinition)curDynamInput).isVisible());
	    };
	    
	    // Laid out once after all inputs are placed rather than per input.
	    layout();
	}
	
	private void setInputCompositeAlignment(){
		
		//first find the widest label
		int maxWidth = 0;
		Iterator widthIterator = inputVector.iterator();
		while (widthIterator.hasNext()){
			ProfileableEntityComposite curInput = (ProfileableEntityComposite)widthIterator.next();
			if (curInput.getLabel() != null){
			    // -1 is SWT.DEFAULT, so this is the label's preferred width for its current text.
			    int curWidth = curInput.getLabel().computeSize(-1,-1).x;
			    maxWidth = Math.max( curWidth , maxWidth);
			}
		}
		
		//always set the label to at least this width
		maxWidth = (maxWidth < 100) ? 100 : maxWidth;
		
		//round up to the next multiple of 20
		if (maxWidth%20 != 0)
		    maxWidth = 20 - maxWidth%20 + maxWidth;
		    
		//if it's really big, start limiting it
		if (maxWidth > 200)
		    maxWidth = 200;
		
		//now go thru and set the widths of all labels
		Iterator layoutIterator = inputVector.iterator();
		// Here maxWidth is a multiple of 20 from 100 to 200; for example a widest label of 87
		// gives 100, 133 gives 140, and 215 rounds to 220 and is capped at 200.
		while (layoutIterator.hasNext()){
			ProfileableEntityComposite curInput = (ProfileableEntityComposite)layoutIterator.next();
			Label curInputLabel = curInput.getLabel();
			if (curInputLabel != null){
			    // Each label's layout data must already be a GridData for this cast; the shared
			    // widthHint makes the label columns line up across all groups.
			    GridData gd = (GridData)curInputLabel.getLayoutData();
			    gd.widthHint = maxWidth;
			}
		}
	}
	
	/**
	 * Focus goes to the first default group, by index, whose control is visible, falling back to
	 * the last one checked when none is. Within it, inputs are tried in insertion order until one
	 * control accepts focus. SWT setFocus returns false when a control cannot take focus, so the
	 * loop moves on, and if none accepts, focus is left unchanged.
	 */
	public void setInitialFocus(){
	    
	    //first find the first group that is visible
	    BuilderInputGroup defaultGroup = null;
	    for (int i = 0; i < numberOfBlankGroups; i++){
		     defaultGroup = (BuilderInputGroup)groupHash.get(DEFAULT_GROUP_NAME.concat(String.valueOf(i)));
		     if (defaultGroup.getControl().getVisible())
		        break;
	    }
	    
	    //then set the focus to the first visible input within the group
	    int size = defaultGroup.getProfileableEntityCompositeList().size();
	    Control curControl = null;
	    for (int i = 0; i < size; i++){
	        ProfileableEntityComposite curInput = (ProfileableEntityComposite)defaultGroup.getProfileableEntityCompositeList().get(i);
		    if (curInput.getWidget().getControl().setFocus())
		        break;
	    }
	}
	
	

}
