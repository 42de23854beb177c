/*
 * Maps string tokens to their byte encodings, so repeated tokens are returned as prebuilt byte
 * arrays. When constructed with init true, or on resetCache, it first loads the XmlNode markup
 * constants and then tokens from three files under ../config. Those files hold one token per line,
 * and a multi-line token is framed by a ##ML-BEG:length line and a ##ML-END line. A token missing
 * from the map is encoded on the spot and not stored.
 */
package com.valvatia.util.cache;

import com.valvatia.util.xml.XmlNode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StaticByteCache implements IByteCache {

	private Map byteCache = null;

	public StaticByteCache(boolean init) {
		byteCache = new HashMap();
		if (init) {
			initCache();
		}
	}

	public byte[] get(String key) {
		byte[] retVal = (byte[]) byteCache.get(key);
		// Both this path and put use the platform default charset, so cached and uncached results
		// hold the same bytes.
		if (retVal == null) {
			retVal = key.getBytes();
		}
		return retVal;
	}

	public void put(String token) {
		byteCache.put(token, token.getBytes());
	}

	public int getCacheSize() {
		return byteCache.size();
	}

	/**
	 * Clearing and then reloading rebuilds only the preloaded set, so tokens added later with put
	 * are lost. A cache built with init false also gets preloaded here.
	 */
	public void resetCache() {
		if (byteCache != null) {
			byteCache.clear();
			initCache();
		}
	}

	/**
	 * Initialize the cache to a known state
	 */
	private void initCache() {

		// the xml cache
		put(String.valueOf(XmlNode.apos));
		put(String.valueOf(XmlNode.amp));
		put(String.valueOf(XmlNode.lt));
		put(String.valueOf(XmlNode.gt));
		put(String.valueOf(XmlNode.quot));
		put(String.valueOf(XmlNode.bCdata));
		put(String.valueOf(XmlNode.eCdata));
		put(String.valueOf(XmlNode.begElement));
		put(String.valueOf(XmlNode.endElement));
		put(String.valueOf(XmlNode.endEmptyElement));
		put(String.valueOf(XmlNode.space));
		put(String.valueOf(XmlNode.quote));
		put(String.valueOf(XmlNode.equalQuote));

		// the html cache
		loadTokenFile("../config/htmltags.txt");

    // preload tokens
		loadTokenFile("../config/bytecache.tokens");
    // Later files may repeat earlier tokens; put just replaces the entry. A missing file raises
    // FileNotFoundException, an IOException, which is printed, and initCache goes on to the next
    // file.
    loadTokenFile("../config/bcprofile.tokens");

	}

	/**
	 * Load a file of tokens to the list structure
	 *
	 * @param fileName the name of the file to load
	 */
	public void loadTokenFile(String fileName) {
		String token = null;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((token = in.readLine()) != null) {
                // Ordinary lines are stored whole, including blank lines and any leading or
                // trailing spaces.
                if (!token.startsWith("##ML-BEG:")) {
                    put(token);
                }
                else {
                    // The number after the tag is the character count of the token body, which is
                    // read as is, newlines included; "##ML-BEG:12" reads exactly 12 characters. A
                    // non-numeric count throws NumberFormatException, which is not an IOException
                    // and so escapes this method.
                    int expectLen = Integer.parseInt(token.substring("##ML-BEG:".length()));
                    int readLen = 0;
                    char[] mLineToken = new char[expectLen];
                    // A result of -1 means the file ended right after the header, and a shorter
                    // count means the body was cut off; either one stops loading the rest of this
                    // file.
                    if ((readLen = in.read(mLineToken,0,expectLen)) == -1) {
                        System.out.println("Premature EOF");
                        break;
                    }
                    if (readLen != expectLen) {
                        System.out.println("Length Error - Read:"+readLen+" Expected:"+expectLen);
                        break;
                    }
                    // The rest of the line after the body must end with ##ML-END.
                    // ByteCacheProfiler writes the body with print and the tag with println, so
                    // the tag can share a line with the body's last characters.
                    if (((token = in.readLine()) == null) || (!token.endsWith("##ML-END"))) {
                        System.out.println("Missing Close Tag");
                        break;
                    }
                    put(new String(mLineToken));
                }
            }
			in.close();
		}
		catch (IOException e) {
			System.out.println("loadTokenFile"+e);
		}
		finally {
			// Closing here covers the early break paths and IOExceptions as well; a second close
			// after the normal close does no harm.
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

}
