/*
 * Files far-vision test messages into a two-dimensional array taken from T_FeV and draws them with
 * T_FeV.attach, passing the shared T_FeV.TYPE, which setMW resets to 0 on every call.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_DIN58220_T6 extends PrintResult
{
	Messwert[][] fevData = T_FeV.getMesswertArray();

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_u_fev61_descr); }
	
	U_DIN58220_T6()
	{
	}
	
	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		return T_FeV.attach(canvas, pos, fevData, T_FeV.TYPE);
	}

	@Override
	public void setMW(Messwert message)
	{
		T_FeV.TYPE = 0;
		int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		switch (IdNum)
		{
		case 40100:
		case 40200:
		case 40300:
		case 40400:
			// The digit at index 1 picks the column in reverse: '0' gives 2, '4' gives 1, '8'
			// gives 0, and other digits pass unchanged; with '4' there and '3' at index 7 the
			// message lands in fevData[3][1].
			int y1 = message.TestIdent.charAt(1) - '0';
			switch (y1)
			{
			case 0:
				y1 = 2;
				break;
			case 4:
				y1 = 1;
				break;
			case 8:
				y1 = 0;
			}
			int y2 = message.TestIdent.charAt(7) - '0';
			fevData[y2][y1] = message;
			T_FeV.bAllgAviable = true; // Wir haben Daten
			break;
		default:
		}
	}
}
