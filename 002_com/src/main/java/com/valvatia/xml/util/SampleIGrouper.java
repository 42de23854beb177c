package com.valvatia.xml.util;

import com.valvatia.util.IXml;

public class SampleIGrouper implements IGrouper
  {
  private int size = 4;
  private int counter = 0;
  private String[] names =
    {
      "O2", "fred", "bill", "tom" };

  public SampleIGrouper(int n)
    {
    // Only the first n names cycle when n is below 4; larger values keep all four, since names
    // holds four entries.
    if (n < 4)
      size = n;
    }

  public SampleIGrouper()
    {
    }

  /**
   * Return the 'text' associated with this source node for groupings. For
   * example, if sourceNode was the JMS record for an Order, here the order id
   * would be returned. This sample cycles through a fixed list of names.
   */
  @Override
  public String getNodeText(IXml sourceNode)
    {
    String s = names[counter];
    counter++;
    if (counter == size)
      counter = 0;
    return s;
    }

  }
