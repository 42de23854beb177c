package com.valvatia.designer.eclipse.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.util.ResourcePopulator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JavaProjectHelper
{
	private final IProject project;
	
	private IJavaProject proj;

	public JavaProjectHelper(IProject project)
	{
		this.project = project;
	}
	
	/**
	 * Sets the default output folder of the wizard page.
	 * 
	 * @param output - relative to the project
	 */
	public void setRelativeOutput(NewJavaProjectWizardPage javapage, IPath output)
	{
		javapage.setDefaultOutputFolder(output);
	}
	
	/**
	 * Adds libs to the project prior to creation.
	 * Used only by the wizard and does not persist the classpath info
	 * 
	 * @param javapage
	 * @param target
	 */
	public void setUIRelativeClassPaths(NewJavaProjectWizardPage javapage, IResource target, IClasspathEntry[] all)
	{
		javapage.setDefaultClassPath(all,true);
	}
	

	public IProject create(final NewJavaProjectWizardPage javapage) throws InterruptedException, InvocationTargetException
	{
		// syncExec blocks until the runnable finishes, so proj is already assigned when read
		// below. Failures of the page runnable are only printed, and the declared exceptions never
		// leave this method.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					// With fork false the page runnable runs in the UI thread; with cancelable
					// true the user can stop it.
					javapage.getWizard().getContainer().run(false, true, javapage.getRunnable());
				} 
				catch(InvocationTargetException ite)
				{
					ite.printStackTrace();
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
				proj = javapage.getNewJavaProject();
			}
		});
		return proj.getProject();
	}


	/**
	 * Union of current and new natures, so a nature already present or listed twice is stored
	 * once. Order is not preserved.
	 */
	public static void addNatures(IProject project, String[] naturesToAdd) throws CoreException
	{
		Set allSet = new HashSet();
		String[] natures = project.getDescription().getNatureIds();
		for (int i = 0; i < natures.length; i++)
			allSet.add(natures[i]);

		for (int i = 0; i < naturesToAdd.length; i++)
			allSet.add(naturesToAdd[i]);

		String[] allNatures = new String[allSet.size()];
		allSet.toArray(allNatures);

		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(allNatures);
		project.setDescription(desc, null);
	}

	public static void removeNature(IProject project, String natureToRemove) throws CoreException
	{
		String[] natures = project.getDescription().getNatureIds();
		// Nothing is written when the nature is absent; otherwise every copy of it is dropped.
		if (!project.hasNature(natureToRemove))
			return;

		Set allSet = new HashSet();
		for (int i = 0; i < natures.length; i++)
		{
			if (!natures[i].equals(natureToRemove))
				allSet.add(natures[i]);
		}

		String[] allNatures = new String[allSet.size()];
		allSet.toArray(allNatures);

		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(allNatures);
		project.setDescription(desc, null);
	}

	/**
	 * Merges the current raw classpath with new entries: libs and source given relative to
	 * target, containers by their container path. A failed
	 * classpath read counts as empty. Non-source entries are kept unless they point inside this
	 * project at a resource that no longer exists. Results come from a HashSet, so entry order is
	 * not preserved.
	 */
	private IClasspathEntry[] addToClasspathEntries(String[] libs, String[] containers, String[] source, IResource target)
	{
		IJavaProject jp = JavaCore.create(project);
		//we need to preserve existing entries so new ones are added properly
		IClasspathEntry[] cp = new IClasspathEntry[0];
		try
		{
			cp = jp.getRawClasspath();
		}
		catch(CoreException ce)
		{}
		
		Set allPaths = new HashSet();
		//but only existing entries that actually exist.
		Set existingSourcePaths = new HashSet();
		for(int i = 0; i < cp.length; i++)
		{
			IClasspathEntry p = cp[i];
			if(p.getEntryKind() != IClasspathEntry.CPE_SOURCE)
			{
				//if the classpath entry lays in here, and it has been removed
				//from the project, then it will not exist, so don't add it
				IPath jarpath = p.getPath();
				boolean addJar = true;
				if( jarpath.toString().startsWith(project.getFullPath().toString()) )
				{
					// Drops the project segment, so /P/lib/a.jar becomes lib/a.jar.
					IResource existingRes = project.findMember(jarpath.removeFirstSegments(1));
					if(existingRes == null || ! existingRes.exists() )
						addJar = false;
				}
				if(addJar)
					allPaths.add(p);
			}	
			else
				existingSourcePaths.add(p);
		}
		//now for the new ones.
		if(libs != null) for(int i = 0; i < libs.length; i++)
		{
			// Example: target /P/WebContent with lib "WEB-INF/lib/a.jar" gives
			// /P/WebContent/WEB-INF/lib/a.jar.
			IPath path = target.getFullPath().append(libs[i]);
			//check for duplicates, since this can be called twice without going into the
			//wizard when we only want 1 entry.
			boolean isDuplicate = false;
			
			for(Iterator entries = allPaths.iterator(); entries.hasNext();)
			{
				IClasspathEntry entry = (IClasspathEntry)entries.next();
				if(entry.getPath().equals(path)) 
				{
					isDuplicate = true;
					break;
				}
			}

			if(!isDuplicate)
			{
				IClasspathEntry cpe = JavaCore.newLibraryEntry(path, null, null);
				allPaths.add(cpe);
			}		
		}
		if(containers != null) for(int i = 0;i < containers.length; i++)
		{
			IPath path = new Path(containers[i]);
			IClasspathEntry cpe = JavaCore.newContainerEntry(path);
			allPaths.add(cpe);
		}
		// This is a snapshot, so source entries can be removed from the set while the array is
		// scanned.
		IClasspathEntry[] existingSource = new IClasspathEntry[existingSourcePaths.size()];
		existingSourcePaths.toArray(existingSource);
		
		if(source != null) for(int index = 0; index < source.length; index++)
		{
			// Null elements are skipped, which the single-source initJavaWizardPage relies on when
			// it passes {null}.
			if(source[index]==null) continue;
			
			IPath s = target.getFullPath().append(source[index]);
			IClasspathEntry cpe = JavaCore.newSourceEntry(s);
			//remove any previous paths that are prefixed by this one
			for(int i = 0; i < existingSource.length; i++)
				if( existingSource[i].getPath().isPrefixOf(cpe.getPath()) )
					existingSourcePaths.remove(existingSource[i]);
			
			// Example: an existing /P with a new /P/src leaves only /P/src. An existing entry
			// equal to the new one is likewise replaced.
			allPaths.add(cpe);
		}
		//existing source entries go into the final list only if not replaced by a new one
		allPaths.addAll(existingSourcePaths);
		
		
		IClasspathEntry[] entries = new IClasspathEntry[allPaths.size()];
		allPaths.toArray(entries);
		return entries;
	}

	public void initJavaWizardPage(NewJavaProjectWizardPage javapage, String[] libs, String[] containers, String[] source,
		IPath output, IResource target)
	{
		setRelativeOutput(javapage, output);
		IClasspathEntry[] paths = addToClasspathEntries(libs, containers, source, target);
		setUIRelativeClassPaths(javapage, target, paths);
	} 
	
	/**
	 * Variant for a single source folder.
	 */
	public void initJavaWizardPage(NewJavaProjectWizardPage javapage, String[] libs, String[] containers, String source,
		IPath output, IResource target)
	{
		initJavaWizardPage(javapage, libs, containers, new String[] { source },
			output, target);
	} 

	public boolean addJavaSettings(String[] libs, String[] containers, String source, IPath outputpath, IResource target)
	{
		String sources[] = source==null?null:new String[] { source };
		IClasspathEntry[] newPaths = addToClasspathEntries(libs, containers, sources, target);
		return modifyJavaSettings(project, newPaths, outputpath);
	}


	public boolean removeJavaSettings(String[] libs, String[] containers, String source, IProject project, IResource target)
	{	
		IClasspathEntry[] newPaths = removeClasspathEntries(libs, containers, source, project, target);
		
		return modifyJavaSettings(project, newPaths, null);

	}


	/**
	 * On any exception the error is reported and false is returned. A null outputpath keeps the
	 * current output location.
	 */
	private boolean modifyJavaSettings(IProject project, IClasspathEntry[] newPaths, IPath outputpath)
	{

		boolean ok = false;
		try
		{
			IJavaProject javaProject = JavaCore.create(project);
			if (outputpath == null)
				outputpath = javaProject.getOutputLocation();
			IPath output = outputpath;
			javaProject.setRawClasspath(newPaths, output, new NullProgressMonitor());
			ok = true;
		} catch (Exception ce)
		{
			DesignerContext.getInstance().handleException(Messages.getString("JavaProjectHelper.Could_not_configure_java_project"), ce);
		} 
		return ok;
	}


	
	/**
	 * Asks only about jars in jarFiles, given relative to target, that are not yet on the
	 * classpath. Existing library paths lose target's segment count first: with target
	 * /P/WebContent, /P/WebContent/WEB-INF/lib/a.jar becomes WEB-INF/lib/a.jar.
	 */
	public void promptToAddJarsToClasspath(final Shell shell, Collection jarFiles, IResource target)
	{
		if(jarFiles.isEmpty()) return;
		
		final Set cpJars = new HashSet();
		IJavaProject jp = JavaCore.create(project);
		//we need to preserve existing entries so new ones are added properly
		IClasspathEntry[] cp = new IClasspathEntry[0];
		try
		{
			cp = jp.getRawClasspath();
		}
		catch(CoreException ce)
		{}
		cpJars.addAll(jarFiles);
		int segments = target.getFullPath().segmentCount();
		for(int i = 0; i < cp.length; i++)
		{
			IClasspathEntry p = cp[i];
			if(p.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
			{
				String existing = p.getPath().removeFirstSegments(segments).toString();
				if(cpJars.contains(existing))
					cpJars.remove(existing);
			}	
		}
		if(cpJars.isEmpty()) return; //all were already there
		
		// A field, not a local, because the anonymous Runnable assigns it. It is reset so an
		// earlier answer is not reused.
		addJars = false;
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{		
				String message = Messages.getString("JavaProjectHelper.jars_to_add");
				for(Iterator it = cpJars.iterator(); it.hasNext();)
				{
					String jarpath = (String)it.next();
					message += "\n" + jarpath;
				}
			 
			 
				addJars = MessageDialog.openQuestion(shell, Messages.getString("JavaProjectHelper.jars_title"),
				message);
			}
		 });
		if(addJars)
		{
			String[] newLibs = new String[jarFiles.size()];
			jarFiles.toArray(newLibs);
			JavaProjectHelper javahelper = new JavaProjectHelper(target.getProject());
			
			// All jarFiles are passed, not only the missing ones; those already present are
			// dropped by the duplicate check in addToClasspathEntries.
			this.addJavaSettings(newLibs,null,null,null, target);
		}
	}
	/**
	 * Puts the jars that the populator copied (relative to the resource it populated) on the
	 * build path of a Java project.
	 */
	public void setJavaPaths(ResourcePopulator rp, IProject project)
	{
		if (!JavaCore.create(project).exists() || rp.getJars().isEmpty())
			return;
		String[] libs = new String[rp.getJars().size()];
		rp.getJars().toArray(libs);
		addJavaSettings(libs, null, null, null, rp.getTopLevelResource());
	}

	/**
	 * Puts the folder that holds the Java source of the application's classes (WEB-INF/work/source
	 * under target, where builders also write the classes they generate) on the build path of a
	 * Java project as a source folder.
	 */
	public void addClassSource(IResource target)
	{
		if (JavaCore.create(project).exists())
			addJavaSettings(null, null, "WEB-INF/work/source", null, target);
	}

	/**
	 * Creates the folders that the source entries and the output location of the build path
	 * point at and that don't exist yet.
	 */
	public void createLinkFolders(IProgressMonitor monitor) throws CoreException
	{
		IJavaProject jp = JavaCore.create(project);
		IClasspathEntry[] cp = jp.getRawClasspath();
		List paths = new ArrayList();
		for (int i = 0; i < cp.length; i++)
			if (cp[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
				paths.add(cp[i].getPath());
		paths.add(jp.getOutputLocation());
		monitor.beginTask("", paths.size());
		for (Iterator it = paths.iterator(); it.hasNext();)
		{
			IPath path = (IPath) it.next();
			if (path.segmentCount() > 1)
				createFolder(project.getWorkspace().getRoot().getFolder(path), monitor);
			monitor.worked(1);
		}
		monitor.done();
	}

	private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException
	{
		if (folder.exists())
			return;
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder)
			createFolder((IFolder) parent, monitor);
		folder.create(true, true, null);
	}

	private boolean addJars = false;
	/**
	 * Removes entries equal to newly built ones, not those merely sharing a path. libs and
	 * containers must not be null; source may be.
	 */
	public IClasspathEntry[] removeClasspathEntries(String[] libs, String[] containers, String source, IProject project, IResource target)
	{
		IJavaProject jp = JavaCore.create(project);
		IClasspathEntry[] cp = new IClasspathEntry[0];
		try
		{
			cp = jp.getRawClasspath();
		}
		catch(CoreException ce)
		{}

		Set paths = new HashSet();
		for(int i = 0; i < cp.length; i++)
			paths.add(cp[i]);

		for(int i = 0; i < libs.length; i++)
		{
			IPath path = target.getFullPath().append(libs[i]);
			IClasspathEntry cpe = JavaCore.newLibraryEntry(path, null, null);
			paths.remove(cpe);
		}
		for(int i = 0;i < containers.length; i++)
		{
			IPath path = new Path(containers[i]);
			IClasspathEntry cpe = JavaCore.newContainerEntry(path);
			paths.remove(cpe);
		}
		if(source != null)
		{
			IPath path = target.getFullPath().append(source);
			IClasspathEntry cpe = JavaCore.newSourceEntry(path);
			paths.remove(cpe);
		}
		IClasspathEntry[] entries = new IClasspathEntry[paths.size()];
		paths.toArray(entries);
		return entries;		
	}
}
