/*
 * Builds a package manager window whose content pane is rebuilt by whichever mode method is called
 * last. In create mode a list model collects chosen files and folders, and createPackage walks
 * each one and writes every file inside the web application into a zip, under "Models/" for
 * WEB-INF/models and "Files/" otherwise. In install mode the window holds one package file, and
 * install runs InstallPackage.install with System.out redirected into a buffer, then shows that
 * output in the log. The callbacks and the help action are optional; when they are null they are
 * skipped.
 */
package com.valvatia.packaging.ui;

import com.valvatia.BSConfig;
import com.valvatia.packaging.InstallPackage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The package manager window. In create mode it zips chosen files of the web application into a
 * package (models under "Models/", other files under "Files/" by their web-app path); in install
 * mode it installs a package into the web application through InstallPackage. The web application
 * is the parent of the home directory (WEB-INF).
 */
public class AppFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Given the package path only after createPackage returns without throwing.
	 */
	public interface CallbackCreate {
		void run(String filepath);
	}

	/**
	 * Run only when InstallPackage.install returns without throwing.
	 */
	public interface CallbackInstall {
		void run();
	}

	private IDisplayPackmanHelpAction helpAction;
	private CallbackCreate createCallback;
	private CallbackInstall installCallback;
	/**
	 * Holds File objects exactly as chosen, folders included; createPackage casts each one back to
	 * File.
	 */
	private final DefaultListModel files = new DefaultListModel();
	private final JTextArea log = new JTextArea(10, 50);
	/**
	 * A field, so each rebuild of install mode reuses one box and keeps its checked state, which
	 * install passes on as force.
	 */
	private final JCheckBox force = new JCheckBox("Overwrite existing files");
	/**
	 * Package to install; while it is null, install returns at once.
	 */
	private File packageFile;

	/**
	 * Private, so windows come from getAppFrame; closing disposes this window rather than exiting.
	 */
	private AppFrame(String title) {
		super(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(640, 480);
		log.setEditable(false);
	}

	/**
	 * A new package manager window, titled like the given frame.
	 */
	public static AppFrame getAppFrame(JFrame frame) {
		return new AppFrame(frame.getTitle());
	}

	public void setPackmanHelpAction(IDisplayPackmanHelpAction action) {
		helpAction = action;
	}

	public void setCreateCallback(CallbackCreate callback) {
		createCallback = callback;
	}

	public void setInstallCallback(CallbackInstall callback) {
		installCallback = callback;
	}

	/**
	 * Derived on each call: a home of /srv/app/WEB-INF gives /srv/app.
	 */
	File getWebAppDir() {
		return new File(BSConfig.getHomedir()).getParentFile();
	}

	/**
	 * Each call makes new buttons and listeners and clears the content pane first, so panels from
	 * an earlier mode do not stack.
	 */
	public void setVisibleInCreateMode(boolean visible) {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton("Add files...");
		add.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(getWebAppDir());
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			// Appended with no duplicate check; a folder stays one item and is expanded only when
			// the package is written.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				for (File f : chooser.getSelectedFiles())
					files.addElement(f);
		});
		JButton create = new JButton("Create package...");
		create.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(getWebAppDir());
			chooser.setFileFilter(new FileNameExtensionFilter("Packages", "pkg"));
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			File pkg = chooser.getSelectedFile();
			// Choosing "demo" writes "demo.pkg".
			if (!pkg.getName().endsWith(".pkg"))
				pkg = new File(pkg.getPath() + ".pkg");
			try {
				createPackage(pkg);
				if (createCallback != null)
					createCallback.run(pkg.getPath());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
		buttons.add(add);
		buttons.add(create);
		buttons.add(helpButton(true));
		getContentPane().removeAll();
		getContentPane().add(new JScrollPane(new JList(files)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setVisible(visible);
	}

	/**
	 * Writes the chosen files (folders with their content) into the package.
	 */
	void createPackage(File pkg) throws Exception {
		// The trailing separator makes the prefix test exact, so /srv/app2/x does not count as
		// inside /srv/app.
		String root = getWebAppDir().getCanonicalPath() + File.separator;
		String models = root + "WEB-INF" + File.separator + "models" + File.separator;
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
		try {
			for (int i = 0; i < files.size(); i++) {
				// Files.walk yields a plain file itself, so single files and folders take the same
				// route; each walk stream is closed in turn.
				try (Stream<Path> walk = Files.walk(((File) files.get(i)).toPath())) {
					for (File f : (Iterable<File>) walk.map(p -> p.toFile()).filter(File::isFile)::iterator) {
						String path = f.getCanonicalPath();
						// Canonical paths resolve ".." and links before the test; one file outside
						// the web application ends the whole package with an error.
						if (!path.startsWith(root))
							throw new IllegalArgumentException("Not in the web application: " + path);
						// With root /w/, /w/WEB-INF/models/a/b.model becomes Models/a/b.model and
						// /w/img/x.gif becomes Files/img/x.gif.
						String name = path.startsWith(models) ? "Models/" + path.substring(models.length()) : "Files/" + path.substring(root.length());
						// Zip entry names need '/' whatever the platform separator is.
						zip.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
						Files.copy(f.toPath(), zip);
						zip.closeEntry();
					}
				}
			}
		} finally {
			zip.close();
		}
	}

	public void setVisibleInInstallMode(boolean visible) {
		setVisibleInInstallMode(visible, null);
	}

	public void setVisibleInInstallMode(boolean visible, File pkg) {
		// Set before the buttons are built, so a package passed in can be installed without
		// opening one.
		packageFile = pkg;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton open = new JButton("Open package...");
		open.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(getWebAppDir());
			chooser.setFileFilter(new FileNameExtensionFilter("Packages", "pkg", "zip"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				packageFile = chooser.getSelectedFile();
				log.setText(packageFile.getPath() + "\n");
			}
		});
		JButton install = new JButton("Install");
		install.addActionListener(e -> install());
		buttons.add(force);
		buttons.add(open);
		buttons.add(install);
		buttons.add(helpButton(false));
		if (pkg != null)
			log.setText(pkg.getPath() + "\n");
		getContentPane().removeAll();
		getContentPane().add(new JScrollPane(log), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setVisible(visible);
	}

	void install() {
		if (packageFile == null)
			return;
		// InstallPackage reports each entry on System.out, which is global; it is swapped for a
		// buffer and restored in finally even on failure.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		try {
			System.setOut(new PrintStream(out, true));
			InstallPackage.install(packageFile, getWebAppDir(), force.isSelected());
			if (installCallback != null)
				installCallback.run();
		} catch (Exception ex) {
			// Goes into the same buffer, so the error shows in the log after the entries already
			// installed.
			System.out.println(ex.toString());
		} finally {
			System.setOut(old);
		}
		log.append(out.toString());
	}

	/**
	 * The flag picks the create or the install help page; with no help action set, the button does
	 * nothing.
	 */
	private JButton helpButton(final boolean create) {
		JButton help = new JButton("Help");
		help.addActionListener(e -> {
			if (helpAction == null)
				return;
			if (create)
				helpAction.displayPackmanCreateHelp();
			else
				helpAction.displayPackmanInstallHelp();
		});
		return help;
	}
}
