/*
 * Builds the markup and the two generated web-app methods that load a Flash movie into a page once
 * the page has rendered. collectBuilderInputs turns the builder inputs into a map of tag attribute
 * values. generateTagBuilderMethod bakes that map into a method that builds the object, param and
 * embed tags and returns JavaScript that writes them into a placeholder. It also adds a second
 * method that returns the back-channel URL of the first. handleControl swaps the control for a
 * span placeholder followed by a script whose src calls that URL method. The fields methodName,
 * getURLMethod and getIdKey are set during construction and read when the control is handled.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Flash builder generates a reference to a flash file.  The
 * builder emits a placeholder <span> in the page, followed by
 * a <script> that calls a method which generates the nested
 * object/embed tags and writes them into the placeholder.
 */
public class FlashBuilder extends BaseWebAppControlBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

    /**
     * Defaults for the Width and Height inputs. They are used both for the generated tags and for
     * the framed div shown in the design view.
     */
    private static final String DEFAULT_WIDTH = "550";
    private static final String DEFAULT_HEIGHT = "400";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    
    /**
     * Appended to the Name input before generateUniqueName is called, so with the default name the
     * tag method is FlashHelperGetFlashTags and the URL method is FlashHelperGetFlashTagsURL,
     * unless those names are already taken.
     */
    private static final String METHOD_SUFFIX = "GetFlashTags";
    private static final String GET_URL_METHOD_SUFFIX = "GetFlashTagsURL";
    
    /**
     * Assigned in generateTagBuilderMethod and read in handleControl, so handleControl relies on
     * handleConstruction having run first for this builder call; getIdKey is the shared
     * IDGenerator key that links the span id to the id passed in the URL.
     */
    private String methodName;
    private String getURLMethod;
    private String getIdKey;
    
    private static final String DEFAULT_NAME = "FlashHelper";
    
    // The arrays below define which attributes are emitted on
    // the object, param and embed tags.

    private static String[] attributesOfObject =
    {"classid", "codebase", "width", "height", "id"};

    /**
     * Each name here becomes its own param child of the object tag, with the name in the name
     * attribute and the map value in the value attribute.
     */
    private static String[] attributesOfParam =
    {"movie", "swliveconnect", "play", "loop", "menu", "quality", "scale", "align", 
     "wmode", "bgcolor", "base", "allowScriptAccess", "flashvars"};

    /**
     * Read from the same attribute map as the object and param tags, so the embed tag repeats the
     * values the object tag carries.
     */
    private static String[] attributesOfEmbed =
    {"src", "width", "height", "align", "name", "type", "pluginspace",
     "swliveconnect", "play", "loop", "menu", "quality", "scale", "align",  
     "wmode", "bgcolor", "base", "allowScriptAccess", "flashvars"};
    
    /**
     * Query parameter that carries the placeholder id from the URL built by the URL method to the
     * generated tag method, which reads it back from the request inputs.
     */
    private static final String REPLACE_ID_INPUT = "replaceID";

    /**
     * The attributes are collected first because the tag method's body embeds their values as
     * literal code when it is generated.
     */
    protected void handleConstruction() {
        Map attributes = collectBuilderInputs();
        generateTagBuilderMethod(attributes);
    }


    protected void handleControl(Page page, IXml parentElement) {
        
        IXml element = null;
        boolean replaceContent = true;
        
        // Get rid of the content of the control.  The control is
        // supposed to be empty, but we will get rid of its children
        // anyway, just in case.
        if (replaceContent) {
            // The placeholder span becomes the only child of the control, so the generated script
            // can find it by id and fill it through innerHTML.
            parentElement.removeChildren();
            element = parentElement.addChildElement("span");
        } else {
            element = parentElement;
            element.setName("span");
        }
        
        // At render time this takes the next id under getIdKey. The URL method calls getCurrentID
        // with the same key, so the query parameter names this span, provided the span is rendered
        // before the script's src expression.
        String idCode = "<%= com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, \"" 
                + getIdKey + "\") %>";
        element.setAttribute("id", idCode);
        
        // Now we emit the script tag that will include the method call
        IXml script = XmlUtil.create("script");
        script.setAttribute("src", "<%= webAppAccess.callMethod(\"" + getURLMethod + "\") %>");
        
        // The script goes directly after the span: it is appended when the span is the last child
        // and otherwise inserted before the span's next sibling.
        IXml afterElement = element.getNextSiblingElement();
        if (afterElement == null) {
            parentElement.addChildElement(script);
        } else {
            parentElement.insertBefore(script, afterElement);
        }
    }
    
    private Map collectBuilderInputs() {
        Map attributes = new HashMap();
        
        // Name only feeds the default id here; the method names are derived separately in
        // generateTagBuilderMethod.
        String name = builderInputs.getString(Constants.Name, DEFAULT_NAME);
        
        // Compute the id / name.
        String flashID = builderInputs.getString(Constants.ScriptingID, null);
        if (StringUtil.isEmpty(flashID))
        {
           // With no ScriptingID and Name "FlashHelper", the id and name become a JSP expression
           // yielding the instance id followed by "_WPF_FlashBuilder_FlashHelper". Because it
           // starts with "<%=", addAttributeSettingCode later turns it into Java code.
           flashID = "<%= webAppAccess.getInstanceID() + \"_WPF_FlashBuilder_\" + \"" 
               + name + "\" %>";
        }
        attributes.put("id", flashID);
        attributes.put("name", flashID);
        
        // Compute the SRC of the flash file
        String flashURL = builderInputs.getString(Constants.File, null);
        // A File value that is already a JSP expression is used unchanged. Any other value is
        // resolved as a page indirect reference and turned into a content URL, and only values
        // without "${" are recorded as a file dependency.
        if (!flashURL.startsWith("<%=")) {
            if (flashURL.indexOf("${") < 0) {
                getGenContext().addDependency(Constants.File, flashURL);
            }
            flashURL = resolvePageIndirectReference(flashURL, "String");
            flashURL = ContentHelper.generateContentURL(flashURL);
        }
        attributes.put("src", flashURL);
        attributes.put("movie", flashURL);
        
        // Handle width & height
        attributes.put(WIDTH, builderInputs.getString(Constants.Width, DEFAULT_WIDTH));
        attributes.put(HEIGHT, builderInputs.getString(Constants.Height, DEFAULT_HEIGHT));
        
        // The object tag requires a complete version number.
        String flashVersion = builderInputs.getString(Constants.FlashPlayerVersion, "7");
        // The version is expanded to four comma-separated parts: "8" gives "8,0,22,0", and any
        // other value v gives "v,0,0,0", for example the default "7" gives "7,0,0,0".
        String flashVersionDetail = null;
        if ("8".equals(flashVersion)) { flashVersionDetail = "8,0,22,0"; }
        else { flashVersionDetail = flashVersion + ",0,0,0"; }
        attributes.put("codebase",
            "http://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=" + flashVersionDetail);
        attributes.put("pluginspace", "http://www.macromedia.com/go/getflashplayer");
        
        attributes.put("swliveconnect", 
            String.valueOf(builderInputs.getBoolean(Constants.Swliveconnect, false)));
        attributes.put("play", 
            String.valueOf(builderInputs.getBoolean(Constants.Play, true)));
        attributes.put("loop", 
            String.valueOf(builderInputs.getBoolean(Constants.Loop, true)));
        attributes.put("menu", 
            String.valueOf(builderInputs.getBoolean(Constants.ShowMenu, true)));
        attributes.put("quality", builderInputs.getString(Constants.Quality, "best"));
        attributes.put("scale", builderInputs.getString(Constants.Scale, "showall"));
        attributes.put("align", builderInputs.getString(Constants.Align, "middle"));
        attributes.put("wmode", builderInputs.getString(Constants.Wmode, "window"));
        attributes.put("bgcolor", builderInputs.getString(Constants.BackgroundColor, "#FFFFFF"));
        attributes.put("base", builderInputs.getString(Constants.Base, "."));
        attributes.put("allowScriptAccess", 
           builderInputs.getString(Constants.AllowScriptAccess, "sameDomain"));
        
        // Each child of the Flashvars XML supplies a Name and a Value, joined as name=value pairs
        // separated by "&". With no Flashvars input the attribute is the empty string.
        IXml flashvarXml = builderInputs.getXml(Constants.Flashvars, null);
        String flashvars  = "";
        if (flashvarXml != null) {
            for (IXml param = flashvarXml.getFirstChildElement();
                 param != null;
                 param = param.getNextSiblingElement()) {
                 
                String paramName = param.getText("Name");
                String paramValue = param.getText("Value");
                paramValue = generateIndirectReference(paramValue, "String");
                
                // Add on encoding code
                paramValue = "\" + java.net.URLEncoder.encode(" + paramValue + ", \"UTF-8\") + \"";
                
                flashvars += paramName + "=" + paramValue + "&";
            }
            // Drops the separator added after the last pair, so "a=...&b=...&" ends as
            // "a=...&b=...".
            if (flashvars.endsWith("&")) { 
                flashvars = flashvars.substring(0, flashvars.length() - 1);
            }
        }
        attributes.put("flashvars", flashvars);
        
        // Static "fixed" attributes (i.e., non-builder-input-based values)
        attributes.put("classid","clsid:d27cdb6e-ae6d-11cf-96b8-444553540000");
        attributes.put("type", "application/x-shockwave-flash");
        
        return attributes;
    }
    
    /**
     * Returns the indirect reference code as is, without JSP wrapping.
     */
    protected String wrapIndirectRefCodeWithJSPSupport(String indirectRefCode) {
        return indirectRefCode;
    }

    /**
     * An empty or missing Name falls back to DEFAULT_NAME before the suffix is added.
     */
    private void generateTagBuilderMethod(Map attributes) {
        String builderCallName = builderInputs.getString(Constants.Name, null);
        if (StringUtil.isEmpty(builderCallName)) { builderCallName = DEFAULT_NAME; }
        methodName = webApp.generateUniqueName(
                            builderCallName + METHOD_SUFFIX);
        Method method = webApp.addMethod(methodName);
        method.addImport("com.valvatia.util.XmlUtil");
        method.addImport("com.valvatia.util.WrappedException");
        method.addImport("javax.servlet.http.HttpServletResponse");
        method.addImport("java.io.OutputStream");
        method.setReturnType("void");
        method.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
                
        CodeFormatter cf = new CodeFormatter();
        cf.addLine("{");
        cf.addLine("try {");
        
        // Get the replaced-ID from a request input
        cf.addLine("String id = webAppAccess.getRequestInputs().getInputValue(\"" 
                    + REPLACE_ID_INPUT + "\");");

        // Encode the ID for use inside a JavaScript string literal
        cf.addLine("String rawId = String.valueOf(id);");
        cf.addLine("StringBuffer jsId = new StringBuffer();");
        cf.addLine("for (int idx = 0; idx < rawId.length(); idx++) {");
        cf.addLine("char ch = rawId.charAt(idx);");
        cf.addLine("if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' || ch == ':') { jsId.append(ch); }");
        cf.addLine("else { String hex = Integer.toHexString(ch); jsId.append(\"\\\\u\").append(\"0000\".substring(hex.length())).append(hex); }");
        cf.addLine("}");

        // Create the object tag
        cf.addLine("IXml object = XmlUtil.create(\"object\");");
        
        // Create the embedded Embed tag
        cf.addLine("IXml embed = object.addChildElement(\"embed\");");
        
        // One param variable is reused for each param child added in the loop below.
        cf.addLine("IXml param;");
        
        for (int i = 0; i < attributesOfObject.length; i++) {
            String name = attributesOfObject[i];
            
            // Each attribute becomes one setAttribute line; for example width "550" generates
            // object.setAttribute("width", "550");.
            addAttributeSettingCode(cf, "object", name, String.valueOf(attributes.get(name)));
        }
        
        for (int i = 0; i < attributesOfParam.length; i++) {
            String name = attributesOfParam[i];
            String value = String.valueOf(attributes.get(name));
            
            // Handle the param portion
            cf.addLine("param = object.addChildElement(\"param\");");
            addAttributeSettingCode(cf, "param", "name", name);
            addAttributeSettingCode(cf, "param", "value", value);
        }
        
        for (int i = 0; i < attributesOfEmbed.length; i++) {
            String name = attributesOfEmbed[i];
            addAttributeSettingCode(cf, "embed", name, String.valueOf(attributes.get(name)));
        }
        
        // The tags are written into the placeholder through innerHTML,
        // so they have to be on one line.

        cf.addLine("String tags = object.toString();");
        // Line feeds are replaced with spaces because the tag text is placed inside a
        // single-quoted JavaScript string literal, which cannot span lines.
        cf.addLine("tags = tags.replace((char)0x0A, ' ');");
        
        // The generated script assigns the tag text to the innerHTML of the element whose id is
        // the escaped request id, that is, the placeholder span.
        cf.addLine("String script = \"document.getElementById('\" + jsId.toString() + \"').innerHTML" +
                   " = '\" + tags + \"'\";");
        
        // Emit the script to the client as text/javascript
        cf.addLine("HttpServletResponse response = webAppAccess.getHttpServletResponse();");
        // The response body is the script itself, sent as UTF-8 JavaScript, because the page loads
        // it through the script tag's src.
        cf.addLine("response.setContentType(\"text/javascript; charset=UTF-8\");");
        cf.addLine("OutputStream out = response.getOutputStream();");
        cf.addLine("out.write(script.getBytes(\"UTF-8\"));");
        cf.addLine("out.close();");
        cf.addLine("webAppAccess.getHttpServletRequest().setAttribute(" +
                   "com.valvatia.webapp.Page.PROCESSED_PAGE_REQUEST_ATTRIBUTE, " +
                   "Boolean.TRUE);");
        // Any failure while building or writing the tags is rethrown as a WrappedException.
        cf.addLine("} catch (Exception e) { throw new WrappedException(e); }");
        cf.addLine("}");
        
        method.setBody(cf.toString());
        
        // Now make a method that returns the URL of the tag method,
        // including the id of the placeholder as a query parameter
        getURLMethod = webApp.generateUniqueName(
                            builderCallName + GET_URL_METHOD_SUFFIX);
        method = webApp.addMethod(getURLMethod);
        method.setReturnType("String");
        method.addImport("com.valvatia.webapp.IDGenerator");
        // A unique key for this builder call, so each Flash control on the page draws its span ids
        // from its own IDGenerator sequence.
        getIdKey = IDGenerator.getUniqueRegenID(webApp, "GetFlashTags");
        
        cf = new CodeFormatter();
        cf.addLine("{");
        // The URL method returns the back-channel action URL of the tag method with replaceID set
        // to the current id under getIdKey, which is the id just given to the span.
        cf.addLine("String url = webAppAccess.getBackchannelActionURL(" +
                   "\"" + methodName + "\", false);");
        cf.addLine("String id = IDGenerator.getCurrentID(webAppAccess, \"" +
                   getIdKey + "\");");
        cf.addLine("url = webAppAccess.getBackchannelURLMapper(false)" +
                   ".addQueryParameter(url, \"" + REPLACE_ID_INPUT + "\", id);");
        cf.addLine("return url;");
        cf.addLine("}");
        method.setBody(cf.toString());
    }

    /**
     * Values starting with "<%=" become Java expressions through getJavaFromJSP. Any other value
     * is wrapped in double quotes as a Java string literal, and null becomes the empty literal.
     */
    private void addAttributeSettingCode(CodeFormatter cf, String el, String name, String value) {
        if (value == null) { value = ""; }
        if (value.startsWith("<%=")) {
            value = getJavaFromJSP(value);
        } else {
            value = "\"" + value + "\"";
        }
        cf.addLine(el + ".setAttribute(\"" + name + "\", "+ value + ");");
    }

    public Object newInstance() {
        return new FlashBuilder();
    }

    public boolean prepareForDesignView(GenElement genElement, 
            String tag,
            IXml node) {

        BuilderInputs inputs = getBuilderInputs();
        // In the design view the node is shown as a framed, removable div sized by the Width and
        // Height inputs and labelled with the Name input.
        ControlHelperForDesignView.createSizedRemoveableFramedDiv(node, 
                inputs.getString("Name", DEFAULT_NAME),
                inputs.getString(Constants.Width, DEFAULT_WIDTH),
                inputs.getString(Constants.Height, DEFAULT_HEIGHT));
        return true;
    }
    
    public static interface Constants {
        String Name = "Name";
        String ScriptingID = "ScriptingID";
        String PageLocation = "PageLocation";
        String File = "File";
        String Width = "Width";
        String Height = "Height";
        String Flashvars = "Flashvars";
        String Base = "Base";
        String Play = "Play";
        String Loop = "Loop";
        String ShowMenu = "ShowMenu";
        String Quality = "Quality";
        
        String Align = "Align";
        String BackgroundColor = "BackgroundColor";
        String Scale = "Scale";
        String Wmode = "Wmode"; 
        String FlashPlayerVersion = "FlashPlayerVersion";
        String AllowScriptAccess = "AllowScriptAccess";
        String Swliveconnect = "Swliveconnect";
        String ReplaceContents = "ReplaceContents";
    }
    
}
