/*
 * Debug output and logging entry points that currently do nothing: every method body is empty
 * except println(String), which forwards to println(String, boolean) with prefix true.
 */
package com.valvatia.util;

public class DEBUG
{

   public static final boolean ON = false;

   public static void println( String str)
   {
      println( str, true);
   }

   public static void println( String str, boolean prefix)
   {
   }

   public static void print( String str)
   {
   }

   public static void println( Object obj)
   {
   }

   public static void println( Object obj, boolean toFile)
   {
   }

   public static void log(String str)
   {
   }

   public static void log(long level, String str)
   {
   }
}
