/*
 * Unchecked exception for input content that fails a check, carrying the failing value, a cause,
 * or both.
 */
package com.valvatia.security.framework;

public class ContentViolation extends RuntimeException {
  
  public ContentViolation(Exception e) {
    super(e);
  }

  public ContentViolation(String message) {
    super(message);
  }

  public ContentViolation(String message, Exception e) {
    super(message, e);
  }

}
