/*
 * Installer action that copies a link file from the install directory's eclipse folder into a
 * links subfolder of each non-null entry in the INSTALL_DIRS array, creating that folder when it
 * is absent. The first entry also becomes USER_MAGIC_FOLDER_1, which the version-check rules
 * substitute. Uninstall does nothing.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class IA_CopyLink extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException{
		String path = ip.substitute("$USER_INSTALL_DIR$");
		File inputFile = new File(path + "/" + Messages.getString("IA_DesignerName") + "/eclipse/" + Messages.getString("IA_LinkFileName"));  //$NON-NLS-2$ //$NON-NLS-1$
		String[] extPaths = (String[])ip.getVariable("INSTALL_DIRS");
		if(extPaths != null){
			for(int i=0; i < extPaths.length; i++){
				if(extPaths[i] != null){
					// Only index 0 sets the folder variable, so a null first entry leaves it
					// unset.
					if(i == 0)
						ip.setVariable("USER_MAGIC_FOLDER_1",extPaths[i]); 
					File outputFile = new File(extPaths[i] + "/links/" + Messages.getString("IA_LinkFileName"));  //$NON-NLS-2$ //$NON-NLS-1$
					File testPath = new File(extPaths[i] + "/links");
					if(!testPath.exists())
						testPath.mkdirs();

					FileReader in = null;
					FileWriter out = null;
					try{
						in = new FileReader(inputFile);
						out = new FileWriter(outputFile);
						int read = 0;
						// Copies one character at a time. An IOException for one target is
						// printed, and the loop goes on to the next entry.
						while((read=in.read())!=-1){
							out.write(read);
						}
						in.close();
						out.close();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}finally{
						// These closes cover the exception path; closing a reader or writer a
						// second time after a successful copy has no effect.
						try{ if(in != null) in.close(); }catch(IOException e){}
						try{ if(out != null) out.close(); }catch(IOException e){}
					}
				}
			}
		}
	}
	public void uninstall(UninstallerProxy arg0) throws InstallException {}
	public String getInstallStatusMessage() {return null;}

	public String getUninstallStatusMessage() {return null;}


}
