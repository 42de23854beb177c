/*
 * Collects the names of files with a given extension from directories and the jar files directly
 * inside them, and shows them in a tree. createClassTree reads the directory list from the
 * comma-separated "valvatia.dynamic.class.load.path" property, falling back to
 * "server.service.directory" and then to ".". It then appends the caller's directories, expanding
 * a leading root-directory token. getFilesRecursive walks each directory for loose files. Names
 * use '/' separators; with showPackages, only package paths are collected. A TreeSet removes
 * duplicates and keeps them sorted.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.BSConfig;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarFile;

import org.eclipse.swt.widgets.Tree;

/**
 * Helper class for the ClassChooser Panel
 */
public class ClassChooserHelper {
    private String extension;
    /**
     * Length of the extension, cut from each loose file name. For example, ".class" gives 6, so
     * "Foo.class" becomes "Foo".
     */
    private int extLength;
    private static final String ROOT_DIR = "${valvatia.rootDirectory}";

    public ClassChooserHelper(String extension) {
        this.extension = extension;
        extLength = extension.length();
    }

    /**
     * parentName collects the dotted path from the scan root and starts with a dot below it. The
     * root uses "", a child directory "com" uses ".com", and its child "acme" uses ".com.acme".
     */
    private void getFilesRecursive(Set resultSet, File parent, String parentName, boolean showPackages) {

        File[] files = parent.listFiles();

        // listFiles returns null when the path is not a readable directory, so a missing directory
        // contributes nothing.
        if (files == null)
            return;
        
        for (int i = 0; i < files.length; i++){
            if (files[i].isDirectory()){
            	//skip the genjava directory
            	if (!files[i].getName().equals("genjava")){
            		getFilesRecursive(resultSet, files[i], parentName+"."+files[i].getName(), showPackages);
            	}
            }
            else if (files[i].getName().endsWith(extension)) {
                if (showPackages) {
                    // With showPackages, a loose file adds its package path, as jar entries do.
                    String pkg = parentName.startsWith(".") ? parentName.substring(1) : parentName;
                    if (pkg.length() > 0) {
                        // For example, ".com.acme" becomes "com/acme". A file at the scan root
                        // adds no package.
                        resultSet.add(pkg.replace('.', '/'));
                    }
                    continue;
                }
                // For example, parentName ".com.acme" and "Foo.class" give "com.acme." and then
                // "com.acme.Foo", which is stored as "com/acme/Foo". At the root, the result is
                // just "Foo".
                String fileToAdd = parentName.trim();

                if ((! parentName.equals("")) && (parentName != null)) {
                    fileToAdd = fileToAdd + ".";
                }

                if (fileToAdd.startsWith(".")) {
                    fileToAdd = fileToAdd.substring(1);
                }

                fileToAdd =
                    fileToAdd +
                    files[i].getName().substring(
                                                 0,
                                                 (files[i].getName().length() - extLength));
                resultSet.add(fileToAdd.replace('.', '/'));
            }
        }
    }
 
    public void createClassTree(Tree parent, List directories, boolean showPackages) {
        TreeSet classes = new TreeSet(StringComparatorUtil.getDefaultComparator());
        
        try {
            String[] dirs =
                StringUtil.tokenize(
                                    BSConfig.getProperty(
                                                         "valvatia.dynamic.class.load.path",
                                                         BSConfig.getProperty("server.service.directory", ".")), ",", false);

            // Copied into a Vector because the list from Arrays.asList has a fixed size and the
            // caller's directories are appended below.
            List dirList = new Vector(Arrays.asList(dirs));

            if (directories != null) {
                for (int i = 0; i < directories.size(); i++) {
                    String dir = (String) directories.get(i);

                    if (dir.startsWith(ROOT_DIR)) {
                        StringBuffer buffer = new StringBuffer(dir);

                        // Only the leading root token is replaced. For example,
                        // "${valvatia.rootDirectory}/lib" becomes the home directory followed by
                        // "/lib".
                        buffer.replace(
                                       0,
                                       ROOT_DIR.length(),
                                       BSConfig.getHomedir());
                        dirList.add(buffer.toString());
                    } else {
                        dirList.add(dir);
                    }
                }
            }

            File lib = null;
            JarFile jf;

            for (int j = 0; j < dirList.size(); j++) {
                String baseDir = (String) dirList.get(j);
                lib = new File(baseDir);
                // Loose files are scanned recursively, but jar files are read only from the top
                // level of each directory.
                getFilesRecursive(classes, lib, "", showPackages);

                String[] files = lib.list();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].endsWith(".jar")) {
                            // The jar is closed in the finally block even when reading its entries
                            // fails.
                            jf = new JarFile(new File(lib, files[i]));

                            try {
                                Enumeration e = jf.entries();

                                while (e.hasMoreElements()) {
                                    String cls = e.nextElement().toString();

                                    if (cls.endsWith(extension)) {
                                        if (showPackages) {
                                            int slash = cls.lastIndexOf("/");
                                            // For example, the entry "com/acme/Foo.class" adds
                                            // "com/acme" with showPackages, and "com/acme/Foo"
                                            // without it. Entries at the jar root have no package
                                            // and add nothing in package mode.
                                            if (slash > 0) {
                                                classes.add(cls.substring(0, slash));
                                            }
                                        } else {
                                            classes.add(cls.substring(0, cls.length() - extension.length()));
                                        }
                                    }
                                }
                            } finally {
                                jf.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
      // no op
        }
        // Any exception above ends the scan silently, but the names gathered before it are still
        // shown in the tree.
        ArrayList list = new ArrayList(classes); 
        TreeHelper.addItemsToTree(parent, list);
    }
 
}
