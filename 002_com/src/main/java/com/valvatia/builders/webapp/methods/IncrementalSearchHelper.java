package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides data for the InputIncrementalSearch builder.
 */
public class IncrementalSearchHelper extends BuilderHelper {

  private static final String ENCODING = "UTF-8";
  private static final String CONTENT_TYPE = "text/plain; charset=" + ENCODING;

  /**
   * Holds the raw "pat" input from the most recent processData call, saved before any lowercasing;
   * getCurrentUserData returns it.
   */
  protected String currentUserData;

  /**
   * Called to get the input data.
   *
   * @param webAppAccess WebAppAccess.
   * @return Null (data sent directly to browser).
   */
  public String getData(WebAppAccess webAppAccess) {
    String id = webAppAccess.getRequestInputs().getInputValue("id");
    // The reply has the form 'id', ['v1', 'v2']. For example, id "a'b" with matches "x" and "y"
    // gives 'a\'b', ['x', 'y'].
    StringBuffer script = new StringBuffer();
    script.append('\'');
    // A null id goes through StringBuffer.append and becomes the text null inside the quotes.
    script.append(escapeJavaScriptString(id));
    script.append("', [");

    ValueHandler handler = new SelectValueHandler(script);
    processData(webAppAccess, handler);
    script.append(']');
    // Returns null because the reply has already been written to the response.
    streamToBrowser(webAppAccess, script.toString());
    return null;
  }

  /**
   * Called to get the replacement HTML for a getpage request.
   *
   * @param webAppAccess WebAppAccess.
   * @return Page name.
   */
  public String updatePicker(WebAppAccess webAppAccess) {
    IXml filteredXML = getFilteredXML(webAppAccess);
    // When nothing matches, the picker update action is not run. A script that closes the picker
    // is returned instead.
    if (filteredXML == null || filteredXML.getChildren().size() == 0) {
      // Empty result: clear and hide the picker
      return "<script type=\"text/javascript\">if (typeof wpf_dynsearch != \"undefined\") wpf_dynsearch.closePicker()</script>";
    }

    // Put result in XML variable.
    String varName = (String) getProperty(webAppAccess, "FilteredDataVariableName");
    webAppAccess.getVariables().setXml(varName, filteredXML);

    // If we get here, we have valid XML, so get the XML and pass it to the action.
    return (String) webAppAccess.processAction((String) getProperty(webAppAccess, "PickerUpdateAction"));
  }

  /**
   * Gets the filtered data as an XML document.
   *
   * @param webAppAccess WebAppAccess.
   * @return IXml document.
   */
  public IXml getFilteredXML(WebAppAccess webAppAccess) {
    IXml data = XmlUtil.create("RowSet");
    ValueHandler handler = new XmlValueHandler(data);
    processData(webAppAccess, handler);
    return data;
  }

