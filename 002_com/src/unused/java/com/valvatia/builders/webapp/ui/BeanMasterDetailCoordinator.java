/*
 * Drives the input panel of a master/detail bean page builder: it shows or hides groups of input
 * definitions according to the current boolean and choice inputs, and fills the view-link field's
 * choice list from the getters of the chosen bean class. initializeInputs applies every rule once
 * from the current values, processInputChange reapplies only the rule tied to the input that
 * changed, and terminate copies the master class name into the detail class name when the detail
 * does not differ. All working state lives in the inherited context's input definitions; the only
 * other state is the static cache of Class references used by isSimpleType.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.lang.reflect.Method;
import java.util.Vector;

public class BeanMasterDetailCoordinator extends WebAppBaseCoordinator {

/**
 * Each flag is parsed with new Boolean(String), which gives true only for "true" in any letter
 * case, so a null or any other value hides the group. The result is always null.
 */
public String initializeInputs(boolean isNewBuilderCall) {

    setMainPageSourceVisibility();

        // For example "TRUE" parses to true, while "yes" or a null value parse to false.
        boolean doPaging = new Boolean(
            context.findInputDefinition("DoDataPaging").getString()
            ).booleanValue();
        setPagingVisibility(doPaging);

        boolean doEdit = new Boolean(
            context.findInputDefinition("AllowEdit").getString()
            ).booleanValue();
        setEditVisibility(doEdit);

        boolean doCreate = new Boolean(
            context.findInputDefinition("AllowCreate").getString()
            ).booleanValue();
        setCreateVisibility(doCreate);

        boolean doView = new Boolean(
            context.findInputDefinition("AllowView").getString()
            ).booleanValue();
        setViewVisibility(doView);

        setLinkCols();

        boolean doDelete = new Boolean(
            context.findInputDefinition("AllowDelete").getString()
            ).booleanValue();
        setDeleteVisibility(doDelete);

    return null;
}

/**
 * Uses the same string parsing as the flags above, so a missing or non-"true" value counts as not
 * different.
 */
private boolean detailIsDifferent(){
      DynamicBuilderInputDefinition def =
      context.findInputDefinition("DetailDiffers");
      return (new Boolean(def.getString())).booleanValue();
 }

  /**
   * Returns true when the changed input is one this coordinator handles and false otherwise.
   * Matching uses reference equality, so changed must be the same object the context returns for
   * that name. Any exception is passed to context.setError as text, and the method then returns
   * false.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // if it is the classname def
    try{
      // A new master class changes the available getter columns, so the view-link choice list is
      // rebuilt.
      if (changed == context.findInputDefinition("Classname")){
        setLinkCols();
        return true;
      }
      else
        if (changed == context.findInputDefinition("DetailDiffers")){
          setViewDetailInputs((new Boolean(changed.getString())).booleanValue());
          return true;
        }
      else
        if (changed == context.findInputDefinition("DoDataPaging")){
          setPagingVisibility((new Boolean(changed.getString())).booleanValue());
          return true;
         }
      else
        if (changed == context.findInputDefinition("AllowCreate")){
          setCreateVisibility((new Boolean(changed.getString())).booleanValue());
          return true;
         }
      else
        if (changed == context.findInputDefinition("AllowEdit")){
          // Re-reading AllowEdit through the context gives the same object as changed, because
          // this branch matched by identity.
          boolean doEdit = new Boolean(
            context.findInputDefinition("AllowEdit").getString()
            ).booleanValue();
          setEditVisibility(doEdit);
          return true;
         }
      else
        if (changed == context.findInputDefinition("AllowView")){
          setViewVisibility((new Boolean(changed.getString())).booleanValue());
          return true;
         }
      else
        if (changed == context.findInputDefinition("AllowDelete")){
          setDeleteVisibility((new Boolean(changed.getString())).booleanValue());
          return true;
         }
      else
        if (changed == context.findInputDefinition("MainPageSource")){
          setMainPageSourceVisibility();
          return true;
         }
      else
        if (changed == context.findInputDefinition("ViewPageSource")){
          // Passing true shows the source choice and toggles its imported URL / existing pagename
          // pair to match the new value; AllowView is not consulted.
          setViewPageSourceVisibility(true);
          return true;
         }
      else
        if (changed == context.findInputDefinition("EditPageSource")){
          setEditPageSourceVisibility(true);
          return true;
         }
       else
        if (changed == context.findInputDefinition("CreatePageSource")){
          setCreatePageSourceVisibility(true);
          return true;
          }
       else
        if (changed == context.findInputDefinition("UseLinksNotButtons")){
          // EditFormName and CreateFormName depend on usingLinks, so both groups are reapplied
          // from their current Allow flags.
          boolean doEdit = new Boolean(
              context.findInputDefinition("AllowEdit").getString()
              ).booleanValue();
          setEditVisibility(doEdit);
          boolean doCreate = new Boolean(
              context.findInputDefinition("AllowCreate").getString()
              ).booleanValue();
          setCreateVisibility(doCreate);
        return true;
          }
    }
   catch(Exception e){
    context.setError(e.toString());
   }
      return false;
}

/**
 * Runs the same copy as setViewDetailInputs(false), so DetailClassName holds the master class even
 * if DetailDiffers was never changed. It reads the flag with getBoolean rather than string
 * parsing.
 */
