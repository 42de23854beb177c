package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.CachingGenerator;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WebAppUtils {
	/**
	 * One static manager is shared by all callers.
	 */
	private static SourceModelManager modelManager =
		SourceModelManager.getManager();

	public static WebAppImpl getWebAppFromGenContainer(GenContainer genContainer) {
		GenElement element = genContainer.findSingleElement("WebApp");
		if (element != null) {
			return (WebAppImpl) element.getDomainObject();
		}
		return null;
	}

	/**
	 * Uses the current request when there is one. Any exception there falls through to loading and
	 * generating from the source model.
	 */
	public static WebApp getWebApp(String modelName, String explicitProfile) {
		try {
			HttpServletRequest request =
				WebAppRunner.getCurrentHttpServletRequest();
			if (request != null) {
				return WebAppRequestRunner.getWebApp(
					modelName,
					explicitProfile,
					request);
			}
		} catch (Exception e) {
		}

		//we don't have a request, so have to load and 
		//generate from the source model
		SourceModel sourceModel = null;

		// A missing model raises WebAppRuntimeException instead of loading nothing.
		if (!modelManager.modelExists(modelName)) {
			throw new WebAppRuntimeException(
				StringUtil.printf(
					Messages.getString("WebAppUtils.0"),
					modelName));
		}

		sourceModel = modelManager.load(modelName);

		return getWebApp(sourceModel, explicitProfile);
	}

	public static WebApp getWebApp(
		SourceModel sourceModel,
		String explicitProfile) {

		ProfileData pd = null;
		// A null profile, or a model with no profile sets, leaves pd null, and generation runs
		// without profile data.
		if (explicitProfile != null) {
			List profileSets = sourceModel.getProfileSetNames();
			List runtimeProfileSetNames =
				sourceModel.getRuntimeProfileSetNames();

			ProfileDataManager pdm = new ProfileDataManager();
			if (profileSets.size() > 0) {
				pd =
					pdm.buildProfileDataSet(
						profileSets,
						runtimeProfileSetNames,
						explicitProfile,
						sourceModel.getModelID());
			}
		}

		// Off the server, generation runs in design-time mode.
		boolean isDesignTime = !BSConfig.isRunningOnServer();

		CachingGenerator cachingGenerator = new CachingGenerator();
		GenContainer genContainer =
			cachingGenerator.generate(sourceModel, pd, isDesignTime);

		GenElement element = genContainer.findSingleElement("WebApp");
		if (element != null) {
			return (WebApp) element.getDomainObject();
		}

		throw new WebAppRuntimeException(
			StringUtil.printf(
				Messages.getString("WebAppUtils.1"),
				sourceModel.getModelID()));

	}

	public static int getBaseActionType(WebApp wa, String action) {
		int type = wa.getActionType(action);
		// 4: an action in a linked model, named "slot.action"
		if (type == 4) {
			// Splits at the first dot. For example, "a.b.c" gives slot "a" and action "b.c", which
			// is resolved again in that linked model.
			int i = action.indexOf('.');
			String slot = action.substring(0, i);
			action = action.substring(i + 1);
			LinkedModel lm = wa.getLinkedModel(slot);
			// Each linked model is loaded with its own profile name.
			WebApp waInner =
				getWebApp(lm.getModelName(), lm.getProfileName());
			type = getBaseActionType(waInner, action);
		}

		return type;
	}
	
	public static Class getMethodReturnType(WebApp webApp, Method method) {
		return resolveClassName(webApp, method.getReturnType(), method.getImports());
	}
		
	public static Class getVariableType(WebApp webApp, Variable variable) {	
		return resolveClassName(webApp, variable.getObjectClassName(), null);
	}
	
	/**
	 * Returns null for null, empty or "void", and wrapper classes for primitives. An unqualified
	 * name is tried against the given imports, then the default imports, then as a bare name.
	 */
	private static Class resolveClassName(WebApp webApp, String className, Iterator imports) {
		if (className == null || className.length()==0 || "void".equals(className)) { //$NON-NLS-1$
			return null;
		}

		// -----------------------------------------------------------
		// deal with Java primitives types - always use their Wrapper class
		// -----------------------------------------------------------
		if ("int".equals(className)) { //$NON-NLS-1$
			return Integer.class;
		} else if ("short".equals(className)) { //$NON-NLS-1$
			return Short.class;
		} else if ("long".equals(className)) { //$NON-NLS-1$
			return Long.class;
		} else if ("float".equals(className)) { //$NON-NLS-1$
			return Float.class;
		} else if ("double".equals(className)) { //$NON-NLS-1$
			return Double.class;
		} else if ("byte".equals(className)) { //$NON-NLS-1$
			return Byte.class;
		} else if ("char".equals(className)) { //$NON-NLS-1$
			return Character.class;
		} else if ("boolean".equals(className)) { //$NON-NLS-1$
			return Boolean.class;
		}
		
		// -----------------------------------------------------------
		// handle the cases where we don't have a fully qualified name
		// -----------------------------------------------------------
		if (className.indexOf('.') < 0) {

			// for each import in the method, try to load the class using the package
			while (imports != null && imports.hasNext()) {
				String pkg = (String) imports.next();
				
				// if we find the class, return it.
				
				Class cls;
				if ((cls = lookupClassInPackage(className, pkg))!=null) {
					return cls;
				}
			}
			
			// if we couldn't find it in the method's list of imports then, 
			// for each class in the default class imports list, try to load
			// the class using that package
			
			List importList = new ArrayList();
			MethodsGeneratorBase.getDefaultMethodImports(importList);
			
			imports = importList.iterator();
			 
			// for each default import, try to load the class using the package
			while (imports.hasNext()) {
				String pkg = (String) imports.next();
				
				// if we find the class, return it.
				
				Class cls;
				if ((cls = lookupClassInPackage(className, pkg))!=null) {
					return cls;
				}
			}
		}
		// Fully qualified names come straight here. For unqualified names this is the last try, as
		// a bare name.
		return lookupClassInPackage(className, null);
	}
	
	/**
	 * Returns null on any load failure. A pkg that is neither a matching single-type import nor a
	 * wildcard is ignored, and className is loaded as given.
	 */
	private static Class lookupClassInPackage(String className, String pkg) {
		
		try {
			if (pkg != null) {
				String trailingPattern = StringUtil.strcat(".", className);
				// The leading dot forces an exact simple-name match. "java.util.List" matches
				// "List", but "java.util.ArrayList" does not.
				if (pkg.endsWith(trailingPattern)) {
					className = pkg;
				}
				// if its a wildcard import
				else if (pkg.endsWith("*")) { //$NON-NLS-1$
					// Keeps the trailing dot. "java.util.*" plus "List" gives "java.util.List".
					pkg = pkg.substring(0, pkg.length() - 1);
					className = StringUtil.strcat(pkg, className);
				}
			}
			return DynamicClassLoader.loadClass(className);
		} catch (Exception e) {

		}
		return null;
	}
	
}
