package com.valvatia.factory.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ModelGenerator class provides utility methods to create a XML model manually for
 * future generation. Also includes methods that access the model manager and
 * persist the provided source model.
 * 
 */
public class ModelGenerator
{
	/**
	 * Performs initial processing on the model. The builder inputs of each
	 * builder call are updated from the supplied input values, disabled calls
	 * are removed, profiling information is removed and the optional text
	 * pattern is replaced.
	 * 
	 * @param sourceModel - the model upon which to perform the initial processing
	 * @param inputs - the input values
	 * @param profileSetID - the optional profile set ID. If <code>null</code>,
	 * all profile entry names have the profile set name removed. If not
	 * <code>null</code>, only the designated profile entry names are cleaned. 
	 * @param uniquePattern - an optional text string to be replaced by
	 * <code>uniqueReplacement</code>.
	 * @param uniqueReplacement - an optional text string to replace
	 * <code>uniquePattern</code>.
	 */
	public void processModel( final SourceModel sourceModel, final Map inputs,  String profileSetID, final String uniquePattern, final String uniqueReplacement)
	{
		// The provider keeps profileSetID with a trailing ':' appended, so its lookups can strip a
		// prefix such as "Orders:" from entry names.
		final ProfileData profileData = new ProfileDataProvider(inputs, profileSetID);
		List<BuilderCall> callList = sourceModel.getBuilderCallList();
		processModel(profileData, callList, profileSetID, uniquePattern, uniqueReplacement);
	}
	
	/**
	 * Retrieves the specified SourceModel into memory, processes the
	 * BuilderInputs for each BuilderCall by collapsing the profiled data into a
	 * single value, then re-stores the SourceModel.
	 *     
	 * @param sourceModel - the name of the model to be loaded and processed
	 * @param targetModel - the name of the model to be written
	 * @param inputs - the input values
	 * @param uniquePattern - an optional text string to be replaced by
	 * <code>uniqueReplacement</code>.
	 * @param uniqueReplacement - an optional text string to replace
	 * <code>uniquePattern</code>.
	 */
	public void processModel( final String sourceModel, final String targetModel, final Map inputs, final String uniquePattern, final String uniqueReplacement)
	{
		// With a null profile set ID, lookups skip prefix stripping and removeProfiling drops
		// every profile and xmlProfile attribute.
		final ProfileData profileData = new ProfileDataProvider(inputs, null);		
		// Throws RuntimeException when the model does not exist, so nothing is processed or saved
		// in that case.
		final SourceModel sourceModelObj = getSourceModel(sourceModel);
		List<BuilderCall> callList = sourceModelObj.getBuilderCallList();
		processModel(profileData, callList, null, uniquePattern, uniqueReplacement);
		// Saving comes last, after every call is processed; an exception above leaves targetModel
		// unwritten.
		saveSourceModel(sourceModelObj, targetModel);
	}

	/**
	 * Processes the BuilderInputs replacing the supplied text pattern in the
	 * input values.
	 * 
	 * @param inputs - the BuilderInputs to be processed
	 * @param uniquePattern - the optional text pattern to be replaced in the
	 * inputs and bindings
	 * @param uniqueReplacement - the optional text string used to replace
	 * occurrences of uniquePattern
	 */
	public void processBuilderInputs(final BuilderInputs inputs, String uniquePattern, String uniqueReplacement)
	{
		if (inputs != null)
		{
			// Replacement runs only when both pattern and replacement are non-empty; an empty
			// replacement therefore cannot be used to delete the pattern.
			if (uniquePattern != null && uniquePattern.length() > 0
					&& uniqueReplacement != null && uniqueReplacement.length() > 0)
			{
				// build list of input names
				Iterator<String> inputNames = inputs.getIterator();
				while (inputNames.hasNext())
				{
					// for each input
					String inputName = inputNames.next();
	
					// replace all references to the supplied pattern by the
					// supplied replacement
					Object current = inputs.getObject(inputName, null);
					// Strings come back as new values, while IXml is edited in place and returned
					// as the same object; setObject stores either result.
					Object updated = replaceNamePrefix(current, uniquePattern, uniqueReplacement);
					inputs.setObject(inputName, updated);
				}
			}
		}
	}
	
