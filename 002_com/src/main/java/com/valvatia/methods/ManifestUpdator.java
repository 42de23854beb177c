package com.valvatia.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.SimpleObscureHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
  * ManifestUpdator is used during build time to maintain information 
  * in the manifest of a jar file, such as build date/time, build
  * version, and developer user name.
  * 
  */
public class ManifestUpdator {

	/**
	 * With the wrong argument count the usage text is printed and main returns normally, without
	 * an exception.
	 */
	public static void main(String args[]) throws IOException, Exception{
	  // Extract argument from args.
	  if(args.length != 2){
	  	System.err.println("Usage:");
	  	System.err.println("Input 2 (two) arguments.");
	  	System.err.println("Argument 1(one) is absolute path to destination for new manifest file");
	  	System.err.println("including manifest file name.");
	  	System.err.println("Manifest filename must be the name of the jar file manifest");
	  	System.err.println("belongs in plus the .mf extension.");
	  	System.err.println("Example:  Z:\\factory\\Source\\server.mf");
	  	System.err.println("if the jar name is factory.jar.");
	  	System.err.println("Argument 2(two) is the current version of the jar file the manifest");
	  	System.err.println("is intended to be archived in.");
	  	System.err.println("The version string must be in major.minor.micro format.");
	  	System.err.println("Example:  3.1.1");
	  }
	  else{ // begin if-else
	  	// Put arguments into local variables
	  	String mPath =args[0];
	  	String mVer = args[1];
	  	// The check is case-sensitive, so a name ending in ".MF" is rejected.
	  	if(!mPath.endsWith(".mf")){
	  		throw new Exception("Incorrect filename.  Must have .mf extension.");
	  	}
	  	
	  	//  Switch character path separator to System file separator.
	  	char[] pathChars = mPath.toCharArray();
	  	// Both separator styles are normalized so lastIndexOf splits either form.
	  	// "Z:\factory\Source\server.mf" splits into directory "Z:/factory/Source" and name
	  	// "server.mf" on Unix. A bare name has no separator, and substring(0, -1) then throws.
	  	for(int i = 0; i<pathChars.length; i++){
	  		char c = pathChars[i];
	  		if(c == '\\' || c=='/'){
	  			pathChars[i] = File.separatorChar;
	  		}
	  	}
	  	String testPath = new String(pathChars);
	  	int testIndex = testPath.lastIndexOf(File.separator);
	  	String inManifest = testPath.substring(testIndex+1);
	  	testPath = testPath.substring(0, testIndex);
	  	File testFile = new File(testPath);
	  
	  	
	  	if(!testFile.isDirectory()){
	  		throw new IOException("Invalid path: "+testPath+".  Path does not resolve to a valid directory.");
	  	}
	  	
	  	// Create full input path, based on directory structure
	  	String inPath = BSConfig.getHtmlRootDir()+"/../scripts/default"+inManifest;
	  	File mfFile = new File(inPath);
	  	boolean mfExists = mfFile.exists();
	  	if(!mfExists){
	  		throw new IOException("Error:  File "+mfFile.getCanonicalPath()+" not found.");
	  	}
	    
	    // Instantiate Manifest object and read in default manifest.
	    Manifest manifest = new Manifest();
	    try{
	      FileInputStream fis = new FileInputStream(inPath);
	      try{
	        manifest.read(fis);
	      }
	      finally{
	        fis.close();
	      }
	    }
	    catch(IOException ioex){
	      throw new IOException("Error reading default manifest "+inManifest+": "+ioex.getMessage());
	    }
	    Attributes attributes = manifest.getMainAttributes();
	    
	    
	  	// Format the date for Implementation-Version attribute
	  	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
	  	Date currentTime = new Date();
	  	String dateString = formatter.format(currentTime);
	  	String versionString = mVer+"."+dateString;
	  	attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, versionString);
	    attributes.put(Attributes.Name.IMPLEMENTATION_VENDOR, "Example Vendor, Inc.");
	    Attributes.Name newAtt = new Attributes.Name("Creator");
	    
	    // Populate 'Creator' attribute.
	  	String userName = System.getProperty("user.name");
	  	
	  	// Obscure the value of user.name before putting it into the jar file.
	  	SimpleObscureHandler soh = new SimpleObscureHandler();
	  	String obscuredUserName = soh.obscure(userName);
	  	// For the user "build", in any case, no Creator attribute is written; any other user gets
	  	// the obscured name.
	  	if(userName.equalsIgnoreCase("build")){
	  		attributes.remove(newAtt);
	  	}
	  	else{
	  		attributes.put(newAtt, obscuredUserName);
	  	}
	  	
	  	// Write the manifest out to the target file.
	    try{
	    	// Writes to the path as given, not the separator-normalized copy.
	    	FileOutputStream fos = new FileOutputStream(mPath);
	    	try{
	    		manifest.write(fos);
	    	}
	    	finally{
	    		fos.close();
	    	}
	    }
	    catch(IOException ioex){
	      throw new IOException("Error writing new manifest to disk: "+ioex.getMessage());
	    }
	    
	  } // end if 
	} //main()

}  //class
