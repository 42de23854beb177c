package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;

/** Use this base class in order to leverage basic default implementations vs. 
 * implementing the interface from scratch if only slight modifications are required
 *
 * DataSourceManager
 * ----------------------
 * hides details of data source naming and code generation relating to populating fields on a page
*/


public abstract class AbstractDataSourceManager implements DataSourceManager
{
	//data source separator
	private String dataSourceSeparator = "/"; //default separator

	/**
	 * Only extendParentDataSource reads the separator; the default is "/".
	 */
	protected void setDataSourceSeparator(String separator)
	{
		dataSourceSeparator = separator;
	}

	@Override
	public String getDataSourceSeparator()
	{
		return dataSourceSeparator;
	}

	/** Extend parentDataSource using dataSourceExtension and return result.
	 *
	 * Simple implementation returns parentDataSource/dataSourceExtension, or
	 * parentDataSource alone when there is no extension.
	 */
	@Override
	public String extendParentDataSource(String parentDataSource, String dataSourceExtension)
	{
		String result;

		// Only a null extension returns the parent unchanged; any other extension is joined with
		// the separator, so "Orders" and "Item" give "Orders/Item".
		if (dataSourceExtension == null)
		{
			result = parentDataSource;
		}
		else
		{
			String separator = getDataSourceSeparator();
			result = StringUtil.strcat(parentDataSource, separator, dataSourceExtension);
		}

		return result; //e.g., parentDataSource/dataSourceExtension
	}

	/** Return clean up version of dataSourceExtension.
	 *
	 * This method can be overridden to remove node or data name invalid characters, for example,
	 * as a result of parsing.
	 */
	@Override
	public String cleanUpDataSourceExtension(String dataSourceExtension)
	{
		return dataSourceExtension;
	}

	// type for the loop iterator variable of this data source
	private int loopVarType = 2;

	protected void setLoopVarType(int type)
	{
		loopVarType = type;
	}

	@Override
	public int getLoopVarType()
	{
		return loopVarType;
	}

