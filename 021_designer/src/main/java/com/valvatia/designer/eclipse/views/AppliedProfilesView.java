package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor;
import com.valvatia.designer.eclipse.util.AppliedProfilesComboUtil;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.ProfileSetContextManager;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.util.CaseInsensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * The content of this view is a function of the current model. Consequently,
 * if no model is open in the model editor, this view should be blank, and if
 * the model editor drops the model, this view should become blank.
 * 
 */
public class AppliedProfilesView extends PageBookView
{
	// =========================== DATA ===================================
	private static final String LABEL_PROFILE_SET 
		= Messages.getString("AppliedProfilesView.Profile_Set_1"); //$NON-NLS-1$
	private static final String LABEL_PROFILE 
		= Messages.getString("AppliedProfilesView.Profile_2"); //$NON-NLS-1$
	public static final String APPLIED_PROFILES_TRACING = "profiles/applied/trace"; //$NON-NLS-1$
	private ModelEditor modelEditor; // Used for the setFocus() method.
	
	// ========================= METHODS ==================================
	// Overrides the superclass's createDefaultPage() method.
	protected IPage createDefaultPage(PageBook book) {
		DefaultAppliedProfilePage dapp = new DefaultAppliedProfilePage(this);
		// The page is initialized with the view's site before its control is created.
		initPage(dapp);
		dapp.createControl(book);
		return dapp;
	}

	// Overrides the superclass's getBootstrapPart() method.
	protected IWorkbenchPart getBootstrapPart() {
		// The active editor may be null when no editor is open, and the view then starts on its
		// default page.
		IEditorPart editorPart = getSite().getPage().getActiveEditor();
		return (editorPart);
	}

	// Overrides the superclass's isImportant() method.
	protected boolean isImportant(IWorkbenchPart part) {
		
		// Allow the view to initialize.
		if(!(getCurrentPage() instanceof AppliedProfilePage)) 
			return(true);

		// If the part is a model editor, its importance depends on whether or 
		// not the model's context differs from the one in the current page.
		if(part instanceof ModelEditor && 
			getCurrentPage() instanceof AppliedProfilePage) {
			// The last model editor checked is remembered even when false is returned, because
			// setFocus uses it to realize that model's properties.
			modelEditor = (ModelEditor)part;
			ModelContext mcOne = modelEditor.getModelContext();
			ModelContext mcTwo = ((AppliedProfilePage)getCurrentPage()).getModelContext();
			if(!mcOne.equals(mcTwo)) return(true);
		} 
		
		// If the part is a profile set editor, it is important.
		else if(part instanceof ProfileSetEditor) return(true);
		
		// Any other part, or a model editor whose context coincides with that
		// of the current page, is not important.
		return(false);
	}
	
	// Overrides the superclass's doCreatePage() method.
	protected PageRec doCreatePage(IWorkbenchPart part) {	
		// Only model editors get a page with content. A profile set editor gets the default page,
		// and other parts get null, so the view keeps its default page for them.
		if(part instanceof ModelEditor) {
			AppliedProfilePage app = new AppliedProfilePage(this,
															((ModelEditor)part).getModelContext());
			initPage(app);
			app.createControl(getPageBook());
			return(new PageRec(part, app));
		} else if (part instanceof ProfileSetEditor) {
			DefaultAppliedProfilePage dapp = new DefaultAppliedProfilePage(this);
			initPage(dapp);
			dapp.createControl(getPageBook());
			return(new PageRec(part, dapp));
		} 
		return(null);
	}
	
