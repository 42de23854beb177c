/*
 * Lets the user hide rows of the outline page's builder-call table by matching a search string
 * against each call's readable name and input values. run opens a SearchDialog seeded with the
 * string, rule and case flag from the last accepted dialog, and copies the accepted values back
 * into the action's fields. It then pushes them into the single SearchNameFilter instance and adds
 * that filter to the table viewer. The filter, the dialog and the action share the rule codes
 * defined as SearchDialog constants. Cancelling the dialog leaves the fields and the filter
 * unchanged.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FilterByNameAction extends Action {
	BuilderListOutlinePage bcl;
	SearchNameFilter searchByNameFilter;
	/**
	 * These hold the last accepted search settings and seed the next dialog; they start as an
	 * empty string, the starts-with rule and case-insensitive.
	 */
	String searchString = ""; //$NON-NLS-1$
	int searchRuleValue = SearchDialog.RULES_COMBO_STARTS_WITH;
	boolean isCaseSensitive = false;
	
	
    /**
     * Shows a table row only when its builder call passes the current rule. The rule is held as
     * two flags, and when both are false the filter acts as does not contain.
     */
    public class SearchNameFilter extends ViewerFilter {
		String searchString;
    	boolean doStartsWithSearch;
		boolean doContainsSearch;
		boolean doCaseSensitiveSearch;

    	public SearchNameFilter() {
    		super();
    	}
    	
        /**
         * Any rule value other than starts-with or contains, such as RULES_COMBO_DOES_NOT_CONTAIN,
         * leaves both flags false.
         */
        public void updateFilter(String searchString, int searchRule, boolean doCaseSensitiveSearch) {
        	this.searchString = searchString;
        	this.doCaseSensitiveSearch = doCaseSensitiveSearch;
        	
        	doStartsWithSearch = false;
        	doContainsSearch = false;
        	
			if (searchRule == SearchDialog.RULES_COMBO_STARTS_WITH) {
				doStartsWithSearch = true;
			} else if (searchRule == SearchDialog.RULES_COMBO_CONTAINS) {
				doContainsSearch = true;
			}
       }

        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
			// The trimmed string is stored back, so a typed "  page " is matched as "page", and a
			// string of blanks shows every row.
			searchString = searchString.trim();
			
            if (searchString.length() == 0) {
                return true;
			}
            
            // Only AdaptableBuilderCall elements are tested; any other element is hidden.
            if (element instanceof AdaptableBuilderCall) {
                BuilderCall bc = ((AdaptableBuilderCall) element).getBuilderCall();
                String builderCallName = bc.getReadableName();
                
                // A missing name is treated as empty, so a match can still come from an input
                // value.
                if (builderCallName == null) {
                	builderCallName = ""; //$NON-NLS-1$
                }
                
                // Case-insensitive matching uppercases both sides, so "page" and "MainPage" become
                // "PAGE" and "MAINPAGE" and contains succeeds.
                searchString = doCaseSensitiveSearch ? searchString : searchString.toUpperCase();
                builderCallName = doCaseSensitiveSearch ? builderCallName : builderCallName.toUpperCase();
                
                if (doStartsWithSearch) {
					if (builderCallName.startsWith(searchString)) {
						return true;
					} 
				} else if (doContainsSearch) {
                    if (builderCallName.indexOf(searchString) >= 0) {
						return true;
					}
				} else {
                    // Under "does not contain" a name containing the string hides the element;
                    // otherwise every input value must lack it as well.
                    if (builderCallName.indexOf(searchString) >= 0) {
						return false;
					}
				}
				// check values of all inputs
				BuilderInputs bi = bc.getBuilderInputs();
				String inputName;
				
				// Inputs are visited by name, and null values are skipped. With starts-with or
				// contains, the first matching value shows the row; with does not contain, the
				// first value containing the string hides it. For example, under does not contain
				// "xyz", a call named MainPage with no input holding that string is shown, while
				// one with an input value xyzTemp is hidden.
				for (Iterator inputs = bi.getIterator(); inputs.hasNext();) {
					inputName = (String) inputs.next();
					String inputValue = bi.getString(inputName, null);
					
					if (inputValue == null) {
						continue;
					}
					
                    inputValue = doCaseSensitiveSearch ? inputValue : inputValue.toUpperCase();
                    
                    if (doStartsWithSearch) {
						if (inputValue.startsWith(searchString)) {
							return true;
						} 
					} else if (doContainsSearch) {
                        if (inputValue.indexOf(searchString) >= 0) {
							return true;
						}
					} else {
                        if (inputValue.indexOf(searchString) >= 0) {
							return false;
						}
					}
				}
				// Neither the name nor any input matched; under "does not contain" none contained the string.
				return !doStartsWithSearch && !doContainsSearch;
            } else {
				return false;
			}
        }

    }
    
	/**
	 * Edits the search string, rule and case flag and keeps them in fields, because the widgets
	 * are gone once the dialog closes. If the dialog is cancelled, the getters return the values
	 * passed to the constructor.
	 */
	public class SearchDialog extends Dialog {
		
		/**
		 * These codes are also the combo item indices, so they must stay in the same order as the
		 * items added in createDialogArea.
		 */
		public static final int RULES_COMBO_STARTS_WITH = 0;
		public static final int RULES_COMBO_CONTAINS = 1;
		public static final int RULES_COMBO_DOES_NOT_CONTAIN = 2;

		Combo searchRules;
		Text searchValue;
		Button caseValue;
		int searchRulesSelection;
		String searchValueText;
		boolean caseSensitiveSearch;
		
		public SearchDialog(Shell shell, String searchString, int searchRulesSelection, boolean caseSensitiveSearch) {
			super(shell);
			this.searchValueText = searchString;
			this.searchRulesSelection = searchRulesSelection;
			this.caseSensitiveSearch = caseSensitiveSearch;
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
            DesignerContext.getInstance().setHelpIDForControl(composite, "builder_call_list_outline_filter"); //$NON-NLS-1$

			GridLayout gridLayout = new GridLayout();
			// The first row holds the label, the rule combo and the text field. On the second row,
			// the checkbox spans two columns, right-aligned, next to its label in the third
			// column.
			gridLayout.numColumns = 3;
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
			
			Label searchText = new Label(composite, SWT.NONE);
			searchText.setText(Messages.getString("FilterByNameAction.Enter_search_string_that__2")); //$NON-NLS-1$

			
			searchRules = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			searchRules.add(Messages.getString("FilterByNameAction.starts_with_3")); //$NON-NLS-1$
			searchRules.add(Messages.getString("FilterByNameAction.contains_4")); //$NON-NLS-1$
			searchRules.add(Messages.getString("FilterByNameAction.does_not_contain_5")); //$NON-NLS-1$
			searchRules.select(this.searchRulesSelection);
			
			searchValue = new Text(composite, SWT.BORDER);
			searchValue.setText(searchValueText);
			searchValue.setSize(300, searchValue.getLineHeight());
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			searchValue.setLayoutData(gridData);
			
			caseValue = new Button(composite, SWT.CHECK);
			caseValue.setSelection(caseSensitiveSearch);
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.END;
			gridData.horizontalSpan = 2;
			caseValue.setLayoutData(gridData);
			
			Label caseText = new Label(composite, SWT.NONE);
			caseText.setText(Messages.getString("FilterByNameAction.Case_sensitive_search_6")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalAlignment = GridData.BEGINNING;
			caseText.setLayoutData(gridData);
			
			return composite;
		}

		protected void okPressed() {
			// The widget values are read before super.okPressed, which closes the dialog and
			// disposes the widgets.
			searchRulesSelection = searchRules.getSelectionIndex(); 
			searchValueText = searchValue.getText();
			caseSensitiveSearch = caseValue.getSelection();
			
			super.okPressed();
		}

		/**
		 * @return Returns whether the search is case sensitive.
		 */
		public boolean isCaseSensitiveSearch() {
			return caseSensitiveSearch;
		}
		/**
		 * @return Returns the selected search rule index.
		 */
		public int getSearchRulesSelection() {
			return searchRulesSelection;
		}
		/**
		 * @return Returns the search value text.
		 */
		public String getSearchValueText() {
			return searchValueText;
		}
		
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);

			String title = Messages.getString("FilterByNameAction.Title_1"); //$NON-NLS-1$
			newShell.setText(title);
		}
	}    
	
    /**
     * One filter instance is created here and updated on every run.
     */
    public FilterByNameAction(BuilderListOutlinePage bcl, String actionName) {
		setText(actionName);
        this.bcl = bcl;
        searchByNameFilter = new SearchNameFilter();
    }
    
    public void run() {
        TableViewer builderCallList = bcl.getBuilderListTableViewer();
        if (builderCallList == null) {
            return;
		}

        SearchDialog searchDialog = new SearchDialog(builderCallList.getControl().getShell(), searchString, searchRuleValue, isCaseSensitive);
        // Cancelling keeps the previous settings and filter untouched.
        if (searchDialog.open() != SearchDialog.OK) {
            return;
		}
		
		searchString = searchDialog.getSearchValueText();
		searchRuleValue = searchDialog.getSearchRulesSelection();
		isCaseSensitive = searchDialog.isCaseSensitiveSearch();
		
        // The filter is updated before being added, so the viewer's refresh applies the new
        // settings.
        searchByNameFilter.updateFilter(searchString, searchRuleValue, isCaseSensitive);
		
        builderCallList.addFilter(searchByNameFilter);
    }
}
