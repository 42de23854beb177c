/*
 * Interactively replaces one obscured value in a properties file from the console. main asks for a
 * writable file and a property name, unobscures the stored value and requires the user to type it
 * back, then asks twice for the new value. Only when both checks pass does it copy the file to a
 * .bak backup through writeBackupFile, obscure the new value with the same handler and store the
 * properties back under the typed file name. Any thrown error ends the run with a printed message.
 */
package com.valvatia.util;

import com.valvatia.security.framework.WEFSecurityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * This class is used to reset an obscured property in
 * a properties file. Running it as the main class with no
 * command line arguments will start an interactive session
 * where you can input the property, the file where it
 * can be found, etc. etc.
 *
 */
public class ResetObscuredProperty
{
    private ResetObscuredProperty()
    {
    }

    /**
     * Copies the property file byte for byte to its canonical path plus ".bak", replacing an
     * existing backup; returns null, without copying, when a backup exists that cannot be written.
     */
    private static File writeBackupFile(File propertyFile, Properties properties) throws IOException{
        File backupFile = new File(propertyFile.getCanonicalPath() + ".bak");

        // copy the property file into the .bak file
        if (backupFile.exists() && !backupFile.canWrite()){
            //cannot re-write the backup file
            return null;
        }
        else{
            int length = -1;
            byte[] buffer = new byte[8196];
            FileInputStream fis = new FileInputStream(propertyFile);
            try {
                FileOutputStream fos = new FileOutputStream(backupFile);
                try {
                    // read returns -1 only at end of file, and only the length actually read is
                    // written, so a short last chunk adds no stray bytes.
                    while ((length = fis.read(buffer)) > -1){
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
            return backupFile;
        }
    }

    public static void main(String [] argv)
    {
        WEFSecurityManager secm = WEFSecurityManager.getInstance(ResetObscuredProperty.class);
        secm.allowServerContainerExecution();
        try {
            // getInstance throws when the factory failed to initialise; like every other error
            // here, that reaches the catch at the end of main.
            ObscureFactory obscureFactory = ObscureFactory.getInstance();
            IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(System.in));
            String propertyName = "";
            // string containing the property file name
            String propertyFileName = "";
            File propertyFile = null;
            String propertyValue = null;

            // Each rejected name (directory, missing or read-only) is cleared, so the next pass
            // prompts again; the loop exits only on a file that passes all three checks.
            while (true)
            {
                if (propertyFileName.equals(""))
                {
                    System.out.print(Messages.getString("ResetObscuredProperty.3"));
                    propertyFileName = inputReader.readLine().trim();
                    continue;
                }
                propertyFile = new File(propertyFileName);

                if (propertyFile.isDirectory())
                {
                    propertyFileName = "";
                    String msg = StringUtil.printf(
                        Messages.getString("ResetObscuredProperty.5"),
                        propertyFile.getCanonicalPath());
                    System.out.println(msg);
                    continue;
                }
                if (!propertyFile.exists())
                {
                    propertyFileName = "";
                    System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.7"), propertyFile.getCanonicalPath()));
                    continue;
                }
                if (!propertyFile.canWrite())
                {
                    propertyFileName = "";
                    System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.9"), propertyFile.getCanonicalPath()));
                    continue;
                }
                break;
            }

            while (propertyName.equals(""))
            {
                System.out.print(Messages.getString("ResetObscuredProperty.11"));
                propertyName = inputReader.readLine().trim();
            }

            if (propertyFile == null)
                return;

            Properties properties = new Properties();
            FileInputStream propertyStream = new FileInputStream(propertyFile);

            properties.load(propertyStream);
            propertyStream.close();

            // A property absent from the file ends the process with status -1 before anything is
            // written.
            if ((propertyValue = properties.getProperty(propertyName)) == null)
            {
                System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.12"), propertyName));
                System.exit(-1);
            }

            // The stored value is compared in clear text, so the current value must be typed
            // exactly, with no trimming.
            propertyValue = obscureHandler.unobscure(propertyValue);

            System.out.print(Messages.getString("ResetObscuredProperty.13"));
            String currentValue = inputReader.readLine();

            if (!currentValue.equals(propertyValue))
            {
                System.out.println(Messages.getString("ResetObscuredProperty.14"));
                System.exit(0);
            }

            System.out.print(Messages.getString("ResetObscuredProperty.15"));
            String newValue = inputReader.readLine();

            System.out.print(Messages.getString("ResetObscuredProperty.16"));
            String retypeValue = inputReader.readLine();

            // A null from readLine means input ended; either that or differing entries exits with
            // status 0, leaving the file untouched.
            if ((newValue == null) || (retypeValue == null) ||
                !newValue.equals(retypeValue))
            {
                System.out.println(Messages.getString("ResetObscuredProperty.17"));
                System.exit(0);
            }

            File backupFile = writeBackupFile(propertyFile, properties);

            // With no backup the user decides: an empty reply exits with status 1, and any other
            // text continues without a backup.
            if (backupFile == null){
                System.out.print(Messages.getString("ResetObscuredProperty.18"));
                if ((inputReader.readLine()).length() == 0)
                    System.exit(1);
            }

            // Only the chosen property changes; the other entries stay as loaded from the file.
            properties.setProperty(propertyName, obscureHandler.obscure(newValue));

            ExtProperties.store(properties, propertyFileName, true);
            System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.19"), propertyFile.getCanonicalPath()));

            if (backupFile != null)
                System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.20"), backupFile.getCanonicalPath()));

        } catch (Throwable t) {
           System.out.println(StringUtil.printf(Messages.getString("ResetObscuredProperty.21"), t.getMessage()));
           System.out.println(Messages.getString("ResetObscuredProperty.22"));
        }
    }
}
