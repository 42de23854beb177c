/*
 * Builds the JSP expression text that produces an action URL, choosing the JSPSupport call from
 * builder inputs and WebApp settings, and splices argument arrays into such expressions. setWebApp
 * and setBuilderInputs must both be called before buildActionURL, which reads both. A
 * PageContentInserter stored on the WebApp takes over URL building entirely.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.PageContentInserter;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.Map;

public class WebAppRuntimeActionPlatformSupport implements ActionPlatformSupport
{
	private BuilderInputs builderInputs;
	private WebApp webApp;

	public void setWebApp(WebApp webApp)
	{
		this.webApp = webApp;
	}

	public void setBuilderInputs(BuilderInputs builderInputs)
	{
		this.builderInputs = builderInputs;
	}

	/**
	 * Checks run in a fixed order and the first match returns: null name, inserter, Standalone,
	 * BreakContainment, partial refresh, AlwaysReload, RenderOuterPage, then the plain action URL.
	 */
	public String buildActionURL(String actionName)
	{
		if( actionName == null )
			return "";
		
		PageContentInserter pageContentInserter = (PageContentInserter)webApp.getProperty("valvatia.PageContentInserter");
		if (pageContentInserter != null)
			return pageContentInserter.buildActionURL(builderInputs, actionName);

		// Only the first matching prefix is removed, for example "PageAction.submit" becomes
		// "submit".
		final String[] prefixes = new String[] {"PageAction.", "MethodAction.", "TriggerAction."};
		for (int i = 0; i < prefixes.length; i++)
		{
			if ( actionName.startsWith( prefixes[i] ))
			{
				actionName = actionName.substring( prefixes[i].length() );
				break;
			}
		}
			
		actionName = BaseWebAppControlBuilder.getJavaFromJSP( actionName );

		// The keep-page edit drops the first character with substring(1), so it expects the
		// converted name to begin with a quote, for example "\"submit\"" becomes
		// "\"keep_page:submit\"".
		boolean keepCurrentPage = builderInputs.getBoolean( "KeepCurrentPage", false );
		if( keepCurrentPage )
		{
			// Generated calls do not get the keep-page prefix
			if (!actionName.startsWith("\"_gen_call"))
				actionName = StringUtil.strcat( "\"", "keep_page:", actionName.substring( 1 ) );
		}

		String postActionBehavior = builderInputs.getString("PostActionBehavior", null);
		boolean standalone = (postActionBehavior != null && "Standalone".equals(postActionBehavior));
		if (standalone)
			return StringUtil.strcat( "<%= JSPSupport.getActionURL(webAppAccess, webAppAccess.getBackchannelURLMapper(false), ", actionName, ") %>" );

		boolean noContain = builderInputs.getBoolean( "BreakContainment", false );
		if( noContain )
			return StringUtil.strcat( "<%= JSPSupport.getUncontainedActionURL(webAppAccess, ", actionName, ") %>" );

		boolean alwaysReload = "AlwaysReload".equals(postActionBehavior);
		// Partial refresh needs AJAX enabled, no AlwaysReload, and either smart refresh or one of
		// the RefreshLocation, ReplaceElement or EvalJavaScript behaviors.
		boolean partialPageRefresh = AJAX.isEnabled(webApp) && !alwaysReload &&
			(AJAX.useSmartRefresh(webApp, builderInputs)
				|| postActionBehavior != null && (postActionBehavior.equals("RefreshLocation") 
					|| postActionBehavior.equals("ReplaceElement") || postActionBehavior.equals("EvalJavaScript")));
		boolean contain = builderInputs.getBoolean( "RenderOuterPage", false );
		if (partialPageRefresh)
		{
			// Since && binds tighter than ||, this is true for RefreshLocation or whenever smart
			// refresh is used.
			boolean isRefreshLocation = postActionBehavior!=null && "RefreshLocation".equals(postActionBehavior) ||
				AJAX.useSmartRefresh(webApp, builderInputs);
			// The outer page is reloaded only when RenderOuterPage is set and the refresh-location
			// mapper is chosen.
			String reloadOuterPage = Boolean.toString( contain && isRefreshLocation );
			String getMapper = isRefreshLocation ? "getPartialPageRefreshURLMapper" : "getBackchannelURLMapper";
			getMapper = StringUtil.strcat( "webAppAccess.", getMapper, "(", reloadOuterPage, ")" );
			// Smart refresh adds an extra literal false argument before the action name.
			if (AJAX.useSmartRefresh(webApp, builderInputs)){
				return StringUtil.strcat( "<%= JSPSupport.getActionURL(webAppAccess, ", getMapper, ", false, ", actionName, ") %>" );
			} else return StringUtil.strcat( "<%= JSPSupport.getActionURL(webAppAccess, ", getMapper, ", ", actionName, ") %>" );
		}

		if (alwaysReload)
			return StringUtil.strcat( "<%= JSPSupport.getActionURL(webAppAccess, JSPSupport.getBaseURLMapper(webAppAccess), ", actionName, ") %>" );

		if( contain )
		{
			boolean preservePage = builderInputs.getBoolean( "PreservePage", false );
			if( preservePage )
				return StringUtil.strcat( "<%= JSPSupport.getPagePreservingContainedActionURL(webAppAccess, ", actionName, ") %>" );
			else
				return StringUtil.strcat( "<%= JSPSupport.getContainedActionURL(webAppAccess, ", actionName, ") %>" );
		}

		return StringUtil.strcat( "<%= JSPSupport.getActionURL(webAppAccess, ", actionName, ") %>" );
	}


	/**
	 * Each entry becomes a name and value pair in a String array; values starting with "<%="
	 * become Java expressions, others are quoted, and null becomes an empty string. For example
	 * {id: "7"} turns "<%= JSPSupport.getActionURL(webAppAccess, \"x\") %>" into "<%=
	 * JSPSupport.getActionURL(webAppAccess, \"x\",  new String[] { \"id\", \"7\"}) %>". Pairs
	 * follow the map's iteration order.
	 */
	public String addArgumentsToURL(String actionURL, Map arguments)
	{
		// If there are no arguments, leave the URL unchanged
		Iterator keys = arguments.keySet().iterator();
		if( !keys.hasNext() )
			return actionURL;

		String args =   " new String[] { ";
		while( keys.hasNext() )
		{
			String name = (String)keys.next();
			String value = (String)arguments.get( name );
			if( value == null )
				value = "";
			if( value.startsWith( "<%=" ) )
				value = BaseWebAppControlBuilder.getJavaFromJSP( value );
			else
				value = StringUtil.strcat( "\"", value, "\"" );

			args = StringUtil.strcat( args, "\"", name, "\", ", value );
			if( keys.hasNext() )
				args = StringUtil.strcat( args, ", " );
		}
		args = StringUtil.strcat( args, "}" );

		// The arguments must be inserted before the final close parenthesis,
		// keeping everything before and after it.
		int closeParen;
		// The array is inserted just before the last close parenthesis so it becomes the call's
		// final argument.
		closeParen = actionURL.lastIndexOf( ')' );
		String head = actionURL.substring( 0, closeParen );
		String tail = actionURL.substring( closeParen );

		return StringUtil.strcat( head, ", ", args, tail );
	}

	/**
	 * The form locator is an expression for the current web app instance ID.
	 */
	public String getFormLocatorName()
	{
		return "<%= webAppAccess.getInstanceID() %>";
	}

}
