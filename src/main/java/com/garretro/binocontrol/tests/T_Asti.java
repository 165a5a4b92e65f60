/*
 * Draws a black ring, or two concentric rings, centered on a white canvas for test IDs 4505 and
 * 4605, and marks the result as a visus test.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Asti extends T_LEER {
	///////////////////////////////////////////////////////////////////////
	@Override
	public void init(MainActivity ma) {
		myActivity=ma;
		TIDs=new int[]{4505,4605};
	}
	
	@Override
	public String getTitle(String command) {
		String Title="Asti";
		return(Title);
	}
	///////////////////////////////////////////////////////////////////////
	public T___Features show(Canvas cvs, String cmd){
		Paint p = new Paint();
		int No=currentID;
		
		int Tpos = cmd.indexOf('@');
		// Null means the command has no '@' or fewer than two characters after it, so nothing is
		// drawn.
		if(Tpos==-1)				  return(null);
		if(cmd.length()<=(Tpos+2))return(null);
		
		features.isVisus=true;
		Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
		
		Draw.fillBg(cvs,Color.WHITE);
		///////////////////////////////////////////////////////////////////////
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth((Draw.getSmallerSide(cvs)/20)+1);
		// If Draw.getSmallerSide gives 1000, the ring has radius 100 and stroke 51.
		cvs.drawCircle(center.x, center.y, Draw.getSmallerSide(cvs)/10, p);
		
		// Only 4605 adds the thinner inner ring, with a radius of one thirtieth of the smaller
		// side.
		if(No!=4505){
			p.setStrokeWidth((Draw.getSmallerSide(cvs)/40)+1);
			cvs.drawCircle(center.x, center.y, Draw.getSmallerSide(cvs)/30, p);
		}
			
		return(features);
	}
	///////////////////////////////////////////////////////////////////////
}
