/*
 * XMLA error for a timeout, carrying only a message.
 */
package com.valvatia.builders.webapp.sapbw;

public class XMLATimedOutException extends XMLAException {

	public XMLATimedOutException( String msg ) {
		super( msg );
	}
}
