/*
 * Draws, on black, a gray disc below center, a red rhombus above, and a green cross on each side,
 * all sized from the smaller canvas side. It flags the figure in features as stereo, light and
 * always red-green.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_Worth extends T_LEER
{
    @Override
    public void init(MainActivity ma){
        myActivity = ma;
        TIDs = new int[] {9084};
    }

    @Override
    public String getTitle(String cmd) {return "Worth";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {
        features.testUsesAlwaysRedGreen=true;
        features.isStereo=true;
        features.isLight=true;
        Point center=new Point(canvas.getWidth()/2,canvas.getHeight()/2);
        int EH=getSmallerSide(canvas);
        features.bgColor=Draw.fillBg(canvas,-16777216);
        p.setStyle(Paint.Style.FILL);
        p.setColor(-7829368);  // gray
        canvas.drawCircle(center.x,center.y+EH*1/4,EH/10,p);

        Point p0=new Point(center.x,center.y-(EH)*1/4);
       Draw.Rhombus(canvas, p0, EH / 10, -65536);  // red
        p.setColor(-16711936);  // green
        // The crosses sit a quarter side left and right of center, at half the canvas height. Each
        // is two rectangles: with a side of 800, a 160 by 40 bar crossed by a 40 by 160 bar.
        Point p01 = new Point(center.x-EH*1/4,canvas.getHeight()*1/2);
        canvas.drawRect(p01.x+EH/10,p01.y+EH/40,p01.x-EH/10,p01.y-EH/40, p);
        canvas.drawRect(p01.x+EH/40,p01.y+EH/10,p01.x-EH/40,p01.y-EH/10, p);

        Point p02 = new Point(center.x+EH*1/4,canvas.getHeight()*1/2);

        canvas.drawRect(p02.x+EH/10,p02.y+EH/40,p02.x-EH/10,p02.y-EH/40, p);
        canvas.drawRect(p02.x+EH/40,p02.y+EH/10,p02.x-EH/40,p02.y-EH/10, p);
        return features;
    }
}