	/**
	 *  Performs internal processing on the builder calls of the Source Model.
	 *  
	 * @param profileData - the encapsulated properties
	 * @param callList - the list of BuilderCalls
	 * @param profileSetID - the optional profile set ID. If <code>null</code>,
	 * all profile entry names have the profile set name removed. If not
	 * <code>null</code>, only the designated profile entry names are cleaned.
	 * @param uniquePattern - the optional text pattern to be replaced in the
	 * inputs and bindings
	 * @param uniqueReplacement - the optional text string used to replace
	 * occurrences of uniquePattern
	 */
	private void processModel(final ProfileData profileData, final List<BuilderCall> callList, String profileSetID, String uniquePattern, String uniqueReplacement)
	{
		// for each call
		Iterator<BuilderCall> iterator = callList.iterator();
		while (iterator.hasNext())
		{
			// make the call complete
			BuilderCallInternal builderCall = (BuilderCallInternal)iterator.next();
			// Inputs are updated from profileData before the enabled check, so BuilderCallEnabled
			// is read after that update.
			builderCall.updateBuilderInputs(profileData);

			XmlBuilderInputs builderInputs = (XmlBuilderInputs)builderCall.getBuilderInputs();
			
			// If the call is not enabled, drop it
			if (!builderInputs.getBoolean("BuilderCallEnabled", true))
			{
				// Removing through the iterator keeps the loop valid and takes the call out of the
				// list obtained from the model.
				iterator.remove();
			}
			else
			{
				// Remove any profiling information for the specified profile set
				// within the input xml
				removeProfiling(builderInputs, profileSetID);

				// If an unique string pattern is specified, replace it
				processBuilderInputs(builderInputs, uniquePattern, uniqueReplacement);
			}
		}
	}
	
	/**
	 * Replaces each occurrence of the specified string pattern with the
	 * specified replacement string. Only XML and String types are
	 * processed. Otherwise, the specified argument is returned.
	 *  
	 * @param value - An object containing text values which may require text
	 * replacement
	 * @param uniquePattern - the text string to be replaced
	 * @param uniqueReplacement - the text string to replace the pattern
	 * @return the updated Object is returned.
	 */
	private Object replaceNamePrefix(Object value, String uniquePattern,	String uniqueReplacement)
	{
		// Initialize the return object
		Object retval = value;
		// Null passes through as null; values other than String and IXml are returned unchanged.
		if (value == null)
		{
			retval = null;
		}
		// If the argument is a String type,
		else if (value instanceof String)
		{
			retval = StringUtil.replace((String)value, uniquePattern, uniqueReplacement);
		}
		// If the argument is an Xml type,
		else if (value instanceof IXml)
		{
			// Traverse the xml updating text
			IXml top = (IXml) value;
			String txt = top.getText();
			if (txt != null && txt.length() > 0)
			{
				top.setText(StringUtil.replace(txt, uniquePattern, uniqueReplacement));
			}

			// For each child element,
			for (IXml child = top.getFirstChildElement(); child != null;
				 child = child.getNextSiblingElement())
			{
				// The recursive result is ignored because children are changed in place; only
				// element children are visited, each having its own text replaced.
				replaceNamePrefix(child, uniquePattern, uniqueReplacement);
			}
		}

		return retval;
	}
	
