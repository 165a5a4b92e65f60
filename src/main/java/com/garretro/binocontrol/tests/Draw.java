/*
 * Static drawing helpers that tests use to paint onto an Android Canvas. They draw corner letters,
 * polar lines, solid and hatched rhombi and rectangles, check and cross marks, background fills,
 * equilateral triangles and a contrast indicator. Most sizes are derived from the canvas's smaller
 * side, so a drawing scales with the screen. LinePolar and TriangleEquilateral use the Paint
 * passed in; the other helpers build their own. The hatch helpers start their lines at an offset
 * taken modulo the hatch spacing, based on the shape's position.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garretro.binocontrol.Common;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.VAS;
import com.garretro.binocontrol.gui.DiaDocuUntersuchungen;

/*
 * Zeichenelemente für Tests
 */
public final class Draw {

	public Draw(MainActivity activity, int orientation) {
	}

	/**
	 * Draws "R" centred at 90% of the width, with its baseline at 90% of the height, as set by the
	 * margin fields. The text size is the smaller side divided by rltextdiv, plus one; for
	 * example, a 600 px side gives 101.
	 */
	static void R(Canvas canvas) {
		Paint paint = new Paint();
		int x = canvas.getWidth();
		int y = canvas.getHeight();
		paint.setStrokeWidth(rlstrokewidth);
		int smaller_side = (x < y) ? x : y;
		float tsize = smaller_side / rltextdiv + 1;
		paint.setTextSize(tsize);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextAlign(Align.CENTER);

		canvas.drawText("R", x * (1 - margin_horizontal), y * (1 - margin_vertical), paint);
	}

	/**
	 * Same as R, but the letter is centred at 10% of the width.
	 */
	static void L(Canvas canvas) {
		Paint paint = new Paint();
		int x = canvas.getWidth();
		int y = canvas.getHeight();
		paint.setStrokeWidth(rlstrokewidth);
		int smaller_side = (x < y) ? x : y;
		float tsize = smaller_side / rltextdiv + 1;
		paint.setTextSize(tsize);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextAlign(Align.CENTER);

		canvas.drawText("L", x * margin_horizontal, y * (1 - margin_vertical), paint);
	}

	/**
	 * Takes the angle in degrees. Because y is subtracted and canvas y grows downward, angles turn
	 * counterclockwise on screen, so 90 points straight up. The method always returns true.
	 */
	static boolean LinePolar(Canvas canvas, float x, float y, int angle, float length, Paint p) {
		double radangle = (Math.PI * angle) / 180;

		float xend = (float) (x + Math.cos(radangle) * length);
		float yend = (float) (y - Math.sin(radangle) * length);

		canvas.drawLine(x, y, xend, yend, p);

		return true;
	}

	/**
	 * Fills a diamond by drawing 45° segments, each one shifted by (i, i) from the central
	 * diagonal.
	 */
	static void Rhombus(Canvas canvas, Point origin, int diag, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		for (int i = -diag / 2; i < diag / 2; i++)
			canvas.drawLine(origin.x - (diag / 2) + i, origin.y + (diag / 2) + i, origin.x + (diag / 2) + i,
					origin.y - (diag / 2) + i, paint);
	}

	static int getSmallerSide(Canvas canvas) {
		return (canvas.getWidth() < canvas.getHeight()) ? canvas.getWidth() : canvas.getHeight();
	}

	/**
	 * A hatched version of Rhombus. A negative diag flips the shape vertically through raster =
	 * −1, and diag is then made positive. The caller's origin Point is shifted in place.
	 */
	static void RastRhombus(Canvas canvas, Point origin, int diag, int color) {
		int raster;
		int distl = 1; // Strichstaerke
		if (diag < 0) {
			raster = -1;

		} else {
			raster = 1;
		}
		diag = diag * raster; // Betrag von Diag bestimmen
		Paint paint = new Paint();

		// For example, a 600 px smaller side gives a hatch spacing of 9 and a stroke width of 1 +
		// 2 = 3.
		int hatch_spacing = getSmallerSide(canvas) / 150 + 5;
		paint.setStrokeWidth(distl + getSmallerSide(canvas) / 300);
		paint.setColor(color);
		paint.setAlpha(255);
		origin.x -= (diag / 2);
		origin.y -= (raster * diag / 2);
		int i = 0;
		// Advances i to the first value where (i − x − y·raster) is divisible by the spacing, so
		// hatch lines fall on the same diagonal grid whatever the origin. This takes at most
		// spacing − 1 steps, and it still works with a negative remainder because only zero is
		// tested.
		while ((i - origin.x - origin.y * raster) % hatch_spacing != 0)
			i++;
		while (i < diag) {
			canvas.drawLine(origin.x - (diag / 2) + i, origin.y + raster * ((diag / 2) + i), origin.x + (diag / 2) + i,
					origin.y - raster * ((diag / 2) - i), paint);
			i += hatch_spacing;
		}
	}

