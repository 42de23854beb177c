package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Builder for an image button: the control becomes an &lt;a&gt; tag wrapping an
 * &lt;img&gt; tag whose source is the content URL of the selected image.  When a hover
 * or pressed image is given, rollover script swaps the image source.</p>
 *
 * @see ContentHelper
 */
public class ImageButtonBuilder extends BaseWebAppActionBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

  /**
   * Request attribute key holding the per-request image counter.
   */
  private static final   String           IMG_INDEX_ATTR
    = "com.valvatia.builders.webapp.ImageButtonBuilder.IMG_INDEX_ATTR";

  /**
   * Scriptlet emitted before each button, so each button advances the counter and gets its own ID.
   */
  private static final   String           UPDATE_IMAGE_SCRIPTLET
    = "<"
    + "% com.valvatia.builders.webapp.ImageButtonBuilder.updateImageID(request); %"
    + ">";

  /**
   * Emitted both as the img name and inside the rollover script, so the script's document.images
   * lookup finds that img.
   */
  private static final   String           GET_IMAGE_EXPR
    = "<"
    + "%= com.valvatia.builders.webapp.ImageButtonBuilder.getImageID(request) %"
    + ">";

  private List elements = new ArrayList();
  private String imgRef;

  protected void handleControl( Page page, IXml xmlNode ) {
    Map imgAttributes = moveImageAttributes(xmlNode); 

    // Null means the main image does not exist; getImage has already reported the error.
    if (imgAttributes == null) {
      return;
    }

    // change the tag to 'a'
    xmlNode.setName( "a" );

    // clear any children of this element
    xmlNode.removeChildren();

    // Add a script element to increment the Image ID of this instance
    insertScript( xmlNode );

    // add image rollover attributes if active (i.e. has hoverImage or pressedImage defined)
    if ( isActive() ) {
      setRolloverAttributes(xmlNode);
    }

    // add common action attributes
    BaseActionCreator action = getActionCreator();
    action.setActionAttributes(xmlNode);
    action.addAdditionalElements(xmlNode);

    // add image, moving all attributes from button to it
    IXml imgElement = xmlNode.addChildElement("img");
    elements.add(imgElement);
    Iterator i = imgAttributes.keySet().iterator();
    while (i.hasNext()) {
      String attrName = (String) i.next();
      String attrValue = (String) imgAttributes.get(attrName);
      if (attrName.equals("border") || attrName.equals("height") || attrName.equals("width")) {
        // Check border, height or width attributes for valid value
        if (!attrValue.startsWith("<%=")) {
          // An empty value passes, since isNumber accepts it.
          if (!isNumber(attrValue)) {
            // non-numeric values are reported as errors
            String msg = Messages.getString(
              "ImageButtonBuilder._contains_non-numeric_characters_15");
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( msg, attrName ));
            // Stops at the first bad value; the img keeps only the attributes copied so far, and
            // HashMap order decides which those are.
            return;
          }
        }
      }
      imgElement.setAttribute(attrName, attrValue);
    }

    // if in design time, add an external reference to the images that may be used 
    if (getGenContext().isDesignTime()) {
      String image = getBuilderInputs().getString( "Image", "" );
      ImageBuilder.addExternalRef(getWebApp(), getBuilderCall(), page, xmlNode, image);
      String image2 = getBuilderInputs().getString( "HoverImage", null );
      // image2 may be null; equals then returns false, and addExternalRef ignores null.
      if (!image.equals(image2)) {
        ImageBuilder.addExternalRef(getWebApp(), getBuilderCall(), page, xmlNode, image2);
      }
      image2 = getBuilderInputs().getString( "PressedImage", null );
      if (!image.equals(image2)) {
        ImageBuilder.addExternalRef(getWebApp(), getBuilderCall(), page, xmlNode, image2);
      }
    }
  }

  /**
   * If the image does not have the "title" attribute set, look for one from the parent
   * node, the <a> tag.  If none exists, then set the "title" attribute to the value of
   * the "alt" attribute if it exists.
   */
  public void handleValidation() {
    Iterator i = elements.iterator();
    while (i.hasNext()) {
      IXml element = (IXml) i.next();
      String imgtitle = element.getAttribute("title");
      // Always the enclosing a tag, because the img was added with addChildElement.
      String linktitle = element.getParentElement().getAttribute("title");
      if ( imgtitle == null || imgtitle.length() == 0) {
        if (linktitle != null && linktitle.length() != 0) {
          element.setAttribute("title", linktitle);  
        }
        else {
          String alt = element.getAttribute("alt");
          if (alt != null && alt.length() > 0) {
            element.setAttribute("title", alt);
          }
        }
      }
    }
  }

  /**
   * Checks to see that the given string is a number.
   *
   * @param attributeValue the attribute to check
   */
  private boolean isNumber(String attributeValue) {
    boolean goodNumber = true;
    char ch;
    // Only the digits 0-9 are accepted, so "-1", "1.5" and "10%" fail and "" passes.
    for (int index = 0; index < attributeValue.length(); index++) {
      ch = attributeValue.charAt(index);
      if (ch < '0' || ch > '9')
        goodNumber = false;
    }
    return goodNumber;
  }

  protected void setRolloverAttributes( IXml xmlNode ) {
    // Produces e.g. document.images['<%= ...getImageID(request) %>'].src = '<url>'.
    String code = StringUtil.strcat(
      "document.images['", GET_IMAGE_EXPR, "'].src = '"
    );

    // With no HoverImage this falls back to the main image; the pressed image falls back to hover,
    // then to main.
    String attrval = StringUtil.strcat( code, getHoverImage(), "'" );
    attachAttribute( xmlNode, "onmouseover", attrval );

    attrval = StringUtil.strcat( code, getPressedImage(), "'" );
    attachAttribute( xmlNode, "onmousedown", attrval );

    attrval = StringUtil.strcat( code, getImage(), "'" );
    // Mouse-out restores the main image.
    attachAttribute( xmlNode, "onmouseout", attrval );
  }


  protected Map moveImageAttributes( IXml xmlNode ) {
    Map attrs = new HashMap();
    Map originalAttrs = xmlNode.getAttributes();
    if( originalAttrs != null )
      attrs.putAll(originalAttrs);

    // clean up some attrs from the button
    attrs.remove( "onmouseover" );
    attrs.remove( "onmousedown" );
    attrs.remove( "onmouseout" );

    // remove the moved attrs from the button
    Iterator i = attrs.keySet().iterator();
    while (i.hasNext()) {
      String attrName = (String) i.next();
      // name stays on the a tag; the img's copy is replaced below.
      if ("name".equalsIgnoreCase(attrName)) {
        // need to keep name attribute
        continue;
      }
      xmlNode.removeAttribute(attrName);
    }

    // make sure the attrs have default values
    if( ! attrs.containsKey( "border" ) )
      attrs.put( "border", "0" );

    // The img name is always the runtime ID that the rollover script looks up.
    attrs.put( "name", GET_IMAGE_EXPR );

    String imageURL = getImage();
    if (imageURL == null) {
      attrs = null;
    } else {
      // getImage runs a second time here, which adds the file dependency again and resets imgRef.
      attrs.put( "src", getImage() );
    }

    return attrs;
  }

  /**
   * Adds a file dependency for the image unless it is an indirect reference, and
   * returns the content URL of the image.  If the content does not exist, an error
   * is reported and null is returned.
   *
   * @param image the name of the image
   */
  private String getImage( String image ) {

    // Indirect references are not recorded as file dependencies.
    if (image.indexOf("${") == -1) {
      getGenContext().addDependency("File", image);
    }

    image = generatePageIndirectReference(image, "String");
    boolean exists = ContentHelper.contentExists(image);
    String contentURL = ContentHelper.generateContentURL(image);
    if (!exists) {
      builderCall.addMessage(
        BuilderCall.SEVERITY_ERROR,
        StringUtil.printf(
          Messages.getString( "ImageButtonBuilder.Image__35" ),
          image
        )
      );
      // Callers treat null as a missing image.
      contentURL = null;
    }

    return contentURL;
  }

  protected String getImage() {
    // Side effect: imgRef is updated on every call.
    imgRef = getBuilderInputs().getString( "Image", "" );
    return getImage( imgRef );
  }

  protected String getHoverImage() {
    String hoverImage = null;
    String image = getBuilderInputs().getString( "HoverImage", null );
    // An absent or empty input falls back to the main image, as in isActive.
    if( image == null || image.length() == 0 )
      hoverImage = getImage();
    else
      hoverImage = getImage( image );
    return hoverImage;
  }

  protected String getPressedImage() {
    String pressedImage = null;
    String image = getBuilderInputs().getString( "PressedImage", null );
    if( image == null )
      pressedImage = getHoverImage();
    else
      pressedImage = getImage( image );
    return pressedImage;
  }

  protected void insertScript( IXml xmlNode ) {
    IXml scriptNode = XmlUtil.createRawTextElement( UPDATE_IMAGE_SCRIPTLET );
    IXml parentNode = xmlNode.getParentElement();
    parentNode.insertBefore( scriptNode, xmlNode );
  }

  /**
   * This method is called by the generated code of the page containing
   * the image control to advance the image ID stored in the request.
   */
  public static void updateImageID( HttpServletRequest request ) {
    // The counter is per request; the first call starts it at a random 0..10000000 and then
    // increments it, e.g. 4242 becomes 4243, giving ID "BstImg1093".
    Integer ixObj = (Integer) request.getAttribute( IMG_INDEX_ATTR );

    int i;

    // Initialize to random number
    if( ixObj == null ) {
      double rand = Math.random() * 10000000;
      int irand = (int) Math.round( rand );
      ixObj = new Integer( irand );
    }

    i = ixObj.intValue();
    request.setAttribute( IMG_INDEX_ATTR, new Integer( ++i ) );
  }

  /**
   * This method is called by the generated code to retrieve
   * the unique ID for the given image builder
   */
  public static String getImageID( HttpServletRequest request ) {
    Integer ix = (Integer) request.getAttribute( IMG_INDEX_ATTR );
    // If updateImageID has not run in this request, the ID is "BstImg0".
    if( ix == null )
      ix = new Integer( 0 );

    return  StringUtil.strcat( "BstImg", Integer.toHexString( ix.intValue() ) );
  }

  /**
   * Adds a new attribute to the node given, or concatenates the new value
   * onto the old value of the same attribute if it already exists.
   *
   * @param xmlNode The xml of the button control.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  private void attachAttribute( IXml xmlNode, String name, String value ) {
    // A null or empty value leaves any existing attribute untouched.
    if( xmlNode == null || name == null || name.length() == 0 || value == null || value.length() == 0 )
      return;

    String oldValue = xmlNode.getAttribute( name );
    if( oldValue != null && oldValue.length() > 0 ) {
      // e.g. "a()" plus "b()" gives "a(); b()".
      value = StringUtil.strcat( oldValue, "; ", value );
    }

    xmlNode.setAttribute( name, value );
  }

  /**
   * Checks to see if the button is active.
   */
  protected boolean isActive() {
    // Empty strings count as unset, so blank hover and pressed inputs produce no rollover script.
    boolean active = false;

    String hoverImage = getBuilderInputs().getString("HoverImage", null);
    if ((hoverImage != null) && (hoverImage.length() > 0)) {
      active = true;
    }
    String pressedImage = getBuilderInputs().getString("PressedImage", null);
    if ((pressedImage != null) && (pressedImage.length() > 0)) {
      active = true;
    }
    return active;
  }

  /**
   * Overriden method that instaniates the LinkActionCreator.
   */
  protected BaseActionCreator makeActionCreator() {
    // A link action creator matches the a tag this builder produces.
    return new LinkActionCreator(getBuilderInputs(), getWebApp());
  }

  public Object newInstance() {
    return new ImageButtonBuilder();
  }

  /**
   * Creates a sample image instead of image in the graphical view.
   *
   * @param genElement The gen element.
   * @param tag The tag of the node.
   * @param tempNode The temporary node.
   */
  public boolean prepareForDesignView(GenElement genElement, String tag, IXml tempNode) {
    // Passes null rather than imgRef, unlike ImageBuilder.
    ControlHelperForDesignView.createImageSample(tempNode, null);
    return true;
  }

}
