package com.valvatia.builders.webapp.worklight;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Implementation of com.valvatia.builders.webapp.worklight.UploadedFileValidator
 * which compares the file extension to the registered-mime-type and file content.
 * As it is possible for file content to be either valid or invalid, full validation would
 * require additional logic to parse the file content.
 * 
 */
public class ImageValidator implements UploadedFileValidator {

	protected static final boolean VALIDATION_TYPE_IMAGE_READER = false;
	protected static final boolean VALIDATION_TYPE_MAGIC_NUMBER = true;
	
	protected static final String IMAGE_TYPE_JPEG = "jpeg";
	protected static final String IMAGE_TYPE_JPG = "jpg";
	protected static final String IMAGE_TYPE_PNG = "png";
	
	
	/**
	 * @see com.valvatia.builders.webapp.worklight.UploadedFileValidator#validateFile(WebAppAccess, File, String)
	 */
	@Override
	public boolean validateFile(WebAppAccess webAppAccess,
									  File file, String expectedMimeType) {
		boolean valid = false;
		
		String lowercaseFileName = file.getName().toLowerCase();
		
		// The expected type must match the end of the lower-cased file name, e.g. "photo.PNG" with
		// "png" passes. An expected type containing capitals never matches, and a mismatch returns
		// false without reading the file.
		if(lowercaseFileName.endsWith(expectedMimeType)) {
			// Both .jpg and .jpeg files are checked against the same JPEG header bytes.
			if(lowercaseFileName.endsWith(".jpg") || lowercaseFileName.endsWith(".jpeg")) {
				valid = validateUsingMagicNumber(file, IMAGE_TYPE_JPEG);
			} else if(lowercaseFileName.endsWith((IMAGE_TYPE_PNG))){
				valid = validateUsingMagicNumber(file, IMAGE_TYPE_PNG);
			}
		}
		return valid;
	}
	
	/**
	 * Multi-use method to determine if a particular image reader type exists
	 * 
	 * @param imageType Type of image reader to find.
	 * 
	 * @return Whether or not a registered ImageReader for the specified type was found.
	 */
	private boolean doesImageReaderExist(String imageType){
		boolean found = false;
		
		Iterator iter = ImageIO.getImageReadersByFormatName(imageType);
		
		if( iter != null ){
			found = iter.hasNext();
		}
		
		return found;
	}
	/**
	 * Method uses ImageIO methods for reading registered file parsers 
	 * to determine if the file can validated for an appropriate reader.
	 *  
	 * @param imageFile Uploaded image file to validate
	 * @param expectedMimeType the format name a reader must report
	 * @return whether a reader for the expected format was found.
	 */
	private boolean validateUsingReader(File imageFile, String expectedMimeType) {
		boolean valid = false;
		
		Iterator iter = getImageReaders(imageFile);
	    if (iter != null) {
	    	while(iter.hasNext()) {
	    		ImageReader reader = (ImageReader) iter.next();
	    		try {
	    			String mimeType = reader.getFormatName();
	    			if(mimeType.equalsIgnoreCase(expectedMimeType)) {
	    				valid = true;
	    				break;
	    			}
	    		} catch (IOException e) {
	    			// Probably not this reader.
	    			logMessage(e.getLocalizedMessage(), 2, 1);
	    		}
	    	}
	    }
	    
	    return valid;
	}
	
	/**
	 * Function will read the imagefile bytes and compare to the defined "magic numbers" for the type.
	 * Unlike image readers, this approach may return successful validation for corrupted image content.
	 * A combination of both methods could be employed if file read/write exceptions are found when
	 * working with the image.
	 * 
	 * @param imageFile Uploaded image file to validate
	 * @param expectedMimeType the file type to validate (assuming mime-type validation previously performed).
	 * 
	 * @return whether or not the header bytes match the defined bytes for the file type.
	 */
	private boolean validateUsingMagicNumber(File imageFile, String expectedMimeType) {
		boolean valid = false;
		
		ImageInputStream iis = null;
		try {
			iis = ImageIO.createImageInputStream(imageFile);
			
			if (iis != null) {
				if(StringUtil.equals( expectedMimeType, IMAGE_TYPE_JPEG) 
					|| StringUtil.equals( expectedMimeType, IMAGE_TYPE_JPG) ) {
					// read() returns -1 at end of stream, so a file shorter than two bytes never
					// matches 0xFF/0xD8.
					int b1 = iis.read();
					int b2 = iis.read();
					
					
					// read() returns an unsigned value from 0 to 255, so it can be compared with
					// 0xFF directly without casting.
					valid = ( b1 == 0xFF && b2 == 0xD8 );
				} else if( StringUtil.equals( expectedMimeType, IMAGE_TYPE_PNG) ){
					int n1 = 0x89;
					int n2 = 0x50;
					int n3 = 0x4E;
					int n4 = 0x47;
					int n5 = 0x0D;
					int n6 = 0x0A;
					int n7 = 0x1A;
					int n8 = 0x0A;
						
					byte[] bytes = new byte[8];
					// An empty file returns -1 here and a file shorter than eight bytes returns
					// less than 8. Either way valid stays false.
					int bytesRead = iis.read(bytes);
					if( bytesRead == bytes.length ) {
						// Java bytes are signed, so each constant is cast before comparing. For
						// example, (byte)0x89 is -119, and comparing bytes[0] with 0x89 uncast
						// would never be true.
						valid = ( bytes[0] == (byte)n1 && bytes[1] == (byte)n2 
							&& bytes[2] == (byte)n3 && bytes[3] == (byte)n4 
							&& bytes[4] == (byte)n5 && bytes[5] == (byte)n6 
							&& bytes[6] == (byte)n7 && bytes[7] == (byte)n8 );
					}
					
				}
			}
		} catch (IOException e) {
			// Nothing to be done, return false.
			logMessage(e.getLocalizedMessage(), 2, 1);
		} finally {
			// Closing in finally releases the file handle on every path, including header
			// mismatches and read failures.
			if(iis != null) {
				try {
					iis.close();
				} catch (IOException e) {
					logMessage(e.getLocalizedMessage(), 2, 1);
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * Function is used to obtain ImageReader instances (and avoid the need to close the ImageInputStream) 
	 *   
	 * @param imageFile
	 * @return Iterator over the ImageReaders able to decode the file, or null.
	 */
	private Iterator<ImageReader> getImageReaders(File imageFile) {
		Iterator<ImageReader> iter = null;
	    ImageInputStream iis = null;
	    try {
	    	iis = ImageIO.createImageInputStream(imageFile);
	    	if (iis != null) {
	    	    // The stream is closed before the iterator is returned, so the readers have no
	    	    // input attached. Callers may only query them for things like the format name, not
	    	    // decode with them.
	    	    iter = ImageIO.getImageReaders(iis);
	    	}

	    } catch (IOException e) {
	    	// Non-image file type.
	    	logMessage(e.getLocalizedMessage(), 2, 1);
	    } finally {
	    	if(iis != null) {
		    	try {
					iis.close();
				} catch (IOException e) {
					logMessage(e.getLocalizedMessage(), 2, 1);
				}
	    	}
	    }
	    
	    return iter;
	}
	
    /**
     * Writes a message to the appserver log.
     */
    private static void logMessage(String messageString, int level, int component) {
        LogEvent.writeLogEntry(level, component, messageString);
    }

}
