package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class extends the ImportedPageBuilder.
 * The difference is that this is a more complex algorithm.
 * For a local URL at construction time, the default of ImportedPageBuilder is used.
 * However, for a local URL at design time, a different process is used.
 * The goal is to force the URL to be in the document root.  This is done as
 * a 2-stage process.
 */
public class ImportedPageBuilderSpecial extends ImportedPageBuilder implements WebAppBuilder, IExemplar
{
	/**
	 * The PHASE_SPECIAL has a very special purpose.  It allows us to move the
	 * design time code into this space
	 */
	public static final String PHASE_SPECIAL = "SpecialSaveAsPhase";


	/**
	 * Determine if this is a "Special Phase", meaning that the builder might do
	 * some special work, and the import needs to be handled as a deferred.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		boolean chainUp = true;
		// Outside design time, and in design-time phases other than the two below, the normal
		// import always runs.
		if (genContext.isDesignTime())
			{
			String phase = genContext.getGenerationPhase();
			// determine if this is now the 'special' phase
			if (phase.equals(PHASE_SPECIAL))
				{
				// Only the special phase skips the normal import. The Construction phase defers
				// itself and still imports, because chainUp stays true.
				chainUp = false;
			
				// execute the special phase work.
			
				// Internationalization is not currently supported by the localized file importer.
				boolean useLocalization = builderInputs.getBoolean(INPUT_LOCALIZEURL, false);
				if (useLocalization)
					{
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, "ImportedPageSpecial does not support Localization.");
					}
				else
					{
					// Search through the directory to try and find the file
					String url = builderInputs.getString(INPUT_URL, null);
					try
						{
						// we give this url a spin and see if it works.
						new URL(url);
						}
					catch(MalformedURLException mue)
						{
						// Since this is a local file, lets take the file, and copy
						// it into the HTML space.  Grab the file.
						String fileName = url;
					
						// First, don't copy the file if it exists.
						File file = new File(fileName);
						// A path that already exists as given is not copied.
						if (!file.exists())
							{
							// it doesn't.
							String rootDir = com.valvatia.BSConfig.getHtmlRootDir();
							// Adds a separator only for relative names, so the root and the name
							// never meet with a doubled separator.
							if (!(fileName.startsWith("/") || fileName.startsWith("\\")))
								{
								rootDir = rootDir + File.separator;
								}
							fileName = rootDir + fileName;
							file = new File(fileName);
							if (file.exists())
								{
								// copy the file to a new location
								url = copyFileToUniqueName(file);
								// The URL input is rewritten only when the copy lies under the
								// HTML root. It is rewritten relative to that root, so
								// construction then imports the copy.
								if (url!=null && url.startsWith(rootDir))
									{
									// now, adjust the URL
									url = url.substring(rootDir.length());
									
									// this is done in the design phase
									builderInputs.setString(INPUT_URL, url);
									}
								}
							}
						}
					}
				// the special phase should do no more function
				}
			else if (phase.equals("Construction"))
				{
				// now, this one needs to go into the special phase.
				genContext.deferBuilderCall(PHASE_SPECIAL, builderCall);
				}
			}
		if (chainUp)	
			{
			super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
			}
		}

	/**
	 *	Copies the specified file to a unique name by appending a numeric
	 *  character to a copy of the file.
	 *  @param file the File to copy.
	 *  @return the String containing the absolute path to the copied file.
	 */
	public static String copyFileToUniqueName(File file)
		{
		// Any I/O failure returns null, and the caller then leaves the URL input unchanged.
		String result = null;
		try
			{
			// The file we're going to copy
			String base = file.getName();
			String ext = "";
			int dot = base.lastIndexOf('.');
			if (dot!=-1)
				{
				ext = base.substring(dot);
				base = base.substring(0,dot);
				}
			// The file the file is copied to
			// find a name that is not in use
			File parent = file.getParentFile();
			// Example: "page.html" becomes "page1.html", or "page2.html" if that exists. A name
			// without a dot gets the number at the end: "readme1".
			for (int i=1; true; i++)
				{
				String name = StringUtil.strcat(base, Integer.toString(i), ext);
				File toFile = new File(parent, name);
				if (!toFile.exists())
					{
					InputStream is = new FileInputStream(file);
					OutputStream os = new FileOutputStream(toFile);
					byte[] buffer = new byte[ 0x800 ];
					int amt;
					while (is.available() > 0)
						{
						amt = is.read(buffer);
						os.write(buffer, 0, amt);
						}
					is.close();
					os.close();
					result = toFile.getCanonicalPath();
					break;
					}
				}
			}
		catch (Exception ex)
			{
			// exception means no result
			result = null;
			}
		return result;
		}

		/**
		 * Getter for property exemplar.
		 *
		 * @return	a new instance of this class
		 */
		public Object newInstance()
		{
			return new ImportedPageBuilderSpecial();
		}

	} // end ImportedPageBuilderSpecial
