/*
 * Parses a SOAP envelope element into its optional Header, its Body and an encoding style,
 * rejecting anything that does not fit the shape the constructor enforces. The constructor checks
 * the namespace and child layout, builds Header and Body, then resolves the encoding style, which
 * needs the Body already built. The getters only return what the constructor stored, so an
 * instance never changes after construction.
 */
package com.valvatia.xml.soap;

import org.apache.soap.Constants;
import com.valvatia.util.StringUtil;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class Envelope
{
	private Header _header=null;
	private Body _body=null;
	private String _encodingStyle=null;
	/**
	 * Empty array passed to toArray only so the result comes back typed as Element[].
	 */
	private static final Element[] tmp=new Element[0];
	
	public Envelope(Element elem)
		throws SOAPException
	{
		if (elem.getNamespaceURI()==null || !elem.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV))
			throw new SOAPException("0",StringUtil.printf(Messages.getString("Envelope.1"),Constants.NS_URI_SOAP_ENV)); //$NON-NLS-1$ //$NON-NLS-2$
		List childList=elem.getChildren();
		if (childList==null)
		{
			throw new SOAPException("0",Messages.getString("Envelope.3")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (childList.isEmpty())
		{
			throw new SOAPException("0",Messages.getString("Envelope.5")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only one or two children are allowed; an envelope with Header, Body and one more element
		// has size 3 and is rejected.
		if (childList.size()>2)
		{
			throw new SOAPException("0",StringUtil.printf(Messages.getString("Envelope.7"),String.valueOf(childList.size()))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Element[] children=(Element[])childList.toArray(tmp);
		Element body=null;
		
		if (children[0].getName().equals(Constants.ELEM_HEADER))
		{
			if (children.length==1 || children[1] == null) // handle header only case
				throw new SOAPException("0",Messages.getString("Envelope.9")); //$NON-NLS-1$ //$NON-NLS-2$

			if (!children[1].getName().equals(Constants.ELEM_BODY))
				throw new SOAPException("0",StringUtil.printf(Messages.getString("Envelope.11"),Constants.ELEM_BODY,children[1].getName())); //$NON-NLS-1$ //$NON-NLS-2$
			_header=new Header(children[0]);
			body=children[1];
			_body=new Body(children[1]);
		}
		else if (children[0].getName().equals(Constants.ELEM_BODY))
		{
			body=children[0];
			_body=new Body(children[0]);
		}
		else
			throw new SOAPException("0",Messages.getString("Envelope.13")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Must run after _body is assigned, because the lookup reads _body.getPayload().
		_encodingStyle=determineEncodingStyle(elem,body);
	}
	
	/**
	 * The first encodingStyle found wins, checked on the envelope, then the body, then the
	 * payload; null if none carries it.
	 */
	private String determineEncodingStyle(Element envelope, Element body)
	{
		Namespace ns=Namespace.getNamespace(Constants.NS_URI_SOAP_ENV);
		
		// Only an attribute in the SOAP envelope namespace is found; an unqualified encodingStyle
		// is ignored.
		Attribute attribute=envelope.getAttribute(Constants.ATTR_ENCODING_STYLE,ns);
		if (attribute!=null)
			return attribute.getValue();
		
		attribute=body.getAttribute(Constants.ATTR_ENCODING_STYLE,ns);
		if (attribute!=null)
			return attribute.getValue();
		
		Element payload=_body.getPayload();
		if (payload!=null)
		{
			attribute=payload.getAttribute(Constants.ATTR_ENCODING_STYLE,ns);
			if (attribute!=null)
				return attribute.getValue();
		}
		
		return null;
	}
	
	public String getEncodingStyle()
	{
		return _encodingStyle;
	}

	public Header getHeader()
	{
		return _header;
	}

	public Body getBody()
	{
		return _body;
	}
}
