/*
 * Holds the parts of a web server address (protocol, host, port, context) as strings and rebuilds
 * "host[:port][/context]" from them. The parts come from parsing a URL in setHostPortContext or
 * from separate values in the three-argument constructor. When the host is blank, getHost,
 * getMachineName and getDomainName call initFromOs, which asks the operating system for the
 * machine's name and stores it in host. On Windows it runs ipconfig; elsewhere it runs domainname
 * and hostname through /bin/sh, and releaseProcess cleans up each process. removeProtocol is a
 * standalone helper that strips an http or https scheme and trailing slashes.
 */
package com.valvatia.install;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

public class UrlParser  {

        /**
         * Every field starts as an empty string, so the getters return "" rather than null until
         * something sets them; servlet and remaining change only through their setters.
         */
        String protocol = "";
        String host = "";
        String port = "";
        String context = "";
        String servlet = "";
        String remaining = "";

        public UrlParser() {
        }

        public UrlParser(String url) {
        }

        public UrlParser(String host, String port, String context) {
            this.host = removeProtocol(host);
            this.port = port;
            this.context = context;
        }

        /**
         * Builds "host[:port][/context]". A blank host becomes "localhost", and a null or empty
         * port or port "80" is omitted.
         */
        public String getHostPortContext() {
            String result = "";
            if ((host == null) || (host.length() == 0)) {
                result += "localhost";
            } else {
                result += host;
            }
            // Example: host "", port "80", context "app" gives "localhost/app", and host "srv",
            // port "9080", context "" gives "srv:9080"; no scheme is ever added.
            if ((port != null) && (port.length() != 0) && (!port.equals("80"))) {
                result += ":" + port;
            }
            if (context != null && context.length() != 0) {
                result += "/" + context;
            }
            return result;
        }

        public void setHostPortContext(String url) {
            if ((url == null) || (url.trim().length() == 0)) {
                return;
            }
            url = url.trim();
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            // The scheme test is case-sensitive; a URL without a lowercase http or https prefix
            // keeps its text and gets protocol "http".
            if (url.startsWith("https:")) {
                protocol = "https";
                url = url.substring(protocol.length());
            } else if (url.startsWith("http:")) {
                protocol = "http";
                url = url.substring(protocol.length());
            } else {
                protocol = "http";
            }

            if (url.startsWith(":")) {
                url = url.substring(1);
            }
            if (url.startsWith("//")) {
                url = url.substring(2);
            }

            // strip after machine name and port

            int piece = url.indexOf("/");

            // Only the first slash splits, so "srv/app/servlet" gives context "app/servlet"; with
            // no slash the context is cleared.
            if (piece == -1) {
                context = "";
            } else {
                context = url.substring(piece + 1).trim();
                url = url.substring(0, piece).trim();
            }

            piece = url.indexOf(":");

            // A missing port becomes "80", which getHostPortContext omits, so a URL given without
            // a port is rebuilt without one.
            if (piece == -1) {
                port = "80";
                host = url.trim();
            } else {
                port = url.substring(piece + 1).trim();
                host = url.substring(0, piece).trim();
            }

        }

        /**
         * Writes each field on its own line as a label, a tab and the value, ending every line
         * with SetupUtils.EOL.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer(50);
            sb.append("protocol: \t").append(this.protocol).append(SetupUtils.EOL);
            sb.append("host: \t").append(this.host).append(SetupUtils.EOL);
            sb.append("port: \t").append(this.port).append(SetupUtils.EOL);
            sb.append("context: \t").append(this.context).append(SetupUtils.EOL);
            sb.append("servlet: \t").append(this.servlet).append(SetupUtils.EOL);
            sb.append("remaining: \t").append(this.remaining).append(SetupUtils.EOL);
            return sb.toString();
        }

        public String getProtocol() {
            return protocol;
        }
        public String getPort() {
            return port;
        }
        public String getContext() {
            return context;
        }
        public String getServlet() {
            return servlet;
        }
        public String getRemaining() {
            return remaining;
        }
        /**
         * initFromOs always assigns host a non-null value, so after a blank host triggers it the
         * result is not null.
         */
        public String getHost() {
            if ((host == null) || (host.trim().length() == 0)) {
                initFromOs();
            }
            return host;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }
        public void setHost(String host){
            this.host = host;
        }
        public void setPort(String port) {
            this.port = port;
        }
        public void setContext(String context) {
            this.context = context;
        }
        public void setServlet(String servlet) {
            this.servlet = servlet;
        }
        public void setRemaining(String remaining) {
            this.remaining = remaining;
        }

        public static void main(String[] args) {
            UrlParser u = new UrlParser();
            System.out.println(u.getHost());
        }

