package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.Iterator;

/**
 * Insert Portal page analytics tags into the page.
 * 
 * 
 */
public class PortalAnalyticsBuilder extends BaseWebAppControlBuilder implements
    IExemplar {
  /**
   * This interface defines the constants known by the builder.
   */
  public interface Constants {
    /**
     * This is the name of the builder input that contains the name of the page
     * location to process.
     */
    public static final String Name = "Name";

    /**
     * This is the name of the builder input that contains the page location to
     * process.
     */
    public static final String PageLocation = "PageLocation";

    /**
     * Encapsulates the searchable analytics tag-name attribute value pairs
     */
    public static final String AnalyticsTags = "AnalyticsTags";
  }

  /**
   * Path to the analytics tag name.
   */
  public static final String ARGNAME = "Argument/Name";

  /**
   * Path to the analytics tag value.
   */
  public static final String ARGVAL = "Argument/Value";
  
  /**
   * This method handles the processing of a control.
   * 
   * @param page
   *          The page under construction.
   * @param element
   *          The control to process.
   */
  @Override
  protected void handleControl( Page page, IXml element ) {

    // A missing AnalyticsTags input and an input with no children both end with the same message
    // and add nothing.
    IXml analyticsTags = getBuilderInputs().getXml( Constants.AnalyticsTags,
        null );

    if( null == analyticsTags ) {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages
          .getString( "PortalAnalyticsBuilder.NoAnalyticsTags" ) ); //$NON-NLS-1$
      return;
    }

    // Verify that there is at least one complex searchable tag
    Iterator<IXml> it = analyticsTags.getChildren().iterator();
    if( !it.hasNext() ) {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages
          .getString( "PortalAnalyticsBuilder.NoAnalyticsTags" ) ); //$NON-NLS-1$
      return;
    }

    // Process the complex searchable analytics tags
    while( it.hasNext() ) {
      IXml child = it.next();
      String analyticsName = child.getText( ARGNAME );
      String val = child.getText( ARGVAL );
      // An empty value means that an existing page title or id is to be tagged. The tag name is
      // appended as a class on the located element, and nothing is added under the parent.
      boolean useExistingTitleOrIdOnPage = StringUtil.isEmpty( val );

      // If the user did not specify a value in the Builder then it is assumed
      // that he validated that an
      // existing page title or id is to be used as the analytics tag value.
      if( useExistingTitleOrIdOnPage ) {
        IXml attribs = XmlUtil.create( "top" ); //$NON-NLS-1$
        IXml attrib = attribs.addChildElement( "Attribute" ); //$NON-NLS-1$
        attrib.addChildWithText( "Name", "class" ); //$NON-NLS-1$ //$NON-NLS-2$
        attrib.addChildWithText( "Value", analyticsName ); //$NON-NLS-1$

        // set the class of the top level page node
        AttributeSetter attributeSetter = new AttributeSetter( builderCall,
            genContext );
        attributeSetter.setPageLocation( pageLocation );
        attributeSetter.setAttributes( attribs );
        // The class is appended to an existing class value with a space separator and does not
        // replace it.
        attributeSetter.setHandleExisting( "AppendNew" ); //$NON-NLS-1$
        attributeSetter.setHandleMissingValue( "Ignore" ); //$NON-NLS-1$
        attributeSetter.setSeparator( " " ); //$NON-NLS-1$
        attributeSetter.invokeBuilder();

      } else {
        // A given value goes into a hidden span whose class is the tag name. The span is added as
        // a child of the element's parent, not of the element.
        IXml span = element.getParentElement().addChildWithText( "SPAN", //$NON-NLS-1$
            generatePageIndirectReference( val, "String" ) ); //$NON-NLS-1$
        span.setAttribute( "style", "display:none;" ); //$NON-NLS-1$ //$NON-NLS-2$
        span.setAttribute( "class", analyticsName ); //$NON-NLS-1$
      }
    }

  }

  /**
   * Create a new instance of this builder for use as an Exemplar.
   * 
   * @return the new builder.
   */
  public Object newInstance() {
    return new PortalAnalyticsBuilder();
  }
}
