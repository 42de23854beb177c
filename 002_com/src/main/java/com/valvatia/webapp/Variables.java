package com.valvatia.webapp;

import com.valvatia.util.IDataAccess;
import com.valvatia.util.IXml;

/**
 * A collection of variables
 */
public interface Variables extends IDataAccess
{
    /**
     * Gets an existing variable
     */
    Variable getVariable(String varName);

    /**
     * Adds a new variable. The new variable is not registered
     * with any specific user session.  This just adds a defn for it.
     */
    Variable addVariable(String name, String type);

    /**
     * Adds a linked object variable.	This creates this variable in the defn.
     */
    Variable addLinkedObjectVariable(String variableName, String linkedModelName);

    /**
     * Does a simple XPath-based query for an XML variable
     */
    IXml getXmlElement(String variableName, String xpath);

    /**
     * Same as above but returns element.getText()
     */
    String getXmlText(String variableName, String xpath);

    /**
     * Same as above but returns text for the element's FIRST CHILD
     */
    String getXmlChildText(String variableName, String xpath);
}
