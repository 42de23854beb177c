/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import java.util.Vector;

public interface Database extends Base {
	boolean isOpen() throws NotesException;
	String getFilePath() throws NotesException;
	Session getParent() throws NotesException;
	Document createDocument() throws NotesException;
	Document getDocumentByUNID(String unid) throws NotesException;
	View getView(String name) throws NotesException;
	Vector getViews() throws NotesException;
	Form getForm(String name) throws NotesException;
	Vector getForms() throws NotesException;
	Agent getAgent(String name) throws NotesException;
	Vector getAgents() throws NotesException;
}
