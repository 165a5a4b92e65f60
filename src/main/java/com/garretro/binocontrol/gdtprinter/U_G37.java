/*
 * Collects acuity, phoria, stereo and Ishihara results and prints them in that order, with acuity
 * drawn through T_Visus.attach using 15 where the other printouts pass 5. setMW dispatches on the
 * five-digit number after the first 's' in TestIdent. Acuity messages are stored under three
 * states, 'F', 'M' and 'N'. The constructor also sets the inherited id to 90001.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_G37 extends PrintResult
{
	/**
	 * Slot 0 holds 'F', slot 1 holds 'M' and slot 2 holds 'N' acuity messages.
	 */
	RES_VISUS[] allgemein;
	Messwert Phorie_H, Phorie_V, Stereo_Feld;
	Messwert[] IshiharaResults;
	Messwert[] Stereo_Karo = new Messwert[6];

	U_G37()
	{
		allgemein = new RES_VISUS[3];
		for (int j = 0 ; j < allgemein.length ; j++) allgemein[j] = new RES_VISUS();

		IshiharaResults = new Messwert[17];
		for (int j = 0 ; j < IshiharaResults.length ; j++) IshiharaResults[j] = null;

		id = 90001;
	}

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_u_g37_descr); }

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		pos = T_Visus.attach(canvas, pos, allgemein, 15);
		pos = T_Phorie.attach(canvas, pos, Phorie_H, Phorie_V);
		pos = T_Stereo100.attach(canvas, pos, Stereo_Feld);
		pos = T_StereoVar.attach(canvas, pos, Stereo_Karo);
		pos = T_Ishihara.attach(canvas, pos, IshiharaResults, new int[] {4, 11, 12, 3, 6, 9});
		return pos;
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		switch (IdNum)
		{
		case 17000:
			// The 17 Ishihara test numbers fill slots 0 to 16 in ascending order.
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

		case 40900:
			Phorie_H = message;
			break;
		case 41000:
			Phorie_V = message;
			break;
		case 41100:
			// The digit at index 6 selects one of six slots, so it must be '0' to '5'.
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
			// The state letter follows "@D"; without "@D", or with nothing after it, the state is
			// '-' and nothing is stored.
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
				break;
			// Unlike the other acuity printouts, the middle state 'M' is kept here, in slot 1.
			case 'M':
				allgemein[1].richtige[AuPos][ViPo] = message;
			}
			// Raised for every acuity number, even if the state matched no case.
			T_Visus.bAllgAviable = true;
			break;
		default:
		}
	}
} // G37