  /**
   * Processes data values, filters them, and does something with them.
   *
   * @param webAppAccess WebAppAccess
   * @param handler ValueHandler
   */
  protected void processData(WebAppAccess webAppAccess, ValueHandler handler) {
    // Get search string entered by user.
    String pat = webAppAccess.getRequestInputs().getInputValue("pat");
    // Stored before lowercasing, so callers see the text as the user typed it.
    currentUserData = pat;

    // If comparing case insensitively, convert all data to lowercase when
    // doing comparisons.
    String comparisonType = (String) getProperty(webAppAccess, "ComparisonType");
    boolean isCaseInsensitive = (comparisonType != null && comparisonType.equals("CaseInsensitive"));

    String filterMode = (String) getProperty(webAppAccess, "FilterMode");

    // In FilterMode "None" a missing pattern still lists values. In any other mode a missing
    // pattern hands nothing to the handler, so getData sends 'id', [].
    if (isCaseInsensitive && pat != null) {
      pat = pat.toLowerCase();
    }
    else if (pat == null && !"None".equals(filterMode)) {
      return;
    }

    // Get values and value element (if applicable).
    Object data = getValues(webAppAccess);
    String valueElement = getValueElement(webAppAccess);

    // Get max number of results. If none specified or not numeric, assume 10.
    int maxResults = getIntegerIndirect(webAppAccess, "MaxResults", 10);

    // Walk thru all values.
    Iterator values = CollectionUtil.getIterator(data);
    // n only counts values passed to the handler, so skipped values do not use up MaxResults. A
    // MaxResults of zero or less yields no values.
    for (int n = 0; n < maxResults && values.hasNext(); ) {

      // If we don't have a text string, skip to the next value.
      String value = null;
      Object vRef = values.next();
      // For XML rows the text comes from the named child element, or from the row itself when no
      // ValueElement is set.
      if (vRef instanceof IXml) {
        IXml xRef = (IXml) vRef;
        if (valueElement != null && valueElement.length() > 0) {
          value = xRef.getText(valueElement);
        }
        else {
          value = xRef.getText();
        }
      }
      else if (vRef != null) {
        value = vRef.toString();
      }
      // Rows with no text are skipped and never reach the handler.
      if (value == null) {
        continue;
      }

      // If we have a user string, look for matches.
      if (!"None".equals(filterMode)) {

        String compareValue;
        if (isCaseInsensitive) {
          compareValue = value.toLowerCase();
        }
        else {
          compareValue = value;
        }

        // "Includes" means a substring match. Any other mode except "None" means a prefix match.
        // An empty pattern matches every value.
        if ("Includes".equals(filterMode) ? compareValue.indexOf(pat) < 0 : !compareValue.startsWith(pat)) {
          continue;
        }
      }

      // Handle the value.
      handler.handleValue(vRef, value);

      n++;
    }
  }

