package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

/**
 * Used to hold data that is needed by most elements during the generation of JSP.
 */
public class CodeGenerationContext {
  /**
   * All four fields are set only in the package-private constructor and have no setters. The
   * buffer's contents can still grow.
   */
  private int dataSource;
  private StringBuffer buffer;
  private boolean designTime;
  private IXml formNode;

  /**
   * Returns which data source will be used at runtime.
   */
  public int getDataSource() {
    return dataSource;
  }
  
  /**
   * Returns the StringBuffer that JSP generation will put its results in.
   */
  public StringBuffer getBuffer() {
    return buffer;
  }
  
  /**
   * Returns whether the code that is being generated was called from a builder as part of its actual generation or not.
   * Code should be written differently depending on whether it was called from generation or by design-time utlity code.
   */
  public boolean isDesignTime() {
    return designTime;
  }
 
  /** 
   * Returns an Xml DOM node that can be used to get information about the page or if appropriate to add new nodes to.
   */
  public IXml getFormNode() {
    return formNode;
  } 

  /**
   * A null buffer is replaced by a new, empty one.
   */
  /**
   * The form the web application contexts are made with; they keep their form node themselves.
   */
  CodeGenerationContext(String generationMode, StringBuffer buffer, boolean isDesignTime, WebApp webApp) {
    this.buffer = buffer == null ? new StringBuffer() : buffer;
    this.designTime = isDesignTime;
  }

  CodeGenerationContext(int dataSource, StringBuffer buffer, boolean isDesignTime, IXml formNode) {
    // Replacing a null buffer means getBuffer never returns null, so generators can append without
    // checking.
    if (buffer == null) {
      buffer = new StringBuffer();
    }

    this.dataSource = dataSource;
    this.buffer = buffer;
    this.designTime = isDesignTime;
    this.formNode = formNode;
  }

}
