/*
 * Keeps a separate stack of WebAppAccess objects for each thread; only classes in this package
 * push and pop, while any caller can peek or copy the stack.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CurrentWebAppAccessStack {

	/**
	 * Throws EmptyStackException when nothing has been pushed on the current thread.
	 */
	public static WebAppAccess peek() {
		return (WebAppAccess) getStack().peek();
	}

	public static List getAll() {
		ArrayList all = new ArrayList();
		all.addAll(getStack());
		return all;
	}

	static void push(WebAppAccess webAppAccess) {
		getStack().push(webAppAccess);
	}

	static WebAppAccess pop() {
		return (WebAppAccess) getStack().pop();
	}

	private static ThreadLocal instance = new ThreadLocal() {
		@Override
		protected Object initialValue() {
			return new Stack();
		}
	};

	private static Stack getStack() {
		return (Stack) instance.get();
	}
}
