/*
 * Decides whether an existing project can take Valvatia WebApp support and, when it holds files
 * from an earlier release, whether they can be upgraded. The constructor gathers the facts: the
 * previous-release manifests under the latest template's "PreviousReleases" folder, the project's
 * web root found by searching for server.jar, whether a "Copy classes" builder is configured, and
 * which manifest's jar checksum matches. createControl then shows one of three outcomes and sets
 * okToProceed, which validatePage returns. For an upgradable project the page stays blocked until
 * the user ticks the checkbox, which copies the matching manifest into the project.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.util.StringUtil;
import com.valvatia.util.checkedcopy.Manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UpgradePreviousReleasePage extends ValvatiaWizardPage implements SelectionListener
{
	/**
	 * Description of the matching manifest, set by matchesManifest and shown in createControl.
	 */
	private String version;
	/**
	 * Never null; it is an empty array when the manifest folder is missing or unreadable.
	 */
	private File[] manifests;
	/**
	 * Set together with version by the first manifest that matches; widgetSelected copies this
	 * file.
	 */
	private File matchingManifest;
	private File projectRootDir;
	private Button doUpgrade;
	private boolean projectHasValvatiaArtifacts = false;
	private boolean projectIsUpgradable = false;
	/**
	 * True only after this page has copied the manifest, so unticking never deletes a manifest
	 * this page did not write.
	 */
	private boolean createdManifest = false;
	private boolean requestUpgradeInPlace = false;
	/**
	 * Stays true when none of the blocking branches in createControl applies.
	 */
	private boolean okToProceed = true;
	
	public UpgradePreviousReleasePage(IProject project, String title, WizardData data)
	{
		super(title, data);
		manifests = new File[0];
		projectRootDir = new File(project.getLocation().toOSString());
		File manifestsDir = null;
		try
		{
			// look for previous release manifests in the latest template directory
			String templatePath = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp");
			File templateDir = new File(templatePath);
			manifestsDir = new File(templateDir,"PreviousReleases");
			// A missing folder is turned into an exception so it takes the same logged-warning
			// path as any other failure.
			if (!manifestsDir.exists()) throw new FileNotFoundException(manifestsDir.getAbsolutePath());
			manifests = manifestsDir.listFiles();
		}
		catch (Exception e)
		{
			DesignerCorePlugin.getDefault().log(IStatus.WARNING,
				Messages.getString("UpgradePreviousReleasePage.Cannot_find_directory_containing_previous_release_manifests"), e); //$NON-NLS-1$
			manifests = new File[0];
		}
		

		
		// bruteforce method to find the server.jar file and derive the WEB-INF/lib dir
		File serverJarFile = findFile(projectRootDir, "server.jar");
		if (serverJarFile != null && serverJarFile.exists()) 
		{
			projectHasValvatiaArtifacts = true;
			File libDir = serverJarFile.getParentFile();
			File webInfDir = libDir.getParentFile();
			// The web root is three levels above the jar: ".../WebContent/WEB-INF/lib/server.jar"
			// gives ".../WebContent". Manifest entry paths are resolved against it, so this must
			// happen before the matching loop below.
			File realRoot = webInfDir.getParentFile();
			this.projectRootDir = realRoot;
		}
		
		//see if we should request upgradeinplace
		try
		{
			ICommand[] buildCommands = project.getDescription().getBuildSpec();
			for (int i=0; buildCommands != null && i<buildCommands.length; i++)
			{
				ICommand cmd = buildCommands[i];
				String name = cmd.getArguments().get("!{tool_name}");
				// Any builder whose "!{tool_name}" argument is "Copy classes" marks the project as
				// one that cannot be upgraded in place; a failure reading the build spec only logs
				// a warning.
				if (name != null && name.equals("Copy classes"))
				{
					requestUpgradeInPlace = true;
				}
			}
			
		}
		catch (Exception e)
		{
			DesignerCorePlugin.getDefault().log(IStatus.WARNING,
			                                    Messages.getString("UpgradePreviousReleasePage.Cannot_get_build_commands_for_project_1"), e); //$NON-NLS-1$
		}
		
		// The first matching manifest wins; matchesManifest records its version and file as a side
		// effect.
		for (int i=0; i<manifests.length; ++i)
		{
			if (matchesManifest(manifests[i]))
			{
				projectIsUpgradable = true;
				break;
			}
		}
	}

	/**
	 * Depth-first search that returns the first file whose name matches, ignoring case, or null.
	 */
	private File findFile(File f, String name)
	{
		File result;
		if (f.isDirectory())
		{
			File[] files = f.listFiles();
			// unreadable directories yield no listing
			for (int i=0; files != null && i<files.length; ++i)
			{
				result = this.findFile(files[i], name);
				if (result != null) return result;
			}
		}
		else
		{
			if (f.getName().equalsIgnoreCase(name)) return f; 
		}
		return null;
	}
	
	protected boolean validatePage()
	{
		return okToProceed;
	}

	public void createControl(Composite parent)
	{
		Composite c = createComposite(parent, 1);
		
		// Branch order matters: the in-place stop message takes precedence over an upgradable
		// match, which takes precedence over the unsupported-version message.
		if (requestUpgradeInPlace)
		{
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.STOP__cannot_upgrade_an_existing_Factory_project_in_place._1")); //$NON-NLS-1$
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.Please_see_the_install_guide_for_migration_instructions._2")); //$NON-NLS-1$
			okToProceed = false;
		}
		else if (projectIsUpgradable)
		{
			doUpgrade = new Button(c, SWT.CHECK);
			doUpgrade.setText(Messages.getString("UpgradePreviousReleasePage.Upgrade_from_previous_version")); //$NON-NLS-1$
			doUpgrade.addSelectionListener(this);
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.Project_Valvatia_version_detected_as"));
			createLabel(c, version);
			// Stays blocked until the checkbox is ticked and the manifest copy succeeds.
			okToProceed = false;
		}
		else if (projectHasValvatiaArtifacts)
		{
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.STOP__This_operation_will_not_successfully_upgrade_a_Factory_project_from_this_version,_3")); //$NON-NLS-1$
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.Please_cancel_the_operation_now_and_upgrade_your_Factory_project_before_re-initiating_it._4")); //$NON-NLS-1$
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.Supported_version(s)_for_direct_migration__5")); //$NON-NLS-1$
			// Lists the supported versions, one label for each manifest that can be read.
			for (int i=0; i<manifests.length; ++i)
			{
				Manifest manifest = new Manifest();
				try
				{
					manifest.readManifest(manifests[i]);
					String desc = getManifestDescription(manifest);
					createLabel(c, "    " + desc);
				}
				catch (Exception e)
				{
					// just don't add a label if there's an exception reading the manifest file
				}
			}
			okToProceed = false;
		}
		// The add-support notice is shown for upgradable projects and for projects with no
		// Valvatia files.
		if ((projectIsUpgradable && !requestUpgradeInPlace) || !projectHasValvatiaArtifacts)
		{
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.This_operation_will_add_Valvatia_WebApp_Project_support_to_your_existing_project._6")); //$NON-NLS-1$
			createLabel(c, Messages.getString("UpgradePreviousReleasePage.If_your_project_contains_useful_work,_please_stop_the_operation_now_and_back_up_the_project_before_continuing._7")); //$NON-NLS-1$
		}
		setControl(c);
	}

	/**
	 * Strips one trailing newline and joins the remaining lines with " - ", so "A\nB\n" becomes "A
	 * - B"; a null description is returned as is.
	 */
	private String getManifestDescription(Manifest manifest)
	{
		String desc = manifest.getDescription();

		// strip trailing newline
		if (desc != null)
		{
			if (desc.endsWith("\n"))
				desc = desc.substring(0, desc.length() - 1);
			desc = StringUtil.replace(desc, "\n", " - ");
		}
		return desc;
	}

	private boolean matchesManifest(File manifestFile)
	{
		try
		{
			Manifest manifest = new Manifest();
			List entries = manifest.readManifest(manifestFile);
			boolean found = false;
			// Only the first server.jar or factory.jar entry is checked: the file must exist under
			// the web root and its checksum must equal the recorded one. A manifest without such
			// an entry, or any read error, does not match.
			for (Iterator i=entries.iterator(); i.hasNext();)
			{
				Manifest.Entry entry = (Manifest.Entry)i.next();
				String fileName = entry.getFileName();
				if (fileName.equalsIgnoreCase("WEB-INF/lib/server.jar") ||
					fileName.equalsIgnoreCase("WEB-INF/lib/factory.jar"))
				{
					File file = new File(this.projectRootDir, fileName);
					if  (! file.exists()) return false;
					String checksum = manifest.getChecksum(file);
					if (! entry.getChecksum().equals(checksum)) return false;
					found = true;
					break;
				}
			}
			if ( ! found) return false;

			version = getManifestDescription(manifest);
			matchingManifest = manifestFile;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
	}
	
	public void widgetSelected(SelectionEvent e)
	{
		// Fixed destination under WEB-INF/manifests, relative to the web root found in the
		// constructor.
		File manifestCopy = new File(this.projectRootDir, "WEB-INF/manifests/com.valvatia.feature.webapp");
		// Reachable only for an upgradable project, since doUpgrade is created only in that
		// branch.
		if (doUpgrade.getSelection())
		{
			try
			{
				// just copy it
				manifestCopy.getParentFile().mkdirs();
				FileInputStream fr = new FileInputStream(matchingManifest);
				try
				{
					FileOutputStream fw = new FileOutputStream(manifestCopy);
					try
					{
						int ch;
						// Copies byte by byte; the nested finally blocks close both streams even
						// if a write fails.
						while ((ch = fr.read()) != -1)
							fw.write(ch);
					}
					finally
					{
						fw.close();
					}
				}
				finally
				{
					fr.close();
				}
				// Reached only after a full copy; on failure the stack trace is printed and
				// okToProceed keeps its previous value.
				createdManifest = true;
				okToProceed = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// Unticking removes the copy this page made and blocks the page again.
			if (createdManifest && manifestCopy.exists())
			{
				manifestCopy.delete();
			}
			okToProceed = false;
		}
		setPageComplete(okToProceed);
		// Refreshes the wizard's Next and Finish buttons so the new completion state shows at
		// once.
		getWizard().getContainer().updateButtons();
	}

}
