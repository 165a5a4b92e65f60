/*
 * Test screen that draws one of three fixed displays, chosen by currentID. These are a small white
 * dot on black, a bitmap from myOptotype.LandoltAlpha with two dark red dots on dark grey, or a
 * black screen showing a waiting time. Any other ID gets a plain black screen. show stores the
 * background colour in features and returns features. The last two displays also print
 * showInftyTxt's text and, when aktiverBtn is set, update its status.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.widget.ImageView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;

public class T_Fixpunkt extends T_LEER {
	int time = 0;

	/**
	 * Clears myActivity.shownT, then draws white text at double size. The text is centred on the
	 * width of imageView1, with its baseline one eighth down plus half the text height.
	 */
	void showInftyTxt(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		myActivity.shownT = null;

		String txt = myActivity.getString(R.string.visual_set_to_infinity);
		ImageView rightImageView = (ImageView) myActivity.findViewById(R.id.imageView1);
		paint.setTextSize(2 * paint.getTextSize());
		Rect bounds = new Rect();
		paint.getTextBounds(
				txt, 0, txt.length(), bounds);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(Color.WHITE);
		canvas.drawText(txt, rightImageView.getWidth() / 2,
				rightImageView.getHeight() / 8 + bounds.height() / 2,
				paint);
	}

	@Override
	public T___Features show(Canvas canvas, String paramStr) {
		int a = 0;
		if (paramStr != null) {
			// "@W" followed by digits sets a number of seconds; for example, "x@W90" gives 90,
			// shown as "Wartezeit: 1:30". Non-digit text after "@W" makes Integer.valueOf throw
			// NumberFormatException.
			int i = paramStr.indexOf("@W");
			if (i != -1) { // Warteparameter
				if (paramStr.length() > i + 2)
					a = Integer.valueOf(paramStr.substring((i + 2)));
			} // falls kein Wert folgt wird von sofort aktiv
		}
		switch (currentID) {
		case 10004: { // O
			features.bgColor = Draw.oBg(canvas, Color.WHITE,
					Color.BLACK, getSmallerSide(canvas) / 40);
			break;
		}
		case 41400: { // Rest des Landoltringes
			features.bgColor = Draw.fillBg(canvas, Color.DKGRAY);
			{
				Paint p = new Paint();
				p.setStyle(Style.FILL_AND_STROKE);
				Bitmap b = myActivity.myOptotype.LandoltAlpha(6,
						getSmallerSide(canvas) / 8);
				canvas.drawBitmap(b, (canvas.getWidth() - b.getWidth()) / 2,
						(canvas.getHeight() - b.getHeight()) / 2, p);
				// rote Punkte
				p.setColor(Color.rgb(100, 0, 0));
				// The dots sit at 1/5 and 4/5 of the height, with radius equal to the smaller side
				// divided by 25.
				canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/5, getSmallerSide(canvas)/25, p);
				canvas.drawCircle(canvas.getWidth()/2, 4*canvas.getHeight()/5, getSmallerSide(canvas)/25, p);

			}
			showInftyTxt(canvas);
			if (myActivity.bino.aktiverBtn != null)
				myActivity.bino.aktiverBtn.setStatus(16);
			break;
		}
		case 41500: { // Warm Up des Binokular

			if (myActivity.bino.aktiverBtn != null)
				myActivity.bino.aktiverBtn.setStatus(16);
			{
				features.bgColor = Draw.fillBg(canvas, Color.BLACK);
				{ // Wartezeit anzeigen
					Paint p = new Paint();
					p.setTextSize(2 * p.getTextSize());
					p.setColor(Color.DKGRAY);
					int minutes = a / 60;
					int seconds = a % 60;
					String countdown = String.format("Wartezeit: %d:%02d",
							minutes, seconds);
					// The paint keeps its default left alignment, so the text starts at the centre
					// x instead of being centred on it.
					canvas.drawText(countdown, canvas.getWidth() / 2,
							canvas.getHeight() / 3 * 2, p);
				}

			}

			showInftyTxt(canvas);
			break;
		}
		default:
			features.bgColor = Draw.fillBg(canvas, Color.BLACK);
		}

		return features;
	}

	@Override
	public void init(MainActivity activity) {
		myActivity = activity;
		// These three IDs match the cases of show's switch.
		TIDs = new int[] { 10004, 41400, 41500 };
	}


	@Override
	public String getTitle(String paramStr) {
		return "";
	}
}
