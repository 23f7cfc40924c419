package com.obvotor.gunrangelogger;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one logged range entry, with its target photo, guns and notes, and an action-bar menu to
 * edit each of them.
 */
public class EntryActivity extends Activity {
	private Entry entry;
	private Boolean detailsVisible = true;
	/**
	 * Entry id that the edit dialogs act on. It stays -1 until the edit menu is first used.
	 */
	int idInt = -1;
	/**
	 * The entry id is copied here when the camera is launched, so the returned photo is saved to
	 * the entry that was open at that moment. It and the photo file are kept in the saved state,
	 * as this screen may be rebuilt while the camera is open.
	 */
	int photoIdInt = -1;
	File photoNewFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		if (savedInstanceState != null) {
			photoIdInt = savedInstanceState.getInt("photoIdInt", -1);
			photoNewFile = (File) savedInstanceState.getSerializable("photoNewFile");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("photoIdInt", photoIdInt);
		outState.putSerializable("photoNewFile", photoNewFile);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.entry, menu);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Only the edit item is handled here. Any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch (id) {
		case R.id.editEntry:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The label order must match the which indexes tested below: 0 guns, 1 image, 2 date,
			// anything else notes.
			String[] whatToEdit = {"Edit Guns", "Edit Image", "Edit Date", "Edit Notes"};
			builder.setTitle(R.string.what_to_edit)
			.setItems(whatToEdit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					idInt = entry.getID();
					//edit gun
					if (which == 0) {
						final List<Gun> selectedItems=new ArrayList<Gun>();
						// No item starts checked, so the user has to tick every gun again even if
						// the entry already had some.
						AlertDialog.Builder gunBuilder = gunChoiceBuilder(EntryActivity.this, selectedItems);
						// Set the action buttons
						gunBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// At least one gun is required. With none ticked, only the toast
								// is shown and the entry's old gun links stay as they were.
								if (selectedItems.size() > 0) {
									DB db = new DB(getBaseContext());
									List<GunEntryRelational> GERList = db.getAllGunEntryRelationals();
									//this is to remove the old gun record or it will appear twice
									for(int i=0; i<GERList.size(); i++){
										if(GERList.get(i).getEntryID() == idInt){
											db.deleteGunEntryRelational(GERList.get(i));
										}
									}
									// New links are added only after every old link for this entry
									// has been deleted, so the saved links equal the ticked guns.
									for(int i=0; i<selectedItems.size(); i++){
										db.addGunEntryRelational(new GunEntryRelational(idInt, selectedItems.get(i).getID()));
									}
									db.getAllEnabledGuns();
									db.getAllEntries();
									db.getAllGunEntryRelationals();
									dialog.dismiss();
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
						AlertDialog gunDialog = gunBuilder.create();
						gunDialog.show();
					}
					//edit image
					else if (which == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(EntryActivity.this);
						builder.setTitle("Take Target Picture");
						builder.setMessage("On the next screen, take a picture of your target.");

						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								photoIdInt = idInt;
								// request code 2 is checked in onActivityResult
								photoNewFile = takeTargetPicture(EntryActivity.this, 2);
							}
						});

						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.show();
					} 
					//edit date
					else if (which == 2) {
						//create date picker
						DatePickerFragment newFragment = new DatePickerFragment(idInt, getApplicationContext());
						newFragment.show(getFragmentManager(), "datePicker");
					}
					//edit notes
					else {
						AlertDialog.Builder builder2 = new AlertDialog.Builder(EntryActivity.this);
						builder2.setTitle("Notes (Optional)");

						final EditText noteinput = new EditText(EntryActivity.this);

						// gets any previous notes and puts them in the edittext
						DB db = new DB(getBaseContext());
						List<Entry> entryList = db.getAllEntries();
						for (int i=0; i<entryList.size(); i++){
							if (entryList.get(i).getID() == idInt){
								noteinput.setText(entryList.get(i).getNotes());
								break;
							}
						}

						builder2.setView(noteinput);

						builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// add notes to note field of entry
								DB db = new DB(getBaseContext());
								// The entry is found by id. If no entry matches, the typed notes
								// are dropped.
								List<Entry> entryList = db.getAllEntries();
								for (int i=0; i<entryList.size(); i++){
									if (entryList.get(i).getID() == idInt){
										entryList.get(i).setNotes(noteinput.getText().toString());
										db.updateEntry(entryList.get(i));
										break;
									}
								}
							}
						});

						builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder2.show();
					}
				}
			}); 
			AlertDialog editDialog = builder.create();
			editDialog.show();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * The entry is reread from the database every time the window gains focus, so edits saved by
	 * the dialogs show up once they close. By this point the views have been laid out, so the
	 * measured image size is available.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ActionBar actionBar = getActionBar();

		DB db = new DB(getBaseContext());
		Bundle extras = getIntent().getExtras();
		// getExtras is null when the intent carries no extras, and then this line throws. If the
		// "entry" key is absent, getInt gives 0.
		int entryID = extras.getInt("entry");
		entry = db.getEntry(entryID);
		actionBar.setTitle(entry.getDate());

		List<Gun> guns = db.getAllGuns();
		List<GunEntryRelational> gunEntryRelationals = db.getAllGunEntryRelationals();
		appendGuns(entry, guns, gunEntryRelationals);

		TextView gunsTV = (TextView) findViewById(R.id.entry_guns);
		ImageView imageIV = (ImageView) findViewById(R.id.entry_image);
		TextView notesTV = (TextView) findViewById(R.id.entry_notes);

		gunsTV.setText(entry.getGuns());
		// Notes holding a single space mean there are no notes, and the bottom text area is
		// hidden. Other notes show it again, unless a tap has hidden the details.
		View bottomLayout = findViewById(R.id.layout_text_bottom);
		if (!(entry.getNotes().equals(" "))){
			Log.d("setting notes", entry.getNotes());
			notesTV.setText("Notes - "+entry.getNotes());
			bottomLayout.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
		}
		else{
			bottomLayout.setVisibility(View.GONE);
		}
		try {
			Uri entryUri = Uri.parse(entry.getImage());
			imageIV.setImageBitmap(lessResolution(getRealPathFromURI(entryUri), imageIV.getMeasuredWidth(), imageIV.getMeasuredHeight()));

		} catch (Exception e) {
			// Any failure to resolve, read or decode the image falls back to the placeholder and a
			// toast.
			imageIV.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));

			CharSequence text = "The target image you selected doesn't exist (it was either deleted or there were issues saving it)";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(getApplicationContext(), text, duration);
			toast.show();
		}
		imageIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle details being visible or not
				View bottomLayout = findViewById(R.id.layout_text_bottom);
				View topLayout = findViewById(R.id.layout_text_top);
				// Tapping the image toggles the details. The bottom area returns only when there
				// are notes.
				if(detailsVisible) {
					bottomLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					detailsVisible = false;
				}else{
					if (!(entry.getNotes().equals(" "))){
						bottomLayout.setVisibility(View.VISIBLE);
					}
					topLayout.setVisibility(View.VISIBLE);
					detailsVisible = true;
				}
			}
		});
	}

	/**
	 * Each link row for this entry appends the matching gun's name. All guns are searched, not
	 * only enabled ones.
	 */
	static void appendGuns(Entry entry, List<Gun> guns, List<GunEntryRelational> gunEntryRelationals) {
		for(int i = 0; i<gunEntryRelationals.size(); i++){
			if(gunEntryRelationals.get(i).getEntryID() == entry.getID()){
				for(int x = 0; x<guns.size(); x++){
					if(guns.get(x).getID() == gunEntryRelationals.get(i).getGunID()){
						entry.appendGun(guns.get(x).getName());
					}
				}

			}
		}
	}

	/**
	 * Builds the dialog that asks which enabled guns were used on the target. Ticked guns are
	 * kept in selectedItems, and the caller adds the buttons.
	 */
	static AlertDialog.Builder gunChoiceBuilder(Activity activity, final List<Gun> selectedItems) {
		final DB db = new DB(activity.getBaseContext());
		final List<Gun> itemsList = db.getAllEnabledGuns();
		List<String> itemsListNameOnly = new ArrayList<String>();
		for (int i = 0; i < itemsList.size(); i++) {
			itemsListNameOnly.add(itemsList.get(i).getName());
		}
		AlertDialog.Builder gunBuilder = new AlertDialog.Builder(activity);
		gunBuilder.setTitle("Select the guns used on this target");
		gunBuilder.setMultiChoiceItems(itemsListNameOnly.toArray(new CharSequence[itemsListNameOnly.size()]), null,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int indexSelected,
					boolean isChecked) {
				if (isChecked) {
					selectedItems.add(itemsList.get(indexSelected));
				} else if (selectedItems.contains(itemsList.get(indexSelected))) {
					selectedItems.remove(itemsList.get(indexSelected));
				}
			}
		});
		return gunBuilder;
	}

	/**
	 * Makes a new file under Pictures/TargetPics and starts the camera with the given request
	 * code to save the target's photo in it. The file is returned even if it couldn't be made.
	 */
	static File takeTargetPicture(Activity activity, int requestCode) {
		//create temp file for the captured photo
		String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/TargetPics/";
		// The result of mkdirs is ignored. If the folder can't be made,
		// createNewFile below throws and the camera never starts.
		File newdir = new File(dir);
		newdir.mkdirs();
		// The file name is the time to the second; for example, a capture
		// at 3:05:09 pm ends in _150509.jpg.
		String file = dir+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
		File photoNewFile = new File(file);
		try {
			photoNewFile.createNewFile();
			Uri outputFileUri = Uri.fromFile(photoNewFile);
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			activity.startActivityForResult(cameraIntent, requestCode);
		} catch (IOException e){
			// A failure here is only logged. No camera is launched, so an
			// entry keeps its old image and no new entry is made.
			android.util.Log.e("error with saving the file in the try/catch", e.toString());
		}
		return photoNewFile;
	}

	//helper function to decrease image resolution for optimal performance on android devices
	public static Bitmap lessResolution (String filePath, int width, int height) {
		// Decodes in two passes: the first reads only the bounds to pick a sample size, the second
		// decodes the pixels. The result is then rotated by its EXIF orientation. If EXIF can't be
		// read, the unrotated bitmap is returned.
		final int REQUIRED_HEIGHT = height;
		final int REQUIRED_WIDTH = width;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, REQUIRED_WIDTH,
				REQUIRED_HEIGHT);
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int angle = 0;

			// Any other orientation value, including flipped ones, leaves the angle at 0.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}

			Matrix mat = new Matrix();
			mat.postRotate(angle);

			return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Picks the decode step as the smaller rounded ratio. For example, a raw size of 4000x3000
	 * against a requested 1000x1000 gives width ratio 4 and height ratio 3, so the result is 3.
	 */
	private static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both requested sizes keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Ratios of the raw size to the requested size, rounded to the nearest integer
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	/**
	 * Resolves a URI to a file path through the media DATA column. When the resolver returns no
	 * cursor, the URI's own path is used instead.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null); 
		if (cursor == null) { 
			return contentURI.getPath();
		} else { 
			// The cursor is closed even when it has no row or no DATA column and the read throws.
			try {
				cursor.moveToFirst(); 
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a successful result for request code 2 is handled. A cancelled capture leaves the
		// entry's image unchanged.
		if (requestCode==2 && resultCode==Activity.RESULT_OK){
			DB db = new DB(getBaseContext());
			List<Entry> entryList = db.getAllEntries();
			for (int i=0; i<entryList.size(); i++){
				// Matches on the id saved when the camera started, not on the current entry.
				if (entryList.get(i).getID() == photoIdInt){
					entryList.get(i).setImage(Uri.fromFile(photoNewFile).toString());
					db.updateEntry(entryList.get(i));
					db.getAllEntries();
					ImageView imageIV = (ImageView) findViewById(R.id.entry_image);

					try {
						Uri entryUri = Uri.parse(entryList.get(i).getImage());
						imageIV.setImageBitmap(lessResolution(getRealPathFromURI(entryUri), imageIV.getMeasuredWidth(), imageIV.getMeasuredHeight()));

					} catch (Exception e1) {
						imageIV.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));

						CharSequence text = "The target image you selected doesn't exist (it was either deleted or there were issues saving it)";
						int duration = Toast.LENGTH_LONG;

						Toast toast = Toast.makeText(getApplicationContext(), text, duration);
						toast.show();
					}
					break;
				}
			}
		}
	}
}
