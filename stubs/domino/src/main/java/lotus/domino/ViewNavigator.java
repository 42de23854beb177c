/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface ViewNavigator extends Base {
	ViewEntry getFirst() throws NotesException;
	ViewEntry getNext() throws NotesException;
	ViewEntry getNextCategory() throws NotesException;
	ViewEntry getNth(int n) throws NotesException;
}
