package com.valvatia.appserver.log4j;

import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility logging methods.
 * <br><br>
 * All methods are static.
 *
 */
public class LogUtil {
	public final static String INDENT_STR = "    ";
	public final static String NEWLINE = System.getProperty("line.separator", "\n");
	
	// Indents each line; the result ends with a newline only if the input does.
	public static String indent(String str){
		try {
			BufferedReader in = new BufferedReader(new StringReader(str));
			StringWriter out = new StringWriter(50);
			
			String line = null;
			while((line = in.readLine()) != null) {
				out.write(INDENT_STR + line);
				out.write(NEWLINE);
			}
			String result = out.toString();
			// Drops the separator the loop added after the last line.
			if( !str.endsWith("\r") && !str.endsWith("\n") && result.length() >= NEWLINE.length()){
				result = result.substring(0, result.length() - NEWLINE.length());
			}
			return result;
		} catch(Exception e) {
			return str;
		}
	}
	public static String rightAlign(int number, int length){
		String str = new Integer(number).toString();
		return rightAlign(str, length);
	}
	public static String rightAlign(long number, int length){
		String str = new Long(number).toString();
		return rightAlign(str, length);
	}
	/**
	 * Pads on the left with spaces and never truncates: (42, 5) gives "   42". A null string gives
	 * length spaces.
	 */
	public static String rightAlign(String str, int length){
		if (str == null){
			str = "";
		}
		if (str.length() >= length){
			return str;
		}
		String ret = str;
		while( ret.length() < length){
			ret = " " + ret;
		}
		return ret;
	}

	/**
	 * This method is used to write entries to the file log prefixed with username, if defined.
	 * Returns an empty string if either the request or userinfo is null or the userid of the 
	 * userinfo object is null.
	 */
	public static String getUserNameLine(HttpServletRequest request){
		// The result ends with NEWLINE when not empty, so callers can append it directly before
		// the entry text.
		if (request == null){
			return "";
		}
		String str = "";
		UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
		if (userInfo != null) {
			String username = userInfo.getUserID();
			if (username != null) {
    			str = "User Name: \t" + username + NEWLINE;
			}
		}
		return str;
	}

}
