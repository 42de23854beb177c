/*
 * Declares the model of a class to be generated: add methods collect imports, members, methods,
 * constructors, initializers and inner classes, and each collection is read back as an Iterator.
 * Name, superclass, implemented interfaces, modifier, description and the interface flag are held
 * as plain properties. The finished class is rendered through toString or by writing it to a
 * Writer.
 */
package com.valvatia.webapp;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

public interface ClassInfo extends WebAppObject, ClassItem {

	/** Markers around a block of code that is entirely generated, so it can be recognized
	  * before overwriting the block. These are NOT programmer friendly.
	  */
	public static final String GENERATED_BODY_BEGIN_PREFIX = "/*##GENERATED_BODY_BEGIN#";
	/**
	 * The begin marker is split into a prefix and a suffix, while the end marker is one fixed
	 * string.
	 */
	public static final String GENERATED_BODY_BEGIN_SUFFIX = "#*/";
	public static final String GENERATED_BODY_END = "/*##GENERATED_BODY_END*/";
	
	/**
	 * Placeholder markers follow the same prefix and suffix split as the generated body begin
	 * marker, and both suffixes are the same text.
	 */
	public static final String GENERATED_PLACEHOLDER_PREFIX = "/*##GENERATED_PLACEHOLDER#";
	public static final String GENERATED_PLACEHOLDER_SUFFIX = "#*/";

	/**
	 * Values for getClassType and setClassType.
	 */
	static final int ACTION_CLASS = 1;
	static final int BEAN_CLASS = 2;

	ClassInfo addInnerClass(String name);
	ClassInfo getInnerClass(String name);
	Iterator getInnerClasses();

	void addImport(String packageName);
	Iterator getImports();

	Member addMember(String modifier, String type, String name);
	Member addMember(String modifier, String type, String name, String prefixLiteral);
	Iterator getMembers();

	Method addMethod(String signature);
	Method getMethod(String signature);
	Method addConstructor(String signature);
	Iterator getMethods();

	Initializer addInitializer();
	Iterator getInitializers();

	String getClassName();
	void setClassName(String name);
	String getExtends();
	void setExtends(String className);
	int getClassType();
	void setClassType(int classType);

	/** item info */	
	String getModifier();
	void setModifier(String modifier);
	String getPackage();

	Iterator getImplements();
	void addImplements(String implementsClass);
	
	String getDescription();
	void setDescription(String description);

	boolean isInterface();
	void setInterface(boolean isInterface);

	String toString();
	/**
	 * Failures of the given writer surface to the caller as IOException.
	 */
	void write(Writer writer) throws IOException;
}
