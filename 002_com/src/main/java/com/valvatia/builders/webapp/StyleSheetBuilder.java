package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.text.MessageFormat;

public class StyleSheetBuilder extends BasePageContentInserterBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer
{

    /**
     * Used in two different tests: doBuilderCall leaves the direct route when the name contains
     * ".js" anywhere, while handleControl delegates only when the name ends with it.
     */
    private static final String JS_EXTENSION = ".js";

    private static final String PAGE_LOC_IMPLICIT = "Implicit";

    private String container;

    private boolean modifyRefInPrepareForDesignView = false;

    /**
     * Holds the external location input, read again on each doBuilderCall; it is an empty string
     * when the input is absent.
     */
    String styleSheetName = null;

    private String sourceType;

    /**
     * Fills inherited input-name fields; doBuilderCall reads the source type and external location
     * through the first two.
     */
    public StyleSheetBuilder()
    {
        this.sourceTypeInputName = "SourceType";
        this.externalLocationInputName = "ExternalLocation";
        this.explicitTextInputName = "StyleData";
        this.linkAttributeName = "href";
    }


    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs currentBuilderInputs, PageLocation pageLocation)
    {

        this.styleSheetName = currentBuilderInputs.getString(this.externalLocationInputName, "");
        // The source type defaults to Explicit when the input is absent.
        this.sourceType = currentBuilderInputs.getString(this.sourceTypeInputName, "Explicit");
        String pageName = currentBuilderInputs.getString( "PageName", null);

        //---------------------------------------------------------------------
        // The following conditions must be met to add the style sheet to the
        // page directly (deferred to post construction if needed) instead of
        // the regular call:
        // 
        // 1. No page location.
        // 2. "Link" selected as the source type.
        // 3. A style sheet name is provided.
        // 4. Not a javascript file.
        // 5. The style sheet is not targeted at all pages.
        // 6. No dynamic content ("<%=") in the style sheet name.
        // 
        // Otherwise, if the source is explicit or imported and the page
        // location is implicit, warn when the builder name contains spaces.
        //---------------------------------------------------------------------
        if ( (pageLocation == null) && 
        		("Link".equals(this.sourceType)) &&
        		(this.styleSheetName.length() > 0) && 
        		this.styleSheetName.indexOf(JS_EXTENSION) == -1 &&
        		!"AllPages".equals(pageName) &&
        		this.styleSheetName.indexOf("<%=") == -1)
        { 
            // Runs before addStyleSheetToPage, which reads builderInputs and webApp from the
            // instance rather than from parameters.
            saveCriticalFields(genContext, webApp, builderCall, currentBuilderInputs, pageLocation);
            // The phase is compared ignoring case; only Construction defers, and any other phase
            // adds the sheet at once.
            if ("Construction".equalsIgnoreCase(genContext.getGenerationPhase()))
            {
                genContext.deferBuilderCall("PostConstruction", builderCall);
            }
            else
            {
                addStyleSheetToPage();
            }
        }
        else
        {

        	if ( ("Explicit".equalsIgnoreCase( this.sourceType)) ||
                 ("Import".equalsIgnoreCase( this.sourceType)))
        	{
	        	// Only the Implicit page location type triggers the spaces check; a missing input
	        	// gives null and skips it.
	        	if (PAGE_LOC_IMPLICIT.equals( currentBuilderInputs.getString( "PageLocationType", null)))
	        	{
	        		if (containsSpaces( builderCall.getReadableName()))
	        		{
	        			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("StyleSheetBuilder.Builder_Name_cannot_contain_spaces")); //$NON-NLS-1$
	        		}
	        	}
	        }

        	// Reached whenever any direct-route condition fails, for example a page location is
        	// present, the source is not Link, or the name is empty.
        	super.doBuilderCall(genContext, webApp, builderCall, currentBuilderInputs, pageLocation);
        }
    }

    private boolean containsSpaces( String readableName)
    {
    	// A null name counts as having no spaces; only the space character is tested, not tabs.
    	return readableName != null && readableName.indexOf( ' ') > -1;
    }

    private void addStyleSheetToPage()
    {
        // Nothing is added for an empty name; a missing local file still passes, so the sheet is
        // added after the warning.
        if (checkStyleSheetName())
        {
            String pageName = this.builderInputs.getString( "PageName", null);
            Page page = this.webApp.getPage(pageName);
            page.addStyleSheet(styleSheetName);
        }
    }


    protected void handleControl(Page page, IXml element)
    {

        // A linked JavaScript file is handed to a ClientJavaScript builder at this element's
        // location, and the element itself is left unchanged.
        if ("Link".equals(this.sourceType) && this.styleSheetName.endsWith(JS_EXTENSION))
        {
            ClientJavaScript scpt = new ClientJavaScript(builderCall, genContext);
            scpt.setPageLocation(PageLocationConstructor.createPageLocation(page, element));
            scpt.setScriptSourceType("Link");
            scpt.setScriptExternalLocation(this.styleSheetName);
            scpt.invokeBuilder();
            return;
        }

        element.setAttribute("type", "text/css");
        // A remote name always produces a link element, whatever the source type.
        if ("Link".equals(this.sourceType) || isRemoteURL(this.styleSheetName))
        {
            element.setName("link");
            element.setAttribute("rel", "stylesheet");
        }
        else
        {
            if ("Explicit".equals(this.sourceType))
            {
                element.setName("style");
                insertContent(page, element);
            }
            else
            {
                // Import also becomes a style element; its content is inserted by the check below.
                element.setName("style");
            }
        }

        if ("Link".equals(this.sourceType) || "Import".equals(this.sourceType))
        {
            if (checkStyleSheetName()) insertContent(page, element);
        }

    }


    /**
     * Returns false only for an empty name; along the way it sets container, may add a warning and
     * may register a file dependency.
     */
    private boolean checkStyleSheetName()
    {
        String message;
        File styleSheetFile;
        boolean nameIsOK = false;
        if (this.styleSheetName.length() > 0)
        {
            // For example "css\theme\main.css" becomes "css/theme/main.css", and container ends as
            // "css/theme"; "main.css" has no slash and gives an empty container.
            this.container = this.styleSheetName.replace('\\', '/');
            int lastSlash = this.container.lastIndexOf('/');
            if (lastSlash >= 0)
            {
                this.container = this.container.substring(0, lastSlash);
            }
            else
            {
                this.container = "";
            }
            // The name is resolved against the HTML root directory for the existence test; remote
            // names skip the test.
            styleSheetFile = new File(BSConfig.getHtmlRootDir(), this.styleSheetName);
            if (!isRemoteURL(this.styleSheetName) && !styleSheetFile.exists())
            {
                message = MessageFormat.format(Messages.getString("StyleSheetBuilder.Warning_importing_stylesheet_001"), new Object[]{
                    this.builderInputs.getString(this.externalLocationInputName, "")
                });
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);

                // A missing file is only a warning, so callers still go on to use the name.
                nameIsOK = true;
            }
            else
            {
                if (getGenContext().isDesignTime() && !isRemoteURL(this.styleSheetName))
                {
                    this.modifyRefInPrepareForDesignView = true;
                    // At design time an existing local file is registered as a file dependency of
                    // the generation.
                    getGenContext().addDependency("File", this.styleSheetName);
                }
                nameIsOK = true;
            }
        }
        return nameIsOK;
    }


    /**
     * Rewrites every case-sensitive "url(" occurrence through updateRelativeURL and copies the
     * text between occurrences unchanged; null input gives an empty string.
     */
    protected String postProcessText(String text)
    {
        if (text == null)
        {
            return "";
        }
        int lastPos = 0;
        int textLength = text.length();
        StringBuffer newText = new StringBuffer(textLength + 32);
        int pos;
        while ((pos = text.indexOf("url(", lastPos)) >= 0)
        {
            newText.append(text.substring(lastPos, pos));
            // Inside the parentheses, unescaped quotes and whitespace are dropped, a backslash
            // escapes the next character, and an unescaped ')' ends the URL. For example url(
            // 'img/a.png' ) yields img/a.png, and url(a\)b) yields a)b.
            boolean inEscape = false;
            pos += 4;
            StringBuffer url = new StringBuffer(256);
            while (pos < textLength)
            {
                // pos moves past each character read, so lastPos later resumes just after the
                // closing ')'; an unterminated url( consumes the rest of the text and still gets a
                // closing ')'.
                char c = text.charAt(pos++);
                if (c == '\\')
                {
                    if (inEscape)
                    {
                        url.append('\\');
                        inEscape = false;
                    }
                    else
                    {
                        inEscape = true;
                    }
                }
                else
                {
                    if (c == ')')
                    {
                        if (inEscape)
                        {
                            url.append(')');
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        if ((c == '\'') || (c == '"') || (Character.isWhitespace(c)))
                        {
                            if (inEscape)
                            {
                                url.append(c);
                            }
                        }
                        else
                        {
                            url.append(c);
                        }
                    }
                    // Any character other than a backslash clears the escape, so a backslash
                    // affects only the character right after it.
                    inEscape = false;
                }
            }
            newText.append("url(").append(updateRelativeURL(url.toString())).append(")");
            lastPos = pos;
        }
        if (lastPos < textLength)
        {
            newText.append(text.substring(lastPos));
        }
        return newText.toString();
    }

    /**
     * Remote URLs are returned as they are. Others are joined to container with a slash unless
     * they start with "/", then prefixed with a JSP expression for the request context path. For
     * example, with an empty container, "a.png" becomes "/a.png" and then "<%=
     * request.getContextPath() %>/a.png".
     */
    protected String updateRelativeURL(String url)
    {
        if (isRemoteURL(url)) return url;
        if (!url.startsWith("/")) url = StringUtil.strcat(this.container, "/", url);
        url = StringUtil.strcat("<%= request.getContextPath() %>", url);
        return url;
    }



    public boolean prepareForDesignView(GenElement genElement, String tag, IXml node)
    {
        if ((this.modifyRefInPrepareForDesignView) && ("Link".equals(this.sourceType)))
        {
            ControlHelperForDesignView.createStyleSheetSample(node, this.styleSheetName);
        }
        return true;
    }

    @Override
    public Object newInstance()
	{
		return new StyleSheetBuilder();
	}

}
