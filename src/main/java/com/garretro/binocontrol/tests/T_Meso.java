/*
 * Runs a five-trial Landolt-ring test for each pairing of two glare states and eight contrast
 * levels, keeping each outcome in results[glare][contrast][trial]. show decodes the cell and trial
 * from the protocol string and draws five rings chosen through dir and zeit, marks for answered
 * trials, and OK and not-OK boxes; it then releases the touch lock. onTouched either requests
 * another trial by sending a protocol, or records an OK/not-OK answer. After an answer it asks
 * AbbruchKriterium whether three hits or three misses end the cell; if not, it locks touches and
 * sends K24 until the next show. gdt reports hits out of answered trials per cell, and getDrawable
 * and getTitle build the cell's icon and status text.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.VAS;
import com.garretro.binocontrol.gdt.GDT_Tools;

public class T_Meso extends T_LEER 
{
	public T___Features features = new T___Features();

	/**
	 * Sizes of the three dimensions of results: glare off or on, contrast level, trial.
	 */
	final static int MESO_ANZAHL_BLENDING = 2;
	final static int MESO_ANZAHL_KONTRAST = 8;
	final static int MESO_ANZAHL_DARSTELLUNGEN = 5;
	
	/**
	 * For each glare state and contrast level, five indices into zeit, one per ring position from
	 * left to right; the chosen zeit value goes to LandoltAlpha.
	 */
	static final int[][][] dir = new int[][][]	{
		{{ 1,4,5,7,0 },
		 { 7,4,3,1,0 },
	     { 0,1,5,3,4 },
		 { 4,1,5,0,3 },
		 { 7,5,0,4,1 },
		 { 4,3,7,0,5 },
		 { 1,4,3,7,0 },
		 { 4,1,5,0,3 }},
		{{ 4,3,5,0,1 },
		 { 3,7,0,4,1 },
		 { 1,4,3,7,0 },
		 { 7,3,0,1,4 },
		 { 0,4,3,7,1 },
		 { 4,1,3,0,5 },
		 { 0,5,3,4,7 },
		 { 1,4,5,7,0 }}
		};

	static int[]	zeit = {12,2,3,4,6,8,9,10};
	/**
	 * Labels for the eight contrast levels, indexed like the second dimension of results.
	 */
	final String[] KontrastStrings = {"23:1","5:1","2.7:1","2:1","1.67:1","1.47:1","1.25:1","1.14:1"};

	/**
	 * Trial states: 1 means untested after initResults, 0 untested after Start, 2 correct and 4
	 * wrong.
	 */
	int[][][]		results;
				
	private static final int RECT_OK = 5;
	private static final int RECT_No = 6;
	/**
	 * Indices 0 to 4 are the ring boxes from left to right, 5 (RECT_OK) the OK box and 6 (RECT_No)
	 * the not-OK box; show rebuilds them on each call.
	 */
	private Rect[] touchRect;
	ScrollView controlView;
	private TableRow[][] tr;
	int pos_darstellung;
	int pos_blendung;
	int pos_kontrast;
	int currentID;
	/**
	 * Set to true after a request or K24 is sent and cleared once show has drawn; onTouched
	 * ignores every touch while it is set.
	 */
	boolean touchSperre = true; // touch lock
	
	@Override
	public void initResults()
	{
		int i,j,k;

		// The array is created only once and afterwards reset in place, with every trial set back
		// to 1.
		if (results == null)
			results = new int[MESO_ANZAHL_BLENDING][MESO_ANZAHL_KONTRAST][MESO_ANZAHL_DARSTELLUNGEN];

		for (i=0; i<results.length ; i++)
			for (j=0; j<results[i].length ; j++)
				for(k=0;k<results[i][j].length;k++)
						results[i][j][k] = 1;
	}

	@Override    
	public void init(MainActivity myActivity)
	{
		this.myActivity = myActivity;		
		TIDs = new int[] {40000};
		initResults();
	}

	@Override
	public int gdt()
	{
		// For each cell with at least one answered trial, reports hits out of hits plus misses
		// under S00111, then 0 or 5 for glare off or on, the contrast digit, s and the test ID;
		// glare 1 and contrast 2 give S0011152s40000 with the label Kontrast 2.7:1, Blendung AN.
		int succ,max;
		int b,k; 
		for (b=0; b<results.length ; b++)
			for (k=0; k<results[b].length ; k++)
			{
				succ = max = 0;
				for(int i=0;i<results[b][k].length;i++)
				{
					if (results[b][k][i] == 2) succ++;
					if (results[b][k][i] == 4) max++;
				}
				max += succ;
				if (max != 0)
					myActivity.gdt.set("BINMES",GDT_Tools.Messwert(new String(String.format("S00111%c%01ds%05d",(b == 1) ? '5' : '0',k,TIDs[0])),String.format("Kontrast %s, Blendung %s",KontrastStrings[k],(b == 1) ? "AN" : "AUS"),succ,max));	
			}
		return 0;
	}
	
	@Override
	public synchronized T___Features show(Canvas canvas, String s)
	{	
		Log.e("TOUCH","show_start");
		
		lastShown = s;
		
		features.bgColor = Draw.fillBg(canvas,Color.GRAY);
		
		// pos_blendung and pos_kontrast still hold the previous cell here, so this clears that
		// row's highlight before the new cell is decoded; the new row is highlighted at the end.
		if (tr != null) tr[pos_blendung][pos_kontrast].setBackgroundColor(color_inactive);
				
		touchRect = new Rect[7];		
		for(int i=0;i<7;i++) 
			touchRect[i] = new Rect();

		int ABSTAND = myActivity.myPolaphor.mySpc.getSmallerSide() / 8;

		Point screen = new Point(myActivity.myScreen.x / 2, myActivity.myScreen.y / 2);
		
		VAS vas = myActivity.myPolaphor;
		
		// Character 7 holds the trial plus five times the glare state and character 8 holds the
		// contrast, both as ASCII digits; a 7 and a 3 give trial 2, glare 1 and contrast 3.
		pos_darstellung = ((int)(s.charAt(7))-48) % 5;
		pos_blendung = (int)(s.charAt(7))-48;
		pos_blendung /= MESO_ANZAHL_DARSTELLUNGEN;
		pos_kontrast = ((int)(s.charAt(8)))-48;

		Point pos1,pos2;
	
		Paint paint = new Paint();

	    paint.setStrokeWidth(myActivity.myPolaphor.mySpc.getSmallerSide()/100 + 1);
		
		
		int L = ABSTAND;
		// Rnd is five ABSTAND, so the OK box centre lies 2.5 ABSTAND right of and below the screen
		// centre and the not-OK box centre 2.5 ABSTAND below it; each box is one ABSTAND square.
		int Rnd = L * (5+0);

		pos1 = new Point(screen.x + Rnd/2, screen.y + Rnd/2);		
		pos2 = new Point(screen.x, screen.y + Rnd/2);

		touchRect[RECT_OK].left   = pos1.x - L / 2;
		touchRect[RECT_OK].right = pos1.x + L / 2;
		touchRect[RECT_OK].top    = pos1.y - L / 2;
		touchRect[RECT_OK].bottom = pos1.y + L / 2;

		touchRect[RECT_No].left    = pos2.x - L / 2;
		touchRect[RECT_No].right  = pos2.x + L / 2;
		touchRect[RECT_No].top     = pos2.y - L / 2;
		touchRect[RECT_No].bottom  = pos2.y + L / 2;
		
		for(int i=0;i<=6;i++)
		{
			if (i < 5)
			{					
				Point pos = new Point();		
				// The integer step is (screen.x*2)/6, evaluated left to right; with screen.x 640
				// the step is 213 and the ring centres fall at 214, 427, 640, 853 and 1066.
				pos.x = screen.x + screen.x * 2 / 6 * (i-2);
				pos.y = screen.y;	

				touchRect[i].left = pos.x - L / 2;
				touchRect[i].right = pos.x + L / 2;
				touchRect[i].top = pos.y - L / 2;
				touchRect[i].bottom = pos.y + L / 2;

				// The ring at position i takes its zeit entry through this cell's dir row.
				int pos_zeit = zeit[dir[pos_blendung][pos_kontrast][i]];

				Bitmap LChar = vas.myActivity.myOptotype.LandoltAlpha(pos_zeit,ABSTAND);

				// The current trial's ring is drawn with black paint and the other four with dark
				// gray.
				paint.setColor((i == pos_darstellung) ? Color.BLACK : Color.DKGRAY);
				
				paint.setStyle(Paint.Style.FILL);
				canvas.drawBitmap(LChar, pos.x-LChar.getWidth()/2, pos.y-LChar.getHeight()/2, paint);
				paint.setStyle(Paint.Style.STROKE);
			}			

			paint.setColor((i == 6) ? Color.RED : Color.GREEN);
			paint.setStrokeWidth(myActivity.myPolaphor.mySpc.getSmallerSide() / 100 + 1);

			// Outlines are drawn only for the OK and not-OK boxes; ring boxes get only the marks
			// below.
			if (i >= RECT_OK)
				canvas.drawRect(touchRect[i], paint);	
			
			int diag = ABSTAND * 3/4;
			Point kreuz = new Point((touchRect[i].left+touchRect[i].right)/2,(touchRect[i].bottom+touchRect[i].top)/2);
			// Boxes 5 and 6 always show their check mark or cross; a ring shows a green check if
			// its trial is 2 and a red cross if it is 4.
			if ((i >= RECT_OK) ? (i==RECT_OK) : (results[pos_blendung][pos_kontrast][i] == 2))
			{
				paint.setColor(Color.GREEN);
				canvas.drawLine(kreuz.x - 6 * diag / 15,kreuz.y - 5 * diag / 15,kreuz.x - 4 * diag / 15,kreuz.y + diag / 3, paint);
				canvas.drawLine(kreuz.x + diag,kreuz.y - diag / 2,kreuz.x - diag / 3,kreuz.y + diag / 3, paint);
			}
			if ((i >= RECT_OK) ? (i==RECT_No) : (results[pos_blendung][pos_kontrast][i] == 4))
			{
				paint.setColor(Color.RED);
				canvas.drawLine(kreuz.x - diag,kreuz.y - diag,kreuz.x + diag,kreuz.y + diag, paint);
				canvas.drawLine(kreuz.x - diag,kreuz.y + diag, kreuz.x + diag, kreuz.y - diag, paint);
			}
		}				
				
		if (myActivity.diaExam != null)
		{
			int x = canvas.getWidth()/20;
			int y = x;
			Draw.PatData(canvas, new Point(x,y), myActivity.diaExam);
		}

		if (tr != null) tr[pos_blendung][pos_kontrast].setBackgroundColor(color_active);
		
		touchSperre = false; // release touch control
		Log.e("TOUCH","show_finished");
		System.gc();
		return features;		
	}

	@Override
	public int[] getIDs()
	{
		return TIDs;
	}
		
	/**
	 * Counts hits and misses over the current cell's five trials and returns 10 for three misses,
	 * 6 for three hits, otherwise 0; three of each cannot occur together in five trials, so both
	 * check orders agree. If the active button belongs to this test, it also gets the counts and
	 * status 1, 2, or 4 for a partly answered cell.
	 */
	int AbbruchKriterium()
	{
		int	i,succ=0,maxMF=0;
		for (i=0;i<MESO_ANZAHL_DARSTELLUNGEN;i++)
		{
			if (results[pos_blendung][pos_kontrast][i] == 2) succ++;
			if (results[pos_blendung][pos_kontrast][i] == 4) maxMF++;
		}
		if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
			if (myActivity.bino.aktiverBtn.test == this)
			{
				myActivity.bino.aktiverBtn.OptoRichtige = succ;
				myActivity.bino.aktiverBtn.OptoFalsche = maxMF;
				myActivity.bino.aktiverBtn.OptoAnzahl = MESO_ANZAHL_DARSTELLUNGEN;				
				if (maxMF >= 3) {myActivity.bino.aktiverBtn.setStatus(1); return 10;}
				if (succ >= 3)	{myActivity.bino.aktiverBtn.setStatus(2); return 6;}
				if (maxMF > 0 || succ > 0) myActivity.bino.aktiverBtn.setStatus(4); 
			} 
		if (succ >= 3) return 6; else if (maxMF >= 3) return 10;
		return 0;		
	}
	
	/**
	 * Touching a ring other than the current trial requests that trial, locks touches and returns
	 * 0; ring 3 in glare 1, contrast 2 sends S0085182s40000. Touching the current ring toggles its
	 * state (untested to 2, 2 to 4, 4 back to 2) and returns 3.
	 */
	int touchedLandolt(int pos)
	{		
		if (pos != pos_darstellung)
		{
			myActivity.send(String.format("S00851%d%ds%d",pos + pos_blendung * MESO_ANZAHL_DARSTELLUNGEN,pos_kontrast,40000));
			touchSperre = true; // Sperre an
			return 0;
		}
		int auswahl = pos % MESO_ANZAHL_DARSTELLUNGEN;
		switch (results[pos_blendung][pos_kontrast][auswahl])
		{
		case 0 : case 1 : results[pos_blendung][pos_kontrast][auswahl] = 2; break;
		case 2 : results[pos_blendung][pos_kontrast][auswahl] = 4; break; // Fehler
		case 4 : results[pos_blendung][pos_kontrast][auswahl] = 2; break; // noch mal
		}
		return 3;
	}
	
	@Override
	public synchronized int onTouched(Point location)
	{
		Log.e("TOUCH","touched");
		// Touches count only after show has released the lock and while the activity is not
		// waiting for Bluetooth.
		if (touchSperre) return 0;
		if (myActivity.wait_for_bluetooth) return 0;
		
		for (int i=0;i<=RECT_No;++i)
		if (location.x >= touchRect[i].left	 && location.x <= touchRect[i].right &&
			location.y >= touchRect[i].top   && location.y <= touchRect[i].bottom)
		{
			if (i < 5)
			{
				Log.e("TOUCH","Landolt");
				return touchedLandolt(i);
			}
			else
			{
				Log.e("TOUCH","OK / NOT");
				// An OK or not-OK touch sets the current trial to 2 or 4; if the cell is not
				// finished, touches are locked, K24 is sent and the touch returns 0.
				results[pos_blendung][pos_kontrast][pos_darstellung] = (i==RECT_OK) ? 2 : 4;
				
				int temp = AbbruchKriterium();
				if (temp != 0) return temp;
				touchSperre = true; // Sperre an
				myActivity.send("K24");
			}
		}
		Log.e("TOUCH","daneben");
		return 0;
	}

	@Override
	public boolean Start(int testID)
	{
		// Starting the same ID again keeps results; a new ID replaces them with a fresh array
		// whose trials are all 0, not the 1 that initResults uses.
		if (testID == currentID) return true;
		currentID = testID;
		
		results = new int[MESO_ANZAHL_BLENDING][MESO_ANZAHL_KONTRAST][MESO_ANZAHL_DARSTELLUNGEN];

		return true;
	}

	@Override
	public int getID()	{ return currentID; }	
	
	@Override	
	public Drawable getDrawable(String s)
	{
	    // The icon is five elevenths of the base image each way. The base image fills its top-left
	    // six ninths, and the m4 overlay is added when character 6 after the S is 5. Character 7's
	    // contrast label is right-aligned at 70 percent width, 80 percent height; a 220-pixel base
	    // gives a 100-pixel icon, 66-pixel image, text size 21.
	    Bitmap originalImage = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.m40000);

    	int width  = originalImage.getWidth()*5/11;
    	int height = originalImage.getHeight()*5/11;
    	
	    Bitmap rotatedBitmap = Bitmap.createBitmap(width, height, originalImage.getConfig());	
	    Canvas canvas = new Canvas(rotatedBitmap);

	    Rect from = new Rect(0,0,originalImage.getWidth(),originalImage.getHeight());
    	Rect to = new Rect(0,0,width*6/9,height*6/9);
    	
	    int pos = s.indexOf('S');
	    
	    boolean mitBlendung = (s.charAt(pos + 6) == '5');
	    int pos_Kontrast = (int)(s.charAt(pos + 7))-48;
	    
	    canvas.drawBitmap(originalImage,from,to, null);
	    if (mitBlendung)
	    {
		    Bitmap originalBlendungBitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.m4);
		    canvas.drawBitmap(originalBlendungBitmap,from,to, null);
	    }
		    
	    Paint paint = new Paint();

	    paint.setTextSize(width/5 + 1);
	    paint.setTextAlign(Paint.Align.RIGHT); 
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    	      	    
	    canvas.drawText(KontrastStrings[pos_Kontrast], width * 0.7F, height * 0.8F, paint);		
	    
		return new BitmapDrawable(myActivity.getResources(), rotatedBitmap);
	}

	@Override
	public boolean CanStart()
	{
		return false;
	}

	@Override
	public String getProtocol(int position) 
	{
		return null;
	}

	@Override
	public String getTitle(String s)
	{
		Resources res = myActivity.getResources();
		
		// Glare and contrast come from characters 6 and 7 after the S; a 0 or 5 divided by five
		// gives glare 0 or 1.
		int pos = s.indexOf('S');
	    int pos_blendung = (int)(s.charAt(pos + 6))-48;
		pos_blendung /= MESO_ANZAHL_DARSTELLUNGEN;
	    int pos_kontrast = ((int)(s.charAt(pos + 7)))-48;
		
		
		if (results == null) return "mesopisches Sehen";
		
		// A trial counts as done when its state is anything but 1 and as a hit when it is 2;
		// states 2,4,1,1,2 give 3 of 5 done and 2 correct.
		int erledigt = 0, hits = 0;
		for (int i=0;i<results[pos_blendung][pos_kontrast].length;i++)
		{
			if (results[pos_blendung][pos_kontrast][i] != 1) erledigt++;
			if (results[pos_blendung][pos_kontrast][i] == 2) hits++;
		}
		
		return "mesopisches Sehen"		
			+ "\n\n"+ res.getString(R.string.state)+": \t" 			+ String.format("%d",erledigt) + " " + res.getString(R.string.of)+" " + String.format("%d",results[pos_blendung][pos_kontrast].length) + " " + res.getString(R.string.done) + ". "
			+ String.format("%d",hits) + " " + res.getString(R.string.correct) +".";
	}
}
