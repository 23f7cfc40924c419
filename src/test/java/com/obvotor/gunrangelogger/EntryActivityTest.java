/*
 * Robolectric tests that open EntryActivity on one stored entry. They check what it shows, the tap
 * that hides and shows the text areas, and the four edit choices, including a rebuild while the
 * camera or date picker is open. The edit menu's items are used by index: 0 guns, 1 image, 2 date,
 * 3 notes.
 */
package com.obvotor.gunrangelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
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
public class EntryActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private DB db;
	private int entryID;
	private ActivityController<EntryActivity> controller;

	@Before
	public void addEntry() {
		db = new DB(context);
		db.addGun(new Gun("Glock 17"));
		db.addGun(new Gun("AR-15"));
		Entry entry = new Entry();
		entry.setDate("03/05/2014");
		entry.setNotes("windy");
		entryID = db.addEntry(entry);
		db.addGunEntryRelational(new GunEntryRelational(entryID, 1));
	}

	/** Writes a small JPEG where the camera would save its photo. */
	static void writeJpeg(Uri uri) throws Exception {
		try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Presses the positive button, then idles the main looper so that work posted by the click,
	 * such as the next dialog, has run before the test asserts. MainActivityTest uses it too.
	 */
	static void ok(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The extra is the entry id, as MainActivity sends it. The focus change comes before the title
	 * is checked, and the date test repeats it after retitling.
	 */
	private EntryActivity open() {
		Intent intent = new Intent(context, EntryActivity.class).putExtra("entry", entryID);
		controller = Robolectric.buildActivity(EntryActivity.class, intent).setup();
		controller.get().onWindowFocusChanged(true);
		return controller.get();
	}

	/**
	 * Opens the edit menu, picks the item at the given index, and returns the dialog that choice
	 * opened.
	 */
	private AlertDialog edit(EntryActivity activity, int which) {
		shadowOf(activity).clickMenuItem(R.id.editEntry);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Gun ids of the link rows that point at this test's entry.
	 */
	private List<Integer> linkedGunIDs() {
		List<Integer> ids = new ArrayList<Integer>();
		for (GunEntryRelational link : db.getAllGunEntryRelationals()) {
			if (link.getEntryID() == entryID) {
				ids.add(link.getGunID());
			}
		}
		return ids;
	}

	@Test
	public void openShowsTheEntryAndTapTogglesDetails() {
		EntryActivity activity = open();
		assertEquals("03/05/2014", activity.getActionBar().getTitle());
		assertEquals("Glock 17", ((TextView) activity.findViewById(R.id.entry_guns)).getText().toString());
		assertEquals("Notes - windy", ((TextView) activity.findViewById(R.id.entry_notes)).getText().toString());
		// no image: the placeholder and the toast
		ImageView image = (ImageView) activity.findViewById(R.id.entry_image);
		assertEquals(R.drawable.empty_photo, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The target image you selected doesn't exist"));

		View top = activity.findViewById(R.id.layout_text_top);
		View bottom = activity.findViewById(R.id.layout_text_bottom);
		// The first tap hides both text areas and the second shows them again.
		image.performClick();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		image.performClick();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	@Test
	public void blankNotesKeepTheBottomAreaHidden() {
		Entry entry = db.getEntry(entryID);
		entry.setNotes(" ");
		db.updateEntry(entry);
		EntryActivity activity = open();
		View bottom = activity.findViewById(R.id.layout_text_bottom);
		assertEquals(View.GONE, bottom.getVisibility());
		View image = activity.findViewById(R.id.entry_image);
		image.performClick();
		image.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text_top).getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
	}

	@Test
	public void editGunsReplacesTheLinksAndNeedsOneGun() {
		EntryActivity activity = open();
		// The choice dialog starts with nothing ticked, so OK alone is refused with a toast and
		// the link to gun 1 stays.
		ok(edit(activity, 0));
		assertEquals("You must select at least one gun", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(1), linkedGunIDs());

		AlertDialog dialog = edit(activity, 0);
		shadowOf(dialog).clickOnItem(0);
		ok(dialog);
		// enabled guns come by name: AR-15 (id 2) first
		assertEquals(List.of(2), linkedGunIDs());
	}

	@Test
	public void editImageSavesTheCameraPhoto() throws Exception {
		EntryActivity activity = open();
		// The image edit opens the camera with request code 2, where MainActivity uses 1, writing
		// into Pictures/TargetPics.
		ok(edit(activity, 1));
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().contains("/Pictures/TargetPics/"));
		writeJpeg(output);

		// the screen is rebuilt while the camera is open
		activity = controller.recreate().get();
		// The result reaches the rebuilt screen. The entry then stores the output URI string, and
		// the view shows the decoded 40-pixel-wide photo.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(output.toString(), db.getEntry(entryID).getImage());
		ImageView image = (ImageView) activity.findViewById(R.id.entry_image);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void editDateStoresThePaddedDateAndRetitles() {
		EntryActivity activity = open();
		edit(activity, 2);
		// the screen is rebuilt while the picker is open
		activity = controller.recreate().get();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so (2015, 0, 7) is stored as "01/07/2015", with month and
		// day padded to two digits.
		picker.updateDate(2015, 0, 7);
		ok(picker);
		assertEquals("01/07/2015", db.getEntry(entryID).getDate());
		activity.onWindowFocusChanged(true);
		assertEquals("01/07/2015", activity.getActionBar().getTitle());
	}

	@Test
	public void editNotesStartsFromTheCurrentNotes() {
		// The notes dialog opens holding the current notes, so OK saves whatever the field holds
		// after editing.
		AlertDialog dialog = edit(open(), 3);
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("windy", input.getText().toString());
		input.setText("calm");
		ok(dialog);
		assertEquals("calm", db.getEntry(entryID).getNotes());
	}
}
