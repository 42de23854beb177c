package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;
import java.util.Properties;

/**
 * Linked Java Object that manages a WebApp.
 */
public class StateMachine {

    /**
     * Current step.
     */
    private String currentStep = null;

    /**
     * A way to keep track of which steps have been initialized.
     */
    private Map initProps = new Properties();


    /**
     * The name passed here must match the name of the LJO variable in the WebApp.
     */
    public void setName(final String name) {
        // Do nothing.
    }


    /**
     * Get the current step for this LJO.
     */
    public String getCurrentStep(final WebAppAccess webAppAccess) {
        // The first step is chosen lazily from the process. With no steps, the current step
        // becomes the empty string and stays that way until setCurrentStep. This choice is not
        // recorded in initProps.
        if (currentStep == null) {
            final IXml process = getProcess(webAppAccess);
            final IXml firstStep = process.findElement("Step");
            if (firstStep != null) {
                currentStep = firstStep.getText("Name");
            } else {
                currentStep = "";
            }
        }

        return currentStep;
    }


    /**
     * Set the current step for this LJO.
     */
    public void setCurrentStep(final WebAppAccess webAppAccess, final String name) {
        currentStep = name;
        // Records the step as entered, so isInitialized returns true for it from then on.
        // initProps is a Hashtable, so a null name throws NullPointerException.
        initProps.put(name, name);
    }


    protected IXml getProcess(final WebAppAccess webAppAccess) {
        return ProcessManager.getProcess(webAppAccess.getWebApp());
    }


    /**
     * pat is a comma-separated list, and "*" matches any step. Example: "A,B" matches "B" but not
     * "C". A null or empty pattern matches nothing.
     */
    protected boolean stepMatches(final String pat, final String step) {
        if (pat == null || pat.length() == 0) {
            return false;
        }

        String[] tokens = StringUtil.tokenize(pat, ",", false);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].equals("*")) {
                return true;
            }
            if (tokens[i].equals(step)) {
                return true;
            }
        }

        return false;
    }


    public boolean isInitialized(final String stepName) {
        return (initProps.get(stepName)) != null;
    }
}
