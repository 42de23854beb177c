package com.valvatia.ibmportal.util;

import com.valvatia.webapp.util.UserInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.jetspeed.portlet.User;

public class PortalUserInfo implements UserInfo {
  /**
   * This name yields the user's internal ID from getID(), not the login ID returned under
   * "userid".
   */
  public static String USER_InternalID="InternalID";
  public static String USER_FamilyName="FamilyName";
  public static String USER_FullName="FullName";
  public static String USER_GivenName="GivenName";
  public static String USER_NickName="NickName";

  protected User user;

  public PortalUserInfo(User user) {
    this.user=user;
  }

  /**   * Returns the ID of the user.
   *
   * @return the user ID, or <code>null</code> if there is no user.
   */
  public String getUserID() {
    if (user == null) {
      return null;
    }
    return user.getUserID();

  }

  
  /**
   * These names are always reported, even when the user's own attribute names fail or are empty.
   */
  private String [] attributeNames =
  	{"userid",
  	USER_FamilyName,
  	USER_FullName,
  	USER_GivenName,
  	USER_NickName,
  	USER_InternalID};

  /**   * Returns an Iterator over Strings containing the names of all
   * attributes that are known to be available for this user: the
   * predefined names plus the attribute names reported by the user.
   *
   * @return all known attribute names
   */
  public Iterator getKnownAttributeNames() {
    // Copied into a HashSet only when the user reports extra names, because the Arrays.asList view
    // is fixed-size. Duplicates collapse in the set. Any error, including a null user, leaves just
    // the fixed names.
    Collection names=Arrays.asList(attributeNames);
    try {
      Enumeration e = user.getAttributeNames();
      if(null!=e && e.hasMoreElements()) {
        names=new HashSet(names);
        while (e.hasMoreElements()) {
          names.add(e.nextElement());
        }
      }
    }
    catch(Throwable t) {

    }

    return names.iterator();
  }

  /**   * Retrieves the value for the given attribute.
   *
   * @param attributeName the name of the attribute.
   * @return <code>null</code> if the attribute is not known.
   */
  public Object getAttribute(String attributeName) {
    // Known names use dedicated getters. Any other name falls back to the user's generic
    // attribute, and an error there returns null.
    if(null==user) {
      return null;
    }
    if(USER_InternalID.equals(attributeName)) {
      return user.getID();
    }
    if(USER_FamilyName.equals(attributeName)) {
      return user.getFamilyName();
    }
    if(USER_FullName.equals(attributeName)) {
      return user.getFullName();
    }
    if(USER_GivenName.equals(attributeName)) {
      return user.getGivenName();
    }
    if(USER_NickName.equals(attributeName))
      return user.getNickName();
    if("userid".equals(attributeName))
      return user.getUserID();
    Object value=null;
    try {
      value=user.getAttribute(attributeName);
    }
    catch(Throwable t) {

    }
    return value;
    
  }
}
