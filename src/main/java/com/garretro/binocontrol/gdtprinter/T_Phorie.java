/*
 * Prints the phoria result as one text line each for the horizontal (mw) and vertical (mw2)
 * measurement, and skips the line whose result is null. A value of 4 is reported as ortho. Any
 * other value is reported as a deviation of |value − 4| pdpt, with the direction string chosen by
 * whether the value is below or above 4.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class T_Phorie extends T
{
	static int TAB = 75;

	public static int[] attach(Canvas c, int[] yp, PrintResult.Messwert mw, PrintResult.Messwert mw2){

        //if none available and none should be printed -> skip
		if((mw == null) && (mw2 == null)  && hideEmpty) return yp;
		
		ShowFormatting( c, yp, 3);
		switch(PrintLayout.FORMAT)
		{	
		// Both layouts produce the same output.
		case 1:
		case 0:
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_phorie_descr),"");
			String str=""; 
			if( mw != null)
			{
				c.drawText(Common.myActivity.getString(R.string.printer_phorie_horizontal), yp[0], yp[1], fonts[0].paint);
				if( mw.value == 4) str +=Common.myActivity.getString(R.string.printer_phorie_ortho);
				// Below 4 the amount is 4 minus the value, so value 1 gives the exo string plus 3
				// pdpt. Value 6 gives the eso string plus 2 pdpt.
				if( mw.value <4)
				{
					str +=Common.myActivity.getString(R.string.printer_phorie_exo)+String.format("%d pdpt",(4-mw.value));
				}
				if( mw.value >4)
				{
					str +=Common.myActivity.getString(R.string.printer_phorie_eso)+String.format("%d pdpt",(mw.value-4));
				}
				c.drawText(str+" .", yp[0]+TAB, yp[1], fonts[0].paint);
				yp[1] +=13;

			}
			if( mw2 != null)
			{
				str = "";
				c.drawText(Common.myActivity.getString(R.string.printer_phorie_vertical), yp[0], yp[1], fonts[0].paint);
				if( mw2.value == 4)str += Common.myActivity.getString(R.string.printer_phorie_ortho);
				// The vertical line uses the same scale, with a side string chosen by which side
				// of 4 the value lies.
				if( mw2.value <4)
				{
					str +=Common.myActivity.getString(R.string.printer_phorie_hypo_links) + String.format("%d pdpt",(4-mw2.value));
				}
				if( mw2.value >4)
				{
					str +=Common.myActivity.getString(R.string.printer_phorie_hypo_rechts) + String.format("%d pdpt",(mw2.value-4));
				}
				c.drawText(str+" .", yp[0]+TAB, yp[1], fonts[0].paint);
				yp[1] +=13;
			}
			break;	
		}
		ShowFormatting( c, yp, 12);
		return yp;
	}

}
