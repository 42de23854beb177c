/*
 * Builds the server's identity strings and HTML address line, reads and writes one cookie through
 * raw headers, and formats dates in three fixed patterns. The formatters are shared static
 * SimpleDateFormat objects, so every method that formats is synchronized on the class.
 * getApproxTimeString keeps one cached RFC 1123 byte array and rebuilds it only after a 10-second
 * window passes.
 */
package com.valvatia.appserver;

import com.valvatia.ServerVersion;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServeUtils {

    public final static String serverName = 
        "Valvatia Buisiness Web Automation Engine " + ServerVersion.getCurrentNumericVersionString();
    

    /**
     * Yields "MPE" only when ServerVersion reports the MPE type; any other type yields "EE".
     */
    public final static String serverVersion 
        = ( (ServerVersion.getVersionType()==ServerVersion.VERSION_TYPE_MPE) 
                ? "MPE" : "EE" );
    public final static String serverUrl = 
        "";
    private static final Locale loc = Locale.US;
    private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    private static final String rfc1123Pattern = "EEE, dd MMM yyyy HH:mm:ss z";
    private static final String logPattern = "EEE MMM dd HH:mm:ss zzz yyyy";
    private static final String gmtPattern = "d MMM yyyy HH:mm:ss 'GMT'";
    /**
     * No locale or zone is given here, so log strings follow the JVM defaults, unlike the other
     * two formatters.
     */
    private static final SimpleDateFormat logFormat = new SimpleDateFormat(logPattern);
    private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat(rfc1123Pattern,loc);
    private static final SimpleDateFormat gmtStrFormat = new SimpleDateFormat(gmtPattern,loc);
    static {
        rfc1123Format.setTimeZone(gmtZone);
        gmtStrFormat.setTimeZone(gmtZone);        
    }

    private static long lastSysTime = 0;
    private static final long tolerance = 10000;
    private static byte[] fmtTimeBytes = null;

    public static void writeAddress (OutputStream o) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open.
        PrintWriter p = new PrintWriter(o);
        p.println( "<ADDRESS><A HREF=\""+serverUrl+"\">" + serverName + " " + serverVersion 
            +"</A></ADDRESS>" );
        p.flush();
    }
    
    public static String getCookie(HttpServletRequest req, String name) {
      String h = req.getHeader("Cookie");
      if (h==null) return null;
      // Tokens split on semicolons and spaces; a token without '=' counts as a name with an empty
      // value, and the first matching name wins.
      StringTokenizer st = new StringTokenizer(h,"; ");
      while (st.hasMoreTokens()) {
        String tk = st.nextToken();
        int eq = tk.indexOf('=');
        String n, v;
        if (eq==-1) {
          n=tk;
          v="";
        } else {
          n = tk.substring(0,eq);
          v = tk.substring(eq+1);
        }
        if (name.equals(n)) return v;
      }
      return null;
    }
                        
    public static void setCookie(HttpServletResponse res, String name, String value) {
      // setHeader replaces any earlier Set-Cookie on this response, so only the last call's cookie
      // is sent.
      res.setHeader("Set-Cookie",name+"="+value);
    }      

    public static synchronized String to1123String(Date date) { return rfc1123Format.format(date); }
    public static synchronized String toGMTString(Date date) { return gmtStrFormat.format(date); }
    public static synchronized String toDateString(Date date) { return logFormat.format(date); }

    public static synchronized byte[] getApproxTimeString() {
        long currTime = System.currentTimeMillis();
        // Example: a call at 1,000 ms sets the expiry to 11,000 and formats once; later calls up
        // to 11,000 ms return the same array.
        if (currTime>lastSysTime) {
                //Expire every (tolerance) window.
                lastSysTime = currTime+tolerance;
                String fmtTime = to1123String(new Date(currTime));
                fmtTimeBytes = fmtTime.getBytes();
        }

        return fmtTimeBytes;
    }


}
