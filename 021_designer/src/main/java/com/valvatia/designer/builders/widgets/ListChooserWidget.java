/*
 * Lets the user pick one or several entries from a List shown inside a chooser dialog, while
 * keeping display labels separate from stored values. setArgument fills the labels, values,
 * separator and selection mode, and createChooserData builds the List when the dialog asks for its
 * content. The selection listener writes the chosen labels, joined by separatorChar, back to the
 * dialog. getData turns the text held by the superclass from labels into values, and
 * initializeWidget turns values back into labels for display. Both conversions match the two
 * arrays by index.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

/** 
 * <P><I>ListChooser</I> is a special compound widget that opens a <I>ChooserDialog</I>
 * that actually contains a <I>List</I> widget.</P>
 */
public class ListChooserWidget extends AbstractChooserWidget {
	
	/**
	 * Placeholder item shown when there are neither labels nor values; handleSelection ignores a
	 * selection that starts with it.
	 */
	private static String NO_ITEMS = Messages.getString("ListChooserWidget.No_items_available_1"); //$NON-NLS-1$
	
	private String title						= "";	
	private boolean multiSelect;
	private String separatorChar				= ","; //$NON-NLS-1$
	private String [] values;
	private String [] labels;
	
	public void initializeWidget(BuilderWidgetContext context) {
		
		super.initializeWidget(context);
        // This calls the override below, so stored labels become values first and are then mapped
        // back to labels. For example, with values {"a","b"} and labels {"Alpha","Beta"}, stored
        // "a,b" stays "a,b" in getData and is displayed as "Alpha,Beta".
        String initialData = (String) getData();
	    if(initialData == null || initialData.length() == 0) {
	        return;
	    } else {
	        // StringTokenizer treats every character of separatorChar as a delimiter and drops
	        // empty tokens, so "a,,b" yields two tokens.
	        StringTokenizer tokenizer = new StringTokenizer(initialData, separatorChar);
	        StringBuffer displayValue = new StringBuffer("");
	        String currentToken = null;
	        while(tokenizer.hasMoreTokens()) {
	            currentToken = tokenizer.nextToken();
	            if(values != null) {
	                if(labels == null) {
	                    displayValue.append(currentToken);
	                } else {
	                    // labels aren't null
	                    int index = getIndexOf(values, currentToken);
	                    // A token with no matching value, or whose index lies past the end of
	                    // labels, is displayed unchanged.
	                    if(index >= 0 && index <= labels.length - 1) {
	                        displayValue.append(labels[index]);
	                    } else {
	                        displayValue.append(currentToken);
	                    }
	                }
	            } else {
	                displayValue.append(currentToken);
	            }
	            if(tokenizer.hasMoreTokens()) {
	                displayValue.append(separatorChar);
	            }
	        }
	        super.text.setText(displayValue.toString());
	    }
	}
	
	public Control createChooserData(Composite parent, IChooserDialog dialog) {
		
		int SWT_ARGS = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		if (multiSelect) {
			SWT_ARGS |= SWT.MULTI;
		} else {
			SWT_ARGS |= SWT.SINGLE;
		}
		List list = new List(parent, SWT_ARGS);
		// Labels take precedence over values as the displayed items.
		if ((labels == null) || (labels.length == 0)) {
			
			if ((values == null) || (values.length == 0)) {
				list.setItems(new String[] { NO_ITEMS });
			} else {
				list.setItems(values);
			}
			
		} else {
			list.setItems(labels);
		}
		
		ListChooserSelectionListener listener = new ListChooserSelectionListener(dialog, list);
		list.addSelectionListener(listener);
		
		// The raw superclass text is used here. In multi-select mode it is split on separatorChar
		// so that each part selects a matching item; in single mode the whole string must equal
		// one item.
		Object value = super.getData();
		if (value != null) {
			String[] items = null;
			if (!multiSelect) {
				items = new String[] { value.toString() };
			} else {
				items = StringUtil.tokenize(value.toString(), separatorChar, false);
			}
			list.setSelection(items);
		}

		return list;
	}
	
	public void setArgument(String name, String data) {
		
		if ("multiSelect".equalsIgnoreCase(name)) {
			// Any value other than "true", ignoring case, turns multi-select off.
			multiSelect = "true".equalsIgnoreCase(data);
		} else if ("title".equalsIgnoreCase(name)) {
			title = data;
		} else if ("separatorChar".equalsIgnoreCase(name)) {
			separatorChar = data;
		} else if ("listData".equalsIgnoreCase(name)) {
			setValues(data);
		} else if ("listLabels".equalsIgnoreCase(name)) {
			setLabels(data);
		}
		// Every argument also reaches the superclass, including those handled above.
		super.setArgument(name, data);
	}

	public void setArgument(String name, Collection data) {
	    if(name.equalsIgnoreCase("listData")) { //$NON-NLS-1$
	        setValues(data);
	    } else if (name.equalsIgnoreCase("listLabels")) { //$NON-NLS-1$
	        setLabels(data);
	    }
	    super.setArgument(name, data);
	}

	public String getTitle() {
		return title;
	}

