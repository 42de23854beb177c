package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.coordinator.PseudoInputDefinition;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BasePropertyListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Workshop property listener class that creates the menu options and the property pages and
 * interfaces with the Workshop to hook up the properties.
 */
public class DataFieldSettingsListener extends BasePropertyListener
{
	/**
	 * This is the element name used for every pseudo input XML built in initializeBuilderInputs.
	 */
	private static final String DATA = "data";

	private static final String ALL = "All";

	private static final String SORT_OP = Res.getString("DataFieldSettingsMenuListener.Sort"); //$NON-NLS-1$

	private static final String NOSORT_OP = Res.getString("DataFieldSettingsMenuListener.NoSort"); //$NON-NLS-1$

	private static final String HIDE_OP = Res.getString("DataFieldSettingsMenuListener.Hide"); //$NON-NLS-1$

	private static final String SHOW_OP = Res.getString("DataFieldSettingsMenuListener.Show"); //$NON-NLS-1$

	/**
	 * This is set by getPropertyPages and read by getLabel.
	 */
	private AddFromPaletteEntryInfo[] propertyPages = null;

	private BuilderCall bCall;

	/**
	 * Request an add to the menu item that is currently open.
	 * 
	 * @param id
	 *            the identifier of the add, as specified in the palette entry info object returned
	 *            from <code>getMenuEntries()</code>.
	 * @param genEl
	 *            the generation element about which the add is being requested
	 * @param xPos
	 *            the pixel offset from the left side of the illustration at which the add request
	 *            occurred
	 * @param yPos
	 *            the pixel offset from the top of the illustration at which the add request occurred
	 * @return <code>true</code> if the add was successful, <code>false</code> if it was not.
	 */
	@Override
	public boolean addItem(String id, GenElement genEl, int xPos, int yPos)
	{
		boolean rVal = false;
		rVal = doOperation(id, genEl, xPos, yPos);
		return rVal;
	}

	/**
	 * Request an add to the menu item that is currently open, for several selected elements.
	 * Causes a regeneration when the add was successful.
	 * 
	 * @param id
	 *            the identifier of the add, as specified in the palette entry info object returned
	 *            from <code>getMenuEntries()</code>.
	 * @param genEl
	 *            the generation elements about which the add is being requested
	 * @param xPos
	 *            the pixel offset from the left side of the illustration at which the add request
	 *            occurred
	 * @param yPos
	 *            the pixel offset from the top of the illustration at which the add request occurred
	 * @return <code>true</code> if the add was successful, <code>false</code> if it was not.
	 */
	@Override
	public boolean addItem(String id, GenElement[] genEl, int xPos, int yPos)
	{
		boolean rVal = false;
		rVal = doOperation(id, genEl, xPos, yPos);
		// Regeneration happens only after a successful multi-element change.
		if (rVal)
			causeRegen();
		return rVal;
	}

	private boolean doOperation(String id, GenElement[] genEls, int xPos, int yPos)
	{
		// This stores the first selection in the genEl field, which getBuilderCall later reads;
		// genEls must hold at least one element.
		genEl = genEls[0];
		Element element = PageAutoLayoutListener.getPAElement(genEl);
		if (element == null)
		{
			designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res
					.getString("PageAutoAddFromPaletteListener.1"));
			return false;
		}
		// Property-page ids open the dialog instead of editing rows, and only for elements with a
		// parent. A dialog result of 0 counts as success.
		if (FIELD_PAGE.equals(id) || VALIDATE_PAGE.equals(id))
		{
			if (element.getParent() != null)
				return designer.openPropertyDialog(this, id) == 0;
			return false;
		}
		String pName = element.getPage().getName();
		bCallCurPage = null;
		getCurPageBC(pName);

