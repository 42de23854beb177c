/*
 * Unchecked base for XMLA errors, so callers need not declare it.
 */
package com.valvatia.builders.webapp.sapbw;

public class XMLAException extends RuntimeException {

	public XMLAException( String msg ) {
		super( msg );
	}
}
