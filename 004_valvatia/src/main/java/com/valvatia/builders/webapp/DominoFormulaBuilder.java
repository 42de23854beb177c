package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;

/**
 * A building block to perform an arbitrary formula calculation.
 * <p>
 * The building blocked accept the following inputs:<br>
 * <table border="1" cellspacing="0">
 * <tr>
 * <td colspan="2"><b>DominoFormulaBuilder</b></td>
 * </tr>
 * <tr>
 * <td><b>INPUT</b></td>
 * <td><b>DESCRIPTION </b></td>
 * </tr>
 * <tr>
 * <td>Formula</td>
 * <td>The formula to be computed. [String]</td>
 * </tr>
 * <tr>
 * <td>ViewLJO</td>
 * <td>The name of the Linked Java Object in the WebApp that specifies the
 * database in which the calculation should be performed. [String]</td>
 * </tr>
 * <tr>
 * <td>DocumentUNID</td>
 * <td>The UNID of the document against which to provide context for the
 * calculation. [String]</td>
 * </tr>
 * <tr>
 * <td colspan="2">
 * The builder outputs the result of the formula.
 * </td>
 * </tr>
 * </table>
 */
public class DominoFormulaBuilder implements WebAppControlBuilder
{
  /**
   * Symbol constants specific to this builder
   */
  public interface Constants
  {
    String Name = "Name";
    String PageLocation = "PageLocation";
    
    String Formula = "Formula";
    String ViewLJO = "ViewLJO";
    String DocumentUNID = "DocumentUNID";
  }

  /**
   * Generate the actions necessary to produce the building block.
   * @param genContext the generation context
   * @param webApp the web application to which the actions are added
   * @param builderCall the call to the builder (containing output locations)
   * @param builderInputs the inputs to the builder call
   */
  public void doBuilderCall( GenContext genContext,
                             WebApp webApp,
                             BuilderCall builderCall,
                             BuilderInputs builderInputs,
                             PageLocation pageLocation )
  {
    // Without a Name the call is "formulaDoFormulaEval". Two unnamed uses in one web app produce
    // the same call name.
    String name = builderInputs.getString( Constants.Name, "formula" );

    // Whitespace is flattened and quotes escaped before the text goes through
    // generateIndirectReference.
    String formula = convertWhitespace(builderInputs.getString( Constants.Formula, null ));
    String viewLJO = builderInputs.getString( Constants.ViewLJO, "view" );
    String UNID = builderInputs.getString( Constants.DocumentUNID, null );

    String callName = name + "DoFormulaEval";
    // evaluateFormula is called on the object named by ViewLJO, which defaults to "view".
    String methodName = viewLJO + ".evaluateFormula";
    ActionListAction call = webApp.addMethodCall( callName, methodName );
    formula = webApp.generateIndirectReference(formula, "String");
    call.addArgumentSource( formula );
    UNID = webApp.generateIndirectReference(UNID, "String");
    call.addArgumentSource( UNID );
    
    String         text;
    Text         textBuilder;
      
    // The text shown is the result of the method call above.
    text = "${MethodCall/" + callName + "}";
      
    textBuilder = new Text( builderCall, genContext );
    textBuilder.setPageLocation( pageLocation );
    textBuilder.setText( text );
    textBuilder.invokeBuilder();
  }

  /**
   * Turn whitespace in the formula into plain spaces and escape double quotes.
   * 
   * @param formula the formula
   * @return the formula with every whitespace character (also one following a backslash) changed to a simple space
   */
  protected static String convertWhitespace(String formula) {
    // A null formula passes through as null.
    if (formula == null)
      return null;
    
    // Turn all whitespace into ' '.
    StringBuffer buffer = new StringBuffer();
    int length = formula.length();
    for (int i = 0; i < length; i++) {
      char c = formula.charAt(i);
      if (Character.isWhitespace(c))
        buffer.append(' ');
      else if (c == '\\' && i+1 < length) {
        c = formula.charAt(++i);
        buffer.append('\\');
        // The escaped character is kept unless it is whitespace, which becomes a space
        buffer.append(Character.isWhitespace(c) ? ' ' : c);
      }
      else if (c == '\"')
        buffer.append("\\\"");
      else
        buffer.append(c);
    }
    return buffer.toString();
  }
}
