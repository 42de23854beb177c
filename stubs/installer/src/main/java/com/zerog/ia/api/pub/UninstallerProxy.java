/* Stand-in for the installer program's uninstall proxy (not served): the type the actions receive. */
package com.zerog.ia.api.pub;

public class UninstallerProxy extends InstallerProxy {
}
