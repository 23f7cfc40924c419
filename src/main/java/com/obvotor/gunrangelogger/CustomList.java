/*
 * Turns a list of Entry objects into list rows: each row is the list_item layout, reused when one
 * is passed in, and is filled from the entry at its position with image, gun names, date and
 * notes, then tagged with that entry's ID.
 */
package com.obvotor.gunrangelogger;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomList extends ArrayAdapter{
	private final Activity activity;
	private final List<Entry> entries;
	/**
	 * View holder that is built anew on each getView call and never kept on the row.
	 */
	protected static class Fields {
		protected  ImageView thumbnail;
		protected  TextView header;
		protected TextView headerSmall;
		protected  TextView footer;
	}
	public CustomList(Activity activity, List<Entry> entries) {
		super(activity, R.layout.list_item, entries);
		this.activity = activity;
		this.entries = entries;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
        // A recycled row already holds the layout, so inflating happens only when none is passed
        // in.
        if (rowView == null) {
	        LayoutInflater inflator = activity.getLayoutInflater();
	        rowView = inflator.inflate(R.layout.list_item, null);
        }
		Fields fields = new Fields();
		fields.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
		fields.header = (TextView) rowView.findViewById(R.id.header);
		fields.headerSmall = (TextView) rowView.findViewById(R.id.headerSmall);
		fields.footer = (TextView) rowView.findViewById(R.id.footer);
		Entry currentEntry = entries.get(position);
		fields.thumbnail.setImageBitmap(currentEntry.getBitmap());
		
        fields.header.setText(currentEntry.getGuns());
        
        fields.headerSmall.setText(currentEntry.getDate()+" - ");
        fields.footer.setText(currentEntry.getNotes());
        // The row's tag carries the database ID of its entry.
        rowView.setTag(currentEntry.getID());
		return rowView;
	}
}
