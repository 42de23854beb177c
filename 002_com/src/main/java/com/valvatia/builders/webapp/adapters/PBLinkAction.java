package com.valvatia.builders.webapp.adapters;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.PageImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Defines a link to fire a Property Broker event.  Removes the 
 * child content of the parent or referencing tag and replaces
 * it with a link to the action.
 */
public class PBLinkAction extends PBAction {
	
	/**
	 * Chooses between the WPF7 and WPF6 ways of building the link; WPF7 is the default.
	 */
	private boolean preserveChildText = BSConfig.getPropertyBoolean("valvatia.propertyBroker.preserveText", true);
	
	/**
	 * controls whether the href link constructed for wiring
	 * contains a check for wire activity.
	 */
	private boolean disableActiveWireCheck = false;

	public PBLinkAction() {
	}
	
	/**
	 * Constructor	 
	 * @param disableActiveWireCheck: by default (i.e. using another constructor) "false", in which case we produce a check of active wire
	 */
	public PBLinkAction(boolean disableActiveWireCheck) {
		this.disableActiveWireCheck = disableActiveWireCheck;
	}	
	
	protected List outputs = null;
	/**
	 * Handed to the Link builder as its page location. handleControl later fills it with the
	 * control's former content.
	 */
	protected IXml linkTarget = XmlUtil.create("linkTarget");	
	
	protected void handleControl(Page page, IXml control) {
		addLinkToElement( control );
	}
	
	
	protected void handleConstruction() {
		// create the action
		outputs = addPropertyBrokerAction(true);
		
		// and the action name
		String actionName = getActionName();		
		
		// create an input mapping with the action name
		IXml inputMappings = XmlUtil.create("top");
		addMapping( inputMappings, "ACTION_NAME", actionName );
		
		// add the outputs
		addLinkParameters(inputMappings);
		
		// create a link
		addLink( actionName, inputMappings, linkTarget );			
	}	

	protected void addLinkParameters(IXml inputs) {
		Iterator iter = outputs.iterator();
		while ( iter.hasNext() ) {
			C2AInfo.ParameterInfo param = (C2AInfo.ParameterInfo)iter.next();
			String mapping = param.getValue();
			
			// only do this if we have a mapping
			if ( !COMPLEX_DATA.equals(mapping) ) {
				addMapping( inputs, param.getName(), mapping);
			}
		}
	}
	
	protected void addLink( String actionName, IXml inputMappings, IXml target  ) {
		// create an entity for the link end
		PageLocation loc = new PseudoPageLocation(target);				
		
		Link linkBuilder = new Link(builderCall, genContext);
		linkBuilder.setPageLocation(loc);
		linkBuilder.setActionType("link");
		linkBuilder.setAction(actionName);
		linkBuilder.setIsModelAction(true);
		linkBuilder.setName( actionName );

		linkBuilder.setInputMappings(inputMappings);
		
		linkBuilder.setEarlyArgumentEvaluation(true);
		linkBuilder.setPostActionBehavior("AlwaysReload");
		linkBuilder.invokeBuilder();
	}

	protected void addLinkToElement(IXml elem) {
		// if we have no outputs then return
		if ( outputs == null ) return;
		
		if(preserveChildText)
			addLinkToElementWPF7(elem);
		else
			addLinkToElementWPF6(elem);
	}
	
	
	/*
	 * Preserves text blocks in designer, <bsc:choose>, and <bsc:output> XML elements that
	 * are inside the element and puts them inside a new <a> element added to the page.
	 */
	protected void addLinkToElementWPF7(
			IXml elem) {
		// save off the copy of the contents
		IXml tmp = XmlUtil.create("tmp");
		// The contents are copied before removeChildren clears the element. In the wire-check
		// branch the copy is used twice: once inside the link and once as the original content.
		tmp.copyContent(elem);
		
		// remove the children
		elem.removeChildren();
		
		// add the link in
		if ( disableActiveWireCheck ) {
          // if disableActiveWireCheck then just do replace
          linkTarget.copyContent( tmp );
          elem.addChildElement( linkTarget );             		
		} else {
          elem.addCDATASection( getAreWiresActiveText() );
          linkTarget.copyContent( tmp );
          elem.addChildElement( linkTarget );             		
          elem.addCDATASection("\n<% }else{ %>\n");
  		  // copy the original element back
          elem.copyContent( tmp );
		  // The generated page output is: if wires are active, the link wrapping the content;
		  // otherwise the unchanged content.
		  elem.addCDATASection("\n<% } %>\n");
		}
		  
	}
	