public void terminate() {
  DynamicBuilderInputDefinition def = context.findInputDefinition("DetailDiffers");
  if(!def.getBoolean()){
    // the detail uses the same class as the master
    String masterClassname = context.findInputDefinition("Classname").getString();
    context.findInputDefinition("DetailClassName").setString(masterClassname);
  }
}

/**
 * Util methods to set visibility of a single def
 */
private void setMainPageSourceVisibility(){
  DynamicBuilderInputDefinition def = null;
  def = context.findInputDefinition("MainPageSource");
    // Only the exact value "existing" selects the existing-pagename input; any other value,
    // including null, shows the imported URL input instead.
    if(def.getString() != null && def.getString().equals("existing")){
        setVisibility("CollectionImportedPageURL", false);
        setVisibility("CollectionExistingPagename", true);
    }else{
        setVisibility("CollectionImportedPageURL", true);
        setVisibility("CollectionExistingPagename", false);
    }
}


/**
 * The definition is used without a null check, so every name passed here must exist in the
 * context.
 */
private void setVisibility(String name, boolean vis){
  DynamicBuilderInputDefinition def = null;
  def = context.findInputDefinition(name);
  def.setVisible(vis);
}

/**
 * Hides or shows the inputs that describe a separate detail bean: the fetch method and its class
 * name.
 */
private void setViewDetailVisibility(boolean vis){
  setVisibility("fetchMethod", vis);
  setVisibility("DetailClassName", vis);
}

/**
 * Util methods to set visibility of a group of defs
 */

private void setCreateVisibility(boolean vis){
  setVisibility("CreatePageImportedPageURL", vis);
  setVisibility("CreateExistingPagename", vis);
  setVisibility("CreateDisplayLocation", vis);
  setVisibility("instantiateMethodName", vis);
  setVisibility("preApplyMethodNameCreate", vis);
  setVisibility("postApplyMethodNameCreate", vis);
  setVisibility("SaveForCreateErrorAction", vis);
  setVisibility("ActionAfterSaveForCreate", vis);
  setVisibility("CreateBeanValidation", vis);
  // The form name is shown only when create is enabled and the button style is "links".
  setVisibility("CreateFormName", (vis && usingLinks()));
  // Runs last so the imported/existing pair, just set to vis above, is narrowed to one of the two
  // by the current source choice.
  setCreatePageSourceVisibility(vis);
}

private void setCreatePageSourceVisibility(boolean vis){
  setVisibility("CreatePageSource", vis);
  // With the group hidden, both page inputs are hidden whatever the source choice is.
  if(!vis) {
    setVisibility("CreatePageImportedPageURL", false);
    setVisibility("CreateExistingPagename", false);
  }else{
     DynamicBuilderInputDefinition def = null;
    def = context.findInputDefinition("CreatePageSource");
    if(def.getString() != null && def.getString().equals("existing")){
        setVisibility("CreatePageImportedPageURL", false);
        setVisibility("CreateExistingPagename", true);
    }else{
        setVisibility("CreatePageImportedPageURL", true);
        setVisibility("CreateExistingPagename", false);
    }
  }
}

