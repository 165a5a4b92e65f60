/*
 * Draws, on black, a white bar that is horizontal for 16105 and vertical otherwise. It then writes
 * the first five characters of getDescription(cmd) along the bar in black.
 */
package com.garretro.binocontrol.tests;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretro.binocontrol.MainActivity;

public class T_von_Graefe extends T_LEER
{
    @Override
    public void init(MainActivity ma) {
        myActivity = ma;
        TIDs=new int[]{16005,
                16105};  // horizontal
    }

    @Override
    public String getTitle(String cmd) {return "von Graefe";}

    @Override
    public T___Features show(Canvas canvas, String cmd) {

        features.bgColor=Draw.fillBg(canvas,-16777216);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        int vRadius=getSmallerSide(canvas);

        String Description = getDescription(cmd);
        p.setStrokeWidth(vRadius/70 + 1);
        p.setColor(-1);  // white
        Point center = new Point(canvas.getWidth()/2,canvas.getHeight()/2);
        // With vRadius 700, the bar reaches 291 px each way along its length and 87 px each way
        // across.
        canvas.drawRect(center.x-(currentID==16105?vRadius*5/12:vRadius/8),
                center.y-(currentID==16105?vRadius/8:vRadius*5/12),
                center.x+(currentID==16105?vRadius*5/12:vRadius/8),
                center.y+(currentID==16105?vRadius/8:vRadius*5/12),p);
        p.setColor(-16777216);  // black
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(vRadius/7);
        // The characters sit at offsets of -2 to 2 times a seventh of vRadius from center, lowered
        // by a twentieth of vRadius for the baseline. The description needs at least five
        // characters, or charAt throws.
        for (int i=0;i<5;i++) {
            String outputChar=String.format("%c",Description.charAt(i));
            canvas.drawText(outputChar,
                    center.x+(currentID==16105?(-2+i)*vRadius/7:0),
                    center.y +vRadius/20
                            + (currentID==16105?0:(-2+i)*vRadius/7),
                    p);
        }
        return features;
    }


}
