// Stand-in for the content repository API: the repository itself, kept in memory. Items live in a
// tree under a root folder ("/"); an item's path is its folder's path and its label. Calls hand
// out detached copies; the changes logged on a copy's graph are written back by saveChanges.
package com.ibm.content.service;

import com.ibm.content.exception.AccessDeniedException;
import com.ibm.content.exception.ItemNotFoundException;
import com.ibm.content.exception.LoginException;
import com.ibm.content.exception.ServiceException;
import com.ibm.content.model.Base;
import com.ibm.content.model.Folder;
import com.ibm.content.model.dataTypes.LoginContext;
import com.ibm.content.model.graph.ChangeSummary;
import com.ibm.content.model.graph.DataContainer;
import com.ibm.content.model.graph.DataGraph;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class ContentService implements Service {
	/** Search option: the type filter takes subtypes too. */
	private static final int OPTION_SUBTYPES = 1;
	/** Search option: case is ignored. */
	private static final int OPTION_IGNORE_CASE = 2;

	/**
	 * In this stub the whole repository lives only in this map, so every item and its fresh random
	 * id last just as long as the JVM, unlike the real repository, which keeps stored items.
	 */
	private final Map<String, Base> items = new LinkedHashMap<String, Base>();

	ContentService() {
		Folder root = new Folder();
		root.setIdentity(UUID.randomUUID().toString(), "/");
		items.put(root.getId(), root);
		load(System.getProperty("standin.content.data"));
	}

	/**
	 * Reads items from the file the system property standin.content.data names: lines of fields
	 * split by "|" ("#" starts a comment line), "folder|/path" or "document|/path|property=value|..."
	 * (title, description, language, dataMimeType; "data" is the document's text). An item's
	 * folder comes before it.
	 */
	private void load(String file) {
		if (file == null) {
			return;
		}
		try {
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
				String[] f = line.trim().split("\\|");
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				Base item = f[0].equals("folder") ? new Folder() : new com.ibm.content.lotus.model.CollaborativeDocument();
				String path = f[1], folder = path.substring(0, path.lastIndexOf('/'));
				Base container = getItem(new LoginContext(null, null), folder.isEmpty() ? "/" : folder, 0);
				container = stored(container.getId());
				item.set("label", path.substring(path.lastIndexOf('/') + 1));
				for (int i = 2; i < f.length; i++) {
					String name = f[i].substring(0, f[i].indexOf('=')), value = f[i].substring(f[i].indexOf('=') + 1);
					if (name.equals("data")) {
						((com.ibm.content.model.ManagedData) item).setData(com.ibm.content.model.dataTypes.DataStreamFactory.getInstance()
								.createDataStream(null, new java.io.ByteArrayInputStream(value.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
					} else {
						item.set(name, value);
					}
				}
				String id = UUID.randomUUID().toString();
				item.setIdentity(id, path);
				item.setContainer(container);
				container.getList(container.getType().getProperty("children")).add(item);
				items.put(id, item);
			}
		} catch (java.io.IOException | ServiceException | RuntimeException e) {
			throw new IllegalStateException("Content stand-in data " + file + ": " + e.getMessage(), e);
		}
	}

	/** A copy of the item, with its contained items down to the given depth. */
	public synchronized Base getItemByID(LoginContext loginContext, String id, int depth)
			throws AccessDeniedException, ItemNotFoundException, LoginException, ServiceException {
		LoginContext.check(loginContext);
		return stored(id).copy(depth);
	}

	public synchronized Base getItem(LoginContext loginContext, String path, int depth)
			throws AccessDeniedException, ItemNotFoundException, LoginException, ServiceException {
		LoginContext.check(loginContext);
		for (Iterator<Base> i = items.values().iterator(); i.hasNext();) {
			Base item = i.next();
			if (item.getPath().equals(path)) {
				return item.copy(depth);
			}
		}
		throw new ItemNotFoundException("No item at " + path);
	}

	/** Writes the changes logged in the graph (set properties, created items) and ends the logging. */
	public synchronized void saveChanges(LoginContext loginContext, DataGraph dataGraph) throws ServiceException {
		checkWrite(loginContext);
		ChangeSummary changes = dataGraph.getChangeSummary();
		for (Iterator<Map.Entry<Base, Set<Property>>> i = changes.getChanged().entrySet().iterator(); i.hasNext();) {
			Map.Entry<Base, Set<Property>> entry = i.next();
			Base item = stored(entry.getKey().getId());
			for (Iterator<Property> p = entry.getValue().iterator(); p.hasNext();) {
				Property property = p.next();
				if (!property.isContainment()) {
					item.set(property, entry.getKey().get(property));
				}
			}
		}
		// In creation order, so an item's container is stored before it.
		for (Iterator<Base> i = changes.getCreated().iterator(); i.hasNext();) {
			Base created = i.next();
			Base container = stored(created.getContainer().getId());
			Property containment = containmentOf(created.getContainer(), created);
			String label = created.getLabel();
			String path = ("/".equals(container.getPath()) ? "" : container.getPath()) + "/" + label;
			for (Iterator<Base> s = container.getList(containment).iterator(); s.hasNext();) {
				if (path.equals(s.next().getPath())) {
					throw new ServiceException("An item " + path + " already exists");
				}
			}
			Base item = created.copy(0);
			String id = UUID.randomUUID().toString();
			item.setIdentity(id, path);
			created.setIdentity(id, path);
			item.setContainer(container);
			container.getList(containment).add(item);
			items.put(id, item);
		}
		changes.endLogging();
	}

	/** Removes the item and all it contains. */
	public synchronized void deleteByID(LoginContext loginContext, String id) throws ServiceException {
		checkWrite(loginContext);
		Base item = stored(id);
		if (item.getContainer() == null) {
			throw new AccessDeniedException("The root folder cannot be deleted");
		}
		item.getContainer().getList(containmentOf(item.getContainer(), item)).remove(item);
		remove(item);
	}

	/**
	 * Finds the items under the search paths (directly, or at any depth with searchSubpaths) whose
	 * type is one of the filter types and not one of the excluded ones, and whose searchProperty
	 * (or, where it is null, any text property) matches the search string; a null search string
	 * matches all. The options are bits: 1 takes subtypes of the filter types too, 2 ignores case.
	 */
	public synchronized DataContainer executeTextSearch(LoginContext loginContext, TextSearchTypes.TextSearchType searchType,
			String[] searchPaths, boolean searchSubpaths, String searchString, Type[] filterTypes, Property searchProperty,
			Type[] excludedTypes, PaginationParams paginationParams, Order order, String[] excludedPaths, int searchOptions)
			throws LoginException {
		LoginContext.check(loginContext);
		Locale locale = loginContext.getEnvironment().getLocale();
		boolean ignoreCase = (searchOptions & OPTION_IGNORE_CASE) != 0;
		List<Base> found = new ArrayList<Base>();
		for (Iterator<Base> i = items.values().iterator(); i.hasNext();) {
			Base item = i.next();
			if (item.getContainer() != null && (noPaths(searchPaths) || under(item, searchPaths, searchSubpaths))
					&& (excludedPaths == null || !under(item, excludedPaths, true))
					&& (filterTypes == null || ofType(item, filterTypes, (searchOptions & OPTION_SUBTYPES) != 0))
					&& (excludedTypes == null || !ofType(item, excludedTypes, false))
					&& matches(item, searchType, searchString, searchProperty, ignoreCase, locale)) {
				found.add(item);
			}
		}
		if (order != null) {
			final Order by = order;
			Collections.sort(found, new Comparator<Base>() {
				public int compare(Base b1, Base b2) {
					String s1 = String.valueOf(b1.get(by.property));
					String s2 = String.valueOf(b2.get(by.property));
					return by.ascending ? s1.compareTo(s2) : s2.compareTo(s1);
				}
			});
		}
		List<Base> results = new ArrayList<Base>();
		if (paginationParams != null) {
			int from = (int) Math.min(Math.max(0L, (long) (paginationParams.startPage - 1) * paginationParams.pageSize), found.size());
			long end = Math.min((long) from + (long) paginationParams.pageCount * paginationParams.pageSize, paginationParams.maxResults);
			found = found.subList(from, (int) Math.max(from, Math.min(end, found.size())));
		}
		for (Iterator<Base> i = found.iterator(); i.hasNext();) {
			results.add(i.next().copy(0));
		}
		return new DataContainer(results);
	}

	/** No path, or only null ones: the search is not limited to paths. */
	private static boolean noPaths(String[] paths) {
		for (int i = 0; paths != null && i < paths.length; i++) {
			if (paths[i] != null) {
				return false;
			}
		}
		return true;
	}

	private static boolean under(Base item, String[] paths, boolean atAnyDepth) {
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] == null) {
				continue;
			}
			String folder = paths[i].endsWith("/") ? paths[i] : paths[i] + "/";
			if (item.getPath().startsWith(folder) && (atAnyDepth || item.getPath().indexOf('/', folder.length()) < 0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean ofType(Base item, Type[] types, boolean subtypes) {
		for (int i = 0; i < types.length; i++) {
			if (subtypes ? types[i].isInstance(item) : types[i] == item.getType()) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(Base item, TextSearchTypes.TextSearchType searchType, String searchString,
			Property searchProperty, boolean ignoreCase, Locale locale) {
		if (searchString == null) {
			return true;
		}
		List<Property> properties = searchProperty != null ? Collections.singletonList(searchProperty) : item.getType().getProperties();
		for (Iterator<Property> i = properties.iterator(); i.hasNext();) {
			Property property = i.next();
			Object value = property.isContainment() ? null : item.get(property);
			List values = value instanceof List ? (List) value : Collections.singletonList(value);
			for (Iterator v = values.iterator(); v.hasNext();) {
				Object one = v.next();
				if ((one instanceof String || searchProperty != null && one != null)
						&& matches(String.valueOf(one), searchType, searchString, ignoreCase, locale)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean matches(String text, TextSearchTypes.TextSearchType searchType, String searchString,
			boolean ignoreCase, Locale locale) {
		if (ignoreCase) {
			text = text.toLowerCase(locale);
			searchString = searchString.toLowerCase(locale);
		}
		if (searchType == TextSearchTypes.TEXT_SEARCH_TYPE_LIKE) {
			StringBuilder regex = new StringBuilder();
			for (String part : searchString.split("(?=[%_])|(?<=[%_])")) {
				regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
			}
			return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
		}
		String[] words = searchString.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (text.indexOf(words[i]) < 0) {
				return false;
			}
		}
		return true;
	}

	private Base stored(String id) throws ItemNotFoundException {
		Base item = id == null ? null : items.get(id);
		if (item == null) {
			throw new ItemNotFoundException("No item with id " + id);
		}
		return item;
	}

	private static Property containmentOf(Base container, Base item) {
		for (Iterator i = container.getType().getProperties().iterator(); i.hasNext();) {
			Property property = (Property) i.next();
			if (property.isContainment() && container.getList(property).contains(item)) {
				return property;
			}
		}
		throw new IllegalStateException(item.getPath() + " is not contained in " + container.getPath());
	}

	private void remove(Base item) {
		items.remove(item.getId());
		for (Iterator i = item.getType().getProperties().iterator(); i.hasNext();) {
			Property property = (Property) i.next();
			if (property.isContainment()) {
				for (Iterator c = item.getList(property).iterator(); c.hasNext();) {
					remove((Base) c.next());
				}
			}
		}
	}

	/**
	 * This stub refuses writes only to anonymous logins and checks no access rights of the user,
	 * unlike the real repository, which answers with AccessDeniedException where a user lacks
	 * rights.
	 */
	private static void checkWrite(LoginContext loginContext) throws ServiceException {
		LoginContext.check(loginContext);
		if (loginContext.isAnonymous()) {
			throw new AccessDeniedException("An anonymous login cannot change the repository");
		}
	}
}
