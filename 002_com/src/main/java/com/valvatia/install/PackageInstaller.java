/*
 * Installs the staged PortalAutomator.pkg package from packaging/staging under the home directory,
 * but only when SetupUtils reports a portal license and the file exists.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.packaging.InstallPackage;

import java.io.File;

public class PackageInstaller {
	private static final String PORTAL_PACKAGE_NAME = "PortalAutomator.pkg";
	/**
	 * This is the shared InstallLogger, so entries go to whichever log file it currently writes.
	 */
	private static InstallLogger logger = InstallLogger.getInstance();

	public PackageInstaller() {
	}

	public void run() {
		installPackage(new StringBuffer(getPackLocation()).append(File.separator).append(PORTAL_PACKAGE_NAME).toString());
	}

	private void installPackage(String packagePath) {
		File file = new File(packagePath);
		if(!file.exists()) {
			return;
		}
		logger.writeLogEntry(new StringBuffer("installing package ").append(packagePath).toString());
		// The exit-after-install setting is cleared before InstallPackage.main runs, and -force is
		// passed along with the package path.
		InstallPackage.setExitJvmAfterInstall(false);
		String args[] = {"-force",packagePath};
		InstallPackage.main(args);
		System.out.println();
	}

	private String getPackLocation() {
		return new StringBuffer(String.valueOf(BSConfig.getHomedir())).append("/packaging/staging").toString();
	}
	
	private boolean shouldInstall(){
		return SetupUtils.hasLicenseForPortal();
	}

	public static void main(String argc[]) {
		PackageInstaller installer = new PackageInstaller();
		if (installer.shouldInstall()) {
			installer.run();
		}
	}
}
