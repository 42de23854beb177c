package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageAutomationMessages {

  Map errorMessages = new HashMap();

  Map readableNames = new HashMap();

  private String errorIntroString = PageAutomationRuntime.ERROR_INTRO;

  private String requiredMessage = PageAutomationRuntime.REQUIRED_MESSAGE;

  private String doubleSubmitProtectionValue = null;
  
  private String forceAction = null;

  public PageAutomationMessages() {
  }

  /**
   * Only the messages and forceAction are reset. Readable names and the double-submit value are
   * kept.
   */
  public void clear() {
    this.errorMessages = new HashMap();
    this.forceAction = null;
  }

  /**
   * A null message removes the field's entry, so hasMessages and the field list count only fields
   * that still have an error.
   */
  public void addMessage(String fieldName, String message) {
    if (message != null) {
      errorMessages.put(fieldName, message);
    } else {
      errorMessages.remove(fieldName);
    }
  }

  /**
   * The suffix is never added to the required message. For example "Bad date" with "use MM/DD"
   * becomes "Bad date - use MM/DD".
   */
  public void addMessageWithAppend(String fieldName, String message, String append) {
    if (message != null) {
      if ((append != null) && !message.equals(requiredMessage)) {
        message = StringUtil.strcat(message, " - ", append);
      }
      errorMessages.put(fieldName, message);
    } else {
      errorMessages.remove(fieldName);
    }
  }

  public String getMessage(String fieldName) {
    return (String) errorMessages.get(fieldName);
  }

  /**
   * The key is the field name joined directly to the parent name with no separator. For example
   * "qty" and "row3" give "qtyrow3".
   */
  public String getMessageInRepeatedSection(String fieldName, String parentName) {
    if (parentName != null) {
      fieldName = fieldName + parentName;
    }
    return (String) errorMessages.get(fieldName);
  }

  /**
   * Returns the text "true" or "false" for use in page markup. An empty message counts as valid.
   */
  public String getIsInvalidString(String fieldName) {
    String message = getMessage(fieldName);
    if ((message == null) || (message.length() == 0)) {
      return "false";
    } else {
      return "true";
    }
  }

  public String getIsInvalidInRepeatedSection(String fieldName, String parentName) {
    String message = getMessageInRepeatedSection(fieldName, parentName);
    if ((message == null) || (message.length() == 0)) {
      return "false";
    } else {
      return "true";
    }
  }

  public String getCompleteMessageString() {
    return getCompleteMessage("\n");
  }

  public String getCompleteMessageHTML() {
    return getCompleteMessage("<BR />\n");
  }

  public boolean hasMessages() {
    return (errorMessages.size() != 0);
  }

  /**
   * This iterates the live key set, so adding or removing messages while iterating throws
   * ConcurrentModificationException.
   */
  public Iterator<String> getMessageFields() {
    return errorMessages.keySet().iterator();
  }

  public void setReadableName(String fieldName, String readableName) {
    readableNames.put(fieldName, readableName);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Readable Names:");
    Iterator iter = readableNames.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      String fieldName = (String) entry.getKey();
      String readable = (String) entry.getValue();
      buffer.append("\n");
      buffer.append(fieldName);
      buffer.append(": ");
      buffer.append(readable);
    }
    buffer.append("\n");
    buffer.append(getCompleteMessage("\n"));
    return buffer.toString();
  }

  /**
   * HashMap order is unspecified, so the order of the fields varies. Fields without a readable
   * name are shown by their field name.
   */
  protected String getCompleteMessage(String newLine) {
    StringBuffer buffer = new StringBuffer(errorIntroString);
    Iterator iter = errorMessages.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      String fieldName = (String) entry.getKey();
      String readable = (String) readableNames.get(fieldName);
      if (readable == null) {
        readable = fieldName;
      }
      String error = (String) entry.getValue();
      buffer.append(newLine);
      if (readable != null) {
        buffer.append(readable);
        buffer.append(": ");
      }
      buffer.append(error);
    }
    String result = buffer.toString();
    // With no messages the result is empty, not the intro alone.
    if (result.length() == errorIntroString.length()) {
      result = "";
    }
    return result;
  }

  public final String getErrorIntroString() {
    return this.errorIntroString;
  }

  public final void setErrorIntroString(String errorIntroString) {
    this.errorIntroString = errorIntroString;
  }

  public String getRequiredMessage() {
    return requiredMessage;
  }

  public void setRequiredMessage(String requiredMessage) {
    this.requiredMessage = requiredMessage;
  }

  /**
   * This can be read only once; reading it clears it.
   */
  public String getForceAction() {
    String result = forceAction;
    forceAction = null;
    return result;
  }

  public void setForceAction(String forceAction) {
    this.forceAction = forceAction;
  }
  
  /**
   * The current time in milliseconds, remembered so the next submit can compare against it.
   */
  public String getNewDoubleSubmitProtectionValue() {
    String val = Long.toString(System.currentTimeMillis());
    doubleSubmitProtectionValue = val;
    return val;
  }
  
  /**
   * This can be read only once, so a repeated submit sees null.
   */
  public String getCurrentDoubleSubmitProtectionValue() {
    String val = doubleSubmitProtectionValue;
    doubleSubmitProtectionValue = null;
    return val;
  }

  /**
   * Test for an error in a field. If you use two different pages are that use this
   * fieldErrorMessages structure then there is a chance that the same field in both will have an
   * error. To test this correctly you need to test for an error in the error structure
   * successfully. Otherwise when you go from one error page to the other the fields in the entry
   * form will be colored as errors, although they may be different fields.
   * @param container The page state access point.
   * @param errorVar The name of the pageautomationmessage holding the error.
   * @param field The name of the field in question on the page.
   * @return true if the field has an error.
   */
  static public boolean hasError(WebAppAccess container, String errorVar, String field) {
    // A missing variable or a value of another type reports no error. Unlike getIsInvalidString,
    // an empty message counts as an error here.
    boolean result = false;
    Variable var = container.getVariables().getVariable(errorVar);
    if (var == null) {
      // The variable has not been set at all, so report there is no error
    } else {
      Object evo = var.getValue();
      if (evo instanceof PageAutomationMessages) {
        PageAutomationMessages msgs = (PageAutomationMessages) evo;
        String msg = msgs.getMessage(field);
        result = msg != null;
      }
    }
    return result;
  }
}
