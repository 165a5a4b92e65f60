/*
 * Runs a paged Landolt-ring test. show draws the current page of up to ten rings plus an OK field
 * and a No field. onTouched maps a tap to one of these fields, and t_Pos records the answer and
 * returns a code to the caller. The fixed dir table decides which rings appear; the set, ID group,
 * eye and page that index it are all parsed from the command string in show. Answers are kept in
 * results per set, eye, page and slot, and getTitle, getStatus and gdt read them back. init must
 * run before getStartCmd or show, because it sets the activity, the four test IDs and results.
 */
package com.garretro.binocontrol.tests;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garretro.binocontrol.Docu;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.VAS;
import com.garretro.binocontrol.gdt.GDT_Tools;

/**
 * myActivity, TIDs, currentID, btn_pressed and the row colours are not declared here and come from
 * the superclasses.
 */
public class T_Street		extends T_LEER
{
	 // Konstanten//
	static final int STREET_ANZAHL_OPTOTYPEN_MAX= 10;
	/**
	 * Page limit that t_Pos checks when it moves on to the next page.
	 */
	static final int STREET_ANZAHL_SEITEN= 9;
	static final int STREET_ANZAHL_AUGE= 3;
	/**
	 * Multiplier for pos_null78 when gdt picks a test ID: TIDs[pos_null78*2 + pos_satz].
	 */
	static final int STREET_ANZAHL_SATZ  = 2;

	public T___Features features= new T___Features();

	  /**
	   * touchRect indices 0..9 are the ring slots, 10 is the OK field and 11 is the No field;
	   * getRectNo and onTouched scan all twelve in that order.
	   */
	  private static final int RECT_OK= 10;
	  private static final int RECT_No= 11;

	  private Rect[]      touchRect;

	  /**
	   * Set in show from the command: the set from the test ID, the page from the digit before
	   * 's', and the eye index 0/1/2 from eye char '8'/'4'/'0'. t_getState and t_setState index
	   * results with these values.
	   */
	  int  pos_satz, pos_seite, pos_auge;
	  /**
	   * 0 for IDs 40100 and 40200, 1 for 40300 and 40400; it selects the second level of dir and
	   * the row of milliVisi.
	   */
	  int  pos_null78;
	  char auge;

	  // ---------------------------------------- //
	  // Aktuelle Konfiguration / Aktuelle Daten  //
	  // ---------------------------------------- //
	  int       pos_optotype;



	  /**
	   * True when the last tap in onTouched hit OK or No rather than a ring; in that case t_Pos
	   * adds 8 to the code it returns after five wrong answers.
	   */
	  boolean   abbruch;

	  ScrollView controlView;
	  Dialog     diaStop;
	  /**
	   * Set to STATE_TOUCHED after a tap, which makes onTouched ignore further taps until the next
	   * show sets STATE_SHOWN.
	   */
	  int state= STATE_UKNown;

	  String lastCmd= "";

	  static final int STATE_UKNown          = 0;
	  static final int STATE_SHOWN           = 1;
	  static final int STATE_TOUCHED         = 2;

	  // Ergebnis je Optotype: 1 = gezeigt, 2 = richtig, 4 = falsch
	  int[][][][] results;

	@Override
	public Object getResObject()
	{
		int[] tmpres= new int[10];
		return tmpres;
	}
	@Override
	public String getStartCmd()
	{
		// Needs TIDs from init; the ID is zero-padded to five digits, and show later reads it back
		// as the five characters after 's'.
		return String.format("S8041000s%05d", TIDs[0]);
	}

	@Override
	public void	 initResults()
	{
		  // Indexed [set][eye][page][slot].
		  results= new int[2][3][9][STREET_ANZAHL_OPTOTYPEN_MAX];
		  
		  // Every slot starts at STATE_SHOWN (1), meaning unanswered, so t_next and the counts in
		  // t_Pos treat the page as untouched.
		  for (int k= 0; k < results.length; k++)
			  for (int i= 0; i < results[k].length; i++)
				  for (int j= 0; j < results[k][i].length; j++)
					  for (int m= 0; m < results[k][i][j].length; m++)
						  results[k][i][j][m]= STATE_SHOWN;
		  pos_optotype= 0;
	}

