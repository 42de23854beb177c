/*
 * Wraps the request's current URL mapper for one model's WebAppAccess: getURL rewrites model and
 * action names for this model or its link data and records the model action before delegating, and
 * every other call is forwarded to the mapper that URLMappingUtils holds for the request from
 * webAppAccess, looked up anew on each call.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.WebAppModelURL;

import javax.servlet.http.HttpServletRequest;

public class WrappedURLMapper implements URLMapper {

	private WebAppAccess webAppAccess;
	private ModelLinkData modelLinkData;
	private String modelName;

	public WrappedURLMapper(
		WebAppAccess webAppAccess,
		ModelLinkData modelLinkData,
		String modelName) {

		this.webAppAccess = webAppAccess;
		this.modelLinkData = modelLinkData;
		this.modelName = modelName;
	}

	public String getURL(
		String modelName,
		String actionName,
		String profileName,
		String httpChoice) {

		// A different, non-null model name is left as given; otherwise link data, when present,
		// supplies the model name and turns the action into its action path, else this wrapper's
		// model name is used.
		if ((modelName != null) && !modelName.equals(this.modelName)) {
			//this is an intermodel link
		} else if (modelLinkData != null) {
			modelName = modelLinkData.getModelName();
			actionName = modelLinkData.createActionPath(actionName);
		} else {
			modelName = this.modelName;
		}

		ModelActionAccess.addModelAction(
			webAppAccess,
			modelName,
			actionName);
		
		return getURLMapper().getURL(modelName, actionName, profileName, httpChoice);
	}

	public URLMapper newInstance() {
		throw new UnsupportedOperationException(
			"WrappedURLMapper.newInstance()");
	}

	public String getURL(String modelName, String actionName) {
		return getURL(modelName, actionName, null, null);
	}

	public WebAppModelURL parseURLRequest(HttpServletRequest request) {
		return getURLMapper().parseURLRequest(request);
	}

	public void setRequest(HttpServletRequest request) {
		getURLMapper().setRequest(request);
	}

	public String getStaticContentURL(String contentPath, String httpChoice) {
		return getURLMapper().getStaticContentURL(contentPath, httpChoice);
	}

	/**
	 * No mapper is cached here, so whatever mapper the current request carries at call time
	 * receives the call.
	 */
	public URLMapper getURLMapper() {
		return URLMappingUtils.getURLMapper(
			webAppAccess.getHttpServletRequest());
	}

	public String addQueryParameter(String url, String name, String value) {
		return getURLMapper().addQueryParameter(url, name, value);
	}

	public boolean getKeepCurrentPage() {
		return getURLMapper().getKeepCurrentPage();
	}

	public void setKeepCurrentPage(boolean keepCurrentPage) {
		getURLMapper().setKeepCurrentPage(keepCurrentPage);
	}

}
