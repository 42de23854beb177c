/*
 * Exercises profile editing in the designer. EditableProfileSet adds profiles and entries, copies
 * entries and splits select options. EditProfileDialogHandler renames a root profile.
 * ProfileSetContextManager hands out contexts by id, and ProfileableEntityProxy reports whether an
 * input is profiled. Each test makes its own EditableProfileSet, but the context manager comes
 * from getInstance and is shared, so its test releases the context before ending.
 */
package com.valvatia.designer.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.dialogs.profiles.EditProfileDialogHandler;

import java.util.Arrays;

import org.junit.Test;

public class DesignerProfileEditingTest {

	@Test
	public void aProfileIsAddedUnderItsNameAndANameWithAPunctuationMarkIsRefused() {
		// as the new profile dialog's handler adds it
		EditableProfileSet eps = new EditableProfileSet();
		assertEquals(EditableProfileSet.OK, eps.addProfile("Laptop", "Default", false, null));
		assertNotNull(eps.getProfileSet().getProfile("Laptop"));
		// A name containing "." is refused with ERROR_BAD_CHAR.
		assertEquals(EditableProfileSet.ERROR_BAD_CHAR, eps.addProfile("Lap.top", "Default", false, null));
		// Adding "Laptop" a second time gives ERROR_EXISTS.
		assertEquals(EditableProfileSet.ERROR_EXISTS, eps.addProfile("Laptop", "Default", false, null));
	}

	@Test
	public void aProfileAtTheRootIsRenamedByTheEditDialogHandler() {
		// a stored profile without a parent attribute sits at the root with parent ""
		EditableProfileSet eps = new EditableProfileSet();
		assertEquals(EditableProfileSet.OK, eps.addProfile("Sales", "Default", false, null));
		// An empty parent stands for the root, as with a stored profile that has no parent
		// attribute.
		eps.getProfileSet().getProfile("Sales").setParent("");
		EditProfileDialogHandler handler = new EditProfileDialogHandler(new ProfileSetContext(eps), "Sales", "");
		assertTrue(handler.ok(null, "East", "", false, null));
		assertNotNull(eps.getProfileSet().getProfile("East"));
	}

	@Test
	public void anEntryIsCopiedWhenAProfileHoldsNoValueOfItsOwn() throws Exception {
		// the profile enable dialog copies the selected entry; a new profile holds no value until
		// its values are calculated
		EditableProfileSet eps = new EditableProfileSet();
		assertTrue(eps.addEntry(null, "Color", EditableProfileSet.TYPE_TEXTINPUT, "Color", "", false, "red"));
		assertEquals(EditableProfileSet.OK, eps.addProfile("Laptop", "Default", false, null));
		assertNotNull(eps.copyProfileEntry("Color", "ColorCopy"));
		// The copy's value "red" is read from the Default profile, because the new Laptop profile
		// holds no value yet.
		assertEquals("red", eps.getProfileSet().getProfile("Default").getValue("ColorCopy").getData());
	}

	@Test
	public void selectOptionsSplitAtALeadingDelimiterOrOutsideQuotes() {
		// A leading ";" makes ";" the delimiter, so the comma stays inside "a,b".
		assertEquals(Arrays.asList("a,b", "c"), EditableProfileSet.interpretExtraDataAsList(";a,b;c"));
		// Quotes keep the comma inside "a,b" when commas split.
		assertEquals(Arrays.asList("a,b", "c"), EditableProfileSet.interpretExtraDataAsList("\"a,b\",\"c\""));
		// Without quotes or a leading delimiter, each comma splits.
		assertEquals(Arrays.asList("a", "b"), EditableProfileSet.interpretExtraDataAsList("a,b"));
	}

	@Test
	public void aProfileSetSavedUnderItsOwnNameKeepsItsContext() {
		ProfileSetContextManager manager = ProfileSetContextManager.getInstance();
		ProfileSetContext context = manager.getContext(null, "SameName");
		// Renaming a context to its own id must return the same context object afterwards.
		manager.changeID(null, "SameName", "SameName");
		assertSame(context, manager.getContext(null, "SameName"));
		manager.releaseContext(null, "SameName");
		manager.releaseContext(null, "SameName");
	}

	@Test
	public void anInputWithATextValueAndNoProfileEntryIsNotProfiled() {
		ProfileableEntityProxy input = new ProfileableEntityProxy();
		// A plain text value with no profile entry behind it.
		input.setObject("red");
		assertFalse(input.isProfiled());
	}
}
