/*
 * Prints the mesopic contrast test from a two-row result grid: the first index is the glare row (0
 * or 1) and the second is a contrast step from strContrast. PrintLayout.FORMAT 0 draws a table of
 * contrast labels with pass or fail marks for each row. Format 1 prints one text line per row
 * naming the last passed step or the first failed one. In both layouts a value of 3 or more counts
 * as passed.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public final class T_Mesopisch extends T {
	/**
	 * Indexed by the glare row, the same index that is used as the first index of mw.
	 */
	static final String format_start[] = {Common.myActivity.getString(R.string.printer_meso_ohne_blendung), Common.myActivity.getString(R.string.printer_meso_mit_blendung)};
	static int TAB = 75;
	/**
	 * Its eight entries fix the number of contrast steps, so each mw row must hold at least eight
	 * elements.
	 */
	private static final String strContrast[] = { "1:23",  "1:5", "1:2.7", "1:2",  "1:1.67", "1:1.47", "1:1.25", "1:1.14"};

    static final int WERTUNG_UNBEKANNT = 0;
    static final int WERTUNG_BESTANDEN = 1;
    static final int WERTUNG_NICHT_BESTANDEN = 2;

	public static int[] attach(Canvas c, int[] yp, PrintResult.Messwert[][] mw){
        // With hideEmpty set, nothing is drawn and yp comes back unchanged when every entry in
        // both rows is null.
        if( hideEmpty) {
            int iOK = 0;
            for (int BlendIdx = 0; BlendIdx < 2; BlendIdx++) {
                for (int i = 0; i < strContrast.length; i++) {
                    if (mw[BlendIdx][i] != null) iOK++; // count available results (regardless good or bad!)
                }
            }
            //Nothing to print, since nothing was measured!
            if( iOK == 0 ) return yp;
        }

		Paint paint=new Paint();
		paint.setColor(colorStd);
		int contrast, blend = 0;
		switch(PrintLayout.FORMAT)
		{
		case 0:{
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_meso_descr),Common.myActivity.getString(R.string.printer_meso_sub));
			for(blend=0; blend<2; blend++)
			{
			int xpos = 80;
			for(contrast=0; contrast < strContrast.length; contrast++)
			{
				PrintResult.Messwert m2 = mw[blend][contrast];
				paint.setColor(colorStd);
				// Integer arithmetic spreads the columns about 40 px apart: contrast 3 gives 80 +
				// 243/2 = 80 + 121 = 201.
				xpos = 80 + (contrast)*81/2;
				c.drawText("     "+strContrast[contrast], yp[0]+xpos-10, yp[1], ((contrast >= 4)?fonts[2]:fonts[1]).paint );
				if( m2 == null) continue;
				
				// Marks sit 13 px below the label row for each glare row, so row 0 is at +13 and
				// row 1 at +26.
				if(  m2.value >=3 ) {
					paint.setColor(colorGood);
					showOK(c, yp[0]+xpos, yp[1]+ (blend+1)*13);
				}
				else{
					paint.setColor(colorBad);
					showFALSE(c, yp[0]+xpos, yp[1]+ (blend+1)*13);
				}
			}
			}
			// The three row labels line up with the contrast row at +0 and the two mark rows at
			// +13 and +26.
			c.drawText(Common.myActivity.getString(R.string.printer_meso_kontrast_dp), yp[0]+10, yp[1]+13*0, fonts[0].paint);
			c.drawText(Common.myActivity.getString(R.string.printer_meso_ergebnis_dp), yp[0]+10, yp[1]+13*1, fonts[0].paint);
			c.drawText(Common.myActivity.getString(R.string.printer_meso_blendung_dp), yp[0]+10, yp[1]+13*2, fonts[0].paint);

			// Three rows are added here; the heading has already advanced yp[1].
			yp[1] += 13*3;
			break;
		}
		case 1:{
			yp=setTestUeberschrift(c,yp,Common.myActivity.getString(R.string.printer_meso_descr),"");
			blend = 1;
			for(int Blendung = 0; Blendung < 2; Blendung++)
			{
				int idx = -1;
				for(contrast=0; contrast < strContrast.length; contrast++)
				{
					PrintResult.Messwert m2 = mw[Blendung][contrast];
					if( m2 == null) continue;
					// Null steps are skipped and the scan stops at the first failure. Values 5, 4,
					// null, 2 leave idx = 1 and contrast = 3.
					if(  m2.value < 3 ) break;
					idx = contrast; // last recognized contrast
				}
				// first contrast that was not recognized, -1 if there is none
				if( contrast >= strContrast.length ) contrast = -1;

				c.drawText(format_start[Blendung], yp[0]+0, yp[1], fonts[0].paint);

				String Msg = "";
				// A passed step is reported even when a later step failed. The failed step is
				// named only when nothing before it passed.
				if( idx !=-1)
				{
					Msg = Common.myActivity.getString(R.string.printer_meso_kontrast)+strContrast[idx]+Common.myActivity.getString(R.string.printer_meso_erkannt);
				}
				else
				{
					if( contrast > -1 )
						Msg = Common.myActivity.getString(R.string.printer_meso_kontrast)+strContrast[contrast]+Common.myActivity.getString(R.string.printer_meso_nicht_erkannt);
					else
						Msg = Common.myActivity.getString(R.string.printer_meso_nicht_geprueft);

					if(blend==1) blend = 0;
				}
				c.drawText(Msg, yp[0]+TAB, yp[1], fonts[0].paint);
				yp[1] += 13;
			}
			break;
		}
		}
		return yp;
	} 

}
