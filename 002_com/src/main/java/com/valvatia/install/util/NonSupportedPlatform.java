/*
 * Warns that the platform is not certified, and says installing further is at the user's own risk.
 * The constructor sets the banner text. WizardPanel.showPanel then empties the shared main panel
 * and calls createPanelUI, which puts the wrapped warning text in its center.
 */
package com.valvatia.install.util;

import java.awt.BorderLayout;

public class NonSupportedPlatform extends WizardPanel
{
   public NonSupportedPlatform()
   {
      setBanner("Non Supported Platform");
   }

   protected void createPanelUI(WizardPanelEvent _wpe)
   {
      String  nonSupport =  "Harborline has not certified the operation of the Harborline Server on this platform.  " +
                            "You may continue to install the product, " +
                            "but you should beware that the product may not run, or that you may encounter " +
                            "performance issues.  If you choose to continue the installation, " +
                            "Harborline Support will attempt to help you if you encounter problems, " +
                            "but please be aware that you are installing at your own risk.";
      MultiLineLabel  mll = new MultiLineLabel(nonSupport);
      // The label goes into the frame's shared area, which showPanel clears first, so coming back
      // to this step does not stack a second copy.
      getMainPanel().add(mll, BorderLayout.CENTER);
   }  
}
