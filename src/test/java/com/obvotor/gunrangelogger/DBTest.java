/*
 * Robolectric tests for DB's add, get, update and delete on guns, entries and link rows, for the
 * order of getAllEntries, and for GunComparator's order. Each test expects an empty database, so
 * the first row it adds gets id 1.
 */
package com.obvotor.gunrangelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
	private final DB db = new DB(RuntimeEnvironment.getApplication());

	/**
	 * Builds an entry with no image. The guns text gets a single appendGun call, so passing ""
	 * leaves it empty.
	 */
	private static Entry entry(String date, String guns) {
		Entry entry = new Entry();
		entry.setDate(date);
		entry.setNotes(" ");
		entry.appendGun(guns);
		return entry;
	}

	private static List<String> dates(List<Entry> entries) {
		List<String> dates = new ArrayList<String>();
		for (Entry entry : entries) {
			dates.add(entry.getDate());
		}
		return dates;
	}

	@Test
	public void gunsAreAddedUpdatedAndDeletedOnlyByDisabling() {
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("AR-15"));
		// AR-15 comes back first although it was added second, so getAllGuns orders by name. Ids
		// still follow insertion, so id 1 is Glock 17.
		assertEquals("AR-15", db.getAllGuns().get(0).getName());
		Gun glock = db.getGun(1);
		assertEquals("Glock 17", glock.getName());
		assertEquals("enabled", glock.getEnabled());

		glock.setName("Glock 19");
		assertEquals(1, db.updateGun(glock));
		// Deleting a gun only sets its enabled value to "disabled": the renamed row stays, and
		// getAllGuns still counts two.
		db.deleteGun(glock);
		assertEquals(1, db.getAllEnabledGuns().size());
		assertEquals("AR-15", db.getAllEnabledGuns().get(0).getName());
		assertEquals("Glock 19", db.getGun(1).getName());
		assertEquals("disabled", db.getGun(1).getEnabled());
		assertEquals(2, db.getAllGuns().size());
	}

	@Test
	public void entriesAndLinksAreAddedUpdatedAndDeleted() throws Exception {
		File photo = File.createTempFile("target", ".jpg");
		Entry first = entry("03/05/2014", "");
		first.setImage(Uri.fromFile(photo).toString());
		assertEquals(1, db.addEntry(first));
		assertEquals(2, db.addEntry(entry("12/01/2013", "")));
		Entry saved = db.getEntry(1);
		assertEquals(Uri.fromFile(photo).toString(), saved.getImage());
		saved.setNotes("windy");
		assertEquals(1, db.updateEntry(saved));
		assertEquals("windy", db.getEntry(1).getNotes());

		// Gun ids 5 and 6 have no gun rows, and the links are stored anyway.
		db.addGunEntryRelational(new GunEntryRelational(1, 5));
		db.addGunEntryRelational(new GunEntryRelational(2, 5));
		GunEntryRelational link = db.getGunEntryRelational(2);
		assertEquals(2, link.getEntryID());
		link.setGunID(6);
		assertEquals(1, db.updateGunEntryRelational(link));
		assertEquals(6, db.getGunEntryRelational(2).getGunID());

		// Deleting entry 1 removes its link row and its photo file, leaving entry 2 and link 2.
		db.deleteEntry(saved);
		assertEquals(1, db.getAllEntries().size());
		assertEquals(1, db.getAllGunEntryRelationals().size());
		assertFalse(photo.exists());
		db.deleteGunEntryRelational(link);
		assertTrue(db.getAllGunEntryRelationals().isEmpty());
	}

	@Test
	public void entriesComeNewestFirstAndGunSortKeepsDateOrder() {
		db.addEntry(entry("12/01/2013", ""));
		db.addEntry(entry("03/05/2014", ""));
		db.addEntry(entry("11/20/2014", ""));
		db.addEntry(entry("03/04/2014", ""));
		// Dates are ordered as dates, not as MM/dd/yyyy text. Text order would put "03/04/2014"
		// first and "12/01/2013" after "11/20/2014".
		assertEquals(List.of("11/20/2014", "03/05/2014", "03/04/2014", "12/01/2013"), dates(db.getAllEntries()));

		List<Entry> entries = new ArrayList<Entry>(List.of(entry("03/04/2014", "Glock 17"),
				entry("12/01/2013", "AR-15"), entry("03/05/2014", "Glock 17")));
		// The two Glock 17 entries go in oldest first and come out newest first, so ties on gun
		// are broken by date, not by input order.
		Collections.sort(entries, new GunComparator());
		assertEquals(List.of("12/01/2013", "03/05/2014", "03/04/2014"), dates(entries));
	}
}
