/*
 * An event consumer that also has a key-verification hook, taking an SWT VerifyEvent and returning
 * a boolean.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

import org.eclipse.jface.text.IEventConsumer;
import org.eclipse.swt.events.VerifyEvent;

interface IContentAssistListener extends IEventConsumer {

  public boolean verifyKey(VerifyEvent e);

}