	@Override
	public void init(MainActivity parentClass)
	{
		myActivity= parentClass;

		// The order matters: gdt picks TIDs[pos_null78*2 + pos_satz], so pos_null78 1 with
		// pos_satz 1 gives 40400.
		int LIDs[]= {40100, 40200, 40300, 40400};
		TIDs= LIDs;

		initResults();
	}

	  // Testfenster //
	  // ----------- //
	  @Override public T___Features show(Canvas c, String cmd)
	  {
		  // A button press elsewhere resets the selection to the first slot.
		  if (btn_pressed)
		  {
			  pos_optotype= 0;
			  lastCmd= cmd;
			  btn_pressed= false;
		  }
		  // Allocates results if it is still null.
		  if (results == null && results == null)
		  {
			  Start(TIDs[0]);
			  results= new int[2][3][9][STREET_ANZAHL_OPTOTYPEN_MAX];
		  }

		  features.bgColor= Draw.fillBg(c, Color.WHITE);

		  // The test ID is the five characters after the first 's'; for example "...s40300" gives
		  // 40300.
		  currentID= myActivity.atoi(cmd.substring(cmd.indexOf('s')+1, cmd.indexOf('s')+1+5));

		  touchRect= new Rect[RECT_No+1];
		  for (int i= 0; i < RECT_No; i++) touchRect[i]= new Rect();

		  Point   tmpPoint;
		  int	  globalMinStreet= myActivity.myPolaphor.mySpc.getSmallerSide();

		  // Base size for the rings and fields; for example, a smaller side of 800 gives r = 100.
		  int     r= globalMinStreet/8;
		  Point   m1= new Point(myActivity.myScreen.x/2, myActivity.myScreen.y/2);

		  VAS myPolaphor= myActivity.myPolaphor;

		  // 40100 and 40300 give set 0, 40200 and 40400 give set 1; for 40300, (40300 % 200)/100 =
		  // 1, so pos_satz = 0.
		  pos_satz= 1-(currentID%200)/100;

		  boolean null78;

		  // The command holds the eye char 7 places before 's' and the page digit 1 place before
		  // it, matching the layout that getControlView and t_Pos send.
		  int   posS= cmd.indexOf('s');
		  pos_seite= cmd.charAt(posS-1)-'0';
		  auge= cmd.charAt(posS-7);
		  pos_auge= 0;
		  switch(auge)
		  {
			  case '8': pos_auge= 0; break;
			  case '4': pos_auge= 1; break;
			  case '0': pos_auge= 2; break;
		  }

		  null78= true;

		  if (currentID == 40100) null78= false;
		  if (currentID == 40200) null78= false;

			pos_null78= null78 ? 1 : 0;

		  int maxOfThisPage;
		  // Counts the slots before the first end marker 8; for example, the row {1,6,7,4,8,...}
		  // gives 4.
		  for (  maxOfThisPage= 0; maxOfThisPage < dir[pos_satz][pos_null78][pos_auge*3+pos_seite].length &&
		         dir[pos_satz][pos_null78][pos_auge*3+pos_seite][maxOfThisPage] < 8; maxOfThisPage++)
		    {

		    }

		  // Keeps the selection inside the page when switching to a shorter page.
		  if (pos_optotype >= maxOfThisPage) pos_optotype= maxOfThisPage-1;

		  Paint paint= new Paint();

		  paint.setStrokeWidth(Draw.getSmallerSide(c) /100 + 1);

		  // OK sits 2.5 r right of and below the centre, and No sits 2.5 r straight below it; each
		  // field is r wide, because RR halves r on each side.
		  int	rr= r*5/2;
		  int	RR= 2;

		  Point m2= new Point(m1.x + rr, m1.y + rr);
		  Point my= new Point(m1.x, m1.y + rr);

		  touchRect[RECT_OK]= new Rect(m2.x - r/RR, m2.y - r/RR, m2.x + r/RR, m2.y + r/RR);
		  touchRect[RECT_No]= new Rect(my.x - r/RR, my.y - r/RR, my.x + r/RR, my.y + r/RR);

		  for (int i= 0; i<=RECT_No; i++)
		  {

			  if (i < RECT_OK)
			  {
				  // Five columns m1.x*2/6 apart around the centre (i%5-2 runs from -2 to 2) and
				  // two rows, r above and r below it (i/5 is 0 or 1); for example, m1.x = 540
				  // gives x steps of 180.
				  Point o= new Point(m1.x + m1.x * 2/6 * (i%5-2), m1.y + r * (i/5 * 2-1));

				  touchRect[i]= new Rect( o.x - r/RR, o.y - r/RR,
						  					o.x + r/RR, o.y + r/RR);

				  int popt= dir[pos_satz][pos_null78][pos_auge*3+pos_seite][i];
				  // Slots holding the end marker 8 get a touch area but no ring.
				  if (popt < 8)
				  {
					  Bitmap bm= myPolaphor.myActivity.myOptotype.LandoltAlpha(zeit[popt], r);

					  // The selected slot is drawn with black paint and the others with light
					  // gray.
					  paint.setColor(i==pos_optotype?Color.BLACK:Color.LTGRAY);
					  paint.setStyle(Paint.Style.FILL);
					  
					  c.drawBitmap(bm, o.x-bm.getWidth()/2, o.y-bm.getHeight()/2, paint);
				  }
				  paint.setStyle(Paint.Style.STROKE);
			  }

			  paint.setColor(i==RECT_No?Color.RED:Color.GREEN);
			  paint.setStrokeWidth(globalMinStreet /100 + 1);


			  // Only OK and No get a frame.
			  if (i >= RECT_OK )	c.drawRect(touchRect[i], paint);


			  int rr1= r*3/4;

			  tmpPoint= new Point( (touchRect[i].left+touchRect[i].right) /2,
					  				(touchRect[i].bottom+touchRect[i].top) /2  );


			  // On the two fields the mark is fixed: a tick on OK and a cross on No. On ring slots
			  // it follows the answer: a tick for 2, a cross for 4, and nothing while unanswered.
			  if (i >= RECT_OK ? (i == RECT_OK) : results[pos_satz][pos_auge][pos_seite][i] == 2)
			  {
				  paint.setColor(Color.GREEN);
				  c.drawLine(tmpPoint.x-rr1*6/15, tmpPoint.y-rr1*5/15,
						  	   tmpPoint.x-rr1*4/15, tmpPoint.y+rr1/3, paint);
				  c.drawLine(tmpPoint.x+rr1, tmpPoint.y-rr1/2,
						  	  tmpPoint.x-rr1/3, tmpPoint.y+rr1/3, paint);
			  }

			  if (i >= RECT_OK ? (i == RECT_No) : results[pos_satz][pos_auge][pos_seite][i] == 4)
			  {
				  paint.setColor(Color.RED);
				  c.drawLine(tmpPoint.x-rr1, tmpPoint.y-rr1,
						  	  tmpPoint.x+rr1, tmpPoint.y+rr1, paint);
				  c.drawLine(tmpPoint.x-rr1, tmpPoint.y+rr1,
						  	  tmpPoint.x+rr1, tmpPoint.y-rr1, paint);
			  }


		  }

		  
		 // tr exists only after getControlView has run; the row at index pos_seite is highlighted.
		 if (tr != null) tr[pos_seite].setBackgroundColor(color_active);

		 
		 
		 
  		 // Lets onTouched accept the next tap.
  		 state= STATE_SHOWN;

  		 return features;
	  }


