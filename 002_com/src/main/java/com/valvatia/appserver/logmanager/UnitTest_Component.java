/*
 * Exercises the static name registry in Component and prints what it finds, with no assertions.
 * main runs three tests in a fixed order: list the names, look up each name's value, then add four
 * names and list again. Any exception stops the remaining tests and is rethrown as
 * TestFailedException.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.buildtools.TestFailedException;

/**
 * Unit tests for the Component class
 *
 */
public class UnitTest_Component {

    public UnitTest_Component() {}

    public static void main(String[] args)
    throws com.valvatia.buildtools.TestFailedException {

         UnitTest_Component utc = new UnitTest_Component();

         try {
             //test the static getNames() function
             utc.test1();

             //test the static getValue() function
             utc.test2();

             //test the static addComponent() function
             utc.test3();
            
         } catch (Exception e) {
             // Only the exception's toString text is kept, so the original stack trace is not
             // carried with the failure.
             throw new com.valvatia.buildtools.TestFailedException( e.toString() );
         }
    }

    private void displayList() {
        String[] namelist = Component.getNames();
        // The loop starts at 1, so the element at index 0 is never printed.
        for (int i=1; i < namelist.length; i++) {
            // The printed index is whatever getValue returns for the name, not the array position
            // i.
            int x = Component.getValue( namelist[i] );
            System.out.println("\tindex: " + x + "\tValue: " + namelist[i]);
        }
    }

    //test the static getNames() function
    public void test1()
        throws Exception {

        System.out.println("test1: Component.getNames().");

        //test the static getNames() function
        String[] namelist = Component.getNames();

        System.out.println("Component names are: " );

        for (int i=1; i < namelist.length; i++)
            System.out.println("\t" + namelist[i] );
    }

    //test the static getValue() function
    public void test2()
        throws Exception {

        System.out.println("test2: Component.getValue().");

        String[] namelist = Component.getNames();

        for (int i=1; i < namelist.length; i++ ) {
            int x = Component.getValue( namelist[i] );
            System.out.println("\tindex: " + x + "\tValue: " + namelist[i]);
        }
    }


    //test the static addComponent() function
    public void test3()
        throws Exception {

        System.out.println("test3: create new component.");

        System.out.println("\tadding TEST_NAME");
        // Case variants and an empty string are passed, and their handling shows only in the
        // printed listing.
        Component.addComponent("TEST_NAME");
        System.out.println("\tadding test_name");
        Component.addComponent("test_name");
        System.out.println("\tadding empty string");
        Component.addComponent("");
        System.out.println("\tadding testname1");
        Component.addComponent("testname1");

        // Listing after all four additions shows the accepted names alongside the existing ones.
        displayList();
    }
}
