/*
 * Turns one string value into display text, driven by bean properties set beforehand: type selects
 * number formatting, date formatting or none, and editable decides whether the result is plain
 * text or an HTML text input holding it. getFormattedText ties the pieces together, calling
 * formatNumber or formatDate with the stored formats and wrapping the result with
 * createHTMLInputElementString when editable.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormattedTextMethods
{
	protected String name = null;
    protected String value = null;
    protected String editable = null;
    protected String type = null;
    protected String dateInputFormat = null;
    protected String dateOutputFormat = null;
    protected String numberOutputFormat = null;

    //Do we want to output HTML text or raw text
    protected boolean edit = false;

	public FormattedTextMethods()
	{
	}

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setEditable(String editable)
    {
        this.editable = editable;
    }
    
    public String getEditable()
    {
        return editable;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getType()
    {
        return type;
    }
    
    public void setDateInputFormat(String dif)
    {
        dateInputFormat = dif;
    }
    
    public String getDateInputFormat()
    {
        return dateInputFormat;
    }
    
    public void setDateOutputFormat(String dof)
    {
        dateOutputFormat = dof;
    }
    
    public String getDateOutputFormat()
    {
        return dateOutputFormat;
    }
    
    public void setNumberOutputFormat(String nof)
    {
        numberOutputFormat = nof;
    }
    
    public String getNumberOutputFormat()
    {
        return numberOutputFormat;
    }

    /**
     * Picks a DecimalFormat for the user's locale: the keywords "Currency", "Percent" and
     * "Integer" select built-in styles, and any other string is applied as a pattern. The text is
     * parsed with that same formatter and then formatted again, so "Integer" with "1234.6" parses
     * to 1234.6 and formats as "1,235" in an English locale.
     */
    public String formatNumber(String strformat, String text)
    {
        DecimalFormat formatter = null;
        String formatted = "";

        Number value = null;

        try
        {
            Locale locale = LocaleSelector.getLocale(null); //default, user's, or session current

            if("Currency".equals(strformat))
            {
                // Make sure we are fully specified
                locale = LocaleSelector.getFullySpecifiedLocale(locale);

            	formatter = (DecimalFormat)NumberFormat.getCurrencyInstance(locale);
            }
            else if("Percent".equals(strformat))
            {
                formatter = (DecimalFormat)NumberFormat.getPercentInstance(locale);
            }
            else if("Integer".equals(strformat))
            {
                formatter = (DecimalFormat)NumberFormat.getInstance(locale);
                // The pattern has no fraction digits, so decimals are rounded away and negatives
                // get a leading minus.
                formatter.applyPattern("#,###;-#,###");
            }
            else
            {
            	formatter = (DecimalFormat)NumberFormat.getInstance(locale);
            	// apply user specified formatting pattern
            	formatter.applyPattern(strformat);
            }

            try
            {
                // DecimalFormat.parse reads only a leading number, so text such as "12abc" parses
                // as 12 without an error.
                value = formatter.parse(text);
            }
            catch (ParseException pe)
            {
                // Used when the text does not start in the formatter's own form; for example a
                // currency formatter cannot read a plain "12.5" without its symbol, so Double
                // reads it instead. If Double also rejects it, its NumberFormatException is an
                // IllegalArgumentException and is handled by the catch below.
                value = new Double(text);
            }

            formatted = formatter.format(value);
        }
        catch (IllegalArgumentException e)
        {
            // This path also covers an invalid pattern rejected by applyPattern.
            String message =
                StringUtil.
                    printf(Messages.getString(
                        "FormattedTextMethods.Invalid_number_format"),
                        strformat, text, e.getMessage());
            throw new WebAppRuntimeException(message);
        }

        return formatted;
    }

    /**
     * datetype describes the input: "long" means milliseconds since the epoch, and anything else
     * is a SimpleDateFormat pattern used to parse the text. strformat is the output pattern. If
     * either one is null, "" is returned without parsing.
     */
    public String formatDate(String strformat, String text, String datetype)
    {
        String formatted = "";

        try
        {
            SimpleDateFormat sdate = null;
            if (strformat != null && datetype != null)
            {
            	// the type of date pattern to parse
            	Date theDate = null;

            	if (datetype.equals("long"))
                {
                    long l = Long.parseLong(text);
                    theDate = new Date(l);
                }
                else
                {
                    sdate = new SimpleDateFormat(datetype);
                    theDate = sdate.parse(text);
                }

            	// the type of date pattern to output
           		sdate = new java.text.SimpleDateFormat(strformat);
            	formatted = sdate.format(theDate);
            }
        }
        catch (NumberFormatException nfe)
        {
            String message =
                StringUtil.
                printf(Messages.getString(
                    "FormattedTextMethods.The_date_string_of___{0}___is_not_a_valid_long_value_5"),
                text);
            throw new WebAppRuntimeException(message);
        }
        catch (ParseException pe)
        {
            String message =
                StringUtil.
                    printf(Messages.getString(
                        "FormattedTextMethods.The_date_string_of___{0}___does_not_conform_to_format___{1}__6"),
                        text, strformat);
            throw new WebAppRuntimeException(message);
        }

        return formatted;
    }

	/**
	 * A blank value is only formatted when the field is not editable; in that case it becomes "",
	 * and a "Number" type then fails because new Double("") throws, so the resulting
	 * WebAppRuntimeException reaches the caller.
	 */
	public String getFormattedText()
	{
		String result = null;
		String newvalue = "";
		try
		{
			// Don't try to format empty string if editable = Yes - that always fails
			if(!StringUtil.isEmpty(value) || !isEditable())
			{
				// The null value is replaced in the field itself, so later calls see "".
				if (value == null) value = "";
				if(isNumberType())
				{
					newvalue = formatNumber(numberOutputFormat, value);
				}
				else if(isDateType())
				{
					newvalue = formatDate(dateOutputFormat, value, dateInputFormat);
				}
				else
				{
					newvalue = value;
				}
			}
		}
		catch(WebAppRuntimeException e)
		{
			// When editable, a formatting failure falls back to the raw value so it still appears
			// in the input box; when read-only, the error is thrown on.
			if(!isEditable())
			{
				throw e;
			}
			else
			{
				newvalue = value;
			}
		}

		if(isEditable())
		{
			result = createHTMLInputElementString(newvalue);
		}
		else
		{
			result = newvalue;
		}
		return result;
	}

	protected boolean isNumberType()
	{
		return "Number".equals(type);
	}

	protected boolean isDateType()
	{
		return "Date".equals(type);
	}

	protected boolean isEditable()
	{
		// The comparison ignores case, so "yes" and "YES" also count.
		return "Yes".equalsIgnoreCase(editable);
	}

	/**
	 * The name is trimmed and written back to the field, and a blank name is left out; for example
	 * name " qty " with value "5" gives <INPUT name="qty" type="text" value="5" />.
	 */
	private String createHTMLInputElementString(String newvalue)
	{
		StringBuffer sb = new StringBuffer(80);
		sb.append("<INPUT ");
		if(name != null)
		{
			name = name.trim();
			if(name.length() > 0)
			{
				sb.append("name=\"").append(name).append("\" ");
			}
		}
		sb.append("type=\"text\"").append(" value=\"").append(escapeAttribute(newvalue))
			.append("\" />");
		return sb.toString();
	}

	// Escapes text for use inside a double-quoted HTML attribute
	private static String escapeAttribute(String text)
	{
		if (text == null)
			return text;
		// "&" is replaced first so the entities added by the later replacements are not escaped a
		// second time; for example a"b becomes a&quot;b.
		return text.replace("&", "&amp;").replace("\"", "&quot;")
			.replace("<", "&lt;").replace(">", "&gt;");
	}
}
