/*
 * Draws a white background with a half fan of black rays that opens upward from point p0, a
 * quarter of the smaller side below the center. Seven long rays every 30 degrees start near p0,
 * and six short rays between them start at half the fan radius. Numbers sit just beyond the long
 * rays' ends. The background color is not stored in features here, and nothing else in features is
 * set.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_SnellStrahl extends T_LEER
{
    @Override
    public void init(MainActivity ma) {
        myActivity = ma;
        TIDs=new int[]{4404};
    }

    @Override
    public String getTitle(String cmd) {return "SnellStrahl";}

    @Override
    public int[] getIDs() {return TIDs;}

    @Override
    public T___Features show(Canvas canvas, String cmd) {

        // This local Paint shadows the inherited one, so its settings do not carry over between
        // calls.
        Paint p = new Paint();
        Point center=new Point(canvas.getWidth()/2,canvas.getHeight()/2);

        // Background
        Draw.fillBg(canvas,-1);
        // With a smaller side of 900: maxRadius is 360, minRadius 180, spacer 40, label size 60
        // and ray stroke 8.
        int maxRadius = Draw.getSmallerSide(canvas) *2/5;
        int minRadius = maxRadius/2;
        int spacer= maxRadius/9;
        Point p0=new Point(center.x,center.y+Draw.getSmallerSide(canvas)/4);

        double alpha;
        int i;
        p.setColor(-16777216);  // black
        p.setStyle(Paint.Style.STROKE);
        p.setAlpha(255);
        float strokewidth = p.getStrokeWidth();
        int mytext_size=0;
        // winkel lines

        for (i=0;i<=180;i+=30) {
            // Degrees become radians. y is subtracted because canvas y grows downward, so 90
            // degrees points straight up.
            alpha = (double)i/180f*3.141592653589793;
            String txt2Draw="";
            p.setTextAlign(Paint.Align.CENTER);
            mytext_size = Draw.getSmallerSide(canvas)/15;
            p.setTextSize(mytext_size);
            // The rays at 0 and 180 degrees get no label here; their "90" labels are drawn after
            // the loops.
            switch(i) {
                case 30:txt2Draw="60";break;
                case 60:txt2Draw="30";break;
                case 90:txt2Draw="18";break;
                case 120:txt2Draw="15";break;
                case 150:txt2Draw="12";break;
              }
            // Text uses the paint's initial stroke width, while rays use the thicker width set
            // below.
            p.setStrokeWidth(strokewidth);
            if (!txt2Draw.equals("")) {
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                // Each label sits one text size beyond its ray's end. Adding half the text size to
                // the baseline centers it vertically on that point.
                canvas.drawText(txt2Draw,p0.x + (int)((maxRadius+mytext_size)*Math.cos(alpha)),
                        p0.y - (int)((maxRadius+mytext_size)*Math.sin(alpha)) + mytext_size*2/4,p);
                p.setStyle(Paint.Style.STROKE);
            }

            p.setStrokeWidth(getSmallerSide(canvas)/150 + 2);
            canvas.drawLine(p0.x+ (int)(spacer*Math.cos(alpha)),(int)(p0.y-spacer*Math.sin(alpha)),
                    p0.x+ (int)(maxRadius*Math.cos(alpha)),(int)(p0.y-maxRadius*Math.sin(alpha)),
                    p);

        }
        // The short rays at 15, 45 and so on up to 165 degrees reuse the thick stroke left over
        // from the last pass of the loop above.
        for (i=15;i<=180;i+=30) {
            alpha = (double)i/180f*3.141592653589793;
            canvas.drawLine(p0.x+ (int)(minRadius*Math.cos(alpha)),(int)(p0.y-minRadius*Math.sin(alpha)),
                    p0.x+ (int)(maxRadius*Math.cos(alpha)),(int)(p0.y-maxRadius*Math.sin(alpha)),
                    p);
        }
        p.setStrokeWidth(strokewidth);

        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // Each "90" sits half a text size inward from its end of the fan's base line, one text
        // size below p0.
        canvas.drawText("90",p0.x + maxRadius -  mytext_size/2,p0.y + mytext_size,p);
        canvas.drawText("90",p0.x - maxRadius +  mytext_size/2,p0.y + mytext_size,p);

        return features;
    }


}
