/*
 * Draws the Mallet stereo test on an O-shaped background of radius r. Id 2937 draws a tall central
 * rectangle with horizontal bars to its left and right; any other id draws a wide one with
 * vertical bars above and below. On each pass of the loop a diagonal stroke is drawn, and the two
 * passes together form an X. Each pass also draws a ring and one bar. In the light version the two
 * bars are red and green, and vRL decides which side gets which color.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

//Klasse für Mallettest
public class T_Mallet extends T_LEER {
  private static final double O_RADIUS_RATIO = 0.4;

  @Override
  public T___Features show(Canvas c, String cmd) {
    Draw.fillBg(c, 0xFFFFFFFF);
    // vRL is +1 for filter 2 and -1 otherwise; it sets which bar is red and the sign of each bar's
    // thickness.
    vRL = myActivity.myPolaphor.mySpc.Filter == 2 ?  1 : -1;  //Links-Rechts-Vertauschung ?		

    boolean isLight = myActivity.myPolaphor.mySpc.isLight;
    int No = currentID;

    Point center = new Point(c.getWidth() / 2, c.getHeight() / 2);
    // A smaller side of 1000 gives r = 400.
    int r = (int)(O_RADIUS_RATIO * getSmallerSide(c));

    if (isLight) features.bgColor = Draw.oBg(c, 0xFF000000, 0xFFFFFFFF, r);
    else features.bgColor = Draw.oBg(c, 0xFFFFFFFF, 0xFF000000, r);
    features.isStereo = true;

    double s = 0.3;
    double l = 0.8;
    double sign = 0.65;
    int v = getSmallerSide(c) / 30;

    double[] d;
    // d holds half-width and half-height factors, so id 2937 gets a 0.3r by 0.8r half-size, which
    // is tall, and other ids get the wide transpose.
    if (No == 2937)
      d = new double[]{s, l};
    else
      d = new double[]{l, s};

    if (isLight) p.setColor(0xFFFFFFFF);
    else p.setColor(0xFF000000);

    p.setStyle(Paint.Style.FILL);
    c.drawRect((int)(c.getWidth()/2 - d[0]*r),
    		   (int)(c.getHeight()/2 - d[1]*r),
    		   (int)(c.getWidth()/2 + d[0]*r),
    		   (int)(c.getHeight()/2 + d[1]*r), p);

    for (int vz = -1; vz < 2; vz+=2) {

      //Z zeichnen

      if (isLight) p.setColor(0xFF000000);
      else p.setColor(0xFFFFFFFF);
      p.setStyle(Paint.Style.STROKE);         
      p.setStrokeWidth(getSmallerSide(c)/100 + 1);
      // With r = 400 each diagonal runs 78 pixels each way from the center, and vz flips its
      // slope, so the two passes cross.
      c.drawLine(center.x + (int)(r * s * sign), center.y + (int)(r * s * sign) * vz, center.x - (int)(r * s * sign), center.y - (int)(r * s * sign) * vz, p);
      // For 2937 the rings sit 0.9 × 0.8 × 0.65 × r, about 187 pixels at r = 400, above and below
      // the center, with radius 0.3 × 0.65 × r = 78.
      if (No == 2937) c.drawCircle(c.getWidth()/2, (int)(c.getHeight()/2 + vz*0.9*d[1]*sign*r), (int)(d[0]*sign*r), p);
      else c.drawCircle((int)(c.getWidth()/2 + vz*0.9*d[0]*sign*r), c.getHeight()/2, (int)(d[1]*sign*r), p);

      //Balken zeichnen

      p.setStyle(Paint.Style.FILL);
      if (isLight)
        p.setColor((No == 2937 ^ vz*vRL == 1) ? 0xFFFF0000 : 0xFF00FF00);
      else
        p.setColor(0xFF000000);
      p.setAlpha(255);
      Rect re;
      // The bars run from just outside the rectangle edge (s*r + v/2) out to l*r, so they never
      // overlap the rectangle.
      if (No == 2937) {
        re = new Rect((int)(center.x - vz*l*r), 
        				center.y + vRL*v/2,		
        				(int)(center.x - vz*(s*r + v/2)),
        				center.y - vRL*v/2
        				);
      }
      else
        re = new Rect(center.x - vRL*v/2, 
        				(int)(center.y - vz*l*r), 
        				center.x + vRL*v/2,
        				(int)(center.y - vz*(s*r + v/2))
        				);
      c.drawRect(re, p);
      if (!isLight) Draw.pattRect(c, re, 0xFFFFFFFF);
    }

    return features;
  }

  @Override
  public void init(MainActivity MA) {
    myActivity = MA;
    TIDs = new int[]{2837, 2937};
  }

  @Override
  public String getTitle(String cmd) {
    String txt = "Mallet";
    return txt;
  }
}
