/*
 * Drives the IXml tree API and the XmlUtil factories from main, stopping at the first failed
 * comparison. The test_equals overloads compare objects (null-aware), ints or booleans, and each
 * bumps a shared static counter. On a mismatch they call failed, which throws TestFailedException
 * carrying the message and the count so far. Fixtures are parsed from fixed XML strings, and
 * init_example1 reassigns the shared static example1. Because many steps mutate that tree, main
 * calls init_example1 again before each group that needs the unmodified boat. Mutation results are
 * compared against fixtures that differ only by the expected added content. Path queries and
 * parser entry points are covered by test_find_element and test_XmlUtil.
 */
package com.valvatia.util;

import com.valvatia.buildtools.ITestable;
import com.valvatia.buildtools.TestFailedException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

/**
  Tests for IXml and XmlUtil.

  The first section includes several test objects that are aggregated
  for ease of use by the unit tests.
*/

public class UnitTest_IXml implements ITestable {

  /**
   * Counts every comparison attempted, including a failing one, so a failure message tells how far
   * the run got; it is never reset.
   */
  private static int test_equals_count = 0;

  /**
   * Always throws, so a test_equals call that reaches this never returns normally.
   */
  private static void failed (String lv_message) throws TestFailedException {
    throw new TestFailedException
      ("\n\nFailed Test:    "+lv_message+"\n"
      +"Tests Run:      "+test_equals_count);
  }

  /**
   * Two nulls pass and a null first argument with a non-null second fails; otherwise the result
   * rests on lv_obj1.equals, which also handles a null second argument.
   */
  private static void test_equals (Object lv_obj1, Object lv_obj2, String lv_error_message) throws Exception {
    test_equals_count ++;
    if (lv_obj1 == null) {
      if (lv_obj2 != null) {
        failed(lv_obj1+"\nDoes not equal: "+lv_obj2+"\nFor test:       "+lv_error_message+"\n");
      }
    }
    else if (lv_obj1.equals(lv_obj2)) { }
    else {
      failed(lv_obj1+"\nDoes not equal: "+lv_obj2+"\nFor test:       "+lv_error_message+"\n");
    }
  }
  /**
   * Lets counts such as getChildren().size() be compared against a literal without boxing.
   */
  private static void test_equals (int lv_obj1, int lv_obj2, String lv_error_message) throws Exception {
    test_equals_count ++;
    if (lv_obj1 == lv_obj2) { }
    else {
      failed(lv_obj1+"\nDoes not equal: "+lv_obj2+"\nFor test:       "+lv_error_message+"\n");
    }
  }
  private static void test_equals (boolean lv_obj1, boolean lv_obj2, String lv_error_message) throws Exception {
    test_equals_count ++;
    if (lv_obj1 == lv_obj2) { }
    else {
      failed(lv_obj1+"\nDoes not equal: "+lv_obj2+"\nFor test:       "+lv_error_message+"\n");
    }
  }


// TEST OBJECTS

  private static IXml example1;
  /**
   * Parses a fresh tree on every call, stores it in example1 and returns it, so earlier references
   * keep pointing at the older tree.
   */
  private static IXml init_example1 () throws IOException {
    example1 = XmlUtil.parseXml ("<boat color=\"red\" weight=\"1200\">The greatest little boat in the world"+
                            "<sail area=\"48\">really strong nylon"+
                            "<thread thickness=\"2\" >doesn't stretch much</thread>"+
                            "</sail>"+
                            "<anchor material=\"iron\"/>"+
                            "</boat>");
    return example1;
  }

  /**
   * The example1 boat plus a foo/bar/new chain, used as the expected shape after
   * createPath("foo/bar/new").
   */
  private static IXml create_path_example () throws IOException {
    IXml xml = XmlUtil.parseXml ("<boat color=\"red\" weight=\"1200\">The greatest little boat in the world"+
                            "<sail area=\"48\">really strong nylon"+
                            "<thread thickness=\"2\" >doesn't stretch much</thread>"+
                            "</sail>"+
                            "<anchor material=\"iron\"/>"+
                            "<foo> <bar> <new/> </bar> </foo>"+
                            "</boat>");
    return xml;
  }

  /**
   * Expected tree after copying the children of a <foo> holding kid1 and kid2 into example1: the
   * kids appear directly under boat, after anchor, without foo itself.
   */
  private static IXml copy_content_example () throws IOException {
    IXml xml = XmlUtil.parseXml ("<boat color=\"red\" weight=\"1200\">The greatest little boat in the world"+
                            "<sail area=\"48\">really strong nylon"+
                            "<thread thickness=\"2\" >doesn't stretch much</thread>"+
                            "</sail>"+
                            "<anchor material=\"iron\"/>"+
                            "<kid1/><kid2/>"+
                            "</boat>");
    return xml;
  }

