/*
 * Shows a message listing variables that can make a client-side ID unique, but only when the
 * chosen page location lies inside a repeated region and RepeatedKey is empty. The page location
 * is parsed and each location is checked against its page's recorded repeated regions. For each
 * enclosing region, the loop and counter variable names are looked up from web app properties. The
 * message's label keeps its first line and gets one line appended per variable, and it is rebuilt
 * on initialization of an existing builder call and on every PageLocation or RepeatedKey change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Custom coordinator that displays information about the values
 * it may specify for client side ID.  Specifically, if page location is
 * in a repeated region without a repeated key, ensure that the counters
 * and loop variables are shown.
 */
public class UniqueClientSideIDCoordinator extends WebAppBaseCoordinator
{

	InputDefinitions defs = new InputDefinitions();


	public String initializeInputs(boolean isNewBuilderCall)
	{
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.repeatedKey = context.findInputDefinition("RepeatedKey");
		defs.insideRepeatedRegionMessage = context.findInputDefinition("InsideRepeatedRegionMessage");

		// A new builder call does not build the message at initialization; it waits for a
		// PageLocation or RepeatedKey change.
		if (!isNewBuilderCall)
			buildRepeatedRegionMessage();

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		if (changed == defs.pageLocation || changed == defs.repeatedKey)
		{
			buildRepeatedRegionMessage();

			return true;
		}

		return false;
	}

	private void buildRepeatedRegionMessage()
	{
        boolean inRegion = insideRepeatedRegion() &&
                           StringUtil.isEmpty(defs.repeatedKey.getString());
        defs.insideRepeatedRegionMessage.setVisible(inRegion);
        // The label argument is rewritten on every rebuild, so only its first line is kept to stop
        // variable lines from piling up; for example, "Use:\n${Variables/i}" becomes "Use:" before
        // lines are appended again.
        String msg = defs.insideRepeatedRegionMessage.getArguments().get("label").toString();

        // Must filter out what is originally on the screen
        int firstNL = msg.indexOf('\n');
        // A label that starts with a newline has firstNL 0 and is kept whole.
        if (firstNL > 0)
        	msg = msg.substring(0, firstNL);

		if (inRegion)
			msg += getCountersAndLoops();

        defs.insideRepeatedRegionMessage.setArgument("label", msg);

	}

	private String getCountersAndLoops()
	{
		String msg = "";
		// Find all the loop and counters
		Collection repeatedRegionInfo = getRepeatedRegionVariableInfo();

		if (repeatedRegionInfo == null)
			return msg;

		for (Iterator i = repeatedRegionInfo.iterator(); i.hasNext(); )
		{
			RepeatedRegionVariableInfo info = (RepeatedRegionVariableInfo) i.next();

			// A null entry ends the scan and returns the lines gathered so far.
			if (info == null)
				return msg;

			// For example, counter "idx" and loop "row" add "\n${Variables/idx}" and
			// "\n${Variables/row/...}".
			if (info.getCounterVar() != null)
				msg += "\n${Variables/" + info.getCounterVar() + "}";

			if (info.getLoopVar() != null)
				msg += "\n${Variables/" + info.getLoopVar() + "/...}";
		}

		return msg;
	}

	private boolean insideRepeatedRegion()
	{
		Collection info = getRepeatedRegionVariableInfo();

		return info != null && !info.isEmpty();
	}

	private Collection getRepeatedRegionVariableInfo()
	{
		// RepeatedRegionVariableInfo does not override equals, so every enclosing region found
		// adds its own entry, in no fixed order.
		Set info = new HashSet();

		// First, let's get the page location
		Object plObj = defs.pageLocation.getObject();

		// A null, non-IXml or unparseable page location gives an empty set, which
		// insideRepeatedRegion reads as not inside a region.
		if (plObj == null)
			return info;

		if ( !(plObj instanceof IXml) )
			return info;

		PageLocation pl = null;
		try
		{
			pl = PageLocationParser.parse(null, (IXml)plObj, getWebApp());
		} catch (PageLocationParseException e)
		{
			return info;
		}

		// Now, let's check if we're inside any repeated regions
		for (Iterator iEntry = pl.getLocations().iterator(); iEntry.hasNext(); )
		{
			PageLocationEntry entry = (PageLocationEntry) iEntry.next();
			IXml loc = entry.getLocation();
			// The page is looked up by name in the current web app, and a page that is not found
			// is skipped.
			Page page = getWebApp().getPage(entry.getPage().getName());

			if (page == null)
				continue;

			// Let's get the locations we're inside of
			// location that are within repeated regions
			Set locs = (Set) page.getProperty("valvatia.RepeatedRegions");

			if (locs == null)
				continue;

			for (Iterator iLoc = locs.iterator(); iLoc.hasNext(); )
			{
				IXml repeatedLoc = (IXml) iLoc.next();

				// A location nested in two repeated regions yields two entries.
				if (XmlUtil.isContainedWithin(loc, repeatedLoc))
				{
					RepeatedRegionVariableInfo varInfo = new RepeatedRegionVariableInfo();
					varInfo.setLoopVar(getRepeatedRegionVariableName(repeatedLoc, "valvatia.RepeatedRegionLoopVariables"));
					varInfo.setCounterVar(getRepeatedRegionVariableName(repeatedLoc, "valvatia.RepeatedRegionCounterVariables"));

					info.add(varInfo);
				}
			}
		}

		return info;
	}


	private String getRepeatedRegionVariableName(IXml repeatedLoc, String property)
	{
		// Maps a region location to its Variable. Null is returned when the property or the entry
		// is absent.
		Map vars = (Map) getWebApp().getProperty(property);
		if (vars != null)
		{
			Variable var = (Variable) vars.get(repeatedLoc);

			if (var != null)
				return var.getName();
		}

		return null;
	}

	private static class RepeatedRegionVariableInfo
	{
		private String loopVar;
		private String counterVar;

		/**
		 * @return Returns the counterVar.
		 */
		public String getCounterVar()
		{
			return counterVar;
		}

		/**
		 * @param counterVar The counterVar to set.
		 */
		public void setCounterVar(String counterVar)
		{
			this.counterVar = counterVar;
		}

		/**
		 * @return Returns the loopVar.
		 */
		public String getLoopVar()
		{
			return loopVar;
		}

		/**
		 * @param loopVar The loopVar to set.
		 */
		public void setLoopVar(String loopVar)
		{
			this.loopVar = loopVar;
		}
	}

	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition repeatedKey;
		DynamicBuilderInputDefinition insideRepeatedRegionMessage;
	}

}
