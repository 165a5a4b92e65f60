/*
 * Draws rows of letters taken from the command text after '@' for test IDs 3037 and 3237: two rows
 * for 3037 and three for 3237, each row shrinking from left to right. In the light version the
 * background is black, and the first and last rows take opposite red and green colors chosen by
 * vRL. Otherwise the background is white, and Draw.pattRect bands are laid over every row except
 * the middle one of three.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_Balance extends T_LEER {
	
	@Override
	public void init(MainActivity ma){
		myActivity=ma;
		TIDs=new int[]{3037,3237};
	}
	
	@Override
	public int[] getIDs(){
		return (TIDs);
	}

	@Override
	public String getTitle(String command) {
		String Title="Balance";
		return(Title);
	}


	///////////////////////////////////////////////////////////////////////
	public T___Features show(Canvas cvs, String cmd){
		Paint p = new Paint();
		int No=currentID;
		
		int Tpos = cmd.indexOf('@');
		if(Tpos==-1)return(null);
		if(cmd.length()<=(Tpos+2))return(null);
		// Keeps the '@', so character 0 is '@' and the row letters start at index 1.
		String Description = new String(cmd.substring(Tpos));
		Point center=new Point(cvs.getWidth()/2,cvs.getHeight() /2);
		///////////////////////////////////////////////////////////////////////
		int Filter=myActivity.myPolaphor.mySpc.Filter;
		Point myScreen = new Point(cvs.getWidth(),cvs.getHeight());
		boolean isLight=myActivity.myPolaphor.isVersionLight;
		
		int bgColor;
		if(isLight)bgColor=  Color.BLACK;
		else	   bgColor=Color.WHITE;
		Draw.fillBg(cvs,bgColor);
		///////////////////////////////////////////////////////////////////////
		if(Description == "")return(features);
		
		//Zeichen in einer Linie
		int linechars;
		int chars=0;
		// Counts up to the first space within the first six characters; since index 0 is '@',
		// linechars becomes the letter count of the first group, e.g. "@ABC DEF" stops at 4,
		// giving 3.
		for(chars=0; chars<6 && chars<Description.length(); chars++){
			if((Description.charAt(chars)==' '))break;
		}
		linechars=chars-1;
		
		int stereofields=2;
		if(No==3237)stereofields=3;
		
		// Needs linechars+1 characters per row, e.g. 8 for two rows of three letters; shorter text
		// leaves just the background.
		if(Description.length()<((linechars+1)*stereofields))return(features);
		
		int DIV1=5;
		p.setColor(Color.BLACK);
		p.setTextAlign(Paint.Align.CENTER);
		int vs=(myScreen.x / (linechars+2));
		int vb2=(myScreen.y / DIV1);
		// The font is the smaller of the column width (screen width over linechars+2) and a fifth
		// of the height, divided by 1.1.
		int fontheight=(int)((vs<vb2?vs:vb2)/1.1);
		
		for(int stereoindex=0;stereoindex<stereofields;stereoindex++){
			int yoffset=(myScreen.y / 2 - (int)(vb2*stereofields / 2.0f));
			
			for(int q=0;q<linechars;q++){
				// Letter q is scaled by 1 - 0.5q/linechars; with three letters the factors are 1,
				// about 0.83 and about 0.67.
				int dynfontheight=(int)(fontheight*(1-(0.5*q/linechars)));
				p.setTextSize(dynfontheight);
				if(isLight){
					if(stereoindex==0) p.setColor(vRL==1? Color.RED:Color.GREEN);
					if(stereofields==stereoindex+1)p.setColor(vRL==1? Color.GREEN:Color.RED);
					if(stereofields==3 && stereoindex==1)p.setColor(Color.LTGRAY);
				}else{
					if(stereofields==3 && stereoindex==1)p.setColor(Color.DKGRAY);
					if(stereofields==3 && stereoindex==2)p.setColor(Color.BLACK);
				}
				
				// Row s starts at s*(linechars+1)+1, skipping the '@' and one separator per
				// earlier row, so with "@ABC DEF" row 1 starts at index 5.
				int index=stereoindex*linechars+stereoindex+1;
				cvs.drawText(String.format("%c",Description.charAt(index+q)),
						center.x+q*vs-linechars*vs/2+ vs/2,
						(int)(vb2*(stereoindex+0.7))+ yoffset+(dynfontheight-fontheight)/4, p);
			}
			// The band spans from vb2*s to vb2*(s+1) below yoffset; the XOR of "last row" with
			// Filter==2 chooses which of the two edges is passed as top.
			if(isLight==false)if(!(stereofields==3 && stereoindex==1))
				Draw.pattRect(cvs,new Rect(1,
					vb2*(stereoindex+1*(((stereoindex==(stereofields-1))^(Filter==2))?1:0)%2)+yoffset,
					myScreen.x-2,
			    	vb2*(stereoindex+1*(((stereoindex==(stereofields-1))^(Filter==2))?0:1)%2)+yoffset)
					,Color.WHITE);
			features.isStereo=true;
		}
		
		return(features);
	}
	///////////////////////////////////////////////////////////////////////

}
