/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command;

/** A command run for a user; execute does the work. */
public abstract class AbstractCommand {
    private Object user;

    public void setUser(Object user) {
        this.user = user;
    }

    public Object getUser() {
        return user;
    }

    public abstract void execute() throws CommandException;
}
