/*
 * Paints the left half red and the right half green for test ID 2436 and draws a pair of black
 * rings in each quadrant. It then lays a Draw.pattRect over each quadrant in that side's color.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_Cowen extends T_LEER {
	///////////////////////////////////////////////////////////////////////
	@Override
	public void init(MainActivity ma) {
		myActivity=ma;
		TIDs=new int[]{2436};
	}
	@Override
	public String getTitle(String command) {
		String Title="Cowen";
		return(Title);
	}
	///////////////////////////////////////////////////////////////////////
	@Override
	public T___Features show(Canvas cvs, String cmd) {
	//Features
		Draw.fillBg(cvs,Color.WHITE);
		features.rgBG=true;
	///////////////////////////////////////////////////////////////////////
		p = new Paint();
		Point myScreen = new Point(cvs.getWidth(),cvs.getHeight());
		Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
	//Background
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.RED);
		cvs.drawRect(1,1, (myScreen.x-2)/2,myScreen.y-2, p);
		p.setColor(Color.GREEN);
		cvs.drawRect((myScreen.x-2)/2,1, myScreen.x-2,myScreen.y-2, p);
	    
	    //Kreise
		int EH;
		if(myScreen.x < myScreen.y)EH=myScreen.x; else EH=myScreen.y;
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.BLACK);
		for(int vx=-1; vx<=1; vx+=2){
		for(int vy=-1; vy<=1; vy+=2){
			for(int q=0; q<2; q++){
				p.setStrokeWidth(EH/40*(q+1));
				// With a smaller side of 600, each pair sits 150 pixels from center in x and y,
				// with radii 40 and 80 and strokes 15 and 30.
				cvs.drawCircle(center.x+ vx*EH/4, center.y+ vy*EH/4, EH/15*(q+1), p);
			}
		}
		}
		
		//Balken
		for(int vx=-1; vx<=1; vx+=2)
		for(int vy=-1; vy<=1; vy+=2){
			// For Filter other than 2, the left rectangle runs from x 0 to half width and the
			// right one from half to full width, and Filter 2 swaps which edge is passed first;
			// (vy+1)/2 is 0 or 1, so y1 is the top or bottom edge and y2 the middle.
			int x1=(int) ((1 +(myActivity.myPolaphor.mySpc.Filter==2?0:2)+vx)/4.0f*myScreen.x);
			int y1=(vy+1)/2*myScreen.y; 
			int x2=(int) ((1 +(myActivity.myPolaphor.mySpc.Filter==2?2:0)+vx)/4.0f*myScreen.x);
			int y2=(int) (0.5f*myScreen.y);
			Draw.pattRect(cvs, new Rect(x2,y1, x1,y2), vx==-1?Color.RED:Color.GREEN);
		}
		features.isStereo=true;
		return(features);
	}
}
