/*
 * Returns true only for a widget that is non-null and not yet disposed, before SWT calls are made
 * on it.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

import org.eclipse.swt.widgets.Widget;

class Helper {
  
  public static boolean okToUse(Widget widget) {
    return ((widget != null) && !widget.isDisposed());
  }
  
  
}
