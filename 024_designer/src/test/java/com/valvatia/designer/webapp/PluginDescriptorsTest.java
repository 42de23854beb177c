/*
 * Runs two checks over the designer plug-ins. The first reads every bundle manifest on the test
 * class path and loads each bundle's plugin.xml into one registry. For each of the four designer
 * bundles it then checks the activator, required bundles, exported packages, libraries and icons,
 * and the type of every class its extensions name, looked up in TYPES. The second finds
 * Messages.getString calls with literal keys in the designer sources and checks each key against
 * the bundle that its Messages class names.
 */
package com.valvatia.designer.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.junit.Test;

/**
 * Loads the plugin.xml of every bundle on the class path (the four designer plug-ins and the Eclipse
 * bundles they build against) into a standalone extension registry, as Eclipse does at start, and checks that each
 * designer plug-in ships the images its classes name.
 */
public class PluginDescriptorsTest {

	/** The type each class-valued attribute must have, by extension point and attribute. */
	private static final Map TYPES = new HashMap();
	static {
		// Flat pairs of key and type. A key is point id, slash, attribute name, or, for a class
		// attribute with no such entry, point id, slash, element name. An odd length would make
		// the loop below read past the end.
		String[] types = {
			"org.eclipse.ui.views/class", "org.eclipse.ui.IViewPart",
			"org.eclipse.ui.editors/class", "org.eclipse.ui.IEditorPart",
			"org.eclipse.ui.editors/contributorClass", "org.eclipse.ui.IEditorActionBarContributor",
			"org.eclipse.ui.editors/launcher", "org.eclipse.ui.IEditorLauncher",
			"org.eclipse.ui.elementFactories/class", "org.eclipse.ui.IElementFactory",
			"org.eclipse.ui.perspectives/class", "org.eclipse.ui.IPerspectiveFactory",
			"org.eclipse.ui.newWizards/class", "org.eclipse.ui.INewWizard",
			"org.eclipse.ui.exportWizards/class", "org.eclipse.ui.IExportWizard",
			"org.eclipse.ui.importWizards/class", "org.eclipse.ui.IImportWizard",
			"org.eclipse.ui.preferencePages/class", "org.eclipse.ui.IWorkbenchPreferencePage",
			"org.eclipse.ui.propertyPages/class", "org.eclipse.ui.IWorkbenchPropertyPage",
			"org.eclipse.ui.popupMenus/class", "org.eclipse.ui.IObjectActionDelegate",
			"org.eclipse.ui.editorActions/class", "org.eclipse.ui.IEditorActionDelegate",
			"org.eclipse.ui.viewActions/class", "org.eclipse.ui.IViewActionDelegate",
			"org.eclipse.core.resources.natures/class", "org.eclipse.core.resources.IProjectNature",
			"org.eclipse.core.resources.builders/class", "org.eclipse.core.resources.IncrementalProjectBuilder",
			"org.eclipse.debug.core.launchConfigurationTypes/delegate", "org.eclipse.debug.core.model.ILaunchConfigurationDelegate",
			"org.eclipse.debug.ui.launchConfigurationTabGroups/class", "org.eclipse.debug.ui.ILaunchConfigurationTabGroup",
			"org.eclipse.debug.core.statusHandlers/class", "org.eclipse.debug.core.IStatusHandler",
			"org.eclipse.ltk.core.refactoring.renameParticipants/class", "org.eclipse.ltk.core.refactoring.participants.RenameParticipant",
			"org.eclipse.ltk.core.refactoring.moveParticipants/class", "org.eclipse.ltk.core.refactoring.participants.MoveParticipant",
			"org.eclipse.ui.navigator.navigatorContent/contentProvider", "org.eclipse.jface.viewers.ITreeContentProvider",
			"org.eclipse.ui.navigator.navigatorContent/labelProvider", "org.eclipse.jface.viewers.ILabelProvider",
			"org.eclipse.ui.navigator.navigatorContent/commonSorter", "org.eclipse.jface.viewers.ViewerComparator",
			"org.eclipse.ui.navigator.navigatorContent/dropAssistant", "org.eclipse.ui.navigator.CommonDropAdapterAssistant",
			"org.eclipse.ui.navigator.navigatorContent/actionProvider", "org.eclipse.ui.navigator.CommonActionProvider",
			"org.eclipse.ui.navigator.navigatorContent/commonFilter", "org.eclipse.jface.viewers.ViewerFilter",
			"com.valvatia.designer.ui.ModelEditorPart/class", "com.valvatia.designer.eclipse.editors.IModelEditorPart",
			"com.valvatia.designer.ui.DomainObjectViewer/class", "com.valvatia.designer.eclipse.editors.domainObjects.DomainObjectViewer",
			"com.valvatia.designer.ui.DomainObjectViewer/objectType", "java.lang.Object",
			"com.valvatia.designer.core.DynamicClassLoaderProvider/class", "com.valvatia.designer.core.extensions.IDynamicClassLoaderProvider",
		};
		for (int i = 0; i < types.length; i += 2)
			TYPES.put(types[i], types[i + 1]);
	}

