// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import java.io.File;

/**
 * Where a compiled stylesheet goes: directory, package and class name.
 */
public class XCompilationParameters {
    private final String className;
    private String packageName;
    private String directoryName = ".";
    private ClassLoader classLoader;

    public XCompilationParameters(String className) {
        this.className = className;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    File getCompiledFile() {
        String path = packageName == null || packageName.length() == 0 ? "" : packageName.replace('.', '/') + '/';
        return new File(directoryName, path + className + ".class");
    }
}