	/**
	 * Returns the first of the twelve rects that contains p, with edges inclusive, or -1 if none
	 * does.
	 */
	int	getRectNo(Point p)
	{
		int i;

		for (i= 0; i<=RECT_No; i++)
			if ( p.x >= touchRect[i].left && p.x <= touchRect[i].right
					&& p.y >= touchRect[i].top && p.y <= touchRect[i].bottom) return i;

		return -1;
	}



	  // Streettest //
	  // ---------- //

	  private int t_getState(int pos_optotype)
	  {
	  	// Reads the given slot on the current set, eye and page; pos_optotype must be below 10.
	  	return results[pos_satz][pos_auge][pos_seite][pos_optotype];
	  }

	  private void t_setState(int pos_optotype, int state)
	  {
		  results[pos_satz][pos_auge][pos_seite][pos_optotype]= state;
	  }

	  private void t_next()
	  {
		  // Selects the first slot still unanswered; if every slot is answered, pos_optotype stays
		  // where it was.
		  for (int i= 0; i < getMaxOfThisPage(); i++)
		  {
			  if (  t_getState(i) == STATE_SHOWN )
			  {
				  pos_optotype= i;
				  break;
			  }
		  }
	  }

	  /**
	   * Indexed [set][pos_null78][eye*3+page][slot]. Codes 0..7 pick an entry of zeit and 8 marks
	   * the end of a page, so the first page of each eye has 4 rings and the others have 10.
	   */
	  static final int[][][][] dir={ { { {1,6,7,4,8,8,8,8,8,8}, {0,3,1,2,5,7,4,6,5,2}, {6,7,0,1,5,0,1,2,4,3},
	                                     {1,6,7,4,8,8,8,8,8,8}, {1,5,4,0,7,5,2,3,4,6}, {4,1,6,3,2,7,6,3,0,5},
	                                     {1,6,7,4,8,8,8,8,8,8}, {0,5,4,1,3,5,2,7,4,6}, {0,1,6,3,5,2,7,4,1,6}  },
	                                   { {1,6,7,4,8,8,8,8,8,8}, {0,3,1,2,5,7,4,6,5,2}, {6,7,0,1,5,0,1,2,4,3},
	                                     {1,6,7,4,8,8,8,8,8,8}, {1,5,4,0,7,5,2,3,4,6}, {4,1,6,3,2,7,6,3,0,5},
	                                     {1,6,7,4,8,8,8,8,8,8}, {0,5,4,1,3,5,2,7,4,6}, {0,1,6,3,5,2,7,4,1,6}  }  },


	                                 { { {1,6,7,4,8,8,8,8,8,8}, {4,1,3,2,5,5,0,6,7,2}, {6,5,4,3,7,4,3,2,0,1},
	                                     {1,6,7,4,8,8,8,8,8,8}, {7,2,1,4,5,4,1,0,3,6}, {0,3,6,1,2,5,2,1,4,7},
	                                     {1,6,7,4,8,8,8,8,8,8}, {4,7,0,3,1,7,2,5,0,2}, {4,3,6,1,7,2,5,0,3,6}  },
	                                   { {1,6,7,4,8,8,8,8,8,8}, {4,1,3,2,5,5,0,6,7,2}, {6,5,4,3,7,4,3,2,0,1},
	                                     {1,6,7,4,8,8,8,8,8,8}, {7,2,1,4,5,4,1,0,3,6}, {0,3,6,1,2,5,2,1,4,7},
	                                     {1,6,7,4,8,8,8,8,8,8}, {4,7,0,3,1,7,2,5,0,2}, {4,3,6,1,7,2,5,0,3,6}  }  }
	                               };