        /**
        * Inits the object to the current machine, sets this.host from the OS host and domain name.
        */
       public void initFromOs() {
           Process process = null;
           StringBuffer cmd = new StringBuffer();
           String machineNameString = "";
           String domainName = "";
           String os = System.getProperty("os.name");
           if (SetupUtils.osIsWindows()) {
               try {
                   cmd.append("ipconfig.exe /all");
                   process = Runtime.getRuntime().exec(cmd.toString());
                   DataInputStream stdout = new DataInputStream(process.getInputStream());
                   StringBuffer output = new StringBuffer();
                   int start = 0;
                   int end = 0;
                   try {
                       // Reads the ipconfig output one byte at a time, each byte cast to a char,
                       // until readByte throws EOFException at the end of the stream; all parsing
                       // happens in that handler.
                       while (true) {
                           int b = stdout.readByte();
                           output.append((char)b);
                       }
                   } catch (EOFException ex) {
                       float f = Float.parseFloat(System.getProperty("os.version"));
                       // Unless the OS is Windows NT or 2000 with version 5.0 or higher, the "Host
                       // Name" line is expected to hold the fully qualified name, which is split
                       // at its first dot. A name with no dot is kept whole with no domain.
                       if (!os.equals("Windows NT") && !os.equals("Windows 2000") || !(f >= 5.0F)) {
                         start = output.toString().indexOf("Host Name");
                         start = output.toString().indexOf(":", start);
                         end = output.toString().indexOf("\n", start);
                         // The name runs from just after the colon on the "Host Name" line up to,
                         // but not including, the character before the line feed, and is then
                         // trimmed.
                         machineNameString = output.toString().substring(start + 1, end - 1).trim();
                         start = machineNameString.indexOf(".");
                         if (start != -1) {
                           domainName = machineNameString.substring(start + 1);
                           machineNameString = machineNameString.substring(0, start);
                         }
                       } else {
                         start = output.toString().indexOf("Host Name");
                         start = output.toString().indexOf(":", start);
                         end = output.toString().indexOf("\n", start);
                         machineNameString = output.toString().substring(start + 1, end - 1).trim();
                         start = output.toString().indexOf("Primary DNS Suffix");
                         start = output.toString().indexOf(":", start);
                         end = output.toString().indexOf("\n", start);
                         domainName = "";
                         // The suffix is read only when at least one character lies between the
                         // colon and the line feed; otherwise the domain stays empty.
                         if (end - start > 1) {
                           domainName = output.toString().substring(start + 1, end - 1).trim();
                         }
                       }
                   }
               } catch (Exception ex) {
                   domainName = "";
                   machineNameString = "";
               } finally {
                   releaseProcess(process);
               }
           } else {
               //OS is Unix

               //get domain name
               try {
                   cmd = new StringBuffer("/bin/sh -c domainname");
                   process = Runtime.getRuntime().exec(cmd.toString());
                   BufferedReader di = new BufferedReader(new InputStreamReader(process.getInputStream()));
                   // Only the first output line is kept; readLine returns null when the command
                   // prints nothing, and the checks below treat null like an empty value.
                   domainName = di.readLine();
               } catch (Exception e1) {
                   domainName = "";
               } finally {
                   releaseProcess(process);
               }

               //get host name
               try {
                   cmd = new StringBuffer("/bin/sh -c hostname");
                   process = Runtime.getRuntime().exec(cmd.toString());
                   BufferedReader di = new BufferedReader(new InputStreamReader(process.getInputStream()));
                   machineNameString = di.readLine();
               } catch (Exception e1) {
                   machineNameString = "";
               } finally {
                   releaseProcess(process);
               }
           }

           // A null or empty machine name means the lookup failed, so "localhost" is used and any
           // domain found is dropped.
           if ((machineNameString == null) || (machineNameString.equals(""))) {
               // If we can't get info from the os use default
               this.host = "localhost";
               return;
           } else {
               if (SetupUtils.osIsWindows()) {
                   //normalize hostname
                   machineNameString = machineNameString.toLowerCase();
               }
               //build host name
               if ((domainName != null) && (domainName.trim().length() != 0)) {
                   // Example: machine "srv" and domain "corp.local" give "srv.corp.local"; a blank
                   // domain leaves just "srv".
                   this.host = machineNameString + "." + domainName;
               } else {
                   this.host = machineNameString;
               }
           }

       }



       /**
        * Each stream is closed in its own try, so a failure on one does not stop the others, and
        * the process is then destroyed; a null process is ignored.
        */
       private static void releaseProcess(Process process) {
           if (process == null) {
               return;
           }
           try {
               process.getInputStream().close();
           } catch (IOException e) {
           }
           try {
               process.getOutputStream().close();
           } catch (IOException e) {
           }
           try {
               process.getErrorStream().close();
           } catch (IOException e) {
           }
           process.destroy();
       }

       /**
        * Gets only the machine name of the server (without the domain name),
        * i.e. the part of the host name before the first dot.
        * @return Name as a string
        */
       public String getMachineName() {
           if ((host == null) || (host.trim().length() == 0)) {
               initFromOs();
           }
           // Example: "srv.corp.local" yields "srv", and a host with no dot is returned whole.
           int start = host.indexOf(".");
           if (start == -1) {
               return host;
           }
           return host.substring(0, start);
       }

       /**
        * Gets the name of the domain that this server is in,
        * i.e. the part of the host name after the first dot.
        * @return Domain name as a string.
        */
       public String getDomainName() {
           if ((host == null) || (host.trim().length() == 0)) {
               initFromOs();
           }
           // Example: "srv.corp.local" yields "corp.local"; with no dot the domain is empty.
           int start = host.indexOf(".");
           if (start == -1) {
               return ("");
           }
           return host.substring(start + 1);
       }


    public static String removeProtocol(String url) {
        if (url == null) {
            return (null);
        }
        url = url.trim();
        if (url.length() == 0) {
            return (url);
        }
        if (url.toLowerCase().startsWith("http://")) {
            url = url.substring("http://".length());
        }
        if (url.toLowerCase().startsWith("https://")) {
            url = url.substring("https://".length());
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return (url.trim());
    }



}
