// Stand-in for the style constants of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * Constants shared by the styles.
 */
public interface MxStandardConstants
{
	/** how a text box is framed */
	public enum Decoration { NONE, BORDER, DOUBLE, BEVEL, THINROUND, ROUND, SHADOW, ROUNDSHADOW, FRAMEOPENED, FRAMECLOSED, FRAMETOPBOTTOM }
}
