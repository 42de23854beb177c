/*
 * Command-line tool that creates JSP files for models and then asks a running server to precompile
 * them. main reads the flags and builds the model, exclude and profile lists from files.
 * generateJSPs then builds a WebApp for each model, once per profile when the model has profile
 * sets, and writes each page through JSPPageProcessor, adding the resulting file names to
 * jspPages. compileJSPs must run afterwards, because it requests each collected page over HTTP
 * with jsp_precompile=true and turns HTTP and connection failures into JSPCompileException
 * reasons. The static verboseMode controls progress output for all methods.
 */
package com.valvatia.util.compile;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.engine.pageprocessor.JSPPageProcessor;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

public class JSPCompile
{
	private JSPPageProcessor pageProc;
	/**
	 * Filled by makeJSP and read by compileJSPs, so it is empty until the generate step has run.
	 */
	private List          jspPages;
	/**
	 * Must end with "/", which main ensures, because compileJSPs appends "genjsp/" to it directly.
	 */
	private String        urlBase;
	/**
	 * When null, every profile is used. Otherwise it holds entries of the form
	 * "ProfileSetName!ProfileName".
	 */
	private List          profileList;

	private static boolean verboseMode;

	private static String URL_ARG          = "-url";
	private static String MODELLIST_ARG    = "-modellist";
	private static String EXCLUDE_MODELLIST_ARG    = "-excludelist";
	private static String PROFILELIST_ARG  = "-profilelist";
	private static String VERBOSE_ARG      = "-verbose";

	public JSPCompile(String url)
	{
		urlBase = url;
		jspPages = new Vector();
		pageProc = new JSPPageProcessor();
		pageProc.init(new HashMap());
		profileList = null;
	}
	
	public void setProfileList(List list)
	{
		profileList = list;
	}
	
	public void generateJSPs(List models, List excludes) throws JSPCompileException
	{
		// Publish the server URL as a system property for JSP generation.
		String serverURL = urlBase;
		// Trim the trailing slash if there is one.
		if (serverURL.endsWith("/"))
		{
			serverURL = serverURL.substring(0, serverURL.length()-1);
		}
		System.setProperty("valvatia.defaultServerURL", serverURL);
		
		if (models==null || models.isEmpty())
		{
			return;
		}
		// Iterate through each model name then compile it:
		Iterator iter = models.iterator();
		while (iter.hasNext())
		{
			String model = (String)iter.next();
			boolean excludeModel = excludeModel(model,excludes);
			if (!excludeModel)
			{
				generateJSPs(model);
			} else {
				printVerboseMessage("excluding jsp for model: "+model);
			}
		}
	}

	public void generateJSPs(String model) throws JSPCompileException
	{
		printVerboseMessage("generating jsp for model: "+model);

		// This model is skipped silently and produces no pages.
		if (model.equals("factory/basemodels/Empty"))
		  return;

		// create WebApp and Pages using each ProfileSet (if any):

		SourceModelManager manager = SourceModelManager.getManager();
		if (manager.modelExists(model))
		{
			SourceModel sourceModel = manager.load(model);

			List psNames = sourceModel.getProfileSetNames();
			// A model with no profile sets yields a single WebApp built with a null profile.
			if (psNames.isEmpty())
			{
				// no ProfileSets, just create a WebApp from the Model
				try
				{
					WebApp webAppNoPS = WebAppUtils.getWebApp(sourceModel, null);

					makeJSP(webAppNoPS);
				} 
				catch (Exception e)
				{
					// Exceptions are replaced by a localized message that names the model, while
					// other Throwables pass on their own message.
					throw new JSPCompileException("general", StringUtil.printf(Messages.getString("JSPCompile.10"), model)); //$NON-NLS-1$
				}
				catch (Throwable t)
				{
					throw new JSPCompileException("general", t.getMessage());
				}
			
			}
			else
			{
				ProfileSetStorageManager pssm = new ProfileSetStorageManager();

				// one webapp/pages set for each profile
				Iterator iter = psNames.iterator();
				while (iter.hasNext())
				{
					String profileSetName = (String)iter.next();
					ProfileSet ps = pssm.getProfileSet(profileSetName);
					Iterator profiles = null;
					if (ps == null)
					{
						// A profile set name that does not resolve stops the whole run instead of
						// skipping the set.
						throw new JSPCompileException("general", StringUtil.printf(Messages.getString("JSPCompile.11"), model, profileSetName)); //$NON-NLS-2$
					}
					else
					{
						profiles = ps.getProfiles();
						// "Default" is scheduled on the first pass without taking an element from
						// the iterator, and it is never filtered by profileList. For example,
						// profiles [A, Default, B] produce Default, A, B. A set with no profiles
						// produces nothing, because the loop requires hasNext.
						boolean firstTime = true; 
						while (profiles != null && profiles.hasNext())
						{
							String profileName;
							// schedule the "Default" profile first in order
							if (firstTime)
							{
								profileName = "Default";
								firstTime = false;
							}
							else
							{
								// otherwise take next from list
								Profile profile = (Profile)profiles.next();
								profileName = profile.getName();
								// disregard "Default" profile if found in list
								if (profileName.equals("Default"))
								{
									continue;
								}
								// check if compile is checking to exclude profiles
								// based on profileList
								if (profileList != null )
								{
									// For example, set "Sales" and profile "East" give
									// "Sales!East", which must appear in profileList for that
									// profile to be generated.
									StringBuffer profileID = new StringBuffer(profileSetName);
									profileID.append("!").append(profileName);
									if (!profileList.contains(profileID.toString()))
									{
										continue;
									}
								}
							}
							// one big profile ID: ProfileSetName!Profile
							profileName = profileSetName+"!"+profileName; //$NON-NLS-1$
							try
							{
								WebApp webApp = WebAppUtils.getWebApp(sourceModel, profileName);
	
								makeJSP(webApp);
							} 
							catch (Exception e)
							{
								throw new JSPCompileException("general", StringUtil.printf(Messages.getString("JSPCompile.12"), model, profileName)); //$NON-NLS-2$
							}
							catch (Throwable t)
							{
								throw new JSPCompileException("general", t.getMessage());
							}
						}
					}
				}
			}
		}
		else
		{
			throw new JSPCompileException("general", StringUtil.printf(Messages.getString("JSPCompile.13"), model)); //$NON-NLS-2$
		}
	}

