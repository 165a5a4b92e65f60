/*
 * Builds the same three-row plate table as T_Ishihara, here for the ten plates in MatsubaraNo. It
 * reuses T_Ishihara's title and row label strings but has its own subtitle. Column placement by
 * idx, the tick-or-cross rule and the 39-pixel advance match T_Ishihara. messwerte must not be
 * longer than MatsubaraNo.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

import java.util.Locale;

public final class T_Matsubara extends T {
	static final public int[] MatsubaraNo = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	static final public int[] Einteilung = new int[]{1, 2, 2, 2, 2, 2, 3, 4, 5, 6};

	static public int[] attach(Canvas canvas, int[] pos, PrintResult.Messwert[] messwerte, int[] idx) {
		// Returns pos unchanged when hideEmpty is set and every entry is null, which includes an
		// empty array.
		if (hideEmpty) {
			int i = 0;
			for (; i < messwerte.length; i++) {
				if (messwerte[i] != null) break;
			}
			if (i >= messwerte.length) return pos;
		}

		pos = setTestUeberschrift(canvas, pos, Common.myActivity.getString(R.string.printer_ishi_descr), Common.myActivity.getString(R.string.printer_matsu_sub));
		int firstOffs = pos[0];
		Paint p = new Paint();
		p.setColor(colorStd);
		int lastGroup = -1;
		int k = -1;
		for (int i = 0; i < messwerte.length; i++) {
			PrintResult.Messwert m = messwerte[i];

			// A plate number listed twice in idx advances k twice, leaving one column empty and
			// drawing that number twice at the same spot.
			for (int ii : idx) if (ii == MatsubaraNo[i]) k++;

			int x = k * 20 + (pos[0] + T.TabOffset);
			String s = String.format(Locale.getDefault(),"%d", MatsubaraNo[i]);
			if (s.length() < 2) s = new String(" " + s);

			for (int ii : idx) if(ii == MatsubaraNo[i]) canvas.drawText(s, x, pos[1], fonts[0].paint);

			// Here the separator is drawn before the null test. A group line therefore appears
			// even for a plate without a result, and for an unlisted plate at the previous column.
			if (lastGroup != Einteilung[i]) {
				p.setStrokeWidth(0.5f);
				p.setColor(Color.DKGRAY);
				canvas.drawLine(x - 5, pos[1] - 10, x - 5, pos[1] + 13 * 2 + 2, p);
				lastGroup = Einteilung[i];
			}

			if (m == null) continue;

			p.setColor(colorStd);
			for (int ii : idx) {
				if (ii == MatsubaraNo[i]) {
					// Only a value of 1 counts as passed; every other value gets a cross.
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

		int x = firstOffs + T.TabOffset + k*20+20;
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
