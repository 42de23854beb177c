package com.valvatia.util.parser;

/**
 * Exception class thrown for errors that occur during parsing.
 */
public class ParserException extends RuntimeException{

	/**
	 * The message is the only detail carried; no cause is kept.
	 */
	public ParserException(String msg)
	{
		super(msg);
	}
}
