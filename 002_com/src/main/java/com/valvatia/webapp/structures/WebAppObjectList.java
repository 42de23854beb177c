package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;

/** 
 * The key is mapped to the name attribute of the objects.
 */
public class WebAppObjectList extends com.valvatia.util.BaseObjectList {

  /**
   * Add an object.
   */
  public void put(WebAppObject object) {
     // The list registers itself as key change handler, so a later setName on the object reaches
     // this list.
     if ( object instanceof WebAppObjectBase ) {
       ((WebAppObjectBase)object).setKeyChangeHandler(this);
     }
     list.add(object);
     // The map is keyed by the name at insertion time; renames are kept in step only through the
     // key change handler.
     map.put(object.getName(), object);
  }
  
  /**
   * Returns the object with the given key.
   */
  public WebAppObject get(String key) {
     return (WebAppObject)map.get(key);
  }

  /**
   * Add the objects contained in another iterator to this WebAppObjectList
   * ie. This method calls the clone method on each WebAppObject object contained
   * in 'iterator', before doing a put.
   */
  public void put(Iterator iterator){
    //while there are more objects.
      while ( iterator.hasNext() ){
        
          //retrieve the next object.
          WebAppObject webAppObject = (WebAppObject)iterator.next();
          //clone to avoid manipulating original object.
          webAppObject = (WebAppObject)webAppObject.clone();
          // add the clone.
          put(webAppObject);
      }
  }
  
}
