/*
 * Shows the stored entries and runs a new entry through several steps before saving it. The menu
 * prompt opens the camera with request code 1, onActivityResult asks for guns, DatePickerFragment
 * asks for the date, and setDate's notes dialog writes the entry and its link rows. photoNewFile
 * and newEntryGuns carry the state between these steps, and onSaveInstanceState and onCreate keep
 * it across a rebuild. Each action opens a new DB on the base context and, where the list changes,
 * calls populateListView to rebuild the rows.
 */
package com.obvotor.gunrangelogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher. Lists every logged range entry, newest first, and has a menu to log a new entry,
 * add and remove guns and sort the list.
 */
public class MainActivity extends Activity {
	/**
	 * True while the list is sorted by gun. Otherwise it keeps getAllEntries' order, by date.
	 */
	Boolean sortByGun = false;
	/**
	 * The photo and guns of the new entry, kept between the steps that ask for them and in the
	 * saved state, as this screen may be rebuilt while the camera or the date picker is open.
	 * Nothing is saved before the notes dialog's OK.
	 */
	File photoNewFile;
	List<Gun> newEntryGuns;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Null on first launch. After a rebuild this restores the photo file and ticked guns, so
		// the camera result and setDate still find them.
		if (savedInstanceState != null) {
			photoNewFile = (File) savedInstanceState.getSerializable("photoNewFile");
			newEntryGuns = (List<Gun>) savedInstanceState.getSerializable("newEntryGuns");
		}
		ListView listView = (ListView) findViewById(R.id.entryList);
		// Each row's tag is its entry's id, as CustomList sets it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, EntryActivity.class);
				// The extra is the entry id, not the list position, because sorting changes which
				// entry sits at each position.
				intent.putExtra("entry", (Integer) view.getTag());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Read here and kept final, so the OK listener can still use it after this method
				// has returned.
				final int entryID = (Integer) view.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Delete Entry");
				builder.setMessage("Delete this entry and its target picture?");

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// deleteEntry also removes the entry's gun links and its photo file
						DB db = new DB(getBaseContext());
						db.deleteEntry(db.getEntry(entryID));
						populateListView();
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				builder.show();
				// Returning true consumes the long press, so the item click does not also open the
				// entry.
				return true;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoNewFile", photoNewFile);
		// The cast is needed because putSerializable takes a Serializable. The list stored in
		// onActivityResult is an ArrayList, and a null field passes through as null.
		outState.putSerializable("newEntryGuns", (ArrayList<Gun>) newEntryGuns);
	}

	/**
	 * The list is built again each time the screen comes to the front, so edits made on the entry
	 * screen show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		populateListView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each handled item breaks out to return true. Unknown ids go to the superclass.
		switch (id) {
		case R.id.newEntry:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Take Target Picture");
			builder.setMessage("On the next screen, take a picture of your target.");

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// request code 1 is checked in onActivityResult
					photoNewFile = EntryActivity.takeTargetPicture(MainActivity.this, 1);
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.show();
			break;
		case R.id.addGun:
			AlertDialog.Builder gunBuilder = new AlertDialog.Builder(this);
			gunBuilder.setTitle("Name of the Gun");

			final EditText gunInput = new EditText(this);
			gunBuilder.setView(gunInput);

			gunBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DB db = new DB(getBaseContext());
					db.addGun(new Gun(gunInput.getText().toString()));
				}
			});

			gunBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			gunBuilder.show();
			break;
		case R.id.removeGun:
			DB db = new DB(getBaseContext());
			// Only enabled guns are offered. gunList is final, so the click listener maps the
			// tapped index back to the same Gun: with names [AR-15, Glock 17], tapping 0 disables
			// AR-15.
			final List<Gun> gunList = db.getAllEnabledGuns();
			List<String> gunListNameOnly = new ArrayList<String>();
			for (int i = 0; i < gunList.size(); i++) {
				gunListNameOnly.add(gunList.get(i).getName());
			}
			AlertDialog.Builder removeBuilder = new AlertDialog.Builder(this);
			removeBuilder.setTitle("Remove which gun?")
			.setItems(gunListNameOnly.toArray(new CharSequence[gunListNameOnly.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The gun is only disabled, so old entries still name it.
					DB db = new DB(getBaseContext());
					db.deleteGun(gunList.get(which));
				}
			});
			removeBuilder.show();
			break;
		case R.id.sortByGun:
			// Only the flag changes here. populateListView reads everything again and applies the
			// sort.
			sortByGun = true;
			populateListView();
			break;
		case R.id.sortByDate:
			sortByGun = false;
			populateListView();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * After the camera, asks for the guns used. With at least one ticked, the date picker comes
	 * next, and its OK calls setDate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled capture saves nothing.
		if (requestCode==1 && resultCode==Activity.RESULT_OK){
			// Handed to the choice dialog, which fills it as items are ticked. It is read only
			// when OK is pressed.
			final List<Gun> selectedItems=new ArrayList<Gun>();
			AlertDialog.Builder gunBuilder = EntryActivity.gunChoiceBuilder(this, selectedItems);
			gunBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (selectedItems.size() > 0) {
						// Kept in the field because setDate runs later, from the fragment,
						// possibly after the screen was rebuilt.
						newEntryGuns = selectedItems;
						DatePickerFragment newFragment = new DatePickerFragment();
						newFragment.show(getFragmentManager(), "datePicker");
					} else {

						CharSequence text = "You must select at least one gun";
						int duration = Toast.LENGTH_LONG;

						Toast toast = Toast.makeText(getApplicationContext(), text, duration);
						toast.show();
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//do nothing
				}
			});
			gunBuilder.show();
		}
	}

	/**
	 * Called by DatePickerFragment with the picked date in MM/dd/yyyy form. The notes dialog is
	 * the last step, and its OK saves the new entry with its gun links.
	 */
	public void setDate(final String date) {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle("Notes (Optional)");

		final EditText noteinput = new EditText(this);
		builder2.setView(noteinput);

		builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Entry entry = new Entry();
				// photoNewFile comes from the camera step, or from saved state after a rebuild.
				// Its file URI string is what populateListView and deleteEntry later parse back
				// into a path.
				entry.setImage(Uri.fromFile(photoNewFile).toString());
				entry.setDate(date);
				// A single space means there are no notes, as the entry screen reads it.
				String notes = noteinput.getText().toString();
				if (notes.equals("")) {
					notes = " ";
				}
				entry.setNotes(notes);
				DB db = new DB(getBaseContext());
				// addEntry returns the new row's id, which every link row needs, so the links can
				// only be written after the entry.
				int id = db.addEntry(entry);
				// One link row per ticked gun: ticking AR-15 and Ruger 10/22 writes two rows for
				// this entry id.
				for (int i=0; i<newEntryGuns.size(); i++){
					db.addGunEntryRelational(new GunEntryRelational(id, newEntryGuns.get(i).getID()));
				}
				populateListView();
			}
		});

		builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder2.show();
	}

	/**
	 * Reads every entry, gives each its guns text from its link rows and its thumbnail, and shows
	 * them in the list.
	 */
	public void populateListView() {
		DB db = new DB(getBaseContext());
		// Comes newest first by date, as DBTest checks.
		List<Entry> entries = db.getAllEntries();
		// All guns, disabled ones included, so an entry still names a gun that was removed.
		List<Gun> guns = db.getAllGuns();
		List<GunEntryRelational> gunEntryRelationals = db.getAllGunEntryRelationals();
		for (int e = 0; e<entries.size(); e++){
			Entry entry = entries.get(e);
			// Builds the entry's guns text from the link rows that point at it, matched against
			// the gun list.
			EntryActivity.appendGuns(entry, guns, gunEntryRelationals);
			try {
				// The stored image is a file URI string, and getPath turns it back into a file
				// path for decoding at 100 by 100. An entry stored with a null image also ends up
				// without a thumbnail.
				entry.setBitmap(EntryActivity.lessResolution(Uri.parse(entry.getImage()).getPath(), 100, 100));
			} catch (Exception ex) {
				// An image that can't be read leaves the row without a thumbnail.
			}
		}
		if (sortByGun) {
			// Orders by gun, and entries with the same guns come out newest first, as DBTest
			// checks.
			Collections.sort(entries, new GunComparator());
		}
		ListView listView = (ListView) findViewById(R.id.entryList);
		// A new adapter each time. CustomList tags each row with its entry id, which the click
		// listeners read.
		listView.setAdapter(new CustomList(this, entries));
	}
}
