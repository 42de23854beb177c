package com.valvatia.generation.implementation;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.structures.PageDomainObject;

/**
 * Initializer for page automation modifier builders. It fills the field selector input from the
 * Element behind the target GenElement, and reports whether a call selects only that element.
 */
public class PageAutomatonModifierBuilderInitialize extends ModifierBuilderInitializerBase implements IExemplar
{

    public PageAutomatonModifierBuilderInitialize()
    {
        super();
    }

    public void initializeBuilderInputs(BuilderCall builderCall, GenElement genElement)
    {
        // The base initialization runs first, before domainObject and builderInputNameMap are read
        // below.
        super.initializeBuilderInputs(builderCall,genElement);
        
        Element element = getTargetElement(builderCall, genElement);
        if (element != null)
        {
            // A null selector leaves the builder inputs untouched.
            String selector = AutomationHelper.buildSelector(element);
            if (selector != null)
            {
                // A builder that declares a SingleField input gets the selector directly.
                // Otherwise it gets a one-row Fields table, matched by name.
                if (builderInputNameMap.get("SingleField") != null)
                {            
                    this.setBuilderInput("SingleField",selector);
                }
                else
                {
                    IXml selectorTable = XmlUtil.create("Fields");
                    selectorTable.addChildWithText("Field",selector);
                    this.setBuilderInput("Fields",selectorTable);
                    this.setBuilderInput("FieldSelector","Name");
                }
            }
        }
    }

    public boolean exclusivelySelects(BuilderCall builderCall, GenElement genElement)
    {
        // true only if exactly one field is selected and it matches the domain object's selector
        boolean result = false;
        // Fills builderInputs from the builder call, which is read below.
        super.saveArguments(builderCall , genElement);
        String selector = builderInputs.getString("SingleField",null);
        if (selector == null)
        {
            IXml selectorTable = builderInputs.getXml("Fields",null);
            if (selectorTable != null)
            {
                IXml child = selectorTable.getFirstChildElement();
                // Exactly one Field child is required. With none, or with two or more, selector
                // stays null and the result is false.
                if (child!= null && child.getNextSiblingElement() == null)
                {
                    selector = child.getText();
                }
            }
        }

        // The selector is compared with that of the same element initializeBuilderInputs uses.
        Element element = getTargetElement(builderCall, genElement);
        // This overwrites the inherited field itself, possibly with null.
        if (domainObject instanceof PageDomainObject)
        {
            domainObject = ((PageDomainObject) domainObject).getDeferredSubscriber();
        }
        if (selector != null && element != null)
        {
            result = selector.equals(AutomationHelper.buildSelector(element));
        }
        
        return result;
    }

    /**
     * The Element behind the target GenElement, or null when there is none. This works on a local
     * copy, so the inherited domainObject field is left unchanged here.
     */
    private Element getTargetElement(BuilderCall builderCall, GenElement genElement)
    {
        Object domainObjectLocalView = domainObject;

        // Map a page domain object back to its deferred subscriber to build the selector.
        if (domainObjectLocalView instanceof PageDomainObject)
        {
            PageDomainObject pdo = (PageDomainObject) domainObjectLocalView;
            if (pdo.getDeferredSubscriber() != null)
            {
                domainObjectLocalView = pdo.getDeferredSubscriber();
            }
            else
            {
                // No deferred subscriber, use the parent's domain object instead
                GenElement parent = genElement.getParent();
                if (parent != null)
                {
                    // If the parent's domain object has no deferred subscriber, that domain object
                    // is used as it is. If it is not an Element, there is no target element.
                    domainObjectLocalView = parent.getDomainObject();
                    if (domainObjectLocalView instanceof PageDomainObject)
                    {
                        pdo = (PageDomainObject) domainObjectLocalView;
                        if (pdo.getDeferredSubscriber() != null)
                            domainObjectLocalView = pdo.getDeferredSubscriber();
                    }
                }
            }
        }

        if (!(domainObjectLocalView instanceof Element))
            return null;
        Element element = (Element)domainObjectLocalView;
        // For a data page table modifier on a column, use the selector of the column's parent
        if (genElement.getTypeForced().equals("Column") && builderCall.getBuilderDef().getID().equals("com.valvatia.builders.webapp.pageautomation.DataPageTableModifier"))
            element = element.getParent();
        return element;
    }

    public Object newInstance()
    {
        return new PageAutomatonModifierBuilderInitialize();
    }

}
