package com.valvatia.builders.webapp.foundation;

/**
 * Text shown to the users of a generated application in their own language: the texts are keys of
 * the user text bundle (com.valvatia.builders.webapp.usertext.messages), looked up at request time.
 */
public class LocalizedUserText
{
    private LocalizedUserText()
    {
    }

    /**
     * The page reference that looks the key up in the user text bundle, with the user's locale,
     * when the page renders. For example "List_AddButton" gives
     * ${Java/com.valvatia.builders.webapp.usertext.Messages.getString("List_AddButton")}.
     */
    public static String getResourceLookupCode(String key)
    {
        return "${Java/com.valvatia.builders.webapp.usertext.Messages.getString(\"" + key + "\")}";
    }
}
