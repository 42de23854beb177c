/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface RichTextItem extends Item {
	Vector getEmbeddedObjects() throws NotesException;
	String getFormattedText(boolean tabStrip, int lineLength, int maxLength) throws NotesException;
}
