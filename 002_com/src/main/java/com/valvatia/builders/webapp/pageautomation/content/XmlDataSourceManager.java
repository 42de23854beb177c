package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;

public class XmlDataSourceManager extends WebAppDataSourceManager
{
  
  
  //  Generate the code for a normal Container (not data transparent, like a Table)
  @Override
  protected boolean addDataSaveCodeForNormalContainer(Container container, CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
    boolean result = false;
    StringBuffer buffer;

    String childrenDRN = StringUtil.strcat(dataRootName, "_", container.getName());

    // The suffix names listed here match the myRIS locals declared in the generated loops. Nested
    // repeats give e.g. "A_B_Suffix, A_B_C_Suffix".
    if(container.isRepeated()) {
      if(requestInputsSuffix != null)
        requestInputsSuffix = StringUtil.strcat(requestInputsSuffix, ", ", childrenDRN, "_Suffix");
      else
        requestInputsSuffix = StringUtil.strcat(childrenDRN, "_Suffix");
    }
        
    String childrenCode = container.getChildrenDataSaveCode(context, childrenDRN, requestInputsSuffix);
    if(childrenCode != null) {
      buffer = context.getBuffer();

      if(!container.isRepeated()) {
        buffer.append("\nIXml ");
        buffer.append(childrenDRN);
        buffer.append(" = ");
        buffer.append(dataRootName);
        buffer.append(".findElement(\"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\nif (");
        buffer.append(childrenDRN);
        buffer.append(" == null)\n  ");
        buffer.append(childrenDRN);
        buffer.append(" = ");
        buffer.append(dataRootName);
        buffer.append(".addChildElement(\"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\n");
        buffer.append(childrenCode);
      }
      else {
        //  Terminology here: 'myOrdinal' is the ordinal pointer variable, and 'RIS'
        //  is the request input suffix for the generated name morph.
        //  User delete methods are only used if there is a delete checkbox.
        
        String myOrdinal = childrenDRN + "_Ordinal";
        String myRIS     = childrenDRN + "_Suffix";
        
        boolean usingCheckboxes = container.getBooleanProperty("ContainerUsingCheckboxes", false);
        String deleteMethodType = container.getStringProperty("DeleteMethodType", null);
        String deleteMethodName = container.getStringProperty("DeleteMethod", null);
        
        boolean userDeleteOrdinalSpecialCase = false;
        boolean userDeleteByKeySpecialCase = false;
        
        // The special cases apply only with checkboxes and a delete method name: the byOrdinal
        // types collect ordinals, and the byKey types call the user method for each row.
        if(usingCheckboxes && deleteMethodName != null) {
          if("byOrdinalNoRemove".equals(deleteMethodType) || 
             "byOrdinalRemove".equals(deleteMethodType))
            userDeleteOrdinalSpecialCase = true;
          else if("byKeyNoRemove".equals(deleteMethodType) ||
                    "byKeyRemove".equals(deleteMethodType))
            userDeleteByKeySpecialCase = true;
        }
          
        //  With a paging assistant the *_MinOrdinal and *_MaxOrdinal request
        //  inputs limit the repeat processing.
        boolean usingPagingAsst = container.getDataPagingPageSize() != null;
        
        //  Outside of the data save method, paging and deletion are not handled.
        boolean creatingDataSaveMethod = "Page".equalsIgnoreCase(context.getGenerationMode());
        // Outside the data save method, paging, checkbox and delete handling are all turned off,
        // so the generated code only walks the existing elements.
        if(!creatingDataSaveMethod) {
          usingPagingAsst = false;
          userDeleteByKeySpecialCase = false;
          userDeleteOrdinalSpecialCase = false;
          usingCheckboxes = false;
        }
        
        buffer.append("IXml ");
        buffer.append(childrenDRN);
        buffer.append(" = ");
        buffer.append(dataRootName);
        buffer.append(".findElement(\"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\nint ");
        buffer.append(myOrdinal);
        buffer.append("Max = ");
        
        //  Max ordinal code -- when generating the data save
        //  method, that can be gotten from the request inputs, otherwise
        //  just count up the matches.
        if(creatingDataSaveMethod) {
          buffer.append("PageAutomationRuntime.safeParseInt(webAppAccess.getRequestInputs().getInputValue(\"");
          buffer.append(container.getName());
          buffer.append("_MaxOrdinal");
          buffer.append("\"));\n");
        }
        else {
          buffer.append("0;\nfor (IXml t = ");
          buffer.append(childrenDRN);
          buffer.append("; t != null && t.getLocalName().equals(\"");
          buffer.append(container.getDataSourceExtension());
          buffer.append("\"); t = t.getNextSiblingElement())\n   ");
          buffer.append(myOrdinal);
          buffer.append("Max++;\n");
        }
        
        
        buffer.append("int ");
        buffer.append(myOrdinal);
        buffer.append(" = 1;\n");
        
        //  If we're using paging to restrict the array, move the iterator xml on to
        //  the correct point early, setting it to null if the elements run out.
        if(usingPagingAsst) {
          buffer.append("int ");
          buffer.append(myOrdinal);
          buffer.append("Min = PageAutomationRuntime.safeParseInt(webAppAccess.getRequestInputs().getInputValue(\"");
          buffer.append(container.getName());
          buffer.append("_MinOrdinal");
          buffer.append("\"));\nfor ( ; ");
          buffer.append(myOrdinal);
          buffer.append(" < ");
          buffer.append(myOrdinal);
          buffer.append("Min; ");
          buffer.append(myOrdinal);
          buffer.append("++) {\n   if (");
          buffer.append(childrenDRN);
          buffer.append(" == null || !");
          buffer.append(childrenDRN);
          buffer.append(".getLocalName().equals(\"");
          buffer.append(container.getDataSourceExtension());
          buffer.append("\")) {\n      ");
          buffer.append(childrenDRN);
          buffer.append(" = null;\n      break;\n   }\n   ");
          buffer.append(childrenDRN);
          buffer.append(" = ");
          buffer.append(childrenDRN);
          buffer.append(".getNextSiblingElement();\n}\n");
        }
        
        //  In case we also need to delete data, create the temporary array.
        if(userDeleteOrdinalSpecialCase) {
          // Each iteration records at most one ordinal, so Max entries are enough.
          buffer.append("int ");
          buffer.append(childrenDRN);
          buffer.append("ToBeDeleted[] = new int[");
          buffer.append(myOrdinal);
          buffer.append("Max];\nint ");
          buffer.append(childrenDRN);
          buffer.append("DeleteIndex = 0;\n");
        }

        //  Entry into the main loop if multiple data items
        
        buffer.append("for ( ; ");
        buffer.append(myOrdinal);
        buffer.append(" <= ");
        buffer.append(myOrdinal);
        buffer.append("Max; ");
        buffer.append(myOrdinal);
        buffer.append("++) {\n   String ");
        buffer.append(myRIS);
        // Row suffix example: ordinal 3 gives "_3", so the checkbox input read is
        // "<extension>_PageAutoDelete_3".
        buffer.append(" = \"_\" + Integer.toString(");
        buffer.append(myOrdinal);
        buffer.append(");\n");
        
        //  In the case of using checkboxes, see if they want to
        //  delete the sub-Container; if no, then continue as if
        //  nothing is different in this function.
        if(usingCheckboxes) {
          buffer.append("   String ");
          buffer.append(childrenDRN);
          buffer.append("Del = webAppAccess.getRequestInputs().getInputValue(\"");
          buffer.append(container.getDataSourceExtension());
          buffer.append("_PageAutoDelete");
          buffer.append("\" + ");
          buffer.append(myRIS);
          buffer.append(");\n   if (\"true\".equals(");
          buffer.append(childrenDRN);
          buffer.append("Del)) {\n      ");
          
          //  User deleteOrdinal method -- simply remember the ordinal
          //  value.  See above for the definition of the temporary array.
          if(userDeleteOrdinalSpecialCase) {
            buffer.append(childrenDRN);
            buffer.append("ToBeDeleted[");
            buffer.append(childrenDRN);
            buffer.append("DeleteIndex++] = ");
            buffer.append(myOrdinal);
            buffer.append(";\n  ");
            buffer.append(childrenDRN);
            buffer.append(" = ");
            buffer.append(childrenDRN);
            buffer.append(".getNextSiblingElement();\n");
          }
          else {
            //  There may be no current element for the main loop iterator
            buffer.append("if (");
            buffer.append(childrenDRN);
            buffer.append(" == null)\n         continue;\n");
            buffer.append("      IXml t = ");
            buffer.append(childrenDRN);
            buffer.append(";\n      ");
            buffer.append(childrenDRN);
            buffer.append(" = t.getNextSiblingElement();\n");
            
            //  User deleteByKey method -- call their method
            if(userDeleteByKeySpecialCase) {
              String keyColumnName = container.getStringProperty("KeyField", null);
              if(keyColumnName != null) {
                StringBuffer tBuffer = new StringBuffer("  ");
                container.addCodeToCallUserDeleteByKeyMethod(tBuffer, deleteMethodName, keyColumnName, "t");
                String code = tBuffer.toString();
                code = context.indent(code);
                buffer.append(code);
              }
            }
            //  For byKeyRemove or no delete method, remove the element ourselves
            if("byKeyRemove".equals(deleteMethodType) ||
                 "None".equals(deleteMethodType))
              buffer.append("      t.getParentElement().removeChildElement(t);\n");
          }
          
          // The "else" ties the save block to the checkbox test, so a row marked for deletion is
          // not saved.
          buffer.append("   } else\n");
        }
        
        // A missing element for the row is appended. After saving, the iterator is set to null if
        // the next sibling has another name, so later rows append instead of writing into
        // unrelated elements.
        buffer.append("   {\n     if (");
        buffer.append(childrenDRN);
        buffer.append(" == null)\n        ");
        buffer.append(childrenDRN);
        buffer.append(" = ");
        buffer.append(dataRootName);
        buffer.append(".addChildElement(\"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\n        // --------- start children save code\n");
        buffer.append(context.indent(childrenCode));
        buffer.append("\n        // --------- end children save code\n        ");
        buffer.append(childrenDRN);
        buffer.append(" = ");
        buffer.append(childrenDRN);
        buffer.append(".getNextSiblingElement();\n     }\n     if (");
        buffer.append(childrenDRN);
        buffer.append(" != null && !");
        buffer.append(childrenDRN);
        buffer.append(".getLocalName().equals(\"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\"))\n        ");
        buffer.append(childrenDRN);
        buffer.append(" = null;\n");
        buffer.append("}\n");
        
        // Deleting the highest ordinal first leaves the positions of the lower recorded ordinals
        // unchanged.
        if(userDeleteOrdinalSpecialCase) {
          buffer.append("// Delete backwards so ordinals are always correct.\nwhile (");
          buffer.append(childrenDRN);
          buffer.append("DeleteIndex > 0) {\n   int ordinal = ");
          buffer.append(childrenDRN);
          buffer.append("ToBeDeleted[--");
          buffer.append(childrenDRN);
          buffer.append("DeleteIndex];\n   ");
          buffer.append(container.getDeleteMethodName());
          buffer.append("(webAppAccess, ordinal);\n}\n");
        }
        
        //  Refresh the data paging variable because the length 
        //  may have changed
        if(usingPagingAsst)
           container.addCodeToRefreshPagingAsst(buffer);
        
      }
    
      result = true;
    }
    return result;
  }