private void setViewVisibility(boolean vis){
  setVisibility("ViewLinkField", vis);
  setVisibility("ViewImportedPageURL", vis);
  setVisibility("ViewExistingPagename", vis);
  setVisibility("ViewDisplayLocation", vis);
  // DetailDiffers follows the view flag; the detail inputs show only when view is on and
  // DetailDiffers is true, otherwise they are hidden and DetailClassName is reset to the master
  // class.
  setVisibility("DetailDiffers", vis);
  if(vis && detailIsDifferent())setViewDetailInputs(true);
     else setViewDetailInputs(false);
  // Narrows the view page pair set above to the one matching ViewPageSource.
  setViewPageSourceVisibility(vis);

}

private void setViewPageSourceVisibility(boolean vis){
  setVisibility("ViewPageSource", vis);
  if(!vis) {
    setVisibility("ViewImportedPageURL", false);
    setVisibility("ViewExistingPagename", false);
  }else{
     DynamicBuilderInputDefinition def = null;
     def = context.findInputDefinition("ViewPageSource");
    if(def.getString() != null && def.getString().equals("existing")){
        setVisibility("ViewImportedPageURL", false);
        setVisibility("ViewExistingPagename", true);
    }else{
        setVisibility("ViewImportedPageURL", true);
        setVisibility("ViewExistingPagename", false);
    }
  }
}

private void setDeleteVisibility(boolean vis){

  setVisibility("DeleteMethod", vis);
  setVisibility("DeleteErrorAction", vis);
  setVisibility("AllowDeleteFromTable", vis);
  setVisibility("ActionAfterDelete", vis);
  setVisibility("DoDeleteConfirm", vis);
}

private void setEditVisibility(boolean vis){

  setVisibility("EditImportedPageURL", vis);
  setVisibility("EditExistingPagename", vis);
  setVisibility("EditDisplayLocation", vis);
  setVisibility("preApplyMethodName", vis);
  setVisibility("postApplyMethodName", vis);
  setVisibility("ActionAfterSaveFromEdit", vis);
  setVisibility("SaveErrorAction", vis);
  setVisibility("AllowEditFromTable", vis);
  setVisibility("BeanValidation", vis);
  setVisibility("EditFormName", (vis && usingLinks()));
  // Runs last so the edit page pair set above is narrowed by EditPageSource.
  setEditPageSourceVisibility(vis);
}

private void setEditPageSourceVisibility(boolean vis){
  setVisibility("EditPageSource", vis);
  if(!vis) {
    setVisibility("EditImportedPageURL", false);
    setVisibility("EditExistingPagename", false);
  }
  else {
     DynamicBuilderInputDefinition def = null;
    def = context.findInputDefinition("EditPageSource");
    if(def.getString() != null && def.getString().equals("existing")){
        setVisibility("EditImportedPageURL", false);
        setVisibility("EditExistingPagename", true);
    }else{
        setVisibility("EditImportedPageURL", true);
        setVisibility("EditExistingPagename", false);
    }
  }
}

private void setPagingVisibility(boolean doPaging){
    setVisibility("RowsPerPage", doPaging);
    setVisibility("PagingButtonsTag", doPaging);
}

/**
 * When the detail is not different, DetailClassName is overwritten with the master Classname value
 * before the detail inputs are hidden.
 */
