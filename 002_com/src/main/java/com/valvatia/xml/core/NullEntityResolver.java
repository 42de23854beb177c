package com.valvatia.xml.core;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Class implementing a null <code>EntityResolver</code>.
 * If the methods of this entity resolver are invoked by
 * a parser, the entity resolver returns a zero-byte data
 * stream.
 *
 */

public class NullEntityResolver
	implements EntityResolver
{
	static final byte[] emptyBytes = "".getBytes();
	
	/**
	 * Implementation of the <code>EntityResolver</code> interface.
	 * Always returns a zero-byte data stream.
	 *
	 * @param   publicId the public identifier for the entity
	 * @param   systemId the system identifier for the entity
	 */
	 public InputSource resolveEntity(String publicId, String systemId) {	
		// A new stream over the shared empty array is returned for every call, so the parser reads
		// every external entity as empty content whatever its identifiers.
		return new InputSource(new ByteArrayInputStream(emptyBytes));
	}	
}
