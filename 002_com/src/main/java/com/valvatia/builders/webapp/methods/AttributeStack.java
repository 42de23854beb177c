/*
 * Lets a request attribute be overridden and later restored, keeping the earlier values on a
 * per-name Stack that is itself stored in the request under a derived key. push and pop are meant
 * to be paired for each name.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

public class AttributeStack
{

	private static final String	STACK_KEY	= "valvatia.builders.webapp.methods.AttributeStack.STACK_KEY";

	public static Object push(HttpServletRequest request, String name, Object value)
	{
		// A null current value is not pushed, so a pop after pushing onto an absent attribute sets
		// it back to null.
		Object currentValue = request.getAttribute(name);
		if (currentValue != null)
		{
			getStack(request, name, true).push(currentValue);
		}
		request.setAttribute(name, value);
		return currentValue;
	}

	public static Object pop(HttpServletRequest request, String name)
	{
		Object currentValue = null;
		Stack stack = getStack(request, name, false);
		if (stack != null && !stack.empty())
		{
			currentValue = stack.pop();
		}
		// Under the Servlet API, setting null removes the attribute.
		request.setAttribute(name, currentValue);
		return currentValue;
	}

	public static Object peek(HttpServletRequest request, String name)
	{
		return request.getAttribute(name);
	}


	private static Stack getStack(HttpServletRequest request, String name, boolean create)
	{
		String stackKey = getStackKey(name);
		Stack stack = (Stack) request.getAttribute(stackKey);
		// pop passes create as false, so it never makes an empty stack.
		if (stack == null && create)
		{
			stack = new Stack();
			request.setAttribute(stackKey, stack);
		}
		return stack;
	}

	private static String getStackKey(String name)
	{
		return StringUtil.strcat(STACK_KEY, "_", name);
	}

}
