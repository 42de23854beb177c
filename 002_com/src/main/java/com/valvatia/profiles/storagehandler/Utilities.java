/*
 * Static helpers used on profile data: a resource-bundle check that reports through the log
 * manager, null-safe comparisons of the scalar fields of profile sets, definition entries and
 * profiles, a full profile comparison, a list of changed profile names, and doubling of single
 * quotes for SQL string literals. None of them keep state between calls.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Utilities {

    /**
     * Static helpers only; no instances are made.
     */
    private Utilities() {
        return;
    }

    //-------------------------------------------------------------------------
    //
    // Utilities
    //

    /**
     *
     * Sanity check the content of a bundle.
     *
     * @param className the name of the class that owns the bundle
     *
     * @param bundleName the name of the bundle - cannot be null
     *
     * @param bundle the bundle - cannot be null
     *
     * @param resourceNames the names of the resources to look for - cannot be null
     *
     * @return <code>true</code> if all of the resourceNames passed in
     *         are defined in the bundle; <code>otherwise, false</code>.
     *
     * @throws StorageHandlerException if bundleName, bundle or
     *         resourceNames is null
     *
     */
    public static boolean sanityCheckBundleContent(String className, String bundleName, ResourceBundle bundle, String[] resourceNames) throws StorageHandlerException {
        // Starts true and is cleared by any missing resource, so an empty resourceNames array
        // yields true.
        boolean bundleIsSane = true;
        // Each null argument is logged at ERROR and thrown, because nothing can be checked without
        // it.
        if (bundleName == null) {
            String message = Message.format("Resource bundle name is null; cannot verify the content of a bundle for class {0}.", className);
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
            throw new StorageHandlerException(message);
        }

        if (bundle == null) {
            String message = Message.format("Resource bundle is null; cannot verify the content of the bundle named {0} for class {1}.",
                                            bundleName,
                                            className);
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
            throw new StorageHandlerException(message);
        }

        if (resourceNames == null) {
            String message = Message.format("Resource name array is null; cannot verify the content of the bundle named {0} for class {1}.",
                                            bundleName,
                                            className);
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
            throw new StorageHandlerException(message);
        }
        for (int i = 0; i < resourceNames.length; ++i) {
            try {
            	// getObject throws MissingResourceException for an absent key; the loop logs a
            	// WARNING and carries on, so one call reports every missing name, not just the
            	// first.
            	bundle.getObject(resourceNames[i]);
            } catch (MissingResourceException mre) {
                String message = Message.format("Resource file {0} in class {1} is missing a definition for {2}.",
                                                bundleName,
                                                className,
                                                resourceNames[i]);
                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
                bundleIsSane = false;
            }
        }
        return bundleIsSane;
    }

    /**
     * Determine if the non-collection attributes of two (possibly null)
     * ProfileSet objects are equal.
     */
    public static boolean equalAttributes(ProfileSet left, ProfileSet right) {
        // Two nulls count as equal and a single null as different. Each field is then compared
        // null-safely (null matches only null), returning at the first difference in the order
        // name, description, selection class, value class, qualified-name flag.
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        boolean isEqual = true;
        isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
        if (!isEqual) return false;
        isEqual = (left.getDescription() == null) ? (right.getDescription() == null) : left.getDescription().equals(right.getDescription());
        if (!isEqual) return false;
        isEqual = (left.getProfileSelectionClass() == null) 
                    ? 
                    (right.getProfileSelectionClass() == null)
                    :
                    left.getProfileSelectionClass().equals(right.getProfileSelectionClass());
        if (!isEqual) return false;
        isEqual = (left.getValueClass() == null) ? (right.getValueClass() == null) : left.getValueClass().equals(right.getValueClass());
        if (!isEqual) return false;
        isEqual = left.useQualifiedProfileNames() == right.useQualifiedProfileNames();
        return isEqual;
    }

    /**
     * Determine if the non-collection attributes of two (possibly null)
     * ProfileDefEntry objects are equal.
     */
    public static boolean equalAttributes(ProfileDefEntry left, ProfileDefEntry right) {
        // Same null rules and early return as the ProfileSet version; fields are checked in the
        // order name, UI extra data, UI prompt, UI type, runtime flag.
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        boolean isEqual = true;
        isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
        if (!isEqual) return false;
        isEqual = (left.getUIExtraData() == null) ? (right.getUIExtraData() == null) : left.getUIExtraData().equals(right.getUIExtraData());
        if (!isEqual) return false;
        isEqual = (left.getUIPrompt() == null) ? (right.getUIPrompt() == null) : left.getUIPrompt().equals(right.getUIPrompt());
        if (!isEqual) return false;
        isEqual = (left.getUIType() == null) 
                         ? 
                         (right.getUIType() == null) 
                         : 
                         left.getUIType().equals(right.getUIType());
        if (!isEqual) return false;
        isEqual = left.isRuntime() == right.isRuntime();
        return isEqual;
    }

    /**
     * Determine if the non-collection, non-value (i.e. non-ProfileDefEntry) 
     * attributes of two (possibly null) Profile objects are equal.
     */
    public static boolean equalAttributes(Profile left, Profile right) {
        // Only name, parent and the container flag are compared; roles and values are left to
        // equals below.
        if (left == null && right == null) return true;
        if (left == null || right == null) return false;
        boolean isEqual = true;
        isEqual = (left.getName() == null) ? (right.getName() == null) : left.getName().equals(right.getName());
        if (!isEqual) return false;
        isEqual = (left.getParent() == null) ? (right.getParent() == null) : left.getParent().equals(right.getParent());
        if (!isEqual) return false;
        isEqual = left.isContainer() == right.isContainer();
        return isEqual;
    }

    /**
     * Determine if two Profile objects are equal by comparing their attributes,
     * their roles and their non-inherited values.
     */
    public static boolean equals(Profile left, Profile right) {
       // Roles and values are each checked in both directions, so an entry present on only one
       // side makes the result false even when the other side's entries all match.
       if (!equalAttributes(left, right)) return false;
       for (Iterator i = left.getRoles(); i.hasNext(); ) {
           if (!right.containsRole((String)i.next())) return false;
       }
       for (Iterator i = right.getRoles(); i.hasNext(); ) {
           if (!left.containsRole((String)i.next())) return false;
       }
       ProfileValue leftValue, rightValue;
       for (Iterator i = left.getValues(); i.hasNext(); ) {
           leftValue = (ProfileValue)i.next();
           // Inherited values are skipped on both sides, so only values set on the profile itself
           // decide equality.
           if (leftValue.getInherited()) continue;
           rightValue = right.getValue(leftValue.getName());
           if (!leftValue.equals(rightValue)) return false;
       }
       for (Iterator i = right.getValues(); i.hasNext(); ) {
           rightValue = (ProfileValue)i.next();
           if (rightValue.getInherited()) continue;
           leftValue = left.getValue(rightValue.getName());
           if (!rightValue.equals(leftValue)) return false;
       }
       return true;
    }
    
    /**
     * Report the names of the profiles in profileSet that have been updated 
     * when compared with originalProfileSet. The profile names are reported in a List.
     */
    public static List getUpdatedProfileNames(ProfileSet profileSet, ProfileSet originalProfileSet) {
        // A null profileSet yields an empty list. A null originalProfileSet makes every profile
        // count as updated, as does any profile whose name is absent from the original or which
        // differs by Profile.equals.
        Iterator profileIterator = null;
        ArrayList updatedProfileNameList = new ArrayList();
        if (profileSet != null) {
            profileIterator = profileSet.getProfiles();
            while (profileIterator.hasNext()) {
                Profile profile = (Profile)profileIterator.next();
                Profile originalProfile = (originalProfileSet == null) ? null : originalProfileSet.getProfile(profile.getName());
                if (originalProfile == null || !profile.equals(originalProfile))
                    updatedProfileNameList.add(profile.getName());
            }
            return updatedProfileNameList;
        } 
        return updatedProfileNameList;
    }
    
    /**
     * Replace single quote characters with a pair of single quote characters.
     */
    public static String sqlStringEncode(String unencodedString) {
        // A null argument fails at this indexOf call. A string without quotes is returned
        // unchanged, with no copy made.
        int singleQuoteIndex = unencodedString.indexOf('\'');
        if (singleQuoteIndex == -1)
            return unencodedString;
        // Doubling the length covers the worst case where every character is a quote. For example,
        // "it's" finds index 2, copies "it", writes the quote twice, then "s", giving "it''s" with
        // encodedLength 5.
        char[] encodedString = new char[unencodedString.length() * 2];
        unencodedString.getChars(0, singleQuoteIndex, encodedString, 0);
        int encodedLength = singleQuoteIndex;
        for (int i = singleQuoteIndex; i < unencodedString.length(); i++) {
            char c = unencodedString.charAt(i);
            if (c == '\'')
                encodedString[encodedLength++] = c;
            encodedString[encodedLength++] = c;
        }
        return new String(encodedString, 0, encodedLength);
    }
}
