/*
 * Runs a Landolt-ring test screen on an Android canvas for eight test sets, three eye modes, eight
 * visus steps and five optotypes per step. show() reads a command string to pick the set, eye and
 * visus, then draws the rings, an OK box and a No box, and rebuilds the touch rectangles.
 * onTouched() hit-tests against those rectangles and hands the touch to t_Pos(), which updates the
 * shared results array and the active button's counters and returns a code to the caller. show()
 * must therefore run before any touch is handled. gdt() later walks results and emits one
 * measurement for each set, eye and visus step that has marked optotypes, while getTitle() and
 * getDrawable() build text and a thumbnail from a command string.
 */
package com.garretro.binocontrol.tests;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Fields used here but not declared here, such as TIDs, myActivity, currentID, btn_pressed and
 * Draw, come from T_LEER.
 */
public class T_Allgemein extends T_LEER
{
   /**
    * FERN acts as a multiplier in onTouched: FERN*33 yields the distance 33 that t_OK encodes into
    * results.
    */
   final static int FERN = 1;
   final static int NAH = 0;
   final static int BEIDE = 2;
   /**
    * These four counts size the dimensions of results; ANZAHL_OPTOTYPEN_MAX also caps optotype in
    * show().
    */
   final static int ANZAHL_AUGEN = 3;
   final static int ANZAHL_VISEN = 8;
   final static int ANZAHL_SAETZE = 8;
   final static int ANZAHL_OPTOTYPEN_MAX = 5;
   /**
    * RECHTS, LINKS and BEIDE are the eye indices, matching show(), which maps '8' to 0, '4' to 1
    * and '0' to 2.
    */
   final static int RECHTS = 0;
   final static int LINKS = 1;
   /**
    * Indices into touchRect after the five optotype rectangles 0 to 4; a touch on 5 scores the
    * current optotype as correct, a touch on 6 scores it as wrong.
    */
   private static final int RECT_No = 6;
   private static final int RECT_OK = 5;



   /**
    * Read only by gdt(), where a size of 4 or 6 selects a distance suffix from the position of a
    * set's ID; it must be non-null before gdt() runs.
    */
   LinkedList<Integer> TIDsR;
   ScrollView controlView;
   Dialog diaStop;
   /**
    * auge, satz and visus hold the cell picked by the last show(); the t_ helpers address results
    * through them, so a touch always applies to the screen drawn last.
    */
   int auge;
   /**
    * Index 0 to 4 of the optotype currently awaiting an answer.
    */
   int optotype;
   int satz;
   int visus;
   /**
    * Seven rectangles rebuilt by show(); onTouched reads them, so it fails until show() has run
    * once.
    */
   private Rect[] touchRect;
   
   // result[Satz][Auge][Visus][Optotype]
   
   int[][][][] results;
   
   int nah_fern =-1;

   
   /**
    * Returned unchanged from every show() call.
    */
   public T___Features features = new T___Features();

   
   
   // Richtungen der Landoltringe als Index in zeit[]: dir[Satz][Auge][Visus][Optotyp]
   static final int[][][][] dir =
   
