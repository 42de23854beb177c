package com.valvatia.util;

import com.valvatia.BSConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility class for encoding references to page objects within an application.
 * These can be referenced by 
 * using URLEncode.encode/URLDecode.decode.  This is fine within an HTML page
 * since the web browser will decode these names, but it is problematic when
 * they are persisted in the server side (e.g. within a ToString of a client
 * that will later be sent to the server), since this reference will be decoded
 * twice.  For example, an & will generate a two-character sequence 
 * "%26" when encoded so calling URLDecode.decode() on this value will turn this into
 * an &.  Calling URLDecode.decode() AGAIN will turn this into a & and a Webfacing
 * client will perceive this as a new separator and think that this is now separate name/value
 * pair.
 * 
 * Our own encoding will turn the URL-encoded "%" characters into "*".  This way
 * the application can run any leading name thru URLDecode.decode without throwing
 * an exception, we can send these URL values in the response, and we don't have to
 * call URLDecode.decode twice.
 * 
 * This functionality is on by default and can be turned off with the
 * valvatia.url.special.encoding.enabled property; it must be coordinated
 * between the client and server.
 */
public class SimplePathEncoder {
	private static final boolean useSpecialEncoding = 
		"true".equals(BSConfig.getProperty("valvatia.url.special.encoding.enabled","true")); //$NON-NLS-1$ //$NON-NLS-2$
    public static String encode(String value) {
		if (!useSpecialEncoding) {
			return value;
		}
        try {
        	boolean hasNumericEntity = false;
        	boolean hasNonASCII = false;
        	int len = value.length();
        	int numericStart = -1;
        	char[] chars = value.toCharArray();
        	for(int i=0; i<len; i++) {
        	    if(chars[i] > 0x7F || chars[i] == '*') {
        	    	// If any Non-ASCII characters (codes > 127) or asterisks then
        	    	// we need to encode the value
        	        hasNonASCII = true;
        	    } else if(chars[i] == '&' && i < len-1 && chars[i+1] == '#') {
        	    	hasNumericEntity = true;
        	    	if(numericStart < 0) {
        	    		numericStart = i;
        	    	}
        	    }
        	}
        	if(!hasNumericEntity && !hasNonASCII) {
        		// No changes needed --- no non-ASCII characters and no numeric entities
        		return value;
        	}
        	if(hasNumericEntity) {
        		// Replace any numeric character entities of form 
        		// "&#dddd;" or "&#xHHHH;"
        		value = replaceNumericEntities(value, numericStart);
        	}
        	String encoded = URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$
        	encoded = StringUtil.replace(encoded,"*","%2A"); //$NON-NLS-1$ //$NON-NLS-2$
        	encoded = encoded.replace('%', '*');
        	len = encoded.length();
        	StringBuffer buf = new StringBuffer(len);
        	for (int i = 0; i < len; i++) {
        		char c = encoded.charAt(i);
        		if (c == '*' && i < len - 2) {
        			char c1 = encoded.charAt(i + 1);
        			char c2 = encoded.charAt(i + 2);
        			if (c1 == '3') {
        				if (c2 == 'F') {
        					// *3F --> ?
        					buf.append('?');
        					i += 2;
        				} else {
        					buf.append(c);
        				}
        			} else if (c1 == '2') {
        				if (c2 == 'F') {
        					// *2F --> /
        					buf.append('/');
        					i += 2;
        				} else if (c2 == '1') {
        					// *21 --> !
        					buf.append('!');
        					i += 2;
        				} else if (c2 == '6') {
        					// *26 --> &
        					buf.append('&');
        					i += 2;
        				} else if (c2 == '4') {
            				// *24 --> $
        					buf.append('$');
        					i += 2;
        				} else {
        					buf.append(c);
        				}
        			} else {
        				buf.append(c);
        			}
        		} else {
        			buf.append(c);
        		}
        	}
            return buf.toString();
        }  catch (UnsupportedEncodingException e) {
            // UTF-8 should always exist
            throw new WrappedException(e);
        }    	
    }
    
    
    public static String decode(String value) {
		if (value != null && useSpecialEncoding) {
			if(value.indexOf('*') >= 0) {
				try {
					value = value.replace('*','%');
					value = URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
					return value;
				} catch (UnsupportedEncodingException e) {
					// UTF-8 should always exist
					throw new WrappedException(e);
				}
			}
		}
		return value;
    }    

    private static String replaceNumericEntities(String value, int iStart) {
    	StringBuffer rv = new StringBuffer(value.length() + 8);
    	try {
    		int iPrev = 0;
    		while (iStart >= 0) {
    			rv.append(value.substring(iPrev,iStart));
    			iStart += 2;
    			char firstChar = value.charAt(iStart);
    			StringBuffer number = new StringBuffer(4);
    			boolean isHex;
    			if (firstChar == 'x' || firstChar == 'X') {
    				isHex = true;
    				iStart++;
    			} else {
    				isHex = false;
    			}
    			char c;
    			while ((c = value.charAt(iStart)) != ';') {
    				number.append(c);
    				iStart++;
    			}
    			int charValue = Integer.parseInt(number.toString(), isHex ? 16 : 10);
        		// Since Java chars are unsigned, every char is OK, even 0xFF
    			rv.append((char)charValue);
    			iPrev = iStart + 1;
    			iStart = value.indexOf("&#", iPrev); //$NON-NLS-1$
    		}
    		if (iPrev < value.length()) {
    			// Append last part, after semicolon
    			rv.append(value.substring(iPrev));
    		}
    	} catch (Exception e) {
    		// If we get any exception here, skip any attempt to
    		// process numeric entities and return the value unchanged
    		return value;
    	}
    	return rv.toString();
    }
    
}
