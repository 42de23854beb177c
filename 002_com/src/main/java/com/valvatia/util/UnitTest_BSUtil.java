/*
 * Exercises BSUtil through two checks that main runs in turn: whitespace-insensitive string
 * comparison, and a round trip of a map through an XML element. The comparison check walks two
 * flat arrays of string pairs. It expects every pair in the first array to compare equal and every
 * pair in the second to differ. On the first mismatch it prints the expected result and both
 * strings, then throws TestFailedException. The map check writes three entries under a new
 * "Parent" element, reads them back, and fails unless the rebuilt map equals the original.
 */
package com.valvatia.util;

import com.valvatia.buildtools.ITestable;
import com.valvatia.buildtools.TestFailedException;

import java.util.Hashtable;
import java.util.Map;

public class UnitTest_BSUtil implements ITestable
{
    public static void main (String [] args) throws TestFailedException
    {
        new UnitTest_BSUtil ().testEqualsIgnoreSpace ();
        new UnitTest_BSUtil ().testMapAndXml ();
    }

    public void testEqualsIgnoreSpace () throws TestFailedException
    {
        // Read as consecutive pairs; these show that doubled spaces, a trailing space, a newline
        // and spaces between every letter all compare equal, e.g. "t e x t w i t h s p a c e s"
        // against " text with spaces ".
        String [] trueStrings =
        {
            "hello there", "hello  there",
            "hello  there", "hello there",
            "hello there ", "hello there",
            "hello there", "hello there ",
            "hello\nthere", "hello there",
            "t e x t w i t h s p a c e s", " text with spaces ",
            "t\ne\nx\nt\nw\ni\nt\nh\ns\np\na\nc\ne\ns"," text with spaces ",
        };

        // Each pair differs by a non-space character, such as the trailing "x" in "hello therex",
        // or by a missing word, so the comparison must not match them.
        String [] falseStrings =
        {
            "hello therex", "hello there",
            "hello there", "hello therex",
            "hello              ", "hello there",
            "hello there", "hello              "
        };


        String [] testStrings = null;
        boolean eval = false;

        // Pass 0 pairs trueStrings with expected result true; pass 1 pairs falseStrings with
        // expected result false.
        for(int j = 0; j < 2; ++j)
        {
            switch (j)
            {
                case 0:
                    testStrings = trueStrings;
                    eval = true;
                    break;
                case 1:
                    testStrings = falseStrings;
                    eval = false;
                    break;
            }

            // The index advances by two inside the body, so each array must hold an even number of
            // strings or the second read runs past the end.
            for(int i = 0; i < testStrings.length; )
            {
                String first = testStrings [i++];
                String second = testStrings [i++];

                boolean equal = BSUtil.equalsIgnoreSpace (first, second);

                if (equal != eval)
                {
                    System.out.println (eval);
                    System.out.println (first);
                    System.out.println (second);

                    throw new TestFailedException ();
                }
            }
        }
    }
    public void testMapAndXml () throws TestFailedException
    {
        Map m = new Hashtable ();
        m.put ("foo", "bar");
        m.put ("hello", "there");
        m.put ("far", "out");

        IXml xml = XmlUtil.create ("Parent");

        BSUtil.addMapToXml (xml, m);

        System.out.println (xml);

        Map m2 = BSUtil.getMapFromXml(xml);
        // Map.equals compares entries rather than order, so the Hashtable's iteration order does
        // not affect the result.
        if (!m2.equals (m))
            throw new TestFailedException ();


    }

}
