/*
 * Prints the stereo test as one sentence assembled from resource string parts, the measured value
 * and Normalwert_obere_Grenze. Both layouts produce the same line.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public final class T_Stereo100 extends T {
	
	 public static int[] attach( Canvas c, int[] yp, PrintResult.Messwert mw){

        // A null result with hideEmpty set leaves yp untouched. With hideEmpty clear, only the
        // heading is drawn.
        if( (mw == null) && hideEmpty) return yp;
		String Str1, Str2;
		
		switch(PrintLayout.FORMAT)
		{
		case 0:
		default:
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_stereo100_descr),"");
			if(mw!=null)
				{
				// A value of 3 or more picks the positive parts. For example, value 4 with an
				// upper bound of 5 yields positive part1, then 4, then the von string, then 5,
				// then positive part2.
				Str1 = "    "+Common.myActivity.getString((mw.value>=3)?R.string.printer_stereo100_positiv_part1:R.string.printer_stereo100_negativ_part1)+String.format("%d",mw.value);
				Str2 = Common.myActivity.getString(R.string.printer_stereo100_von)+String.format("%d", mw.Normalwert_obere_Grenze);
				Str1 += Str2 + Common.myActivity.getString((mw.value>=3)?R.string.printer_stereo100_positiv_part2:R.string.printer_stereo100_negativ_part2 );
				c.drawText(Str1, yp[0], yp[1], fonts[0].paint);
				yp[1] +=13;
				}
			break;	
		case 1:
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_stereo100_descr),"");
			if(mw!=null)
				{
				Str1 = "    "+Common.myActivity.getString((mw.value>=3)?R.string.printer_stereo100_positiv_part1:R.string.printer_stereo100_negativ_part1)+String.format("%d",mw.value);
				Str2 = Common.myActivity.getString(R.string.printer_stereo100_von)+String.format("%d", mw.Normalwert_obere_Grenze);
				Str1 += Str2+Common.myActivity.getString((mw.value>=3)?R.string.printer_stereo100_positiv_part2:R.string.printer_stereo100_negativ_part2);
				c.drawText(Str1, yp[0], yp[1], fonts[0].paint);
				yp[1] +=13;
				}
		}
			return yp;
	}

}
