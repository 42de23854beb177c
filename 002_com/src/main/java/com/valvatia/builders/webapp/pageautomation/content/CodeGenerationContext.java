package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to hold data that is needed by most elements during the generation of JSP.
 */
public class CodeGenerationContext {
  /**
   * Set in the package-private constructors; only the buffer can be swapped later (setBuffer),
   * and its contents can grow.
   */
  private int dataSource;
  private StringBuffer buffer;
  private boolean designTime;
  private IXml formNode;
  private String generationMode;
  private WebApp webApp;
  private final Map properties = new HashMap();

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
    this.generationMode = generationMode;
    this.webApp = webApp;
  }

  /**
   * What the code is generated for, such as "Page" (saving the posted data of a page) or
   * "InitialValue".
   */
  public String getGenerationMode() {
    return generationMode;
  }

  public WebApp getWebApp() {
    return webApp;
  }

  /**
   * Lets code generation write into another buffer for a while.
   */
  public void setBuffer(StringBuffer buffer) {
    this.buffer = buffer;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void putProperty(String name, Object value) {
    properties.put(name, value);
  }

  /**
   * Indents each line of the code one level (four spaces), for code placed inside a block.
   */
  public String indent(String code) {
    if (code == null)
      return null;
    StringBuffer result = new StringBuffer();
    String[] lines = code.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      if (i > 0)
        result.append('\n');
      if (lines[i].length() > 0)
        result.append("    ");
      result.append(lines[i]);
    }
    return result.toString();
  }

  /**
   * Whether data code is generated for the container; every container by default.
   */
  public boolean shouldGenerateCode(Container container) {
    return true;
  }

  /**
   * Whether data code is generated for the leaf; every leaf by default.
   */
  public boolean shouldGenerateCode(Leaf leaf) {
    return true;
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
