/*
 * Reads a page definition's id attribute and its Name, Description and Image child texts into
 * fields exposed through PageDefinition. Unlike group definitions, there is no base inheritance.
 * The static translate and buildResources methods key the same three texts for each child page of
 * a container under keyRoot, the page id and a dot.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.PageDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.PrintStream;
import java.util.ResourceBundle;

/**
 *  handles XML PageDefinition element
 *
 *@see PageDefinition
 */
public class XmlPageDefinition implements PageDefinition
{
	private String id = "MissingID";
	private String name = null;
	private String description = null;
	private String image = null;

	public String getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getImage()
	{
		return image;
	}

	// Constructor

	public XmlPageDefinition(IXml page)
	{
		// A null element leaves the id as "MissingID" and the three texts null.
		if (page == null)
			return;
		// Values are stored untrimmed. A missing Name stays null instead of falling back to the
		// id.
		id = page.getAttribute(Names.ID);
		name = page.getText(Names.NAME);
		description = page.getText(Names.DESCRIPTION);
		image = page.getText(Names.IMAGE);
	}

	// Constructor
	public XmlPageDefinition(String id)
	{
		// A page built from an id alone shows that id as its name.
		this.id = id;
		name = id;
	}


	// translate page texts using the resource bundle
	public  static void translate(IXml xPages, ResourceBundle resource, String keyRoot)
	{
		if (xPages == null)
			return;
		for (IXml input = xPages.getFirstChildElement(); input != null; input = input.getNextSiblingElement())
		{
			// get the ID
			String pageID = input.getAttribute("id");
			String pageKeyRoot = StringUtil.strcat(keyRoot, pageID, ".");

			// get its name, description and image
			XmlBuilderInputDefinition.translate(input, resource, pageKeyRoot, Names.NAME);
			XmlBuilderInputDefinition.translate(input, resource, pageKeyRoot, Names.DESCRIPTION);
			XmlBuilderInputDefinition.translate(input, resource, pageKeyRoot, Names.IMAGE);
		}
	}

	// get resources
	public static void buildResources(IXml xPages, PrintStream out, String keyRoot)
	{
		if (xPages == null)
			return;
		for (IXml input = xPages.getFirstChildElement(); input != null; input = input.getNextSiblingElement())
		{
			// get the ID
			String pageID = input.getAttribute("id");
			String pageKeyRoot = StringUtil.strcat(keyRoot, pageID, ".");

			// get its name, description and image
			XmlBuilderInputDefinition.buildOneResourceValue(out, pageKeyRoot, Names.NAME, input.getText(Names.NAME));
			XmlBuilderInputDefinition.buildOneResourceValue(out, pageKeyRoot, Names.DESCRIPTION, input.getText(Names.DESCRIPTION));
			// The key roots and the order of texts match translate, Image included.
			XmlBuilderInputDefinition.buildOneResourceValue(out, pageKeyRoot, Names.IMAGE, input.getText(Names.IMAGE));
		}
	}

	public String toString()
	{
		return StringUtil.strcat("XmlPageDefinition\n  ID:           ", id,
											 "\n  Name:         ", name,
											 "\n  Description:  ", description,
											 "\n  Image:        ", image);
	}

	/**
	 *
	 *    tags within a page element
	 */
	private interface Names
	{
		String ID                      = "id";
		String NAME                    = "Name";
		String DESCRIPTION             = "Description";
		String IMAGE                   = "Image";
	}

}
