/*
 * Draws an inner acuity standard chart for a command through the shared Standards object held in
 * mySpc.innerStd. show fetches the description for the command, stores it on mySpc and gives up
 * with null if it is null or empty. Otherwise it prefixes an escape character, reads the column
 * and row counts from the control form, sizes the sign to the canvas, narrows wide rows, copies
 * any "@W" tail into extraInfo and lets Standards fill and draw the chart.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.util.Log;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.Specials;
import com.garretro.binocontrol.Standards;

//Klasse für InnerStandard
public class T_InnerStandard extends T_LEER {
	@Override
	public	void init(MainActivity MA) {
		myActivity    = MA;
		TIDs          = new int[]{20105, 20205, 20305, 20405};
	}
	
	@Override
	public T___Features show(Canvas c, String cmd) {
		Standards myST =  myActivity.myPolaphor.mySpc.innerStd;
		
		// -1 as an ARGB int is 0xFFFFFFFF, so the chart always starts on opaque white.
		features.bgColor = Draw.fillBg(c, -1);

		Specials.lastShownSpecial = currentID;
		String inCmd = null;
		String Description = null;

		Description = getDescription(cmd);
		
		// The description is stored before the null and empty checks, so mySpc always holds the
		// value from the last call.
		myActivity.myPolaphor.mySpc.Description=Description;
		
		if (Description == null) return null;
    	if (Description.length() == 0) return null;
    	
    	// With the escape character in front, IStd[1] is the first description character, so the
    	// checks below read description positions 0, 2, 3 and 4.
    	inCmd = String.format ("%c%s", 0x1B, Description);
    	    	
    	Log.i("Description:", Description );
    	Log.i("INNER CMD:", inCmd );

    	if (myST == null) myST = new Standards( myActivity.myPolaphor);

    	char[] IStd = inCmd.toCharArray();
    	if ( ((char) 0x1B == IStd[0]) && ('S' == IStd[1]) && ('0' == IStd[3]) )	//Steuer-Cmd für inner Standards
		{
    		// Digits '1' to '9' give 1 to 9 and letters count on from 10, so 'B' gives 10 + 1 = 11
    		// columns; rows at the next position use the same rule.
    		if ((char) 0x31 <= IStd[4] && (char) 0x5A >= IStd[4]) myST.Cols = IStd[4] <= 0x39 ? (int) IStd[4] - 0x30 :  10 + (int) IStd[4] - 'A';
    		if ((char) 0x31 <= IStd[5] && (char) 0x5A >= IStd[5]) myST.Rows = IStd[5] <= 0x39 ? (int) IStd[5] - 0x30 :  10 + (int) IStd[5] - 'A';
    		myST.Description = null;
    		// One slot per cell, so 11 columns by 5 rows gives 55 entries.
    		myST.Description = new String [myST.Cols * myST.Rows];
    	}
    	
    	
    	int[] screen = new int[2];
		screen[0] = 1* c.getWidth();
		screen[1] = 1* c.getHeight();

		int ZG = myST.getSignSize(screen);
		if (ZG < 0 ) ZG = -ZG;
		// Checked before the width rule below divides by Rows; 55 entries over 5 rows gives 11 per
		// row, which draws at 0.7 width.
		if (myST.Rows == 0 || myST.Cols == 0) return null;
		
		//Bei ETDRS 11 Zeichen pro Zeile über 70% der Bildschirm-Breite
		if (myST.Description.length /myST.Rows >= 11) myST.scaleX = 0.7;
		else if (myST.Description.length /myST.Rows >= 9) myST.scaleX = 0.85;

		// For a description ending in "@Wabc", extraInfo becomes "abc"; at least one character
		// must follow the W.
		int whatifAt = Description.indexOf('@');
		if (whatifAt != -1){
			if ( Description.length()>whatifAt+2 && Description.charAt(whatifAt+1) == 'W'){
				myActivity.myPolaphor.extraInfo = new String();
				myActivity.myPolaphor.extraInfo =  Description.substring(whatifAt+2);
			}
		}		
		myST.UpdateDescriptionArray(IStd);
		myST.UpdateVisusView( myActivity.myPolaphor.myActivity.findViewById(R.id.imageButton_Visus) );
    	
    	myST.drawStandard( (int)(1 * ZG) );
		
		// Resetting scaleX after drawing stops the next chart from inheriting a narrowed width.
		myST.scaleX=1;
        return features;
	}
	
	@Override
	public	String getTitle(String cmd){
		String txt = "RES:ETDRS / C-TEST";		
		return txt;
	} 
}
