/*
 * Installer panel for choosing target directories: names from the $WS_PRODUCT_LIST$ map (display
 * name to directory), or a typed or browsed directory when that map is absent. setupUI rebuilds
 * the panel each time it is shown but fills the list only once. okToContinue checks the choice,
 * publishes INSTALL_DIRS (a 12-slot array) and IBM_PRODUCTS, and shows a modal warning when
 * nothing valid was chosen. The show flag is set by the first setupUI that finds the map and then
 * stays set. It decides which controls appear and which input okToContinue reads.
 */
package com.valvatia.install;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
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
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class IA_ProdExtensionSelection extends CustomCodePanel implements ActionListener {
    private String title="Select existing IDE";
    private String message_text="";

    private boolean isSetup=false;
    private GUIAccess gui;
    private Frame frame;
    /**
     * Holds the sorted product names and is filled only once, guarded by init, so showing the
     * panel again does not duplicate entries.
     */
    private DefaultListModel prodListModel = new DefaultListModel();
    private JList productList = new JList(prodListModel);
    private JTextArea message = new JTextArea();
    private JFileChooser fc = new JFileChooser();
    private JTextField textField=new JTextField(20);
    /**
     * Maps display names to install directories; setupUI replaces it from the installer variable
     * on every call.
     */
    private HashMap productDirs= new HashMap();
    private boolean init = false;
    private boolean show = false;
    private CustomCodePanelProxy proxy;
    private TitledBorder wsBorder;
    private boolean ok = false;

    public boolean setupUI(CustomCodePanelProxy myproxy) {       //called when the panel is displayed to the user
        proxy = myproxy;

        // When the panel is shown again, the earlier components are removed so the layout is
        // rebuilt instead of stacked.
        if(isSetup){
            this.removeAll();
        }

        // class$ resolves the service class by name; a missing class becomes a
        // NoClassDefFoundError.
        gui = (GUIAccess)proxy.getService(class$("com.zerog.ia.api.pub.GUIAccess"));
        frame = gui.getFrame();
        // If the variable is absent, productDirs becomes null, and show stays false unless an
        // earlier call already set it.
        productDirs = (HashMap)(proxy.getVariable("$WS_PRODUCT_LIST$")); //check if WS is detected (ie should user be able to install into WS)

        if(productDirs != null){
            if(!init)
            {

                ok = true;
                show = true;
                init = true;
                // Keys are sorted so the list shows the names alphabetically; each key is cast to
                // String.
                ArrayList keys = new ArrayList(productDirs.keySet());
                Collections.sort(keys);
                ListIterator keyIterator = keys.listIterator();
                while(keyIterator.hasNext()){
                    String name = (String)keyIterator.next();
                    prodListModel.addElement(name);
                }
            }
        } //end if WS detected>

        if(show){
            message_text = "Setup has detected a Rational Development Environment.  You can select to install to an option below, or go to the previous panel and select another option. \n\n\n\n";
        }
        else{
            message_text = "Setup has not detected a Rational Development Environment. You can install into an existing Eclipse.  If you install into Eclipse you will need to specify Eclipse's location.\n\n\n";
        }
        message.setFont(new Font(frame.getFont().getName(), Font.PLAIN, frame.getFont().getSize()));
        message.setText(message_text);
        message.setEditable(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        JScrollPane messagePane = new JScrollPane(message);
        this.add(messagePane, BorderLayout.NORTH);

        if(!show){ //no product detected: the user types or browses for Eclipse's location
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            JButton browse = new JButton("Browse...");
            browse.addActionListener(this);
            JPanel pathPanel = new JPanel();
            pathPanel.add(textField);
            pathPanel.add(browse);
            this.add(pathPanel, BorderLayout.SOUTH);
        }

         if(show){ //show products the user can install to

            wsBorder = BorderFactory.createTitledBorder("Select WebSphere Studio edition to extend");
            wsBorder.setTitleFont(new Font(frame.getFont().getName(), Font.BOLD, frame.getFont().getSize()));

            // Only the first display preselects index 0; later displays keep the user's current
            // selection.
            if(!isSetup){
                productList.setSelectedIndex(0);
            }

            JScrollPane prodListSP = new JScrollPane(productList);
            prodListSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            prodListSP.setPreferredSize(new Dimension(350, 100));
            JPanel jp = new JPanel();
            jp.add(prodListSP);
            jp.setBorder(wsBorder);
            jp.setBackground(Color.white);
            this.add(jp, BorderLayout.CENTER);

         } //end show


          isSetup=true;
           return true;
    }

    public boolean okToContinue() {

          ok = false;
          // Selected products fill slots 0 to n-1, and a valid typed directory goes at slot i
          // after that loop. For example, with two selections i ends at 2, so the directory fills
          // slot 2; with no list shown it fills slot 0.
          String[] installDirs = new String[12];
          StringBuffer products = new StringBuffer();
          File eclipsePath = new File(textField.getText());
          int i=0;

          if(show){
            Object[] selected = productList.getSelectedValues();
            for(i = 0; i < selected.length; i++){
                if(selected[i] != null){
                    ok = true;
                    installDirs[i] = (String)productDirs.get(selected[i]);
                    products = products.append(selected[i] + ", ");
                }
            }
          }

          // A typed path that exists resets ok, so the result then depends only on whether that
          // directory directly contains .eclipseproduct, even when products were selected.
          if(eclipsePath.exists()){
            ok = false;
            File[] dirContents = eclipsePath.listFiles();
            for(int y=0; dirContents != null && y < dirContents.length; y++){
                System.out.println(dirContents[y].getName());
                if(dirContents[y].getName().equals(".eclipseproduct")){
                    ok = true;
                    installDirs[i] = eclipsePath.toString();
                    products = products.append("Eclipse" + ", ");
                }
            }
          }

          // Unused slots stay null; IA_CopyLink skips null entries.
          proxy.setVariable("INSTALL_DIRS", installDirs);
          // Stored as a StringBuffer, with each name followed by ", ", including the last.
          proxy.setVariable("IBM_PRODUCTS", products);

          // The warning dialog also clears the typed path.
          if (!ok) {
                getOkWindow("You selected an invalid Eclipse location.  Please select the parent eclipse directory.  ");
          }

          return ok;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public String getTitle() {
           return title;
    }

/**
 * Browse button handler: it copies the chosen directory into the text field and leaves validation
 * to okToContinue.
 */
public void actionPerformed(ActionEvent ae){
          ok = false;
          fc.showOpenDialog(this);
          // no file is selected when the dialog was cancelled
          if(fc.getSelectedFile() == null)
              return;
          String selectedDir = fc.getSelectedFile().toString();
          textField.setText(selectedDir);
    }


public void getOkWindow(String message) {
                ZGStandardDialog zgDialog = new ZGStandardDialog(frame, message, "");
                zgDialog.setTitle("Invalid Eclipse Location");
                zgDialog.setDefaultButtonLabel("OK");
                zgDialog.setModal(true);
                zgDialog.show();
                textField.setText("");

                // The dialog is disposed only when the last button pressed is 1.
                int sel = zgDialog.getLastButtonPressed();
                if (sel == 1) {
                zgDialog.dispose();

    }

}

     /**
      * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
      * callers need no checked-exception handling.
      */
     static Class class$(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

}
