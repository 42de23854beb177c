package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.ProfileRemapper;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlSourceModel implements SourceModel {
    // default values
    private static final boolean defaultEnableGenerationCaching = true;
    private static final boolean defaultIsContained = false;
    private static final boolean defaultEnableFailover = true;
    private static final String defaultVersion = "0.0.0";
    private static final String defaultRequiredVersion = "5.0.0";

    protected IXml      xModel = null;
    protected IXml      xDependencies = null;
    protected IXml      xExternalProperties = null;
    protected IXml      properties = null;

    private Boolean                     isContained = null;
    private List<BuilderCall>           builderCalls = null;  // Cache List<BuilderCall>
    private int                         highestUniqueID = 0;

    // Cache of computed/looked-up
    protected List<String>                domains = null;
    protected List<String>                roles = null;
    protected List<String>                profileSetNames = null;
    protected List<String>                runtimeProfileSetNames = null;

    private MapOfLists profileSetEntries = null;
    protected long              lastModified = 0;
    protected String            modelID = null;

    // SourceModel interface

    public long         getLastModified() { return lastModified; }
    void                setLasModified(long modified) { lastModified = modified;}
    
    /**
     * This is always true for this class.
     */
    public boolean      getRuntimeRegenerateFlag() {
        return true;
    }

    public XmlSourceModel( IXml xModel ) {
        setXml(xModel);
    }

    /**
     * The override is cleaned first and then written into the given XML, which changes the
     * caller's element. When xSrc is null, setXml creates a model with no id attribute, and only
     * the modelID field holds the override.
     */
    public XmlSourceModel(IXml xSrc, String modelIDOverride) {
        modelIDOverride = SourceModelManager.cleanUpModelID(modelIDOverride);
        if (xSrc != null)
        {
            xSrc.setAttribute(Names.ID, modelIDOverride);
        }

        setXml(xSrc);
        modelID = modelIDOverride;
    }

    public XmlSourceModel(SourceModel src, String modelIDOverride) {
        // Cloning keeps the source model's XML unchanged. getXml also flushes the source's cached
        // calls, domains and roles into its own XML before the copy is made.
        this(src.getXml().cloneElement(), modelIDOverride);
    }

    /**
     * Clears the model's XML by setting it to null.
     */
    public void clearModelXml() {
        properties = null;
        xExternalProperties = null;
        xDependencies = null;
        xModel = null;
        builderCalls = null;    // tbd- do we need to 'wipe out' any of the above?
    }


    /**
     * Missing child elements are added to the given XML so that the cached element fields are
     * never null afterwards.
     */
    protected void setXml( IXml xModel ) {

        // If there is no model, create one
        if ( xModel == null ) {
            xModel = XmlUtil.create(Names.MODEL);
        }

        this.xModel = xModel;

        modelID = xModel.getAttribute(Names.ID);

        // BuilderCallList
        if ( xModel.findElement(Names.BUILDERCALLLIST) == null ) {
            xModel.addChildElement(Names.BUILDERCALLLIST);
        }

        // Dependencies
        xDependencies = xModel.findElement(Names.DEPENDENCIES);
        if ( xDependencies == null ) {
            xDependencies = xModel.addChildElement(Names.DEPENDENCIES);
        }

        // ExternalProperties
        xExternalProperties = xModel.findElement(Names.EXTERNALPROPERTIES);
        if ( xExternalProperties == null ) {
            xExternalProperties = xModel.addChildElement(Names.EXTERNALPROPERTIES);
        }

    // Properties
    properties = xModel.findElement(Names.PROPERTIES);
    if ( properties == null ) {
      properties = xModel.addChildElement(Names.PROPERTIES);
    }

    }

    public List<String> getProfileSetNames() {

      // A null manager makes contributor lookups use SourceModelManager.getManager().
      if (profileSetNames == null) {
        //not a problem that this assumes local profile sets, lazy init anyway.
        buildProfileSetNames(null);
      }

      return profileSetNames;

    }

    protected List<String> getProfileSetNames(SourceModelManager sourceModelManager) {
      if (profileSetNames == null) {
        buildProfileSetNames(sourceModelManager);
      }

      return profileSetNames;

    }

    /**
     * Get map from profile set names -> list of profile set entries
     * required by the model.  If profile set is in runtimeProfileSetNames
     * then there is no list for that profile set.
     */
    public MapOfLists getProfileSetEntries() {
      if (profileSetNames == null) {
        buildProfileSetNames(null);
      }
      return profileSetEntries;
    }

    public List<String> getRuntimeProfileSetNames() {
      if (profileSetNames == null) {
        buildProfileSetNames(null);
      }
      return runtimeProfileSetNames;
    }

    /**
     * Clear the profileSetNames list, so it will be recalculated on next call to
     * getProfileSetNames.
     */
    public void clearProfileSetNames() {
      profileSetNames = null;
    }

    /**
     * Get an interator of BuilderCalls in this model.
     */
    public Iterator<BuilderCall> getBuilderCalls() {
        return getBuilderCallList().iterator();
    }

    public List<BuilderCall> getBuilderCallList() {
        if ( builderCalls == null ) {
            builderCalls = new ArrayList<BuilderCall>();
            IXml xbc = xModel.findElement(Names.BUILDERCALLLIST);
            for(    xbc = xbc.getFirstChildElement();
                    xbc != null;
                    xbc = xbc.getNextSiblingElement()) {
                BuilderCall bc = new XmlBuilderCall(xbc);
                builderCalls.add(bc);

                // Let's see if this id is higher than the highestUniqueID
                String id = bc.getBuilderCallID();
                if ( id.startsWith(Names.IDPREFIX) ) {
                  id = id.substring(Names.IDPREFIX.length());
                    int val = Integer.parseInt(id);
                    if ( val > highestUniqueID ) {
                        highestUniqueID = val;
                    }
                }
            }
        }

        return builderCalls;
    }


    /**
     * The new call gets a fresh ID but is not added to this model's list.
     */
    public BuilderCall createBuilderCall(BuilderDef builderDef) {
        String id = getUniqueBuilderCallID();
        return new XmlBuilderCall(builderDef, id);
    }

    /**
     * Each call consumes a number even if the ID is never used. For example, with highestUniqueID
     * at 12 this returns "bc13".
     */
    public String getUniqueBuilderCallID() {
        highestUniqueID++;
        return StringUtil.strcat(Names.IDPREFIX, Integer.toString(highestUniqueID));
    }

    public String getReadableName() {
        // Remove the folder(s)
        String id = getModelID();
        // "folder/sub/oc" gives "oc". With no slash, lastIndexOf returns -1 and the whole ID is
        // returned.
        int pos = id.lastIndexOf('/');
        return id.substring(pos+1);
    }

    public String getName() {
        return getReadableName();
    }


    public String getModelID() {
        return modelID;
    }


    public String getDescription() {
        String retval =  properties.getText(Names.DESCRIPTION);
        return (retval != null) ? retval : "" ;
    }

    public void setDescription(String description) {
        properties.setText( Names.DESCRIPTION, description );
    }

    public String getVersion() {
        String retval =  properties.getText(Names.VERSION);
        return (retval != null) ? retval : defaultVersion;
    }

    public void setVersion(String version) {
        properties.setText( Names.VERSION, version );
    }
    public String getRequiredFactoryVersion() {
        String retval = properties.getText(Names.REQVERSION);
        return (retval != null) ? retval : defaultRequiredVersion;
    }

    public void setRequiredFactoryVersion(String requiredFactoryVersion) {
        properties.setText( Names.REQVERSION, requiredFactoryVersion );
    }

    public boolean getEnableGenerationCaching() {
        return getBoolean(Names.GENCACHE, defaultEnableGenerationCaching);
    }

    public void setEnableGenerationCaching(boolean enabled) {
        setBoolean(Names.GENCACHE, enabled);
    }

    /* if the property is missing or unreadable, returns defaultIsContained
     */
    public boolean isContained()  {
        // The value is read from the properties once and then cached. setIsContained updates both
        // the cache and the XML.
        if ( isContained == null ) {
            isContained = new Boolean(getBoolean(Names.CONTAINED, defaultIsContained));
        }
        return isContained;
        
    }

      /* Set whether this model is contained
     */
    public void setIsContained(boolean contained) {
        isContained = contained;
        setBoolean(Names.CONTAINED, contained);
      }

    /**
     * The stored EnableFailover value is never read; this always returns true.
     */
    public boolean getEnableFailover() {
        return defaultEnableFailover;
    }

      /* Failover is always stored as enabled; the argument is ignored
     */
    public void setEnableFailover(boolean enabled) {
        setBoolean(Names.ENABLEFAILOVER, defaultEnableFailover);
      }

    // To support the implementation

    public IXml getXml() {
        // Edge condition
        if ( builderCalls != null ) {
            IXml xBCalls = xModel.findElement(Names.BUILDERCALLLIST);

                // empty the list
                xBCalls.removeChildren();

                // Add each of the calls
                Iterator<BuilderCall> iter = builderCalls.iterator();
                while (iter.hasNext() ) {
                    BuilderCallInternal bc = (BuilderCallInternal) iter.next();
                    IXml xBC = bc.getXml();
                    if ( xBC != null ) {
                        xBCalls.addChildElement(xBC);
                    }
                }
        }

        // Domains
        if ( domains != null ) {
            IXml xDomains = properties.findElement(Names.DOMAINS);
            if ( xDomains == null ) {
                xDomains = properties.addChildElement(Names.DOMAINS);
            }
            stringListToXML(domains, xDomains, Names.DOMAIN);
        }

        // Roles
        if ( roles != null ) {
            IXml xRoles  = properties.findElement(Names.ROLES);
            if ( xRoles == null ) {
                xRoles = properties.addChildElement(Names.ROLES);
            }
            stringListToXML(roles, xRoles, Names.ROLE);

        }

        return xModel;
    }

    public void addDependency(String type, String id) {
        // TBD - look for duplicates!!!

        // If type and id are both null, remove all dependencies
        if ( ( type == null ) && ( id == null ) ) {
            xDependencies.removeChildren();
        }
        else {
            IXml dep = xDependencies.addChildWithText(Names.DEPENDENCY, id);
            dep.setAttribute(Names.DEP_TYPE, type);
        }
    }


    public Set<Dependency> getDependencies() {
        // A new set is built from the XML on every call.
        Set<Dependency> set = new HashSet<Dependency>();

        IXml depNode = xDependencies.getFirstChildElement();
        while ( depNode != null ) {
            String type = depNode.getAttribute(Names.DEP_TYPE);
            String id = depNode.getText();

            set.add(new SimpleDependency(type, id));

            depNode = depNode.getNextSiblingElement();
        }

        return set;
    }


    public void addExternalModelProperty(String propertyName, String propertyValue) {

        // Remove all?
        if ( propertyName == null ) {
            xExternalProperties.removeChildren();
        }

        // Add or modify an external property
        else {
            // We can't accept a null
            if ( propertyValue == null ) {
                propertyValue = "";
            }

            // Poor performance alert!!!
            String search = StringUtil.strcat(Names.EXTPROP_SEACHBASE, propertyName, "]");
            IXml prop = xExternalProperties.findElement(search);
            if ( prop != null ) {
                prop.setText(propertyValue);
            }
            else {
                prop = xExternalProperties.addChildWithText(Names.EXTERNALPROPERTY, propertyValue);
                prop.setAttribute(Names.ID, propertyName);
            }
        }
    }


    public void retrieveExternalModelProperties( ModelProcessor.QuadrupleGenerator generator, SourceModelManager sourceModelManager ) {
        // External properties
        IXml node = xExternalProperties.getFirstChildElement();
        while ( node != null ) {
            String pName = node.getAttribute(Names.ID);
            // Properties without a name are skipped.
            if ( (pName != null) && (pName.length() != 0)) {
                String pVal = node.getText();
                // Empty text is passed on as null, which reverses addExternalModelProperty storing
                // null as "".
                if ( (pVal != null) && (pVal.length() == 0) ) {
                    pVal = null;
                }

                generator.add(pName, pVal);
            }

            node = node.getNextSiblingElement();
        }

        //add profile set names to quadruple

          Iterator<String> iter = getProfileSetNames(sourceModelManager).iterator();
          while (iter.hasNext()) {
            String profileName = iter.next();
            generator.add("depends.profile", profileName);
      }

          // Dependencies
          Iterator<Dependency> depIter = getDependencies().iterator();
          while (depIter.hasNext()){
            Dependency dep = depIter.next();
            String id = dep.getID();
            String type = dep.getType();

            // Only the type "Class" gets its own key. Every other type, including null, is
            // reported under "depends.".
            if ("Class".equals(type))
            {
              generator.add("depends.Class", id);
            }
            else { // "File" included
              // TBD: allow other types as required
              generator.add("depends.", id);
            }
          }

    }

    // Object

    public Object clone() {
        IXml cloneXml = getXml().cloneElement();
        return new XmlSourceModel(cloneXml);
    }


    // Tools

    public List<String> getDomains() {
        if (domains == null) {
            domains = createStringList(properties.findElement(Names.DOMAINS));
        }

        return domains;
    }

    public List<String> getRoles() {
        if (roles == null) {
            roles = createStringList(properties.findElement(Names.ROLES));
        }

        return roles;
    }

    public ProfileRemapper getProfileRemapper() {
        return new XmlProfileRemapper(this);
    }

    //only lists of one level are allowed
    private List<String> createStringList(IXml parent) {
          List<String> result = new ArrayList<String>();

          // Cover the empty case.
          if (parent != null) {

              // Add the text of each child
              IXml node = parent.getFirstChildElement();
              while ( node != null ) {
                  String text = node.getText();
                  if ( (text != null) && (text.length() != 0) ) {
                    result.add(text);
                  }

                  node = node.getNextSiblingElement();
              }
          }

          return result;
    }


    private void stringListToXML(List<String> list, IXml parent, String tagName) {

        // Clear out all children
        parent.removeChildren();

        // Fill the list with the new children
        Iterator<String> iter = list.iterator();
        while (iter.hasNext()) {
          String item = iter.next();
          if ((item != null) && item.length() != 0) {
            parent.addChildWithText(tagName, item);
          }
        }
    }


    protected boolean getBoolean(String tagName, boolean defaultValue) {
        String text = properties.getText(tagName);

        if ( (text == null) || (text.length() == 0) ) {
            return defaultValue;
        }

        // The match ignores case, so "TRUE" gives true. Any other text, such as "yes", falls back
        // to defaultValue.
        if ( text.equalsIgnoreCase("true") ) {
            return true;
        }
        if ( text.equalsIgnoreCase("false") ) {
            return false;
        }
        return defaultValue;
    }

    private void setBoolean(String tagName, boolean value) {
        String val = (value) ? "true" : "false";
        properties.setText(tagName, val);
    }


    /**
     * Double-checked with the unsynchronized getters, which only test profileSetNames. Results go
     * into locals, and profileSetNames is assigned last, so a non-null value means
     * profileSetEntries is already set. runtimeProfileSetNames is the exception: it is replaced at
     * the start and filled in place.
     */
    private synchronized void buildProfileSetNames(SourceModelManager sourceModelManager) {

      if (profileSetNames != null) return; //we're ok

      List<String> localProfileSetNames = new ArrayList<String>();
      MapOfLists localProfileSetEntries = new MapOfLists();
      runtimeProfileSetNames = new ArrayList<String>();
      Iterator<BuilderCall> builderCalls = getBuilderCalls();

      Map<String, ProfileSet> profileSets = new HashMap<String, ProfileSet>();

      while (builderCalls.hasNext()) {

        XmlBuilderCall bc = (XmlBuilderCall) builderCalls.next();
        boolean process = bc.isProfiled();
        IXml inputsXml = null;

        // A profiled call that is disabled is scanned only when its BuilderCallEnabled input is
        // itself profiled. Otherwise it adds no profile sets.
        if (process && !bc.isEnabled()) {
          // check whether the conditional enabling is based on profiles
          // only if it is, is profile entry referenced directly or indirectly
          // note that we don't actually need to evaluate the whole expression
          // if any profile entry is referenced (even if the entry is runtime one)
          // - what is the point of using runtime profile if it can not be used to govern the whole
          //   conditional expression evaluation outcome
          // this may be incorrect if the conditional expression involves calculated node input
          // not based on profile - ignore that for now.
          inputsXml = bc.getXml().findElement("Inputs");
          IXml enableInput = inputsXml.findElement("Inputs/Input[@name=BuilderCallEnabled]");

          String profile = enableInput.getAttribute("profile");
          if (profile == null || profile.length() == 0) {
            process = false;
          }
        }

        if (process) {
            if (inputsXml == null) {
              inputsXml = bc.getXml().findElement("Inputs");
            }

            if (inputsXml != null) {
              // Walk the inputs
              XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
              IXml node = tw.getCurrent();

              while (node != null) {
                String profileEntry = XmlBuilderCall.getProfileEntryForNode(node);
                if ((profileEntry != null) && (profileEntry.length() > 0)) {
                  // Entries take the form "set:entry", so "ps1:color" gives set ps1 and entry
                  // color. Text without a colon is ignored.
                  int index = profileEntry.indexOf(':');

                  if (index != -1) {
                    String profileSetName = profileEntry.substring(0, index);

                    String entryName = profileEntry.substring(index+1);

                    if (!localProfileSetNames.contains(profileSetName)) {
                      localProfileSetNames.add(profileSetName);
                    }
                    // If inside a profile set entry is not runtime,
                    // and the whole profile set is NOT runtime,
                    if (!isRuntimeEntry(profileSetName, entryName, profileSets)) {
                      if (!localProfileSetEntries.contains(profileSetName, entryName)) {
                          localProfileSetEntries.put(profileSetName, entryName);
                      }
                      runtimeProfileSetNames.remove(profileSetName);
                    } else {
                      if (!localProfileSetEntries.contains(profileSetName)
                          && !runtimeProfileSetNames.contains(profileSetName)) {
                        // The whole profile set is runtime.
                        runtimeProfileSetNames.add(profileSetName);
                      }
                    }
                  }
                }

                String profileContributor = node.getAttribute("profile_contributor");
                // The contributor model adds only its profile set names, not its entries, and it
                // does not affect runtimeProfileSetNames. Any failure to load it is rethrown
                // unchecked as WrappedException.
                if (!StringUtil.isEmpty(profileContributor)) {
                  //contributor can specify a profile set+ or profile set that is not accessible directly within this bc
                  //eg inherited objects of types qualifying as contributors
                  //they are registered as contributorProfiles, so for each one of those.
                  try {
                    // Fall back to the global manager when none was passed in
                    if (sourceModelManager == null) {
                      sourceModelManager = SourceModelManager.getManager();
                    }
                    SourceModel sourceModel = sourceModelManager.load(profileContributor);
                    if (sourceModel != null) {
                      List<String> contributedProfileSets = sourceModel.getProfileSetNames();
                      Iterator<String> psetIterator = contributedProfileSets.iterator();
                      while (psetIterator.hasNext()) {
                        String psetName = psetIterator.next();
                        if (!localProfileSetNames.contains(psetName)) {
                          localProfileSetNames.add(psetName);
                        }
                      }
                    }
                  }
                  catch (Exception badContributor) {
                    throw new WrappedException(badContributor);
                  }
                }

                // Next!
                node = tw.getNext();
              }
            } //if (inputsXml != null)
        }

      } //while builderCalls

      profileSetEntries = localProfileSetEntries;
      profileSetNames = localProfileSetNames;
    }

    private static boolean isRuntimeEntry(String profileSetName, String entryName,
        Map<String, ProfileSet> profileSets) {

      boolean isRuntime = false;

      try {

        // ProfileSet lookups are cached in the caller's map for the length of one build. This way
        // each set is loaded at most once per build.
        ProfileSet profileSet = profileSets.get(profileSetName);

        if (profileSet == null) {
          ProfileSetStorageManager profileSetStorageManager = new ProfileSetStorageManager();
          profileSet = profileSetStorageManager.getProfileSet(profileSetName, Profile.emptyIterator);
          if (profileSet != null) {
            profileSets.put(profileSetName, profileSet);
          }
        }

        // A set or entry that cannot be found counts as not runtime. Its entries are therefore
        // recorded in profileSetEntries.
        if (profileSet != null) {
          ProfileDef profileDef = profileSet.getProfileDef();
          ProfileDefEntry entry = profileDef.getEntry(entryName);
          //following check for 'entry != null' is invalid:
          //      - the fact that entry does not exist in profile set, does not mean that
          //        it can't be resolved at runtime (eg indirectly reference another entry)
          //      need inside knowledge to decide whether entry is runtime or not,
          //      but this code is not the one that can decide that, not should raise an error
          //      in order to correct inconsistent profile entry usage.
          if (entry != null) {
            isRuntime = entry.isRuntime();
          }
        }

      } catch (ProfileException ex) {
        throw new WrappedException(ex);
      }

      return isRuntime;
    }

    private static void showInfo() {
        System.out.println("usage: XmlSourceModel [-D] [-oPageToOutput] <modelId> [profileset]*\n     -D means DesignTime and must be the first argument.");
        System.out.println("eg(1): XmlSourceModel test\\unittests\\Beancrud\\oc");
        System.out.println("eg(2): XmlSourceModel -D -opage1 test\\unittests\\Beancrud\\oc profileTestps!profile1");
        System.out.println("eg(3): XmlSourceModel factory\\portletbase\\Beancrud profileportletbase.beancurds!default");
    }

    public static interface Names {
      String ID                     = "id";
      /**
       * Generated builder call IDs are this prefix followed by a decimal number, such as bc7.
       */
      String IDPREFIX               = "bc";
      String MODEL                  = "Model";
        // Child Elements of <Model/>
      String BUILDERCALLLIST        = "BuilderCallList";
      String PROPERTIES             = "Properties";
      String DESCRIPTION            = "Description";
      String DOMAINS                = "Domains";
      String DOMAIN                 = "Domain";
    String GENCACHE               = "EnableGenerationCaching";
    String ENABLEFAILOVER         = "EnableFailover";
    String REQVERSION             = "RequiredFactoryVersion";
      String ROLES                  = "Roles";
      String ROLE                   = "Role";
      String VERSION                = "Version";
    String CONTAINED              = "Contained";

    String DEPENDENCIES     = "Dependencies";
    String DEPENDENCY       = "Dependency";

    
    String EXTERNALPROPERTIES      = "ExternalProperties";
    String EXTERNALPROPERTY       = "ExternalProperty";
    String DEP_TYPE             = "type";
    String EXTPROP_SEACHBASE      = EXTERNALPROPERTIES + "/" + EXTERNALPROPERTY + "[@id=";
    }



}
