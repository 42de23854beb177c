/*
 * Checks IF/ELSE/ENDIF nesting in a list of actions and re-indents each entry to match. validate
 * walks the child elements in order while tracking nesting depth. It prefixes four spaces per open
 * level and writes the text back into ActionName. Errors go into a set, so repeated problems are
 * reported once.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ActionListValidator
{
  private static final int NORMAL = 0;
  private static final int IF     = 1;
  private static final int ELSE   = 2;
  private static final int ENDIF  = 3;

  public ActionListValidator()   {
  }

  public Collection validate(IXml actions) {
    Set errors = new HashSet();
    int depth = 0;
    for (IXml action = actions.getFirstChildElement();
         action != null;
         action = action.getNextSiblingElement()) {
      // Trimming first strips earlier indentation, so validating the same list again does not
      // stack spaces.
      String line = action.getText("ActionName").trim();
      int type = getStatementType(line);
      // Example: IF at depth 0 stays flush and raises depth to 1. ELSE at depth 1 is indented to
      // level 0 and leaves depth at 1. ENDIF at depth 1 is indented to level 0 and drops depth to
      // 0.
      switch (type) {
        case IF:
          line = indent(line, depth);
          depth++;
          break;
        case ELSE:
        case ENDIF:
          if (depth > 0) {
            line = indent(line, depth - 1);
            if (type == ENDIF) {
              depth--;
            }
          } else { // depth == 0
            line = indent(line, 0);
            errors.add("Missing \"IF\"");
          }
          break;
        case NORMAL:
          line = indent(line, depth);
          break;
      }
      action.setText("ActionName", line);
    }
    // Any IF still open after the last action means an ENDIF is missing.
    if (depth > 0) {
      errors.add("Missing \"ENDIF\"");
    }

    return errors;
  }

  private String indent(String line, int depth) {
    for (int i = 0; i < depth; ++i) {
      line = "    " + line;
    }
    return line;
  }

  private int getStatementType(String line) {
    line = line.trim();
    // These are prefix tests, so any line beginning with "IF" counts as an IF.
    if (line.startsWith("IF")) {
      return IF;
    } else if (line.startsWith("ELSE")) {
      return ELSE;
    } else if (line.startsWith("ENDIF")) {
      return ENDIF;
    } else {
      return NORMAL;
    }
  }

  /**
   * Runs validate on a hard-coded nested sample and prints the resulting XML and error set.
   */
  public static void main(String[] args) {
    try {
      IXml actions = XmlUtil.parseXml(
        "<Actions>" +
          "<Action>meth1</Action>" +
          "<Action>!IF (foo == bar)</Action>" +
          "<Action>meth2</Action>" +
          "<Action>!IF (other == more)</Action>" +
          "<Action>meth3b</Action>" +
          "<Action>!ENDIF</Action>" +
          "<Action>meth3</Action>" +
          "<Action>!ELSE</Action>" +
          "<Action>meth4</Action>" +
          "<Action>!ENDIF</Action>" +
          "<Action>page1</Action>" +
        "</Actions>");

      ActionListValidator validator = new ActionListValidator();
      Collection errors = validator.validate(actions);

      System.out.println(actions);
      System.out.println(errors);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
