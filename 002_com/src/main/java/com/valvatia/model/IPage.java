/*
 * Describes a page model object that holds its HTML and its properties as IXml nodes, with a page
 * processor name and event handlers registered per control.
 */
package com.valvatia.model;

import com.valvatia.util.IXml;

import java.util.AbstractCollection;

/**
 * Service page object of the model.
 *
 */
public interface IPage extends IModelObject {

	public IXml getHtml();
	public void setHtml(IXml node);
	public void addEventListener(String controlFeatureID, String eventHandlerName);
	public void setProperties(IXml node);
	public IXml getProperties();
	public void setPageProcessorName(String pageProcessorName);
	public String getPageProcessorName();
	/**
	 * The method returns nothing, so its results are added to the collection the caller passes in.
	 */
	public void findInputControls(String strControlFeatureID, AbstractCollection collInputControls);
}
