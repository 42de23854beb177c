package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;

import java.util.Iterator;

/**
 * Interface for any object that can be associated with
 * a webapp
 */
public interface WebAppObject extends IExemplar
{
    /**
     * Gets the object name
     */
    String getName();

    /**
     * Sets the object name
     */
    void setName(String name);
    
    /**
     * Gets a named property
     */
    Object getProperty(String name);
    /**
     * Interface fields are implicitly public, static and final, so this name cannot be reassigned
     * even without the keyword.
     */
    public static String INFORMATION_PROPERTY = "Information";

    /**
     * Sets a named property
     */
    void putProperty(String name, Object value);

    /*
     * Gets the property names
     */
    Iterator<String> getProperties();

    /**
     * Determines if a object is public to other webapps
     */
    boolean isPublic();
    void setPublic(boolean yes);

    /**
     * Determines if a webapp object is hidden in the framework
     */
    boolean isHidden();
    void setHidden(boolean yes);

    /**
     * Sets the builder call id for this webAppObject
     */
    void setBuilderCallId(String id);

    /**
     * Gets the builder call id for this webAppObject
     */
    String getBuilderCallId();

    /**
     * Gets the builder call information
     */
    BuilderCall getBuilderCall();

    /**
     * Sets the builderCall information
     */
    public void setBuilderCall(BuilderCall builderCall);

    /**
     * Clones the webApp object
     */
    public Object clone();

    /**
     * Visibility values
     */
    public static final int ALWAYS_VISIBLE = 10;
    /**
     * Visibility levels are ordered NEVER (0) < SOMETIMES (5) < ALWAYS (10), so they can be
     * compared numerically.
     */
    public static final int SOMETIMES_VISIBLE = 5;
    public static final int NEVER_VISIBLE = 0;

    /**
     * Gets the object visibility
     */
    public int getVisibility();

    /**
     * Sets the object visibility
     */
    public void setVisibility(int visibility);
}
