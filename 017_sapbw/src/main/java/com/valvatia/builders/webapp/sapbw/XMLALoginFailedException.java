/*
 * XMLA error for a failed login, carrying only a message.
 */
package com.valvatia.builders.webapp.sapbw;

public class XMLALoginFailedException extends XMLAException {

	public XMLALoginFailedException( String msg ) {
		super( msg );
	}
}
