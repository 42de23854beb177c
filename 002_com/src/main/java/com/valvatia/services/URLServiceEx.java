/*
 * Sends an HTTP GET or POST described by tagged-data input and writes the response headers and
 * body into the tagged-data output. execute reads the options and builds the URL, appending
 * POSTPARAMS to the query for GET. It then opens an HttpURLConnection, applies auth, proxy auth
 * and headers, and hands the connection to HTTPUtil to copy the headers and then the body.
 * Connection, parse and timeout-format failures are reported through handleServiceError with a
 * false return. Success logs the elapsed time per host into a ServerStats event whose index is
 * registered once and shared by all instances. main runs execute repeatedly against a built-in
 * sample request.
 */
package com.valvatia.services;

import com.valvatia.appserver.ServerStats;
import com.valvatia.protocol.http.Handler;
import com.valvatia.services.base.BadInputException;
import com.valvatia.services.base.BaseService;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.MissingInputException;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.Service;
import com.valvatia.services.base.ServiceException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.ParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class URLServiceEx extends BaseService
{
	private static final String URL_SERVICE_EVENT_NAME = "URLService";
	/**
	 * Index of the shared stats event; -1 means not yet registered, and logURLStats fills it in
	 * lazily.
	 */
	private static int serverStatsIndex = -1;

	//used only by the unit tester below
	private boolean _disconnect = false;

	/**
	 * Returns true only after the response was read and stats logged. A missing URL, an unknown
	 * method or a negative timeout is thrown instead of returned.
	 */
	public boolean execute(ITaggedData input, OutputTaggedData output) throws
	BadInputException,
	MissingInputException,
	ServiceException
	{
		URL url = null;
		boolean isGetRequest = false;
		long startTime = System.currentTimeMillis();

		// bReady is cleared for the duration of the call and set back before every throw above the
		// try and in the finally block.
		bReady = false;
		boolean followRedirect = true;
		boolean bParseAll = true;

		// Only a case-insensitive "false" turns off redirects or full parsing; an absent or any
		// other value keeps the default of true.
		String sRedir = input.getElementTextValue ("FollowRedirect");
		if (sRedir !=null && sRedir.equalsIgnoreCase ( "false" ) )
		{
			followRedirect = false;
		}

		String sParseAll = input.getElementTextValue ("ParseAll");
		if (sParseAll !=null && sParseAll.equalsIgnoreCase ( "false" ) )
		{
			bParseAll = false;
		}

		String urlstr = input.getElementTextValue ("URL");

		if ((urlstr == null) || (urlstr.equals("")))
		{
			bReady = true;
			throw new MissingInputException("URL");
		}

		String strContentType = input.getElementTextValue("ContentType");
		String method = input.getElementTextValue ("METHOD");

		// A missing METHOD means GET; any value other than GET or POST, ignoring case, is
		// rejected.
		if ( method == null || method.equalsIgnoreCase("GET") )
		{
			isGetRequest = true;
		}
		else if ( !method.equalsIgnoreCase("POST") )
		{
			bReady = true;
			throw new ServiceException("Invalid method provided.  Must be either GET or POST.");
		}

		TaggedData tdPostParams;
		tdPostParams = input.getElement("POSTPARAMS");

		HTTPUtil httpUtil = new HTTPUtil();

		if ( isGetRequest && tdPostParams != null )
		{
			//convert POSTPARAMS to name/value pairs on URL
			String strParams = httpUtil.buildParamsString( tdPostParams );
			// An empty parameter string leaves the URL untouched.
			if ( strParams != null && strParams.length() > 0 )
			{
				urlstr += (urlstr.indexOf('?') >= 0 ? "&" : "?") + strParams;
			}
		}
		HttpURLConnection urlC = null;

		String strTimeout = input.getElementTextValue ("Timeout");
		try
		{
			int timeout = 0;
			if( strTimeout != null )
			{
				// Timeout is in seconds; a non-numeric value throws NumberFormatException, caught
				// below, and zero means no custom handler.
				timeout = new Integer(strTimeout).intValue();
				if( timeout < 0 )
				{
					throw new BadInputException("Timeout value must be non-negative: " + strTimeout);
				}
				// With a positive timeout the URL is bound to the handler from getTimeoutHandler;
				// when that returns null (a non-http: URL), the default protocol handler is used.
				url = (timeout > 0) ?
						new URL(null, urlstr, getTimeoutHandler(urlstr,timeout))
						:
						new URL(urlstr);
			}
			else
			{
				url = new URL(urlstr);
			}
			urlC = (HttpURLConnection)url.openConnection ();
			// Output is enabled even for GET; the request method is set explicitly below.
			urlC.setDoOutput( true );
			urlC.setDoInput( true );
			urlC.setAllowUserInteraction ( true );

			//follow redirects unless the input turns it off
			urlC.setInstanceFollowRedirects ( followRedirect );

			String strUsername = input.getElementTextValue ("Username");
			String strPassword = input.getElementTextValue ("Password");

			// Basic credentials are only added when both username and password are present.
			if ( strUsername != null && strPassword != null )
			{
				String auth = HTTPUtil.createAuthString ( strUsername, strPassword );

				urlC.setRequestProperty("Authorization", auth );
			}

			// Proxy credentials are applied whenever HTTPUtil reports proxy auth in use,
			// independent of the request's own credentials.
			if ( HTTPUtil.isUsingProxyAuth() )
			{
				HTTPUtil.setProxyAuth( urlC );
			}

			// POST
			if ( !isGetRequest )
			{
				urlC.setRequestMethod ( "POST" );

				TaggedData tdHeaders = input.getElement("Headers");
				if( tdHeaders != null )
				{
					httpUtil.setHeaders ( urlC, tdHeaders );
				}

				// Headers are set before sendPostContent because request properties can't be
				// changed once the connection has been opened to write the body.
				httpUtil.sendPostContent ( urlC, tdPostParams );
			}

			// GET
			else
			{
				urlC.setRequestMethod ( "GET" );

				TaggedData tdHeaders = input.getElement ("Headers");
				if ( tdHeaders != null )
				{
					httpUtil.setHeaders ( urlC, tdHeaders );
				}
			}

			if( timeout > 0 )
			{
				//force the request here so a timeout surfaces as an exception
				urlC.getInputStream();
			}

			// Response headers are copied into output first, then the body goes under the element
			// "htmlDocument", parsed according to bParseAll and the given ContentType.
			httpUtil.getHeaders ( urlC, output );

			httpUtil.getOutput ( urlC, output, "htmlDocument", bParseAll, strContentType );
		}
		catch(UnknownHostException exBadURL)
		{
			// UnknownHostException is an IOException, so this handler has to stay ahead of the
			// general IOException one.
			String strErr = "The service encountered a problem trying to establish a connection to URL " + urlstr;
			strErr = strErr + ".  Please check that the url is valid.";
			handleServiceError(strErr, exBadURL, output);
			return false;
		}
		catch( IOException ioEx )
		{
			String strMessage;

			strMessage="Exception calling out to url: " + urlstr;
			handleServiceError(strMessage, ioEx, output);
			return false;
		}
		catch( ParserException parseEx )
		{
			String strMessage;

			strMessage = "Error parsing url: ";
			strMessage += ( urlC != null ? urlC.toString() : "" );
			handleServiceError(strMessage, parseEx, output);
			return false;
		}
		catch( NumberFormatException numEx )
		{
			String strMessage;

			strMessage = "Invalid timeout specified: ";
			strMessage += strTimeout;
			handleServiceError(strMessage, numEx, output);
			return false;
		}
		finally
		{
			// Runs on every exit, including the BadInputException thrown for a negative timeout.
			bReady = true;

			//handy for the unit tester to have a fast closing cycle
			if( _disconnect && urlC != null )
			{
				urlC.disconnect();
			}
		}

		// log the successful request to hostname and time ellapsed
		logURLStats ( url.getHost(), System.currentTimeMillis() - startTime );

		return true;
	}

	private URLStreamHandler getTimeoutHandler(String urlStr, int timeout)
	{
		URLStreamHandler handler = null;
		// Only URLs beginning with lowercase "http:" get the custom handler; the seconds value
		// becomes milliseconds, so 30 turns into 30000.
		if (timeout > 0 && urlStr.startsWith("http:"))
		{
			handler = new Handler(timeout * 1000);
		}
		return handler;
	}

	/**
	 * Cached Class object used as the lock for stats registration.
	 */
	private static Class urlServiceClass;

	private void logURLStats ( String hostName, long time )
	{
		//index caching
		if ( serverStatsIndex == -1 )
		{
			Class c = urlServiceClass;
			if( c == null )
			{
				try
				{
					c = Class.forName("com.valvatia.services.URLServiceEx");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				urlServiceClass = c;
			}

			// The second check inside the lock ensures only one thread calls addServerStatsEvent;
			// threads that saw -1 outside the lock find the index already set.
			synchronized(c)
			{
				if ( serverStatsIndex == -1 )
				{
					serverStatsIndex = ServerStats.addServerStatsEvent ( URL_SERVICE_EVENT_NAME );
				}
			}
		}

		//log the time w/ the right index
		ServerStats.logTimedEvent ( serverStatsIndex, time, hostName, null );
	}

	//return a new urlservice
    public Service newInstance() throws java.lang.InstantiationException,
    java.lang.IllegalAccessException
    {
        return new URLServiceEx();
    }

	private void setDisconnect(boolean val)
	{
		_disconnect = val;
	}

	/**
	 * Load loop: parses flag/value pairs, then runs execute iter times on fresh copies of the
	 * sample request, stopping at the first result whose status isn't Success.
	 */
	public static void main(String[] args) {
		try
		{
			int iter = 20;
			int debug = 0;
			int sleep = 0;
			int timeout = 30;
			boolean connClose = false;
			boolean disconnect = true;
			boolean error = false;

			String phost = null;
			String pport = null;
			try
			{
				// Arguments are read in pairs; an unknown flag, an unparsable number or a flag
				// with no value lands in the catch below and prints usage.
				for(int ac=0;ac<args.length;ac+=2)
				{
					String key = args[ac];
					String value = args[ac+1];
					if( key.equals("-debug") )
					{
						debug = Integer.parseInt(value);
					}
					else if( key.equals("-phost") )
					{
						phost=value;
					}
					else if( key.equals("-pport") )
					{
						pport=value;
					}
					else if( key.equals("-iter") )
					{
						iter=Integer.parseInt(value);
					}
					else if( key.equals("-sleep") )
					{
						sleep=Integer.parseInt(value);
					}
					else if( key.equals("-timeout") )
					{
						timeout=Integer.parseInt(value);
					}
					else if( key.equals("-connClose") )
					{
						connClose=(new Boolean(value)).booleanValue();
					}
					else if( key.equals("-disconnect") )
					{
						disconnect=(new Boolean(value)).booleanValue();
					}
					else
					{
						throw new java.lang.IllegalArgumentException(key+" unknown");
					}
				}
			}
			catch(Exception ez)
			{
				System.out.println("usage: URLServiceEx [-debug <level>] [-phost <proxyhost> -pport <proxyport>] [-iter <iterations>] [-sleep <sleeptime ms>] [-timeout <request timeout value>] [-connClose <true|false>][-disconnect <true|false>]");
				System.out.println("defaults:");
				System.out.println("    debug:  0 (valid values are 0, 1, 2)");
				System.out.println("    phost:  no value set");
				System.out.println("    pport:  no value set");
				System.out.println("    iter:   20");
				System.out.println("    sleep:  0 (milliseconds)");
				System.out.println("    timeout:  30 (seconds)");
				System.out.println("    connClose: false");
				System.out.println("    disconnect:true");
				return;
			}

			System.out.println("running "+iter+" iterations..");

			// Without -phost, proxy settings come from the JVM's http.proxyHost and http.proxyPort
			// properties.
			if( phost == null )
			{
				phost = System.getProperty("http.proxyHost");
				pport = System.getProperty("http.proxyPort");
			}

			if( phost == null )
			{
				System.out.println("(no proxy in play)");
			}
			else
			{
				System.out.println("proxying via "+phost+" "+pport);
			}

			System.out.println("debug="+debug);
			System.out.println("sleep="+sleep+" milliseconds");
			System.out.println("timeout="+timeout+" seconds");
			System.out.println("connClose="+connClose);
			System.out.println("disconnect="+disconnect);

			URLServiceEx ex = new URLServiceEx();
			ex.setDisconnect(disconnect);

			TaggedData td = new TaggedData();

			TaggedData tdClose = null;
			if( connClose )
			{
				tdClose = new TaggedData("HEADER2");
				tdClose.addChildWithText("HeaderName", "Connection");
				tdClose.addChildWithText("HeaderValue", "close");
			}

			for(int i=1;i<=iter;i++)
			{
				// The request is rebuilt from the sample each iteration, so added headers and
				// timeout don't accumulate.
				td = new TaggedData();
				td.setFromString(onesource);

				if( connClose )
				{
					TaggedData tdx = td.getChild("HEADERS");
					tdx.addChildElement(tdClose);
				}

				// The sample already carries Timeout 30, so only other values are written.
				if( timeout != 30 )
				{
					td.setText("Timeout", ""+timeout);
				}

				if( phost != null )
				{
					//set to what was set above
					System.getProperties().setProperty("http.proxyHost", phost);
					System.getProperties().setProperty("http.proxyPort", pport);
				}

				OutputTaggedData tdout = new OutputTaggedData();
				// Debug 2 prints every request, debug 1 only the first.
				if( debug==2 || (debug==1 && i==1) )
				{
					//at debug level 1 show just the first
					System.out.println("\nIN:"+td.toString());
				}

				ex.execute( td, tdout );

				if( debug >= 1 )
				{
					System.out.println("\nOUT "+i+":"+tdout.toString());
				}

				String status = tdout.getText("Outputs/ServiceStatus/Status");
				// The status path is read from the output that execute filled, and the loop ends
				// at the first failing iteration.
				if( !status.equals("Success") )
				{
					System.out.println("error on iteration "+i);
					System.out.println(tdout.toString());
					error = true;
					break;
				}

				if( sleep > 0 )
				{
					Thread.sleep(sleep);
				}
			}
			if( !error ) System.out.println("completed "+iter+" iterations..");
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Sample request: a POST with a SOAP envelope as body content, one SOAPAction header, full
	 * parsing and a 30-second timeout.
	 */
	static String onesource =
			"<WSDLBuilder>"+
					"<URL>http://api.onesource.com/reports/report_1_0.asmx</URL>"+

					"<POSTPARAMS>"+
					"<PARAM1>"+
					"<NAME>BODY_CONTENT</NAME>"+
					"<VALUE><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><SOAP-ENV:Body>"+
					"<ns1:Report xmlns:ns1=\"http://onesource.com/Reports\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
					"<ns1:request>&lt;ONESML&gt;&lt;Report Name=\"BusinessSummary\" Format=\"ONESML 1.0\"&gt;&lt;ReportInfo&gt;&lt;Criteria&gt;&lt;Criterion FieldName=\"KeyID\" Operator=\"=\" Value1=\"L1512\" /&gt;&lt;/Criteria&gt;&lt;/ReportInfo&gt;&lt;/Report&gt;&lt;/ONESML&gt;</ns1:request>"+
					"</ns1:Report>"+
					"</SOAP-ENV:Body></SOAP-ENV:Envelope>"+
					"</VALUE>"+
					"</PARAM1>"+
					"</POSTPARAMS>"+

					"<HEADERS>"+
					"<HEADER1>"+
					"<HeaderName>SOAPAction</HeaderName>"+
					"<HeaderValue>\"http://onesource.com/Reports/Report\"</HeaderValue>"+
					"</HEADER1>"+
					"</HEADERS>"+

					"<ParseAll>true</ParseAll>"+
					"<METHOD>POST</METHOD>"+
					"<Timeout>30</Timeout>"+
					"</WSDLBuilder>   ";
}
