package com.valvatia.dir;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class DirRes extends BaseRes  {

  static DirRes theResObj = null;   // the one and only instance of this class
  
  private DirRes() {
    super("com.valvatia.dir.DirBundle");
  }
  
  // Loads the resource bundle if necessary. Also, ensures
  // the instance is initialized.
  static void init() {
    // Every accessor calls init first, so res and locale are never read before the bundle is
    // loaded.
    if (theResObj==null)
      theResObj = new DirRes();
  }

  static ResourceBundle res() {
    init();
    return theResObj.res;
  }

  static String res(String id) {
    init();
    return theResObj.res.getString(id);
  }

  static Locale locale() {
    init();
    return theResObj.locale;
  }

}
