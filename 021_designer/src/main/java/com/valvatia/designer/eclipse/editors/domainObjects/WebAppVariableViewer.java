/*
 * Builds a read-only view of a web-app variable for the designer's domain-object editor, picking
 * widgets by the variable's type string. createControl dispatches on that type. XMLData gets a
 * tree viewer on a plain composite. String, Object and every other type go into a scrolled
 * composite holding a text field, or member and initialization-property tables.
 * getExplicitProperties separately turns the variable's type, persist flag, class, instantiate
 * method and schema path into labelled entries for a properties section. Both methods cast the
 * inherited webAppObject to VariableImpl, so it must be set before either is called.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.webapp.InitializationProperty;
import com.valvatia.webapp.structures.VariableDomainObject;
import com.valvatia.webapp.structures.VariableImpl;
import com.valvatia.webapp.structures.WebAppDomainObject;
import com.valvatia.webapp.structures.WebAppObjectBase;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class WebAppVariableViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer {
	/**
	 * Placeholder text shown instead of a value when the variable has none; all four render paths
	 * use it.
	 */
	private static final String NO_INITIAL_VALUE = Messages.getString("WebAppVariableViewer.No_initial_value"); //$NON-NLS-1$
	/**
	 * Kept as a field so the anonymous Copy listeners can reach the text widget. renderLJOVariable
	 * and renderXMLVariable declare a local Label with the same name, which hides this field.
	 */
	Text content;

	/**
	 * Constructor for WebAppVariableViewer.
	 * 
	 * @param parent
	 */
	public WebAppVariableViewer(Composite parent) {
		super(parent);
	}

	/**
	 * Filled lazily by getDomainObjectClassSupported and reused after the first lookup.
	 */
	static Class variableDomainObjectClass;

	/**
	 * Looks the class up by name only while the cache is null; a failed lookup surfaces as
	 * NoClassDefFoundError from classForName.
	 */
	public Class getDomainObjectClassSupported() {
		return (variableDomainObjectClass == null)
			? (variableDomainObjectClass = classForName("com.valvatia.webapp.structures.VariableDomainObject")) //$NON-NLS-1$
			: variableDomainObjectClass;
	}

	/**
	 * Maps each localized label to its display string; being a HashMap, the entries come back in
	 * no particular order.
	 */
	public HashMap getExplicitProperties() {
		VariableImpl variableObject = (VariableImpl) webAppObject;
		HashMap properties = new HashMap();

		// The type is compared with equals below, so a null type would throw there.
		String varType = variableObject.getType();
		properties.put(Messages.getString("WebAppVariableViewer.Type"), varType); //$NON-NLS-1$

		// persist flag: 1 = not persisted, 2 = read only, otherwise persisted
		int persistenceType = variableObject.getPersistFlag();
		String persistenceValue = null;
		if (persistenceType == 1) {
			persistenceValue = Messages.getString("WebAppVariableViewer.Not_persisted_for_failover"); //$NON-NLS-1$
		} else if (persistenceType == 2) {
			persistenceValue = Messages.getString("WebAppVariableViewer.Read_only"); //$NON-NLS-1$
		} else {
			persistenceValue = Messages.getString("WebAppVariableViewer.Persisted_for_failover"); //$NON-NLS-1$
		}
		properties.put(Messages.getString("WebAppVariableViewer.Persists"), persistenceValue); //$NON-NLS-1$

		// Only Object variables get a Class row, and a missing class name shows as an empty string
		// rather than dropping the row.
		if (varType.equals("Object")) { //$NON-NLS-1$
			String className = variableObject.getObjectClassName();
			if (className == null) {
				className = ""; //$NON-NLS-1$
			}
			properties.put(Messages.getString("WebAppVariableViewer.Class"), className); //$NON-NLS-1$
		}

		String instMethod = variableObject.getInstantiateMethod();
		// A null or empty instantiate method adds no row.
		if (instMethod != null && instMethod.length() > 0) {
			properties.put(Messages.getString("WebAppVariableViewer.Instantiate_via"), instMethod); //$NON-NLS-1$
		}

		if (variableObject.getSchemaPath() != null) {
			String spath = variableObject.getSchemaPath();
			// Splits at the first slash, so "orders/Order/Line" yields Schema "orders" and Schema
			// Element "Order/Line", while "orders" with no slash is shown whole under Schema Path.
			int slashloc = spath.indexOf('/');
			if (slashloc != -1) {
				properties.put(Messages.getString("WebAppVariableViewer.Schema"), spath.substring(0, slashloc)); //$NON-NLS-1$
				properties.put(
					Messages.getString("WebAppVariableViewer.Schema_Element"), //$NON-NLS-1$
					spath.substring(slashloc + 1));
			} else {
				properties.put(Messages.getString("WebAppVariableViewer.Schema_Path"), variableObject.getSchemaPath()); //$NON-NLS-1$
			}
		}

		return properties;
	}

	public Composite createControl() {
		VariableImpl variableObject = (VariableImpl) webAppObject;
		Color bgColor = ((Control) parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Composite viewComp;
		String varType = variableObject.getType();
		// XMLData uses a plain viewer composite; every other type is wrapped in a
		// ScrolledComposite whose content is a child composite.
		if (varType.equals("XMLData")) { //$NON-NLS-1$
			viewComp = createBasicViewerComposite(parent, bgColor, 1, 0);
			renderXMLVariable(viewComp, variableObject, bgColor);
		} else {
			viewComp = createBasicScrolledComposite(parent);
			if (varType.equals("String")) { //$NON-NLS-1$
				Composite child = createBasicViewerComposite(viewComp, bgColor, 1, 2);
				((ScrolledComposite) viewComp).setContent(child);
				renderStringVariable(child, variableObject, bgColor);
			} else if (varType.equals("Object")) { //$NON-NLS-1$
				Composite child = createBasicViewerComposite(viewComp, bgColor, 1, 0);
				((ScrolledComposite) viewComp).setContent(child);
				((ScrolledComposite) viewComp).setExpandHorizontal(true);
				((ScrolledComposite) viewComp).setExpandVertical(true);
				// The minimum size is taken only after rendering so it covers the tables just
				// created; with both expand flags set, the content fills the viewport but is not
				// shrunk below this size.
				renderLJOVariable(child, variableObject, bgColor);
				((ScrolledComposite) viewComp).setMinSize(((Control) child).computeSize(SWT.DEFAULT, SWT.DEFAULT));
			} else {
				// Any type other than XMLData, String or Object is rendered as a primitive value.
				Composite child = createBasicViewerComposite(viewComp, bgColor, 1, 2);
				((ScrolledComposite) viewComp).setContent(child);
				renderPrimitiveVariable(child, variableObject, bgColor);
			}
		}

		return viewComp;
	}

	/**
	 * String.valueOf turns any non-null value into text, so numbers and booleans work alike. The
	 * last step sizes the child to its preferred size because the scrolled composite here has no
	 * expand flags and uses the content's own size.
	 */
	private void renderPrimitiveVariable(Composite child, final VariableImpl variableObject, Color bgColor) {
		Object varValue = variableObject.getValue();
		String value = NO_INITIAL_VALUE;
		if (varValue != null) {
			value = String.valueOf(varValue);
		}
		content = new Text(child, SWT.MULTI | SWT.READ_ONLY);
		content.setText(value);
		((Control) content).setBackground(bgColor);
		Menu popupMenu = new Menu(content);
		MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
		copyItem.setText(Messages.getString("WebAppVariableViewer.Copy")); //$NON-NLS-1$
		((Widget) copyItem).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Text.copy puts only the user's current selection on the clipboard, so nothing is
				// copied without a selection.
				content.copy();
			}
		});
		((Control) content).setMenu(popupMenu);

		((Control) child).setSize(((Control) child).computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * When a class name is set, fills a one-column sorted table of the class's members and then
	 * the initialization-property table; otherwise shows the placeholder label.
	 */
	private void renderLJOVariable(Composite child, VariableImpl variableObject, Color bgColor) {
		VariableDomainObject variableDomainObject = (VariableDomainObject) webAppDomainObject;
		if (variableObject.getObjectClassName() != null) {
			// The TreeSet sorts the signature strings and keeps identical strings only once.
			TreeSet methodNames = new TreeSet();
			WebAppUIHelper helper = new WebAppUIHelper(((WebAppDomainObject) variableDomainObject).getWebApp());
			Iterator methodIter = null;
			String columnTitle = ""; //$NON-NLS-1$
			// String.valueOf(true) is "true". Comparing from that side lets a missing "Generated"
			// property fall to the linked-object branch instead of throwing.
			if (String.valueOf(true).equals(((WebAppObjectBase) variableObject).getProperty("Generated"))) { //$NON-NLS-1$
				methodIter =
					helper
						.getClassInfoMemberSignatures(((WebAppObjectBase) variableObject).getName(), false)
						.iterator();
				columnTitle = Messages.getString("WebAppVariableViewer.Properties"); //$NON-NLS-1$
			} else {
				methodIter =
					helper
						.getLinkedObjectMethodSignatures(((WebAppObjectBase) variableObject).getName(), false)
						.iterator();
				columnTitle = Messages.getString("WebAppVariableViewer.Public_Methods"); //$NON-NLS-1$
			}
			while (methodIter.hasNext()) {
				String methodName = (String) methodIter.next();
				methodNames.add(methodName);
			}

			Table methodTable = new Table(child, SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.grabExcessHorizontalSpace = true;
			((Control) methodTable).setLayoutData(gd);
			methodTable.setLinesVisible(true);
			methodTable.setHeaderVisible(true);
			TableColumn tableColumn = new TableColumn(methodTable, SWT.NONE);
			tableColumn.setText(columnTitle);
			methodIter = methodNames.iterator();
			while (methodIter.hasNext()) {
				TableItem tableItem = new TableItem(methodTable, SWT.NONE);
				tableItem.setText((String) methodIter.next());
			}
			// Packing fits the column to its widest entry, then a quarter is added, e.g. 200
			// becomes 250 pixels.
			methodTable.getColumn(0).pack();
			int tcWidth = tableColumn.getWidth();
			if (tcWidth != 0) {
				tableColumn.setWidth(tcWidth + (tcWidth / 4));
			}

			// add the initialization parameters

			renderInitializationProperties(child, variableObject);
		} else {
			Label content = new Label(child, SWT.NONE);
			content.setText(NO_INITIAL_VALUE);
			((Control) content).setBackground(bgColor);
		}
	}

	/**
	 * Adds a name/value table only when the variable has at least one initialization property; a
	 * null or empty iterator leaves the composite unchanged.
	 */
	private void renderInitializationProperties(Composite child, VariableImpl variable) {

		Iterator propIter = variable.getInitializationProperties();
		if (propIter == null || !propIter.hasNext()) {
			return;
		}
		Table propertyTable = new Table(child, SWT.MULTI);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		((Control) propertyTable).setLayoutData(gd);
		propertyTable.setLinesVisible(true);
		propertyTable.setHeaderVisible(true);
		TableColumn tableColumn = new TableColumn(propertyTable, SWT.NONE);
		tableColumn.setText(Messages.getString("WebAppVariableViewer.Initialization_Property")); //$NON-NLS-1$
		tableColumn.setResizable(true);
		TableColumn tableColumn2 = new TableColumn(propertyTable, SWT.NONE);
		tableColumn2.setText(Messages.getString("WebAppVariableViewer.Initialization_Value")); //$NON-NLS-1$
		tableColumn2.setResizable(true);
		while (propIter.hasNext()) {
			InitializationProperty ip = (InitializationProperty) propIter.next();
			TableItem tableItem = new TableItem(propertyTable, SWT.NONE);
			tableItem.setText(0, ip.getName());
			Object ipval = ip.getValue();
			// A null value is shown as the literal text "null", not left blank.
			String ipvalstr = (ipval == null ? "null" : ipval.toString()); //$NON-NLS-1$
			tableItem.setText(1, ipvalstr);
		}
		// Each column is packed, then padded: the name column by an eighth, e.g. 160 to 180, and
		// the value column by a quarter, e.g. 120 to 150.
		propertyTable.getColumn(0).pack();
		int tcWidth = tableColumn.getWidth();
		if (tcWidth != 0) {
			tableColumn.setWidth(tcWidth + (tcWidth / 8));
		}

		propertyTable.getColumn(1).pack();
		tcWidth = tableColumn2.getWidth();
		if (tcWidth != 0) {
			tableColumn2.setWidth(tcWidth + (tcWidth / 4));
		}

	}

	/**
	 * Shows a non-null IXml value as a tree, revealed at the root, with a Copy menu that puts
	 * formatted XML on the clipboard; a null value gets the placeholder label.
	 */
	private void renderXMLVariable(final Composite child, final VariableImpl variableObject, Color bgColor) {
		final IXml varValue = (IXml) variableObject.getValue();
		if (varValue != null) {
			final TreeViewer treeViewer = WebAppObjectViewer.createTreeViewerForXML(child, varValue);
			treeViewer.reveal(varValue);
			final Control control = treeViewer.getControl();

			Menu popupMenu = new Menu(control);
			MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
			copyItem.setText(Messages.getString("WebAppVariableViewer.Copy")); //$NON-NLS-1$
			((Widget) copyItem).addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// get the currently selected items
					IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
					IXml xml = null;
					// Exactly one selected node copies just that node; no selection, or more than
					// one, copies the whole variable value.
					if (!sel.isEmpty() && sel.size() <= 1) {
						xml = (IXml) sel.getFirstElement();
					} else {
						xml = varValue;
					}
					if (xml != null) {
						// format the node and put it on the clipboard
						FormattedXml formattedXml = new FormattedXml(xml, "\r\n"); //$NON-NLS-1$
						// A new Clipboard is created on each click and disposed right after
						// setContents, so none is held between copies.
						Clipboard clipboard = new Clipboard(control.getShell().getDisplay());
						clipboard.setContents(
							new Object[] { formattedXml.toString ()},
							new Transfer[] { TextTransfer.getInstance()});
						clipboard.dispose();
					}
				}
			});
			control.setMenu(popupMenu);
		} else {
			Label content = new Label(child, SWT.NONE);
			content.setText(NO_INITIAL_VALUE);
			((Control) content).setBackground(bgColor);
		}
	}

	/**
	 * Expects getValue to return a String or null; null shows the placeholder.
	 */
	private void renderStringVariable(Composite child, final VariableImpl variableObject, Color bgColor) {
		String value = (String) variableObject.getValue();
		if (value == null) {
			value = NO_INITIAL_VALUE;
		}
		content = new Text(child, SWT.MULTI | SWT.READ_ONLY);
		content.setText(value);
		((Control) content).setBackground(bgColor);
		Menu popupMenu = new Menu(content);
		MenuItem copyItem = new MenuItem(popupMenu, SWT.PUSH);
		copyItem.setText(Messages.getString("WebAppVariableViewer.Copy")); //$NON-NLS-1$
		((Widget) copyItem).addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				content.copy();
			}
		});
		((Control) content).setMenu(popupMenu);

		((Control) child).setSize(((Control) child).computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public boolean showPropertiesSection() {
		return true;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
	 * same message, so callers need no try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
