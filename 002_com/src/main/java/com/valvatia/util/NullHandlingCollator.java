package com.valvatia.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * Locale collator that sorts null before every string and treats two nulls as equal.
 * Collator.compare(Object, Object) calls the String form, so Comparator use gets the same null
 * handling.
 */
class NullHandlingCollator extends Collator 
{
	private Collator collatorInst = null;

	// The locale's collator is created once here instead of for each comparison.
	public NullHandlingCollator(Locale locale) 
	{
		collatorInst = Collator.getInstance(locale);
	}

	public int compare(String source, String target)
	{
		if (source == null) 
		{
			// catch this to treat nulls as less than non-null objects
			if (target == null)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		} 
		else if (target == null) 
		{
			return 1;
		} 
		else 
		{
			return collatorInst.compare(source, target);
		}
	}

   @Override
   public int hashCode()
   {
      return collatorInst.hashCode();
   }

   @Override
	public CollationKey getCollationKey(String source) 
   {
      return collatorInst.getCollationKey(source);
   }
   
}
