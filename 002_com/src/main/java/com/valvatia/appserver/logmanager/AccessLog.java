package com.valvatia.appserver.logmanager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holder for data elements of an access log entry in Common Logfile Format.
 *
 */
public class AccessLog {


    /**
     * The offset is appended separately by toString, giving the bracketed form
     * "dd/MMM/yyyy:HH:mm:ss +hhmm".
     */
    private static SimpleDateFormat formatter =
            new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");

    // default time zone, read once
    private static TimeZone tz = TimeZone.getDefault();

    /**
     * Request time represented as a long.
     */
    private long m_timestamp = (System.currentTimeMillis());

    /**
     * Dns name or IP address of host originating request.
     */
    private String host;

    /**
     * RFC 1413 identity of the client determined by identd on the client's
     * machine. "-" means the identity is not known.
     */
    private String ident = "-";

    /**
     * Userid of the person making the request.  Determined by http
     * authentication.
     */
    private String authuser = "-";

    /**
     * Request line from the client.
     */
    private String request;

    /**
     * HTTP response Code.
     */
    private int status;

    /**
     * Number of bytes sent, -1 if not known.
     */
    private int bytes;

    private static final String EOL =
            System.getProperty("line.separator", "\n");


    public AccessLog() {
        System.out.println("run time exception in constructor com.valvatia.appserver.logmanager.AccessLog");
    }


    /**
     * Create an access log entry.
     * @param host name of the remote host
     * @param authuser user name for authenticated requests
     * @param request the request string
     * @param status the HTTP status
     * @param bytes the number of bytes sent, -1 if not known
     */
    public AccessLog(String host,
                     String authuser,
                     String request,
                     int status,
                     int bytes) {
        // The five-argument form leaves ident at "-".
        this.host    = host;
        this.request = request;
        this.status  = status;
        this.bytes   = bytes;
        this.authuser = authuser;
    }


    /**
     * Create an access log entry.
     * @param host name of the remote host
     * @param ident the identity of the client
     * @param authuser user name for authenticated requests
     * @param request the request string
     * @param status the HTTP status
     * @param bytes the number of bytes sent, -1 if not known
     */
    public AccessLog(String host,
                     String ident,
                     String authuser,
                     String request,
                     int status,
                     int bytes) {
        // The ident is set after the delegated constructor, which does not assign it.
        this(host, authuser, request, status, bytes);
        this.ident = ident;
    }

    /**
     * Takes a time zone offset and returns string representing the offset
     * in the format according to Common Logfile Format
     */
    private static String clfOffset(int msec_offset) {
        int mins, hours;
        int disp;
        String res;

        // Example: an offset of +5:30 gives mins 330, hours 5 and disp 530, so the result is
        // "+0530". An offset of -5:00 gives disp -500 and the result "-0500".
        mins = msec_offset / 1000 / 60;
        hours = mins / 60;

        disp = hours * 100 + (mins % 60);

        res = disp >= 0 ? "+" : "-";

        // Pads with zeros so the result keeps four digits after the sign.
        String digits = Integer.toString(Math.abs(disp));
        res = res + "0000".substring(digits.length()) + digits;

        return res;
    }


    // initial buffer size, grows to the longest entry seen so far
    private static int curMaxStrLen = 100;
    /**
     * Convert data to a string in common log file format.
     * A distinguished name in authuser is reduced to its cn or uid value.
     *
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(curMaxStrLen);
        Date date = new Date(m_timestamp);

        // A null host or request is appended as the text "null". A null ident is also written as
        // "null", because only authuser is mapped to "-".
        sb.append(host).append(" "); // append 1 & 1Space
        sb.append(ident).append(" "); // append 2's & 2Space
        if (authuser == null || authuser.length() == 0) {
            sb.append("-"); // append 3's
        } else {
          // This overwrites the field, so later calls see the trimmed and reduced name.
          authuser=authuser.trim();
          String authuserLowerCase=authuser.toLowerCase();
          int cnIndex=authuserLowerCase.indexOf("cn=");
          int ouIndex=authuserLowerCase.indexOf(",");
          // Only text between "cn=" and the first comma is taken. Example: "cn=admin,ou=staff"
          // gives "admin".
          if (cnIndex!=-1 && ouIndex!=-1 && cnIndex<ouIndex) {
            authuser=authuser.substring(cnIndex+3,ouIndex).trim();
          }
          else {
            // If there is no cn before the first comma, "uid=" is tried the same way. Example:
            // "uid=ops, o=x" gives "ops".
            cnIndex=authuserLowerCase.indexOf("uid=");
            ouIndex=authuserLowerCase.indexOf(",");
            if (cnIndex!=-1 && ouIndex!=-1 && cnIndex<ouIndex) {
              authuser=authuser.substring(cnIndex+4,ouIndex).trim();
            }
          }
          sb.append(authuser); // append 3's
        }
        sb.append(" "); // append 3Space
        sb.append("[");
        sb.append(formatter.format(date)).append(" ").append(clfOffset(tz.getOffset(m_timestamp))).append("]");
        sb.append(" \"");
        sb.append(request);
        sb.append("\" "); // append 4space
        sb.append(status).append(" ");
        // A byte count of -1 is written as "-". Any other value, including 0, is written as a
        // number.
        if (bytes == -1) {
            sb.append("-"); // append 5's
        } else {
            sb.append(bytes);
        }

        // Each entry ends with the platform line separator.
        sb.append(EOL);
        if (curMaxStrLen < sb.length()) {
            curMaxStrLen = sb.length();
        }
        return sb.toString();
    }

}
