/*
 * Builds a group definition from a GroupDefinition element. An optional "base" attribute of the
 * form builderDefID.groupID first copies every field from a group held by that builder definition.
 * The id attribute and the child elements then override those values. A ShowBorder element can
 * finally turn the border off or bring back the default style. The static translate and
 * buildResources methods walk a container whose child elements are groups, and pass each group's
 * Name and Description on to XmlBuilderInputDefinition under a key root made from keyRoot, the
 * group id and a dot.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GroupDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.PrintStream;
import java.util.ResourceBundle;

/**
 *  handles XML GroupDefinition element
 *
 *@see GroupDefinition
 */
public class XmlGroupDefinition implements GroupDefinition
{
	// an XML GroupDefinition
	IXml xGroupDef;

	/**
	 * Stays "MissingID" when neither the base group nor the id attribute supplies an id.
	 */
	String id = "MissingID";
	String name = null;
	String description = null;
	String borderStyle = BORDER_DEFAULT;
	boolean isCollapsible = true;
	boolean isCollapsed = false;

	public static final String BORDER_NONE        = "None";
	public static final String BORDER_ETCHED      = "Etched";
	public static final String BORDER_RAISEDBEVEL = "RaisedBevel";
	public static final String BORDER_LOWEREDBEVEL= "LoweredBevel";
	public static final String BORDER_LINE        = "Line";
	public static final String BORDER_DEFAULT     = "Etched";

	// Returns <code>id</code>.
	public String getID()
	{
		return id;
	}

	// Returns <code>name</code>.
	public String getName()
	{
		return name;
	}

	// Returns <code>description</code>.
	public String getDescription()
	{
		return description;
	}

	// Returns <code>isCollapsible</code>.
	public boolean isCollapsible()
	{
		return isCollapsible;
	}

	// Returns <code>borderStyle</code>.  Generally, one of the border constants.
	public String getBorderStyle()
	{
		return borderStyle;
	}

	/**
	 *  @return  if the group is initially collapsed
	 */
	public boolean collapsed()
	{
		return isCollapsed;
	}

	/**
	 *    set the initial collapse state
	 */
	public void setCollapsed(boolean isCollapsed)
	{
		this.isCollapsed = isCollapsed;
	}

	// Constructor

	public XmlGroupDefinition(IXml x)
	{
		// A null element is replaced by an empty GroupDefinition element so that getString and
		// getBoolean still have a node to read, and every field keeps its default.
		if (x == null)
			x = XmlUtil.create("GroupDefinition");
		xGroupDef = x;

		// check for a base definition
		String base = x.getAttribute(Names.BASE);
		if ((base != null) && (base.length() != 0))
		{
			// The split is at the last dot, so "a.b.grp" looks up builder def "a.b" and group
			// "grp"; a base with no dot is ignored.
			int pos = base.lastIndexOf('.');
			if (pos != -1)
			{
				String builderDefID = base.substring(0, pos);
				String gDefID = base.substring(pos+1);
				BuilderDef bDef = BuilderManager.getManager().getBuilderDef(builderDefID);
				// An unknown builder def id skips inheritance without any error.
				if (bDef != null)
				{
					GroupDefinition gBase = bDef.getGroupDefinition(gDefID);
					id = gBase.getID();
					name = gBase.getName();
					description = gBase.getDescription();
					borderStyle = gBase.getBorderStyle();
					isCollapsible = gBase.isCollapsible();
					isCollapsed = gBase.collapsed();
				}
			}
		}

		// now apply any overrides
		id = getString(true  /* attribute */, Names.ID,             id);
		// Name, description and border style come from child element text, not attributes; a
		// missing or empty element keeps the inherited or default value.
		name = getString(false  /* not attribute  - element */, Names.NAME,           name);
		description = getString(false/* element */,Names.DESCRIPTION,    description);
		borderStyle = getString(false/* element */,Names.BORDERSTYLE,    borderStyle);
		// Only the exact words "true" or "false" after trimming change these flags; any other text
		// keeps the current value.
		isCollapsible = getBoolean(     Names.ISCOLLAPSIBLE, isCollapsible);
		isCollapsed = getBoolean(       Names.INITIALLYCOLLAPSED,  isCollapsed);
		// A group with only id="g1" therefore gets the display name "g1".
		if ((name == null) || (name.length() == 0))
			name = id;

		// deal with "ShowBorder" tag
		String show = getString(false  /* not attribute  - element */,Names.SHOWBORDER, null);
		// The comparison ignores case. "false" forces None, while "true" restores Etched only when
		// the style is currently None, so an explicit style such as Line is kept; any other text
		// changes nothing.
		if ((show != null) && (show.length() != 0))
		{
			if (show.equalsIgnoreCase("false"))
				borderStyle = BORDER_NONE;
			else if (show.equalsIgnoreCase("true"))
			{
				if (! showBorder())
					borderStyle = BORDER_DEFAULT;
			}
		}
	}

