/*
 * Orders Variable objects by name, ignoring case; both arguments must be Variables with non-null
 * names, or the cast or the comparison throws.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.webapp.Variable;

import java.io.Serializable;
import java.util.Comparator;

class VariableComparator implements Comparator, Serializable {

    public int compare(Object obj1, Object obj2) {
        String str1 = ((Variable)obj1).getName();
        String str2 = ((Variable)obj2).getName();
        return str1.compareToIgnoreCase(str2);
    }
}
