/*
 * Copies one link file from the installed extension's eclipse folder into a links folder under
 * each directory listed in the INSTALL_DIRS installer variable, creating the links folder if
 * needed. The first entry, when it is non-null, is also published as USER_MAGIC_FOLDER_1, which
 * the version and character rules read as the Eclipse location. Null entries are skipped. A failed
 * copy is printed, and the loop goes on to the next directory.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IA_CopyLink extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {

		String  path = ip.substitute("$USER_INSTALL_DIR$");
		
		File inputFile;
		inputFile = new File(path + "/"
				+ Messages.getString("IA_DesignerName") + "/eclipse/"
				+ Messages.getString("IA_LinkFileName"));
		
		String[] extPaths = (String[]) ip.getVariable("INSTALL_DIRS");
		if (extPaths != null) {
			for (int i = 0; i < extPaths.length; i++) {
                if (extPaths[i] != null) {
                    if (i==0){
                    	ip.setVariable("USER_MAGIC_FOLDER_1", extPaths[i]);
                    }
					File outputFile;
					outputFile = new File(extPaths[i] + "/links/"+ Messages.getString("IA_LinkFileName"));
					
					File testPath = new File(extPaths[i] + "/links");
					if(!testPath.exists()){
						testPath.mkdirs();
					}
					
					
					
					FileInputStream in = null;
					FileOutputStream out = null;
					// Copies in 1 KB chunks. Each read's count c limits the write, so a short
					// final chunk of, say, 300 bytes is written without leftover bytes from the
					// previous chunk.
					byte[] buf = new byte[1024];
					int c;

					try {
						in = new FileInputStream(inputFile);
						out = new FileOutputStream(outputFile);
						while ((c = in.read(buf)) != -1) {
							out.write(buf, 0, c);
						}

					} catch (IOException ioe) {
						ioe.printStackTrace();
					} finally {
						// Each stream is closed in its own try, so a failure closing the input
						// still lets the output be closed.
						if (in != null)
							try {
								in.close();
							} catch (IOException ignore) {
							}
						if (out != null)
							try {
								out.close();
							} catch (IOException ignore) {
							}
					}
                }
			}
		}

	}

	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	public String getInstallStatusMessage() {
		return null;

	}

	public String getUninstallStatusMessage() {

		return null;
	}

}
