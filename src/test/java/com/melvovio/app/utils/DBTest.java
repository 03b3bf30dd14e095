/*
 * Tests the DB helper directly on fresh tables. A scoped JSON import replaces only the rows
 * matching its clause, in the tables it names. Failing statements give empty results instead of
 * exceptions. getQueryFromDb also runs inserts, and getSize builds its WHERE clause from the
 * column text and the value.
 */
package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	@Before
	public void open() {
		// DB needs an activity as its context, so App.act is set before the database opens.
		App.act = Robolectric.buildActivity(Activity.class).setup().get();
		DB.openDataBase();
		// Tables are created after opening, and every test works on them.
		DB.createTables();
	}

	@Test
	public void scopedImportReplacesOnlyItsScopeInTheTablesItNames() {
		DB.jsonToDB("{\"sessions\":[{\"id\":\"1\",\"eventid\":\"7\"},{\"id\":\"2\",\"eventid\":\"8\"}],"
				+ "\"launchers\":[{\"id\":\"5\",\"appid\":\"1\"}],\"exhicats\":[{\"exhibitorid\":\"3\",\"categoryid\":\"4\"}]}");
		// Adds one favorite, so the scoped import below can be seen to leave that table's row
		// alone.
		DB.write("favorites", "sessionid", "1");
		// The second import is scoped by the WHERE clause, and its sessions arrive as an object
		// keyed by index instead of an array.
		DB.jsonToDB("{\"sessions\":{\"0\":{\"id\":\"3\",\"eventid\":\"7\",\"room\":\"A\",\"name\":null}},\"favorites\":[],"
				+ "\"exhicats\":[{\"exhibitorid\":\"3\",\"categoryid\":\"4\"}]}", "appid == 1 OR eventid == 7");

		List<TCObject> sessions = DB.getQueryFromDb("SELECT * FROM sessions ORDER BY id");
		// Session 1 (event 7) matched the scope and was removed, session 2 (event 8) stayed, and
		// session 3 came in; that gives two rows, 2 then 3.
		assertEquals(2, sessions.size());
		assertEquals("2", sessions.get(0).get("id"));
		assertEquals("A", sessions.get(1).get("room"));
		// A JSON null is not stored as a field, so has gives false.
		assertFalse(sessions.get(1).has("name"));
		// launchers is not named by the second import, so its row stays.
		assertEquals(1, DB.getSize("launchers"));
		// favorites is named with an empty array yet keeps its row.
		assertEquals(1, DB.getSize("favorites"));
		// exhicats is named again with the same row and still holds one row, not two.
		assertEquals(1, DB.getSize("exhicats"));
	}

	@Test
	public void failingStatementGivesAnEmptyResult() {
		// Each bad statement gives an empty list or a zero count instead of throwing.
		assertEquals(0, DB.getQueryFromDb("SELECT * FROM nosuchtable").size());
		assertEquals(0, DB.getListFromDb("sessions", "nosuchcolumn", "1", "id").size());
		assertEquals(0, DB.getSize("nosuchtable", "id", "1"));
		// A lone quote as the value breaks the SQL, and getObject then returns an object with no
		// fields.
		assertFalse(DB.getObject("sessions", "id", "'").has("id"));
	}

	@Test
	public void getSizeForQueryGivesTheCountAndQueriesRunInserts() {
		for (String id : new String[] { "1", "2", "3" })
			DB.getQueryFromDb("INSERT INTO sessions(id, speaker) VALUES('" + id + "', '5," + id + "')");
		// All three rows match the LIKE, so the count is 3.
		assertEquals(3, DB.getSizeForQuery("SELECT count(*) FROM sessions WHERE speaker LIKE '%5%'"));
		// The column text and value go into the WHERE clause, so a condition written before the
		// column name narrows the count to the one matching row, id 2.
		assertEquals(1, DB.getSize("sessions", "speaker LIKE '%5%' AND id", "2"));
	}
}