	/**
	 * Eight values handed to LandoltAlpha, one for each dir code 0..7.
	 */
	static int[] zeit= {12,         2,3,4, 6,8,9,10};
	
	
	 /**
	  * Stores OK as 2 and No as 4 for the selected slot, then moves the selection on through
	  * t_next.
	  */
	 private int t_OK(int touchPoint)
	  {
		 // OK-Feld: richtig (2), sonst falsch (4)
		 t_setState(pos_optotype, touchPoint == RECT_OK ? 2 : 4);

		 t_next();
	     return 0;
	  }



	 /**
	  * Only selects the slot; the answer is given afterwards with OK or No.
	  */
	 private int t_Landolt(int pos)
	  {
		  pos_optotype= pos;
		  return 0;
	  }
	/**
	 * Same count as in show and getStatus: the slots before the first 8 in the current dir row.
	 */
	int	getMaxOfThisPage()
	{
		int maxOfThisPage;

		for (  maxOfThisPage= 0; maxOfThisPage < dir[pos_satz][pos_null78][pos_auge*3+pos_seite].length &&
					dir[pos_satz][pos_null78][pos_auge*3+pos_seite][maxOfThisPage] < 8; maxOfThisPage++);
		return maxOfThisPage;
	}


	public int  t_Pos(int posRect)
	{
		 int   maxOfThisPage= getMaxOfThisPage();

		  int i, richtig, falsch;

		  // A tap on a blank slot between the page size and 9 changes nothing and only leads to
		  // the counting below.
		  if (posRect < maxOfThisPage)
		  {
			  abbruch= false;
			  // A first tap on an unanswered slot selects it; a tap on an answered slot flips it
			  // between right (2) and wrong (4).
			  if (t_getState(posRect) == STATE_SHOWN)
				  t_Landolt(posRect);
			  else
				  t_setState(posRect, t_getState(posRect) == 2 ? 4 : 2);
		  }
		  else if (posRect >= RECT_OK)
			  t_OK(posRect);

		  richtig  =0;
		  falsch   =0;

		  for (i= 0; i < maxOfThisPage; i++)
		  {
			  if (t_getState(i) == 2) richtig++;
			  if (t_getState(i) == 4) falsch++;
		  }

		  // With an active button, the counts are pushed to it and its status is set. These
		  // branches return before the checks below, except on page 0 with fewer than four
		  // answers.
		  if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
		  {
			  myActivity.bino.aktiverBtn.OptoRichtige= richtig;
			  myActivity.bino.aktiverBtn.OptoFalsche = falsch;
			  myActivity.bino.aktiverBtn.OptoAnzahl  = maxOfThisPage;

			  // Pages 1 and 2 end after 5 wrong (status 1) or 6 right (status 2); for example, 5
			  // wrong with OK or No as the last tap returns 2|8 = 10.
			  if (pos_seite != 0)
			  {
				  if (falsch >= 5)
				  {
					  pos_optotype= 0;
					  myActivity.bino.aktiverBtn.setStatus(1);
					  return 2 | (abbruch ? 8 : 0);
				  }
				  if (richtig >= 6)
				  {
					  pos_optotype= 0;
					  myActivity.bino.aktiverBtn.setStatus(2);
					  return 6;
				  }
				  if (falsch > 0 || richtig > 0) myActivity.bino.aktiverBtn.setStatus(4);
				  return 2;
			  }
			  else
			  {
				  // Page 0 has four rings and ends once all four are answered.
				  if (richtig+falsch >= 4)
				  {
					  myActivity.bino.aktiverBtn.setStatus(8);
					  return 6;
				  }
				  else
					  myActivity.bino.aktiverBtn.setStatus(8);
			  }
		  }




		  // Without an active button, the same limits of 5 wrong or 6 right decide.
		  if (falsch >= 5)
		  {
			  pos_optotype= 0;
			  return 10;
		  }


		  if (richtig >= 6)
		  {
			  pos_optotype= 0;
			  return 6;
		  }

	      // nächste Seite

		  if (pos_optotype >= maxOfThisPage)
		  {
			  // Past the last slot, the next page is requested from the activity.
			  pos_optotype= 0;

			  int naechsteSeite= pos_seite + 1;
			  if (naechsteSeite >= STREET_ANZAHL_SEITEN) return 6;

			  // For example, pos_seite 2 gives n = 0, so the eye moves from '8' to '4' or from '4'
			  // to '0' ('0' stays), and code 52 is sent for the first page, as in getControlView.
			  int n= naechsteSeite % 3;

			  if (n==0) auge= auge=='8'?'4':'0';

			  myActivity.send(String.format("S%c0%s00%ds%d", auge, n==0?"52":"41", n, currentID));

			  return 6;
		  }

		// 3 means the answer was recorded and the page is not finished.
		return 3;
	}