  /**
   * Expected tree after moving kid3 and kid4 out of a <foo> into example1, again without the foo
   * wrapper.
   */
  private static IXml move_content_example () throws IOException {
    IXml xml = XmlUtil.parseXml ("<boat color=\"red\" weight=\"1200\">The greatest little boat in the world"+
                            "<sail area=\"48\">really strong nylon"+
                            "<thread thickness=\"2\" >doesn't stretch much</thread>"+
                            "</sail>"+
                            "<anchor material=\"iron\"/>"+
                            "<kid3/><kid4/>"+
                            "</boat>");
    return xml;
  }

// MAIN TESTS

  public static void main (String[] args) throws Exception {

    System.out.println ("UnitTest_IXml main started.");

// XmlUtil

    test_equals(XmlUtil.parseXml("<boat/>"),XmlUtil.parseXml("<boat/>"),"XmlUtil.parseXml(\"<boat/>\")");
    // The two calls produce two separately parsed trees, so this passes only because IXml equality
    // compares structure rather than identity.
    test_equals(init_example1(),init_example1(),"init_example1()");

    test_equals(XmlUtil.create("boat").getName(),"boat",              "XmlUtil.create(\"boat\").getName()");
    test_equals(XmlUtil.parseXml("<boat color=\"red\"/>").getName(),"boat","XmlUtil.parseXml(\"<boat color=\"red\"/>\").getName()");
    // The root comes back named "HTML" in upper case, although the input uses lower-case tags.
    test_equals(XmlUtil.parseHtml("<html><body> hello world </body></html>").getName(),"HTML","XmlUtil.parseHtml(\"<html><body> hello world </body></html>\").getName()");

// IXml element tests

    init_example1();
    // createPath builds each missing element along the path, giving foo under boat, bar under foo
    // and new under bar.
    example1.createPath("foo/bar/new");

    test_equals(example1.toString(),create_path_example().toString(),"example1, create_path_example()");

    init_example1();
    // cloneElement leaves example1 unchanged, so the copyContent step below still starts from the
    // original boat.
    test_equals(example1.cloneElement(),example1,                     "example.cloneElement()");

    example1.copyContent((XmlUtil.parseXml ("<foo><kid1/><kid2/></foo>")));
    test_equals(example1,copy_content_example(),"example1.copyContent(XmlUtil.parseXml(\"<foo><kid1/><kid2/></foo>\"))");

    init_example1();
    IXml lv_temp = XmlUtil.parseXml ("<foo><kid3/><kid4/></foo>");
    example1.moveContent(lv_temp);
    test_equals(example1,move_content_example(),"example1, move_content_example()");
    // moveContent empties the source, so the parsed foo is left with no children.
    test_equals(lv_temp.getChildren().size(),0,"lv_temp.getChildren().size()");

    test_equals(example1.getName(),"boat","example1.getName(), \"boat\"");
    // Renames the root in place; the attribute checks below keep working on the same tree, now
    // named "car".
    example1.setName("car");
    test_equals(example1.getName(),"car","example1.setName(\"car\")");

    // A parsed root has no parent, so null is expected.
    test_equals(example1.getParentElement(),null ,                    "example1.getParentElement()");

    test_equals(example1.getAttribute("color"),"red","example1.getAttribute(\"color\"), \"red\"");

    Map my_atts = example1.getAttributes();
    test_equals(my_atts.get("color"),"red","my_atts.get(\"color\")");

    example1.setAttribute("color","blue");
    test_equals(example1.getAttribute("color"),"blue","example1.getAttribute(\"color\"), \"blue\"");

    example1.removeAttribute("weight");
    // A removed attribute reads back as an empty string, not null.
    test_equals(example1.getAttribute("weight"),"","example1.getAttrbute(\"weight\"), \"\"");


    test_find_element();

    // getValueOf follows an element path, and a final "@area" step selects an attribute; the
    // message argument here is the computed value itself.
    test_equals(example1.getValueOf("sail"),"really strong nylon",                 example1.getValueOf("sail"));
    test_equals(example1.getValueOf("sail/@area"),"48",                "sail/@area");
    test_equals(example1.getValueOf("sail/thread"),"doesn't stretch much","sail/thread");

    // getText returns only the element's own leading text, not the text of sail or thread beneath
    // it.
    test_equals(example1.getText(),"The greatest little boat in the world",         "example1.getText()");
    test_equals(example1.getText("sail"),"really strong nylon",                     "example1.getText(\"sail\")");
    test_equals(example1.getText("sail/thread"),"doesn't stretch much",             "sail/thread");

    example1.setText("A leaky bathtub");
    test_equals(example1.getText(),"A leaky bathtub","example1.getText(), \"A leaky bathtub\"");

    example1.setText("sail/thread","ripped rags");
    test_equals(example1.getText("sail/thread"),"ripped rags","example1.getText(\"sail/thread\"), \"ripped rags\"");


    IXml example2 = XmlUtil.create("car");
    example2.addText("rent-a-wreck reject");
    test_equals(example2.getText(),"rent-a-wreck reject", "example2.getText(),  \"rent-a-wreck reject\"");
    // addText appends to the existing text, so the two pieces read back joined.
    example2.addText(" but still runs");
    test_equals(example2.getText(),"rent-a-wreck reject but still runs","example2.getText(), \"rent-a-wreck reject but still runs\"");
    example2.addChildElement("radio");
    example2.addText(" downhill");
    // After the radio child is added, further added text is not part of what getText returns, so
    // the expected value is unchanged.
    test_equals (example2.getText(), "rent-a-wreck reject but still runs","example2.addText(\" downhill\")");


    IXml example3 = XmlUtil.create("plane");
    // Text added as CDATA reads back with <, & and > unescaped.
    example3.addCDATASection("some < & >'s");
    test_equals(example3.getText(),"some < & >'s", "example3.getText(), \"some < & >'s\"");


    example1.addChildElement("motor");
    test_equals (example1.findElement("motor").getName(),"motor",    "example1.findElement(\"motor\").getName()");

    example1.addChildElement(XmlUtil.create("rudder"));
    test_equals (example1.findElement("rudder").getName(),"rudder",  "example1.findElement(\"rudder\").getName()");

    init_example1();
    example1.addChildWithText("motor", "out of gas");
    // This path starts with the root's own name, "boat", which init_example1 restored after the
    // earlier rename to "car".
    test_equals(example1.getText("boat/motor"),"out of gas",         example1.getText("boat/motor"));

    example1.removeChildElement("sail");
    // With sail removed, anchor becomes the first child element.
    test_equals (example1.getFirstChildElement().getName(),"anchor", "example1.removeChildElement(\"sail\")");

    init_example1();
    IXml firstKid = example1.getFirstChildElement();
    // Same removal as above, but by element reference instead of by name.
    example1.removeChildElement(firstKid);
    test_equals (example1.getFirstChildElement().getName(),"anchor", "example1.removeChildElement(firstKid)");

    example1.removeChildren();
    // After removeChildren, there is no child element left and null is returned.
    test_equals (example1.getFirstChildElement(),null,               "example1.removeChildren()");

    init_example1();
    // Argument order is (new child, child to replace), so mast takes sail's place.
    example1.replaceChild(XmlUtil.create("mast"),example1.getFirstChildElement());
    test_equals (example1.getFirstChildElement().getName(),
                 "mast",                                             "example1.replaceChild(XmlUtil.create(\"mast\")");

    init_example1();
    IXml xml = XmlUtil.create("mast");
    // Argument order is (new child, reference child), so mast lands before sail.
    example1.insertBefore(xml, example1.getFirstChildElement());
    test_equals (example1.getFirstChildElement().getName(),"mast","example1.getFirstChildElement().getName()");

    init_example1();
    // The first entry of getChildren is the sail element, not the boat's leading text.
    test_equals (((IXml)example1.getChildren().get(0)).getName(),
                 "sail",                         "example1.getChildren().get(0).getName()");

    // Boxing both sides routes this call to the Object overload, which compares by equals.
    test_equals (new Integer(example1.getChildren("sail").size()),
                 new Integer(1),"new Integer(example1.getChildren(\"sail\").size())");

    test_equals (example1.getFirstChildElement().getName(),
                 "sail",                         "example1.getFirstChildElement().getName()");

    test_equals (example1.getFirstChildElement().getNextSiblingElement().getName(),
                 "anchor",                       "example1.getFirstChildElement().getNextSiblingElement().getName()");

    test_equals (example1.getFirstChildElement().getPreviousSiblingElement(),null,
                                                                         "example1.getFirstChildElement().getPreviousSiblingElement()");

    StringWriter sw = new StringWriter();
    example1.writeXml(sw);
    // Serialized output starts directly with the root tag, with nothing written before "<boat".
    test_equals (sw.toString().substring(0,5),
                 "<boat",sw.toString().substring(0,5));

    test_equals (example1.toString().substring(0,5),"<boat",         "example1.toString().substring(0,5)");

    sw = new StringWriter();
    example1.writeHtml(sw);

    test_equals (sw.toString().substring(0,5),
                 "<boat",                                            "example1.writeHtml(sw), sw.toString().substring(0,5))");

    // The user object is returned as stored, and the Object overload compares it by value.
    example1.setUserObject(new Integer(486));
    test_equals(example1.getUserObject(),new Integer(486),"example1.getUserObject()");

    test_XmlUtil();

    System.out.println("UnitTest_IXml completed "+test_equals_count+" tests with no errors.");
  }