 {
   {
      {
         { 7,6,4,3,2 },
         { 3,0,5,6,4 },
         { 6,1,0,5,2 },
         { 5,4,2,1,0 },
               
         { 0,6,5,4,1 },
         { 3,0,7,6,4 },
         { 6,1,0,2,5 },
         { 1,0,6,5,4 }
      },
      {
         { 0,5,6,4,1},
         { 6,2,3,7,4},
         { 1,0,6,5,2},
         { 3,7,0,2,6},
         { 0,2,3,4,7},
         { 5,1,0,6,2},
         { 2,7,4,0,1},
         { 4,6,5,1,2}
      },
      {
         { 1,2,4,5,2},
         { 7,1,2,4,0},
         { 3,6,0,7,2},
         { 6,1,5,2,4},
         
         { 0,3,2,6,5},
         { 5,0,2,4,3},
         { 1,4,6,7,0},
         { 4,6,3,5,2}
      },
      
      
   },
   {
      {
         {4,1,0,6,5},
         { 3,6,0,7,4},
         { 0,5,4,2,1},
         { 6,0,3,7,4},
         
         { 1,2,4,5,0},
         { 4,7,6,1,2},
         { 5,2,0,4,1},
         { 2,4,7,3,0}
      },
      {
         { 7,2,0,3,4},
         { 6,0,2,1,5},
         { 4,2,5,0,1},
         { 3,6,2,7,4},
         
         { 2,3,0,6,7},
         { 0,6,5,4,1},
         { 7,2,1,6,4},
         { 5,4,3,0,2}
      },
      {
         { 2,1,4,5,0},
         { 4,2,7,3,6},
         { 6,4,1,2,5},
         { 3,6,0,7,2},
         
         { 0,2,7,4,3},
         { 5,0,4,1,6},
         { 4,7,3,6,0},
         { 1,6,4,2,5}
      },
      
      
   },
   {
      {
         {0,2,3,4,7},
         { 2,7,4,0,1},
         { 4,6,5,1,2},
         { 2,0,7,6,3},
               
         { 7,6,4,3,2},
         { 4,5,2,1,6},
         { 3,0,5,6,4},
         { 6,1,0,5,2}
      },
      {
         { 0,3,2,6,5},
         { 1,4,6,7,0},
         { 4,6,3,5,2},
         { 1,2,4,3,0},
         
         { 0,5,6,4,1},
         { 5,0,2,1,6},
         { 6,2,3,7,4},
         { 1,0,6,5,2}
      },
      {
         { 1,2,4,5,0},
         { 5,6,0,4,1},
         { 2,4,7,3,0},
         { 0,3,6,2,7},         
         
         { 1,6,4,5,2},
         { 4,3,0,6,7},
         { 7,1,2,4,0},
         { 3,6,0,7,2},
      }
   },
   {
      {
         {2,3,0,6,7},
         { 7,2,1,6,4},
         { 5,4,3,0,2},
         { 1,4,2,3,6},
         
         { 4,1,0,6,5},
         { 2,0,5,1,4},
         { 3,6,0,7,4},
         { 0,5,4,2,1}
      },
      {
         { 0,2,7,4,3},
         { 4,7,3,6,2},
         { 1,6,4,2,5},
               
         { 6,4,1,7,0},
         { 7,2,0,3,4},
         { 0,3,6,4,5},
         { 6,0,2,1,7},
         { 4,2,5,0,1}
      },
      {
         { 0,6,5,4,1},
         { 6,1,0,2,5},
         { 1,0,6,5,4},
         { 6,5,4,2,1},
         
         { 2,1,4,5,0},
         { 7,6,0,4,3},
         { 4,2,7,3,6},
         { 6,4,1,2,5},
      }
   },
   {
      {
         { 0,6,5,4,1},
         { 3,0,7,6,4},
         { 6,1,0,2,5},
         { 5,4,2,1,0},
         
         { 1,0,6,5,4},
         { 7,6,4,3,2},
         { 3,0,5,6,4},
         { 6,1,0,5,2}
      },
      {
         { 0,2,3,4,7},
         { 5,1,0,6,2},
         { 2,7,4,0,1},
         { 3,7,0,2,6},
         
         { 4,6,5,1,2},
         { 0,5,6,4,1},
         { 6,2,3,7,4},
         { 1,0,6,5,2}
      },
      {
         { 0,3,2,6,5},
         { 5,0,2,4,3},
         { 1,4,6,7,0},
         { 6,1,5,2,4},
         
         { 4,6,3,5,2},
         { 1,2,4,5,2},
         { 7,1,2,4,0},
         { 3,6,0,7,2}
      }
   },
   {
      {
         { 1,2,4,5,0},
         { 4,7,6,1,2},
         { 5,2,0,4,1},
         { 6,0,3,7,4},
         
         { 2,4,7,3,0},
         { 4,1,0,6,5},
         { 3,6,0,7,4},
         { 0,5,4,2,1}
      },
      {
         { 2,3,0,6,7},
         { 0,6,5,4,1},
         { 7,2,1,6,4},
         { 3,6,2,7,4},
         
         { 5,4,3,0,2},
         { 7,2,0,3,4},
         { 6,0,2,1,5},
         { 4,2,5,0,1}
      },
      {
         { 0,2,7,4,3},
         { 5,0,4,1,6},
         { 4,7,3,6,0},
         { 3,6,0,7,2},
         
         { 1,6,4,2,5},
         { 2,1,4,5,0},
         { 4,2,7,3,6},
         { 6,4,1,2,5}
      }
   },
   {
      {
         { 7,6,4,3,2},
         { 4,5,2,1,6},
         { 3,0,5,6,4},
         { 2,0,7,6,3},
         
         { 6,1,0,5,2},
         { 0,2,3,4,7},
         { 2,7,4,0,1},
         { 4,6,5,1,2}
      },
      {
         { 0,5,6,4,1},
         { 5,0,2,1,6},
         { 6,2,3,7,4},
         { 1,2,4,3,0},
         
         { 1,0,6,5,2},
         { 0,3,2,6,5},
         { 1,4,6,7,0},
         { 4,6,3,5,2}
      },
      {
         { 1,6,4,5,2},
         { 4,3,0,6,7},
         { 7,1,2,4,0},
         { 0,3,6,2,7},
         
         { 3,6,0,7,2},
         { 1,2,4,5,0},
         { 5,6,0,4,1},
         { 2,4,7,3,0}
      }
   },
   {
      {
         { 4,1,0,6,5},
         { 2,0,5,1,4},
         { 3,6,0,7,4},
         { 1,4,2,3,6},
         
         { 0,5,4,2,1},
         { 2,3,0,6,7},
         { 7,2,1,6,4},
         { 5,4,3,0,2}
      },
      {
         { 7,2,0,3,4},
         { 0,3,6,4,5},
         { 6,0,2,1,7},
         { 6,4,1,7,0},
         
         { 4,2,5,0,1},
         { 0,2,7,4,3},
         { 4,7,3,6,2},
         { 1,6,4,2,5}
      },
      {
         { 2,1,4,5,0},
         { 7,6,0,4,3},
         { 4,2,7,3,6},
         { 6,5,4,2,1},
         
         { 6,4,1,2,5},
         { 0,6,5,4,1},
         { 6,1,0,2,5},
         { 1,0,6,5,4}
      }
   }

 };   
   
   
   
   /**
    * Each dir entry from 0 to 7 indexes this array, and the value it finds is passed as the first
    * argument to LandoltAlpha; show() draws only entries below 8.
    */
   static int[] zeit =       { 12,2,3,4,6,8,9,10};
   