    // -------- //
    // TOUCH

	@Override
	public int  onTouched(Point p)
	{
		// Only one tap counts per drawn frame: after a tap, further taps return 2 until show
		// resets state.
		if (state == STATE_TOUCHED) return 2;
		  else                      state= STATE_TOUCHED;
		// Set before t_Pos runs, so any optotype tap clears it and only OK/No presses keep it.
		abbruch= true;

		// Scans the rects in index order; a tap outside all of them returns 2 without touching
		// results.
		for (int i= 0; i<=RECT_No; i++)
	    {
	      if (p.x >= touchRect[i].left && p.x <= touchRect[i].right
	          && p.y >= touchRect[i].top && p.y <= touchRect[i].bottom) return t_Pos(i);
	    }

	  return 2;
	}

	@Override
	public boolean Start(int testID)
	{
	  // The same ID again does nothing; otherwise the ID is taken and three image buttons are
	  // hidden if they exist.
	  if (testID == currentID) return true;

	  currentID= testID;

	  if (myActivity.findViewById(R.id.imageButton1)  !=null) myActivity.findViewById(R.id.imageButton1).setVisibility(View.INVISIBLE);
	  if (myActivity.findViewById(R.id.imageButton_Visus)  !=null) myActivity.findViewById(R.id.imageButton_Visus).setVisibility(View.INVISIBLE);
	  if (myActivity.findViewById(R.id.imageButton_Mask)  != null) myActivity.findViewById(R.id.imageButton_Mask).setVisibility(View.INVISIBLE);


	  return true;

	}

