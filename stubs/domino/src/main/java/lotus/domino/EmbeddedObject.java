/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface EmbeddedObject extends Base {
	int EMBED_ATTACHMENT = 1454;
	String getName() throws NotesException;
	int getType() throws NotesException;
}
