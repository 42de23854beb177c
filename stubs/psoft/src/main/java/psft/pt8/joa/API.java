/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

import standin.psoft.CIServer;

/** Creates sessions on the in-memory component interface servers of standin.psoft.CIServer. */
public class API {
	/** The debug flag and trace level change nothing against the in-memory server. */
	public static ISession createSession(boolean debug, int traceLevel) {
		return CIServer.newSession();
	}
}
