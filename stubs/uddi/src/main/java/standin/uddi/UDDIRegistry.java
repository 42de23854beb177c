/* Stand-in for a UDDI registry server (none can be had): businesses, services and tModels kept in memory, behind the UDDI client API stand-in. */
package standin.uddi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.Predicate;

import com.ibm.uddi.UDDIException;
import com.ibm.uddi.datatype.binding.BindingTemplate;
import com.ibm.uddi.datatype.binding.TModelInstanceInfo;
import com.ibm.uddi.datatype.service.BusinessService;
import com.ibm.uddi.datatype.tmodel.TModel;
import com.ibm.uddi.response.AuthToken;
import com.ibm.uddi.response.BusinessInfo;
import com.ibm.uddi.response.BusinessInfos;
import com.ibm.uddi.response.BusinessList;
import com.ibm.uddi.response.ServiceDetail;
import com.ibm.uddi.response.ServiceInfo;
import com.ibm.uddi.response.ServiceInfos;
import com.ibm.uddi.response.ServiceList;
import com.ibm.uddi.response.TModelDetail;
import com.ibm.uddi.response.TModelInfo;
import com.ibm.uddi.response.TModelInfos;
import com.ibm.uddi.response.TModelList;
import com.ibm.uddi.util.CategoryBag;
import com.ibm.uddi.util.FindQualifier;
import com.ibm.uddi.util.FindQualifiers;
import com.ibm.uddi.util.IdentifierBag;
import com.ibm.uddi.util.KeyedReference;
import com.ibm.uddi.util.TModelBag;

/**
 * A registry, found by its host name (its inquiry and publish URLs share one): publishers, the
 * businesses they own, and the services and tModels saved to it. Names match by prefix ignoring
 * case, categories by tModel key (ignoring case) and value; "sortByNameAsc" sorts by name and a
 * positive maxRows cuts the list.
 */
public class UDDIRegistry {
	private static final Map<String, UDDIRegistry> registries = new HashMap<>();

	private final Map<String, String> publishers = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Business> businesses = new LinkedHashMap<>();
	private final Map<String, BusinessService> services = new LinkedHashMap<>();
	private final Map<String, TModel> tModels = new LinkedHashMap<>();

	private static class Business {
		String key, name, description;
		CategoryBag categoryBag;
	}

	public static synchronized UDDIRegistry get(String host) {
		return registries.computeIfAbsent(host.toLowerCase(), h -> new UDDIRegistry());
	}

	public synchronized UDDIRegistry addPublisher(String userid, String password) {
		publishers.put(userid, password);
		return this;
	}

	/** Registers a business entity (as the registry's own pages do) and returns its key. */
	public synchronized String addBusiness(String name, String description, CategoryBag categoryBag) {
		Business b = new Business();
		b.key = newKey();
		b.name = name;
		b.description = description;
		b.categoryBag = categoryBag;
		businesses.put(b.key, b);
		return b.key;
	}

	/**
	 * Tokens made here never expire, while UDDI defines the E_authTokenExpired fault for
	 * registries that time their tokens out.
	 */
	public synchronized AuthToken get_authToken(String userid, String cred) throws UDDIException {
		if (cred == null || !cred.equals(publishers.get(userid))) {
			throw new UDDIException("E_unknownUser: the user ID and password pair is not known");
		}
		String token = "authToken:" + UUID.randomUUID();
		tokens.put(token, userid);
		return new AuthToken(token);
	}

	public synchronized BusinessList find_business(String name, FindQualifiers fq, int maxRows) {
		return businessList(b -> nameStarts(b.name, name), fq, maxRows);
	}

	public synchronized BusinessList find_business(CategoryBag bag, FindQualifiers fq, int maxRows) {
		return businessList(b -> inBag(b.categoryBag, bag), fq, maxRows);
	}

	public synchronized BusinessList find_business(TModelBag bag, FindQualifiers fq, int maxRows) {
		return businessList(b -> services.values().stream()
				.anyMatch(s -> b.key.equals(s.getBusinessKey()) && implementsAll(s, bag)), fq, maxRows);
	}

	public synchronized ServiceList find_service(String businessKey, TModelBag bag, FindQualifiers fq, int maxRows)
			throws UDDIException {
		business(businessKey);
		Vector v = select(services.values(), s -> businessKey.equals(s.getBusinessKey()) && (bag == null || implementsAll(s, bag)),
				BusinessService::getNameString, fq, maxRows, s -> new ServiceInfo(s.getServiceKey(), s.getNameString()));
		return new ServiceList(new ServiceInfos(v));
	}

	public synchronized ServiceDetail get_serviceDetail(String serviceKey) throws UDDIException {
		BusinessService s = services.get(serviceKey);
		if (s == null) {
			throw new UDDIException("E_invalidKeyPassed: no service with key " + serviceKey);
		}
		Vector v = new Vector();
		v.add(s);
		return new ServiceDetail(v);
	}

	public synchronized TModelList find_tModel(String name, FindQualifiers fq, int maxRows) {
		return tModelList(t -> nameStarts(t.getNameString(), name), fq, maxRows);
	}

	public synchronized TModelList find_tModel(CategoryBag bag, FindQualifiers fq, int maxRows) {
		return tModelList(t -> inBag(t.getCategoryBag(), bag), fq, maxRows);
	}

	/** tModels are saved here without identifiers, so only an empty bag finds them (all of them). */
	public synchronized TModelList find_tModel(IdentifierBag bag, FindQualifiers fq, int maxRows) {
		return tModelList(t -> bag.getKeyedReferenceVector().isEmpty(), fq, maxRows);
	}

