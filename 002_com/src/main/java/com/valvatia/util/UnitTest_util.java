/*
 * Times Hashtable puts and gets with plain String keys against HashKey wrappers of the same
 * strings, run from a Getopt-parsed command line. main runs testHashKey once for each -h option,
 * and runTest passes "-h" so one pass runs.
 */
package com.valvatia.util;

import com.valvatia.buildtools.TestFailedException;
import com.valvatia.buildtools.Timer;

import gnu.getopt.Getopt;

import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

public class UnitTest_util {

  public void runTest() throws TestFailedException {
     main(new String[] { "-h" });
  }

  public static void testHashKey() throws TestFailedException {
    // Random ints may repeat, so each map can end with fewer than 10000 entries.
    String[] array = new String[10000];
    Random rand = new Random();
    for (int i = 0; i < array.length; i++) {
      array[i] = Integer.toString(rand.nextInt());
    }
    Map m1 = new Hashtable();
    Map m2 = new Hashtable();

    Timer.start("put the strings");
    for (int i = 0; i < array.length; i++) {
      m1.put(array[i], new Object());
    }
    Timer.start("put the HashKeys");
    for (int i = 0; i < array.length; i++) {
      m2.put(new HashKey(array[i]), new Object());
    }
    Timer.start("get the strings");
    // 100 passes over 10000 keys gives 1,000,000 lookups per map.
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < array.length; i++) {
        m1.get(array[i]);
      }
    }
    Timer.start("get the HashKeys");
    for (int j = 0; j < 100; j++) {
      for (int i = 0; i < array.length; i++) {
        // A fresh HashKey is built for every lookup, so this phase also times construction.
        m2.get(new HashKey(array[i]));
      }
    }
    Timer.start("");
  }

  public static void main(String[] args) throws com.valvatia.buildtools.TestFailedException {

    int c;
    // In "h::" the double colon makes the argument to -h optional.
    Getopt g = new Getopt("UnitTest_util", args, "h::");
    while ((c = g.getopt()) != -1) {
      switch (c) {
        case 'h':
          testHashKey();
          break;
        case '?':
          break; // getopt() already printed an error
        default:
          System.out.print("getopt() returned " + c + "\n");
      }
    }
  }

}
