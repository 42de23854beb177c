/*
 * XMLA error whose kind is unknown, carrying only a message.
 */
package com.valvatia.builders.webapp.sapbw;

public class XMLAUnknownException extends XMLAException {

	public XMLAUnknownException( String msg ) {
		super( msg );
	}
}
