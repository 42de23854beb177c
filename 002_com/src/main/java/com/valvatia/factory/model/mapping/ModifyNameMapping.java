package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.mapping.Mapping;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * ModifyNameMapping
 * 
 * This is how a regular expression based name replacement looks in XML
 * <ModifyName pattern="([^.]*\.)([^.]*)\." replacement="$1stub1.stub2." />
 * Given the name "xyz.abc.def.jkl", the XML above will result in a mapping
 * rule, which transforms the above name to "xyz.stub1.stub2.def.jkl".
 */
public class ModifyNameMapping implements Mapping
{
	public static final String PATTERN_ATTRIBUTE = "pattern";
	protected String pattern;
	public static final String REPLACEMENT_ATTRIBUTE = "replacement";
	protected String replacement;
	protected Pattern expr;

	/**
	 * Constructor for the ModifyNameMapping object
	 * 
	 * @param definitionNode
	 *            the XML element defining this mapping
	 * @exception PatternSyntaxException
	 *                if the pattern is not a valid regular expression
	 */
	public ModifyNameMapping( IXml definitionNode )
	    throws PatternSyntaxException
	{
		pattern = definitionNode.getAttribute( PATTERN_ATTRIBUTE );
		replacement = definitionNode.getAttribute( REPLACEMENT_ATTRIBUTE );
		// Compiled once, so an invalid pattern fails while the mapping file is loaded, not on each
		// lookup.
		expr = Pattern.compile( pattern );
	}

	/**
	 * Returns a replacement service name for the existing service name
	 * 
	 * @param existingServiceName
	 *            the service name to modify
	 * @return The mapped service name
	 */
	public String performMapping( String existingServiceName )
	{
		// Only the first match is replaced, and $n in the replacement refers to groups of the
		// pattern. A name the pattern does not match comes back unchanged.
		return expr.matcher( existingServiceName ).replaceFirst( replacement );
	}

}
