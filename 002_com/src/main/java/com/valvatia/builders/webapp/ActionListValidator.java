/*
 * Re-indents the ActionName text of each action by its IF/ELSE/ENDIF nesting and collects nesting
 * errors. validate walks the child elements in order, classifies each trimmed name with
 * getStatementType and rewrites it with indent. One depth counter, kept across the whole loop,
 * sets each line's indentation. Any depth left above zero at the end reports a missing ENDIF.
 */
package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class validates action lists.
 * <ul>
 * <li> indents statements
 * <li> reports ELSE/ENDIF statements without a matching IF
 * <li> reports a missing ENDIF at the end.
 * </ul>
 */

public class ActionListValidator {

    private static final int NORMAL = 0;
    private static final int IF = 1;
    private static final int ELSE = 2;
    private static final int ENDIF = 3;
    private static final int COMMENT = 4;

    /**
     * Constructor for ActionListValidator.
     */
    public ActionListValidator() {
        super();
    }

    public Collection<String> validate(IXml actions) {
        // Errors go into a set, so several unmatched ELSE/ENDIF lines produce the message once; a
        // null list yields an empty collection.
        Set<String> errors = new HashSet<>();

        if (actions == null) {
            return errors;
        }

        int depth = 0;

        for (IXml action = actions.getFirstChildElement(); action != null; action = action.getNextSiblingElement()) {

            // Trimming strips indentation from an earlier run, so validating again gives the same
            // result instead of adding more spaces.
            String line = action.getText("ActionName").trim();
            int type = getStatementType(line);            
            if(type != COMMENT) {
            	String actionType = action.getText("ActionType");
                if (actionType != null && actionType.equals("Comment")) {
                	action.setText("ActionType", ""); // clears the old "Comment" action type of non-comment lines
                }
            }

            switch (type) {
                case IF :
                    line = indent(line, depth);
                    depth++;
                    break;

                case ELSE :
                case ENDIF :
                    // ELSE and ENDIF sit at the level of their IF; only ENDIF closes it. For IF,
                    // x, ELSE, y, ENDIF: IF at 0 (depth becomes 1), x at 4 spaces, ELSE at 0, y at
                    // 4 spaces, ENDIF at 0 (depth back to 0).
                    if (depth > 0) {
                        line = indent(line, depth - 1);

                        if (type == ENDIF) {
                            depth--;
                        }

                    } else {
                        // An unmatched line goes to column 0, and depth stays 0, so later lines
                        // are never indented by a negative level.
                        line = indent(line, 0);
                        errors.add(Messages.getString("ActionListValidator.Missing___IF__2")); //$NON-NLS-1$
                    }
                    break;

                default :
                    line = indent(line, depth);
            }

            action.setText("ActionName", line); //$NON-NLS-1$
        }

        if (depth > 0) {
            errors.add(Messages.getString("ActionListValidator.Missing___ENDIF__4")); //$NON-NLS-1$
        }

        return errors;
    }

    /**
     * Prepends four spaces per level; a depth of 0 returns the line unchanged.
     */
    private String indent(String line, int depth) {
        for (int i = 0; i < depth; i++) {
            line = "    " + line; //$NON-NLS-1$
        }
        return line;
    }

    /**
     * Matches by prefix, so a name such as "IFX" counts as IF. COMMENT lines fall to the default
     * case and are indented at the current depth.
     */
    private int getStatementType(String line) {
        line = line.trim();
        if (line.startsWith("IF")) { //$NON-NLS-1$
            return IF;
        } else if (line.startsWith("ELSE")) { //$NON-NLS-1$
            return ELSE;
        } else if (line.startsWith("ENDIF")) { //$NON-NLS-1$
            return ENDIF;
        } else if (line.startsWith("//")) {
        	return COMMENT;
        }
        return NORMAL;
    }

}
