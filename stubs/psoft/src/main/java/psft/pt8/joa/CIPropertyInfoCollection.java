/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

/** Descriptions of the properties of a component interface, or of the rows of one of its collections. */
public interface CIPropertyInfoCollection extends IObject {
	int getCount();
	IObject item(int index);
	String getNamespaceName();
}
