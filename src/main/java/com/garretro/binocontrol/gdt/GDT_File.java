/*
 * Holds a GDT file's name, text, parsed GDT_Satz, view and flags; only the constructor sets a
 * value, a copy of the file name.
 */
package com.garretro.binocontrol.gdt;

import android.view.View;

public class GDT_File {

    public View view;
    public int UID;
    String data;
    GDT_Satz satz;
    String filename;
    boolean bFromPVS = false;
    String localFileName_Tablet = null;

    GDT_File(String _filename){
        filename =  new String(_filename);
    }




}
