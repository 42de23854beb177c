/*
 * Prefills the Styles builder input with the name of the page control the builder is applied to,
 * then lets the base initializer extract the page location.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ModifierBuilderInitializerBase;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.PageDomainObject;

/**
 * Style Builder initializer
 *
 * Presets the Styles input with the name of the selected page control.
 */
public class StyleBuilderInitializer extends ModifierBuilderInitializerBase {

   /**
    * Passes this initializer and its domainObject to the static version.
    */
   protected IXml extractPageLocationXml(GenElement genElement, boolean assignPL, boolean assignPage) {
      return extractPageLocationXml(this, domainObject, genElement, assignPL, assignPage);
   }

   /**
    * Static, taking the initializer as an argument, so any ModifierBuilderInitializerBase can use
    * it. A PageDomainObject or Element supplies the page and the wrapping node; any other object
    * skips the Styles step.
    */
   public static IXml extractPageLocationXml(ModifierBuilderInitializerBase baseBuilder, Object dObject,
         GenElement genElement, boolean assignPL, boolean assignPage) {

      Page page = null;
      IXml control = null;

      if (dObject instanceof PageDomainObject) {
         PageDomainObject pdo = (PageDomainObject) dObject;
         page = (Page) pdo.getWebAppObject();
         control = pdo.getWrappingNode();
      } else if (dObject instanceof Element) {
         Element element = (Element) dObject;
         page = element.getPage();
         control = element.getWrappingNode();
      }

      // Styles is set only when both are found, the node has a non-empty name attribute and the
      // builder defines a Styles input; e.g. a control named "total" gives top/Attribute/Tag
      // "total".
      if (page != null && control != null) {   	  
         String controlName = control.getAttribute("name");
         if (controlName != null && controlName.length() != 0) {
            // Set the style attribute tag to the control's name
            String styles = "Styles";
           if (baseBuilder.builderInputNameMap.get(styles) != null) {
              IXml data = new TaggedData("top");
              IXml tData = data.addChildElement("Attribute");
              tData.addChildWithText("Tag", controlName);
              baseBuilder.setBuilderInput(styles, data);
           }
         }
      }
      // The base extraction runs whether or not Styles was set.
      return ModifierBuilderInitializerBase.extractPageLocationXml(baseBuilder, dObject, genElement, assignPL, assignPage);
   }
}
