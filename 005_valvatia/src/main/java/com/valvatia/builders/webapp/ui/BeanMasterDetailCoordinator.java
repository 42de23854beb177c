/*
 * Keeps the inputs of a bean master-detail builder shown or hidden to match the user's current
 * choices. initializeInputs reads the paging, edit, create, view and delete flags and the main
 * page source, then runs the matching visibility routine for each. processInputChange finds which
 * input changed by comparing it by reference with each context.findInputDefinition result, and
 * reruns only the routine for that input. Choosing a Classname loads that class reflectively and
 * fills the ViewLinkField drop-down with property names taken from its simple-typed getters. When
 * DetailDiffers is false, both setViewDetailInputs(false) and terminate copy the master Classname
 * into DetailClassName.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

/** UI co-ordinator for the BeanMasterDetail app generator */

public class BeanMasterDetailCoordinator extends WebAppBaseCoordinator
{

  public String initializeInputs(boolean fromConstructor)
  {
    setMainPageSourceVisibility();

    // new Boolean(String) yields true only for "true" in any letter case, so "TRUE" gives true
    // while "yes", an empty string or null all give false.
    boolean doPaging = (new Boolean(context.findInputDefinition("DoDataPaging").getString())).booleanValue();
    setPagingVisibility(doPaging);
    boolean doEdit = (new Boolean(context.findInputDefinition("AllowEdit").getString())).booleanValue();
    setEditVisibility(doEdit);
    boolean doCreate = (new Boolean(context.findInputDefinition("AllowCreate").getString())).booleanValue();
    setCreateVisibility(doCreate);
    boolean doView = (new Boolean(context.findInputDefinition("AllowView").getString())).booleanValue();
    setViewVisibility(doView);
    // Passing false keeps a stored ViewLinkField value even if the class has no such column; only
    // a blank choice is replaced with the first column.
    setLinkCols(false);
    boolean doDelete = (new Boolean(context.findInputDefinition("AllowDelete").getString())).booleanValue();
    setDeleteVisibility(doDelete);

    return null;
  }
//------------------------------------------------------------------------
//this method just returns the value of the DetailDiffers flag and in no other way modifies
//any BS object in the underlying webapp
//------------------------------------------------------------------------
  private boolean detailIsDifferent()
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition("DetailDiffers");
    return (new Boolean(def.getString())).booleanValue();
  }
  /**
   * Reference comparison assumes findInputDefinition returns the same object for a name on every
   * call. Returns true when the changed input has a handler, and false when it has none. If a
   * handler throws, the exception text is sent to context.setError and false is returned.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    try
    {
      if (changed == context.findInputDefinition("Classname"))
      {
        // A new class passes classChanged=true, so a link column the new class lacks is replaced
        // by its first column.
        setLinkCols(true);
        return true;
      }
      else if (changed == context.findInputDefinition("DetailDiffers"))
      {
        // True shows fetchMethod and DetailClassName; false hides them and overwrites
        // DetailClassName with the master Classname.
        setViewDetailInputs(new Boolean(changed.getString()).booleanValue());
        return true;
      }
      else if (changed == context.findInputDefinition("DoDataPaging"))
      {
        setPagingVisibility((new Boolean(changed.getString())).booleanValue());
        return true;
      }
      else if (changed == context.findInputDefinition("AllowCreate"))
      {
        setCreateVisibility((new Boolean(changed.getString())).booleanValue());
        return true;
      }
      else if (changed == context.findInputDefinition("AllowEdit"))
      {
        boolean doEdit = (new Boolean(context.findInputDefinition("AllowEdit").getString())).booleanValue();
        setEditVisibility(doEdit);
        return true;
      }
      else if (changed == context.findInputDefinition("AllowView"))
      {
        setViewVisibility((new Boolean(changed.getString())).booleanValue());
        return true;
      }
      else if (changed == context.findInputDefinition("AllowDelete"))
      {
        setDeleteVisibility((new Boolean(changed.getString())).booleanValue());
        return true;
      }
      else if (changed == context.findInputDefinition("MainPageSource"))
      {
        setMainPageSourceVisibility();
        return true;
      }
      else if (changed == context.findInputDefinition("ViewPageSource"))
      {
        setViewPageSourceVisibility(true);
        return true;
      }
      else if (changed == context.findInputDefinition("EditPageSource"))
      {
        setEditPageSourceVisibility(true);
        return true;
      }
      else if (changed == context.findInputDefinition("CreatePageSource"))
      {
        setCreatePageSourceVisibility(true);
        return true;
      }
      else if (changed == context.findInputDefinition("UseLinksNotButtons"))
      {
        // UseLinksNotButtons only affects EditFormName and CreateFormName, which are computed as
        // vis && usingLinks() inside these routines, so both groups are recomputed from their
        // current flags.
        boolean doEdit = (new Boolean(context.findInputDefinition("AllowEdit").getString())).booleanValue();
        setEditVisibility(doEdit);
        boolean doCreate = (new Boolean(context.findInputDefinition("AllowCreate").getString())).booleanValue();
        setCreateVisibility(doCreate);
        return true;
      }
    }
    catch (Exception e)
    {
      context.setError(e.toString());
      return false;
    }
    return false;
  }

  /**
   * DetailClassName is filled here as well as in setViewDetailInputs, so it holds the master class
   * name whenever DetailDiffers is false.
   */
  public void terminate()
  {
    //set the DetailClassname to the MasterClassname unless DetailDiffers=TRUE
    DynamicBuilderInputDefinition def = context.findInputDefinition("DetailDiffers");
    if (!def.getBoolean())
    {
      String masterClassname = context.findInputDefinition("Classname").getString();
      context.findInputDefinition("DetailClassName").setString(masterClassname);
    }
  }

  private void setMainPageSourceVisibility()
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition("MainPageSource");
    // Any value other than "existing", null included, shows the imported-URL input instead.
    if (def.getString() != null && def.getString().equals("existing"))
    {
      setVisibility("CollectionImportedPageURL", false);
      setVisibility("CollectionExistingPagename", true);
    }
    else
    {
      setVisibility("CollectionImportedPageURL", true);
      setVisibility("CollectionExistingPagename", false);
    }
  }

  /**
   * There is no null check, so a name with no input definition throws NullPointerException;
   * processInputChange catches and reports it, but initializeInputs lets it propagate.
   */
  private void setVisibility(String name, boolean vis)
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition(name);
    def.setVisible(vis);
  }

  private void setViewDetailVisibility(boolean vis)
  {
    setVisibility("fetchMethod", vis);
    setVisibility("DetailClassName", vis);
  }
  private void setCreateVisibility(boolean vis)
  {
    setVisibility("CreatePageImportedPageURL", vis);
    setVisibility("CreateExistingPagename", vis);
    setVisibility("CreateDisplayLocation", vis);
    setVisibility("instantiateMethodName", vis);
    setVisibility("preApplyMethodNameCreate", vis);
    setVisibility("postApplyMethodNameCreate", vis);
    setVisibility("SaveForCreateErrorAction", vis);
    setVisibility("ActionAfterSaveForCreate", vis);
    setVisibility("CreateBeanValidation", vis);    
    // The form-name input appears only when creating is allowed and the link style is chosen.
    setVisibility("CreateFormName", vis && usingLinks());

    // This runs last so that, when vis is true, it overrides the plain setting of the two page
    // inputs above and leaves only one of them visible, chosen by CreatePageSource.
    setCreatePageSourceVisibility(vis);
  }
  private void setCreatePageSourceVisibility(boolean vis)
  {

    setVisibility("CreatePageSource", vis);
    if (vis == false)
    {
      setVisibility("CreatePageImportedPageURL", false);
      setVisibility("CreateExistingPagename", false);
    }
    else
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition("CreatePageSource");
      if (def.getString() != null && def.getString().equals("existing"))
      {
        setVisibility("CreatePageImportedPageURL", false);
        setVisibility("CreateExistingPagename", true);
      }
      else
      {
        setVisibility("CreatePageImportedPageURL", true);
        setVisibility("CreateExistingPagename", false);
      }
    }
  }
  private void setViewVisibility(boolean vis)
  {
    setVisibility("ViewLinkField", vis);
    setVisibility("ViewImportedPageURL", vis);
    setVisibility("ViewExistingPagename", vis);
    setVisibility("ViewDisplayLocation", vis);
    setVisibility("DetailDiffers", vis);
    // Detail inputs show only when view is on and DetailDiffers is true. Turning view off
    // therefore also hides them and resets DetailClassName to the master class name.
    if (vis && detailIsDifferent())
    {
      setViewDetailInputs(true);
    }
    else
    {
      setViewDetailInputs(false);
    }

    // As with create, this runs last so only one of ViewImportedPageURL and ViewExistingPagename
    // stays visible.
    setViewPageSourceVisibility(vis);
  }
  private void setViewPageSourceVisibility(boolean vis)
  {
    setVisibility("ViewPageSource", vis);
    if (vis == false)
    {
      setVisibility("ViewImportedPageURL", false);
      setVisibility("ViewExistingPagename", false);
    }
    else
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition("ViewPageSource");
      if (def.getString() != null && def.getString().equals("existing"))
      {
        setVisibility("ViewImportedPageURL", false);
        setVisibility("ViewExistingPagename", true);
      }
      else
      {
        setVisibility("ViewImportedPageURL", true);
        setVisibility("ViewExistingPagename", false);
      }
    }
  }
  /**
   * Unlike create, edit and view, the delete group has no page-source choice, so every input
   * simply follows the flag.
   */
  private void setDeleteVisibility(boolean vis)
  {
    setVisibility("DeleteMethod", vis);
    setVisibility("DeleteErrorAction", vis);
    setVisibility("AllowDeleteFromTable", vis);
    setVisibility("ActionAfterDelete", vis);
    setVisibility("DoDeleteConfirm", vis);
  }
  private void setEditVisibility(boolean vis)
  {
    setVisibility("EditImportedPageURL", vis);
    setVisibility("EditExistingPagename", vis);
    setVisibility("EditDisplayLocation", vis);
    setVisibility("preApplyMethodName", vis);
    setVisibility("postApplyMethodName", vis);
    setVisibility("ActionAfterSaveFromEdit", vis);
    setVisibility("SaveErrorAction", vis);    
    setVisibility("AllowEditFromTable", vis);
    setVisibility("BeanValidation", vis);
    // The form-name input appears only when editing is allowed and the link style is chosen.
    setVisibility("EditFormName", vis && usingLinks());

    // This runs last so that, when vis is true, only the page input picked by EditPageSource stays
    // visible.
    setEditPageSourceVisibility(vis);
  }
  private void setEditPageSourceVisibility(boolean vis)
  {
    setVisibility("EditPageSource", vis);
    if (vis == false)
    {
      setVisibility("EditImportedPageURL", false);
      setVisibility("EditExistingPagename", false);
    }
    else
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition("EditPageSource");
      if (def.getString() != null && def.getString().equals("existing"))
      {
        setVisibility("EditImportedPageURL", false);
        setVisibility("EditExistingPagename", true);
      }
      else
      {
        setVisibility("EditImportedPageURL", true);
        setVisibility("EditExistingPagename", false);
      }
    }
  }
  private void setPagingVisibility(boolean doPaging)
  {
    // Both paging inputs follow the single DoDataPaging flag.
    setVisibility("RowsPerPage", doPaging);
    setVisibility("PagingButtonsTag", doPaging);
  }
