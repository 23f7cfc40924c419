/*
 * Robolectric tests of the launcher screen: the rows it shows and their order, opening an entry,
 * adding and removing guns, sorting, and deleting by long press. They also run the whole new-entry
 * flow with rebuilds while the camera and picker are open, plus its cancelled and no-gun cases.
 * The dialog and JPEG helpers come from EntryActivityTest.
 */
package com.obvotor.gunrangelogger;

import static com.obvotor.gunrangelogger.EntryActivityTest.ok;
import static com.obvotor.gunrangelogger.EntryActivityTest.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DB db = new DB(context);

	/**
	 * Stores an entry with one link row per gun id given and returns the entry's id.
	 */
	private int addEntry(String date, String notes, String image, int... gunIDs) {
		Entry entry = new Entry();
		entry.setDate(date);
		entry.setNotes(notes);
		entry.setImage(image);
		int id = db.addEntry(entry);
		for (int gunID : gunIDs) {
			db.addGunEntryRelational(new GunEntryRelational(id, gunID));
		}
		return id;
	}

	private ActivityController<MainActivity> controller;

	/**
	 * The controller is kept so a test can rebuild the same screen.
	 */
	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/**
	 * populateItems makes the ListView build its child rows, so getChildAt works without a real
	 * layout pass.
	 */
	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.entryList);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Bitmap thumbnail(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
	}

	/**
	 * Picks the menu item, presses OK on the prompt, and returns the camera intent with its
	 * request code.
	 */
	private ShadowActivity.IntentForResult takePicture(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.newEntry);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void launcherListsEntriesNewestFirstAndOpensThem() throws Exception {
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("AR-15"));
		File photo = new File(context.getFilesDir(), "target.jpg");
		writeJpeg(Uri.fromFile(photo));
		// The older entry has a real photo and two guns. The newer one has a null image and one
		// gun.
		addEntry("12/01/2013", "cold", Uri.fromFile(photo).toString(), 1, 2);
		int newer = addEntry("03/05/2014", "windy", null, 2);

		// The package's launch intent must resolve to MainActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView list = list(activity);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		// The newer entry comes first. The header holds the guns text, headerSmall the date
		// followed by " - ", and the footer the notes.
		assertEquals("AR-15", text(first, R.id.header));
		assertEquals("03/05/2014 - ", text(first, R.id.headerSmall));
		assertEquals("windy", text(first, R.id.footer));
		assertNull(thumbnail(first));
		assertEquals("Glock 17, AR-15", text(second, R.id.header));
		assertEquals("cold", text(second, R.id.footer));
		assertNotNull(thumbnail(second));

		// Tapping position 0 sends the newer entry's id, not the position.
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(newer, opened.getIntExtra("entry", -1));
	}

	@Test
	public void addGunSavesTheTypedName() {
		shadowOf(start()).clickMenuItem(R.id.addGun);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Ruger 10/22");
		ok(dialog);
		// The typed name is the only gun, so it sits at index 0.
		assertEquals("Ruger 10/22", db.getAllEnabledGuns().get(0).getName());
	}

	@Test
	public void removeGunOnlyDisablesIt() {
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("AR-15"));
		shadowOf(start()).clickMenuItem(R.id.removeGun);
		// Enabled names come sorted, so index 0 is AR-15: it is disabled and Glock 17 stays.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, db.getAllEnabledGuns().size());
		assertEquals("Glock 17", db.getAllEnabledGuns().get(0).getName());
		assertEquals("disabled", db.getAllGuns().get(0).getEnabled());
	}

	@Test
	public void newEntrySavesPhotoGunsDateAndBlankNotes() throws Exception {
		// Ids 1 to 3 follow insertion, and name order is the same, so choice items 0 and 2 are
		// AR-15 and Ruger 10/22.
		db.addGun(new Gun("AR-15"));
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("Ruger 10/22"));
		MainActivity activity = start();
		ShadowActivity.IntentForResult camera = takePicture(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().contains("/Pictures/TargetPics/"));
		writeJpeg(output);
		// the screen is rebuilt while the camera is open, and again while the picker is
		activity = controller.recreate().get();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		AlertDialog guns = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(guns).clickOnItem(0);
		shadowOf(guns).clickOnItem(2);
		ok(guns);
		activity = controller.recreate().get();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 2 is March, so the stored date is "03/05/2014".
		picker.updateDate(2014, 2, 5);
		ok(picker);
		// OK on the notes dialog with an empty field, which saves a single space.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		Entry saved = db.getAllEntries().get(0);
		assertEquals(output.toString(), saved.getImage());
		assertEquals("03/05/2014", saved.getDate());
		assertEquals(" ", saved.getNotes());
		assertEquals(2, db.getAllGunEntryRelationals().size());
		// The new row's header joins the two ticked guns in link order.
		assertEquals("AR-15, Ruger 10/22", text(list(activity).getChildAt(0), R.id.header));
	}

	@Test
	public void newEntryNeedsACameraPhotoAndAGun() throws Exception {
		db.addGun(new Gun("AR-15"));
		MainActivity activity = start();
		ShadowActivity.IntentForResult camera = takePicture(activity);
		AlertDialog takeDialog = ShadowAlertDialog.getLatestAlertDialog();
		// A cancelled capture opens no gun dialog, so the latest dialog is still the take-picture
		// prompt.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(takeDialog, ShadowAlertDialog.getLatestAlertDialog());

		camera = takePicture(activity);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// OK on the gun choice with nothing ticked brings the toast, no date picker and no saved
		// entry.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("You must select at least one gun", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		assertTrue(db.getAllEntries().isEmpty());
	}

	@Test
	public void sortByGunThenByDate() {
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("AR-15"));
		// The newer entry links Glock 17 and the older AR-15, so sorting by gun puts the older one
		// first and sorting by date puts the newer one back. Row tags are entry ids.
		int newer = addEntry("03/05/2014", "windy", null, 1);
		int older = addEntry("12/01/2013", "cold", null, 2);
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.sortByGun);
		assertEquals(older, list(activity).getChildAt(0).getTag());
		shadowOf(activity).clickMenuItem(R.id.sortByDate);
		assertEquals(newer, list(activity).getChildAt(0).getTag());
	}

	@Test
	public void longPressDeletesTheEntryItsLinksAndPhoto() throws Exception {
		db.addGun(new Gun("Glock 17"));
		File photo = new File(context.getFilesDir(), "target.jpg");
		writeJpeg(Uri.fromFile(photo));
		int id = addEntry("03/05/2014", "windy", Uri.fromFile(photo).toString(), 1);
		MainActivity activity = start();
		ListView list = list(activity);
		View row = list.getChildAt(0);
		// The listener is called directly with the row, whose tag holds the entry id the handler
		// reads.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, id);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(db.getAllEntries().isEmpty());
		assertTrue(db.getAllGunEntryRelationals().isEmpty());
		assertFalse(photo.exists());
		// The list is rebuilt after the delete and now has no rows.
		assertEquals(0, list(activity).getChildCount());
	}
}
