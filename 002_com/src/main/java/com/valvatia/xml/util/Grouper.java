package com.valvatia.xml.util;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Organizes the children of a node (typically an element named entities) according 
 * to a common child value.
 * 
 * The xml file could look like this:
 *     
 * <solution name='MyContacts'>
 *     <entities>
 *        <entity type='person' id='person_001'>
 *        	<name>Anna</name>
 *        	<myFriends>1</myFriends>
 *          ...
 *        </entity>	
 *        <entity type='person' id='person_002'>
 *        	<name>Ben</name>
 *        	<myFriends>1</myFriends>
 *          ...
 *        </entity>	
 *        <entity type='person' id='person_005'>
 *        	<name>Carl</name>
 *        	<myFriends>0</myFriends>
 *          ...
 *     </entities>
 * </solution>    
 * 
 * After grouping, according to the value of myFriends, it could become:
 * 
 * <solution name='MyContacts'>
 *     <entities>
 *        <myFriends=1>
 *        	<entity type='person' id='person_001'>
 *        		<name>Anna</name>
 *        	</entity>	
 *        	<entity type='person' id='person_002'>
 *        		<name>Ben</name>
 *        	</entity>
 *        </myFriends>	
 *        <myFriends=0>
 *        	<entity type='person' id='person_005'>
 *        		<name>Carl</name>
 *        	</entity>	
 *          ...
 *     </entities>
 * </solution>    
 * 
 * Note: in the current implementation, the elements are MOVED, that is, 
 * they do not remain in the original location. They also do not remain in document
 * order.
 * 
  */
public class Grouper {

	private LogCategory logger = LogCategory.getInstance("com.valvatia.xml.util.transform.Grouper");
	private boolean debug = logger.isDebugEnabled();  // cache for optimal debugging perf
	/**
	 * While createNew is false, result is source itself, so grouping changes the caller's
	 * document.
	 */
	private boolean createNew = false;

	/**
	 * Instantiate a Grouper, call its group method. 
	 * 
	 * @param source The entire xml document
	 * @param grouperClass The grouping class to use
	 * @param xpath Path to nodes to group
	 * @param nodeName Name of group node to create
	 * 
	 * @return The resulting grouped xml document
	 */
	public IXml group(IXml source, Class grouperClass, String xpath, String nodeName) 
		throws IllegalAccessException, InstantiationException {

		if (debug) {
			StringBuffer sb = new StringBuffer();
			sb.append("Grouper: on " + source);
			sb.append("\nPath: " + xpath);
			logger.debug(sb.toString());
		}

		// grouperClass needs an accessible no-arg constructor and must implement IGrouper;
		// otherwise newInstance or the cast fails.
		IGrouper grouper = (IGrouper) grouperClass.newInstance();

		IXml result = createNew ? source.cloneElement() : source;
		// The node list is taken before anything moves, so moving nodes during the loop does not
		// change what is iterated.
		List sourceNodes = XmlUtil.findElements(source, xpath);
		if (debug)
			logger.debug("list of source nodes:" + sourceNodes);
		
		Iterator iter = sourceNodes.iterator();
		while (iter.hasNext()) {
			IXml current = (IXml) iter.next();

			// get the value for the grouping node
			String text = grouper.getNodeText(current);

			IXml parent = current.getParentElement();
			// The node is detached first and then reattached under a group node of the same
			// parent, which is why document order is lost.
			parent.removeChildElement(current);

			// look for existing node with this value
			IXml exists = parent.findElement("[" + nodeName + "=" + text + "]");

			if (exists == null) {
				// create the grouping node with this value
				IXml newnode = parent.addChildWithText(nodeName, text);
				newnode.addChildElement(current);
			} else {
				// add as a child to the already existing sub node
				exists.addChildElement(current);
			}
		}
		
		if (debug)
			logger.debug("Grouper: RESULT:" + result);
		
		return result;
	}

}
