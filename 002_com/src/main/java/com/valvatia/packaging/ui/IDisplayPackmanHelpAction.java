package com.valvatia.packaging.ui;

/**
 * Shows the package manager's help pages; the host (e.g. the designer) supplies it.
 */
public interface IDisplayPackmanHelpAction {
	void displayPackmanCreateHelp();

	void displayPackmanInstallHelp();

	void displayOpenDialogHelp();

	void displayDependencyDialogHelp();

	void displayHelp(String info);
}
