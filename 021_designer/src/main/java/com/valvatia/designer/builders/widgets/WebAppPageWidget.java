package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * Combo of the model's page names, with optional blank and "AllPages" entries. A value that is not
 * a known page is shown with a marker suffix.
 */
public class WebAppPageWidget extends AbstractComboListWidget {
  
  private static final String BLANK_PAGE_OPTION = " ";//$NON-NLS-1$
  private static final String ALL_PAGES_OPTION = "AllPages";//$NON-NLS-1$

  private static final String PAGE_DOES_NOT_EXIST = Messages.getString("WebAppPageWidget.0");//$NON-NLS-1$
  
  private boolean addBlankChoice=false;
  private boolean addAllPages=false;
  private boolean showLinkedModelPages=false;
  private boolean initialized = false; //indicates if initializeWidget has been called.
  private String excludePages=null;//delimited list of pages to exclude
  
  
  public void initializeWidget(BuilderWidgetContext context) {
    super.initializeWidget(context);
    initialized = true;
  }  

  /**
   * Re-checks the new value so an unknown page gets the marker.
   */
  public void setData(Object data) {
    super.setData(data);
    updateDisplayValue();
  }
  
  public void setArgument(String name, String data) {
    if("addBlankChoice".equalsIgnoreCase(name)){//$NON-NLS-1$
      // Before initializeWidget the flag is only stored for initializeComboItems. Afterwards the
      // option is switched on and the list is rebuilt, whatever the value.
      if (!initialized) {
        addBlankChoice = "true".equalsIgnoreCase(data);//$NON-NLS-1$
      } else {
        addBlankOption();
      }  
    }
    if("addAllPages".equalsIgnoreCase(name)){//$NON-NLS-1$
      if (!initialized) {
        addAllPages = "true".equalsIgnoreCase(data);//$NON-NLS-1$
      } else {
        addAllPagesOption();
      }  
    }
    if("showLinkedModelPages".equalsIgnoreCase(name)){//$NON-NLS-1$
      if (!initialized) {
        showLinkedModelPages = "true".equalsIgnoreCase(data);//$NON-NLS-1$
      } else {
    	if("true".equalsIgnoreCase(data)){//$NON-NLS-1$
    	  showLinkedModelPages();
    	}
      }  
    }
    if("excludePages".equalsIgnoreCase(name)){//$NON-NLS-1$
    	excludePages = data;
    	// reinitialize in case pages are already loaded
        reinitializeData();
      
    }
    super.setArgument(name, data);
  }
  
  // builds up the combo list with available page names
  protected void initializeComboItems(){
    // Cleared first so a rebuild does not duplicate entries. An empty page list returns with no
    // blank or "AllPages" entry and without updateList.
    super.comboDataModel.clearComboData();
    WebAppWidgetHelper helper = new WebAppWidgetHelper(context);
    List pageList = helper.getPages(showLinkedModelPages);
    if (pageList == null || pageList.isEmpty())
      return;
    if (excludePages!=null){
      List excludes = parseDelimitedList(excludePages);
      pageList.removeAll(excludes);
    }
    super.comboDataModel.addAll(pageList);
    if(addBlankChoice && !super.comboDataModel.contains(BLANK_PAGE_OPTION)){
      addItemToComboList(BLANK_PAGE_OPTION, 0);
    }
    if(addAllPages && !super.comboDataModel.contains(ALL_PAGES_OPTION)){
      // The list may be empty here if every page is excluded. "AllPages" goes after the blank
      // entry if there is one: [" ", "AllPages", pages...].
      if (super.comboDataModel.contains(BLANK_PAGE_OPTION))
        addItemToComboList(ALL_PAGES_OPTION, 1);
      else
        addItemToComboList(ALL_PAGES_OPTION, 0);
    }
    updateList();
  }
  
  private void addBlankOption(){
    addBlankChoice = true;
    reinitializeData();
  }
  private void addAllPagesOption(){
    addAllPages = true;
    reinitializeData();
  }
  private void showLinkedModelPages() {
	showLinkedModelPages = true;
	reinitializeData();
  }
    

  public Object getData() {
    // returns the contents of the combo as entered by the user
    String text = super.combo.getText();
    // The marker suffix is display-only and is never returned as data.
    if (text.endsWith(PAGE_DOES_NOT_EXIST)){
      text = text.substring(0, text.length()-(PAGE_DOES_NOT_EXIST.length()));
    }
    return text;
  }
  
  // ensures two things:
  // 1) if property value is not in the valid pages list and is not an
  // indirect reference, it is displayed with a special string indicating
  // it doesn't exist.
  // 2) if property value is displayed with special string but actually
  // refers to valid page, remove special string and display real value
  private void updateDisplayValue(){
    String comboTxt = super.combo.getText();
    if (comboTxt != null && comboTxt.length() > 0){
      if (!comboTxt.endsWith(PAGE_DOES_NOT_EXIST)){
        // Values containing "${" are indirect references and cannot be checked, so they are never
        // marked.
        if (!super.comboDataModel.contains(comboTxt) && comboTxt.indexOf("${")<0){
          super.combo.setText(comboTxt + PAGE_DOES_NOT_EXIST);
        }
      } else {
        String baseText = comboTxt.substring(0,comboTxt.length()-PAGE_DOES_NOT_EXIST.length());
        if (super.comboDataModel.contains(baseText))
          super.combo.setText(baseText);
      }
    }
    // The text width may have changed, so the parent is laid out again.
    combo.getParent().layout(true);    
  }
  
  
  protected void updateList() {
    super.updateList();
    updateDisplayValue();
  }  
 
}
