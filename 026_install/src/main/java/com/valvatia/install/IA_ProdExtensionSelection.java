/*
 * Installer panel where the user picks which discovered products, or which Eclipse folder, receive
 * the extension. setupUI reads the name-to-path map from the product list variable. On the first
 * call that finds a map, it fills a sorted list and shows it; otherwise it shows a text field with
 * a folder browser. okToContinue turns the selection and any typed folder into the INSTALL_DIRS
 * array and a products text variable, and sets PRODUCT_ID from the selected names. When nothing
 * valid was chosen, it shows a modal message. Fields persist across repeated setupUI calls, so the
 * list contents and the layout mode are set once.
 */
package com.valvatia.install;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class IA_ProdExtensionSelection extends CustomCodePanel implements
		ActionListener {

	private String title = Messages.getString("IA_ProdExtensionSelection.0");
	private String message_text = "";
	private boolean isSetup = false;
	private GUIAccess gui;
	private Frame frame;
	private DefaultListModel prodListModel = new DefaultListModel();
	private JList productList = new JList(prodListModel);
	private JTextArea message = new JTextArea();
	private JFileChooser fc = new JFileChooser();
    private JTextField textField = new JTextField(20);
	/**
	 * Maps display names to eclipse folder paths. setupUI replaces it with the installer's map,
	 * and okToContinue looks up selected names in it.
	 */
	private HashMap productPaths  = new HashMap();
	/**
	 * init makes the list fill only once. show records whether a map was found and picks the
	 * layout in both setupUI and okToContinue.
	 */
	private boolean init = false;
	private boolean show = false;
	private CustomCodePanelProxy proxy;
    private TitledBorder wsBorder;
	private boolean ok = false;
	static Class guiAccessClass;

	public boolean setupUI(CustomCodePanelProxy proxy) {
		this.proxy = proxy;

		// On a repeated call the old components are removed before new ones are added, so the
		// panel does not show them twice.
		if (isSetup) {
			removeAll();
		}

		// Looks up the GUIAccess class once and caches it; loadClass turns a lookup failure into
		// NoClassDefFoundError.
		this.gui = ((GUIAccess) proxy
				.getService(guiAccessClass == null ? (guiAccessClass = loadClass("com.zerog.ia.api.pub.GUIAccess"))
						: guiAccessClass));
		frame = gui.getFrame();
		productPaths = (HashMap)proxy.getVariable("$WS_PRODUCT_LIST$");
		// Later calls keep the first list and mode even if the map changes. While no map is found,
		// show stays false and the folder field is shown.
		if ((productPaths != null) && !init) {
			ok = true;
			this.show = true;
			this.init = true;
			List keys = new ArrayList(productPaths.keySet());
			Collections.sort(keys);
			ListIterator keyIterator = keys.listIterator();
			while (keyIterator.hasNext()) {
				String name = (String) keyIterator.next();
				prodListModel.addElement(name);
			}
	         
		}
		if (show) {
			message_text = Messages
					.getString("IA_ProdExtensionSelection.1");
		} else {

			message_text = Messages
					.getString("IA_ProdExtensionSelection.2");

		}

		message.setFont(new Font(frame.getFont().getName(), Font.PLAIN, frame.getFont().getSize()));
		
		message.setText(message_text);
		
		message.setEditable(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
		
        JScrollPane messagePane = new JScrollPane(message);
        add(messagePane, "North");

		if (show) {
			wsBorder = BorderFactory.createTitledBorder(Messages.getString("IA_ProdExtensionSelection.3"));
			wsBorder.setTitleFont(new Font(frame.getFont().getName(), Font.BOLD, frame.getFont().getSize()));
			
				// Only the first setup preselects the first entry, so returning to this panel
				// keeps the user's earlier selection.
				if (!isSetup){
					productList.setSelectedIndex(0);
					
				}
			JScrollPane prodListSP = new JScrollPane(this.productList);
			prodListSP.setVerticalScrollBarPolicy(22);
			prodListSP.setPreferredSize(new Dimension(350,100));
			JPanel jp = new JPanel();
			
			jp.add(prodListSP);
			jp.setBorder(wsBorder);
			jp.setBackground(Color.white);
			
			add(jp, "Center");
		} else {
			// no product found: the user types or browses for Eclipse's location
			JButton browse = new JButton(Messages.getString("IA_ProdExtensionSelection.5"));
			browse.addActionListener(this);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			JPanel jp = new JPanel();
			jp.add(textField);
			jp.add(browse);
			jp.setBorder(BorderFactory.createTitledBorder(Messages.getString("IA_ProdExtensionSelection.4")));
			add(jp, "Center");
		}

		isSetup = true;

		return true;
	}

	public boolean okToContinue() {
		ok = false;
		// Holds the selected product paths in selection order, then the typed folder at the next
		// index.
		String[] installDirs = new String[12];
		StringBuffer products = new StringBuffer();
		
		File eclipsePath = new File(textField.getText());
		int i=0;
		if(show){
			Object selected[] = productList.getSelectedValues();
		    
			
	
		for( i=0; i< selected.length;i++){
			
			if(selected[i]!=null){
				ok = true;
				installDirs[i] = (String)productPaths.get(selected[i]);
				products = products.append(selected[i] + ", ");
				if(selected[i].toString().indexOf("Architect")!=-1){
					proxy.setVariable("PRODUCT_ID", "com.ibm.rational.rsa.product.ide");
				}
				else{
					proxy.setVariable("PRODUCT_ID", "com.ibm.rational.rad.product.ide");
				}
			}
		}
	}
	
	// A typed folder is accepted only if it directly contains .eclipseproduct. Its path goes after
	// the selected products: with two selections, i is 2, so it lands at index 2.
	if(eclipsePath.exists()){
		ok = false;
		File[] dirContents = eclipsePath.listFiles();
		// a file has no contents (null): refused like a folder without .eclipseproduct
		for(int y=0;dirContents!=null && y<dirContents.length;y++){
			System.out.println(dirContents[y].getName());
			if(dirContents[y].getName().equals(".eclipseproduct")){
			ok=true;
			 installDirs[i] =eclipsePath.toString();
			 products = products.append("Eclipse, ");
			}
		}
	}
	
	// Both variables are written whether or not the choice was accepted.
	proxy.setVariable("INSTALL_DIRS", installDirs);
	proxy.setVariable("IBM_PRODUCTS", products);
	if(!ok){
	
		
		getOkWindow(Messages.getString("IA_ProdExtensionSelection.6"));
		
	}

	return ok;
	}

	public boolean okToGoPrevious() {
		return true;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Browse button handler that copies the chosen folder into the text field, where okToContinue
	 * later checks it.
	 */
	public void actionPerformed(ActionEvent ae) {
		ok = false;
	    fc.showOpenDialog(this);
	    // no file is selected when the dialog was cancelled
	    if(fc.getSelectedFile() == null)
	        return;
	    String selectedDir = fc.getSelectedFile().toString();
	    
          textField.setText(selectedDir);
	}

	/**
	 * Shows the message in a modal dialog, then clears the typed folder so the next attempt starts
	 * empty.
	 */
	public void getOkWindow(String message) {
		ZGStandardDialog zgDialog = new ZGStandardDialog(frame, message, "");
		zgDialog.setTitle(Messages.getString("IA_ProdExtensionSelection.8"));
		zgDialog.setDefaultButtonLabel(Messages.getString("IA_ProdExtensionSelection.9"));
		zgDialog.setModal(true);
		zgDialog.show();
	    textField.setText("");
		int sel = zgDialog.getLastButtonPressed();
		if (sel == 1) {
			
			zgDialog.dispose();
		}
	}

	/**
	 * setupUI uses this with guiAccessClass so the class is looked up only once.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
