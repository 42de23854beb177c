/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Document extends Base {
	String getUniversalID() throws NotesException;
	String getNoteID() throws NotesException;
	String getURL() throws NotesException;
	Database getParentDatabase() throws NotesException;
	Vector getItems() throws NotesException;
	Item getFirstItem(String name) throws NotesException;
	String getItemValueString(String name) throws NotesException;
	Item replaceItemValue(String name, Object value) throws NotesException;
	void removeItem(String name) throws NotesException;
	boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException;
	boolean save(boolean force) throws NotesException;
	boolean save(boolean force, boolean makeResponse) throws NotesException;
	boolean remove(boolean force) throws NotesException;
	void setSaveMessageOnSend(boolean flag) throws NotesException;
	void send(boolean attachForm) throws NotesException;
	String generateXML() throws NotesException;
}
