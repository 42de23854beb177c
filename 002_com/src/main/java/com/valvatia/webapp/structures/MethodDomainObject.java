package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

public class MethodDomainObject extends WebAppDomainObject
{
   public MethodDomainObject(WebApp webApp, WebAppObject method)
   {
      super(webApp, method);
   }

   public static int findMethodStart(String source, String methodName)
   {
      int cpos = -1;
      // Starts at cpos+1, so the first search begins at 0. If no block names the method, the loop
      // ends with indexOf returning -1, and that is returned.
      while ((cpos = source.indexOf("\n/**\n * Generated ", cpos+1)) >= 0)
      {
         if (nameMatches(source, methodName, cpos))
         {
            break;
         }
      }
      return cpos;
   }

   public static boolean nameMatches(String source, String methodName, int commentStart)
   {
      // Reads the first bracketed text after commentStart. For example, "[doIt]" yields "doIt",
      // which must equal methodName exactly.
      int bracketStart = source.indexOf("[", commentStart);
      if (bracketStart < 0) return false;
      int bracketEnd = source.indexOf("]", bracketStart);
      if (bracketEnd < 0) return false;
      String name = source.substring(bracketStart+1, bracketEnd);
      return methodName.equals(name);
   }

   public static int findMethodEnd(String source, int hiliteStart)
   {
      // this is the start of a comment. Just want to match this tag.
      int endPos = source.indexOf("\n/**\n * Generated ", hiliteStart+1);
      if (endPos < 0)
      {
         // With no following block the end is length-2. For example, a 100-character source with
         // one block at 10 gives the substring from 10 to 98.
         endPos = source.length()-2;
      }
      return endPos;
   }

   public static String getMethodContents(String source, String methodName)
   {
      String result = null;
      if (source != null && methodName != null)
      {
         int startPos = findMethodStart(source, methodName);
         int endPos = findMethodEnd(source, startPos);
         // A start of -1 is rejected here even though findMethodEnd still returns an index, so an
         // unmatched name yields null.
         if (startPos > -1 && endPos > startPos)
         {
            result = source.substring(startPos, endPos);
         }
      }
      return result;
   }
}
