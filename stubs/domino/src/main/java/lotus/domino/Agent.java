/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Agent extends Base {
	String getName() throws NotesException;
	boolean isPublic() throws NotesException;
	void run() throws NotesException;
	void run(String noteID) throws NotesException;
}