   /**
    * Allocates 8 sets × 3 eyes × 8 visus × 5 optotypes and fills every cell with 1, the untouched
    * state that t_next and t_Pos look for.
    */
   @Override
   public void initResults()
   {
      results = new int[ANZAHL_SAETZE][ANZAHL_AUGEN][ANZAHL_VISEN][ANZAHL_OPTOTYPEN_MAX]; 
      
      for (int a = 0; a < results.length; a++)
         for (int b = 0; b < results[a].length; b++)
            for (int c = 0; c < results[a][b].length; c++)
            {
               for (int d = 0; d < results[a][b][c].length; d++)
                  results[a][b][c][d] = 1;  // Initialliert
            }
   }

   /**
    * Resets only the set whose position in TIDs holds tid; for example, 40700 resets results[2],
    * and an unknown tid changes nothing. results must already be allocated, and TIDs must be at
    * least as long as results.
    */
   @Override
   public void initResults(int tid)
   {
      for (int a = 0; a < results.length; a++)
         if (TIDs[a] == tid)
            for (int b = 0; b < results[a].length; b++)
               for (int c = 0; c < results[a][b].length; c++)
                  for (int d = 0; d < results[a][b][c].length; d++)
                     results[a][b][c][d] = 1;  // Initialliert
   }

   /**
    * With the first ID this gives "S8011000s40500".
    */
   @Override
   public String getStartCmd()
   {
      return String.format("S8011000s%05d", TIDs[0]);
   }

   /**
    * The order of these IDs defines the set index that satz() and getTitle() use. results is
    * allocated last, so gdt() and show() can index it afterwards.
    */
   @Override
   public void init(MainActivity activity)
   { 
      myActivity=activity;
      TIDs = new int [] 
      {
         40500, 
         40600, 
         40700,
         40800, 
         41600, 
         41700, 
         41800, 
         41900
      };
        
      initResults();
   }

   
   /**
    * The loop variable tid is a set index, not an ID; TIDs[tid] supplies the ID.
    */
   @Override
   public int gdt()
   {
      for (int tid = 0; tid < results.length; tid++)
         for (int auge = 0; auge < results[tid].length; auge++)
            for (int visus = 0; visus < results[tid][auge].length; visus++)
            {
               int countTouches_r = 0;
               int countTouches_f = 0;
               
               for (int i = 0; i < results[tid][auge][visus].length; i++)
               {
                  int res = results[tid][auge][visus][i];
                  
                  // % 256 strips the distance bits, so answers recorded with a distance still
                  // count.
                  if (res % 256 == 2)
                     countTouches_r++;
                  if (res % 256 == 4)
                     countTouches_f++;
               }         
               
               // Visus steps with no marked optotype produce no measurement.
               if (countTouches_r+countTouches_f != 0)
               {
                  int countTouches = countTouches_r + countTouches_f;
                  
                  String s_auge = "";
                  int a_auge = 0;
                  
                  // The codes 56, 52 and 48 are the characters '8', '4' and '0', the same
                  // characters show() reads as right, left and both. The default case is never
                  // taken, because the eye dimension has three entries.
                  switch (auge)
                  {
                     case RECHTS:  s_auge="Auge R";       a_auge = 56; break;
                     case LINKS :  s_auge="Auge L";       a_auge = 52; break;
                     case BEIDE :  s_auge="binokular";   a_auge = 48; break;
                     default : a_auge = 32; break;
                  }
                  
                  String wd = "";
                  
                  // n is the position of this set's ID in TIDsR: even gives "@DF" and odd gives
                  // "@DN". For example, 40600 in [40500,40600,40700,40800] gives n=1 and "@DN". If
                  // the ID is absent, n ends at 4, and 4%2=0 gives "@DF".
                  if (TIDsR.size() == 4)     //Weit Nah
                  {
                     int n = 0;
                     for (n = 0; n < TIDsR.size(); n++)
                        if (TIDsR.get(n) == TIDs[tid])
                           break;
                     wd = n%2 == 0 ? "@DF" : "@DN";
                  }
                  
                  // Uses the same lookup but cycles through three suffixes. An absent ID leaves
                  // n=6, which gives "@DF". Any list size other than 4 or 6 leaves wd empty.
                  if (TIDsR.size() == 6)     //Weit Mittel Nah
                  {
                     int n = 0;
                     for (n = 0; n < TIDsR.size(); n++)
                        if (TIDsR.get(n) == TIDs[tid])
                           break;
                     
                     switch(n%3)
                     { 
                        case 0: wd = "@DF"; break;
                        case 1: wd = "@DM"; break;
                        case 2: wd = "@DN"; break;
                     }
                  }
                  
                  // Right eye, visus 3 and set 0 give the code "S80A8003s40500@DF", labelled with
                  // visus 50/100 = 0.5. The two counts passed are the correct answers and all
                  // marked answers.
                  myActivity.gdt.set("??????",GDT_Tools.Messwert
                        (String.format("S%c0A800%01ds%05d%s", (char) a_auge, visus, TIDs[tid],wd),
                        "Satz " + String.format("%01d, %s, Visus %s",tid,s_auge, GDT_Tools.fmt((double)milliVisi[visus]/100)), 
                        countTouches_r, countTouches))  ;
                  
               }
            }
 
         return 0;
   }



