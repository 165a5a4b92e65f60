/*
 * Draws a white disc with 24 black rays every 15 degrees and the numbers 3, 6, 9 and 12 at the
 * quarter positions. The background is white for 4204 and a black field for 4304. Rays on
 * multiples of 30 degrees start nearer the center than the rays between them, and all rays end at
 * two thirds of the disc radius.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Strahlenkranz extends T_LEER
{
    @Override
    public void init(MainActivity ma) {
        myActivity = ma;
        TIDs = new int[] {4204,
                4304};          // dunkel
    }

    @Override
    public String getTitle(String cmd) {return "Strahlenkranz";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {

       // Background
        Draw.fillBg(canvas,-1);

        p = new Paint();
        Point center=new Point(canvas.getWidth()/2,canvas.getHeight()/2);
        if (getID()==4304) {  // black background
            p.setColor(-16777216);  // black
            p.setStyle(Paint.Style.FILL);
            p.setAlpha(255);
            // The black field stops one pixel short of the left and top edges and two short of the
            // right and bottom, leaving a thin white frame.
            canvas.drawRect(1, 1, canvas.getWidth()-2, canvas.getHeight()-2, p);
        }

        p.setColor(-1);  // white
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        int vRadius=(int)(Draw.getSmallerSide(canvas)/2.5);
        canvas.drawCircle(center.x,center.y, vRadius,p);

        p.setStrokeWidth(vRadius/100 + 1);
        int alpha, anumber;
        double arg;
        p.setColor(-16777216);  // black
        p.setStyle(Paint.Style.FILL);
        p.setAlpha(255);
        p.setTextAlign(Paint.Align.CENTER);
        int mytext_size = (int)(0.15*(double)vRadius)+1;
        p.setTextSize(mytext_size);
        // winkel lines
        for (alpha=0;alpha<360;alpha+=30) {
            for (anumber=0;anumber<30;anumber+=15) {
                arg = (double)(alpha+anumber)/180f*3.141592653589793;
                // The inner end lies at 0.1 of the radius when anumber is 0 and at 0.4 when it is
                // 15. With vRadius 400 that is 40 px or 160 px out, and every ray ends at 266 px.
                canvas.drawLine((float)(center.x+(float)Math.cos(arg)*vRadius*(0.1+(float)anumber/15f*0.3))
                        ,(float)(center.y+(float)Math.sin(arg)*vRadius*(0.1+(float)anumber/15f*0.3))
                        ,(float)(center.x+Math.cos(arg)*vRadius/3.*2.)
                        ,(float)(center.y+Math.sin(arg)*vRadius/3.*2.)
                        ,p);
                if ((alpha+anumber)%90==0) {
                    arg = (double)(alpha+anumber)/180f*3.141592653589793;
                    // Canvas y grows downward, so 0 degrees points right and 90 degrees points
                    // down. alpha values 0, 90, 180 and 270 therefore give "3", "6", "9" and "12",
                    // as on a clock face. The numbers sit at five sixths of the radius, with the
                    // baseline lowered by half a text size.
                    canvas.drawText(Integer.toString(3+alpha/30),(float)(center.x+Math.cos(arg)*vRadius/6.*5.),
                            (float)(center.y+Math.sin(arg)*vRadius/6.*5. + mytext_size/2),p);
                }
            }
        }
        return features;
    }
}
