package com.valvatia.editor.uitools.widgets;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/* ------------------------------------------------------------------- */
// This widget shows a subset of the data avaiable for the Action interface.
/* ------------------------------------------------------------------- */

public class ActionListWidget
extends ListWidget
{
    /**
     * Separates action type from action name in the displayed text, and marks conditional actions.
     */
    public static final String CONDITIONAL_PREFIX = "!";

    public ActionListWidget() {
        super(new ActionXmlDataModel());
    }
    protected static class ActionXmlDataModel
    extends ListWidget.XmlDataModel
    {
        /**
         * When set, the next setValueAt clears it and appends an ENDIF conditional row.
         */
        boolean addEndifAction = false;

        public Object getValueAtInternal(int row, int col) {
            boolean commentedOut = false;

           String result = "";
           IXml rowData = array[row];

            String type = rowData.getText("ActionType");
            String name = rowData.getText("ActionName");

            // check if the action is commented out
            if (name != null && name.trim().startsWith("//") ||
                (type != null && type.equals("Comment"))) {
                // A leading "//" is cut from the trimmed name, and any spaces after it become the
                // name's indent. For example "  // x" becomes " x". The marker is put back at the
                // end.
                commentedOut = true;
                if (name != null && name.trim().startsWith("//"))
                    name = name.trim().substring(2);
            }

            // Special handling for Assignment and Return actions which have
            // names that do not contain the final information which should be
            // displayed.  Also, add a "!" in front of conditional actions.
            if (type != null) {
                if (type.trim().equals("Assignment") ||
                    type.trim().equals("Return")) {
                    // Assignment and Return show their type before the prefix ahead of the name.
                    result = StringUtil.strcat(result, type, CONDITIONAL_PREFIX);
                }
                else if (type.equals("Conditional") &&
                         name != null && !name.trim().startsWith(CONDITIONAL_PREFIX)) {
                    // add marker for conditional actions that really are conditional.
                    name = moveLeadingSpaces(CONDITIONAL_PREFIX, name);
                }
            }

            // put on the name after the type prefix.
            if (name != null) {
                // The indent is kept in front of everything. For example, Conditional with name "
                // foo" becomes "  !foo".
                result = moveLeadingSpaces(result, name);
            }

            if (commentedOut && result.length() > 0) {
                // The comment marker goes after the indent. For example "  !foo" becomes "
                // //!foo".
                result = moveLeadingSpaces("//", result);
            }

            return result;
        }

        /**
         * Strip the leading spaces from the name and prepend that many
         * spaces before the Type -- but do this when the Type is
         * prepended to the full name.  All this screwy stuff is done
         * so when you view the value in the cell you get the spaces
         * in front.
         */
        public static String moveLeadingSpaces(String type, String name) {

            // A null on either side yields null, not an empty string.
            if ( type == null || name == null )
                return null;

            int spaceCnt = 0;
            StringBuffer result = new StringBuffer();

            // Add the spaces
            StringCharacterIterator iter = new StringCharacterIterator(name);
            for ( char c = iter.first(); c != CharacterIterator.DONE; c = iter.next() ) {
                // Only ' ' counts as indent. A leading tab is dropped by trim() and not re-added.
                if ( c == ' ' ) spaceCnt++;
                else break;
            }
            for ( int i = 0; i < spaceCnt; i++ ) {
                result.append(" ");
            }

            // Add the Type
            result.append(type);

            // Add the value
            result.append(name.trim());

            // For example moveLeadingSpaces("!", "  foo") returns "  !foo". Trailing blanks of the
            // name are lost.
            return result.toString();
        }

        public void setValueAtInternal(Object value, int row, int col) {
            int index = -1;
            boolean commentedOut = false;
            String tempValue = "";
            
            IXml rowData = array[row];

            String type = rowData.getText("ActionType");
            String name = rowData.getText("ActionName");

            if (type == null) type = "";
            // Trimming drops any indent the user typed.
            tempValue = (value != null) ? value.toString().trim() : "";

            // check if the action is commented out. If so, remove the comment
            // and flag that it was commented out.
            if (tempValue.startsWith("//")) {
                tempValue = tempValue.substring(2);
                // A commented-out value is never split at "!". It is stored whole as the name with
                // "//" put back.
                commentedOut = true;
                // make sure the ActionType is set to comment if it is empty
                if (type == null || type.length() == 0)
                    type = "Comment";
            }

            // first, check to see if this is a row that was already a Comment
            // type. If it is, then we need to just reset the entire row to
            // whatever value is being passed in, because there is no
            // differentiation between type and name.  Also, if the row is
            // completely empty, it really doesn't need to be around.
            if (type.equals("Comment")) {
                name = tempValue;
                // Clearing a Comment row removes all its children instead of storing an empty
                // name.
                if (name == null || name.length() == 0) {
                    rowData.removeChildren();
                    return;
                }
            }
            // otherwise parse the action type and name from the new value,
            // unless it is a conditional which will be of the type "!xyz".
            else {
                index = tempValue.indexOf(CONDITIONAL_PREFIX);
                // if this is an escaped value, set index to -1 and the entire
                // string will be put into the name.
                if ((index > 0 && tempValue.charAt(index-1) == '\\')
                     || commentedOut) {
                    // A backslash before the first "!" keeps the whole text as the name. Only the
                    // first "!" is checked.
                    index = -1;
                }

                if (index != -1) {
                    // Get the type and name from the valus value
                    type = tempValue.substring(0, index).trim();
                    // For example "Page!home" gives type Page and name home. "Conditional!!ENDIF"
                    // gives type Conditional and name "!ENDIF".
                    name = tempValue.substring(index+1, tempValue.length()).trim();

                    // fix up the type if necessary - ignore anything added in front of
                    // the word page.
                    if (type.startsWith("Page")) type = "Page";
                    else if (type.startsWith("Method")) type = "Method";
                    // If the correct type is not recognized, check for a condition marker.
                    else if (index == 0) type = "Conditional";
                }
                else {
                    name = tempValue;
                    if (name == null || name.length() == 0) {
                        rowData.removeChildren();
                        return;
                    }
                    // Plain text with no "!" keeps the row's existing ActionType. That type is
                    // written as "" only when none exists.
                    type = "";
                }
            }

            // put the comment back on the name if it was passed into this
            // method with comment markers.
            if (commentedOut && !type.equals("Comment"))
                name = new StringBuffer("//").append(name).toString();

            // set the ActionType if it is missing or a new type was parsed.
            if (rowData.getText("ActionType") == null
                || (!rowData.getText("ActionType").equals(type)
                    && index != -1)) {
                // The type is rewritten only when it is missing, or when a "!" split produced a
                // different type.
                rowData.setText("ActionType", type);
            }

            // then, make sure to put in the name
            rowData.setText("ActionName", name);
        }

        /**
         *  Sets the value and, if the flag is set, appends an ENDIF
         *  conditional action.
         */
        public void setValueAt(Object value, int row, int col) {

            super.setValueAt(value, row, col);

            // if our flag has been set, then we need to add the ENDIF action.
            if (addEndifAction) {
                // The flag is cleared before the nested call so that call does not append a second
                // ENDIF.
                addEndifAction = false;
                // Writes at index getRowCount(), one past the current last row.
                setValueAt("Conditional!!ENDIF", getRowCount(), 0);
            }
        }

        /**
         * This method moves the given row from the first specified position
         * to the second specified position.
         */
        protected void moveRow(int startingPos, int endingPos) {

            super.moveRow(startingPos, endingPos);
        }

        /**
         * This method deletes the specified row.
         */
        protected void deleteRow(int row) {

            super.deleteRow(row);
        }

        /**
         * Every cell can be edited, whatever the row type.
         */
        public boolean isCellEditable(int row, int col) { return true; }
    }
}
