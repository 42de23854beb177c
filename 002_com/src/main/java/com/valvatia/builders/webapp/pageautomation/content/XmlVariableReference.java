/*
 * Builds a Container bound to a named variable: its data source becomes "Variables/" plus that
 * name, which WebAppDataSourceManager strips off again when generating save code. Node
 * construction wraps the content in a TABLE before the Container's own build, and clone rebuilds
 * the object through the constructor with a null parent before copyTo.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;


public class XmlVariableReference extends Container 
{
  private String variableName = null;

  
  public XmlVariableReference(WebApp wa, BuilderCall bc, Container par,
                                 String name, String type, String schPath, String varName) {
    
    super(wa, bc, par, name, type, schPath);
    
    variableName = varName;
    
    // With a null name, the data source override is left untouched.
    if(varName != null)
      dataSourceOverride = "Variables/" + varName;
      
    setDefaultLabel(null);
  }
  
  
  @Override
  protected void constructNodeWithoutHTMLGenerator(IXml wrapper, int dMode) {
    
    // Falls back to the supplied wrapper only when no node was set earlier.
    if (node == null)
      node = wrapper;
    
    //  Wrap the contents in a TABLE unless the node already is one
    if( (node != null) && shouldBuildUI()
           && (!childrenMatchedToPage())  && (!node.getName().equalsIgnoreCase("table"))) {
      node = createNode(node, "TABLE", "", SN_USUALLY);
    }
    
    super.constructNodeWithoutHTMLGenerator(node, dMode);
  }
  
  
  @Override
  public Object clone() 
  {
    Element result = new XmlVariableReference(webApp, builderCall, null, name, type, schemaPath, variableName);
    copyTo(result);
    return result;
  }

  
  @Override
  public String toString()
  {
    return "XmlVariableReference:  " +
                    (node == null ? "Nodeless!\n" : "Has Node\n")
                    + super.toString();
  }
}
