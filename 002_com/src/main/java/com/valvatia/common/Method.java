/*
 * Describes a model method trigger that runs either a script or a Java method, and saves and loads
 * it as tagged data. makeFromTaggedData reads the base fields, ScriptString, optional Arguments,
 * MethodType and ReturnType, and infers MethodType when it is missing. getTaggedData writes the
 * same elements back. Class name, method name, argument types, child descriptions and cached
 * reflective methods live only in memory and are not written to tagged data.
 */
package com.valvatia.common;

import com.valvatia.model.IMethod;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.DataDescriptionFactory;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.NativeDataDescription;
import com.valvatia.services.base.TaggedData;

import java.util.WeakHashMap;

public class Method extends TriggerBase implements IMethod
{
	private String strScript;
	private String returnType;
	private String strClassName;
	private String strMethodName;
	private DataDescription inputArguments;
	private DataDescription[] childDescriptions;
	private Class[] argTypes;

	/**
	 * Maps each Class to its resolved java.lang.reflect.Method; WeakHashMap holds the Class keys
	 * weakly.
	 */
	private WeakHashMap javaMethod = new WeakHashMap();

	/**
	 * These values are stored in and read from the MethodType element as decimal text.
	 */
	public static final int METHODTYPE_SCRIPT = 0;
	public static final int METHODTYPE_JAVA = 1;
	public static final int METHODTYPE_OBSOLETEJAVASTYLE = 2;

	private int methodType = METHODTYPE_SCRIPT;

	public int getMethodType()
	{
		return methodType;
	}

	public void setMethodType(int mt)
	{
		methodType = mt;
	}

	public Method()
	{
	}
	
	public Method(ITaggedData tdMethod)
	{
		makeFromTaggedData(tdMethod);
	}

	public void makeFromTaggedData(ITaggedData tdMethod)
	{
		makeBaseFromTaggedData(tdMethod);

		String scriptString = tdMethod.getExactElementText("ScriptString");
		setScript(scriptString);

		// note: the arguments are a DataDescription in the tagged data
		TaggedData tdArguments = tdMethod.getExactElement("Arguments");
		if (tdArguments != null)
		{
			TaggedData tdDataDescription = tdArguments.getFirstElementChild();
			if (tdDataDescription != null)
				setInputArguments(DataDescriptionFactory
								  .createDataDescription(tdDataDescription));
		}

		String type = tdMethod.getText("MethodType");
		if (type == null || type.length() == 0)
		{
			// When MethodType is absent or empty, the type is inferred. An id such as
			// "object:calc" gives JAVA (1). Otherwise a script starting with "#ClassName" gives
			// OBSOLETEJAVASTYLE (2), and anything else gives SCRIPT (0). uniqueID must already be
			// set by makeBaseFromTaggedData, because startsWith is called on it directly.
			if (uniqueID.startsWith(Model.OBJECT_REFERENCE_PREFIX))
			{
				methodType = METHODTYPE_JAVA;
			}
			else if (scriptString != null && scriptString.startsWith("#ClassName"))
			{
				methodType = METHODTYPE_OBSOLETEJAVASTYLE;
			}
			else
			{
				methodType = METHODTYPE_SCRIPT;
			}
		}
		else
		{
			// A stored value such as "1" is used as is; non-numeric text makes parseInt throw
			// NumberFormatException.
			methodType = Integer.parseInt(type);
		}

    // Assigned even when the element is absent, so any previously set return type is replaced by
    // whatever getText returns.
    returnType = tdMethod.getText("ReturnType");
	}

	public TaggedData getTaggedData(TaggedData tdParent)
	{
		// setup the method definition
		TaggedData td = tdParent.addElement("Method");
		buildBaseTaggedData(td);

		td.addElementWithText("ScriptString", strScript);
		if (inputArguments != null)
		{
			TaggedData args = td.addElement("Arguments");
			args.addTaggedData(inputArguments.getTaggedData());
		}
		// Always written, so a reloaded method keeps its type without going through the inference
		// in makeFromTaggedData.
		td.addElementWithText("MethodType", Integer.toString(methodType));
	  if (returnType != null)
		  td.addElementWithText("ReturnType", returnType);

		return td;
	}

	public void setInputArguments(DataDescription inputArguments)
	{
		this.inputArguments = inputArguments;
	}

	public DataDescription getInputArguments()
	{
		return inputArguments;
	}

	public void setChildDescriptions(DataDescription[] childDescriptions)
	{
		this.childDescriptions = childDescriptions;
	}

	public DataDescription[] getChildDescriptions()
	{
		return childDescriptions;
	}

	public void setClassName(String strClassName)
	{
		this.strClassName = strClassName;
	}

	public String getClassName()
	{
		return strClassName;
	}

	public void setMethodName(String strMethodName)
	{
		this.strMethodName = strMethodName;
	}

	public String getMethodName()
	{
		return strMethodName;
	}
	
	public void setArgTypes(Class[] argTypes)
	{
		this.argTypes = argTypes;
	}
	
	public Class[] getArgTypes()
	{
		return argTypes;
	}

	/**
	 * methodType keeps its default, SCRIPT, for methods built this way.
	 */
	public Method(String uniqueID, String userReadableName, String strScript)
	{
		this.uniqueID = uniqueID;
		this.userReadableName = userReadableName;
		this.strScript = strScript;
	}

	public String getTriggerType()
	{
		return "Method";
	}

	public String getScript()
	{
		return strScript;
	}

	public void setScript(String strScript)
	{
		this.strScript = strScript;
	}

	public java.lang.reflect.Method getJavaMethod(Class clazz)
	{
		// Returns null when no method has been stored for this class.
		return (java.lang.reflect.Method)javaMethod.get(clazz);
	}

	public void setJavaMethod(Class clazz, java.lang.reflect.Method method)
	{
		javaMethod.put(clazz, method);
	}

    /**
     * Uses the same building rule as EventDeclaration: the ArgumentList Struct is created on the
     * first call, and each call appends one native child through addDataDescriptionChild.
     */
    public void addInputArgument(String name, String type)
	{
		if (inputArguments == null)
		{
			inputArguments = DataDescriptionFactory.createDataDescription();
			inputArguments.setDisplayName("ArgumentList");
			inputArguments.setElementName("ArgumentList");
			inputArguments.setTypeName("Struct");
		}
		NativeDataDescription dd = new NativeDataDescription();
		dd.setElementName(name);
		dd.setDataType(type);
		inputArguments.addDataDescriptionChild(dd);
	}

	/**
	 * @return the returnType name
	 */
	public String getReturnType()
	{
		return returnType;
	}

	/**
	 * @param returnType
	 *            the return Type name
	 */
	public void setReturnType(String returnType)
	{
		this.returnType = returnType;
	}

}
