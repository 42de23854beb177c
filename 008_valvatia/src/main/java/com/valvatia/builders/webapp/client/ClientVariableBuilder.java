/*
 * Creates or reuses a named web app variable and marks it as a client variable. A type input given
 * under the deprecated name is rewritten to the current XML name before any other work. With no
 * variable of that name, the base builder creates it. An existing non-client variable is only
 * marked. An existing client variable may be renamed and is then recreated, or an error is
 * reported if the name is still taken. Each path that does not stop with that error ends by
 * flagging the variable for initial load.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.VariableBuilder;
import com.valvatia.builders.webapp.WebAppObjectModifierBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Client-side version of the VariableBuilder.  Variables created or
 * found by this builder are marked as client variables.
 *
 */
public class ClientVariableBuilder extends VariableBuilder
{
      private static final String TYPE_XML=       "XML"; //$NON-NLS-1$
      /**
       * Deprecated name of the XML variable type
       */
      private static final String TYPE_XML_DEPRECATED="IXml"; //$NON-NLS-1$

      @Override
      public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
      {
			// The input is rewritten before the branches, so every call to super.doBuilderCall
			// sees the current type name.
			if (StringUtil.equals(builderInputs.getString("Type", //$NON-NLS-1$
					                  null), ClientVariableBuilder.TYPE_XML_DEPRECATED)) {
				builderInputs.setString("Type", ClientVariableBuilder.TYPE_XML); //$NON-NLS-1$
			} // if


            String name = builderInputs.getString("Name", null); //$NON-NLS-1$
            // Three cases follow: no variable yet, an existing non-client variable, or an existing
            // client variable.
            if (webApp.getVariable(name) == null)
            {
                  super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
                  ClientVariableUtils.setClientVariable(webApp, name);
            } //if
            else if (!ClientVariableUtils.isClientVariable(webApp, name))
            {
                  // The existing definition is kept as is, so the base builder is not run here.
                  ClientVariableUtils.setClientVariable(webApp, name);
            } //else if

            else
            {
                  if (builderInputs.getBoolean("RenameExisting", false)) //$NON-NLS-1$
                  {
                        WebAppObjectModifierBuilder.renameIfNecessary(webApp, name);
                  }//if
            	// If the name is still taken after the optional rename, the call stops with an
            	// error and the initial load property below is never set.
            	if (webApp.variableExists(name))
            	{
		            String msg = com.valvatia.builders.webapp.Messages.getString("VariableBuilder.0"); //$NON-NLS-1$
		            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, name));
            	    return;
    			}
            	super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
            	ClientVariableUtils.setClientVariable(webApp, name);
            }
      //		special processing here: mark the variable as an initial load variable
            Variable variable = webApp.getVariable(name);
            // Only a variable found under the name gets the property.
            if (variable != null) {
                variable.putProperty("com.valvatia.client.InitialLoadVariable", true); //$NON-NLS-1$
            }//if
      }

	/* (non-Javadoc)
	 * @see com.valvatia.generation.IGenerator#newInstance()
	 */
	public Object newInstance()
      {
            return new ClientVariableBuilder();
      }
}
