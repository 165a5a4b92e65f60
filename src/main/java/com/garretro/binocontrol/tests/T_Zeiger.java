/*
 * Draws a disc with a small center ring and pointers from the ring toward the rim, each with three
 * short ticks near its outer end. The background follows the activity's light setting. currentID
 * picks the pointers: 11037 draws only up and down, 11137 only left and right, 11237 all four.
 * When light is set, pointer and ticks take opposite red and green colors chosen by vRL. Otherwise
 * they stay black and get covered by Draw's pattern rectangles, normal for vRL 1 and inverted for
 * any other value.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.garretro.binocontrol.MainActivity;

public class T_Zeiger extends T_LEER
{
    @Override
    public void init(MainActivity ma) {
         myActivity = ma;
        TIDs = new int[] {11037,
                11137,
                11237};
    }
    @Override
    public String getTitle(String cmd) {return "Zeiger";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {
        features.isStereo=true;
        boolean isLight=myActivity.myPolaphor.mySpc.isLight;

        int center_x=canvas.getWidth()/2;
        int center_y=canvas.getHeight()/2;
        Point center=new Point(center_x,center_y);

        // Background
        features.bgColor=Draw.fillBg(canvas,isLight?(-1):(-16777216));

        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        p.setColor(isLight?(-16777216):(-1));  // black:white
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        // With a smaller side of 1000, the disc radius is 400. Pointers span 40 to 280 px from
        // center, and ticks span 320 to 380 px.
        int vRadius=(int)(getSmallerSide(canvas)/2.5);
        canvas.drawCircle(center.x,center.y, vRadius,p);

        // On a dark setting, this black stays the drawing color for the pointers and ticks,
        // because the red and green calls below only run when light is set.
        p.setColor(isLight?(-7829368):(-16777216));  // gray:black
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(vRadius/20 + 1);
        canvas.drawCircle(center.x,center.y, vRadius/15,p);

        int phi,psi;
        double arg;
        int phioffset=0;
        // For 11137 the loop runs over 90, 180, 270 and 360 instead of 0 to 270. Here 360 counts
        // as horizontal, since 360%180 is 0.
        if (currentID==11137) phioffset=1*90;
        // winkel lines
        for (phi=0+phioffset;phi<360+phioffset;phi+=90) {
             int wid=0;
             // 11037 skips phi 0 and 180, leaving the vertical pointers at 90 and 270. 11137 skips
             // 90 and 270, leaving 180 and 360. Skipped directions also skip the pattern
             // rectangles, through continue.
             if (!((currentID==11037 && phi%180==0) || (currentID==11137 && phi%180==90))) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(vRadius / 20 + 1);
                 if (isLight) p.setColor(vRL == 1 ? -65536 : -16711936);  // red:green

                 arg = (double) (phi) / 180f * 3.141592653589793;
                 canvas.drawLine((float) (center.x + (float) Math.cos(arg) * vRadius * 0.7)
                        , (float) (center.y + (float) Math.sin(arg) * vRadius * 0.7)
                        , (float) (center.x + (float) Math.cos(arg) * vRadius * 0.1)
                        , (float) (center.y + (float) Math.sin(arg) * vRadius * 0.1)
                        , p);
                 if (isLight) p.setColor(vRL != 1 ? -65536 : -16711936);  // red:green

                 // Ticks go at phi-7, phi and phi+7 degrees, between 0.8 and 0.95 of the radius.
                 // wid, their stroke width, later sets the half width of the pointer's pattern
                 // rectangle.
                 for (psi = -7; psi <= 7; psi += 7)
                {
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(wid=vRadius/40 + 2);
                    arg = (double) (phi+psi) / 180f * 3.141592653589793;
                    canvas.drawLine((float) (center.x + (float) Math.cos(arg) * vRadius * 0.95)
                            , (float) (center.y + (float) Math.sin(arg) * vRadius * 0.95)
                            , (float) (center.x + (float) Math.cos(arg) * vRadius * 0.8)
                            , (float) (center.y + (float) Math.sin(arg) * vRadius * 0.8)
                            , p);
                }} else continue;

                 // mark to match dashed pattern
                 double arg1,arg2;
                 arg1 = (double) (phi-10) / 180f * 3.141592653589793;
                 arg2 = (double) (phi+10) / 180f * 3.141592653589793;
                 // For vertical directions the two angles trade places, which moves the tick
                 // rectangle's outer corner to the other side.
                 if (phi%180>0) {double tmp=arg1;arg1=arg2;arg2=tmp;}
                 if (!isLight) {
                     if (vRL==1) {
                         // The first rectangle spans the ticks, from 0.99 of the radius at one
                         // angle to 0.75 at the other. The second covers the pointer out to about
                         // 0.7 of the radius, widened by wid on the cross axis.
                         Draw.pattRect(canvas,new Rect((int)(center_x + (float)Math.cos(arg1)*vRadius*0.99)
                                 ,(int)(center_y + (float)Math.sin(arg1)*vRadius*0.99)
                                 ,(int)(center_x + (float)Math.cos(arg2)*vRadius*0.75)
                                 ,(int)(center_y + (float)Math.sin(arg2)*vRadius*0.75)),-1);
                         // Here the sign in front of wid depends on whether phi is below
                         // phioffset+180, while the inverted branch compares with 180. The two
                         // tests agree unless phioffset is 90; for example, phi 180 gives -1 here
                         // and +1 there.
                         Draw.pattRect(canvas,new Rect((int)(center_x + (phi%180==0?(float)Math.cos(arg)*vRadius*0.1:(phi<phioffset+180?-1:1)*wid))
                                 ,(int)(center_y + (phi%180>0?(float)Math.sin(arg)*vRadius*0.1:(phi<phioffset+180?-1:1)*wid))
                                 ,(int)(center_x + (phi%180==0?(float)Math.cos(arg)*vRadius*0.7:(phi<phioffset+180?1:-1)*wid))
                                 ,(int)(center_y + (phi%180>0?(float)Math.sin(arg)*vRadius*0.7:(phi<phioffset+180?1:-1)*wid))),-1);
                     } else {
                         Draw.pattRectInvert(canvas,new Rect((int)(center_x + (float)Math.cos(arg1)*vRadius*0.99)
                                 ,(int)(center_y + (float)Math.sin(arg1)*vRadius*0.99)
                                 ,(int)(center_x + (float)Math.cos(arg2)*vRadius*0.75)
                                 ,(int)(center_y + (float)Math.sin(arg2)*vRadius*0.75)),-1);
                         Draw.pattRectInvert(canvas,new Rect((int)(center_x + (phi%180==0?(float)Math.cos(arg)*vRadius*0.1:(phi<180?-1:1)*wid))
                                 ,(int)(center_y + (phi%180>0?(float)Math.sin(arg)*vRadius*0.1:(phi<180?-1:1)*wid))
                                 ,(int)(center_x + (phi%180==0?(float)Math.cos(arg)*vRadius*0.7:(phi<180?1:-1)*wid))
                                 ,(int)(center_y + (phi%180>0?(float)Math.sin(arg)*vRadius*0.7:(phi<180?1:-1)*wid))),-1);
                     }
                 }

        }
        return features;
    }
}
