/*
 * Unchecked exception for schema errors; ElementDeclaration.type declares it.
 */
package com.valvatia.util.schema;

public class SchemaException extends RuntimeException
{
	public SchemaException()
	{
		super();
	}
	public SchemaException(String s)
	{
		super(s);
	}
}
