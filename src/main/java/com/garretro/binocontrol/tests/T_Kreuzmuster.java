/*
 * Draws a white disc in the middle of the canvas with a grid of five vertical and five horizontal
 * black lines across it. For id 4104 a black rectangle, inset by one pixel, is drawn first, so the
 * disc sits on black; any other id keeps the white background.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Kreuzmuster extends T_LEER {
	@Override
	public	T___Features show(Canvas c, String cmd){
        
        int color = 0xFFFFFFFF;
        
        Draw.fillBg(c, color);
        
 		p = new Paint();
        
        Point center = new Point(c.getWidth() / 2, c.getHeight() / 2);
        
        if (currentID == 4104){
        	p.setColor(0xFF000000);
        	p.setStyle(Paint.Style.FILL);
        	p.setAlpha(255);
        	c.drawRect(1,1,c.getWidth()-2,c.getHeight()-2,p);
        }
        
        /** Kreis **/
        p.setColor(0xFFFFFFFF);
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        // A smaller side of 1000 gives a radius of 400.
        int radius = (int) (getSmallerSide(c) / 2.5);
        c.drawCircle(center.x, center.y, radius, p);
        
        /** Kreuzmuster **/
        p.setColor(0xFF000000);
        p.setStyle(Paint.Style.STROKE);
        // With radius 400 the line spacing is 40 and the stroke width is 40 / 5 + 1 = 9.
        int strichentfernung = radius / 10;
        p.setStrokeWidth((strichentfernung/5)+1);
        // v = 0 draws vertical lines at offsets -2 to 2 spacings and v = 1 draws horizontal ones;
        // each line runs 8 spacings each way, so it ends at 0.8 of the radius, inside the disc.
        for(int v = 0; v < 2; v++)
        	for(int i = 0; i < 5; i++) {
		        c.drawLine(center.x - (v == 1 ? 8 : (i-2))*strichentfernung, center.y - (v == 0 ? 8 : (i-2))*strichentfernung,
		        		center.x - (v == 1 ? -8 : (i-2))*strichentfernung, center.y - (v == 0 ? -8 : (i-2))*strichentfernung, p);
        	}
        
        return features; 
	}
	
	@Override
	public	void init(MainActivity MA) {
        myActivity = MA;
		TIDs = new int[]{4004, 4104};
	}
	
	@Override
  	public String getTitle(String cmd){
		String txt = "Kreuzmuster";		
		return txt;
	}
}
