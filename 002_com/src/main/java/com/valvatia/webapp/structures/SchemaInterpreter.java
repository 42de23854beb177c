/*
 * Defines how a parsed schema is turned into data definitions and how standalone leaf and
 * container definitions are created. SchemaImpl gets an instance from createSchemaInterpreter and
 * sets its web app and builder call before interpreting one named part or the whole schema.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.ExemplarManager;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.Schema;

import java.util.Map;

public abstract class SchemaInterpreter {

	/**
	 * Constructor.
	 */
	public SchemaInterpreter() {
	}
	
	
	/**
	 * Creates the concrete interpreter instance through the ExemplarManager.
	 * @return the schema interpreter
	 */
	public static SchemaInterpreter createSchemaInterpreter() {

		// The concrete class is named by string and resolved through ExemplarManager at run time;
		// the cast throws ClassCastException if that class is not a SchemaInterpreter.
		SchemaInterpreter result = (SchemaInterpreter) ExemplarManager
										.getClassInstance
						("com.valvatia.builders.webapp.pageautomation.XercesSchemaInterpreter");
		return result;
	}
	
	/**
	 * Returns definitions keyed by name; SchemaImpl keeps definitions it already holds and adds
	 * only the missing keys.
	 */
	public abstract Map<String, DataDefinitionElement> interpretCompleteSchema (Schema sch, String name);
	
	public abstract DataDefinitionElement interpretSchema (Schema sch,
            String partName, String partDisplayName);
	
	public abstract BuilderCall getBuilderCall ();
	
	public abstract WebApp getWebApp ();
	
	public abstract void setBuilderCall (BuilderCall call);
	
	public abstract void setWebApp (WebApp app);
	
	public abstract DataDefinitionLeaf createLeaf(WebApp webApp,
			BuilderCall builderCall, DataDefinitionContainer parent,
			String leafName, String displayName) ;
	
	public abstract DataDefinitionContainer createContainer(WebApp webApp,
			BuilderCall builderCall, DataDefinitionContainer parent,
			String containerName, String containerType,
			String displayName) ;

}
