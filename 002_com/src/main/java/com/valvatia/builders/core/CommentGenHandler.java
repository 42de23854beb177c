package com.valvatia.builders.core;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenHandler;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * Generation handler to save off the "Comment" input field
 * as a child domain object of the first top-level element.
 * 
 */
public class CommentGenHandler implements GenHandler
{

	/**
	 * Type of the child domain object to save the comment field into.
	 */
	public final static String COMMENT = "Comment";
	/** The name of the BuilderData being used to show error messages. */
	public static final String ERROR_BUILDERDATAENTRYNAME = "ErrorMessage";

	/**
	 * Set in initialize. doBuilderCall uses genContext for every call and genContainer to find the
	 * root element.
	 */
	GenContext genContext = null;
	GenContainer genContainer = null;

	/**
	 * Initialize this GenHandler.
	 */
	@Override
	public void initialize(GenContext genContext, GenContainer genContainer, BuilderCall builderCall)
	{
		this.genContext = genContext;
		this.genContainer = genContainer;
	}

	/**
	 * Generate this builder.
	 * 
	 * This is deferred from the Construction phase to the PostConstruction phase, where at design time it
	 * records file dependencies and external model properties and saves off the "Comment" input field.
	 */
	@Override
	public void doBuilderCall(BuilderCall builderCall)
	{

		if (genContext.getGenerationPhase().equals("Construction"))
		{
			// post-construction (since we have to walk the entire container)
			genContext.deferBuilderCall("PostConstruction", builderCall);
			// All work below runs only in later phases, and only at design time.
			return;
		}

		BuilderInputs builderInputs = builderCall.getBuilderInputs();
		if (genContext.isDesignTime() && (builderInputs != null))
		{
			// Each child element names one file in its "File" text. Missing or empty names are
			// skipped.
			IXml dep = builderInputs.getXml("FileDependencies", null);
			if (dep != null)
			{
				dep = dep.getFirstChildElement();
				while (dep != null)
				{
					String filename = dep.getText("File");
					if ((filename != null) && (filename.length() != 0))
					{
						genContext.addDependency("File", filename);
					}
					dep = dep.getNextSiblingElement();
				}
			}

			// Specification of Externally Visible Properties
			// If we have anything specified in the PropertyName input, then
			// we should create a property entry. Otherwise, do nothing (hence, no else statement).
			String propName = builderInputs.getString("PropertyName", null);
			// Only a null name skips this step. An empty name is still registered, and a missing
			// value becomes "".
			if (propName != null)
			{
				String propValue = builderInputs.getString("PropertyValue", "");
				genContext.addExternalModelProperty(propName, propValue);

				// Use the property name as the default name.
				builderInputs.setString("DefaultName", propName);
			}

			// Show any error message from the builder data.
			String msg = builderCall.getBuilderDef().getBuilderDataString(ERROR_BUILDERDATAENTRYNAME);
			// Only a non-empty builder data entry is attached to the builder call as a message.
			if ((msg != null) && (msg.length() != 0))
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}

			String comment = builderInputs.getString("Comment", null);
			if (comment != null)
			{
				// If there is a comment, then fixup the builder call comment appropriately.
				builderInputs.setString("BuilderCallComment", comment);

				// Save off the comment field as a child domain object of the first
				// top-level element
				String name = builderInputs.getString("Name", Messages.getString("CommentGenHandler.0")); //$NON-NLS-1$ //$NON-NLS-2$

				// The comment is stored even if no top-level element exists, because
				// BuilderCallComment is already set.
				GenElement rootElement = genContainer.getRoot();

				Collection c = rootElement.getChildElements("*"); //$NON-NLS-1$
				if (c != null)
				{
					// get the first child element
					Iterator i = c.iterator();
					if (i.hasNext())
					{
						// add the comment to it
						GenElement topElement = (GenElement) i.next();

						// Stored under type COMMENT, named by the Name input or by a localized
						// default name.
						topElement.addChildDomainObject(COMMENT, name, builderCall, builderCall.getBuilderCallID(), comment);
					}
				}
			}
			else
			{
				// Fixup the builder call comment if it has some stale value.
				String cmt = builderInputs.getString("BuilderCallComment", null);
				// If we have a non-null comment, blank it.
				if ((cmt != null) && (cmt.length() > 0))
				{
					// Writes only when a stale non-empty value exists, leaving an unset input
					// untouched.
					builderInputs.setString("BuilderCallComment", ""); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Nothing to do on phase completion.
	 */
	@Override
	public void phaseComplete(String phaseName, boolean isLastPhase)
	{
	}

}
