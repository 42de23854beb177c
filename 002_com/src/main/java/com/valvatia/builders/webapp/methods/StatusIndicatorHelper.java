/*
 * Maps a data value to a display status in two ways: by looking up the StatusOption whose Status
 * equals the value, or by testing the value against an ordered list of numeric thresholds. Both
 * accept an IXml, read through its text, or any other object. Option texts containing "${" and
 * threshold values starting with "$" are resolved through getIndirectValue, using a key built from
 * the status and the element name.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.DataConverter;
import com.valvatia.webapp.WebAppAccess;

import java.util.List;

public class StatusIndicatorHelper extends BuilderHelper
{

  private static final String DEFAULT_IMAGE = "/factory/images/spacer.gif"; 
  
  /**
   * Example: value "Warn" and element "Label" read StatusOption[Status=Warn]/Label. An Image
   * element that resolves to null or empty yields DEFAULT_IMAGE, and any other unresolved element
   * yields an empty string; null comes back only when the value is empty and no Default_Status is
   * set.
   */
  public String getStatusByMatchAValue
  (
    WebAppAccess webAppAccess,
    IXml statusOptions,
    Object obj,
    String returnValueElement
  )
  {
    String value = null; 
    if(obj instanceof IXml)  
      value = ((IXml)obj).getText(); 
    else if(obj != null)
      value = obj.toString(); 
    String returnValue = null;
    String defaultStatus = (String)this.getProperty(webAppAccess, "Default_Status"); //$NON-NLS-1$ 
    // -- set the default value if specified
    if(value == null || value.equals(""))
      if(defaultStatus == null) 
        return null; 
      else
        value = defaultStatus;

    returnValue = statusOptions.getText("StatusOption[Status=" + value + "]/" + returnValueElement); //$NON-NLS-1$ //$NON-NLS-2$  
    // -- if no value and there is a default, set it and try again
    if(returnValue == null && defaultStatus != null)
      returnValue = statusOptions.getText("StatusOption[Status=" + defaultStatus + "]/" + returnValueElement); //$NON-NLS-1$ //$NON-NLS-2$  
      
    if(returnValue != null && returnValue.indexOf("${") != -1) //$NON-NLS-1$ 
      returnValue = (String)getIndirectValue(webAppAccess, value + "_" + returnValueElement); //$NON-NLS-1$ 
    if (
      returnValueElement.equalsIgnoreCase("Image") && //$NON-NLS-1$
      (
        returnValue == null || 
        returnValue.equals("")
      )
    )
      returnValue = DEFAULT_IMAGE;
    if (returnValue == null) 
      returnValue = ""; 
    return returnValue; 
  }

  /**
   * Rows are tested in document order and the Status of the first match is returned, so row order
   * sets priority; the result is null when the value is null or no row matches.
   */
  public String getStatusByCompareToThresholds
  (
    WebAppAccess webAppAccess,
    IXml thresholds,
    Object obj
  )
  {
    Object value = null; 
    if(obj instanceof IXml)  
      value = ((IXml)obj).getText(); 
    else
      value = obj;
    if(value == null)
      return null;
    List thresholdValues = thresholds.getChildren();
    IXml row = null;
    String thresholdValue;
    for (int i = 0; i < thresholdValues.size(); i++)
      {
        row = (IXml)thresholdValues.get(i);
        thresholdValue = row.getText("Value"); //$NON-NLS-1$
        if(thresholdValue != null && thresholdValue.startsWith("$")) //$NON-NLS-1$
          thresholdValue = (String)getIndirectValue(webAppAccess, row.getText("Status") + "_Value");  //$NON-NLS-1$ //$NON-NLS-2$
        if (compareWithThreshold( 
              DataConverter.toString(value),
              thresholdValue,
              row.getText("Comparison")))//$NON-NLS-1$ 
          return row.getText("Status");//$NON-NLS-1$
      }

    return null;
  }

  /**
   * Example: value "7.5", threshold "5" and comparison " > " trim to ">" and give true. A null
   * value or threshold, or an operator other than the five listed, gives false.
   */
  private boolean compareWithThreshold(String value,
    String thresholdValue,
    String comparision)
  {
    if ((value == null) || (thresholdValue == null))
      return false;

    // -- a non-numeric value is compared as 0
    float fValue = 0.0f;
    try
    {
      fValue = java.lang.Float.parseFloat(value);
    }
    catch (NumberFormatException nfe) {}
    float fthreshold = java.lang.Float.parseFloat(thresholdValue);

    comparision = comparision.trim();
    boolean returnValue = false;

    if (">".equals(comparision)) //$NON-NLS-1$
    {
      returnValue = fValue > fthreshold;
    }
    else if (">=".equals(comparision)) //$NON-NLS-1$
    {
      returnValue = fValue >= fthreshold;
    }
    else if ("<".equals(comparision)) //$NON-NLS-1$
    {
      returnValue = fValue < fthreshold;
    }
    else if ("<=".equals(comparision)) //$NON-NLS-1$
    {
      returnValue = fValue <= fthreshold;
    }
    else if ("=".equals(comparision)) //$NON-NLS-1$
    {
      returnValue = fValue == fthreshold;
    }

    return returnValue;
  }
}
