/* Stand-in for the PeopleSoft Java object adapter: only the types and members this project calls, written from its callers. */
package psft.pt8.joa;

public interface INamespace {
	int getCount();
	IClassInfo item(int index);
}
