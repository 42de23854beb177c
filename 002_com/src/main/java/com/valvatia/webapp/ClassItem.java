package com.valvatia.webapp;

import java.io.IOException;
import java.io.Writer;

/**
 * Something written into a generated class: a method, a member or an initializer.
 */
public interface ClassItem
{
    public String getComment();

    public void setComment(String comment);

    /** True when the item was generated rather than written by the model author. */
    public boolean isGenerated();

    public void setGenerated(boolean generated);

    /** The modifiers the item is written with, e.g. "private static". */
    public String getModifier();

    /** Writes the item as Java source, indented by the given number of levels. */
    public void write(Writer writer, int indent) throws IOException;
}
