/*
 * Comparator used to sort entries by their stored date text.
 */
package com.obvotor.gunrangelogger;

import java.util.Comparator;

// Orders entries newest first; dates are MM/dd/yyyy and only the last two year digits are compared
public class DateComparator implements Comparator<Entry> {

    /**
     * Compares the year digits first, then the month at 0-2, then the day at 3-5, each parsed to
     * int; the larger value returns -1 so it sorts first, e.g. years ending 24 against 23 give -1,
     * and when all three fields are equal the result is 0.
     */
    @Override
    public int compare(Entry d1, Entry d2) {
    	if(Integer.parseInt(d1.getDate().substring(8,10)) > Integer.parseInt(d2.getDate().substring(8,10))){return -1;}
    	else if(Integer.parseInt(d1.getDate().substring(8,10)) < Integer.parseInt(d2.getDate().substring(8,10))){return 1;}
    	else if(Integer.parseInt(d1.getDate().substring(0,2)) > Integer.parseInt(d2.getDate().substring(0,2))){return -1;}
    	else if(Integer.parseInt(d1.getDate().substring(0,2)) < Integer.parseInt(d2.getDate().substring(0,2))){return 1;}
    	else if(Integer.parseInt(d1.getDate().substring(3,5)) > Integer.parseInt(d2.getDate().substring(3,5))){return -1;}
    	else if(Integer.parseInt(d1.getDate().substring(3,5)) < Integer.parseInt(d2.getDate().substring(3,5))){return 1;}
    	else{return 0;}
    }
}
