/*
 * Edits a builder definition XML document held in the inherited root element. The document is read
 * from the existing output file, or from a template when no output file exists yet. readDocument
 * must come first, because every setter and builder method reads or changes root. Setters store a
 * value in a field and write it into a named element. addBuilderInputs rebuilds the
 * InputDefinitions section from InputData records, and addPageDefinitions and setDomain replace
 * their sections wholesale. write saves root to outputFile, and getInputDataItems reads the input
 * definitions back into InputData records.
 */
package com.valvatia.builderutilities;

import com.valvatia.util.TemplateXml;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class BuilderDefGenerator extends TemplateXml {

    private String builderID = null;
    private String readableName = null;
    private String helpFile = null;
    private String requiredFactoryVersion = null;
    private String description = null;
    private String builderClassName = null;
    private String wizardModelName = null;
    private String genHandlerClassName = null;
    private String coordinatorClassName = null;
    private String category = null;

    /**
     * Becomes false when readDocument finds the output file already on disk.
     */
    protected boolean newFile = true;
    protected File outputFile = null;

    /**
     * One page that addPageDefinitions turns into a PageDefinition element, with id as an
     * attribute and Name and Description as child elements.
     */
    public static class PageData {
        public String id = null;
        public String name = null;
        public String description = null;
    }

    //////////////////////////////////////////////////////////////////////////////

    public BuilderDefGenerator( File outputFile ) {
        this.outputFile = outputFile;
    }

    /**
     * Any exception from reading is printed and then rethrown wrapped in WrappedException.
     */
    public void readDocument( File templateFile ) {
        try {
            File template = templateFile;
            if ( outputFile.exists() ){
                template = outputFile;
                newFile = false;
            }
            readTemplateDocument( template );

        } catch (Exception ioe) {
            ioe.printStackTrace();
            throw new WrappedException( ioe );
        }
    }

    /**
     * Writes one InputDefinition into inputDefinitions and returns it. existingDefinitions is the
     * detached list built by addBuilderInputs. When it holds a definition with the same name, that
     * definition is removed from the list and a clone is appended, so children not rewritten
     * below, such as a custom Editor, carry over. Otherwise a new empty InputDefinition is added.
     */
    public Element addInputDefinition(
        Element inputDefinitions,
        List existingDefinitions,
        BaseBuilderClassGenerator.InputData inputData,
        BaseBuilderClassGenerator.InputData originalInputData ) {

        String name = inputData.name;
        String prompt = inputData.prompt;
        String base = inputData.base;
        String defaultValue = inputData.defaultValue;
        Element inputDefinition = getElement( existingDefinitions, "name", inputData.name );
        if ( inputDefinition == null ) {
            inputDefinition = addElement( inputDefinitions, "InputDefinition" );
        } else {
            // Taking it out of existingDefinitions keeps the trailing loop in addBuilderInputs
            // from appending the same definition a second time.
            existingDefinitions.remove( inputDefinition );
            inputDefinition = (Element) inputDefinition.clone();
            inputDefinitions.addContent( inputDefinition );
        } 
        inputDefinition.setAttribute( "name", name );
        //only change the base for new inputs or changed inputtypes
        if ( originalInputData != null ) {
            if ( base.equals( originalInputData.base ) == false ) {
                inputDefinition.setAttribute( "base", base );
            }
        } else { 
            inputDefinition.setAttribute( "base", base );
        }
        if ( prompt != null && prompt.length() > 0 ) {
            // For a Button base the prompt becomes the initial value and the prompt is blanked.
            // For example, prompt "Submit" yields Prompt "" and InitialValue "Submit". A null or
            // empty prompt leaves the Prompt element untouched.
            if ( "com.valvatia.core.Base.Button".equals( base ) ) {
                defaultValue = prompt;
                prompt = ""; 
            }           
            updateElementWithText( inputDefinition, "Prompt", prompt  );
        } 
        
        // An empty default becomes "false" for BooleanData and "" for everything else, so
        // InitialValue is always written. A Button that got its default from the prompt skips this
        // step.
        if ( defaultValue == null || defaultValue.length() == 0 ){
            if ( "com.valvatia.core.Base.BooleanData".equals( base ) ) {
                defaultValue = "false";
            } else {
                defaultValue = "";
            } 
        }
        updateElementWithText( inputDefinition, "InitialValue", defaultValue );
        updateElementWithText( inputDefinition, "HelpText", inputData.helpText );
        updateElementWithText( inputDefinition, "Page", inputData.pageID );

        // Booleans are stored as the text "true" or "false", which createInputData reads back by
        // exact comparison with "true".
        updateElementWithText( inputDefinition, "Required", String.valueOf( inputData.required ) );
        updateElementWithText( inputDefinition, "Visible", String.valueOf( inputData.visible ) );
        updateElementWithText( inputDefinition, "ProfileType", inputData.profileType );
        updateElementWithText( inputDefinition, "Callable", String.valueOf( inputData.callable ) );

        // A new ComboBox Editor gets ListData from extraData, or the placeholder
        // "Choice1,Choice2,Choice3", plus width 200 and isEditable true. An existing Editor only
        // has its ListData replaced, and only when extraData is non-empty, so its other arguments
        // survive.
        if ( "com.valvatia.core.Base.ComboBox".equals( base ) ) {
            Element editorElement = getElement( inputDefinition, "Editor" );
            if ( editorElement == null ){
                Element editor = addElement( inputDefinition, "Editor" );
                String listData = "Choice1,Choice2,Choice3";
                if ( inputData.extraData != null && inputData.extraData.length() > 0 )
                    listData = inputData.extraData;
                addArgument( editor, "ListData", listData );
                addArgument( editor, "width", "200" );
                addArgument( editor, "isEditable", "true" );
            } else {
                if ( inputData.extraData != null && inputData.extraData.length() > 0 ) {
                    setArgument( editorElement, "ListData", inputData.extraData );
                }
            }
        } else if ( "com.valvatia.core.Base.Arguments".equals( base ) && getElement( inputDefinition, "Editor" ) == null ) {
            Element editor = addElementWithAttribute( inputDefinition, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.ListWidget" );
            addArgument( editor, "height", "80" );
            addArgument( editor, "columns", "2" );
            addArgument( editor, "headings", "Name,Value" );
            addArgument( editor, "columnTags", "Name,Value" );
            addArgument( editor, "rowtag", "InputMapping" );
            Element argument = addArgument( editor, "cellEditors", null );
            Element editors = addElement( argument, "Editors" );
            addElementWithAttribute( editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField" );
        }  else if ( "List w/Inputs".equals( inputData.inputType ) && getElement( inputDefinition, "Editor" ) == null  ) {
            inputDefinition.removeAttribute( "base" );
			Element editor = addElementWithAttribute( inputDefinition, "Editor", "JavaClass", "com.valvatia.designer.builders.widgets.ListInputWidget" );
            addArgument( editor, "height", "80" );
            addArgument( editor, "columns", "1" );
            addArgument( editor, "headings", "Name" );
            addArgument( editor, "columnTags", "Name" );
            addArgument( editor, "rowtag", "Inputs" );
            Element argument = addArgument( editor, "cellEditors", null );
            Element editors = addElement( argument, "Editors" );
            addElementWithAttribute( editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField" );

            argument = addArgument( editor, "inputEditors", null );
            editors = addElement( argument, "Editors" );

			editor = addElementWithAttribute( editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox" );
			addArgument( editor, "name", "Color" );
			addArgument( editor, "prompt", "Color" );
			addArgument( editor, "width", "250" );
			addArgument( editor, "isEditable", "true" );
			addArgument( editor, "ListData", "Red,Green,Blue" );
			addArgument( editor, "initialValue", "Blue" );
			editor = addElementWithAttribute( editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField" );
			addArgument( editor, "name", "Type" );
			addArgument( editor, "prompt", "Type" );
			addArgument( editor, "width", "250" );
        } 
        return inputDefinition;
    }

    /**
     * Appends an Argument child with the given text and a name attribute. Container arguments such
     * as cellEditors pass null text and receive nested Editors elements instead.
     */
    private Element addArgument( Element editor, String name, String data ){
        Element argument = addElementWithText( editor, "Argument", data );
        argument.setAttribute( "name", name );
        return argument;
    }
    
    /**
     * Updates the text of the Argument with this name, or appends a new one if none matches.
     */
    private Element setArgument( Element editor, String name, String data ){
        Element argument = getElement( editor, "Argument", "name", name );
        if ( argument != null )
            argument.setText( data );
        else
            argument = addArgument( editor, name, data );
        return argument;
    }

    /**
     * Cloning InputDefinitions gives a detached list of the old definitions that survives clearing
     * the live element. Names in delList are dropped from that list, and the live element is
     * emptied. Each input not in delList is then added in input order, and leftover old
     * definitions go at the end. For example, old A,B,C with inputs B,D and delList C yields B
     * (updated), D (new), A.
     */
    public void addBuilderInputs( List inputs, List delList, List originalInputList ){

        Element inputDefinitions = getElement( root, "InputDefinitions" );
        Element copy = ( Element) inputDefinitions.clone();
        List existingDefinitions = copy.getChildren( "InputDefinition" , copy.getNamespace() );

        Iterator delItems = delList.iterator();
        while ( delItems.hasNext() ) {
            BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) delItems.next();
            Element inputDefinition = getElement( existingDefinitions, "name", inputData.name );
            if ( inputDefinition != null )
                existingDefinitions.remove( inputDefinition );
        }
        
        inputDefinitions.removeChildren();

        Iterator iterator = inputs.iterator();
        while ( iterator.hasNext() ) {
            BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) iterator.next();
            // contains calls inputData.equals on each delete entry, so deletion is matched by
            // name.
            if ( delList.contains( inputData ) == false ) {
                BaseBuilderClassGenerator.InputData originalInputData = getInputData( originalInputList, inputData.name );
                addInputDefinition( inputDefinitions, existingDefinitions, inputData, originalInputData );
            }
        }
        
        Iterator definitions = existingDefinitions.iterator();
        while ( definitions.hasNext() ) {
            Element element = (Element) definitions.next();
            // The leftovers are still children of the copy, so clones are added instead; JDOM
            // rejects content that already has a parent.
            inputDefinitions.addContent( (Element) element.clone() );
        }

    }

    /**
     * Linear search that returns the first record whose name equals the given name, or null.
     */
    private BaseBuilderClassGenerator.InputData getInputData( List inputs, String name ) {
        Iterator iterator = inputs.iterator();
        while ( iterator.hasNext() ) {
            BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) iterator.next();
            if ( inputData.name.equals( name ) ) {
                return inputData;
            }
        }
        return null;
    }

    /**
     * Does nothing when the document has no PageDefinitions element. Otherwise it replaces all
     * existing pages with the given list, in list order.
     */
    public void addPageDefinitions( List pages ) {
        Element pageDefinitions = getElement( root, "PageDefinitions" );
        if ( pageDefinitions == null) return;
        pageDefinitions.removeChildren();
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()){
            Element pageDefinition = addElement( pageDefinitions, "PageDefinition" );
            PageData pageData = (PageData) iterator.next();
            pageDefinition.setAttribute( "id", pageData.id );
            this.updateElementWithText( pageDefinition, "Name", pageData.name );
            this.updateElementWithText( pageDefinition, "Description", pageData.description );
        }
    }

    /**
     * Replaces every child of Domains with a single Domain element. A null domain or a missing
     * Domains element leaves the document unchanged.
     */
    public void setDomain( String domain ) {
        Element domains = getElement( root, "Domains" );
        if ( domains == null  || domain == null)
            return;
        domains.removeChildren();
        this.updateElementWithText( domains, "Domain", domain );
    }
    
    /**
     * Builds one InputData per InputDefinition, in document order. A probe carrying only the name
     * finds a matching record in inputs through InputData.equals; a match is reused as is.
     * Otherwise the record is filled from the child element texts.
     */
    private List createInputData( List inputs ){
        List inputDataList = new ArrayList();

        Element inputDefinitions = getElement( root, "InputDefinitions" );
        List definitions = inputDefinitions.getChildren( "InputDefinition" , inputDefinitions.getNamespace() );
        Iterator items = definitions.iterator();
        while ( items.hasNext() ) {

            Element element = (Element) items.next();
            BaseBuilderClassGenerator.InputData inputData = new BaseBuilderClassGenerator.InputData();
            inputData.name = element.getAttributeValue( "name" );
            int index = inputs.indexOf( inputData );
            if ( index != -1 ) {
                inputData = (BaseBuilderClassGenerator.InputData) inputs.get( index );

            } else {

                inputData.prompt = getElementText( element, "Prompt" );

                // Records rebuilt from the document get a placeholder input type, since the XML
                // stores no input type.
                inputData.inputType = "(Not Set)";

                inputData.defaultValue = getElementText( element, "InitialValue" );
                inputData.helpText = getElementText( element, "HelpText" );

                inputData.profileType = getElementText( element, "ProfileType" );
                inputData.extraData = getElementText( element, "ExtraData" );
                inputData.groupID = getElementText( element, "Group" );
                inputData.pageID = getElementText( element, "Page" );
                inputData.namespace = getElementText( element, "CoordinatorNamespace" );
                inputData.baseCall = getElementText( element, "BaseBuilderCall" );
                inputData.useCoord = "true".equals( getElementText( element, "UseAssociatedCoordinator" ) ) ;

                // Only the exact text "true" gives true, so a missing Visible or Callable element
                // reads as false, unlike the InputData defaults.
                inputData.required = "true".equals( getElementText( element, "Required" ) );
                inputData.visible = "true".equals( getElementText( element, "Visible" ) );
                inputData.callable = "true".equals( getElementText( element, "Callable" ) );

            }

            inputDataList.add( inputData );
        }

        return inputDataList;
    }

    /**
     * Writes the id attribute straight onto root, so readDocument must already have run.
     */
    public void setBuilderID( String builderID ) {
        this.builderID = builderID;
        this.root.setAttribute( "id", builderID );
    }

    /**
     * Only updates an existing BuilderClassName entry; unlike setWizardModelName, it never creates
     * one.
     */
    public void setBuilderClassName( String className ) {
        this.builderClassName = className;
        Element builderdata = getElement( root, "BuilderData" );
        if ( builderdata != null ){
            Element builderClass = getElement( builderdata, "BuilderDataEntry", "name", "BuilderClassName" );
            if ( builderClass != null )
                builderClass.setText( className );
        }
    }

    /**
     * Updates the BaseModel entry, or creates it when BuilderData exists but lacks the entry.
     */
    public void setWizardModelName( String modelName ) {
        this.wizardModelName = modelName;
        Element builderdata = getElement( root, "BuilderData" );
        if ( builderdata != null ){
            Element builderClass = getElement( builderdata, "BuilderDataEntry", "name", "BaseModel" );
            if ( builderClass != null )
                builderClass.setText( wizardModelName );
            else {
                builderClass = addElementWithAttribute( builderdata, "BuilderDataEntry", "name", "BaseModel" );
                builderClass.setText( wizardModelName );
            }
        }
    }

    /**
     * This and the following setters share one pattern: store the value, then set the element's
     * text only when the element exists. When the element is absent the document is left
     * unchanged.
     */
    public void setCoordinatorClassName( String coordinatorClassName ) {

        this.coordinatorClassName = coordinatorClassName;
        Element element = getElement( root, "CoordinatorClassName" );
        if (element != null)
            element.setText( coordinatorClassName );
    }

    public void setGenHandlerClassName( String genHandlerClassName ) {
        this.genHandlerClassName = genHandlerClassName;
        Element element = getElement( root, "GenHandlerClassName" );
        if (element != null)
        element.setText( genHandlerClassName );
    }

    public void setDescription( String description ) {
        this.description = description;
        Element element = getElement( root, "Description" );
        if (element != null)
        element.setText( description );
    }

    public void setHelpFile( String helpFile ) {
        this.helpFile = helpFile;
        Element element = getElement( root, "HelpFile" );
        if (element != null)
        element.setText( helpFile );
    }

    public void setReadableName( String readableName ) {
        this.readableName = readableName;
        Element element = getElement( root, "ReadableName" );
        if (element != null)
        element.setText( readableName );
    }

    public void setRequiredFactoryVersion( String requiredFactoryVersion ) {
        this.requiredFactoryVersion = requiredFactoryVersion;
        Element element = getElement( root, "RequiredFactoryVersion" );
        if (element != null)
        element.setText( requiredFactoryVersion );
    }

    public void setCategory( String category ) {
        this.category = category;
        Element element = getElement( root, "Category" );
        if (element != null)
        element.setText( category );
    }

    /**
     * Delegates to TemplateXml.write with outputFile and rethrows IOException unchecked.
     */
    public void write() {
        try {
            super.write( this.outputFile );
        } catch ( IOException ioe ) {
            throw new WrappedException( ioe );
        }
    }
    
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Returns a new list on each call, built from the document's current state.
     */
    public List getInputDataItems( List inputs ){
        List inputDataItems = createInputData( inputs );
        return inputDataItems;
    }

    /**
     * Demo run that regenerates a sample definition using the sample inputs from
     * BaseBuilderClassGenerator.
     */
    public static void main( String[] args ) {

        List inputs = BaseBuilderClassGenerator.getSampleData();

        String templateFileName = "C:\\snapviews\\sample_view_new_dev\\factory\\J2EERoot\\WEB-INF\\factory\\builder_def_templates\\builder_creation\\webapp_template.bdef";
        String outputDirectory = "C:\\snapviews\\sample_view_new_dev\\factory\\J2EERoot\\WEB-INF\\builders";
        String className = "com.valvatia.builders.webapp.TomHelper";

        try {

            //create output file from the package and class name
            String fileName = className.replace( '.', File.separatorChar ) + ".bdef" ;
            File outputFile = new File( outputDirectory, fileName );

            BuilderDefGenerator builderDefGenerator = new BuilderDefGenerator( outputFile );

            // if the output file already exists, parse it else parse template
            File templateFile = new File( templateFileName );
            // Must precede the setters, which all work on root.
            builderDefGenerator.readDocument( templateFile );

            builderDefGenerator.setBuilderClassName( className );
            builderDefGenerator.setCoordinatorClassName( "com.valvatia.builders.creation.BuilderSkeletonCoordinator" );
            builderDefGenerator.setGenHandlerClassName( "com.valvatia.builders.webapp.foundation.WebAppGenHandler" );
            builderDefGenerator.setBuilderID( className );
            builderDefGenerator.setCategory( "Builder Development" );
            builderDefGenerator.setDescription( "This builder generates the skeleton of a new builder.  It generates the BuilderDef file and the builder class, and optionally generates coordinator and helper LJO classes.  The Java classes are placed under the WEB-INF/work/source folder." );
            builderDefGenerator.setHelpFile( "factory/product_documentation/designer/builder_skeleton.htm" );
            builderDefGenerator.setReadableName( "Builder Skeleton" );
            builderDefGenerator.setRequiredFactoryVersion( "5.0.0" );

            List delItems = new ArrayList();
            delItems.add( inputs.get( 1 ) );
            BaseBuilderClassGenerator.InputData inputData1 = (BaseBuilderClassGenerator.InputData) inputs.get( 1 );
            inputData1.prompt = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";

            // With empty delete and original lists, nothing is removed and every input counts as
            // new, so each definition gets its base attribute written. The changed prompt of the
            // second sample input ends up in its Prompt element.
            builderDefGenerator.addBuilderInputs( inputs, Collections.EMPTY_LIST, Collections.EMPTY_LIST ) ;

            builderDefGenerator.write();

            System.out.println( "\nBuilder Def \n" + builderDefGenerator );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
