/*
 * Holds the inputs for one call of the builder named by BuilderDefId. It covers an input method
 * and success action, an input page (variable, URL, HTML template, style sheet override,
 * schema-driven UI), validation settings, submit and cancel labels and actions, initial data, and
 * a resource bundle name. Each getter reads its key from the inherited builderInputs, and each
 * setter writes through setStringInput or setBooleanInput under the same literal. The constructor
 * marks no input required, and initializeBuilderInputs writes six defaults through the setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class InputForm extends BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String val )
	{
		setStringInput( "Name", val );
	}
        
    public String getInputMethod()
	{
		return builderInputs.getString(
			"InputMethod", 
			null );
	}

    public void setInputMethod( String val )
	{
		setStringInput( "InputMethod", val );
	}

    public String getInputSuccessAction()
	{
		return builderInputs.getString( "InputSuccessAction", null );
	}

	public void setInputSuccessAction( String val )
	{
		setStringInput( "InputSuccessAction", val );
	}
        
	/**
	 * UseTheme, CreateMain and EnableInputValidation are booleans read with false as the second
	 * argument. initializeBuilderInputs sets the first two to true, so a freshly initialized call
	 * reports true for them.
	 */
	public boolean getUseTheme()
	{
		return builderInputs.getBoolean( "UseTheme", false );
	}

	public void setUseTheme( boolean val )
	{
		setBooleanInput( "UseTheme", val );
	}
  
	public boolean getCreateMain()
	{
		return builderInputs.getBoolean( "CreateMain", false );
	}

	public void setCreateMain( boolean val )
	{
		setBooleanInput( "CreateMain", val );
	}

	public String getInputPageVariable()
	{
		return builderInputs.getString( "InputPageVariable", null );
	}

	public void setInputPageVariable( String val )
	{
		setStringInput( "InputPageVariable", val );
	}
        

    public String getInputPageURL()
	{
		return builderInputs.getString( "InputPageURL", null );
	}

	public void setInputPageURL( String val )
	{
		setStringInput( "InputPageURL", val );
	}

    public String getInputPageHTMLTemplate()
	{
		return builderInputs.getString( "InputPageHTMLTemplate", null );
	}

	public void setInputPageHTMLTemplate( String val )
	{
		setStringInput( "InputPageHTMLTemplate", val );
	}
   
    public String getInputPageStyleSheetOverride()
	{
		return builderInputs.getString( "InputPageStyleSheetOverride", null );
	}

	public void setInputPageStyleSheetOverride( String val )
	{
		setStringInput( "InputPageStyleSheetOverride", val );
	}
   
    /**
     * Unlike the boolean inputs, this is kept as a string. Its choice values are the texts
     * IPUIFSVAL_true and IPUIFSVAL_false, so callers pass "true" or "false" as text.
     */
    public String getInputPageUIFromSchema()
	{
		return builderInputs.getString( "InputPageUIFromSchema", null );
	}

	public void setInputPageUIFromSchema( String val )
	{
		setStringInput( "InputPageUIFromSchema", val );
	}

	public boolean getEnableInputValidation()
	{
		return builderInputs.getBoolean( "EnableInputValidation", false );
	}

	public void setEnableInputValidation( boolean val )
	{
		setBooleanInput( "EnableInputValidation", val );
	}

	public String getInputValidationMethod()
	{
		return builderInputs.getString( "InputValidationMethod", null );
	}

	public void setInputValidationMethod( String val )
	{
		setStringInput( "InputValidationMethod", val );
	}

	/**
	 * The choices are IVMBVAL_CallAlways and IVMBVAL_CallOnlyOnValidData. initializeBuilderInputs
	 * writes the literal "CallAlways", which must stay equal to IVMBVAL_CallAlways for the default
	 * to match a listed choice.
	 */
	public String getInputValidationMethodBehavior()
	{
		return builderInputs.getString( "InputValidationMethodBehavior", null );
	}

	public void setInputValidationMethodBehavior( String val )
	{
		setStringInput( "InputValidationMethodBehavior", val );
	}

	public String getInputSubmitText()
	{
		return builderInputs.getString( "InputSubmitText", null );
	}

	public void setInputSubmitText( String val )
	{
		setStringInput( "InputSubmitText", val );
	}

    public String getInputInitialData()
	{
		return builderInputs.getString(
			"InputInitialData", 
			null );
	}

    public void setInputInitialData( String val )
	{
		setStringInput( "InputInitialData", val );
	}
        
	public String getInputCancelText()
	{
		return builderInputs.getString( "InputCancelText", null );
	}

	public void setInputCancelText( String val )
	{
		setStringInput( "InputCancelText", val );
	}
   
	public String getInputCancelAction()
	{
		return builderInputs.getString( "InputCancelAction", null );
	}

	public void setInputCancelAction( String val )
	{
		setStringInput( "InputCancelAction", val );
	}
   
    public String getResourceBundleName()
	{
		return builderInputs.getString(
			"ResourceBundleName", 
			null );
	}

    public void setResourceBundleName( String val )
	{
		setStringInput( "ResourceBundleName", val );
	}

	public InputForm( BuilderCall parent, GenContext gc )
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		String[] ris = { };
		this.setRequiredInputNames(ris);
	}

	/**
	 * Defaults written here: UseTheme true, CreateMain true, EnableInputValidation false,
	 * validation behavior "CallAlways", submit text "Submit". Everything else, including the
	 * cancel inputs, stays unset.
	 */
	public void initializeBuilderInputs()
	{
		setUseTheme( true );
		setCreateMain( true );
		// The default URL is stored as the literal text, including its ${...} reference. This
		// method does not expand it.
		setInputPageURL( "${Properties/valvatia.Theme/ViewAndForm_InputPageBase}");
		setEnableInputValidation( false );
		setInputValidationMethodBehavior( "CallAlways" );
		setInputSubmitText( "Submit" );
	}
        
	public interface BuilderStaticValues {
		final String BuilderDefId = "com.valvatia.builders.webapp.InputFormBuilder";
		final String Name = "Name";
           
		final String InputMethod = "InputMethod"; 
   
		final String InputSuccessAction = "InputSuccessAction";
            
        final String UseTheme = "UseTheme";
        final String CreateMain = "CreateMain";
            
		final String InputPageVariable = "InputPageVariable";
		final String InputPageURL = "InputPageURL"; 
    
        final String InputPageHTMLTemplate = "InputPageHTMLTemplate";     
        final String InputPageStyleSheetOverride = "InputPageStyleSheetOverride";
   
        final String InputPageUIFromSchema = "InputPageUIFromSchema";
        /**
         * The schema-UI choices are spelled as strings, not Java booleans, because the input
         * itself is a string.
         */
        final String IPUIFSVAL_true = "true";
        final String IPUIFSVAL_false = "false";
	
		final String EnableInputValidation = "EnableInputValidation";

		final String InputValidationMethod = "InputValidationMethod";
		final String InputValidationMethodBehavior = "InputValidationMethodBehavior";
        final String IVMBVAL_CallAlways = "CallAlways";
        final String IVMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";

		final String InputSubmitText = "InputSubmitText";
        final String InputInitialData = "InputInitialData";
            
		final String InputCancelText = "InputCancelText";
		final String InputCancelAction = "InputCancelAction";
		
        final String ResourceBundleName = "ResourceBundleName"; 
        
        /**
         * Declared public explicitly, which interface fields are anyway. These two keys have no
         * getter or setter in this class, so they are reached only by key.
         */
        public final String CreateSampleInputPage = "CreateSampleInputPage";

         public final String CreateSampleMessage = "CreateSampleMessage";
  }
        
}
