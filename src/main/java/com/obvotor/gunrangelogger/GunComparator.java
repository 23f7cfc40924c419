package com.obvotor.gunrangelogger;

import java.util.Comparator;

/**
 * Orders entries by their guns text. Entries with equal text are then ordered by date.
 */
public class GunComparator implements Comparator<Entry> {


	@Override
	public int compare(Entry o1, Entry o2) {
		int c = o1.getGuns().compareTo(o2.getGuns());
		if (c == 0){
			//sort by date if these are equal
			c = new DateComparator().compare(o1, o2);
		}
		return c;
	}

}
