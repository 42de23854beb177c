package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;

/** 
 * This class is the builder that instantiates the configured
 * DataSourceManager and RuntimeAgent classes and stores them
 * in the generation context.
 * 
 * 
 */


public class DataPageAgentModifier
	implements PageAutomationBuilder
{
	private GenContext genContext;
	private BuilderInputs builderInputs;
	private BuilderCall builderCall;

/**
 * Create and save the configured instances here.
 */

	public void doBuilderCall(
		GenContext genContext,
		AutomationHelper helper,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		
		this.genContext = genContext;
		this.builderInputs = builderInputs;
		this.builderCall = builderCall;
		
		instantiateAndSave("DataSourceManager");
		instantiateAndSave("RuntimeAgent");
		
	}
	
	/**
	 * A missing input is skipped. Otherwise the named class is instantiated and stored under the
	 * input's own name, e.g. "RuntimeAgent".
	 */
	private void instantiateAndSave(String inputName)
	{
		// look up the inputName
		String str = builderInputs.getString(inputName, null);
		if ( str != null)
		{
		   // make an instance
		   Object obj = ExemplarManager.getClassInstance( str);
		   if( obj != null) {
			genContext.setAttribute( inputName, obj);
		   }
		   else {
			 // On failure a level-1 message is added and no attribute is set.
			 String errorMsg = StringUtil.printf(Res.getString("DataPageAgentModifier.0"), str); //$NON-NLS-1$
			 builderCall.addMessage( BuilderCall.SEVERITY_ERROR, errorMsg); 
		   }
		  
		}
	}
   

	public interface Statics extends
	  com.valvatia.builders.webapp.pageautomation.api.DataPageAgentModifier.BuilderStaticValues
	{
	}
}
