/*
 * Prepares library jars for the application server type that SetupUtils reports, as a step run
 * from main. It removes jars that do not apply to that server. For iPlanet it also copies three
 * LDAP-related jars into a Java extension directory and extracts every jar and zip in ../lib.
 * Failures in these steps are logged, not thrown, and a libwork.successful marker file is created
 * in ../logs at the end. The ../ paths resolve against the working directory, while the other
 * paths start from the configured home directory.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;

import java.io.File;

public class LibWork {
	private static com.valvatia.install.InstallLogger logger = null;
	private static final boolean isDebug = new Boolean(System.getProperty("isDebug","false")).booleanValue();
	public LibWork(){

		// Asking for a named file replaces a shared logger that writes elsewhere, so later
		// InstallLogger.getInstance() calls in this process also write to ../logs/install.log.
		logger = InstallLogger.getInstance("../logs/install.log");
	}

	/**
	 * The order matters for ldap.jar: removeObsoleteLib keeps it only for iPlanet, the one server
	 * type for which copyLibToAppServer then copies it.
	 */
	private void run(){
		removeObsoleteLib();
		copyLibToAppServer();
		unzip();
        try{
            File file = null;
            // The marker is created even when the steps above logged errors; it is skipped only if
            // an exception escapes one of them, and a failure to create it is ignored.
            file = new File(new StringBuffer("..").append(File.separator).append("logs").append(File.separator).append("libwork.successful").toString());
            file.createNewFile();
        }catch(Exception ex){}
	}

	private void removeObsoleteLib() {
		File file = null;
		boolean isDeleted = false;

		// WebSphere installs lose jdbc2_0-stdext.jar from the home lib directory.
		if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE) {
			file = new File(new StringBuffer(String.valueOf(BSConfig.getHomedir())).append(File.separator).append("lib/jdbc2_0-stdext.jar").toString());
			if (file.exists()) {
				isDeleted = file.delete();
				// Deletion results are logged only in debug mode, with a failed delete logged as a
				// warning.
				if (isDebug) {
					if (isDeleted) {
						logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_INFO,new StringBuffer(file.getAbsolutePath()).append(" is deleted").toString());
					} else {
						logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_WARN, new StringBuffer(file.getAbsolutePath()).append(" is not deleted").toString());
					}
				}
			}
		}

		// Every server type except iPlanet loses ldap.jar.
		if (SetupUtils.getHttpType() != Constants.HTTP_IPLANET) {
			file = new File(new StringBuffer(String.valueOf(BSConfig.getHomedir())).append(File.separator).append("lib/ldap.jar").toString());
			if (file.exists()) {
				isDeleted = file.delete();
				if (isDebug) {
					if (isDeleted) {
						logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_INFO,new StringBuffer(file.getAbsolutePath()).append(" is deleted").toString());
					} else {
						logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_WARN, new StringBuffer(file.getAbsolutePath()).append(" is not deleted").toString());
					}
				}
			}
		}
	}

	private void copyLibToAppServer() {

	    if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
	          logger.writeLogEntry("Copying libaries to app server java extention directory");

	          // The destination climbs four levels above the home directory to
	          // usr/java/jre/lib/ext.
	          String srcDir = new StringBuffer(String.valueOf(BSConfig.getHomedir())).append("/lib/").toString();
	          String destDir = new StringBuffer(String.valueOf(BSConfig.getHomedir())).append("/../../../../usr/java/jre/lib/ext/").toString();
	          String fileName = "";
	          File destFile = null;
	          File srcFile = null;
	          
	          fileName = "ldifsp.jar";
	          srcFile = new File(new StringBuffer(srcDir).append(fileName).toString());
	          // A missing source jar is skipped without a log entry; the same holds for the two
	          // jars below.
	          if (srcFile.exists()) {
	            try {
	              destFile = new File(new StringBuffer(destDir).append(fileName).toString());
	              SetupUtils.copy(new StringBuffer(srcDir).append(fileName).toString(), new StringBuffer(destDir).append(fileName).toString());
	            } catch (Exception e) {
	              // If the copy failed and the target exists, the jar is copied beside it as
	              // name.valvatia. If the target does not exist, the failure is logged.
	              if ((destFile != null) && (destFile.exists())) {
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_WARN, 
	                                     new StringBuffer(destFile.getAbsolutePath()).append("is locked by system, ").append(srcFile.getAbsolutePath()).append(" will be copied to ").append(destFile.getAbsolutePath()).append(".valvatia").toString());

	                destFile = new File(new StringBuffer(destDir).append(fileName).append(".valvatia").toString());
	                try {
	                  SetupUtils.copy(srcFile, destFile);
	                } catch (Exception ee) {
	                  logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                       new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destFile.getAbsolutePath()).toString());

	                }
	              } else {
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                     new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destDir).append(fileName).toString(), e);
	              }
	            }

	          }

	          fileName = "ldapbp.jar";
	          srcFile = new File(new StringBuffer(srcDir).append(fileName).toString());
	          if (srcFile.exists()) {
	            try {
	              destFile = new File(new StringBuffer(destDir).append(fileName).toString());
	              SetupUtils.copy(new StringBuffer(srcDir).append(fileName).toString(), new StringBuffer(destDir).append(fileName).toString());
	            } catch (Exception e) {
	              // Same fallback as for ldifsp.jar: the existing target is left in place and the
	              // jar is written beside it with a .valvatia suffix.
	              if ((destFile != null) && (destFile.exists())) {
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_WARN, 
	                                     new StringBuffer(destFile.getAbsolutePath()).append("is locked by system, ").append(srcFile.getAbsolutePath()).append(" will be copied to ").append(destFile.getAbsolutePath()).append(".valvatia").toString());

	                destFile = new File(new StringBuffer(destDir).append(fileName).append(".valvatia").toString());
	                try {
	                  SetupUtils.copy(srcFile, destFile);
	                } catch (Exception ee) {
	                  logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                       new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destFile.getAbsolutePath()).toString());

	                }
	              } else {
	                // Only this error path passes the exception to the logger, which adds its
	                // toString on a new line.
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                     new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destDir).append(fileName).toString(), e);
	              }
	            }

	          }

	          fileName = "ldap.jar";
	          srcFile = new File(new StringBuffer(srcDir).append(fileName).toString());
	          if (srcFile.exists()) {
	            try {
	              destFile = new File(new StringBuffer(destDir).append(fileName).toString());
	              SetupUtils.copy(new StringBuffer(srcDir).append(fileName).toString(), new StringBuffer(destDir).append(fileName).toString());
	            } catch (Exception e) {
	              if ((destFile != null) && (destFile.exists())) {
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_WARN, 
	                                     new StringBuffer(destFile.getAbsolutePath()).append("is locked by system, ").append(srcFile.getAbsolutePath()).append(" will be copied to ").append(destFile.getAbsolutePath()).append(".valvatia").toString());

	                destFile = new File(new StringBuffer(destDir).append(fileName).append(".valvatia").toString());
	                try {
	                  SetupUtils.copy(srcFile, destFile);
	                } catch (Exception ee) {
	                  logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                       new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destFile.getAbsolutePath()).toString());

	                }
	              } else {
	                logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, 
	                                     new StringBuffer("failed to copy file ").append(srcFile.getAbsolutePath()).append(" to ").append(destDir).append(fileName).toString(), e);
	              }
	            }

	          }                
	      }
	}

	private void unzip(){
		if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
			logger.writeLogEntry("Extracting Library Files");
			File libDir = new File("../lib");
			File[] libs = libDir.listFiles();
			// Each .jar or .zip is extracted into ../lib itself; a file that fails is logged as an
			// error and the loop moves on to the next one.
			for (int i = 0; i < libs.length; i++) {
				if (libs[i].getName().endsWith(".jar")
					|| libs[i].getName().endsWith(".zip")) {
					try {
						SetupUtils.unzip(libs[i].getAbsolutePath(), "../lib");
					} catch (Exception e) {
						logger.writeLogEntry(com.valvatia.install.InstallLogger.TYPE_ERROR, new StringBuffer("failed to extract file: ").append(libs[i].getAbsolutePath()).toString(), e);
					}
				}
			}
		}
	}
	public static void main(String[] args){
		LibWork uu = new LibWork();
		uu.run();
	}
}
