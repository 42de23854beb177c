package com.valvatia.webapp.structures;

import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ViewableDomainObject;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Collection;
import java.util.Map;

/**
 * Domain object wrapping a WebAppObject of a WebApp.
 */
public class WebAppDomainObject implements ViewableDomainObject, DomainObject {

  public WebAppDomainObject(WebApp webApp, WebAppObject webAppObject) {
    super();
    this.webApp = webApp;
    this.webAppObject = webAppObject;
  }

  /**
   * Only this constructor sets the override. Once set, it takes precedence over the wrapped
   * object's own hidden flag.
   */
  public WebAppDomainObject(
      WebApp webApp, WebAppObject webAppObject, boolean overrideHiddenStatus) {
    super();
    this.webApp = webApp;
    this.webAppObject = webAppObject;
    this.overrideHidden = new Boolean(overrideHiddenStatus);
  }

  public WebApp getWebApp() {
    return webApp;
  }

  public WebAppObject getWebAppObject() {
    return webAppObject;
  }

  /**
   * @return whether this object is hidden
   */
  public boolean isHidden() {
    // A null webAppObject counts as not hidden.
    if (overrideHidden != null) return overrideHidden.booleanValue();
    return (webAppObject == null) ? false : webAppObject.isHidden();
  }

  /*
   * Domain object support
   */

  DomainObject.DomainObjectImpl domainObjectImpl = new DomainObject.DomainObjectImpl();

  /**
   * Add genElement - reference to the genElement that uses this Object.
   * 
   * @param genElement the element to add
   */
  public void addElementReferencing(GenElement genElement) {
    domainObjectImpl.addElementReferencing(genElement);
  }

  /**
   * Get elements referencing this DomainObject.
   * 
   * @return collections of elements
   */
  public Collection getElementsReferencing() {
    return domainObjectImpl.getElementsReferencing();
  }

  protected WebApp webApp;
  protected WebAppObject webAppObject;
  protected Boolean overrideHidden;
  
  /**
   * Stored and returned exactly as given; nothing in this class reads it.
   */
  protected Map propertiesOverride;
  
  public final Map getPropertiesOverride() {
	return propertiesOverride;
}
  
  public final void setPropertiesOverride(Map propertiesOverride) {
	this.propertiesOverride = propertiesOverride;
}
}
