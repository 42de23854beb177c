package com.valvatia.designer.eclipse.composites;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetAccess;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.ProfileSetDescription;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Form for creating a profile set: it picks a project with the Designer nature, takes a name and a
 * description, and can pick an existing profile set to copy, with a properties view for that set.
 */
public class NewProfilesetComposite extends Composite {
    private Text  nameText;
    private Text  descriptionText;
    private Combo projectList;
    private Combo   existingProfilesCombo;
    private Button  propertiesButton;
    private Composite  propertiesComp;
    private Label   propDescriptionLabel;
    private Label   propLastModLabel;
    
    /**
     * Read once while the contents are built, so it sets the project combo's starting state. Later
     * changes go through setProjectListEnabled.
     */
    boolean projectEnabled = true;

	private static final String PROJECT_TEXT_LABEL = Messages.getString("NewProfilesetComposite.Project"); //$NON-NLS-1$

	private static final String NAME_TEXT_LABEL = Messages.getString("NewProfilesetComposite.Name"); //$NON-NLS-1$

	private static final String DESCRIPTION_TEXT_LABEL = Messages.getString("NewProfilesetComposite.Description"); //$NON-NLS-1$

	private static final String DUPLICATE_TEXT_LABEL = Messages.getString("NewProfilesetComposite.Duplicate"); //$NON-NLS-1$

	private static final String PROPERTIES_BUTTON_LABEL = Messages.getString("NewProfilesetComposite.Properties"); //$NON-NLS-1$

	private static final String LAST_MODIFIED_LABEL = Messages.getString("NewProfilesetComposite.Last_Modified_label"); //$NON-NLS-1$

    private static final int    SIZING_DEFAULT_WIDTH  = 250;

    private static final int    SIZING_DEFAULT_HEIGHT = 300;

    public static final String  CONTROL_NAME_NAME          = "nameText"; //$NON-NLS-1$

    public static final String  CONTROL_NAME_DESCRIPTION   = "descriptionText"; //$NON-NLS-1$

    public static final String  CONTROL_NAME_PROJECT       = "projectList"; //$NON-NLS-1$

    /**
     * Value to use in existing profile set combo for no existing profile set
     */
    public static final String  NULL_EXISTING_PROFILESET   = Messages.getString("NewProfilesetComposite.None"); //$NON-NLS-1$

    /**
     * The selected exising profileset from the combo.  Defaults to null exising profile set
     */
    private String              selectedExistingPS         = NULL_EXISTING_PROFILESET;
    
    private List existingProfilesets = null;
    private ProfileSetAccess psAccess;
    
	public static final String DESC_ALLOWABLE_CHARS = "!@#$%^&*()_-+={}[]:;,.?/"; //$NON-NLS-1$
    public static final String INVALID_NAME_MSG = Messages.getString("NewProfilesetComposite.Invalid_name_message"); //$NON-NLS-1$
    public static final String INVALID_DESC_MSG = Messages.getString("NewProfilesetComposite.Invalid_description_message"); //$NON-NLS-1$
    
    public NewProfilesetComposite(Composite parent, ProfileSetAccess psAccess)
    {
        this(parent,psAccess, SIZING_DEFAULT_WIDTH, SIZING_DEFAULT_HEIGHT);
    }
    
    public NewProfilesetComposite(Composite parent, ProfileSetAccess psAccess, int width, int height)
    {
        super(parent,SWT.NONE);
        setFont(parent.getFont());
        this.psAccess = psAccess;
        createContents(parent,width, height);
    }

