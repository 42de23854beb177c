// Stand-in for the content repository API: while logging, records the items created and the
// properties set in a graph, which ContentService.saveChanges then writes to the repository.
package com.ibm.content.model.graph;

import com.ibm.content.model.Base;

import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeSummary {
	private boolean logging;
	private final List<Base> created = new ArrayList<Base>();
	private final Map<Base, Set<Property>> changed = new LinkedHashMap<Base, Set<Property>>();

	public void beginLogging() {
		logging = true;
	}

	/** Stops logging and forgets what was logged. */
	public void endLogging() {
		logging = false;
		created.clear();
		changed.clear();
	}

	public void created(Base item) {
		if (logging) {
			created.add(item);
		}
	}

	public void changed(Base item, Property property) {
		if (logging && !created.contains(item)) {
			changed.computeIfAbsent(item, k -> new LinkedHashSet<Property>()).add(property);
		}
	}

	public List<Base> getCreated() {
		return created;
	}

	public Map<Base, Set<Property>> getChanged() {
		return changed;
	}
}
