/*
 * A wizard page whose body is a builder-call editor that the NewModelWizard creates for this
 * page's PageDefinition. The body is built only once the shared NewModelData holds a builder ID.
 * On each repaint the page reports the definition's ID to the wizard as the current page. The
 * title and message come from the definition's name and description when those are set, and
 * otherwise from the localized defaults given in the constructor.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.generation.PageDefinition;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BuilderCallPage extends WizardPage
{
	private BuilderCallEditor bce;
	private static final int SIZE_DEFAULT_HEIGHT = 640;
	private static final int SIZE_DEFAULT_WIDTH = 830;
	
	private NewModelData wizardData = null;
	
	private PageDefinition pageDef;
	
	public BuilderCallPage(NewModelData wizardData, PageDefinition pageDef)
	{
		super("BuilderCallEditPage");
		this.setTitle(Messages.getString("NewModel.BuilderCallEditPage.Title")); //$NON-NLS-1$
		this.setDescription(Messages.getString("NewModel.BuilderCallEditPage.Description")); //$NON-NLS-1$
		// The page starts incomplete, and nothing in this class marks it complete;
		// canFlipToNextPage returns true whatever its state.
		this.setPageComplete(false);
		this.wizardData = wizardData;
		this.pageDef = pageDef;
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		container.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// A repaint happens when the page is shown, so this keeps the wizard's current
				// page ID in step with the visible page. The getWizard cast requires the hosting
				// wizard to be a NewModelWizard.
				if (BuilderCallPage.this.pageDef != null)
				{
					NewModelWizard nmw = (NewModelWizard) getWizard();
					nmw.setCurrentPageID(BuilderCallPage.this.pageDef.getID());
				}
			}
		});
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		
		// no builder is selected yet, then don't create the page body
		if (wizardData.getBuilderID() == null)
			return;

		bce = createBuilderCallEditor(container);

		
		// This is reached only when a builder ID exists; on the early return above, setControl is
		// not called for this page.
		setControl(container);
		
		container.setSize(SIZE_DEFAULT_WIDTH, SIZE_DEFAULT_HEIGHT);
		container.layout(true);
	}
	
	private BuilderCallEditor createBuilderCallEditor(Composite parent)
	{
		NewModelWizard wizard = (NewModelWizard) getWizard();
		return wizard.createBuilderCallEditor(parent, pageDef);
	}
	
	public boolean canFlipToNextPage()
	{
		return true;
	}

    public String getMessage()
    {
        if ( pageDef != null && pageDef.getDescription() != null )
            return pageDef.getDescription();
        else
            return super.getMessage();
    }

    public String getTitle()
    {
        if ( pageDef != null && pageDef.getName() != null )
            return pageDef.getName();
        else
            return super.getTitle();
    }
    public PageDefinition getPageDefinition()
    {
        return pageDef;
    }
}
