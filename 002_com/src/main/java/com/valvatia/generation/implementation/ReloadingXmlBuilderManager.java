package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;

import java.io.File;

/** 
 * Implementation of BuilderManager which reloads builders whose file has changed on disk.
 * The reloading is not done until getBuilderDef() is called for the builder and the 
 * builder is retrieved from the file system.
 */
public class ReloadingXmlBuilderManager extends XmlBuilderManager
{

	public ReloadingXmlBuilderManager( String builderDir)
	{
		super( builderDir);
	}

	public ReloadingXmlBuilderManager()
	{
		XmlBuilderCall.checkEveryBuilderDef();
	}

	public BuilderDef getBuilderDef(String builderID)
	{
		XmlBuilderDef builder = (XmlBuilderDef)super.getBuilderDef(builderID);
		if ( builder == null)
		{
			// Not yet held by the base manager, so it is loaded from disk with no version check.
			builder = (XmlBuilderDef)loadBuilder( builderID);
		}
		else
		{
			// The file's last-modified time is compared with the version key. File.lastModified()
			// returns 0 for a missing file, so a deleted file also counts as changed and triggers
			// a reload.
			String filename = translatebuilderIDToFilename( builderID);
			File f = new File( filename);
			// Check that they have the same version (based on last modified date)
			if ( f.lastModified() != builder.getVersionKey()) 
			{
				// The message naming the builder ID is only used above dumpInfoLevel 0.
				if ( dumpInfoLevel > 0)
				{
					userMessage( 0, "Loading new version of BuilderDef for ID:\n   " + builderID);
				}
				else
				{
					userMessage( 1, "New version of BuilderDef detected." );
				}
				builder = (XmlBuilderDef)loadBuilder( builderID);
			}
		}

		return builder;
	}
}