  /**
   * Escape a string for use inside a single-quoted JavaScript string literal
   */
  private static String escapeJavaScriptString(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer buf = new StringBuffer(value.length() + 8);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': buf.append("\\\\"); break;
        case '\'': buf.append("\\'"); break;
        case '"': buf.append("\\\""); break;
        case '\n': buf.append("\\n"); break;
        case '\r': buf.append("\\r"); break;
        // U+2028 and U+2029 end a line inside a JavaScript string literal, so they must be escaped
        // like \n.
        case '\u2028': buf.append("\\u2028"); break;
        case '\u2029': buf.append("\\u2029"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Get the set of values, either from a lookup table or from the Values property.
   */
  protected Object getValues(WebAppAccess webAppAccess) {
    String lut = (String) getProperty(webAppAccess, "LookupTable");
    // An empty lookup table name or "None" means the values come from the Values property.
    if (!StringUtil.isEmpty(lut) && !lut.equals("None")) {
      // For example, lookup table "States" calls StatesGetLookupTable.
      String getLookupTableMethod = StringUtil.strcat(lut, "GetLookupTable");
      return webAppAccess.callMethod(getLookupTableMethod);
    }

    return getIndirectValue(webAppAccess, "Values");
  }

  /**
   * Get the name of the element holding the value text, either from a lookup table
   * or from the ValueElement property.
   */
  protected String getValueElement(WebAppAccess webAppAccess) {
    String lut = (String) getProperty(webAppAccess, "LookupTable");
    if (!StringUtil.isEmpty(lut) && !lut.equals("None")) {
      // For example, lookup table "States" calls StatesGetLabelTagName.
      String getTextKeyMethod = StringUtil.strcat(lut, "GetLabelTagName");
      return (String) webAppAccess.callMethod(getTextKeyMethod);
    }

    return (String) getProperty(webAppAccess, "ValueElement");
  }

  /**
   * Generates the code which the builder adds inside the "script" attribute of the <input> element.
   *
   * @param webAppAccess WebAppAccess
   * @return attribute text
   */
  public String getScriptAttribute(WebAppAccess webAppAccess) {
    String pickerUpdateAction = (String) getProperty(webAppAccess, "PickerUpdateAction");

    // An empty PickerUpdateAction selects the select box model, which calls getData. Otherwise the
    // picker calls updatePicker.
    if (StringUtil.isEmpty(pickerUpdateAction)) {
      // Use select box model
      String url = webAppAccess.getBackchannelActionURL(StringUtil.strcat(name, ".getData"), false);
      return StringUtil.strcat("BowStIncrementalSearch.instance.getChoices(this, \"", url, "\")");
    }

    // Picker update model
    String url = webAppAccess.getBackchannelActionURL(StringUtil.strcat(name, ".updatePicker"), false);
    // Falls back to 600 by 300 when the properties are missing or not numeric.
    int w = getIntegerIndirect(webAppAccess, "PickerWidth", 600);
    int h = getIntegerIndirect(webAppAccess, "PickerHeight", 300);
    return StringUtil.strcat("wpf_dynsearch.onkeyup({input:this, width:", Integer.toString(w), ", height:",
        Integer.toString(h), ", url:\"", url, "\"})");
  }

  /**
   * Gets an integer value represented by an indirect property.
   *
   * @param webAppAccess WebAppAccess
   * @param refName Property reference name
   * @param defVal Default integer
   */
  private int getIntegerIndirect(WebAppAccess webAppAccess, String refName, int defVal) {
    try {
      // Any failure, including a null or non-numeric value, returns defVal.
      return Integer.parseInt((String) getIndirectValue(webAppAccess, refName));
    }
    catch (Exception e) {
      return defVal;
    }
  }

  public String getCurrentUserData(WebAppAccess webAppAccess) {
    return currentUserData;
  }

  //***************************** General utility methods *****************************

  /**
   * Streams data to the browser as plain text.
   *
   * @param webAppAccess WebAppAccess
   * @param data Data to stream
   */
  protected void streamToBrowser(WebAppAccess webAppAccess, String data) {
    if (data == null) {
      return;
    }

    try {
      // Set the content type for the stream.
      HttpServletRequest request = webAppAccess.getHttpServletRequest();
      HttpServletResponse response = webAppAccess.getHttpServletResponse();
      // The content type is set before the output stream is obtained and written.
      response.setContentType(CONTENT_TYPE);

      // Encoded as UTF-8 to match the charset declared in CONTENT_TYPE.
      byte[] bytes = data.getBytes(ENCODING);

      OutputStream out = response.getOutputStream();

      out.write(bytes);

      // let the app engine know that this page has already been
      // generated for a previous action
      request.setAttribute("valvatia.ProcessedPage", "true");

      out.flush();
      out.close();
    }
    catch (IOException ioe) {
      throw new WebAppRuntimeException(ioe);
    }
  }

  //***************************** internal classes *****************************

  /**
   * Handles a returned value.
   */
  private interface ValueHandler {
    /**
     * Handles a value
     *
     * @param o The object which returned the value
     * @param value The value
     */
    void handleValue(Object o, String value);
  }

  /**
   * Handles a data value by calling a method on a select box.
   */
  private static final class SelectValueHandler implements ValueHandler {
    private StringBuffer script;
    /**
     * sep is empty only for the first value, so entries are separated by ", " with no leading
     * comma.
     */
    private String sep = "";

    private SelectValueHandler(StringBuffer script) {
      this.script = script;
    }

    public void handleValue(Object o, String value) {
      script.append(sep);
      script.append('\'');
      script.append(escapeJavaScriptString(value));
      script.append('\'');
      sep = ", ";
    }
  }

  /**
   * Handles a data value by adding a copy of it to an XML root element.
   */
  private static final class XmlValueHandler implements ValueHandler {
    private IXml root;

    private XmlValueHandler(IXml root) {
      this.root = root;
    }

    public void handleValue(Object o, String value) {
      // Only XML values are added, as clones of the source element. Plain values are dropped, so
      // the XML result holds only XML rows.
      if (o instanceof IXml) {
        root.addChildElement(((IXml) o).cloneElement());
      }
    }
  }

}
