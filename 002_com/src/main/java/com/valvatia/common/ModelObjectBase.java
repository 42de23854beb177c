/*
 * Abstract base for model elements that holds their shared identity fields and defines the tagged
 * data round trip. Subclasses implement makeFromTaggedData and getTaggedData, and call
 * makeBaseFromTaggedData and buildBaseTaggedData from them for the shared fields, as
 * EventDeclaration and Method do.
 */
package com.valvatia.common;

import com.valvatia.model.IModelObject;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

/**
 * This is the base class for all model elements.
 */

abstract public class ModelObjectBase implements IModelObject
{
  /**
   * Subclass constructors such as EventDeclaration(String, String) and Method(String, String,
   * String) assign this field directly.
   */
  protected String uniqueID;
  protected String userReadableName;
  protected String featureID;
  protected boolean isPrivate;

  /**
   * Bit flags built from the flag constants declared below.
   */
  protected int persistFlag = 0;
  protected int modelObjectNumber = -1;

  /**
   * Each flag is a distinct power of two, so both can be combined in persistFlag; for example 1 |
   * 2 gives 3.
   */
  public final static int flagPageTURN_REFRESH_OFF    = 1;
  public final static int flagPageREDIRECTOR_PAGE     = 2;

  /**
   * Subclasses fill themselves from a tagged data node; EventDeclaration and Method also call this
   * from their tagged data constructors.
   */
  public abstract void makeFromTaggedData(ITaggedData tdSource);

  protected void makeBaseFromTaggedData(ITaggedData td)
  { ; }

  public abstract TaggedData getTaggedData(TaggedData tdParent);

  protected void buildBaseTaggedData(TaggedData tdNode)
  { ; }

  public static ModelObjectBase createModelObject(ITaggedData td)
  { return null; }

  public String getUniqueID()
  { return null; }

  public void setUniqueID(String uniqueID)
  {; }

  protected void setOwnerList(Object owner)
  { ; }

  public String getUserReadableName() { return null; }
  public void setUserReadableName(String userReadableName) { ; }
  public String getName() { return null; }
  public void setName(String name) { ; }
  public void setFeatureID(String featureID) { ; }
  public String getFeatureID() { return null; }  
  public boolean isPrivate() { return isPrivate; }
  public void setPrivate(boolean set) { ; }
  public int getModelObjectNumber() { return 0; }
  public void setModelObjectNumber(int n) { ; }

  public int getPersistFlag() { return 0; }
  public void setPersistFlag(int persistFlag) { ; }

  public boolean getFlag(int which)
  { return true; }

  public void setFlag(int which, boolean state)
  { ; }

  /**
   * for overriding in the derived classes
   */
  public void restoreState(IModelObject obj)
  { ; }

}
