/*
 * Records the install type from system properties. When valvatia.rootDirectory and installType are
 * both non-blank, it sets install.factoryType in config/install.properties under that root,
 * creating the file if needed, and then creates logs/setInstallType.ready.
 */
package com.valvatia.install;

import com.valvatia.util.ExtProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class setInstallType
{
    private void run()
    {
        // both the root directory and the install type must be set
        String bowstDir = System.getProperty("valvatia.rootDirectory");
        if (isEmpty(bowstDir))
            return;

        String installType = System.getProperty("installType");
        if (isEmpty(installType))
            return;

        // Trailing separators are removed so the joined paths have no doubled separator.
        while (bowstDir.endsWith(File.separator))
            bowstDir = bowstDir.substring(0, bowstDir.length()-1);

        try
        {
            String instFilePath = bowstDir + File.separator + "config" + File.separator + "install.properties";
            File file = new File(instFilePath);
            file.createNewFile();
            FileInputStream in = new FileInputStream(file);
            Properties props = new Properties();
            props.load(in);
            in.close();
            in = null;
            props.setProperty("install.factoryType", installType);
            ExtProperties.store(props, instFilePath, true);
        }
        catch (Exception e)
        {
        }
        // The marker file is attempted even if updating the properties failed; errors in either
        // step are ignored.
        try
        {
            File file = new File(bowstDir + File.separator + "logs" + File.separator + "setInstallType.ready");
            file.createNewFile();
        }
        catch (Exception e)
        {
        }
    }

    private boolean isEmpty(String str)
    {
        // Treats null and whitespace-only values alike.
        if ((str == null) || (str.trim().length() == 0))
            return true;
        return false;
    }

    public static void main(String[] args)
    {
        setInstallType s = new setInstallType();
        s.run();
    }
}
