/*
 * Builds, once, a map from simple class names to fully qualified names. It is seeded with common
 * java.lang types and then filled from the top-level classes in lib/factory.jar under the
 * configured home directory. When simple names collide, the full names are joined with ';', with
 * the newest added first. The map is static and handed out directly, so changes made through
 * getClassTable or putClassInfo are seen by every caller.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

import com.valvatia.BSConfig;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassFileTable {
  /**
   * Must be declared before singleton: static fields are initialised in order, and the singleton's
   * constructor fills this table.
   */
  private static Hashtable classTable = new Hashtable();
 
  private static ClassFileTable singleton = new ClassFileTable();
  private ClassFileTable() {
    init();
  }
  public static ClassFileTable getInstance() {
    return singleton;
  }
  
  /**
   * Returns the stored string as is, which may hold several ';'-separated names, or null if the
   * name is unknown.
   */
  public String getFQN(String className) {
    Object o = classTable.get(className);
    if (o != null) return (String)o;
    else return null;
  }
  
  /**
   * For example, putting "java.util.List" when "java.awt.List" is already stored gives
   * "java.util.List;java.awt.List".
   */
  public void putClassInfo(String className, String fqn) {
    Object o = classTable.get(className);
    if (o != null) fqn = fqn + ';' + o.toString();
    classTable.put(className, fqn);
  }
  
  public Hashtable getClassTable() {
    return classTable;
  }
  
  private void init() {
    initJavaLangClasses();
    
    // Map simple class names to fully qualified names, joining duplicates with ';'
    JarFile jf = null;
    try {
      String jfLocation = BSConfig.getHomedir() + File.separatorChar + "lib" +
          File.separatorChar + "factory.jar";
      jf = new JarFile(new File(jfLocation));
      JarEntry je = null;
      String fqn = null, name = null;
      Enumeration e = jf.entries();
      while (e.hasMoreElements()) {
        je = (JarEntry)e.nextElement();
        fqn = je.getName();
        // Skips entries that are not classes, and nested or anonymous classes, whose entry names
        // contain '$'.
        if (fqn.endsWith(".class") && fqn.indexOf("$") == -1) {
          // Trace: "com/x/Foo.class" becomes "com.x.Foo.class", then "com.x.Foo", and the key is
          // "Foo".
          fqn = fqn.replace('/', '.');
          fqn = fqn.substring(0, fqn.lastIndexOf("."));
          name = fqn.substring(fqn.lastIndexOf(".")+1);
          Object o = classTable.get(name);
          if (o != null) fqn = fqn + ';' + o.toString();
          classTable.put(name, fqn);
        }
      }
    } catch (Throwable t) {
    } finally {
      if (jf != null) {
        try {
          jf.close();
        } catch (IOException ioe) {
        }
      }
    }
    
  }
  
  /**
   * Walks the tree recursively, last listed entry first, and collects dotted paths that keep the
   * ".class" suffix; for example a/b/C.class with an empty dirName gives "a.b.C.class".
   */
  private void getFiles(File dir, Vector results, String dirName) {
    File dirList[] = dir.listFiles();
    String fName = "";
    for(int i = dirList.length - 1; i >= 0; i--) {
      if (dirList[i].isFile()) {
        fName = dirList[i].getName();
        if (fName.endsWith(".class")) {
          results.add(dirName + (dirName.equals("") ? fName : ("." + fName)));
        }
      }
      else {
        String s = dirList[i].getName();
        getFiles(dirList[i], results, (dirName + (dirName.equals("") ? s : "."+s)));
      }
    }
  }
  
  /**
   * A jar class with the same simple name is put in front of these names, for example
   * "pkg.Exception;java.lang.Exception".
   */
  private void initJavaLangClasses() {
    classTable.put("Cloneable", "java.lang.Cloneable");
    classTable.put("Runnable", "java.lang.Runnable");
    classTable.put("Comparable", "java.lang.Comparable");
    classTable.put("Boolean", "java.lang.Boolean");
    classTable.put("Byte", "java.lang.Byte");
    classTable.put("Character", "java.lang.Character");
    classTable.put("Exception", "java.lang.Exception");
    classTable.put("Double", "java.lang.Double");
    classTable.put("Float", "java.lang.Float");
    classTable.put("Integer", "java.lang.Integer");
    classTable.put("Long", "java.lang.Long");
    classTable.put("NullPointerException", "java.lang.NullPointerException");
    classTable.put("Object", "java.lang.Object");                   
    classTable.put("System", "java.lang.System");
    classTable.put("Short", "java.lang.Short");
    classTable.put("String", "java.lang.String");
    classTable.put("Throwable", "java.lang.Throwable");
    
  }
  
}
