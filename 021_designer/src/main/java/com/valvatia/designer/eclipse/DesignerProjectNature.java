package com.valvatia.designer.eclipse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * The designer's project natures (com.valvatia.designer.ui.nature, com.valvatia.designer.webapp.nature).
 * A nature puts the builders named in the "builders" parameter of its plugin.xml entry (ids, comma
 * separated) on the project's build spec when it is added, and takes them off when it is removed.
 */
public class DesignerProjectNature implements IProjectNature, IExecutableExtension {

	private IProject project;
	private List builderIds = new ArrayList();

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (data instanceof Map && ((Map) data).get("builders") != null) //$NON-NLS-1$
			builderIds = Arrays.asList(((String) ((Map) data).get("builders")).split(",")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void configure() throws CoreException {
		setBuilders(true);
	}

	public void deconfigure() throws CoreException {
		setBuilders(false);
	}

	/**
	 * Drops this nature's builders from the build spec and, when adding, appends them again, so
	 * each builder is there once.
	 */
	private void setBuilders(boolean add) throws CoreException {
		IProjectDescription desc = project.getDescription();
		List commands = new ArrayList();
		ICommand[] spec = desc.getBuildSpec();
		for (int i = 0; i < spec.length; i++) {
			if (!builderIds.contains(spec[i].getBuilderName()))
				commands.add(spec[i]);
		}
		for (int i = 0; add && i < builderIds.size(); i++) {
			ICommand command = desc.newCommand();
			command.setBuilderName((String) builderIds.get(i));
			commands.add(command);
		}
		desc.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
		project.setDescription(desc, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