   /**
    * Returns the position of tid in TIDs, or -1. show() uses the result directly as an index into
    * dir and results, so the ID must be one of TIDs.
    */
   int satz(int tid)
   {
      for (int i = 0; i < TIDs.length; i++)
         if(TIDs[i] ==  tid)
            return i;
      return -1;
   }

   

   @Override
   public T___Features show(Canvas canvas, String s)
   {
      // A pending button press restarts the selection at optotype 0 before drawing.
      if (btn_pressed)
      {
         optotype = 0; // initialisieren
         btn_pressed = false;
      }
      
      // The ID is the five characters after the first 's', so "...s40500" gives 40500. It is also
      // stored in currentID, which Start compares against.
      int id = currentID =  myActivity.atoi(s.substring(s.indexOf('s')+1, s.indexOf('s')+1+5));

      

      // On the first draw without results, the test is started on the first ID and the array is
      // created.
      if (results == null)
      {
         int tid = TIDs[0];
         Start(tid);
         results = new int[ANZAHL_SAETZE][ANZAHL_AUGEN][ANZAHL_VISEN][ANZAHL_OPTOTYPEN_MAX];
      }

      // Indices 0 to 4 are the optotypes, 5 is OK and 6 is No. All are rebuilt on every draw, so
      // touches always match the latest layout.
      touchRect = new Rect[7];

      Draw.fillBg(canvas, Color.WHITE);
      
      // Any character other than these three leaves auge at its previous value.
      switch (s.charAt(2))
      {
         case '8': auge = 0; break;
         case '4': auge = 1; break;
         case '0': auge = 2; break;
      }
      
      // The number of optotypes per row is used as a divisor below, so it must be a nonzero digit.
      // A dim of 2 leaves slot 2 empty.
      final int touchMode = s.charAt(4) - '0';    // Optotypen je Zeile
      int dim  = s.charAt(5) - '0';
      
        
      for (int i = 0; i < 6; i++)
         touchRect[i] = new Rect();


      // dO8, an eighth of the smaller canvas side, is both the optotype size and the touch-box
      // size.
      int max = getSmallerSide(canvas);
      int dO8 = max/8;
      
      Point Center = new Point(myActivity.myScreen.x/2, myActivity.myScreen.y/2); 
      satz = satz(id);
      // The visus digit must be 0 to 7, because it indexes dir and results.
      visus = s.charAt(8) - '0';
      

      if (optotype >= ANZAHL_OPTOTYPEN_MAX) optotype = ANZAHL_OPTOTYPEN_MAX - 1;


      Paint pnt = new Paint();

      // For example, a smaller side of 720 gives a stroke width of 8.
      pnt.setStrokeWidth(getSmallerSide(canvas)/100+1);

      // A smaller side of 800 gives dO8=100 and randOffset=250. The OK box is then centred 250
      // right of and 250 below the screen centre, and the No box 250 below it; each box is 100
      // square.
      int randOffset = dO8 * 2+dO8/2;
      Point OK = new Point(Center.x+randOffset, Center.y+randOffset);
      Point RED = new Point(Center.x, Center.y+randOffset);


      touchRect[RECT_OK] = new Rect(OK.x - dO8/2, OK.y- dO8/2, OK.x + dO8/2, OK.y + dO8/2); // OK
      touchRect[RECT_No] = new Rect(RED.x - dO8/2, RED.y- dO8/2, RED.x + dO8/2, RED.y + dO8/2); // Rot


      for (int i = 0; i <= 6; i++)
      {
         if (i < 5)
         {
           // bei dim == 2 bleibt Platz 2 frei
           int platz = ((i >= 2 && dim == 2) ? 1 : 0) + i;
           // With five per row, spalte runs from -2 to 2 (3-6/5=2), all in row 0 at Center.y-dO8;
           // a 1200-wide screen puts x at 200, 400 up to 1000. With three per row, spalte runs
           // from -1 to 1 and places 3 and 4 go to row 1. With dim 2 the rings use places 0, 1, 3,
           // 4 and 5.
           int zeile = platz/touchMode;
           int spalte = platz%touchMode - (3 - 6/touchMode);
           Point pos = new Point(Center.x + Center.x*2/6*spalte, Center.y+dO8*(2*zeile-1));

              touchRect[i] = new Rect(pos.x-dO8/2, pos.y-dO8/2, pos.x+dO8/2, pos.y+dO8/2);

           // A direction of 8 or more skips the bitmap, but the touch rectangle for it is still
           // registered.
           int richtung = dir[satz][auge][visus][i];
           if (richtung < 8)
           {
           Bitmap optoBitmap = myActivity.myOptotype.LandoltAlpha(zeit[richtung], dO8);
           // The optotype awaiting an answer is painted black and the rest light gray.
           if (i == optotype)
              pnt.setColor(Color.BLACK);
           else
              pnt.setColor(Color.LTGRAY);
           pnt.setStyle(Paint.Style.FILL);
           
           
           canvas.drawBitmap(optoBitmap, pos.x-optoBitmap.getWidth()/2, pos.y-optoBitmap.getHeight()/2, pnt);
           }
           pnt.setStyle(Paint.Style.STROKE);
        }
        
         switch (auge)
         {
            case 0:  Draw.R(canvas); break;
            case 1:  Draw.L(canvas); break;
            case 2:  Draw.L(canvas); Draw.R(canvas); break;
         }


         // Only the OK and No boxes get an outline: red for No, green for OK.
         pnt.setColor(i==RECT_No ? Color.RED : Color.GREEN);
         pnt.setStrokeWidth(max/100 + 1);

         if (i >= 5)
            canvas.drawRect(touchRect[i], pnt);

         // Marks are drawn around the centre p of each rectangle and span three quarters of dO8.
         int diag = dO8 * 3/4;
         Point p = new Point((touchRect[i].left + touchRect[i].right)/2, (touchRect[i].bottom + touchRect[i].top)/2);


         switch (i)
         {
            default:
               // These compare the whole cell with 2 and 4, not the low byte.
               if (results[satz][auge][visus][i] == 2)      //Checkmark
               {
                  pnt.setColor(Color.GREEN);
            
                  canvas.drawLine(p.x - diag * 6/15, p.y- diag * 5/15, p.x - diag * 4/15, p.y+diag/3, pnt);
                  canvas.drawLine(p.x+diag, p.y-diag/2, p.x-diag/3, p.y+diag/3, pnt);                  
               }
               
               if (results[satz][auge][visus][i] == 4)      //Kreuzchen
               {
                  pnt.setColor(Color.RED);
                  
                  canvas.drawLine(p.x-diag, p.y-diag, p.x+diag, p.y+diag, pnt);   // x
                  canvas.drawLine(p.x-diag, p.y+diag, p.x+diag, p.y-diag, pnt);
               }
               break;
               
            // The OK and No boxes always show their symbol, whatever is stored in results.
            case RECT_OK:      //Checkmark voll
               pnt.setColor(Color.GREEN);
         
               canvas.drawLine(p.x - diag * 6/15, p.y- diag * 5/15, p.x - diag * 4/15, p.y+diag/3, pnt);
               canvas.drawLine(p.x+diag, p.y-diag/2, p.x-diag/3, p.y+diag/3, pnt);           
               break;
               
            case RECT_No:      //Kreuzchen kompakt
               pnt.setColor(Color.RED);
               
               canvas.drawLine(p.x-diag, p.y-diag, p.x+diag, p.y+diag, pnt);   // x
               canvas.drawLine(p.x-diag, p.y+diag, p.x+diag, p.y-diag, pnt);                
               break;
         }
      }

  
      // Patient data is drawn only while an exam dialog exists, offset by a twentieth of the
      // canvas width.
      if (myActivity.diaExam != null) 
      {

         Point datenhub = new Point(canvas.getWidth()/20, 
                                    canvas.getWidth()/20);

         Draw.PatData(canvas, datenhub, myActivity.diaExam);
      
      }

      
      
      wait_for_refresh_after_touched = false;
      
      return (features); 
   }
   

   
   /**
    * Reads the low byte of the cell for the screen drawn last.
    */
   private int t_getState(int optotype_)
   {
      return results[satz][auge][visus][optotype_] % 256;
   }

