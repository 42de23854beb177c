/*
 * Provides an editable schema element chooser whose list starts with "undefined", followed by the
 * web application's schema types, and lets page XML append more entries through an
 * AdditionalSchemaTypes argument.
 */
package com.valvatia.editor.uitools.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BSchemaTree extends BAbstractSchemaTree
{

    protected void initialize()
    {
        super.initialize();
        this.textField.setEditable(true);
    }

    protected String getSchemaTreeTitle()
    {
        return "Schema Element Chooser";
    }

    protected List getSchemaTreeData()
    {
        List l = new ArrayList();
        l.add("undefined");
        addSchemaTypes(l, this.wa, "");
        return l;
    }

    public void setArgument(String name, Object value)
    {
        super.setArgument(name, value);
        if (name.equalsIgnoreCase("AdditionalSchemaTypes"))
        {
            // The list is rebuilt from scratch on each call, so repeated arguments do not pile up;
            // tokens are not trimmed, so "A, B" adds "A" and " B".
            List l = getSchemaTreeData();
            StringTokenizer st = new StringTokenizer((String) value, ",");
            while (st.hasMoreTokens())
            {
                String oneToken = st.nextToken();
                l.add(oneToken);
            }
            chooser.initialize(l.toArray());
        }
    }

}
