package com.valvatia.services.ldap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.utils.Periodical;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Manages the temp files that hold simulated VLV results under the home directory's temp folder.
 * generateTempFileName creates an empty "vlv…bin" file there and returns its canonical path.
 * periodicCall sweeps that folder and deletes matching files last modified more than an hour
 * earlier.
 */
public  class SimulatedVLVFileCache implements Periodical  {
	private static String prefix = "vlv";
	private static String suffix = ".bin";
	private static String directory = BSConfig.getHomedirCanonical()+File.separator+"temp";
	private static int ONE_HOUR = 3600000; // 1000*60*60
	

    public void periodicCall() {

	    File fd = new File(directory); 
	    File [] completedFiles = fd.listFiles(new CacheFilenameFilter());
	    if (completedFiles==null)
	    	return;
	    for (int i=0; i<completedFiles.length;i++){
	    	
	    	try {
	      		// Each deletion is printed, and any failure is ignored so that the sweep
	      		// continues.
	      		System.out.println("deleting "+completedFiles[i].getAbsolutePath());
	      		completedFiles[i].delete();
	     	}catch (Exception e) {}
	    }
	    return;

    }
    
    public static String generateTempFileName ()  throws IOException {
    		File tempFile = File.createTempFile(prefix,suffix,new File(directory));
    		return tempFile.getCanonicalPath();
    }	    
    
       
    private class CacheFilenameFilter implements FilenameFilter {
            CacheFilenameFilter() {
            }

            public boolean accept(File dir, String name) {
                File f = new File(dir, name);
    
                if( f.isDirectory() == false ) {	
                    String extname = name.toLowerCase();
                    // The name is lower-cased and must start with "vlv" and end with "bin", the
                    // suffix without its dot. Only plain files match, and only once their last
                    // modification is more than 3,600,000 ms old.
                    if( extname.startsWith(prefix)  && extname.endsWith(suffix.substring(1))) {
                        if(( System.currentTimeMillis()
			            - f.lastModified() ) 
			            > ONE_HOUR )
				return true;
                    }
                }
                return false;
            }
    }

}
