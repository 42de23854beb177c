package com.valvatia.install.util;

/**
 * Carries the wizard's move between panels: 1 goes back, 2 goes forward, 3 keeps the current panel
 * (set by a panel hook to stop the move) and 99 ends the wizard.
 */
public class WizardPanelEvent
{
  private int       action;

  public WizardPanelEvent(int _action)
  {
    action = _action;
  }

  public int getAction()
  {
    return action;
  }

  public void setAction(int _action)
  {
    action = _action;
  }
}
