/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Session extends Base {
	Database getDatabase(String server, String filePath) throws NotesException;
	DbDirectory getDbDirectory(String server) throws NotesException;
	Vector evaluate(String formula, Document context) throws NotesException;
	lotus.domino.cso.DateTime createDateTime(String text) throws NotesException;
}
