/*
 * Holds the shared drawing settings for the printed form: spacing units, page size in PDF points,
 * the layout format switch, and a table of text paints. init prepares those paints once with a
 * colour, and drawPaint serves as the stroke paint for lines and boxes.
 */
package com.garretro.binocontrol.gdtprinter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.garretro.binocontrol.MainActivity;

class LP {

	/**
	 * Spacing units in PDF points used by the layout code; for example, B*1.8 gives an 18-point
	 * line step.
	 */
	final static int B = 10;
	final static int H = 13;

	final static int H_Ueberschrift = 18;

	public final static int PLAIN = 0;
	public final static int BOLD = 1;
	public final static int ITALIC = 2;
	
	public final static int Ueberschrift = 3;
	public final static int Ueberschrift2 = 4;
	
	final static int SIZE_Normal = 9;
	final static int SIZE_Ueberschrift = 12;

	final static int W = 27;
	
	static public int FormularBreite = 550;
	static public int FormularHoehe = 800;				
	
    static final int FORMAT_STANDARD = 0;
    static final int FORMAT_REDUCED = 1;
    static int FORMAT = FORMAT_STANDARD;
	
	//Index, Schriftart (plain,bold,italic), size
	static F fonts[] = {
				new F(PLAIN, Typeface.create("Arial", Typeface.NORMAL), SIZE_Normal),
				new F(BOLD, Typeface.create("Arial", Typeface.BOLD), SIZE_Normal),     
				new F(ITALIC, Typeface.create("Arial", Typeface.ITALIC), SIZE_Normal),
				new F(Ueberschrift, Typeface.create("Arial", Typeface.NORMAL), SIZE_Ueberschrift), 	
				new F(Ueberschrift2, Typeface.create("Arial", Typeface.NORMAL), SIZE_Normal)
	};

	static boolean bDoneOnce = false;
	
	/**
	 * Runs its body only on the first call and sets a dark grey colour plus size and typeface on
	 * each paint; later calls do nothing.
	 */
	static void init(MainActivity activity) {
		if (!bDoneOnce) {
			activity.getAssets();
						
			for (F o : fonts) {
				Paint paint = o.paint;
				paint.setTextSize(o.size);
				paint.setTypeface(o.typeface);
				paint.setColor(Color.DKGRAY);
			}
			
			drawPaint.setColor(Color.DKGRAY);
			drawPaint.setStyle(Paint.Style.STROKE);
		}

		bDoneOnce = true;
	}
			
	/**
	 * Copies fonts[0].paint during class initialization, after the array exists; init later turns
	 * it into a dark grey stroke paint.
	 */
	static Paint drawPaint = new Paint(fonts[0].paint);
	
	/**
	 * Pairs a style index with a typeface and size, and builds an anti-aliased TextPaint from
	 * them.
	 */
	static class F {
		Typeface typeface;		
		int size;
		Paint paint;
		int no;
		int color;
		
		F(int index, Typeface font, int aSize) {
			typeface = font;
			size = aSize;
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			no = index;
			paint.setTypeface(typeface);
			paint.setTextSize(size);
			return;
		}		
	}

	LP() {
		init();
	}
	
	void init() {
	}
	
	void loadCustomizedLP() {
	}
	
}
