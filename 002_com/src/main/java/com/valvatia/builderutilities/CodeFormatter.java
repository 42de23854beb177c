package com.valvatia.builderutilities;

/**
 * this utility class is used to build and format code that would otherwise be jumbled on
 * output.
 * 
 *  
 */
public class CodeFormatter {

  private StringBuffer buff = new StringBuffer();

  private int indentLevel = 0;
  private int indentSpaces = 4;
  
  public CodeFormatter(){
    
  }
  public CodeFormatter(int indent){
    indentSpaces = indent;
  }

  public void addLine(String str) {

    // Only the first '}' and first '{' in the line are looked at.
    int opencurly = str.indexOf("}");
    int closecurly = str.indexOf("{");

    //decrease indent if the line starts with a closing curly
    if (opencurly == 0) {

      indentLevel--;

    }

    // Each level adds indentSpaces blanks, so level 2 with the default 4 gives 8 spaces. A
    // negative level writes none.
    for (int i = 0; i < indentLevel; i++) {
      for (int j = 0; j < indentSpaces; j++) {
        buff.append(" ");
      }
    }
    buff.append(str);

    //decrease indent if a closing curly follows other text and there is no opening curly
    if (opencurly > 0 && closecurly < 0) {

      indentLevel--;

    }

    //increase indent if an opening curly comes after any closing curly
    if (closecurly >= 0 && opencurly < closecurly) {

      indentLevel++;

    }
    buff.append("\n");

  }

  public String toString() {
    return buff.toString();
  }
}
