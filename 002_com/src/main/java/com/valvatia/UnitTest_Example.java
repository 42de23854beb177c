/*
 * An example unit test that sets the inherited instanceName when the class loads and prints a
 * message in setup. Its test1 passes a nested ExampleTest to assert_, and that test writes
 * "Goodbye" through ReportWriter.
 */
package com.valvatia;

import com.valvatia.buildtools.AbstractTest;
import com.valvatia.buildtools.BaseUnitTest;
import com.valvatia.buildtools.ReportWriter;

public class UnitTest_Example extends BaseUnitTest
{

   static
   {
      // This runs once, when the class loads, so the name is set before any instance is made.
      instanceName = "com.valvatia.UnitTest_Example";
   }

   /* (non-Javadoc)
    * @see com.valvatia.buildtools.BaseUnitTest#setup()
    */
   public void setup()
   {
      System.out.println("Setting up example");
   }

   public boolean test1()
   {
      return assert_(new ExampleTest(this), false, "HELLO");
   }
   public static class ExampleTest extends AbstractTest
   {
      final UnitTest_Example example;

      public ExampleTest(UnitTest_Example example)
      {
         this.example = example;
      }

      public Object test(BaseUnitTest t)
      {
         ReportWriter.writeOutput("Goodbye");
         // This returns TRUE whatever BaseUnitTest is passed in.
         return Boolean.TRUE;
      }
   }
}
