/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.content;

import com.ibm.portal.MetaData;
import com.ibm.portal.ModelException;

public interface ContentMetaDataModel {
    MetaData getMetaData(ContentNode node) throws ModelException;
}
