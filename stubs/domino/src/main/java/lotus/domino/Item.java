/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Item extends Base {
	String getName() throws NotesException;
	int getType() throws NotesException;
	Vector getValues() throws NotesException;
}