	/**
	 * The specified BuilderInputs is examined and any profiled input value
	 * elements or attributes are modified to prune them down to a single
	 * value. The profiled attribute is removed. If profileSetID is specified
	 * (not <code>null</code>), only the input entries with an exact prefix
	 * matching profileSetID and the character ':' are modified.
	 * 
	 * @param builderInputs - the input values for a single builder call
	 * @param profileSetID - the optional profile set ID. If <code>null</code>,
	 * all profile entry names have the profile set name removed. If not
	 * <code>null</code>, only the designated profile entry names are cleaned. 
	 */
	private void removeProfiling(final XmlBuilderInputs builderInputs, String profileSetID)
	{
		// If builderInputs possess embedded profile.* or contains the profiled
		// attribute,
		if (builderInputs.hasProfiledValues())
		{
			// Precondition - the profileSetID string plus the ':' string for
			// comparison.
			if (profileSetID != null)
			{
				// Appending ':' makes the prefix test match the whole set name: "Orders" becomes
				// "Orders:", matching "Orders:color" but not "OrdersX:color". Only the local copy
				// changes.
				profileSetID += ':';
			}

			// For each input,
			Iterator<String> inputsIterator = builderInputs.getIterator();
			while (inputsIterator.hasNext())
			{
				String inputName = inputsIterator.next();
				IXml inputsXml = builderInputs.getBuilderInputNode(inputName);
				XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
				for (IXml node = tw.getCurrent(); node != null; node = tw.getNext())
				{
					// If all profile name prefixes are requested to be
					// removed, remove all profile.* attributes. In any case,
					// remove the profiled attribute.
					if (profileSetID == null)
					{
						// With no set ID, every profile and xmlProfile attribute is removed
						// whatever its set name; the profiled flag is cleared on the input's root
						// node, not the visited node.
						node.removeAttribute("profile");
						node.removeAttribute("xmlProfile");
						inputsXml.removeAttribute("profiled");
					}
					// If the current profile entry is delimited by prefix,
					else
					{
						// If the profile attribute matches the prefix, remove
						// the profile.* attribute and remove the profiled
						// attribute.
						String name = node.getAttribute("profile");
						// Only attributes naming this set are removed; the root's profiled flag is
						// cleared on the first match, even while nodes of other sets keep their
						// attributes.
						if (name != null && name.startsWith(profileSetID))
						{
							node.removeAttribute("profile");
							inputsXml.removeAttribute("profiled");
						}
						// If the xmlprofile attribute matches the prefix,
						// remove the xmlprofile attribute and remove the
						// profiled attribute.
						name = node.getAttribute("xmlProfile");
						if (name != null && name.startsWith(profileSetID))
						{
							node.removeAttribute("xmlProfile");
							inputsXml.removeAttribute("profiled");
						}					
					}
				}
			}
		}
	}
	
	/**
	 * Gets the SourceModel for processing
	 *  
	 * @param modelName - the name of the model
	 * @return a new instance of the SourceModel for this model name.
	 */
	private SourceModel getSourceModel(final String modelName)
	{
		final SourceModelManager modelManager = SourceModelManager.getManager();
		// A missing model is reported through the "ModelGenerator.0" message pattern, formatted
		// with the model name.
		if (!modelManager.modelExists(modelName))
		{
			String extStrPattern = Messages.getString("ModelGenerator.0"); //$NON-NLS-1$
			final String extStrMessage = StringUtil.printf(
						extStrPattern, modelName);
			throw new RuntimeException(extStrMessage);
		}
		SourceModel sourceModel = modelManager.load(modelName);
		// Processing happens on this clone, so the object returned by load is not altered by it.
		sourceModel = (SourceModel)sourceModel.clone();
		return sourceModel;
	}	

	/**
	 * Saves the processed SourceModel using the supplied name.
	 *  
	 * @param sourceModel - the SourceModel to be persisted
	 * @param modelName - the name for the model to be saved.
	 */
	private void saveSourceModel(final SourceModel sourceModel, final String modelName)
	{
		final SourceModelManager modelManager = SourceModelManager.getManager();
		try
		{
			modelManager.saveAs(sourceModel, modelName);
		}
		catch (IOException e)
		{
			// IOException is rethrown unchecked inside WrappedException, so callers need not
			// declare it.
			throw new WrappedException(e);
		}
	}	
	
	/**
	 * The ProfileDataProvider encapsulates a Map of input values as a
	 * ProfileData object.
	 * 
	 */
	public static class ProfileDataProvider implements ProfileData
	{
		private Map inputsValues = null;
		private String profileSetID = null;
	
