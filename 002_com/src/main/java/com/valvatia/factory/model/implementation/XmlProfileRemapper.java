/*
 * Rewrites profile references of the form set:entry held in the "profile", "xmlProfile" or
 * "xmlEnablementProfile" attribute of XML nodes, and keeps the referenced profile sets in step. A
 * select method first picks the subtree in root: the whole model, one builder call or one builder
 * input. A remap call then walks that subtree and rewrites matching attribute values. When
 * createFlag is set, it also makes each new set and entry exist by copying definitions from the
 * source set. The storage manager and both set caches live for one remap call only, and are saved
 * and cleared at its end. The main method separately prints the references grouped by set.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ProfileRemapper;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.BuilderInputsInternal;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class XmlProfileRemapper implements ProfileRemapper {
	/**
	 * Created fresh at the start of each remap pass and set back to null after it.
	 */
	private ProfileSetStorageManager psManager;
	/**
	 * Target profile sets keyed by set name; every set placed here during a pass is saved by
	 * saveProfileSetInfo.
	 */
	private Map profSetMap;
	/**
	 * Source profile sets keyed by set name, used only as copy sources; a name with no stored set
	 * maps to null so storage is not asked again.
	 */
	private Map sourceProfSetMap;
	/**
	 * Subtree a remap walks; when null, remapProfileSet returns at once.
	 */
	private IXml root;
	/**
	 * Null when built from a bare IXml node, in which case selectEntireModel and
	 * selectBuilderCall(String) both leave root null.
	 */
	private XmlSourceModel model;
	/**
	 * When false, remaps still rewrite attributes, but no profile set is loaded, created, changed
	 * or saved, because profSetMap stays empty.
	 */
	private boolean createFlag = true;
	/**
	 * Read by selectBuilderInput, which takes its input node from the call chosen here.
	 */
	private BuilderCall builderCall;

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#getCreateFlag()
	 */
	public boolean getCreateFlag() {
		return createFlag;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#setCreateFlag(boolean)
	 */
	public void setCreateFlag(boolean flag) {
		createFlag = flag;
	}

	public XmlProfileRemapper(IXml root) {
		model = null;
		this.root = root;
		this.builderCall = null;
	}

	public XmlProfileRemapper(XmlSourceModel model) {
		this.model = model;
		this.root = model.getXml();
		this.builderCall = null;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#selectEntireModel()
	 */
	public void selectEntireModel() {
		if (model != null) {
			root = model.getXml();
		} else {
			root = null;
		}
		builderCall = null;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#selectBuilderCall(java.lang.String)
	 */
	public void selectBuilderCall(String builderCallID) {
		// Root is cleared first, so an unmatched ID or a missing model leaves nothing selected for
		// the next remap.
		root = null;
		if (model != null) {
			BuilderCall bcFound = null;
			for (Iterator iter = model.getBuilderCalls(); iter.hasNext();) {
				BuilderCall bc = (BuilderCall) iter.next();
				if (bc.getBuilderCallID().equals(builderCallID)) {
					bcFound = bc;
					break;
				}
			}
			// When no ID matches, bcFound is null, which also clears builderCall.
			selectBuilderCall(bcFound);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#selectBuilderCall(com.valvatia.generation.BuilderCall)
	 */
	public void selectBuilderCall(BuilderCall bc) {
		builderCall = bc;
		// For a call that is not an XmlBuilderCall, root keeps the value it had before.
		if (bc != null && bc instanceof XmlBuilderCall) {
			root = ((XmlBuilderCall) builderCall).getXml();
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#selectBuilderInput(java.lang.String)
	 */
	public void selectBuilderInput(String builderInputName) {
		// Must follow selectBuilderCall; with no selected call, or inputs that are not
		// BuilderInputsInternal, root stays null and remaps do nothing.
		root = null;
		if (builderCall != null) {
			BuilderInputs bi = builderCall.getBuilderInputs();
			if (bi != null && bi instanceof BuilderInputsInternal) {
				root = ((BuilderInputsInternal) bi)
					.getBuilderInputNode(builderInputName);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#remapProfileSet(java.lang.String, java.lang.String, boolean)
	 */
	public void remapProfileSet(
		String fromName,
		String toName,
		boolean completeNameMatch)
		throws ProfileException, ProfileSetChangedException {
		// A complete match compares the set part exactly; otherwise fromName is matched as a
		// prefix of the whole attribute value.
		if (completeNameMatch) {
			remapProfileSet(fromName, toName, REMAP_PROFILE_SET_EXACT);
		} else {
			remapProfileSet(fromName, toName, REMAP_PROFILE_SET_WILDCARD);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#remapProfileEntry(java.lang.String, java.lang.String, boolean)
	 */
	public void remapProfileEntry(
		String fromName,
		String toName,
		boolean completeNameLookup)
		throws ProfileException, ProfileSetChangedException {
		// A complete lookup compares the entry part exactly; otherwise fromName is a prefix of the
		// entry part and the entry's UI prompt is rewritten as well.
		if (completeNameLookup) {
			remapProfileSet(fromName, toName, REMAP_PROFILE_ENTRY);
		} else {
			remapProfileSet(fromName, toName, REMAP_PROFILE_ENTRY_WILDCARD);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.factory.model.ProfileRemapper#remapProfileSetAndEntry(java.lang.String, java.lang.String)
	 */
	public void remapProfileSetAndEntry(String fromName, String toName)
		throws ProfileException, ProfileSetChangedException {
		// Matches and replaces the whole set:entry string.
		remapProfileSet(fromName, toName, REMAP_ENTIRE_ENTRY);
	}

	public static final int REMAP_PORFILE_SET_WILDCARD = 0;

	/**
	 * Mode codes passed to the protected remapProfileSet.
	 */
	public static final int REMAP_PROFILE_SET_WILDCARD = 0;

	public static final int REMAP_PROFILE_SET_EXACT = 1;
	public static final int REMAP_PROFILE_ENTRY = 2;
	public static final int REMAP_ENTIRE_ENTRY = 3;
	public static final int REMAP_PROFILE_ENTRY_WILDCARD = 4;
	
	/**
	 * Attribute names that hold a reference, tried in this order on each node.
	 */
	protected static final String PROFILE = "profile";
	protected static final String XML_PROFILE = "xmlProfile";
	protected static final String XML_ENABLEMENT_PROFILE = "xmlEnablementProfile";

	protected void remapProfileSet(
			String fromName,
			String toName,
			int mappingMode)
			throws ProfileException, ProfileSetChangedException {

		if (root == null) {
			return;
		}
		// Fresh manager and caches per pass, so sets loaded by an earlier pass are not reused.
		psManager = new ProfileSetStorageManager();
		profSetMap = new HashMap();
		sourceProfSetMap = new HashMap();
		XmlTreeWalker tw = new XmlTreeWalker(root);
		for (IXml node = tw.getNext(); node != null; node = tw.getNext()) {
			// Only the first non-empty attribute of the three is examined and rewritten on a node;
			// nodes with none of them are skipped.
			String match = PROFILE;
			String profString = node.getAttribute(match);
			if (profString == null || profString.length() == 0) {
				match = XML_PROFILE ;
				profString = node.getAttribute(match);
			}
			if (profString == null || profString.length() == 0) {
				match = XML_ENABLEMENT_PROFILE ;
				profString = node.getAttribute(match);
			}
			if (profString == null || profString.length() == 0) {
				continue;
			}

			String psName = null;
			String entry = null;
			switch (mappingMode) {
				// The whole value is prefix-replaced: from "Old" to "New", "OldSet:color" becomes
				// "NewSet:color" with psName "NewSet" and entry "color". A rewritten value with no
				// colon after index 0 is stored but creates no entry.
				case REMAP_PROFILE_SET_WILDCARD :
					if (profString.startsWith(fromName)) {
						String newProfString =
							toName + profString.substring(fromName.length());
						node.setAttribute(match, newProfString);
						int pos = newProfString.indexOf(':');
						if (pos > 0) {
							psName = newProfString.substring(0, pos);
							entry = newProfString.substring(pos + 1);
						}
					}
					break;

				case REMAP_PROFILE_SET_EXACT :
					// Only the set part is compared: from "A" to "B", "A:x" becomes "B:x".
					int pos = profString.indexOf(':');
					if (pos > 0) {
						String profSet = profString.substring(0, pos);
						if (profSet.equals(fromName)) {
							psName = toName;
							entry = profString.substring(pos + 1);
							node.setAttribute(match, psName + ":" + entry);
						}
					}
					break;

				case REMAP_PROFILE_ENTRY :
					// Only the entry part is compared: from "x" to "y", "A:x" becomes "A:y".
					pos = profString.indexOf(':');
					if (pos > 0) {
						entry = profString.substring(pos + 1);
						if (entry != null && entry.equals(fromName)) {
							psName = profString.substring(0, pos);
							entry = toName;
							node.setAttribute(match, psName + ":" + entry);
						}
					}
					// falls through to the whole-string match

				case REMAP_ENTIRE_ENTRY :
					// Compares the original whole value, so in entry mode a fromName such as "A:x"
					// is still matched here; the set and entry to create are split from toName, so
					// "B:z" gives "B" and "z".
					if (profString.equals(fromName)) {
						node.setAttribute(match, toName);
						pos = toName.indexOf(':');
						if (pos > 0) {
							psName = toName.substring(0, pos);
							entry = toName.substring(pos + 1);
						}
					}
					break;

				case REMAP_PROFILE_ENTRY_WILDCARD :
					// The prefix of the entry part is replaced: from "color" to "shade",
					// "A:colorRed" becomes "A:shadeRed".
					pos = profString.indexOf(':');
					if (pos > 0) {
						entry = profString.substring(pos + 1);
						if (entry != null && entry.startsWith(fromName)) {
							psName = profString.substring(0, pos);
							entry = toName + entry.substring(fromName.length());
							node.setAttribute(match, psName + ":" + entry);
						}
					}
					break;
			}
			// Both are set only when a node was rewritten to a set:entry value; the node's
			// original value serves as copy source and its text as default value.
			if (psName != null && entry != null) {
				forceProfileEntryToExist(
					psName,
					entry,
					profString,
					node.getText());
				// Runs after forceProfileEntryToExist, so the entry whose prompt it edits is
				// already in the target set.
				if (mappingMode == REMAP_PROFILE_ENTRY_WILDCARD) {
					remapProfileEntryContents(
						psName,
						entry,
						fromName,
						toName);
				}
			}
		}

		// Saving precedes clearing the caches, because the save reads profSetMap.
		saveProfileSetInfo();
		psManager = null;
		profSetMap = null ;
		sourceProfSetMap = null ;

	}

	/**
	 * Makes entry exist in the definition of set psName; sourceProfile is the reference before
	 * rewriting and defaultValue is the node's text.
	 */
	private void forceProfileEntryToExist(
		String psName,
		String entry,
		String sourceProfile,
		String defaultValue)
		throws ProfileException {

		if (!createFlag) {
			return;
		}

		// The target set is loaded, or created by cloning the source set when storage lacks it;
		// either way it lands in profSetMap and is saved.
		ProfileSet ps = findProfileSet(psName, sourceProfile);
		ProfileValue profileValue = null;
		ProfileDef def = ps.getProfileDef();
		ProfileDefEntry defEntry = def.getEntry(entry);

		// the profile entry does not exist
		if (defEntry == null) {
			// get the src profile set
			ProfileSet sourceProfileSet =
				findProfileSet(null, sourceProfile);
			if (sourceProfileSet != null) {
				// The entry name is taken after the first colon of the original reference, so
				// "Colors:red" gives "red".
				int pos = sourceProfile.indexOf(':');
				if (pos >= 0) {
					String sourceEntryName = sourceProfile.substring(pos + 1);

					// create a copy profile def
					ProfileDefEntry defEntryOrig =
						sourceProfileSet.getProfileDef().getEntry(
							sourceEntryName);
					if (defEntryOrig != null) {
						// The copied source definition is renamed, so the new entry keeps the
						// source entry's definition under its own name.
						defEntry = (ProfileDefEntry) defEntryOrig.clone();
						defEntry.setName(entry);

						// get the current value of the profile
						profileValue =
							sourceProfileSet.getDefaultProfile().getValue(
								sourceEntryName);

						// update to default value
						if (defaultValue != null
							&& defaultValue.length() != 0) {
							// Non-empty node text overrides the value taken from the source set's
							// default profile.
							profileValue.setData(defaultValue);
						}

					}
				}
			}

			// if defEntry is still null
			if (defEntry == null) {
				// Without a source definition, a new entry is built with the fixed "TextInput"
				// argument and psName.
				defEntry =
					new ProfileDefEntry(entry, "TextInput", psName, "");
			}

			def.addEntry(defEntry);
			// On the fallback path profileValue is still null, so setDefaultProfileValue does
			// nothing and the default profile gets no value for the entry.
			setDefaultProfileValue(ps, entry, profileValue);
		}
	}

	/**
	 * Replaces each occurrence of fromName in the entry's UI prompt with toName.
	 */
	private void remapProfileEntryContents(
		String psName,
		String entry,
		String fromName,
		String toName)
		throws ProfileException {

		if (!createFlag) {
			return;
		}

		// A null sourceProfile is passed; the set is expected in profSetMap from the preceding
		// forceProfileEntryToExist call with the same psName.
		ProfileSet ps = findProfileSet(psName, null);
		ProfileDef def = ps.getProfileDef();
		ProfileDefEntry defEntry = def.getEntry(entry);
		if (defEntry == null) {
			String extStrPattern = Messages.getString("XmlProfileRemapper.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, entry, psName);
			throw new ProfileException(extStrMessage);
		}
		String prompt = defEntry.getUIPrompt();
		// The search resumes after the inserted toName, so a toName containing fromName is not
		// rewritten again: from "color" to "colorX", "color color" becomes "colorX colorX".
		for (int pos = prompt.indexOf(fromName);
			pos >= 0;
			pos = prompt.indexOf(fromName, pos + toName.length())) {
			prompt =
				prompt.substring(0, pos)
					+ toName
					+ prompt.substring(pos + fromName.length());
		}
		defEntry.setUIPrompt(prompt);
	}

	/**
	 * Parses "set:entry" and replaces that entry's value in the default profile of the set loaded
	 * by a new storage manager; references without a colon are ignored, and a leading colon gives
	 * an empty set name.
	 */
	protected static void setDefaultProfileValue(String profString, String value)
		throws ProfileException {
		int pos = profString.indexOf(':');
		if (pos >= 0) {
			String profName = profString.substring(0, pos);
			String entry = profString.substring(pos + 1);
			ProfileSetStorageManager psManager =
				new ProfileSetStorageManager();
			ProfileSet ps = psManager.getProfileSet(profName);
			ProfileValue profileValue = new ProfileValue(entry, value);
			setDefaultProfileValue(ps, entry, profileValue);
		}
	}

	private static void setDefaultProfileValue(
		ProfileSet ps,
		String entry,
		ProfileValue profileValue)
		throws ProfileException {
		// A null set, a null or empty entry name, or a null value leaves the default profile
		// unchanged.
		if (ps == null
			|| entry == null
			|| entry.length() == 0
			|| profileValue == null) {
			return;
		}

		// The value is renamed to the entry because values copied from a source set carry the
		// source entry's name.
		profileValue.setName(entry);
		Profile defaultProfile = ps.getDefaultProfile();
		ProfileValue old = defaultProfile.getValue(entry);
		// Any existing value is removed before adding, so the default profile ends with one value
		// for the entry.
		if (old != null) {
			defaultProfile.removeValue(entry);
		}
		defaultProfile.addValue(profileValue);
	}

	private void saveProfileSetInfo()
		throws ProfileException, ProfileSetChangedException {
		// Sets cached in sourceProfSetMap are not saved here.
		Iterator iter = profSetMap.values().iterator();
		while (iter.hasNext()) {
			ProfileSet ps = (ProfileSet) iter.next();
			psManager.saveProfileSet(ps, false);
		}

	}

	private ProfileSet findProfileSet(String name, String sourceProfile)
		throws ProfileException {
		ProfileSet result = null;
		if (name == null) {
			// Only the set part is kept, so "Colors:red" looks up "Colors".
			int pos = sourceProfile.indexOf(':');
			if (pos >= 0) {
				sourceProfile = sourceProfile.substring(0, pos);
			}

			// containsKey is used rather than a null check because a missing set is cached as
			// null.
			if (sourceProfSetMap.containsKey(sourceProfile)) {
				result = (ProfileSet) sourceProfSetMap.get(sourceProfile);
			} else if (psManager.doesProfileSetExist(sourceProfile)) {
				result = psManager.getProfileSet(sourceProfile);
				sourceProfSetMap.put(sourceProfile, result);
			} else {
				sourceProfSetMap.put(sourceProfile, null);
			}
		} else {
			result = (ProfileSet) profSetMap.get(name);

			if (result == null) {
				if (psManager.doesProfileSetExist(name)) {
					result = psManager.getProfileSet(name);
				} else {
					// A new set takes clones of the source set's definition and default profile
					// plus its selection and value classes; without a source set it holds only its
					// name.
					result = new ProfileSet();
					result.setName(name);
					ProfileSet psOrig = null;
					if (sourceProfile != null) {
						psOrig = findProfileSet(null, sourceProfile);
					}
					if (psOrig != null) {
						result.setProfileDef(
							(ProfileDef) psOrig.getProfileDef().clone());
						Profile defaultProf =
							(Profile) psOrig.getDefaultProfile().clone();
						result.addProfile(defaultProf);
						result.setProfileSelectionClass(
							psOrig.getProfileSelectionClass());
						result.setValueClass(psOrig.getValueClass());
					}
				}
				// Cached whether loaded or new, which enrols it for saving at the end of the pass.
				profSetMap.put(name, result);
			}
		}
		return result;
	}

	/**
	 * Collects output lines, each followed by "\n".
	 */
	private static class Buffer {
		StringBuffer buffer = new StringBuffer();

		void appendLine(String line) {
			buffer.append(line);
			buffer.append("\n");
		}

		public String toString() {
			return buffer.toString();
		}

	}

	/**
	 * Flags -P/-p set the set-name line format, -F/-f the line written after each set, and -E/-e
	 * the entry line format; any other argument is the model name, with the last one winning.
	 */
	public static void main(String[] args) {
		String modelName = null;
		String profileNameFmt = null;
		String profileFinishString = null;
		String profileEntryFmt = null;
		PrintStream out = System.out;

		if (args.length < 1) {
			out.println("Specify a Model"); //$NON-NLS-1$
			return;
		}

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-P") || arg.startsWith("-p")) { //$NON-NLS-1$ //$NON-NLS-2$
				profileNameFmt = evalArg(arg);
			} else if (arg.startsWith("-F") || arg.startsWith("-f")) { //$NON-NLS-1$ //$NON-NLS-2$
				profileFinishString = evalArg(arg);
			} else if (arg.startsWith("-E") || arg.startsWith("-e")) { //$NON-NLS-1$ //$NON-NLS-2$
				profileEntryFmt = evalArg(arg);
			} else {
				modelName = arg;
			}
		}
		if (modelName == null) {
			out.println("Specify a Model"); //$NON-NLS-1$
			return;
		}

		SourceModelManager mgr = SourceModelManager.getManager();
		XmlSourceModel model = (XmlSourceModel) mgr.load(modelName, null);
		if (model == null) {
			out.println("Did not find " + modelName); //$NON-NLS-1$
			return;
		}

		Buffer buffer = new Buffer();
		generateFromProfileReferences(
			buffer,
			model,
			profileNameFmt,
			profileFinishString,
			profileEntryFmt);
		out.print(buffer.toString());

	}

	/**
	 * Groups references by set and writes, for each set, a name line, one line per entry and then
	 * the finish line.
	 */
	private static void generateFromProfileReferences(
		Buffer buffer,
		XmlSourceModel model,
		String profileNameFmt,
		String profileFinishString,
		String profileEntryFmt) {
		// With the defaults, "{0}" formats and an empty finish string, each group ends with a
		// blank line.
		if (profileNameFmt == null) {
			profileNameFmt = "{0}"; //$NON-NLS-1$
		}
		if (profileFinishString == null) {
			profileFinishString = ""; //$NON-NLS-1$
		}
		if (profileEntryFmt == null) {
			profileEntryFmt = "{0}"; //$NON-NLS-1$
		}
		IXml xml = model.getXml();

		Map/*<String, Set<String>>*/ map = new HashMap/*<String, Set<String>>*/();

		XmlTreeWalker tw = new XmlTreeWalker(xml);
		while (tw.hasNext()) {
			IXml next = tw.getNext();
			// Unlike remapping, only the "profile" attribute is read here.
			String decl = next.getAttribute(PROFILE);
			if (decl == null || decl.length() == 0) {
				continue;
			}
			int pos = decl.indexOf(':');
			if (pos < 0) {
				continue;
			}
			String profile = decl.substring(0, pos);
			String entry = decl.substring(pos + 1);

			Set/*<String>*/ set = (Set/*<String>*/) map.get(profile);
			if (set == null) {
				// TreeSet keeps each set's entries sorted and drops duplicates; the sets
				// themselves come out in HashMap order.
				set = new TreeSet/*<String>*/();
				map.put(profile, set);
			}
			set.add(entry);
		}

		Iterable/*<Map.Entry<String, Set<String>>>*/ entrySet = map.entrySet();
		for (Iterator iter =
			entrySet.iterator();
			iter.hasNext();
			) {
			Map.Entry/*<String, Set<String>>*/ entry =
				(Map.Entry/*<String, Set<String>>*/) iter.next();

			String profile = (String) entry.getKey();
			buffer.appendLine(format(profileNameFmt, profile));

			Iterable/*<String>*/ value =
				(Iterable/*<String>*/) entry.getValue();
			for (Iterator iterator = value.iterator();
				iterator.hasNext();
				) {
				String entryName = (String) iterator.next();
				buffer.appendLine(format(profileEntryFmt, entryName));
			}

			buffer.appendLine(profileFinishString);
		}
	}

	/**
	 * Passes the value, its StringUtil.lcFirstChar form and its upper-case form, in that order, to
	 * StringUtil.printf.
	 */
	private static String format(String fmt, String value) {
		String lcValue = StringUtil.lcFirstChar(value);
		String upperValue = value.toUpperCase();
		return StringUtil.printf(fmt, value, lcValue, upperValue);
	}

	/**
	 * Turns each literal backslash-n into a newline, then drops the two-character flag, so "-F\n"
	 * yields a newline as the finish string.
	 */
	private static String evalArg(String arg) {
		arg = StringUtil.replace(arg, "\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return arg.substring(2);
	}

}
