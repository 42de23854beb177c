/* Stand-in for an SAP system: a small function module registry of its own, kept in memory, behind the com.sap.mw.jco stand-in. */
package standin.sap;

import java.util.ArrayList;
import java.util.List;

import com.sap.mw.jco.IMetaData;

/** Field descriptions, built with field/structure/table; scalar fields hold text. */
public class MetaData implements IMetaData {
	/**
	 * All scalar fields share this one type, whereas JCo's metadata tells character, numeric, date
	 * and other types apart.
	 */
	public static final int TYPE_CHAR = 0;

	private final String name;
	private final List<String> names = new ArrayList<>();
	private final List<Integer> types = new ArrayList<>();
	private final List<MetaData> children = new ArrayList<>();

	public MetaData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public MetaData field(String fieldName) {
		return add(fieldName, TYPE_CHAR, null);
	}

	public MetaData structure(String fieldName, MetaData type) {
		return add(fieldName, TYPE_STRUCTURE, type);
	}

	public MetaData table(String fieldName, MetaData rowType) {
		return add(fieldName, TYPE_TABLE, rowType);
	}

	private MetaData add(String fieldName, int type, MetaData child) {
		names.add(fieldName);
		types.add(type);
		children.add(child);
		return this;
	}

	public int getFieldCount() {
		return names.size();
	}

	public String getName(int index) {
		return names.get(index);
	}

	public int getType(int index) {
		return types.get(index);
	}

	public String getTabName(int index) {
		MetaData child = children.get(index);
		return child == null ? null : child.name;
	}

	public boolean hasField(String fieldName) {
		return indexOf(fieldName) >= 0;
	}

	public int indexOf(String fieldName) {
		return names.indexOf(fieldName);
	}

	public IMetaData getMetaData(int index) {
		return children.get(index);
	}

	public IMetaData getMetaData(String fieldName) {
		int i = indexOf(fieldName);
		return i < 0 ? null : children.get(i);
	}
}
