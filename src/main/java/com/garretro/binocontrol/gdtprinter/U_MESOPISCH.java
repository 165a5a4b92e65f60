/*
 * Holds a two-by-eight table of mesopic test messages and draws it with T_Mesopisch.attach; setMW
 * files every message it receives without checking its test number.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_MESOPISCH extends PrintResult
{

	Messwert[][] RESULTS;
	final static int MESO_ANZAHL_KONTRAST = 8;
	final static int MESO_ANZAHL_BLENDING = 2;

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_meso_descr); }

	U_MESOPISCH()
	{
		RESULTS = new Messwert[MESO_ANZAHL_BLENDING][MESO_ANZAHL_KONTRAST];
		for (int i = 0 ; i < RESULTS.length ; i++) for (int j = 0 ; j < RESULTS[i].length ; j++)
			RESULTS[i][j] = null;
	}

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		return T_Mesopisch.attach(canvas, pos, RESULTS);
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		// The row comes from the index-6 digit divided by 5 and the column from the index-7 digit,
		// so '5' and '3' give RESULTS[1][3]; the column digit must stay below 8.
		int y1 = (message.TestIdent.charAt(6) - '0') / 5;
		int y2 = message.TestIdent.charAt(7) - '0';
		RESULTS[y1][y2] = message;
	}

	boolean set(String message)
	{
		// Always returns true without reading the message.
		return true;
	}
} // Meso
