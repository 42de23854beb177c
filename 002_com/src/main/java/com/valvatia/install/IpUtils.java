package com.valvatia.install;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStreamReader;

/*
 * Looks up the host name and domain of the local machine.
 */

public class IpUtils {

	private static IpUtils instance = null;
	private String machineName = null;
	private String domain = null;

	private IpUtils() {
	}

	private void init() {
		Process process = null;
		StringBuffer cmd = new StringBuffer();
		String os = System.getProperty("os.name");

        if (SetupUtils.osIsWindows()){
				try{
					cmd.append("ipconfig.exe /all");
					process = Runtime.getRuntime().exec(cmd.toString());
					DataInputStream stdout =  new DataInputStream(process.getInputStream());
					StringBuffer output = new StringBuffer();
					int data;

					try
					{
						while(true)
						{
							// Bytes are read one at a time until the stream ends with
							// EOFException, and each is cast to a char, so the output is treated
							// as single-byte text.
							data = stdout.readByte();
							output.append( (char)data );
						}
					}
					catch (EOFException e) {}
					stdout.close();
					process.destroy();

					// extract machine and domain name
					if( (os.equals("Windows NT") || os.equals("Windows 2000")) && System.getProperty("os.version").startsWith("5") )
					{
						// On Windows NT or 2000 with a version starting with 5, the host name and
						// the primary DNS suffix are read from separate lines.
						machineName = "";
						int start = output.toString().toLowerCase().indexOf("host name");
						if( start != -1 )
						{
							start = output.toString().indexOf(":", start);
							if( start != -1 )
							{
								int end = output.toString().indexOf("\n", start);
								if( end != -1 )
								{
									// The value is the text after the colon up to the newline; end
									// - 1 also drops the character just before the newline, such
									// as a carriage return, and trim removes the padding.
									machineName = output.toString().substring( start + 1, end - 1 ).trim();
								}
							}
						}

						domain = "";
						start = output.toString().toLowerCase().indexOf("primary dns suffix");
						if( start != -1 )
						{
							start = output.toString().indexOf(":", start);
							if( start != -1 )
							{
								int end = output.toString().indexOf("\n", start);
								// The end - start > 1 test skips a suffix line with nothing after
								// the colon, which leaves the domain empty.
								if( end != -1 && end - start > 1 )
								{
									domain = output.toString().substring( start + 1, end - 1 ).trim();
								}
							}
						}
					}
					else
					{
						// Here the host line holds the full name, split at the first dot:
						// "pc1.corp.local" gives machineName "pc1" and domain "corp.local". With
						// no dot, the whole name is kept and domain stays empty.
						machineName = "";
						int start = output.toString().toLowerCase().indexOf("host name");
						if( start != -1 )
						{
							start = output.toString().indexOf(":", start);
							if( start != -1 )
							{
								int end = output.toString().indexOf("\n", start);
								if( end != -1 )
								{
									machineName = output.toString().substring( start + 1, end - 1 ).trim();

									// now that we got the host name, we need to separate the name and the domain					
									start = machineName.indexOf(".");
									if( start == -1 )
									{
										// there is no domain in the host name
										domain = "";
									}
									else
									{
						                start = start + 1;
										domain = machineName.substring(start);
										start = start - 1;
										if( start < 0 )
						                    start = 0;

						                machineName = machineName.substring(0,start);
									}
								}
							}
						}
					}
				}
	            catch (Exception e)
	            {
	            	domain = "";
	                machineName = "";
	            }
        } else {
            try
            {
                String[] command = null;
                command = new String[3];
                command[0] = "/bin/sh";
                command[1] = "-c";
                command[2] = "domain";

                process = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Only the first output line is kept; readLine gives null when the command prints
                // nothing, so domain can be null here.
                domain = in.readLine();
                in.close();
                process.destroy();
            }
            catch (Exception e)
            {
                domain = "";
            }

            try
            {
                String[] command = null;
                command = new String[3];
                command[0] = "/bin/sh";
                command[1] = "-c";
                command[2] = "hostname";

                process = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                machineName = in.readLine();
                in.close();
                process.destroy();
            }
            catch (Exception e)
            {
                machineName = "";
            }
        }

		// Ensures getMachineName never returns null or an empty string.
		if ((machineName == null) || (machineName.equals(""))){
			machineName = "127.0.0.1";
		}
	}

	public static IpUtils getInstance() {
		if(instance==null){
			instance = new IpUtils();
			instance.init();
		}

		return instance;
	}

	public String getdomain() {
		return domain;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getFullName() {
		String str = machineName;
		if(str!=null && str.length()>0 && domain != null && domain.length()>0 && !str.equals("127.0.0.1") && !str.equals("localhost"))
			str = new StringBuffer(str).append(".").append(domain).toString();
		return str;
	}

}
