package com.valvatia.install;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class ClusterProperties
{

  public ClusterProperties() { }

  /**
  @return a String with an error message if an error occurered.  Otherwise,
  	null is returned.
  **/
  public String registerServerWithAdmin( String homeDir, String myServerName,
  	String myAdminUrl, String clusterAdminUrl, boolean performInstall  )
  {
    // Returns null on success, otherwise the error text to show.
    String msg = null;
    HttpURLConnection httpConn = null;
    URL eventTargetURL = null;

	// Check that the administration server can be reached before posting to it.
	msg = pingHost( clusterAdminUrl );
	if ( msg != null )
		return msg;


    // construct the name of the cluster.properties file
    String cpFileName = null;
    String cpBackFileName = null;
    // With a null homeDir the server is still registered, but nothing is written.
    if (homeDir != null) {
      cpFileName = homeDir;
      if (!homeDir.endsWith("\\") && !homeDir.endsWith("/"))
      	cpFileName = cpFileName + File.separator;
      cpFileName = cpFileName + "config" + File.separator + "cluster.properties";
      cpBackFileName = cpFileName + ".bck";
    }

    try {
      eventTargetURL = new URL(clusterAdminUrl+"/valvatia?");
      httpConn = (HttpURLConnection)eventTargetURL.openConnection();
      httpConn.setDoOutput(true);
      httpConn.setInstanceFollowRedirects(true);
      httpConn.setRequestMethod("POST");
      httpConn.setRequestProperty("Connection", "Keep-Alive");
      httpConn.setRequestProperty("Content-Type", "text/html");
      httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT)");
      httpConn.setUseCaches(false);
      PrintStream p = new PrintStream(httpConn.getOutputStream());
      p.print("model_trigger=registerComponent");
      p.print("&ServiceID=com.valvatia.service.ServerInstall");
      p.print("&serverName=" + myServerName);
      p.print("&serverAdminUrl=" + myAdminUrl);
      p.print("&doInstall=" + performInstall);

      p.flush();
      p.close();

      IXml returnedXml;
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        try {
          returnedXml = XmlUtil.parseXml(br);
        } finally {
          br.close();
        }
      } finally {
        httpConn.disconnect();
      }


      String status = returnedXml.getAttribute("status");
      IXml contents = returnedXml.findElement("ClusterProperties/Contents");
      if (status.equals("success") && contents!=null) {
            // now write out the properties
        if (homeDir != null) {
          File clusterPropFile = null;
          try {
            clusterPropFile = new File(cpFileName);
            File backup = new File(cpBackFileName);
            // An existing file is renamed to .bck, replacing any older backup, so only one
            // previous copy is kept.
            if ( clusterPropFile.exists() ){
            	// remove the old backup, if present
            	if (backup.exists())
                backup.delete();
              if (!clusterPropFile.renameTo(backup))
                throw new IOException("Could not rename " + cpFileName + " to " + cpBackFileName);
              clusterPropFile = new File(cpFileName);
            }

            BufferedWriter bw = new BufferedWriter (
                                new FileWriter (clusterPropFile));
            try {
            String contentsString = contents.getText();
            // The returned text may carry any line endings; they are rewritten to the platform
            // separator before saving.
            contentsString = fixLineEndings(contentsString);

            bw.write(contentsString, 0, contentsString.length());
            } finally {
            bw.close();
            }
          }
          catch (Exception e) {
            if (clusterPropFile==null)
            	msg = "Error saving " + clusterPropFile.getCanonicalPath() + "\n.";
            else
            	msg = "Error saving " + clusterPropFile.getCanonicalPath() + "\n.";
          }
        }
      }
      else { // nothing returned.  this is a bad thing.
        // there's a friendly little message here.
        msg = returnedXml.getAttribute("failureReason");
        if (msg == null || msg.length() == 0)
          msg = "unknown failure - verify Cluster Administration URL and port.\n" +
          	"If the error persists, review the log file on the Cluster Administration server.";
        else if (msg.equals("PORT")) {
          //For the case when the user enters the web server port, not the admin port
          msg = "Incorrect URL.  It appears you are attempting to use the standard port\n" +
              "to connect to the Administration Server.  You must use the Administration port\n" +
              "that was defined during the Cluster Administration installation.  The default\n" +
              "Administration port is 9092.";
          }
      }
    }
    catch (Exception e) {
      // Any failure, including network and parse errors, becomes its exception message.
      msg = e.getMessage();
      if (msg==null || msg.length()==0)
        msg = "unknown failure obtaining cluster.properties";
    }
    return msg;
  }


	/**
	packages up various nuances and errors that can occur with sockets for
	translation to the user.
	@param clusterAdminUrl cluster admin URL (in the form http://host:port)
	@return a String with an error message if an error occurered.  Otherwise,
  	null is returned.
	**/
	private static String pingHost( String clusterAdminUrl ) {

		// Opens and closes a plain socket first, giving clearer messages than the POST would for a
		// bad host, closed port or missing port.
		Socket s = null;
		String msg = null;
		String formatHelp = "Please format the Cluster Administration URL as http://hostname:port\n\n" +
			"Reminder: the default Administration port is 9092.";

		try {
			URL u = new URL( clusterAdminUrl );
			String host = u.getHost();
			int port = u.getPort();
			// A URL without an explicit port yields -1.
			if ( port == -1 ) {
				msg = "The cluster administrator port must be specified.\n" + formatHelp;
				return msg;
			}
			else {
				try {
					InetAddress ina = InetAddress.getByName( host );
					s = new Socket( ina, port );
				}
				catch ( UnknownHostException uhe ) {
					msg = "The network address for \"" + host + "\" could not be resolved.  " +
						"Please ensure the hostname is correct.";
				}
				catch ( IOException ioe ) {
					msg = "The server does not appear to be listening on port "+port+".\n" +
						"Ensure the Administration port number is correct and that the\n" +
						"Administration Server is running.";
				}
				if ( s != null )
					s.close();
			}
		} catch ( MalformedURLException m ) {
			msg = "Impropper URL format: "+clusterAdminUrl+"\n"+formatHelp;
		} catch ( Exception e ) {
		}
		return msg;
	}


  private static final  String NEWLINE = System.getProperty("line.separator");
	
  /**
   * Every line, the last included, ends with the platform separator. readLine accepts \n, \r and
   * \r\n, and empty input gives an empty string.
   */
  String fixLineEndings( String contents ) throws IOException {
    /* Go line by line and append the platform newline to each line. */
    StringBuffer fixedContents = new StringBuffer( contents.length() + 256 );
    BufferedReader br = new BufferedReader(new StringReader(contents));
    String oneLine = null;
    while ( ( oneLine = br.readLine() ) != null ) {
      fixedContents.append( oneLine+NEWLINE );
    }
    return fixedContents.toString();
  }

}
