/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

/** A failure reported by the (stand-in) application server. */
public class JOAException extends Exception {
	public JOAException(String message) {
		super(message);
	}
}
