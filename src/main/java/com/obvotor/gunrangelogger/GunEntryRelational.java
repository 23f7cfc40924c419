/*
 * Links one entry to one gun by their ids; EntryActivity deletes every link whose entry id matches
 * before adding one per chosen gun, so an entry may have several links.
 */
package com.obvotor.gunrangelogger;

public class GunEntryRelational {

    private int id;
    private int entry_id;
    private int gun_id;

    public GunEntryRelational(){

    }

    /**
     * Leaves id at 0; the link's own id can be set afterwards with setID.
     */
    public GunEntryRelational(int entry_id, int gun_id){
        this.entry_id = entry_id;
        this.gun_id = gun_id;
    }

    public String toString(){
        return "GunEntryRelational [ " + id + ", " + entry_id + ", " + gun_id + "]";
    }

    public void setID(int id){
        this.id = id;
    }

    public void setEntryID(int entry_id){
        this.entry_id = entry_id;
    }

    public void setGunID(int gun_id){
        this.gun_id = gun_id;
    }

    public int getID(){
        return this.id;
    }

    public int getEntryID(){
        return this.entry_id;
    }

    public int getGunID(){
        return this.gun_id;
    }


}
