package com.valvatia.webapp;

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
}