	@Test
	public void designerPluginsLoadAndNameClassesOfTheRightType() throws Exception {
		// The same object serves as master and user token, and addContribution below must be
		// passed it.
		Object key = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), key, key);
		ClassLoader loader = getClass().getClassLoader();
		Set bundles = new HashSet();
		Map designer = new TreeMap();
		// Finds every META-INF/MANIFEST.MF on the class path, as jar: URLs for jars and file: URLs
		// for class folders; the later steps handle both kinds.
		for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
			Attributes main;
			try (InputStream in = url.openStream()) {
				main = new Manifest(in).getMainAttributes();
			}
			// Plain libraries without a Bundle-SymbolicName are skipped, and so is any plugin.xml
			// they hold.
			if (main.getValue("Bundle-SymbolicName") == null)
				continue;
			// Drops directives: "com.valvatia.designer.core; singleton:=true" gives
			// "com.valvatia.designer.core".
			String name = main.getValue("Bundle-SymbolicName").split(";")[0].trim();
			bundles.add(name);
			// The TreeMap sorts by name, so the key list compared below does not depend on class
			// path order.
			if (name.startsWith("com.valvatia.designer."))
				designer.put(name, new Object[] {url, main});
			// plugin.xml sits beside META-INF; a bundle without one fails to open and is skipped,
			// while one the registry rejects fails the assertion.
			try (InputStream xml = new URL(url.toString().replace("META-INF/MANIFEST.MF", "plugin.xml")).openStream()) {
				assertTrue(name, registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, key));
			} catch (IOException noPluginXml) {
			}
		}
		// Exactly these four designer bundles must be found, listed in name order.
		assertEquals("[com.valvatia.designer.core, com.valvatia.designer.nav, com.valvatia.designer.ui, com.valvatia.designer.webapp]",
			designer.keySet().toString());

		// the points the code looks up
		String[] points = {"com.valvatia.designer.core.DynamicClassLoaderProvider", "com.valvatia.designer.ui.ModelEditorPart",
			"com.valvatia.designer.ui.DomainObjectViewer", "com.valvatia.designer.ui.feature", "com.valvatia.designer.webapp.J2EEProjectHelper"};
		for (int i = 0; i < points.length; i++)
			assertNotNull(points[i], registry.getExtensionPoint(points[i]));

		for (Object entry : designer.entrySet()) {
			String name = (String) ((Map.Entry) entry).getKey();
			URL manifest = (URL) ((Object[]) ((Map.Entry) entry).getValue())[0];
			Attributes main = (Attributes) ((Object[]) ((Map.Entry) entry).getValue())[1];
			// A manifest lacking Bundle-Activator, Require-Bundle or Export-Package ends the test
			// here with an exception rather than an assertion message.
			assertType(main.getValue("Bundle-Activator"), "org.osgi.framework.BundleActivator");
			// Entries are trimmed and compared whole, so an entry carrying ;bundle-version=...
			// would not match a bundle name.
			for (String required : main.getValue("Require-Bundle").split(","))
				assertTrue(name + " requires " + required, bundles.contains(required.trim()));
			Set exported = new HashSet();
			for (String pkg : main.getValue("Export-Package").split(","))
				exported.add(pkg.trim());
			// jar:file:/.../x.jar!/META-INF/MANIFEST.MF has the path
			// file:/.../x.jar!/META-INF/MANIFEST.MF; stripping the suffix leaves the jar's own
			// file URL. Class folders skip this check.
			if (manifest.getProtocol().equals("jar")) // a built jar: its classes and the runtime's are exported
				assertExported(new URL(manifest.getPath().replace("!/META-INF/MANIFEST.MF", "")).openStream(), exported);
			// Each library other than "." must exist, or openStream throws; only
			// lib/runtime-classes.jar must have its packages exported.
			if (main.getValue("Bundle-ClassPath") != null)
				for (String entryName : main.getValue("Bundle-ClassPath").split(","))
					if (!entryName.equals(".")) {
						InputStream lib = new URL(manifest.toString().replace("META-INF/MANIFEST.MF", entryName)).openStream();
						if (entryName.equals("lib/runtime-classes.jar"))
							assertExported(lib, exported);
						lib.close();
					}
			assertImages(new URL(manifest.toString().replace("META-INF/MANIFEST.MF", "")));
			IExtension[] extensions = registry.getExtensions(ContributorFactorySimple.createContributor(name));
			for (int i = 0; i < extensions.length; i++) {
				String point = extensions[i].getExtensionPointUniqueIdentifier();
				// Each extended point must be declared by some loaded bundle, whether a designer
				// bundle or an Eclipse one.
				assertNotNull(name + " extends " + point, registry.getExtensionPoint(point));
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++)
					assertClasses(point, elements[j]);
			}
		}
	}

	/** Each literal key the designer's code passes to a Messages.getString is in the bundle of that Messages class. */
	@Test
	public void everyMessageKeyIsInItsBundle() throws Exception {
		// Group 1 is an optional package prefix and group 2 is the key. The lookbehind stops names
		// such as OtherMessages from matching. Requiring a comma or parenthesis after the closing
		// quote skips built keys such as Messages.getString("a." + n).
		Pattern call = Pattern.compile("(?<![\\w.])((?:\\w+\\.)*)Messages\\s*\\.\\s*getString\\(\\s*\"([^\"]+)\"\\s*[,)]");
		List<String> missing = new ArrayList<>();
		// Paths are relative to the working directory, which must be a module folder beside these
		// four; a part without src/main/java makes the walk throw.
		for (String part : new String[] {"021_designer", "022_core", "023_navigator", "024_designer"})
			try (Stream<Path> files = Files.walk(Paths.get("..", part, "src/main/java"))) {
				for (Path file : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
					String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
					// Unqualified calls use the package of the file's first Messages import, or
					// else the file's own package.
					Matcher imported = Pattern.compile("import\\s+([\\w.]+)\\.Messages\\s*;").matcher(source);
					Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(source);
					String owner = imported.find() ? imported.group(1) : pkg.find() ? pkg.group(1) : "";
					for (Matcher m = call.matcher(source); m.find();) {
						// A qualified call names its package itself; for example, the prefix
						// com.valvatia.install. gives com.valvatia.install.Messages. Every
						// Messages class reached must declare BUNDLE_NAME, which is read here by
						// reflection.
						java.lang.reflect.Field name = Class.forName((m.group(1).isEmpty() ? owner + "." : m.group(1)) + "Messages")
							.getDeclaredField("BUNDLE_NAME");
						name.setAccessible(true);
						if (!java.util.ResourceBundle.getBundle((String) name.get(null)).containsKey(m.group(2)))
							missing.add(file.getFileName() + ": " + m.group(2));
					}
				}
			}
		// Comparing the list text reports every missing file: key pair in a single failure.
		assertEquals("[]", missing.toString());
	}

	/** Each class-valued attribute of the element and its children names a class of the type its point expects. */
	private void assertClasses(String point, IConfigurationElement element) throws Exception {
		String[] names = element.getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			String type = (String) TYPES.get(point + "/" + names[i]);
			// Falls back to point/elementName; for example, class="..." on an element named view
			// under point P is typed by "P/view".
			if (type == null && names[i].equals("class"))
				type = (String) TYPES.get(point + "/" + element.getName());
			// Untyped attributes are ignored except class, which then fails, so every class
			// attribute needs a TYPES entry.
			if (type != null)
				assertType(element.getAttribute(names[i]), type);
			else
				assertTrue("no type for the class of " + point + "/" + element.getName(), !names[i].equals("class"));
		}
		IConfigurationElement[] children = element.getChildren();
		for (int i = 0; i < children.length; i++)
			assertClasses(point, children[i]);
	}

	/** Each image a class of the plug-in names (a string constant "x.gif" or "icons/x.gif") is in its icons folder. */
	private void assertImages(URL root) throws Exception {
		List<byte[]> classes = new ArrayList<>();
		// Removing !/ from the path of jar:file:/.../x.jar!/ leaves the jar's file URL.
		if (root.getProtocol().equals("jar"))
			try (JarInputStream jar = new JarInputStream(new URL(root.getPath().replace("!/", "")).openStream())) {
				for (JarEntry entry; (entry = jar.getNextJarEntry()) != null;)
					if (entry.getName().endsWith(".class"))
						classes.add(jar.readAllBytes());
			}
		else
			try (Stream<Path> files = Files.walk(Paths.get(root.toURI()))) {
				for (Path file : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList()))
					classes.add(Files.readAllBytes(file));
			}
		// a CONSTANT_Utf8 entry: tag 1, two bytes of length, the text
		Pattern constant = Pattern.compile("\\x01\\x00(.)([\\w/]+\\.(gif|jpg))", Pattern.DOTALL);
		// ISO-8859-1 turns each byte into one char, so the match sees raw bytes. Group 1 is the
		// low length byte, and requiring it to equal the name's length keeps only whole constants;
		// for example, icons/x.gif needs length 11. Each name resolves under root, with icons/
		// prefixed when absent, and a missing image makes openStream throw.
		for (byte[] bytes : classes)
			for (Matcher m = constant.matcher(new String(bytes, StandardCharsets.ISO_8859_1)); m.find();)
				if (m.group(1).charAt(0) == m.group(2).length())
					new URL(root, (m.group(2).startsWith("icons/") ? "" : "icons/") + m.group(2)).openStream().close();
	}

	/**
	 * Each class in a named package outside META-INF needs its package exported:
	 * com/valvatia/a/B.class needs com.valvatia.a. Classes at the jar root are skipped.
	 */
	private void assertExported(InputStream in, Set exported) throws IOException {
		try (JarInputStream jar = new JarInputStream(in)) {
			for (JarEntry entry; (entry = jar.getNextJarEntry()) != null;) {
				String name = entry.getName();
				if (name.endsWith(".class") && name.indexOf('/') > 0 && !name.startsWith("META-INF/"))
					assertTrue(name + " is exported", exported.contains(name.substring(0, name.lastIndexOf('/')).replace('/', '.')));
			}
		}
	}

	/**
	 * Loads both classes without initializing them, so no static initializer runs; the check
	 * passes when className is type or a subtype of it.
	 */
	private void assertType(String className, String type) throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		assertTrue(className + " is a " + type,
			Class.forName(type, false, loader).isAssignableFrom(Class.forName(className, false, loader)));
	}
}