    /**
     * Creates the contents of this group.
     * 
     * @param parent
     *            the parent composite
     */
    private void createContents(Composite parent, int width, int height)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));

		//.. the next two sections (project and name) go in a composite
		// all others can go onto the main body of the control
		Composite nameComp = new Composite(this, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		nameComp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		nameComp.setLayoutData(gd);

		//.. project
		Label projectLabel = new Label(nameComp, SWT.NONE);
		projectLabel.setText(PROJECT_TEXT_LABEL);

		//Load a list of available projects at construction time
		projectList = new Combo(nameComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		projectList.setLayoutData(new GridData(GridData.FILL_BOTH));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		projectList.setLayoutData(gd);
		projectList.setFocus();
		projectList.setEnabled(this.projectEnabled);
		// Used only to preselect a project. If it is null or not listed, the first listed project is
		// used instead.
		IProject currentProject = ConfigurationProperties.getInstance().getCurrentProject();
		IProject[] projects = DesignerUIPlugin.getWorkspace().getRoot().getProjects();
		
		//Add a selection listener to the project list so
		//we can tell the ConfigurationProperties to realize its properties
		//for the current project when the user chooses a selection
		projectList.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				int i = projectList.getSelectionIndex();
				if (i >= 0)
				{
					// Combo items are project names, so an item resolves back to its workspace
					// project by name.
					IProject proj = DesignerUIPlugin.getWorkspace().getRoot().getProject(projectList.getItem(i));
					ConfigurationProperties.getInstance().realizePropertiesForProject(proj);
					
					//Update the existing profilesets combo
					populateExistingProfilesetsCombo();
					selectedExistingPS = NULL_EXISTING_PROFILESET;
					propertiesButton.setEnabled(false);
					propertiesComp.setVisible(false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent evt){};
		});
		
		//Go through the projects and filter out.
		//NOTE: Only projects which are open AND which have the Designer Nature
		//are selectable.
		for (int i = 0; i < projects.length; i++)
		{
			// hasNature throws CoreException for a project that is closed or does not exist. Such
			// projects are left out of the list.
			try
			{
				if (projects[i].hasNature("com.valvatia.designer.ui.nature")) //$NON-NLS-1$
				{
					projectList.add(projects[i].getName());
					//Pre-select the current project if it has Designer Nature
					if (currentProject != null)
					{
						if (projects[i].equals(currentProject))
						{
							// The item just added is the last one, so its index is getItemCount()
							// - 1.
							projectList.select(projectList.getItemCount() - 1); //Select the most recently added
						}
					}
				}
			}
			catch(Exception ex)
			{
				//Assume it was a closed project...
				// and don't include it
			}
		}
		
		//If at this point we have not set a project, set the project to just 
		//being the first project in the list.
		if (projectList.getSelectionIndex() < 0 && projectList.getItemCount() > 0)
		{
			projectList.select(0);
		}
		
		//Make sure we call realize on it...
		if (projectList.getSelectionIndex() >= 0)
		{
			String name = projectList.getItem(projectList.getSelectionIndex());
			IProject proj = DesignerUIPlugin.getWorkspace().getRoot().getProject(name);
			ConfigurationProperties.getInstance().realizePropertiesForProject(proj);
		}

		//.. name
		Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText(NAME_TEXT_LABEL);
		nameText = new Text(nameComp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(gd);

		//.. description
		Label descriptionLabel = new Label(nameComp, SWT.NONE);
		descriptionLabel.setText(DESCRIPTION_TEXT_LABEL);
		descriptionText = new Text(nameComp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		descriptionText.setLayoutData(gd);
		
		//Place a separator between this section and next label
		Label sep = new Label(this,SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		sep.setLayoutData(gd);

		//.. duplicate existing
		Label dupLabel = new Label(this, SWT.WRAP);
		dupLabel.setText(Messages.getString("NewProfilesetComposite.Duplicate_label")); //$NON-NLS-1$
		
		Composite existingComp = new Composite(this, SWT.NONE);
		// create a gridlayout with 2 columns, giving us the combo on the left and the properties button on the right
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		existingComp.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		existingComp.setLayoutData(gd);
		
		//.. existing profilesets combo
		this.existingProfilesCombo = new Combo(existingComp,SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.existingProfilesCombo.setLayoutData(gd);
		// The combo is filled before the listener is attached. Its initial select(0) would not
		// fire the listener anyway, so selectedExistingPS keeps its placeholder default.
		populateExistingProfilesetsCombo();
		this.existingProfilesCombo.addSelectionListener(new ProfilesComboListener(this)); 

		//.. properties
		this.propertiesButton = new Button(existingComp, SWT.PUSH);
        propertiesButton.setText(PROPERTIES_BUTTON_LABEL);
	    propertiesButton.addSelectionListener(new PropertiesButtonListener(this));
        // Starts disabled because the placeholder "none" entry is selected at first.
        propertiesButton.setEnabled(false);

		this.propertiesComp = new Composite(this, SWT.NONE);
		// create a gridlayout with 2 columns, giving us a description field on the left and text area field on the right
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		this.propertiesComp.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.propertiesComp.setLayoutData(gd);
		// Hidden until the properties button is pressed. ProfilesComboListener hides it again on
		// every new selection.
		this.propertiesComp.setVisible(false);
		
		Label exDescLabel = new Label(this.propertiesComp,SWT.NONE); 
        exDescLabel.setText(DESCRIPTION_TEXT_LABEL);
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        exDescLabel.setLayoutData(gd);
        this.propDescriptionLabel = new Label(this.propertiesComp, SWT.WRAP);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        this.propDescriptionLabel.setLayoutData(gd);
        //default text is blank at this point
        
        Label exLMBLabel = new Label(this.propertiesComp,SWT.NONE);
        exLMBLabel.setText(LAST_MODIFIED_LABEL);
        this.propLastModLabel = new Label(this.propertiesComp,SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        this.propLastModLabel.setLayoutData(gd);
        //default text is blank at this point
	}
    
    //Allow the project list to be greyed out if we want
    public void setProjectListEnabled(boolean b){
        this.projectEnabled = b;
        if (projectList != null){
            projectList.setEnabled(b);
        }
    }
    
    /**
     * Item 0 is always the placeholder, and item i (i >= 1) is existingProfilesets.get(i - 1).
     * PropertiesButtonListener relies on this order to map the selection back to a profile set.
     */
    private void populateExistingProfilesetsCombo(){
        existingProfilesCombo.removeAll();
        //Add the existing placeholder
        existingProfilesCombo.add(NULL_EXISTING_PROFILESET);
        existingProfilesCombo.select(0);
	    
	    //Get the list of existing profilesets
		try {
		    // A WrappedRuntimeException is swallowed so the form still opens. In that case no
		    // profile sets are added from this call.
		    existingProfilesets = psAccess.getProfileSets();
        } catch (WrappedRuntimeException e1) {
            //Disregard exception...just don't populate
            existingProfilesets = null;
            //TODO: Display error to UI?
        }
		
		if (existingProfilesets == null)
			return;
		for (int i = 0; i < existingProfilesets.size(); i++) {
			// Each list element is expected to be an EditableProfileSet; anything else fails the
			// cast.
			EditableProfileSet eps = (EditableProfileSet)existingProfilesets.get(i);
			existingProfilesCombo.add(eps.getName());
		}
    }
    
    /**
     * @return the name of the existing profile set to *copy* or null existing profile set
     */
    public String getSelectedExistingPS(){
        // Never null. It returns the placeholder text when no set is chosen, so use
        // copyExistingProfileset() to test for a copy.
        return selectedExistingPS;
    }

    /**
     * @return newProfilesetName
     */
    public String getNewProfilesetName() {
        // Trimmed, so a name of only spaces comes back as "".
        String s = nameText.getText();
        if( s != null){
            s = s.trim();
        }
        return s;
    }
    
    /**
     * Sets the new profile set name text
     * @param psName A string representing the new profile set name
     */
    public void setNewProfilesetName(String psName) {
        nameText.setText(psName);
    }

    public void setNewProfilesetDescription(String psDescription) {
        descriptionText.setText(psDescription);
    }

    /**
     * @return newProfilesetDescription
     */
    public String getNewProfilesetDescription() {
        String s = descriptionText.getText();
        if( s != null){
            s = s.trim();
        }
        return s;
    }

    /**
     * @return project
     */
    public String getProject() {
        // For a read-only combo this is the selected item, or "" when nothing is selected.
        String s = projectList.getText();
        return s;
    }
    
    public boolean copyExistingProfileset(){
        // Compared by text against the localized placeholder, not by combo index.
        return ! selectedExistingPS.equals(NULL_EXISTING_PROFILESET);
    }
    
    /**
     * The rules for name format belong to ProfileSetContext.isSetNameValid.
     */
    public boolean validateProfilesetName(){
        String name = getNewProfilesetName();
        
        //check for valid format
        return ProfileSetContext.isSetNameValid(name);
    }
    
    public boolean validateProject(){
        boolean isValid = true;
        String projectName = getProject();
        // A blank or missing project name is invalid before any workspace lookup.
        if( (projectName != null) && (!projectName.trim().equals("")) ){
            // getProject returns a handle even when no such project exists. The hasNature call
            // below rejects such a project by throwing CoreException.
            IProject project = DesignerUIPlugin.getWorkspace().getRoot().getProject(projectName);
            boolean isDesignerProject =  false;
            try {
                if( project != null && project.hasNature("com.valvatia.designer.ui.nature")){ //$NON-NLS-1$
                    isDesignerProject =  true;
                }
            } catch (CoreException e) {
                // catch exception and mark not a designer project
            }
            
            if( isDesignerProject ){
                isValid = true;
            }
            else{
                isValid = false;
            }
        }
        else{
            isValid = false;
        }
        
        return isValid;
    }
    
    public void addNameModifyListener(ModifyListener ml){
        nameText.addModifyListener(ml);
    }
    
    public void addDescriptionModifylistener(ModifyListener ml){
        descriptionText.addModifyListener(ml);
    }
    
    public void addProjectModifyListener(ModifyListener ml){
        projectList.addModifyListener(ml);
    }
    
    public boolean validateProfilesetDescription(){
	    boolean isValid = true;
	    
	    // description can contain any alphanumeric characters or any characters in the string AND/OR whitespace
	    String desc = getNewProfilesetDescription();
	    // An empty description passes. For example, "Q3 plan (draft)" is valid, while "a~b" is
	    // not, because '~' is neither a letter, a digit, whitespace, nor in DESC_ALLOWABLE_CHARS.
	    for (int i = 0; i < desc.length(); i++) {
			char c = desc.charAt(i);
			// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
			if ((!(Character.isLetterOrDigit(c) || Character.isWhitespace(c))) && (!(DESC_ALLOWABLE_CHARS.indexOf(c) >= 0))) {
				isValid = false;
				break;
			}
		}
	    
	    return isValid;
	}
    
    /**
     * An unrecognized specifier leaves focus unchanged.
     */
    public void setFocusOnControl(String controlSpecifier){
        if(controlSpecifier.equals(NewProfilesetComposite.CONTROL_NAME_NAME)){
            nameText.setFocus();
        }
        else if(controlSpecifier.equals(NewProfilesetComposite.CONTROL_NAME_DESCRIPTION)){
            descriptionText.setFocus();
        }
        else if(controlSpecifier.equals(NewProfilesetComposite.CONTROL_NAME_PROJECT)){
            projectList.setFocus();
        }
    }
    
    /**
     * A static nested class that holds an explicit reference to the form.
     */
    static class ProfilesComboListener extends SelectionAdapter {
    	private final NewProfilesetComposite outer;

		 ProfilesComboListener(NewProfilesetComposite outer) {
    		this.outer = outer;
    	}

		public void widgetSelected(SelectionEvent e) {
			// The entry's text is stored, so the placeholder is stored as its localized string.
			this.outer.selectedExistingPS = this.outer.existingProfilesCombo.getText();
			
			//Disable the properties button if the null
			//existing profileset was selected
			if (this.outer.selectedExistingPS.equals(NULL_EXISTING_PROFILESET)) {
				this.outer.propertiesButton.setEnabled(false);
			} else {
				//Make sure the properties button is enabled
				this.outer.propertiesButton.setEnabled(true);
			}
			
			//Get rid of the old properties if they have already been popped up
			this.outer.propertiesComp.setVisible(false);
		}
    }

    static class PropertiesButtonListener extends SelectionAdapter {
    	private final NewProfilesetComposite outer;

		 PropertiesButtonListener(NewProfilesetComposite outer) {
    		this.outer = outer;
    	}

		public void widgetSelected(SelectionEvent e) {
        int selectedIndex = this.outer.existingProfilesCombo.getSelectionIndex();
        // Index 0 is the placeholder and has no properties. Subtracting 1 maps the index into
        // existingProfilesets.
        if (selectedIndex > 0) {
        	EditableProfileSet eps =
        		(EditableProfileSet) this.outer.existingProfilesets.get(selectedIndex - 1);
        	String s = ((ProfileSetDescription)eps.getProfileSet()).getDescription();
        	if (s == null) {
        		s = ""; //$NON-NLS-1$
        	}
        	// Long descriptions are cut to 150 characters plus "...". For example, a 200-character
        	// description shows as 153 characters.
        	if (s.length() > 150) {
        		s = s.substring(0, 150) + "..."; //$NON-NLS-1$
        	}
        	this.outer.propDescriptionLabel.setText(s);
        	// The size is measured with the label wrapped at 250 pixels. Fixing the hints from it
        	// keeps the label at the wrapped height instead of one long line.
        	Point pt = this.outer.propDescriptionLabel.computeSize(250, -1,true);
        	GridData gd = (GridData) this.outer.propDescriptionLabel.getLayoutData();
        	gd.heightHint = pt.y;
        	gd.widthHint = pt.x;
        	this.outer.propDescriptionLabel.setLayoutData(gd);
        	// Re-lays out the composite with the new hints before it is made visible.
        	this.outer.propertiesComp.pack(true);
        	s = ((ProfileSetDescription)eps.getProfileSet()).getLastModifiedBy();
        	if (s == null) {
        		s = ""; //$NON-NLS-1$
        	}
        	this.outer.propLastModLabel.setText(s);
        	this.outer.propertiesComp.setVisible(true);
        	}
		}
    }
}
