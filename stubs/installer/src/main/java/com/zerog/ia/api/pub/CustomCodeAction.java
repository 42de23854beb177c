/* Stand-in for the installer program's custom action base (not served). */
package com.zerog.ia.api.pub;

/**
 * A step the installer runs on install and on uninstall.
 */
public abstract class CustomCodeAction {
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
