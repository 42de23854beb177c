package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class for handling variables on the client.
 *
 */
public class ClientVariableUtils {
	
	/**
	 * Only the presence of this property is checked, so any non-null value marks a variable as
	 * client side.
	 */
	public static final String CLIENT_VARIABLE_PROPERTY = "valvatia.isClientVariable";
	
	private static final String JAVASCRIPT_PATH_SEPARATOR = ".";
	private static final String VARIABLE_PATH_SEPARATOR = "/";
	private static final String VARIABLE_TARGET_REF_PREFIX = "Variables/";
	private static final String VARIABLE_SOURCE_REF_PREFIX = "${Variables/";
	
	
	/**
	 * Answers whether the named variable has been flagged for client-side processing.
	 * 
	 * @param webApp The application
	 * @param name The name of the variable
	 * @return true if the variable is client side
	 */
	public static boolean isClientVariable(WebApp webApp, String name) {
		boolean retVal = false;
		
		// Empty or null names answer false without looking up the application.
		if (!StringUtil.isEmpty(name)) {
			Variable v = webApp.getVariable(name);
			if (v != null && v.getProperty(CLIENT_VARIABLE_PROPERTY) != null) {
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Flags the named variable for client-side processing.  If the variable does not exist, a 
	 * String data type Variable will be created.
	 * 
	 * @param webApp The application
	 * @param name The name of the variable
	 */
	public static void setClientVariable(WebApp webApp, String name) {
		
		if (!StringUtil.isEmpty(name)) {
			Variable v = webApp.getVariable(name);
			
			if (v == null) {
				// A newly created variable has no value yet, so it never gets the initial-load
				// flag.
				v = webApp.addVariable(name, "String");
			
			// if the variable has a value, flag that value to load when the application starts up
			} else if (v.getValue() != null) {
				v.putProperty("com.valvatia.client.InitialLoadVariable", true);
			}
			
			// Set on both paths, so new and existing variables end up flagged alike.
			v.putProperty(CLIENT_VARIABLE_PROPERTY, Boolean.TRUE);
		}
	}
	
	
	/**
	 * Answers whether the given variable reference points to a variable flagged for client-side processing.
	 * 
	 * @param webApp The application
	 * @param variableRef The variable reference
	 * @return true if the variable reference points to a client-side variable
	 */
	public static boolean isClientVariableReference(WebApp webApp, String variableRef) {
		boolean retVal = false;
		
		if (!StringUtil.isEmpty(variableRef)) {
			
			// have to extract the variable name before trying to determine if the referenced variable is client-side
			String variableName = getVariableName(variableRef);
			retVal = isClientVariable(webApp, variableName);
		}
		
		return retVal;
	}
	
	
	/**
	 * Removes the variable reference punctuation to get the variable name and path.  Supports either the target
	 * format (Variables/variableName) or the source format (${Variables/variableName}).
	 * 
	 * @param variableRef The variable reference
	 * @return The variable path
	 */
	private static String getVariablePath(String variableRef) {
		// Examples: "Variables/Order/Item" gives "Order/Item", "${Variables/Order}" gives "Order".
		// Anything without either prefix gives null.
		String retVal = null;
		
		if (!StringUtil.isEmpty(variableRef)) {
			if (variableRef.startsWith(VARIABLE_TARGET_REF_PREFIX)) {
				// A bare "Variables/" has nothing after the prefix and yields null rather than an
				// empty string.
				if (variableRef.length() > VARIABLE_TARGET_REF_PREFIX.length()) {
					retVal = variableRef.substring(VARIABLE_TARGET_REF_PREFIX.length(), variableRef.length());
				}
			} else if (variableRef.startsWith(VARIABLE_SOURCE_REF_PREFIX)) {
				// The extra 1 allows for the closing brace, so "${Variables/}" yields null.
				if (variableRef.length() > (VARIABLE_SOURCE_REF_PREFIX.length() + 1)) {
					retVal = variableRef.substring(VARIABLE_SOURCE_REF_PREFIX.length(), variableRef.length() - 1);  // drop the closing }
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Gets just the name portion of the variable reference, removing any punctuation and path.
	 * 
	 * @param variableRef The variable reference
	 * @return The variable name
	 */
	public static String getVariableName(String variableRef) {
		String retVal = null;
		
		if (!StringUtil.isEmpty(variableRef)) {
			String variablePath = getVariablePath(variableRef);
			
			if (!StringUtil.isEmpty(variablePath)) {
				// The first slash is used, so "Order/Items/Item" gives the name "Order".
				int slashPos = variablePath.indexOf(VARIABLE_PATH_SEPARATOR);
				
				// if there's a slash, everything to the left of it is the name
				if (slashPos != -1) {
					retVal = variablePath.substring(0, slashPos);
					
				// otherwise, the whole substring is the name
				} else {
					retVal = variablePath;
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Gets just the field portion of the variable reference, if there is one, removing any punctuation and path.
	 * 
	 * @param variableRef The variable reference
	 * @return The variable field (or null if there is none)
	 */
	private static String getVariableField(String variableRef) {
		String retVal = null;
		
		if (!StringUtil.isEmpty(variableRef)) {
			String variablePath = getVariablePath(variableRef);
			
			if (!StringUtil.isEmpty(variablePath)) {
				// The last slash is used, so "Order/Items/Item" gives "Item". A path without a
				// slash has no field and gives null.
				int slashPos = variablePath.lastIndexOf(VARIABLE_PATH_SEPARATOR);
				
				// if there's a slash, everything to the right of the last slash is the field
				if (slashPos != -1) {
					retVal = variablePath.substring(slashPos + 1);
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Gets the field portion of the variable path, not including the root and the field name itself, removing 
	 * any punctuation.
	 * 
	 * @param variableRef The variable reference
	 * @return The variable field path (or null if there is none)
	 */
	private static String getVariableFieldPath(String variableRef) {
		String retVal = null;
		
		if (!StringUtil.isEmpty(variableRef)) {
			String variablePath = getVariablePath(variableRef);
			
			if (!StringUtil.isEmpty(variablePath)) {
				// Example: "Order/Items/Item" leaves "Items/Item", which is returned. "Order/Item"
				// leaves "Item", which has no slash, so the result is null.
				int slashPos = variablePath.indexOf(VARIABLE_PATH_SEPARATOR);
				
				// if there's a slash, everything to the right of it is the field path
				if (slashPos != -1) {
					String path = variablePath.substring(slashPos + 1);
					if (!StringUtil.isEmpty(path)) {
						if (path.contains(VARIABLE_PATH_SEPARATOR)) {    // must have two slashes to have field path
							retVal = path;
						}
					}
				}
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Gets the full path of the given variable reference, if possible.
	 * 
	 * @param webApp The application
	 * @param variableRef The variable reference
	 * @return The full path (or null if there is none)
	 */
	public static String getVariablePath(WebApp webApp, String variableRef) {
		
		// starts with the regular variables/ path
		String variablePath = getVariablePath(variableRef); 
		if (StringUtil.isEmpty(variablePath)) {
			return null;
		}
		
		// get the name of the variable, if it's there
		String variableName = getVariableName(variableRef);
		if (StringUtil.isEmpty(variableName)) {
			return null;
		}
		
		// get the actual variable
		Variable variable = webApp.getVariable(variableName);
		if (variable == null) {
			return null;
		}
		
		String retVal = null;
		// for a regular variable, just use the path as is - already passed the name above
		DataDefinitionElement dataDefinition = variable.getDataDefinition();
		if (dataDefinition == null) {
			retVal = variablePath;
			
		// for a Data Definition variable, use the path down to the repeated element, prepended with the variable name
		} else {
			// The path from the reference is ignored here. The result is the variable name plus
			// the data definition path down to the repeated element.
			String path = getRepeatedPath(variable, VARIABLE_PATH_SEPARATOR);
	        retVal = variableName + VARIABLE_PATH_SEPARATOR + path;
		}
		
		return retVal;
	}
	
	
	/**
	 * Translates the variable reference to a path suitable for use in javascript, if possible.
	 * 
	 * @param webApp The application
	 * @param variableRef The variable reference
	 * @return The translated path
	 */
	public static String getJavascriptPath(WebApp webApp, String variableRef) {
		
		// starts with the regular variables/ path
		String variablePath = getVariablePath(variableRef); 
		if (StringUtil.isEmpty(variablePath)) {
			return null;
		}
		
		// get the name of the variable, if it's there
		String variableName = getVariableName(variableRef);
		if (StringUtil.isEmpty(variableName)) {
			return null;
		}
		
		// get the actual variable
		Variable variable = webApp.getVariable(variableName);
		if (variable == null) {
			return null;
		}
		
		String retVal = null;
		// for a regular Variable, just verify that the path exists
		DataDefinitionElement dataDefinition = variable.getDataDefinition();
		if (dataDefinition == null) {
			if (StringUtil.equals(variable.getType(),  "XMLData")) {
				IXml value = (IXml) variable.getValue();
			
				// variable not initialized - no way to verify the data, so just use the path as is
				if (value == null) {
					retVal = variablePath;
				} else {
					
					// just the variable name, no sub elements in the path
					if (variablePath.length() == variableName.length()) {
						retVal = variablePath;
						
					// need to verify any sub element path against the variable's xml element
					} else {
						// Skips the name and its slash, for example "Order/Items/Item" with name
						// "Order" gives "Items/Item". The first segment must then match the root
						// element name of the value.
						String subPath = variablePath.substring(variableName.length() + VARIABLE_PATH_SEPARATOR.length());
						if (verifyVariablePath(value, subPath)) {
							retVal = variablePath;
							
						// variable path is not complete, attempt to construct it
						} else {
							// Tries to locate the partial path somewhere below the root. If that
							// fails, the unverified path is still returned.
							subPath = constructSubPath(value, subPath);
							
							// successfully constructed path
							if (subPath != null) {
								retVal = variableName + VARIABLE_PATH_SEPARATOR + subPath;
								
							// otherwise return the original path
							} else {
								retVal = variablePath;
							}
						}
						
					}
					
				}
			} else {
				retVal = variablePath;
			}
			
		// otherwise need to construct path using repeated element marker
		} else {
			String fieldName = getVariableField(variableRef);
			
			// no field name - just use repeated notation
			if (StringUtil.isEmpty(fieldName)) {
				String path = getRepeatedPath(variable, VARIABLE_PATH_SEPARATOR);
		        retVal = variableName + JAVASCRIPT_PATH_SEPARATOR + path;
		        
			// field name specified with full or partial path
			} else {
				String dataPath = getRepeatedPath(variable, VARIABLE_PATH_SEPARATOR);
				String fieldPath = getVariableFieldPath(variableRef);
				
		        // field path provided, just verify it
		        if (!StringUtil.isEmpty(fieldPath)) {
		        	// The field path is tried first from the definition root and then below the
		        	// repeated path. If neither matches, the result stays null.
		        	if (verifyVariablePath(dataDefinition, fieldPath)) {
		        		retVal = variableName + JAVASCRIPT_PATH_SEPARATOR + fieldPath;
		        	} else {
		        		String path = dataPath + VARIABLE_PATH_SEPARATOR + fieldPath;
		        		if (verifyVariablePath(dataDefinition, path)) {
		        			retVal = variableName + JAVASCRIPT_PATH_SEPARATOR + fieldPath;
		        		}
		        	}
		        	
		        // otherwise just field name - verify field name and then full path.
		        } else {
		        	// A lone field name only matches the root element directly. Otherwise it is
		        	// looked up below the repeated path, and that full path is returned.
		        	if (verifyVariablePath(dataDefinition, fieldName)) {
		        		retVal = variableName + JAVASCRIPT_PATH_SEPARATOR + fieldName;
		        	} else {
		        		String path = dataPath + VARIABLE_PATH_SEPARATOR + fieldName;
		        		if (verifyVariablePath(dataDefinition, path)) {
		        			retVal = variableName + JAVASCRIPT_PATH_SEPARATOR + path;
		        		}
		        	}
		        }
			}
		}
		
		
		// translate between server side and client side notation
		if (retVal != null) {
			// Example: "Order/Items/Item" becomes "Order.Items.Item".
			retVal = retVal.replace(VARIABLE_PATH_SEPARATOR, JAVASCRIPT_PATH_SEPARATOR);
		}
        
		return retVal;
	}
	
	
	/**
	 * Attempts to construct the full path for the data, given only a partial. 
	 * 
	 * @param value The data to check
	 * @param subPath The sub path to concatenate
	 * @return The full path
	 */
	private static String constructSubPath(IXml value, String subPath) {
		// The search is depth first and the first match wins. Example: with root "Orders", child
		// "Order" and subPath "Item/Price", "Orders/Item/Price" fails, the child gives
		// "Order/Item/Price", and the result is "Orders/Order/Item/Price".
		String retVal = null;
		
		// check if adding the subPath to this element's name gets the full path
		String completeSubPath = value.getName() + VARIABLE_PATH_SEPARATOR + subPath;
		if (!verifyVariablePath(value, completeSubPath)) {
			
			// check this element's children
			List<IXml> children = value.getChildren();
			for (IXml child:  children) {
				String childSubPath = constructSubPath(child, subPath);
				
				if (childSubPath != null) {
					retVal = value.getName() + VARIABLE_PATH_SEPARATOR + childSubPath;
					break;
				}
			}
			
		} else {
			retVal = completeSubPath;
		}
		
		return retVal;
	}
	
	
	/**
	 * Verifies the existence of the given path in the XML data.
	 * 
	 * @param value The data to check
	 * @param variablePath The path to check
	 * @return true if path exists
	 */
	private static boolean verifyVariablePath(IXml value, String variablePath) {
		boolean retVal = false;
		
    	if (value != null && !StringUtil.isEmpty(variablePath)) {
    		// The first segment is compared with this element's own name. Each later segment is
    		// looked up from the element found for the segment before it.
    		String[] pathElements = variablePath.split(VARIABLE_PATH_SEPARATOR);
    		
    		// top level path element must match xml element name
    		if (value.getName().equals(pathElements[0])) {
    			retVal = true;
    		
    			// navigate down the path looking for each element from left to right.
    			for (int index = 1; index < pathElements.length; ++index) {
    				value = value.findElement(pathElements[index]);
    				
    				if (value == null) {
    					retVal = false;
    					break;
    				}
    			}
    		}
    	}
    	
    	return retVal;
	}
	
	
	/**
	 * Method to verify the DataDefinitionElement path, which should be valid if the compile happened properly.  This 
	 * is basically just matching the xml equivalent.
	 * 
	 * @param dataDefinitionElement The data definition element to check (usually the root, which should have the same name as the variable name)
	 * @param variablePath The path to check
	 * @return true if path exists
	 */
	private static boolean verifyVariablePath(DataDefinitionElement dataDefinitionElement, String variablePath) {
		boolean retVal = false;
		
		if (!StringUtil.isEmpty(variablePath)) {
    		// Each segment moves to the first child whose name matches. A path that continues past
    		// a non-container element fails.
    		String[] pathElements = variablePath.split(VARIABLE_PATH_SEPARATOR);
    		
    		// top level path element must match the definition element name
    		if (matchesDataDefinitionName(dataDefinitionElement.getName(), pathElements[0])) {
    			retVal = true;
    		
    			// navigate down the path looking for each element from left to right.
    			for (int index = 1; index < pathElements.length; ++index) {
    				 
    				if (!(dataDefinitionElement instanceof DataDefinitionContainer)) {
    					retVal = false;
    					break;
    				}
    	        	
    				boolean foundMatchingElement = false;
    				DataDefinitionContainer container = (DataDefinitionContainer) dataDefinitionElement;
    				for (DataDefinitionElement element : container.getChildren()) {
    					foundMatchingElement = matchesDataDefinitionName(element.getName(), pathElements[index]);
    					if (foundMatchingElement) {
    						dataDefinitionElement = element;
    						break;
    					}
    				}
    				
    				if (!foundMatchingElement) {
    					retVal = false;
    					break;
    				}	    				
    			}
    		}
    	}
    	
		return retVal;
	}
	
	
	/**
	 * Answers whether the named Data Definition element is referred to by the given name, either directly or
	 * through its safe XML name.
	 * 
	 * @param dataDefinitionElementName The actual name of the element
	 * @param elementName The name being used to reference the element
	 * @return true, if the given names refer to the same element
	 */
	private static boolean matchesDataDefinitionName(String dataDefinitionElementName, String elementName) {
		boolean retVal = false;
		
		// Only the reference side is converted to its safe XML name. The definition name is
		// compared as stored.
		if (StringUtil.equals(dataDefinitionElementName, elementName)) {
			retVal = true;
		} else if (StringUtil.equals(dataDefinitionElementName, StringUtil.getSafeXMLName(elementName))) {
			retVal = true;
		}
		
		return retVal;
	}
	
	
	/**
	 * Gets a string representation of the variable's path down to the first repeated element.  A path is a string
	 * of element names, separated by the separator character.
	 * 
	 * @param variable The variable to get the path of
	 * @param separator The path separator
	 * @return The path
	 */
	public static String getRepeatedPath(Variable variable, String separator) {
        String retVal = null;

        if (variable != null) {
            DataDefinitionElement dataDefinition = variable.getDataDefinition();

            if (dataDefinition != null) {
                // The root definition name always leads, for example "Orders", then "/Order" if
                // "Order" is a repeated child.
                StringBuilder results = new StringBuilder(dataDefinition.getName());

                getRepeatedPath(results, dataDefinition, separator);
                retVal = results.toString();
            }
        }

        return retVal ;
    }
      
	
	/**
	 * Appends the name of the first repeated child element found under the given data definition to the path.
	 * 
	 * @param results The StringBuilder to store the path in
	 * @param dataDefinition The data definition to parse
	 * @param separator The path separator
	 */
    private static void getRepeatedPath(StringBuilder results, DataDefinitionElement dataDefinition, String separator) {

        // A null or non-container element adds nothing to the path.
        if ((dataDefinition == null) || !(dataDefinition instanceof Container)) {
            return;
        }

        Container container = (Container) dataDefinition;

        for (DataDefinitionElement child : container.getChildren()) {
            // The first repeated child ends the search at this level, and its siblings are not
            // examined.
            if (child.getIsRepeated()) {
                results.append(separator);
                results.append(child.getName());
                return;
            }

            getRepeatedPath(results, child, separator);
        }
    }
}
