/*
 * Generates a status-indicator legend for a page in two passes. In the Construction phase it
 * resolves the template and stylesheet paths (from the theme if enabled) and validates the inputs.
 * It then registers a per-name marker variable and defers itself to PostConstruction. On that
 * later call it builds JSP fragments that walk the named base indicator's status XML at runtime
 * and fills them into named spans of the loaded HTML template through genHtml and addHtmlCode.
 * Finally it invokes a StyleSheet builder to link the stylesheet and an HTML builder to insert the
 * result as raw text.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.HTML;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class LegendBuilder extends BaseWebAppControlBuilder {
	/**
	 * Stored by doBuilderCall so that getHtml and checkInputs can use the call context without
	 * taking parameters.
	 */
	private GenContext genContext;

	private WebApp webApp;

	private BuilderCall builderCall;

	private BuilderInputs builderInputs;
	
	/**
	 * Set to true by checkInputs when SampleCellWidth is a positive integer or contains "$"; read
	 * when emitting the image width attribute or the background box width.
	 */
	private boolean widthValid=false;
	private boolean heightValid=false;
	
	/**
	 * An empty value means no problem so far. getHtml writes a localized message here when the
	 * template cannot be loaded, and doBuilderCall then reports it and invokes no builders.
	 */
	private String errorMessage="";
	
	/**
	 * Appended to the StatusIndicator input to name the runtime XML variable holding the status
	 * list, e.g. "Traffic" becomes "Traffic_statusOptions".
	 */
	private static final String indicatorVariableSuffix="_statusOptions";
	
	// Suffix of the variable that marks that a legend with this name was already added
	private static final String legendVarSuffix="StatusIndicatorLegendVar";
	
	// Are we using BSE Theme components
	private boolean useTheme = false;
	
	// Parameters that will be passed to HTML and StyleSheet methods
	private String templateFile;
	private String styleSheet;

	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation) {
		this.genContext=genContext;
		this.webApp=webApp;
		this.builderCall=builderCall;
		this.builderInputs=builderInputs;

		String name=builderInputs.getString(Constants.Name, null);
		String legendTitle=builderInputs.getString(Constants.LegendTitle, null);
		String statusIndicator=builderInputs.getString(Constants.StatusIndicator, null);
		String useDefaultDescription=builderInputs.getString(Constants.UseDefaultDescription, null);
		String idicatorStyle=builderInputs.getString(Constants.IdicatorStyle, null);
		String variableName=statusIndicator+indicatorVariableSuffix;
		String SampleCellWidth=builderInputs.getString(Constants.SampleCellWidth, null);
		String SampleCellHeight=builderInputs.getString(Constants.SampleCellHeight, null);
		// These defaults apply when the inputs are unset; with UseTheme they serve only as
		// fallbacks for the theme lookup below.
		templateFile = builderInputs.getString(Constants.TemplateFile, "/factory/pages/legend_base.htm");
		styleSheet = builderInputs.getString(Constants.StyleFile, "/factory/pages/legend_base.css");
		useTheme = builderInputs.getBoolean(Constants.UseTheme, false);
		
		// Construction phase
		if(genContext.getGenerationPhase().equals("Construction")){
			// Add theme variables
			if (useTheme) {
				// The theme value is looked up by this builder's name, and the current path is
				// passed as the default if the theme defines none.
				templateFile = Theme.getString(webApp,name,"SIL_BasePage", templateFile);
				styleSheet = Theme.getString(webApp,name,"SIL_Stylesheet", styleSheet);
				
				// Theme overrides are registered only at design time.
				if (genContext.isDesignTime()){
					Theme.addThemeOverride(webApp, name, "SIL_BasePage");
					Theme.addThemeOverride(webApp, name, "SIL_Stylesheet");
				}
			}
			
			//see if builder inputs are OK
			if(!checkInputs()) return ;
			
			// Will be used to signal that a legend with this name
			// was already added to the page
			webApp.addVariable(name.replaceAll(" ", "_")+legendVarSuffix, "String");
			
			// Generate the control in the post-construction phase
			genContext.deferBuilderCall("PostConstruction",builderCall);
			
		}
		// Control phase
		else{
			// The paths are looked up again because the fields were just reassigned from the
			// inputs at the top of this call.
			if (useTheme) {
				templateFile = Theme.getString(webApp,name,"SIL_BasePage", templateFile);
				styleSheet = Theme.getString(webApp,name,"SIL_Stylesheet", styleSheet);
			}
			String SampleCellWidthCode="";
			// Converts the width input, a literal or an indirect reference, into a Java expression
			// string for use inside <%= %>.
			SampleCellWidthCode=webApp.generateIndirectReference(SampleCellWidth, "String");
			
			String SampleCellHeightCode="";
			SampleCellHeightCode=webApp.generateIndirectReference(SampleCellHeight, "String");

			// Generating status description part: if the description holds an indirect reference
			// it is resolved through the base indicator, otherwise the description text is used
			String descriptionHtml="<%" +
					"String desc = currentStatus.getText(\"Description\");" +
					"if(desc == null){ desc = \"\"; }"+
					"if(desc.indexOf(\"$\")!=-1){%>";
			// At runtime, a description containing "$" is resolved by calling the indicator's
			// getIndirectValue with the key "<Status>_Description"; otherwise the plain text is
			// printed.
			descriptionHtml+="<%=webAppAccess.callMethod(\""+statusIndicator+".getIndirectValue\","+
					"currentStatus.getText(\"Status\")+\"_Description\")%>";
			descriptionHtml+="<%}else{%>";
			descriptionHtml+="<%= desc %>";
			descriptionHtml+="<%}%>";

			
			String sampleTextHtml="";
			// Only the Text and TextColor styles get sample text. For TextColor the sample text is
			// the color value itself.
			if(idicatorStyle.equals("Text")){
				sampleTextHtml="<%=currentStatus.getText(\"Text\")%>";
			}
			if(idicatorStyle.equals("TextColor")){
				sampleTextHtml="<%=currentStatus.getText(\"Color\")%>";
			}
			// With "No", descriptions and samples come from the StatusDefinition rows at
			// generation time. Each row becomes a JSP branch selected by the runtime loop index,
			// e.g. row 0 gives "<%if(i==0){%><%=code%><%}%>". Row order must therefore match the
			// order of the indicator's status XML.
			if(useDefaultDescription.equals("No")){
				descriptionHtml="";
				sampleTextHtml="";
				IXml statusDefinition=builderInputs.getXml(Constants.StatusDefinition,null);
				List statusList=statusDefinition.getChildren();
				IXml currentStatus=statusDefinition.getFirstChildElement();
				for(int i=0;i<statusList.size();i++){
					String descriptionValue=currentStatus.getText("Description");
					String descriptionCode=webApp.generateIndirectReference(descriptionValue, "String");
					descriptionHtml+="<%if(i=="+i+"){%><%="+descriptionCode+"%><%}%>";
					
					String sampleTextValue=currentStatus.getText("SampleText");
					String sampleTextCode=webApp.generateIndirectReference(sampleTextValue, "String");
					sampleTextHtml+="<%if(i=="+i+"){%><%="+sampleTextCode+"%><%}%>";
					
					// Setting runtime hide status list
					if(currentStatus.getText("ShowHide")!=null && currentStatus.getText("ShowHide").equals("Hide")){
						// For name "My Legend" and row 2 this is "My_LegendHideStatus2". The
						// runtime loop skips a row whose variable of this name exists, so only its
						// existence matters, not the "Hide" value.
						String hideVar=name.replaceAll(" ", "_")+"HideStatus"+i;
						// Guards against adding the same variable twice.
						if(!webApp.variableExists(hideVar)){
							Variable hideStatus=webApp.addVariable(hideVar, "String");
							hideStatus.setValue("Hide");
						}
					}
					
					// Moves to the next definition row in step with the index i used in the
					// generated branches.
					currentStatus=currentStatus.getNextSiblingElement();
				}
			}
			// Generating appropriate legend Title code
			String legendTitleCode=new String();
			// The title is wrapped in a span only when given; otherwise the legendTitle span stays
			// empty.
			if(legendTitle!=null){
				legendTitleCode=webApp.generateIndirectReference(legendTitle, "String");
				legendTitleCode="<span><%="+legendTitleCode+"%></span>";
			}
			else {
				legendTitleCode="";
			}


			
			// Generating begin of code returned to page
			String encodedJavaCodeBegin="";
			// This fragment opens an if on the indicator variable's existence and a for loop with
			// a hide check, all left unclosed. The template places the sample and description
			// between this and encodedJavaCodeEnd, which closes them.
			encodedJavaCodeBegin+="<%"
						+"if(webAppAccess.getWebApp().variableExists(\""+variableName+"\")){";
			encodedJavaCodeBegin+="com.valvatia.util.IXml statusXMLVariable = webAppAccess.getVariables().getXml(\""+variableName+"\");";
			encodedJavaCodeBegin+="java.util.List statusList = statusXMLVariable.getChildren();";
			encodedJavaCodeBegin+="com.valvatia.util.IXml currentStatus = statusXMLVariable.getFirstChildElement();%>";
			encodedJavaCodeBegin+="<%for(int i=0;i<statusList.size();i++){";
			// The runtime string concatenation "...HideStatus"+i rebuilds the variable name
			// created at generation time for hidden rows.
			encodedJavaCodeBegin+="if(!webAppAccess.getWebApp().variableExists(\""+name.replaceAll(" ", "_")+"HideStatus"+"\"+i)){%>";			
			
			// Generating status sample part of the code
			String legendStatusSample="";
			String legendStatusDescSample=descriptionHtml;
			
			// User defined Image indicator style
			if(idicatorStyle.equals("Image")){
				legendStatusSample+="<span>";
				legendStatusSample+="<img ";
				if(SampleCellWidthCode!=null && !SampleCellWidthCode.equals("") && widthValid){
					legendStatusSample+="width=<%="+SampleCellWidthCode+"%> ";
				}
				if(SampleCellHeightCode!=null && !SampleCellHeightCode.equals("") && heightValid){
					legendStatusSample+="height=<%="+SampleCellHeightCode+"%> ";
				}
				legendStatusSample+="src=\"<%=request.getContextPath()+currentStatus.getText(\"Image\")%>\">";
				legendStatusSample+="</span>";
				
				// To maintain horizontal legend style
				legendStatusDescSample="<span>"+legendStatusDescSample+"</span>";
			}
			
			// User defined BackgroundColor indicator style
			if(idicatorStyle.equals("BackgroundColor")){
				// For the BackgroundColor style, the status color fills a bordered box that is
				// 15px square unless valid sizes are given.
				legendStatusSample+="<div style=\"font-size:1px; border:1px solid black; ";
				if(SampleCellWidthCode!=null && !SampleCellWidthCode.equals("") && widthValid){
					legendStatusSample+="width:<%="+SampleCellWidthCode+"%>px; ";
				}else{
					legendStatusSample+="width:15px; ";
				}
				if(SampleCellHeightCode!=null && !SampleCellHeightCode.equals("") && heightValid){
					legendStatusSample+="height:<%="+SampleCellHeightCode+"%>px; ";
				}else{
					legendStatusSample+="height:15px; ";
				}
				legendStatusSample+= " background-color:<%=currentStatus.getText(\"Color\")%>\"></div>";
			}
			
			// User defined TextColor and Text indicator style
			if(idicatorStyle.equals("TextColor") || idicatorStyle.equals("Text")){
				legendStatusSample+="<span>";
				legendStatusSample+="<span style=\"color:<%=currentStatus.getText(\"Color\")%>\">";	
				legendStatusSample+= sampleTextHtml;
				legendStatusSample+="</span>";
				legendStatusSample+="</span>";
				legendStatusDescSample="<span><span style=\"color:<%=currentStatus.getText(\"Color\")%>\">"+legendStatusDescSample+"</span></span>";
			}
			
			// A non-breaking space separates the sample from the description.
			legendStatusDescSample="&nbsp;"+legendStatusDescSample;
			
			// Generating end of code returned to page
			String encodedJavaCodeEnd="";
			// Closes the hide check, advances currentStatus to the next sibling, closes the loop,
			// and in the else branch of the existence check prints an error naming the missing
			// base indicator.
			encodedJavaCodeEnd+="<%}";
			encodedJavaCodeEnd+="currentStatus = currentStatus.getNextSiblingElement();";
			encodedJavaCodeEnd+="}";
			encodedJavaCodeEnd+="}else{%>";
			encodedJavaCodeEnd+="<span><font size=3 color=red><b>Error!Base indicator "+statusIndicator+" doesn't exist!</b></font></span>";
			encodedJavaCodeEnd+="<%}%>";
			encodedJavaCodeEnd+="</br>";
			
			// Generating html for template file
			String legendHtmlCode=genHtml(legendTitleCode,encodedJavaCodeBegin,legendStatusSample,legendStatusDescSample,encodedJavaCodeEnd);

			// Report problems
			if(errorMessage.length()!=0){
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,errorMessage);
				return;
			}
			
			// Invoke StyleSheet builder
			StyleSheet sheet = new StyleSheet(builderCall,genContext);
			
			sheet.setPageLocationType("Implicit"); 
			// The stylesheet link goes on the first page in the location's page set.
			sheet.setPageName(((Page)pageLocation.getPages().toArray()[0]).getName());
			sheet.setSourceType("Link");
			sheet.setExternalLocation(styleSheet);
			
			sheet.invokeBuilder();
			
			// Invoke HTML builder
			HTML htmlBuilder = new HTML(builderCall,genContext);
			
			htmlBuilder.setPageLocation(pageLocation); 
			htmlBuilder.setHTML(legendHtmlCode);

			// rawText mode keeps the JSP scriptlets in the generated HTML as text instead of
			// parsing them as markup.
			htmlBuilder.setParseMode("rawText");
			htmlBuilder.invokeBuilder(); 
		}		
	}
	
	/**
	 * Returns "" when the template could not be loaded, in which case getHtml has set
	 * errorMessage. Otherwise it empties every HTMLContent element and serializes the document. It
	 * then fills the five named spans in a fixed order.
	 */
	private String genHtml(String legendTitle,String encodedJavaCodeBegin,
			String legendStatusSample,String legendStatusDescSample,String encodedJavaCodeEnd){ 
		

		// Getting template file
		IXml file = getHtml(templateFile);
		
		if(file == null){ 	  
   		  return ""; // Failed to parse template - put out nothing
		} 	  
		    	 
		// Removing children of the HTMLContent tag
		XmlTreeWalker tw = new XmlTreeWalker(file);
		IXml node = tw.getCurrent();
		// The walker visits every node, so each HTMLContent element in the template is emptied,
		// not just the first.
		while (node != null){
			String name = node.getName();
			if (name.equals("HTMLContent")) {
				node.removeChildren();
			} 
			node = tw.getNext();
		}
		    	
		// Generating page's html code
		String baseHtml=file.toString();
		// This relies on emptied HTMLContent elements serializing exactly as "<HTMLContent />".
		baseHtml=baseHtml.replaceAll("<HTMLContent />", "");
		baseHtml=addHtmlCode(baseHtml,"legendTitle",legendTitle);
		baseHtml=addHtmlCode(baseHtml,"encodedJavaBegin",encodedJavaCodeBegin);
		baseHtml=addHtmlCode(baseHtml,"legendStatusSample",legendStatusSample);
		baseHtml=addHtmlCode(baseHtml,"legendStatusDesc",legendStatusDescSample);
		baseHtml=addHtmlCode(baseHtml,"encodedJavaEnd",encodedJavaCodeEnd);
    	
		return baseHtml;	
	}
	
	/**
	 * Return the filename (if any) as an IXml
	 */
	private IXml getHtml(String templateFilename){
		// The template is imported with the server URL and context path taken from
		// ImportedPageBuilder, fully parsed, with no base tag and no URL conversion. Its relative
		// URLs are then rewritten against a JSP expression that computes the context URL at
		// runtime. Any parse or I/O failure sets errorMessage and returns null.
		try{
			String serverURL =  ImportedPageBuilder.getServerURL(genContext);
    		String appContext = ImportedPageBuilder.getApplicationContextPath(genContext);
            HTMLImporter h = new HTMLImporter();
            h.setUseURLMapperForContextURL(ImportedPageBuilder.getUseURLMapperForContextURL());
            h.setServerURL(serverURL);
            h.setAppContext(appContext);
            h.setURL(templateFilename);
            h.setParseAll(true);
            h.setAddBaseTag(false);
            h.setConvertURLs(false);
            h.setOmitAppContext(true);
            h.invoke();
            IXml doc = h.getDocument();
            // make URLs be absolute (relative to the path in the template file)
            String contextURLCode = StringUtil.strcat("<%= ",h.getCodeToCalculateContextURL()," %>");
            ContentHelper.convertToAbsoluteURLs(doc, contextURLCode, null);
            return doc;
		} 
		catch(ParserException e1){
			  // The parser's own message, when non-empty, is appended to the generic message.
			  errorMessage = StringUtil.printf(com.valvatia.builders.webapp.pageautomation.content.Messages.getString("HTMLTemplate.3"),templateFilename); //$NON-NLS-1$
		      String msg = e1.getMessage();
		      if(msg != null && msg.length() != 0){
		        errorMessage = StringUtil.printf(com.valvatia.builders.webapp.pageautomation.content.Messages.getString("HTMLTemplate.4"),errorMessage,msg); //$NON-NLS-1$
		      } 
		}
		catch(FileNotFoundException e){
			// This clause must precede the IOException clause because FileNotFoundException is a
			// subclass of it.
			errorMessage = StringUtil.printf(com.valvatia.builders.webapp.pageautomation.content.Messages.getString("HTMLTemplate.5"),templateFilename);  //$NON-NLS-1$
		}
		catch(IOException e){
			errorMessage = StringUtil.printf(com.valvatia.builders.webapp.pageautomation.content.Messages.getString("HTMLTemplate.6"),templateFilename); //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Adds the text htmlCode into the span with name spanName of baseHtml
	 */
	private String addHtmlCode(String baseHtml,String spanName,String htmlCode){
		// The template must contain each quoted span name; otherwise indexOf returns -1 and
		// substring throws. The split happens at the first occurrence.
		int index=baseHtml.indexOf("\""+spanName+"\"");
		String split1=baseHtml.substring(0, index);
		String split2=baseHtml.substring(index);
		
		String beforeCode="";
		String afterCode="";
		
		// temp is the text up to the next "/". If it holds ">", the tag closed before any slash,
		// as in "legendTitle"></span>, so the code goes between that ">" and the following
		// "</span>". A self-closing "legendTitle"/> has its slash removed and gets an explicit
		// "</SPAN>" after the code.
		String temp=split2.substring(0, split2.indexOf("/"));
		if(temp.indexOf(">")!=-1){ // <span background-color='red'></span> case
			beforeCode=split2.substring(0, split2.indexOf(">")+1);
			afterCode=split2.substring(split2.indexOf("<"));
		}else{ //<span background-color='red'/> case
			beforeCode=split2.substring(0, split2.indexOf(">")+1).replaceAll("/", "");
			afterCode="</SPAN>"+split2.substring(split2.indexOf("<"));
		}
		return split1+beforeCode+htmlCode+afterCode;
	}
	
	/**
	 * Method that verifies builder inputs and returns true if they're correct,
	 * otherwise returns false
	 */
	private boolean checkInputs(){
		// Check if there is already a Status Indicator Legend
		// with the same name on the page
		String name=builderInputs.getString(Constants.Name, null);
		// This is the same marker name that doBuilderCall adds, so an existing variable means a
		// legend with this name already passed construction.
		String legendVar=name.replaceAll(" ", "_")+legendVarSuffix;
		if(webApp.variableExists(legendVar)){
			// Found already created StatusIndicator Legend Builder that
			// has the same name
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					Messages.getString("StatusIndicatorLegendBuilder.LEGEND_WITH_SAME_NAME_FOUND"));
			return false;
		}
		
		String statusIndicator=builderInputs.getString(Constants.StatusIndicator,null);
		// "None" is treated the same as an unset indicator.
		if(statusIndicator==null || statusIndicator.equals("None")){
			// StatusIndicator parameter is requiered
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					Messages.getString("StatusIndicatorLegendBuilder.FIELD_NEEDED_STATUS_INDICATOR"));
			return false;
		}
		
		String SampleCellWidth=builderInputs.getString(Constants.SampleCellWidth,null);
		String SampleCellHeight=builderInputs.getString(Constants.SampleCellHeight,null);
		
		try{
			if(SampleCellWidth!=null){
				// A value containing "$" is an indirect reference and is accepted unparsed. A
				// literal such as "0" or "-5" leaves the flag false without error, while "abc"
				// throws and is reported.
				if(SampleCellWidth.indexOf("$")==-1){
					if(Integer.parseInt(SampleCellWidth)>0){
						widthValid=true;
					}
				} else {
					widthValid=true;
				}
			}
			if(SampleCellHeight!=null){
				if(SampleCellHeight.indexOf("$")==-1){
					if(Integer.parseInt(SampleCellHeight)>0){
						heightValid=true;
					}
				} else {
					heightValid=true;
				}
			}
		}
		// SampleCellWidth or SampleCellHeight has wrong format
		catch(java.lang.NumberFormatException  nf){
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					Messages.getString("StatusIndicatorLegendBuilder.WRONG_CELL_SIZE_FORMAT")); 
			return false;
		}

		String styleFile=styleSheet;
		// This checks the possibly themed styleSheet field; values containing "${" are resolved
		// later, so their URL is not checked here.
		if(styleFile!=null && styleFile.indexOf("${")==-1){
			try{
				HTMLImporter h = new HTMLImporter();
	            // setURL can throw IOException, which is reported as a bad style file URL.
	            h.setURL(styleFile);				
			}
			catch (IOException e) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						Messages.getString("StatusIndicatorLegendBuilder.WRONG_STYLEFILE_URL")+" \""+styleFile+"\"");
				return false;
			}
		}
		
		return true;
	}
	
	// builder inputs names
	public interface Constants {
		/**
		 * Names of the builder inputs read through builderInputs; interface fields are implicitly
		 * public, static and final.
		 */
		public final String Name="Name";
		public final String PageLocation="PageLocation";
		public final String LegendTitle="LegendTitle";
		public final String StatusIndicator="StatusIndicator";
		public final String IdicatorStyle="IdicatorStyle";
		public final String StatusDefinition="StatusDefinition";
		public final String UseDefaultDescription="UseDefaultDescription";
		public final String SampleCellWidth="SampleCellWidth";
		public final String SampleCellHeight="SampleCellHeight";
		public final String TemplateFile = "TemplateFile";
		public final String StyleFile = "StyleFile";
		public final String UseTheme = "UseTheme";
	}
}