	// ===================================================================
	// INNER CLASS(ES)
	// ===================================================================
	class ListChooserSelectionListener implements SelectionListener {
		
		private IChooserDialog dialog;
		private List list;
		
		ListChooserSelectionListener(IChooserDialog dialog, List list) {
			this.dialog = dialog;
			this.list = list;
		}
		
		/**
		 * A default selection, such as a double-click, records the selection and then closes the
		 * dialog.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			handleSelection();
			dialog.close();
		}
	
		public void widgetSelected(SelectionEvent e) {
			handleSelection();
		}
		
		private void handleSelection() {

			// The joined string holds the labels shown in the list, not the values. For example,
			// "Alpha" and "Beta" with "," give "Alpha,Beta", which getData later maps back to
			// values.
			String[] selection = list.getSelection();
			if (selection.length == 0 || selection[0].equals(NO_ITEMS)) {
				return;
			}
			StringBuffer selectedValue = new StringBuffer();
			for (int i = 0; i < selection.length; i++) {
				selectedValue.append(selection[i]);
				if (i < (selection.length - 1)) {
					selectedValue.append(separatorChar);
				}
			}
			dialog.setSelectedValue(selectedValue.toString());
		}
	}

	/**
	 * Copies the array to exactly size entries, truncating it or padding with "undefined"; {"x"}
	 * with size 3 gives {"x","undefined","undefined"}.
	 */
	private String [] copyArraySafely(String[] array, int size) {
	    String [] tmp = new String[size];
	    for(int i = 0; i < size; i++) {
	        tmp[i] = i < array.length ? array[i] : "undefined"; //$NON-NLS-1$
	    }
	    return tmp;
	}
	/**
	 * A string starting with ';' or ':' uses that character as its delimiter instead of a comma.
	 * When no values exist yet, the labels are copied in as their own values until listData
	 * replaces them.
	 */
	private void setLabels(Object newLabelsObj) {
	    getData();
	    if(newLabelsObj == null) {
	        labels = new String[0];
	    } else if(newLabelsObj instanceof String) {
	        String newLabelString = (String) newLabelsObj;
	        String delimiter = ","; //$NON-NLS-1$
	        if (newLabelString.length() > 0) {
	        	char firstChar = newLabelString.charAt(0);
	        	if (firstChar == ';' || firstChar == ':'){
	        		delimiter = String.valueOf(firstChar);
	        	}

	        }
	        labels = StringUtil.tokenize(newLabelString, delimiter, false);
	    } else if(newLabelsObj instanceof Collection) {
	        Collection collection = (Collection) newLabelsObj;
	        labels = (String []) collection.toArray(new String[collection.size()]);
	    }
	    if(values == null) {
	        values = copyArraySafely(labels, labels.length);
	    }
	}
	/**
	 * A string is split by parseDelimitedList, and a null value leaves an empty array.
	 */
	private void setValues(Object newValuesObj) {
	    if(newValuesObj == null) {
	        values = new String[0];
	    } else if(newValuesObj instanceof String) {
	        Collection collection = parseDelimitedList((String) newValuesObj);
	        values = (String []) collection.toArray(new String[collection.size()]);
	    } else if(newValuesObj instanceof Collection) {
	        Collection collection = (Collection) newValuesObj;
	        values = (String []) collection.toArray(new String[collection.size()]);
	    } else if(labels.length > values.length) {
	        values = copyArraySafely(values, labels.length);
	    }
	}
	/**
	 * Replaces each token equal to a label with the value at the same index and keeps unknown
	 * tokens. With labels {"Alpha","Beta"} and values {"a","b"}, the text "Alpha,Beta" returns
	 * "a,b". separatorChar is read at call time, so changing it alters how the stored text splits.
	 */
	public Object getData() {
	    String data = super.getData().toString();
	    if(data == null || data.length() == 0) {
	        return data;
	    }
	    StringTokenizer tokenizer = new StringTokenizer(data, separatorChar);
	    StringBuffer retData = new StringBuffer("");
	    String currentToken = null;
	    while(tokenizer.hasMoreTokens()) {
	        currentToken = tokenizer.nextToken();
	        if(labels != null) {
	            if(values == null) {
	                retData.append(currentToken);
	            } else {
	                // values aren't null
	                int index = getIndexOf(labels, currentToken);
	                if(index >= 0 && index <= values.length - 1) {
	                    retData.append(values[index]);
	                } else {
	                    retData.append(currentToken);
	                }
	            }
	        } else {
	            retData.append(currentToken);
	        }
	        if(tokenizer.hasMoreTokens()) {
	        	retData.append(separatorChar);
	        }
	    }
	    return retData.toString();
	}
	/**
	 * Returns the first index whose element equals value, comparing case-sensitively, or -1 for a
	 * null array or no match.
	 */
	private int getIndexOf(String [] data, String value) {
	    if(data == null) {
	        return -1;
	    }
	    for(int i = 0; i < data.length; i++) {
	        if(data[i].equals(value)) {
	            return i;
	        }
	    }
	    return -1;
	}
}
