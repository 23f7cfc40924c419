/*
 * Holds one range entry as plain fields with getters and setters. The four stored fields are set
 * one by one. The screens then add the guns text, through repeated appendGun calls, and a
 * thumbnail before the entry is shown.
 */
package com.obvotor.gunrangelogger;

import android.graphics.Bitmap;

/**
 * A logged range entry. Image holds a URI string and date is in MM/dd/yyyy form. Guns starts
 * empty and is built by appendGun from the entry's link rows, and bitmap is the thumbnail that
 * the main list shows. Neither of the two is stored in the ENTRY table.
 */
public class Entry {

    private int id;
    private String image;
    private String date;
    private String notes;
    /**
     * Starts as the empty string rather than null, so appendGun can test its length and the first
     * name gets no leading separator.
     */
    private String guns = "";
    private Bitmap bitmap;

    public Entry(){

    }

    public String toString(){
        // The bitmap is left out of this text.
        return "Entry [ " + id + ", " + image + ", " + date + ", " + notes + ", " + guns + "]";
    }

    public void setID(int id){
        this.id = id;
    }

    public void setImage(String image){
        this.image = image;
    }

    public void setDate(String date){
        this.date = date;
    }

    public void setNotes(String notes){
        this.notes = notes;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    /**
     * Adds a gun name to the guns text, with ", " between names.
     */
    public void appendGun(String gun){
        // Appending "Glock 17" and then "AR-15" gives "Glock 17, AR-15": the first call finds
        // length 0 and adds no comma. Appending an empty name to empty guns leaves it empty, so
        // the next name still gets no comma.
        if (guns.length() > 0){
            guns += ", ";
        }
        guns += gun;
    }

    public int getID(){
        return this.id;
    }

    public String getImage(){
        return this.image;
    }

    public String getDate(){
        return this.date;
    }

    public String getNotes(){
        return this.notes;
    }

    public String getGuns(){
        return this.guns;
    }

    public Bitmap getBitmap(){
        return this.bitmap;
    }

}
