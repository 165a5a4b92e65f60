/*
 * Draws a vertical white band on black for test ID 4504, with a narrower black band inside it that
 * leaves two white stripes either side of the center.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Duane extends T_LEER {
	
	@Override
	public void init(MainActivity ma){
		myActivity=ma;
		TIDs=new int[]{4504};
	}
	@Override
	public String getTitle(String command) {
		String Title="Duane";
		return(Title);
	}
		///////////////////////////////////////////////////////////////////////
	// Show Interface
		public T___Features show(Canvas cvs, String cmd){
			p = new Paint();
			Draw.fillBg(cvs,Color.BLACK);
			Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
			int EH=getSmallerSide(cvs)/10;
			
			p.setColor(Color.WHITE);
			cvs.drawRect(center.x-EH-1, 1, center.x+EH+1, cvs.getHeight()-2,p);
			p.setColor(Color.BLACK);
			// With a smaller side of 1000, EH is 100, so the white band spans center ±101 and the
			// black band center ±26.
			cvs.drawRect(center.x-EH/4-1, 1, center.x+EH/4+1, cvs.getHeight()-2,p);
			
			return(features);
		}

}
