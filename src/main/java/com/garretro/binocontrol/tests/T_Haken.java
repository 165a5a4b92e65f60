/*
 * Draws four corner hooks around the center for test IDs 8037, 8237, 8437 and 8637, each a
 * horizontal and a vertical segment starting x away from center on both axes. In the light version
 * the background is black and each segment is red or green. Otherwise the segments stay black on
 * white, and every quadrant is overlaid with Draw.pattRect or Draw.pattRectInvert. The ID decides
 * which arm stops short of the center axis, which quadrants flip color, and whether the gray
 * center dot is drawn.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_Haken extends T_LEER {
	///////////////////////////////////////////////////////////////////////
	@Override
	public void init(MainActivity ma) {
		myActivity=ma;
		TIDs=new int[]{8237,8637,8037,8437};
	}
	@Override
	public String getTitle(String command) {
		String Title="Haken";
		return(Title);
	}
	///////////////////////////////////////////////////////////////////////
	@Override
	public T___Features show(Canvas cvs, String cmd) {
	// Features
		features.isStereo=true;
		//background
		boolean isLight=myActivity.myPolaphor.mySpc.isLight;
		int bgColor;
		if(isLight)bgColor=Color.BLACK;
		else  	   bgColor=Color.WHITE;
		features.bgColor=Draw.fillBg(cvs,bgColor);
	///////////////////////////////////////////////////////////////////////
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		int smaller = getSmallerSide(cvs);
		int Filter = myActivity.myPolaphor.mySpc.Filter;
		Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
		
		p.setStrokeWidth(smaller/40);
		int cutlineWeight=(int)(p.getStrokeWidth())/2+1;
		// With a smaller side of 1200, the stroke is 30, cutlineWeight 16 and x 416.
		int x = smaller/3 +cutlineWeight;
		int y = x;
		//Balken
		for(int vx=-1; vx<=1; vx+=2)
  		for(int vy=-1; vy<=1; vy+=2)
  		for(int split=0; split<=1; split++){
			int vs_= -1;
			// vs_ is +1 when Filter==2 differs from the ID-based side test (vx==1 for 8437 and
			// 8637, vy==1 for 8037 and 8237), and -1 otherwise.
			if ((Filter==2)^((currentID==8437 || currentID==8637)&&vx==1 || (currentID==8037 || currentID==8237)&&vy==1))
				vs_= 1;
			// end point of the line as fraction of the hook arm
			float splitA,splitB;
			// Split 1 draws the vertical arm and split 0 the horizontal one; a factor of 0.2 ends
			// the arm 0.2*x from the center axis instead of on it.
			if(split==1){
				splitA = 1;
				splitB = (currentID==8437 || currentID==8637)?0.2f:0;
			}else{
				splitA = (currentID==8037 || currentID==8237)?0.2f:0;
				splitB = 1;
			}
			if(isLight){
				int Mult=-1;
				if(!(currentID==8437 || currentID==8537|| currentID==8737|| currentID==8637))Mult=1;

				// Red when -vs_ equals vx*vy*Mult, green otherwise.
				p.setColor(-vs_ == vx*vy*Mult?Color.RED:Color.GREEN);
			}
			cvs.drawLine(center.x-vx*x, center.y-vy*x, center.x-splitA*(vx*x), center.y-splitB*(vy*x),p);
			
		if(isLight==false){
			// (vs_+1)/2 and (1-vs_)/2 are each 0 or 1, so vs_ picks whether the band's top or
			// bottom edge lies on the center row; the band reaches x+cutlineWeight from center
			// into the quadrant.
			if(currentID==8637 || currentID==8437)Draw.pattRect(cvs,new Rect(center.x-vx*(x+cutlineWeight),center.y-(vs_+1)/2*vy*(y+cutlineWeight),
				center.x              -vx*0,center.y-(1-vs_)/2*vy*(y+cutlineWeight)),Color.WHITE);
			else Draw.pattRectInvert(cvs,new Rect(center.x-vx*(x+cutlineWeight),center.y-(vs_+1)/2*vy*(y+cutlineWeight),
					center.x              -vx*0,center.y-(1-vs_)/2*vy*(y+cutlineWeight)),Color.WHITE);
		}
  		}
  		//Mittelpunkt
	if (!(currentID==8237 || currentID==8637)){
		p.setColor(Color.GRAY);
		// Skipped for 8237 and 8637; the radius is the larger canvas side divided by 30.
		cvs.drawCircle(center.x, center.y, (cvs.getWidth()>cvs.getHeight()?cvs.getWidth():cvs.getHeight())/30, p);
	}
		return(features);
	}
	///////////////////////////////////////////////////////////////////////
	
}