	// Overrides the superclass's doDestroyPage() method.
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		// Disposing the page releases its profile set contexts and its model observer.
		pageRecord.page.dispose(); 
	}
	
	// A page that has content when a model is open in the model editor.
	public static class AppliedProfilePage extends Page implements Observer,
																	IPageBookViewPage
	{
		ModelContext modelContext = null; // The shared ModelContext
		HashMap psComboWidgetMap = null; // Profile set name -> profile selection combo
		HashMap psContextMap = null; // Profile set name -> ProfileSetContext
		AppliedProfilesComboUtil comboUtil = null;  // Access to the named profile combinations
		ScrolledComposite scrolledComp = null; // The scrolledComposite on which the appliedProfilesComp sits
		Composite appliedProfilesComp = null; // The top-level composite on which all the widgets sit
		Label cantApplyProfilesLabel = null; // A label which shows whether one or more profile sets
												// are missing.
		Composite existingCombosComp = null; // The composite on which the existing profile combinations
												// combo and the Manage Combinations button sit
		Combo existingCombosCombo = null; // The combo showing existing profile combinations
		Composite profileSelectionComp = null; // The composite on which the names and profile values sit
		Button applyButton = null; // The "Apply" button
		Button manageCombosButton = null;  // The "Manage Combinations" button
		boolean isProfiled = false; // True if this model has one or more profile set references
		
		final AppliedProfilesView view;
		
		public AppliedProfilePage(AppliedProfilesView v, ModelContext mc) {
			super();
			this.view = v;
			this.psComboWidgetMap = new HashMap();
			this.psContextMap = new HashMap();
			this.comboUtil = null;
			this.appliedProfilesComp = null;
			this.cantApplyProfilesLabel = null;
			this.existingCombosComp = null;
			this.profileSelectionComp = null;
			this.isProfiled = false;
			this.modelContext = mc;
			// The page observes the shared model context from construction on; dispose() removes
			// the observer again.
			mc.addObserver(this);
			this.comboUtil = new AppliedProfilesComboUtil(mc);
		}
		
		/*
		 * (Non Java-doc)
		 * 
		 * Creates the top-level drawing surface for this page on which all
		 * other widgets sit.
		 */
		public void createControl(Composite parent) {
			this.scrolledComp = new ScrolledComposite(parent, 
														SWT.V_SCROLL | SWT.H_SCROLL);
			this.scrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));			
			this.scrolledComp.setExpandHorizontal(true);
			this.scrolledComp.setExpandVertical(true);
			Color bgColor = scrolledComp.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			this.scrolledComp.setBackground(bgColor);
			
			this.appliedProfilesComp = new Composite(this.scrolledComp, SWT.NONE);
			this.scrolledComp.setContent(appliedProfilesComp);
			
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			gridLayout.marginHeight = 5;
			gridLayout.marginWidth = 5;
			this.appliedProfilesComp.setLayout(gridLayout);
			
			this.appliedProfilesComp.setLayoutData(new GridData(GridData.FILL_BOTH));
			this.appliedProfilesComp.setBackground(bgColor);
			
			this.drawAppliedProfilesView();
		
			// Set the Help ID
			DesignerContext.getInstance().setHelpIDForControl(this.appliedProfilesComp, "applied_profiles_view"); //$NON-NLS-1$
		}

		public Control getControl() {
			return(this.scrolledComp);
		}
	
		public void setFocus() {
			this.appliedProfilesComp.setFocus();
		}
		
		// Draws the applied profiles view for the current model. If the model
		// has no profiled builders, this means that a message is shown to the 
		// user. Otherwise, the UI is constructed to allow 
		// the selection of the desired profiles (and named combination thereof).
		private void drawAppliedProfilesView() {
			if(DesignerContext.getInstance().isDebuggingOption(APPLIED_PROFILES_TRACING)) {
				DesignerContext.getInstance().debugOut(new StringBuffer().append(Messages.getString("AppliedProfilesView.Draw_applied_profiles_view_for_model")) //$NON-NLS-1$
																		 .append(" ") //$NON-NLS-1$
																		 .append(modelContext.getModelID()).toString()); //$NON-NLS-1$
			}
			// Clear all the cached widget references.
			this.psComboWidgetMap.clear();
			// This disposes every child, including existingCombosComp and profileSelectionComp.
			// The create methods therefore find them disposed and skip their own dispose.
			this.clearAppliedProfilesView();
			Color bgColor = this.appliedProfilesComp.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			
			// Provide some introductory text.
			Label introText = new Label(this.appliedProfilesComp, SWT.WRAP);
			introText.setText(
					new StringBuffer().append(
							Messages.getString("AppliedProfilesView.To_apply_one_or_more_profiles_to_the_model_3")) //$NON-NLS-1$
									  .append("  ")
									  .append(Messages.getString("AppliedProfilesView.You_can_also_select_an_existing_combination_of_profiles._5")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			// -1 is SWT.DEFAULT; the text wraps at 420 pixels and the label is pinned to that
			// computed size.
			Point pt = introText.computeSize(420, -1);
	        GridData gd = new GridData();
	        gd.widthHint = pt.x;
	        gd.heightHint = pt.y;
	        introText.setLayoutData(gd);
			introText.setBackground(bgColor);
			
			// Reserve some space for a label that will alert the user to whether
			// or not any of the profile sets cannot be accessed.
			this.cantApplyProfilesLabel = new Label(this.appliedProfilesComp, SWT.WRAP);
			Color errorColor = appliedProfilesComp.getDisplay().getSystemColor(SWT.COLOR_RED);
			this.cantApplyProfilesLabel.setForeground(errorColor);
			this.cantApplyProfilesLabel.setBackground(bgColor);
			gd = new GridData();
			this.cantApplyProfilesLabel.setLayoutData(gd);
			
			// Get the ProfileSet names that are referenced in the model and
			// test if there is at least one
			java.util.List profileSetsUsed = this.modelContext.getGenContainer().getGenerationSource().getProfileSetNames();
			// createProfileSelectionComposite consumes this iterator; hasNext() below only tests
			// whether the model references any profile set.
			Iterator psIter = profileSetsUsed.iterator();
			
			// Before anything, lets make sure we close all the profileSetContexts
			//   that have a name which is not in this list
			releaseUnusedReferences(profileSetsUsed);
			
			if(psIter.hasNext()) {
				// There is at least one profile set reference in the model.
				if(DesignerContext.getInstance().isDebuggingOption(APPLIED_PROFILES_TRACING)) {
					DesignerContext.getInstance().debugOut(new StringBuffer().append(Messages.getString("AppliedProfilesView.Model_has_profileset_references")) //$NON-NLS-1$
																			 .append(" ") //$NON-NLS-1$
																			 .append(modelContext.getModelID()).toString()); //$NON-NLS-1$
				}
				boolean allProfileSetsAvailable = 
					this.createProfileSelectionComposite(this.appliedProfilesComp, psIter, 
															bgColor);
				//Apply a horizontal separator.
				Label sep = new Label(this.appliedProfilesComp, SWT.SEPARATOR | SWT.HORIZONTAL);
				gd = new GridData(GridData.FILL_HORIZONTAL);
				sep.setLayoutData(gd);
				
				// This is built after the profile combos because disableViewControls needs both
				// existingCombosCombo and the filled psComboWidgetMap.
				this.createExistingComboComposite(this.appliedProfilesComp, bgColor);
				// When any set failed to open, every selector is disabled. The Apply button was
				// created disabled and no combo can now enable it.
				if (!allProfileSetsAvailable) {
				    this.disableViewControls();
				} else {
				    // If all profilesets are present/available, get rid of the message
				    this.cantApplyProfilesLabel.dispose();
				    this.cantApplyProfilesLabel = null;
				}
				// Mark the model as having profiled builders, and indicate
				// that an option may be selected.
				this.isProfiled = true;
			} else {
				if(DesignerContext.getInstance().isDebuggingOption(APPLIED_PROFILES_TRACING)) {
					DesignerContext.getInstance().debugOut(new StringBuffer().append(Messages.getString("AppliedProfilesView.Model_has_no_profileset_references")) //$NON-NLS-1$
																			 .append(" ") //$NON-NLS-1$
																			 .append(modelContext.getModelID()).toString()); //$NON-NLS-1$
				}
				// Build a message for the user indicating that no inputs are
				// profiled. Mark the model as not being profiled, and adjust
				// properties.
				Label userMessage = new Label(this.appliedProfilesComp, SWT.WRAP | SWT.CENTER);
				userMessage.setText(Messages.getString("AppliedProfilesView.No_builder_inputs_in_this_model_are_profiled._6")); //$NON-NLS-1$
				userMessage.setBackground(bgColor);
				Color textColor = scrolledComp.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
				userMessage.setForeground(textColor);
				GridData gridData = new GridData();
				gridData.horizontalAlignment = GridData.CENTER;
				gridData.verticalSpan = 2;
				userMessage.setLayoutData(gridData);
				this.isProfiled = false;
			}
			// The minimum size lets the scrolled composite show scrollbars once the content is
			// larger than the view.
			this.appliedProfilesComp.pack(); 
	        this.appliedProfilesComp.layout(true);
			scrolledComp.setMinSize(this.appliedProfilesComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
		
		// Clears the contents of the view
		private void clearAppliedProfilesView() {
			Control[] children = this.appliedProfilesComp.getChildren();
			if(children.length==0) return;
			Control child = null;
			for(int i=0; i<children.length; i++) {
				child = children[i];
				if(child!=null && !child.isDisposed()) {
					child.dispose();
				}
			}
		}
		
		// Creates the composite on which the combo of named profile combinations sits.
		private void createExistingComboComposite(Composite parent, Color bgColor) {
			// Get rid of an existing composite if it exists.
			if(this.existingCombosComp!=null && !this.existingCombosComp.isDisposed()) {
				this.existingCombosComp.dispose();
			}
			
			// Create the composite and configure it.
			this.existingCombosComp = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 4;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			this.existingCombosComp.setLayout(layout);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			this.existingCombosComp.setLayoutData(gd);
			this.existingCombosComp.setBackground(bgColor);
			
			// Create the field label and the combo of existing combinations.
			Label existingComboLabel = new Label(this.existingCombosComp, SWT.NONE);
			existingComboLabel.setText(Messages.getString("AppliedProfilesView.Existing_Combinations__7")); //$NON-NLS-1$
			existingComboLabel.setBackground(bgColor);
			this.existingCombosCombo = new Combo(this.existingCombosComp, SWT.READ_ONLY);
			gd = new GridData();
			this.existingCombosCombo.setLayoutData(gd);
			this.populateExistingCombosCombo(null);
			this.existingCombosCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						applyExistingCombination();
					}
				});
					
			// A minor label that serves as a spacer of sorts.
			Label spacer = new Label(this.existingCombosComp, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 30;
			spacer.setLayoutData(gd);
			spacer.setBackground(bgColor);
					
			// Finally, create the button for entry into the Manage Combinations dialog.
			this.manageCombosButton = new Button(this.existingCombosComp, SWT.PUSH);
			this.manageCombosButton.setText(Messages.getString("AppliedProfilesView.Manage_Combinations_8")); //$NON-NLS-1$
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
			this.manageCombosButton.setLayoutData(gd);
			this.manageCombosButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();
						// The combination currently chosen in the view is handed to the dialog so
						// it opens with that name selected.
						int i = existingCombosCombo.getSelectionIndex();
						String selectedCombo = null;
						if(i>-1) selectedCombo = existingCombosCombo.getItem(i);
						ManageProfileCombinationsDialog manageCombosDialog =
							new ManageProfileCombinationsDialog(view, 
																shell, 
																view.new ManageProfileCombinationsContext(
																	psComboWidgetMap,
																	selectedCombo,
																	comboUtil,
																	psContextMap),
																new ManageProfileCombinationsActionHandler() {
																	// After a dialog change the list is rebuilt, the
																	// named combination (or Default when the name is
																	// null) is applied to the model, and the layout and
																	// scroll size are recomputed for the new combo
																	// width.
																	public void updateCombinations(String selectedCombinationName) {
																	    populateExistingCombosCombo(selectedCombinationName);
																		applyExistingCombination();
																		existingCombosComp.layout(true);
																		appliedProfilesComp.pack();
																		appliedProfilesComp.layout(true);
																		scrolledComp.setMinSize(appliedProfilesComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
																	}
																}
																);
						manageCombosDialog.open();
					}
				});															  
		}
		
		final void populateExistingCombosCombo(String selectedCombinationName) {
		    this.existingCombosCombo.removeAll();
	        Iterator existingCombosIter = this.comboUtil.getCombinationNames();
			// Named combinations start at index 1 because "Default" takes index 0. With names [A,
			// B] the items are [Default, A, B], and B is selected as index 2.
			this.existingCombosCombo.add("Default"); //$NON-NLS-1$
			int i = 1; 
			while(existingCombosIter.hasNext()) {
				String existingComboName = (String)existingCombosIter.next();
				this.existingCombosCombo.add(existingComboName);
				if ((selectedCombinationName != null) && (selectedCombinationName.length() > 0) && (existingComboName.equals(selectedCombinationName))) {
				    this.existingCombosCombo.select(i);
				}
				i++;
			}
			// No matching name (including null or an empty name) falls back to "Default" at index
			// 0.
			if (this.existingCombosCombo.getSelectionIndex() < 0) {
				this.existingCombosCombo.select(0);
			}
			Point pt = this.existingCombosCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	        // This relies on createExistingComboComposite having given the combo a GridData before
	        // calling here; a different layout data type would fail the cast.
	        GridData gd = (GridData)this.existingCombosCombo.getLayoutData();
	        gd.widthHint = pt.x;
	        gd.heightHint = pt.y;
		}
		// Creates the composite on which the profiles appear and which sits on the 
		// view.
		// Return value indicates whether or not all the profile sets content
		// could be acquired.
		private boolean createProfileSelectionComposite(Composite parent, 
													    Iterator psIter, Color bgColor) {
			// Get rid of an existing composite if it exists.
			if(this.profileSelectionComp!=null && !this.profileSelectionComp.isDisposed()) {
				this.profileSelectionComp.dispose();
			}
			
			// Create the composite and configure it.
			this.profileSelectionComp = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			this.profileSelectionComp.setLayout(gridLayout);
			this.profileSelectionComp.setLayoutData(new GridData());
			this.profileSelectionComp.setBackground(bgColor);
			
			// Create the composite that will hold the column headings, the
			// profile set names, and the profile name combos. Its layout will
			// consist of two columns, where the left column holds the column heading
			// and the profile set names, and the right column holds the profile
			// combos.
			Composite profilesetsComp = new Composite(this.profileSelectionComp, SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			profilesetsComp.setLayout(gridLayout);
			profilesetsComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			profilesetsComp.setBackground(bgColor);
			
			// Create the "Profile Set:" and "Profile:" label headings.
			Label profileSetLabel = new Label(profilesetsComp, SWT.NONE);
			profileSetLabel.setText(LABEL_PROFILE_SET);
			profileSetLabel.setBackground(bgColor);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.CENTER;
			profileSetLabel.setLayoutData(gridData);
			profileSetLabel.setFont(JFaceResources.getBannerFont());
			
			Label profileLabel = new Label(profilesetsComp, SWT.NONE);
			profileLabel.setText(LABEL_PROFILE);
			profileLabel.setBackground(bgColor);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.CENTER;
			profileLabel.setLayoutData(gridData);
			profileLabel.setFont(JFaceResources.getBannerFont());
			
			Color errorColor = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
			
			// Create a composite combo for each profile set reference. If there
			// is profile set content that cannot be acquired, detect
			// that and produce a tangential error.
			String profileSetName = null;
			ProfileSetContext psContext = null;
			boolean psContextValid = false;
			boolean allProfileSetsAvailable = true;
			while(psIter.hasNext()) {
				profileSetName = (String)psIter.next();
				
				psContext = this.getProfileSetContext(profileSetName);
				psContextValid = false;
				
				try {
					psContext.open();
					psContextValid = true;
				} catch(DoesNotExistException e) {
					// it's ok to ignore this
				} catch(WrappedRuntimeException e) {
					// it's ok to ignore this
				}
				// A set that cannot be opened gets an error row and no combo, so it is never
				// applied and never entered in psComboWidgetMap.
				if(psContext==null || !psContextValid) {
					// Couldn't create or acquire a handle to the
					// profile set, so produce an error of sorts.
					Label noPSLabel = new Label(profilesetsComp, SWT.NONE);
					noPSLabel.setText(new StringBuffer().append(
							Messages.getString("AppliedProfilesView.Unable_to_open_profile_set__9")) //$NON-NLS-1$
														 .append(" ") //$NON-NLS-1$
														 .append(profileSetName).toString()); //$NON-NLS-1$
					noPSLabel.setBackground(bgColor);
					noPSLabel.setForeground(errorColor);
					gridData = new GridData();
					// Spanning both columns keeps the two-column grid aligned when a set has no
					// combo.
					gridData.horizontalSpan = 2;
					noPSLabel.setLayoutData(gridData);
					allProfileSetsAvailable = false;
				} else {
					// Create the profile set name label and the first level
					// combo for profile selection.
					Label profileSetNameLabel = new Label(profilesetsComp, SWT.NONE);
					profileSetNameLabel.setText(new StringBuffer().append(profileSetName)
																  .append("   ").toString()); //$NON-NLS-1$
					profileSetNameLabel.setBackground(bgColor);
					
					// Create the combo and configure it.
					Combo profileSelectionCombo = new Combo(profilesetsComp, SWT.READ_ONLY);
					Iterator profileIter = psContext.getEditableProfileSet().getProfileSet().getProfiles();
					ArrayList profileNames = new ArrayList();
					while(profileIter.hasNext()) {
						Profile p = (Profile)profileIter.next();
						String pName = ((NamedObject)p).getName();
						// "Default" is kept out of the sorted list and always added first, so
						// index 0 means Default in every profile combo. select(0) is therefore
						// used as "reset to Default" throughout.
						if(!pName.equals("Default")) {
							profileNames.add(((NamedObject)p).getName());
						}
					}
					Collections.sort(profileNames, new CaseInsensitiveStringComparator());
					profileSelectionCombo.add("Default");
					Iterator j = profileNames.iterator();
					while(j.hasNext()) {
						String profileName = (String)j.next();
						profileSelectionCombo.add(profileName);
					}
					profileSelectionCombo.select(0);
					// The map is keyed by the name as the model references it. The combo's data
					// holds the name taken from the profile set itself, and applyProfiles passes
					// that data name to the model.
					this.psComboWidgetMap.put(profileSetName, profileSelectionCombo);
					profileSelectionCombo.setData(
						((NamedObject)psContext.getEditableProfileSet().getProfileSet()).getName());
					
					// Changing a profile enables "Apply" and clears the selected combination.
					profileSelectionCombo.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// A manual change no longer matches a named combination, so the
								// combination selection is cleared. applyExistingCombination then
								// sees index -1 and does nothing.
								applyButton.setEnabled(true);
								existingCombosCombo.deselectAll();
							}	
						});
					
				}
			} // while(psIter.hasNext()).
			
			// Create a composite on which an "Apply" button will reside.
			Composite applyButtonComp = new Composite(this.profileSelectionComp, SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			applyButtonComp.setLayout(gridLayout);
			applyButtonComp.setLayoutData(new GridData());
			applyButtonComp.setBackground(bgColor);
			// An empty label above the button, as a spacer.
			new Label(applyButtonComp, SWT.NONE);
			this.applyButton = new Button(applyButtonComp, SWT.NONE);
			this.applyButton.setText(Messages.getString("AppliedProfilesView.Apply_11")); //$NON-NLS-1$
			// Apply starts disabled and is enabled only by changing a profile.
			this.applyButton.setEnabled(false);
			this.applyButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						applyProfiles();
					}
				});
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
			gridData.widthHint = 75;
			this.applyButton.setLayoutData(gridData);

			return(allProfileSetsAvailable);
		}
		
		// Applies the profile settings for this model.
		final void applyProfiles() {
			if(DesignerContext.getInstance().isDebuggingOption(APPLIED_PROFILES_TRACING)) {
				DesignerContext.getInstance().debugOut(new StringBuffer().append(Messages.getString("AppliedProfilesView.Applying_profiles_to_model")) //$NON-NLS-1$
																		 .append(" ") //$NON-NLS-1$
																		 .append(modelContext.getModelID()).toString()); //$NON-NLS-1$
			}
			// Clear all existing profiles from the model
			this.modelContext.clearProfiles();
			
			// Walk through the profile combo widget list.
			String psName = null;
			Combo curProfileCombo = null;
			Iterator i = this.psComboWidgetMap.values().iterator();
			while(i.hasNext()) {
				curProfileCombo = (Combo)i.next();
				psName = (String)curProfileCombo.getData();
				// Combos with no selection contribute nothing to the model.
				if(curProfileCombo.getSelectionIndex()>-1) {
					// There is a current selection.
					String selectedProfile = curProfileCombo.getItem(curProfileCombo.getSelectionIndex());
					this.modelContext.addSelectedProfile(psName, selectedProfile);
					if(DesignerContext.getInstance().isDebuggingOption(APPLIED_PROFILES_TRACING)) {
						DesignerContext.getInstance().debugOut(new StringBuffer().append("-- ") //$NON-NLS-1$
																				 .append(Messages.getString("AppliedProfilesView.profileset_profile_applied")) //$NON-NLS-1$
																				 .append(" ")//$NON-NLS-1$
																				 .append(psName)
																				 .append(":") //$NON-NLS-1$
																				 .append(selectedProfile).toString()); //$NON-NLS-1$
					}
				}
			}
			
			// Set the profiling mode for the model context based on
			// whether or not there are selected profiles. 
			Map selectedProfiles = this.modelContext.getSelectedProfiles();
			// Profiling is switched on only when the model reports at least one selected profile.
			this.modelContext.setProfilingActive(!selectedProfiles.isEmpty());

			// Inform the model context that an update is required.
			try {
				// A GenerationException is reported, and the Apply button is left enabled for another try.
				this.modelContext.updateAndNotify();
			} catch(GenerationException e) {
				MessageDialog.openError(DesignerUIPlugin.getActiveWorkbenchShell(), view.getTitle(), e.getMessage());
				this.applyButton.setEnabled(true);
				return;
			}
			
			// Disable (gray) the "Apply" button.
			this.applyButton.setEnabled(false);
		}
		
		// Applies the an existing combination on the profile settings for this model.
		final void applyExistingCombination() {
			int selectedComboIndex = this.existingCombosCombo.getSelectionIndex();
			// No combination is selected, for example after a manual profile change, so there is
			// nothing to apply.
			if(selectedComboIndex < 0) return;
			String selectedCombo = this.existingCombosCombo.getItem(selectedComboIndex);
			Iterator psIter = this.psComboWidgetMap.keySet().iterator();
			String psName = null;
			Combo profileCombo = null;
			// The "Default" entry resets every set to its Default profile.
			if(selectedCombo.equals("Default")) { 
				while(psIter.hasNext()) {
					psName = (String)psIter.next();
					profileCombo = (Combo)this.psComboWidgetMap.get(psName);
					profileCombo.select(0);
				}
			} else {
				HashMap combo = this.comboUtil.getCombination(selectedCombo);
				while(psIter.hasNext()) {
					psName = (String)psIter.next();
					profileCombo = (Combo)this.psComboWidgetMap.get(psName);
					// Sets not named in the combination go back to Default. If a stored profile no
					// longer exists, indexOf gives -1, and SWT ignores an out-of-range select, so
					// that combo keeps its current selection.
					if(combo.containsKey(psName)) {
						String profileName = (String)combo.get(psName);
						profileCombo.select(profileCombo.indexOf(profileName));
					} else {
						profileCombo.select(0);
					}
				}
			}
			// Choosing a combination applies it to the model at once, with no press of Apply.
			this.applyProfiles();
		}
		
		public ModelContext getModelContext() {
			return(this.modelContext);
		}
		
		/**
		 * Widgets are rebuilt by drawAppliedProfilesView, so selections are captured first and
		 * restored by profile set name afterwards. They are kept as combo indices rather than
		 * profile names. If a set's profiles change, the same index can land on a different
		 * profile: saved index 2 of [Default, A, B] becomes C in [Default, A, C].
		 */
		public void update(Observable o, Object arg) {
			// If the object is a String and it equals "builders", then 
			// re-create the applied profiles view. The "builders" message 
			// is generated by a Model when there is a change to its 
			// builders. The current selections are kept across the redraw.
			HashMap profileSettings = new HashMap();
			boolean isApplyEnabled = false;
			int existingComboSelection = -1;
			// applyButton and existingCombosCombo exist only when the last draw found profile set
			// references, so they are read only then.
			if(this.isProfiled) {
				String profileSetName = null;
				Combo curCombo = null;
				Iterator i = this.psComboWidgetMap.keySet().iterator();
				while(i.hasNext()) {
					profileSetName = (String)i.next();
					curCombo = (Combo)this.psComboWidgetMap.get(profileSetName);
					// Combos may already be disposed, for example after the page content was
					// cleared.
					if(!curCombo.isDisposed()) {
						Integer curProfile = new Integer(curCombo.getSelectionIndex());
						profileSettings.put(profileSetName, curProfile);
					}
				}
				if(!this.applyButton.isDisposed()) {
					isApplyEnabled = this.applyButton.getEnabled();
				}
				if(!this.existingCombosCombo.isDisposed()) {
					existingComboSelection = this.existingCombosCombo.getSelectionIndex();
				}
			}
				
			// A deleted profile set only releases its context; the view is not redrawn for it.
			if(arg instanceof String && ((String)arg).equals("builders")) {
				this.drawAppliedProfilesView();
			} else if (arg instanceof ProfileSetContext.ProfileSetPersistedEvent) {
				this.drawAppliedProfilesView();
			} else if(arg instanceof ProfileSetContext.ProfileSetDeletedEvent) {
				// Remove ProfileSetContext from the list of associated 
				// ProfileSetContexts and release it.
				releaseProfileSetContext(((ProfileSetContext.ProfileSetDeletedEvent)arg).id);
			} else {
				// Ignore other messages.
				return;
			}
			String profileSetName = null;
			Combo curCombo = null;
			Integer curProfile = null;
			Iterator i = this.psComboWidgetMap.keySet().iterator();
			while(i.hasNext()) {
				profileSetName = (String)i.next();
				curCombo = (Combo)this.psComboWidgetMap.get(profileSetName);
				curProfile = (Integer)profileSettings.get(profileSetName);
				// Sets that had no captured selection keep the Default chosen during the redraw.
				if(curProfile!=null) curCombo.select(curProfile.intValue());
			}
			
			if(this.applyButton!=null && !this.applyButton.isDisposed()) {
				this.applyButton.setEnabled(isApplyEnabled);
			}
			
			// -1 means nothing was selected before the redraw, which leaves the current selection
			// in place.
			if(existingComboSelection>-1 && this.existingCombosCombo!=null && !this.existingCombosCombo.isDisposed()) {
				this.existingCombosCombo.select(existingComboSelection);
			}
		}
		/**
		 * Contexts are cached per page by profile set name, and the page observes each one it
		 * fetches. Every context taken from the pool must later be released through
		 * releaseProfileSetContext, releaseUnusedReferences or releaseAllProfileSetContexts.
		 */
		private ProfileSetContext getProfileSetContext(String psName) {
			ProfileSetContext psContext = null;
			
			// Try to fetch the ProfileSetContext from the psContextMap.
			psContext = (ProfileSetContext)this.psContextMap.get(psName);
			if(psContext==null) {
				// The ProfileSetContext does not exist in the psContextMap,
				// so retrieve one from the pool.
				IProject project = ConfigurationProperties.getInstance().getCurrentProject();
				psContext = ProfileSetContextManager.getInstance().getContext(project, psName);
				psContext.addObserver(this);
				this.psContextMap.put(psName, psContext);
			}
			return(psContext);
		}
		
		private void releaseProfileSetContext(String psName) {
			ProfileSetContext psContext = (ProfileSetContext)this.psContextMap.get(psName);
			if(psContext!=null) {
				psContext.deleteObserver(this);
				ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psName);
				this.psContextMap.remove(psName);
			}
		}
		
		private void releaseUnusedReferences(Collection modelPSets) {
		    // The key set is copied so that entries can be removed from psContextMap while
		    // iterating the names to release.
		    Set tempPSNames = new HashSet(this.psContextMap.keySet());
		    Iterator psIter = modelPSets.iterator();
		    while(psIter.hasNext()) {
		        tempPSNames.remove(((String)psIter.next()));
		    }
		    Iterator it = tempPSNames.iterator();
		    while (it.hasNext()) {
		        String psToRelease = (String) it.next();
				ProfileSetContext psContext = (ProfileSetContext)this.psContextMap.get(psToRelease);
		        psContext.deleteObserver(this);
		        ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psToRelease);
				this.psContextMap.remove(psToRelease);
		    }
		}
		
		public void releaseAllProfileSetContexts() {
			// Keys are only read during iteration; the map is cleared afterwards, which avoids
			// removing entries mid-iteration.
			Iterator psIter = this.psContextMap.keySet().iterator();
			
			// Iterate over all the values in the psContextMap and
			// release all the associated ProfileSetContexts.
			while(psIter.hasNext()) {
				String psName = (String)psIter.next();
				ProfileSetContext psContext = (ProfileSetContext)this.psContextMap.get(psName);
				if(psContext!=null) {
					psContext.deleteObserver(this);
					ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psName);
				}
			}
			this.psContextMap.clear();
		}
		
		/**
		 * Disposal releases the pooled profile set contexts and stops observing the shared model
		 * context registered in the constructor.
		 */
		public void dispose() {
			super.dispose();
			this.releaseAllProfileSetContexts();
			modelContext.deleteObserver(this);
		}
		
		private void disableViewControls() {
		    this.existingCombosCombo.setEnabled(false);
		    this.manageCombosButton.setEnabled(false);
		    Iterator psIter = this.psComboWidgetMap.keySet().iterator();
		    Combo combo = null;
		    while (psIter.hasNext()) {
		        String psName = (String) psIter.next();
		        combo = (Combo) this.psComboWidgetMap.get(psName);
		        if (combo != null) {
		            combo.setEnabled(false);
		        }
		    }
		    if (this.cantApplyProfilesLabel != null && (!this.cantApplyProfilesLabel.isDisposed())) {
		        this.cantApplyProfilesLabel.setText(Messages.getString("AppliedProfilesView.Profiles_cannot_be_applied_unless_all_referenced_profile_sets_are_available._12")); //$NON-NLS-1$
		        // The warning is wrapped at the same 420-pixel width as the introductory text.
		        Point pt = this.cantApplyProfilesLabel.computeSize(420, SWT.DEFAULT);
		        GridData gd = (GridData)this.cantApplyProfilesLabel.getLayoutData();
		        gd.widthHint = pt.x;
		        gd.heightHint = pt.y;
		        this.cantApplyProfilesLabel.setLayoutData(gd);
		    }
		}
	}
	
	// A class that implements a default page. This is shown when the user is
	// looking at non-model editors and views.
	private static class DefaultAppliedProfilePage extends Page implements IPageBookViewPage
	{
		Composite comp = null;
		
		private final AppliedProfilesView view;

		private DefaultAppliedProfilePage(AppliedProfilesView v) {
			super();
			this.view = v;
		}
		
		public void createControl(Composite parent) {
			this.comp = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			this.comp.setLayout(layout);
			this.comp.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			Label l = new Label(this.comp, SWT.NONE);
			l.setText(Messages.getString("AppliedProfilesView.This_view_has_content_only_when_a_model_is_open_in_the_Model_Editor._13")); //$NON-NLS-1$
			l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
			Color textColor = parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
			l.setForeground(textColor);
		}
	
		public Control getControl() {
			return(this.comp);
		}
	
		public void setFocus() {
			this.comp.setFocus();
		}
	}
	
	// An interface to act upon to handle changes to the manage combinations
	// dialog.
	public interface ManageProfileCombinationsActionHandler {
	    /**
	     * Called with the added or modified combination name, or with null after a removal.
	     */
	    public void updateCombinations(String newComboName);
	}
	
	// The state handed to the manage combinations dialog.
	class ManageProfileCombinationsContext {
		HashMap profileSelections = new HashMap();
		String selectedAPCombo = null;
		HashMap sharedContextMap = null;
		AppliedProfilesComboUtil comboUtil = null;
		
		ManageProfileCombinationsContext(HashMap psComboWidgetMap,
			String selectedCombo,
			AppliedProfilesComboUtil comboUtil,
			HashMap psContextMap) {
			Iterator psIter = psComboWidgetMap.keySet().iterator();
			String profName = null;
			Combo profCombo = null;
			String psName = null;
			int selectedIndex;
			while(psIter.hasNext()) {
				psName = (String)psIter.next();
				profCombo = (Combo)psComboWidgetMap.get(psName);
				selectedIndex = profCombo.getSelectionIndex();
				// Every page combo is given a selection when built, so an index is expected here.
				profName = profCombo.getItem(selectedIndex);
				this.profileSelections.put(psName, profName);
			}
			this.selectedAPCombo = selectedCombo;
			this.comboUtil = comboUtil;
			this.sharedContextMap = psContextMap;
		}
	}
	
	// A secondary dialog to allow users to create and name combinations of profiles.
	static class ManageProfileCombinationsDialog extends Dialog
	{
		ManageProfileCombinationsContext mpContext = null;
		ManageProfileCombinationsActionHandler handler = null;
		HashMap profileSelectionMap = new HashMap();
		// A List to hold the existing combinations.
		List existingCombosList = null;
		// The "Add" / "Modify" and the "Remove" buttons.
		Button addButton = null;
		Button removeButton = null;
		// The dual-purpose combo to allow either the selection of an
		// existing combination, or the typing-in of a new name.
		Combo comboNameCombo = null;
		// The label on which messages are displayed.
		Label errorLabel = null;
		final String BUTTON_TEXT_ADD = Messages.getString("AppliedProfilesView.Add_14"); //$NON-NLS-1$
		final String BUTTON_TEXT_MODIFY = Messages.getString("AppliedProfilesView.Modify_15"); //$NON-NLS-1$
		
		private final AppliedProfilesView view;

		public ManageProfileCombinationsDialog(AppliedProfilesView v,
													Shell parentShell,
													ManageProfileCombinationsContext mpCont,
													ManageProfileCombinationsActionHandler h) {
			super(parentShell);
			this.view = v;
			this.mpContext = mpCont;
			this.handler = h;
		}
		
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.getString("AppliedProfilesView.Manage_Profile_Combinations_16")); //$NON-NLS-1$
		}
		
		protected Control createDialogArea(Composite parent) {
			Composite comp = (Composite)super.createDialogArea(parent);
			
			// Provide some introductory text.
			Label introText = new Label(comp, SWT.WRAP);
			introText.setText(
					new StringBuffer().append(
							Messages.getString("AppliedProfilesView.Create_named_combinations_of_profiles_by_17")) //$NON-NLS-1$
									  .append(" ") //$NON-NLS-1$
									  .append(Messages.getString("AppliedProfilesView.You_can_also_modify_an_existing_named_combination._19")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// The introductory text wraps at 375 pixels, and the label is fixed to that computed
			// size.
			Point pt = introText.computeSize(375, SWT.DEFAULT);
	        gd.widthHint = pt.x;
	        gd.heightHint = pt.y;
			introText.setLayoutData(gd);
			
			this.createProfileSelectionControls(comp);

			// Apply a horizontal separator.
			Label sep = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			sep.setLayoutData(gd);
			
			this.createComboManagementControls(comp);
			
			DesignerContext.getInstance().setHelpIDForControl(comp, "applied_profiles_view_manage_combinations"); //$NON-NLS-1$

			return(comp);
		}
		
		private void createProfileSelectionControls(Composite parent) {
			// Create the composite and configure it.
			Composite comp = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			comp.setLayout(gridLayout);
			comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridData gridData;
		
			// Create the "Profile Set:" and "Profile:" label headings.
			Label profileSetLabel = new Label(comp, SWT.NONE);
			profileSetLabel.setText(LABEL_PROFILE_SET);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.CENTER;
			profileSetLabel.setLayoutData(gridData);
			profileSetLabel.setFont(JFaceResources.getBannerFont());
			
			Label profileLabel = new Label(comp, SWT.NONE);
			profileLabel.setText(LABEL_PROFILE);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.CENTER;
			profileLabel.setLayoutData(gridData);
			profileLabel.setFont(JFaceResources.getBannerFont());
			
			// Get the list of profile set names referenced in the model.
			Iterator psIter = this.mpContext.profileSelections.keySet().iterator();
			
			// Create the widgets.
			String profileSetName = null;
			ProfileSetContext psContext = null;
			while(psIter.hasNext()) {
				profileSetName = (String)psIter.next();
				psContext = (ProfileSetContext)this.mpContext.sharedContextMap.get(profileSetName);
				// A missing context, or one without an editable profile set, gets an error row and
				// no entry in profileSelectionMap, so saved combinations leave that set out.
				if(psContext==null || psContext.getEditableProfileSet()==null) {
					Label noPSLabel = new Label(comp, SWT.NONE);
					noPSLabel.setText(new StringBuffer().append(
							Messages.getString("AppliedProfilesView.Unable_to_open_profile_set__20")) //$NON-NLS-1$
														 .append(" ") //$NON-NLS-1$
														 .append(profileSetName).toString()); //$NON-NLS-1$
					gridData = new GridData();
					gridData.horizontalSpan = 2;
					noPSLabel.setLayoutData(gridData);
				} else {
					Label profileSetNameLabel = new Label(comp, SWT.NONE);
					profileSetNameLabel.setText(profileSetName);
					
					// Create the combo and configure it.
					Combo profileSelectionCombo = new Combo(comp, SWT.READ_ONLY);
					Iterator profileIter = psContext.getEditableProfileSet().getProfileSet().getProfiles();
					ArrayList profileNames = new ArrayList();
					while(profileIter.hasNext()) {
						Profile p = (Profile)profileIter.next();
						String pName = ((NamedObject)p).getName();
						if(!pName.equals("Default")) {
							profileNames.add(((NamedObject)p).getName());
						}
					}
					Collections.sort(profileNames, new CaseInsensitiveStringComparator());
					profileSelectionCombo.add("Default");
					Iterator j = profileNames.iterator();
					while(j.hasNext()) {
						String profileName = (String)j.next();
						profileSelectionCombo.add(profileName);
					}
					String profileName = (String)this.mpContext.profileSelections.get(profileSetName);
					// The dialog starts from the profiles currently selected in the view.
					profileSelectionCombo.select(profileSelectionCombo.indexOf(profileName));
					this.profileSelectionMap.put(profileSetName, profileSelectionCombo);
				}
			} // while(psIter.hasNext()).
		}
		
		private void createComboManagementControls(Composite parent) {
			// Create the composite and configure it. This will hold only
			// the label and the name combo, and so it will have 2 columns.
			GridData gridData;
			Composite comp = new Composite(parent, SWT.NONE);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			comp.setLayout(gridLayout);
			comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			// Create the field label and combo for the name.
			Label comboNameLabel = new Label(comp, SWT.WRAP);
			comboNameLabel.setText(new StringBuffer().append(Messages.getString("AppliedProfilesView.Name__22")) //$NON-NLS-1$
											  .append(" ").toString()); //$NON-NLS-1$
			this.comboNameCombo = new Combo(comp, SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			this.comboNameCombo.setLayoutData(gridData);
			ArrayList existingCombos = new ArrayList();
			Iterator i = this.mpContext.comboUtil.getCombinationNames();
			while(i.hasNext()) {
				existingCombos.add((String)i.next());
			}
			Collections.sort(existingCombos, new CaseInsensitiveStringComparator());
			// The index counts positions in the sorted list, which matches the item order of
			// comboNameCombo.
			int index = 0;
			Iterator iter = existingCombos.iterator();
			String name = null;
			while(iter.hasNext()) {
				name = (String)iter.next();
				this.comboNameCombo.add(name);
				if(this.mpContext.selectedAPCombo!=null && 
					name.equals(this.mpContext.selectedAPCombo)) {
					this.comboNameCombo.select(index);
				}
				index++;
			}
			this.comboNameCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Picking an existing name switches to Modify and loads its profiles into the
					// dialog's combos only; the model is untouched.
					if(comboNameCombo.getSelectionIndex()>-1) {
						addButton.setText(BUTTON_TEXT_MODIFY);
						addButton.setEnabled(true);
						removeButton.setEnabled(true);
						applyExistingCombination();
					} else {
						addButton.setText(BUTTON_TEXT_ADD);
						addButton.setEnabled(false);
						removeButton.setEnabled(false);
					}
				}
			});
			this.comboNameCombo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// Clear the existing error label text.
						clearErrorLabel();
						
						// Checks run in order, and later ones override earlier ones. An existing
						// name turns on Modify, an empty new name disables Add, and then "Default"
						// in any letter case and any non-letter, non-digit character disable both
						// buttons. "my combo" is rejected for its space.
						String comboText = comboNameCombo.getText();
						if(mpContext.comboUtil.doesCombinationExist(comboText)) {
							addButton.setText(BUTTON_TEXT_MODIFY);
							addButton.setEnabled(true);
							removeButton.setEnabled(true);
						} else {
							addButton.setText(BUTTON_TEXT_ADD);
							addButton.setEnabled(comboText.length()>0);
							removeButton.setEnabled(false);
						}
						// The quoted name is prefixed to the localized message.
						if(comboText.equalsIgnoreCase("Default")) {
							setErrorLabel(new StringBuffer().append("'Default'").append(
									Messages.getString("AppliedProfilesView.may_not_be_used_as_a_combination_name._24")).toString()); //$NON-NLS-1$
							addButton.setEnabled(false);
							removeButton.setEnabled(false);
						}
						for(int i=0; i<comboText.length(); i++) {
							char c = comboText.charAt(i);
							if(!Character.isLetterOrDigit(c)) {
								setErrorLabel(Messages.getString("AppliedProfilesView.Only_alphanumerics_characters_may_be_used_in_combination_names._25")); //$NON-NLS-1$
								addButton.setEnabled(false);
								removeButton.setEnabled(false);
							}
						}
					}
				});
				
			// Create a composite on which the "Add/Modify" and "Remove"
			// buttons will sit. The composite will have 2 columns.
			Composite buttonComp = new Composite(parent, SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			buttonComp.setLayout(gridLayout);
			buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Create the "Add" button, giving it appropriate fixed dimensions. 
			this.addButton = new Button(buttonComp, SWT.PUSH);
			gridData = new GridData();
			gridData.widthHint = 75;
			this.addButton.setLayoutData(gridData);
			this.addButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						addCombination();
					}
				});
				
			this.removeButton = new Button(buttonComp, SWT.PUSH);
			this.removeButton.setText(Messages.getString("AppliedProfilesView.Remove_26")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.widthHint = 75;
			this.removeButton.setLayoutData(gridData);
			this.removeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						removeCombination();
					}
				});
			// The initial button state follows whether the view's selected combination was found
			// in the list.
			if(this.comboNameCombo.getSelectionIndex()>-1) {
				this.addButton.setText(BUTTON_TEXT_MODIFY);
				this.addButton.setEnabled(true);
				this.removeButton.setEnabled(true);
			} else {
				this.addButton.setText(BUTTON_TEXT_ADD);
				this.addButton.setEnabled(false);
				this.removeButton.setEnabled(false);
			}
			// The error label sits on the dialog area below the buttons, not inside the two-column
			// composites.
			this.errorLabel = new Label(parent, SWT.NONE);
			this.errorLabel.setText("");
			Color red = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
			this.errorLabel.setForeground(red);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			this.errorLabel.setLayoutData(gridData);
		}		
		
		final void addCombination() {
			AppliedProfilesComboUtil comboUtil = this.mpContext.comboUtil;
			String comboName = this.comboNameCombo.getText();
			// This is determined before saving, so a modified combination is not added to the name
			// list a second time.
			boolean isNewCombination = !comboUtil.doesCombinationExist(comboName);
			HashMap comboMap = new HashMap();
			Iterator profIter = this.profileSelectionMap.keySet().iterator();
			String psName = null;
			Combo selWidget = null;
			int selIndex;
			while(profIter.hasNext()) {
				psName = (String)profIter.next();
				selWidget = (Combo)this.profileSelectionMap.get(psName);
				selIndex = selWidget.getSelectionIndex();
				// Combos with no selection are left out of the saved combination.
				if(selIndex>-1) {
					comboMap.put(psName, selWidget.getItem(selIndex));
				}
			}
			// The combination is saved immediately; the dialog has no OK step to commit it.
			comboUtil.setCombination(comboName, comboMap);
			comboUtil.save();
			if(isNewCombination) {
				this.comboNameCombo.add(comboName);
			}
			this.comboNameCombo.select(this.comboNameCombo.indexOf(comboName));
			
			this.addButton.setText(BUTTON_TEXT_MODIFY);
			this.addButton.setEnabled(true);
			this.removeButton.setEnabled(true);
			// The view then repopulates its list, selects this name and applies it to the model.
			if(this.handler!=null) {
				this.handler.updateCombinations(comboName);
			}
		}
		
		final void removeCombination() {
			AppliedProfilesComboUtil comboUtil = this.mpContext.comboUtil;
			String comboName = this.comboNameCombo.getText();
			comboUtil.removeCombination(comboName);
			comboUtil.save();
			this.comboNameCombo.remove(comboName);
			this.comboNameCombo.clearSelection();
			
			this.addButton.setText(BUTTON_TEXT_ADD);
			this.addButton.setEnabled(false);
			this.removeButton.setEnabled(false);
			if(this.handler!=null) {
				// With null the view falls back to Default and applies it to the model.
				this.handler.updateCombinations(null);
			}
		}
		
		/**
		 * Unlike the view's version, this has no "Default" branch, because names equal to
		 * "Default" are refused, and it applies nothing to the model.
		 */
		final void applyExistingCombination() {
			int selectedComboIndex = this.comboNameCombo.getSelectionIndex();
			if(selectedComboIndex < 0) return;
			String selectedCombo = this.comboNameCombo.getItem(selectedComboIndex);
			Iterator psIter = this.profileSelectionMap.keySet().iterator();
			String psName = null;
			Combo profileCombo = null;
			HashMap combo = this.mpContext.comboUtil.getCombination(selectedCombo);
			while(psIter.hasNext()) {
				psName = (String)psIter.next();
				profileCombo = (Combo)this.profileSelectionMap.get(psName);
				if(combo.containsKey(psName)) {
					String profileName = (String)combo.get(psName);
					profileCombo.select(profileCombo.indexOf(profileName));
				} else {
					profileCombo.select(0);
				}
			}
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			this.createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		}
		
		/**
		 * Close is the only button; it is treated as cancel since every change has already been
		 * saved.
		 */
		protected void buttonPressed(int buttonId) {
			super.cancelPressed();
		}
		
		final void setErrorLabel(String msg) {
			if(this.errorLabel!=null) {
				this.errorLabel.setText(msg);
			}
		}
		
		final void clearErrorLabel() {
			if(this.errorLabel!=null) {
				this.errorLabel.setText("");
			}
		}
	}
	/**
	 * Properties are realized for the model of the last editor seen by isImportant before the
	 * current page takes focus.
	 */
	public void setFocus() {
	    if (this.modelEditor != null) {
	        ConfigurationProperties.getInstance().realizePropertiesForModel(this.modelEditor.getModelFile());
	    }		
		super.setFocus();
	}
}
