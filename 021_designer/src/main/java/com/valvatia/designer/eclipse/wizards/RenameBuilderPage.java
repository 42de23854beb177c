/*
 * Collects the new name for the builder call that the owning RenameWizard is renaming, and reports
 * to that wizard both whether the name can be referenced and every name the user types. The
 * constructor decides this restriction once, from the builder definition's data and inputs.
 * Validation then accepts a non-empty name that differs from the call's readable name, and also
 * requires WebAppImpl.isValidName when the name is restricted. When the user presses Next, a
 * reference search runs once through the wizard container and its results are stored on the
 * wizard.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.webapp.structures.WebAppImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RenameBuilderPage extends ValvatiaWizardPage
{
    private BuilderCall builderCall;
    
    private Text builderName;
    /**
     * Set only in the constructor; it decides whether the WebAppImpl name check applies and is
     * passed to the wizard as canBeReferenced.
     */
    private boolean isRestrictedName = false;
    private RenameWizard rWizard;
    /**
     * Becomes true on the first getNextPage; until then a referenceable builder's page is never
     * complete, so Finish needs a pass through the next page.
     */
    private boolean bNextPressed = false;
    
    public RenameBuilderPage(String title, RenameWizard wizard, WizardData data)
    {
        super(title, data);

        setTitle(Messages.getString("RenameBuilderPage.Rename_Builder")); //$NON-NLS-1$
        setDescription(Messages.getString("RenameBuilderPage.Rename_Description")); //$NON-NLS-1$

        setPageComplete(false);
        
        rWizard = wizard;
        builderCall = rWizard.getRenamedBuilderCall();
        
        //Determine whether the name of this builder is a restricted name.
        BuilderDef bdef = builderCall.getBuilderDef();
        // Unless CheckReferences is "true" in any letter case, the first required
        // XmlBuilderInputDefinition named "Name" decides, and the loop stops there whether or not
        // its base input matches.
        String checkReferences = bdef.getBuilderDataString("CheckReferences");
        if (checkReferences == null || !checkReferences.equalsIgnoreCase("true"))
        {
            Iterator iter = bdef.getInputDefinitons().iterator();
            while (iter.hasNext()) 
            {
                Object item = iter.next();
                if (item instanceof XmlBuilderInputDefinition)
                {
                    XmlBuilderInputDefinition biDef = (XmlBuilderInputDefinition)item;
                    if("Name".equals(biDef.getName()) && biDef.isRequired())
                    {
                        if (biDef.getBaseInputID().equals("com.valvatia.core.Base.RestrictedBuilderName"))
                            isRestrictedName = true;
                        break;
                    }
                }
            }
        }
        else 
        {
            // With CheckReferences set, any non-null Name input value marks the name restricted,
            // whatever that value is.
            BuilderInputs bInputs = builderCall.getBuilderInputs();
            String val = bInputs.getString("Name", null);
            if (val != null)
            {
                isRestrictedName = true;
            }
        }

        rWizard.setCanBeReferenced(isRestrictedName);
    }
    
    
    /**
     * Stores the typed text on the wizard before checking it, so the wizard holds even invalid
     * names. An unchanged name returns false and leaves the current error message as it is. For
     * example, with readable name "main", typing "main" gives false and typing "" shows the length
     * error.
     */
    protected boolean validatePage() 
    {
        boolean bValid = false;
        
        String newName = builderName.getText();
        rWizard.setNewName(newName);
        
        if (!newName.equals(builderCall.getReadableName())) 
        {
            if (newName.length() == 0)
                setErrorMessage(Messages.getString("RenameBuilderPage.NameLengthError")); //$NON-NLS-1$
            else if (isRestrictedName && !WebAppImpl.isValidName(newName))
                setErrorMessage(Messages.getString("RenameBuilderPage.NameError")); //$NON-NLS-1$
            else 
            {
                setErrorMessage(null);
                bValid = true;
            }    
        }
        return bValid;
    }
    
    /**
     * Creates the wizard page control inside the specified parent.
     *  
     * @param parent parent composite
     */
    public void createControl(Composite parent) 
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        container.setLayout(layout);
        
        GridData gdLeft = new GridData();
        gdLeft.widthHint = 80;
        
        Label availModelsLabel = createLabel(container, Messages.getString("RenameBuilderPage.NewName")); //$NON-NLS-1$
        availModelsLabel.setLayoutData(gdLeft);
        
        GridData gdRight = new GridData();
        gdRight.widthHint = 220;
        
        // The second setLayoutData replaces the first, so the field keeps the fixed 220 width hint
        // from gdRight.
        builderName = createText(container, "Name"); //$NON-NLS-1$
        builderName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        builderName.setLayoutData(gdRight);
        
        // Prefills the field with the original name so the user edits from it.
        if (rWizard.getOriginalName() != "") 
        	builderName.setText(rWizard.getOriginalName());

    	DesignerContext.getInstance().setHelpIDForControl(container, "builder_call_rename"); //$NON-NLS-1$
        setControl(container);
        
        // Keeps the shell small for this page; getNextPage enlarges it for the references page.
        parent.getShell().setSize(375, 220);
    }
    
	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() 
	{
		// Next is enabled only for referenceable builders whose name is valid, so other builders
		// can finish only from this page.
		if (rWizard.canBeReferenced() && validatePage())
            return true;
        else
            return false;
	}
	
	public boolean isPageComplete() 
	{
	    if (rWizard.canBeReferenced() && !bNextPressed)
	        return false;
	    else 
	        return validatePage();
	}

	public IWizardPage getNextPage()
	{
	    // The search runs only while the wizard has no stored changes, so going back and forward
	    // again reuses the first result.
	    if (rWizard.getAllChanges() == null)
	    {
	        rWizard.setAllChanges(initData());
	    }
	    
        Shell shell = getShell();
        Point size = shell.getSize();
        // Enlarges only while the shell is still at least this page's 220 height.
        if (size.y >= 220)
            shell.setSize(600, 500);

	    bNextPressed = true;
	    return super.getNextPage();
	}
	
    /**
     * Creates a composite on the workbench shell and gives it to the wizard before the search,
     * which adds its results to ret.
     */
    public ArrayList initData() 
    {
        final ArrayList ret = new ArrayList();

        final Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();
        final Composite composite = new Composite(shell, SWT.NULL);
        rWizard.setComposite(composite);

        final ModelContext modelContext = rWizard.getModelContext();
        
        //Do the search for those pages that reference this builder.
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException 
            {
                try
                {
                    rWizard.doBuilderSearch(ret, monitor, rWizard.getOriginalName(), composite, shell, modelContext);
                }
                catch(Exception e)
                {
                    // Wrapping lets the container rethrow the failure, which is unwrapped in the
                    // catch below.
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    monitor.done();
                }
            }
        };

        try 
        {
            // Runs in the UI thread with no cancel option.
            getContainer().run(false, false, op);
        } 
        catch (InterruptedException e) 
        {
        }
        catch (InvocationTargetException e) 
        {
            Throwable realException = e.getTargetException();
            // On failure the composite is disposed and an empty list is returned; because that
            // list is not null, getNextPage will not repeat the search.
            composite.dispose();

            MessageDialog.openError(getShell(), Messages.getString("ProfileSetNavigator.Error_2"), realException.getMessage()); //$NON-NLS-1$
            return new ArrayList();
        }

        return ret;
    }
}
