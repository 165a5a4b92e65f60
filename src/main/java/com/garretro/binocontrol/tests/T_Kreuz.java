/*
 * Draws a stereo cross of four bars around the screen center, two above and below it and two left
 * and right of it. Bar thickness and length come from the smaller screen side. In the light
 * version the bars are red and green on black, with the colors swapped when the filter is 2.
 * Otherwise they are black on white with a white pattern drawn over each bar.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

//Klasse für Kreuz Test

public class T_Kreuz extends T_LEER {
	
	@Override
	public	void init(MainActivity MA) {
		myActivity = MA;
		TIDs       = new int[]{5037, 5237, 5337, 5137};
	}
	
	@Override
	public	T___Features show(Canvas c, String cmd){
		
		
		Paint p  = new Paint();
		// With filter 2, vRL is -1, which swaps the red and green bars in the light version and
		// flips the sign of each bar's thickness.
		int vRL = myActivity.myPolaphor.mySpc.Filter == 2 ?  -1 : 1;  //Links-Rechts-Vertauschung ?
		
		Point center = new Point(myActivity.myScreen.x / 2, myActivity.myScreen.y / 2);
       
        features.isStereo = true;
		boolean isLight = myActivity.myPolaphor.isVersionLight;
		
		features.bgColor = Draw.fillBg(c, (isLight ? 0xFF000000 : 0xFFFFFFFF) );
		
		// Kreuz für Polarisierend
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF000000);
		p.setAlpha(255);
		// With a smaller side of 1200, w is 40 and dist is 20 + 200 = 220, so each arm runs from
		// 20 to 220 pixels from the center.
		int w = myActivity.myPolaphor.mySpc.getSmallerSide()/30;
		// vz takes the values -1 and +1 only, drawing one pair of opposite arms on each pass.
		for (int vz = -1; vz < 2; vz+=2)	//vz = Vorzeichen
		{
			if (isLight) p.setColor(vRL==1 ? 0xFFFF0000 : 0xFF00FF00);
			int dist=w/2+ myActivity.myPolaphor.mySpc.getSmallerSide()/6;
			Rect r=new Rect(center.x - vz*vRL*w/2, 
						center.y -  vz * dist, 								
						center.x + vz * vRL*w/2,
						center.y - vz * w/2
						);			
				
			c.drawRect(r, p);
			// Outside the light version each black bar is overlaid with a white pattern.
			if (!isLight) Draw.pattRect(c, r, 0xFFFFFFFF);
					
			if (isLight) p.setColor(vRL==1 ? 0xFF00FF00 : 0xFFFF0000);
			r=new Rect(center.x - vz * dist, 
						center.y + vz * vRL*w/2, 		
						center.x - vz * w/2,
						center.y - vz * vRL*w/2 
			);
			c.drawRect(r, p);
			if (!isLight) Draw.pattRect(c, r, 0xFFFFFFFF);
		}			
		return features; 
	}
	
	@Override
	public	String getTitle(String cmd){
		String txt = "Kreuz-Test";	
		return txt;
	} 	 
}
