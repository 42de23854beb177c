/*
 * Holds one name/value pair, either given directly or read from the name and value attributes of a
 * Param XML element. Panel collects these and hands each value to the setter chosen by its name on
 * the configured panel class.
 */
package com.valvatia.install.util;

import com.valvatia.install.SetupUtils;
import com.valvatia.util.IXml;

import java.io.IOException;

public class Param
{
   private String      name = null;
   private String      value = null;

   public Param(String _name, String _value)
   {
     name = _name;
     value = _value;
   }

   public Param(IXml  _node) throws IOException
   {
     // Any element not named Param is rejected with IOException before its attributes are read.
     if (!_node.getName().equals("Param"))
     {
       throw new IOException("failed to init Param element, wrong node name " + _node);
     }
     name = _node.getAttribute("name");
     value = _node.getAttribute("value");
   }

   public String getName()
   {
     return name;
   }

   public String getValue()
   {
     return value;
   }

   public String toString()
   {
     StringBuffer      sb = new StringBuffer(100);
     
     sb.append("Param (name=" + name + ", value=" + value + ")" + SetupUtils.EOL);

     return sb.toString();
   }

   public static void main(String[] _args)
   {  
   }
}
