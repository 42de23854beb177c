/*
 * Builds a wrapping horizontal row of radio buttons, each in its own one-column composite with an
 * optional image above or below it. Labels, values and image names arrive through setArgument as
 * delimited strings or collections, and any change made after initializeWidget rebuilds every
 * button through setRadioButtonList. The selected value is kept in data, while the SWT buttons
 * hold the visible selection. widgetSelected keeps data in step with the buttons and notifies
 * listeners. Images are loaded by name, scaled to the largest width and height found, and each one
 * is disposed with the label that shows it.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.engine.ServiceClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RadioImageWidget extends AbstractBuilderWidget implements SelectionListener {
	//select orientation
	private static final String TOP = "top";
	private static final String BOTTOM = "bottom";
	//default orientation
	private String orientation = TOP;
	
	//primary SWT Control used in this composite widget
	private Composite control;
	
	/**
	 * rbLabels and rbValues are read together by index, and when only one has been given, both
	 * fields refer to the same list object.
	 */
	protected List rbLabels;
		
	protected List rbValues;
		
	protected List imageList;
	
	protected Object data;
	
	/**
	 * Setters called before initialization only store their lists; once this is true they also
	 * rebuild the buttons.
	 */
	boolean initialized = false;
	
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		control = new Composite(context.getParent(), SWT.NONE);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.marginBottom = 0;
		rl.marginLeft = 0;
		rl.marginRight = 0;
		rl.marginTop = 0;
		rl.spacing = 0;
		rl.wrap = true;
		control.setLayout(rl);
		control.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		control.setBackground(context.getParent().getBackground());
		initControl();
		// Builds the buttons from rbValues and rbLabels, so the values are expected to be set
		// through setArgument before this call.
		setRadioButtonList();
		initialized = true;
	}
	
	public void setData(Object data) {
		this.data = data;
		if (this.data!=null && control!=null) {
			// The selection is matched against each button's value ignoring case.
			setSelectedRadioButton((String)this.data);
		}
	}

	public Object getData() {
		Object controlData = null;
		// Each top-level child is a per-button composite, so getButton digs out its radio button.
		// The result is the value of the first selected button, or null if none is selected.
		Control[] buttons = control.getChildren();
		if (buttons!=null && buttons.length>0) {
			for (int i=0; i<buttons.length; i++) {
				Button radio = getButton(buttons[i]);
				if (radio.getSelection()){
					controlData = radio.getData();
					break;
				}
			}
		}
		return controlData;
	}

	public Control getControl() {
		return control;
	}
	 /**
	   * This method is called when an item in the 
	   * list is selected/deselected (for single
	   * selection and single mode buttons).  Its
	   * purpose is to synchronize the internal
	   * contents of the RadioImageWidget with
	   * the actual selected in the GUI.
	   */
	  public void widgetSelected(SelectionEvent event) {
	    // Each radio sits in its own composite, so SWT does not group them. Events for a button
	    // losing its selection, or for the value already held, are ignored, and setData clears the
	    // other buttons by hand.
	    Button radioButton = (Button)event.getSource();
	    if ( radioButton.getSelection() && !radioButton.getData().equals(this.data) ) {
	      setData(radioButton.getData());
	      BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);

	      notifyAllListeners(widgetEvent);
	    }
	  }
	
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Names are matched ignoring case, and every argument is also passed on to the superclass.
	 */
	public void setArgument(String name, String data) {
		if (name.equalsIgnoreCase("listData")) {
			setValues(data);
		} else if (name.equalsIgnoreCase("listLabels")) {
			setLabels(data);
		} else if (name.equalsIgnoreCase("selectItem")) {
			setData(data);
		} else if (name.equalsIgnoreCase("listImages")) {
			setImages(data);
		} else if (name.equalsIgnoreCase("orientation")) {
			// A new orientation only shows after the next rebuild.
			orientation = data;
		}
		super.setArgument(name, data);
	}

	public void setArgument(String name, Collection data) {
		if (name.equalsIgnoreCase("listDataObject")) {
			setValues(data);
		} else if (name.equalsIgnoreCase("listLabelsObject")) {
			setLabels(data);
		} else if (name.equalsIgnoreCase("listImagesObject")) {
			setImages(data);
		}
		super.setArgument(name, data);
	}
	
	/**
	 * A List is kept as the same object, any other Collection is copied into a Vector, and other
	 * types leave the labels unchanged. If no values exist yet, the values become these labels.
	 */
	private void setLabels(Object newLabelsObj) {
		if (newLabelsObj==null) {
			return;
		}
		if (newLabelsObj instanceof String) {
		    rbLabels = parseDelimitedList((String)newLabelsObj);
		} else if (newLabelsObj instanceof List) {
			rbLabels = (List)newLabelsObj;
		} else if (newLabelsObj instanceof Collection) {
			rbLabels = new Vector((Collection)newLabelsObj);
		}
		rbValues = (rbValues!=null) ? rbValues : rbLabels;
		synchLabelAndValueData();
		if (control!=null && initialized) {
			setRadioButtonList();
		}
	}
	
	private void setValues(Object newValuesObj) {
		if (newValuesObj==null) {
			return;
		}
		if (newValuesObj instanceof String) {
		    rbValues= parseDelimitedList((String)newValuesObj);
		} else if (newValuesObj instanceof List) {
			rbValues= (List)newValuesObj;
		} else if (newValuesObj instanceof Collection) {
			rbValues= new Vector((Collection)newValuesObj);
		}
		rbLabels= (rbLabels!=null)?rbLabels : rbValues;
		synchLabelAndValueData();
		if (control!=null && initialized) {
			setRadioButtonList();
		}
	}
	
	/**
	 * The image list is not padded to the label count. getImages truncates it to that count or
	 * fills the gaps with blank images.
	 */
	public void setImages(Object images) {
		if (images==null) {
			return;
		}
		if (images instanceof String) {
		    imageList = parseDelimitedList((String)images);
		} else if (images instanceof List) {
			imageList = (List)images;
		} else if (images instanceof Collection) {
			imageList = new Vector((Collection)images);
		}
		if (control!=null && initialized) {
			setRadioButtonList();
		}
	}
	
	private void setRadioButtonList() {
		if (control==null) {
		    return;
		}
		
		Control[] children = control.getChildren();
		if (children!=null) {
			for (int i=0; i<children.length; i++) {
				// Disposing the old composites also disposes their image labels, and through the
				// listeners those labels' images.
				children[i].dispose();
			}
		}
		
		//first need to convert image list to images
		final Image[] images = getImages();
		
		//now for each here, we need to create any images, radio buttons and descriptive labels
		for (int i=0; i<rbValues.size(); i++) {
			Composite radioComposite = new Composite(control, SWT.NONE);
			radioComposite.setBackground(control.getBackground());
			GridLayout layout = new GridLayout(1,true);
			radioComposite.setLayout(layout);
			//add the associated image above radio button
			if (!orientation.equalsIgnoreCase(BOTTOM) && images!=null) {
				addImage(radioComposite,images[i]);
			}
			//add radio button to the composite and set radio button data
			Button radio = new Button(radioComposite, SWT.RADIO);
			radio.setText((String)rbLabels.get(i));
			radio.setData((String)rbValues.get(i));
			radio.setBackground(control.getBackground());
			radio.setToolTipText(control.getToolTipText());
			radio.addSelectionListener(this);
			GridData radioData = new GridData();
			radioData.horizontalAlignment = GridData.CENTER;
			radio.setLayoutData(radioData);
			//add the image
			if (orientation.equalsIgnoreCase(BOTTOM) && images!=null) {
				addImage(radioComposite,images[i]);
			} 
		} //EOfor loop on rb list
		
		if (data!=null) {
			// New buttons start unselected, so the held selection is applied again after a
			// rebuild.
			setSelectedRadioButton((String)data);
		}
		//reset the size of this composite
		control.layout(true);
	}
	
	/**
	 * Adds a label showing the given image to the parent composite.
	 */
	private void addImage(Composite parent, final Image img) {
		Label label = new Label(parent, SWT.NONE);
		label.setBackground(control.getBackground());
		GridData labelData = new GridData();
		labelData.horizontalAlignment = GridData.CENTER;
		label.setLayoutData(labelData);
		// A label is still added without an image, so the button keeps its place in the column.
		if (img!=null && !img.isDisposed()) {
			label.setImage(img);
			//when the label is disposed, so is image
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					img.dispose();
				}
			});
		}
	}
	
	private void setSelectedRadioButton(String selection) {
		if (selection==null || control==null) {
			return;
		}
		Control[] children = control.getChildren();
		if (children!=null) {
			for (int i=0; i<children.length; i++) {
				Button radio = getButton(children[i]);
				String radioData = (String)radio.getData(); 
				// Every button whose value matches is selected, so with duplicate values ["a","A"]
				// and the selection "a", both buttons end up selected.
				if (radioData.equalsIgnoreCase(selection)) {
					radio.setSelection(true);
				} else {
					radio.setSelection(false);
				}
			}
		}
	}
	
	/**
	 * Returns the control itself if it is a Button, else the first Button among a composite's
	 * direct children, else null.
	 */
	private Button getButton(Control control) {
		if (control instanceof Button) {
			return (Button)control;
		} else if (control instanceof Composite) {
			Control[] children = ((Composite)control).getChildren();
			for (int i=0; i<children.length; i++) {
				if (children[i] instanceof Button) {
					return (Button)children[i];
				}
			}
		}
		return null;
	}
	/**
	 * if labels and values don't match up, set extra to other
	 */
	private void synchLabelAndValueData() {
		if (rbValues == null || rbLabels == null) {
			return;
		}
		if (rbValues.size() == rbLabels.size()) {
			return;
		}
		if (rbValues.size() > rbLabels.size()) {
			for (int i=rbLabels.size(); i<rbValues.size(); i++) {
				rbLabels.add(i, rbValues.get(i));
			}
		} else {
		  for(int i =rbValues.size(); i<rbLabels.size(); i++) {
		      rbValues.add(i, rbLabels.get(i));
		   }
		}
	}
	
	private Image[] getImages() {
		if (imageList == null) {
			return null;
		}
		//synch w/label and value lists
		ImageData[] imageDataArray = new ImageData[rbLabels.size()];
		File imageFile = null;
		ImageData iData = null;
		// x and y start at 1, so the target size is never zero even if no image loads.
		int x=1, y=1;
		for (int i=0;i< imageList.size() && i<imageDataArray.length;i++) {
			String imgName = (String)imageList.get(i);
			URL imgURL = RadioImageWidget.class.getClassLoader().getResource(imgName);
			if (imgURL==null) {
				ServiceClassLoader scl = new ServiceClassLoader();
				// A name not found by this class's loader is looked up again through a new
				// ServiceClassLoader.
				imgURL = scl.getResource(imgName);
			}
			if (imgURL!=null) {
				InputStream imgStream = null;
				try {
					imgStream = imgURL.openStream();
					iData = new ImageData(imgStream);
				} catch (IOException exc) {
					//skip if can't open stream
					continue;
				} finally {
					if (imgStream!=null) {
						try {
							imgStream.close();
						} catch (IOException closeExc) {
							//ignore failure to close
						}
					}
				}
				//assume that all images are same size; will calc max value for h and v
				if (iData.width> x) {
					x=iData.width;
				}
				if (iData.height>y) {
					y =iData.height;
				}
				//save the data
		        imageDataArray[i] = iData;
			}
		}
		//now create the images!
		Image[] ret = new Image[rbLabels.size()];
		for (int i=0; i<imageDataArray.length; i++) {
			if (imageDataArray[i]==null) {
				ret[i] = null;
			} else {
				// scaledTo stretches each image to exactly x by y, so aspect ratios are not kept
				// and both images in the example become 24x32.
				ImageData imgData = imageDataArray[i].scaledTo(x,y);
                ret[i] = new Image(Display.getDefault(), imgData);
                //screwed up; best to set to control bckgrnd?
                ret[i].setBackground(control.getBackground());
			}
		}
		//attention - must re-write using shared image for null images
		for (int i=0; i<ret.length; i++) {
			if (ret[i]==null) {
				// Unresolved or unreadable images are replaced by blank.jpg sized to the same x by
				// y, so every cell lines up.
				ret[i]= ImageUtil.getSizedImage("blank.jpg", new Point(x,y));
			}
		}
		return ret;
	}
}
