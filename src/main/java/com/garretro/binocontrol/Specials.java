/*
 * Renders the current test screen onto an Android Canvas. draw() resets per-frame flags and calls
 * show(), which searches the activity's test objects for one whose ID list contains the requested
 * ID. When it finds one, it stops a different test that is still shown, starts and draws the
 * match, and copies the returned feature flags (stereo, red-green background, background colour,
 * inner standard) into this object's fields. When no test claims the ID, a bitmap resource listed
 * in Defs.allSpecials is stretched over the canvas instead. Any recorded touch trail is then
 * overlaid in red, and drawContrast separately paints the current contrast value.
 */
package com.garretro.binocontrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garretro.binocontrol.tests.T___Features;

import java.util.Iterator;

public class Specials {

	public static final int NoFilter = 0; 
	public static final int RgFilter = 1;
	public static final int RlFilter = 2;
	public static final int RL_STATE_SHOW_BOTH_R = 0;
	public static final int RL_STATE_SHOW_BOTH_L = 1;
	public static final int RL_STATE_SHOW_ONLY_L = 2;
	public static final int RL_STATE_SHOW_ONLY_R = 3;
	public static final int FB_STATE_SHOW_BOTH_FRONT = 4;
	public static final int FB_STATE_SHOW_BOTH_BACK = 5;
	public static final int FB_STATE_SHOW_ONLY_FRONT = 6;
	public static final int FB_STATE_SHOW_ONLY_BACK = 7;

	public static int lastShownSpecial;
	Canvas gC;
	Point myScreen; // size of screen
	public Standards innerStd;

	Point center = null;
	int bg = Color.WHITE;
	boolean rgBG = false;
	boolean isStereo = false;
	public boolean isLight = true;
	
	boolean isDeep = false;
	boolean isVisus  = false;
	boolean testUsesAlwaysRedGreen = false;
	int myRaster = 0;
	public int rasterWidth = 3;
	public int milVis = 0;

    public int stereoState =  RL_STATE_SHOW_BOTH_R; 
	public int Filter = NoFilter; 
	public int depthState = 0;

	VAS myVAS;
	T___Features features;
	Paint p = new Paint();
	public String Description;

	public Specials(VAS myVAS) {
		super();
		this.myVAS = myVAS;
	}

	Specials(VAS myVAS, Point myScreen, boolean is_screen_background_light) {
		super();
		this.myVAS = myVAS;
		this.isLight = is_screen_background_light;
		this.myScreen = new Point(myScreen.x, myScreen.y);
		myVAS.myActivity.myScreen = new Point(myScreen.x, myScreen.y);
		// Raster grows with the smaller screen side, e.g. 1080x1920 gives 1080/150 + 5 = 12.
		myRaster = (myScreen.x < myScreen.y ? myScreen.x : myScreen.y) / 150 + 5;
	}

	boolean showDrawable(Canvas graphicsCanvas, int currentTestID) {
		int myRid = 0;
		Bitmap mBPage = null;
		this.p = new Paint();

		int currentTestIdx = Defs.getTestIdx(currentTestID);
		if (currentTestIdx == -1)
			return false;

		// Column 1 of the specials row holds the drawable resource ID, and zero means the entry
		// has no image.
		if ((myRid = Defs.allSpecials[currentTestIdx][1]) == 0)
			return false;

		mBPage = BitmapFactory.decodeResource(myVAS.myActivity.getResources(),
				myRid);
		if (mBPage == null)
			return false;
		Rect src = new Rect(0, 0, mBPage.getWidth(), mBPage.getHeight());
		// The destination is the whole canvas, so the bitmap is stretched without keeping its
		// aspect ratio.
		Rect dst = new Rect(0, 0, graphicsCanvas.getWidth(),
				graphicsCanvas.getHeight());
		graphicsCanvas.drawBitmap(mBPage, src, dst, this.p);
		return true;
	}

	boolean show(Canvas graphicsCanvas, int currentTestID) {
		for (int i = 0; i < myVAS.myActivity.myT.length; i++) {
			int mIDs[] = myVAS.myActivity.myT[i].getIDs();
			for (int j = 0; j < mIDs.length; j++) {
				if (mIDs[j] == currentTestID) { // early out
					// A test already shown under the same ID is not stopped before Start is called
					// on it again.
					if (myVAS.myActivity.shownT != null
							&& myVAS.myActivity.shownT.getID() != currentTestID)
						myVAS.myActivity.shownT.Stop();
					myVAS.myActivity.myT[i].Start(currentTestID);
					// vRL becomes -1 only when the filter read through myVAS.mySpc is RlFilter,
					// otherwise 1.
					myVAS.myActivity.myT[i].vRL = myVAS.mySpc.Filter==RlFilter?-1:1;
					this.features = myVAS.myActivity.myT[i].show(
							graphicsCanvas, myVAS.myActivity.sequences.lastTest);
					myVAS.myActivity.myT[i].lastShown =
							new String(myVAS.myActivity.sequences.lastTest);
					
				// With null features the flags keep the values draw() reset, shownT is not
				// updated, and show still returns true.
				if( this.features != null){
					
					isStereo = this.features.isStereo;
					rgBG = this.features.rgBG;
					testUsesAlwaysRedGreen=this.features.testUsesAlwaysRedGreen;
					isVisus = this.features.isVisus;
					isDeep = this.features.isDeep;
					bg = this.features.bgColor;
					innerStd = this.features.innerStd;
					// A null extraInfo leaves the earlier value in myVAS untouched.
					if(this.features.extraInfo != null)
						myVAS.extraInfo = this.features.extraInfo;
					myVAS.myActivity.shownT = myVAS.myActivity.myT[i];
					}
					
					return true;
				}
			}
		}
		// This is the fallback when no test matches; its result is ignored, so show returns false
		// even if a bitmap was drawn.
		showDrawable(graphicsCanvas, currentTestID);
		return false;
	}


