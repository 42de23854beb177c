package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.AccessibilityBuilder;
import com.valvatia.builders.webapp.api.Accessibility;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.Map;

/**
		This class maintains the list of issues found in the pages while processing.
		The list is written out to the error xml document after processing is complete.
	*/
	public class AccessibilityTool
	{
	/**
	 * Callback interface.  Can be used with tool attribute to allow
	 * the tool user to execute accessibility testing strategies of their
	 * own at designated points in the tool processing.
	 */
		public interface AccessibilityPageTester
		{
			/**
				This callback is executed after parsing an html page into XML, but before
				it is saved back to disk.
			*/

			public void testPage(AccessibilityTool atool, IXml page);

		}

		/**
		This callback can be used as a "template" for adding new checks
		to the accessibility checking page.
*/

		public interface AccessibilityNodeTester
		{

			public void testNode(AccessibilityTool atool, IXml node);
		}
	
		public static final String PAGE_TESTER_KEY = "com.valvatia.Accessibility.PageTester";
		public static final String NODE_TESTER_KEY = "com.valvatia.Accessibility.NodeTester";
		
		/**
		 * Shared with the caller and filled in place. The key is the page name, then "_$_", then
		 * the node key, then the uniquifier.
		 */
		Map < String,IXml > errors;
		IXml issues;
		int anonCount;
		String pageName;
	
		public AccessibilityTool(Map < String,IXml > errors, IXml issues, int highestUsedAnon)
		{
			this.errors = errors;
			this.issues = issues;
			// Generated AnonymousTag_ numbers start one past the highest already used, so they do
			// not collide with existing names.
			anonCount = highestUsedAnon+1;
		}
		
		public String getPageName()
		{
			return pageName;
		}
		
		public void setPageName(String pageName)
		{
			this.pageName = pageName;
		}

		public void addError(IXml node, String issueText, String data, String attributeName, String attributeValue, 
			String uniquifier)
		{
			String name = AccessibilityBuilder.getNameAttr(node);
			// A previously generated name is dropped, so the node gets a fresh name and is keyed
			// by its XPath instead.
			if (name != null && name.startsWith("AnonymousTag_"))
				name = null;
			String key = name;
			
			IXml error=null;

			String xPath = null;
			if (name == null)
			{
				name = "AnonymousTag_"+Integer.toString(anonCount++);
				node.setAttribute("name", name);
				xPath = constructXPath(node);
				key = xPath;
		}

		// For example, page "home", key "btn1" and uniquifier "alt" give "home_$_btn1alt".
		String combinedStr = StringUtil.strcat(pageName,"_$_",key,uniquifier);
		error = errors.get(combinedStr);
		if(error == null)
		{
			error = XmlUtil.create("Row");
			errors.put(combinedStr, error);

			issues.addChildElement(error);
		}
		
		// See if we need to flip state from doesnt need fixing to needing fixing.
		String fixState = error.getText("FixState");
		// A row marked Ignore keeps all its old fields. Any other row is overwritten with the
		// latest issue.
		if(!"Ignore".equalsIgnoreCase(fixState))
		{
			error.setText("FixState","NeedsFixing");
			error.setText("Issue", issueText);
			error.setText("Data", data);
			error.setText("Page",pageName);
			error.setText("Location",name);
			error.setText("Attribute", attributeName);
			error.setText("Value", attributeValue);
			error.setText("XPath", xPath);
			error.setText("Uniquifier", uniquifier);
		}
	}
	
	private static String constructXPath(IXml node)
	{
		String rv=null;
		if (node == null) return rv;
		String name = node.getName();
		// Recursion stops at a "contents" element (matched ignoring case), which is left out of
		// the path.
		if (name.equalsIgnoreCase("contents")) return rv;
		
		int idx = 0;
		IXml p = node.getParentElement();
		for(IXml t=p.getFirstChildElement();t != node; t=t.getNextSiblingElement())
		{
			// This counts earlier siblings with the same name, so the first gets no index and the
			// third <td> becomes td[2].
			if (name.equalsIgnoreCase(t.getName()))
				idx++;
		}

		String countStr = (idx == 0)? null : StringUtil.strcat("[",Integer.toString(idx),"]");
		
		String rv2 = constructXPath(p);
		if (rv2 != null)
		{
			rv = StringUtil.strcat(rv2,"/",name,countStr);
		}
		else rv = StringUtil.strcat(name,countStr);
		return rv;
	}
		
		public interface Constants extends Accessibility.BuilderStaticValues
		{
		}
		
	}
