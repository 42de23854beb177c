/*
 * Runs a modal dialog in which a user binds a profileable entity to a profile set and one of that
 * set's entries, edits the entry's value for each profile in a tree, and then confirms or removes
 * the binding. createDialogArea fills the profile set combo first. loadProfileSet then acquires a
 * ProfileSetContext, fills the entry combo, copies the selected entry into a scratch entry named
 * by DUMMY_PROFILE_ENTRY_NAME, and places one inline editor per editable tree row over that
 * scratch entry. psContext is the shared state: every path that swaps it or ends the dialog
 * removes this dialog as observer and releases the context to ProfileSetContextManager. On OK,
 * editor values are copied into the real entry, the set is saved, and the chosen profile's value
 * is pushed to the entity before the action handler receives the selected names.
 */
package com.valvatia.designer.dialogs.profileenable;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.EditEntryDialogHandler;
import com.valvatia.designer.dialogs.profiles.EntryDialog;
import com.valvatia.designer.dialogs.profiles.NewProfile;
import com.valvatia.designer.dialogs.profiles.NewProfileDialogHandler;
import com.valvatia.designer.dialogs.profiles.NewProfilesetDialog;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.editors.profiles.ProfileContentProvider;
import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetAccess;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.ProfileSetContextManager;
import com.valvatia.designer.profiles.ProfilesetExistsException;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.CaseInsensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Registers as an Observer on psContext so that value recalculations in the context refresh the
 * tree and its inline editors.
 */
public class ProfileEnableDialog extends Dialog implements Observer {

  // Properties
  private static final String BUTTON_TEXT_CREATE_PROFILESET = Messages.getString("ProfileEnableDialog.Create_Profile_Set_Label"); //$NON-NLS-1$
  private static final String BUTTON_TEXT_CREATE_ENTRY       = Messages.getString("ProfileEnableDialog.Create_Entry_Label"); //$NON-NLS-1$
  private static final String BUTTON_TEXT_MODIFY_ENTRY       = Messages.getString("ProfileEnableDialog.Modify_Entry_Label"); //$NON-NLS-1$
  private static final String BUTTON_TEXT_CREATE_PROFILE     = Messages.getString("ProfileEnableDialog.Create_Profile_Label"); //$NON-NLS-1$

  /**
   * The context for the profile set selected in the combo. It comes from ProfileSetContextManager,
   * or is built directly for a newly generated set. Whoever replaces it or nulls it must first
   * call deleteObserver(this) and releaseContext.
   */
  ProfileSetContext psContext;
  /**
   * True when psContext had no pending save at the moment this dialog took it. While this holds,
   * the cleanup paths may clear needsSave again after scratch edits, so no save is left pending
   * that the user never asked for.
   */
  boolean           contextWasClean  = true;
  ProfileEnableDialogContext pEnableContext;
  ProfileSetAccess psAccess;

  /**
   * True once addProfileSets has placed a generated, not-yet-existing set name at index 0 of the
   * set combo; loadProfileSet creates that set in memory when index 0 is chosen.
   */
  boolean usingGeneratedPSName     = false;
  /**
   * True while the entry combo's first item is an entry named generatedEntryName that exists only
   * in the in-memory set. generatedEntryName is set to "" once a real entry replaces it, so the
   * checks below also test length() > 0.
   */
  boolean usingGeneratedEntryName  = false;
  String generatedEntryName        = null;
  /**
   * Set by the constructor only when the connection already names both a set and an entry. It
   * decides whether a generated entry is proposed and whether Remove Profiling is enabled.
   */
  boolean isProfiled               = false;
  /**
   * The names the entity was bound to when the dialog opened; loadProfileSet reselects
   * originalProfileEntryName whenever the user returns to originalProfileSetName.
   */
  String originalProfileSetName    = null;
  String originalProfileEntryName  = null;

  // Widgets
  Composite         profileEnableComposite;
  Group             profileSetGroup;
  Combo             profileSetCombo;
  Button            createProfileSetBtn;
  Label generatedProfileSetLabel;

  Group             profileEntryGroup;
  Combo             profileEntryCombo;
  Button            createProfileEntryBtn;
  Button            modifyProfileEntryBtn;
  Label generatedEntryNameLabel;

  Button            createProfileBtn;
  TreeViewer   profileValuesTable;
  Button            removeProfilingBtn;

  private static final String PS_CANT_SAVE                  = Messages.getString("ProfileEnableDialog.Profile_Set_could_not_be_saved"); //$NON-NLS-1$
  private static final String PS_GENERATED_DESC             = Messages.getString("ProfileEnableDialog.Generated_profile_set_for_model"); //$NON-NLS-1$
  private static final String PS_OUT_OF_SYNC                = Messages.getString("ProfileEnableDialog.Profile_set_out_of_sync"); //$NON-NLS-1$
  private static final String CANT_UPDATE_NAVIGATOR         = Messages.getString("ProfileEnableDialog.Refresh_navigator_exception"); //$NON-NLS-1$
  /**
   * Scratch entry that mirrors the selected entry. The tree's label provider, editors and focus
   * adapters read and write only this entry; saveProfileSet and restorePSOriginalCondition remove
   * it so it is never persisted.
   */
  private static final String DUMMY_PROFILE_ENTRY_NAME      = "DUMMYXYZZYENTRY";

  /**
   * Snapshot of editor values taken before the entry or profile dialogs open. setDummyProfileEntry
   * reapplies it only when the set and entry names still match.
   */
  ProfileValueTableSavedState valueTableSavedState  =  null;
  /**
   * Maps profile name to the SWT Control placed over that profile's value cell. For combo editors
   * that Control is the CCombo. The map may hold null for UI types that get no editor.
   */
  HashMap cellEditorsMap = new HashMap();
  /**
   * Debug option key checked before each trace message.
   */
  public static final String PROFILE_ENABLE_TRACE    = "profiles/enablement/trace"; //$NON-NLS-1$

  /**
   * Callback for the dialog's outcome. okPressed passes the selected set and entry names; Remove
   * Profiling passes null for both.
   */
  public interface ActionHandler {
    public void ok(String profileSetName, String entryName);
    public void cancel();
  }

