package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.TextBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * Text that references a client variable becomes client code. All other text is handled by the
 * base builder.
 */
public class ClientTextBuilder extends TextBuilder
{
      /*
       * Overridden to do client specific processing. This method is responsible for creating the element with the given
       * text. It will create a text node or a code reference node with the given text and either add or replace the
       * target element depending on the flag passed.
       * 
       * @param element This will either be the target of the function or be added as a child to the target depending on
       * replaceTarget.
       * 
       * @param text The text to put in the element.
       * 
       * @param isText If true then this is page text and quotes will be added as needed.
       * 
       * @param replaceTarget If true then the given element will replace the target of the builder with the new
       * processed text as its value. If false then the given element will be added as a child to the target with the
       * processed text as its value.
       */
      @Override
      protected void processText(IXml element, String text, boolean isText, boolean replaceTarget, String type)
      {
            // If client variable processing...else... do normal processing... The text's first reference decides, so
            // "Page ${Variables/...} of ${Variables/...}" over a client variable is client code too.
            if (!ClientVariableUtils.isClientVariableReference(webApp, text.substring(Math.max(0, text.indexOf("${"))))) // if not referencing client variable... go
                                                                              // ahead an do the normal processing...
            {
                  super.processText(element, text, isText, replaceTarget, type);
                  return;
            } // if
            else
            // else... make client side changes...
            {
                  // Only text containing "${" goes through generateIndirectReference. A direct
                  // variable reference is used as it stands.
                  if (text.indexOf("${") >= 0)//$NON-NLS-1$
                  {
                        // text is an indirect... will need a method and an event for the client...
                        text = generateIndirectReference(text, "String"); //$NON-NLS-1$
                        // Surrounding quotes are stripped only when both ends are quoted, so "abc"
                        // becomes abc.
                        if (text.startsWith("\"") && text.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                              text = text.substring(1, text.length() - 1);
                        } // if
                        if (isText)
                        {
                              text = ClientReferenceGenerator.makeSafePageTextReference(text);
                        } // if
                  } // if
                  // else... the text is actually a 'direct' reference to a variable... processing changes only outside
                  // the RepeatedRegion... and also changes within the RepeatedRegion, which is dealt with by the
                  // RepeatedRegionBuilder within the addded CodeReference tag and should consist of pure javascript
                  // code...

                  if (type != null && !type.equalsIgnoreCase("None")) //$NON-NLS-1$
                  {
                        // With type "Date", the unwrapped reference x becomes this.DateToLabel(x)
                        // and is wrapped again as output. A null type or "None" skips this step.
                        text = ClientReferenceGenerator.removeVariableClientReferenceWrapper(text);
                        text = StringUtil.strcat("this.", type, "ToLabel", "(", text, ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$                        
                        text = ClientReferenceGenerator.wrapOutputReference(text);
                  } // if
                  IXml code = XmlUtil.createRawTextElement(text);
                  // replaceTarget swaps the element for the code node; otherwise the code node is
                  // added as the element's last child.
                  if (replaceTarget)
                  {
                        replaceElement(element, code);
                  } // if
                  else
                  {
                        element.addChildElement(code);
                  } // else
            } // else
      } // method

      public Object newInstance()
      {
            return new ClientTextBuilder();
      }
}
