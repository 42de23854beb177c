package com.valvatia.packaging;

import com.valvatia.BSConfig;
import com.valvatia.util.filecollection.FileEntryIterator;
import com.valvatia.util.filecollection.PackageManagerFileEntryIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Installs a package (.pkg, a zip of Models, Files, Directories and ProfileSet entries) into the
 * web application whose WEB-INF is the home directory: each entry is written to its web-app path
 * and the package is kept under WEB-INF/packaging/installed.
 * Usage: InstallPackage [-force] [-target webAppDir] package.pkg
 * Without -force an existing file is kept; with it, it is overwritten.
 */
public class InstallPackage {
	private static boolean exitJvmAfterInstall = true;

	public static void setExitJvmAfterInstall(boolean exit) {
		exitJvmAfterInstall = exit;
	}

	public static void main(String[] args) {
		boolean force = false;
		String target = null;
		String pkg = null;
		for (int i = 0; i < args.length; i++) {
			if ("-force".equals(args[i]))
				force = true;
			else if ("-target".equals(args[i]) && i + 1 < args.length)
				target = args[++i];
			else
				pkg = args[i];
		}
		int status = 0;
		try {
			if (pkg == null)
				throw new IllegalArgumentException("Usage: InstallPackage [-force] [-target webAppDir] package.pkg");
			File webAppDir = target != null ? new File(target) : new File(BSConfig.getHomedir()).getParentFile();
			install(new File(pkg), webAppDir, force);
		} catch (Exception e) {
			System.out.println("Package not installed: " + e.getMessage());
			status = 1;
		}
		if (exitJvmAfterInstall)
			System.exit(status);
	}

	/**
	 * Writes the package's entries under webAppDir and copies the package to
	 * WEB-INF/packaging/installed. Returns the number of files written.
	 */
	public static int install(File pkg, File webAppDir, boolean force) throws Exception {
		if (!pkg.isFile())
			throw new java.io.FileNotFoundException(pkg.getPath());
		int written = 0;
		FileEntryIterator iterator = new PackageManagerFileEntryIterator(pkg);
		try {
			while (iterator.hasNext()) {
				FileEntryIterator.Entry entry = (FileEntryIterator.Entry) iterator.next();
				if (entry == null)
					continue;
				File file = new File(webAppDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(webAppDir.getCanonicalPath() + File.separator))
					throw new java.io.IOException("Entry outside web application: " + entry.getName());
				InputStream in = entry.getStream();
				try {
					if (file.exists() && !force) {
						System.out.println("kept existing " + entry.getName());
						continue;
					}
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						in.transferTo(out);
					} finally {
						out.close();
					}
					written++;
					System.out.println("installed " + entry.getName());
				} finally {
					in.close();
				}
			}
		} finally {
			iterator.release();
		}
		File installed = new File(webAppDir, "WEB-INF" + File.separator + "packaging" + File.separator + "installed");
		installed.mkdirs();
		File copy = new File(installed, pkg.getName());
		if (!copy.getCanonicalFile().equals(pkg.getCanonicalFile()))
			Files.copy(pkg.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return written;
	}
}