  /**
   * isProfiled is derived here, before any widgets exist, so createProfileEntryControlGroup and
   * createButtonsForButtonBar can read it. Example: names "Web" and "" leave it false, because
   * both must be non-empty.
   */
  public ProfileEnableDialog(Shell parentShell,ProfileEnableDialogContext connection) {
    super(parentShell);
    // Resizable and application-modal, so other workbench windows are blocked until the dialog is
    // closed.
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
    pEnableContext = connection;
    if (connection.profileSetName != null && connection.profileSetName.length() > 0 &&
        connection.profileEntryName != null && connection.profileEntryName.length() > 0)
    {
      isProfiled = true;
      originalProfileSetName = connection.profileSetName;
      originalProfileEntryName = connection.profileEntryName;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText(Messages.getString("ProfileEnableDialog.Profile_Input_Window_Label")); //$NON-NLS-1$
  }



  /**
   * Builds the three groups top to bottom and then calls loadProfileSet, which needs every combo,
   * button and the tree to exist already. The shared help ID is attached to the outer composite.
   */
  protected Control createDialogArea(Composite parent) {
    profileEnableComposite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 2;
    gridLayout.marginWidth = 2;
    profileEnableComposite.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    profileEnableComposite.setLayoutData(gridData);

    Label introText = new Label(profileEnableComposite,SWT.WRAP);
    introText.setText(Messages.getString("ProfileEnableDialog.Intro_text")); //$NON-NLS-1$

    // The set group must come first. Its addProfileSets call selects the initial set and may set
    // usingGeneratedPSName, and both of these are read when the entry group and loadProfileSet
    // run.
    createProfileSetControlGroup(profileEnableComposite);
    createProfileEntryControlGroup(profileEnableComposite);
    createProfileValueControlGroup(profileEnableComposite);
    loadProfileSet();

    DesignerContext.getInstance().setHelpIDForControl(profileEnableComposite,"profile_enable_dialog"); //$NON-NLS-1$

    return parent;
  }


  /**
   * Lays out a three-column row: label, set combo, create button. It adds a second row for the
   * generated-name note only if addProfileSets has just chosen a generated name.
   */
  private void createProfileSetControlGroup(Composite parent) {
    profileSetGroup = new Group(parent,SWT.SHADOW_ETCHED_IN);
    profileSetGroup.setText(Messages.getString("ProfileEnableDialog.Profile_Set")); //$NON-NLS-1$
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    gridLayout.marginHeight = 2;
    gridLayout.marginWidth = 2;
    profileSetGroup.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    profileSetGroup.setLayoutData(gridData);

    Label profileSetLabel = new Label(profileSetGroup,SWT.NONE);
    profileSetLabel.setText(Messages.getString("ProfileEnableDialog.Profile_Set_Name")); //$NON-NLS-1$
    gridData = new GridData();
    gridData.horizontalIndent = 10;
    profileSetLabel.setLayoutData(gridData);

    // READ_ONLY means the user can only pick existing items; any new set name enters the combo
    // through addProfileSets.
    profileSetCombo = new Combo(profileSetGroup,SWT.DROP_DOWN | SWT.READ_ONLY);
    gridData = new GridData();
    profileSetCombo.setLayoutData(gridData);
    // Populating here, rather than in loadProfileSet, lets the generated-name flag decide below
    // whether the note label is created.
    addProfileSets(pEnableContext.getModelContext().getGenContainer(), pEnableContext.getProfileSetName());

    // A new selection reloads everything. loadProfileSet returns early when the chosen name equals
    // the open context's ID.
    profileSetCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        loadProfileSet();
      }
    });

    createProfileSetBtn = new Button(profileSetGroup,SWT.NONE);
    createProfileSetBtn.setText(BUTTON_TEXT_CREATE_PROFILESET);
    createProfileSetBtn.addSelectionListener(new CreateProfileSetListener(this));

    // The unnamed empty label fills the first column, so the note sits under the combo in the
    // three-column grid.
    if (usingGeneratedPSName) {
      new Label(profileSetGroup,SWT.NONE);
      generatedProfileSetLabel = new Label(profileSetGroup, SWT.NONE);
      generatedProfileSetLabel.setText(Messages.getString("ProfileEnableDialog.Generated_Profile_Set_Label")); //$NON-NLS-1$
      showGeneratedPSLabel(true);
    }
  }


  /**
   * Lays out a four-column row: label, entry combo, Create and Modify. Both buttons start
   * disabled. loadProfileSet enables Create, and Modify is enabled only when a real, non-generated
   * entry is selected.
   */
  private void createProfileEntryControlGroup(Composite parent) {
    profileEntryGroup = new Group(parent,SWT.SHADOW_ETCHED_IN);
    profileEntryGroup.setText(Messages.getString("ProfileEnableDialog.Profile_Entries")); //$NON-NLS-1$
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    gridLayout.marginHeight = 2;
    gridLayout.marginWidth = 2;
    profileEntryGroup.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    profileEntryGroup.setLayoutData(gridData);

    Label profileEntryLabel = new Label(profileEntryGroup,SWT.NONE);
    profileEntryLabel.setText(Messages.getString("ProfileEnableDialog.Profile_Entry_Name")); //$NON-NLS-1$
    gridData = new GridData();
    gridData.horizontalIndent = 10;
    profileEntryLabel.setLayoutData(gridData);

    profileEntryCombo = new Combo(profileEntryGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
    profileEntryCombo.addSelectionListener(new ProfileEntrySelectionListener(this));

    createProfileEntryBtn = new Button(profileEntryGroup,SWT.NONE);
    createProfileEntryBtn.setText(BUTTON_TEXT_CREATE_ENTRY);
    // Stays disabled until loadProfileSet has a context into which a new entry can be added.
    createProfileEntryBtn.setEnabled(false);
    createProfileEntryBtn.addSelectionListener(new CreateProfileEntryListener(this));

    modifyProfileEntryBtn = new Button(profileEntryGroup,SWT.NONE);
    modifyProfileEntryBtn.setText(BUTTON_TEXT_MODIFY_ENTRY);
    modifyProfileEntryBtn.setEnabled(false);
    modifyProfileEntryBtn.addSelectionListener(new ModifyProfileEntryListener(this));

    // For an entity that is not yet profiled, a generated entry will be proposed, so the note is
    // created now. Otherwise showGeneratedEntryLabel creates it lazily if needed.
    if (!isProfiled) {
      new Label(profileEntryGroup,SWT.NONE);
      generatedEntryNameLabel = new Label(profileEntryGroup, SWT.NONE);
      generatedEntryNameLabel.setText(Messages.getString("ProfileEnableDialog.Generated_entry_Label")); //$NON-NLS-1$
      showGeneratedEntryLabel(true);
    }
  }


  /**
   * Holds the Create Profile button and the value tree; the button stays disabled until
   * loadProfileSet has opened a set.
   */
  private void createProfileValueControlGroup(Composite parent) {
    Group profileGroup = new Group(profileEnableComposite,SWT.SHADOW_ETCHED_IN);
    profileGroup.setText(Messages.getString("ProfileEnableDialog.Profiles")); //$NON-NLS-1$
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 2;
    gridLayout.marginWidth = 2;
    profileGroup.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    profileGroup.setLayoutData(gridData);

    createProfileBtn = new Button(profileGroup,SWT.NONE);
    createProfileBtn.setText(BUTTON_TEXT_CREATE_PROFILE);

    createProfileBtn.setEnabled(false);

    // The snapshot is taken first. restorePSOriginalCondition(true) records the editor values,
    // then strips the scratch and generated entries so the new-profile dialog works on the real
    // set. NewProfileActionHandler rebuilds them afterwards.
    createProfileBtn.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          restorePSOriginalCondition(true);
          NewProfile newProfileDialog = new NewProfile(getShell(),
              psContext,
              new NewProfileActionHandler(psContext));
          newProfileDialog.open();
        }
    });

    //Create the tableTreeViewer with the table tree
    profileValuesTable = new TreeViewer(new ProfileValueTableControl(this,profileGroup));
    // Gives the tree an initial pixel size; the GridData set on the tree decides how it fills the
    // group afterwards.
    profileValuesTable.getTree().setSize(800,100);

  }

  /**
   * Order matters. Editor values go into the real entry first, then the set is saved, which also
   * removes the scratch entry. Only after a successful save is the entity updated and the handler
   * told. A failed save returns early, so the dialog stays open and psContext stays held.
   */
  @Override
  protected void okPressed() {
    //Save the profile values that were changed in the UI.
    //Keep track of whether any at all changed.
    if (DesignerContext.getInstance().isDebuggingOption(PROFILE_ENABLE_TRACE))
        DesignerContext.getInstance().debugOut(Messages.getString("ProfileEnableDialog.Profile_Input_Dialog_OK_Pressed")); //$NON-NLS-1$
  	// Writes into the entry selected in the combo, not the scratch entry, so the save below
  	// persists what the user typed.
  	boolean valuesChanged = updateProfileValues();

    // saveProfileSet returns false for a read-only or otherwise unsaveable set, and for a conflict
    // the user declines to overwrite.
    boolean success = saveProfileSet(valuesChanged);
    if (!success) return;

        /*
         * Getting the default profile value from the selected one to be applied.
         * The Action Handler will usually handle setting/saving data to the object from the
         * profile value selected here.
         * The default profile is used as a backup position here.
         * Find the correct profile name to use from the profiles selected on the model.
        */
        ProfileSet profileSet = psContext.getEditableProfileSet().getProfileSet();
        // The default profile is the fallback. If the model's selected-profiles map, keyed by set
        // name, has an entry for this set, that profile wins. Example: map {"Web" -> "Prod"} with
        // set "Web" applies profile "Prod".
        Profile appliedProfile = profileSet.getDefaultProfile();
        Map appliedProfiles = pEnableContext.getModelContext().getSelectedProfiles();
        for (Iterator i = appliedProfiles.keySet().iterator(); i.hasNext();)
        {
        	String psName = (String)i.next();
        	if (psName.equals(profileSet.getName()))
        	{
        		appliedProfile = profileSet.getProfile((String)appliedProfiles.get(psName));
        		break;
        	}
        }

        // A null value leaves the entity's object unchanged; otherwise the entity receives the
        // applied profile's string data for the selected entry.
        ProfileValue profileValue = appliedProfile.getValue(getProfileEntryName());
        if (profileValue != null)
            pEnableContext.getProfileableEntity().setObject(profileValue.getData());

        // Read after the save because saveProfileSet does not change either combo's selection.
        int psSelection = profileSetCombo.getSelectionIndex();
        int peSelection = profileEntryCombo.getSelectionIndex();
        pEnableContext.getActionHandler().ok(profileSetCombo.getItem(psSelection), profileEntryCombo.getItem(peSelection));
    if (DesignerContext.getInstance().isDebuggingOption(PROFILE_ENABLE_TRACE))
        DesignerContext.getInstance().debugOut(Messages.getString("ProfileEnableDialog.profileset_profile_applied") + " " + profileSetCombo.getItem(psSelection) +":"+profileEntryCombo.getItem(peSelection)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // The reference is released before super.okPressed. That close path calls doCancelAction
    // again, which then finds psContext null and does not release it a second time.
    if (psContext != null)
    {
    	psContext.deleteObserver(this);
    	ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psContext.getID());
    	psContext = null;
    }

    super.okPressed();
  }

  /**
   * Cancel runs the shared cleanup first, while psContext is still held, and then lets the base
   * class close the dialog.
   */
  @Override
  protected void cancelPressed() {
	  doCancelAction();
	  super.cancelPressed();
  }

  /**
   * Closing from the window frame also runs the cleanup. psContext is nulled on release, so a
   * close reached through Cancel or OK does not release twice.
   */
  @Override
  public boolean close()
  {
	  doCancelAction();
	  return super.close();
  }

  /**
   * When oneReference reports that other holders share this context, the in-memory set they see is
   * stripped of the scratch and generated entries and its needsSave flag restored. In every case
   * this dialog stops observing and drops its reference, and the handler's cancel is invoked.
   */
  private void doCancelAction()
  {
    if (psContext != null)
    {
      if (!ProfileSetContextManager.getInstance().oneReference(psContext.getProject(), psContext.getID()))
      {
    	  restorePSOriginalCondition(false);
      }
      psContext.deleteObserver(this);
      ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psContext.getID());
      psContext = null;
    }
    pEnableContext.getActionHandler().cancel();
  }

  /**
   * Returns true after a save or a no-op with workbench refresh. It returns false after a reported
   * WrappedRuntimeException, or whatever handleProfilesetChangedException decides for a concurrent
   * change. psChanged comes from the caller; a generated entry that is still selected forces it to
   * true.
   */
  private boolean saveProfileSet(boolean psChanged)
  {
    if (DesignerContext.getInstance().isDebuggingOption(PROFILE_ENABLE_TRACE))
        DesignerContext.getInstance().debugOut(Messages.getString("ProfileEnableDialog.saving_profileset") + " "+psContext.getID()); //$NON-NLS-1$ //$NON-NLS-2$
    // With no context there is nothing to save and the result is false.
    if (psContext != null)
    {
      try
      {
        //remove the dummy entry that is used for editing purposes
        psContext.getEditableProfileSet().removeEntry(DUMMY_PROFILE_ENTRY_NAME);
        // A selected generated entry exists only in memory, so the set must be written even if no
        // value changed. An unselected generated entry is removed instead, so it is never
        // persisted.
        if (usingGeneratedEntryName && generatedEntryName.length() > 0)
        {
          //If the current entry is the same as the generated one, make
          //sure we save profileset regardless of the state of the context.
          int peSelection = profileEntryCombo.getSelectionIndex();
            String entryName = profileEntryCombo.getItem(peSelection);
          if (entryName.equals(generatedEntryName))
          {
            psChanged = true;
          }
          else
          {
            //If the current entry is not the same as the generated one, make sure
            //we remove the generated one.
            psContext.getEditableProfileSet().removeEntry(generatedEntryName);
          }
        }
        // save(false) writes the set. When nothing is saved but the context was clean on arrival,
        // needsSave is cleared, because only this dialog's scratch work could have set it.
        if (psChanged)
        {
          psContext.save(false);
        }
        else if (contextWasClean && psContext.needsSave())
        {
            //Even though we are not 'saving', clear the 'needsSave' property.
            psContext.setNeedsSave(false);
        }
        // Runs after both branches, so the workspace and navigator refresh even when nothing was
        // written.
        refreshWorkbenchAfterProfilesetSave();
        return true;
      }
      catch (WrappedRuntimeException ex)
      {
        //See if the internal profileset is read-only
        handleProfilesetReadonlyException(ex);
      }
      catch (ProfileSetChangedException e)
      {
        return handleProfilesetChangedException(e);
      }
    }
    return false;
  }


  /**
   * Resyncs the profiles folder with disk to full depth, then refreshes the navigator view if it
   * is open in the active page. A CoreException from the resource refresh is reported rather than
   * thrown, so saving still counts as successful.
   */
  private void refreshWorkbenchAfterProfilesetSave() {
    try
    {
      //Refresh workspace to keep it in sync with disk
      IContainer profilesContainer = EclipseDesignerContext.getValvatiaProfilesContainer();
      if (profilesContainer != null)
      {
        profilesContainer.refreshLocal(IResource.DEPTH_INFINITE,new NullProgressMonitor());
      }

      //Also, refresh the profile set navigator so the new profilesets and profiles show up.
      IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      ProfileSetNavigator nav = (ProfileSetNavigator)workbenchPage.findView("com.valvatia.designer.views.profileset.navigator"); //$NON-NLS-1$
      if (nav != null)
        nav.refresh();

    }
    catch (CoreException e)
    {
      DesignerContext.getInstance().handleException(CANT_UPDATE_NAVIGATOR,e);
    }
  }

  /**
   * Fills the set combo in three parts: sets the model's generation source uses that still exist;
   * otherwise, for an unprofiled entity, one generated name; then every other known set. Each part
   * is sorted case-insensitively and no name appears twice. Example: known {b, A, c}, model uses
   * {c}, selectedName "b" gives [c, A, b] with index 2 selected. The selected name is written back
   * to pEnableContext.profileSetName.
   */
  final void addProfileSets(GenContainer genContainer, String selectedName) {
      profileSetCombo.removeAll();  //Always start fresh.
      int selectedProfileSet = 0;
      int curPS = 0;
      // ProfileSetAccess is created lazily here and in the other helpers that need it, so
      // whichever runs first creates it.
      if (psAccess == null)
        psAccess = new ProfileSetAccess();
      List psDescripts;
      try
      {
        psDescripts = psAccess.getDescriptions();
      }
      catch (WrappedRuntimeException e1)
      {
        // If the descriptions cannot be read, the error is reported and the combo holds only the
        // model's sets or the generated name.
        psDescripts = new ArrayList();
        DesignerContext.getInstance().handleException(Messages.getString("ProfileEnableDialog.Could_not_get_Profile_Set_descriptions_error"), e1.getRuntimeException()); //$NON-NLS-1$
      }

      ArrayList profileSetList = new ArrayList();
      Iterator i = psDescripts.iterator();
      while (i.hasNext())
      {
        ProfileSetDescription psDesc = (ProfileSetDescription) i.next();
        profileSetList.add(psDesc.getName());
      }

      Collections.sort(profileSetList, new CaseInsensitiveStringComparator());

      List usedProfileSets = null;
      if (genContainer != null)
      {
        usedProfileSets = genContainer.getGenerationSource().getProfileSetNames();
        // Names the model refers to but that no longer exist are dropped, so they never appear as
        // selectable sets.
        usedProfileSets = removeNonexistentProfileSets(usedProfileSets);
        Collections.sort(usedProfileSets, new CaseInsensitiveStringComparator());
      }

      // The model's own sets go first, so by default index 0, the first of them, is selected.
      if (usedProfileSets != null && usedProfileSets.size() > 0) //use list from model
      {
        Iterator usedIter = usedProfileSets.iterator();
        while (usedIter.hasNext())
        {
          String psName = (String)usedIter.next();
          profileSetCombo.add(psName);
          if (selectedName != null && selectedName.equals(psName))
          {
            //locate current profile set
            selectedProfileSet = curPS;
          }
          // Removing it from the master list keeps the tail loop from adding the same set a second
          // time.
          profileSetList.remove(psName);  //remove from master list
          curPS++;
        }
      }
      else if (!isProfiled && !usingGeneratedPSName) // Create default selection based on model name
      {
        // Generated-name branch, used only when the model uses no sets. If the generated name
        // already exists, it is just selected from the tail list. Otherwise it becomes index 0 and
        // usingGeneratedPSName tells loadProfileSet to create it on demand.
        String modelName = pEnableContext.getModelContext().getModelName();
        String psName = generatePSName(modelName);
        if (profilesetExists(psName))
        {
          //Generated PSName already exists; select it.
          selectedName = psName;
        }
        else
        {
          profileSetCombo.add(psName);
          curPS++;
          usingGeneratedPSName = true;
        }
      }

      //add the remaining items (i.e. the other profilesets other than the one attached to the model)
      Iterator listIter = profileSetList.iterator();
      // curPS continues from the model or generated part, so indices match combo positions.
      // Example: one model set already added means the first tail item is index 1.
      while (listIter.hasNext())
      {
        String psName = (String)listIter.next();
        profileSetCombo.add(psName);
        if (selectedName != null && selectedName.equals(psName))
        {
          //locate current profile set
          selectedProfileSet = curPS;
        }
        curPS++;
      }

      // selectedProfileSet stays 0 when selectedName is null or absent. On an empty combo, SWT
      // ignores the out-of-range index and nothing is selected.
      profileSetCombo.select(selectedProfileSet);
      // Kept in the connection so later code reading pEnableContext sees the combo's current set.
      pEnableContext.profileSetName = getProfileSetName();
      profileSetCombo.pack();
      profileSetGroup.layout();
  }

  /**
   * Keeps only letters and digits of the model name and appends the localized suffix. Example: "My
   * Model-2" becomes "MyModel2" followed by the suffix.
   */
  private String generatePSName(String base)
  {
    StringBuffer psName = new StringBuffer();
    for (int i = 0; i < base.length(); i++)
    {
      char c = base.charAt(i);
      if (Character.isLetterOrDigit(c))
         psName.append(c);
    }
    psName.append(Messages.getString("ProfileEnableDialog.generated_profile_set_suffix")); //$NON-NLS-1$

    return psName.toString();
  }

  /**
   * Asks ProfileSetAccess whether a set with this exact name is already known.
   */
  private boolean profilesetExists(String psName)
  {
    if (psAccess == null)
        psAccess = new ProfileSetAccess();
    return psAccess.doesProfileSetExist(psName);
  }

  /**
   * Rebuilds the entry combo for psContext's set and then rebuilds the scratch entry from the new
   * selection. The generated entry, when proposed, is item 0. Example: entries {alpha, beta},
   * generated "Text_name", selectedName "beta" gives [Text_name, alpha, beta] with index 2
   * selected and Modify enabled.
   */
  private void addProfileEntries(String selectedName) {
    profileEntryCombo.removeAll();  //Always start fresh.
    int selectedEntry = 0;
    int curEntry = 0;
    String[] peNames = psContext.getEditableProfileSet().getSortedEntryNames();

    // False for a null or empty name as well as for a name the set lacks.
    boolean entryExists = entryExistsInPS(peNames,selectedName);

    // A generated entry is proposed when the entity is unprofiled or its recorded entry is missing
    // from this set. The usingGeneratedEntryName guard keeps a second one from being created while
    // one is already active.
    if ((!isProfiled || !entryExists) && !usingGeneratedEntryName)
    {
      //Newly generate an entry and build the entry
      usingGeneratedEntryName = true;
      // generateProfileEntryName runs before addEntry, so its uniqueness check sees the set
      // without this entry.
      generatedEntryName = generateProfileEntryName();
      profileEntryCombo.add(generatedEntryName);
      showGeneratedEntryLabel(true);
      //The generated entry shouldn't be modified
      modifyProfileEntryBtn.setEnabled(false);
      curEntry ++;

      //Now add the entry to the profileset but not save it.
      try
      {
        // The entry is a text input whose prompt is its own name. Its default is the entity's
        // current value, so OK with no edits preserves what the entity already holds. Failure is
        // only logged, and the name stays in the combo.
        psContext.getEditableProfileSet().addEntry(this,generatedEntryName,EditableProfileSet.TYPE_TEXTINPUT,generatedEntryName,"",false,getWidgetCurrentValue());    //$NON-NLS-1$
      }
      catch (WrappedRuntimeException e)
      {
        DesignerContext.getInstance().logError(Messages.getString("ProfileEnableDialog.generated_entry_exception")+generatedEntryName,e); //$NON-NLS-1$
      }
    }

    //Build the rest of the combo with existing entries
    for (int i = 0; i < peNames.length; i++) {
      // peNames was read before the generated entry was added, but on later rebuilds it includes
      // that entry, hence the skip. The scratch entry is never listed either.
      String name = peNames[i];
      //If the generated name is not the one we are adding, make sure we prevent adding it.
      if (!usingGeneratedEntryName || !name.equals(generatedEntryName))
      {
        //Never add the dummy entry.
        if (!name.equals(DUMMY_PROFILE_ENTRY_NAME)) {
          // curEntry counts only items actually added, so selectedEntry is a valid combo index.
          profileEntryCombo.add(name);
          if (selectedName != null
              && selectedName.equals(name))
          {
            //locate current profile entry
            selectedEntry = curEntry;
            showGeneratedEntryLabel(false);
            //If the entry is not generated, it should be modifiable
            modifyProfileEntryBtn.setEnabled(true);
          }
          curEntry++;
        }
      }
    }

    // If selectedName was not found, index 0 is selected: the generated entry when one was added
    // here, otherwise the first sorted entry.
    profileEntryCombo.select(selectedEntry);
    // The scratch entry must be recopied from whatever is now selected, because the tree and
    // editors read only the scratch entry.
    setDummyProfileEntry();

    profileEntryCombo.pack();
    profileEntryGroup.layout();

  }

  /**
   * Returns the entity's current object as text, or "" when it holds null.
   */
  private String getWidgetCurrentValue() {
    String widgetValue = ""; //$NON-NLS-1$
    Object widgetData = pEnableContext.profileableEntity.getObject();
    if (widgetData != null)
      widgetValue = widgetData.toString();
    return widgetValue;
  }

  /**
   * Null when the combo has no selection; updateTableEditors uses that to skip building editors.
   */
  private String getProfileEntryName() {
    if (profileEntryCombo.getSelectionIndex() > -1)
      return profileEntryCombo.getItem(profileEntryCombo.getSelectionIndex());
    return null;
  }

  /**
   * Null when the combo has no selection, for example when it is empty.
   */
  private String getProfileSetName() {
    if (profileSetCombo.getSelectionIndex() > -1)
      return profileSetCombo.getItem(profileSetCombo.getSelectionIndex());
    return null;
  }

  /**
   * Method refreshes the number of rows in the value table then
   * attempts to expand everything.
   */
  public void update(Observable psContext, Object arg) {
    // Only recalculation events are handled. Editors are updated in place (false), not recreated,
    // so existing controls keep their focus adapters and map entries.
    if (arg instanceof ProfileSetContext.ProfileSetRecalculatedEvent) {
      profileValuesTable.refresh();
      profileValuesTable.expandAll();
      updateTableEditors(false);
    }
  }

  /**
   * Method passes in the table tree then
   * adds to the table using widgets from the PS Editor.
   */
  final void updateTableEditors(boolean createNewEditors) {
    // With no entry selected, no editors are created, updated or cleared.
    String profileEntryName = getProfileEntryName();
    if (profileEntryName != null)
    {
      Tree tabletree = profileValuesTable.getTree();

      // true disposes every existing editor control and builds new ones. Callers pass it after the
      // rows may have changed: a reload, expand or collapse, or a new entry.
      if (createNewEditors) {
        clearCellEditors();
        createCellEditors(tabletree);
      }
      else {
        updateCellEditors(tabletree, cellEditorsMap);
      }
    }
  }

  /**
   * Depth-first, parents before children. Example: A with children B and C, then D, gives [A, B,
   * C, D]. Only TreeItems that currently exist are visited.
   */
  private List flattenItems(TreeItem[] items) {
    List list = new ArrayList();
    for (int i = 0; i < items.length; i++) {
      TreeItem item = items[i];
      list.add(item);
      TreeItem[] children = item.getItems();
      List childrenFlat = flattenItems(children);
      list.addAll(childrenFlat);
    }
    return list;
  }

  /**
   * Places one control over column 2 of each editable row. The kind of control follows the scratch
   * entry's UI type. Each control gets a CellEditorFocusAdapter bound to the row's profile name
   * and the scratch entry name. Rows whose value fails isProfileValueEditable are grayed and get
   * no editor.
   */
  private void createCellEditors(Tree tabletree) {

    //Get list of all items in this table.
    Color gray  = getParentShell().getDisplay().getSystemColor(SWT.COLOR_GRAY);
    // System colors are owned by the Display, so they are only looked up here and never disposed.
    Color black = getParentShell().getDisplay().getSystemColor(SWT.COLOR_BLACK);

    //ISSUE: In this table, there a few other ways to access profileEntry in psEditor here
  //    because order isn't important, the profile entry for the current entry in the dropdown
  //    menu would work. Not being done currently.
    ProfileDefEntry pe = psContext.getEditableProfileSet().getEntry(DUMMY_PROFILE_ENTRY_NAME);
    // All rows share this entry definition, so the UI type is fetched once, outside the loop.
    String profileEntryType = pe.getUIType();

    // ati keeps the flattened rows as an array for the row lookup at the end of each iteration.
    TreeItem[] items = tabletree.getItems();
    List itemList = flattenItems(items);
    TreeItem[] ati = (TreeItem[]) itemList.toArray(new TreeItem[0]);
    Iterator it = itemList.iterator();
    while (it.hasNext()) {
      TreeItem tti = (TreeItem)it.next();

      // Assumes every tree item's data is a ProfileContentProvider.Node, which holds while
      // ProfileContentProvider is the viewer's content provider.
      Profile curProfile = ((ProfileContentProvider.Node)tti.getData()).getProfile();
      ProfileValue pv = curProfile.getValue(DUMMY_PROFILE_ENTRY_NAME);

      // Row color is reset on every rebuild, so a row that changes between editable and not is
      // recolored each time.
      if (!isProfileValueEditable(pv)) {
        //non-editable fields are gray
        tti.setForeground(gray);
        continue;
      }
      else {
        tti.setForeground(black);
      }

      // One TreeEditor per row, placed over the value column; see the editor index below.
      TreeEditor editor = new TreeEditor(tabletree);
      editor.minimumHeight = 5;
      editor.grabHorizontal = true;
      editor.grabVertical = true;

      Control cellEditor = null;

      //get the profile value data for this MetaEntry
      String pvText = pv.getData();

      // Both text types share TextCellEditor, which receives the context and scratch entry name
      // directly as well as through the focus adapter.
      if (profileEntryType.equals(EditableProfileSet.TYPE_TEXTAREA) ||
          profileEntryType.equals(EditableProfileSet.TYPE_TEXTINPUT))
      {
        cellEditor = new TextCellEditor(
            tabletree,
            pvText,
            pEnableContext,
            curProfile.getName(),
            DUMMY_PROFILE_ENTRY_NAME,
            psContext);
        cellEditor.addFocusListener(
            new CellEditorFocusAdapter(
                psContext,
                curProfile.getName(),
                DUMMY_PROFILE_ENTRY_NAME,
                new TextCellEditorAction()));
      }
      else
      {
        // Other UI types match none of these branches, so cellEditor stays null and the map stores
        // null for that profile.
        if (profileEntryType.equals(EditableProfileSet.TYPE_CHECKBOX)) {
          //Get the checkbox parameters from extra data.
            String extraData = pe.getUIExtraData();
            String selectedValue = null;
            String unselectedValue = null;
            String text = null;
            // Extra data is "selected,unselected" with an optional third token for label text.
            // Example: "Y,N,Active" gives "Y", "N" and "Active". Fewer than two tokens leaves all
            // three null.
            StringTokenizer st = new StringTokenizer(extraData,","); //$NON-NLS-1$
            if (st.countTokens() >= 2)
            {
              selectedValue = st.nextToken();
              unselectedValue = st.nextToken();
              if (st.hasMoreElements())
                text = st.nextToken();
            }
            cellEditor = new CheckboxCellEditor(
                tabletree,
                pvText,
                selectedValue,
                unselectedValue,
                text);
            cellEditor.addFocusListener(
                new CellEditorFocusAdapter(
                    psContext,
                    curProfile.getName(),
                    DUMMY_PROFILE_ENTRY_NAME,
                    new CheckboxCellEditorAction(selectedValue,unselectedValue)));
        } else if (profileEntryType.equals(EditableProfileSet.TYPE_ENABLE)) {
          // The two choices are the localized Enable and Disable strings, so stored data is
          // compared with the localized text.
          String[] values = new String[]{Messages.getString("ProfileEnableDialog.Enable"), Messages.getString("ProfileEnableDialog.Disable")}; //$NON-NLS-1$ //$NON-NLS-2$
          ReadOnlyComboBoxCellEditor comboEditor = new ReadOnlyComboBoxCellEditor(tabletree, values);
          //Set value takes integer param
          if (pvText != null) {
            // Index 0 only when the stored text equals the localized Enable string; any other
            // non-null text selects Disable (1). A null value leaves the combo unset.
            comboEditor.setValue(pvText.equals(values[0])?new Integer(0):new Integer(1));
          }
          cellEditor = comboEditor.getControl();
          cellEditor.addFocusListener(
              new CellEditorFocusAdapter(
                  psContext,
                  curProfile.getName(),
                  DUMMY_PROFILE_ENTRY_NAME,
                  new ComboCellEditorAction()));

        } else if (profileEntryType.equals(EditableProfileSet.TYPE_SELECT)   ||
                   profileEntryType.equals(EditableProfileSet.TYPE_SELECTABLE) ||
                   profileEntryType.equals(EditableProfileSet.TYPE_RADIOBOX)) {

          // The options come from the entry's extra data. Example: options [a, b, c] with stored
          // "b" selects index 1; with stored "x", selectedValue stays -1.
          List options = EditableProfileSet.interpretExtraDataAsList(pe.getUIExtraData());

          String[] values = new String[options.size()];
          int selectedValue = -1;
          //get the options from the profile entry
          Iterator iOptions = options.iterator();
          int j = 0;
          while (iOptions.hasNext()) {
            String curValue = (String)iOptions.next();
            values[j] = curValue;
            if (curValue.equals(pvText)) {
              selectedValue = j;
            }
            j++;
          }
          CellEditor o = null;
          // Only SELECTABLE gets the editable JFace combo; SELECT and RADIOBOX use the read-only
          // variant.
          if (profileEntryType.equals(EditableProfileSet.TYPE_SELECTABLE))
            o = new ComboBoxCellEditor(tabletree,values);
          else
            o = new ReadOnlyComboBoxCellEditor(tabletree,values);
          // An editable combo can show a value outside its options as plain text. Example: stored
          // "x" with options [a, b, c] shows "x" in the text field.
          if (pvText != null && selectedValue < 0 && profileEntryType.equals(EditableProfileSet.TYPE_SELECTABLE))
          {
            //A value not in the option list can only be shown as text.
            //Note: if we use index, it only makes sense if we also make it NOT selectable.
            ((CCombo)o.getControl()).setText(pvText);
          }
          else
          {
            // Otherwise the index goes in, which is -1 when the stored value is not among the
            // options.
            Integer initValue = new Integer(selectedValue);
            o.setValue(initValue);
          }
          cellEditor = o.getControl();
          cellEditor.addFocusListener(
              new CellEditorFocusAdapter(
                  psContext,
                  curProfile.getName(),
                  DUMMY_PROFILE_ENTRY_NAME,
                  new ComboCellEditorAction()));
        }
      }

      //add this cell to a map for later updating
      cellEditorsMap.put(curProfile.getName(), cellEditor);

      //add to matching row
      TreeItem ti = null;
      // Finds the first flattened row whose column-0 text equals this row's text, and attaches the
      // control to that row's value column.
      for (int i = 0; i < ati.length; i++) {
        if (ati[i].getText().equals(tti.getText())) {
          ti = ati[i];
          break;
        }
      }
      // Column 2 is the value column; columns 0 and 1 hold the name and the status icon.
      if (ti != null)
        editor.setEditor(cellEditor, ti, 2);
    }
  }

  /**
   * Pushes recalculated scratch-entry values into existing controls without rebuilding them. Text
   * editors, CCombo controls (including those behind combo cell editors) and checkboxes are
   * matched by type; a row with no stored control is skipped.
   */
  private void updateCellEditors(Tree tabletree, Map cellEditorsMap) {

    TreeItem[] items = tabletree.getItems();
    List itemList = flattenItems(items);
    Iterator it = itemList.iterator();
    while (it.hasNext()) {
      TreeItem tti = (TreeItem)it.next();
      Profile curProfile = ((ProfileContentProvider.Node)tti.getData()).getProfile();
      ProfileValue pv = curProfile.getValue(DUMMY_PROFILE_ENTRY_NAME);

      if (isProfileValueEditable(pv))
      {
        //get the cell editor for this profile
        Object cellEditor = cellEditorsMap.get(curProfile.getName());
        if (cellEditor != null)
        {
          String pvText = pv.getData();

          if (cellEditor instanceof TextCellEditor) {
            TextCellEditor ce = (TextCellEditor)cellEditor;
            ce.contents.setText(pvText);
          }
          else if (cellEditor instanceof CCombo) {
            CCombo ce = (CCombo) cellEditor;

            ce.setText(pvText);
          }
          else if (cellEditor instanceof CheckboxCellEditor) {
            CheckboxCellEditor ce = (CheckboxCellEditor) cellEditor;
            ce.setValue(pvText);
          }
        }
      }
    }
  }

  /**
   * Null yields false. So does a value that is inherited with editable code 2, the same condition
   * the label provider marks with the read-only icon; every other case is editable.
   */
  private boolean isProfileValueEditable(ProfileValue pv) {
    if (pv != null) {
      if (pv.getInherited() && (pv.getEditable() == 2))
        return false;
      else
        return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar(Composite parent) {
    // The base class creates OK and Cancel and sets the bar layout's numColumns to two. The extra
    // button is built directly, so the column count is raised to three by hand.
    super.createButtonsForButtonBar(parent);

    removeProfilingBtn = new Button(parent, SWT.NONE);
    ((GridLayout)parent.getLayout()).numColumns = 3;
    removeProfilingBtn.setText(Messages.getString("ProfileEnableDialog.Remove_Profiling_Label")); //$NON-NLS-1$

    // Resets the entity to the default-profile value of its recorded entry, reports no binding
    // through ok(null, null), then closes through close(), which runs the normal cleanup.
    removeProfilingBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        restoreBuilderInputToDefault(pEnableContext.getProfileableEntity());
        pEnableContext.getActionHandler().ok(null,null);
        close();
      }
    });

    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    data.heightHint = convertVerticalDLUsToPixels(IDialogConstants.BUTTON_HEIGHT);
    int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
    // Same sizing rule the base dialog uses for its buttons: the standard width, or wider if the
    // label needs more.
    data.widthHint = Math.max(widthHint, removeProfilingBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    removeProfilingBtn.setLayoutData(data);

    //Enable the remove profiling button only if the profiling has already been applied
    if (!isProfiled) {
      // Remove Profiling only makes sense for an entity that already had both a set and an entry
      // when the dialog opened.
      removeProfilingBtn.setEnabled(false);
    }
  }

  /**
   * Disposes each stored control before clearing the map, so no editor controls are left over the
   * tree; null slots are skipped.
   */
  private void clearCellEditors() {
    if (cellEditorsMap != null) {
      Iterator iter = cellEditorsMap.keySet().iterator();
      while (iter.hasNext()) {
        Control cellEditor = (Control)cellEditorsMap.get(iter.next());
        if (cellEditor != null) {
          cellEditor.dispose();
        }
      }
      cellEditorsMap.clear();
    }
  }

  /**
   * Does nothing when the combo still names the open context. Otherwise it cleans the old context,
   * obtains the new one (creating a generated set at index 0 when flagged), then rebuilds entries,
   * viewer providers, tooltip and editors, in that order.
   */
  final void loadProfileSet() {
    boolean isNewSelection = true;
    String psName = getProfileSetName();
    if (psContext != null) {
      String oldProfileSetName = psContext.getID();
      // Matches on the context's ID, the same name the combo shows.
      if (oldProfileSetName.equals(psName))
        isNewSelection = false;
    }
    if (isNewSelection) {
      if (psContext != null) {
    	//Get rid of entries and remove changes to profileset, restoring it to previous (in-memory) condition
    	restorePSOriginalCondition(false);
        // The generated entry belonged to the previous set and was just removed from it, so a new
        // one may be proposed for the new set.
        usingGeneratedEntryName = false; //Since we are dumping out the prior one for this profileset
        generatedEntryName = null;
        showGeneratedEntryLabel(false);
      }

      int selection = profileSetCombo.getSelectionIndex();
      boolean openExisting = false;
      // The generated set is created in memory and wrapped in a fresh context. needsSave is set
      // true and contextWasClean true, so a later save writes it and the cleanup paths can reset
      // the flag.
      if (selection == 0 && usingGeneratedPSName) {  //Generated profile set was chosen
        //Now actually create the profileset from the default data
        EditableProfileSet eps = null;
        if (psAccess == null)
          psAccess = new ProfileSetAccess();
        try {
          // A null third argument and false fourth argument are passed unchanged; the description
          // is the localized prefix plus the model name.
          eps = psAccess.createProfileSet(
                    psName,
                    PS_GENERATED_DESC + pEnableContext.getModelContext().getModelName(),
                    null,
                    false);
          if (psContext != null) {
            psContext.deleteObserver(this);
            ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psContext.getID());
          }
          psContext = new ProfileSetContext(eps);
          psContext.setNeedsSave(true);
          psContext.addObserver(this);
          contextWasClean = true;
        } catch (ProfilesetExistsException e) {
          //Someone else created this profileset.  Open this instead.
          usingGeneratedPSName = false;
          // Another holder created a set under this name, so it is opened as an existing one
          // instead.
          openExisting = true;
        } catch (ProfileSetChangedException e) {
          DesignerContext.getInstance().handleException(PS_OUT_OF_SYNC, e);
        } catch (WrappedRuntimeException e) {
          DesignerContext.getInstance().handleException(PS_CANT_SAVE, e);
        }
        showGeneratedPSLabel(true);
      }
      else  //Existing profileset chosen
        openExisting = true;

      // getPSContext releases any previous context and acquires this one. open() failures are
      // reported, but the code below still uses the returned context.
      if (openExisting) {
        psContext = getPSContext(psName);
        try {
          psContext.open();
        } catch (DoesNotExistException e1) {
          DesignerContext.getInstance().handleException(Messages.getString("ProfileEnableDialog.Profile_set_does_not_exist"), e1); //$NON-NLS-1$
        } catch (WrappedRuntimeException e2) {
          DesignerContext.getInstance().handleException(Messages.getString("ProfileEnableDialog.Profile_set_load_error"), e2); //$NON-NLS-1$
        }
        showGeneratedPSLabel(false);
      }

      // The connection's entry is preferred, except when returning to the set the dialog opened
      // with; then the original entry is restored. Example: opened on "Web:Timeout", switched away
      // and back, "Timeout" is reselected.
      String entry = pEnableContext.getProfileEntryName();
      if (psName.equals(originalProfileSetName))
        entry = originalProfileEntryName;

      addProfileEntries(entry);

      profileEntryCombo.setEnabled(true);
      createProfileEntryBtn.setEnabled(true);
      createProfileBtn.setEnabled(true);

      // New providers are installed on every reload because ProfileContentProvider is constructed
      // around the specific context.
      profileValuesTable.setContentProvider(new ProfileContentProvider(psContext));
      profileValuesTable.setLabelProvider(new ProfileValueTableLabelProvider(this));
      profileValuesTable.setInput(psContext);
      profileValuesTable.setSorter(new ProfileContentProvider.Sorter());
      profileValuesTable.expandAll();

      //ToolTip on each item
      installToolTip();

      //update cell editors here
      updateTableEditors(true);
    }
  }

  /**
   * The tree's data key doubles as an installed flag, so reloading a set does not register the
   * hover handler twice. The tip is the hovered node's name, or none when no row is under the
   * pointer.
   */
  private void installToolTip() {
    final Tree tabletree = profileValuesTable.getTree();
    if (tabletree.getData("TIP_LABELANDLER") != null) //$NON-NLS-1$
      return;
    final ToolTipHandler tooltip = new ToolTipHandler(profileValuesTable.getControl().getShell(),false,false);
    tabletree.setData("TIP_LABELANDLER", //$NON-NLS-1$
        new ToolTipHandler.LabelHandler() {
              public String getText(Widget widget, Point pt) {
                  TreeItem tti = tabletree.getItem(pt);
                String tip = null;

                Object dataObj = tti != null ? tti.getData() : null;
                ProfileContentProvider.Node node = (ProfileContentProvider.Node) dataObj;
  
                  if (node != null) {
                    tip = node.getName();
                  }

                  return tip;
                }

            public Image getImage(Widget widget, Point pt) {
              return null;
            }
          });

    tooltip.activateHoverHelp(tabletree);
  }

  /**
   * Releases and unobserves the previous context, then acquires the named set for the current
   * project from the manager. contextWasClean records whether the acquired context already had a
   * pending save.
   */
  private ProfileSetContext getPSContext(String ID) {
    if (psContext != null) {
      psContext.deleteObserver(this);
      ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psContext.getID());
      psContext = null;
    }
    //get current project
    IProject project = ConfigurationProperties.getInstance().getCurrentProject();
    // The manager's context may already be in use elsewhere, hence the needsSave check and the
    // oneReference check in doCancelAction.
    ProfileSetContext newContext = ProfileSetContextManager.getInstance().getContext(project, ID);
    newContext.addObserver(this);
	contextWasClean = true;
    if (newContext != null) {
      if (newContext.needsSave()) {
    	contextWasClean = false; //too bad; not clean
      }
    }
    return newContext;
  }

  /**
   * Builds base + optional counter + "_" + field name, where the field name keeps only letters and
   * digits. The counter is raised until no entry of that name exists. Example: base
   * "com.x.TextBuilderImpl" and field "first name" try "Text_firstname", then "Text1_firstname",
   * "Text2_firstname", and so on.
   */
  private String generateProfileEntryName()
  {
    StringBuffer entryName = new StringBuffer();
    String base = pEnableContext.getGeneratedEntyNameBase();
    if (base != null && base.length() > 0)
    {
      // Only a dotted base is trimmed: the part after the last dot, cut before the first
      // "Builder". A base with no dot is used whole.
      int start = base.lastIndexOf("."); //$NON-NLS-1$
      if (start > -1)
      {
        start += 1;
        base = base.substring(start);
        start = base.indexOf("Builder"); //$NON-NLS-1$
        if (start > -1)
        {
          base = base.substring(0,start);
        }
      }
    }
    else
    {
      //Take a stab at creating a default name here
      base = Messages.getString("ProfileEnableDialog.entry_name_base"); //$NON-NLS-1$
    }

    // Counter 0 adds no digit, so the first candidate has no number; the next tries 1.
    int counter = 0;
    String fieldName = pEnableContext.getProfileableEntity().getName();
    for (int i=0;i<fieldName.length();i++)
    {
      char c = fieldName.charAt(i);
      if (Character.isLetterOrDigit(c))
        entryName.append(c);
    }
    fieldName = entryName.toString();

    boolean entryExists = true;
    while (entryExists)
    {
      entryName.setLength(0);
      entryName.append(base);
      if (counter > 0)
      {
        entryName.append(String.valueOf(counter));
      }
      entryName.append("_"); //$NON-NLS-1$
      entryName.append(fieldName);

      counter ++;
      // With no open context, doesProfileEntryExist returns false, so the first candidate is
      // accepted.
      entryExists = doesProfileEntryExist(entryName.toString());
    }

    return entryName.toString();
  }

  /**
   * Shows or hides the generated profile set label.
   * @param show
   */
  final void showGeneratedPSLabel(boolean show) {
    // Hides the note by painting its text in its background color, so its grid cell keeps its
    // space and the layout does not shift.
    if (generatedProfileSetLabel != null && !generatedProfileSetLabel.isDisposed()){
      Color color = null;
      if (show)
        color = profileEnableComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
      else
        color = generatedProfileSetLabel.getBackground();

      generatedProfileSetLabel.setForeground(color);
    }
  }


  /**
   * Creates the filler and note the first time they are shown, then relays out the whole area.
   * Hiding works like the set label, by matching the background color.
   */
  private void showGeneratedEntryLabel(boolean show) {
    if (show && generatedEntryNameLabel == null) {
      new Label(profileEntryGroup, SWT.NONE);
      generatedEntryNameLabel = new Label(profileEntryGroup, SWT.NONE);
      generatedEntryNameLabel.setText(Messages.getString("ProfileEnableDialog.Generated_entry_Label")); //$NON-NLS-1$
      profileEnableComposite.layout();
    }
    if (generatedEntryNameLabel != null && !generatedEntryNameLabel.isDisposed()){
      Color color = null;
      if (show)
        color = profileEnableComposite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
      else
        color = generatedEntryNameLabel.getBackground();

      generatedEntryNameLabel.setForeground(color);

    }

  }

  /**
   * False when no context is open; otherwise ProfileSetAccess checks the context's editable set.
   */
  private boolean doesProfileEntryExist(String entryName) {
    boolean exists = false;

    if (psAccess == null)
      psAccess = new ProfileSetAccess();

    if (psContext != null) {
      exists = psAccess.doesProfileEntryExist(psContext.getEditableProfileSet(), entryName);
    }

    return exists;
  }

  /**
   * Copies each editor's value into the selected real entry's value for that profile. Changed
   * values are marked not inherited and the context is marked for saving. A null old value counts
   * as "". Example: old null, editor "" means no change; old "5", editor "7" sets "7". Returns
   * whether anything changed.
   */
  private boolean updateProfileValues()
  {
    boolean valuesChanged = false;
    if (cellEditorsMap != null) {
      Iterator iter = cellEditorsMap.keySet().iterator();
      while (iter.hasNext()) {
        String profileName = (String) iter.next();

        //get current value from the cell editor for that profile
        Object cellEditor = cellEditorsMap.get(profileName);
        if (cellEditor != null) {
          String newValue = ""; //$NON-NLS-1$
          newValue = getCellEditorValue(cellEditor, newValue);

          //get the profile and profile value from the profile set
          Profile curProfile = psContext.getEditableProfileSet().getProfileSet().getProfile(profileName);
          // Writes to the real entry, not the scratch one the editor was bound to, so the change
          // survives removal of the scratch entry.
          ProfileValue pv = curProfile.getValue(getProfileEntryName());
          String oldValue = pv.getData();

          if (oldValue == null)
            oldValue = ""; //$NON-NLS-1$

          //if old value differs from new value,
          //set the new value in the profile set and set needsSave to true
          if (!oldValue.equals(newValue)) {
            pv.setData(newValue);
            pv.setInherited(false);
            psContext.setNeedsSave(true);
            valuesChanged = true;
          }
        }
      }
      return valuesChanged;
    }
    return valuesChanged;
  }

  /**
   * Method gets value from cell editor.
   * @param cellEditor, newValue
   * @return String
   */
  private String getCellEditorValue(Object cellEditor, String newValue) {
    // Tests from the most specific type down; a control of no known type yields the passed-in
    // fallback newValue.
    if (cellEditor instanceof TextCellEditor) {
      TextCellEditor ce = (TextCellEditor)cellEditor;
      newValue = ce.getValue();
    }
    else if (cellEditor instanceof CCombo) {
      CCombo ce = (CCombo)cellEditor;
      newValue = ce.getText();
    }
    else if (cellEditor instanceof CheckboxCellEditor) {
      CheckboxCellEditor ce = (CheckboxCellEditor)cellEditor;
      newValue = ce.getValue();
    }
    else if (cellEditor instanceof CellEditor) {
      newValue = (String)((CellEditor)cellEditor).getValue();
    }
    return newValue;
  }

    /**
     * Keeps the input order and drops names ProfileSetAccess does not know.
     */
    private List removeNonexistentProfileSets(List psList) {
        List newPSList = new ArrayList();
        Iterator psIter = psList.iterator();
        while(psIter.hasNext()) {
          String psName = (String)psIter.next();
          if (profilesetExists(psName))
          {
            newPSList.add(psName);
          }
        }

        return newPSList;
    }

    /**
     * Exact, case-sensitive match; false for an empty list or a null or empty name.
     */
    private boolean entryExistsInPS(String[] peNames, String selectedName) {
      if (peNames.length == 0) return false;
      if (selectedName == null || selectedName.length() == 0) return false;
      for (int i = 0; i < peNames.length; i++) {
        if (selectedName.equals(peNames[i])) return true;
      }
      return false;
    }

    /**
     * Replaces the scratch entry with a fresh copy of the selected entry. If a snapshot exists for
     * the same set and entry, values that differ are written back into the scratch copy as
     * non-inherited and the context recalculates, so edits made before a child dialog reappear.
     */
    private void setDummyProfileEntry() {
    	psContext.getEditableProfileSet().removeEntry(DUMMY_PROFILE_ENTRY_NAME);
    	String selectedEntryName = getProfileEntryName();
    	// The copy comes before the snapshot is applied, so snapshot values land on top of the
    	// freshly copied ones.
    	psContext.getEditableProfileSet().copyProfileEntry(selectedEntryName, DUMMY_PROFILE_ENTRY_NAME);
        if (valueTableSavedState!= null &&
        		valueTableSavedState.profileSetName.equals(getProfileSetName()) &&
        		valueTableSavedState.profileEntryName.equals(selectedEntryName)) {
      		//just transfer profile values from table into dummy entry
      		Iterator profileIter = valueTableSavedState.profileValueMap.keySet().iterator();
      		while (profileIter.hasNext()) {
      		  String profileName    = (String)profileIter.next();
      		  String valueFromTable = (String)valueTableSavedState.profileValueMap.get(profileName);
    	      Profile profile       = psContext.getEditableProfileSet().getProfileSet().getProfile(profileName);
    	      ProfileValue pv       = profile.getValue(DUMMY_PROFILE_ENTRY_NAME);
    	      String valueFromProfile = pv.getData();
    	      if (valueFromProfile == null)
    	        valueFromProfile = ""; //$NON-NLS-1$
    	      if (!valueFromProfile.equals(valueFromTable))
    	      {
    	        pv.setData(valueFromTable);
    	        pv.setInherited(false);
    	      }
      		}
      		psContext.calculateProfileValues(true);
        }
    }

    /**
     * With true, the current editor values are snapshotted first; with false, any snapshot is
     * dropped. Then the scratch and any generated entry are removed, and needsSave is cleared if
     * the context was clean on arrival.
     */
    final void restorePSOriginalCondition(boolean saveValueTable) {
    	if (saveValueTable) {
    	  valueTableSavedState = new ProfileValueTableSavedState(getProfileSetName(),getProfileEntryName(),cellEditorsMap);
    	}
    	else {
    	  valueTableSavedState = null;
    	}

        psContext.getEditableProfileSet().removeEntry(DUMMY_PROFILE_ENTRY_NAME);

	    //remove any generated entry that might exist
	    if (usingGeneratedEntryName && generatedEntryName.length() > 0)
	      psContext.getEditableProfileSet().removeEntry(generatedEntryName);

	    // Clears only a flag that this dialog's scratch work could have set.
	    if (contextWasClean && psContext.needsSave())
	      psContext.setNeedsSave(false);
    }

  /**
   * Reads the entity's "set:entry" string and splits it at the first colon. Example: "Web:Timeout"
   * gives set "Web" and entry "Timeout"; "a:b:c" gives "a" and "b:c". The default profile's value
   * is then copied to the entity, and the context is released.
   */
  final void restoreBuilderInputToDefault(ProfileableEntity pe) {
    String profileString = pe.getProfileEntry();
    if (profileString == null || profileString.length() == 0)
      return;

    // No colon or an empty string leaves the entity unchanged.
    int colon = profileString.indexOf(":"); //$NON-NLS-1$
    if (colon < 0)
      return;

    String psName = profileString.substring(0, colon);
    String entryName = profileString.substring(colon + 1);

    //get current project
    IProject project = ConfigurationProperties.getInstance().getCurrentProject();
    ProfileSetContext psContext = ProfileSetContextManager.getInstance().getContext(project, psName);
    if (psContext != null) {
      if (psContext.getEditableProfileSet() != null) {
        ProfileSet profileSet = psContext.getEditableProfileSet().getProfileSet();
        Profile defaultProfile = profileSet.getDefaultProfile();
        ProfileValue profileValue = defaultProfile.getValue(entryName);
        if (profileValue != null)
          pe.setObject(profileValue.getData());
      }
      ProfileSetContextManager.getInstance().releaseContext(psContext.getProject(), psName);
    }
  }

  private boolean handleProfilesetChangedException(ProfileSetChangedException e) {
    // A structural change is only reported and returns false. A value-only change asks the user;
    // on yes, save(true) is tried and success refreshes the workbench and returns true.
    if (e.isStructureChanged()) {
      MessageDialog.openError(
          getShell(),
          Messages.getString("ProfileEnableDialog.Unable_to_save_profileset"), //$NON-NLS-1$
          Messages.getString("ProfileEnableDialog.Profileset_structure_has_changed")); //$NON-NLS-1$
    } else {
      boolean refreshNeeded = MessageDialog.openQuestion(
          getShell(),
          Messages.getString("ProfileEnableDialog.Unable_to_save_profileset"), //$NON-NLS-1$
          Messages.getString("ProfileEnableDialog.Profileset_values_have_changed")); //$NON-NLS-1$
      if (refreshNeeded) {
        try {
          psContext.save(true);
          refreshWorkbenchAfterProfilesetSave();
          return true;
        } catch (WrappedRuntimeException e2) {
          //See if the internal profileset is read-only
          handleProfilesetReadonlyException(e2);
        } catch (ProfileSetChangedException e1) {
          DesignerContext.getInstance().handleException(PS_OUT_OF_SYNC, e);
        }
      }
    }
    return false;
  }

  /**
   * ProfileException messages are shown to the user as-is; any other wrapped failure goes through
   * the generic save-error handler.
   */
  private void handleProfilesetReadonlyException(WrappedRuntimeException wre) {
    if (wre.getRuntimeException() instanceof ProfileException) {
      ProfileException pe = (ProfileException)wre.getRuntimeException();
      MessageDialog.openError(getShell(),
          Messages.getString("ProfileEnableDialog.Unable_to_save_profileset"), //$NON-NLS-1$
          pe.getMessage());
    }
    else {
      DesignerContext.getInstance().handleException(PS_CANT_SAVE,wre);
    }
  }

  /**
   * Tree with header, grid lines and three columns: name, status icon, value. Column weights 10, 1
   * and 20 give about 32%, 3% and 65% of the width.
   */
  static class ProfileValueTableControl extends Tree {
    final ProfileEnableDialog dialog;

    public ProfileValueTableControl(ProfileEnableDialog dialog, Composite parent) {
      this(dialog,parent, SWT.SINGLE | SWT.FULL_SELECTION);
    }

    public ProfileValueTableControl(ProfileEnableDialog dialog, Composite parent, int style) {
      super(parent, style);

      this.dialog = dialog;

      Tree table = this;
      table.setHeaderVisible(true);
      table.setLinesVisible(true);

      createColumns(table);
      setLayoutData(new GridData(GridData.FILL_BOTH));

      // Expanding or collapsing adds or hides rows, so every editor is rebuilt rather than moved.
      addTreeListener(new TreeListener() {

        public void treeCollapsed(TreeEvent e) {
          dialog.updateTableEditors(true);
        }

        public void treeExpanded(TreeEvent e) {
            dialog.updateTableEditors(true);
        }
      });

    }

    protected void checkSubclass() {
      // SWT refuses subclasses of its widgets unless they allow it here: this tree only adds its
      // columns and listener.
    }

    private void createColumns(Tree table) {
        // Create the columns
        String[] columnTitles = {
            Messages.getString("ProfileEnableDialog.Profiles"), //$NON-NLS-1$
            "", //$NON-NLS-1$
            Messages.getString("ProfileEnableDialog.Profile_Values") //$NON-NLS-1$
        };
        // Column weights are relative to their sum of 31, and true makes each column resizable.
        int[] columnSizes = {
            10, 1, 20
        };
        TableLayout tablelayout = new TableLayout();
        for (int i = 0; i < columnTitles.length; i++) {
            tablelayout.addColumnData(new ColumnWeightData(
                columnSizes[i],
                true));
            TreeColumn tc = new TreeColumn(
                table,
                SWT.NONE,
                i);
            tc.setText(columnTitles[i]);
        }
        table.setLayout(tablelayout);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));

    }

  }

  /**
   * Reads only the scratch entry. Column 0 shows the profile's short name, column 1 a status icon,
   * column 2 the value text, with "" for null.
   */
  private static class ProfileValueTableLabelProvider extends LabelProvider implements ITableLabelProvider {
    static final String IMAGE_LOCKED = "locked_icon.gif"; //$NON-NLS-1$
    static final String IMAGE_CUSTOMIZED = "customized.gif"; //$NON-NLS-1$
    static final String IMAGE_READONLY = "profile_readonly.gif"; //$NON-NLS-1$
    private final ProfileEnableDialog dialog;

    public ProfileValueTableLabelProvider(ProfileEnableDialog dialog) {
      this.dialog = dialog;
      //preload images
      getImageAndRegister(IMAGE_LOCKED);
      getImageAndRegister(IMAGE_CUSTOMIZED);
      getImageAndRegister(IMAGE_READONLY);
    }

    /**
     * Loads the image and caches it in the shared registry only when it is not there yet, so
     * getColumnImage can rely on registry lookups.
     */
    private void getImageAndRegister(String name) {

      Image image = ImageUtil.getImageFromRegistry(name);

      if (image == null) {
        image = ImageUtil.getImage(name);
        ImageUtil.addImageToRegistry(name, image);
      }
    }

    public Image getColumnImage(Object element, int columnIndex) {
      Image image = null;
      // Inherited values show the read-only icon only when editable is 2, otherwise none. Own
      // values show the locked icon when final and the customized icon otherwise.
      if (columnIndex == 1) {
        ProfileContentProvider.Node node = null;
        if (element != null && element instanceof ProfileContentProvider.Node) {
          node = (ProfileContentProvider.Node)element;
	      Profile profile = node.getProfile();
          ProfileValue pv = null;
	      if (profile != null)
	        pv = profile.getValue(DUMMY_PROFILE_ENTRY_NAME);
          if (pv != null) {
            boolean isInherited = pv.getInherited();
            int editable = pv.getEditable();
            boolean isFinal = pv.getFinal();
            if (isInherited) {
              if (editable == 2)
                image = ImageUtil.getImageFromRegistry(IMAGE_READONLY);
              else
                image = null;
            } else {
              if (isFinal)
                image = ImageUtil.getImageFromRegistry(IMAGE_LOCKED);
              else
                image = ImageUtil.getImageFromRegistry(IMAGE_CUSTOMIZED);
            }
          }
        }
      }
      return image;
    }

    public String getColumnText(Object element, int columnIndex) {
        // Always the scratch entry, so the tree reflects the selected entry through its copy.
        String pvName = DUMMY_PROFILE_ENTRY_NAME;
        String s = null;
        switch (columnIndex) {

        case 0 : //profile (name)
            s = ((ProfileContentProvider.Node)element).getProfile().getShortName();
            break;

        case 1 : //lock/unlock
            return ""; //$NON-NLS-1$

        case 2 : //value
            ProfileValue pv = ((ProfileContentProvider.Node)element).getProfile().getValue(pvName);
            if (pv != null)
                s = pv.getData();
            break;

        }
        return s != null ? s : ""; //$NON-NLS-1$
    }
  }

  //state saving
  //for cancel functionality
  //hold current state in map
  private class ProfileValueTableSavedState  {
    /**
     * Inner rather than static because isValueInherited reads the dialog's psContext.
     */
    public String profileSetName;
    public String profileEntryName;
    public HashMap profileValueMap = new HashMap();

    /**
     * Records editor values keyed by profile name, skipping rows whose scratch value is inherited
     * so that inherited values are not turned into customizations when reapplied.
     */
    public ProfileValueTableSavedState(String psName, String entryName, HashMap cellEditorsMap) {
      profileSetName   = psName;
      profileEntryName = entryName;

      if (cellEditorsMap != null) {
        Iterator iter = cellEditorsMap.keySet().iterator();
        while (iter.hasNext()) {
          String profileName = (String) iter.next();

          //only values that are not inherited are saved
          Object cellEditor  = cellEditorsMap.get(profileName);
          if (cellEditor != null && !isValueInherited(profileName)) {

            String newValue = ""; //$NON-NLS-1$
            newValue = getCellEditorValue(cellEditor,newValue);

            profileValueMap.put(profileName,newValue);
          }
        }
      }
    }

    /**
     * Returns the recorded value, or curValue when this profile has none.
     */
    public String getValueForProfile(String profileName, String curValue) {
      String value = curValue;
      String s = (String)profileValueMap.get(profileName);
      if (s != null) {
        value = s;
      }
      return value;
    }

    public void setValueForProfile(String profileName, String value) {
      profileValueMap.put(profileName,value);
    }

    /**
     * Answers against the scratch entry; a missing value counts as not inherited.
     */
    private boolean isValueInherited(String profileName) {
      Profile profile = psContext.getEditableProfileSet().getProfileSet().getProfile(profileName);
      ProfileValue pv = profile.getValue(DUMMY_PROFILE_ENTRY_NAME);
      if (pv == null)
        return false;
      if (pv.getInherited())
        return true;
      return false;
    }
  };

  private static class ProfileEntrySelectionListener extends SelectionAdapter {
    private final ProfileEnableDialog dialog;

    private ProfileEntrySelectionListener(ProfileEnableDialog dialog) {
      this.dialog = dialog;
    }

    /**
     * Item 0 while a generated entry is active is that entry, so the note shows and Modify is
     * disabled. Any other item hides the note and enables Modify. The scratch entry, tree and
     * editors are then rebuilt for the new selection.
     */
    public void widgetSelected(SelectionEvent event) {
      //if the selection is the first element and usingGeneratedEntryName then disable the modify button
      int selection = dialog.profileEntryCombo.getSelectionIndex();

      // The length check covers generatedEntryName being set to "" after a real entry replaced it.
      if (dialog.usingGeneratedEntryName && dialog.generatedEntryName.length() > 0 && selection == 0) {
        dialog.showGeneratedEntryLabel(true);
        //The generated entry shouldn't be modified
        dialog.modifyProfileEntryBtn.setEnabled(false);
      } else {
        dialog.showGeneratedEntryLabel(false);
        //If the entry is not generated, it should be modifiable
        dialog.modifyProfileEntryBtn.setEnabled(true);
      }

      dialog.setDummyProfileEntry();

      dialog.profileValuesTable.refresh(true);
      dialog.updateTableEditors(true);

    }
  }


  /**
   * Offers a new set whose name and description are generated from the model name. On OK the set
   * combo is repopulated with the new name selected and the set loaded; cancel leaves everything
   * unchanged.
   */
  static class CreateProfileSetListener extends SelectionAdapter {
    final ProfileEnableDialog dialog;

    private CreateProfileSetListener(ProfileEnableDialog dialog) {
        this.dialog = dialog;
    }

    public void widgetSelected(SelectionEvent e) {
      //Generate a new name
      String modelName = dialog.pEnableContext.getModelContext().getModelName();
      String psName = dialog.generatePSName(modelName);
      String psDescription = PS_GENERATED_DESC + modelName;
      NewProfilesetDialog nps = new NewProfilesetDialog(
          dialog.getShell(),
          psName,
          psDescription,
          new NewProfilesetDialog.ActionHandler() {
          public void cancel() {
            //don't do anything
          }
          public void ok(String newPSName) {
            //switch to the new profileset
            dialog.addProfileSets(dialog.pEnableContext.getModelContext().getGenContainer(), newPSName);
            dialog.loadProfileSet();
            dialog.showGeneratedPSLabel(false);

        }});
        // The project list is disabled, so the new set goes to the project chosen by
        // NewProfilesetDialog's defaults.
        nps.setProjectListEnabled(false);
      nps.open();
    }
  }

  private static class CreateProfileEntryListener extends SelectionAdapter {
    private final ProfileEnableDialog dialog;

    private CreateProfileEntryListener(ProfileEnableDialog dialog) {
      this.dialog = dialog;
    }

    /**
     * Snapshots and strips the scratch entries, then proposes a generated name with the entity's
     * current value as default. The handler keeps the previously selected entry so that cancel can
     * reselect it.
     */
    public void widgetSelected(SelectionEvent event) {
      dialog.restorePSOriginalCondition(true);
      String entryName = dialog.generateProfileEntryName();
      final EntryDialog peDialog = new EntryDialog(
          dialog.getShell(),
          dialog.psContext.getID(),
        entryName,
        EditableProfileSet.TYPE_TEXTINPUT,
        entryName,
        "", //$NON-NLS-1$
        false,
        dialog.getWidgetCurrentValue());

        String selectedEntry = dialog.getProfileEntryName();
      // The handler is an inner class, so it is created through the dialog instance.
      peDialog.open(dialog.new CreateProfileEntryActionHandler(dialog.psContext, selectedEntry));
    }
  }

  private static class ModifyProfileEntryListener extends SelectionAdapter {
    private final ProfileEnableDialog dialog;

    private ModifyProfileEntryListener(ProfileEnableDialog dialog) {
      this.dialog = dialog;
    }

    /**
     * Snapshots and strips the scratch entries, then edits the selected entry with its name
     * locked. The starting default is the snapshot's value for the "Default" profile when it has
     * one, else that profile's stored value.
     */
    public void widgetSelected(SelectionEvent event) {
      dialog.restorePSOriginalCondition(true);
      String entryName = dialog.getProfileEntryName();
      ProfileDefEntry pe = dialog.psContext.getEditableProfileSet().getEntry(entryName);
      // Assumes the set has a profile named "Default" with a value for this entry.
      String defFromProfile = dialog.psContext.getEditableProfileSet().getProfileSet().getProfile("Default").getValue(entryName).getData(); //$NON-NLS-1$
      final EntryDialog peDialog = new EntryDialog(dialog.getShell(), dialog.psContext.getID(),
        pe,dialog.valueTableSavedState.getValueForProfile("Default",defFromProfile)); //$NON-NLS-1$
      //Prevent user from changing the entry name.
      peDialog.setEditableName(false);
      peDialog.open(dialog.new ModifyProfileEntryActionHandler(dialog.psContext, pe));
    }
  }

  /**
   * Inner handler, so usingGeneratedPSName, addProfileSets and the other dialog members refer to
   * the enclosing dialog. Its own psContext field is the context captured when the entry dialog
   * opened.
   */
  private class CreateProfileEntryActionHandler implements EntryDialog.Handler {
    ProfileSetContext psContext;
    String selectedEntry = null;
    boolean cancelHasExecuted = false;

    /**
     * @param context
     */
    public CreateProfileEntryActionHandler(ProfileSetContext context) {
      super();
      psContext = context;
    }

    public CreateProfileEntryActionHandler(ProfileSetContext context, String entryName) {
      super();
      psContext = context;
      selectedEntry = entryName;
    }


    /* (non-Javadoc)
     * @see com.valvatia.designer.dialogs.profiles.EntryDialog.Handler#ok(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
     */
    public boolean ok(String name, String type, String prompt,
        String extradata, boolean isruntime, String defaultvalue) {
      // Adds and saves the entry. A failure is reported and returns false. On success, a generated
      // set is shown by its real name, generatedEntryName is emptied so later checks treat no
      // generated entry as active, the default is recorded for "Default", and the combo is rebuilt
      // selecting the new entry.
      try {
        psContext.getEditableProfileSet().addEntry(this,name, type, prompt, extradata, isruntime, defaultvalue);
        psContext.setNeedsSave(true);
        //update model using added entry
        saveProfileSet(true);
      } catch (WrappedRuntimeException e) {
        DesignerContext.getInstance().handleException(Messages.getString("ProfileEnableDialog.Add_entry_error"), e); //$NON-NLS-1$
        return false;
      }

      // After the save above, the generated set exists, so repopulating lists it under its real
      // name.
      if (usingGeneratedPSName) {
        //Hide the generated profileset name label since the profileset
        //is no longer generated...
        addProfileSets(pEnableContext.getModelContext().getGenContainer(), psContext.getEditableProfileSet().getName());
        showGeneratedPSLabel(false);
      }

      //Nuke out the generated entry name, if there
      generatedEntryName = ""; //$NON-NLS-1$

      //Set value for the current profile to the entry value from the entry dialog.
      valueTableSavedState.setValueForProfile("Default",defaultvalue); //$NON-NLS-1$
      //update new entry to the dropdown list
      addProfileEntries(name);

      profileValuesTable.refresh(true);
      updateTableEditors(true);


      return true;
    }

    /* (non-Javadoc)
     * @see com.valvatia.designer.dialogs.profiles.EntryDialog.Handler#cancel()
     */
    public void cancel() {
      // The flag makes repeated cancel calls harmless. Dropping usingGeneratedEntryName lets
      // addProfileEntries propose a generated entry again before reselecting the remembered one.
      if (!cancelHasExecuted) {
    	if (usingGeneratedEntryName) {
    	  //Cancelled this dialog after trying to create a profile entry...
    	  usingGeneratedEntryName = false;
    	}
    	//restore any old selection
        addProfileEntries(selectedEntry);
        cancelHasExecuted = true;
      }
    }

  }

  /**
   * Extends the shared edit-entry handler, which applies the edits, and adds the dialog's save and
   * refresh steps.
   */
  private class ModifyProfileEntryActionHandler extends EditEntryDialogHandler {
    ProfileDefEntry pe;
    boolean cancelHasExecuted = false;

    /**
     * @param context
     */
    public ModifyProfileEntryActionHandler(ProfileSetContext context, ProfileDefEntry p) {
      super(context, p);
      pe = p;
    }

    /* (non-Javadoc)
     * @see com.valvatia.designer.dialogs.profiles.EditEntryDialogHandler#ok(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
     */
    public boolean ok(String newName, String newType, String newPrompt,
        String newExtradata, boolean newRuntime, String newDefaultvalue) {

      // The base handler's own return value is ignored; this method always returns true.
      super.ok(newName,newType,newPrompt,newExtradata,newRuntime,newDefaultvalue);

      ProfileEnableDialog.this.psContext.setNeedsSave(true);

      //save profileset
      saveProfileSet(true);

      //Set value for the current profile to the entry value from the entry dialog.
      valueTableSavedState.setValueForProfile("Default",newDefaultvalue); //$NON-NLS-1$
      // The entry name cannot change, so the snapshot still matches this set and entry, and
      // setDummyProfileEntry reapplies it together with the new "Default" value.
      String entryName = pe.getName();
      addProfileEntries(entryName);
      profileValuesTable.refresh(true);
      updateTableEditors(true);

      return true;
    }

    /* (non-Javadoc)
     * @see com.valvatia.designer.dialogs.profiles.EntryDialog.Handler#cancel()
     */
    public void cancel() {
      if (!cancelHasExecuted) {
    	if (usingGeneratedEntryName) {
    	  //Cancelled this dialog after trying to create a profile entry...
    	  usingGeneratedEntryName = false;
    	}
    	String entryName = pe.getName();
        addProfileEntries(entryName);
        cancelHasExecuted = true;
      }
    }

  }

  /**
   * Runs after the new-profile dialog. On OK the set is saved, a generated set is relabelled, and
   * entries, tree and editors are rebuilt so the new profile gets a row. okPressed also stops a
   * later cancel from rebuilding a second time.
   */
  class NewProfileActionHandler extends NewProfileDialogHandler {
    boolean okPressed = false;

    public NewProfileActionHandler(ProfileSetContext context) {
      super(context);
    }

    /**
     * The set is saved whatever the base handler returned, and that result is passed back to the
     * caller.
     */
    public boolean ok(Shell shell, String name, String parent, boolean container, String[] deltas) {
      boolean result = super.ok(shell,name,parent,container,deltas);
      //save profileset
      ProfileEnableDialog.this.psContext.setNeedsSave(true);
      saveProfileSet(true);
      if (usingGeneratedPSName) {
        //Hide the generated profileset name label since the profileset
        //is no longer generated...
        addProfileSets(pEnableContext.getModelContext().getGenContainer(), ProfileEnableDialog.this.psContext.getEditableProfileSet().getName());
        showGeneratedPSLabel(false);
      }

      // Clearing the flag lets addProfileEntries propose a generated entry again when the current
      // selection is missing or the entity is unprofiled.
      if (usingGeneratedEntryName) {
          usingGeneratedEntryName = false;}

      addProfileEntries(getProfileEntryName());

      profileValuesTable.refresh(true);
      profileValuesTable.expandAll();
      updateTableEditors(true);
      okPressed = true;

      return result;
    }
    /**
     * Rebuilds entries once to restore the scratch entry that was stripped before the dialog
     * opened, then marks itself done so repeated calls do nothing.
     */
    public void cancel() {
      if (!okPressed) {
  	    if (usingGeneratedEntryName) {
  	      usingGeneratedEntryName = false;
  	    }
  	    addProfileEntries(getProfileEntryName());
  	    okPressed = true;  //prevent multiple calls
      }
    }
  }
}
