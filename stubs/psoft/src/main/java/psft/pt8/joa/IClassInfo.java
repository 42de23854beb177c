/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

public interface IClassInfo {
	String getName();
	/** The value of a class property, or null when the class has no such property. */
	Object getPropertyByName(String name);
}
