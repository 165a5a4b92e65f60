/*
 * Draws a translucent bar of function labels and symbols across the top centre of a Canvas it is
 * given. The constructor derives the bar size from the screen dimensions. showFunctionsBar walks
 * Defs.myFunction, skips unsupported entries and places each remaining one in an equal slot chosen
 * by its index. isFunctionOn at the same index picks the highlight colour; color and txtSize stay
 * 0 until set on the object.
 */
package com.garretro.binocontrol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class Functions {
    Calculation myCalc= new Calculation();
    int color;
    /**
     * screen[0] is used along x and screen[1] along y.
     */
    int[] screen;
    Defs myDefs;
    Canvas can;
    float txtSize;
    int hoehe,breite;
    /**
     * Indexed like Defs.myFunction, so it must be at least as long as that array.
     */
    public boolean[] isFunctionOn;

    public Functions(Canvas c, Defs defs, int[] scrn,boolean[] isfOn) {
        screen=scrn;
        // With a null scrn the sizes stay 0 and showFunctionsBar throws on screen[0].
        if (scrn!=null) {
            // Example: a 1200x800 screen gives a bar 100 high and 800 wide.
            hoehe=screen[1]/8;
            breite=screen[0]*2/3;
        }

        isFunctionOn=isfOn;
        myDefs=defs;
        can=c;
    }

    void showFunctionsBar() {
        Paint myBackgroundPaint = new Paint();

        // first the white tab
        myBackgroundPaint.setColor(Color.WHITE);myBackgroundPaint.setAlpha(100);
        // The bar runs from y=4 to hoehe+4, centred on x; in the example it spans x 200 to 1000.
        can.drawRect(screen[0]/2-breite/2,4,screen[0]/2+breite/2,hoehe+4, myBackgroundPaint);

        // next the grey overlay
        myBackgroundPaint.setColor(Color.DKGRAY);myBackgroundPaint.setAlpha(100);
        can.drawRect(screen[0]/2-breite/2,4,screen[0]/2+breite/2,hoehe+4, myBackgroundPaint);
        myBackgroundPaint.setTextSize(txtSize);
        // then the function symbols
        Rect textBounds=new Rect();

        for (int i=0;i< myDefs.myFunction.length;i++) {
            if ( myDefs.myFunction[i].isSupported) {
                myBackgroundPaint.setAlpha(200);
                myBackgroundPaint.setColor((isFunctionOn[i]) ? color : Color.WHITE);
                // Every name is measured, but only the plain-text branch uses these bounds; *VIS
                // measures again.
                myBackgroundPaint.getTextBounds(myDefs.myFunction[i].name, 0,  myDefs.myFunction[i].name.length(), textBounds);
                myBackgroundPaint.setStrokeWidth(1+screen[0]/400);


                // Slot centre is breite/n times (2i+1)/2, divided in that order. Example with
                // width 800 and n=7: the slot is 114, so i=0 gives x=257 and i=6 gives x=941, with
                // y=52.
                Point hilf=new Point(screen[0]/2-breite/2+breite/ myDefs.myFunction.length * (i * 2 + 1) / 2,(hoehe-4)/2+4);
                // A name starting with * that matches none of the cases below draws nothing.
                if ( myDefs.myFunction[i].name.charAt(0)=='*') {			// special function bzw symbol

                    if ( myDefs.myFunction[i].name.equals("*sun")) {
                        can.drawCircle(hilf.x, hilf.y, hoehe / 6, myBackgroundPaint);	// sun
                        // Seven rays, at uv = 0, 51, ..., 306.
                        for (int uv = 0; uv < 350; uv += 51) {
                            Point hil2 = myCalc.getPolarPoint(hoehe/3,uv);
                            can.drawLine(hilf.x, hilf.y, hilf.x + hil2.x, hilf.y + hil2.y, myBackgroundPaint);
                        }								// mb sun ray
                    }
                    if ( myDefs.myFunction[i].name.equals("*watch")) {

                        can.drawCircle(hilf.x, hilf.y, hoehe/3, myBackgroundPaint);   	// stopwach
                        myBackgroundPaint.setColor(Color.DKGRAY);myBackgroundPaint.setAlpha(100);
                        myBackgroundPaint.setStrokeWidth(3);
                        can.drawLine(hilf.x, hilf.y, hilf.x + myCalc.getPolarPoint(hoehe/4,-90).x, hilf.y + myCalc.getPolarPoint(hoehe/4,-90).y, myBackgroundPaint);
                        myBackgroundPaint.setStrokeWidth(2);
                        can.drawLine(hilf.x, hilf.y, hilf.x + myCalc.getPolarPoint(hoehe/5,-45).x, hilf.y + myCalc.getPolarPoint(hoehe/5,-45).y, myBackgroundPaint);
                    }
                    if ( myDefs.myFunction[i].name.equals("*contrast")) {
                        // Arcs start at 3 o'clock and run clockwise, so the 90-degree start draws
                        // the left half as an outline and the 270-degree start draws the right
                        // half filled. The style is not reset afterwards, so later items in the
                        // loop draw with FILL_AND_STROKE.
                        myBackgroundPaint.setStrokeWidth(3);myBackgroundPaint.setStyle(Paint.Style.STROKE);
                        can.drawArc(new RectF(hilf.x-hoehe/3,hilf.y-hoehe/3,hilf.x+hoehe/3,hilf.y+hoehe/3),90,180,true,myBackgroundPaint);
                        myBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        can.drawArc(new RectF(hilf.x-hoehe/3,hilf.y-hoehe/3,hilf.x+hoehe/3,hilf.y+hoehe/3),270,180,false,myBackgroundPaint);
                    }
                    if ( myDefs.myFunction[i].name.equals("*VIS")) {
                        myBackgroundPaint.getTextBounds("VIS",0,3,textBounds);
                        can.drawText("VIS", hilf.x-(textBounds.right-textBounds.left)/2, hilf.y+(textBounds.bottom-textBounds.top)/2, myBackgroundPaint);
                        // A diagonal from the text's bottom-left to its top-right corner, striking
                        // through the word.
                        can.drawLine(hilf.x-(textBounds.right-textBounds.left)/2, hilf.y+(textBounds.bottom-textBounds.top)/2, hilf.x+(textBounds.right-textBounds.left)/2, hilf.y-(textBounds.bottom-textBounds.top)/2, myBackgroundPaint);
                    }
                } else {
                    can.drawText( myDefs.myFunction[i].name, hilf.x-(textBounds.right-textBounds.left)/2, hilf.y+(textBounds.bottom-textBounds.top)/2, myBackgroundPaint);
                }
            }
        }
    }
}
