/*
 * Shows read-only text that wraps at word boundaries, using the wizard's shared background and
 * text-area font, so panels can use it as a label.
 */
package com.valvatia.install.util;

import javax.swing.JTextArea;

public class MultiLineLabel extends JTextArea
{
   public MultiLineLabel(String _text)
   {
      super(_text);
      setLineWrap(true);
      setWrapStyleWord(true);
      setBackground(WizardPanel.BACKGROUND);
      setEditable(false);
      setFont(WizardPanel.TEXTAREA_FONT);
   }
}