  //  Generates the Xml assignment code for a Leaf: a comma separated list for
  //  repeated leaves, an attribute for "@" extensions, otherwise element text.
  @Override
  protected void addAssignmentCode(Leaf leaf, StringBuffer buffer, String dataRootName, String valueStr) {
    String dataSourceExtension = leaf.getDataSourceExtension();
    if(leaf.isRepeated()) {
      buffer.append("PageAutomationRuntime.parseCommaSeparatedList(");
      buffer.append(dataRootName);
      buffer.append(", \"");
      buffer.append(dataSourceExtension);
      buffer.append("\", ");
      buffer.append(valueStr);
      buffer.append(");\n");
    }
    else if(dataSourceExtension == null || dataSourceExtension.length() == 0) {
      buffer.append(dataRootName);
      buffer.append(".setText(");
      buffer.append(valueStr);
      buffer.append(");\n");
    }
    else if(dataSourceExtension.startsWith("@")) {
      buffer.append(dataRootName);
      buffer.append(".setAttribute(\"");
      buffer.append(dataSourceExtension.substring(1));
      buffer.append("\", ");
      buffer.append(valueStr);
      buffer.append(");\n");
    }
    else {
      // Example: extension "Name" emits setText("Name", v). If the parent's extension is also
      // "Name", the path becomes "Name/Name". Repeated leaves are handled first, whatever their
      // extension.
      buffer.append(dataRootName);
      buffer.append(".setText(\"");
      String parentDSE = leaf.getParent().getDataSourceExtension();
      if(dataSourceExtension.equals(parentDSE)) {
        buffer.append(dataSourceExtension);
        buffer.append('/');
      }
      buffer.append(dataSourceExtension);
      buffer.append("\", ");
      buffer.append(valueStr);
      buffer.append(");\n");
    }
      
  }
  
  //  There is no data save method for an Xml based addon
  
  @Override
  public boolean constructSaveDataMethod(PageReference pageReference, CodeGenerationContext context, String postSaveAction) {
    throw new UnsupportedOperationException(Messages.getString("XmlDataSourceManager.XmlCodeGenerator_trying_to_process_a_PageReference._95"));  //$NON-NLS-1$
  }



 
}
