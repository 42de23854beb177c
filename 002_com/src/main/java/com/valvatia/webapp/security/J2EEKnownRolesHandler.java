/*
 * Reads the security-role entries of the web.xml file in the configured home directory and returns
 * them as pairs of description and role name. The file's character encoding is detected before
 * parsing, with UTF-8 as the fallback. Any failure is printed, and the iterator then holds only
 * the roles collected so far, possibly none.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class J2EEKnownRolesHandler implements KnownRolesHandler {
  /**
   * The path is computed once, when the class loads.
   */
  static String DDName = BSConfig.getHomedir() + File.separator + "web.xml";

  public String getRoleType() {
    return "J2EE Roles";
  }

  public Iterator getKnownRoles() {
    Vector v = new Vector();
    FileInputStream fis = null;

    try {
      File file = new File(DDName);
      String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
      fis = new FileInputStream(file);
      Reader fr = new InputStreamReader(fis, encoding);

      IXml ddXML = XmlUtil.parseXml(fr);
      List roleList = ddXML.getChildren("security-role");
      Iterator i = roleList.iterator();
      while (i.hasNext()) {
        IXml role = (IXml)i.next();
        String roleName = role.getText("role-name");
        // Entries without a role-name are skipped; a missing description falls back to the role
        // name, so role "admin" yields the pair ("admin", "admin").
        if (roleName == null) continue;
        String description = role.getText("description");
        if (description == null) {
          description = roleName;
        }
        SimpleNameValuePair nvp = new SimpleNameValuePair(description, roleName);
        v.addElement(nvp);
      }
    } catch (Exception e) {
      e.printStackTrace();       
      
    } finally {
      // The stream is closed even after a failure, and any error on close is ignored.
      try {
        if (fis != null) {
            fis.close();
        }
      } catch (IOException ignore) {
      }
    }
    return v.iterator();
  }
}
