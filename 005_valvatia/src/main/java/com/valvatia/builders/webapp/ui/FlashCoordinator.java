package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * FlashCoordinator
 * 
 * A custom coordinator for the Flash movie builder.
 */

public class FlashCoordinator extends WebAppBaseCoordinator {

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // Only File changes update Name, Width or Height.
    if (!changed.getName().equals("File")) return false;
    
    String swfFile = changed.getString();
    
    // generate flash id
    String flashId = context.findInputDefinition("Name").getString();
    // A name is derived only when Name is blank and the file ends in ".swf". For example
    // "\movies\intro.swf" gives "intro" once backslashes become slashes.
    String swfName = genFlashIDFromURL(swfFile, flashId);
    boolean needChangeFlashID = (swfName!=null) && (!swfName.equals(flashId));
    
    // generate width and height
    boolean needChangeWidthHeight = false;
    int width = -1;
    int height = -1;
    // A non-numeric width or height leaves -1, so the size is read from the file.
    try{
    	width = Integer.parseInt(context.findInputDefinition("Width").getString());
    	height = Integer.parseInt(context.findInputDefinition("Height").getString());
    } catch (Exception e){}
    // The file is read only when a dimension is not positive, so sizes the user entered are kept.
    if (width<=0 || height<=0){
	    // calculate the size from swf
	    InputStream is = null;
	    Dimension size = null;
	    try {
		    File file = new File(BSConfig.getHomedir(), ".."+swfFile);
		    
		    log(file.getCanonicalPath());
		    
		    is = new FileInputStream(file);
		    size = SwfUtils.getPreferredSize(is);
	    } catch (Exception e){
	    	e.printStackTrace();
	   		log(e.getMessage());
	    } finally {
	    	if (is != null) {
	    		try {
	    			is.close();
	    		} catch (IOException e) {}
	    	}
	    }
	    // The file's size is used when width or height differs from the current values.
	    if ( (size!=null) && ((size.width!=width) || (size.height!=height)) ){
	    	//size is valid, use this
	    	needChangeWidthHeight = true;
	    	width = size.width;
	    	height = size.height;
	    } 
    }
    if (needChangeWidthHeight){
    	context.findInputDefinition("Width").setString( String.valueOf(width) );
    	context.findInputDefinition("Height").setString( String.valueOf(height) );
    }
    
	// update the flash id
    if (needChangeFlashID){
    	context.findInputDefinition("Name").setString(swfName);
    }
    
    // True when Name or the size inputs were rewritten.
    return needChangeFlashID || needChangeWidthHeight;
  }
  
  private static String genFlashIDFromURL(String swfFile, String swfName){
    if ( swfFile==null            ||  // if file is not set
		 !swfFile.endsWith(".swf") ||  // if file is not swf
    		(swfName!=null          &&  // if flash id is set
    		swfName.trim().length()>0) ) {
	      return swfName; // return the orignal name
    }
    
    swfFile = swfFile.replace('\\', '/');
    int pos = swfFile.lastIndexOf('/');
    // extract the file name
    String flashId;
    if (pos < 0)
    	flashId = swfFile.substring(0, swfFile.length()-4); // remove the swf at the end
    else
    	flashId = swfFile.substring(pos+1, swfFile.length()-4); // remove the swf at the end
    return flashId;
  }
  
  private void log(String msg){
  }
  
  private static class SwfUtils {
    /**
     * The first 8 bytes of an SWF file are its header; a leading 'C' marks a zlib-compressed body,
     * read through InflaterInputStream. The frame RECT follows.
     */
    public static Dimension getPreferredSize(InputStream is) throws IOException {
      // read the first 8 bytes
      byte[] signature = new byte[8];
      is.read(signature);
      boolean compressed = signature[0] == 'C';
      
      if (compressed) {
        is = new InflaterInputStream(is);
      }
      
      // now we can access the rect and determine its size
      byte[] head = new byte[9];
      // 9 bytes give 72 bits: the 5-bit field size plus four fields of up to 16 bits each.
      try {
        is.read(head);
      } finally {
        if (compressed) is.close();
      }
      head = toBitArray(head);
      
      // get only first 5 bits (XXXXX...) to check the number of bits used for the struct
      int n = (int)readBit(head, 0, 5);
      long x = readBit(head, 5+n, n);
      long y = readBit(head, 5+3*n, n);
      // RECT values are in twips, 20 per pixel; for example, 12000 twips gives 600.
      return new Dimension((int)(x/20),(int)(y/20)); 
    }
    
    /**
     * Reads length entries of a 0/1 array as an unsigned number, most significant first.
     */
    private static long readBit(byte[] data, int from, int length) {
      long rv = 0;
      for (int i = 0; i < length; i++) {
        rv += data[from+i] << (length-i-1);
      }
      return rv;
    }
    
	/**
	 * Expands each byte to 8 entries, high bit first; for example, 0xA0 gives 1,0,1,0,0,0,0,0.
	 */
	private static byte[] toBitArray(byte[] data) {
		byte[] rv = new byte[data.length*8];
		for (int i = 0; i < data.length; i++) {
			rv[i*8] = (byte)((data[i] & 0x80)>0 ? 1 : 0);
			rv[i*8+1] = (byte)((data[i] & 0x40)>0 ? 1 : 0);
			rv[i*8+2] = (byte)((data[i] & 0x20)>0 ? 1 : 0);
			rv[i*8+3] = (byte)((data[i] & 0x10)>0 ? 1 : 0);
			rv[i*8+4] = (byte)((data[i] & 0x08)>0 ? 1 : 0);
			rv[i*8+5] = (byte)((data[i] & 0x04)>0 ? 1 : 0);
			rv[i*8+6] = (byte)((data[i] & 0x02)>0 ? 1 : 0);
			rv[i*8+7] = (byte)((data[i] & 0x01)>0 ? 1 : 0);
		}
		return rv;
	}
  }
}
