/* Stand-in for the installer program's custom rule base (not served). */
package com.zerog.ia.api.pub;

/**
 * A condition the installer evaluates; the installer sets ruleProxy before it calls evaluateRule.
 */
public abstract class CustomCodeRule {
	protected InstallerProxy ruleProxy;

	public abstract boolean evaluateRule();
}
