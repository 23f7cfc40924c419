/*
 * Holds one gun's id, name and enabled text; EntryActivity shows the name in its gun choice list
 * and joins the id to entries through GunEntryRelational.
 */
package com.obvotor.gunrangelogger;

public class Gun implements java.io.Serializable {

    private int id;
    private String name;
    /**
     * Starts as "enabled"; the flag is held as text, not a boolean, so setEnabled takes any
     * string.
     */
    private String enabled = "enabled";

    public Gun(){

    }

    public Gun(String name){
        this.name = name;
    }

    public String toString(){
        return "Gun [ " + id + ", " + name + ", "+ enabled + "]";
    }

    public void setID(int id){
        this.id = id;
    }

    public void setEnabled(String enabled){
        this.enabled = enabled;
    }

    public void setName(String name){
        this.name = name;
    }

    public int getID(){
        return this.id;
    }

    public String getEnabled(){
        return this.enabled;
    }

    public String getName(){
        return this.name;
    }

}