   /**
    * Overwrites the whole cell, so any distance stored in it is dropped.
    */
   private void t_setState(int optotype_, int state)
   {
      results[satz][auge][visus][optotype_] = state;
   }
   
   /**
    * Moves optotype to the first untouched cell; for example, states [2,4,1,1,1] give 2. If no
    * cell is untouched, optotype stays where it is.
    */
   private void t_next()
   {
      for (int i = 0; i < 5; i++)
      {
         if (t_getState(i) == 1)
         {
            optotype = i;
            break;
         }
      }
   }
   
   /**
    * Scores the current optotype: RECT_OK stores 2, anything else stores 4, each plus dist*256.
    * With i=6 and dist 33 it stores 8452. t_Pos ignores the return value.
    */
   private int t_OK(int i)
   {
      results[satz][auge][visus][optotype] = (i == RECT_OK ? 2 : 4) + dist*256;
      
      t_next();

      return (0);
   }
   
   /**
    * Selects an optotype; it returns 0, so t_Pos's "|2" yields 2.
    */
   private int t_Landolt(int i)
   {
      optotype = i;
      return (0);
   }
   
   
   

   /**
    * onTouched sets this to true before every touch, and t_Pos clears it when an optotype is hit.
    * The 4 and 8 bits below therefore appear only for OK and No touches.
    */
   boolean abbruch = true;
   /**
    * Returns 2 for a selection or for an optotype touch that reaches a threshold, 6 or 10 when an
    * OK or No touch reaches three correct or three wrong, 6 when the visus step changes, and 3
    * otherwise.
    */
   public int t_Pos(int i)
   {
      if (i < 5)  // Optotyp
      {  
         abbruch = false;
         
         // Tapping a marked optotype flips it between 2 and 4. Tapping the current untouched
         // optotype changes nothing and goes straight to the recount.
         if (t_getState(i) != 1)
            t_setState(i, t_getState(i) == 2 ? 4 : 2);
         else
         {
            // The state here is always 1, so this reduces to i != optotype: the tapped untouched
            // ring becomes current and no recount happens.
            if (!((i == optotype) || (results[satz][auge][visus][i] % 256 != 1)))
            {
               return t_Landolt(i)|2;
            }
               
         }
            
      }
      else                       // Normale betätigung
      {
         t_OK(i);
      }
         
         int countTouches_r = 0;
         int countTouches_f = 0;
         
         for (int ii = 0; ii<5; ii++)
         {
            int result = results[satz][auge][visus][ii];
            if (result % 256 == 2) countTouches_r++;
            if (result % 256 == 4) countTouches_f++;
         }     
         
         // Mirrors the counts into the active button and sets its status to 1 for three wrong, 2
         // for three correct, and 4 while answers are partial. An OK or No touch returns 10 or 6;
         // an optotype touch returns only 2.
         if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
         {
            myActivity.bino.aktiverBtn.OptoRichtige = countTouches_r;
            myActivity.bino.aktiverBtn.OptoFalsche = countTouches_f;
            myActivity.bino.aktiverBtn.OptoAnzahl = 5;

            if (countTouches_f >= 3)
            {
               myActivity.bino.aktiverBtn.setStatus(1);
               optotype = 0; // initialisieren

               return (abbruch ? 8 : 0)|2;
            }

            if (countTouches_r >= 3)
            {
               optotype = 0; // hier setzt die Weiterschaltung an
               myActivity.bino.aktiverBtn.setStatus(2);

               return (abbruch ? 4 : 0)|2;
            }

            if ((countTouches_f > 0)||(countTouches_r > 0))       
               myActivity.bino.aktiverBtn.setStatus(4);
}
            
         
         // Without an active button, three correct gives 6 and three wrong gives 10. With five
         // optotypes both thresholds cannot hold at once, so the order of the checks does not
         // matter.
         if (countTouches_r >= 3)
         {
            optotype = 0; // initialisieren
            return 6;
         }

         if (countTouches_f >= 3)
         {
            optotype = 0; // initialisieren
            return 10;
         }

         
         // When optotype has reached 5, the next visus step is taken, wrapping from 7 to 0. A
         // changed step returns 6 with optotype reset; otherwise 3 is returned.
         int naechsterVisus = visus;
         
         if (optotype >= 5)
         {
            optotype = 0; // initialisieren
            naechsterVisus++;
         }

         if (naechsterVisus >= 8) naechsterVisus = 0;

               
         
         if (naechsterVisus != visus)
         {
            optotype=0;
            return 6;
         }
         else
         {
            return 3;
         }
         
         
   }



   
   
