/*
 * Sets up, once per class, a films.nsf database on the DominoServer "domino.test" with a Film form
 * and a ByGenre view that is categorized by Genre and sorted by Title, and saves three films
 * through the Notes session API. The tests then read that view back only through DominoUtil. Each
 * test builds its own DominoUtil with util(), which fixes the server, the reader's credentials,
 * the database and the XML element names. It calls getViewData or getCategoryNames on it and then
 * cleanup. An unknown view must surface as a RuntimeException.
 */
package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.util.IXml;

import standin.domino.DominoServer;
import standin.domino.DominoServer.Column;

/** Reading a view through DominoUtil: the rows, the category rows and the categories. */
public class DominoViewDataTest {
	private static final String SERVER = "domino.test";

	@BeforeClass
	public static void films() throws Exception {
		// Points the valvatia root at the source tree's WEB-INF before any DominoUtil is made.
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		DominoServer s = DominoServer.get(SERVER);
		s.addUser("reader", "pw");
		s.createDatabase("films.nsf").addForm("Film", false, "Title", 1280, "Year", 768)
				.addView("ByGenre", "Film", Column.item("Genre", "Genre").categorized(), Column.item("Title", "Title").sortedAscending(),
						Column.item("Release Year", "Year"));
		Database db = NotesFactory.createSession(SERVER, "reader", "pw").getDatabase(null, "films.nsf");
		// Each entry is title, genre, year. The view orders Drama before SciFi and sorts by title
		// within a genre, so the rows read Ran, Alien, Solaris.
		String[][] films = { { "Solaris", "SciFi", "1972" }, { "Alien", "SciFi", "1979" }, { "Ran", "Drama", "1985" } };
		for (String[] f : films) {
			Document d = db.createDocument();
			d.replaceItemValue("Form", "Film");
			d.replaceItemValue("Title", f[0]);
			d.replaceItemValue("Genre", f[1]);
			d.replaceItemValue("Year", f[2]);
			d.computeWithForm(false, true);
			d.save(true);
		}
	}

	/**
	 * Every util reads rows as Row elements inside a Rows element; only the view name differs
	 * between calls.
	 */
	private static DominoUtil util(String view) {
		DominoUtil util = new DominoUtil(SERVER, "reader", "pw");
		util.setDatabaseName("films.nsf");
		util.setViewName(view);
		util.setViewTopElementName("Rows");
		util.setViewRowElementName("Row");
		return util;
	}

	@Test
	public void viewDataHasOneRowPerDocumentInViewOrder() {
		DominoUtil util = util("ByGenre");
		// With no setRowsToInclude call, only document rows come back: three, one per film.
		List rows = util.getViewData().getChildren();
		assertEquals(3, rows.size());
		IXml first = (IXml) rows.get(0);
		assertEquals("Ran", first.getText("Title"));
		// The column titled "Release Year" is read as the element Release_Year, with its space
		// turned into an underscore.
		assertEquals("1985", first.getText("Release_Year"));
		// The row's URL joins the server, the database path, a fixed 0 segment and the row's own
		// UNID.
		assertEquals("http://" + SERVER + "/films.nsf/0/" + first.getText("UNID"), first.getText("URL"));
		assertEquals("Alien", ((IXml) rows.get(1)).getText("Title"));
		util.cleanup();
	}

	@Test
	public void categoryRowsComeBeforeTheirDocuments() {
		DominoUtil util = util("ByGenre");
		// With these flags the two category rows, Drama and SciFi, join the three document rows,
		// giving 5. Each category row comes before its documents and is marked IsDocumentRow
		// false.
		util.setRowsToInclude(true, true, false);
		List rows = util.getViewData().getChildren();
		assertEquals(5, rows.size());
		assertEquals("false", ((IXml) rows.get(0)).getAttribute("IsDocumentRow"));
		assertEquals("Drama", ((IXml) rows.get(0)).getText("Genre"));
		assertEquals("true", ((IXml) rows.get(1)).getAttribute("IsDocumentRow"));
		// The category list starts with an empty name ahead of the genres, which follow in view
		// order.
		assertEquals(Arrays.asList("", "Drama", "SciFi"), util.getCategoryNames());
		util.cleanup();
	}

	@Test
	public void unknownViewIsReportedWithViewAndDatabase() {
		try {
			// films.nsf has no view named Missing, so reading it must throw with a message that
			// names both the view and the database.
			util("Missing").getViewData();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Missing") && e.getMessage().contains("films.nsf"));
		}
	}
}
