// Stand-in for the content repository API: ItemNotFoundException.
package com.ibm.content.exception;

public class ItemNotFoundException extends ServiceException {
	public ItemNotFoundException(String message) {
		super(message);
	}
}