   /**
    * "Satz 2" is checked last, so it wins if both texts occur; neither gives dist 0. Rectangles
    * are tested in index order with inclusive edges, and the first hit wins. A miss returns 2.
    */
   @Override
   public int onTouched(Point p)
   {
      abbruch = true;
	  
      dist = 0;
      String s = myActivity.getLastDescription();
      if (s.contains("Satz 1")) dist = FERN*0;
      if (s.contains("Satz 2")) dist = FERN*33;

      for (int i = 0; i <= 6; i++)
         if ((p.x >= touchRect[i].left) && (p.x <= touchRect[i].right) &&
             (p.y >= touchRect[i].top) && (p.y <= touchRect[i].bottom))
         {
            return t_Pos(i);
         }
      
      return 2; // Refresh
   }

   int countTouches = 0;
   /**
    * Set by onTouched and read by t_OK when an answer is encoded.
    */
   int dist = 0;
   /**
    * Alternative handler that ignores taps on optotypes at or after the current index and flips
    * earlier ones between 2 and 4. OK and No score the current optotype and increment optotype
    * directly. The return codes match t_Pos, with taste in place of abbruch.
    */
   public int onTouched_obsolet(Point p)
   {
      int vis=0,opt=0,r=0,s=0;
      // This local dist shadows the field, so values set here are used only inside this method.
      int dist = 0;
      String s_ = myActivity.getLastDescription();
      if (s_.contains("Satz 1")) dist = FERN*0;
      if (s_.contains("Satz 2")) dist = FERN*33;

      for (int i = 0; i <= 6; i++)
         if ((p.x >= touchRect[i].left) && (p.x <= touchRect[i].right) &&
              (p.y >= touchRect[i].top) && (p.y <= touchRect[i].bottom))
         {
            boolean taste;
            vis = visus;
            r = satz;
            s = auge;

            if (i < 5)
            {
               opt = optotype;
               if (i >= opt) return 2;  // Der weitere Touch wird ignoriert

               if (results[r][s][vis][i] % 256 != 1)
                  results[r][s][vis][i] = results[r][s][vis][i] % 256 == 2 ? 4 : 2;   // Wechsel zwischen 2 und 4
               else
                  if (i == opt)
                  {
                     results[r][s][vis][i] = 2 + dist*256;   // true
                     optotype++;
                  }
               taste = false;
            }
            else    // Normale betätigung
            {
               opt = optotype;

               // Because optotype is incremented here, it reaches 5 after five answers, and the
               // visus advance below then applies.
               results[r][s][vis][opt] = (i == RECT_OK ? 2 : 4) + dist*256;

               optotype++;
               taste = true;
            }
            
            int countTouches_r = 0;
            int countTouches_f = 0;
            
            for (int ii = 0; ii<5; ii++)
            {
               int result = results[satz][auge][visus][ii];
               if (result % 256 == 2) countTouches_r++;
               if (result % 256 == 4) countTouches_f++;
            }     
            
            if (myActivity.bino != null && myActivity.bino.aktiverBtn != null)
            {
               myActivity.bino.aktiverBtn.OptoRichtige = countTouches_r;
               myActivity.bino.aktiverBtn.OptoFalsche = countTouches_f;
               myActivity.bino.aktiverBtn.OptoAnzahl = 5;

               if (countTouches_f >= 3)
               {
                  myActivity.bino.aktiverBtn.setStatus(1);
                  optotype = 0; // initialisieren

                  return (taste ? 8 : 0)|2;
               }

               if (countTouches_r >= 3)
               {
                  optotype = 0; // hier setzt die Weiterschaltung an
                  myActivity.bino.aktiverBtn.setStatus(2);

                  return (taste ? 4 : 0)|2;
               }

               if ((countTouches_f > 0)||(countTouches_r > 0))       
                  myActivity.bino.aktiverBtn.setStatus(4);
            }
               
            
            if (countTouches_r >= 3)
            {
               optotype = 0; // initialisieren
               return 6;
            }

            if (countTouches_f >= 3)
            {
               optotype = 0; // initialisieren
               return 10;
            }

            

            if (optotype >= 5)
            {
               optotype = 0; // initialisieren
               vis++;
            }

            // For example, visus 7 advances to 8 and wraps to 0.
            if (vis >= 8) vis = 0;

                  
            
            if (vis != visus)
            {
               optotype=0;
               return 6;
            }
            else
            {
               return 3;
            }
         }

      return (2); // Refresh anfordern!
   }

   
   
   
   /**
    * Gives "p" and the zero-padded ID, for example "p40500".
    */
   @Override
   public String getProtocol(int tid)
   {
      
      return new String() + String.format("p%05d", getID());   
   }


