package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.ExemplarManager;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Map;

/**
 * Class for associating a variable on a page with a PDC variable.
 */
public abstract class PageVariableAssociator 
{
	/**
	 * Construct a page variable associator.
	 */
	public static PageVariableAssociator createPageVariableAssociator()
	{
		// The implementation is loaded by class name through ExemplarManager, so this type does
		// not compile against it. The cast fails with ClassCastException if the instance is not a
		// PageVariableAssociator.
		PageVariableAssociator result = (PageVariableAssociator)
			ExemplarManager.getClassInstance(
			"com.valvatia.builders.webapp.pageautomation.PageVariableAssociatorImpl");
		return result;
	}	

    /**
     * Build a PDC object for variable if necessary. Associate variable with indicated PDC.
     * 
     * Takes in the variable name.
     */
    public abstract PageDataContainer associateVariable( String variableName,
                                                         Page page,
                                                         String dataPageReferenceName,
                                                         String namedNode );
    
    /**
     * Build a PDC object for variable if necessary. Associate variable with indicated PDC.
     * 
     * Takes in the variable object.
     */
    public abstract PageDataContainer associateVariable( Variable variable,
                                                         Page page,
                                                         String dataPageReferenceName,
                                                         String namedNode );

    /**
     * Returns null for a null variable, otherwise the variable's own data definition.
     */
    public static DataDefinitionElement getDataDefinition( WebApp webApp, 
                                                           Variable variable )
    {
        DataDefinitionElement result = null;
		if (variable != null)
        {
            result = variable.getDataDefinition();
        }
        return result;
    }

    public abstract BuilderCall getBuilderCall();
	public abstract Page getPage();
    public abstract WebApp getWebApp();
	
	/**
	 * PageImpl calls setBuilderCall, setWebApp and setPageReference before either
	 * associateVariable overload.
	 */
	public abstract void setBuilderCall( BuilderCall builderCall );
	public abstract void setPage( Page page );
    public abstract void setPageReference( PageDataContainer pageReference );
    public abstract void setWebApp( WebApp webApp );
    public abstract void setElementNames( Map elementNames);
    public abstract PageDataContainer createPageReference( WebApp webApp,
                                                           BuilderCall builderCall,
                                                           Page page);
}
