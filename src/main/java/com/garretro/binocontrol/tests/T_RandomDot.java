/*
 * Draws one of two simple patterns, chosen by currentID, and reports what it drew through the
 * inherited features object that show returns. init stores the activity and the two accepted IDs.
 * The first ID only paints a gray background. The second ID paints a black or white background
 * depending on vRL, then five gray bars around the center and a gray disc to their left, and flags
 * the figure as deep.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_RandomDot extends T_LEER
{
    @Override
    public void init(MainActivity ma) {
        myActivity = ma;
        TIDs = new int[] {14037,
                14237};
    }

    @Override
    public String getTitle(String cmd) {return "Random Dot";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {

        switch (currentID) {
            case 14037:
                features.bgColor = Draw.fillBg(canvas,Color.GRAY);
                break;
            case 14237:  // deep
                // The figure scales with the smaller canvas side. A vRL of -1 gives a black
                // background; any other value gives white.
                int vRadius = getSmallerSide(canvas);
               int brightness;
               if (vRL!=-1) brightness = 255;
               else brightness = 0;
                Point center = new Point(canvas.getWidth()/2,canvas.getHeight()/2);
                features.isDeep = true;

                features.bgColor=Draw.fillBg(canvas, Color.argb(255, brightness, brightness, brightness));
                p.setStrokeWidth(vRadius/2/8);
                int grauStufe;
                for (int i=1;i<=5;i++) {
                    // The bars get gray levels 35, 71, 107, 143 and 179. Bar i=3 lies on the
                    // center line, and the sign of vRL decides whether the lightest bar is above
                    // or below it. With vRadius 800, each bar runs from 80 px left to 320 px right
                    // of center, and the bars are 100 px apart.
                    grauStufe = i * 36 - 1;
                    p.setColor(Color.argb(255, grauStufe, grauStufe, grauStufe));
                    canvas.drawLine(center.x - (vRadius/2) * 1 / 5,
                            center.y - (vRL) * (i - 3) * vRadius/2 / 4,
                            center.x + (vRadius/2) * 4 / 5,
                            center.y - (vRL) * (i - 3) * vRadius/2 / 4, p);
                }
                // The disc is gray 39 when vRL is 1 and gray 199 when vRL is -1. It sits 3/10 of
                // vRadius left of center, with radius vRadius/10.
                grauStufe = (3-2*vRL) * 40 - 1;
                p.setColor(Color.argb(255, grauStufe, grauStufe, grauStufe));
                canvas.drawCircle(center.x - ((vRadius)*3/10),
                        center.y,
                        (vRadius)/10,
                        p);
                break;
        }
        return features;
    }
}
