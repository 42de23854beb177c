/*
 * Edits a conditional action held in an ActionListConditional model. createDialogData parses the
 * initial value into that model and builds inputs for up to three values, plus combos for
 * comparison type and compare-as mode. The second and third value inputs are shown only as far as
 * the model's argument count needs. Changing the comparison type runs prepareWidgets, updateModel
 * and showHide in that order. isValidInputState and dialogOK both go through updateModel, and OK
 * stores "!" followed by the model's rendered text. Labels and stored tokens are translated by
 * position through paired arrays.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.builders.webapp.methods.ActionListConditional;
import com.valvatia.designer.builders.widgets.IBuilderWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConditionalActionDialog extends AbstractInputDialog {

	/** Dialog title */
	private static final String TITLE = Messages.getString("ConditionalActionDialog.Define_Conditional_Action_1"); //$NON-NLS-1$
	private static final String FIRST_VALUE_LABEL = Messages.getString("ConditionalActionDialog.Value_2"); //$NON-NLS-1$
	private static final String SECOND_VALUE_LABEL = Messages.getString("ConditionalActionDialog.Comparison_Value_3"); //$NON-NLS-1$
	private static final String THIRD_VALUE_LABEL = Messages.getString("ConditionalActionDialog.Comparison_Value_2_4"); //$NON-NLS-1$
	private static final String COMPARE_TYPE_LABEL = Messages.getString("ConditionalActionDialog.Comparison_Type_5"); //$NON-NLS-1$
	private static final String COMPARE_AS_LABEL = Messages.getString("ConditionalActionDialog.Comparison_As_6"); //$NON-NLS-1$
	
    /**
     * Index i of this array labels comparisonTypes[i]. Both arrays must keep the same length and
     * order, or the lookups pair the wrong labels with tokens.
     */
    private static final String[] comparisonTypesUI =
    {   					
        Messages.getString("ConditionalActionDialog.is_not_false/null_7"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_false/null_8"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_equal_to_9"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_not_equal_to_10"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_greater_than_11"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_less_than_12"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.is_between_13"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.matches_regular_expression_14"), //$NON-NLS-1$
    };
    private static final String[] comparisonTypes =
    {
        "IS_TRUE", //$NON-NLS-1$
        "IS_FALSE", //$NON-NLS-1$
        "IS_EQUAL", //$NON-NLS-1$
        "IS_NOT_EQUAL", //$NON-NLS-1$
        "IS_GREATER_THAN", //$NON-NLS-1$
        "IS_LESS_THAN", //$NON-NLS-1$
        "IS_BETWEEN", //$NON-NLS-1$
        "MATCHES", //$NON-NLS-1$
    };

    /**
     * Paired by index with compareAsTypes, under the same length and order rule.
     */
    private static final String[] compareAsTypesUI =
    {   					
        Messages.getString("ConditionalActionDialog.automatic_23"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.as_strings_24"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.as_case-insensitive_strings_25"), //$NON-NLS-1$
        Messages.getString("ConditionalActionDialog.as_numbers_26"), //$NON-NLS-1$
    };
    private static final String[] compareAsTypes =
    {
        "AUTO", //$NON-NLS-1$
        "STRINGS", //$NON-NLS-1$
        "NO_CASE", //$NON-NLS-1$
        "NUMBERS", //$NON-NLS-1$
    };
    
    
    private String initialValue;
        
	private String returnType;

	private IndirectInput compareValue;
	private ComboInput type;
	private IndirectInput compareToValue;
	private IndirectInput thirdValue;
	private ComboInput compareAsCombo;
	/**
	 * Holds the Shell given to the constructor until createDialogData replaces it with the
	 * composite it builds; showHide lays this out.
	 */
	private Composite parent;
	
	
    
    
	private static final int DIALOG_WIDTH = 420;
	
	/**
	 * Shared state: updateModel writes the widget values into it, showHide reads its argument
	 * count, and dialogOK renders it.
	 */
	private ActionListConditional actionListConditional = new ActionListConditional();
	
	
	public ConditionalActionDialog (Shell parent, IBuilderWidget widget, String initialValue) {
		super(parent, TITLE, widget);
		this.initialValue = initialValue;
		this.parent = parent;
		setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#createDialogData()
	 */
	protected void createDialogData() {
		Composite parent = new SizedComposite(shell, SWT.NONE, DIALOG_WIDTH, 200);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		parent.setLayoutData(gridData);
		this.parent = parent;
		
		String compareType = "";  //$NON-NLS-1$
		String compareAs = "";  //$NON-NLS-1$
		
		String firstValueData = "";  //$NON-NLS-1$
		String secondValueData = "";  //$NON-NLS-1$
		String thirdValueData  = "";  //$NON-NLS-1$
		
		// Any exception from parsing or from the token-to-label lookups is swallowed. The values
		// and combo texts then keep whatever was set before the failure, which is empty by
		// default.
		try {

			actionListConditional.parse(initialValue);
			String val;						
			
			val = actionListConditional.getFirstValue();
			if (val != null)
				firstValueData = val;
			
			val = actionListConditional.getSecondValue();
			if (val != null)
				secondValueData = val;
			
			val = actionListConditional.getThirdValue();
			if (val != null)
				thirdValueData = val;
			
			// A missing token maps to the first label. An unknown token throws and lands in the
			// catch below.
			compareType = getComparisonTypeUI(actionListConditional.getComparisonType());
			compareAs = getCompareAsTypeUI(actionListConditional.getCompareAs());
		
		} catch (Exception e) {
			// ignore
		}
		
		compareValue = new IndirectInput(parent, FIRST_VALUE_LABEL, firstValueData, widget.getContext().getArguments());
		
		type = new ComboInput(parent, COMPARE_TYPE_LABEL, comparisonTypesUI, false);
		
		
		
		compareToValue = new IndirectInput(parent, SECOND_VALUE_LABEL, secondValueData, widget.getContext().getArguments());
		// Stays hidden until showHide decides from the argument count.
		compareToValue.setVisible(false);
		
		thirdValue = new IndirectInput(parent, THIRD_VALUE_LABEL, thirdValueData, widget.getContext().getArguments());
		thirdValue.setVisible(false);

		compareAsCombo = new ComboInput(parent, COMPARE_AS_LABEL, compareAsTypesUI, false);
		
		// updateModel must run before showHide so that getNumArgs reflects the newly chosen
		// comparison type.
		type.getCombo().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				prepareWidgets();			
				updateModel();
				showHide();			
			}
		});

		// If the combo text stays blank, getComparisonType later reads it as IS_TRUE.
		type.getCombo().setText(compareType);
		compareAsCombo.getCombo().setText(compareAs);
		
		
		// showHide here uses the argument count from the parsed model, not from the combos,
		// because updateModel has not run yet.
		prepareWidgets();	
		showHide();	
		
	}
	

    public String getReturnValue() {
        return getSelectedValue();
    }
    
    protected void dialogOK() {
        updateModel();
        setSelectedValue("!" + actionListConditional.render());
    }
    
	protected String getHelpContextID() {
			return "conditional_action_chooser"; //$NON-NLS-1$
	}

	final void prepareWidgets() {	
		String compType = getComparisonType(type.getCombo().getText());
		
		// Suspension is switched on around the programmatic setText and must be switched off again
		// at the end.
		compareAsCombo.suspendModifyLisener(true);
		
		// A regular-expression match has no compare-as choice. The combo is forced to its first
		// entry, which maps to AUTO, and disabled. Every other type re-enables it.
		if (compType.equals("MATCHES")) { //$NON-NLS-1$					 
				compareAsCombo.getCombo().setText(compareAsTypesUI[0]);
				compareAsCombo.getCombo().setEnabled(false);
		} else {
			compareAsCombo.getCombo().setEnabled(true);
		}
		compareAsCombo.suspendModifyLisener(false);		
	}
    
    
    /**
     * Copies every widget value into the model, then reports validity. Example: with getNumArgs()
     * of 2, an empty second value makes it return false even when the first is filled. The third
     * value is checked only when the count exceeds 2. Because validation and OK both call this,
     * each check also refreshes the model.
     */
    final boolean updateModel() {

		String typeVal = type.getCombo().getText();		
		String compType = getComparisonType(typeVal);
		

		String compAsVal = compareAsCombo.getCombo().getText();		
		String compAs = getCompareAsType(compAsVal);
		
		actionListConditional.setCompareAs(compAs);		
		actionListConditional.setComparisonType(compType);
		actionListConditional.setFirstValue(compareValue.getValue());		
		actionListConditional.setSecondValue(compareToValue.getValue());
		actionListConditional.setThirdValue(thirdValue.getValue());
		
		boolean isValid;
		if (isEmpty(actionListConditional.getFirstValue())) {
			isValid = false;
		} else if (actionListConditional.getNumArgs() > 1 && isEmpty(actionListConditional.getSecondValue())) {
			isValid = false;
		} else if (actionListConditional.getNumArgs() > 2 && isEmpty(actionListConditional.getThirdValue())) {
			isValid = false;		
		} else if (isEmpty(compType)) {
			isValid = false;		
		}
		else isValid = true;

		return isValid;
    }    
      
    /**
     * Maps a UI label to its token by index. Null or blank input gives the first token, IS_TRUE,
     * and a label not in the array throws IllegalArgumentException. The three methods below follow
     * the same rule for the reverse direction and for the compare-as arrays.
     */
    private static String getComparisonType(String compTypeUI) {
        
        if (compTypeUI == null || compTypeUI.trim().length() == 0) {
            return comparisonTypes[0];
        }
        
        for (int i=0; i<comparisonTypesUI.length; ++i) {
            if (comparisonTypesUI[i].equals(compTypeUI)) return comparisonTypes[i];
        }
        throw new IllegalArgumentException(new StringBuffer().append(Messages.getString("ConditionalActionDialog.Unknown_comparison_type___38")).append(compTypeUI).toString()); //$NON-NLS-1$
    }
    
    private static String getCompareAsType(String compAsUI) {
        
        if (compAsUI == null || compAsUI.trim().length() == 0) {
            return compareAsTypes[0];
        }
        
        for (int i=0; i<compareAsTypesUI.length; ++i) {
            if (compareAsTypesUI[i].equals(compAsUI)) return compareAsTypes[i];
        }
        throw new IllegalArgumentException(new StringBuffer().append(Messages.getString("ConditionalActionDialog.Unknown_comparison_type___39")).append(compAsUI).toString()); //$NON-NLS-1$
    }
    
    private static String getComparisonTypeUI(String compType) {
        
        if (compType == null || compType.trim().length() == 0) {
            return comparisonTypesUI[0];
        }
        
        for (int i=0; i<comparisonTypesUI.length; ++i) {
            if (comparisonTypes[i].equals(compType)) return comparisonTypesUI[i];
        }
        throw new IllegalArgumentException(new StringBuffer().append(Messages.getString("ConditionalActionDialog.Unknown_comparison_type___40")).append(compType).toString()); //$NON-NLS-1$
    }
    
    private static String getCompareAsTypeUI(String compAs) {
        
        if (compAs == null || compAs.trim().length() == 0) {
            return compareAsTypesUI[0];
        }
        
        for (int i=0; i<compareAsTypesUI.length; ++i) {
            if (compareAsTypes[i].equals(compAs)) return compareAsTypesUI[i];
        }
        throw new IllegalArgumentException(new StringBuffer().append(Messages.getString("ConditionalActionDialog.Unknown_comparison_type___41")).append(compAs).toString()); //$NON-NLS-1$
    }
    
	protected void showHide() {

		// Hiding an input does not clear it; updateModel still copies its value into the model.
		int numArgs = actionListConditional.getNumArgs();		

		
		if (numArgs > 1) {			
			compareToValue.setVisible(true);
			
			if (numArgs > 2) {				
				thirdValue.setVisible(true);
			}
			else { 			
				thirdValue.setVisible(false);
			}			
		} else {		
			compareToValue.setVisible(false);
			thirdValue.setVisible(false);			
		}
		// Relays out the composite so the visibility changes take effect.
		parent.layout(true);
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#isValidInputState()
	 */
	protected boolean isValidInputState() {		
		// As a side effect, writes the current widget values into the model.
		return updateModel();
	}
	
	private boolean isEmpty(String val) {
		if (val == null) {
			return true;
		} else if (val.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
