/*
 * Collects acuity results for five optotype kinds, with two test sets each, and prints them as ten
 * labelled T_Visus blocks. setMW maps the test number to the optotype kind, reads the state letter
 * after "@D", the eye, the acuity position and the set from TestIdent, and stores the message.
 * attacheGraphics walks kind by kind and set by set, starting a new page when the vertical
 * position runs past its limit.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public class U_Frei extends PrintResult
{
	private final static int KINDER = 0;
	private final static int LANDOLT = 1;
	private final static int SNELLEN = 2;
	private final static int ZAHLEN = 3;
	private final static int BUCHST = 4;
	
	/**
	 * String ids for the block labels, indexed by the optotype constants above.
	 */
	int[] TEXT_RES =
	{ R.string.printer_opto_kinder, R.string.printer_opto_landolt, R.string.printer_opto_snellen,
			R.string.printer_opto_zahlen, R.string.printer_opto_buchst };
	
	/**
	 * Indexed [optotype kind][set][state], where state 0 holds 'F' messages and state 2 holds 'N'
	 * messages.
	 */
	RES_VISUS[][][] res;

	U_Frei()
	{
		res = new RES_VISUS[5][2][3];
		for (int i = 0 ; i < res.length ; i++)
			for (int j = 0 ; j < res[i].length ; j++)
				for (int k = 0 ; k < res[i][j].length ; k++) 
					res[i][j][k] = new RES_VISUS();
	}

	@Override
	public int[] attacheGraphics(Canvas canvas, int pos[])
	{
		int Seite = 0;
		for (int z = 0 ; z <= 4 ; z++)
			for (int k = 0 ; k < 2 ; k++)
			{
				// When the vertical position pos[1] passes 600, the next page is requested with
				// the running Seite count, and drawing resumes at 50 on the returned canvas.
				if (pos[1] > 600)
				{
					Seite++;
					pos[1] = 50;
					canvas = GDT_Printer.nextPage(canvas, Seite);
				}

				// The second set (k = 1) gets the extra set-2 text in its label, and the first set
				// gets an empty string instead.
				pos = T_Visus.attach(canvas, pos, res[z][k], 5, Common.myActivity.getString(R.string.printer_opto_beschreibung) + ' ' + Common.myActivity.getString(TEXT_RES[z])
						+ ' ' + ((k > 0) ? Common.myActivity.getString(R.string.printer_opto_set2) : ""));
			}
		return pos;
	} // attacheGraphics

	@Override
	public void setMW(Messwert message)
	{
		final int pos1 = message.TestIdent.indexOf('s');
		if (pos1 == -1) return;
		final int IdNum = Tools.atoi(message.TestIdent.substring(pos1 + 1, pos1 + 6));
		// z stays -1 for unlisted test numbers, and the later res[z] lookup is then skipped.
		int z = -1;
		switch (IdNum)
		{
		case 42000:
		case 43000:
			z = KINDER;
			break;
		case 42100:
		case 43100:
			z = SNELLEN;
			break;
		case 42200:
		case 43200:
			z = LANDOLT;
			break;
		case 42300:
		case 43300:
			z = ZAHLEN;
			break;
		case 42400:
		case 43400:
			z = BUCHST;
			break;
		default:
			break;
		}
		final int pos2 = message.TestIdent.indexOf("@D");
		final char state = pos2 == -1 ? '-' : message.TestIdent.length() > pos2 + 2 ? message.TestIdent.charAt(pos2 + 2) : '-';
		final int AuPos = RES_VISUS.getAugePos(message.TestIdent);
		final int ViPo = RES_VISUS.getVisusPos(message.TestIdent);
		// getSatz selects the set index, which must be 0 or 1 to fit the second dimension of res.
		final int pos6 = RES_VISUS.getSatz(message.TestIdent);
		if (z >= 0) switch (state)
		{
		case 'N':
			res[z][pos6][2].richtige[AuPos][ViPo] = message;
			break;
		case 'F':
			res[z][pos6][0].richtige[AuPos][ViPo] = message;
		}
		// Set even for unlisted test numbers or unmatched state letters, since it lies outside the
		// z check.
		T_Visus.bAllgAviable = true;// Wir haben Daten
	}

	@Override
	String	getDescription()					{ return Common.myActivity.getString(R.string.printer_frei_descr); }
} // Frei
