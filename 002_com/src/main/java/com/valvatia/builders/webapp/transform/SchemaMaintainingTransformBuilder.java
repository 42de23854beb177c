/*
 * Keeps a single schema path for both source and result. Each setter overwrites the shared field,
 * so the last setter called decides what both getters return.
 */
package com.valvatia.builders.webapp.transform;

public abstract class SchemaMaintainingTransformBuilder extends TransformBaseBuilder {

    protected String schemaPath;

    protected String getSourceSchemaPath() {
        return schemaPath;
    }

    protected String getResultSchemaPath() {
        return schemaPath;
    }

    protected void setSourceSchemaPath(String sourceSchemaPath) {
        schemaPath = sourceSchemaPath;
    }

    protected void setResultSchemaPath(String resultSchemaPath) {
        schemaPath = resultSchemaPath;
    }

}