		// create A BC if one does not exist
		if (bCallCurPage == null)
		{
			bCallCurPage = designer.getSourceModel().createBuilderCall(builderDef);
			BuilderInputs inputs = bCallCurPage.getBuilderInputs();
			initializeBuilderInputs(element, inputs);
			// A new call is named after its page plus a localized suffix.
			inputs.setString("Name", pName + Res.getString("DataMenuListener.pageExtra")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		BuilderInputs inputs = bCallCurPage.getBuilderInputs();
		IXml displayInfo = inputs.getXml("DisplayBehavior", null);

		// Without DisplayBehavior nothing is changed, and false is returned.
		if (displayInfo != null)
		{
			// loop through selected properties for the page
			for (int j = 0; j < genEls.length; j++)
			{
				element = PageAutoLayoutListener.getPAElement(genEls[j]);
				if (element == null)
					continue;
				IXml row = null;

				// The row is matched on its Name text, and the first match wins. A selected
				// element without a row is skipped.
				for (IXml node = displayInfo.getFirstChildElement(); node != null; node = node
						.getNextSiblingElement())
				{

					String rowName = node.getText("Name");
					if (!(element.getName().equals(rowName)))
						continue;

					row = node;
					break;
				}
				if (row != null)
				{
					// The ids are compared with the localized labels because the menu entries use
					// each label as their id. Any other id leaves the row unchanged, but the call
					// is still replaced.
					if (SORT_OP.equals(id))
						row.setText("Sort", "On");
					else if (NOSORT_OP.equals(id))
						row.setText("Sort", "Off");
					else if (HIDE_OP.equals(id))
						row.setText("Hide", "HideAlways");
					else if (SHOW_OP.equals(id))
						row.setText("Hide", "ShowAlways");
				}

			} // end of for
			// replace builder call with new info on current page
			try
			{
				// Any failure to replace the call returns false, so no regeneration follows.
				designer.replaceBuilderCall(bCallCurPage);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	private boolean doOperation(String id, GenElement genEl, int xPos, int yPos)
	{
		this.genEl = genEl;
		Element element = PageAutoLayoutListener.getPAElement(genEl);
		if (element == null)
		{
			designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res
					.getString("PageAutoAddFromPaletteListener.1"));
			return false;
		}
		// This wraps the single element and delegates, after reporting an unresolvable element
		// itself.
		return doOperation(id, new GenElement[]
		{ genEl }, xPos, yPos);
	}

	private static final String FIELD_MENU = Res.getString("DataFieldSettingsListener.PropertyPages");

	public static final String FIELD_PAGE = "Field";

	public static final String FIELD_PAGE_LABEL = Res.getString("DataFieldSettingsListener.Field"); //$NON-NLS-1$

	public static final String VALIDATE_PAGE = "Validation";

	public static final String VALIDATE_PAGE_LABEL = Res.getString("DataFieldSettingsListener.Validation"); //$NON-NLS-1$

	/**
	 * Returns the list of paletteEntries that can be added.
	 * <p>
	 * This implementation returns an empty list.
	 * 
	 * @return the list of palette entries in the add palette.
	 */
	@Override
	public AddFromPaletteEntryInfo[] getPaletteEntries()
	{
		return new AddFromPaletteEntryInfo[0];
	}

	/*
	 * Returns an array of the add from menu options that can be added to a menu item given the
	 * selected genElements
	 */
	@Override
	public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] genEls)
	{
		AddFromPaletteEntryInfo hide_show = null;
		String categoryName = FIELD_MENU;
		Element pgElement = PageAutoLayoutListener.getPAElement(genEls[0]);
		// A display mode of 0 offers Show, and any other mode offers Hide.
		boolean bShow = pgElement.getDisplayMode() == 0;
		// Only a Leaf can be in a table, so any other first selected element is not a list.
		boolean bList = pgElement instanceof Leaf && AutomationHelper.leafIsInTable((Leaf) pgElement);
		pgElement.getProperty("ColumnSortType");

		if (bShow)
		{
			hide_show = new AddFromPaletteEntryInfo(null, SHOW_OP, SHOW_OP, null, null,
					categoryName, getDomainNames(), this);
		}
		else
		{
			hide_show = new AddFromPaletteEntryInfo(null, HIDE_OP, HIDE_OP, null, null,
					categoryName, getDomainNames(), this);
		}

		String sortType = pgElement.getStringProperty("ColumnSortType", null);

		AddFromPaletteEntryInfo sort_noSort = new AddFromPaletteEntryInfo(null, SORT_OP, SORT_OP,
				null, null, categoryName, getDomainNames(), this);

		// An absent or empty ColumnSortType offers Sort, and any other value offers No Sort.
		if (sortType != null && sortType.length() != 0)
		{

			sort_noSort = new AddFromPaletteEntryInfo(null, NOSORT_OP, NOSORT_OP, null, null,
					categoryName, getDomainNames(), this);
		}
		AddFromPaletteEntryInfo[] pages = getPropertyPages(genEls);
		// Property pages are offered only for a single selection, and sorting only for a leaf
		// inside a table. pages always has the Field page first and, when present, Validation
		// second.
		if (genEls.length == 1)
		{
			if (bList)
			{
				if (pages.length == 1)
					return new AddFromPaletteEntryInfo[]
					{ hide_show, sort_noSort, pages[0] };
				return new AddFromPaletteEntryInfo[]
				{ hide_show, sort_noSort, pages[0], pages[1] };
			}
			if (pages.length == 1)
				return new AddFromPaletteEntryInfo[]
				{ hide_show, pages[0] };
			return new AddFromPaletteEntryInfo[]
			{ hide_show, pages[0], pages[1] };
		}
		else
		{
			if (bList)
				return new AddFromPaletteEntryInfo[]
				{ hide_show, sort_noSort };
			return new AddFromPaletteEntryInfo[]
			{ hide_show, };
		}
	}

	@Override
	public AddFromPaletteEntryInfo[] getPropertyPages(GenElement[] elements)
	{
		AddFromPaletteEntryInfo label = null;
		AddFromPaletteEntryInfo validate = null;
		label = new AddFromPaletteEntryInfo(null, FIELD_PAGE, FIELD_PAGE_LABEL, null, null,
				FIELD_MENU, getDomainNames(), this);
		validate = new AddFromPaletteEntryInfo(null, VALIDATE_PAGE, VALIDATE_PAGE_LABEL, null,
				null, FIELD_MENU, getDomainNames(), this);
		genEls = elements;
		genEl = elements[0];
		Object pageElement = elements[0].getDomainObject();
		// The selection's domain object must be a PageDomainObject, or this cast throws.
		pageElement = ((PageDomainObject) pageElement).getDeferredSubscriber();
		if (pageElement instanceof Leaf)
		{
			// Validation is offered only when the leaf has input fields. The order (Field, then
			// Validation) is what getMenuEntries indexes by.
			if (((Leaf) pageElement).hasInputFields())
				propertyPages = new AddFromPaletteEntryInfo[]
				{ label, validate };
			else
				propertyPages = new AddFromPaletteEntryInfo[]
				{ label };
		}
		else
			propertyPages = new AddFromPaletteEntryInfo[]
			{ label };

		return propertyPages;
	}

	/**
	 * Returns the DataFieldSettings BC matching the given input value.
	 */
	public static BuilderCall findBuilderCall(IDesigner designer, Page page, String input,
			String value)
	{

		BuilderCallList builderCallList = designer.getBuilderCallList();
		return builderCallList.findOrCreateBuilderCall(
				"com.valvatia.builders.webapp.pageautomation.DataFieldSettings", input, value,
				false);
	}

	/**
	 * Returns all DataFieldSettings BCs matching the given input value.
	 */
	public static BuilderCall[] findAllBuilderCalls(IDesigner designer, String input, String value)
	{

		BuilderCallList builderCallList = designer.getBuilderCallList();
		return builderCallList.findAllBuilderCalls(
				"com.valvatia.builders.webapp.pageautomation.DataFieldSettings", input, value);

	}

	// if for a field(non table), field and validate (tab)
	// if for a table column, same tabs but sort and unsort in the properties menu
	// if for a property of a table, sort, unsort and hide show
	@Override
	public BuilderCall getBuilderCall(String Id)
	{
		WebApp webApp;
		BuilderInputs inputs;
		// get the selected element
		Element curElement = PageAutoLayoutListener.getPAElement(genEl);
		String pName;
		if (curElement != null)
		{
			webApp = curElement.getWebApp();
			// get builderCall for this page instance
			{
				// The cache lives on the WebApp under the key "Field". It maps "AllPages" to the
				// shared call and each page name to that page's call, so every listener on the
				// same WebApp sees the same entries.
				curPageBuilder = (HashMap) webApp.getProperty(FIELD_PAGE);
				if (curPageBuilder == null)
				{
					curPageBuilder = new HashMap<String, BuilderCall>();
					webApp.putProperty(FIELD_PAGE, curPageBuilder);
				}

				// An element without a parent gets the previous bCall with no changes.
				if (curElement.getParent() == null)
					return bCall;
				// Only Field and Validation look up the all-pages call. Other ids keep whatever
				// bCall was set before, and line 379 needs it to be non-null.
				if (FIELD_PAGE.equals(Id) || VALIDATE_PAGE.equals(Id))
				{
					// get all pages B.C.--general field - validation info
					bCall = curPageBuilder.get("AllPages");
					if (bCall == null)
					{
						// The create flag is false, so this can return null. A null is still
						// cached, and the next lookup retries the search.
						bCall = DataFieldSettingsListener.findBuilderCall(designer, curElement
								.getPage(), "AllPages", "true");
						curPageBuilder.put("AllPages", bCall);
					}
					if (bCall == null)
					{
						// A newly created call is not cached, and isNew stays as it was.
						bCall = designer.getSourceModel().createBuilderCall(builderDef);
						inputs = bCall.getBuilderInputs();
						inputs.setString("Name", ((PageDomainObject) genEl.getDomainObject())
								.getPage().getName()
								+ Res.getString("DataMenuListener.pageExtra"));
					}
					else
						isNew = false;
				}

				// get current page B.C.--specific tab info for table columns
				pName = curElement.getPage().getName();

				bCallCurPage = curPageBuilder.get(pName);
				if (bCallCurPage == null) // try to find one on the page
					getCurPageBC(pName);

				inputs = bCall.getBuilderInputs();
				inputs.setString("AllPageRadio", "current");

				if (bCallCurPage == null)
				{
					bCallCurPage = designer.getSourceModel().createBuilderCall(builderDef);
					inputs = bCallCurPage.getBuilderInputs();
					initializeBuilderInputs(curElement, inputs);
					inputs.setString("Name", curElement.getPage().getName()
							+ Res.getString("DataMenuListener.pageExtra"));
				}
				else
				{
					boolean bHasDisInfo = true;
					boolean bHasValInfo = true;
					inputs = bCallCurPage.getBuilderInputs();

					IXml disInfo = inputs.getXml("DisplayBehavior", null);
					if (disInfo == null || disInfo.getChildren().size() == 0)
						bHasDisInfo = false;

					IXml valInfo = inputs.getXml("ValidationBehavior", null);
					if (valInfo == null || valInfo.getChildren().size() == 0)
						bHasValInfo = false;

					// A page call with neither display nor validation rows is rebuilt from
					// scratch.
					if (!bHasDisInfo && !bHasValInfo)
					{
						initializeBuilderInputs(curElement, inputs);
						inputs.setString("Name", curElement.getPage().getName()
								+ Res.getString("DataMenuListener.pageExtra"));
					}
				}

				// doApply sets this flag when it saves the current-page settings.
				if (bCurrent)
					bCall.getBuilderInputs().setString("AllPageRadio", "current");
				bCurrent = false;

				// put the current page info here into all bc for now
				IXml curDisplayData = bCallCurPage.getBuilderInputs().getXml(
						"DisplayBehavior", null);

				// A type set through setDefaultForFiledType overrides DataType on the first row
				// named after the element.
				if (fType != null)
				{
					List<IXml> children = curDisplayData.getChildren();
					String name = curElement.getName();
					for (Iterator<IXml> iterator = children.iterator(); iterator.hasNext();)
					{
						IXml dispInfo = iterator.next();
						if (name.equals(dispInfo.getText("Name")))
						{
							dispInfo.setText("DataType", fType);
							break;
						}
					}
				}
				// Clones are handed to the dialog, so edits reach the page call only when doApply
				// copies them back.
				bCall.getBuilderInputs().setXml("CurPageDisplayBehavior",
						curDisplayData.cloneElement());
				bCall.getBuilderInputs().setXml(
						"CurValidationBehavior",
						bCallCurPage.getBuilderInputs().getXml("ValidationBehavior", null)
								.cloneElement());
				curPageBuilder.put(pName, bCallCurPage);
			}
		}
		return bCall;
	}

	private void getCurPageBC(String pName)
	{
		// try to find one on the page
		boolean bFound = false;
		BuilderCall bc;
		IXml page, pageList;
		pageList = null;
		// A call matches only when every child of its Pages input whose text is "true" is named
		// pName (ignoring case) and at least one is. For example, {page1:true, page2:false}
		// matches "page1", while {page1:true, page2:true} does not. This method sets bCallCurPage
		// only on a match and otherwise leaves it as it was.
		BuilderCall[] bCalls = findAllBuilderCalls(designer, "AllPages", "false");

		for (int i = 0; i < bCalls.length; i++)
		{
			bc = bCalls[i];
			BuilderInputs builderInputs = bc.getBuilderInputs();
			pageList = builderInputs.getXml("Pages", null);
			List<IXml> pages = pageList.getChildren();
			for (Iterator<IXml> iterator = pages.iterator(); iterator.hasNext();)
			{
				page = iterator.next();
				// only pages flagged "true" count; each of them must be the requested page
				if ("true".equalsIgnoreCase(page.getText()))
				{

					if (!pName.equalsIgnoreCase(page.getName()))
					{
						bFound = false;
						break;
					}
					else
						bFound = true;

				}
			}
			if (bFound)
			{
				bCallCurPage = bc;
				break;
			}
		}
	}

	public void setDefaultForFiledType(String fType)
	{
		this.fType = fType;
	}

	private interface StaticsLabel extends
			com.valvatia.builders.webapp.pageautomation.api.DataFieldSettings.BuilderStaticValues
	{
	};

	private interface Statics extends
			com.valvatia.builders.webapp.pageautomation.api.DataFieldSettings.BuilderStaticValues
	{
	};

	private void initializeBuilderInputs(Element curElement, BuilderInputs ins)
	{
		WebApp webApp = curElement.getWebApp();
		String pName = curElement.getPage().getName();
		DataFieldSettingsCoordinator.InputDefinitions insDefs = new DataFieldSettingsCoordinator.InputDefinitions();
		IXml editor = XmlUtil.create("Editor");
		editor.setAttribute("JavaClass", "");
		IXml allP = XmlUtil.create(DATA);
		IXml page = XmlUtil.create(DATA);
		allP.addText(Boolean.FALSE.toString());
		// This gives Pages one child named after the page with the text "true", the shape
		// getCurPageBC matches, so a call built here is found again for this page.
		page.addChildWithText(pName, Boolean.TRUE.toString());
		insDefs.allPages = new PseudoInputDefinition(null, editor, null, null, 0, null, false, allP);

		insDefs.defaultRDD = new PseudoInputDefinition(null, editor, null, null, 0, null, false,
				XmlUtil.create(DATA));
		insDefs.displayBehavior = new PseudoInputDefinition(null, editor, null, null, 0, null,
				false, XmlUtil.create(DATA));

		insDefs.curPageDisplayBehavior = new PseudoInputDefinition(null, editor, null, null, 0,
				null, false, XmlUtil.create(DATA));
		insDefs.validationBehavior = new PseudoInputDefinition(null, editor, null, null, 0, null,
				false, XmlUtil.create(DATA));
		insDefs.name = new PseudoInputDefinition(null, editor, null, null, 0, null, false, XmlUtil
				.create(DATA));

		insDefs.pages = new PseudoInputDefinition(null, editor, null, null, 0, null, false, page);

		// updateInputs fills the empty data elements, and clones of the results become the call's
		// inputs.
		DataFieldSettingsCoordinator.updateInputs(webApp, insDefs, null);
		ins.setXml("CurPageDisplayBehavior", insDefs.displayBehavior.getXml()
				.cloneElement());
		ins.setXml("CurValidationBehavior", insDefs.validationBehavior.getXml()
				.cloneElement());
		ins.setObject("AllPages", insDefs.allPages.getObject());
		ins.setObject("DefaultRDD", insDefs.defaultRDD.getObject());
		ins.setObject("Pages", insDefs.pages.getXml().cloneElement());
		ins.setObject("DisplayBehavior", insDefs.displayBehavior.getXml()
				.cloneElement());
		ins.setObject("ValidationBehavior", insDefs.validationBehavior.getXml()
				.cloneElement());
	}

	private boolean isNew = true;

	@Override
	public boolean isNewBuilderCall(String Id)
	{
		return isNew;
	}

	private BuilderCall bCallCurPage;

	private HashMap<String, BuilderCall> curPageBuilder;

	private String fType;

	private GenElement genEl;

	/**
	 * This is static, so it is shared across all listener instances.
	 */
	private static boolean bCurrent = false;

	@Override
	public boolean hasCustomDoApply(String Id)
	{
		return true;
	}

	/**
	 * Called by the designer when the user selects 'Apply' or 'OK' in the property dialog.
	 * <p>
	 * When the settings apply to all pages, the given builder call is replaced as is. Otherwise
	 * the current page settings are copied into the current page's builder call, which is then
	 * replaced.
	 * 
	 * @param Id
	 *            the category identifying the property page in whose scope the apply occurs.
	 * @param bcPage
	 *            the builder call holding the edited inputs.
	 * @param genElements
	 *            the selected generation elements
	 */
	@Override
	public void doApply(String Id, BuilderCall bcPage, GenElement[] genElements)
	{
		BuilderInputs ins = bcPage.getBuilderInputs();

		// A missing AllPageRadio input counts as "All".
		if (ALL.equalsIgnoreCase(ins.getString("AllPageRadio", ALL)))
		{
			try
			{
				// The per-page copies are cleared so they are not stored in the shared call.
				ins.setXml("CurPageDisplayBehavior", null);
				ins.setXml("CurValidationBehavior", null);
				designer.replaceBuilderCall(bcPage);
				isNew = false;
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				// bCurrent is static, so this flag is seen by every instance. The next
				// getBuilderCall resets it.
				bCurrent = true;
				// This relies on bCallCurPage having been set by an earlier getBuilderCall. Any
				// exception is ignored, and nothing is reported.
				BuilderInputs pageInputs = bCallCurPage.getBuilderInputs();
				pageInputs.setXml("DisplayBehavior", ins.getXml("CurPageDisplayBehavior",
						null).cloneElement());
				pageInputs.setXml("ValidationBehavior", ins.getXml("CurValidationBehavior",
						null).cloneElement());
				pageInputs.setXml("CurPageDisplayBehavior", null);
				pageInputs.setXml("CurValidationBehavior", null);
				designer.replaceBuilderCall(bCallCurPage);
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Returns the help file name for this matter.
	 */
	@Override
	public String getHelpFile(String Id)
	{
		// This yields the builder id, an underscore, and the page id, for example
		// "<builderId>_Field".
		return builderDef.getID() + '_' + Id;
	}

	/**
	 * Decides the property page order: the Field page comes first.
	 * 
	 * @return an int that specifies its position in the set of property pages
	 */
	@Override
	public int getPriority(String Id)
	{
		// The comparison ignores case. Field gets 1 and is shown first, and every other page gets
		// 2.
		if (FIELD_PAGE.equalsIgnoreCase(Id))
			return 1;
		else
			return 2;
	}

	@Override
	public boolean isIndented(String Id)
	{
		// Field is the top page, and every other page is indented under it.
		if (FIELD_PAGE.equalsIgnoreCase(Id))
			return false;
		else
			return true;

	}

	/**
	 * Returns the label of the property page with the given ID.
	 * 
	 * @param id
	 *            the ID of the property page
	 * @return the label that will be displayed for this property page, or <code>null</code> if it
	 *         is not a property page known to the listener.
	 */
	@Override
	public String getLabel(String id)
	{
		String label = null;
		if (propertyPages != null)
			for (int i = 0; i < propertyPages.length; i++)
			{
				// Ids are compared by reference, so the id must be the same String instance passed
				// to the entry, such as FIELD_PAGE. When several entries match, the last one wins,
				// and null is returned before getPropertyPages has run.
				if (propertyPages[i].getId() == id)
					label = propertyPages[i].getLabel();
			}
		return label;
	}

	public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater
	{
		String id;

		public ControlCreateUpdater(String id)
		{
			this.id = id;
		}

		@Override
		public void update(BuilderCall bCall, GenElement modifiee)
		{
			int iVal = Leaf.translateStringControlTypeToInt(id);
			// 0 means the control type is not recognized, and the inputs are left unchanged.
			if (iVal != 0)
			{
				BuilderInputs inputs = bCall.getBuilderInputs();
				DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
			}
		}
	}
}
