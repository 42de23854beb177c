/*
 * Collects argument values for a named method and returns the call as text. createDialogData takes
 * the widget's current value, parses the text between its first '(' and last ')' into starting
 * values, and shows the method name read-only above one IndirectInput per argument type. On OK,
 * formatMethodCall escapes each input's value and joins them after the method name, and
 * getReturnValue hands back that string. Callers can use getArgumentTypes beforehand to learn the
 * types to pass to the constructor.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodCallReference;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  A dialog for selecting a method call, given the method name.
 *  Returns the MethodName(arg1,arg2,...) form of the selected method
 *
 */
public class MethodCallArgumentsDialog extends AbstractInputDialog 
{
	private final static String TITLE = Messages.getString("MethodCallArgumentsDialog.Define_Method_Call_Arguments_1"); //$NON-NLS-1$
	private final static String METHOD_LABEL = Messages.getString("MethodCallArgumentsDialog.Method_2"); //$NON-NLS-1$
	private static final int DIALOG_WIDTH = 400;
	private final static String TEXT_FIELD_WIDGET_ID = "com.valvatia.widget.TextField"; //$NON-NLS-1$
	private String methodName;
	private MethodInfoHelper helper;
	/**
	 * Parallel to argTypes by index; filled in createDialogData and read by formatMethodCall, so
	 * createDialogData must run before OK is handled.
	 */
	private IndirectInput[] arguments;
	private String[] argTypes;	
	
    //=====================================================
    //      Constructor
    //=====================================================	
    public MethodCallArgumentsDialog(Shell parent, IBuilderWidget widget, String methodName, String[] argTypes)
    {
    	super(parent, TITLE, widget);
		this.methodName = methodName;
		this.argTypes = argTypes;
        setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
    }    //=====================================================
    //      createDialogData
    //=====================================================

	protected void createDialogData() 
	{
		// sized container inside the shell
        Composite parent = new SizedComposite(shell, SWT.NONE, DIALOG_WIDTH, -1);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);
        
        GridData gridData  = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 2;
         		
		// Stays null when there are no argument types, no widget data, or no well-formed
		// parentheses; every input then starts empty.
		List initialValues = null;
		if (argTypes.length > 0) 
		{
			Object widgetValue = widget.getData();
			if (widgetValue != null) 
			{
				String initialValue = widgetValue.toString();
				int firstParen = initialValue.indexOf('(');
				int lastParen = initialValue.lastIndexOf(')');
				// firstParen > 0 requires a name before '('; for "calc(a,b)", firstParen is 4,
				// lastParen is 8 and args is "a,b".
				if (firstParen > 0 && lastParen > firstParen) 
				{
					String args = initialValue.substring(firstParen + 1, lastParen);
					initialValues = parseMethodArguments(args);
				}
			}
		}

        parent.setLayoutData(gridData);		
		
		GenericWidgetInput methodNameLabel = new GenericWidgetInput (parent, METHOD_LABEL, TEXT_FIELD_WIDGET_ID, null, methodName);
			Text label = (Text)methodNameLabel.getControl();
			label.setEnabled(false);
			label.setText(methodName);

