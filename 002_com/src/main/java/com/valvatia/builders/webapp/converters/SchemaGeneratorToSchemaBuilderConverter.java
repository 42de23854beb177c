/*
 * Converts a schema generator call into a schema builder call by setting the call's schema source
 * type to Explicit.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;

public class SchemaGeneratorToSchemaBuilderConverter extends DefaultBuilderCallConverter {

	public SchemaGeneratorToSchemaBuilderConverter() {
		super();
	}
	
	public void convert (BuilderCall call, String builderDefID, GeneratedModelContext generatedModelContext) {
		BuilderInputs builderInputs = call.getBuilderInputs();
        Schema schema = new Schema(null, null);
        schema.setBuilderInputs(builderInputs);
        schema.setSchemaSourceType("Explicit");
		// The default conversion runs only after the Schema wrapper has set the source type.
		super.convert(call, builderDefID, generatedModelContext);
	}
}
