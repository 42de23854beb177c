package com.valvatia.webapp.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reference manipulation utility class
 *
 */
public class MethodCallReference {

  /** The prefix string for a method call: ${MethodCall/ */
  public final static String METHOD_CALL_PREFIX = "${MethodCall/";
    
  private String actionName = "";
  private List arguments = null;
  private String trailingXPath = "";
  
  /**
   * Splits "${MethodCall/getData(a, b)/Rows}" into action name "getData", arguments "a" and "b",
   * and trailing XPath "Rows". Arguments are appended to any already held, and an earlier XPath is
   * kept when none is found. A null ref leaves all fields unchanged.
   */
  public void parse(String ref) {
    if (ref == null) {
      return;
    }
    // Move past the reference prefix.
    if (ref.startsWith(METHOD_CALL_PREFIX)) {
      ref = ref.substring(METHOD_CALL_PREFIX.length());
    }
    // Without a closing brace the reference runs to the end of the string.
    int endref = ref.indexOf('}');
    if (endref < 0) {
      endref = ref.length();
    }
    int slash = ref.indexOf('/');
    if (slash > endref) {
      // A slash after the end of the reference is not part of the method call.
      slash = -1;
    }
    int endname = endref;
    if (slash > 0 && slash < endref) {
      endname = slash;
    }
    int openParen = ref.indexOf('(');
    int closeParen = ref.indexOf(')');
    int nestDepth = 0;
    boolean escaped = false;
    // The argument list ends at the first ')', and the trailing XPath is then looked for after it.
    if (openParen > 0 && closeParen > openParen) {
      endname = openParen;
      // There is an argument list.
      String arglist = ref.substring(openParen+1, closeParen);
      // Move past close of argument list.
      slash = ref.indexOf('/', closeParen);
      endref = ref.indexOf('}', closeParen);
      if (endref < 0) {
        endref = ref.length();
      }
      int len = arglist.length();
      StringBuffer arg = new StringBuffer();
      char lastchar = ' ';
      // Runs one past the end so the last argument is flushed; "()" yields one empty argument.
      for (int i = 0; i < len+1; i++) {
        char c = ' ';
        // A comma splits arguments only outside a nested ${...} and when not escaped.
        if (i == len
                || (',' == (c = arglist.charAt(i)) && nestDepth == 0 && !escaped)) {
          // We've found a delimiter between an argument
          // or gone beyond the last character of a string.
          // Remember trailing white space becaue it can be part of a string.
          getArguments().add(arg.toString());
          arg.setLength(0);
        } else {
          // Leading spaces are dropped; trailing ones are kept.
          if (c != ' ' || arg.length() > 0) {
            arg.append(c);
          }
          // A backslash escapes the next character. A second backslash clears the escape, so "\\"
          // escapes nothing.
          escaped = !escaped && c == '\\';
          // Only "${" opens a nesting level; a bare '{' is ordinary text.
          if (!escaped && c == '{' && lastchar == '$') {
            nestDepth++;
          } else if (!escaped && c == '}' && nestDepth > 0) {
            nestDepth--;
          }
        }
        lastchar = c;
      }
    }
    actionName = ref.substring(0, endname);
    if (slash > 0 && slash <= endref) {
      // There is a trailing XPath after the slash
      // and it is before the end of the reference.
      trailingXPath = ref.substring(slash+1, endref);
    }
  }
  
  /**
   * Arguments are written as stored, escapes included, joined by "," with no spaces, so getData(a,
   * b) renders as getData(a,b).
   */
  public String render() {
    StringBuffer ref = new StringBuffer(40);
    // Add the prefix.
    ref.append(METHOD_CALL_PREFIX);
    // Add the action name.
    ref.append(actionName);
    if (getArgumentCount() > 0) {
      ref.append('(');
      String sep = "";
      for (Iterator i = getArguments().iterator(); i.hasNext(); ) {
        ref.append(sep);
        ref.append((String)i.next());
        sep = ",";
      }
      ref.append(')');
    }
    if (trailingXPath != null && trailingXPath.length() > 0) {
      ref.append('/');
      ref.append(trailingXPath);
    }
    ref.append('}');
    return ref.toString();
  }
  
    /**
     * Returns the current action name.
     *
     * @return the current action name.
     */
    public String getActionName () {
        return actionName;
    }

    /**
     * Sets the current action name to the given name.
     *
     * @param   act the new action name
     */
    public void setActionName (String act) {
        actionName = act;
    }


    /**
     * Returns the number of arguments.
     *
     * @return the number of arguments, 0 if there are none
     */
    public int getArgumentCount () {
        if (arguments == null)
            return 0;
        return arguments.size();

    }

    /**
     * Returns the argument list, creating it if needed.
     *
     * @return the argument list
     */
    public List getArguments () {
        if (arguments == null)
            arguments = new ArrayList ();
        return arguments;
    }

    /**
     * Returns the Trailing x-path.
     *
     * @return the trailing x-path.
     */
    public String getTrailingXPath () {
        return trailingXPath;
    }

    /**
     * Sets the trailing x-path string to the given string.
     *
     * @param path
     */
    public void setTrailingXPath (String path) {
        trailingXPath = path;
    }

}