		arguments = new IndirectInput[argTypes.length];
		for (int i = 0; i < argTypes.length; i++) 
		{
			String argData = "";		 //$NON-NLS-1$
			// If fewer values were parsed than there are argument types, the remaining inputs
			// start empty; surplus parsed values are ignored.
			if (initialValues != null && initialValues.size() > i)
				argData = "" + initialValues.get(i); //$NON-NLS-1$

			IndirectInput sourceValue = new IndirectInput(parent, argTypes[i], argData, widget.getContext().getArguments());
				Text text = sourceValue.getControl();
					arguments[i] = sourceValue;
					gridData  = new GridData(GridData.FILL_HORIZONTAL);
					text.setLayoutData(gridData);
		}
	}

	public String getReturnValue() { return getSelectedValue(); }

	protected void dialogOK() 
	{
		// Stores the formatted call so getReturnValue can return it after the dialog closes.
		setSelectedValue(formatMethodCall());	
	}    

	// statically avaiable to callers who want to know arg types before creating the chooser
	public static String[] getArgumentTypes(WebApp webApp, String methodName) 
	{
		MethodInfoHelper helper = new MethodInfoHelper(webApp, methodName, MethodInfoHelper.SMALLEST_LJO_PARAM_SET);
		String[] argTypes = null;
		// Both an exception from the lookup and a null result end in an empty array, so callers
		// never receive null.
		try {
			argTypes = helper.getArgumentTypes();
		} catch (Exception e) { }
		
		if (argTypes == null)
		{
			argTypes = new String[0];
		}
		return argTypes;
	}
	

	protected String escapeValues(String decoded)
	{
	    if (decoded == null)
	        return ""; //$NON-NLS-1$
	    
	    StringBuffer encoded = new StringBuffer();
	    // Counts how deeply the scan is nested inside ${...} references; characters inside them
	    // are copied unescaped so the reference text keeps its syntax.
	    int refDepth = 0;
	    
	    //can't escape characters inside of variable references. 
	    //e.g.: ${foo(bar, 'hello')''}
	    for (int i = 0; i < decoded.length(); i++) 
	    {
	        char currentChar = decoded.charAt(i);
	        if (refDepth > 0)
	        {
	            // Depth only rises at a '{' with i > 0, so when refDepth > 0 the index i-1 is
	            // always valid.
	            if (currentChar == '{' && decoded.charAt(i-1) == '$')
	                refDepth++;
	            else if (currentChar == '}')
	                refDepth--;
	        	encoded.append(currentChar);
	        } 
	        else 
	        {
	            // The '{' that opens a reference still falls through to the chain below and is
	            // appended unchanged.
	            if (currentChar == '{' && i > 0 && decoded.charAt(i-1) == '$')
	                refDepth++;
	            else if (currentChar == '}' && refDepth > 0) 
	                refDepth--;
	                
	            // Backslash-escaping commas keeps them apart from the separators formatMethodCall
	            // inserts: the value "a,b" becomes "a\,b", and "it's" becomes "it\'s".
	            if (currentChar == ',') 
	            {
	                encoded.append("\\,"); //$NON-NLS-1$
	            } 
	            else if (currentChar == '!') 
	            {
	                encoded.append("\\!");  //$NON-NLS-1$
	            } 
	            else if (currentChar == '\\') 
	            {
	                encoded.append("\\\\");  //$NON-NLS-1$
	            } 
	            else if (currentChar == '\'') 
	            {
	                encoded.append("\\'"); //$NON-NLS-1$
	            } 
	            else if (currentChar == '"') 
	            {
	                encoded.append("\\\""); //$NON-NLS-1$
	            }
	            else
	            {
	                encoded.append(currentChar);
	            }
	        }
	    }
	    return encoded.toString();
	}
	    
	    
	
	
	
	private String formatMethodCall() 
	{
		StringBuffer list = new StringBuffer();
		list.append(methodName);
		
		// With no arguments the result is the bare name, for example "save" rather than "save()".
		if (arguments != null && arguments.length > 0) 
		{
			list.append('(');
			for (int i=0; i < arguments.length; i++) 
			{
				if (i > 0) 
					list.append(','); 
				
				// Each input's value is escaped on its own before the separator is added, so only
				// the separator commas stay unescaped.
				list.append(escapeValues(arguments[i].getValue()));
			}
			list.append(')');
		}	
		return list.toString();
	}
	/**
	 *  Use this ugly technique of making a fake method reference so
	 *  that we can reuse the MethodCallReference's method-call parsing code.
	 */
	protected Vector parseMethodArguments(String argList) 
	{
		Vector argVector = new Vector();
		MethodCallReference mcr = new MethodCallReference();
		// For argList "x,${v}" the parsed text is "${MethodCall/method(x,${v})}", and the
		// reference's arguments become the returned values.
		mcr.parse(StringUtil.strcat("${MethodCall/method(", argList, ")}")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		argVector.addAll(mcr.getArguments());
		return argVector;		
	}    
	
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#getHelpContextID()
	 */
	protected String getHelpContextID() {
		return "define_method_arguments_chooser"; //$NON-NLS-1$
	}
}
