/*
 * Mutable holder for portlet settings. It keeps paired remapped and explicit profile-set
 * collections for three groups (unqualified, configure and edit-defaults), plus the help file
 * name, page and custom model names for edit, edit-defaults and configure, and a flag saying
 * whether configuration is required. Each getter returns its field as is, and each setter stores
 * the given reference. A collection passed in therefore stays shared with the caller, and later
 * changes to it show through the getter.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.profiles.ProfileSet;

import java.util.Collection;

public class PortletInfo
{
    /**
     * All six collections start null until set, so readers must handle null as well as empty.
     */
    private Collection<ProfileSet> _remappedProfileSets;
    private Collection<ProfileSet> _explicitProfileSets;
    private Collection<ProfileSet> _remappedConfigureProfileSets;
    private Collection<ProfileSet> _explicitConfigureProfileSets;
    private Collection<ProfileSet> _remappedEditDefaultsProfileSets;
    private Collection<ProfileSet> _explicitEditDefaultsProfileSets;
    
    /**
     * Starts null, like the page and model names below. No field here is checked or given a
     * default when set.
     */
    private String          _helpFileName;
    private String          _editPageName = null;
    private String          _customEditPageModel = null;
    private String          _editDefaultsPageName = null;
    private String          _customEditDefaultsPageModel = null;
    private String          _configurePageName = null;
    private String          _customConfigureModel = null;
    
    /**
     * False until setRequiresConfiguration is called; it is the only field with a non-null
     * default.
     */
    private boolean         _requiresConfiguration = false;
       
    public Collection<ProfileSet> getRemappedProfileSets() {
        return _remappedProfileSets;
    }
    /**
     * Stores the reference without copying; passing null clears the value.
     */
    public void setRemappedProfileSets(Collection<ProfileSet> remappedProfileSets) {
        _remappedProfileSets = remappedProfileSets;
    }
    public Collection<ProfileSet> getExplicitProfileSets() {
        return _explicitProfileSets;
    }
    public void setExplicitProfileSets(Collection<ProfileSet> explicitProfileSets) {
        _explicitProfileSets = explicitProfileSets;
    }
    public Collection<ProfileSet> getRemappedEditDefaultsProfileSets() {
        return _remappedEditDefaultsProfileSets;
    }
    /**
     * The setter parameters in these pairs reuse generic names, but each setter writes only its
     * own edit-defaults field.
     */
    public void setRemappedEditDefaultsProfileSets(Collection<ProfileSet> remappedProfileSets) {
        _remappedEditDefaultsProfileSets = remappedProfileSets;
    }
    public Collection<ProfileSet> getExplicitEditDefaultsProfileSets() {
        return _explicitEditDefaultsProfileSets;
    }
    public void setExplicitEditDefaultsProfileSets(Collection<ProfileSet> explicitProfileSets) {
        _explicitEditDefaultsProfileSets = explicitProfileSets;
    }
    public Collection<ProfileSet> getRemappedConfigureProfileSets() {
        return _remappedConfigureProfileSets;
    }
    public void setRemappedConfigureProfileSets(Collection<ProfileSet> remappedProfileSets) {
        _remappedConfigureProfileSets = remappedProfileSets;
    }
    public Collection<ProfileSet> getExplicitConfigureProfileSets() {
        return _explicitConfigureProfileSets;
    }
    public void setExplicitConfigureProfileSets(Collection<ProfileSet> explicitProfileSets) {
        _explicitConfigureProfileSets = explicitProfileSets;
    }
    public String getHelpFileName() {
        return _helpFileName;
    }
    public void setHelpFileName(String helpFileName) {
        _helpFileName = helpFileName;
    }
    public String getEditPageName() {
        return _editPageName;
    }
    public void setEditPageName(String editPageName) {
        _editPageName = editPageName;
    }
    public String getEditDefaultsPageName() {
        return _editDefaultsPageName;
    }
    public void setEditDefaultsPageName(String editDefaultsPageName) {
        _editDefaultsPageName = editDefaultsPageName;
    }
    public String getConfigurePageName() {
        return _configurePageName;
    }
    public void setConfigurePageName(String configurePageName) {
        _configurePageName = configurePageName;
    }
    public String getCustomEditPageModel() {
        return _customEditPageModel;
    }
    public void setCustomEditPageModel(String customEditPageModel) {
        _customEditPageModel = customEditPageModel;
    }
    public String getCustomEditDefaultsPageModel()
    {
        return _customEditDefaultsPageModel;
    }
    public void setCustomEditDefaultsPageModel(String customEditDefaultsPageModel)
    {
        _customEditDefaultsPageModel = customEditDefaultsPageModel;
    }
    /**
     * Reads and writes the field _customConfigureModel, whose name drops "Page" unlike the
     * accessor names.
     */
    public String getCustomConfigurePageModel() {
        return _customConfigureModel;
    }
    public void setCustomConfigurePageModel(String customConfigureModel) {
        _customConfigureModel = customConfigureModel;
    }
    public boolean getRequiresConfiguration() {
        return _requiresConfiguration;
    }
    /**
     * Plain assignment with no side effects; nothing here derives this flag from the configure
     * page settings.
     */
    public void setRequiresConfiguration(boolean requiresConfiguration) {
        _requiresConfiguration = requiresConfiguration;
    }
    
}
