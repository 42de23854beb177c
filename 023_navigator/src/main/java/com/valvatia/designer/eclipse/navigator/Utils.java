package com.valvatia.designer.eclipse.navigator;

import java.util.StringTokenizer;

/**
 * Helpers of the navigator.
 */
public class Utils {

	/**
	 * Splits a list of file name patterns such as "*.html, *.htm;*.jsp" into its patterns.
	 */
	public static String[] getFilter(String extensions) {
		StringTokenizer st = new StringTokenizer(extensions == null ? "" : extensions, ",; "); //$NON-NLS-1$ //$NON-NLS-2$
		String[] filter = new String[st.countTokens()];
		for (int i = 0; i < filter.length; i++)
			filter[i] = st.nextToken();
		return filter;
	}
}
