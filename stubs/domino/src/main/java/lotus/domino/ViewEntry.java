/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface ViewEntry extends Base {
	Vector getColumnValues() throws NotesException;
	String getUniversalID() throws NotesException;
	int getIndentLevel() throws NotesException;
	boolean isDocument() throws NotesException;
	boolean isCategory() throws NotesException;
	boolean isTotal() throws NotesException;
}
