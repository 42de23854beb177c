/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface View extends Base {
	String getName() throws NotesException;
	String getUniversalID() throws NotesException;
	Database getParent() throws NotesException;
	Vector getColumns() throws NotesException;
	int FTSearch(String query) throws NotesException;
	void clear() throws NotesException;
	ViewEntryCollection getAllEntries() throws NotesException;
	Document getFirstDocument() throws NotesException;
	ViewNavigator createViewNav() throws NotesException;
	ViewNavigator createViewNavFromCategory(String category) throws NotesException;
	ViewNavigator createViewNavMaxLevel(int level) throws NotesException;
}
