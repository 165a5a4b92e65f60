/*
 * Draws a polarized red/green balance test on black, marked as stereo. The left side is red and
 * the right side green, each with a horizontal pointer bar. Each of the four quadrants gets a
 * colored rectangle, a digit (6 and 9 on top, 8 and 3 below), two small rings and a black pattern
 * over the rectangle. All sizes scale with EH, a fifth of the smaller canvas side.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_PolaRG extends T_LEER {
 @Override
  public T___Features show(Canvas c, String cmd) {
    this.p = new Paint();

    int centerX = c.getWidth()/2;
    int centerY = c.getHeight()/2;
    Point center = new Point(centerX,centerY);

    features.isStereo = true;

    Draw.fillBg(c, 0xFF000000);

    // A smaller side of 1000 gives EH = 200, so each quadrant rectangle is 400 wide and 200 tall.
    int EH = getSmallerSide(c)/5;

    p.setTextAlign(Paint.Align.CENTER);
    p.setTextSize(3 * EH / 4);
    p.setStrokeWidth(EH / 15 + 1);

    for (int vx = -1; vx < 2; vx+=2) {

      //Hintergrundzeiger
      p.setStyle(Paint.Style.FILL);
      p.setColor(vx == -1 ? 0xFFFF0000 : 0xFF00FF00);
      // The pointer bar runs from 0.2 EH to 1.8 EH out from the center and is 0.14 EH tall.
      c.drawRect(center.x + (int)(vx*2*EH*0.1),     center.y + (int)(  EH*0.07),
          center.x + (int)(vx*2*EH*0.9),     center.y - (int)(  EH*0.07),
          p);    for (int vy = -1; vy < 2; vy+=2) {
        p.setColor(vx == -1 ? 0xFFFF0000 : 0xFF00FF00);

        //RG-Quadrat
        p.setStyle(Paint.Style.FILL);
        // The rectangle spans from the center line out to 2 EH sideways and from 0.5 EH to 1.5 EH
        // vertically, leaving a gap of one EH between the top and bottom rows.
        c.drawRect(center.x + (int)(vx*2*EH),     center.y + (int)(vy*1.5*EH),
            center.x,             center.y + (int)(vy*0.5*EH),
            p);

        //Ziffern
        p.setColor(0xFF000000);
        // The digit sits 1.5 EH out from the center, with its baseline EH/4 below the row middle
        // (3*EH/4/3), so text of size 0.75 EH sits roughly centered.
        c.drawText(
            vy == -1 ? (vx == -1 ? "6" : "9") : (vx == -1 ? "8" : "3"),
            center.x + (int)(vx*1.5*EH), center.y + vy*1*EH + 3*EH/4/3,
            p);

        //Kleebaeume
        p.setStyle(Paint.Style.STROKE);
        // The rings have radii EH/7 and 2EH/7 and sit 0.5 EH from the center, on the inner side of
        // the digit.
        for(int ringIdx=1; ringIdx<3; ringIdx++) c.drawCircle(center.x+vx*EH/2, center.y+vy*EH, ringIdx*EH/7, p);

        //Kleebaetter
        int leftX = center.x + (vRL*vx == -1 ? 0 : vx*2*EH);
        int topY = center.y + (int)(vy*1.5*EH);
        int baseX = center.x;
        int rightX = baseX + (vRL*vx == -1 ? vx*2*EH : 0);
        int bottomY = center.y + (int)(vy*0.5*EH);
        Rect r = new Rect(leftX, topY, rightX, bottomY);
        Draw.pattRect(c, r, 0xFF000000);
      }
    }

    return features;
  }

  @Override
  public void init(MainActivity MA) {
    myActivity = MA;
    TIDs = new int[]{2637};
  }

  @Override
  public String getTitle(String cmd) {
    return "polarisierender Rot/Grün-Abgleich";
  }
}
