package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.Set;

/**
 * Navigation Page helper class.  This helper class is used to maintain state information
 * necessary for the Page Navigation Accelerator.  It provides the internal logic for 
 * setting and queries the label display strings for the values referenced in LoadEvents.
 **/
public class PageNavigationBuilderHelper extends BuilderHelper {

    /**
     * These names define the List_Complex shape shown in getLabelsLookup, which the layout reads.
     * Renaming them changes the XML produced.
     */
    public static final String TOP_ELEMENT = "top";
    public static final String ITEM_ELEMENT = "item";
    public static final String VALUE_ELEMENT = "Value";
    public static final String LABEL_ELEMENT = "Label";

    public PageNavigationBuilderHelper() {
    }

    /**
     * Return the label associated with the provided value.  
     *
     * First, see if the value is stored as an indirect reference.  If so,
     * retrieve it via the situation's runtime variables, and return this
     * value as the label.
     *
     * If not, return the value itself back as the label.
     *
     **/
    public String getLabel(WebAppAccess webAppAccess, String value) {

        String label;

        // The set is registered under this key by PageNavigationBuilderHelperUtil's constructor.
        Set indirectLabels = (Set) getProperty(webAppAccess, PageNavigationBuilderHelperUtil.INDIRECT_LABELS_SET);

        // Membership is tested by the label string given to addIndirectLabel. A value present in
        // both sets is resolved indirectly here.
        if ( indirectLabels.contains(value) ) {
            //the value is in a variable: return the variable's value.
            label = (String) getIndirectValue(webAppAccess, value);

        } else {
            //the value is not in a variable, so the variable name has been
            //legitimized.  Thus, the variable name itself can be used as the label.

            label = value;

        }
        
        return label;
        
    }


    /** 
     * Creates a List_Complex XML document describing the label and values
     * referenced in LoadEvents for this navigation object.  This 
     * lookup will be used by the PageNavigationLayout class: as part of the 
     * layout properties, this lookup will be provided to the layout object,
     * which will be able to provide more intuitive display labels to
     * the user by using these lookups.
     *
     * Example:
     * <top>
     *   <item><Value>LastName</Value><Label>Employee_LastName</Label></item>
     *   <item><Value>Age</Value><Label>Employee_Age</Label></item>
     * </top>
     * 
     */
    public IXml getLabelsLookup(WebAppAccess webAppAccess) {

        //initialize the lookup object
        IXml lookup = XmlUtil.create(TOP_ELEMENT);

        //populate the lookup object with values from the indirect labels
        Set indirectLabels = (Set) getProperty(webAppAccess, PageNavigationBuilderHelperUtil.INDIRECT_LABELS_SET);

        String label;
        IXml item;
        // HashSet iteration order is unspecified, so item order doesn't follow the order in which
        // labels were added.
        for (Iterator indirectIterator = indirectLabels.iterator(); indirectIterator.hasNext();) {

            String value = (String) indirectIterator.next();

            //create the item element
            item = lookup.addChildElement(ITEM_ELEMENT);
            // Value holds the reference name, and Label holds the text resolved from it at
            // runtime.
            item.addChildWithText(VALUE_ELEMENT, value);

            //dereference the value to obtain the actual label string
            label = (String) getIndirectValue(webAppAccess, value);

            //add the actual label to the item.
            item.addChildWithText(LABEL_ELEMENT, label);

        }

        //populate the lookup object with values from labels requiring legitimization.
        //legitimizing changes the string to something which can go into a variable name,
        //and can be used in display code
        Set labels = (Set) getProperty(webAppAccess, PageNavigationBuilderHelperUtil.LABELS_SET);

        // Plain labels get the same string as both Value and Label. A string present in both sets
        // produces two items.
        for (Iterator iterator = labels.iterator(); iterator.hasNext();) {
            
            label = (String) iterator.next();

            //create the item element
            item = lookup.addChildElement(ITEM_ELEMENT);
            item.addChildWithText(VALUE_ELEMENT, label);
            item.addChildWithText(LABEL_ELEMENT, label);

        }

        return lookup;
    
    }


}
