package com.obvotor.gunrangelogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper over three tables: GUNS, ENTRY, and GUN_ENTRY_RELATIONAL, which links entry_id to gun_id.
 * No foreign keys are declared, so deleteEntry removes the link rows itself. Every method closes
 * the database before returning, so callers must not hold a SQLiteDatabase from this helper across
 * calls.
 */
public class DB extends SQLiteOpenHelper{
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
 
	// Database Name
	private static final String DATABASE_NAME = "GUNRANGETRACKER";
 
	// Guns table name
	private static final String TABLE_GUNS = "GUNS";
 
	// Entry table name
	private static final String TABLE_ENTRY = "ENTRY";
	
 	// Gun/entry relational table name
	private static final String TABLE_GUN_ENTRY_RELATIONAL = "GUN_ENTRY_RELATIONAL";
	
	// Guns Table Columns names
	private static final String KEY_GUN_ID = "id";
	private static final String KEY_GUN_NAME = "name";
	/**
	 * Stored as TEXT. getAllEnabledGuns matches the literal 'enabled', and deleteGun writes
	 * 'disabled'.
	 */
	private static final String KEY_GUN_ENABLED = "enabled";
	/**
	 * Order matters: getGun reads id, name and enabled by cursor index 0, 1 and 2.
	 */
	private static final String[] GUNS_COLUMNS = {KEY_GUN_ID,KEY_GUN_NAME,KEY_GUN_ENABLED};

	// Entries Table Columns names
	private static final String KEY_ENTRY_ID = "id";
	/**
	 * Holds a URI string. deleteEntry parses its path to remove the file.
	 */
	private static final String KEY_ENTRY_IMAGE = "image";
	/**
	 * Text in MM/dd/yyyy form, as DatePickerFragment writes it. getAllEntries sorts by slicing
	 * this layout.
	 */
	private static final String KEY_ENTRY_DATE = "date";
	private static final String KEY_ENTRY_NOTES = "notes";
	/**
	 * Order matches the index reads in getEntry: 0 id, 1 image, 2 date, 3 notes.
	 */
	private static final String[] ENTRY_COLUMNS = {KEY_ENTRY_ID,KEY_ENTRY_IMAGE,KEY_ENTRY_DATE,KEY_ENTRY_NOTES};
	
	// Gun/entry relational Table Columns names
	private static final String KEY_GUN_ENTRY_RELATIONAL_ID = "id";
	private static final String KEY_GUN_ENTRY_RELATIONAL_ENTRY_ID = "entry_id";
	private static final String KEY_GUN_ENTRY_RELATIONAL_GUN_ID = "gun_id";
	/**
	 * Order matches the index reads in getGunEntryRelational: 0 id, 1 entry_id, 2 gun_id.
	 */
	private static final String[] GUN_ENTRY_RELATIONAL_COLUMNS = {KEY_GUN_ENTRY_RELATIONAL_ID,KEY_GUN_ENTRY_RELATIONAL_ENTRY_ID,KEY_GUN_ENTRY_RELATIONAL_GUN_ID};
	
	Context context;
	
	public DB(Context c) {
		// Changing DATABASE_VERSION runs onUpgrade, which drops all three tables and recreates
		// them empty. Every gun, entry and link is lost.
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		context = c;
	}
 
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Create Guns table
		String CREATE_GUNS_TABLE = "CREATE TABLE "+TABLE_GUNS+" ( "
				+ KEY_GUN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_GUN_NAME+" TEXT, "+ KEY_GUN_ENABLED+" TEXT)";	
		// create guns table
		db.execSQL(CREATE_GUNS_TABLE);
		
		//Create entries table
	    String CREATE_ENTRY_TABLE = "CREATE TABLE "+TABLE_ENTRY+" ( "
				+ KEY_ENTRY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_ENTRY_IMAGE+" TEXT, "
				+ KEY_ENTRY_DATE+" TEXT, "+ KEY_ENTRY_NOTES+" TEXT)";	
		// create entries table
		db.execSQL(CREATE_ENTRY_TABLE);
		
