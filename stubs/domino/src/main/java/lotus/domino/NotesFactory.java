/* Stand-in for the Domino Java API: only the types and members this project calls, written from its callers. */
package lotus.domino;

import standin.domino.DominoServer;

/** Opens sessions on a stand-in server kept in memory (see standin.domino.DominoServer). */
public class NotesFactory {
	public static Session createSession(String server, String user, String password) throws NotesException {
		return DominoServer.get(server).login(user, password);
	}

	/** The SSL arguments change nothing against the in-memory server. */
	public static Session createSession(String server, String[] args, String user, String password) throws NotesException {
		return createSession(server, user, password);
	}

	public static Session createSession(String server, String token) throws NotesException {
		return DominoServer.get(server).login(token);
	}

	public static Session createSession(String server, String[] args, String token) throws NotesException {
		return createSession(server, token);
	}
}
