// Stand-in for the content repository API: questions about the repository's item types.
package com.ibm.content.jcr.cm.service;

import com.ibm.content.exception.LoginException;
import com.ibm.content.model.dataTypes.LoginContext;
import com.ibm.content.util.TypeRegistry;

import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryService {

	/** The known item types whose instance class extends the one of the given type. */
	public Type[] getSubTypes(LoginContext loginContext, Type baseType) throws LoginException {
		LoginContext.check(loginContext);
		List<Type> subTypes = new ArrayList<Type>();
		for (Iterator<Type> i = TypeRegistry.getInstance().getTypes().iterator(); i.hasNext();) {
			Type type = i.next();
			if (type != baseType && baseType.getInstanceClass().isAssignableFrom(type.getInstanceClass())) {
				subTypes.add(type);
			}
		}
		return subTypes.toArray(new Type[0]);
	}
}