		//Create gun/entry relational table
	    String CREATE_GUN_ENTRY_RELATIONAL_TABLE = "CREATE TABLE "+TABLE_GUN_ENTRY_RELATIONAL+" ( "
				+ KEY_GUN_ENTRY_RELATIONAL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ KEY_GUN_ENTRY_RELATIONAL_ENTRY_ID+" INTEGER, "
				+ KEY_GUN_ENTRY_RELATIONAL_GUN_ID+" INTEGER)";	
		// create gun/entry relational table
		db.execSQL(CREATE_GUN_ENTRY_RELATIONAL_TABLE);
	}
 
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_GUNS);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_ENTRY);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_GUN_ENTRY_RELATIONAL);
		// create fresh tables
		this.onCreate(db);
	}
 
	 /**
	  * CRUD operations (create "add", read "get", update, delete)
	  * for guns, entries and gun/entry relations
	  */
 
	 /** Guns Table **/
	 // Adding new gun
	public void addGun(Gun gun) {
	    Log.d("addGun", gun.toString()); 
		 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		// The id is left out so AUTOINCREMENT assigns it.
		values.put(KEY_GUN_NAME, gun.getName()); // get name 
		values.put(KEY_GUN_ENABLED, gun.getEnabled()); // get enabled
	 
		// 3. insert
		db.insert(TABLE_GUNS, // table
				null, //nullColumnHack
				values); // key/value -> keys = column names/ values = column values
	 
		// 4. close
		db.close();
	}
	 
	// Get Gun
	public Gun getGun(int id) {
		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
		Gun gun = new Gun();
		// 2. build query
	Cursor cursor = 
			db.query(TABLE_GUNS, // a. table
			GUNS_COLUMNS, // b. column names
			" id = ?", // c. selections 
			new String[] { String.valueOf(id) }, // d. selections args
			null, // e. group by
			null, // f. having
			null, // g. order by
			null); // h. limit
	 
		// 3. if we got results get the first one
		try{
			// If no row has this id, the cursor is not on a row and getString throws. The finally
			// block still closes both the cursor and the database.
			if (cursor != null)
				cursor.moveToFirst();
			gun.setID(Integer.parseInt(cursor.getString(0))); //set id
			gun.setName(cursor.getString(1)); //set name
			gun.setEnabled(cursor.getString(2)); //set enabled
			Log.d("getGun("+id+")", gun.toString());
		}finally{
			// Closing the database here ends the connection for this helper. The next call opens
			// it again.
			cursor.close();
        	db.close();
		}
		return gun; //return gun
	}
	 
	// Get all guns
	public List<Gun> getAllGuns() {
	    List<Gun> guns = new LinkedList<Gun>();
	 
	    // 1. build the query
	    String query = "SELECT  * FROM GUNS ORDER BY name ASC";
	    Log.d("query",query);
	    // 2. get reference to writable DB
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // 3. go over each row, build gun and add it to list
	    
	    try{
	    	// On an empty table moveToFirst is false, and an empty list is returned.
	    	if (cursor.moveToFirst()) {
	    		do {
	    			Gun gun = new Gun();
	    			gun.setID(Integer.parseInt(cursor.getString(0))); //set id
	    			gun.setName(cursor.getString(1)); //set name
	    			gun.setEnabled(cursor.getString(2)); //set enabled
	    			guns.add(gun); //add gun to list of guns
	    		} while (cursor.moveToNext());
	    	}
	    	Log.d("getAllGuns()", guns.toString());
	    //close the cursor
	    } finally {
	        cursor.close();
	        db.close();
	    }
	    return guns;
	}
	/**
	 * Same as getAllGuns, but only rows whose enabled value is exactly 'enabled' are returned,
	 * sorted by name.
	 */
	public List<Gun> getAllEnabledGuns() {
	    List<Gun> guns = new LinkedList<Gun>();
	 
	    // 1. build the query
	    String query = "SELECT  * FROM GUNS WHERE enabled = 'enabled' ORDER BY name ASC";
	    Log.d("query",query);
	    // 2. get reference to writable DB
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // 3. go over each row, build gun and add it to list
	    
	    try{
	    	if (cursor.moveToFirst()) {
	    		do {
	    			Gun gun = new Gun();
	    			gun.setID(Integer.parseInt(cursor.getString(0))); //set id
	    			gun.setName(cursor.getString(1)); //set name
	    			gun.setEnabled(cursor.getString(2)); //set enabled
	    			guns.add(gun); //add gun to list of guns
	    		} while (cursor.moveToNext());
	    	}
	    	Log.d("getAllGuns()", guns.toString());
	    //close the cursor
	    } finally {
	        cursor.close();
	        db.close();
	    }
	    return guns;
	}
	 
	// Update Gun
	public int updateGun(Gun gun) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
	    values.put("name", gun.getName()); // get name
	    values.put("enabled", gun.getEnabled());//get enabled
	    
		// 3. update
		int i = db.update(TABLE_GUNS, //table
				values, // column/value
				"id = ?", // selections
				new String[] { String.valueOf(gun.getID()) }); //selection args
	 
		// 4. close
		db.close();
	 
		// Number of rows changed. This is 0 when no gun has that ID.
		return i;
	 
	}
	 
	// Delete Gun
	public void deleteGun(Gun gun) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. set the value of enabled to disabled
		ContentValues values = new ContentValues();
		// Guns are never removed. They are marked disabled, so link rows that point at them stay
		// valid and getAllGuns still lists them.
		values.put("enabled", "disabled");
		// 3. update
		db.update(TABLE_GUNS,values,"id = ?",new String[] { String.valueOf(gun.getID()) });
		// 4. close
		db.close();
	 
	    Log.d("deleteGun", gun.toString());
	}
	
	/** Entry table **/
	 // Adding new entry
	public int addEntry(Entry entry) {
	    Log.d("addEntry", entry.toString()); 
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// The entry's date must be set before adding. getAllEntries parses every stored date when
		// it sorts.
		Log.d("date is",entry.getDate());
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_ENTRY_IMAGE, entry.getImage()); // get image
		values.put(KEY_ENTRY_DATE, entry.getDate()); // get date
		values.put(KEY_ENTRY_NOTES, entry.getNotes()); // get notes
	 
		// 3. insert
		db.insert(TABLE_ENTRY, // table
				null, //nullColumnHack
				values); // key/value -> keys = column names/ values = column values
	 
		// 4. close
		db.close();
		// The new ID is found by rescanning all entries for the highest id. AUTOINCREMENT never
		// reuses ids, so the newest row has the largest. For example, ids 1, 4 and 7 return 7. If
		// the table is empty, -1 is returned.
		int toreturn = -1;
	
		// the new entry is the one with the highest id
		List<Entry> entries = this.getAllEntries();
		for(int i = 0;i < entries.size();i++){
			if(toreturn < entries.get(i).getID()){
				toreturn = entries.get(i).getID();
			}
		}
		return toreturn;

	}
	 
	// Get Entry
	public Entry getEntry(int id) {
		
		Log.d("this",this.toString());
		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
		Entry entry = new Entry();
		// 2. build query
		Cursor cursor = 
		db.query(TABLE_ENTRY, // a. table
		ENTRY_COLUMNS, // b. column names
		" id = ?", // c. selections 
		new String[] { String.valueOf(id) }, // d. selections args
		null, // e. group by
		null, // f. having
		null, // g. order by
		null); // h. limit
		
		try{
			// 3. if we got results get the first one
			if (cursor != null)
				cursor.moveToFirst();
			// If no row has this id, getString throws. The finally block still closes both the
			// cursor and the database.
			entry.setID(Integer.parseInt(cursor.getString(0))); //set id
			entry.setImage(cursor.getString(1)); //set image
			entry.setDate(cursor.getString(2)); //set date
			entry.setNotes(cursor.getString(3)); //set notes
			Log.d("getEntry("+id+")", entry.toString());
		}
		finally{
			cursor.close();
        	db.close();
		}
						
		return entry; //return entry
	}
	 
	// Get all entries
	public List<Entry> getAllEntries() {
	    List<Entry> entries = new LinkedList<Entry>();
	    
	    // 1. build the query
	    String query = "SELECT  * FROM "+TABLE_ENTRY;
	    // 2. get reference to writable DB
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // 3. go over each row, build Entry and add it to list
	    try{
	    	if (cursor.moveToFirst()) {
	    		do {
	    			Entry entry = new Entry();
	    			entry.setID(Integer.parseInt(cursor.getString(0))); //set id
	    			entry.setImage(cursor.getString(1)); //set image
	    			entry.setDate(cursor.getString(2)); //set date
	    			entry.setNotes(cursor.getString(3)); //set notes
	    			entries.add(entry);
	    		} while (cursor.moveToNext());
	    	}
	    	// The query has no ORDER BY, so order comes only from this sort, newest first. Every
	    	// stored date must be at least 10 characters in MM/dd/yyyy form, or substring or
	    	// parseInt throws.
	    	DateComparator dc = new DateComparator();
	    	Collections.sort(entries, dc);
	    	Log.d("getAllEntries()", entries.toString());
	    //close the cursor
	    } 
	    finally {
	        cursor.close();
	        db.close();
        }
	    Log.d("entries",entries.toString());
	    return entries;
	}
		 
	// Update Entry
	public int updateEntry(Entry entry) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
	    values.put("image", entry.getImage()); // get image
	    values.put("date", entry.getDate()); // get date
	    values.put("notes", entry.getNotes());//get notes
	    
		// 3. update
		int i = db.update(TABLE_ENTRY, //table
				values, // column/value
				"id = ?", // selections
				new String[] { String.valueOf(entry.getID()) }); //selection args
	 
		// 4. close
		db.close();
	 
		// Number of rows changed. This is 0 when no entry has that ID.
		return i;
	 
	}
	 
	// Delete Entry
	public void deleteEntry(Entry entry) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. delete
		db.delete(TABLE_ENTRY,
		KEY_ENTRY_ID+" = ?",
		new String[] { String.valueOf(entry.getID()) });
		// The link rows for this entry are removed next, so no relation points at a missing entry.
		// Gun rows are left as they are.
		Log.d("entry.getID()", String.valueOf(entry.getID()));
		//3. delete from gun_entry relational
		db.delete(TABLE_GUN_ENTRY_RELATIONAL, KEY_GUN_ENTRY_RELATIONAL_ENTRY_ID+" = "+entry.getID(),null);
		
		//3. delete image
		File fdelete = new File(Uri.parse(entry.getImage()).getPath());
		// The image column must hold a URI string, and its path names the file to remove. If that
		// file is already gone, this step is skipped.
		if (fdelete.exists()){
			fdelete.delete();
		}
		// 4. close
		db.close();
	 
		Log.d("deleteEntry", entry.toString());
 
	}
	
	/** gun_entry relational table **/
	public void addGunEntryRelational(GunEntryRelational entry) {
	    Log.d("addGunEntryRelational", entry.toString()); 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_GUN_ENTRY_RELATIONAL_ENTRY_ID, entry.getEntryID()); // get entry id
		values.put(KEY_GUN_ENTRY_RELATIONAL_GUN_ID, entry.getGunID()); // get gun id
	 
		// 3. insert
		db.insert(TABLE_GUN_ENTRY_RELATIONAL, // table
				null, //nullColumnHack
				values); // key/value -> keys = column names/ values = column values
	 
		// 4. close
		db.close();
	}
	 
	// Get GunEntryRelational
	public GunEntryRelational getGunEntryRelational(int id) {
		
		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();
		GunEntryRelational entry = new GunEntryRelational();
		// 2. build query
		Cursor cursor = 
		db.query(TABLE_GUN_ENTRY_RELATIONAL, // a. table
		GUN_ENTRY_RELATIONAL_COLUMNS, // b. column names
		" id = ?", // c. selections 
		new String[] { String.valueOf(id) }, // d. selections args
		null, // e. group by
		null, // f. having
		null, // g. order by
		null); // h. limit
		
		try{
			// 3. if we got results get the first one
			if (cursor != null)
				cursor.moveToFirst();
			entry.setID(Integer.parseInt(cursor.getString(0))); //set id
			entry.setEntryID(Integer.parseInt(cursor.getString(1))); //set entry id
			entry.setGunID(Integer.parseInt(cursor.getString(2))); //set gun id
			Log.d("getGunEntryRelational("+id+")", entry.toString());
		}
		finally{
			cursor.close();
        	db.close();
		}
						
		return entry; //return entry
	}
	 
	// Get all GunEntries
	public List<GunEntryRelational> getAllGunEntryRelationals() {
	    List<GunEntryRelational> entries = new LinkedList<GunEntryRelational>();
	    
	    // 1. build the query
	    String query = "SELECT  * FROM "+TABLE_GUN_ENTRY_RELATIONAL;
	    // 2. get reference to writable DB
	    SQLiteDatabase db = this.getWritableDatabase();
	    Cursor cursor = db.rawQuery(query, null);
	    // 3. go over each row, build GunEntryRelational and add it to list
	    try{
	    	if (cursor.moveToFirst()) {
	    		do {
	    			GunEntryRelational entry = new GunEntryRelational();
	    			entry.setID(Integer.parseInt(cursor.getString(0))); //set id
	    			entry.setEntryID(cursor.getInt(1)); //set entry id
	    			entry.setGunID(cursor.getInt(2)); //set gun id
	    			entries.add(entry);
	    		} while (cursor.moveToNext());
	    	}
	    	Log.d("getAllEntries()", entries.toString());
	    //close the cursor
	    } 
	    finally {
	        cursor.close();
	        db.close();
        }
	    return entries;
	}
		 
	// Update GunEntryRelational
	public int updateGunEntryRelational(GunEntryRelational entry) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
	    values.put("entry_id", entry.getEntryID()); // get entry id
	    values.put("gun_id", entry.getGunID()); // get gun id
	    
		// 3. update
		int i = db.update(TABLE_GUN_ENTRY_RELATIONAL, //table
				values, // column/value
				"id = ?", // selections
				new String[] { String.valueOf(entry.getID()) }); //selection args
	 
		// 4. close
		db.close();
	 
		// Number of rows changed. This is 0 when no link row has that ID.
		return i;
	 
	}
	 
	// Delete GunEntryRelational
	public void deleteGunEntryRelational(GunEntryRelational entry) {
	 
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
	 
		// 2. delete
		db.delete(TABLE_GUN_ENTRY_RELATIONAL,
		KEY_GUN_ENTRY_RELATIONAL_ID+" = ?",
		new String[] { String.valueOf(entry.getID()) });
		// 3. close
		db.close();
	 
		// The row was removed by its own relation id, not by entry_id or gun_id.
		Log.d("deleteGunEntryRelational", entry.toString());
 
	}
}
