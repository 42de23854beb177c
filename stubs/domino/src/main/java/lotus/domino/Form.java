/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Form extends Base {
	String getName() throws NotesException;
	boolean isSubForm() throws NotesException;
	Vector getFields() throws NotesException;
	int getFieldType(String field) throws NotesException;
	Database getParent() throws NotesException;
}