	String[] Dist={ "nah",  "fern" };

	/**
	 * Visus times 100 per [pos_null78][page]; getTitle and gdt divide by 100, so 70 becomes 0.70.
	 */
	int[][] milliVisi= { {32, 70, 100}, {32, 80, 100} };

	@Override
	public Drawable getDrawable(String s)
	{
		int res= 0;
		
		// Checked in order; the first five-digit ID found in s decides the drawable.
		if (s.contains(String.format("%05d", 40100))) res= R.drawable.u_fev7;
		else if (s.contains(String.format("%05d", 40200))) res= R.drawable.u_fev7a;
		else if (s.contains(String.format("%05d", 40300))) res= R.drawable.u_fev8;
		else if (s.contains(String.format("%05d", 40400))) res= R.drawable.u_fev8a;

		return   myActivity.getResources().getDrawable(res);
	}

	// TAG: SCROLLVIEW

	@Override
	public ScrollView getControlView()
	{
		// Builds nine rows, one per eye and page: rows 0–2 for eye '8', rows 3–5 for '4' and rows
		// 6–8 for '0'.
		controlView= new ScrollView(myActivity);

		TableLayout tab= new TableLayout(myActivity);
		
		tr= new TableRow[9];
		
		for (int i= 0; i < 9; i++)
		{
			tr[i]= new TableRow(myActivity);
			
			tr[i].setBackgroundColor(pos_seite == i ? color_active : color_inactive);

			ImageView iw= new ImageView(myActivity);
			tr[i].addView(iw);



			// Every row gets the same label text.
			int itt= Docu.mesoNameRes[0][0];
			TextView tv= new TextView(myActivity);
			if (itt != 0)
				tv.setText(myActivity.getString(itt)+"\r\n");
			else
				tv.setText("...");

			tr[i].addView(tv);
			tr[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int i, pos;

					// Die geklickte View finden
				    LinearLayout v2= (LinearLayout)v.getParent();
				    // The row index comes from the row's position among the table's children; a
				    // row that is not found gives the child count.
				    int cc= v2.getChildCount();
				    pos= cc;
				    for (i= 0; i < cc; i++)
				    	if ( v2.getChildAt(i) == v) { pos= i; break; }

					char auge= pos<3? '8':(pos<6? '4':'0');

					// Sends the layout that show parses: eye, code 52 on page 0 and 41 otherwise,
					// the page digit, then 's' and the five-digit ID. For example, row 4 gives eye
					// '4', code 41 and page 1.
					myActivity.send(String.format("S%c0%s00%01ds%05d", auge, (pos%3)==0?"52":"41", pos%3, currentID));
				}
			});

