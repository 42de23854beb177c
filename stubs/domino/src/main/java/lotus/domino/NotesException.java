/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

/** A failure reported by the (stand-in) Domino server. */
public class NotesException extends Exception {
	public NotesException(String message) {
		super(message);
	}
}
