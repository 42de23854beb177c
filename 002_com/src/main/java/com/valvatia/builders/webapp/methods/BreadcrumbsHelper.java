package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class BreadcrumbsHelper extends BuilderHelper
{

	public void selectPageOrAction(WebAppAccess waa, String level) {

		//Get the xml stored in the breadcrumbs
		
		IXml reference = (IXml)getProperty(waa, "Breadcrumbs");
		
		//Get the PageDisplayMode and ActionToCall properties using the above reference

		try {
			// level is placed into the path unquoted.
			IXml xml = reference.findElement("top/Breadcrumb[Level="+level+"]/PageDisplayMode");
			String mode = xml.getText();
			//Based on the PageDisplayMode call the appropriate action or process page
			if(mode.equals("CallAnAction")) {
				xml = reference.findElement("top/Breadcrumb[Level="+level+"]/ActionToCall");
				String action = xml.getText();
				// The action actually called is the one resolved under "<level>Action" through the
				// reference resolver.
				action = (String)getIndirectValue(waa, level+"Action");
				int indexOfOpeningBrace = action.indexOf("(");
				int indexOfClosingBrace = action.indexOf(")");
				if(indexOfOpeningBrace != -1) {
					
					// Example: "doIt(a,b)" calls "doIt" with the string arguments "a" and "b".
					// "doIt()" yields no arguments.
					String actionParameters = action.substring(indexOfOpeningBrace+1,indexOfClosingBrace);
					StringTokenizer tokenizer = new StringTokenizer(actionParameters,",");
					
					ArrayList tokens = new ArrayList();
					
					while(tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						tokens.add(token);
					}
					
					Object[] actionArguments = tokens.toArray();
					action = action.substring(0, indexOfOpeningBrace);
					waa.callMethod(action,actionArguments);
				}
				else {
					waa.callMethod(action);
				}
			}
			else {
				// Any mode other than "CallAnAction" treats level as a page name.
				waa.processPage(level);
			}
			
		}

		catch (Exception e) {
			// Failures, including missing elements, are printed rather than thrown.
			e.printStackTrace();
		}
	}
	
	/**
	 * This method calls the util LJO's callReferenceResolver with the text of the reference
	 * followed by "Text". Say for example the reference is PathContentHierarchy, this method
	 * resolves the value PathContentHierarchyText.
	 * 
	 * @param waa
	 * @param reference the node whose text names the reference to resolve
	 */
	public String getIndirectValueForReference(WebAppAccess waa, IXml reference)
	{
		return (String)getIndirectValue(waa, reference.getText()+"Text");
	}

}
