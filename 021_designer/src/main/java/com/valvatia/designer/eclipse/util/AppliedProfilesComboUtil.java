/*
 * Keeps named profile combinations for one model, where each combination maps profile-set names to
 * profile names. They are stored in an XML file under the plugin's state location, named after the
 * model ID. The constructor loads that file into an in-memory map when given a model context. The
 * lookup and edit methods work only on that map, and nothing reaches disk until save rewrites the
 * whole file from it.
 */
package com.valvatia.designer.eclipse.util;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

public class AppliedProfilesComboUtil {
  /**
   * Maps each combination name to a HashMap of profile-set name to profile name. It stays null
   * when constructed without a model context.
   */
  private HashMap modelCombinations = null;
  private ModelContext modelContext = null;
  private static final String SAVED_COMBO_FOLDER =
    Messages.getString("AppliedProfilesComboUtilAppliedProfilesCombinations");

  public AppliedProfilesComboUtil(ModelContext modelContext) {
    this.modelContext = modelContext;
    if (modelContext != null)
      modelCombinations = getCombosForModel(modelContext.getModelID());
  }

  public HashMap getModelCombinations() {
    return modelCombinations;
  }

  /**
   * Returns an empty map when the model ID is null, when the file is absent, or when it cannot be
   * opened or parsed. Read failures are swallowed here, unlike write failures in save.
   */
  private HashMap getCombosForModel(String modelID) {
    HashMap combos = new HashMap();

    if (modelID != null) {
      File bpdFile = new File(getCombinationsFileName());
      if (bpdFile.exists()) {
        Reader reader = null;
        try {
          reader = new FileReader(bpdFile);
        } catch (FileNotFoundException ffe) {
        } // this will never happen

        if (reader == null)
          return combos;

        IXml combinations = null;

        try {
          try {
            combinations = XmlUtil.parseXml(reader);
          } finally {
            reader.close();
          }
        } catch (IOException ioe) {
        }

        if (combinations == null)
          return combos;

        // Each child element is one combination and its children are profile-set entries, matching
        // the layout save writes. A repeated combination name replaces the earlier one.
        Iterator comboIter = combinations.getChildren().iterator();
        while (comboIter.hasNext()) {
          IXml combination = (IXml) comboIter.next();
          String comboName = combination.getAttribute("name");
          HashMap profileMappings = new HashMap();
          combos.put(comboName, profileMappings);

          Iterator psIter = combination.getChildren().iterator();
          while (psIter.hasNext()) {
            IXml curProfileMapping = (IXml) psIter.next();
            profileMappings.put(
              curProfileMapping.getAttribute("name"),
              curProfileMapping.getAttribute("profile"));
          }
        }
      }
    }
    return combos;
  }

  private String getCombinationsFileName() {
    IPath pluginStateLocation = DesignerUIPlugin.getDefault().getStateLocation();
    String modelID = modelContext.getModelID();
    // Slashes are replaced so a hierarchical ID stays a single file name; for example, a/b becomes
    // a_b.xml.
    modelID = modelID.replace('/', '_');
    return pluginStateLocation.toOSString()
      + "/"
      + SAVED_COMBO_FOLDER
      + "/"
      + modelID
      + ".xml";
  }

  private void createComboFolder() {
    IPath pluginStateLocation = DesignerUIPlugin.getDefault().getStateLocation();
    File comboFolder =
      new File(pluginStateLocation.toOSString() + "/" + SAVED_COMBO_FOLDER);
    // mkdir makes only this one level, directly beneath the plugin state location.
    if (!comboFolder.exists())
      comboFolder.mkdir();
  }

  public Iterator getCombinationNames() {
    if (modelCombinations != null)
      return modelCombinations.keySet().iterator();
    else
      return null;
  }

  /**
   * Rebuilds the whole document from memory and overwrites the file, so combinations removed in
   * memory also disappear from disk. Write errors go to DesignerContext's handler.
   */
  public void save() {
    String comboName;
    HashMap comboMap;
    String curProfileSetName, curProfileName;
    Iterator i, j;
    IXml comboNode, curPSNode, prefs;

    createComboFolder();

    prefs = XmlUtil.create("SavedCombinations");
    i = modelCombinations.keySet().iterator();

    while (i.hasNext()) {
      comboName = (String) i.next();
      comboNode = prefs.addChildElement("Combination");
      comboNode.setAttribute("name", comboName);
      comboMap = (HashMap) modelCombinations.get(comboName);
      j = comboMap.keySet().iterator();
      while (j.hasNext()) {
        curProfileSetName = (String) j.next();
        curProfileName = (String) comboMap.get(curProfileSetName);
        curPSNode = comboNode.addChildElement("ProfileSet");
        curPSNode.setAttribute("name", curProfileSetName);
        curPSNode.setAttribute("profile", curProfileName);
      }
    }

    // The folder and document are built even without a model context, but the file is written only
    // when there is one, since its name comes from the model ID.
    if (modelContext != null) {
      try {
        FileWriter writer = new FileWriter(getCombinationsFileName());
        try {
          XmlUtil.writeXml(prefs, writer);
        } finally {
          writer.close();
        }
      } catch (IOException ioe) {
        DesignerContext.getInstance().handleException(
          Messages.getString("AppliedProfilesComboUtilUnable_to_write"),
          ioe);
      }
    }
  }

  /**
   * Scans the keys for an equal name and returns the stored map itself, so edits to it change the
   * in-memory combination. An unknown name gets a fresh empty map that is not kept anywhere.
   */
  public HashMap getCombination(String comboName) {
    Iterator comboIter;
    String name;

    if (modelCombinations != null) {
      comboIter = modelCombinations.keySet().iterator();
      while (comboIter.hasNext()) {
        name = (String) comboIter.next();
        if (name.equals(comboName))
          return (HashMap) modelCombinations.get(comboName);
      }
    }
    return new HashMap();
  }

  public boolean doesCombinationExist(String comboName) {
    if (modelCombinations != null)
      return modelCombinations.containsKey(comboName);
    else
      return false;
  }

  /**
   * Creates the map if needed and replaces any combination of the same name. The change reaches
   * the file only after save.
   */
  public void setCombination(String comboName, HashMap comboMap) {
    if (modelCombinations == null)
      modelCombinations = new HashMap();
    modelCombinations.put(comboName, comboMap);
  }

  public void removeCombination(String comboName) {
    if (modelCombinations != null)
      modelCombinations.remove(comboName);
  }

}
