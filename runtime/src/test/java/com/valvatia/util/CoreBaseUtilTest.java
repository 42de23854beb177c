/*
 * Checks that SimpleObscureHandler turns text into something different that unobscures back to the
 * original, and that unobscuring text it did not produce gives null.
 */
package com.valvatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoreBaseUtilTest
{
	@Test
	public void obscuredTextComesBack()
	{
		IObscure handler = new SimpleObscureHandler();
		String obscured = handler.obscure("secret value");
		assertNotEquals("secret value", obscured);
		assertEquals("secret value", handler.unobscure(obscured));
	}

	@Test
	public void textThatIsNotObscuredGivesNull()
	{
		assertNull(new SimpleObscureHandler().unobscure("%%% not base64 %%%"));
	}
}
