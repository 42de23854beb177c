package com.valvatia.designer.builders.widgets;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Map;

/**
 * A list widget for editing a list of actions, each shown as a single text cell.
 */
public class ActionListWidget extends ListWidget {
	/**
	 * Separates type from name in the cell text, e.g. "Return!x", and marks conditionals, e.g.
	 * "!IF a".
	 */
	public static final String CONDITIONAL_PREFIX = "!"; //$NON-NLS-1$

	public ActionListWidget() {
		this(new ActionXmlDataModel());

	}
	public ActionListWidget(XmlDataModel dtm) {
		super(dtm);
	}
	/**
	 * After saving, the first cell editor is forced to use the method arguments dialog.
	 */
	protected void saveCellEditors(IXml node) {
		if (node == null)
			return;
		super.saveCellEditors(node);
		Map args = (Map) cellEditWidgetArgs.get(0);
		if (args != null)
			args.put("useMethodArgumentsDialog", "true");
	}

	public void notifyAllListeners(BuilderWidgetChangedEvent event) {
		super.notifyAllListeners(event);
		// List items are rebuilt after every change notification.
		updateItems(false); // refresh the list items
	}

	/**
	 * Maps the ActionType and ActionName elements of each row to a single text value and back.
	 */
	protected static class ActionXmlDataModel extends XmlDataModel {

		boolean addEndifAction = false;

