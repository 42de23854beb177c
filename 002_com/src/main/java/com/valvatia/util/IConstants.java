/*
 * String constants: attribute keys for session id, request count and user id, plus display name
 * and version strings.
 */
package com.valvatia.util;

public interface IConstants
{
	public final static String SESSION_ID = "_wae_session_id_";
	public final static String REQUEST_COUNT = "_wae_request_count_";
	public final static String USER_ID = "_wae_user_id_";
	public final static String COMPANY_NAME = "IBM";
	public final static String PRODUCT_NAME = "IBM";
	public final static String DISPLAYABLE_PRODUCT_VERSION = "8.5.0";
}
