/*
 * Extends the far-vision printout with phoria, stereo, Ishihara colour-plate and mesopic results.
 * setMW first lets the parent file far-vision messages, then sets T_FeV.TYPE back to 1 and stores
 * the remaining test numbers in its own fields. attacheGraphics draws the parent block first and
 * then each further block, each call continuing at the position the previous one returned.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_DIN58220_T62 extends U_DIN58220_T6
{
	Messwert Phorie_H, Phorie_V, Stereo_Feld;
	Messwert[] IshiharaResults;
	Messwert[] Stereo_Karo = new Messwert[6];
	Messwert[][] RESULTS;
	final static int MESO_ANZAHL_KONTRAST = 8;
	final static int MESO_ANZAHL_BLENDING = 2;

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_u_fev62_descr); }

	U_DIN58220_T62()
	{
		// The parent's setMW resets T_FeV.TYPE to 0, so TYPE is set to 1 here and again after each
		// super.setMW call, because attacheGraphics reads it at draw time.
		T_FeV.TYPE = 1;
		RESULTS = new Messwert[MESO_ANZAHL_BLENDING][MESO_ANZAHL_KONTRAST];
		for (int i = 0 ; i < RESULTS.length ; i++) for (int j = 0 ; j < RESULTS[i].length ; j++)
			RESULTS[i][j] = null;

		IshiharaResults = new Messwert[17];
		for (int j = 0 ; j < IshiharaResults.length ; j++) IshiharaResults[j] = null;
	}

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		pos = super.attacheGraphics(canvas, pos);
		pos = T_Phorie.attach(canvas, pos, Phorie_H, Phorie_V);
		pos = T_Stereo100.attach(canvas, pos, Stereo_Feld);
		pos = T_StereoVar.attach(canvas, pos, Stereo_Karo);
		pos = T_Ishihara.attach(canvas, pos, IshiharaResults, new int[] {4, 11, 12, 3, 6, 9});
		pos = T_Mesopisch.attach(canvas, pos, RESULTS);
		return pos;
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		// The parent acts only on test numbers 40100 to 40400, none of which appear in the switch
		// below, so a message is filed by at most one of the two.
		super.setMW(message);
		T_FeV.TYPE = 1;
		int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		switch (IdNum)
		{
		case 17000:
			// Test numbers 17000 to 17504 map in ascending order to the 17 Ishihara slots, three
			// per hundred (endings 00, 04, 05) and two for 175xx.
			IshiharaResults[0] = message;
			break;
		case 17004:
			IshiharaResults[1] = message;
			break;
		case 17005:
			IshiharaResults[2] = message;
			break;
		case 17100:
			IshiharaResults[3] = message;
			break;
		case 17104:
			IshiharaResults[4] = message;
			break;
		case 17105:
			IshiharaResults[5] = message;
			break;
		case 17200:
			IshiharaResults[6] = message;
			break;
		case 17204:
			IshiharaResults[7] = message;
			break;
		case 17205:
			IshiharaResults[8] = message;
			break;
		case 17300:
			IshiharaResults[9] = message;
			break;
		case 17304:
			IshiharaResults[10] = message;
			break;
		case 17305:
			IshiharaResults[11] = message;
			break;
		case 17400:
			IshiharaResults[12] = message;
			break;
		case 17404:
			IshiharaResults[13] = message;
			break;
		case 17405:
			IshiharaResults[14] = message;
			break;
		case 17500:
			IshiharaResults[15] = message;
			break;
		case 17504:
			IshiharaResults[16] = message;
			break;
		case 40000:
			// The digit at index 6 divided by 5 picks the row (0–4 give 0, 5–9 give 1), and the
			// digit at index 7 picks the column; '5' and '3' store the message at RESULTS[1][3].
			int y1 = (message.TestIdent.charAt(6) - '0') / 5;
			int y2 = message.TestIdent.charAt(7) - '0';
			RESULTS[y1][y2] = message;
			break;
		case 40900:
			Phorie_H = message;
			break;
		case 41000:
			Phorie_V = message;
			break;
		case 41100:
			// The digit at index 6 indexes the six Stereo_Karo slots, so only '0' to '5' fit.
			Stereo_Karo[message.TestIdent.charAt(6) - '0'] = message;
			break;
		case 41200:
			Stereo_Feld = message;
			break;
		default:
		}
	}
} // DIN58220_T62
