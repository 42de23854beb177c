package com.valvatia.builders.webapp.foundation;

/**
 * URLClientAction to model an URL-based client action. Specifies the target URL
 * and the target frame or window.
 */
public class URLClientAction extends TargetableClientAction
{
    private String url;
    private String target;

    /**
     * Both values are stored as given, without checks; either may be null. A null or empty target
     * produces no target attribute on generated links.
     */
    public URLClientAction(String url, String target)
    {
        this.url = url;
        this.target = target;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    public String getURL()
    {
        return url;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getTarget()
    {
        return target;
    }
}
