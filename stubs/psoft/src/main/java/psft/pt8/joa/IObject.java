/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

/** A component interface, a data collection, a row or a property description. */
public interface IObject {
	Object getProperty(String name) throws JOAException;
	void setProperty(String name, Object value) throws JOAException;
	Object invokeMethod(String name, Object[] arguments) throws JOAException;
}
