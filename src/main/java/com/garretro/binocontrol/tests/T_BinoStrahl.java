/*
 * Draws two opposed ray fans on a white canvas for test ID 4737, one above and one below center,
 * each with a row of digits beside it. One half is red and the other green, and vRL decides which
 * is which.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_BinoStrahl extends T_LEER {
	///////////////////////////////////////////////////////////////////////
	@Override
	public void init(MainActivity ma) {
		myActivity=ma;
		TIDs=new int[]{4737};
	}
	@Override
	public String getTitle(String command) {
		String Title="BinoStrahl";
		return(Title);
	}
	///////////////////////////////////////////////////////////////////////
		public T___Features show(Canvas cvs, String cmd){
		///////////////////////////////////////////////////////////////////////
			Draw.fillBg(cvs,Color.WHITE);
			Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
			features.isStereo=true;
				
			// The integer division happens before the float conversion, so a smaller side of 804
			// gives 100.
			float EH = getSmallerSide(cvs)*1/8;
			///////////////////////////////////////////////////////////////////////
			//Binobalken
			p.setStrokeWidth((EH/20)+1);
			String strText = 
					"8 5 6     3 0 9";
			p.setColor(vRL==1? Color.RED:Color.GREEN);
			
			// Seven rays at 0 to 180 in steps of 30 start from a point EH above center, each 2*EH
			// long, plus a 3*EH/4 stroke at 270; the lower fan mirrors this from EH below center.
			for(int w=0; w<=180; w+=30)
				Draw.LinePolar(cvs, center.x, center.y-EH,w,   2*EH,p);
			Draw.LinePolar(cvs, center.x, center.y-EH,270, 3*EH/4,p);
			
			p.setColor(vRL==1? Color.GREEN:Color.RED);
			for(int w=180; w<=360; w+=30)
				Draw.LinePolar(cvs, center.x, center.y+EH,w,   2*EH,p);
			Draw.LinePolar(cvs, center.x, center.y+EH,90, 3*EH/4,p);
			//Text
			p.setStyle(Paint.Style.FILL);
			p.setTextSize(2*EH/3);
			p.setTextAlign(Paint.Align.CENTER);
			//Text zentrieren
			Rect r = new Rect();
			p.getTextBounds(strText, 0, 15, r);
			// With h as the text height, baselines at center.y - h/2 and center.y + 3h/2 place the
			// two lines symmetric about the center with a gap of h.
			int yKorr = r.height()/2;
			
			p.setColor(vRL==1? Color.RED:Color.GREEN);
			cvs.drawText(strText, center.x, center.y+yKorr-r.height(), p);
			p.setColor(vRL==1? Color.GREEN:Color.RED);
			cvs.drawText(strText, center.x, center.y+yKorr+r.height(), p);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			
			Draw.pattRect(cvs,new Rect(1,center.y,   1,1),Color.argb(100, 100, 100, 100));
			Draw.pattRect(cvs,new Rect(1,center.y,   0,cvs.getHeight()-1),Color.argb(100, 100, 100, 100));
			
		///////////////////////////////////////////////////////////////////////
			return(features);
		}
}