	public synchronized TModelDetail get_tModelDetail(String tModelKey) throws UDDIException {
		TModel t = tModels.get(tModelKey);
		if (t == null) {
			throw new UDDIException("E_invalidKeyPassed: no tModel with key " + tModelKey);
		}
		Vector v = new Vector();
		v.add(t);
		return new TModelDetail(v);
	}

	/** Saves each service under its business; an empty service or binding key gets a new key. */
	public synchronized ServiceDetail save_service(String authInfo, Vector businessServices) throws UDDIException {
		// Only the token is checked: any known publisher may save under any business, since
		// addBusiness records no owner, whereas a UDDI registry answers E_userMismatch when the
		// business belongs to another publisher.
		publisher(authInfo);
		for (Object o : businessServices) {
			BusinessService s = (BusinessService) o;
			business(s.getBusinessKey());
			if (isEmpty(s.getServiceKey())) {
				s.setServiceKey(newKey());
			}
			if (s.getBindingTemplates() != null) {
				for (Object bt : s.getBindingTemplates().getBindingTemplateVector()) {
					if (isEmpty(((BindingTemplate) bt).getBindingKey())) {
						((BindingTemplate) bt).setBindingKey(newKey());
					}
				}
			}
			services.put(s.getServiceKey(), s);
		}
		return new ServiceDetail(businessServices);
	}

	/** Saves each tModel; an empty key gets a new key. */
	public synchronized TModelDetail save_tModel(String authInfo, Vector tModelVector) throws UDDIException {
		publisher(authInfo);
		for (Object o : tModelVector) {
			TModel t = (TModel) o;
			if (isEmpty(t.getTModelKey())) {
				t.setTModelKey(newKey());
			}
			tModels.put(t.getTModelKey(), t);
		}
		return new TModelDetail(tModelVector);
	}

	private String publisher(String authInfo) throws UDDIException {
		String userid = tokens.get(authInfo);
		if (userid == null) {
			throw new UDDIException("E_authTokenRequired: the authentication token is not valid");
		}
		return userid;
	}

	private Business business(String businessKey) throws UDDIException {
		Business b = businesses.get(businessKey);
		if (b == null) {
			throw new UDDIException("E_invalidKeyPassed: no business with key " + businessKey);
		}
		return b;
	}

	private BusinessList businessList(Predicate<Business> match, FindQualifiers fq, int maxRows) {
		return new BusinessList(new BusinessInfos(select(businesses.values(), match, b -> b.name, fq, maxRows,
				b -> new BusinessInfo(b.key, b.name, b.description))));
	}

	private TModelList tModelList(Predicate<TModel> match, FindQualifiers fq, int maxRows) {
		return new TModelList(new TModelInfos(select(tModels.values(), match, TModel::getNameString, fq, maxRows,
				t -> new TModelInfo(t.getTModelKey(), t.getNameString()))));
	}

	private static <T> Vector select(Iterable<T> entries, Predicate<T> match, Function<T, String> name,
			FindQualifiers fq, int maxRows, Function<T, Object> info) {
		List<T> found = new ArrayList<>();
		for (T e : entries) {
			if (match.test(e)) {
				found.add(e);
			}
		}
		// Of the find qualifiers only sortByNameAsc has an effect; the others UDDI defines, such
		// as exactNameMatch and caseSensitiveMatch, are ignored, so names always match by prefix
		// ignoring case.
		if (fq != null && fq.getFindQualifierVector().stream()
				.anyMatch(q -> "sortByNameAsc".equals(((FindQualifier) q).getText()))) {
			found.sort(Comparator.comparing(name, String.CASE_INSENSITIVE_ORDER));
		}
		Vector v = new Vector();
		for (T e : found) {
			// A list cut by maxRows carries no truncated mark here, while UDDI flags such a result
			// as truncated.
			if (maxRows > 0 && v.size() == maxRows) {
				break;
			}
			v.add(info.apply(e));
		}
		return v;
	}

	private static boolean nameStarts(String name, String prefix) {
		return prefix == null || (name != null && name.toLowerCase().startsWith(prefix.toLowerCase()));
	}

	/** True when every reference of the request has a match in the entry's bag. */
	private static boolean inBag(CategoryBag entry, CategoryBag request) {
		for (Object o : request.getKeyedReferenceVector()) {
			KeyedReference want = (KeyedReference) o;
			if (entry == null || entry.getKeyedReferenceVector().stream().noneMatch(h -> want.getTModelKey()
					.equalsIgnoreCase(((KeyedReference) h).getTModelKey())
					&& want.getKeyValue().equals(((KeyedReference) h).getKeyValue()))) {
				return false;
			}
		}
		return true;
	}

	/** True when the service's binding templates, together, refer to every tModel of the bag. */
	private static boolean implementsAll(BusinessService s, TModelBag bag) {
		List<String> keys = new ArrayList<>();
		if (s.getBindingTemplates() != null) {
			for (Object bt : s.getBindingTemplates().getBindingTemplateVector()) {
				if (((BindingTemplate) bt).getTModelInstanceDetails() != null) {
					for (Object i : ((BindingTemplate) bt).getTModelInstanceDetails().getTModelInstanceInfoVector()) {
						keys.add(((TModelInstanceInfo) i).getTModelKey().toLowerCase());
					}
				}
			}
		}
		return bag.getTModelKeyStrings().stream().allMatch(k -> keys.contains(((String) k).toLowerCase()));
	}

	private static boolean isEmpty(String key) {
		return key == null || key.equals("");
	}

	private static String newKey() {
		return "uuid:" + UUID.randomUUID().toString().toUpperCase();
	}
}
