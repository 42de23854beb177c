/*
 * Unchecked exception for a refused file or model path; callers here pass the offending path as
 * the message.
 */
package com.valvatia.security.framework;

public class FilePathAccessViolation extends RuntimeException {
  
  public FilePathAccessViolation(Exception e) {
    super(e);
  }

  public FilePathAccessViolation(String message) {
    super(message);
  }

  public FilePathAccessViolation(String message, Exception e) {
    super(message, e);
  }

}
