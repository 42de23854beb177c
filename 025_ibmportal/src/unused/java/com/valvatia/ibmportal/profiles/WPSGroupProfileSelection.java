package com.valvatia.ibmportal.profiles;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.ibmportal.util.PortalUserInfo;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SegmentList;
import com.valvatia.profiles.SelectionHandlerBase;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.ibm.wps.puma.Group;
import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Profile Selection based on WPS Groups. The names of the user's WPS groups
 * are used as the segments for selecting a profile.
 *  
 */

public class WPSGroupProfileSelection extends SelectionHandlerBase implements SegmentList {

    private LogCategory logger = LogCategory.getInstance("valvatia.profile.selectionHandler.WPSGroupProfileSelection");

    /**
     * Selects the profile to use for a profile set, given a users request,
     * profile set, execution name and possible explicit profile.
     * 
     * @param request
     *            The current request.
     * @param profileSet
     *            The set for which to select a profile.
     * @param execName
     *            The execution name, used for logging.
     * @param explicitProfileName
     *            The explicitly requested profile name, or null, if none.
     * 
     * @return Profile name
     */
    public String selectProfile(
        HttpServletRequest request,
        ProfileSet profileSet,
        String execName,
        String explicitProfileName,
        ModelInstanceCreator gmi) {

        if (logger.isDebugEnabled()) {
            logSelectionRequest(logger, request.getRemoteUser(), profileSet, execName, explicitProfileName);
        }

        // A validated explicit profile wins outright, and the user's groups are never looked up in
        // that case.
        if (validateExplicitProfile(request, explicitProfileName, profileSet, null)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Using Explicit Profile Name: " + explicitProfileName);
            }

            return explicitProfileName;
        }

        // No usable explicit profile was given, so the profile is chosen from the names of the
        // user's WPS groups.
        String prof = getProfileForUser(profileSet.getName(), request);

        if (logger.isDebugEnabled()) {
            logger.debug("Selected Profile: " + prof);
        }

        return prof;
    }

    /**
     * This always returns an empty iterator, so this handler offers no segments for any profile
     * set.
     */
    public Iterator getSegments(ProfileSet profileSet) {
        ArrayList segments = new ArrayList();
        return segments.iterator();
    }

    /**
     * This always returns true, so no segment filtering happens here.
     */
    public boolean isSegmentInProfile(HttpServletRequest request, Profile profile, Iterator segments) {
        return true;

    }
    
    
    

    /*
     * For the given profile set, determines the profile to use based on the
     * groups of the requesting user. Returns "Default" when there is no request.
     *  
     */
    protected String getProfileForUser(String profileSetName, HttpServletRequest request) {
        // "Default" is returned only when there is no request. Otherwise the result of
        // getProfileBySegment is returned as is, even if it is null.
        String profile = "Default";
        
        if(request != null){
            Iterator segments = getUserSegments(request);
            String profileToUse = getProfileBySegment(profileSetName, segments);

            profile = profileToUse;
        }
        

        return profile;
    }
    
    /**
     * Returns the common names of the user's WPS groups. The list is empty when there is no
     * request, no internal ID, or no user for that ID.
     */
    public Iterator getUserSegments(HttpServletRequest request) {
        List segments = new ArrayList();
        
        if (request != null) {
            String id = (String) UserInfoHandlerFactory.getUserInfo(request).getAttribute(PortalUserInfo.USER_InternalID);
            
            if (id != null) {
                // findById and getGroups are called through reflection, so any failure surfaces as
                // a WrappedException.
                User user = (User)callMethodByReflection(UserManager.instance(), "findById", new Object[] { id });
                
                if(user != null){
                    List groups = (List)callMethodByReflection(user, "getGroups", new Object[]{});
                    
                    Iterator groupsIter = groups.iterator();
                    while(groupsIter.hasNext()){
                        Group g = (Group)groupsIter.next();
                        try {
                            // Any Throwable from a single group is printed and rethrown wrapped,
                            // which aborts the whole lookup.
                            segments.add(g.getCommonName());
                        } catch (Throwable t) {
                            t.printStackTrace();
                            throw new WrappedException(t);                        }
                    }
                }
            }
        }
        
        if (logger.isDebugEnabled()) {
            logRoles(logger, request.getRemoteUser(), "groups", segments);
        }

        return segments.iterator();
    }
    
    /**
     * Lazily loaded Object class, used to type null arguments in callMethodByReflection.
     */
    private static Class objectClass;
    
    /**
     * Invoke a named method whose parameter type matches the object type.
     * A null argument is matched as java.lang.Object.
     * 
     * @param obj
     * @param methodName
     * @param args
     * @return the invocation result, if any
     */
    public static Object callMethodByReflection(Object obj, String methodName, Object args[]) {
        // Parameter types are the runtime classes of the arguments, so getMethod finds only an
        // exact signature. For example, a String argument matches findById(String) but not
        // findById(Object). Every checked failure, including one thrown inside the target, becomes
        // a WrappedException.
        try{
                    
        Class objClass = obj.getClass();
        Class parameterTypes[] = new Class[args.length];
        for (int i = 0; i < parameterTypes.length; i++)
            if (args[i] == null)
                parameterTypes[i] = objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"));
            else
                parameterTypes[i] = args[i].getClass();
    
        Method toBeInvoked = objClass.getMethod(methodName, parameterTypes);
        return toBeInvoked.invoke(obj, args);
        }catch(Exception e){
            throw new WrappedException(e);
        }
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked Error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    

}
