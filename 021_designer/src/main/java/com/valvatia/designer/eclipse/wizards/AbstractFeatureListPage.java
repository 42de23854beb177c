package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Abstract implementation for generating a feature list page.
 *
 */
public abstract class AbstractFeatureListPage extends ValvatiaWizardPage {
  
  /**
   * The target project.
   */
  final IProject project;
  
  /**
   * The currently selected set.
   */
  protected Set selectedIDs;  
  
  /**
   * The feature set.
   */
  Set idSet;
  
  /**
   * The filter. 
   */
  Filter filter;

  /**
   * The message provider.
   */
  MessageProvider messageProvider;
  
  /**
   * The set provider.
   */
  FeatureSetProvider setProvider;
  
  /**
   * Whether or not this is a new wizard.
   */
  boolean isNewWizard = false;

  public static String REMOVE_FLAG = "wizard.features.remove";
  public static final String PROP_SELECTED_SETS = "wizard.features.selected.set";
  
  /**
   * Interface for providing messages.
   */
  public interface MessageProvider {
    /**
     * Returns the message to display.
     * @return message
     */
    String getMessage();
    
    /**
     * Returns a message to use when there are no items to display.
     * @return the message for an empty list
     */
    String getNoItemsMessage();
    
  }
  
  /**
   * Feature set provider.
   */
  public interface FeatureSetProvider{
    /**
     * Returns set of strings representing the names of feature sets.
     * @return   set of strings.
     */
    String[] getSets();
  }
  
  /**
   * Default filter implementation. Accepts every
   * set and disables none.
   */
  public static class DefaultFilter implements Filter{
    public boolean accept(String setName){return true;}
    public boolean disable(String setName){return false;}
  }
  
  
  /**
   * Interface used by AbstractFeatureListPage
   * to allow subclasses to control which entries
   * are displayed.
   */
  public interface Filter{
    /**
     * Returns true if the feature set represented by the name should be 
     * included.
     * @param setName
     * @return false, if the set should be excluded.
     */
    boolean accept(String setName);
    
    boolean disable(String setName);
  }
  
  
  /**
   * Constructs an AbstractFeatureListPage
   * @param project The project this wizard is working on
   * @param filter A filter to limit the feature set options.
   * @param title The title of this page.
   * @param provider The provider of the message texts.
   * @param setProvider The provider of the feature sets.
   * @param data  The wizard data object.
   */
  public AbstractFeatureListPage(IProject project,
                                 AbstractFeatureListPage.Filter filter,
                                 String title, 
                                 AbstractFeatureListPage.MessageProvider provider,
                                 FeatureSetProvider setProvider,
                                 WizardData data) {
    
    super(title, data);
    
    setDescription(Messages.getString("FeatureListPage.Select_features_to_add_to_the_project_1")); //$NON-NLS-1$
                                       
    this.project = project;
    // Sorted and duplicate-free, so the stored state string comes out in sorted order.
    this.selectedIDs = new TreeSet();
    // Ids are kept sorted without regard to case, so two ids that differ only in case count as
    // one, and only the first one added is kept.
    this.idSet = new TreeSet(new Comparator(){
      public int compare(Object o1, Object o2) {
        return o1.toString().compareToIgnoreCase(o2.toString());
      }
      
      public boolean equals(Object obj) {
        return this == obj;
      }
    });
    
    // add the selected feature ids into the
    // data object for long term storage.
    data.addObject(PROP_SELECTED_SETS,this.selectedIDs);
        
    this.filter = filter;
    this.messageProvider = provider;
    this.setProvider = setProvider;
    String isModify = data.getValue("wizard.isModifyWebapp");
    // This is a new wizard only when the value equals "false", ignoring case. A missing or
    // different value leaves it false, and then the selection is never written to state.
    if (isModify != null && isModify.equalsIgnoreCase(String.valueOf(false))) {
      this.isNewWizard = true;
    }
  }

  
  protected boolean validatePage() {
	  return true;
  }
  
  
  /**
   * Returns true if a feature set id should be skipped.
   */
  protected boolean shouldSkipID(String ID) {
    // Ids unknown to FeatureManager are always skipped, before the filter is asked. A null filter
    // accepts every known id.
    IFeatureSet fset = FeatureManager.getInstance().getFeature(ID);
    if (fset == null) {
      return true;
    }
    if (filter != null && !filter.accept(ID)) {
      return true;
    }
    return false;
  }
  
  /**
   * Override to store the selected ids as state data before moving on.
   */
  public IWizardPage getNextPage() {
    
    // State is written on every forward move, before the next page is worked out.
    writeStateData();
    return super.getNextPage();
  }
  
  private void writeStateData() {
    if (!isNewWizard) {
      return;
    }
    StringBuffer stateValue = new StringBuffer();
    // Ids are joined with commas, e.g. {"a","b"} gives "a,b". getStateData splits on commas, so
    // only ids without commas come back unchanged.
    for (Iterator iter = selectedIDs.iterator(); iter.hasNext();) {
      stateValue.append(iter.next());
        if (iter.hasNext()) {
          stateValue.append(",");
        }
    }
    // An empty selection writes nothing, so any value stored earlier stays in place.
    if (stateValue.length() > 0) {
      StateManager.getStateManager().addStateValue(PROP_SELECTED_SETS, 
                                                   stateValue.toString());
    }
	
  }
  
  /**
   * Inflates the state data into a list of names.
   * @return The optionally empty list of state data.
   */
  protected List getStateData() {
    List values = new Vector();
    String valueString = StateManager.getStateManager().getState(PROP_SELECTED_SETS);
    // Returns an empty list, never null, when nothing is stored.
    if (valueString == null || valueString.length() < 1) {
      return values;
    }
    // StringTokenizer drops empty tokens, so "a,,b" reads back as [a, b] and ",," gives an empty
    // list.
    StringTokenizer tokenizer = new StringTokenizer(valueString,",");
    while (tokenizer.hasMoreTokens()) {
      values.add(tokenizer.nextToken());
    }
    return values;
  }
}
