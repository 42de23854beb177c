package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.util.Iterator;

/**
 * Walks the builder calls of a model, lets subclass hooks replace profiled input values, then
 * passes each call that was not disabled to processBuilderCall. With the default hooks nothing
 * changes.
 */
public class ProfiledInputEnumerator {


	public void process(final String modelName) throws Exception {
		// The calls come from a clone rather than the instance returned by load.
		final Iterator builderCalls = getBuilderCalls( modelName );
		while (builderCalls.hasNext()) {
			final BuilderCallInternal bc = (BuilderCallInternal) builderCalls.next();
			XmlBuilderInputs bi = (XmlBuilderInputs) bc.getBuilderInputs();
			bc.getBuilderDef();
			boolean skip = false;

			// Scanning stops at the first input that marks the call disabled, and such a call is
			// never processed.
			for (Iterator inputs = bi.getIterator();inputs.hasNext() && !skip; ) {
				String inputName = (String) inputs.next();
				skip = updateInputValue( inputName, bi );
			}
			if ( !skip ) {
				processBuilderCall( bc );
			}
		}
	}

	/**
	 * Visits every node under the input. The profile attribute is preferred, and xmlProfile is
	 * used only when profile is absent or empty.
	 */
	public boolean updateInputValue( String inputName, XmlBuilderInputs builderInputs ) {
		boolean skip = false;
		IXml inputsXml = builderInputs.getBuilderInputNode( inputName );
		XmlTreeWalker tw = new XmlTreeWalker( inputsXml );
		for (  IXml node = tw.getCurrent(); node != null; node = tw.getNext() ) {
			String profileEntry = node.getAttribute( "profile" );
			if ( profileEntry == null || profileEntry.length() == 0 ) {
				profileEntry = node.getAttribute( "xmlProfile" );
			}
			if ( profileEntry != null && profileEntry.length() > 0 ) {
				String builderInputName = getInputName( profileEntry, node ) ;
				Object inputValue = null;
				boolean doUpdate = updateInputValue( builderInputName, node );
				if (doUpdate ) {
					inputValue = getUpdatedInputValue( builderInputName, node );
				}
				// When no update is made, the value is "", so a call can be disabled only when a
				// hook supplies "false" or "Disable".
				if ( inputValue == null ) {
					inputValue="";
				}

				if (
					"BuilderCallEnabled".equals( inputName )
					&& (inputValue.equals( "false")
						|| inputValue.equals( "Disable" ))
					) {
					// Abort builder call if disabled
					return true;
				}
				
				if ( doUpdate ) {
					if ( inputValue instanceof String ) {
						node.setText( (String) inputValue );
					}
					else if ( inputValue instanceof IXml ) {
						// The new child is named after the outer input, not builderInputName.
						IXml copy = ((IXml) inputValue).cloneElement();
						node.addChildElement( inputName ).copyContent( copy );
					}
				}
			}
		}
		return skip;
	}
	
	/**
	 * For example, "set:My input.x" gives "My_input_x". A colon at index 0 is not stripped and
	 * stays in the name.
	 */
	protected String getInputName( String profileEntry, IXml node ) {
		// get the last segment of the profile entry
		int i = profileEntry.lastIndexOf( ':' );
		if ( i > 0 ) {
			profileEntry = profileEntry.substring( i + 1 );
		}
		

		// replace spaces with underscore
		String inputName = profileEntry.replace( ' ', '_' );

		// replace java dots with underscore
		inputName = inputName.replace( '.', '_');
		return inputName;
	}

	/**
	 * Return true if the input value should be updated.  If this function returns true,
	 * getUpdatedInputValue() will be called to get the new value
	 * @param builderInputName the name of the builder input.
	 * @param node the xml node to set the value on
	 * @return true if the input value should be updated.
	 */
	protected boolean updateInputValue( String builderInputName, IXml node ) {
		return false;
	}

	/**
	 * Get the updated value of the node
	 * @param builderInputName the name of the builder input.
	 * @param node the xml node to set the value on
	 * @return the new value.  A String becomes the node's text; for an IXml, its content is added under a new child element of the node.
	 */
	protected Object getUpdatedInputValue( String builderInputName, IXml node ) {
		return null;
	}

	protected void processBuilderCall( BuilderCall bc ) {
	}

	public static Iterator getBuilderCalls(final String modelName) throws IOException {
		SourceModelManager modelManager = SourceModelManager.getManager();

		// An unknown model fails with a runtime exception before anything is loaded.
		if ( ! modelManager.modelExists(modelName) ) {
			throw new WebAppRuntimeException( "Model not found: " + modelName );
		}

		SourceModel sourceModel = modelManager.load( modelName );
		sourceModel = (SourceModel) sourceModel.clone();
		return sourceModel.getBuilderCalls();
	}
}
