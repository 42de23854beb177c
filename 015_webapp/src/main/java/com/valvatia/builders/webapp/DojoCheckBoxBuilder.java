/*
 * Builds a Dojo checkbox. The constructor fixes the default dojo type; handleControl generates a
 * CheckBox carrying that type as an extra dojoType attribute, then runs the inherited control
 * handling. getRequires lists the same type so the page loads its module, and prepareForDesignView
 * substitutes a sample checkbox labelled from the Text input.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for Dojo type of CheckBox.
 *
 */
public class DojoCheckBoxBuilder extends DojoControlBuilderBase implements IExemplar, GraphicalViewSubscriber.DesignViewFixer
{

    /** constant holding the dojoType. */
    private static final String DOJO_TYPE = "dijit.form.CheckBox";

    /**
     * Instantiates a new dojo check box builder.
     */
    public DojoCheckBoxBuilder()
    {
        super();
        // getDojoType keeps this value unless the OverrideDojoType input is non-empty, which then
        // replaces it.
        dojoType = DOJO_TYPE;

    }

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleConstruction()
	 */
	protected void handleConstruction()
	{
		super.handleConstruction();
	}

    /**
     * {@inheritDoc}
     *
     * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml xml)
    {
        // One name/value pair that makes the CheckBox builder emit dojoType with the resolved type
        // on the generated element.
        IXml attrs = XmlUtil.create("attributes");
        attrs.addChildWithText("name", "dojoType");
        attrs.addChildWithText("value", getDojoType());

        CheckBox html = new CheckBox(builderCall, genContext);
        html.setBuilderInputs(builderInputs);
        html.setAdditionalAttributes(attrs);
        html.invokeBuilder();

        super.handleControl(page, xml);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        // Returns a new builder with default state rather than a copy of this one's inputs.
        return new DojoCheckBoxBuilder();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.valvatia.util.GraphicalViewSubscriber.DesignViewFixer#prepareForDesignView(com.valvatia.generation.GenElement, java.lang.String, com.valvatia.util.IXml)
     */
    public boolean prepareForDesignView(GenElement element, String data, IXml xml)
    {
            // Falls back to an empty string, so a missing Text input yields an unlabelled sample.
            String name = builderInputs.getString("Text", "");
            ControlHelperForDesignView.createCheckboxSample(xml, name);
            return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.valvatia.builders.webapp.DojoControlBuilderBase#getRequires()
     */
    protected List getRequires()
    {
        List requires = new ArrayList();
        // Uses the same resolved type as the element's attribute; the base handleConstruction
        // hands this list to DojoEnable when a page location is set.
        requires.add(getDojoType());
        return requires;
    }

}
