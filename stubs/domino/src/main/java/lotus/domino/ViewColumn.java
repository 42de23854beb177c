/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface ViewColumn extends Base {
	String getTitle() throws NotesException;
	String getItemName() throws NotesException;
	int getPosition() throws NotesException;
	boolean isHidden() throws NotesException;
	boolean isCategory() throws NotesException;
}
