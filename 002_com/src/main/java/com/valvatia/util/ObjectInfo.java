/*
 * Prints an object's class details to standard output for debugging. It shows the class name, the
 * hash code of its Class object and its loader's class name, then the public constructors and the
 * declared fields and methods. With superclasses enabled it repeats this for each superclass. The
 * public showInfo prints the header and hands the class to showClassInfo, which walks up the
 * hierarchy.
 */
package com.valvatia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Show the class info of a given class
 *
 */



public class ObjectInfo
{
    private ObjectInfo()
    {
    }


    // Debugging Methods
    private static void showClassInfo(Class c, boolean withsc)
    {
        while (c != null) {
            // Walking stops before java.lang.Object, so its members are never printed; a null
            // superclass also ends the loop.
            if (c.getName().equals("java.lang.Object")) break;

            // Only public constructors are listed, while the fields and methods below use the
            // declared variants, which cover every access level but nothing inherited.
            Constructor [] carray = c.getConstructors();
            Constructor cc;

            System.out.println("\nObjectInfo (constructors of " + c.getName() + "):");

            int i;
            for (i=0; i<carray.length; i++) {
                cc = carray[i];
                System.out.println(cc.toString());
            }

            System.out.println("\nObjectInfo (fields of " + c.getName() + "):");

            Field [] farray = c.getDeclaredFields();
            Field f;

            for (i=0; i<farray.length; i++) {
                f = farray[i];
                System.out.println(f.toString());
            }

            System.out.println("\nObjectInfo (methods of " + c.getName() + "):");

            Method [] marray = c.getDeclaredMethods();
            Method m;

            for (i=0; i<marray.length; i++) {
                m = marray[i];
                System.out.println(m.toString());
            }

            if (withsc == false)
                break;

            else
                c = c.getSuperclass();
        }
    }


    /**
     * Show information about an object
     *
     * @param o The object to show info about
     * @param withSuperclasses if true, show info about superclasses also
     */
    public static void showInfo(Object o, boolean withSuperclasses)
    {
        System.out.println("\nObjectInfo: name="+o.getClass().getName());
        System.out.println("            hashcode="+o.getClass().hashCode());
        Class c = o.getClass();
        try {
            // Classes from the bootstrap loader have a null loader, so cl.getClass() throws and
            // the empty catch just leaves out the loader line.
            ClassLoader cl = c.getClassLoader();
            System.out.println("            class loader="+cl.getClass().getName());
        } catch (Exception e) {
        }
        showClassInfo(c, withSuperclasses);
    }
}
