/*
 * Static helpers shared across the app: a text size and display metrics read through a
 * MainActivity, digit and version-number parsing, view id generation, a thin divider view and a
 * sleep. Constructing Common stores the activity in a static field, and that must happen before
 * getRefDimVal or getDisplayDimensions is called.
 */
package com.garretro.binocontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import java.util.concurrent.atomic.AtomicInteger;

public class Common {
    public static int height;
    public static int width;
	public static float textsizeHeader1;
	public static float textsizeHeader2;
	public static float textsizeNormaltext;
	public static float textSizeLarge;

    public static MainActivity myActivity;
 
    Common(MainActivity ma){
        myActivity = ma;
    }
    
    /**
     * The pixel text size from resources; it needs the static activity set by the constructor.
     */
    public static float getRefDimVal() {
    	return myActivity.getResources().getDimension(R.dimen.text_size);
    }
    
    //get the device display dimensions and return a point
    public Point getDisplayDimensions() {
        // get the dimensions of the screen
        // create an instance of the display metrics
        DisplayMetrics metrics = new DisplayMetrics();
        // get the default display object
        Display display = myActivity.getWindowManager().getDefaultDisplay();
        // save the current dm values to the disp. metrics
        display.getMetrics(metrics);
        // Width in pixels of the display
        int displayWidth = metrics.widthPixels;
        //Height in pixels of the display
        int displayHeight = metrics.heightPixels;
        //save width and height to a Point object
        Point size = new Point(displayWidth, displayHeight);
        return size;
    }	
	/**
	 * Returns the decimal digit at position digit, counting from 0 for the units, of the absolute
	 * value: getDigit(1234, 1) uses e_blk 100 and e_tst 10, so 1234 % 100 = 34 and 34 / 10 = 3.
	 */
	public static int getDigit (int val, int digit) {
		int v = (val<0)?-val:val;
		int e_blk=10,e_tst=1,e;
		for (e=0;e<digit;e++) e_blk = e_blk*10;
		e_tst = e_blk/10;
		v = v%e_blk;
		v = v/e_tst;
		return v;
	}
	/**
	 * Parses leading decimal digits only, stopping at the first NUL or other non-digit, with no
	 * sign handling: "12.5" gives 12, and both "" and "-3" give 0.
	 */
	public static int atoi(String number) {
		int result = 0;
		int digit;
		char val;
		for (int i=0;i<number.length();i++)
		{
	    	val = number.charAt(i);
	    	if (val == 0) break;
			if ((val>='0') && (val<='9')){
				digit = val-'0';
				result = result * 10;
				result = result + digit;
			} else
	    		break;
		}
		return result;
	}


	int getMainVersion(String strVers) {
		return atoi(strVers);		
	}
	
	/**
	 * Returns the number after the first '.' or ',', so "3.14b" gives 14; no separator, or nothing
	 * numeric after it, gives 0.
	 */
	int getSubVersion(String strVers) {
		int kStart = 0;		
		while (	(kStart < strVers.length()) && 
				(strVers.charAt(kStart) != '.') && 
				(strVers.charAt(kStart) != ',')) kStart++;
				
		return (kStart < strVers.length()) ? atoi(strVers.substring(kStart + 1)) : 0;
	}
	
	public static final int VersionHigher = 1;
	public static final int CheckVersionLower = -1;
	public static final int CheckVersionEqual = 0;
	
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Hands out ids from 1 to 0x00FFFFFF and wraps back to 1; if another thread moves the counter
	 * between get and compareAndSet, the loop retries, so one counter value is never handed to two
	 * callers.
	 */
	public static int generateViewId() {
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	        	return result;
	        }
	    }
	}

    /**
     * Appends a full-width, one-pixel-high dark grey bar to lvg.
     */
    public static void divider2(ViewGroup lvg, Context context) {
        View v3 = new View(context);
        v3.setLayoutParams(new TableRow.LayoutParams(
        		TableRow.LayoutParams.FILL_PARENT, 1));
        v3.setBackgroundColor(Color.rgb(51, 51, 51));
        lvg.addView(v3);    	
    }	
    
	/**
	 * Sleeps the calling thread; returns false if it is interrupted before the time has elapsed.
	 */
	public static boolean delay(int delay_ms) {
		try {
			Thread.sleep(delay_ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}		
	}

}