  /**
   * Path-query cases on one fixture in which x1 holds four x2 elements and a direct x3, each
   * tagged with a distinct attribute to identify the match.
   */
  private static void test_find_element () throws Exception {
    IXml xmlData = XmlUtil.parseXml(
        "<x0>"
      + "<x1>"
      + "<x2 b1=\"b1_val\">"
      + "<x3 a2=\"a2_val\"/><x3 a3=\"a3_val\"/><x3 a4=\"a4_val\">y3</x3><x3 a5=\"a5_val\" name=\"junk\"/>"
      + "</x2>"
      + "<x2 b1=\"b1_val\">"
      + "<x3 a6=\"a6_val\"/>"
      + "</x2>"
      + "<x2 b2=\"b2_val\">junk</x2>"
      + "<x2 b3=\"b3_val\"><x3>junk</x3></x2>"
      + "<x3 b4=\"b4_val\"/>"
      + "</x1>"
      + "</x0>");

    // Indexes are zero-based: the first x2's x3 children carry a2, a3, a4 and a5, so [1] selects
    // the one with a3.
    test_equals(xmlData.findElement("x1/x2/x3[1]").getAttribute("a3"), "a3_val", "xmlData.findElement(\"x1/x2/x3[1]\").getAttribute(\"a3\")");
    // A bracket step with no element name filters x2 by a child x3 whose text is y3, which is the
    // x3 carrying a4.
    test_equals(xmlData.findElement("x1/x2/[x3=y3]").getAttribute("a4"), "a4_val", "x1/x2/[x3=y3]");

    test_equals(xmlData.findElement("x1/x2/x3[@name=junk]").getAttribute("a5"), "a5_val", "x1/x2/x3[@name=junk]\").getAttribute(\"a5\")");
    // "*[1]" picks the second child of x1 whatever its name, the x2 holding the x3 with a6.
    test_equals(xmlData.findElement("x1/*[1]/x3").getAttribute("a6"), "a6_val", "x1/*[1]/x3\").getAttribute(\"a6\")");

    // ".." climbs from the x3 named junk to its parent, the first x2, which has b1.
    test_equals(xmlData.findElement("x1/x2/x3[@name=junk]/..").getAttribute("b1"), "b1_val", "xmlData.findElement(\"x1/x2/x3[@name=junk]/..\").getAttribute(\"b1\")");
    // Only the x2 with b3 has an x3 child whose text is "junk"; the x2 with b2 has that text
    // itself and is not matched.
    test_equals(xmlData.findElement("x1/x2[x3='junk']").getAttribute("b3"), "b3_val", "x1/x2[x3='junk']\").getAttribute(\"b3\")");
    // x1 qualifies through its x2 whose own text is "junk", and the step then selects x1's direct
    // x3 child, the one with b4.
    test_equals(xmlData.findElement("//x1[x2='junk']/x3").getAttribute("b4"), "b4_val", "//x1[x2='junk']/x3\").getAttribute(\"b3\")");

    IXml xmlData8 = XmlUtil.parseXml("<x0><x1><x11><x111><x2 a2=\"a2_val\"/></x111></x11></x1></x0>");
    // "//" matches x2 at any depth below x1, here three levels down.
    test_equals(xmlData8.findElement("x1//x2").getAttribute("a2"), "a2_val", "xmlData8.findElement(\"x1//x2\").getAttribute(\"a2\")");

  }

  /**
   * Covers both the Reader and the String overloads of parseXml and parseHtml.
   */
  private static void test_XmlUtil () throws Exception {
    test_equals (   XmlUtil.create("boat").getName(),                            "boat",                  "XmlUtil.create(\"boat\").getName()");

    test_equals (   XmlUtil.parseXml(new StringReader("<snowmobile/>")).getName(),"snowmobile",           "XmlUtil.parseXml(new StringReader(\"<snowmobile/>\")).getName()");
    test_equals (   XmlUtil.parseXml("<boat color=\"red\"/>").getName(),         "boat",                  "XmlUtil.parseXml(\"<boat color=\"red\"/>\").getName()");

    StringReader sr = new StringReader("<html><body> hello world </body></html>");
    test_equals(    XmlUtil.parseHtml(sr).getName(),                             "HTML",                  "XmlUtil.parseHtml(sr).getName()");
    test_equals(    XmlUtil.parseHtml("<html><body> hello world </body></html>").getName(),"HTML","XmlUtil.parseHtml(\"<html><body> hello world </body></html>\").getName()");
  }

}
