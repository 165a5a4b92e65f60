/*
 * Parses a whole GDT text into a list of GDT_Objekt and writes such a list back out. The string
 * constructor walks the text using each line's own three-digit length, wraps every line in a
 * GDT_Feld, and uses ids 8200 and 8201 to open and close objects; lines outside any object gather
 * in type-0 objects. Lookups and edits scan objects, then fields, in list order and act on the
 * first match. getTxt puts a record id line and a total-length line from getLength before the
 * objects.
 */
package com.garretro.binocontrol.gdt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.garretro.binocontrol.MainActivity;

import java.util.Iterator;
import java.util.LinkedList;

public class GDT_Satz {

	/**
	 * Set to null when a line fails the CRLF check, so callers must test it before the lookup
	 * methods, which iterate it.
	 */
	public LinkedList<GDT_Objekt> data      = new LinkedList<GDT_Objekt>();
	int Satzart = -1;
	
	GDT_Satz(){
	}
	GDT_Satz(GDT_Satz o,int _Satzart){
	}

	GDT_Satz(String satzTxt){
		if(satzTxt == null )
			return;

		int len = satzTxt.length();

		GDT_Feld feld;

		int Satzlaenge;
		int iBegin = 0;
		// Object being filled; lines before the first 8200 land here.
		GDT_Objekt obj = new GDT_Objekt(GDT_Objektkatalog.OBJ.NULL);

		// At least the length and id digits must remain; a length below 9 or non-numeric length
		// digits ends the loop, keeping what was read so far.
		while(len >= iBegin+7){
			try {   Satzlaenge = Integer.parseInt(satzTxt.substring(iBegin,iBegin+3));
				if(Satzlaenge<9)break;
				// A line claiming more characters than remain shows an error dialog on
				// MainActivity.activity and returns; data keeps the objects closed so far, but the
				// open one is not added.
				if((iBegin+Satzlaenge)>satzTxt.length()){
					String txt;
					AlertDialog.Builder builder;
					AlertDialog alertDialog;
					txt = String.format("Fehler beim Erstellen des GDT-Satzes [Index out of bounds]");
					builder = new AlertDialog.Builder(MainActivity.activity);
					alertDialog = builder.create();
					alertDialog.setTitle("Fehler");
					alertDialog.setMessage(txt);
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					alertDialog.show();
					return;
				}
				// every line has to end with CRLF
				if( satzTxt.charAt(iBegin+Satzlaenge-2) != '\r' ||
					satzTxt.charAt(iBegin+Satzlaenge-1) != '\n' ){

					data = null;
					String txt = String.format(	"CHECK-SUMME/ENDE-KENNZEICHEN (\\r\\n) falsch:\n\n %s\n\nDie Gdt-Datei wird ignoriert.",satzTxt.substring(iBegin,iBegin+Satzlaenge));
					Log.e("GDT-FEHLER:", txt);
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.activity).create();
					alertDialog.setTitle("Warnung");
					alertDialog.setMessage(txt);
					alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show() ;
					return;
				}

				// Example: "0123101Abc\r\n" has length 12, becomes FK 3101 with value "Abc", and
				// iBegin then advances by 12.
				feld = new GDT_Feld(satzTxt.substring(iBegin,iBegin+Satzlaenge));

				switch(feld.FK){
					case GDT_Objektkatalog.FK.Objektende:
						data.add(obj);
						obj = new GDT_Objekt(GDT_Objektkatalog.OBJ.NULL);
						break;

					case GDT_Objektkatalog.FK.ObjektIdent:
						// Only a type-0 object is added here; a typed object still open when the
						// next 8200 arrives is replaced without being added.
						if( obj.type == GDT_Objektkatalog.OBJ.NULL )data.add(obj);

						int iObjektType;
						// Searches from the last entry down to 1; with no match the loop stops at
						// 0, so the new object has type 0.
						for (iObjektType=GDT_Objektkatalog.Ident.length-1; iObjektType>0; iObjektType--)
							if( feld.strValue.equals(GDT_Objektkatalog.Ident[iObjektType]))break;

						obj = new GDT_Objekt(iObjektType);
						break;

					default:
						obj.f.add(feld);
						break;
				}

				iBegin += Satzlaenge;

				if(Satzlaenge<9)break;

			}catch(NumberFormatException ex){   break;}
		}
		data.add(obj);

	}

	GDT_Objekt getObjekt(int objektType){
		for (GDT_Objekt obj : data)
			if(obj.type == objektType)
				 return obj;
		return null;
	}

	public GDT_Feld getFeld(int FeldKennung){
		for (GDT_Objekt obj : data)
			for (GDT_Feld feld : obj.f) {
				if (feld.FK == FeldKennung)
					return feld;
			}
		return null;
	}

	/**
	 * Changes only the first field with that id, in place; returns false without adding anything
	 * when none exists.
	 */
	boolean setFeld(int fk, String strValue){
		for (GDT_Objekt obj : data)
			for (GDT_Feld feld : obj.f) {
				if (feld.FK == fk) {
					feld.strValue=strValue;
					return true;
				}
			}
		return false;
	}

	/**
	 * Removes only the first object of that type.
	 */
	boolean remove(int type){
		for(Iterator<GDT_Objekt> it = data.iterator(); it.hasNext();){
			GDT_Objekt objekt = it.next();
			if(objekt.type == type){
				it.remove();
				return true;
			}
		}
		return false;
	}

	void add(GDT_Objekt o){
		data.add(o);
		setSatzEnde();
	}


	int getLength(){
		// 29 covers the two lines getTxt adds: the 8000 line with value 6310 has 3+4+4+2 = 13
		// characters, and the 8100 line with its seven-digit value has 3+4+7+2 = 16.
		int length=29;
		for (GDT_Objekt obj : data)
			length+=obj.getLength();

		return length;
	}

	void setValue(){}

	boolean setSatzEnde(){return true;}

	String getTxt(){
		String txt = new GDT_Feld(GDT_Objektkatalog.FK.Satzidentifikation,"6310").getLine();
		// The length is padded to seven digits, which keeps this line at the 16 characters
		// getLength counts.
		txt += new GDT_Feld(GDT_Objektkatalog.FK.Satzlänge,String.format("%07d",getLength())).getLine();

		for (GDT_Objekt obj : data)
			txt += obj.getTxt();

		return txt;
	}

}
