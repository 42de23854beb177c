/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Base {
	void recycle() throws NotesException;
	void recycle(Vector objects) throws NotesException;
}
