package com.valvatia.generation.implementation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static helpers that read and edit an Editor element: its JavaClass attribute and its Argument
 * children, each keyed by a name attribute.
 */
public class XmlEditorUtil 
{

    public static final String  EDITOR = "Editor";        // xml node name
    public static final String  JAVACLASS = "JavaClass";        // xml node name

    public static final String  ARGUMENT = "Argument";        // xml node name for argument element
    public static final String  NAME = "name";                // xml attribute with the name of the argument
    public static final String  INHERIT = "inheritable";      // xml attribute indicating whether arg is inheritable    

    private static final String  EXTRADATA = "ExtraData";

    public XmlEditorUtil() {
    }

    // Get the editor javaclass name
    public static String getJavaClass(IXml editorNode) {
      return editorNode.getAttribute(JAVACLASS);
    }

    // Get editor arguments
    public static Map getArguments(IXml editorNode) {
        // Removing the key before putting it moves a repeated argument name to the end of the
        // iteration order. A plain LinkedHashMap keeps the first position, so the last duplicate
        // would win the value but not the position.
        Map result = new LinkedHashMap()
        {
            /* (non-Javadoc)
             * @see java.util.AbstractMap#put(java.lang.Object, java.lang.Object)
            */
            public Object put(Object key, Object value)
            {
                remove(key);
                return super.put(key, value);
            }
        };
        // A null editor node gives an empty map rather than failing.
        if (editorNode != null) {
            for (IXml node = editorNode.getFirstChildElement(); 
                 node != null; 
                 node = node.getNextSiblingElement()) {
                if (node.getName().equals(ARGUMENT)) {
                	String name = node.getAttribute(NAME);
                    // Arguments with no name or an empty name are skipped.
                    if ((name == null) || (name.length() == 0))
                      continue;
					Object value = node.getText();
					// An empty text falls back to the first child element, then to the node's user
					// object. An argument with none of these is left out.
					if (value == null || "".equals(value)) {
						value = node.getFirstChildElement();
						if (value==null)
							value = node.getUserObject();
					}
					if (value != null) {
					  result.put(name, value);
					}
                }
            }
        }
        return result;
    }

    // Set name of editor class
    public static void setEditorClassName(IXml editorNode, String className, boolean clearArguments) {
        editorNode.setAttribute(JAVACLASS, className);
        // Removes every child, not only Argument elements.
        if (clearArguments) 
          editorNode.removeChildren();
    }
    
    // Add an argument - Current implementation assumes that there are no
    // duplicate arguments.
    public static void setArgument(IXml editorNode, String argumentName, String value) {
        // Only the first Argument with this name is updated; otherwise a new one is appended.
        IXml argNode = findArgNode(editorNode, argumentName);
        if (argNode != null)
          argNode.setText(value);
        else { 
          argNode = editorNode.addChildWithText(ARGUMENT, value);
          argNode.setAttribute(NAME, argumentName);
        }
    }

    // Find an existing argument node
    public static IXml findArgNode(IXml editorNode, String argumentName) 
    {
        // For argumentName "width" this gives Argument[@name=width]. The name is inserted
        // unquoted.
        String searchString = StringUtil.strcat(ARGUMENT + "[@" + NAME + "=", argumentName, "]");
        return editorNode.findElement(searchString);
    }

    // Duplicate the primary element, taking the java class and the inheritable
    // arguments from base where the primary does not supply them.
    public static IXml duplicateAndInherit(IXml primary, IXml base) {
        IXml result;
        // With no primary, the result is a clone of base. Inheriting is skipped, but the listData
        // step below still runs.
        if (primary == null) {
            result = base.cloneElement();
        } else {
            // first we clone the primary node,
            result = primary.cloneElement();
    
            // if there is no javaclass, we need to get it from base
            String javaClass = result.getAttribute(JAVACLASS);
            if ((javaClass == null) || (javaClass.length() == 0)) {
                javaClass = base.getAttribute(JAVACLASS);     // use the one from base
                result.setAttribute(JAVACLASS, javaClass);
            }

            for (IXml node = base.getFirstChildElement(); 
                 node != null; 
                 node = node.getNextSiblingElement()) {
                // look for inheritable nodes in base  
                String inh = node.getAttribute(INHERIT);
                // Only an inheritable value of "true", in any case, counts. An argument the clone
                // already names keeps its own value.
                if ((inh != null) && (inh.equalsIgnoreCase("true"))) {
                    // found inheritable node in base
                    String argName = node.getAttribute(NAME);
                    IXml argNode = findArgNode(result, argName);
                    if (argNode == null) 
                       // inherited argument has not been already overridden
                       // put it in result
                       result.addChildElement(node.cloneElement());
                }
            }
        }
    
        // if result does not contain listData argument, use ExtraData
        String extraData = result.getText(EXTRADATA);
        // A listData Argument holding the ExtraData text is added only when that text is non-empty
        // and no Argument named listData exists.
        if ((extraData != null) && extraData.length() != 0) {
          IXml argNode = findArgNode(result, "listData");
          if (argNode == null) 
            setArgument(result, "listData", extraData);
        }
        return result;
    }

    public static String getProfileEntry(IXml dataNode) {
      String result = null;
      // A null data node gives null.
      if (dataNode != null) result = XmlBuilderCall.getProfileEntryForNode(dataNode);
      return result;
    }

}