			tab.addView(tr[i]);
		}
		controlView.addView(tab);
		return controlView;
	}



	// TAG: TITLE
	@Override
	public String     getTitle(String cmd)
	{
		// Index into milliVisi: 0 for 40100 and 40200, 1 for 40300 and 40400, and -1 otherwise.
		int z= -1;

		switch (getId(cmd))
		{
			case 40100:
			case 40200: z= 0; break;
			case 40300:
			case 40400: z= 1; break;
		}

		int posZ, posS, auge, seite;

		Resources res= myActivity.getResources();
		// Here positions count from the 'S': the eye char is at +1 and the page digit at +7.
		posS= cmd.indexOf('S');
		String augeString= "\t";
		posZ= 1;
		auge= cmd.charAt(posS+posZ);

		int AugeNO= -1;

		switch(auge)
		{
		case '8': augeString+= res.getString(R.string.right); AugeNO= 0; break;
		case '4': augeString+= res.getString(R.string.left);  AugeNO= 1; break;
		case '0': augeString+= res.getString(R.string.binocular); AugeNO= 2; break;
		default: break;
		}

		// For example, z = 1 with page 1 gives 80/100, shown as "0.80".
		String ret= res.getString(R.string.visus) + ":     \t" + String.format("%.2f", milliVisi[z][(seite= cmd.charAt(posS+7)-'0')]/100.0f);

		String pstr= augeString + "\n" + ret ;

		if (seite != -1 && AugeNO != -1 && z != -1 && results != null)
		{
			int k= 0, k1= 0, k2= 0, l;

			// k1 counts all ten slots that are not STATE_SHOWN and k counts the right ones; k2 is
			// the page size, 4 on page 0 and 10 otherwise.
			for (l= 0; l < results[pos_satz][AugeNO][seite].length; l++)
			{
				int y= results[pos_satz][AugeNO][seite][l];

				if (y != STATE_SHOWN) k1++;
				if (y == 2) k++;
			}

			k2=  (seite==0 ? 4 : 10);

			pstr+= "\n\n"+ res.getString(R.string.state)+": \t"+ String.format("%d", k1) + " " + res.getString(R.string.of)+" " +
	  				String.format("%d", k2) + " " + res.getString(R.string.done) + ". " + String.format("%d", k) +" " + res.getString(R.string.correct) + ".";
		}


		return pstr ;
	}

	@Override
	public int[] getStatus()
	{
		int maxOfThisPage;

		// Returns {right, answered, slots} for the current page; the bit tests count states 2 and
		// 4 but not the unanswered state 1.
		for (  maxOfThisPage= 0; maxOfThisPage < dir[pos_satz][pos_null78][pos_auge*3+pos_seite].length &&
					dir[pos_satz][pos_null78][pos_auge*3+pos_seite][maxOfThisPage] < 8; maxOfThisPage++);

		int richtig= 0, falsch= 0;

		for (int l= 0; l < maxOfThisPage; l++)
		{
			int y= results[pos_satz][pos_auge][pos_seite][l];

			if ( (y & 2) != 0) richtig++;
			if ( (y & 4) != 0) falsch++;
		}

		return new int[] {richtig, richtig + falsch, maxOfThisPage};
	}

	@Override	public int gdt()
	{
		
		int AugeNO;

		int richtig, falsch, beantwortet;

		beantwortet= 0;

		// Exports each page of the current set that has answers, for all three eyes and pages
		// 0..2, with a right count and an answered count.
		for (int z= 0; z < results[pos_satz].length; z++)
		{
			AugeNO= z;

			for (int seite= 0; seite < 3; seite++)
			{
				int k2, l;

				for (k2= 0; k2 < dir[pos_satz][pos_null78][AugeNO*3+seite].length && dir[pos_satz][pos_null78][AugeNO*3+seite][k2] < 8; k2++)
					;


				richtig= 0;
				 falsch= 0;

				for (l= 0; l < k2; l++)
				{
					int y= results[pos_satz][z][seite][l];

					if ( (y & 2) != 0) richtig++;
					if ( (y & 4) != 0) falsch++;
				}

				// Pages with no answers are not reported.
				beantwortet= falsch + richtig;

				if (beantwortet != 0)
				{
					String myString;
					if (z == 2)
					{
						 myString= String.format("Satz %01d, binokular, Visus %s", pos_satz+1, GDT_Tools.fmt(milliVisi[pos_null78][seite%3]/100.0));
					}
					else
					{
						myString= String.format("Satz %01d, Auge %s, Visus %s", pos_satz+1, (z==0?"R" : "L") , GDT_Tools.fmt(milliVisi[pos_null78][seite%3]/100.0)) ;
					}

					// The test ID is TIDs[pos_null78*2 + pos_satz], the reverse of how show
					// derives set and pos_null78 from the ID.
					String cmd= String.format("S%c0A800%01ds%05d", AugeNO ==0 ? '8' : AugeNO ==1 ? '4' : '0', seite, TIDs[  pos_null78*STREET_ANZAHL_SATZ + pos_satz]);

					myActivity.gdt.set("??????", GDT_Tools.Messwert(cmd, myString, richtig, beantwortet));
				}
			}
		}

		return 0;
	}


	
	@Override	public boolean CanStart() { return false; }
	@Override	public String   getProtocol(int cmd) { return  null; }
	
	private TableRow[] tr;
}
