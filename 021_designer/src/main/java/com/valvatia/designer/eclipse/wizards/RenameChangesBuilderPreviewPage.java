package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.PageLocationWidget;
import com.valvatia.designer.builders.widgets.PageLocationWidget.PageLocationEntity;
import com.valvatia.designer.builders.widgets.WidgetFactory;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.wizards.RenameWizard.BuilderCallChange;
import com.valvatia.designer.eclipse.wizards.RenameWizard.BuilderCallChangeList;
import com.valvatia.designer.eclipse.wizards.RenameWizard.ModelContextChangeList;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBook;

/**
 * Preview page showing the changes a rename makes to builder calls
 */
public class RenameChangesBuilderPreviewPage extends ValvatiaWizardPage
    implements ICheckStateListener, ISelectionChangedListener {

    /**
     * Static, so every instance shares one viewer. getTree returns the one made by the last
     * createControl.
     */
    protected static CheckboxTreeViewer tree ;
    
    private PageBook pb;
    
    private StructuredSelection lastSelection ;
    
    private RenameWizard rWizard ;

    public class RenamedBuilderData
    {
        private String originalName;
        private String newName;
        private BuilderCallChange bldCallChange;
        
        public RenamedBuilderData(String oName, String nName)
        {
            originalName = oName;
            newName = nName;
        }
        
        public void setBuilderChange(BuilderCallChange bldChange)
        {
        	bldCallChange = bldChange;
        }
        
        public String getOriginalName()
        {
        	return originalName;
        }
        
        public String getNewName()
        {
        	return newName;
        }
        
        public BuilderCallChange GetBuilderCallChange()
        {
        	return bldCallChange;
        }
    };
    
    /**
     * Provides the listener required for having the 2 source windows
     * show by the same horizontal value.  Changings in one will be applied to the other
     */
    public static class ScrollTogether extends SelectionAdapter {

		private Control lComp, rComp;

		private ScrollBar lBar, rBar;

		private int rPos, lPos;

		private final RenameChangesBuilderPreviewPage page;

		public ScrollTogether(RenameChangesBuilderPreviewPage page, ScrolledComposite scLeft, ScrolledComposite scRight) {
			this.page = page;
			lComp = scLeft.getContent();
			rComp = scRight.getContent();
			lBar = scLeft.getHorizontalBar();
			rBar = scRight.getHorizontalBar();
			// Vertical positions are captured once here. Scrolling changes only x and keeps these
			// y values.
			lPos = lComp.getLocation().y;
			rPos = rComp.getLocation().y;
		}

		public void widgetSelected(SelectionEvent e) {
			ScrollBar eScroll = (ScrollBar) e.getSource();
			// Dragging the left bar to 120 sets the right bar to 120 and moves the right content
			// to x = -120. The same happens the other way round.
			int x = eScroll.getSelection();
			if (eScroll == lBar) {
				rBar.setSelection(x);
				rComp.setLocation(-x, rPos);
			} else {
				lBar.setSelection(x);
				lComp.setLocation(-x, lPos);
			}
		}
	}    
    
    private Composite changeComp = null ;
    
   
	/**
	 * Constructor.  
	 * 
	 * @param title
	 * @param wizard
	 * @param data
	 */    
    public RenameChangesBuilderPreviewPage(final String title, final RenameWizard wizard, final WizardData data) {
        super(title, data);
        this.setTitle(Messages.getString("RenamePage.Rename"));
        this.setDescription(Messages.getString("RenamePage.Rename_Description"));
        rWizard = wizard;
    }

	/**
	 * Get the tree viewer
	 * @return the tree viewer
	 */

	public static CheckboxTreeViewer getTree() 
	{
		return tree ;
	}	
	

	/**
	 * @param node
	 * @param isRecursing Is this a recursive call? false when called for the node whose state changed
	 */
	private void setParentGrayCheckState(ModelChangesListTreeNode node, boolean newState, boolean isRecursing ) {
		final ModelChangesListTreeNode parent = node.getParent();
		// Starting from newState means a checked node marks its parent checked even when the
		// children are not scanned.
		boolean anyChecked = newState ;
		boolean allChecked = true ;

		// Feature-set nodes keep their gray state on an uncheck.
		if(!isRecursing && !(node.object instanceof IFeatureSet ) && newState == false)
		{
			//ungray the node itself on an uncheck action
			tree.setGrayed(node,newState ) ;
		}	
		
		// The root node has a null object, so its children are never scanned.
		if(parent != null && parent.object != null)
		{
			ModelChangesListTreeNode[] a = parent.getChildren() ;
			for (int i = 0; i < a.length; i++) {
				
				if(tree.getChecked(a[i]))
				{
					anyChecked = true ;
				}
				else
				{
					allChecked = false ;
				}
			}	
		}	
		
		if(parent != null)
		{	
			// With 3 children and 2 checked, anyChecked is true and allChecked false, so the
			// parent is checked and grayed. A disabled parent is always grayed.
			tree.setGrayed(parent, !parent.isEnabled() || (anyChecked && !allChecked) ) ;
			tree.setChecked(parent, anyChecked ) ;
			
			// Passing true means only the node that changed is ungrayed. The walk ends at the node
			// without a parent.
			setParentGrayCheckState(parent, anyChecked, true ) ;
		}	
	}


	/**
	 * @param node
	 * @param checked
	 */

	void checkSubtree(ModelChangesListTreeNode node, boolean checked) {

		// Checking reaches the whole subtree, disabled nodes included. Unchecking skips disabled
		// children and everything under them, so those stay checked.
		if(checked)
		{
			//always check anything under a checked box
			tree.setSubtreeChecked(node, checked);
		}
		else
		{
			final ModelChangesListTreeNode[] children = node.getChildren();
			for (int i = 0; i < children.length; ++i) {
				if(children[i].isEnabled())
				{
					tree.setChecked(children[i], false); 
					checkSubtree(children[i], false);
				}	
			}
		}	
	}

	private void manageChildCheckAndParentGreyStates(ModelChangesListTreeNode node, boolean checked ) {
		
		if(node.isEnabled())
		{	
			checkSubtree(node, checked); //check or uncheck all the children of the model that is checked 
	
			setParentGrayCheckState(node, checked, false); //gray or white the node all the way up
	
			if(node.object instanceof IFeatureSet)
			{
				//when a feature set is checked keep a list of all child feature sets
				List list = new ArrayList();
				list.add(node.object);
			}
			else
			{
				List list = getAllChildFeatureSets(node);
			}
			
			// Runs after the check states are updated, so validation sees the final tree.
			setPageComplete(this.validatePage());
		}	
		else
		{
			// A disabled node can't be toggled. The user's click is undone by forcing it back to
			// checked and grayed.
			tree.setGrayed(node, true);	
			tree.setChecked(node, true);
			checked = true ;
		}	

	}

	/**
	 * @param node
	 */
	private List getAllChildFeatureSets(ModelChangesListTreeNode node) {
		
		// Depth-first search. It collects feature sets at any depth below the node, passing
		// through non-feature-set nodes, but never the node itself.
		List list = new ArrayList();

		final ModelChangesListTreeNode[] children = node.getChildren();
		for (int i = 0; i < children.length; ++i) {
			if(children[i].object instanceof IFeatureSet)
			{
				list.add(children[i].object);
			}	
					
			list.addAll(getAllChildFeatureSets(children[i]));
		}
		
		return list ;
	}		

		
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
		    ModelsProvider viewerProvider = new ModelsProvider();
		    // The provider is rebuilt each time the page is shown, so the tree reflects the
		    // wizard's current changes.
		    tree.setContentProvider(viewerProvider);
			tree.setLabelProvider(new ModelsContextLabelProvider(this));
			tree.addCheckStateListener(this) ;
			
			tree.setInput(viewerProvider.root);		
			tree.expandAll();
			final ModelChangesListTreeNode element = viewerProvider.root.getChildren()[0];			
			tree.setChecked(element, true );
			tree.setSelection(new StructuredSelection(element), true );
			tree.getTree().setFocus();
			// The tree stays hidden from createControl until it has been filled here.
			tree.getControl().setVisible(true);
		}
		super.setVisible(visible);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(final Composite parent) {
	    final Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
	
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		tree = new CheckboxTreeViewer(comp, SWT.NONE );
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed tree height. The page book below takes the rest of the page.
		gd.heightHint = 110 ;
		gd.horizontalSpan = 2;
		tree.getTree().setLayoutData(gd);
		tree.addSelectionChangedListener(this);
		
		pb = new PageBook(comp, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2 ;
		pb.setLayoutData(gd);
		
		tree.getControl().setVisible(false);				

		DesignerContext.getInstance().setHelpIDForControl(comp, "builder_call_rename_preview");
		
		this.setControl(comp);

	}

	
    /**
     * @see com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage#validatePage()
     */
    protected boolean validatePage() {
    	
    	// This page never blocks finishing.
    	return true;
    }
    
    
    /**
     * Label provider for tree
     */
    static class ModelsContextLabelProvider extends LabelProvider {

    	private final RenameChangesBuilderPreviewPage page;

    	ModelsContextLabelProvider(RenameChangesBuilderPreviewPage page) {
    		this.page = page;
    	}

    	/* (non-Javadoc)
    	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
    	 */
    	public String getText(Object element) {
    		return super.getText(element);
    	}


    	/* (non-Javadoc)
    	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
    	 */
    	public Image getImage(Object element) {
    	    
    	    String IMAGE_FEATURESET = "bc_rename.gif";
			
    	    String im;
    	    Image image;
    	    
    	    ModelChangesListTreeNode tn = (ModelChangesListTreeNode) element;
			if(tn.object instanceof ModelContext )
			{
				im = IMAGE_FEATURESET;
			}	
			else
			{
				// Every node that isn't a model gets the shared folder icon.
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}	
			// Loaded once and added to the registry, then reused on later calls.
			image = ImageUtil.getImageFromRegistry(im);
			if(image == null)
			{
			   	image = ImageUtil.getImage(im);	
                ImageUtil.addImageToRegistry(im, image);
			}

			return image;
    	}
    }  

        
	/**
	 *  A changelist, which is organized by model
	 * 
	 */
	class ModelsProvider implements ITreeContentProvider {
		
		
	    ModelChangesListTreeNode root = new ModelChangesListTreeNode(null);
	    
	    /**
	     * Builds the change tree from the wizard's changes
	     */
	    ModelsProvider() {
	        String renameModelContextId = "";
	        
	        // Filled only for a builder rename. For a profile name change it keeps its initial
	        // value.
	        if (!rWizard.isProfileNameChange())
	        {
	        	// Get the model context id of the renamed builder.				
				renameModelContextId = rWizard.getModelContext().getModelID();
	        }	
     
	        // Create the renamed builder tree node.
	        String origName = rWizard.getOriginalName();
	        
	        RenamedBuilderData rBldData = new RenamedBuilderData (origName, rWizard.getNewName());
	        
			// The renamed builder is always the first child of root. setVisible relies on this
			// when it checks and selects getChildren()[0].
			root.addChild(new ModelChangesListTreeNode(rBldData));
			
			// Get the array which contains all the changes in the models.
			ArrayList changes = rWizard.getAllChanges();

			// For all the builders calls which are effected by the rename, we need to display it in the 
			// preview page.
			for (Iterator it = changes.iterator(); it.hasNext(); )
			{
				// Get the list of model change for this model.
			    ModelContextChangeList modelChanges = (ModelContextChangeList)it.next();
				 
			    // Get the model.
				ModelContext mContext = modelChanges.getModelContext();
				boolean bIsRenamedModel = renameModelContextId.equals(mContext.getModelID()); 
		    	
				// Create model tree node.
		        ModelChangesListTreeNode modelNode = new ModelChangesListTreeNode(mContext);
		        
				// The model change node is added to the parent node with its first builder node, so
				// a model whose only change is the renamed builder itself is not added to the tree.

				for (Iterator i = modelChanges.getEntry().iterator(); i.hasNext(); )
				{
					// Get the list of builder change for the builder name.
				    BuilderCallChangeList builderChanges = (BuilderCallChangeList)i.next();
				    
				    // Get the builder name.
				    String bldName = builderChanges.getBuilderName();

	                if (bIsRenamedModel && origName.equals(bldName))
	                {
	                	// Only the first call in the renamed builder's change list is matched
	                	// against the original builder call ID. get(0) throws
	                	// IndexOutOfBoundsException on an empty list.
	                	BuilderCallChange bldCall = (BuilderCallChange)builderChanges.getEntry().get(0);

	                	// Ensure we have the right builder call instance.
	                	if (rWizard.getOriginalBuilderId().equals(bldCall.getBldCall().getBuilderCallID()))
	                	{
	    					rBldData.setBuilderChange(bldCall);
	    					continue;
	                	}
					}
	                
					// Create builder tree node.
			        ModelChangesListTreeNode builderNode = new ModelChangesListTreeNode(bldName);
			        
					if (modelNode.getParent() == null)
						root.addChild(modelNode);
					modelNode.addChild(builderNode);
								
					for (Iterator j = builderChanges.getEntry().iterator(); j.hasNext(); )
					{
						BuilderCallChange builderChange = (BuilderCallChange)j.next();
						ModelChangesListTreeNode pcNode = new ModelChangesListTreeNode(builderChange);
						
						builderNode.addChild(pcNode);
						
						// Store the new value of the profile entry with with the preview property.
						Object oData = builderChange.getProfileEntry().getObject();
						// Values that are neither IXml nor String keep this initial value as their
						// new data.
						Object nData = "";
						if (oData instanceof IXml)
						{
							// take the old data and clone it such that the clone will be updated
							// with the new name
							nData = ((IXml)oData).cloneElement();

							for (Iterator iternator = new XmlTreeWalker((IXml)nData); iternator.hasNext(); ) 
							{
							    IXml curVal = (IXml) iternator.next();
							    String val = curVal.getText();
							    if (val != null)
							    {
								    // Every match in every text node is replaced. With original
								    // "Page1" and new "Start", text "main_Page1" becomes
								    // "main_Start".
								    curVal.setText(val.replace(rWizard.getOriginalName(), rWizard.getNewName()));
							    }
							}
						}
						else if (oData instanceof String)
						{
							nData = ((String)oData).replace(rWizard.getOriginalName(), rWizard.getNewName());
						}
						// selectionChanged reads this back through getNewData for the right-hand
						// read-only widget.
						builderChange.setnewData(nData);
					}
				}
			}
	        
	    }

	    public Object[] getChildren(Object parentElement) {
	        // A null parent is treated as the root.
	        if (parentElement == null)
	            return root.getChildren();
	        return ((ModelChangesListTreeNode) parentElement).getChildren();
	    }

	    public Object getParent(Object element) {
	        return ((ModelChangesListTreeNode) element).getParent();
	    }

	    public boolean hasChildren(Object element) {
	        return ((ModelChangesListTreeNode) element).hasChildren();
	    }

	    public void dispose() {
	        
	    }

	    public Object[] getElements(Object inputElement) 
	    {
	        return root.getChildren() ;
	    }

	    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	        
	    }
	}
	
	/**
	 * Invoked when the check state of a tree item changes
	 * 
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
	    
	    ModelChangesListTreeNode mn = (ModelChangesListTreeNode)event.getElement();
	    boolean checked = event.getChecked() ;
	    this.manageChildCheckAndParentGreyStates(mn, checked) ;
	}
	
	
	/**
	 * The selection has changed in the tree.  Show the old and new
	 * values of the selected change
	 * 
	 */
	public void selectionChanged(final SelectionChangedEvent event) {

		
		StructuredSelection selection = (StructuredSelection)event.getSelection();
		// Identity comparison. A repeated event carrying the same selection object does not
		// rebuild the preview.
		if (selection == lastSelection)
		    return;
		lastSelection = selection;
		ModelChangesListTreeNode element = (ModelChangesListTreeNode)selection.getFirstElement();
		// An empty selection leaves the current preview as it is.
		if (element == null) return;
        Object object = element.getObject();
        
       
        // The previous preview is disposed before a new one is built, so the page book holds only
        // one.
        if (changeComp != null)
            changeComp.dispose();
        changeComp = new Composite(pb, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        changeComp.setLayout(layout);
        if (object instanceof BuilderCallChange) {
            BuilderCallChange builderChange = (BuilderCallChange)object;
            // display old and new
            ProfileableEntity profileEnt = builderChange.getProfileEntry();
            String model = Messages.getString("RenamePage.Model") + " ";
            createLabel(changeComp, model + builderChange.getModelContext().getModelName());
            String prompt = profileEnt.getPrompt();
            // Falls back to the entry name when there is no prompt.
            if (prompt == null || prompt.length() == 0)
                prompt = profileEnt.getName();
            /*
             * Swt widgets cannot be horizontally scrolled as is
             * so we use 2 scrollers for the old and new widgets
             * and allow the user to horizontally scroll the whole
             * window so that each widget can be viewed at its complete 
             * size.  With the below set up, manual horizontal scrolling
             * between the 2 scrollers will be in synch.
             */
           	ScrolledComposite sc = new ScrolledComposite(changeComp, SWT.V_SCROLL | SWT.H_SCROLL);

        	SashForm sashForm = new SashForm(sc, SWT.HORIZONTAL);
        	
        	sc.setContent(sashForm);
        	sc.setExpandHorizontal(true);
        	sc.setExpandVertical(true);
        	sc.setLayoutData(new GridData(GridData.FILL_BOTH));

        	
            sashForm.setBackground(sc.getBackground());
			
			layout = new GridLayout();
			layout.numColumns = 2 ;
			layout.marginHeight = 20 ;
			layout.marginWidth = 20 ;
			sashForm.setLayout(layout);
			sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Composite leftComp = new Composite(sashForm,SWT.NONE) ;
			layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 0 ;
			layout.marginWidth = 0 ;
			leftComp.setLayout(layout);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.heightHint = 23 ;
			leftComp.setLayoutData(gd);

			createLabel(leftComp, Messages.getString("RenamePage.Old_Value")+prompt + ":  ");

	       // Each widget sits in its own horizontal scroller with a minimum width of 400, so a
	       // narrow half scrolls instead of squeezing the widget.
	       ScrolledComposite scLeft = new ScrolledComposite(leftComp, SWT.H_SCROLL);

			IBuilderWidget widgetOld = createWidget(scLeft, builderChange,false); 
			
			widgetOld.setData(profileEnt.getObject());
			widgetOld.setReadOnly(true);
			scLeft.setContent(widgetOld.getControl());
			scLeft.setExpandHorizontal(true);
			scLeft.setExpandVertical(true);
			scLeft.setMinWidth(400) ;
			scLeft.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Composite rightComp = new Composite(sashForm,SWT.NONE) ;
			rightComp.setLayout(layout);
			rightComp.setLayoutData(gd);		
			
            createLabel(rightComp, Messages.getString("RenamePage.New_Value") + prompt + ":  ");

            ScrolledComposite scRight = new ScrolledComposite(rightComp, SWT.H_SCROLL);

			IBuilderWidget widgetNew = createWidget(scRight, builderChange,true); 
			
			widgetNew.setData(builderChange.getNewData());
			widgetNew.setReadOnly(true);
			scRight.setContent(widgetNew.getControl());
			scRight.setExpandHorizontal(true);
			scRight.setExpandVertical(true);

			scRight.setMinWidth(400) ;
			scRight.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			// One listener on both bars keeps the two sides at the same horizontal offset.
			ScrollTogether st = new ScrollTogether(this, scLeft, scRight);
			scLeft.getHorizontalBar().addSelectionListener(st);
			scRight.getHorizontalBar().addSelectionListener(st);
			
			sashForm.setWeights(new int[]{50,50});		

			sashForm.layout();
			sashForm.pack();
			
			// The outer scroller's minimum height is the sash's preferred height, so it scrolls
			// vertically when the content is taller.
			sc.setMinHeight(sashForm.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			
			// Each new preview starts scrolled to the top-left.
			sc.setOrigin(0, 0);
			sc.layout();
        }
        
        else {
            Label label = new Label(changeComp,SWT.CENTER);
            label.setText(Messages.getString("RenamePage.No_Preview_Available"));
            GridData data = new GridData();
            data.horizontalAlignment = GridData.CENTER;
            label.setLayoutData(data);
        }

        pb.setVisible(true);
        pb.showPage(changeComp);
	}

	private IBuilderWidget createWidget(Composite comp, BuilderCallChange bldCallChng, boolean bNew) {
		
		IBuilderWidget w = null;

		ProfileableEntityProxy entity = new ProfileableEntityProxy(bldCallChng.getProfileEntry());
		entity.setProfileType(0);
		
		Map arguments = null;
		String ctrlName;
		ProfileableEntity pe = bldCallChng.getProfileEntry();

		 
        if(pe instanceof DynamicBuilderInputDefinition) {
		   DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)pe;
 		// This sets the argument on the profile entry's definition itself, before its arguments
 		// are read.
 		def.setArgument("width", "350");
		   arguments = def.getArguments();
		}   
		
		ctrlName = pe.getEditorClassName();
		
		// For the new value, a combo box widget is created as a text field instead
		// so that it can be displayed in the preview panel.
		if (bNew && ctrlName.equals("com.valvatia.widget.ComboBox"))
		{
			// Only the new value is swapped to a text field. The old value keeps its combo box.
			ctrlName = "com.valvatia.widget.TextField";
		}
		
		w = WidgetFactory.getWidget(new BuilderWidgetContext(comp, ctrlName, entity, 
            bldCallChng.getModelContext(), arguments, bldCallChng.getBldCall()));

		if(pe instanceof PageLocationEntity && w != null)
		{	
		    String placementArgs ;
		    String selectedPage = null ;
		    
		    if ( pe.getName().equals("Page") )
		    {
		        w.setArgument("addBlankChoice", "true");
		        w.setArgument("addAllPages", "true");
		        w.setArgument("showLinkedModelPages", "true");
		    }
		    else if ( pe.getName().equals("Placement") )  
			{
				placementArgs = PageLocationWidget.makePlacementArgumentString();
				
				w.setArgument("listData", placementArgs);
				w.setArgument("listLabels", PageLocationWidget.makePlacementArgumentStringLabels());
			}
			else if (pe.getName().equals("Tag"))
			{
				Object userData = ((PageLocationEntity)pe).getUserData();
				if(userData != null)
				{
					IXml plData = (IXml) userData ;
					selectedPage = plData.getText("Page"); 
				}
				// The profile entry on the proxy is cleared after the widget is created. The page
				// argument is null when there is no user data.
				entity.setProfileEntry(null);
				w.setArgument("page", selectedPage) ;
			}	

		}	
		else if (w instanceof PageLocationWidget)
		{

		}
		
		return w;
	}
}
