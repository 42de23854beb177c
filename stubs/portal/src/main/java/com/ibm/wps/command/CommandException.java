/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
