/*
 * Walks a list of action elements in order, classifies each action name as an IF, ELSE, ENDIF,
 * comment or ordinary step, and rewrites the name with four spaces of indentation per open IF
 * level. A depth counter carries over from one action to the next. An ELSE or ENDIF with no open
 * IF, or an IF still open at the end, adds a message to a set, so a repeated problem is reported
 * once. Non-comment actions also lose a "Comment" action type.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ActionListValidator
{

	private static final int NORMAL = 0;
	private static final int IF = 1;
	private static final int ELSE = 2;
	private static final int ENDIF = 3;
	private static final int COMMENT = 4;

	public ActionListValidator()
	{
	}

	public Collection validate(IXml actions)
	{
		Set errors = new HashSet();
		if (actions == null)
			return errors;
		// Counts IF blocks opened but not yet closed.
		int depth = 0;
		IXml action = actions.getFirstChildElement();
		while (action != null) {
			String method = action.getText("ActionName").trim();
			int stmtType = getStatementType(method);
			if (stmtType != COMMENT) {
				String type = action.getText("ActionType");
				// only comment statements may keep the "Comment" action type
				if (type != null && type.equals("Comment"))
					action.setText("ActionType", "");
			}
			switch (stmtType)
			{
				case IF :
					method = indent(method, depth);
					depth++;
					break;
				case ELSE :
				case ENDIF :
					if (depth > 0) {
						// ELSE and ENDIF line up with their IF, one level out; e.g. at depth 2 an
						// ENDIF gets four spaces and depth drops to 1, while an ELSE leaves depth
						// at 2.
						method = indent(method, depth - 1);
						if (stmtType == ENDIF)
							depth--;
					}
					else {
						// With no open IF, the line stays at the margin and depth never goes
						// negative.
						method = indent(method, 0);
						String msg = UIRes.res("ActionListValidator.Missing___IF__2");
						errors.add(msg);
					}
					break;
				case NORMAL :
				default :
					method = indent(method, depth);
			}
			action.setText("ActionName", method);
			action = action.getNextSiblingElement();
		}
		// Any IF still open after the last action lacks its ENDIF.
		if (depth > 0) {
			String msg = UIRes.res("ActionListValidator.Missing___ENDIF__4");
			errors.add(msg);
		}
		return errors;
	}

	private String indent(String s, int depth)
	{
		for (int i = 0; i < depth; i++)
			s = "    " + s;
		return s;
	}

	/**
	 * Matching is by prefix only, so any name beginning with IF, such as IFFY, counts as an IF.
	 */
	private int getStatementType(String s)
	{
		s = s.trim();
		if (s.startsWith("IF"))
			return IF;
		if (s.startsWith("ELSE"))
			return ELSE;
		if (s.startsWith("ENDIF"))
			return ENDIF;
		if (s.startsWith("//"))
			return COMMENT;
		return NORMAL;
	}

	public static void main(String[] args)
	{
		try {
			IXml actions = XmlUtil.parseXml("<Actions>"
					+ "<Action>meth1</Action>"
					+ "<Action>!IF (foo == bar)</Action>"
					+ "<Action>meth2</Action>"
					+ "<Action>!IF (other == more)</Action>"
					+ "<Action>meth3b</Action>"
					+ "<Action>!ENDIF</Action>"
					+ "<Action>meth3</Action>"
					+ "<Action>!ELSE</Action>"
					+ "<Action>meth4</Action>"
					+ "<Action>!ENDIF</Action>"
					+ "<Action>page1</Action>"
					+ "</Actions>");
			ActionListValidator validator = new ActionListValidator();
			Collection errors = validator.validate(actions);
			System.out.println(actions);
			System.out.println(errors);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
