/*
 * Runs a night-vision test. show draws the image that Defs.allSpecials maps to the current id. On
 * MES devices it also draws an OK box with a tick and a No box with a cross below the center. A
 * touch inside a box records 2 (OK) or 4 (No) in the results slot for the current id and updates
 * the active bino button. gdt writes every answered slot as a measured value, and getTitle appends
 * the localized verdict. onTouched reads the boxes created by show, so show must have run on an
 * MES device first.
 */
package com.garretro.binocontrol.tests;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.Defs;
import com.garretro.binocontrol.MainActivity;
import com.garretro.binocontrol.R;
import com.garretro.binocontrol.gdt.GDT_Tools;

import java.util.Locale;

//Klasse für Nachtsicht-Test
public class T_Nacht extends T_LEER {
  /**
   * These indices map into touchRect, and onTouched turns index 0 into result 2 and index 1 into
   * result 4.
   */
  private static final int RECT_OK = 0;
  private static final int RECT_No = 1;

  /**
   * Created only by show on MES devices; onTouched tests both entries in order.
   */
  private Rect[] touchRect;
  /**
   * One slot per TIDs entry: 0 means unanswered, 2 means OK and 4 means No.
   */
  int[] results;

  @Override
  public void init(MainActivity MA) {
    // The id array starts as three zeros, and results gets the same length.
    TIDs = new int[3];
    myActivity = MA;
    results = new int[TIDs.length];
  }