	// Haken
	static void io(Canvas canvas, Point origin) {
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		// Size of the mark in integer steps; for example, 600 gives 600/8 = 75, then 75·3/4 = 56.
		// The stroke is 600/100 + 1 = 7.
		int diag = getSmallerSide(canvas) / 8 * 3 / 4;
		int distl = getSmallerSide(canvas) / 100 + 1; // Strichstaerke
		paint.setStrokeWidth(distl);
		paint.setColor(Color.GREEN);
		canvas.drawLine(origin.x - 6 * diag / 15, origin.y - 5 * diag / 15, origin.x - 4 * diag / 15,
				origin.y + diag / 3, paint);
		canvas.drawLine(origin.x + (diag), origin.y - (diag / 2), origin.x - (diag / 3), origin.y + (diag / 3), paint);

	}

	// Kreuz
	static void x(Canvas canvas, Point origin) {
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);

		int diag = getSmallerSide(canvas) / 8 * 3 / 4;
		int distl = getSmallerSide(canvas) / 100 + 1; // Strichstaerke
		paint.setStrokeWidth(distl);
		paint.setColor(Color.RED);
		// The two lines run corner to corner across a square of side 2·diag, centred on origin.
		canvas.drawLine(origin.x - (diag), origin.y - (diag), origin.x + (diag), origin.y + (diag), paint);
		canvas.drawLine(origin.x - (diag), origin.y + (diag), origin.x + (diag), origin.y - (diag), paint);
	}

	public static void pattRect(Canvas canvas, Rect r, int color)
	{
		int diag;
		int distl = 1; // Strichstaerke
		int x = canvas.getWidth();
		int y = canvas.getHeight();
		int smaller_side = (x < y) ? x : y;
		int hatch_spacing = smaller_side / 150 + 5;
		Paint paint = new Paint();
		paint.setStrokeWidth(distl + getSmallerSide(canvas) / 300);

		paint.setColor(color);
		paint.setAlpha(255);
		// top und bottom tauschen
		int top = r.top;
		// r.top and r.bottom are swapped for the drawing and swapped back at the end, so the
		// caller's Rect holds its original values once the method returns.
		r.top = r.bottom;
		r.bottom = top;

		int wide = r.right - r.left;
		int high = r.bottom - r.top;
		// The path along two edges is |wide| + |high| long, so i covers every line position across
		// the rectangle.
		diag = Math.abs(wide) + Math.abs(high);
		int sx = (int) Math.signum(wide);
		int sy = (int) Math.signum(high);
		// Sets the phase of the hatch from the left edge, or from the negated right edge when
		// right < left.
		int start = (r.left < r.right) ? r.left : -r.right;
		int offs = start % hatch_spacing;
		// Each i draws a segment whose two ends are both i px from the corner at (r.left, r.top).
		// One end moves along the r.top row and then down the r.right column. The other moves
		// along the r.left column and then along the r.bottom row. sx and sy give the directions,
		// so every segment is a 45° chord.
		for (int i = offs; i < diag; i += hatch_spacing)
			canvas.drawLine((i < Math.abs(wide)) ? (r.left+ sx * i) : r.right, (i < Math.abs(wide)) ? r.top : (r.top + (i-sx*wide)*sy),
					(i < Math.abs(high)) ? (r.left) : ((r.left + (i - sy * high) * sx)), (i < Math.abs(high)) ? (r.top + sy * i) : (r.bottom), paint);

		// zurueck tauschen
		top = r.top;
		r.top = r.bottom;
		r.bottom = top;

	}
	
	// mit vertauschtem top und bottom zeichnen
	static void pattRectInvert(Canvas canvas, Rect r, int color)
	{
		int top = r.top;
		// This swap cancels pattRect's own swap, so the hatch slants the other way. The rectangle
		// is swapped back afterwards.
		r.top = r.bottom;
		r.bottom = top;
		
		pattRect(canvas, r, color);
		//zurueck tauschen
		top = r.top;
		r.top = r.bottom;
		r.bottom = top;
		
	}

	public static int fillBg(Canvas canvas, int color) {
		Paint paint = new Paint();

		paint.setStyle(Style.FILL);
		paint.setColor(color);
		paint.setAlpha(255);
		// Fills columns 0 to width−1 and rows 1 to height−2. It returns the colour so that callers
		// can store it as the background in one step.
		canvas.drawRect(0, 1, canvas.getWidth() - 1, canvas.getHeight() - 2, paint);

		return color;
	}

	static int oBg(Canvas canvas, int ocolor, int bcolor, int r) {

		fillBg(canvas, bcolor);
		Paint paint = new Paint();

		paint.setStyle(Style.FILL);
		paint.setColor(ocolor);
		paint.setAlpha(255);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, r, paint);

		// Returns the background colour, not the circle colour, for the caller to record.
		return bcolor;
	}

	static void TriangleEquilateral(Canvas canvas, Point p, double angle, int r, Paint paint) {
		// 0.5235987… is π/6, and sin(π/6) = 0.5, so the vertices lie r/4 from p; for example, r =
		// 40 gives 10. The other two vertices lie 2π/3 and 4π/3 radians further on.
		double radius = Math.sin(0.5235987912027583) * r / 2; // Fuer gleichseitiges Dreieck
		double angle0 = angle;
		double angle120 = angle + 2.0943951648110333;
		double angle240 = angle + 4.1887903296220665;
		if (paint.getStyle() == Style.STROKE) {
			canvas.drawLine(p.x + (int) (radius * Math.cos(angle0)), p.y + (int) (radius * Math.sin(angle0)),
					p.x + (int) (radius * Math.cos(angle120)), p.y + (int) (radius * Math.sin(angle120)), paint);
			canvas.drawLine(p.x + (int) (radius * Math.cos(angle120)), p.y + (int) (radius * Math.sin(angle120)),
					p.x + (int) (radius * Math.cos(angle240)), p.y + (int) (radius * Math.sin(angle240)), paint);
			canvas.drawLine(p.x + (int) (radius * Math.cos(angle240)), p.y + (int) (radius * Math.sin(angle240)),
					p.x + (int) (radius * Math.cos(angle0)), p.y + (int) (radius * Math.sin(angle0)), paint);
		} else {
			Paint P1 = new Paint(paint);
			P1.setStyle(Style.STROKE);
			P1.setStrokeWidth(1);
			// Fills the triangle by stroking nested outlines, with r counting down to 1 and a 1 px
			// stroke. Because P1 is STROKE, the recursion goes only one level deep.
			for (; r > 0; r--) {
				TriangleEquilateral(canvas, p, angle, r, P1);
			}
		}
	}

	static void DrawContrast(Canvas canvas, VAS t) {

		if (t.milliContrast == VAS.milliContrast_OFF)
			return;
		Paint paint = new Paint();
		paint.setColor(t.myActivity.getResources().getColor(android.R.color.holo_blue_light));
		paint.setStrokeWidth(3);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(canvas.getWidth() / 400 + 1);
		int d = canvas.getHeight() / 8;
		int dx = canvas.getWidth() * 2 / 3;
		// Places the indicator near the top of the canvas, with d being one eighth of the height.
		Point center = new Point(canvas.getWidth() / 2 - dx / 2 + dx / 7 * 3 / 2, (d - 4) / 2 + 4);
		paint.setTextSize(Common.getRefDimVal());
		int r = d / 3;
		// Strokes the left half-disc with its centre lines, then fills the right half, giving a
		// half-filled circle.
		canvas.drawArc(new RectF(center.x - r, center.y - r, center.x + r, center.y + r), 90, 180, true, paint);
		paint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawArc(new RectF(center.x - r, center.y - r, center.x + r, center.y + r), 270, 180, false, paint);
		Rect r0 = new Rect();
		// The bounds of the sample "0.00%" set the label's offset, which is three text heights
		// below the circle's centre.
		paint.getTextBounds("0.00%", 0, 5, r0);
		paint.setTextAlign(Align.CENTER);
		// milliContrast is split into whole and thousandth parts, and trailing zeros are removed:
		// 12500 gives "12.5 %", 2050 gives "2.05 %", and 3000 gives "3 %".
		String s = "" + String.format("%d", t.milliContrast / 1000);
		int remain = t.milliContrast % 1000;
		if (remain != 0) {
			s += "." + String.format("%03d", remain).replaceAll("0+$", "");
		}

		s += " %";
		canvas.drawText(s, center.x, center.y + r0.height() * 3, paint);

	}


	static void PatData(Canvas canvas, Point p, DiaDocuUntersuchungen T) {
	}

	public final static double O_RADIUS_RATIO = 0.4;

	/**
	 * Fractions of the canvas width and height used by R and L to place their letters.
	 */
	private static float margin_horizontal = 0.1f;
	private static float margin_vertical = 0.1f;

	private static float rlstrokewidth = 2.0f;
	private static float rltextdiv = 6.0f;
}