		public Object getValueAtInternal(int row, int col) {
			String result = ""; //$NON-NLS-1$
			IXml rowData = array[row];
			String type = rowData.getText("ActionType"); //$NON-NLS-1$
			String name = rowData.getText("ActionName"); //$NON-NLS-1$

			// Comment rows are shown as their raw name, whatever the type.
			if (name != null && name.trim().startsWith("//") || (type != null && type.equals("Comment"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// If the action or type is a comment, return the string
				return name;
			} else if (type != null) {
				// The type is prefixed only when the name does not already carry it, e.g. Return
				// with name "x" gives "Return!x", but with name "Return!x" it stays as is.
				if ((type.trim().equals("Assignment") && (name == null || !name.trim().startsWith("Assignment" + CONDITIONAL_PREFIX))) //$NON-NLS-1$ //$NON-NLS-2$
						|| (type.trim().equals("Return") && (name == null || !name.trim().startsWith("Return" + CONDITIONAL_PREFIX))) //$NON-NLS-1$ //$NON-NLS-2$
						|| (type.trim().equals("SystemOut")) && (name == null || !name.trim().startsWith("SystemOut" + CONDITIONAL_PREFIX)) //$NON-NLS-1$ //$NON-NLS-2$
				) {
					// if special type (Return/Assignment/SystemOut), then add this special type to the output
					// However, don't add the special type if the name is already a "special"...
					result = StringUtil.strcat(result, type, CONDITIONAL_PREFIX);
				} else if (type.equals("Conditional") && name != null) { //$NON-NLS-1$
					// Indentation is kept, e.g. name "  IF a" becomes "  !IF a".
					if (!name.trim().startsWith(CONDITIONAL_PREFIX))
						name = moveLeadingSpaces(CONDITIONAL_PREFIX, name);
				}
			}
			if (name != null) {
				result = moveLeadingSpaces(result, name);
			}
			return result;
		}

		/**
		 * Move leading spaces from tail string to front of head prefix. This keeps indentation of formatted
		 * actions when a prefix is put in front of them.
		 * 
		 * @param pfx -
		 *            prefix
		 * @param str -
		 *            string
		 * @return String, or null if either argument is null
		 */
		public static String moveLeadingSpaces(String pfx, String str) {
			if (pfx == null || str == null)
				return null;
			// Only ' ' counts, not tabs, and str is trimmed at both ends. For example, pfx
			// "Return!" and str "   x " give "   Return!x".
			int spaceCnt = 0;
			StringBuffer result = new StringBuffer();
			StringCharacterIterator iter = new StringCharacterIterator(str);
			char c = iter.first();
			while (c != CharacterIterator.DONE) {
				if (c == ' ')
					spaceCnt++;
				else
					break;
				c = iter.next();
			}
			for (int i = 0; i < spaceCnt; i++)
				result.append(" ");
			result.append(pfx);
			result.append(str.trim());
			return result.toString();
		}

		/**
		 * Parses cell text back into the ActionType and ActionName elements, the reverse of
		 * getValueAtInternal.
		 */
		public void setValueAtInternal(Object itemValue, int row, int col) {
			boolean commentedOut = false;
			IXml rowData = array[row];
			String type = rowData.getText("ActionType"); //$NON-NLS-1$
			String name = rowData.getText("ActionName"); //$NON-NLS-1$

			if (type == null)
				type = ""; //$NON-NLS-1$
			String[] tokens = new String[0];

			String temp = itemValue != null ? itemValue.toString().trim() : ""; //$NON-NLS-1$

			// A commented out row is stored as a Comment action with the whole text as its name.
			if (temp.startsWith("//")) { //$NON-NLS-1$
				commentedOut = true;
				type = "Comment"; //$NON-NLS-1$
			}
			if (type.equals("Comment")) { //$NON-NLS-1$
				// If this is a comment, it's definitely not a Page or Method Action,
				// so just save everything into name field...
				name = temp;
				if (name == null || name.length() == 0) {
					rowData.removeChildren();
					return;
				}
			} else {
				tokens = StringUtil.tokenize(temp, "/", false); //$NON-NLS-1$
				// The first '!' splits type from name. If a backslash comes right before it, no
				// split happens at all.
				int iBang = temp.indexOf('!');
				if (iBang > 0 && temp.charAt(iBang - 1) == '\\')
					iBang = -1;

				if (iBang >= 0) {
					type = temp.substring(0, iBang).trim();
					// An empty type means a conditional, e.g. "!ENDIF" gives type "Conditional"
					// and name "ENDIF".
					if (type.length() == 0)
						type = "Conditional"; //$NON-NLS-1$
					name = temp.substring(iBang + 1).trim();
				} else if (tokens.length > 1 && isActionTypePrefix(type = tokens[0].trim())) { // We have [Pages/Methods/]PageName/MethodName
					name = tokens[1].trim();
					if (type.startsWith("Page")) //$NON-NLS-1$
						type = "Page"; //$NON-NLS-1$
					else if (type.startsWith("Method")) //$NON-NLS-1$
						type = "Method"; //$NON-NLS-1$
				} else {
					name = temp;
					if (name != null && name.length() != 0) {
						// Try to catch when we get only Method name and no Page Name...
						type = ""; //$NON-NLS-1$
						// A '(' after the first character marks a bare method call, e.g. "doIt(1)"
						// gets type "Method".
						if (name.indexOf('(') > 0) { // name might be set to just a Method Name without Page Name (due
							// to tokenizing with '/'
							type = "Method"; //$NON-NLS-1$
						}
					} else if (!owner.isRowProfiled(row) && !owner.isCellProfiled(row, 0)) {
						rowData.removeChildren();
						return;
					} else
						name = ""; //$NON-NLS-1$
				}
			}

			if (commentedOut && !name.trim().startsWith("//")) { //$NON-NLS-1$
				name = "//" + name; //$NON-NLS-1$
			}

			// set the type if there was none before, or if it has changed
			if (null == rowData.getText("ActionType") //$NON-NLS-1$
					|| !rowData.getText("ActionType").equals(type) && tokens.length > 0) //$NON-NLS-1$
			{
				rowData.setText("ActionType", type); //$NON-NLS-1$
			}
			rowData.setText("ActionName", name); //$NON-NLS-1$
		}

		private boolean isActionTypePrefix(String pfx) {
			return "Pages".equals(pfx) || "Methods".equals(pfx);
		}

		public void setValueAt(Object value, int row, int col) {
			super.setValueAt(value, row, col);
			if (addEndifAction) {
				addEndifAction = false;
				setValueAt("Conditional!!ENDIF", getRowCount(), 0); //$NON-NLS-1$
			}

		}
		protected void moveRow(int startingPos, int endingPos) {
			super.moveRow(startingPos, endingPos);
		}

		protected void deleteRow(int row) {
			super.deleteRow(row);
		}

		protected void insertRow(int row) {
			// Rows outside the array are ignored. A new row starts with an empty name and type.
			if ((row > -1) && (row < array.length)) {
				super.insertRow(row);
				IXml rowData = array[row];
				rowData.setText("ActionName", ""); //$NON-NLS-1$ //$NON-NLS-2$
				rowData.setText("ActionType", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		public boolean isCellEditable(int row, int colIndex) {
			return true;
		}

		protected IXml getCellData(IXml rowData, int column) {
			if (rowData == null) {
				return null;
			}
			// The single column always maps to ActionName, whatever the column index.
			IXml cellData = rowData.findElement("ActionName"); //$NON-NLS-1$
			return cellData;
		}
	}
}
