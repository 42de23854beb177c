package com.valvatia.designer.eclipse.navigator;

import com.valvatia.util.StringUtil;

/**
 * Helpers of the navigator.
 */
public class Utils {

	/**
	 * Splits a list of file name patterns such as "*.html, *.htm;*.jsp" into its patterns.
	 */
	public static String[] getFilter(String extensions) {
		return StringUtil.tokenize(extensions, ",; ", false); //$NON-NLS-1$
	}
}