	private void makeJSP(WebApp webApp) throws JSPCompileException
	{
		Iterator pages = webApp.getPages();
		while (pages.hasNext())
		{
			Page page = (Page)pages.next();

			// The file name is computed first, but the name that updatePageSource returns is the
			// one recorded for compilation.
			String filename = pageProc.getFileName(page, webApp, false);
			
			try
			{
				String realFile = pageProc.updatePageSource(null, (WebAppImpl)webApp, page, filename);
				
				jspPages.add(realFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new JSPCompileException("general", e.getMessage());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				throw new JSPCompileException("general", t.getMessage());
			}
		}
	}

	public void compileJSPs() throws JSPCompileException
	{
		Iterator iter = jspPages.iterator();
		while (iter.hasNext())
		{
			String page = (String)iter.next();
			
			printVerboseMessage(StringUtil.printf(Messages.getString("JSPCompile.14"), page)); //$NON-NLS-1$

			StringBuffer url = new StringBuffer(urlBase);

			url.append("genjsp/").append(page).append("?jsp_precompile=true"); //$NON-NLS-1$ //$NON-NLS-2$
			
			HttpURLConnection conn = null;
			String respMsg = null;
			
			try
			{
				conn = (HttpURLConnection)new URL(url.toString()).openConnection();
				
				// Redirects are not followed, so a 302 is seen here, and the code treats it as a
				// sign of server authentication.
				conn.setInstanceFollowRedirects(false);
				
				int respCode = conn.getResponseCode();
				
				respMsg = conn.getResponseMessage();
				
				if (respCode == HttpURLConnection.HTTP_MOVED_TEMP)
				{
					throw new JSPCompileException("server_auth", respMsg);
				}
				else if (respCode == HttpURLConnection.HTTP_NOT_FOUND)
				{
					throw new JSPCompileException("url_not_found", respMsg);
				}
				else if (respCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
					throw new JSPCompileException("server_internal", respMsg);
				}
				else if (respCode != HttpURLConnection.HTTP_OK)
				{
					throw new JSPCompileException("general", respMsg);
				}
			} catch (ConnectException e) {
				throw new JSPCompileException("server_down", null);
			} catch (MalformedURLException e) {
				throw new JSPCompileException("malformed_url", null);
			} catch (IOException e) {
				// check to see if it is FileNotFound
				if (e instanceof FileNotFoundException)
				{
					String msg = StringUtil.printf(Messages.getString("JSPCompile.16"), page); //$NON-NLS-1$
					msg += "\n"; //$NON-NLS-1$
					msg += Messages.getString("JSPCompile.17"); //$NON-NLS-1$
					throw new JSPCompileException("general", msg);
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each line becomes an entry, including blank lines. A missing or unreadable file prints a
	 * notice and returns an empty list, and a read error keeps the lines read before it.
	 */
	private List getListFromFile(String filename)
	{
		List list = new Vector();
		String line;
		File file = new File(filename);
		if (file.exists())
		{
			if (file.canRead())
			{
				BufferedReader reader = null;
				try
				{
					reader = new BufferedReader(new FileReader(file));
					while ((line = reader.readLine()) != null)
					{
						list.add(line);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				System.out.println("File: "+filename+" can not be read");  //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			System.out.println("File: "+filename+" does not exist");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		return list;
	}
	
	private List getAllModelsList()
	{
		SourceModelManager manager = SourceModelManager.getManager();
		SortedSet set = manager.getAllModelIDs();
		// Model IDs come back in the sorted set's order.
		return(new Vector(set));
	}
	
	private boolean excludeModel(String modelId,List excludes)
	{
		boolean excludeModel = false;
		if (excludes != null)
		{
			Iterator iterator = excludes.iterator();
			while(iterator.hasNext())
			{
				String excludeName = (String)iterator.next();
				// need to look for wildcards
				if (excludeName.endsWith("*"))
				{
					// need to look for model names that start the same
					if (modelId.regionMatches(0,excludeName,0,excludeName.length()-1))
					{
						// model starts with same set of chars
						// that are being excluded so exclude it
						excludeModel = true;
						break;
					}
				}
				else
				{
					if (excludeName.equals(modelId))
					{
						excludeModel = true;
						break;
					}
				}
			}
		}
		return excludeModel;
	}
	
	public static void main(String[] args)
	{
		System.out.println();
		System.out.println(Messages.getString("JSPCompile.0")); //$NON-NLS-1$
		System.out.println();
		
		String baseURL = getArg(URL_ARG, args);
		String modelListFile = getArg(MODELLIST_ARG, args);
		String excludeListFile = getArg(EXCLUDE_MODELLIST_ARG,args);
		String profileListFile = getArg(PROFILELIST_ARG, args);
		// -verbose takes no value, so its presence alone turns verbose mode on.
		verboseMode = (getArg(VERBOSE_ARG, args) != null);

		if (baseURL == null)
		{
			// usage throws a RuntimeException, so execution never goes on with a null base URL.
			usage();
		}
		else if (!baseURL.endsWith("/"))
		{
			baseURL = baseURL + "/";
		}
		
		// create JSP compile object:
		JSPCompile jsp = new JSPCompile(baseURL);
		List models;
		if (modelListFile == null)
		{
			// if no modellist, use all models in repository
			models = jsp.getAllModelsList();
		}
		else
		{
			// read the list of models to be compiled from file
			models = jsp.getListFromFile(modelListFile);
		}
		
		List profiles = null;
		if (profileListFile != null)
		{
			// read the list of profiles to be used from file
			profiles = jsp.getListFromFile(profileListFile);
		}
		
		
		List excludes = null;
		if (excludeListFile != null)
		{
			// read the list of excluded model to be used from file
			excludes = jsp.getListFromFile(excludeListFile);
		}


		// A null list turns off profile filtering in generateJSPs.
		jsp.setProfileList(profiles);
		
		printVerboseMessage("\n*** Beginning JSP generation. ***\n"); //$NON-NLS-1$
		try
		{
			jsp.generateJSPs(models,excludes);
			
			printVerboseMessage("\n*** Done JSP generation. ***\n"); //$NON-NLS-1$

			printVerboseMessage("\n*** Beginning JSP compilation. ***\n"); //$NON-NLS-1$

			jsp.compileJSPs();
			
			printVerboseMessage("\n*** Done JSP compilation. ***\n"); //$NON-NLS-1$
		}
		catch (JSPCompileException e)
		{
			Object error = e.getErrorReason();
			// The reason is compared with ==, so a branch matches only when the exception returns
			// the same String instance that was passed when it was thrown.
			if (error == "server_down") //$NON-NLS-1$
				System.out.println("The server must be running for the JSP compile."); //$NON-NLS-1$
			else if (error == "server_auth") //$NON-NLS-1$
				System.out.println("The server has authentication restrictions set on the model JSP files.  This must be turned off to compile JSP."); //$NON-NLS-1$
			else if (error == "url_not_found") //$NON-NLS-1$
				System.out.println("URL not found: "+e.getErrorDetail()); //$NON-NLS-1$
			else
			{
				System.out.println(e.getErrorDetail());
			}
		}
	}
	
	static void printVerboseMessage(String message)
	{
		if (verboseMode)
		{
			System.out.println(message);
		}
	}
	
	static String getArg(String flag, String[] args)
	{
		String arg;
		
		for (int i=0; i<args.length; i++)
		{
			if ((arg=args[i])==null)
				continue;
			
			if (arg.equals(flag))
			{
				if (arg.equals(VERBOSE_ARG))
				{
					return arg;
				}
				else if (i+1 < args.length)
				{
					return(args[i+1]);
				}
				
				break;
			}
		}
		
		return(null);
	}
	
	/**
	 * Prints the help text and then throws, which stops main.
	 */
	static void usage()
	{
		System.out.println("usage:");
		System.out.println("  -url          The base url for static files on the server.");
		System.out.println("  -modellist    The file containing a list of model ID's to compile.");
		System.out.println("                If no modellist is provided, all available models");
		System.out.println("                will be used.");
		System.out.println("  -excludelist  The file containing a list of model ID's to be excluded");
		System.out.println("                from the compile. If a model ID in the list ends");
		System.out.println("                with * then all models that start with that ID will");
		System.out.println("                be excluded.");
		System.out.println("  -profilelist  The file containing a list of profiles to use for");
		System.out.println("                JSP generation.");
		System.out.println("                If no profilelist is provided, all available profiles");
		System.out.println("                will be used.");
		System.out.println("  -verbose      If this flag is present, messages describing current");
		System.out.println("                activity will be printed to the console in addition");
		System.out.println("                to error messages (which are always printed).");
		throw new RuntimeException("usage");
	}
}
