package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <p>
 *
 * Interface for an ActionList, a list of operations that will be performed in order.
 * Operations can be added programmatically with calls to add*Action(s).
 *
 * </p>
 */
public interface ActionList extends WebAppObject {

	/**
	 * Shared key string for a property on an action list; any code reading or writing that
	 * property must use this same string.
	 */
	public static final String SYSTEMOUT_ACTION_KEY = "SystemOut.Action";

	/** @return Return type as a string for the Return Operation */
	String getReturnType();

	/** @param s The Return type parameter for the Return Operation */
	void setReturnType(String s);

	void setSchemaPath(String s);
	String getSchemaPath();

	/** @param key Name of the argument, @param value value of the argument */
	void addArgument(String key, String value);
	/** @return List of arguments as Strings */
	Iterator getArguments();

	/** @return An Action without a value */
	ActionListAction addAction(String type);
	/** @return An Action with a value */
	ActionListAction addAction(String type, String value);
	/** @return An Action inserted at the given position */
	ActionListAction addAction(int type, String name, String value);

	ActionListAction addAssignmentAction(String lval, String rval);
	ActionListAction addAssignmentAction(String lval, String rval, boolean fromMethod);

	/**
	 * One adder per ActionListAction type constant, each returning the created action so the
	 * caller can add argument sources or properties.
	 */
	ActionListAction addReturnAction(String value);
	ActionListAction addMethodAction(String methodName);
	ActionListAction addPageAction(String value);
	ActionListAction addActionListAction(String value);
	ActionListAction addCodeAction(String code);
	ActionListAction addConditionalAction(String condition);
	ActionListAction addCommentAction(String comment);

	/**
	 * Yields the actions in the order the list will perform them.
	 */
	Iterator getActions();
	int getSize();

}
