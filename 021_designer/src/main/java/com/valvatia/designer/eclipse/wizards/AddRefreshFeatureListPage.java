/*
 * Offers feature sets to add, like AddFeatureListPage, reusing its tree, check handling and
 * disabled-node setup. It also adds a checkbox that puts the already installed feature sets into
 * the selection so they get refreshed. The checkbox state is stored in the wizard data under
 * PROP_REFRESH_INSTALLED as "true" or "false". That value restores the checkbox when the page is
 * rebuilt and drives doRefresh. Unlike the parent page, it does not restore checks from state
 * data.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page used to choose feature sets to add, with an option to refresh
 * the already installed ones.
 */

public class AddRefreshFeatureListPage extends AddFeatureListPage {

  /**
   * The stored value is "true" or "false"; a missing or other value reads as false.
   */
  public static final String PROP_REFRESH_INSTALLED = "wizard.features.refreshInstalled"; //$NON-NLS-1$
	public AddRefreshFeatureListPage(IProject project, AbstractFeatureListPage.Filter filter, String title, MessageProvider messageProvider, AbstractFeatureListPage.FeatureSetProvider setProvider, WizardData data) {
		super(project, filter, title, messageProvider, setProvider, data);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		GridLayout outergl = new GridLayout(1, false);
		outer.setLayout(outergl);
		// The control is set before the try, so the page has one even if building the tree throws.
		setControl(outer);

    try {
      String[] ids = setProvider.getSets();
      boolean havesome = false;
      for (int i=0; i<ids.length; i++) {
        if (!this.shouldSkipID(ids[i])) {
          havesome = true;
        }
      }
      if (!havesome) {
        this.createLabel(outer, this.messageProvider.getNoItemsMessage());
      } else {
        // tree viewer
        tree = new CheckboxTreeViewer (outer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tree.getTree().setLayoutData(gd);
        viewerProvider = new FeatureProvider();
        tree.setContentProvider(viewerProvider);
        tree.setLabelProvider(new FeatureLabelProvider(this));
        tree.addCheckStateListener(this);
        tree.setSorter(new AddRefreshFeatureListPage.FeatureSorter(this));
        tree.setInput(setProvider);
        tree.expandAll();
        // Creates an item for every node so setStateDisabledItemAndChildren can gray items in
        // branches that were never opened.
        tree.collapseAll();
      
        // make sure disabled items and their children are visible but not selectable
        setStateDisabledItemAndChildren(null);

// Add refresh checkbox
      Composite cbxComposite = new Composite(outer, SWT.NONE);
      GridLayout g= new GridLayout(2, false);
      cbxComposite.setLayout(g);
      Button refreshCbx = new Button(cbxComposite, SWT.CHECK | SWT.LEFT);
      gd= new GridData(GridData.FILL_HORIZONTAL);
      refreshCbx.setLayoutData(gd);
      // Boolean.valueOf returns true only for "true" in any case, so a missing value starts the
      // box unchecked.
      refreshCbx.setSelection(Boolean.valueOf(data.getValue(PROP_REFRESH_INSTALLED)).booleanValue());
      refreshCbx.addSelectionListener(new RefreshButtonListener(this, refreshCbx));
      refreshCbx.addListener(SWT.Selection, new CheckCompletion());
      // The checkbox becomes the first input control only if no earlier control has taken that
      // role.
      if (firstInputControl==null) firstInputControl = refreshCbx;
      
      List installedSets = (List)data.getObject("wizard.features.installed.set");
      // With exactly one installed set, the option is shown but disabled.
      if(installedSets != null && installedSets.size() == 1)
      {
          refreshCbx.setEnabled(false);
      }
      
      this.createLabel(cbxComposite, Messages.getString("AddRefreshFeatureListPage.Refresh_installed_features")); //$NON-NLS-1$

        setControl(outer);
        setPageComplete(validatePage());
      }
    } catch (Exception e) {
      // The error is reported and the help ID is still set.
      DesignerContext.getInstance().handleException(Messages.getString("FeatureListPage.Could_not_get_installed_feature_sets"), e); //$NON-NLS-1$
    }
    DesignerContext.getInstance().setHelpIDForControl(outer, "add_features_page"); //$NON-NLS-1$

	}

  /**
   * Parses the value the same way as the checkbox's initial state: null or anything other than
   * "true" (in any case) gives false.
   */
  protected boolean doRefresh() {
    String refresh = data.getValue(PROP_REFRESH_INSTALLED);
    if ((refresh!=null) && (refresh.equalsIgnoreCase("true"))) return true;
    return false;
  }

  /**
   * The parent's sorter is private, so this page keeps its own copy with the same ordering:
   * null-object nodes last, the rest by name, ignoring case.
   */
  private static class FeatureSorter extends ViewerSorter {

    private final AddRefreshFeatureListPage page;
    private FeatureSorter(AddRefreshFeatureListPage page) {
      this.page = page;
    }        

    public int compare(Viewer viewer, Object e1, Object e2) {
      FeatureListTreeNode f1 = (FeatureListTreeNode) e1;
      FeatureListTreeNode f2 = (FeatureListTreeNode) e2;

      if (f1.object==null) return (f2.object==null ? 0 : 1);
      if (f2.object==null) return -1;

      String s1 = (f1.object instanceof IFeatureSet ? ((IFeatureSet)(f1.object)).getName() : f1.object.toString());
      String s2 = (f2.object instanceof IFeatureSet ? ((IFeatureSet)(f2.object)).getName() : f2.object.toString());

      return s1.compareToIgnoreCase(s2);
    }
  }

  /**
   * Checking the box adds every installed feature set to the wizard's selected set, and unchecking
   * removes them all. The new state is then stored as "true" or "false".
   */
  private static class RefreshButtonListener extends SelectionAdapter {
    private Button control;
    private final AddRefreshFeatureListPage page;
    RefreshButtonListener(AddRefreshFeatureListPage page, Button control) {
       this.page = page;
       this.control = control;
    }
    public void widgetSelected(SelectionEvent e) {
      Collection selectedFeatures = (Collection) page.data.getObject("wizard.features.selected.set");
      Collection alreadyInstalled = (Collection) page.data.getObject("wizard.features.installed.set");          
        if (control.getSelection()) {
            selectedFeatures.addAll(alreadyInstalled);
        } else {
            selectedFeatures.removeAll(alreadyInstalled);
        }
      page.data.addValue(PROP_REFRESH_INSTALLED, new Boolean(control.getSelection()).toString());
    }
  }

}
