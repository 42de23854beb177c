package com.valvatia.builderutilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The linked object of the Attribute Sequencer builder: hands out the names of a comma-separated
 * list one after the other, starting again after the last (e.g. alternating row colors).
 */
public class NameSequencer
{
    private List<String> names = new ArrayList<String>();
    private int next = 0;

    /** Sets the list of names, e.g. "odd,even", and starts again at its first name. */
    public void setNames(String list)
    {
        names.clear();
        next = 0;
        if (list != null)
            for (String name : list.split(","))
                names.add(name.trim());
    }

    /** The next name of the list, or an empty string when the list is empty. */
    public String getName()
    {
        if (names.isEmpty())
            return "";
        String name = names.get(next);
        next = (next + 1) % names.size();
        return name;
    }
}
