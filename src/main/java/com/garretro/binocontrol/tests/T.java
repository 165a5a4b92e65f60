/*
 * Contract that each test screen implements. It covers building control views, drawing for a
 * parameter string onto a Canvas and returning T___Features, starting, stopping, interpreting
 * patterns and handling touches. getIDs lists the IDs an implementation handles, and getID gives
 * the current one.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garretro.binocontrol.MainActivity;

public interface T {
	
	ScrollView getControlView();
	LinearLayout getControlItem(String ctrlItemTag);
	T___Features show(Canvas canvas, String paramStr);
	T___Features show(String paramStr);
	String getStartCmd();
	
	boolean CanStart();  // darf der Test laufen
	boolean Start(int duration);  // Start des Testes mit Wiederholungseinstellung
	boolean interprete(String pattern);

	/**
	 * The touch codes are distinct bits (1, 2, 4, 8), so one onTouched value can carry several of
	 * them at once; 0 carries none.
	 */
	public static final int TOUCH_NEEDS_REFRESH = 2;
	public static final int TOUCH_CHANGED_RESULTS = (0x1);
	public static final int TOUCH_FINISHED_RESULTS = (0x1<<2);
	public static final int TOUCH_BREAKS_EXAMINATION = (0x1<<3);
	public static final int TOUCH_CHANGED_NOTHING = 0;

	int onTouched(Point pt);
	boolean Stop();  // Stop des Tests
	void init(MainActivity activity);  // Ctor
	
	int getID();  // returns der aktuellen ID
	int[] getIDs();  // returns der möglichen IDs
	
	/**
	 * The result states are also distinct bits: 1, 2 and 4.
	 */
	public static final int RESULT_NOT_CHECKED_YET = 1;
	public static final int RESULT_IDENTIFIED = 2;
	public static final int RESULT_NOT_IDENTIFIED = 4;

	/**
	 * Grey shades, with active the lightest and done the darkest.
	 */
	public static final int color_inactive = Color.rgb(200, 200, 200);
	public static final int color_active = Color.rgb(220, 220, 220);
	public static final int color_done = Color.rgb(180, 180, 180);
	
	Drawable getDrawable(String paramStr);

	int gdt();
}
