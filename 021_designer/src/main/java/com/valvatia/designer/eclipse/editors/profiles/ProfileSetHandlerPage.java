/*
 * Builds an SWT settings page for a profile set: a read-only combo picks the profile selection
 * handler class, and a text field holds the value setter class. The constructor lays out the
 * controls, then initSelection fills and preselects them from the ProfileSet that the
 * ProfileSetContext holds, and only then attaches listeners. Each listener reads the set from the
 * context again, writes the edited class back (blank becomes null) and flags the context as
 * needing a save.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileSelectionHandlerManager;
import com.valvatia.profiles.ProfileSet;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for choosing the profile selection handler and the value setter class
 * of a profile set.
 */
public class ProfileSetHandlerPage extends Composite implements Observer {
	
	/**
	 * Supplies the editable profile set; listeners fetch the set from it on each event instead of
	 * keeping their own copy.
	 */
	ProfileSetContext context;
	Combo				selection;
	Text				value;

    public ProfileSetHandlerPage(ProfileSetContext context,
                    Composite composite) {
        super(composite, SWT.NONE);
        this.context = context;
        initControls();
		
        // Links this page to the "select_profile_handler_tab" help topic.
        DesignerContext.getInstance().setHelpIDForControl(this, "select_profile_handler_tab");

        // Calls cleanupResources when the page is disposed.
        addDisposeListener(new DisposeListener() {

        	public void widgetDisposed(DisposeEvent e) {
        		cleanupResources();
        	}
        	
        	});
    }

    /**
     * The Observer callback has no body, so notifications do not refresh the controls.
     */
    public void update(Observable o, Object arg) {
    	
    }
    
    public void cleanupResources() {
    	
    }

	/**
	 * Creates a composite holding a bold label of the specified width.
	 */
	Composite createLabelComposite(Composite parent, String label, int width) {
			// Each call makes a new native font; the label's dispose listener below frees it,
			// tying its lifetime to that label.
			final Font f = new Font(parent.getShell().getDisplay(), "system", 12, SWT.BOLD); //$NON-NLS-1$
			Composite c = new Composite(parent, SWT.NONE);
			// Two columns: the label takes the first cell, and the control the caller creates with
			// this composite as parent takes the second.
			c.setLayout(new GridLayout(2, false));
			c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Label l = new Label(c, SWT.NONE);
			l.setFont(f);
			l.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					f.dispose();
				}
			});
			l.setText(label);
			GridData data = new GridData();
			// Both callers pass 170, so the handler and value setter labels have the same width
			// and their controls line up.
			data.widthHint = width;
			l.setLayoutData(data);
			return c;
	}

    private void initControls() {
        
        
        RowLayout layout = new RowLayout();
        layout.justify = true;

        setLayout(layout);
        // Selection Criteria
        
        Group group = new Group(this, SWT.NONE);
        GridLayout gridlayout = new GridLayout();
        group.setLayout(gridlayout);
        group.setText(Messages.getString("ProfileSetHandlerPage.Profile_Selection_Settings")); //$NON-NLS-1$
        
        selection = new Combo(createLabelComposite(group, Messages.getString("ProfileSetHandlerPage.Profile_Selection_Handler"), 170), SWT.READ_ONLY); //$NON-NLS-1$
        selection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 
        Label l = new Label(group, SWT.WRAP);
        GridData gd = new GridData();
        // Without a width hint, an SWT.WRAP label grows to its full text width instead of wrapping
        // at 400 pixels.
        gd.widthHint = 400;
        l.setLayoutData(gd);
        l.setText(Messages.getString("ProfileSetHandlerPage.Choose_one_of_the_handlers") //$NON-NLS-1$
        		+ Messages.getString("ProfileSetHandlerPage.profile_selection_description").toString() //$NON-NLS-1$
        		+ Messages.getString("ProfileSetHandlerPage.For_more_information")); //$NON-NLS-1$
        
        value = new Text(createLabelComposite(group, Messages.getString("ProfileSetHandlerPage.Value_Setter"), 170), SWT.BORDER); //$NON-NLS-1$
        value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        l = new Label(group, SWT.WRAP);
        gd = new GridData();
        gd.widthHint = 400;
        l.setLayoutData(gd);
        l.setText(Messages.getString("ProfileSetHandlerPage.Java_Class_Description") //$NON-NLS-1$
        			+ Messages.getString("ProfileSetHandlerPage.Java_Class_Description_2") //$NON-NLS-1$
        			+ Messages.getString("ProfileSetHandlerPage.Format__com.mycompany.myCustomValueClass")); //$NON-NLS-1$
        
        // Runs only now because it fills both the selection and the value controls created above.
        initSelection();
    }
    
    
    
    void initSelection() {
    	ProfileSet set = context.getEditableProfileSet().getProfileSet();
        ProfileSelectionHandlerManager pshm = new ProfileSelectionHandlerManager();
         
    	String selectionClass = set.getProfileSelectionClass();
        
        // The blank first entry means "no handler" and is stored as null when chosen.
        selection.add(""); //$NON-NLS-1$
        
        for (Iterator it = pshm.getHandlers(); it.hasNext(); ) {
        	String option = (String)it.next();
        	selection.add(option);
        	
        	// If the stored class matches none of the handlers, no entry is preselected.
        	if ( option.equals(selectionClass) )
        		selection.setText(option);
        }
  
        String v = set.getValueClass();
        if ( v != null )
        	value.setText(v);
        
        // Listeners are added only after filling, so the setText calls above do not write to the
        // set or flag a save.
        selection.addSelectionListener(new SelectionAdapter() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				ProfileSet set = context.getEditableProfileSet().getProfileSet();
				String current = set.getProfileSelectionClass();
				boolean ok = true;
				
				// A confirmation appears only when a handler is already set; moving from blank or
				// null to a handler applies at once.
				if ( current != null &&
						current.length() > 0 ) {
					String msg = Messages.getString("ProfileSetHandlerPage.You_are_about_to_change") //$NON-NLS-1$
								+ Messages.getString("ProfileSetHandlerPage.If_any_profiles_have_been_associated") //$NON-NLS-1$
								+ Messages.getString("ProfileSetHandlerPage.you_may_have_to_modify"); //$NON-NLS-1$
					ok = MessageDialog.openConfirm(selection.getShell(), Messages.getString("ProfileSetHandlerPage.Profiles_may_be_affected"), msg); //$NON-NLS-1$
				}
				
				if ( ok ) {
					String v = selection.getItem(selection.getSelectionIndex());
					// Choosing the blank entry stores null; for example, picking "" clears the
					// handler class.
					set.setProfileSelectionClass(v.length() > 0 ? v : null);
	
					context.setNeedsSave(true, new ProfileSetContext.NonDataEvent());
				} else {
					// On cancel, the combo is reset to the stored class so the display matches the
					// model.
					if ( current != null )
						selection.setText(current);
				}
				
			}
        });
        
        value.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		// Runs on every keystroke, so each edit writes the field (empty text as null) and
        		// flags a save.
        		String v = value.getText();
        		ProfileSet set = context.getEditableProfileSet().getProfileSet();
				set.setValueClass(v.length() > 0 ? v : null);
				context.setNeedsSave(true, new ProfileSetContext.NonDataEvent());
        	}
        });
    }

    

    /**
     * Callback type that receives an ISelection when an entry selection changes.
     */
    public interface EntrySelectionListener {
    	void entrySelectionChanged(ISelection selection);
    }
}
