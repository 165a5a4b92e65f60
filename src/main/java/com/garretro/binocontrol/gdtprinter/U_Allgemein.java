/*
 * Collects visual-acuity results from measured-value messages and draws them as one printed block.
 * setMW reads the five-digit test number after the first 's' in TestIdent and keeps only the
 * acuity numbers. It files each message by the state letter after "@D", by eye and by acuity
 * position. attacheGraphics later hands the filled array to T_Visus.attach, and setMW also raises
 * the shared T_Visus.bAllgAviable flag.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_Allgemein extends PrintResult
{
	RES_VISUS[] allgemein;
	Messwert Phorie_H, Phorie_V, Stereo_Feld;
	Messwert[] IshiharaResults;
	Messwert[] Stereo_Karo = new Messwert[6];
	Messwert[][] Meso = new Messwert[MESO_ANZAHL_BLENDUNG][MESO_ANZAHL_KONTRAST];
	
	final static int MESO_ANZAHL_KONTRAST = 8;
	final static int MESO_ANZAHL_BLENDUNG = 2;
	
	U_Allgemein()
	{
		// Three slots indexed by state: slot 0 receives 'F' messages and slot 2 'N' messages,
		// while setMW writes nothing to slot 1.
		allgemein = new RES_VISUS[3];
		for (int j = 0 ; j < allgemein.length ; j++) allgemein[j] = new RES_VISUS();
		
		IshiharaResults = new Messwert[16];
		for (int j = 0 ; j < IshiharaResults.length ; j++) IshiharaResults[j] = null;
	}
	
	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_u_allgem_descr); }

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		pos = T_Visus.attach(canvas, pos, allgemein, 5);
		return pos;
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		// At least five characters must follow the first 's', or substring throws; for example the
		// characters 41600 after the 's' give IdNum 41600.
		int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		switch (IdNum)
		{
		case 40500:// Visus
		case 40600:
		case 40700:
		case 40800:
		case 41600:// allgemein
		case 41700:
		case 41800:
		case 41900:
			int pos2 = message.TestIdent.indexOf("@D");
			final char state = pos2 == -1 ? '-' : message.TestIdent.length() > pos2 + 2 ? message.TestIdent.charAt( pos2 + 2) : '-';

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
			T_Visus.bAllgAviable = true;
			break;
		default:
		}
	}
	
} // Allgemein
