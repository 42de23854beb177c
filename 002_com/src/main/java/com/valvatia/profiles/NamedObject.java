package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.io.Serializable;

/**
 * Base for profile items identified by a name; equality is based on the name alone.
 */
public abstract class NamedObject implements IXmlDataAccess, IProfileDefines, Serializable
{
   protected String                                    strName = null;

   /**
    * Constructs an empty NamedObject.
    */
   
   public NamedObject()
   {
      
   }
   
   /**
    * Constructs an empty NamedObject with the given name.
    */
   
   public NamedObject(String name)
   {
      this.strName = name;
   }   
   
   /**
   * Returns a clone of the object.
   *
   * @return The cloned object
   */
   
   public Object clone()
   {
      IXmlDataAccess                       item;
      
      try
      {
         // Each subclass needs an accessible no-argument constructor, or clone fails with a
         // RuntimeException that carries only the original message.
         item = getClass().newInstance();
      }
      catch (IllegalAccessException ex)
      {
         throw new RuntimeException(ex.getMessage());
      }
      catch (InstantiationException ex)
      {
         throw new RuntimeException(ex.getMessage());
      }

      // The copy holds only what update transfers. Here that is just the name, so subclasses with
      // more state must extend update.
      item.update(this);
      return item;
   }

   
   /**
    * Updates the object's values from those in the given object.
    * 
    * @param item The object from which to transfer the new values
    */
   
   public void update(IXmlDataAccess item)
   {
      strName = item.getName();
   }   

   /**
    * Returns the object's name or null if it was not set.
    * 
    * @return The object's name
    */
   
   public String getName()
   {
      return strName;
   }
   
   /**
    * Sets the object's name.
    * 
    * @param strName The name to set
    */
   
   public void setName(String strName)
   {
      this.strName = strName;
   }

   /**
    * Compares the two objects.
    */
   
   public boolean equals(Object obj)
   {
      NamedObject mi;

      if (obj instanceof NamedObject)
      {
         mi = (NamedObject) obj;
         // Any two NamedObjects with the same name are equal, even across subclasses. A null name
         // never equals anything, not even the same instance.
         if (strName != null)
            return strName.equals(mi.getName());
      }

      return false;
   }
   
   /**
    * Sets this object's name based on the tdElement passed in.
    * 
    * @param tdElement The element containing the data set into this object
    * @exception ProfileException Thrown if the xml is not valid
    */
   
   protected void setName(IXml tdElement) throws ProfileException
   {
      // The name attribute is required; if it is absent, reading stops with a ProfileException.
      strName = tdElement.getAttribute(NAME);
      if (strName == null)
    	  throw new ProfileException(ProfileRes.res("MISSING_NAME_IN_VALUE"));
   }
   
   /**
    * Adds this object's name to the xml element passed in.
    * 
    * @param xml The element which should have the addition added to
    * @exception ProfileException Thrown if the name is not set
    */
   
   protected void addName(IXml xml) throws ProfileException
   {
      // The name must be set before writing XML; the error message names the concrete class.
      if (strName == null)
      {
         String msg = Message.format(ProfileRes.res(), "MISSING_NAME_IN", getClass().getName());
         throw new ProfileException(msg);
      }
      
      xml.setAttribute(NAME, strName);
   }
}
