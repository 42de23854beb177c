package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.eclipse.wizards.WizardData;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;

/** 
 * This interface defines the basic operations for dealing with an
 * application server for the purpose of publishing a webapp to an
 * application server.
 */

public interface IAppServerInfo 
{
    
    /**
     * These are the portlet type names returned by getAllowablePortletTypes.
     */
    public static final String WPS = "WPS";
    /**
     * This is the only type allowed by default in AbstractAppServerInfo.
     */
    public static final String JSR_168 = "JSR 168";

    /**
     * The result need not equal the factory key. For example, WSADInfo returns "WSAD" for
     * "Embedded Test Application Server".
     */
    public String getAppServerType();
 	
	/**
	 * This method is used by the wizard page constructor
	 * to provide a default value in the appserver location textField
	 */
	public String getDefaultInstAppDir();

	/**
	 * This method is used by the wizard page constructor
	 * to provide a default value in the server port textField
	 */
	public String getDefaultServerPort();

	/**
	 * If the output location doesn't have a fixed J2EE version,
	 * then implementations should return "ask".  Otherwise
	 * they should return the correct J2EE version for the
	 * given application server.
	 */
	public String getJ2EEVersion();
	
	/** 
	 * Returns true if the explict configuration of certain features of a
	 * J2EE 1.4 is allowed.
	 */
	public boolean canSupport14();

	/**
	 * Return an array of the type of portlets to be supported by this app server
	 */
	public String[] getAllowablePortletTypes();

    /**
     * Get the app server location that should be used for publish
     */
    public String getInstAppDir();
    
    /**
     * Get the server port that should be used for publish
     */
    public String getServerPort();
    
    /**
     * Return the ant target to use to perform publish
     */
    public String getPublishTarget();

	/**
	 * Calculate the ant properties needed for this publish operation
	 */
	public Properties calculateProps(IProject project, IResource target, WizardData data)  throws PublishException;

    /**
     * Return the location (on the webapp server) where the output of the webapp
     * should be published.  
     * 
     */
    public String getOutputLocation(WizardData data);
    
    /**
     * Check to be sure the the output location specified is valid (usually that is doesn't
     * already exist.
     * @param data - the data that the user entered on the DesignerWizardInstPage wizard page
     */
    public IStatus checkOutputLocation(IProject project, WizardData data);

    
    /** 
     * This method is called every time the user enters a value in a text
     * field.  It's purpose is to look at the data and give some indicatation
     * to the UI whether it is valid.
     */
    public IStatus validateWizardPage(WizardData data, IProject project);
}
