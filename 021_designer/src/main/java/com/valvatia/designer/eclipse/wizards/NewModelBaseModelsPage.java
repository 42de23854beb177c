/*
 * The wizard page that lists starting templates for a new model; picking one passes the template
 * string to the owning NewModel wizard and marks the page complete. The template array may arrive
 * before or after the SWT list exists. setAvailableBaseModels stores it and fills the list only if
 * the list has been created, and createControl fills the list from whatever was stored. Filling
 * the list resets completion and preselects the entry named by DEFAULT_SELECTED_MODEL when it is
 * present.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

/**
 * Page of the new model wizard that picks the base model type from a list
 */
public class NewModelBaseModelsPage extends WizardPage implements Listener
{
	private final String DEFAULT_SELECTED_MODEL = "Main_and_Page";  //$NON-NLS-1$

	private Object[] availableBaseModels;
	private List modelsList;

	/** Create default values
	 */
	public NewModelBaseModelsPage()
	{
		super("NewModelBaseModelsPage");
		this.setTitle(Messages.getString("NewModelPage1.Select_New_Model_Type")); //$NON-NLS-1$
		this.setDescription(Messages.getString("NewModelPage1.Select_a_base_model")); //$NON-NLS-1$
		this.setPageComplete(false);
	}
	
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);

		Label availModelsLabel = new Label(container, SWT.NULL);
		availModelsLabel.setText(Messages.getString("NewModelPage1.Available_Base_Models")); //$NON-NLS-1$
		
		modelsList = new List(container, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		modelsList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		modelsList.addListener (SWT.Selection, this);
		
		// set the available selections for the base Model.
		populateModelsListControl(modelsList);
		
		// assign the help ID, so we can hook help
		DesignerContext.getInstance().setHelpIDForControl(container, "new_model_wizard");
		
		setControl(container);
	}
	
	public void handleEvent(Event event)
	{
		if (event.widget == modelsList)
		{
			int selection = modelsList.getSelectionIndex();
			// The index maps straight into availableBaseModels because each entry is added at the
			// same position it holds in that array.
			setCurrentBaseModel(selection);
		}
	}
	
	public boolean canFlipToNextPage()
	{
		return super.canFlipToNextPage();
	}
	
	public IWizardPage getNextPage()
	{
		return super.getNextPage();
	}
	
	public void setCurrentBaseModel(int selectedModel)
	{
		NewModel wizard = (NewModel) getWizard();
		// The full template string, including any path prefix, is passed on; only the list display
		// is shortened. The cast requires the owning wizard to be a NewModel.
		wizard.setBaseModel((String) availableBaseModels[selectedModel]);
		setPageComplete(true);
	}
	
	public void setAvailableBaseModels(Object[] modelList)
	{
		availableBaseModels = modelList;
		if (modelsList != null)
			populateModelsListControl(modelsList);
	}
	
	/**
	* Add the list of available base models to the list-control
	* @param modelsList the List to be populated
	*/
	private void populateModelsListControl(List modelsList)
	{
		modelsList.removeAll();
		// Refilling the list cancels any earlier choice until the default is found below or the
		// user picks again.
		setPageComplete(false);
		if (availableBaseModels != null)
		{
			for (int i = 0; i < availableBaseModels.length; i++)
			{
				String modelID = (String) availableBaseModels[i];
				int slash = modelID.lastIndexOf("/"); //$NON-NLS-1$
				// Only a slash after the first character triggers stripping, so
				// "templates/Main_and_Page" shows as "Main_and_Page" and matches the default,
				// while "/x" is shown as it is.
				if ( slash > 0 )
					modelID = modelID.substring(slash + 1);
				modelsList.add(modelID, i);
				if (modelID.equals(DEFAULT_SELECTED_MODEL))
				{
					modelsList.setSelection (i);
					setCurrentBaseModel(i);
				}
			}
		}
	}
}
