/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

public interface ISession {
	/** Connects to the first server of a comma separated "host:port" list; false (with messages) when refused. */
	boolean connect(long version, String servers, String user, String password, byte[] appData);
	void disconnect();
	Object getComponent(String name) throws JOAException;
	INamespace getNamespace(String name);
	IPSMessageCollection getPSMessages();
}
