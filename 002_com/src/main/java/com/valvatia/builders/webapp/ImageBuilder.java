package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builder for the image control: renders an img tag pointing at the content URL of ImageName and,
 * during validation, copies alt into a missing title.
 */
public class ImageBuilder extends BaseWebAppControlBuilder
                          implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

  /**
   * Holds the ImageName of the most recently handled control; prepareForDesignView reads it.
   */
  private String imgRef;
  /**
   * Collects every node handled by this builder so handleValidation can process them all.
   */
  private List elements = new ArrayList();

  /**
   * Add this node to a list of image elements on the page for later validation.
   * Set the tagName to "img" and its src to the content URL of the image.
   */
  protected void handleControl( Page page, IXml xmlNode ) {
    elements.add(xmlNode);
    xmlNode.setName( "img" );
    imgRef = getBuilderInputs().getString( "ImageName", "" );

    GenContext genContext = getGenContext();
    // The file dependency and external reference are recorded only at design time.
    if (genContext.isDesignTime() && imgRef != null) {
      genContext.addDependency("File", imgRef);
      addExternalRef(getWebApp(), getBuilderCall(), page, xmlNode, imgRef);
    }

    String imgURL = resolvePageIndirectReference(imgRef, "String");
    imgURL = ContentHelper.generateContentURL(imgURL);
    xmlNode.setAttribute( "src", imgURL );
  }

  /**
   * If the image does not have the "title" attribute set, set the "title"
   * attribute to the value of the "alt" attribute if it exists.
   */
  public void handleValidation() {
    Iterator i = elements.iterator();
    while (i.hasNext()) {
      IXml element = (IXml) i.next();
      String title = element.getAttribute("title");
      if ( title == null || title.length() == 0) {
        String alt = element.getAttribute("alt");
        if (alt != null && alt.length() > 0) {
          element.setAttribute("title", alt);
        }
      }
    }
  }

  /**
   * Add the external reference.
   *
   * @param webApp the web app
   * @param builderCall The builder call
   * @param page The page
   * @param xmlNode The xml of the image builder
   * @param imgRef The name of the image reference
   */
  public static void addExternalRef(WebApp webApp, BuilderCall builderCall,
  Page page, IXml xmlNode, String imgRef) {

    // A null reference, or one containing "${", gets no external association.
    if (imgRef != null && imgRef.indexOf("${") == -1) {
      Object genElement = WebAppUtil.findControlGenElement(page, xmlNode);
      WebAppUtil.makeExternalServableAssociation(webApp, builderCall, genElement, imgRef);
    }
  }

  /**
   * Creates a new instance of the Image builder.  Needed 
   * for the IExemplar interface.
   */
  public Object newInstance() {
    return new ImageBuilder();
  }

  /**
   * Creates a sample image instead of image in the graphical view.
   *
   * @param genElement The gen element.
   * @param tag The tag of the node.
   * @param tempNode The temporary node.
   */
  public boolean prepareForDesignView(GenElement genElement, String tag, IXml tempNode) {
    ControlHelperForDesignView.createImageSample(tempNode, imgRef);
    return true;
  }

}