	/** Generate code to write (save) data for leaf to data source root dataRootName, if applicable
	  * @return true if code added
	 */
	@Override
	public boolean addDataSaveCode(Leaf leaf, CodeGenerationContext context, String dataRootName, String requestInputsSuffix)
	{
		// Returns true exactly when code was appended to the context buffer. Generation modes are
		// compared case-insensitively.
		boolean result=false;
		boolean doIt=false;

		// 1.  First check if generation mode is appropriate (one of InitialValue or Page)
  		String genMode = context.getGenerationMode();
  		String initialValue = leaf.getInitialValue();
  		// InitialValue gen mode only applies when there really is an associated InitialValue.
  		boolean initialValueGeneration = (("InitialValue".equalsIgnoreCase(genMode)) &&
	  		((initialValue != null) && (initialValue.length() != 0)) );
		// InitialValue mode with an empty initial value matches neither branch, so nothing is
		// generated.
		if(initialValueGeneration)
		{
			doIt=true;
		}
		else if (("Page".equalsIgnoreCase( genMode)) && context.shouldGenerateCode(leaf))
		{
			doIt=true;
		}

		if(doIt)
		{
			// The emitted code uses str, performValidation, formatter, errors, webAppAccess and
			// variables without declaring them, so the enclosing generated method must declare
			// them.
			StringBuffer buffer = context.getBuffer();

			// 2.  Does field have a translation expression?
			//     If yes, then generate error resolution code for translation (errors.addMessage()).

			String str = "str";
			String errorClause = null;
			String formatterDecl = null;

			if (initialValueGeneration)
			{
				// In initial-value mode, str becomes the expression produced from the initial
				// value, and no translation or validation code is emitted.
				str = context.getWebApp().generateIndirectReference(initialValue, "String");
			}
			else
			{
				boolean doingTranslation = (leaf.getTranslateExpr() != null);
				if (doingTranslation)
				{
				  buffer.append("\n");
				  // Translation is emitted only when a translate expression exists. The catch
				  // below sets performValidation to false, so validation is skipped after a failed
				  // translation.
				  buffer.append("    performValidation = true;\n");
				}

				buffer.append("\n");
				buffer.append("    str = webAppAccess.getRequestInputs().getInputValue(");
				// The request input is read by node name plus suffix. Error messages, however, are
				// keyed by leaf.getName() plus suffix.
				Leaf.addNameWithSuffix( buffer, leaf.getNodeName(), requestInputsSuffix);
				buffer.append(");\n");
				if (doingTranslation)
				{
				  buffer.append(getDeclaration(leaf.getTranslateVariable()));

				  boolean addBadValue = leaf.getBooleanProperty("AppendBadValueToErrorMessage", false);
				  // "ffte" must match the catch variable name emitted below, because the error
				  // clause reads ffte.getMessage().
				  errorClause = getErrorClause(leaf, "ffte", requestInputsSuffix, addBadValue);

				  buffer.append("    try {\n");
				  buffer.append("        str = formatter.translate(str, ");
				  buffer.append(leaf.getTranslateExpr());
				  buffer.append(");\n");
				  buffer.append("    } catch(com.valvatia.methods.FieldFormatterTranslationError ffte) {\n");
				  buffer.append("        ").append(errorClause);
				  buffer.append("        performValidation = false;\n");
				  buffer.append("    }\n");
				}

				// 3.  If there is a validation expression, declare the validation formatter
				//     (unless the translation formatter is reused), perform the validation
				//     and add error resolution code if it fails.
				if (leaf.getValidateExpr() != null)
				{
					// If we translated into the same variable we will use to validate, the
					// formatter declaration is not repeated.
					if (leaf.getValidateVariable() != leaf.getTranslateVariable())
					{
					  formatterDecl = getDeclaration(leaf.getValidateVariable());
					  buffer.append(formatterDecl);
					}

					if (doingTranslation)
					{
					  buffer.append("    if (performValidation && !formatter.validate(str, ");
					}
					else
					{
					  buffer.append("    if (!formatter.validate(str, ");
					}
				  	buffer.append(leaf.getValidateExpr());
					// The generated if has no braces, so the error clause is its only statement
					// and the else emitted in step 4 binds to it.
					buffer.append("))\n      ");

				  boolean addBadValue = leaf.getBooleanProperty("AppendBadValueToErrorMessage", false);
				  errorClause = getErrorClause(leaf, requestInputsSuffix, addBadValue);
				  buffer.append(errorClause);

				}
			}

			// 4.  Proceed with the assignment (right here)
			boolean putAssignInElseClause = !initialValueGeneration && (leaf.getValidateExpr() != null) && (leaf.getBooleanProperty("NoAssignIfValidationError", false));
			boolean putAssignInTryCatch = leaf.getBooleanProperty("PutAssignInTryCatch", false);

			// Wrap the assignment in the else clause of the validation,
			// so that if validation fails
			// then we don't clobber previously good data with
			// bad data.
			if(putAssignInElseClause)
			{
			   // The assignment runs only when validation succeeded, so bad input does not
			   // overwrite data that was already good.
			   buffer.append("    else\n    {\n");
			}

			if(putAssignInTryCatch)
			{
				buffer.append("   try\n      {\n  ");
			}

			buffer.append("    ");

			addAssignmentCode(leaf, buffer, dataRootName, str);

			// 5.  Close the try/catch and else blocks opened above.
			if(putAssignInTryCatch)
			{
				buffer.append("      }\n      catch (Exception e) \n      {\n");

				// If no validation formatter was declared above, declare one here so that
				// setErrorMessage has a target.
				if(formatterDecl == null)
				{
				  buffer.append(getDeclaration(leaf.getValidateVariable()));
				}

				// Puts the exception text into the formatter's error message, so the error clause
				// reports it unless an override is set.
				buffer.append("        formatter.setErrorMessage(e.toString());\n        ");
				errorClause = getErrorClause(leaf, requestInputsSuffix, false);
				buffer.append(errorClause);
				buffer.append("      }\n");
			}

			if(putAssignInElseClause)
			{
				buffer.append("    }\n");
			}

			result = true;
		}

		return result;
	}