	void drawContrast(Canvas graphicsCanvas) {
		if( myVAS.milliContrast == VAS.milliContrast_OFF)
			return;
		Paint mPaint = new Paint();
		mPaint.setColor(myVAS.myActivity.getResources().getColor(
				android.R.color.holo_blue_light));
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint.setStrokeWidth(myVAS.screen[0] / 400 + 1);
		
		int r = myVAS.screen[1] / 8;
		int sideLength = 2 * myVAS.screen[0] / 3;
		mPaint.setTextSize(Common.getRefDimVal());
		// With screen width 1200 and a myFunction length of 14: sideLength = 800, and 600 - 400 +
		// 800/14*7/2 = 200 + 57*7/2 = 399. The integer divisions apply left to right.
		Point p =
				new Point(myVAS.screen[0] / 2 - sideLength / 2
						+ sideLength / myVAS.myDefs.myFunction.length * 7 / 2,
						(r - 4) / 2 + 4);
		int r2 = r / 3;
		RectF arc = new RectF(p.x - r2, p.y - r2, p.x + r2, p.y + r2);
		// The left half is drawn as an outlined wedge and the right half as a filled arc, giving a
		// half-filled circle.
		graphicsCanvas.drawArc(arc, 90, 180, true, mPaint);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		graphicsCanvas.drawArc(arc, 270, 180, false, mPaint);
		Rect bounds = new Rect();
		// The height of a sample percentage string is used to place the label three text heights
		// below the circle centre.
		mPaint.getTextBounds("0.00%", 0, 5, bounds);
		mPaint.setTextAlign(Align.CENTER);
		// milliContrast is in thousandths of a percent, e.g. 12500 gives "12", and q = 500 gives
		// "500" and then "5", so the label reads "12.5 %".
		String str = "" + String.format("%d", myVAS.milliContrast/1000);
		int q = myVAS.milliContrast%1000;
		if(q!=0) {
			// strip trailing zeros of the fractional part
			str += "."+ String.format("%03d", q).replaceAll("0+$", "");
		}
		graphicsCanvas.drawText(str+" %", p.x, p.y
				+ bounds.height() * 3, mPaint);
	}
	
	/**
	 * Stores the whole string in Description and returns the tail starting at '@' with the '@'
	 * included, or null when there is no '@'.
	 */
	String cT2stand(String sTest){
		Description = sTest;
		String std = new String();
		if( Description.indexOf('@')== -1 )
			return null;
		else 
			std = Description.substring(Description.indexOf('@'), Description.length());
		return std;
	}

	public int getSmallerSide() {
		return	(myScreen.x < myScreen.y) ? myScreen.x : myScreen.y;
	}
	
	boolean draw(int currentTestID, Canvas mCanvas, int specialFilter, String extraInfo) {
		
		// Unlike cT2stand, the '@' is dropped here; extraInfo must be non-null.
		int z = extraInfo.indexOf('@');
		if( -1 != z)
			Description = extraInfo.substring(z+1,extraInfo.length());
		else
			Description = "";
		Filter = specialFilter;
		return draw(currentTestID, mCanvas);
	}
	boolean draw(int currentTestID, Canvas mCanvas, int specialFilter) {
		Filter = specialFilter;
		return draw(currentTestID, mCanvas);
	}
	
	boolean draw(int currentTestID, Canvas mCanvas) {
		testUsesAlwaysRedGreen = false;
		isStereo = false;
		this.p = new Paint();
		center = new Point(myScreen.x / 2, myScreen.y / 2);

		show(mCanvas, currentTestID);			

		// At least two points are needed to draw one segment.
		if ((myVAS.touchRecorder != null) && (myVAS.touchRecorder.size() > 1)) {
			Iterator<Point> mIt = myVAS.touchRecorder.iterator();
			Point last = null;
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			p.setColor(Color.RED);

			// touch points are stored in percent of the screen size
			while (mIt.hasNext()) {
				Point act = mIt.next();
				if (last != null)
					mCanvas.drawLine(last.x * center.x * 2 / 100, last.y
							* center.y * 2 / 100, act.x * center.x * 2 / 100,
							act.y * center.y * 2 / 100, p);
				last = act;
			}

		}
		// The field is static, so it is shared by all instances; it is set and true is returned
		// even when nothing matched the ID.
		lastShownSpecial =currentTestID;
		return true;
	}
}
