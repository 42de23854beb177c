/* Stand-in for the installer program's install failure (not served). */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
