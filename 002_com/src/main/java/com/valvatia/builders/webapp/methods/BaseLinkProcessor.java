package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * <p>This class acts as a base class for transforming certain attributes of
 * DOM elements</p>
 * 
 * <p>The subclass can and should override the protected transform
 * methods to control which nodes it is interested in. The default implementation
 * considers the following elements and
 * attributes:
 * <ul>
 * <li>FORM element's action attribute</li>
 * <li>A element's href attribute</li>
 * <li>AREA element's href attribute</li>
 * <li>FRAME element's src attribute</li>
 * </ul>
 * </p>
 */
public class BaseLinkProcessor implements LinkProcessor
{

  /**
	 * Constructs a Base Link Processor that uses itself as the link processor.
	 */
	public BaseLinkProcessor() 
  {
    // With itself as the processor, links go through this class's processLink, so a subclass only
    // has to override processLink to rewrite them.
    setLinkProcessor(this);
	}
	
	/**
	 * Hands link rewriting to lp. A null lp makes every attribute transform return false, which
	 * stops the walk at the first matching element.
	 */
	public BaseLinkProcessor(LinkProcessor lp)
  {
    setLinkProcessor(lp);
	}

  /**
   * Set the link processor
   */
  public void setLinkProcessor(LinkProcessor lp)
  {
    processor = lp;
  }

  /**
   * Gets the link processor.
   * @return the link processor
   */
  public LinkProcessor getLinkProcessor()
  {
    return processor;
  }
		
	/**
	 * Do-nothing implementation; returns the link unchanged.
	 */
	public String processLink(String link) throws java.lang.Exception 
  {
		return link;
	}
	
	/**
	 * Transforms the node according to its element name and, if the
   * matching transform method returns <code>true</code>, recurses into
   * its child elements.
	 * 
	 * @param node the IXml node to transform
	 */
	public void transformNode(IXml node) throws Exception 
	{
    String name = node.getName();
    boolean ok = true;
    
    // Element names are matched ignoring case, so "a" and "A" both match. Any other element is
    // left unchanged, but its children are still visited.
    if ("A".equalsIgnoreCase(name))
      ok = transformA(node);
    else if ("AREA".equalsIgnoreCase(name))
      ok = transformAREA(node);
    else if ("FORM".equalsIgnoreCase(name))
      ok = transformFORM(node);
    else if ("INPUT".equalsIgnoreCase(name))
      ok = transformINPUT(node);
    else if ("TEXTAREA".equalsIgnoreCase(name))
      ok = transformTEXTAREA(node);
    else if ("SELECT".equalsIgnoreCase(name))
      ok = transformSELECT(node);
    else if ("FRAMESET".equalsIgnoreCase(name))
      ok = transformFRAMESET(node);
    else if ("FRAME".equalsIgnoreCase(name))
      ok = transformFRAME(node);
    
    // A transform that returns false skips this element's whole subtree.
    if (!ok)
      return;

    // recurses down to the leaf nodes
    for (IXml x = node.getFirstChildElement(); x != null; x = x.getNextSiblingElement())
      transformNode(x);
  }
	
	/**
	 * Invoked for <code>A</code> elements. 
	 * The default implementation checks and transforms 
	 * the <code>href</code> attribute if the attribute exists.
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformA(IXml node) throws Exception 
  {
		return transformAttribute(node, "href");
	}
	
	/**
	 * Invoked for <code>AREA</code> elements. 
	 * Simply calls transformA.
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformAREA(IXml node) throws Exception 
  {
    // AREA reuses A's handling, so overriding transformA also changes AREA.
    return transformA(node);
	}
	
	
	
	/**
	 * Invoked for <code>FORM</code> elements. 
	 * The default implementation
	 * checks and transform the <code>action</code> attribute
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformFORM(IXml node) throws Exception 
  {
		return transformAttribute(node, "action");
	}
	
	/**
	 * Invoked for <code>INPUT</code> elements. 
	 * The default implementation does nothing.
	 * @param node the node to transform
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformINPUT(IXml node) 
  {
		return true;
	}
	
	/**
	 * Invoked for <code>SELECT</code> elements. 
	 * The default implementation does nothing.
	 * @param node the node to transform
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformSELECT(IXml node)
  {
		// SELECT is routed through transformINPUT, so one override covers INPUT, SELECT and
		// TEXTAREA.
		return transformINPUT(node);
	}
	
	/**
	 * Invoked for <code>TEXTAREA</code> elements. 
	 * The default implementation does nothing.
	 * @param node the node to transform
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformTEXTAREA(IXml node) 
  {
		// Same routing as SELECT.
		return transformINPUT(node);
	}

	/**
	 * Invoked for <code>FRAMESET</code> elements. 
	 * The default implementation does nothing.
	 * @param node the node to transform
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformFRAMESET(IXml node) 
  {
		return true;
	}
	
	/**
	 * Invoked for <code>FRAME</code> elements. 
	 * The default implementation transforms the <code>src</code> 
   * attribute if necessary
	 * @return <code>true</code> so that the processor will continue with child nodes.
	 */
	protected boolean transformFRAME(IXml n) throws Exception
  {
		return transformAttribute(n, "src");
	}

	/**
	 * Generic handler for transforming attributes of an IXml
	 * node. Exceptions from the link processor are propagated.
	 * @param node the node to change, usually some form of anchor tag, but occasionally various others.
   * @param key attribute name.
	 * @return <code>false</code> if no link processor is set, otherwise <code>true</code>
	 * so that the processor will continue with child nodes.
	 */
	protected boolean transformAttribute(IXml node, String key) throws Exception
  {
    // With no processor, nothing can be rewritten and descent below this element stops.
    if (processor == null)
      return false;
      
		String h = node.getAttribute(key);          
    
    // don't change if there isn't an existing value, and 
    // don't process JAVASCRIPT
    if (h == null || h.length() == 0 || h.toLowerCase().startsWith("javascript:"))
      return true;
    
    // Missing, empty and "javascript:" values (in any case, e.g. "JavaScript:void(0)") never reach
    // here. The processor's result replaces the attribute exactly as returned.
    String newval = processor.processLink(h);
    node.setAttribute(key, newval);
    return true;
  }
  private LinkProcessor processor;
}
