package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.FundamentalURLMapper;
import com.valvatia.webapp.util.StandaloneURLMapper;
import com.valvatia.webapp.util.URLExtendedItems;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMapperChain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
	
 <p> The usual sequence of method calls during region rendering is:<br/>
 <ol>
 <li>{@link #initialize}</li>
 <li>{@link #setURLMapper}</li>
 <li>getAndPopulateRegion</li>
 <li>{@link #restoreURLMapper}</li>
 <li>{@link #getPostScript}</li>
 </ol>
 
*/
public class AsyncClientLoaderHelper
{
	public static final String URL_CHAR_ENCODING = "UTF-8"; //$NON-NLS-1$
	public static final String SCRIPT_TEMPLATE = "script_templates" + File.separator + "async_loader.jst"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The instance ID alone is the prefix for JavaScript names, both in the template and in the
	 * links.
	 */
	private String uniqifier;
	private String loadingMessageMethod;
	private String scriptTemplate;
	/**
	 * Action URLs collected while rendering, each stored once. The index is the suffix of the
	 * variable name, and getScript clears the list.
	 */
	private List actionURLs = new ArrayList();

	public void initialize(WebAppAccess webAppAccess, String name, String loadingMessageMethod)
	{
		this.loadingMessageMethod = loadingMessageMethod;
		uniqifier = webAppAccess.getInstanceID();

		// Read the script template from the home directory.

		try
		{
			// The template is read again on every initialize call. Any I/O failure is rethrown
			// wrapped, so initialize fails.
			String rootDirName = BSConfig.getHomedirCanonical();
			File scriptTemplateFile = new File(rootDirName + File.separator + SCRIPT_TEMPLATE);
			FileInputStream fis = new FileInputStream(scriptTemplateFile);
			InputStreamReader isr = new InputStreamReader(fis, URL_CHAR_ENCODING);
			BufferedReader br = new BufferedReader(isr);

			// The capacity comes from the file's byte length. readLine drops line terminators, so
			// each line ends with '\n' in the result.
			StringBuffer buf = new StringBuffer((int)scriptTemplateFile.length());
			String line;

			while ( (line = br.readLine()) != null )
			{
				buf.append(line);
				buf.append('\n');
			}

			br.close();
			scriptTemplate = buf.toString();
		}
		catch (Exception e)
		{
			throw new WrappedException(e);
		}

	}


	/*
	 * Build the loader script from the template, filling in the name,
	 * the loading message and the URL to load into the IFRAME.
	 */
	public String getScript(WebAppAccess webAppAccess)
	{
		// The template placeholders are $NAME$, $LOADING$ and $IFRAME_URL$.
		String script = StringUtil.replace(scriptTemplate, "$NAME$", getUniquifier());
		script = StringUtil.replace(script, "$LOADING$", getLoadingMessage(webAppAccess));

		// A fresh StandaloneURLMapper keeps the IFrame URL a plain page URL, not a link through
		// the JavaScript mapper on the request.
		URLMapper mapper = new StandaloneURLMapper();
		mapper.setRequest(webAppAccess.getHttpServletRequest());
		String url = mapper.getURL(webAppAccess.getModelName(), webAppAccess.getCurrentPage());
		url = webAppAccess.getDefaultURLMapper().addQueryParameter(url, ".bst_render", "true");	//$NON-NLS-1$ //$NON-NLS-2$

		// getScript clears the collected URLs, so it must run before the region renders. Otherwise
		// getPostScript defines no variables.
		script = StringUtil.replace(script, "$IFRAME_URL$", url);

		// Clear the URLs from the last time through;
		actionURLs.clear();

		return script;
	}

	private String getLoadingMessage(WebAppAccess webAppAccess)
	{
		// The method's result is cast to String, so any other return type raises
		// ClassCastException.
		return (String)webAppAccess.callMethod(loadingMessageMethod);
	}


	/*
	 * Get the script to be added after the injected region HTML.
	 * This is to define JavaScript URL variables in the parent
	 * window, for use by injected onclick scripts.
	 */
	public String getPostScript(WebAppAccess webAppAccess)
	{
		String scpt = "if (parent) {";
		for ( int i = 0; i < actionURLs.size(); i ++ )
		{
			// The index i must match the index that JavaScriptURLMapper.getURL gave out.
			scpt += "parent." + getUniquifier() + "URLs" + i + " = '" + actionURLs.get(i) + "';\n";
		}
		scpt += "}";

		return scpt;
	}


	/*
	 * Hook in a URLMapper that generates JavaScript substitute URLs for all of the
	 * actions in the region.
	 */
	public void setURLMapper(WebAppAccess webAppAccess)
	{
		// There is no enabled check here, so the mapper is always installed.
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		JavaScriptURLMapper mapper = new JavaScriptURLMapper();
		mapper.setRequest(request);
		URLMapper prevMapper = (URLMapper)request.getAttribute("valvatia.URLMapper");
		request.setAttribute("valvatia.URLMapper", mapper);
		if ( prevMapper != null )
		{
			mapper.setPreviousURLMapper(prevMapper);
		}
	}

	/*
	 * Restore the URL mapper that was in place before the region
	 * method was called.
	 */
	public void restoreURLMapper(WebAppAccess webAppAccess)
	{
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		// setURLMapper must have run earlier in the same request, or this cast fails.
		JavaScriptURLMapper current = (JavaScriptURLMapper)request.getAttribute("valvatia.URLMapper");
		URLMapper prevMapper = current.getPreviousURLMapper();
		if ( prevMapper != null )
		{
			request.setAttribute("valvatia.URLMapper", prevMapper);
		}
		else
		{
			request.removeAttribute("valvatia.URLMapper");
		}
	}

	protected String getUniquifier()
	{
		return uniqifier;
	}

	private class JavaScriptURLMapper
		extends StandaloneURLMapper
		implements URLMapperChain, FundamentalURLMapper
	{
		public String getURL(String modelName, String actionName, String profileName, String httpChoice)
		{
			String url;

			// A previous mapper of this same class, as in a nested loader, is bypassed, and super
			// builds the URL.
			if ( ( previousMapper != null )
					&& ( ! previousMapper.getClass().equals(getClass()) ) )
			{
				// Let a previous mapper of a different kind produce the URL.
				if ( previousMapper instanceof URLExtendedItems) ((URLExtendedItems)previousMapper).setItems(getItems());
				url = previousMapper.getURL(modelName, actionName, profileName, httpChoice);
			}
			else
			{
				url = super.getURL(modelName, actionName, profileName, httpChoice);
			}
			// Every action URL gets .bst_render=true through this class's addQueryParameter. A
			// plain URL is passed on to the previous mapper or to super.
			url = addQueryParameter(url, ".bst_render", "true"); //$NON-NLS-1$ //$NON-NLS-2$

			int iURL = actionURLs.indexOf(url);
			if ( iURL < 0 )
			{
				iURL = actionURLs.size();
				actionURLs.add(url);
			}
			String urlVar = getUniquifier() + "URLs" + iURL;

			// For example, with prefix "m1" the first URL gives "javascript:m1Navigate(m1URLs0)".
			return "javascript:" + getUniquifier() + "Navigate(" + urlVar + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		public String getURL(String modelName, String actionName)
		{
			return getURL(modelName, actionName, null, null);
		}

		public String addQueryParameter(String url, String name, String value)
		{
			// Appending a=b to "javascript:m1Navigate(m1URLs0)" gives
			// "javascript:m1Navigate(m1AppendQueryParameter(m1URLs0,&quot;a&quot;,&quot;b&quot;))".
			if ( url.startsWith("javascript:") ) //$NON-NLS-1$
			{
				int iOpen = url.indexOf('(');
				int iClose = url.lastIndexOf(')');
				// A javascript: URL without a parenthesised argument falls through to normal
				// handling.
				if ( (iOpen > 0) && (iClose > 0) && (iClose > iOpen) )
				{
					String head = url.substring(0, iOpen + 1);
					String innerURL = url.substring(iOpen + 1, iClose);
					String tail = url.substring(iClose);

					String newURL = getUniquifier() + "AppendQueryParameter" + //$NON-NLS-1$
					                "(" + innerURL + "," + "&quot;" + name + "&quot;" + "," + "&quot;" + value + "&quot;" + ")"; //$NON-NLS-1$

					url = head + newURL + tail;
					return url;
				}
			}

			if (previousMapper == null)
			{
				return super.addQueryParameter(url, name, value);
			}

			// pass the baton
			return previousMapper.addQueryParameter(url, name, value);
		}

		public URLMapper newInstance()
		{
			return new JavaScriptURLMapper();
		}
	}
}
