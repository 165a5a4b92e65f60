/*
 * Prints the graded stereo-angle test, where mw holds one optional result for each entry of
 * winkel. Format 0 draws the angle labels in a row, with a pass mark for value 1 and a fail mark
 * for any other value. Format 1 prints the last passed angle and the first failed angle on one
 * line.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public final class T_StereoVar  extends T {
	/**
	 * Each index of mw is looked up here, so mw must not hold more than six entries.
	 */
	final static String winkel[] = {"800''", "600''", "400''", "200''", "100''", "  50''"};

	public static int[] attach(Canvas c, int[] yp, PrintResult.Messwert[] mw)
	{
		
		int iMin = -1;
		int iMax = -1;
		int founds = 0;
		
		if(hideEmpty) {
            for (PrintResult.Messwert m : mw) {
                if (m != null) {
                    founds++;
                }
            }
            if (founds == 0) {
                return yp;
            }
        }

		switch(PrintLayout.FORMAT)
		{
		case 0:
		default:
			{
				String SS = "";
				for (int i=0; i< winkel.length; i++){
					SS+=winkel[i]+((i==(winkel.length-1))?"":", ");
				}
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_stereo_var_stereowinkel)+" "+SS+" "+Common.myActivity.getString(R.string.printer_stereo_var_quantitativ),"");
			}
			founds = 0;
			for( int i=0; i < mw.length; i++)
			{
				PrintResult.Messwert m = mw[i];
				
				// Columns are 27 px apart starting from x 75, so index 2 sits at 129.
				int xpos = 80 + (i)*27 - 5;
				c.drawText(winkel[i], yp[0]+xpos, yp[1], fonts[0].paint );
				if (m != null)
				{
					founds ++; 
					if(m.value==1) {
						showOK(c, yp[0]+xpos, yp[1]+13);
						}
					else {
						showFALSE(c, yp[0]+xpos, yp[1]+13);
						}
				}
			}
			// Draws the two row labels once, and only when at least one result is present; the
			// break ends the loop at the first non-null entry.
			for( int i=0; i < mw.length; i++)
			{
				if( mw[i] == null) continue;
				if(founds>0) {
					c.drawText(Common.myActivity.getString(R.string.printer_stereo_var_winkel),  yp[0]+10, yp[1], fonts[0].paint);
					c.drawText(Common.myActivity.getString(R.string.printer_stereo_var_ergebnis),  yp[0]+10, yp[1]+13, fonts[0].paint);
				}
				break;
			}
			yp[1] +=13*2;
			break;	
		case 1:
			// iMin: last recognized angle before the first failed one, iMax: first failed angle
			for(iMax=0; iMax< mw.length; iMax++)
			{
				PrintResult.Messwert m = mw[iMax];
				if( m == null ) continue;
				if( m.value == 0 ) break;
				iMin=iMax;
			}
			if( iMax == mw.length ) iMax = -1;
		
			// The heading is drawn only inside this branch, so format 1 prints nothing at all when
			// every result is null.
			if( iMin != -1 || iMax != -1 )
			{
				String str = "";
				if( iMin != -1)
				{
					str = "    " + Common.myActivity.getString(R.string.printer_stereo_var_kleinster_winkel)+": " + winkel[iMin];
				}
				if( iMax != -1)
				{
					str +="    "+ Common.myActivity.getString(R.string.printer_stereo_var_groesster_winkel)+": " + winkel[iMax];
				}
				String SS = "";
				for (int i=0; i< winkel.length; i++){
					SS+=winkel[i]+((i==(winkel.length-1))?"":", ");
				}
				yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_stereo_var_stereowinkel)+" "+SS+" "+Common.myActivity.getString(R.string.printer_stereo_var_quantitativ),"");
				c.drawText(str, yp[0], yp[1], fonts[0].paint);
				
				yp[1] +=13;
			}
		break;
		}
		
		return yp;
	}
}
