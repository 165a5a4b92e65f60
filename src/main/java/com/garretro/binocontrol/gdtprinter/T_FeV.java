/*
 * Prints a block of visual-acuity results for right, left and both eyes, from a table indexed
 * [visus level][eye] as getMesswertArray allocates it. TYPE picks the row of threshold labels in
 * strVisus and appears in the subtitle as TYPE+1. With PrintLayout.FORMAT == 1, one compact line
 * shows the best level reached per eye. Any other value draws a grid of raw values. Both layouts
 * return pos with y below the drawing.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.R;

public final class T_FeV extends T
{
	static public final int ANZAHL_AUGEN = 3;// Re, Li, B
	static public final int ANZAHL_VISI = 3;

	static final public int FeV_6_1 = 0;
	static final public int FeV_6_2 = 1;
	static final public String [][] strVisus = {
		{"0.32", "0.7", "1.0"}, // FeV §6.1
		{"0.32", "0.8", "1.0"}, // FeV §6.2
	};
	/**
	 * Filled during class initialization from Common.myActivity, which must already be set when
	 * this class is first used.
	 */
	static String [] strAuge = new String[] {
		Common.myActivity.getString(R.string.printer_rechts),
		Common.myActivity.getString(R.string.printer_links),
		Common.myActivity.getString(R.string.printer_bin)
	};

	static public int TYPE = FeV_6_1;
	static  public boolean bAllgAviable = false;

	static public final PrintResult.Messwert [][] getMesswertArray()
	{
		return T.getArray(ANZAHL_VISI, ANZAHL_AUGEN);
	}

	static public int [] attach(Canvas canvas, int[]pos, PrintResult.Messwert[][] messwerte, int altPageSize )
	{
		// When hideEmpty is set and bAllgAviable is false, nothing is drawn and pos comes back
		// unchanged.
		if(bAllgAviable == false && hideEmpty) return pos;
		pos = setTestUeberschrift(canvas, pos, Common.myActivity.getString(R.string.printer_fev_descr), Common.myActivity.getString(R.string.printer_fev_sub_p1)+String.format("%01d", TYPE+1)+Common.myActivity.getString(R.string.printer_fev_sub_p2) );

		float xH = pos[0];
		if( PrintLayout.FORMAT == 1 )
		{
			float yH = pos[1]+13+13;

			canvas.drawText(T_Visus.PrüfDist[0]+":", xH+10, yH-26, fonts[1].paint);
			for(int au = 0; au < messwerte.length; au++)
			{
				float x = xH+(au+1)*27+23;
				canvas.drawText(strAuge[au], x, yH-26, fonts[0].paint);
				int bestValue = -1;
				PrintResult.Messwert bestM = null;
				// Walks the levels upward and keeps the last consecutive pass: level 0 needs a
				// value of at least 3, higher levels at least 6. Null cells are skipped without
				// ending the walk. Values {4, 7, 5} give bestValue 1, printed as
				// strVisus[TYPE][1].
				for(int i = 0; i < ANZAHL_VISI; i++)
				{
					PrintResult.Messwert m = messwerte[i][au];
					bestM = m;
					if( m == null )
						continue;

					if( i == 0 ? m.value < 3 : m.value < 6 )
						break;

					bestValue = i;
				}

				// bestM is the cell that ended the walk, or the last cell visited. When no level
				// passed, a cross is drawn only if that cell is non-null.
				if( bestValue == -1 )
				{
					if( bestM == null )
						continue;
					else if( bestM != null )
					{
						T.showFALSE(canvas, (int)x, (int)yH-13);
						continue;
					}
				}
				canvas.drawText(strVisus[TYPE][bestValue], x, yH-13, fonts[0].paint);
			}

			pos[1] = (int)yH+6;
		}
		else
		{
			xH = pos[0];
			int dy = 13;
			float yH = pos[1]+dy;
			// With pos[1] = 100 and dy = 13, yH is 113, rows are drawn at 126, 139 and 152, and
			// yBottom is 165.
			float yBottom = yH+dy+ANZAHL_VISI*dy;
			int visiNo = 0;
			for(int visi = 0; visi < ANZAHL_VISI; visi++)
			{
				Paint p = new Paint();
				for(int au = 0; au < messwerte.length; au++)
				{
					PrintResult.Messwert mw = messwerte[visi][au];
					if(mw == null) continue;

					LP.F fs = visi < 1 ? fonts[2] : fonts[0];
					p = new Paint(fs.paint);
					p.setColor(visi < 1 ? Color.GRAY : Color.DKGRAY);


					// From row 1 on, a value of at least 6 is green and anything lower red,
					// followed by the upper normal limit in parentheses. Row 0 shows only its
					// value, in grey.
					if( visi > 0 ) {
						p.setColor(mw.value >= 6 ? colorGood : colorBad);

						canvas.drawText(String.format("  %d (%d)", mw.value, mw.Normalwert_obere_Grenze), xH + (au + 1) * 27 + 23, yH + visi * dy + dy, p);
					}
					else
					{
						p.setColor(colorMinor);

						canvas.drawText(String.format("  %d", mw.value), xH + (au + 1) * 27 + 23, yH + visi * dy + dy, p);
					}
				}

				canvas.drawText(strVisus[TYPE][visi], xH+23, yH+visi*dy+dy, (visi >= 0 ? fonts[2] : fonts[0]).paint);
				visiNo++;
			}

			if( visiNo > 0 )
			{
				Paint p = new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(0.6f);
				// Raster:
				int gray = Color.GRAY;
				p.setColor(Color.DKGRAY);
				for(int au=0; au < ANZAHL_AUGEN; au++)
				{
					canvas.drawText("  "+strAuge[au], xH+(au+1)*27+23, yH, fonts[0].paint);

				}
				canvas.drawRect(xH+5, yH+5-dy, xH+136, yBottom-dy+5, p);
				p.setColor(gray);
				canvas.drawLine(xH+5, yH+5, xH+136, yH+5, p);
				canvas.drawLine(xH+18+27, yH+5-13, xH+18+27, yBottom+5-13, p);
				canvas.drawLine(xH+18, yH+18-13, xH+18, yBottom+5-13, p);
				// Augen:
				p.setColor(Color.DKGRAY);
				canvas.drawText(Common.myActivity.getString(R.string.printer_auge)+" \u2192", xH+12, yH, fonts[0].paint);

				canvas.save();
				float x = xH+13;
				float y = (int)(yH+yBottom)/2+10;
				canvas.rotate(270, x, y);
				canvas.drawText("Visus", x, y, fonts[0].paint);
				canvas.restore();

				// Moves y to 6 below the larger of yBottom and the incoming y.
				pos[1] = (int)yBottom < pos[1] ? pos[1]+6 : (int)yBottom+6;
			}
		}

		return pos;
	}
}
