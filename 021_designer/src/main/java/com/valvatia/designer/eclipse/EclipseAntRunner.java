/*
 * Runs Ant targets through Eclipse's AntRunner, either on a given build file or on
 * Tools/antScripts/build.xml under the latest webapp template. run first waits for any Ant build
 * already in progress. It then sets the build file, the user properties and the targets, each only
 * when present. Any failure is printed and rethrown wrapped in an InvocationTargetException.
 */
package com.valvatia.designer.eclipse;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.ant.core.AntRunner;

public class EclipseAntRunner
{
	private String[] targets;
	private Map userProperties;
	private String bFile;
	
	public EclipseAntRunner(String[] targets, Map userProperties)
	{
		this.targets = targets;
		this.userProperties = userProperties;
	}

	public EclipseAntRunner(String buildFile, String[] targets, Map userProperties)
	{
		this.targets = targets;
		this.userProperties = userProperties;
		bFile = buildFile;
	}
	
	public void run() throws InvocationTargetException, InterruptedException
	{
		// Polls once a second at most 200 times, then continues even if the other build is still
		// running.
		try
		{
			// wait up to 200 seconds for a running build to finish.
			for (int i=200; AntRunner.isBuildRunning() && i > 0; i--)
				Thread.currentThread().sleep(1 * 1000);
			// With no explicit file, getBuildFile is used; it returns "" when the template cannot
			// be found.
			String buildFile = bFile != null ? bFile : getBuildFile();
			AntRunner runner = new AntRunner();
			runner.setBuildFileLocation(buildFile);
			if(userProperties != null)
				runner.addUserProperties(userProperties);
			if (targets != null)
				runner.setExecutionTargets(targets);
			runner.run();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An interruption during the wait above is wrapped here too, not thrown as
			// InterruptedException.
			throw new InvocationTargetException(e, e.getLocalizedMessage());
		}
	}
	
	public static String getBuildFile()
	{
		try
		{
			StringBuffer buffer =
				new StringBuffer(
					TemplateFinder.getLatestTemplatePath(
						"com.valvatia.feature.webapp")); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("Tools"); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("antScripts"); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("build.xml"); //$NON-NLS-1$
			return buffer.toString();
		}
		catch (Exception e)
		{
			DesignerContext.getInstance().handleException(
				Messages.getString("PublishHelper.Unable_to_find_build.xml_for_deployment"),  //$NON-NLS-1$
				e);
		}
		return ""; //$NON-NLS-1$
	}

}
