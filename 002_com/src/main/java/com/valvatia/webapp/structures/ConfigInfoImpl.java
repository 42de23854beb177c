/*
 * Holds one arbitrary configuration object under a name; the object can be replaced at any time,
 * and the text form of this object is the held object's own text, or an empty string when nothing
 * is held.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.DomainObject;
import com.valvatia.webapp.ConfigInfo;

/**
 * Represents a ConfigInfo information, holding a config object.
 *
 */
public class ConfigInfoImpl extends WebAppObjectSelfDomainObject implements ConfigInfo, DomainObject
{
   private Object configObject = null;
                    
   public ConfigInfoImpl(String name, Object obj)
   {
      super(name);
      this.configObject = obj;
   }
   
    public Object getConfigObject()
    {
        return configObject;
    }

    public void setConfigObject(Object obj)
    {
        configObject = obj;
    }
    
    public String toString()
    {
        // A null config object yields "" rather than "null".
        return configObject != null ? configObject.toString() : ""; // NON-NLS
    }
}
