/*
 * Designer listener that offers a merge menu entry when several elements are selected and builds
 * the field-merge builder call from that selection. getMenuEntries stores the selection. addItem
 * resolves the element from the first selected gen element, stores the array on the web app and
 * opens the property dialog. getBuilderCall presets a selector for the element's parent and
 * default space separators. doApply turns the selection into MergeInfo Field/Separator entries and
 * replaces the builder call. getBuilderCall and doApply both read element and elements, so these
 * must already be set by addItem and getMenuEntries.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BasePropertyListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class FieldMergeMenuListener extends BasePropertyListener {

	/**
	 * Web-app property key under which addItem stores the selected gen elements.
	 */
	public static final String GEN_ELEMENTS = "genElements";

	/**
	 * With up to this many selected elements each gap gets its own separator input; with more,
	 * Seperator0 is shared by all gaps.
	 */
	public static final int maxSeprators = 5;
	public static final String SEPERATOR = "Seperator";

	private BuilderCall bCall;
	private Element element;
	private GenElement[] elements;

	public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater {
		String id;

		public ControlCreateUpdater(String id) {
			this.id = id;
		}
		/**
		 * A translated control type of 0 means the id matched no type, and the call is left
		 * unchanged.
		 */
		public void update(BuilderCall bCall, GenElement modifiee) {
			int iVal = Leaf.translateStringControlTypeToInt(id);
			if (iVal == 0) {
				return;
			}
			BuilderInputs inputs = bCall.getBuilderInputs();
			DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
		}
	}

	private interface StaticsLabel
	extends com.valvatia.builders.webapp.pageautomation.api.FieldMerge.BuilderStaticValues {
	}

	@Override
	public boolean addItem(String id, GenElement[] genEl, int x, int y)
	{
		// Only the first selected gen element is used to resolve the page-automation element.
		element = PageAutoLayoutListener.getPAElement(genEl[0]);
		if (element == null) {
			designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res.getString("PageAutoAddFromPaletteListener.1"));
			return false;
		}
		element.getWebApp().putProperty(GEN_ELEMENTS, genEl);
		// Succeeds only when the property dialog returns 0.
		return (designer.openPropertyDialog(this, id) == 0);
	}

	private static final String FIELD_MENU = Res.getString("DataFieldMergeMenuListener.FieldMenu");
	private static final String MERGE_OP = Res.getString("DataFieldMergeMenuListener.Merge");

	@Override
	public AddFromPaletteEntryInfo[] getPaletteEntries() {
		// No palette entries, so the listener is reached only through the context menu.
		return new AddFromPaletteEntryInfo[0];
	}

	@Override
	public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] elements) {
		// A single selection falls back to the base listener's entries.
		if (elements.length > 1) {
			this.elements = elements;
			genEls = elements;
			AddFromPaletteEntryInfo merge = new AddFromPaletteEntryInfo(null,
					MERGE_OP, MERGE_OP, null,
					null, FIELD_MENU, getDomainNames(), this);
			return new AddFromPaletteEntryInfo[] { merge };
		}
		return super.getMenuEntries(elements);
	}

	public BuilderCall getBuilderCall(String id) {
		bCall = designer.getSourceModel().createBuilderCall(builderDef);
		BuilderInputs builderInputs = bCall.getBuilderInputs();
		// The selector targets the element's parent, the container that holds the fields being
		// merged.
		String selector = AutomationHelper.buildSelector(element.getParent());
		builderInputs.setString("SingleField", selector);
		// Beyond the maximum, a single separator is used for all fields
		if (elements.length > maxSeprators) {
			builderInputs.setString(SEPERATOR+"0", "[Space]");
		} else {
			for (int i = 0; i < elements.length-1; ++i) {
				builderInputs.setString(SEPERATOR+i, "[Space]");
			}
		}
		return (bCall);
	}

	public boolean hasCustomDoApply(String Id) {
		return (true);
	}

	public void doApply(String id, BuilderCall bc, GenElement[] genElements) {
		BuilderInputs inputs = bc.getBuilderInputs();
		inputs.setString("Name", element.bestReadableName() + MERGE_OP);
		// Seperator0 is the shared separator when there are more than maxSeprators elements;
		// otherwise it is overwritten per gap below.
		String separator = inputs.getString(SEPERATOR+0, null);
		IXml field = XmlUtil.create("Top");
		// E.g. selected fields A, B, C give entries A with Seperator0, B with Seperator1, and C
		// with no separator; selections that resolve to no element are skipped.
		for (int i = 0; i < elements.length; ++i) {
			Element fieldEl = PageAutoLayoutListener.getPAElement(elements[i]);
			if (fieldEl == null) {
				continue;
			}
			IXml entry = field.addChildElement("Entry");
			entry.addChildWithText("Field", fieldEl.getName());
			if (i < (elements.length-1)) {
				if (elements.length <= maxSeprators) {
					separator = inputs.getString(SEPERATOR+i, null);
				}
				entry.addChildWithText("Separator", separator);
			}
		}
		inputs.setXml("MergeInfo", field);
		try {
			designer.replaceBuilderCall(bc);
		} catch (Exception er) {
		}
	}

	public String getHelpFile(String Id) {
		// The help id is the builder definition id, an underscore, then the entry id.
		return (builderDef.getID() + '_' + Id);
	}

}
