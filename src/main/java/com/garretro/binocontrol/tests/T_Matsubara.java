/*
 * Shows one of ten picture plates, picked by test ID, with its expected answer text below it, and
 * records whether each plate was answered correctly. show looks up the plate image through
 * Defs.allSpecials and draws it with the answer. On a MES device show also draws a green OK box
 * and a red not-OK box, whose rectangles onTouched later tests. A touch stores 2 (correct) or 4
 * (not correct) in results at the plate's index. getTitle turns that value into a title suffix,
 * and gdt turns it into one measurement per answered plate.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.Defs;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.util.Locale;

public class T_Matsubara extends T_LEER
{
	private static final int RECT_No = 1;
	private static final int RECT_OK = 0;
	/**
	 * Answer texts in the same order as TIDs; show draws the entry whose index matches the current
	 * ID.
	 */
	String[] Richtig;
    String[] Falsch = new String[] {"  ","  ","  ","  ","  ","  ","  ","  ","  ","  "};
	/**
	 * One entry per TIDs index: 0 means not answered, 2 correct and 4 not correct; onTouched sets
	 * it, and gdt and getTitle read it.
	 */
	int[] results;
	/**
	 * Index 0 is the OK box and 1 the not-OK box; only show on a MES device assigns it, and
	 * onTouched reads it.
	 */
	private Rect[] touchRect;

	@Override	
	public void init(MainActivity myActivity)
	{
		// The ten plate IDs; their order fixes the index used in Richtig and results and the plate
		// number 1 to 10 that gdt reports.
		TIDs = new int[] {
		  17900,17901,17902,17903,17904,17905,17906,17907,17908,17909
		};
		
		this.myActivity = myActivity;

		Richtig = new String[] {
		myActivity.getString(R.string.t_matsubara_answer_01),
		myActivity.getString(R.string.t_matsubara_answer_02),
		myActivity.getString(R.string.t_matsubara_answer_03),
		myActivity.getString(R.string.t_matsubara_answer_04),
		myActivity.getString(R.string.t_matsubara_answer_05), 
		myActivity.getString(R.string.t_matsubara_answer_06),
		myActivity.getString(R.string.t_matsubara_answer_07),
		myActivity.getString(R.string.t_matsubara_answer_08),
		myActivity.getString(R.string.t_matsubara_answer_09),
		myActivity.getString(R.string.t_matsubara_answer_10)};
		
		results = new int[TIDs.length];
	}
	
	@Override    
	public void initResults()
	{		
		results = new int[TIDs.length];
	}

	@Override   
	public T___Features show(Canvas canvas, String s)
	{
		// currentID comes from getId on the protocol string; onTouched later uses it to find the
		// plate index.
		currentID = getId(s);
		getDescription(s);
		
		Point screen = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);

		features.bgColor = Draw.fillBg(canvas,Color.WHITE);
		
		Point pos = new Point(0,0);
		
		int resourceID = 0;
		// Takes the first row of Defs.allSpecials whose column 0 equals the plate ID and uses its
		// column 1 as the drawable resource; without a match show returns null after only filling
		// the white background.
		for (int i=0;i<Defs.allSpecials.length;i++)
		{
			if (Defs.allSpecials[i][0] == currentID)
			{
				resourceID = Defs.allSpecials[i][1];
				break;
			}
		}
				
		if (resourceID == 0) return null;
		
		Bitmap specialBild = BitmapFactory.decodeResource(myActivity.getResources(), resourceID);
	    // The image is stretched into the band from one fifth to four fifths of the width and from
	    // a tenth to seven tenths of the height; for a 1000x800 canvas that is 200,80 to 800,560,
	    // which leaves the bottom strip free for the answer.
	    canvas.drawBitmap(specialBild,
	        new Rect(0,0,specialBild.getWidth(),specialBild.getHeight()),
	        new Rect(pos.x + canvas.getWidth()/5,pos.y + canvas.getHeight()/10, canvas.getWidth() - pos.x - canvas.getWidth()/5, canvas.getHeight() - pos.y - canvas.getHeight() * 3 / 10), p);
		
		Paint paint = new Paint();
		paint.setColor(Color.DKGRAY);
		// Text height is a tenth of the canvas height and the baseline sits at nine tenths, so on
		// an 800-pixel canvas 80-pixel text ends at y 720.
		paint.setTextSize(canvas.getHeight()/10);
		
		int pos_answer;
		for(pos_answer=0;pos_answer< TIDs.length;pos_answer++)
			if (currentID == TIDs[pos_answer]) break;
		
		// pos_answer equals TIDs.length when the ID is not one of the ten plates, and then no
		// answer text is drawn.
		if (TIDs.length > pos_answer) 
				canvas.drawText(Richtig[pos_answer], canvas.getWidth() / 10, canvas.getHeight() * 9 / 10, paint);

		// Other device types get only the picture and the answer, and touchRect keeps its earlier
		// value, so onTouched depends on an earlier show on a MES device.
		if (myActivity.myPolaphor.devType != Defs.MES)
			return features;
		// extended test with OK / not OK touch fields for device type 64

		int ABSTAND = myActivity.myPolaphor.mySpc.getSmallerSide() / 8;
		touchRect = new Rect[2];
		// Each box is one ABSTAND square centred 2.5 ABSTAND below the canvas centre, and the OK
		// box is also 2.5 ABSTAND to the right; with ABSTAND 100 on a 1000x800 canvas the OK box
		// spans 700..800 x 600..700 and the not-OK box 450..550 x 600..700.
		Point pos1 = new Point(screen.x + 5 * ABSTAND / 2, screen.y + 5 * ABSTAND / 2);
		Point pos2 = new Point(screen.x, screen.y + 5 * ABSTAND / 2);

		touchRect[0] = new Rect(pos1.x - ABSTAND / 2, pos1.y - ABSTAND / 2, pos1.x + ABSTAND / 2, pos1.y + ABSTAND / 2);
		touchRect[1] = new Rect(pos2.x - ABSTAND / 2, pos2.y - ABSTAND / 2, pos2.x + ABSTAND / 2, pos2.y + ABSTAND / 2);

		int pos_protocol;
		for(pos_protocol=TIDs.length;pos_protocol>0;)
			if (TIDs[--pos_protocol] == currentID) break;

		p.setStrokeWidth(Draw.getSmallerSide(canvas) / 100 + 1);

		// Box 0 gets a green outline and check mark and box 1 a red outline and cross, each
		// centred in its box with arms scaled from three quarters of ABSTAND.
		for(int i=0;i<=1;i++)
		{
			p.setStyle(Paint.Style.STROKE);
			p.setColor(i == 1 ? Color.RED : Color.GREEN);
			p.setStrokeWidth(myActivity.myPolaphor.mySpc.getSmallerSide() / 100 + 1);

			if (i >= 0)
				canvas.drawRect(touchRect[i], p);

			int diag = ABSTAND * 3 / 4;
			Point kreuz = new Point((touchRect[i].left+touchRect[i].right)/2,(touchRect[i].bottom+touchRect[i].top)/2);
			if ((i >= 0) ? (i==0) : (results[pos_protocol] == 2))
			{
				p.setColor(Color.GREEN);
				canvas.drawLine(kreuz.x - 6 * diag / 15,kreuz.y - 5 * diag / 15,kreuz.x - 4 * diag / 15,kreuz.y + diag / 3, p);
				canvas.drawLine(kreuz.x + diag,kreuz.y - diag / 2,kreuz.x - diag / 3,kreuz.y + diag / 3, p);
			}
			if ((i >= 0) ? (i==1) : (results[pos_protocol] == 4))
			{
				p.setColor(Color.RED);
				canvas.drawLine(kreuz.x - diag,kreuz.y - diag,kreuz.x + diag,kreuz.y + diag, p);
				canvas.drawLine(kreuz.x - diag,kreuz.y + diag, kreuz.x + diag, kreuz.y - diag, p);
			}
		}
		// Patient data goes in the top-left corner, inset by a twentieth of the canvas width.
		if ((myActivity.diaExam != null) && (myActivity.myPolaphor.devType == Defs.MES))
		{
			int x = canvas.getWidth()/20;
			Draw.PatData(canvas, new Point(x,x), myActivity.diaExam);
		}
		return features;
	}

	@Override    
	public int gdt()
	{
		// Only answered plates produce a measurement: 2 reports value 1 and 4 reports value 0,
		// each out of 1, under S0011100s plus the five-digit plate ID; index 0 gives
		// S0011100s17900 with the label Matsubara Tafel 1.
		for (int i=0; i<results.length ; i++)
			switch (results[i])
			{
			case 0: break;
			case 2: myActivity.gdt.set("Matsubara",GDT_Tools.Messwert(new String(String.format("S0011100s%05d",TIDs[i])),String.format(Locale.GERMAN,"Matsubara Tafel %d",i+1),1,1)); break;
			case 4: myActivity.gdt.set("Matsubara",GDT_Tools.Messwert(new String(String.format("S0011100s%05d",TIDs[i])),String.format(Locale.GERMAN,"Matsubara Tafel %d",i+1),0,1)); break;	
			}
		return 0;
	}
	
	@Override
	public int onTouched(Point location)
	{
		// A touch inside either box, edges included, stores 2 for box 0 or 4 for box 1 at the
		// current plate's index and returns 5; a touch elsewhere, or a current ID not in TIDs,
		// changes nothing and returns 0.
		for (int i=0;i<=1;++i)
			if (location.x >= touchRect[i].left	  && location.x <= touchRect[i].right &&
				location.y >= touchRect[i].top    && location.y <= touchRect[i].bottom)
			{
				for (int j=0;j<TIDs.length;j++)
				{
					if (currentID == TIDs[j])
					{
						results[j] = (i == 0) ? 2 : 4;
						// Button aktualisieren
						if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
						{
							// The active button mirrors the single answer: one correct or one
							// wrong out of one, with status 2 for correct and 1 for not correct.
							switch (results[j])
							{
							case 2 : myActivity.bino.aktiverBtn.OptoRichtige = 1;
									 myActivity.bino.aktiverBtn.OptoFalsche = 0;
									 myActivity.bino.aktiverBtn.setStatus(2); // erfolgreich
									 break;
							case 4 : myActivity.bino.aktiverBtn.setStatus(1); // misserfolg
									 myActivity.bino.aktiverBtn.OptoFalsche = 1;
									 myActivity.bino.aktiverBtn.OptoRichtige = 0;
									 break;
							default: myActivity.bino.aktiverBtn.setStatus(0); 
							}
							myActivity.bino.aktiverBtn.OptoAnzahl = 1;
						}
						return 5;
					}
				}
			}
		return 0;
	}
	
	@Override
	public String getTitle(String protocol)
	{
		// Before init has built results the bare title is returned; otherwise the correct or
		// not-correct string follows a blank line, and a plate with no answer yet keeps the bare
		// title.
		if (this.results == null) return "Matsubara";
		
		String title = "Matsubara";
		int id = getId(protocol);
				
		Resources res = myActivity.getResources();
		
		for (int i=0;i<TIDs.length;i++)
		{
			if (TIDs[i] != id) continue;
				
			if (this.results[i] == 2)
				title += "\n\n" + res.getString(R.string.correct);
			if (this.results[i] == 4)
				title += "\n\n" + res.getString(R.string.not_correct);
			break;
		}
		
		return title;        
	}

}
