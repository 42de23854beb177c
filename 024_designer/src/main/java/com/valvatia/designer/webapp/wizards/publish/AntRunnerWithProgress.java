package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runner class from which deployment tasks and other Ant build tasks will be invoked.
 */
public class AntRunnerWithProgress implements IRunnableWithProgress {

	/**
	 * Null when built with a build file; then no targets are set and Ant runs the build file's
	 * default target.
	 */
	private String[] targets;
	private File propFile;
	private String buildFile;
	/**
	 * Main Constructor for the AntRunner
	 * 
	 * @param targets - targets the build file is to execute 
	 * @param propFile - file containing the properties to pass to the build file
	 */
	AntRunnerWithProgress(String[] targets, final File propFile) {
			this.targets = targets;
			this.propFile = propFile;
	}
	
	/**
	 * Leaves targets null, so only the default target of the given build file runs.
	 */
	AntRunnerWithProgress(String buildFile, final File propFile) {
		this.buildFile = buildFile;
		this.propFile = propFile;
	}

	/**
	 * Any exception, including an InterruptedException from the wait below, is rethrown wrapped in
	 * an InvocationTargetException.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			
			
			// If a build is already running, sleep until it completes,
			// waiting at most 200 seconds.
			int timeout = 200;
			// Polls once a second for at most 200 seconds; when the time runs out the build starts
			// anyway, even if another is still running.
			while (AntRunner.isBuildRunning() && (timeout-- > 0)) {
				Thread.sleep(1000);
			}
			
			String buildFileLocation;

			// An explicit build file wins; otherwise the template's build.xml is used.
			if (buildFile != null) {
				buildFileLocation = buildFile;
			} else {
				buildFileLocation = getBuildFile();
			}
			
			
			AntRunner runner = new AntRunner();
			runner.setBuildFileLocation(buildFileLocation);

			// add the discovered properties to the build
			Map map = new HashMap();
			// propFile must be non-null; a null surfaces as an InvocationTargetException from the
			// catch below.
			map.put("properties", this.propFile.getCanonicalPath());
			runner.addUserProperties(map);

			// set the targets the build will execute if they apply
			if (targets != null)
				runner.setExecutionTargets(targets);

			runner.run(monitor);
		} catch (Exception e) {
			throw new InvocationTargetException(e, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Builds <latest template path>/Tools/antScripts/build.xml, for example
	 * C:\tpl\Tools\antScripts\build.xml for template path C:\tpl.
	 */
	public static String getBuildFile(){

        //	get the template
        
        try {
        	StringBuffer buffer = new StringBuffer(TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"));
        	buffer.append(File.separator);
        	buffer.append("Tools");
        	buffer.append(File.separator);
        	buffer.append("antScripts");
        	buffer.append(File.separator);
        	buffer.append("build.xml");
        	return buffer.toString();
        } catch (Exception e1) {
            DesignerContext.getInstance().handleException(Messages.getString("PublishHelper.Unable_to_find_build.xml_for_deployment"), e1);
        }

        // Reached only after the failure has been reported; an empty string means no build file
        // was found.
        return "";  //$NON-NLS-1$

    }



}