   @Override
   public boolean CanStart()
   {
     // Always false.
     return false;  
   }

   /**
    * Repeating the current ID returns true without any reset. Otherwise the ID is recorded, three
    * buttons are hidden and results is reset. If imageButton1 is missing, it returns false after
    * currentID has already changed and results is left as it was.
    */
   @Override
   public boolean Start(int i)
   {
      if (i == currentID) return true;

      currentID = i;
      if (myActivity.findViewById(R.id.imageButton1) == null) return(false);
      
      myActivity.findViewById(R.id.imageButton1).setVisibility(View.INVISIBLE);
      myActivity.findViewById(R.id.imageButton_Visus).setVisibility(View.INVISIBLE);
      myActivity.findViewById(R.id.imageButton_Mask).setVisibility(View.INVISIBLE);

      initResults();
      
      return (true);
   }

   
   
   
   /**
    * Indexed by the visus digit; the value divided by 100 is the shown visus, so index 3 gives
    * 0.50.
    */
   int[] milliVisi = {20,32,40,50,63,70,80,100};


   /**
    * 2.0 gives "2" and 0.63 gives "0.63". %s goes through Double.toString, so the decimal point is
    * not localized.
    */
   static public String fmt(double d)
   {
      if(d == (long) d)
         return String.format(Locale.GERMAN,"%d",(long)d);
      else
         return String.format(Locale.GERMAN,"%s",d);
   }   
   
   
   
   /**
    * For "S80A8003s40500@DF", the eye character '8' gives R, visus '3' gives "0.50", and the
    * suffix "DF" matches neither picture branch.
    */
   @Override
   public Drawable getDrawable(String s)
   { 
      // A suffix is taken only when the last '@' lies after the first 'S'.
      int nSat = s.indexOf('S');    
      String s_ = "";   
      if (s.contains("@"))
      {
         int nLast_ = s.lastIndexOf('@');
         if (nSat < nLast_) s_ = s.substring(nLast_+1);
      }

   
     int width,height;
     // The m4 resource is decoded only for its size; the thumbnail is 5/11 of it in each
     // direction.
     Bitmap bitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.m4);
     width = bitmap.getWidth()*5/11;
     height= bitmap.getHeight()*5/11;

     
     Bitmap bitipa = Bitmap.createBitmap(width, height, bitmap.getConfig());

     Canvas canvas = new Canvas(bitipa);
     
     Draw.fillBg(canvas, Color.WHITE);

     Bitmap obi = (myActivity.myOptotype.Landolt(10,44));
     canvas.drawBitmap(obi,10, 10, null);
     
     // The picture is 40% of the thumbnail width and keeps its aspect ratio. A 200-wide thumbnail
     // and a 100×50 picture give 80×40.
     if (s_.contains("D0"))
     {
         bitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.infty);

         int bitW = bitmap.getWidth(), bitH = bitmap.getHeight();
         Rect rectBitmap = new Rect(0, 0, bitW, bitH);
         
         /* Calculate the size of image */
         int rectW = bitipa.getWidth()*4/10;
         int rectH = bitmap.getHeight()*rectW/bitmap.getWidth();
   
               /* Initialize Rect and define the location to show this bitmap */
         int rectTop = bitipa.getHeight()*2/10;
         int rectLeft = bitipa.getWidth()*5/10;
         Rect rectDraw =new Rect(rectLeft, rectTop, rectLeft+rectW, rectTop+rectH);
      
