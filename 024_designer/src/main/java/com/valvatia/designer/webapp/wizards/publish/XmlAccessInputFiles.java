package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.util.BSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Helper class for filling in the necessary xml style files for 
 * accessing the WebSphere Portal Pages.
 * 
 */
public class XmlAccessInputFiles {

    /**
     * Opens request and portal. EXPORT_END_REQUEST closes them after one web-app element is
     * appended.
     */
    public static String EXPORT_REQUEST =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
        "<request\n"+
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
        "xsi:noNamespaceSchemaLocation=\"PortalConfig_1.2.xsd\"\n"+
        "type=\"export\">\n"+
        "<portal action=\"locate\">\n";
        
    public static String EXPORT_END_REQUEST =
        "</portal>\n"+
        "</request>";
    
    public static String UPDATE_REQUEST =
        "<?xml version=\"1.0\"  encoding=\"UTF-8\"?>\n" +
        "<request\n"+
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
        "xsi:noNamespaceSchemaLocation=\"PortalConfig_1.2.xsd\"\n" +
        "type=\"update\"\n" +
        "create-oids=\"true\">\n" +
        "<portal action=\"locate\">\n";
        
    /**
     * Also closes web-app, so the text before it must open a web-app element, as writeUpdateFile
     * does.
     */
    public static String UPDATE_END_REQUEST =
        "</web-app>\n" +
        "</portal>\n" +
        "</request>\n";

    private static String escapeXml(String s) {
        if (s == null) {
            return s;
        }
        // Encoded as an XML attribute value, as the runtime's own XML writer does.
        StringWriter out = new StringWriter();
        try {
            BSUtil.writeTextEncoded(out, s, true, false);
        } catch (IOException e) {
            // a StringWriter does not throw
        }
        return out.toString();
    }
    

	/**
	 * Turns a file location and portlet name into an xml query file for 
	 * exporting portlets from WebSphere Portal
	 * 
	 * @param fileLocation directory location for where to place the export.xml file
	 * @param portletName name of the portlet.
	 * 
	 */
    public static void writeExportFile(String fileLocation, String portletName) {

        FileOutputStream fos = null;
	    Writer writer = null;

        try
        {
            File f = new File(fileLocation);
            
            StringBuffer buffer = new StringBuffer(EXPORT_REQUEST);
            // Example: uid "MyApp.webmod" gives <web-app uid="MyApp.webmod" action="export"/>.
            buffer.append("<web-app uid=\"");
            buffer.append(escapeXml(portletName) + "\"");
            buffer.append(" action=\"export\"/>\n");
            buffer.append(EXPORT_END_REQUEST);
    
            // The file is always named export.xml inside the fileLocation directory.
            fos = new FileOutputStream(f + File.separator + "export.xml");
            writer = new OutputStreamWriter(fos,"UTF-8");
            writer.write(buffer.toString());
            writer.flush();

        } catch (Exception e) {
            // Failures are only printed. The caller gets no signal and may go on with an older or
            // missing file.
            e.printStackTrace();
        } finally {
		    try {
			    if (writer != null){
				    writer.close();
                 }
		    } catch (Exception ignored) {}
	    }
    }


	/**
	 * Turns a file location, uid and portlet file location
	 * into an xml update file for use with WebSphere Portal
	 * 
	 * @param fileLocation path of the update file to write
	 * @param uid the unique identifer for portlet app
	 * @param location location of the portlet file
	 */

    public static void writeUpdateFile(String fileLocation, String uid, String location) {

        // Here fileLocation is the full file path, unlike writeExportFile, which takes a
        // directory.
        File f = new File(fileLocation);
    	FileOutputStream fos = null;
	    Writer writer = null;

        try
        {
            StringBuffer buffer = new StringBuffer(UPDATE_REQUEST);
            buffer.append("<web-app action=\"update\" active=\"true\" uid=\"");
            buffer.append(escapeXml(uid));
            buffer.append("\">\n");
            buffer.append("<url>file:///");
            buffer.append(escapeXml(location));
            buffer.append("</url>");
            buffer.append(UPDATE_END_REQUEST);

            fos = new FileOutputStream(f);
            writer = new OutputStreamWriter(fos,"UTF-8");
            writer.write(buffer.toString());
            writer.flush();
         
        }catch (Exception e) {
            // As in writeExportFile, failures are only printed.
            e.printStackTrace();
        } finally {
		    try {
			    if (writer != null){
				    writer.close();
                 }
		    } catch (Exception ignored) {}
	    }
    }
}
