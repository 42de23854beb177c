package com.valvatia.webapp.util;

import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.util.Iterator;

/**
 * This class contains useful helper methods for building and inspecting
 * classes.
 * 
 */
public class ClassUtils
{
	/**
	 * This is a convenience variable that stores all the primitives
	 */
	private static String[] primitives = {
		"boolean",
		"byte",    // 8 bits
		"char",    // 16 bits
		"double",  // 64 bits
		"float",   // 32 bits
		"int",     // 32 bits
		"long",    // 64 bits
		"short" }; // 16 bits

	public static final String GENERATED = "Generated";
	
	/**
	 * This method determines if a class is a primitive type
	 */
	public static boolean isPrimitive(String type)
	{
		// Null gives false. Only exact, case-sensitive matches count, so "Int", "int[]" and "void"
		// give false.
		if (type != null)
		{
			for (int i = 0; i < primitives.length; i++)
			{
				if (primitives[i].equals(type))
					return true;
			}
		}
		return false;
	}

	/**
	 * This method returns the type of the given argument
	 */
	public static String getArgumentType(Iterator arguments, String name)
	{
		// Scanning continues to the end, so with duplicate names the last match wins. Returns null
		// when nothing matches. The iterator is consumed.
		String argumentType = null;
		
		// Find the argument type
		while (arguments.hasNext())
		{
			ArgumentInfo argument = (ArgumentInfo)arguments.next();
			if (argument.getName().equals(name))
				argumentType = argument.getType();
		}
		
		return argumentType;				
	}


	/**
	 * This method returns the classInfo object based on the class name
	 */
	public static ClassInfo getClassInfo(WebApp webApp, String className)
	{
		Iterator classes = webApp.getClasses();
		
		// Find the class info based on the class name
		while (classes.hasNext())
		{
			ClassInfo classInfo = (ClassInfo)classes.next();
			// Compares against the qualified name from getClassName. The first match wins, and
			// null is returned when none matches.
			if (classInfo.getClassName().equals(className)) 
				return classInfo;
		}
		
		return null;
	}

	/**
	 * This method returns the member info of a given class
	 */
	public static Member getClassMember(ClassInfo classInfo, String memberName)
	{
		Iterator members = classInfo.getMembers();
		while (members.hasNext())
		{
			Member memberInfo = (Member)members.next();
			if (memberInfo.getName().equals(memberName))
				return memberInfo;
		}
		
		return null;
	}
				
	/**
	 * This method is responsible for building simple member fields and getter/settter methods.
	 */					 
	public static void addBeanMember(ClassInfo classInfo, String name, String type)
	{
		// For example, name "count" with type "int" adds a private int count, int getCount() and
		// void setCount(int count).
		classInfo.addMember(name, type, "private");
		addGetMethod(classInfo, name, type);
		addSetMethod(classInfo, name, type);
	}

	/**
	 * This method is responsible for building simple member fields and getter/settter methods.
	 */					 
	public static void addBeanMember(ClassInfo classInfo, String name, String type, String defaultValue)
	{
		classInfo.addMember(name, type, "private", defaultValue);
		addGetMethod(classInfo, name, type);
		addSetMethod(classInfo, name, type);
	}

	/**
	 * This method is responsible for building out a getter method for a simple member
	 * field
	 */	
	public static Method addGetMethod(ClassInfo classInfo, String name, String type)
	{	
		// Get the method name
		String methodName = getGetMethod(name);

		// Add the method definition
		Method methodInfo = classInfo.addMethod(methodName);
		methodInfo.setModifier("public");
		methodInfo.setReturnType(type);
		// For name "count", the generated body is "return count;".
		methodInfo.addLine("return " + name + ";");

		return methodInfo;
	}	

	/**
	 * This method is responsible for building out a setter method for a simple member
	 * field
	 */	
	public static Method addSetMethod(ClassInfo classInfo, String name, String type)
	{					
		// Get the method name
		String methodName = getSetMethod(name);

		// Add the method definition
		Method methodInfo = classInfo.addMethod(methodName);
		methodInfo.setModifier("public");
		methodInfo.setReturnType("void");
		methodInfo.addArgument(name, type);
		// "this." is needed because the parameter has the same name as the field.
		methodInfo.addLine("this." + name + " = " + name + ";");

		return methodInfo;
	}

	/**
	 * This method is responsible for building simple member fields and getter/settter methods for arrays.
	 */					 
	public static void addIndexedBeanMember(ClassInfo classInfo, String name, String type)
	{
		// The field is an array, but the accessors keep the plain getX/setX names. For example,
		// "items" of type String gives String getItems(int index) and setItems(int index, String
		// val).
		classInfo.addMember(name, type+"[]", "private");
		addIndexedGetMethod(classInfo, name, type);
		addIndexedSetMethod(classInfo, name, type);
	}

	/**
	 * This method is responsible for building simple member fields and getter/settter methods for arrays.
	 */	
	public static Method addIndexedGetMethod(ClassInfo classInfo, String name, String type)
	{
		// Get the method name
		String methodName = getGetMethod(name);

		// Add the method definition
		Method methodInfo = classInfo.addMethod(methodName);
		methodInfo.setModifier("public");
		methodInfo.setReturnType(type);
		methodInfo.addArgument("index", "int");
		methodInfo.addLine("return " + name + "[index];");
		
		return methodInfo;
	}	

	/**
	 * This method is responsible for building simple member fields and getter/settter methods for arrays.
	 */
	public static Method addIndexedSetMethod(ClassInfo classInfo, String name, String type)
	{
		// Get the method name
		String methodName = getSetMethod(name);

		// Add the method definition
		Method methodInfo = classInfo.addMethod(methodName);
		methodInfo.setModifier("public");
		methodInfo.setReturnType("void");
		methodInfo.addArgument("index", "int");
		methodInfo.addArgument("val", type);
		methodInfo.addLine("this." + name + "[index] = val;");

		return methodInfo;
	}

	/**
	 * This is a simple convenience method for converting a class name to a
	 * member.  (That is, it takes the first character and makes is lower case).
	 */
	public static String getMemberName(String className)
	{
		// For example, "WebApp" becomes "webApp". An empty string throws
		// StringIndexOutOfBoundsException.
		String first = className.substring(0,1);
		return first.toLowerCase() + className.substring(1);
	}

	/**
	 * This is a simple convenience method for generating the accessor methods
	 */			
	protected static String getGetMethod(String name)
	{
		String first = name.substring(0, 1);
		// For example, "name" becomes "getName". An empty name throws
		// StringIndexOutOfBoundsException.
		String methodName = "get" + first.toUpperCase() + name.substring(1);
		return methodName;
	}

	/**
	 * This is a simple convenience method for generating the accessor methods
	 */
	protected static String getSetMethod(String name)
	{
		String first = name.substring(0, 1);
		// For example, "name" becomes "setName". An empty name throws
		// StringIndexOutOfBoundsException.
		String methodName = "set" + first.toUpperCase() + name.substring(1);
		return methodName;
	}
		
}
