/*
 * XMLA error for an illegal argument, catchable as XMLAException.
 */
package com.valvatia.builders.webapp.sapbw;

public class XMLAIllegalArgumentException extends XMLAException {

	public XMLAIllegalArgumentException( String msg ) {
		super( msg );
	}
}
