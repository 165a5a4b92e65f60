/*
 * Prints a three-row table for the colour plates: plate numbers, a tick or cross per answered
 * plate, and row labels on the left. Only plates listed in idx get a column. messwerte is indexed
 * like IshiharaNo and must not be longer than it. Afterwards y advances by 39, three rows of 13.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

import java.util.Locale;

public final class T_Ishihara extends T {
	static final public int[] IshiharaNo = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
	static final public int[] Einteilung = new int[]{1, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5, 5, 5, 6, 6, 7, 8};

	static public int[] attach(Canvas canvas, int[] pos, PrintResult.Messwert[] messwerte, int[] idx) {
		if (hideEmpty) {
			int i = 0;
			for (; i < messwerte.length; i++) {
				if (messwerte[i] != null) break;
			}
			if (i >= messwerte.length) return pos;
		}

		pos = setTestUeberschrift(canvas, pos, Common.myActivity.getString(R.string.printer_ishi_descr), Common.myActivity.getString(R.string.printer_ishi_sub));
		int firstOffs = pos[0];
		Paint p = new Paint();
		p.setColor(colorStd);
		int lastGroup = -1;
		int k = -1;
		for (int i = 0; i < messwerte.length; i++) {
			PrintResult.Messwert m = messwerte[i];
			// k counts the idx matches so far, so columns follow plate order. An unlisted plate
			// keeps the previous x and draws nothing. With idx {1, 3}, plate 1 sits at pos[0]+80
			// and plate 3 at pos[0]+100.
			for (int ii : idx) if (ii == IshiharaNo[i]) k++;

			int x = k * 20 + (pos[0] + T.TabOffset);
			String s = String.format(Locale.getDefault(),"%d", IshiharaNo[i]);
			if (s.length() < 2) s = new String(" " + s);

			for (int ii : idx)
				if (ii == IshiharaNo[i])
					canvas.drawText(s, x, pos[1], fonts[0].paint);

			if (m == null) continue;

			// The group check comes after the null test, so a plate without a result never starts
			// a separator line.
			if (lastGroup != Einteilung[i]) {
				p.setStrokeWidth(0.5f);
				p.setColor(Color.DKGRAY);
				canvas.drawLine(x - 5, pos[1] - 10, x - 5, pos[1] + 13 * 2 + 2, p);
				lastGroup = Einteilung[i];
			}

			p.setColor(colorStd);
			for (int ii : idx) {
				if (ii == IshiharaNo[i]) {
					if (m.value == 1) {
						p.setColor(colorGood);
						showOK(canvas, x, pos[1] + 13);
					} else {
						p.setColor(colorBad);
						showFALSE(canvas, x, pos[1] + 13);
					}
				}
			}
		}

		// Closes the table 15 pixels right of the last column. An empty idx leaves k at -1, which
		// puts the line at firstOffs+75.
		int x = firstOffs + T.TabOffset + k * 20 + 20;
		p.setStrokeWidth(0.5f);
		p.setColor(Color.DKGRAY);
		canvas.drawLine(x - 5, pos[1] - 10, x - 5, pos[1] + 13 * 2 + 2, p);

		//Ergebnis
		p.setStrokeWidth(1f);
		p.setColor(colorStd);
		canvas.drawText(Common.myActivity.getString(R.string.printer_ishi_tab_no), firstOffs + 10, pos[1], fonts[0].paint);
		canvas.drawText(Common.myActivity.getString(R.string.printer_ishi_res), firstOffs + 10, pos[1] + 13, fonts[0].paint);
		canvas.drawText(Common.myActivity.getString(R.string.printer_ishi_orig), firstOffs + 10, pos[1] + 13 * 2, fonts[0].paint);

		pos[1] += 39;
		return pos;
	}
}