         /* Draw the bitmap on the canvas view base on the define rectangle object */
         canvas.drawBitmap(
                 bitmap, 
                 rectBitmap, 
                 rectDraw, 
                 null);
     }
     
     // Also draws the suffix without its 'D', so "D33" shows "33".
     if (s_.contains("D30") || s_.contains("D33") || s_.contains("D40") )
     {
         bitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.buch_trans);

         int bitW = bitmap.getWidth(), bitH = bitmap.getHeight();
         Rect rectBitmap = new Rect(0, 0, bitW, bitH);
         
         /* Calculate the size of image */
         int rectW = bitipa.getWidth()*15/40;
         int rectH = bitmap.getHeight()*rectW/bitmap.getWidth();
   
               /* Initialize Rect and define the location to show this bitmap */
         int rectTop = bitipa.getHeight()*1/20;
         int rectLeft = bitipa.getWidth()*5/10;
         Rect rectDraw =new Rect(rectLeft, rectTop, rectLeft+rectW, rectTop+rectH);
      
         /* Draw the bitmap on the canvas view base on the define rectangle object */
         canvas.drawBitmap(
                 bitmap, 
                 rectBitmap, 
                 rectDraw, 
                 null);
         
         Paint pnt = new Paint();
         pnt.setTextSize(30);     
         pnt.setTextAlign(Paint.Align.LEFT);
         pnt.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
         canvas.drawText(s_.substring(1), rectDraw.left + rectW/5, rectDraw.top + rectH*2/3, pnt);
     }
     
     Paint pnt = new Paint();
     pnt.setTextSize(bitipa.getWidth()/5+1);     
     pnt.setStyle(Paint.Style.FILL_AND_STROKE);
     String a;
     // '4' gives L and '8' gives R; any other character gives B.
     a = s.charAt(nSat+1) == '4' ? "L" : "B";
     a = s.charAt(nSat+1) == '8' ? "R" : a;
     
     pnt.setTextAlign(Paint.Align.LEFT);
     canvas.drawText(a, 0.1f*bitipa.getWidth(), 0.8f*bitipa.getHeight(), pnt);
     
     
     pnt.setTextAlign(Paint.Align.RIGHT);
     // The visus digit sits seven characters after 'S' and is drawn only when it is below 8. %.2f
     // uses the default locale.
     int visus = s.charAt(nSat+1+6) - '0';
     
     if (visus < milliVisi.length)
        canvas.drawText(String.format("%.2f", milliVisi[visus]/100f),  bitipa.getWidth()*0.9f, 0.8f*bitipa.getHeight(), pnt);
     
         
     return (new BitmapDrawable(myActivity.getResources(),bitipa));
   }
   
   
   /**
    * The switch gives the same set index as the ID's position in TIDs. An unknown ID leaves -1,
    * and the status line is then skipped.
    */
   @Override
   public String getTitle(String s)
   {
      int satz = -1;
      
      switch (getId(s))
      {
         case 40500: satz = 0; break;
         case 40600: satz = 1; break;
         case 40700: satz = 2; break;
         case 40800: satz = 3; break;
         case 41600:  satz = 4; break;
         case 41700: satz = 5; break;
         case 41800:  satz = 6; break;
         case 41900:  satz = 7; break;
      }
      
      Resources resources = myActivity.getResources();
      String str = "";
      
      int ieye = -1;
      int iausgabe = s.indexOf('S');
      
      str += resources.getString(R.string.eye)+":     \t";
      
      // Any other character adds no eye text and leaves ieye at -1, which also skips the status
      // line.
      switch (s.charAt(iausgabe+1))
      {
         case '0':   str += resources.getString(R.string.binocular); ieye=2; break;
         case '4':   str += resources.getString(R.string.left); ieye=1; break;
         case '8':  str += resources.getString(R.string.right); ieye=0; break;
      }


      // The visus digit indexes milliVisi directly, so it must be 0 to 7.
      str+= "\n" + resources.getString(R.string.visus) +":     \t" + String.format("%.2f",milliVisi[s.charAt(iausgabe+7)-'0']/100f);


      // D?? search backwars but only after
      int il = s.lastIndexOf("@D");
      // The text after the last "@D" is the distance: "0" becomes the locale's infinity symbol,
      // and "33" becomes "33 cm". It is shown only when "@D" comes after the 'S'.
      String dist = s.substring(il+2);

      if (dist.equals("0"))
         dist = DecimalFormatSymbols.getInstance().getInfinity();
      else
         dist += " cm";
      
      if (il > iausgabe)
         str += "\n" + resources.getString(R.string.distance) + ": \t" + dist;
         
      
      int q=0,w=0;
      
      // q counts cells that are no longer 1 and w counts cells equal to 2; states [2,4,1,1,1] give
      // 2 of 5 done and 1 correct.
      if (s.charAt(iausgabe+7)-'0' != -1 && ieye != -1 && satz != -1 && results != null)
      {
        for (int i = 0; i < results[satz][ieye][s.charAt(iausgabe+7)-'0'].length; i++)
        {
          int t =  results[satz][ieye][s.charAt(iausgabe+7)-'0'][i];
          
          if (t != 1) q++;
          if (t == 2) w++;
         } 
         
         str += "\n\n" + resources.getString(R.string.state) +": \t" + String.format("%d",q) + " "+resources.getString(R.string.of)+" " + String.format("%d", results[satz][ieye][s.charAt(iausgabe+7)-'0'].length) + " "+resources.getString(R.string.done)+". " + String.format("%d",w)+ " " + resources.getString(R.string.correct) + ".";
      }
      
      return str;
   }

}
