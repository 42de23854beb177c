/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface ViewEntryCollection extends Base {
	int getCount() throws NotesException;
	ViewEntry getFirstEntry() throws NotesException;
	ViewEntry getNextEntry() throws NotesException;
	ViewEntry getNthEntry(int n) throws NotesException;
}
