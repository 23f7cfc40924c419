/*
 * Shows a date picker that opens on today. Once a date is picked, it writes it as MM/dd/yyyy
 * either onto an existing entry in the database and refreshes the host screen, or, when there is
 * no entry ID, hands it to MainActivity through setDate.
 */
package com.obvotor.gunrangelogger;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.List;

public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {

	/**
	 * ID of the entry to redate, or -1 when the date goes to MainActivity.
	 */
	int idInt;
	Context context;

	public DatePickerFragment(){
		idInt = -1;
	}
	public DatePickerFragment(int id, Context con){
		idInt = id;
		context = con;
		// Only the arguments outlive a rotation or a restore, when the framework rebuilds this
		// fragment with the no-argument constructor.
		Bundle args = new Bundle();
		args.putInt("idInt", id);
		setArguments(args);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments exist only after the two-argument constructor; the ID is read back from them
		// and the context is taken from the host activity.
		if (getArguments() != null) {
			idInt = getArguments().getInt("idInt");
			context = getActivity().getApplicationContext();
		}
		Calendar c = Calendar.getInstance();

		// Use the current date as the default date in the date picker
		int year = c.get(Calendar.YEAR);
		// Calendar months count from zero, so onDateSet adds one back.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);      
		DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
		dpd.setTitle("Date Target was Shot");
		// Create a new instance of DatePickerDialog and return it
		return dpd;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String monthStr,dayStr;
		// Month and day get a leading zero, so month index 2 and day 7 become 03 and 07, which
		// keeps the fixed positions that DateComparator reads.
		if((month+1)<=9){
			monthStr= "0"+String.valueOf(month+1);
		}
		else{monthStr= String.valueOf(month+1);}
		if(day<=9){
			dayStr= "0"+String.valueOf(day);
		}
		else{dayStr= String.valueOf(day);}
		if(idInt!=-1){
			DB db = new DB(context);
			List<Entry> entryList = db.getAllEntries();
			for(int i=0;i<entryList.size();i++){
				if(entryList.get(i).getID()==idInt){
					entryList.get(i).setDate(monthStr+"/"+dayStr+"/"+String.valueOf(year));
					db.updateEntry(entryList.get(i));
					db.getAllEntries();
					// The refresh path is chosen by the host activity's toString() text.
					if(getActivity().toString().equals("MainActivity")){
						((MainActivity) getActivity()).populateListView();
					}
					else if(getActivity().toString().equals("EntryActivity")){
						((EntryActivity) getActivity()).getActionBar().setTitle(entryList.get(i).getDate());
					}
					return;
				}
			}
		}
		else{
			((MainActivity) getActivity()).setDate(monthStr+"/"+ dayStr+"/"+String.valueOf(year));
		}
	}
}