	/*
	 * Copies the element's child list into the link.
	 */
	protected void addLinkToElementWPF6(
			IXml elem) {			
		
		// save off the original contents
		List content = elem.getChildren();
		
		// clear out the children
		elem.removeChildren();
		
		
		
		// add the link in
		if ( disableActiveWireCheck ) {
          // if disableActiveWireCheck then just do replace
          addChildElements(linkTarget, content);
          elem.addChildElement( linkTarget );              
		} else {
          elem.addCDATASection( getAreWiresActiveText() );
          addChildElements(linkTarget, content);
          elem.addChildElement( linkTarget );              
          elem.addCDATASection("\n<% }else{ %>\n");
  		  // copy the original element back
  		  addChildElements(elem, content);
		  elem.addCDATASection("\n<% } %>\n");
		}
		  
	}

	private String getAreWiresActiveText() {
		// With outputs a and b this produces <% if(...areWiresActive(request, new String[]
		// {"a","b"})){ %>. With exactly one output it passes the single quoted name.
		StringBuffer sb = new StringBuffer("<% if(com.valvatia.methods.adapters.events.PropertyBrokerManager.areWiresActive(request, ");
		
		Iterator iter = outputs.iterator();
		if ( outputs.size() != 1 ) {
		  sb.append( "new String[] {" );

		  while ( iter.hasNext() ) {
			C2AInfo.ParameterInfo param = (C2AInfo.ParameterInfo)iter.next();		
			sb.append( "\"" );
			sb.append( getAreWiresActiveName(param) );
			sb.append( "\"" );
			
			// add comma if it needs to be added
			if ( iter.hasNext() ) {
				sb.append( "," );
			}
		  }
          
		  sb.append( "}" );
		}
		else if ( iter.hasNext() ) {
			C2AInfo.ParameterInfo param = (C2AInfo.ParameterInfo)iter.next();		
			sb.append( "\"" );
			sb.append( getAreWiresActiveName(param) );
			sb.append( "\"" );			
		}
		
		sb.append( ")){ %>\n" );
		
		return sb.toString();
	}
	
	/**
	 * Overridable name used in the wire-activity check; by default it is the output name.
	 */
	protected String getAreWiresActiveName(C2AInfo.ParameterInfo param) {
		return param.getName();
	}
	
	protected void addMapping( IXml inputMappings, String name, String mapping ) {
		IXml mappingElem = inputMappings.addChildElement( "InputMapping" );
		// The name passes through makeJavaName so it matches the argument name on the generated
		// method.
		mappingElem.addChildWithText( "Name",  makeJavaName(name));
		mappingElem.addChildWithText( "Value", mapping );
	}
	
	
	
	
	
	private void addChildElements(IXml target, List content) {
		Iterator iter = content.iterator();
		while ( iter.hasNext() ) {
			IXml child = (IXml)iter.next();
			target.addChildElement(child.cloneElement());
		}
	}



	/**
	 * Defines a pseudo page location for the link entity to ensure that
	 * the link is added to the right entity.
	 */
	public static class PseudoPageLocation implements PageLocation {
		
		/**
		 * Always holds exactly one entry: the link target on a page that exists only for this
		 * location.
		 */
		private List locations = new ArrayList();
		
		public PseudoPageLocation(IXml target) {
			// create a pseudo page
			Page page = new PageImpl("PseudoPage");
			
			// and add an entry
			PageLocationEntry loc = new PageLocationEntry(page, target);
			locations.add( loc );
		}

		/* (non-Javadoc)
		 * @see com.valvatia.builders.webapp.pagelocation.PageLocation#getLocations()
		 */
		public Collection getLocations() {
			return locations;
		}

		/* (non-Javadoc)
		 * @see com.valvatia.builders.webapp.pagelocation.PageLocation#getPages()
		 */
		public Collection getPages() {
			// No real pages are involved; only the entry in getLocations is used.
			return Collections.EMPTY_LIST;
		}		
	}
}