  @Override
  public T___Features show(Canvas c, String cmd) {
    currentID = getId(cmd);
    Point center = new Point(c.getWidth() / 2, c.getHeight() / 2);

    features.bgColor = Draw.fillBg(c, 0xFFFFFFFF);

    int resID = 0;
    // The first row whose id matches wins; with no match resID stays 0 and show returns null.
    for (int i = 0; i < Defs.allSpecials.length; i++) {
      if (Defs.allSpecials[i][0] == currentID) {
        resID = Defs.allSpecials[i][1];
        break;
      }
    }
    if (resID != 0) {
      Bitmap bmp = BitmapFactory.decodeResource(myActivity.getResources(), resID);
      Point offset = new Point(0, 0);

      // The image is stretched into the canvas with a margin of one thirtieth on each side, so a
      // canvas 1200 wide gets 40-pixel margins.
      c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(offset.x + c.getWidth() / 30, offset.y + c.getHeight() / 30, c.getWidth() - offset.x - c.getWidth() / 30, c.getHeight() - offset.y - c.getHeight() / 30), p);

      Paint pT = new Paint();
      pT.setColor(0xFF444444);
      pT.setTextSize(c.getHeight() / 10);

      int nr = 0;
      while (nr < TIDs.length && currentID != TIDs[nr]) nr++;

      // On other device types only the image is shown and no touch boxes exist.
      if (myActivity.myPolaphor.devType != Defs.MES) return features;

      int smallerSize = myActivity.myPolaphor.mySpc.getSmallerSide();
      // With a smaller side of 800, size is 100; the OK box is centered 250 right of and 250 below
      // the center, the No box 250 below it, and each is 100 pixels square.
      int size=smallerSize/8;
      touchRect = new Rect[2];
      Point pOn =  new Point(center.x+5*size/2, center.y+5*size/2);
      Point pOff=  new Point(center.x, 			center.y+5*size/2);
      touchRect[RECT_OK] = new Rect(pOn.x-size/2,  pOn.y-size/2,  pOn.x+size/2, pOn.y+size/2);
      touchRect[RECT_No] = new Rect(pOff.x-size/2, pOff.y-size/2, pOff.x+size/2, pOff.y+size/2);

      int nr2 = TIDs.length;
      int inversStrokeWidth=100;
      while(nr2>0 && TIDs[--nr2] != currentID);
      p.setStrokeWidth(getSmallerSide(c)/inversStrokeWidth + 1);
      for(int i=0; i<=1; i++){
        p.setStyle(Paint.Style.STROKE);
        p.setColor(i==1 ? 0xFFFF0000 : 0xFF00FF00);
        p.setStrokeWidth(smallerSize/inversStrokeWidth + 1);
        if (i>=0) c.drawRect(touchRect[i], p);

    	// The tick and cross span three quarters of the box size.
    	int s=3*size/4;
        Point po=new Point((touchRect[i].left+touchRect[i].right)/2, (touchRect[i].bottom+touchRect[i].top)/2);
        // Because i starts at 0, the tick is always drawn in the OK box and the cross in the No
        // box.
        if (i>=0 ? i==RECT_OK : results[nr2] == 2) {
        	p.setColor(0xFF00FF00);
        	c.drawLine(po.x-6*s/15, po.y-5*s/15, po.x-4*s/15, po.y+s/3, p);
        	c.drawLine(po.x+s    , po.y-s/2    , po.x-s/3   , po.y+s/3, p);

        }
        if (i>=0 ? i==RECT_No : results[nr2] == 4) {
        	p.setColor(0xFFFF0000);
        	c.drawLine(po.x-s, po.y-s, po.x+s, po.y+s, p);
        	c.drawLine(po.x-s, po.y+s, po.x+s, po.y-s, p);
        }
      }

      // Patient data is drawn at an inset of one twentieth of the width when an exam is set.
      if (myActivity.diaExam != null && myActivity.myPolaphor.devType == Defs.MES) {
        int ecke = c.getWidth() / 20;
        Draw.PatData(c,new Point(ecke,ecke), myActivity.diaExam);
      }

      return features;
    }
    return null;
  }

  /**
   * Box bounds are inclusive and the OK box is tested first; it returns 5 once a result is
   * recorded and 0 on a miss or when currentID is not in TIDs.
   */
  @Override
  public int onTouched(Point p) {
    for (int i = 0; i <= 1; i++) {
      if (p.x >= touchRect[i].left && p.x <= touchRect[i].right && p.y >= touchRect[i].top && p.y <= touchRect[i].bottom) { //gedrückt ?
        for(int Nr = 0; Nr < TIDs.length; Nr++) {
          if (currentID == TIDs[Nr]) {
            results[Nr] = (i == 0) ? 2 : 4;

            // OK sets one right, zero wrong and status 2; No sets status 1 and one wrong; either
            // way the count becomes 1.
            if (myActivity.bino != null && myActivity.bino.aktiverBtn != null) {
              if (results[Nr] == 2) {
                myActivity.bino.aktiverBtn.OptoRichtige = 1;
                myActivity.bino.aktiverBtn.OptoFalsche = 0;
                myActivity.bino.aktiverBtn.setStatus(2);
              } else if (results[Nr] == 4) {
                myActivity.bino.aktiverBtn.setStatus(1);
                myActivity.bino.aktiverBtn.OptoFalsche = 1;
                myActivity.bino.aktiverBtn.OptoRichtige = 0;
              } else
                myActivity.bino.aktiverBtn.setStatus(0);

              myActivity.bino.aktiverBtn.OptoAnzahl = 1;
            }
            return 5;
          }
        }
      }
    }
    return 0;
  }

  @Override
  public int gdt() {
    // Unanswered slots are skipped; answers go under the "Ishihara" key with a code built from the
    // zero-padded id, so id 123 gives "S0011100s00123", and a value of 1 for OK or 0 for No.
    for(int Nr = 0; Nr < results.length; Nr++) {
      String Bezeichnung = String.format(Locale.GERMAN, "Nachtsicht %d", Nr);

      switch(results[Nr]) {
        case 2:
          myActivity.gdt.set("Ishihara", GDT_Tools.Messwert(new String(String.format("S0011100s%05d", TIDs[Nr])), Bezeichnung, 1, 1));
          break;
        case 4:
          myActivity.gdt.set("Ishihara", GDT_Tools.Messwert(new String(String.format("S0011100s%05d", TIDs[Nr])), Bezeichnung, 0, 1));
          break;
      }
    }

    return 0;
  }

  @Override
  public String getTitle(String cmd){
    String rStr = "Nachtsicht";
    // Before init, results is null and only the base title is returned.
    if (results == null) return rStr;

    int id=getId(cmd);
    Resources res = myActivity.getResources();
    for(int Nr = 0; Nr < TIDs.length; Nr++) {
      if (TIDs[Nr] == id) {
        if (results[Nr] == 2)
          rStr += "\n\n" + res.getString(R.string.correct);
        if (results[Nr] == 4)
          rStr += "\n\n" + res.getString(R.string.not_correct);
        break;
      }
    }
    return rStr;
  }
}
