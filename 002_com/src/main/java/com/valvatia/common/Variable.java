package com.valvatia.common;

import com.valvatia.model.IModelObject;
import com.valvatia.model.IVariable;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Defines a Variable class.
 */
public class Variable extends ModelObjectBase implements IVariable
{

    public Variable()
    {
    }

    public Variable(String name, String schemaPath, String type)
    {
    }

    /**
     * Returns the value of this Variable.
     */
    public Object getValue()
    {
        return null;
    }

    /**
     * Sets the value of this Variable.
     */
    public void setValue(Object value)
    {
    }

    /**
     * Sets the value as a string given the schema, type, and objectClassName of this Variable.
     */
    public void setValueFromString(String valueString)
    {
    }

    /**
     * Sets the schemaPath attribute of this Variable.
     */
    public void setSchemaPath(String schemaPath)
    {
    }

    /**
     * Returns the schemaPath attribute of this Variable.
     */
    public String getSchemaPath()
    {
        return null;
    }

    /**
     * Sets the type attribute of this Variable.
     */
    public void setType(String type)
    {
    }

    /**
     * Returns the type attribute of this Variable.
     */
    public String getType()
    {
        return null;
    }

    /**
     * Sets the objectClassName attribute of this Variable.
     */
    public void setObjectClassName(String objectClassName)
    {
    }

    /**
     * Returns the objectClassName attribute of this Variable.
     */
    public String getObjectClassName()
    {
        return null;
    }

    /**
     * Returns the DataDescription for this Variable.
     */
    public DataDescription getDataDescription(XPathContext xPathContext)
    {
        return null;
    }

    /**
     * Create the Model Object Node from XML TaggedData
     */
    public void makeFromTaggedData(ITaggedData tdVariable)
    {
    }

    /**
     * Converts a string value to an object. The string value is an XML representation of the object.
     * 
     * @param s
     *            The string value to convert
     * @param type
     *            The datatype of the return object
     * @param objectClassName
     *            The objectClassName of the return object
     * @return The converted object
     */
    public static Object valueFromString(String s, String type, String objectClassName)
    {
        return null;
    }

    /**
     * Returns TaggedData representation of this Variable.
     */
    public TaggedData getTaggedData(TaggedData tdParent)
    {
        return null;
    }

    public Variable getRuntimeInstance()
    {
        return null;
    }

    public String toString()
    {
        return null;
    }

    public void restoreFully(Object value)
    {
    }

    public boolean isSerializable()
    {
        return false;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
    }

    public void restoreState(IModelObject obj)
    {
    }
}