		/**
		 * Constructor
		 * 
		 * @param inputsValues - a Map of input values for lookup
		 * @param profileSetID - the profile set ID for prefixing the profile
		 * names
		 */
		public ProfileDataProvider( final Map inputsValues, String profileSetID )
		{
			this.inputsValues = inputsValues;
			
			// A null set ID leaves the field null, and getInputName(entry, null) then returns the
			// entry unchanged.
			if (profileSetID != null)
				this.profileSetID = profileSetID + ':';
		}
	
		/**
		 * Gets the string for the profile entry name.
		 * 
		 * @param entryName - the profile entry name
		 * @return the String corresponding to the profile entry name is returned.
		 */
		public String getString( String entryName )
		{
			// Lookup order: exact name, then the name with the set prefix stripped, then the name
			// with spaces, dots and colons turned to '_'. For set "Orders" and entry "Orders:page
			// title": "Orders:page title", "page title", "Orders_page_title".
			Object inputValue = inputsValues.get(entryName);
			if (inputValue == null)
			{
				inputValue = inputsValues.get(getInputName(entryName, this.profileSetID));
			}
			if (inputValue == null)
			{
				inputValue = inputsValues.get(getInputName(entryName));
			}
			if (inputValue == null)
			{
				// A missing entry yields an empty string, whereas getXml yields null.
				return("");
			}

			if (inputValue instanceof String)
			{
				return((String)inputValue);
			}

			return inputValue.toString();
		}
	
		/**
		 * Gets the XML for the profile entry name.
		 * 
		 * @param entryName - the profile entry name
		 * @return the XML IXml interface corresponding to the profile entry name
		 * is returned.
		 */
		public IXml getXml( String entryName )
		{
			Object inputValue = inputsValues.get(entryName);
			if (inputValue == null)
			{
				inputValue = inputsValues.get(getInputName(entryName, this.profileSetID));
			}
			if (inputValue == null)
			{
				inputValue = inputsValues.get(getInputName(entryName));
			}
			if (inputValue == null)
			{
				return(null);
			}

			// Returns a copy so callers can edit the XML without touching the stored value; a
			// non-IXml value throws ClassCastException.
			return ((IXml)inputValue).cloneElement();
		}
	
		/**
		 * Gets the verbose list of explicit profiles.
		 * 
		 * @return An empty string is returned because profiling is not being used.
		 */
		public String getExplicitProfiles()
		{
			return("");
		}
	
		/**
		 * Returns the profile set entry name associated with the specified entry name
		 * 
		 * @param profileSetEntryName - the name of the data entry within a profile set
		 * @return the mapped data entry name is returned
		 */
		public String getMappedEntryName( String profileSetEntryName )
		{
			return(profileSetEntryName);
		}
	
		/**
		 * Gets the name of this profile data.
		 * 
		 * @return an empty string is returned.
		 */
		public String getName()
		{
			return("");
		}
	
		/**
		 * Gets the profile for the specified profile set.
		 * 
		 * @param profileSetName - the name of the profile set.
		 * @return <code>null</code> is always returned.
		 */
		public Profile getProfile( String profileSetName )
		{
			return(null);
		}
	
		/**
		 * Gets the unique identifier for this profile set.
		 * 
		 * @return an empty string is returned.
		 */
		public String getUniqueKey()
		{
			return("");
		}

	    protected String getInputName(String profileEntry)
	    {
	        // Each of ' ', '.' and ':' becomes '_', so "a b.c:d" gives "a_b_c_d"; distinct names
	        // can map to the same key.
	        String inputName = profileEntry.replace(' ', '_');
	        inputName = inputName.replace('.', '_');
	        inputName = inputName.replace(':', '_');
	        return(inputName);
	    }
	    
	    protected String getInputName(String profileEntry, String profileSetID)
	    {
	        String inputName = profileEntry;
	        if (profileSetID != null)
	        {
	        	// profileSetID already ends in ':', so only a whole leading set name is removed;
	        	// names without it are returned as given.
	        	if (profileEntry.startsWith(profileSetID))
	        	{
	        		inputName = profileEntry.substring(profileSetID.length());
	        	}
	        }
	        return(inputName);
	    }

		public String getVerboseProfileData()
		{
			return(getUniqueKey());
		}
	}
}