	/**
	 * This overload reads the message from the formatter; the overload below reads it from the
	 * caught throwable.
	 */
	private String getErrorClause(Leaf leaf, String requestInputsSuffix, boolean addBadValue)
	{
		StringBuffer errorClause = new StringBuffer();
 		if(addBadValue)
  	{
  	  errorClause.append("errors.addMessageWithAppend(");
  	}
  	else
  	{
  		 errorClause.append("errors.addMessage(");
  	}
  	Leaf.addNameWithSuffix( errorClause, leaf.getName(), requestInputsSuffix);
  	String errorMsgOverride = leaf.getStringProperty("ErrorMessageOverride", null);
  	if(errorMsgOverride != null)
  	{
  	  appendErrorMessage(leaf, errorClause, errorMsgOverride);
  	}
  	else
  	{
  	  errorClause.append(", formatter.getErrorMessage()");
  	}
  	if(addBadValue)
  	{
  	  errorClause.append(", str");
  	}
  	errorClause.append(");\n");
  	return errorClause.toString();
	}

	private void appendErrorMessage(Leaf leaf, StringBuffer errorClause, String errorMsgOverride)
	{
		// error message override (a literal/expression)
		String msg = leaf.getWebApp().generateIndirectReference(errorMsgOverride, "String");
		// If the override comes back unchanged and contains no double quote, it is emitted as a
		// quoted literal, so Required becomes , "Required". Otherwise it is emitted as an
		// expression.
		if((msg == errorMsgOverride) && (msg.indexOf('"') == -1)){
		  errorClause.append(", \"").append(msg).append("\"");
		}else{
		  errorClause.append(",").append(msg);
		}
	}

	private String getErrorClause(Leaf leaf, String throwableVar, String requestInputsSuffix, boolean addBadValue)
	{
		StringBuffer errorClause = new StringBuffer();
 		if(addBadValue)
  	{
  	  errorClause.append("errors.addMessageWithAppend(");
  	}
  	else
  	{
  		 errorClause.append("errors.addMessage(");
  	}
  	Leaf.addNameWithSuffix( errorClause, leaf.getName(), requestInputsSuffix);
  	String errorMsgOverride = leaf.getStringProperty("ErrorMessageOverride", null);
  	if(errorMsgOverride != null)
  	{
  	  appendErrorMessage(leaf, errorClause, errorMsgOverride);
  	}
  	else
  	{
  	  errorClause.append(", ").append(throwableVar).append(".getMessage()");
  	}
  	if(addBadValue)
  	{
  	  errorClause.append(", str");
  	}
  	errorClause.append(");\n");
  	return errorClause.toString();
	}

	private String getDeclaration(String variable)
	{
		StringBuffer decl = new StringBuffer();
		// The emitted code casts the entry named by variable to IInputFieldFormatter and assigns
		// it to formatter.
		decl.append("    formatter = (IInputFieldFormatter)variables.getObject(\"").append(variable).append("\");\n");
		decl.append("    formatter.setWebAppAccess(webAppAccess);\n");
		return decl.toString();
	}

	protected abstract void addAssignmentCode(Leaf leaf, StringBuffer buffer, String dataRootName, String str );

	/** Return snippet of code that performs load or associated logic and can be inserted in context of code for appliedElement
	 *  appliedElement - DataPage or ContentElement to which code applies
	 *	@returns snippet of code, which must return same type that is associated with this element
	 */
	@Override
	public String getAppliedDataSourceString(Element appliedElement)
	{
		// Only a Leaf takes the leaf-specific path; every other element goes to the standard
		// version.
		String result = null;

		// first try leaf
		if(appliedElement instanceof Leaf)
		{
			result = getLeafAppliedDataSourceString((Leaf)appliedElement);
		}
		else
		{
			result = getStandardAppliedDataSourceString(appliedElement);
		}

		return result;
	}

	protected abstract String getStandardAppliedDataSourceString(Element appliedElement);

	/** Leaf version: Return snippet of code that performs load or associated logic and can be inserted in context of code for leaf
	 *	@returns snippet of code, which must return same type that is associated with this leaf
	 */
	protected abstract String getLeafAppliedDataSourceString(Leaf leaf);

	/** Indirect reference. Return (potentially altered) indirectRef.
	 * 
	 * This method may be overridden to remove node or data name invalid characters, for example,
	 * as a result of parsing an indirect reference that's based on a data source (e.g., {../Name}).
	 * The default implementation for this method simply returns indirectRef.
	 */
	@Override
	public String sanitizeIndirectReference(String indirectRef)
	{
		return indirectRef;
	}
}
