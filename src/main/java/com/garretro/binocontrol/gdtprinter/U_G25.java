/*
 * Gathers acuity, phoria, stereo, Ishihara colour-plate and mesopic test results from
 * measured-value messages. setMW reads the five-digit test number after the first 's' in TestIdent
 * and stores each message in the matching field or array cell. attacheGraphics draws acuity,
 * phoria, stereo, Ishihara and mesopic blocks in that order, each T_*.attach call continuing at
 * the position the previous one returned.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_G25 extends PrintResult
{
	/**
	 * Acuity results by state: slot 0 receives 'F' messages and slot 2 'N' messages.
	 */
	RES_VISUS[] allgemein;
	Messwert Phorie_H, Phorie_V, Stereo_Feld;
	Messwert[] IshiharaResults;
	Messwert[] Stereo_Karo = new Messwert[6];
	/**
	 * Two rows by eight columns, filled from the digits at index 6 and index 7 of TestIdent.
	 */
	Messwert[][] Meso;

	final static int MESO_ANZAHL_KONTRAST = 8;
	final static int MESO_ANZAHL_BLENDUNG = 2;

	U_G25()
	{
		allgemein = new RES_VISUS[3];
		for (int j = 0 ; j < allgemein.length ; j++) allgemein[j] = new RES_VISUS();

		Meso = new Messwert[MESO_ANZAHL_BLENDUNG][MESO_ANZAHL_KONTRAST];
		for (int i = 0 ; i < Meso.length ; i++) for (int j = 0 ; j < Meso[i].length ; j++)
			Meso[i][j] = null;
		
		IshiharaResults = new Messwert[17];
		for (int j = 0 ; j < IshiharaResults.length ; j++) IshiharaResults[j] = null;
	}

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_u_g25_descr); }

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		pos = T_Visus.attach(canvas, pos, allgemein, 5);
		pos = T_Phorie.attach(canvas, pos, Phorie_H, Phorie_V);
		pos = T_Stereo100.attach(canvas, pos, Stereo_Feld);
		pos = T_StereoVar.attach(canvas, pos, Stereo_Karo);
		pos = T_Ishihara.attach(canvas, pos, IshiharaResults, new int[] {4, 11, 12, 3, 6, 9});
		pos = T_Mesopisch.attach(canvas, pos, Meso);
		return pos;
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		// Throws if fewer than five characters follow the first 's' in TestIdent.
		int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		switch (IdNum)
		{
		case 17000:
			// Ascending test numbers fill the 17 Ishihara slots in order: 17000, 17004 and 17005
			// give slots 0 to 2, and so on up to 17504 at slot 16.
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
			// The row is the index-6 digit divided by 5 (0–4 give 0, 5–9 give 1) and the column is
			// the index-7 digit, so '7' and '2' store the message at Meso[1][2].
			int jj = (message.TestIdent.charAt(6) - '0') / 5;
			int kk = message.TestIdent.charAt(7) - '0';
			Meso[jj][kk] = message;
			break;
		case 40900:
			Phorie_H = message;
			break;
		case 41000:
			Phorie_V = message;
			break;
		case 41100:
			// Only digits '0' to '5' at index 6 fit the six slots.
			Stereo_Karo[message.TestIdent.charAt(6) - '0'] = message;
			break;
		case 41200:
			Stereo_Feld = message;
			break;
		case 40500:// Visus
		case 40600:
		case 40700:
		case 40800:
		case 41600:// allgemein
		case 41700:
		case 41800:
		case 41900:
			int pos2 = message.TestIdent.indexOf("@D");
			// The letter after "@D" is the state; a missing "@D", or one at the very end, yields
			// '-', and then nothing is stored.
			final char state = pos2 == -1 ? '-' : message.TestIdent.length() > pos2 + 2 ? message.TestIdent.charAt(pos2 + 2) : '-';

			final int AuPos = RES_VISUS.getAugePos(message.TestIdent);
			final int ViPo = RES_VISUS.getVisusPos(message.TestIdent);

			switch (state)
			{
			case 'N':
				allgemein[2].richtige[AuPos][ViPo] = message;
				break;
			case 'F':
				allgemein[0].richtige[AuPos][ViPo] = message;
			}
			// The shared flag is raised for every acuity number, even when the state letter
			// matched no slot.
			T_Visus.bAllgAviable = true;
			break;
		default:
		}
	}
} // G25
