/*
 * Draws a fixation pattern: a white disc centered on the canvas holding black dots. There is one
 * dot at the center, an inner ring of six dots and an outer ring of twelve. Id 7104 first fills
 * the canvas, inset by one pixel, with black; other ids leave it as it was.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

//Klasse für Fixierpunkts-Anzeigen
public class T_Point extends T_LEER {
	
	@Override
	public T___Features show(Canvas c, String cmd) {
		p  = new Paint();
		  
		Point center = new Point(c.getWidth() / 2, c.getHeight() / 2);
	
	
		if (currentID == 7104) {
		    p.setColor(0xFF000000);
			p.setStyle(Paint.Style.FILL);
			p.setAlpha(255);
			c.drawRect(1,1,c.getWidth()-2,c.getHeight()-2,p);
		}
	
	    /** Kreis **/
		p.setColor(0xFFFFFFFF);
	    p.setStyle(Paint.Style.FILL);
	    p.setAlpha(255);
	    // A smaller side of 1000 gives a disc radius of 400, a dot radius of 32, and ring radii of
	    // 100 and 200.
	    int radius = (int) (getSmallerSide(c) / 2.5);
	    c.drawCircle(center.x, center.y, radius, p);
	        
	    /** Punkte **/
	    p.setColor(0xFF000000);
	    p.setStyle(Paint.Style.FILL);
	    p.setAlpha(255);
	    
		int radiusPoint = (int) (radius*0.08);
		float RadiusPunteRingInnen = (float) (radius*0.25);
		float RadiusPunteRingAussen = (float) (radius*0.5);	
		 
		c.drawCircle(center.x, center.y, radiusPoint, p);	
		// The angles -90, -30, 30, 90, 150 and 210 give six dots; -90 is straight up because
		// canvas y grows downward.
		for (int phi=-90; phi < 270 ; phi += 60) {
			double bogen = (double) phi / 180 * Math.PI;
			c.drawCircle((float)(center.x+Math.cos(bogen)*RadiusPunteRingInnen), (float)(center.y+Math.sin(bogen)*RadiusPunteRingInnen), radiusPoint, p);
		}
		// The angles run from -45 to 285 in steps of 30, giving twelve dots offset from the inner
		// ring.
		for (int phi=-45; phi < 315 ; phi += 30) {
			double bogen = (double) phi / 180 * Math.PI;
			c.drawCircle((float)(center.x+Math.cos(bogen)*RadiusPunteRingAussen), (float)(center.y+Math.sin(bogen)*RadiusPunteRingAussen), radiusPoint, p);
		}
		
		return features;	  
	}
	

	@Override
	public	void init(MainActivity MA) {
		TIDs = new int[]{7004, 7104};
	}
	
	@Override
	public	String getTitle(String cmd){
		String txt = "RES:" + "Points";		
		return txt;
	}	
}
