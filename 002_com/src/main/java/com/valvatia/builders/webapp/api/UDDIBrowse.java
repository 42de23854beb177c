/*
 * Gives generation code a typed way to read and write the string inputs of one builder call. Each
 * input is kept in the inherited builderInputs store under a key from the nested constants
 * interface. Every getter calls builderInputs.getString with its key and null as the second
 * argument, and every setter hands the key and the new value to the base class setStringInput, so
 * this class keeps no state of its own. The constructor passes the parent call, the generation
 * context and the builder definition id to the base, then registers an empty list of required
 * inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class UDDIBrowse extends BaseBuilderAPI
  {

  /**
   * Keys shared by the accessors below and by any code that reads the same inputs by name. Each
   * key's string value matches its identifier, and the accessors look inputs up by that value.
   * Changing a value here changes which stored input every matching getter and setter touches, and
   * inputs saved under the old key are no longer read.
   */
  public interface BuilderStaticValues {
  
    /**
     * Handed to the base constructor. Unlike the other constants it is not an input key but the
     * identifier of the builder definition these inputs belong to.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.UDDIBrowseBuilder";
    public static final String BuilderCallEnabled = "BuilderCallEnabled";
    public static final String BCEVAL_Enabled = "Enabled";
    public static final String BCEVAL_Disabled = "Disabled";
    public static final String BuilderCallCategory = "BuilderCallCategory";
    public static final String BuilderCallComment = "BuilderCallComment";
    public static final String Name = "Name";
    public static final String BackToMain = "BackToMain";
    public static final String hidden_UIState = "hidden_UIState";
    public static final String SearchUDDI_RegistryURL = "SearchUDDI_RegistryURL";
    public static final String SearchUDDI_NamePrefix = "SearchUDDI_NamePrefix";
    public static final String SearchUDDI_ForTModelsWithNameButton = "SearchUDDI_ForTModelsWithNameButton";
    public static final String SearchUDDI_ForBEWithNameButton = "SearchUDDI_ForBEWithNameButton";
    public static final String SearchUDDI_CategoryName = "SearchUDDI_CategoryName";
    public static final String SearchUDDI_CategoryValue = "SearchUDDI_CategoryValue";
    public static final String SearchUDDI_CategoryURL = "SearchUDDI_CategoryURL";
    public static final String SearchUDDI_ForTModelsInCategoryButton = "SearchUDDI_ForTModelsInCategoryButton";
    public static final String SearchUDDI_ForBEsInCategoryButton = "SearchUDDI_ForBEsInCategoryButton";
    public static final String DisplayTModels_Results = "DisplayTModels_Results";
    public static final String DisplayTModels_TModelDescription = "DisplayTModels_TModelDescription";
    public static final String DisplayTModels_SelectedWSDLURL = "DisplayTModels_SelectedWSDLURL";
    public static final String DisplayTModels_SearchForBEsImplementingTModelButton = "DisplayTModels_SearchForBEsImplementingTModelButton";
    public static final String DisplayBusinesses_Results = "DisplayBusinesses_Results";
    public static final String DisplayBusinesses_BEDescription = "DisplayBusinesses_BEDescription";
    public static final String DisplayServices_Results = "DisplayServices_Results";
    public static final String DisplayServices_SvcDescription = "DisplayServices_SvcDescription";
    public static final String DisplayBindingTemplates_Results = "DisplayBindingTemplates_Results";
    public static final String DisplayBindingTemplates_OverviewURL = "DisplayBindingTemplates_OverviewURL";
    public static final String DisplayBindingTemplates_TModel_WSDL_URL = "DisplayBindingTemplates_TModel_WSDL_URL";
    public static final String hidden_businessList = "hidden_businessList";
    public static final String hidden_serviceList = "hidden_serviceList";
    public static final String hidden_bindingList = "hidden_bindingList";
    }

  /**
   * Reads the Name input, passing null as the fallback, so a caller should be ready for a null
   * result.
   */
  public String getName()
    {
    return builderInputs.getString(BuilderStaticValues.Name, null);
    }

  /**
   * Writes through the base class setter rather than into builderInputs directly, so any handling
   * the base applies to string inputs applies here too. The matching getter reads back from the
   * same key.
   */
  public void setName(String newName)
    {
    super.setStringInput(BuilderStaticValues.Name, newName);
    }

  /**
   * The hidden_ inputs follow the same read-by-key pattern. Each one is held as a single string,
   * and this class neither parses nor checks its content.
   */
  public String gethidden_UIState()
    {
    return builderInputs.getString(BuilderStaticValues.hidden_UIState, null);
    }

  public void sethidden_UIState(String newhidden_UIState)
    {
    super.setStringInput(BuilderStaticValues.hidden_UIState, newhidden_UIState);
    }

  /**
   * The registry URL and the name prefix below are separate inputs. Setting one never changes the
   * other, since each accessor pair touches only its own key.
   */
  public String getSearchUDDI_RegistryURL()
    {
    return builderInputs.getString(BuilderStaticValues.SearchUDDI_RegistryURL, null);
    }

  public void setSearchUDDI_RegistryURL(String newSearchUDDI_RegistryURL)
    {
    super.setStringInput(BuilderStaticValues.SearchUDDI_RegistryURL, newSearchUDDI_RegistryURL);
    }

  public String getSearchUDDI_NamePrefix()
    {
    return builderInputs.getString(BuilderStaticValues.SearchUDDI_NamePrefix, null);
    }

  public void setSearchUDDI_NamePrefix(String newSearchUDDI_NamePrefix)
    {
    super.setStringInput(BuilderStaticValues.SearchUDDI_NamePrefix, newSearchUDDI_NamePrefix);
    }

  /**
   * The category name, value and URL are three independent inputs. Nothing here checks that they
   * are set together, so code combining them must check each one for null.
   */
  public String getSearchUDDI_CategoryName()
    {
    return builderInputs.getString(BuilderStaticValues.SearchUDDI_CategoryName, null);
    }

  public void setSearchUDDI_CategoryName(String newSearchUDDI_CategoryName)
    {
    super.setStringInput(BuilderStaticValues.SearchUDDI_CategoryName, newSearchUDDI_CategoryName);
    }

  public String getSearchUDDI_CategoryValue()
    {
    return builderInputs.getString(BuilderStaticValues.SearchUDDI_CategoryValue, null);
    }

  public void setSearchUDDI_CategoryValue(String newSearchUDDI_CategoryValue)
    {
    super.setStringInput(BuilderStaticValues.SearchUDDI_CategoryValue, newSearchUDDI_CategoryValue);
    }

  public String getSearchUDDI_CategoryURL()
    {
    return builderInputs.getString(BuilderStaticValues.SearchUDDI_CategoryURL, null);
    }

  public void setSearchUDDI_CategoryURL(String newSearchUDDI_CategoryURL)
    {
    super.setStringInput(BuilderStaticValues.SearchUDDI_CategoryURL, newSearchUDDI_CategoryURL);
    }

  /**
   * Results inputs are stored as plain strings like every other input here. Any structure inside
   * them is left to the code that produces and consumes them.
   */
  public String getDisplayTModels_Results()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayTModels_Results, null);
    }

  public void setDisplayTModels_Results(String newDisplayTModels_Results)
    {
    super.setStringInput(BuilderStaticValues.DisplayTModels_Results, newDisplayTModels_Results);
    }

  public String getDisplayTModels_TModelDescription()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayTModels_TModelDescription, null);
    }

  public void setDisplayTModels_TModelDescription(String newDisplayTModels_TModelDescription)
    {
    super.setStringInput(BuilderStaticValues.DisplayTModels_TModelDescription, newDisplayTModels_TModelDescription);
    }

  /**
   * Held under its own key, apart from the binding-template WSDL URL below, so the two values can
   * differ and setting one leaves the other unchanged.
   */
  public String getDisplayTModels_SelectedWSDLURL()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayTModels_SelectedWSDLURL, null);
    }

  public void setDisplayTModels_SelectedWSDLURL(String newDisplayTModels_SelectedWSDLURL)
    {
    super.setStringInput(BuilderStaticValues.DisplayTModels_SelectedWSDLURL, newDisplayTModels_SelectedWSDLURL);
    }

  public String getDisplayBusinesses_Results()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayBusinesses_Results, null);
    }

  public void setDisplayBusinesses_Results(String newDisplayBusinesses_Results)
    {
    super.setStringInput(BuilderStaticValues.DisplayBusinesses_Results, newDisplayBusinesses_Results);
    }

  public String getDisplayBusinesses_BEDescription()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayBusinesses_BEDescription, null);
    }

  public void setDisplayBusinesses_BEDescription(String newDisplayBusinesses_BEDescription)
    {
    super.setStringInput(BuilderStaticValues.DisplayBusinesses_BEDescription, newDisplayBusinesses_BEDescription);
    }

  public String getDisplayServices_Results()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayServices_Results, null);
    }

  public void setDisplayServices_Results(String newDisplayServices_Results)
    {
    super.setStringInput(BuilderStaticValues.DisplayServices_Results, newDisplayServices_Results);
    }

  public String getDisplayServices_SvcDescription()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayServices_SvcDescription, null);
    }

  public void setDisplayServices_SvcDescription(String newDisplayServices_SvcDescription)
    {
    super.setStringInput(BuilderStaticValues.DisplayServices_SvcDescription, newDisplayServices_SvcDescription);
    }

  /**
   * Binding-template results, overview URL and WSDL URL are read and written one key at a time.
   * Updating the results does not clear the two URL inputs that go with them.
   */
  public String getDisplayBindingTemplates_Results()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayBindingTemplates_Results, null);
    }

  public void setDisplayBindingTemplates_Results(String newDisplayBindingTemplates_Results)
    {
    super.setStringInput(BuilderStaticValues.DisplayBindingTemplates_Results, newDisplayBindingTemplates_Results);
    }

  public String getDisplayBindingTemplates_OverviewURL()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayBindingTemplates_OverviewURL, null);
    }

  public void setDisplayBindingTemplates_OverviewURL(String newDisplayBindingTemplates_OverviewURL)
    {
    super.setStringInput(BuilderStaticValues.DisplayBindingTemplates_OverviewURL, newDisplayBindingTemplates_OverviewURL);
    }

  public String getDisplayBindingTemplates_TModel_WSDL_URL()
    {
    return builderInputs.getString(BuilderStaticValues.DisplayBindingTemplates_TModel_WSDL_URL, null);
    }

  public void setDisplayBindingTemplates_TModel_WSDL_URL(String newDisplayBindingTemplates_TModel_WSDL_URL)
    {
    super.setStringInput(BuilderStaticValues.DisplayBindingTemplates_TModel_WSDL_URL, newDisplayBindingTemplates_TModel_WSDL_URL);
    }

  /**
   * The three hidden list inputs for businesses, services and bindings are each stored under their
   * own key, so writing one list leaves the other two as they were.
   */
  public String gethidden_businessList()
    {
    return builderInputs.getString(BuilderStaticValues.hidden_businessList, null);
    }

  public void sethidden_businessList(String newhidden_businessList)
    {
    super.setStringInput(BuilderStaticValues.hidden_businessList, newhidden_businessList);
    }

  public String gethidden_serviceList()
    {
    return builderInputs.getString(BuilderStaticValues.hidden_serviceList, null);
    }

  public void sethidden_serviceList(String newhidden_serviceList)
    {
    super.setStringInput(BuilderStaticValues.hidden_serviceList, newhidden_serviceList);
    }

  public String gethidden_bindingList()
    {
    return builderInputs.getString(BuilderStaticValues.hidden_bindingList, null);
    }

  public void sethidden_bindingList(String newhidden_bindingList)
    {
    super.setStringInput(BuilderStaticValues.hidden_bindingList, newhidden_bindingList);
    }


  /**
   * Builds an API object for one builder call. The parent call and g go straight to the base class
   * together with the definition id, so this class adds nothing to how they are held.
   */
  public UDDIBrowse(BuilderCall parent, GenContext g)
    {
    super(parent,g,BuilderStaticValues.BuilderDefId);
    // The array is empty, so no input names are registered as required. Any entry added here is
    // passed on to setRequiredInputNames together with the rest.
    String[] reqInputs = new String[]
      {
      };
    // Runs only after super has returned, once the base has been bound to the definition id.
    this.setRequiredInputNames(reqInputs);
    }


  }
