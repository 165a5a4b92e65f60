/*
 * Abstract base for one printable test result, holding its time, date, patient and GDT record.
 * Subclasses supply a description, accept a Messwert and draw themselves onto a Canvas, and they
 * share a heading helper that moves the int[] position in place.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.gdt.GDT_Satz;

public abstract class PrintResult{
	public int id = 0;
	public String Zeit;
	public String Datum;
	Patient patient;
	public GDT_Satz satz;
	
	public class Patient {
		public String ID;
		public String Name;
		public String Vorname;
		public String Geburtsdatum;
		public String Geschlecht;
		public final String MASK ="1";
		public final String FEM = "0";
	}
	
	public class Messwert
	{
		String Datum;
		String UhrZeit;
		String TestIdent;
		String Description;
		String Einheit;
		int value;
		int Normalwert_untere_Grenze;
		int Normalwert_obere_Grenze;
	}
	
	final static int FERN = 0;
	final static int MITTEL = 1;
	final static int NAH = 2;
	abstract String getDescription();  
	abstract void setMW(Messwert mw);  

	abstract int[] attacheGraphics(Canvas c, int[] yp);


	/**
	 * Moves yp[1] 18 px down before drawing. With yp[1]=100 the heading is drawn at 118 and 136 is
	 * returned, or with a sub line drawn at 136 the result is 154. The same yp array is changed
	 * and returned.
	 */
	int[] setTestUeberschrift(Canvas c, int[] yp, String Überschrift, String sub) {
		c.drawText(Überschrift, yp[0], yp[1]+=18, LP.fonts[4].paint);
		yp[1]+=18;
		if( sub != null) {
			c.drawText(sub, yp[0], yp[1], LP.fonts[2].paint);
			yp[1]+=18;
		}
		return yp;
	}

	
}
