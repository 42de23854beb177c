package com.valvatia.webapp;

import java.util.Iterator;

/** Interface for an Action that is created and added to an ActionList. */
public interface ActionListAction
{
	/**
	 * The strings getActionType returns, one for each typed adder on ActionList.
	 */
	static final String PAGE               = "Page";
	static final String METHOD             = "Method";
	static final String ACTIONLIST         = "ActionList";
	static final String ASSIGNMENT         = "Assignment";
	static final String RETURN             = "Return";
	static final String CODE               = "Code";
	static final String CONDITIONAL        = "Conditional";
	static final String COMMENT			   = "Conmment";

	// for conditionals
	static final String CONDITIONAL_IF     = "IF";
	/**
	 * CONDITIONAL_IF, CONDITIONAL_ELSE and CONDITIONAL_ENDIF are the branch markers used with
	 * Conditional actions.
	 */
	static final String CONDITIONAL_ELSE   = "ELSE";
	static final String CONDITIONAL_ENDIF  = "ENDIF";

	// property keys
	static final String ASSIGNMENT_APPEND_KEY = "Assignment.append"; 

	/** Returns one of the action types defined above. */
	String getActionType();

	/** Returns the name/value of the action, ie the name of a target for Method or Page,
	  * a conditional statement for a Conditional, etc. 
	  */
	String getActionName();

	/** Adds a source to an action that needs arguments.
	  * (Not used for Assignment actions.)
	  */
	void addArgumentSource(String source);
	Iterator getArgumentSources();
	
	/** Some actions can have names */
    String getName();
    void setName(String name);

    /** Operations can store properties and retrieve them if needed
      */
    java.lang.Object getProperty(java.lang.String key);
    /**
     * Property values are plain Objects, so readers must cast; ASSIGNMENT_APPEND_KEY is one such
     * key for Assignment actions.
     */
    void putProperty(java.lang.String key, java.lang.Object value);
    Iterator getProperties();

	/** Original text of the action, kept as a debugging aid.
	  */	
    void setOriginalText(String originalText);
    String getOriginalText();

}
