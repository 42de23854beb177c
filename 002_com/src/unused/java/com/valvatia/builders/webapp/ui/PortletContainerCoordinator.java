/*
 * Drives a portlet container builder editor around a theme chosen from a file picker rooted at the
 * themes folder under the configured HTML root. When a chosen Theme path lies under that folder,
 * it is cut down to the path relative to it. The theme is then loaded, and its imported HTML page
 * and button names are copied into the ImportedPageName and SelectedButtonList inputs. getThemeDir
 * supplies the folder for both the picker and the trimming, and the dump methods print input
 * values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.PortletContainer;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.io.File;
import java.util.Iterator;

public class PortletContainerCoordinator
            extends WebAppBaseCoordinator {

    public String initializeInputs ( boolean newCall ) {
        DynamicBuilderInputDefinition def = context.findInputDefinition("Theme");
        // Points the Theme picker at the themes folder on every call, new or reopened.
        def.setArgument("InitialPath",getThemeDir());
        return null;
    }
    
    public boolean processInputChange( DynamicBuilderInputDefinition bi ) {
        if ( bi == null ) {
            return false;
        }
        
        if ( "Theme".equals(bi.getName()) ) {
            String val = bi.getString();
            String tDir = getThemeDir();
            // A value that does not start with the themes folder, such as one already trimmed,
            // falls through, and the method returns false.
            if ( (val != null) && (val.startsWith(tDir)) ) {
                // Trim the leading directory information off so you end up
                // with the fully qualified theme name.
                val = val.substring(tDir.length()+1);
                bi.setString(val);
                
                // Now try to load the theme.
                try {
                    
                    IXml xml = PortletContainer.loadTheme(null,val);
                    IXml html = xml.findElement("//ImportedHTMLPage");
                    String htmlFile = html.getText();
                    
                    DynamicBuilderInputDefinition def 
                            = context.findInputDefinition("ImportedPageName");
                    def.setString(htmlFile);
                    
                    // Collect the button names from the theme as a comma separated list.
                    IXml buttonList = xml.findElement("//ButtonList");
                    // Stays null if ButtonList has no child elements, so SelectedButtonList is
                    // then set to null; with children named Edit and Help it becomes "Edit,Help".
                    String buttons = null; 
                    IXml btn = buttonList.getFirstChildElement();
                    while (btn != null) {
                        String name = btn.getText("Name");
                        if ( buttons == null ) {
                            buttons = name;
                        } else {
                            buttons = new StringBuffer(buttons)
                                        .append(",").append(name).toString();
                        }
                        btn = btn.getNextSiblingElement();
                    }
                    
                    def = context.findInputDefinition("SelectedButtonList");
                    def.setString(buttons);
                    
                } catch ( Exception exc ) {
                    // Theme could not be loaded; leave the inputs as they are.
                }
                // Returns true whenever the path was trimmed, even if loading failed, and inputs
                // set before a failure keep their new values.
                return true;
            }
        }
        return false;
    }
    
    public void terminate() { }
    
    private String getThemeDir() {
        String dir = BSConfig.getHtmlRootDir();
        char sep = File.separatorChar;
        // Adds a separator only when the root lacks a trailing one, so with "/" as separator both
        // "/srv/html" and "/srv/html/" give "/srv/html/factory/portlet/themes".
        if ( dir.charAt(dir.length()-1) != sep ) {
            dir = new StringBuffer(dir).append(sep).toString();
        }
        dir = new StringBuffer(dir)
                    .append("factory").append(sep)
                    .append("portlet").append(sep)
                    .append("themes").toString();
        return dir;
    }
    
    public void dumpInput ( String debugMessage, DynamicBuilderInputDefinition def ) {
        
        Object value = "null";
        // Type codes 2, 0, 1 and 3 are read with the boolean, string, XML and object getters; any
        // other type prints "null".
        if ( def.getType() == 2 ) 
            value = new Boolean(def.getBoolean());
        else if ( def.getType() == 0 ) 
            value = def.getString();
        else if ( def.getType() == 1 )
            value = def.getXml();
        else if ( def.getType() == 3 )
            value = def.getObject();
        
        System.out.println(new StringBuffer(String.valueOf(debugMessage))
                                .append(" name: ")
                                .append(def.getName())
                                .append(" value: ")
                                .append(value).toString());
    }
    
    public void dumpInputs( String debugMessage ) {
        System.out.println(debugMessage);
        // Iterates the inherited builderInputDefs collection, printing each entry with a two-space
        // prefix.
        for ( Iterator i = builderInputDefs.iterator() ; i.hasNext() ; ) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
            dumpInput("  ",def);
        }
    }
}