private void setViewDetailInputs(boolean detailIsDifferent){
  DynamicBuilderInputDefinition def = null;
  if(detailIsDifferent){
    setViewDetailVisibility(true);
  }else{
    def = context.findInputDefinition("Classname");
    String masterClassname = def.getString();
    def = context.findInputDefinition("DetailClassName");
    def.setString(masterClassname);
    setViewDetailVisibility(false);
  }
}

  /**
   * An empty, null or unknown choice falls back to the first column, or to "" when the class has no
   * matching getter.
   */
  private void setLinkCols(String classname, String currentChoice){
    DynamicBuilderInputDefinition def = null;
    def = context.findInputDefinition("ViewLinkField");
    // Unlike setLinkCols(), this overload treats a missing ViewLinkField as an error.
    if(def == null) throw new WrappedException(UIRes.res("BeanMasterDetailCoordinator.input_definition_for_ViewLinkField_NOT_FOUND_!_2"));

    Vector v = getColumns(classname);
    // The full column list becomes the choice list, while selectItem and the stored value receive
    // the single chosen column.
    def.setArgument("ListDataObject", v);
    // Example: columns [name, price] with current choice "size" fall back to "name"; with no
    // columns the choice becomes "".
    if(currentChoice == null || currentChoice.equals("") || !v.contains(currentChoice))
      currentChoice = v.isEmpty() ? "" : (String)v.elementAt(0);
    def.setArgument("selectItem", currentChoice);
    def.setString(currentChoice);
  }

  /**
   * True only when UseLinksNotButtons exists and its value is exactly "links"; a missing
   * definition or null value gives false.
   */
  private boolean usingLinks(){
     DynamicBuilderInputDefinition def = null;
     String style = null;
     def = context.findInputDefinition("UseLinksNotButtons");
     if(def != null){
        style = def.getString();
        if("links".equals(style)) return true;
     }
    return false;
  }

  /**
   * Leaves the choice list untouched when Classname is missing, null or empty; a missing
   * ViewLinkField only leaves the current choice null.
   */
  private void setLinkCols(){
    DynamicBuilderInputDefinition def = null;
    String classname = null;
    def = context.findInputDefinition("Classname");
    if(def != null) classname = def.getString();
    else return;
    def = null;
    String currentChoice = null;
    def = context.findInputDefinition("ViewLinkField");
    if(def != null) currentChoice = def.getString();
    if(classname == null || classname.equals("")) return;
    setLinkCols(classname, currentChoice);
  }

    /**
     * Any failure, including the loader returning null, is rethrown wrapped in WrappedException,
     * which processInputChange catches and reports through context.setError.
     */
    private Vector getColumns(String classname) {
        try {
          Class clazz = DynamicClassLoader.loadClass(classname);
          if (clazz == null) throw new ClassNotFoundException(classname);
          // getMethods returns public methods, inherited ones included, in no particular order, so
          // the list order and thus the default first column is not fixed.
          Method[] marray = clazz.getMethods();
          Vector v = new Vector();
          // collect the property names of all getters returning a simple type
          for (int j=0; j < marray.length;  j++) {
            String getterName = marray[j].getName();
            // getClass is skipped explicitly since every class inherits it from Object.
            if (getterName.startsWith("get") && !getterName.equals("getClass")) {
              if (!isSimpleType( marray[j].getReturnType())) continue;
              // The column name is the text after "get", passed through StringUtil.lcFirstChar.
              String colname = StringUtil.lcFirstChar(getterName.substring(3));
              v.add(colname);
            }
          }
          return v;
        } catch (Exception e) {
          throw new WrappedException(e);
        }
    }

    /**
     * Accepts String, the primitive and wrapper types for byte, char, boolean, double, float, int
     * and long, plus Object and java.util.Date. Each wrapper Class is looked up once and then
     * reused from the static fields below.
     */
    private boolean isSimpleType(Class c) {
        boolean isPrim = c == (stringClass==null? stringClass = classForName("java.lang.String"): stringClass)
        || c == (byteClass==null? byteClass = classForName("java.lang.Byte"):byteClass)
        || c == byte.class
        || c == (characterClass==null?characterClass = classForName("java.lang.Character"):characterClass)
        || c == char.class
        || c == (booleanClass==null?booleanClass = classForName("java.lang.Boolean"):booleanClass)
        || c == boolean.class
        || c == (doubleClass==null?doubleClass = classForName("java.lang.Double"):doubleClass)
        || c == double.class
        || c == (floatClass==null?floatClass = classForName("java.lang.Float"):floatClass)
        || c == float.class
        || c == (integerClass==null?integerClass = classForName("java.lang.Integer"):integerClass)
        || c == int.class
        || c == (longClass==null?longClass = classForName("java.lang.Long"):longClass)
        || c == long.class
    ;
        // Object and Date are checked only after the primitive and wrapper comparisons fail.
        if (!isPrim) {
            if (c == (objectClass==null?objectClass = classForName("java.lang.Object"):objectClass)) return true;
            if (c == (dateClass==null?dateClass = classForName("java.util.Date"):dateClass)) return true;
            return false;
            }
        return true;
    }
/**
 * Lazily filled cache for isSimpleType; the fields are not synchronized, so concurrent first calls
 * may each look a class up, but they store the same Class object.
 */
static Class stringClass, byteClass, characterClass, booleanClass, doubleClass,
    floatClass, integerClass, longClass, objectClass, dateClass;
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
     * lookup can sit inside expressions.
     */
    static Class classForName(String className) {
    try{ return Class.forName(className);
    } catch ( ClassNotFoundException e ) {throw new NoClassDefFoundError(e.getMessage());}
    }
}