//------------------------------------------------------------------------
//just like the create edit and view screen setVisibility
//but these inputs are about the detailBean (if different) and
//we obtain this info from the UI user input for DetailDiffers.
//we do NOT detect or do anything based on how the webapp currently gets defined
//------------------------------------------------------------------------
  private void setViewDetailInputs(boolean detailIsDifferent)
  {
    if (detailIsDifferent)
    {
      setViewDetailVisibility(true);
    }
    else
    {
      DynamicBuilderInputDefinition def = null;
      def = context.findInputDefinition("Classname");
      String masterClassname = def.getString();
      def = context.findInputDefinition("DetailClassName");
      def.setString(masterClassname);
      setViewDetailVisibility(false);
    }
  }  

  private void setLinkCols(String classname, String currentChoice, boolean classChanged)
  {
    DynamicBuilderInputDefinition def = null;

    // Set up Link column drop down
    def = context.findInputDefinition("ViewLinkField");
    if (def == null)
    {
      // The lookup is checked here because the drop-down cannot be built without this input; the
      // error is thrown as a WrappedException with a localized message.
      throw new WrappedException(UIRes.res("BeanMasterDetailCoordinator.input_definition_for_ViewLinkField_NOT_FOUND_!_2"));
    }

    Vector v = getColumns(classname);
    // The column list becomes the drop-down's choices, and the selection is written both as the
    // selectItem argument and as the input's value.
    def.setArgument("ListDataObject", v);

    // If the currentChoice is blank, or not a column of a newly chosen class, set it to the first column in the list
    if (currentChoice == null || currentChoice.equals("") || (classChanged && !v.contains(currentChoice)))
    {
      currentChoice = v.isEmpty() ? "" : (String)v.elementAt(0);
    }
    def.setArgument("selectItem", currentChoice);
    def.setString(currentChoice);
  }
  
  private boolean usingLinks()
  {
    // True only when the value is exactly "links"; a missing input or a null value gives false.
    DynamicBuilderInputDefinition def = context.findInputDefinition("UseLinksNotButtons");
    if (def != null)
    {
      String style = def.getString();
      if ("links".equals(style))
      {
        return true;
      }
    }
    return false;    
  }
  /**
   * Does nothing when Classname is missing or blank, leaving ViewLinkField as it was.
   */
  private void setLinkCols(boolean classChanged)
  {
    DynamicBuilderInputDefinition def = null;

    // Need to get classname
    def = context.findInputDefinition("Classname");
    if (def != null)
    {
      // The current ViewLinkField value is passed along so rebuilding the list keeps the user's
      // choice unless the class changed and has no such column.
      String classname = def.getString();
      def = context.findInputDefinition("ViewLinkField");
      String currentChoice = def == null ? null : def.getString();

      // A blank class name would give nothing to load, so the list is only rebuilt once a class is
      // named.
      if (classname != null && !classname.equals(""))
      {
        setLinkCols(classname, currentChoice, classChanged);
      }
    }
  }
  private Vector getColumns(String classname)
  {
    try
    {
      Class clazz = DynamicClassLoader.loadClass(classname);
      if (clazz == null)
      {
        throw new ClassNotFoundException(classname);
      }

      // getMethods returns public methods, inherited ones included, so getters from superclasses
      // also become columns.
      Method[] marray = clazz.getMethods();
      Vector v = new Vector();      
      for (int j=0; j<marray.length; j++)
      {
        String getterName = marray[j].getName();
        // Methods are chosen by name and return type only, so a get method that takes arguments
        // also yields a column.
        if (getterName.startsWith("get") && !getterName.equals("getClass") && isSimpleType(marray[j].getReturnType()))
        {
          // The "get" prefix is removed and the first letter is lowercased, so getFirstName
          // becomes firstName.
          String colname = StringUtil.lcFirstChar(getterName.substring(3));
          v.add(colname);
        }
      }
      return v;
    }
    catch (Exception e)
    {
      // Any failure, including the ClassNotFoundException raised when the loader returns null,
      // reaches the caller wrapped in WrappedException.
      throw new WrappedException(e);
    }
  }
  private boolean isSimpleType(Class c)
  {
    // Checks use ==, so subclasses of Date are not matched. Short and short are not in the list,
    // so getters returning them produce no column.
    if (c == String.class ||
        c == Byte.class || c == byte.class ||
        c == Character.class || c == char.class ||
        c == Boolean.class || c == boolean.class ||
        c == Double.class || c == double.class ||
        c == Float.class || c == float.class ||
        c == Integer.class || c == int.class ||
        c == Long.class || c == long.class ||
        c == Object.class ||
        c == Date.class)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
