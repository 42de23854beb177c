package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This builder allows the user to set the labels of any 
 * Element to a custom value.
 * <p>
 * This builder is invoked by the page automation gen
 * handler.
 */
public class PageAutomationLabelsBuilder implements PageAutomationBuilder
{
  /**
   * Maps each found element to the selector that found it. It lives on the instance, so a later
   * selector matching the same element replaces the earlier one.
   */
  private Map selectorsFromElements = new HashMap();
  
  public void doBuilderCall(GenContext genContext, 
                            AutomationHelper helper,
                            BuilderCall builderCall, 
                            BuilderInputs builderInputs)
  {
    // The Labels table must be present; a null table fails on the first loop step.
    IXml labels = builderInputs.getXml(Constants.Labels, null);
    
    Collection elements = new HashSet();
    HashSet notFound = new HashSet();
    
    // Create a collection of elements whose labels should be set.
    for (IXml item = labels.getFirstChildElement(); item != null; item = item.getNextSiblingElement())
    {
      String selector = item.getText("Element");
      Element el = helper.findElement(selector);
      if (el != null)
      {
        elements.add(el);
        selectorsFromElements.put(el, selector);
      }
      else
        notFound.add(selector);
    }
    
    Map labelMap = makeLabelMap(labels);
    setLabels(elements, labelMap);
    
    // Unmatched selectors are reported only at design time, as one level-2 message.
    if (genContext.isDesignTime() && notFound.size() > 0)
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("PageAutomationLabelsBuilder.0") + notFound);

  }
  
  private void setLabels(Collection elements, Map labels)
  {
    for (Iterator i = elements.iterator(); i.hasNext(); )
    {
      Element el = (Element)i.next();
      
      IXml table = getTranslateTable(el);
      IXml xlatNode = getTranslateTableElement(el, table);
      // Elements that already have a translate table entry keep their current label.
      if (xlatNode != null)
        continue;
      
      String selector = (String)selectorsFromElements.get(el);
      String label = (String)labels.get(selector);
      
      if (label == null)
        continue;
      
      el.setLabel(label);
      setTranslateTableElement(el, table, label);
    }
  }
  
  /**
   * Translates the labels table into a map with the selector
   * (used to determine what element this is for) as the key 
   * and the label as the value.
   */
  public static Map makeLabelMap(IXml labels)
  {
    Map map = new HashMap();
    for (IXml labelData = labels.getFirstChildElement(); 
         labelData != null; 
         labelData = labelData.getNextSiblingElement())
    {
      // With duplicate selectors, the last row's label wins.
      map.put(labelData.getText("Element"), labelData.getText("Label"));
    }
    
    return map;
  }
  
  private IXml getTranslateTable(Element el)
  {
    return (IXml)el.getProperty("LabelTranslateTable");
  }
  
  private IXml getTranslateTableElement(Element el, IXml table)
  {
    if (table == null)
      return null;    
    return el.findTranslateTableElement(table);    
  }
  
  /**
   * The entry is keyed by the XML-safe form of the untranslated label and is updated if present,
   * otherwise added. A null or empty key writes nothing.
   */
  private void setTranslateTableElement(Element el, IXml table, String newLabel)
  {
    if (table == null)
      return;
    
    // The table entry is keyed by the normalized untranslated label.
    String normalized = StringUtil.getSafeXMLName(el.getUntranslatedLabel());
    if (normalized == null || normalized.length() == 0)
      return;
    
    IXml node = table.findElement(normalized);
    if (node == null)
      table.setText(normalized, newLabel);
    else
      node.setText(newLabel);

  }
  
  public interface Constants 
  {
    String Name = "Name";
    String UseFilter = "UseFilter";
    String Container = "Container";
    String Refresh = "Refresh";
    String Labels = "Labels";
  }
}
