/*
 * Checks that text sent through the handler from ObscureFactory round-trips, using BaseUnitTest's
 * assert_ harness. Each testNN wraps one input in a GenericTest whose test method obscures and
 * then unobscures it, printing all three forms. It returns Boolean.TRUE only when the round trip
 * gives back the input and the obscured form differs from it. For a null input, TRUE instead means
 * unobscure returned null. Every test asserts that the result is TRUE.
 */
package com.valvatia.util;

import com.valvatia.buildtools.AbstractTest;
import com.valvatia.buildtools.BaseUnitTest;

public class UnitTest_ObscureFactory 
    extends BaseUnitTest {

  static {
    // Sets the inherited static instanceName to this class's fully qualified name when the class
    // loads.
    instanceName = "com.valvatia.util.UnitTest_ObscureFactory";
  }
  
  public static class GenericTest 
      extends AbstractTest {    
    String inputData;
    
    
    final UnitTest_ObscureFactory factory;
    public GenericTest (UnitTest_ObscureFactory factory, String data) {
      this.factory = factory;
      this.inputData = data;
    }
    /**
     * A fresh handler is requested for each test from the factory singleton, so the obscure and
     * unobscure calls share one handler.
     */
    public Object test (BaseUnitTest baseTest) {
    
      ObscureFactory obscureFactory = ObscureFactory.getInstance();
      
      IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
      
      System.out.println ("\nsample  = <" + inputData + ">");
      
      String obscuredText = obscureHandler.obscure(inputData);
      
      System.out.println ("obscure = <" + obscuredText + ">");
      
      String clearText = obscureHandler.unobscure(obscuredText);
      
      System.out.println ("clear   = <" + clearText + ">");

      
      // For null input, passing needs a null clear text. Otherwise the clear text must equal the
      // input and differ from the obscured text. For example, "" passes only if obscure returns
      // non-empty output whose unobscured form is "".
      return inputData == null ? 
          clearText == null ? Boolean.TRUE : Boolean.FALSE :
            inputData.equals(clearText) && !clearText.equals(obscuredText) ? Boolean.TRUE : Boolean.FALSE;
    }  
  }
  
  //NULLS AND EMPTYSTRINGS SHOULD BE OK
  
  public boolean test01 () {
      // A null input is expected to pass through obscure and unobscure and come back as null.
      return assert_ (
          new GenericTest (this, null), 
          Boolean.TRUE);
  }
  public boolean test02 () {
      return assert_ (
          new GenericTest (this, ""), 
          Boolean.TRUE);
  }      

  
  // SINGLE LETTER SHOULD WORK
  
  public boolean test03 () {
      return assert_ (
          new GenericTest (this, "a"), 
          Boolean.TRUE);
  }

  // DOUBLE LETTERS SHOULD WORK
  
  public boolean test04 () {
      // Repeated letters, also reversed in the next test, check that runs of the same character
      // survive the round trip.
      return assert_ (
          new GenericTest (this, "aabbaa"), 
          Boolean.TRUE);
  }
  public boolean test05 () {
      return assert_ (
          new GenericTest (this, "bbaabb"), 
          Boolean.TRUE);
  }
  
  // ALTERNATING CHARACTERS
 
  public boolean test06 () {
      return assert_ (
          new GenericTest (this, "abab"), 
          Boolean.TRUE);
  }

  // A STRING OF NUMBERS
  public boolean test07 () {
      return assert_ (
          new GenericTest (this, "0123456789"), 
          Boolean.TRUE);
  }
 
  // MISC TEST DATA
  public boolean test08 () {
      return assert_ (
          new GenericTest (this, "test string"), 
          Boolean.TRUE);
  }


  public boolean test09 () { 
      return assert_ (
          new GenericTest (this, "test string"), 
          Boolean.TRUE);
  }
  

  public boolean test10 () {
      
      return assert_ (
          new GenericTest (this, "number9"), 
          Boolean.TRUE);
  }
}