	// constructor for basic definition
	public XmlGroupDefinition(String idOnly)
	{
		// xGroupDef stays null here; only id and name differ from the field defaults.
		id = idOnly;
		name = idOnly;
	}


	/**
	 *  @return  if a border should be displayed at all
	 */
	public boolean showBorder()
	{
		// Ignores case, so a style written as "none" also hides the border.
		return (!borderStyle.equalsIgnoreCase(BORDER_NONE));
	}


	// get boolean value
	private boolean getBoolean(String tagName, boolean defaultValue)
	{
		// A missing child element leaves defaultValue as passed in.
		String bStr = xGroupDef.getText(tagName);
		if (bStr != null)
		{
			bStr = bStr.trim();
			if (bStr.equals("true"))
				defaultValue = true;
			else if (bStr.equals("false"))
				defaultValue = false;
		}
		return defaultValue;
	}

	// get string value
	private String getString(boolean isAttrib, String tagName, String defaultValue)
	{
		String value = null;
		if (isAttrib)
			value = xGroupDef.getAttribute(tagName);
		else
			value = xGroupDef.getText(tagName);
		// The emptiness check runs before trimming, so a value of only spaces becomes "" rather
		// than falling back to defaultValue.
		if ((value == null) || (value.length() == 0))
			value = defaultValue;
		else
			value = value.trim();
		return value;
	}

	// translate group texts using the resource bundle
	public  static void translate(IXml xGroups, ResourceBundle resource, String keyRoot)
	{
		if (xGroups == null)
			return;
		for (IXml input = xGroups.getFirstChildElement(); input != null; input = input.getNextSiblingElement())
		{
			// get the ID
			String groupID = input.getAttribute("id");
			// For example, keyRoot "bld." and id "g1" give the key root "bld.g1.".
			String groupKeyRoot = StringUtil.strcat(keyRoot, groupID, ".");

			// get its name and description
			XmlBuilderInputDefinition.translate(input, resource, groupKeyRoot, Names.NAME);
			XmlBuilderInputDefinition.translate(input, resource, groupKeyRoot, Names.DESCRIPTION);
		}
	}

	// get resources
	public static void buildResources(IXml xGroups, PrintStream out, String keyRoot)
	{
		if (xGroups == null)
			return;
		for (IXml input = xGroups.getFirstChildElement(); input != null; input = input.getNextSiblingElement())
		{
			// get the ID
			String groupID = input.getAttribute("id");
			String groupKeyRoot = StringUtil.strcat(keyRoot, groupID, ".");

			// get its name and description
			XmlBuilderInputDefinition.buildOneResourceValue(out, groupKeyRoot, Names.NAME, input.getText(Names.NAME));
			// Uses the same key root as translate, so the values written here sit under the keys
			// that translate reads.
			XmlBuilderInputDefinition.buildOneResourceValue(out, groupKeyRoot, Names.DESCRIPTION, input.getText(Names.DESCRIPTION));
		}
	}


	public String toString()
	{
		// The collapsed state is not part of this text.
		String result = StringUtil.strcat("XmlGroupDefinition\n  ID:           ", id,
											 "\n  Name:         ", name,
											 "\n  Description:  ", description);
		result = StringUtil.strcat(result, "\n  Border Style: ", borderStyle,
											 "\n  Collapsible:  ", (isCollapsible ? "true" : "false"), "\n\n");
		return result;
	}

	/**
	 *
	 *    tags within a group definition element
	 */
	private interface Names
	{
		/**
		 * ID and BASE are attribute names; the other names are child element names.
		 */
		String ID                      = "id";
		String NAME                    = "Name";
		String DESCRIPTION             = "Description";
		String SHOWBORDER              = "ShowBorder";
		String ISCOLLAPSIBLE           = "IsCollapsible";
		String BORDERSTYLE             = "BorderStyle";
		String INITIALLYCOLLAPSED      = "InitiallyCollapsed";
		String BASE                    = "base";
	}
}
