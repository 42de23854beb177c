package com.valvatia.builders.webapp.foundation;

/**
 * A client action that runs a script when the user clicks the control.
 */
public class ScriptClientAction extends ClientAction
{
    private String script;

    public ScriptClientAction(String script)
    {
        this.script = script;
    }

    public String getScript()
    {
        return script;
    }
}
