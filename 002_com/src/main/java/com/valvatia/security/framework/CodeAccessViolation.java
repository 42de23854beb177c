/*
 * Unchecked exception, without a message, for refused code-execution requests.
 */
package com.valvatia.security.framework;

public class CodeAccessViolation extends RuntimeException {
}
