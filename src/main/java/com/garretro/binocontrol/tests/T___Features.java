package com.garretro.binocontrol.tests;

import android.graphics.Color;

import com.garretro.binocontrol.Standards;

public class T___Features {
	
	public boolean isVisus = false;  //enthält ein Visus-Optotyp
	public boolean isDeep  = false;  //mit Binovisor operierbare Tests (Stereowinkel)
	public boolean isStereo= false;  //ist ein Space-Fusions-Test 
	public boolean isLight = false;  //möchte Beleuchtung durch Lampe
	
	public boolean testUsesAlwaysRedGreen=false; // Test braucht zwingend und ausschliesslich rotes und grünes Licht
	
	/**
	 * Color.WHITE packs to the int -1 in Android's ARGB format, which is what the note refers to.
	 */
	public int bgColor = Color.WHITE; //-1 = weiss
	
	public String extraInfo= null; //als alert-Info dem Nutzer beim Klick auf das Detail-Icon angezeigt (Satz)
	
	public boolean rgBG = false; //Sinn der Farben aus Bino-Sicht - bei Ändern auch BackGround Color ansehen!
	
	public boolean supportsContrast = false;
		
	/**
	 * Stays null unless a test assigns it, so readers must handle null.
	 */
	public Standards innerStd =null;
}
