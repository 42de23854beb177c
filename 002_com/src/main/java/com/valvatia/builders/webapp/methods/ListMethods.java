/*
 * Generates HTML for a two-list selector as one string: a script tag loading list.js, a table
 * holding a source SELECT, four Add/Remove buttons and a target SELECT, and an inline script
 * calling list_initList. The setters fill the fields that buildList then reads. The source select
 * is named "_BS_FromList_" plus name and the target select takes name itself, and each button's
 * onclick passes these names to client functions, so all three must agree.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Collections;
import java.util.Iterator;

public class ListMethods {

	private String name = "";

	private String sourceTitle = "";
	/**
	 * Any object CollectionUtil.getIterator can walk; if it throws a RuntimeException the list is
	 * rendered empty.
	 */
	private Object sourceOptions = null;
	/**
	 * Element names searched inside each IXml option for its label and value; ignored for non-XML
	 * options.
	 */
	private String sourceTextKey = "";
	private String sourceValueKey = "";

	private String targetTitle = "";
	private Object targetOptions = null;
	private String targetTextKey = "";
	private String targetValueKey = "";

	/**
	 * Only "vertical" gives the stacked layout; any other value, including the empty default,
	 * gives the side-by-side one.
	 */
	private String orientation = "";

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceTitle(String title) {
		this.sourceTitle = title;
	}

	public void setSourceOptions(Object options) {
		this.sourceOptions = options;
	}

	public void setSourceTextKey(String textKey) {
		this.sourceTextKey = textKey;
	}

	public void setSourceValueKey(String valueKey) {
		this.sourceValueKey = valueKey;
	}

	public void setTargetTitle(String title) {
		this.targetTitle = title;
	}

	public void setTargetOptions(Object options) {
		this.targetOptions = options;
	}

	public void setTargetTextKey(String textKey) {
		this.targetTextKey = textKey;
	}

	public void setTargetValueKey(String valueKey) {
		this.targetValueKey = valueKey;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

    /**
     * Returns the script tag, the table and the init script, serialized and joined in that order;
     * the URL of list.js comes from the URL mapper.
     */
    public String buildList( WebAppAccess webAppAccess )
	{
        //
        // Create the script element
        //
        String jsURL = webAppAccess.getURLMapper().getStaticContentURL("/factory/clientjavascript/list/list.js", null);
        IXml script = XmlUtil.create("SCRIPT");
        script.setAttribute("src", jsURL);
        script.setAttribute("type", "text/javascript");
        script.setText(" "); // keep the element non-empty

        //
        // Create the table
        //
        IXml list = null;
        if( orientation != null && orientation.equals("vertical") )
        {
            list = buildVerticalList();
        }
        else
        {
            list = buildHorizontalList();
        }

        //
        // Construct the initialization script
        //
        IXml init = XmlUtil.create("SCRIPT");
        init.setAttribute("type", "text/javascript");
        // With name "colors" this yields list_initList('colors');.
        init.setText("list_initList('" + name + "');");

        return script.toString() + list.toString() + init.toString();
    }

    /**
     * Stacks five rows: source title, source list, a row of four button cells, target title,
     * target list; titles and lists span four columns to line up with the four buttons.
     */
    private IXml buildVerticalList()
    {
        IXml table = XmlUtil.create("TABLE");
        table.setAttribute("CELLPADDING", "3");
        table.setAttribute("CELLSPACING", "0");
        table.setAttribute("BORDER", "0");

        // Source title
        IXml row = XmlUtil.create("TR");
        row.addChildElement(buildSourceTitle(true));
        table.addChildElement(row);

        // Source list
        row = XmlUtil.create("TR");
        IXml cellSourceList = getList("_BS_FromList_" + name, sourceOptions, sourceTextKey, sourceValueKey, true);
        row.addChildElement(cellSourceList);
        table.addChildElement(row);

        // Add/remove buttons
        row = XmlUtil.create("TR");
        // With name "colors" the handler string is list_doSelect(_BS_FromList_colors,colors).
        row.addChildElement(getButton("Add", "list_doSelect(_BS_FromList_" + name + "," + name + ")"));
        row.addChildElement(getButton("Remove", "list_doDeselect(" + name + ")"));
        row.addChildElement(getButton("Add all", "list_doSelectAll(_BS_FromList_" + name + "," + name + ")"));
        row.addChildElement(getButton("Remove all", "list_doDeselectAll(" + name + ")"));
        table.addChildElement(row);

        // Destination title
        row = XmlUtil.create("TR");
        row.addChildElement(buildTargetTitle(true));
        table.addChildElement(row);

        // Destination list
        row = XmlUtil.create("TR");
        IXml cellTargetList = getList(name, targetOptions, targetTextKey, targetValueKey, true);
        row.addChildElement(cellTargetList);
        table.addChildElement(row);

        return table;
    }

    /**
     * Builds a header row with the two titles, then one body row with the source list, a cell
     * holding a nested one-column table of the four buttons, and the target list.
     */
    private IXml buildHorizontalList()
    {
        //
        // Create the table
        //
        IXml table = XmlUtil.create("TABLE");
        table.setAttribute("CELLPADDING", "3");
        table.setAttribute("CELLSPACING", "0");
        table.setAttribute("BORDER", "0");

        //
        // Create the headers
        //
        IXml outerRow = XmlUtil.create("TR");
        outerRow.addChildElement(buildSourceTitle(false));
        outerRow.addChildElement(buildTargetTitle(false));

        IXml head = XmlUtil.create("THEAD");
        head.addChildElement(outerRow);
        table.addChildElement(head);

        //
        // Create the content
        //
        outerRow = XmlUtil.create("TR");

        // Source list
        IXml cellSourceList = getList("_BS_FromList_" + name, sourceOptions, sourceTextKey, sourceValueKey, false);
        outerRow.addChildElement(cellSourceList);

        // Buttons
        IXml table2 = XmlUtil.create("TABLE");
        table2.setAttribute("CELLPADDING", "3");
        table2.setAttribute("CELLSPACING", "0");
        table2.setAttribute("BORDER", "0");
        table2.setAttribute("columnCount", "1");
        table2.setAttribute("rowCount", "4");

        IXml row = XmlUtil.create("TR");
        row.addChildElement(getButton("Add", "list_doSelect(_BS_FromList_" + name + "," + name + ")"));
        table2.addChildElement(row);

        row = XmlUtil.create("TR");
        row.addChildElement(getButton("Remove", "list_doDeselect(" + name + ")"));
        table2.addChildElement(row);

        row = XmlUtil.create("TR");
        row.addChildElement(getButton("Add all", "list_doSelectAll(_BS_FromList_" + name + "," + name + ")"));
        table2.addChildElement(row);

        row = XmlUtil.create("TR");
        row.addChildElement(getButton("Remove all", "list_doDeselectAll(" + name + ")"));
        table2.addChildElement(row);

        IXml cellButtons = XmlUtil.create("TD");
        cellButtons.setAttribute("align", "center");
        cellButtons.addChildElement(table2);
        outerRow.addChildElement(cellButtons);

        // Destination list
        IXml cellTargetList = getList(name, targetOptions, targetTextKey, targetValueKey, false);
        outerRow.addChildElement(cellTargetList);

        table.addChildElement(outerRow);

        return table;
    }

	private IXml buildSourceTitle(boolean bVertical) {
		IXml cellSourceTitle = XmlUtil.create("TD");
		// Four columns match the vertical table's four button cells; two are used in the
		// horizontal header.
		cellSourceTitle.setAttribute("colspan", bVertical ? "4" : "2");
		cellSourceTitle.setText(sourceTitle);
		return cellSourceTitle;
	}

	private IXml buildTargetTitle(boolean bVertical) {
		IXml cellTargetTitle = XmlUtil.create("TD");
		cellTargetTitle.setAttribute("colspan", bVertical ? "4" : "2");
		cellTargetTitle.setText(targetTitle);
		return cellTargetTitle;
	}

	/**
	 * Builds a centered cell with a multi-select of size 8 named listName. An IXml option takes
	 * its value and label from the text of the elements findElement returns for valueKey and
	 * textKey, with "" when either is missing; any other object uses toString for both, so "red"
	 * gives value and label "red".
	 */
	private IXml getList(String listName, Object options, String textKey,
			String valueKey, boolean bVertical) {
		IXml cell = XmlUtil.create("TD");
		cell.setAttribute("align", "center");
		if (bVertical) {
			cell.setAttribute("colspan", "4");
		}

		IXml select = XmlUtil.create("SELECT");
		select.setAttribute("multiple", "true");
		select.setAttribute("name", listName);
		select.setAttribute("size", "8");
		select.setAttribute("width", "150");

		Iterator iterator;

		try {
			iterator = CollectionUtil.getIterator(options);
		} catch (RuntimeException e) {
			iterator = Collections.EMPTY_SET.iterator();
		}

		while (iterator.hasNext()) {
			String value = "";
			String text = "";
			Object node = iterator.next();
			if (node instanceof IXml) {
				IXml xmlNode = (IXml) node;
				xmlNode = xmlNode.findElement(valueKey);
				if (xmlNode != null)
					value = xmlNode.getText();

				// xmlNode was replaced by the value lookup, so it is reset to the option before
				// searching for the label.
				xmlNode = (IXml) node;
				xmlNode = xmlNode.findElement(textKey);
				if (xmlNode != null)
					text = xmlNode.getText();
			} else {
				value = node.toString();
				text = node.toString();
			}

			IXml option = XmlUtil.create("OPTION");
			option.setAttribute("value", value);
			option.setText(text);

			select.addChildElement(option);
		}

		cell.addChildElement(select);
		return cell;
	}

	/**
	 * handler is placed verbatim into the button's onclick attribute.
	 */
	private IXml getButton(String label, String handler) {
		IXml cell = XmlUtil.create("TD");
		cell.setAttribute("align", "center");

		IXml input = XmlUtil.create("INPUT");
		input.setAttribute("type", "button");
		input.setAttribute("align", "center");
		input.setAttribute("style", "width:90");
		input.setAttribute("value", label);
		input.setAttribute("onclick", handler);

		cell.addChildElement(input);

		return cell;
	}
}
