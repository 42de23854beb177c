/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface DbDirectory extends Base {
	int DATABASE = 1247;
	Database getFirstDatabase(int type) throws NotesException;
	Database getNextDatabase() throws NotesException;
}
